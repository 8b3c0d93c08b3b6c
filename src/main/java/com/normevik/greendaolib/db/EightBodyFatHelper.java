package com.normevik.greendaolib.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.normevik.greendaolib.bean.EightBodyFatRecord;

/**
 * Eight-electrode scale measurements in the app's DB, kept as the body fat scale's are.
 */
public class EightBodyFatHelper extends BodyFatHelper {
    static final String CREATE = "CREATE TABLE eight_body_fat (sub INTEGER, time INTEGER, device INTEGER, data INTEGER, json TEXT,"
            + " PRIMARY KEY (sub, time))";

    EightBodyFatHelper(SQLiteOpenHelper db) {
        super(db, "eight_body_fat", EightBodyFatRecord.class);
    }

    /** The member's record of the device taken at that time (its id), null if none. */
    public EightBodyFatRecord getOneData(long subUserId, long deviceId, long createTime) {
        return (EightBodyFatRecord) getDatabyId(subUserId, deviceId, createTime);
    }
}
