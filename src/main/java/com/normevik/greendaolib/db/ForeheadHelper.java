package com.normevik.greendaolib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.normevik.greendaolib.bean.ForeHeadRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Forehead thermometer readings in the app's DB, by the server's id.
 */
public class ForeheadHelper {
    static final String CREATE = "CREATE TABLE forehead (id INTEGER PRIMARY KEY, sub INTEGER, device INTEGER, time INTEGER, json TEXT)";
    private final SQLiteOpenHelper mDb;
    private final Gson mGson = new Gson();

    ForeheadHelper(SQLiteOpenHelper db) {
        mDb = db;
    }

    public void add(ForeHeadRecord record) {
        ContentValues values = new ContentValues();
        values.put("id", record.getDataId());
        values.put("sub", record.getSubUserId());
        values.put("device", record.getDeviceId());
        values.put("time", record.getCreateTime());
        values.put("json", mGson.toJson(record));
        mDb.getWritableDatabase().insertWithOnConflict("forehead", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(ForeHeadRecord record) {
        mDb.getWritableDatabase().delete("forehead", "id = ?", new String[]{String.valueOf(record.getDataId())});
    }

    /** The member's readings of the device, newest first: limit of them after the first offset. */
    public List<ForeHeadRecord> getForeheadDataByDeviceAndSubUserId(long deviceId, long subUserId, int limit, int offset) {
        List<ForeHeadRecord> list = new ArrayList<>();
        try (Cursor c = mDb.getReadableDatabase().query("forehead", new String[]{"json"}, "device = ? AND sub = ?",
                new String[]{String.valueOf(deviceId), String.valueOf(subUserId)}, null, null, "time DESC", offset + "," + limit)) {
            while (c.moveToNext()) list.add(mGson.fromJson(c.getString(0), ForeHeadRecord.class));
        }
        return list;
    }
}
