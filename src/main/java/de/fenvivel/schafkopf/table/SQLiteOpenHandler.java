/*
 * Opens the database file "Zoigl.db" at version 2 and creates the Favoriten and Termine tables
 * from the statements in TabelleFavoriten and TabelleTermine. Upgrades and downgrades both rerun
 * onCreate. Because those statements use CREATE TABLE IF NOT EXISTS, a version change adds only
 * missing tables and keeps existing rows and columns unchanged.
 */
package de.fenvivel.schafkopf.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteOpenHandler extends SQLiteOpenHelper {
	Context context;

    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "Zoigl.db";


	public SQLiteOpenHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

        createTable(db, TabelleFavoriten.SQL_CREATE_ENTRIES);
        createTable(db, TabelleTermine.SQL_CREATE_ENTRIES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing tables are not dropped or altered here, so a column added to a CREATE statement
        // never reaches a table that already exists.
        onCreate(db);
	}


	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Routing downgrades to onUpgrade stops SQLiteOpenHelper's default onDowngrade from
        // throwing when the stored version is higher.
        onUpgrade(db, oldVersion, newVersion);
	}



    private void createColumn(SQLiteDatabase db, String table, String column) {
        if (!isColumn(db, table, column)) {
            // Any added column gets NUM affinity, whatever data it is meant to hold.
            String sql = "ALTER TABLE " + table + " ADD COLUMN " + column + " NUM";
            db.execSQL(sql);
        }
    }

    private void createTable(SQLiteDatabase db, String sql) {
            db.execSQL(sql);
    }

    /**
     * Returns true only if the SELECT on that column runs without throwing; any exception, such as
     * a missing table or column, yields false.
     */
    private boolean isColumn(SQLiteDatabase db, String table, String column) {
        boolean worked = false;
        try {
            String sql = "SELECT " + column + " FROM " + table;
            db.execSQL(sql);
            worked = true;
        } catch (Exception e) {
        }
        return worked;
    }


    private void deleteTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }
}
