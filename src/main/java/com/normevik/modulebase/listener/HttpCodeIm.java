package com.normevik.modulebase.listener;

import android.content.Context;
import android.content.Intent;

import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.utils.L;
import com.normevik.modulebase.utils.SP;

/**
 * Handles the server's codes that a caller does not handle itself. 20998 (signed in elsewhere) and 20999
 * (session expired) end the session: preferences and DB are cleared and the app starts again at its launcher.
 */
public class HttpCodeIm {
    private static HttpCodeIm sInstance;
    private final Context mContext;

    private HttpCodeIm(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void init(Context context) {
        sInstance = new HttpCodeIm(context);
    }

    public static HttpCodeIm getInstance() {
        return sInstance;
    }

    public void onCode(Integer code) {
        onCode(code, null);
    }

    /** from: which answer had the code, for the log. */
    public void onCode(Integer code, String from) {
        L.e("HttpCodeIm", (from == null ? "" : from + " ") + "code " + code);
        if (code == null || (code != 20998 && code != 20999)) {
            return;
        }
        SP.getInstance().clear();
        DBHelper.getInstance().clean();
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
        }
    }
}
