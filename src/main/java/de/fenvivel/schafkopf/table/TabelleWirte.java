/*
 * Manages a list of names with the same methods, schema and table name as TabelleFavoriten, and it
 * works on the same database file. It therefore reads and writes the very rows TabelleFavoriten
 * sees. Write appends without a duplicate check, and the LIKE matching in isFavorit and
 * DeleteEntry treats '%' and '_' as wildcards. Unlike TabelleFavoriten.isFavorit, an exception
 * while reading the cursor here is not caught.
 */
package de.fenvivel.schafkopf.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class TabelleWirte {
    private Context context;

    private SQLiteOpenHandler mDbHelper;
    private SQLiteDatabase db;


    public TabelleWirte(Context context)
    {
        this.context = context;
        this.mDbHelper = new SQLiteOpenHandler(this.context);
        // As in TabelleFavoriten, only the delete methods use this stored handle.
        this.db = mDbHelper.getReadableDatabase();
    }

    private static final String TEXT_TYPE = " TEXT";
    private static final String NUM_TYPE = " NUM";
    private static final String COMMA_SEP = ",";


    public static class Spalten implements BaseColumns {
        public static final String Wirtshaus = "Wirtshaus";
        public static final String NULLABLE = "NULLABLE";
    }

    /**
     * Same table name as TabelleFavoriten, so both classes share one table.
     */
    public static final String TABLE_NAME = "Favoriten";


    /**
     * The text equals TabelleFavoriten's statement. SQLiteOpenHandler runs only that one, but the
     * resulting table is the same either way.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + TabelleWirte.TABLE_NAME + " (" +
                    Spalten._ID + " INTEGER PRIMARY KEY," +
                    Spalten.Wirtshaus + NUM_TYPE + COMMA_SEP +
                    Spalten.NULLABLE + " NONE )";


    public void WriteToDatabase(String wirt) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TabelleWirte.Spalten.Wirtshaus, wirt);
        // The returned row id is ignored. NULLABLE allows an insert with no other values.
        db.insert(TabelleWirte.TABLE_NAME, Spalten.NULLABLE, values);
    }

    public boolean isFavorit(String wirt)
    {
        boolean out = false;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        //tabelle, welche spalten, wo, argumente für wo aber separat, null, null, orderBY
        String[] projection = {Spalten.Wirtshaus};
        String selection =  Spalten.Wirtshaus + " LIKE ?" ;
        String sortOrder = Spalten._ID;
        String[] selectionArgs = {wirt};
        Cursor cursor = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);


        // At least one matching row means true. An exception from the cursor propagates to the
        // caller.
        if (cursor.moveToFirst())
            out = true;
        cursor.close();

        return out;
    }


    public ArrayList<String> ReadFromDatabase() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String[] projection = {Spalten.Wirtshaus};
        String sortOrder = Spalten.Wirtshaus;
        Cursor cursor = db.query(TABLE_NAME, projection, null, null, null, null, sortOrder);

        ArrayList<String> out = new ArrayList<String>();

        if (!cursor.moveToFirst()) {
            cursor.close();
            return out;
        }
        // All rows except the last are added in the loop, and the last is added after it. For
        // example, two rows give one add in the loop and one after it.
        while(!cursor.isLast()) {
            out.add(cursor.getString(cursor.getColumnIndexOrThrow(Spalten.Wirtshaus)));
            cursor.moveToNext();
        }
        out.add(cursor.getString(cursor.getColumnIndexOrThrow(Spalten.Wirtshaus)));
        cursor.close();

        return out;
    }


    public void DeleteAllEntries()
    {
        // Clears the shared Favoriten table, so favourites seen through TabelleFavoriten are gone
        // too.
        db.execSQL("DELETE FROM " + TabelleWirte.TABLE_NAME);
    }


    public void DeleteEntry(String wirt)
    {
        // Every row whose name matches the LIKE pattern is removed, which includes all duplicates.
        String selection = Spalten.Wirtshaus + " LIKE ?";
        String[] selectionArgs = { wirt };
        db.delete(TABLE_NAME, selection,selectionArgs);
    }




}
