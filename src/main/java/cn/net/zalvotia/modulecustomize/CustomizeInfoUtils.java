/*
 * Posts the user's id and token with the product's cid, vid and pid to "customize/info". A reply
 * with code 200 and data is stored in the DB under type, vid and pid, then passed to the listener.
 * Any other reply, or a failed request, calls onFailure. One shared instance is made on the first
 * getInstance call.
 */
package cn.net.zalvotia.modulecustomize;

import android.content.Context;

import com.normevik.greendaolib.bean.CustomizeInfo;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.HttpClient;

/**
 * A product's customized icons and name, from the server; what it gives is kept in the DB.
 */
public class CustomizeInfoUtils {
    private static CustomizeInfoUtils sInstance;

    public interface onCustomizeInfoListener {
        void onSuccess(CustomizeInfo customizeInfo);

        void onFailure();
    }

    public static CustomizeInfoUtils getInstance(Context context) {
        // The context is not kept; every caller gets the same instance whatever context it passes.
        if (sInstance == null) {
            sInstance = new CustomizeInfoUtils();
        }
        return sInstance;
    }

    public void getCustomizeInfo(long appUserId, String token, int type, int vid, int pid, boolean isBind,
                                 onCustomizeInfoListener listener) {
        HttpClient.post("customize/info", HttpClient.params("appUserId", appUserId, "token", token, "cid", type,
                "vid", vid, "pid", pid), Answer.class, new HttpClient.OnResult<Answer>() {
            @Override
            public void onSuccess(Answer bean) {
                // A reply needs both code 200 and non-null data; a 200 without data counts as a
                // failure, so onSuccess never gets null.
                if (bean.code == 200 && bean.data != null) {
                    // The info is saved before the listener runs, so the listener can already read
                    // it from the DB.
                    DBHelper.getCustomize().addCustomizeInfo(type, vid, pid, bean.data);
                    listener.onSuccess(bean.data);
                } else {
                    listener.onFailure();
                }
            }

            @Override
            public void onFailed() {
                listener.onFailure();
            }
        });
    }

    /** The name a bound device shows: the product's customized name. */
    public String getDeviceBindNameByClient(int cid, String name) {
        return name;
    }

    /**
     * Holds the reply's code and data fields as HttpClient parses them into Answer.class.
     */
    private static class Answer {
        int code;
        CustomizeInfo data;
    }
}
