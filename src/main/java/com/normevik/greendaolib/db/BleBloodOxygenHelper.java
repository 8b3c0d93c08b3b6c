/*
 * Stores oximeter measurements in two steps: add inserts the member and stamp to claim a row id,
 * writes that id into the record, then saves the record's JSON into the same row. Queries decode
 * the JSON through list. The day queries select the half-open range from dayStamp up to dayStamp +
 * DAY.
 */
package com.normevik.greendaolib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.normevik.greendaolib.bean.BleBloodOxygenRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Oximeter measurements in the app's DB, by member and time.
 */
public class BleBloodOxygenHelper {
    static final String CREATE = "CREATE TABLE blood_oxygen (id INTEGER PRIMARY KEY AUTOINCREMENT, sub INTEGER, stamp INTEGER,"
            + " json TEXT, UNIQUE (sub, stamp))";
    /**
     * One day in milliseconds (86,400,000), so stamps are compared in milliseconds.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final SQLiteOpenHelper mDb;
    private final Gson mGson = new Gson();

    BleBloodOxygenHelper(SQLiteOpenHelper db) {
        mDb = db;
    }

    /** Stores the record, which gets its id; a member's record of that time is kept only once. */
    public void add(BleBloodOxygenRecord record) {
        ContentValues values = new ContentValues();
        values.put("sub", record.getSubUserId());
        values.put("stamp", record.getStamp());
        // With CONFLICT_IGNORE, a repeated (sub, stamp) inserts nothing and returns -1. The
        // record's id then becomes -1, the update below matches no row, and the first stored JSON
        // stays.
        record.setId(mDb.getWritableDatabase().insertWithOnConflict("blood_oxygen", null, values, SQLiteDatabase.CONFLICT_IGNORE));
        ContentValues json = new ContentValues();
        // Written only after the insert, so the stored JSON includes the new id.
        json.put("json", mGson.toJson(record));
        mDb.getWritableDatabase().update("blood_oxygen", json, "id = ?", new String[]{String.valueOf(record.getId())});
    }

    private List<BleBloodOxygenRecord> list(String where, String order, Object... args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) strings[i] = String.valueOf(args[i]);
        List<BleBloodOxygenRecord> list = new ArrayList<>();
        try (Cursor c = mDb.getReadableDatabase().query("blood_oxygen", new String[]{"json"}, where, strings, null, null, order)) {
            while (c.moveToNext()) {
                list.add(mGson.fromJson(c.getString(0), BleBloodOxygenRecord.class));
            }
        }
        return list;
    }

    public List<BleBloodOxygenRecord> getListDesc(long subUserId) {
        return list("sub = ?", "stamp DESC", subUserId);
    }

    public BleBloodOxygenRecord getRecordById(long id) {
        // Passes a null order because at most one row has a given id.
        List<BleBloodOxygenRecord> list = list("id = ?", null, id);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The member's records of the day that starts at dayStamp. */
    public List<BleBloodOxygenRecord> getListInDayDesc(long subUserId, long dayStamp) {
        // Example: dayStamp 0 covers stamps 0 through 86,399,999, and a stamp of exactly
        // 86,400,000 belongs to the next day.
        return list("sub = ? AND stamp >= ? AND stamp < ?", "stamp DESC", subUserId, dayStamp, dayStamp + DAY);
    }

    public List<BleBloodOxygenRecord> getListInDayAsc(long subUserId, long dayStamp) {
        // Same range as the method above, sorted by stamp ascending, so the earliest reading comes
        // first.
        return list("sub = ? AND stamp >= ? AND stamp < ?", "stamp", subUserId, dayStamp, dayStamp + DAY);
    }
}
