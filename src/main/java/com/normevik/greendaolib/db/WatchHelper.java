package com.normevik.greendaolib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.normevik.greendaolib.bean.WatchRecord;

/**
 * The watch's sports records in the app's DB.
 */
public class WatchHelper {
    static final String CREATE = "CREATE TABLE watch_record (id INTEGER PRIMARY KEY, app INTEGER, sub INTEGER, json TEXT)";
    private final SQLiteOpenHelper mDb;

    WatchHelper(SQLiteOpenHelper db) {
        mDb = db;
    }

    public WatchRecord getWatchRecord(long appUserId, long subUserId, long recordId) {
        try (Cursor c = mDb.getReadableDatabase().rawQuery("SELECT json FROM watch_record WHERE app = ? AND sub = ? AND id = ?",
                new String[]{String.valueOf(appUserId), String.valueOf(subUserId), String.valueOf(recordId)})) {
            return c.moveToNext() ? new Gson().fromJson(c.getString(0), WatchRecord.class) : null;
        }
    }
}
