/*
 * Loads the settings once and serves them from memory: getInstance builds the object on first
 * call, the constructor reads the stored row or writes defaults, getters read the cached
 * AppSetting, and each setter changes it before update rewrites the row. getContentValues builds
 * the columns for both the first insert and every update.
 */
package com.cyderix.qrbarcodescannerpro;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyderix.qrbarcodescannerpro.Class.AppSetting;
import com.cyderix.qrbarcodescannerpro.database.BarcodeScannerProBaseHelper;
import com.cyderix.qrbarcodescannerpro.database.BarcodeScannerProCursorWrapper;
import com.cyderix.qrbarcodescannerpro.database.BarcodeScannerProDbSchema.SettingsApp;
import com.cyderix.qrbarcodescannerpro.enums.SearchEngineType;

/**
 * Process-wide access to the app settings, kept as the one row of table settingsapp. The first use
 * on an empty table inserts the defaults of AppSetting; each setter writes the row at once.
 */
public class AppSettingsData {

    /**
     * TestApp clears this field by name between tests, so renaming it breaks them.
     */
    private static AppSettingsData sAppSettingsData;

    private SQLiteDatabase mDatabase;
    /**
     * Getters read only this copy, so changes made to the table outside this class are not seen
     * until the process restarts.
     */
    private AppSetting mAppSetting;

    private AppSettingsData(Context context) {
        // The application context keeps the database helper from retaining an Activity.
        mDatabase = new BarcodeScannerProBaseHelper(context.getApplicationContext()).getWritableDatabase();

        BarcodeScannerProCursorWrapper cursor = new BarcodeScannerProCursorWrapper(
                mDatabase.query(SettingsApp.TABLE_NAME, null, null, null, null, null, null));
        try {
            // Only the first row is read; any further rows are ignored.
            if (cursor.moveToFirst()) {
                mAppSetting = cursor.getAppSetting();
            } else {
                mAppSetting = new AppSetting();
                // The row takes the new AppSetting's UUID, which update later uses to find it.
                mDatabase.insert(SettingsApp.TABLE_NAME, null, getContentValues(mAppSetting));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading the row throws.
            cursor.close();
        }
    }

    /**
     * The context matters only on the first call; later calls return the same object whatever
     * context they pass.
     */
    public static AppSettingsData getInstance(Context context) {
        if (sAppSettingsData == null) {
            sAppSettingsData = new AppSettingsData(context);
        }
        return sAppSettingsData;
    }

    public boolean getIsEnableBeep() {
        return mAppSetting.getIsEnableBeep();
    }

    public void setIsEnableBeep(boolean isEnableBeep) {
        mAppSetting.setEnableBeep(isEnableBeep);
        // The cached value changes first, so update writes the new state.
        update();
    }

    public boolean getIsAutoCopy() {
        return mAppSetting.getIsEnableAutoCopy();
    }

    public void setIsAutoCopy(boolean isAutoCopy) {
        mAppSetting.setEnableAutoCopy(isAutoCopy);
        update();
    }

    public SearchEngineType getSearchEngine() {
        return mAppSetting.getSearchEngine();
    }

    public void setSearchEngine(SearchEngineType searchEngine) {
        mAppSetting.setSearchEngine(searchEngine);
        update();
    }

    public String getLanguageOption() {
        return mAppSetting.getLanguageOption();
    }

    public void setLanguageOption(String languageOption) {
        mAppSetting.setLanguageOption(languageOption);
        update();
    }

    private void update() {
        // Rewrites every column of the row whose UUID matches the cached setting, not only the one
        // that changed.
        mDatabase.update(SettingsApp.TABLE_NAME, getContentValues(mAppSetting),
                SettingsApp.Cols.UUID + " = ?", new String[]{mAppSetting.getUUID().toString()});
    }

    /**
     * Booleans are stored as 1/0 and the engine by its name, as BarcodeScannerProCursorWrapper
     * reads them back.
     */
    private static ContentValues getContentValues(AppSetting appSetting) {
        ContentValues values = new ContentValues();
        values.put(SettingsApp.Cols.UUID, appSetting.getUUID().toString());
        values.put(SettingsApp.Cols.IS_BEEP_ENABLE, appSetting.getIsEnableBeep() ? 1 : 0);
        values.put(SettingsApp.Cols.IS_AUTO_COPY, appSetting.getIsEnableAutoCopy() ? 1 : 0);
        // Stored by constant name, so reordering the enum keeps saved values readable, but
        // renaming a constant does not.
        values.put(SettingsApp.Cols.SEARCH_ENGINE, appSetting.getSearchEngine().name());
        values.put(SettingsApp.Cols.LANGUAGE_OPTION, appSetting.getLanguageOption());
        return values;
    }
}
