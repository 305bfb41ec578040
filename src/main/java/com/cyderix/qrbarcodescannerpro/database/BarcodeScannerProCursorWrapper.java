/*
 * Turns the cursor's current row into a BarcodeResult or an AppSetting. The caller must first move
 * the cursor onto a row. Each column is found by its schema name, so the query must select those
 * columns.
 */
package com.cyderix.qrbarcodescannerpro.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.google.zxing.BarcodeFormat;
import com.cyderix.qrbarcodescannerpro.Class.AppSetting;
import com.cyderix.qrbarcodescannerpro.Class.BarcodeResult;
import com.cyderix.qrbarcodescannerpro.enums.SearchEngineType;

import java.util.UUID;

public class BarcodeScannerProCursorWrapper extends CursorWrapper {
  public BarcodeScannerProCursorWrapper(Cursor cursor) {
    super(cursor);
  }

  /**
   * The format text must exactly match a BarcodeFormat constant name, or valueOf throws
   * IllegalArgumentException, and UUID.fromString throws on malformed text.
   */
  public BarcodeResult getBarcodeResult() {
    String uuidString = getString(getColumnIndex(BarcodeScannerProDbSchema.HistoryBarcodeResult.Cols.UUID));
    String text = getString(getColumnIndex(BarcodeScannerProDbSchema.HistoryBarcodeResult.Cols.TEXT));
    BarcodeFormat barcodeFormat = BarcodeFormat.valueOf(getString(getColumnIndex(BarcodeScannerProDbSchema.HistoryBarcodeResult.Cols.BARCODEFORMAT)));
    long time = getLong(getColumnIndex(BarcodeScannerProDbSchema.HistoryBarcodeResult.Cols.TIME));

    return new BarcodeResult(text, barcodeFormat, time, UUID.fromString(uuidString));
  }

  public AppSetting getAppSetting() {
    String uuidString = getString(getColumnIndex(BarcodeScannerProDbSchema.SettingsApp.Cols.UUID));
    // Booleans are stored as integers, and any value above zero reads as true, so 1 gives true
    // while 0 gives false.
    Boolean isBeepEnabled = getInt(getColumnIndex(BarcodeScannerProDbSchema.SettingsApp.Cols.IS_BEEP_ENABLE)) > 0;
    Boolean isAutoCopy = getInt(getColumnIndex(BarcodeScannerProDbSchema.SettingsApp.Cols.IS_AUTO_COPY)) > 0;
    // The stored text must be an exact constant name, such as "Bing" giving SearchEngineType.Bing.
    SearchEngineType searchEngineType = SearchEngineType.valueOf(getString(getColumnIndex(BarcodeScannerProDbSchema.SettingsApp.Cols.SEARCH_ENGINE)));
    String languageOption = getString(getColumnIndex(BarcodeScannerProDbSchema.SettingsApp.Cols.LANGUAGE_OPTION));

    return new AppSetting(isBeepEnabled, isAutoCopy, searchEngineType, languageOption, UUID.fromString(uuidString));
  }
}
