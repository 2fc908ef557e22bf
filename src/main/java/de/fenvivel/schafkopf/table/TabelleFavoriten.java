/*
 * Keeps a list of names in the Favoriten table of the shared database. Write appends a row,
 * isFavorit tests for a match, Read lists all names and the delete methods remove rows. Writes
 * never check for an existing entry, so the same name can be stored several times. Both isFavorit
 * and DeleteEntry match with SQLite LIKE, so '%' and '_' in the argument act as wildcards and
 * ASCII letters match regardless of case.
 */
package de.fenvivel.schafkopf.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class TabelleFavoriten {
    private Context context;

    private SQLiteOpenHandler mDbHelper;
    private SQLiteDatabase db;


    public TabelleFavoriten(Context context)
    {
        this.context = context;
        this.mDbHelper = new SQLiteOpenHandler(this.context);
        // This handle is used only by the two delete methods; the others fetch a fresh one per
        // call. getReadableDatabase normally returns a writable database, which is why deleting
        // through it works.
        this.db = mDbHelper.getReadableDatabase();
    }

    private static final String TEXT_TYPE = " TEXT";
    private static final String NUM_TYPE = " NUM";
    private static final String COMMA_SEP = ",";


    public static class Spalten implements BaseColumns {
        public static final String Wirtshaus = "Wirtshaus";
        public static final String NULLABLE = "NULLABLE";
    }

    public static final String TABLE_NAME = "Favoriten";

    /**
     * Wirtshaus is declared NUM, so a name that looks numeric is stored as a number. NULLABLE,
     * with type NONE, exists only as the null-column hack for insert.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + TabelleFavoriten.TABLE_NAME + " (" +
                    Spalten._ID + " INTEGER PRIMARY KEY," +
                    Spalten.Wirtshaus + NUM_TYPE + COMMA_SEP +
                    Spalten.NULLABLE + " NONE )";


    public void WriteToDatabase(String wirt) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TabelleFavoriten.Spalten.Wirtshaus, wirt);
        // Naming NULLABLE lets insert succeed even with empty values. The returned row id, or -1
        // on failure, is discarded.
        db.insert(TabelleFavoriten.TABLE_NAME, Spalten.NULLABLE, values);
    }

    public boolean isFavorit(String wirt)
    {
        boolean out = false;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        //tabelle, welche spalten, wo, argumente für wo aber separat, null, null, orderBY
        String[] projection = {Spalten.Wirtshaus};
        String selection =  Spalten.Wirtshaus + " LIKE ?" ;
        // Sort order does not affect the result, because only the existence of a first row is
        // tested.
        String sortOrder = Spalten._ID;
        String[] selectionArgs = {wirt};
        Cursor cursor = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);


        try {
            // True when at least one row matched. An exception here leaves out false.
            if (cursor.moveToFirst())
                out = true;
        }catch (Exception e)
        {

        }
        cursor.close();

        return out;
    }


    public ArrayList<String> ReadFromDatabase() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String[] projection = {Spalten.Wirtshaus};
        String sortOrder = Spalten.Wirtshaus;
        Cursor cursor = db.query(TABLE_NAME, projection, null, null, null, null, sortOrder);

        ArrayList<String> out = new ArrayList<String>();

        // With no rows, an empty list is returned.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return out;
        }
        // The loop adds every row except the last, and the line after the loop adds the last one.
        // For example, three rows give two adds inside the loop and one after it.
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
        // Removes every row but keeps the table itself.
        db.execSQL("DELETE FROM " + TabelleFavoriten.TABLE_NAME);
    }


    public void DeleteEntry(String wirt)
    {
        String selection = Spalten.Wirtshaus + " LIKE ?";
        String[] selectionArgs = { wirt };
        db.delete(TABLE_NAME, selection,selectionArgs);
    }

}
