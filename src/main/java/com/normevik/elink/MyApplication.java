package com.normevik.elink;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.HttpClient;
import com.normevik.modulebase.listener.HttpCodeIm;
import com.normevik.modulebase.utils.L;
import com.normevik.modulebase.utils.SP;
import com.normevik.modulebase.utils.UserDataHelper;
import com.normevik.modulethird.ThirdLoginShare;

/**
 * Sets up what every screen uses before its own onCreate. The server's address is the system property
 * "elink.server", else R.string.server_url.
 */
public class MyApplication extends Application {
    private static MyApplication sInstance;

    public static MyApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        L.init(this);
        SP.init(this);
        DBHelper.init(this);
        HttpCodeIm.init(this);
        UserDataHelper.init(this);
        ThirdLoginShare.init(this);
        HttpClient.setBaseUrl(System.getProperty("elink.server", getString(R.string.server_url)));
        ARouter.init(this);
    }
}
