/*
 * Wraps the app's SQLite file, which has three tables: location and mark rows that pair a text
 * value with a time, and settings rows that hold a data string and a type. Each write opens the
 * writable database for that call, and each read returns an open cursor that the caller must
 * close. BootComplete, MainActivity and SMAlarmReceiver read only the first settings row and
 * expect its data column to hold JSON.
 */
package com.lanlenia.mattendance659240;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class Database extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "sm.db";
    public static final String TABLE_location_NAME = "location";
    public static final String SETTINGS = "settings";

    private HashMap hp;

    public Database(Context context) {
        // The schema version is 2; when a stored file has a lower version, onUpgrade runs the
        // first time the file is opened.
        super(context, DATABASE_NAME, null, 2);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table location (id integer primary key,location text,time text)");
        db.execSQL("create table mark (id integer primary key,uri text,time text)");
        db.execSQL("create table settings (id integer primary key,data text,type text)");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS location");
        onCreate(db);
    }

    /**
     * insert returns the new row id, or -1 on failure, so false means the row was not stored.
     */
    public boolean insertLocation(String locationString, String time) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("location", locationString);
        contentValues.put("time", time);
        if (db.insert("location", null, contentValues) > 0) { return true; }

        return false;
    }

    public boolean inserMark(String markUri, String time) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("uri", markUri);
        contentValues.put("time", time);
        if (db.insert("mark", null, contentValues) > 0) { return true; }

        return false;
    }


    public Cursor getOfflineLocations() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_location_NAME, null);
        return res;
    }

    /**
     * tableName is passed straight to the count query. This closes the
     * helper's database handle; later calls reopen it through the helper.
     */
    public int numberOfRows(String tableName) {
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, tableName);
        db.close();
        return numRows;
    }

    /**
     * Removes every location row and returns how many rows were deleted.
     */
    public Integer deleteLocations() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("location", null, null);

    }

    /**
     * Returns every row of tableName; callers move to the first row themselves and close the
     * cursor.
     */
    public Cursor getData(String tableName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + tableName, null);
        return res;
    }
}
