package com.normevik.greendaolib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.normevik.greendaolib.bean.BodyFatRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Body fat scale measurements in the app's DB, one per member and time; data is the server's id (-1 not uploaded).
 */
public class BodyFatHelper {
    static final String CREATE = "CREATE TABLE body_fat (sub INTEGER, time INTEGER, device INTEGER, data INTEGER, json TEXT,"
            + " PRIMARY KEY (sub, time))";
    private final SQLiteOpenHelper mDb;
    private final Gson mGson = new Gson();
    private final String mTable;
    private final Class<? extends BodyFatRecord> mType;

    BodyFatHelper(SQLiteOpenHelper db) {
        this(db, "body_fat", BodyFatRecord.class);
    }

    /** The same for another kind of record, kept in its own table. */
    BodyFatHelper(SQLiteOpenHelper db, String table, Class<? extends BodyFatRecord> type) {
        mDb = db;
        mTable = table;
        mType = type;
    }

    /** Adds the record, or replaces the member's record of that time. */
    public void add(BodyFatRecord record) {
        ContentValues values = new ContentValues();
        values.put("sub", record.getSubUserId());
        values.put("time", record.getCreateTime());
        values.put("device", record.getDeviceId());
        values.put("data", record.getDataId());
        values.put("json", mGson.toJson(record));
        mDb.getWritableDatabase().insertWithOnConflict(mTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private List<BodyFatRecord> list(String where, Object... args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) strings[i] = String.valueOf(args[i]);
        List<BodyFatRecord> list = new ArrayList<>();
        try (Cursor c = mDb.getReadableDatabase().query(mTable, new String[]{"json"}, where, strings, null, null, "time DESC")) {
            while (c.moveToNext()) {
                list.add(mGson.fromJson(c.getString(0), mType));
            }
        }
        return list;
    }

    /** The device's records with this server id (-1: those not uploaded). */
    public List<BodyFatRecord> getAllDataNeedUpDate(long deviceId, long dataId) {
        return list("device = ? AND data = ?", deviceId, dataId);
    }

    /** The server's copy of an uploaded record (with its id) in place of the local one. */
    public void updateBabyDataId(BodyFatRecord record) {
        add(record);
    }

    /** The member's record of the device taken at that time (its id), null if none. */
    public BodyFatRecord getDatabyId(long subUserId, long deviceId, long createTime) {
        List<BodyFatRecord> list = list("sub = ? AND device = ? AND time = ?", subUserId, deviceId, createTime);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The member's records of the device, newest first. */
    public List<BodyFatRecord> getData(long subUserId, long deviceId) {
        return list("sub = ? AND device = ?", subUserId, deviceId);
    }
}
