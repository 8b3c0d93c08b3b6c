package com.normevik.greendaolib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.normevik.greendaolib.bean.BloodSugarRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Glucometer readings in the app's DB, one per member and time.
 */
public class BloodSugarHelper {
    static final String CREATE = "CREATE TABLE blood_sugar (sub INTEGER, time INTEGER, app INTEGER, device INTEGER, json TEXT,"
            + " PRIMARY KEY (sub, time))";
    private final SQLiteOpenHelper mDb;
    private final Gson mGson = new Gson();

    BloodSugarHelper(SQLiteOpenHelper db) {
        mDb = db;
    }

    /** Adds the reading, or replaces the member's reading of that time. */
    public void add(BloodSugarRecord record) {
        ContentValues values = new ContentValues();
        values.put("sub", record.getSubUserId());
        values.put("time", record.getUploadTime());
        values.put("app", record.getAppUserId());
        values.put("device", record.getDeviceId());
        values.put("json", mGson.toJson(record));
        mDb.getWritableDatabase().insertWithOnConflict("blood_sugar", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The member's readings of the device in the last 7 days, at most 56 (the week's 8 times of day), oldest first. */
    public List get56Record(long deviceId, long appUserId, long subUserId) {
        List<BloodSugarRecord> list = new ArrayList<>();
        long weekAgo = System.currentTimeMillis() - 7 * 24 * 3600_000L;
        try (Cursor c = mDb.getReadableDatabase().query("blood_sugar", new String[]{"json"}, "device = ? AND app = ? AND sub = ? AND time >= ?",
                new String[]{String.valueOf(deviceId), String.valueOf(appUserId), String.valueOf(subUserId), String.valueOf(weekAgo)},
                null, null, "time DESC", "56")) {
            while (c.moveToNext()) list.add(mGson.fromJson(c.getString(0), BloodSugarRecord.class));
        }
        Collections.reverse(list);
        return list;
    }
}
