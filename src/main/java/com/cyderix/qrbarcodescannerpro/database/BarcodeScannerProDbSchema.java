/*
 * Holds the table and column names that the database helper's create statements and the cursor
 * wrapper's lookups share. Renaming a constant here changes both places at once.
 */
package com.cyderix.qrbarcodescannerpro.database;

public class BarcodeScannerProDbSchema {
    public static final class HistoryBarcodeResult{
        /**
         * There are two history table names, and both use the one Cols set below.
         */
        public static final String SCAN_HISTORY = "scan";
        public static final String CREATE_HISTORY = "createhistory";
        public static final class Cols{
            public static final String UUID = "uuid";
            public static final String TEXT = "datatext";
            public static final String BARCODEFORMAT = "barcodefm";
            public static final String TIME = "time";
        }

    }

    /**
     * These are the names for the settings table and its columns.
     */
    public static final class SettingsApp{
        public static final String TABLE_NAME = "settingsapp";
        public static final class Cols{
            public static final String UUID = "uuid";
            public static final String IS_BEEP_ENABLE = "isbeepenable";
            public static final String IS_AUTO_COPY = "isautocopy";
            public static final String SEARCH_ENGINE = "searchengine";
            public static final String LANGUAGE_OPTION = "languageoption";
        }

    }

}
