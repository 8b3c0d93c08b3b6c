package com.normevik.greendaolib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.normevik.greendaolib.bean.TpmsThemeData;

import java.util.ArrayList;
import java.util.List;

/**
 * TPMS devices' themes in the app's DB, one per device and id.
 */
public class TpmsThemeHelper {
    static final String CREATE = "CREATE TABLE tpms_theme (device INTEGER, id INTEGER, json TEXT, PRIMARY KEY (device, id))";
    private final SQLiteOpenHelper mDb;
    private final Gson mGson = new Gson();

    TpmsThemeHelper(SQLiteOpenHelper db) {
        mDb = db;
    }

    /** The device's themes, by id. */
    public List<TpmsThemeData> getTheme(long deviceId) {
        List<TpmsThemeData> list = new ArrayList<>();
        try (Cursor c = mDb.getReadableDatabase().query("tpms_theme", new String[]{"json"}, "device = ?",
                new String[]{String.valueOf(deviceId)}, null, null, "id")) {
            while (c.moveToNext()) list.add(mGson.fromJson(c.getString(0), TpmsThemeData.class));
        }
        return list;
    }

    /** Adds the theme, or replaces the device's theme of that id. */
    public void saveTheme(TpmsThemeData theme) {
        ContentValues values = new ContentValues();
        values.put("device", theme.getDeviceId());
        values.put("id", theme.getId());
        values.put("json", mGson.toJson(theme));
        mDb.getWritableDatabase().insertWithOnConflict("tpms_theme", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
