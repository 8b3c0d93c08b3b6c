package com.normevik.greendaolib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.normevik.greendaolib.bean.LockRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Locks' logs in the app's DB, one entry per lock and time.
 */
public class LockHelper {
    static final String CREATE = "CREATE TABLE lock_record (device INTEGER, time INTEGER, user INTEGER, json TEXT, PRIMARY KEY (device, time))";
    private final SQLiteOpenHelper mDb;
    private final Gson mGson = new Gson();

    LockHelper(SQLiteOpenHelper db) {
        mDb = db;
    }

    public void add(LockRecord record) {
        ContentValues values = new ContentValues();
        values.put("device", record.getDeviceId());
        values.put("time", record.getCreateTime());
        values.put("user", record.getAppUserId());
        values.put("json", mGson.toJson(record));
        mDb.getWritableDatabase().insertWithOnConflict("lock_record", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The lock's log, newest first: everyone's (appUserId -1), or one user's. */
    public List<LockRecord> getLockRecordByDevice(long deviceId, long appUserId) {
        String where = appUserId == -1 ? "device = ?" : "device = ? AND user = ?";
        String[] args = appUserId == -1 ? new String[]{String.valueOf(deviceId)} : new String[]{String.valueOf(deviceId), String.valueOf(appUserId)};
        List<LockRecord> list = new ArrayList<>();
        try (Cursor c = mDb.getReadableDatabase().query("lock_record", new String[]{"json"}, where, args, null, null, "time DESC")) {
            while (c.moveToNext()) list.add(mGson.fromJson(c.getString(0), LockRecord.class));
        }
        return list;
    }
}
