/*
 * Appends each anemometer reading as a row that copies its device id, session start time and
 * validity flag into plain columns that the queries filter on, and stores the whole object as Gson
 * JSON. Every record read goes through list, which decodes the JSON column. Ids grow with each
 * insert, so ordering by id gives arrival order. getStartTimeList returns the distinct sessions,
 * and the two getListByStartTime methods return one session's readings.
 */
package com.normevik.greendaolib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.normevik.greendaolib.bean.AnemometerRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The anemometer's readings in the app's DB, by device and session (startTime).
 */
public class AnemometerHelper {
    /**
     * valid holds isValid() as 1 or 0, so getLastValid can filter in SQL without decoding JSON.
     */
    static final String CREATE = "CREATE TABLE anemometer (id INTEGER PRIMARY KEY AUTOINCREMENT, device INTEGER,"
            + " start INTEGER, valid INTEGER, json TEXT)";
    private final SQLiteOpenHelper mDb;
    private final Gson mGson = new Gson();

    AnemometerHelper(SQLiteOpenHelper db) {
        mDb = db;
    }

    public void add(AnemometerRecord record) {
        ContentValues values = new ContentValues();
        values.put("device", record.getDeviceId());
        values.put("start", record.getStartTime());
        values.put("valid", record.isValid() ? 1 : 0);
        values.put("json", mGson.toJson(record));
        // A plain insert, not a replace: every call adds a row, so the same reading added twice is
        // kept twice.
        mDb.getWritableDatabase().insert("anemometer", null, values);
    }

    /**
     * Converts each arg with String.valueOf for the ? placeholders, in order. A limit of 0 or less
     * means no LIMIT. Example: list("device = ?", "id DESC", 1, 7L) binds "7" and returns at most
     * one record.
     */
    private List<AnemometerRecord> list(String where, String order, int limit, Object... args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) strings[i] = String.valueOf(args[i]);
        List<AnemometerRecord> list = new ArrayList<>();
        try (Cursor c = mDb.getReadableDatabase().query("anemometer", new String[]{"json"}, where, strings, null, null,
                order, limit > 0 ? String.valueOf(limit) : null)) {
            while (c.moveToNext()) list.add(mGson.fromJson(c.getString(0), AnemometerRecord.class));
        }
        return list;
    }

    /** The newest reading of the device, null if none. */
    public AnemometerRecord getLast(long deviceId) {
        // Ordering by id DESC with limit 1 picks the last inserted row. That row is the newest
        // reading only as long as readings are added in time order.
        List<AnemometerRecord> last = list("device = ?", "id DESC", 1, deviceId);
        return last.isEmpty() ? null : last.get(0);
    }

    /** The newest curve point of the device, null if none. */
    public AnemometerRecord getLastValid(long deviceId) {
        List<AnemometerRecord> last = list("device = ? AND valid = 1", "id DESC", 1, deviceId);
        return last.isEmpty() ? null : last.get(0);
    }

    /** The device's sessions, newest first. */
    public List<Long> getStartTimeList(long deviceId) {
        List<Long> starts = new ArrayList<>();
        // DISTINCT gives each session once, however many readings it has. An unknown device gives
        // an empty list.
        try (Cursor c = mDb.getReadableDatabase().rawQuery("SELECT DISTINCT start FROM anemometer WHERE device = ? ORDER BY start DESC",
                new String[]{String.valueOf(deviceId)})) {
            while (c.moveToNext()) starts.add(c.getLong(0));
        }
        return starts;
    }

    public List<AnemometerRecord> getListByStartTimeAsc(long startTime, long deviceId) {
        // Limit 0 returns the whole session in insertion order. An unknown session gives an empty
        // list.
        return list("start = ? AND device = ?", "id ASC", 0, startTime, deviceId);
    }

    public List<AnemometerRecord> getListByStartTimeDesc(long startTime, long deviceId) {
        return list("start = ? AND device = ?", "id DESC", 0, startTime, deviceId);
    }
}
