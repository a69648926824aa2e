/*
 * Opens the SQLite database that holds the alert table. First creation and every version upgrade
 * both hand off to TblAlert.create. The two accessor methods return writable or readable handles,
 * which TblAlert fetches through the application-wide instance on each call. Because
 * DATABASE_VERSION is 1, onUpgrade runs only after that number is raised.
 */
package com.britevan.tiatele.DBController;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBConnection extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "StrokeTeamOne";


    public DBConnection(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TblAlert.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TblAlert.create(db);
    }

    public void closeDB() {
        // getReadableDatabase opens the database if it is not already open, so closeDB may open a
        // handle only to close it straight away.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    public SQLiteDatabase getWritableDatabaseInstance(){
        return this.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDatabaseInstance(){
        return this.getReadableDatabase();
    }
}
