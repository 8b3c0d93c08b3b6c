/*
 * Keeps baby scale measurements as Gson JSON, one row per server data id, with the member, device
 * and creation time copied into columns so queries can filter and sort. add replaces any row with
 * the same data id, and delete removes by that id. Both getters read through list, newest time
 * first.
 */
package com.normevik.greendaolib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.normevik.greendaolib.bean.BabyRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Baby scale measurements in the app's DB, by the server's id.
 */
public class BabyHelper {
    /**
     * id has no AUTOINCREMENT because add always supplies getDataId. A record added twice
     * therefore keeps one row, holding the later one.
     */
    static final String CREATE = "CREATE TABLE baby (id INTEGER PRIMARY KEY, sub INTEGER, device INTEGER, time INTEGER, json TEXT)";
    private final SQLiteOpenHelper mDb;
    private final Gson mGson = new Gson();

    BabyHelper(SQLiteOpenHelper db) {
        mDb = db;
    }

    public void add(BabyRecord record) {
        ContentValues values = new ContentValues();
        values.put("id", record.getDataId());
        values.put("sub", record.getSubUserId());
        values.put("device", record.getDeviceId());
        values.put("time", record.getCreateTime());
        values.put("json", mGson.toJson(record));
        mDb.getWritableDatabase().insertWithOnConflict("baby", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(BabyRecord record) {
        // Only the data id is used. Deleting an id that has no row changes nothing.
        mDb.getWritableDatabase().delete("baby", "id = ?", new String[]{String.valueOf(record.getDataId())});
    }

    private List<BabyRecord> list(String where, String... args) {
        List<BabyRecord> list = new ArrayList<>();
        // args bind to the ? placeholders in where, in order. Sorting by time DESC puts the newest
        // first.
        try (Cursor c = mDb.getReadableDatabase().query("baby", new String[]{"json"}, where, args, null, null, "time DESC")) {
            while (c.moveToNext()) list.add(mGson.fromJson(c.getString(0), BabyRecord.class));
        }
        return list;
    }

    /** The baby's measurements on the scale, newest first. */
    public List<BabyRecord> getBabyDataByDeviceAndSubUserId(long deviceId, long subUserId) {
        return list("device = ? AND sub = ?", String.valueOf(deviceId), String.valueOf(subUserId));
    }

    /** The baby's measurements on any scale, newest first. */
    public List<BabyRecord> getBabyDataBySubUserId(long subUserId) {
        return list("sub = ?", String.valueOf(subUserId));
    }
}
