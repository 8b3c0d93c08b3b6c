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

    public void add(WatchRecord record) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("id", record.getId());
        values.put("app", record.getAppUserId());
        values.put("sub", record.getSubUserId());
        values.put("json", new Gson().toJson(record));
        mDb.getWritableDatabase().insertWithOnConflict("watch_record", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The member's records, newest first. */
    public java.util.List<WatchRecord> getWatchRecords(long appUserId, long subUserId) {
        java.util.List<WatchRecord> list = new java.util.ArrayList<>();
        try (Cursor c = mDb.getReadableDatabase().rawQuery("SELECT json FROM watch_record WHERE app = ? AND sub = ? ORDER BY id DESC",
                new String[]{String.valueOf(appUserId), String.valueOf(subUserId)})) {
            while (c.moveToNext()) list.add(new Gson().fromJson(c.getString(0), WatchRecord.class));
        }
        return list;
    }

    public WatchRecord getWatchRecord(long appUserId, long subUserId, long recordId) {
        try (Cursor c = mDb.getReadableDatabase().rawQuery("SELECT json FROM watch_record WHERE app = ? AND sub = ? AND id = ?",
                new String[]{String.valueOf(appUserId), String.valueOf(subUserId), String.valueOf(recordId)})) {
            return c.moveToNext() ? new Gson().fromJson(c.getString(0), WatchRecord.class) : null;
        }
    }
}
