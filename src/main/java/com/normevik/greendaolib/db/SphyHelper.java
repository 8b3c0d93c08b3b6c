package com.normevik.greendaolib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.normevik.greendaolib.bean.SphyRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Blood-pressure records in the app's DB, one per member and time (createTime), newest first.
 */
public class SphyHelper {
    static final String CREATE = "CREATE TABLE sphy (sub INTEGER, time INTEGER, bp INTEGER, app INTEGER, device INTEGER,"
            + " json TEXT, PRIMARY KEY (sub, time))";
    private final SQLiteOpenHelper mDb;
    private final Gson mGson = new Gson();

    SphyHelper(SQLiteOpenHelper db) {
        mDb = db;
    }

    /** Adds the record, or replaces the member's record of that time. */
    public void addSphyData(SphyRecord record) {
        ContentValues values = new ContentValues();
        values.put("sub", record.getSubUserId());
        values.put("time", record.getCreateTime());
        values.put("bp", record.getBpId());
        values.put("app", record.getAppUserId());
        values.put("device", record.getDeviceId());
        values.put("json", mGson.toJson(record));
        mDb.getWritableDatabase().insertWithOnConflict("sphy", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void addSphyData(List<SphyRecord> records) {
        for (SphyRecord record : records) {
            addSphyData(record);
        }
    }

    /** The server's copy of a record (with its bpId) in place of the local one. */
    public void updateSphyDataId(SphyRecord record) {
        addSphyData(record);
    }

    public void deleteSphyData(List<SphyRecord> records) {
        for (SphyRecord record : records) {
            mDb.getWritableDatabase().delete("sphy", "sub = ? AND time = ?",
                    new String[]{String.valueOf(record.getSubUserId()), String.valueOf(record.getCreateTime())});
        }
    }

    public void deleteAllSphyData(long subUserId, long deviceId) {
        mDb.getWritableDatabase().delete("sphy", "sub = ? AND device = ?",
                new String[]{String.valueOf(subUserId), String.valueOf(deviceId)});
    }

    private List<SphyRecord> list(String where, int limit, int offset, Object... args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) strings[i] = String.valueOf(args[i]);
        List<SphyRecord> list = new ArrayList<>();
        try (Cursor c = mDb.getReadableDatabase().query("sphy", new String[]{"json"}, where, strings, null, null,
                "time DESC", limit > 0 ? offset + "," + limit : null)) {
            while (c.moveToNext()) {
                list.add(mGson.fromJson(c.getString(0), SphyRecord.class));
            }
        }
        return list;
    }

    public List<SphyRecord> getSphyDataBySubUserId(long subUserId, int limit, int offset) {
        return list("sub = ?", limit, offset, subUserId);
    }

    public List<SphyRecord> getSphyDataByDeviceAndSubUserId(long deviceId, long subUserId, int limit, int offset) {
        return list("device = ? AND sub = ?", limit, offset, deviceId, subUserId);
    }

    /** The member's records not uploaded yet. */
    public List<SphyRecord> getLocalData(long subUserId) {
        return list("sub = ? AND bp = -1", 0, 0, subUserId);
    }

    public List<SphyRecord> getLocalAllData(long appUserId) {
        return list("app = ? AND bp = -1", 0, 0, appUserId);
    }

    /** The account's newest server id, null while it has no uploaded record. */
    public Long getMaxByUser(long appUserId) {
        try (Cursor c = mDb.getReadableDatabase().rawQuery("SELECT MAX(bp) FROM sphy WHERE app = ? AND bp != -1",
                new String[]{String.valueOf(appUserId)})) {
            return c.moveToNext() && !c.isNull(0) ? c.getLong(0) : null;
        }
    }

    public SphyRecord getSphyData(long subUserId, long createTime) {
        List<SphyRecord> list = list("sub = ? AND time = ?", 1, 0, subUserId, createTime);
        return list.isEmpty() ? null : list.get(0);
    }
}
