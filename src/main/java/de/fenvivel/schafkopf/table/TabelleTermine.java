/*
 * Stores Termin objects in the Termine table of the shared database. The year is derived from the
 * start date on write and kept in its own JAHR column, which reads never return but deletes match
 * against. Reads rebuild each Termin from the five text columns, ordered by the start date string.
 * Writes do no duplicate checks, and a delete removes a whole year rather than one appointment.
 */
package de.fenvivel.schafkopf.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import de.fenvivel.schafkopf.datasource.obj.Termin;

import java.util.ArrayList;

public class TabelleTermine {
    private Context context;

    private SQLiteOpenHandler mDbHelper;
    private SQLiteDatabase db;


    public TabelleTermine(Context context)
    {
        this.context = context;
        this.mDbHelper = new SQLiteOpenHandler(this.context);
        this.db = mDbHelper.getReadableDatabase();
    }

    private static final String TEXT_TYPE = " TEXT";
    private static final String NUM_TYPE = " NUM";
    private static final String COMMA_SEP = ",";


    public static class Spalten implements BaseColumns {
        public static final String DATUM_ANFANG = "TERMIN_ANFANG";
        public static final String DATUM_ENDE = "TERMIN_ENDE";
        public static final String WIRTSHAUS = "WIRTSHAUS";
        public static final String JAHR = "JAHR";
        public static final String ORT = "ORT";
        public static final String SPECIAL = "SPECIAL";
        public static final String NULLABLE = "NULLABLE";
    }

    public static final String TABLE_NAME = "Termine";

    /**
     * Every data column is TEXT, so dates are stored and compared as strings.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + TabelleTermine.TABLE_NAME + " (" +
                    Spalten._ID + " INTEGER PRIMARY KEY," +
                    Spalten.JAHR + TEXT_TYPE + COMMA_SEP +
                    Spalten.DATUM_ANFANG + TEXT_TYPE + COMMA_SEP +
                    Spalten.DATUM_ENDE + TEXT_TYPE + COMMA_SEP +
                    Spalten.WIRTSHAUS + TEXT_TYPE + COMMA_SEP +
                    Spalten.ORT + TEXT_TYPE + COMMA_SEP +
                    Spalten.SPECIAL + TEXT_TYPE + COMMA_SEP +
                    Spalten.NULLABLE + " NONE )";


    /**
     * datumAnfang must contain at least two dots; otherwise split(...)[2] throws
     * ArrayIndexOutOfBoundsException before anything is inserted. A null datumAnfang throws
     * NullPointerException.
     */
    public void WriteToDatabase(Termin termin) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        // Jahr ist der dritte Teil des Anfangsdatums (TT.MM.JJJJ)
        values.put(TabelleTermine.Spalten.JAHR, termin.datumAnfang.split("\\.")[2]);
        values.put(TabelleTermine.Spalten.DATUM_ANFANG, termin.datumAnfang);
        values.put(TabelleTermine.Spalten.DATUM_ENDE, termin.datumEnde);
        values.put(TabelleTermine.Spalten.WIRTSHAUS, termin.wirt);
        values.put(TabelleTermine.Spalten.ORT, termin.ort);
        values.put(TabelleTermine.Spalten.SPECIAL, termin.special);

        // The insert result is ignored, so a failed insert goes unnoticed and a repeated Termin is
        // stored twice.
        db.insert(TabelleTermine.TABLE_NAME, Spalten.NULLABLE, values);

    }

    public ArrayList<Termin> ReadFromDatabase() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String[] projection = {Spalten.DATUM_ANFANG, Spalten.DATUM_ENDE, Spalten.WIRTSHAUS, Spalten.ORT, Spalten.SPECIAL};
        // The sort is by text, which compares character by character. With the day first in the
        // string, a start on day 01 of a later month sorts before a start on day 02 of an earlier
        // month.
        String sortOrder = Spalten.DATUM_ANFANG;
        Cursor cursor = db.query(TABLE_NAME, projection, null, null, null, null, sortOrder);

        ArrayList<Termin> out = new ArrayList<Termin>();

        // An empty table yields an empty list.
        if  (!cursor.moveToFirst()) {
            cursor.close();
            return out;
        }
        // Unlike the name tables, this loop tests isAfterLast, so every row, including the last,
        // is added inside the loop.
        while(!cursor.isAfterLast()) {
            Termin t = new Termin();
            t.datumAnfang = cursor.getString(cursor.getColumnIndexOrThrow(Spalten.DATUM_ANFANG));
            t.datumEnde = cursor.getString(cursor.getColumnIndexOrThrow(Spalten.DATUM_ENDE));
            t.wirt = cursor.getString(cursor.getColumnIndexOrThrow(Spalten.WIRTSHAUS));
            t.ort = cursor.getString(cursor.getColumnIndexOrThrow(Spalten.ORT));
            t.special = cursor.getString(cursor.getColumnIndexOrThrow(Spalten.SPECIAL));

            out.add(t);

            cursor.moveToNext();
        }
        cursor.close();

        return out;
    }

    public void DeleteAllEntries()
    {
        // Removes all rows and keeps the table.
        db.execSQL("DELETE FROM " + TabelleTermine.TABLE_NAME);
    }


    public void DeleteEntry(Termin t)
    {
        // This selects by year alone, so it deletes every appointment whose start falls in the
        // same year as t, not only t. The split fails in the same way as on write if datumAnfang
        // lacks two dots.
        String selection = Spalten.JAHR + " LIKE ?";
        String[] selectionArgs = { t.datumAnfang.split("\\.")[2] };
        db.delete(TABLE_NAME, selection,selectionArgs);
    }

}
