/*
 * Stores each device's reminder as Gson JSON in the alarm table. The row id is the device id, so a
 * later setAlarm for the same device overwrites the row through CONFLICT_REPLACE. getAlarmData
 * reads the reminders back ordered by device id.
 */
package com.normevik.greendaolib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.normevik.greendaolib.bean.AlarmBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The weigh-in reminders in the app's DB.
 */
public class AlarmHelper {
    /**
     * id is declared AUTOINCREMENT, but setAlarm always supplies it explicitly as the device id.
     */
    static final String CREATE = "CREATE TABLE alarm (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)";
    private final SQLiteOpenHelper mDb;

    AlarmHelper(SQLiteOpenHelper db) {
        mDb = db;
    }

    /** The device's reminder (one a device), in place of the one it had. */
    public void setAlarm(AlarmBean alarm) {
        ContentValues values = new ContentValues();
        values.put("id", alarm.getDeviceId());
        values.put("json", new Gson().toJson(alarm));
        mDb.getWritableDatabase().insertWithOnConflict("alarm", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns an empty list when no reminders are stored. try-with-resources closes the cursor
     * even if Gson throws on a row.
     */
    public List<AlarmBean> getAlarmData() {
        List<AlarmBean> alarms = new ArrayList<>();
        try (Cursor c = mDb.getReadableDatabase().rawQuery("SELECT json FROM alarm ORDER BY id", null)) {
            while (c.moveToNext()) alarms.add(new Gson().fromJson(c.getString(0), AlarmBean.class));
        }
        return alarms;
    }
}
