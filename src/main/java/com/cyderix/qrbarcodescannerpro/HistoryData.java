/*
 * Stores barcode history in SQLite through a single process-wide instance, which opens a writable
 * database from BarcodeScannerProBaseHelper. Scanned and created codes live in two tables, scan
 * and createhistory, with the same columns. Each read and write method picks the table through an
 * isScanned flag, passed in or fixed by the method. Writes go through getContentValues, and reads
 * go through queryBarcodeResults, whose cursor wrapper turns each row back into a BarcodeResult.
 */
package com.cyderix.qrbarcodescannerpro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyderix.qrbarcodescannerpro.Class.BarcodeResult;
import com.cyderix.qrbarcodescannerpro.database.BarcodeScannerProBaseHelper;
import com.cyderix.qrbarcodescannerpro.database.BarcodeScannerProCursorWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HistoryData {

    /**
     * Created lazily by getInstance and reused afterwards; later calls ignore their context
     * argument.
     */
    private static HistoryData sHistoryData;

    private Context mContext;
    private SQLiteDatabase mDatabase;

    private HistoryData(Context context){
        // Keeps the application context, so the singleton holds no Activity.
        mContext = context.getApplicationContext();
        mDatabase = new BarcodeScannerProBaseHelper(mContext).getWritableDatabase();
    }
    public static HistoryData getInstance(Context context){
        if (sHistoryData==null){
            sHistoryData = new HistoryData(context);
        }
        return sHistoryData;
    }

    /**
     * Reads every row of createhistory; no ordering is requested, so SQLite decides the order. An
     * empty table gives an empty list, because isAfterLast is true on a cursor with no rows.
     */
    public List<BarcodeResult> getListCreated(){
        List<BarcodeResult> barcodeResults = new ArrayList<>();

        BarcodeScannerProCursorWrapper cursor = queryBarcodeResults(false, null, null);

        try{
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                barcodeResults.add(cursor.getBarcodeResult());
                cursor.moveToNext();
            }
        }finally {
            cursor.close();
        }
        return barcodeResults;
    }
    /**
     * Same walk as getListCreated, over the scan table.
     */
    public List<BarcodeResult> getListScanned(){
        List<BarcodeResult> barcodeResults = new ArrayList<>();


        BarcodeScannerProCursorWrapper cursor = queryBarcodeResults(true, null, null);


        try{
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                barcodeResults.add(cursor.getBarcodeResult());
                cursor.moveToNext();
            }
        }finally {
            cursor.close();
        }

        return barcodeResults;
    }

    /**
     * Looks up the row by its uuid column, which getContentValues fills with id.toString().
     * Returns null when no row matches, and the first row if several do.
     */
    public BarcodeResult getBarcodeResult(UUID id, boolean isScanned){

        BarcodeScannerProCursorWrapper cursor = queryBarcodeResults(
                isScanned,
                "uuid = ?",
                new String[]{id.toString()});
        try{
            if (cursor.getCount()==0){
                return null;
            }
            cursor.moveToFirst();
            return cursor.getBarcodeResult();
        }finally {
            cursor.close();
        }

    }

    public void addBarcodeResult(BarcodeResult barcodeResult, boolean isScanned){
        ContentValues values = getContentValues(barcodeResult);
        // isScanned picks the table; the row carries the same four columns either way.
        if (isScanned){
            mDatabase.insert("scan",null,values);
        }else{
            mDatabase.insert("createhistory",null,values);
        }

    }


    /**
     * A null where clause and null args return every row. The caller owns the returned wrapper and
     * must close it, as each caller here does in a finally block.
     */
    private BarcodeScannerProCursorWrapper queryBarcodeResults(boolean isScanned, String whereClause, String[] whereArgs){
        if (isScanned){
            Cursor cursor = mDatabase.query(
                    "scan",
                    null, // columns - null choose all columns
                    whereClause, // where
                    whereArgs, // value for where
                    null, // groupBy
                    null, // having
                    null // orderBy
            );
            return new BarcodeScannerProCursorWrapper(cursor);
        }else{
            Cursor cursor = mDatabase.query(
                    "createhistory",
                    null, // columns - null choose all columns
                    whereClause, // where
                    whereArgs, // value for where
                    null, // groupBy
                    null, // having
                    null // orderBy
            );
            return new BarcodeScannerProCursorWrapper(cursor);
        }

    }


    /**
     * Maps a result to the four columns, storing the id and the format as their toString values.
     */
    private static ContentValues getContentValues(BarcodeResult barcodeResult){
        ContentValues values = new ContentValues();

        values.put("uuid", barcodeResult.getId().toString());
        values.put("datatext", barcodeResult.getText());
        values.put("barcodefm", barcodeResult.getFormat().toString());
        values.put("time", barcodeResult.getTime());
        return values;
    }


}
