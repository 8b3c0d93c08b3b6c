/*
 * Caches one customization per product in a single table keyed by the text "type/vid/pid",
 * replacing the entry on each add. Entries are stored as Gson JSON and decoded back to
 * CustomizeInfo on read.
 */
package com.normevik.greendaolib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.normevik.greendaolib.bean.CustomizeInfo;

/**
 * Products' customized looks as the server last gave them, by type, vid and pid.
 */
public class CustomizeHelper {
    static final String CREATE = "CREATE TABLE customize (product TEXT PRIMARY KEY, json TEXT)";
    private final SQLiteOpenHelper mDb;

    CustomizeHelper(SQLiteOpenHelper db) {
        mDb = db;
    }

    public void addCustomizeInfo(int type, int vid, int pid, CustomizeInfo info) {
        ContentValues values = new ContentValues();
        // Example: type 1, vid 2 and pid 3 give the key "1/2/3". The slashes keep 1, 23, 4 and 12,
        // 3, 4 apart.
        values.put("product", type + "/" + vid + "/" + pid);
        values.put("json", new Gson().toJson(info));
        mDb.getWritableDatabase().insertWithOnConflict("customize", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public CustomizeInfo getCustomizeInfo(int type, int vid, int pid) {
        try (Cursor c = mDb.getReadableDatabase().rawQuery("SELECT json FROM customize WHERE product = ?",
                new String[]{type + "/" + vid + "/" + pid})) {
            // Null when the product has no entry. The key is the primary key, so at most one row
            // matches.
            return c.moveToNext() ? new Gson().fromJson(c.getString(0), CustomizeInfo.class) : null;
        }
    }
}
