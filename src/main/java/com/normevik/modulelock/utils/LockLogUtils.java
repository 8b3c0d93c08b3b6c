package com.normevik.modulelock.utils;

import android.content.Context;

import com.normevik.modulelock.R;

/**
 * What an unlock log entry says: for an unlock (record type 0), how the lock was opened (R.array.lock_unlock_type,
 * by unlock type); for another record type, that record (R.array.lock_record_type).
 */
public class LockLogUtils {
    private static final LockLogUtils sInstance = new LockLogUtils();

    public static LockLogUtils getInstance() {
        return sInstance;
    }

    public String getLockLogType(Context context, Integer unlockType, int recordType) {
        String[] unlock = context.getResources().getStringArray(R.array.lock_unlock_type);
        String[] records = context.getResources().getStringArray(R.array.lock_record_type);
        if (recordType == 0) {
            return unlockType != null && unlockType >= 0 && unlockType < unlock.length ? unlock[unlockType] : records[0];
        }
        return recordType < records.length ? records[recordType] : "";
    }
}
