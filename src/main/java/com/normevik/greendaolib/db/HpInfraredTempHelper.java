package com.normevik.greendaolib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.normevik.greendaolib.bean.HpInfraredTemp;

import java.util.ArrayList;
import java.util.List;

/**
 * Infrared thermometer readings in the app's DB, one per device and time: recording sessions (by their start
 * time and day) and one-off readings (start time -1).
 */
public class HpInfraredTempHelper {
    static final String CREATE = "CREATE TABLE infrared_temp (device INTEGER, time INTEGER, app INTEGER, star INTEGER,"
            + " day TEXT, json TEXT, PRIMARY KEY (device, time))";
    private final SQLiteOpenHelper mDb;
    private final Gson mGson = new Gson();

    HpInfraredTempHelper(SQLiteOpenHelper db) {
        mDb = db;
    }

    /** Adds the reading, or replaces the device's reading of that time. */
    public void addRecord(HpInfraredTemp record) {
        ContentValues values = new ContentValues();
        values.put("device", record.getDeviceId());
        values.put("time", record.getCreateTime());
        values.put("app", record.getAppUserId());
        values.put("star", record.getStarTime());
        values.put("day", record.getTimeAllDate());
        values.put("json", mGson.toJson(record));
        mDb.getWritableDatabase().insertWithOnConflict("infrared_temp", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void addRecord(List<HpInfraredTemp> records) {
        for (HpInfraredTemp record : records) {
            addRecord(record);
        }
    }

    public void DelALLRecord() {
        mDb.getWritableDatabase().delete("infrared_temp", null, null);
    }

    private List<HpInfraredTemp> list(String sql, Object... args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) strings[i] = String.valueOf(args[i]);
        List<HpInfraredTemp> list = new ArrayList<>();
        try (Cursor c = mDb.getReadableDatabase().rawQuery(sql, strings)) {
            while (c.moveToNext()) {
                list.add(mGson.fromJson(c.getString(0), HpInfraredTemp.class));
            }
        }
        return list;
    }

    /** One session reading a day (its first), newest day first. */
    public List<HpInfraredTemp> getAllDayData(Long deviceId, Long appUserId) {
        return list("SELECT json, MIN(time) FROM infrared_temp WHERE device = ? AND app = ? AND star != -1"
                + " GROUP BY day ORDER BY MIN(time) DESC", deviceId, appUserId);
    }

    /** The day's sessions, each as its first reading (which holds the session's end), newest first. */
    public List<HpInfraredTemp> getTheDayData(Long deviceId, Long appUserId, String day) {
        return list("SELECT json, MIN(time) FROM infrared_temp WHERE device = ? AND app = ? AND day = ? AND star != -1"
                + " GROUP BY star ORDER BY star DESC", deviceId, appUserId, day);
    }

    /** The one-off readings, newest first. */
    public List<HpInfraredTemp> getAllManualDayData(Long deviceId, Long appUserId) {
        return list("SELECT json FROM infrared_temp WHERE device = ? AND app = ? AND star = -1 ORDER BY time DESC",
                deviceId, appUserId);
    }

    /** The readings of the session that started at starTime, in time order. */
    public List<HpInfraredTemp> getRecordData(Long starTime) {
        return list("SELECT json FROM infrared_temp WHERE star = ? ORDER BY time", starTime);
    }
}
