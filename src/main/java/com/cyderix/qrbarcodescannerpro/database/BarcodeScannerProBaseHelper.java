/*
 * Creates the app's SQLite database: one scan history table, a second table with the same columns,
 * and one settings table. SQLiteOpenHelper calls onCreate only when the database file does not
 * exist yet. All table and column names come from BarcodeScannerProDbSchema, and
 * BarcodeScannerProCursorWrapper looks up columns by those same names.
 */
package com.cyderix.qrbarcodescannerpro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BarcodeScannerProBaseHelper extends SQLiteOpenHelper {
  /**
   * The helper compares this number with the version stored in the database file to decide whether
   * to call onUpgrade.
   */
  private static final int VERSION = 1;
  private static final String DATABASE_NAME = "qrbarcodescannerdatabase.db";

  public BarcodeScannerProBaseHelper(Context context) {
    super(context, DATABASE_NAME, null, VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Each row gets an increasing _id, and the other columns have no declared type, so SQLite
    // keeps each value as whatever type was written.
    db.execSQL("create table " + BarcodeScannerProDbSchema.HistoryBarcodeResult.SCAN_HISTORY +
            "( " + "_id integer primary key autoincrement, " +
            BarcodeScannerProDbSchema.HistoryBarcodeResult.Cols.UUID + ", " +
            BarcodeScannerProDbSchema.HistoryBarcodeResult.Cols.TEXT + ", " +
            BarcodeScannerProDbSchema.HistoryBarcodeResult.Cols.BARCODEFORMAT + ", " +
            BarcodeScannerProDbSchema.HistoryBarcodeResult.Cols.TIME +
            ")");

    // This table uses the same HistoryBarcodeResult column set, so the wrapper's getBarcodeResult
    // can read rows from either table.
    db.execSQL("create table " + BarcodeScannerProDbSchema.HistoryBarcodeResult.CREATE_HISTORY +
            "( " + "_id integer primary key autoincrement, " +
            BarcodeScannerProDbSchema.HistoryBarcodeResult.Cols.UUID + ", " +
            BarcodeScannerProDbSchema.HistoryBarcodeResult.Cols.TEXT + ", " +
            BarcodeScannerProDbSchema.HistoryBarcodeResult.Cols.BARCODEFORMAT + ", " +
            BarcodeScannerProDbSchema.HistoryBarcodeResult.Cols.TIME +
            ")");

    // The settings table holds flags and a search engine name, read back by getAppSetting.
    db.execSQL("create table " + BarcodeScannerProDbSchema.SettingsApp.TABLE_NAME +
            "( " + "_id integer primary key autoincrement, " +
            BarcodeScannerProDbSchema.SettingsApp.Cols.UUID + ", " +
            BarcodeScannerProDbSchema.SettingsApp.Cols.IS_BEEP_ENABLE + ", " +
            BarcodeScannerProDbSchema.SettingsApp.Cols.IS_AUTO_COPY + ", " +
            BarcodeScannerProDbSchema.SettingsApp.Cols.SEARCH_ENGINE + ", " +
            BarcodeScannerProDbSchema.SettingsApp.Cols.LANGUAGE_OPTION +
            ")");

  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }
}
