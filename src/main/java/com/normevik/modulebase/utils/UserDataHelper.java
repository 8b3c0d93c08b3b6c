/*
 * Singleton, created by init, that moves measurements between the server, the local database and
 * the screens. New device readings are written to the DB or posted to the server. getUserAllData
 * pulls one page of nine kinds of record, stores each through the DB helper for its kind, and then
 * sends a local REFRESH_DEVICE_DATA broadcast carrying refreshType so listening screens reload.
 * Broadcasts go through LocalBroadcastManager, so only receivers in this process hear them.
 */
package com.normevik.modulebase.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.normevik.greendaolib.bean.BleBloodOxygenRecord;
import com.normevik.greendaolib.bean.BabyRecord;
import com.normevik.greendaolib.bean.BloodSugarRecord;
import com.normevik.greendaolib.bean.BodyFatRecord;
import com.normevik.greendaolib.bean.EightBodyFatRecord;
import com.normevik.greendaolib.bean.ForeHeadRecord;
import com.normevik.greendaolib.bean.LockRecord;
import com.normevik.greendaolib.bean.WatchRecord;
import com.normevik.greendaolib.bean.SphyRecord;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.bean.UserDataBloodOxygen;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.HttpClient;
import com.normevik.modulebase.config.BroadcastConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Members' measurements: fetched from the server, or just taken, and kept; the device screens are told through
 * REFRESH_DEVICE_DATA.
 */
public class UserDataHelper {
    /**
     * Null until init runs; getInstance returns it as is, so a caller before init gets null.
     */
    private static UserDataHelper sInstance;
    /**
     * The application context, kept instead of the caller's, so holding it in a static does not
     * keep an activity alive.
     */
    private final Context mContext;

    private UserDataHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Replaces any earlier instance on each call.
     */
    public static void init(Context context) {
        sInstance = new UserDataHelper(context);
    }

    public static UserDataHelper getInstance() {
        return sInstance;
    }

    /** A blood-pressure measurement just taken: kept in the DB, and the device screens told. */
    public void saveBPM(SphyRecord record) {
        // The DB write comes before the broadcast, so screens that reload on it already see the
        // new reading.
        DBHelper.getSphy().addSphyData(record);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(BroadcastConfig.REFRESH_DEVICE_DATA));
    }

    /** A body fat measurement uploaded: its weight becomes the member's weight, and the screens are told. */
    public void saveUserBodyFat(BodyFatRecord record, User user) {
        // Without a member there is nothing to update, and no broadcast is sent either.
        if (user == null) {
            return;
        }
        // The member row is overwritten with the record's weight; the record itself is not stored
        // by this method.
        user.setWeight(record.getWeight());
        DBHelper.getInstance().updateUser(user);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(BroadcastConfig.REFRESH_DEVICE_DATA));
    }

    /** An oximeter measurement just taken: uploaded as the member's data. */
    public void saveBloodOxygen(long appUserId, long subUserId, long deviceId, String token, UserDataBloodOxygen data) {
        // Success does nothing and failure only logs, so this method neither keeps the reading
        // locally nor retries it.
        HttpClient.post("data/bloodOxygen/add", HttpClient.params("appUserId", appUserId, "token", token, "subUserId", subUserId,
                "deviceId", deviceId, "data", data), Object.class, HttpClient.result(bean -> {
                }, bean -> L.e("UserDataHelper", "blood oxygen not uploaded")));
    }

    public void getUserAllData(long appUserId, String token, long subUserId, int page, int size, int refreshType) {
        // Passes null friend ids, for the member's own data.
        getUserAllData(appUserId, token, subUserId, null, null, page, size, refreshType);
    }

    /** The measurements of a member (subUserId 0: of all), as the server answers them, by kind. */
    private static class AllData {
        /**
         * Null when the answer has no data object; onSuccess then stores nothing but still
         * broadcasts.
         */
        Data data;

        /**
         * One list per record kind; onSuccess hands each list to the DB helper for that kind.
         */
        static class Data {
            List<SphyRecord> bloodPressure = new ArrayList<>();
            List<BleBloodOxygenRecord> bloodOxygen = new ArrayList<>();
            List<BodyFatRecord> bodyFat = new ArrayList<>();
            List<EightBodyFatRecord> eightBodyFat = new ArrayList<>();
            List<BloodSugarRecord> bloodSugar = new ArrayList<>();
            List<LockRecord> lockRecord = new ArrayList<>();
            List<WatchRecord> watch = new ArrayList<>();
            List<BabyRecord> baby = new ArrayList<>();
            List<ForeHeadRecord> forehead = new ArrayList<>();
        }
    }

    /** A friend's data when friendAppUserId and friendSubUserId are given; what comes is kept in the DB. */
    public void getUserAllData(Long appUserId, String token, long subUserId, Long friendAppUserId, Long friendSubUserId,
                               int page, int size, int refreshType) {
        // Posts the request for one page of the given size; the answer is parsed into AllData.
        HttpClient.post("data/userAll", HttpClient.params("appUserId", appUserId, "token", token, "subUserId", subUserId,
                "friendAppUserId", friendAppUserId, "friendSubUserId", friendSubUserId, "page", page, "size", size),
                AllData.class, new HttpClient.OnResult<AllData>() {
                    @Override
                    public void onSuccess(AllData bean) {
                        if (bean.data != null) {
                            // Blood pressure is added as a whole list; every other kind is added
                            // one record at a time.
                            DBHelper.getSphy().addSphyData(bean.data.bloodPressure);
                            for (BleBloodOxygenRecord record : bean.data.bloodOxygen) {
                                DBHelper.getBleBloodOxygenHelper().add(record);
                            }
                            for (BodyFatRecord record : bean.data.bodyFat) {
                                DBHelper.getBodyFat().add(record);
                            }
                            for (EightBodyFatRecord record : bean.data.eightBodyFat) {
                                DBHelper.getEightBodyFat().add(record);
                            }
                            for (BloodSugarRecord record : bean.data.bloodSugar) {
                                DBHelper.getBloodSugar().add(record);
                            }
                            for (LockRecord record : bean.data.lockRecord) {
                                DBHelper.getLock().add(record);
                            }
                            for (WatchRecord record : bean.data.watch) {
                                DBHelper.getWatch().add(record);
                            }
                            for (BabyRecord record : bean.data.baby) {
                                DBHelper.getBaby().add(record);
                            }
                            for (ForeHeadRecord record : bean.data.forehead) {
                                DBHelper.getForehead().add(record);
                            }
                        }
                        // Sent even when data is null, with refreshType as the extra, so receivers
                        // can tell which request this refresh answers.
                        Intent intent = new Intent(BroadcastConfig.REFRESH_DEVICE_DATA);
                        intent.putExtra(BroadcastConfig.REFRESH_DEVICE_KEY, refreshType);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }

                    // A failed request stores nothing and sends no broadcast, so receivers get no
                    // signal either way.
                    @Override
                    public void onFailed() {
                    }
                });
    }
}
