package com.normevik.modulebase.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.normevik.greendaolib.bean.SphyRecord;
import com.normevik.greendaolib.bean.UserDataBloodOxygen;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.HttpClient;
import com.normevik.modulebase.config.BroadcastConfig;

/**
 * Members' measurements: fetched from the server, or just taken, and kept; the device screens are told through
 * REFRESH_DEVICE_DATA.
 */
public class UserDataHelper {
    private static UserDataHelper sInstance;
    private final Context mContext;

    private UserDataHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void init(Context context) {
        sInstance = new UserDataHelper(context);
    }

    public static UserDataHelper getInstance() {
        return sInstance;
    }

    /** A blood-pressure measurement just taken: kept in the DB, and the device screens told. */
    public void saveBPM(SphyRecord record) {
        DBHelper.getSphy().addSphyData(record);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(BroadcastConfig.REFRESH_DEVICE_DATA));
    }

    /** An oximeter measurement just taken: uploaded as the member's data. */
    public void saveBloodOxygen(long appUserId, long subUserId, long deviceId, String token, UserDataBloodOxygen data) {
        HttpClient.post("data/bloodOxygen/add", HttpClient.params("appUserId", appUserId, "token", token, "subUserId", subUserId,
                "deviceId", deviceId, "data", data), Object.class, HttpClient.result(bean -> {
                }, bean -> L.e("UserDataHelper", "blood oxygen not uploaded")));
    }

    public void getUserAllData(long appUserId, String token, long subUserId, int page, int size, int refreshType) {
        getUserAllData(appUserId, token, subUserId, null, null, page, size, refreshType);
    }

    /** A friend's data when friendAppUserId and friendSubUserId are given. */
    public void getUserAllData(Long appUserId, String token, long subUserId, Long friendAppUserId, Long friendSubUserId,
                               int page, int size, int refreshType) {
        HttpClient.post("data/userAll", HttpClient.params("appUserId", appUserId, "token", token, "subUserId", subUserId,
                "friendAppUserId", friendAppUserId, "friendSubUserId", friendSubUserId, "page", page, "size", size),
                Object.class, new HttpClient.OnResult<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        Intent intent = new Intent(BroadcastConfig.REFRESH_DEVICE_DATA);
                        intent.putExtra(BroadcastConfig.REFRESH_DEVICE_KEY, refreshType);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }

                    @Override
                    public void onFailed() {
                    }
                });
    }
}
