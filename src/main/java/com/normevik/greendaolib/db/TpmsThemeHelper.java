package com.normevik.greendaolib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.normevik.greendaolib.R;
import com.normevik.greendaolib.bean.TpmsThemeData;

import java.util.ArrayList;
import java.util.List;

/**
 * TPMS devices' themes in the app's DB, one per device and id.
 */
public class TpmsThemeHelper {
    static final String CREATE = "CREATE TABLE tpms_theme (device INTEGER, id INTEGER, json TEXT, PRIMARY KEY (device, id))";
    private static final int[] PRESETS = {R.drawable.tpms_theme_0, R.drawable.tpms_theme_1, R.drawable.tpms_theme_2,
            R.drawable.tpms_theme_3, R.drawable.tpms_theme_4, R.drawable.tpms_theme_5};
    private final SQLiteOpenHelper mDb;
    private final Gson mGson = new Gson();

    TpmsThemeHelper(SQLiteOpenHelper db) {
        mDb = db;
    }

    /** The device's themes, by id: the six presets every TPMS has (ids 0–5), then those stored (the custom one, id 6). */
    public List<TpmsThemeData> getTheme(long deviceId) {
        List<TpmsThemeData> list = new ArrayList<>();
        for (int i = 0; i < PRESETS.length; i++) {
            TpmsThemeData preset = new TpmsThemeData();
            preset.setId((long) i);
            preset.setDeviceId(deviceId);
            preset.setImgId(PRESETS[i]);
            list.add(preset);
        }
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
