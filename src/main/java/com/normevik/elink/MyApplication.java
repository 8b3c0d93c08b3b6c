/*
 * Hands the application context to each module's init, points the HTTP client at the server, and
 * sets up ARouter with the library's route classes and the app's own two routes.
 * Application.onCreate runs once per process, before any screen, so every screen can rely on all
 * of this being done.
 */
package com.normevik.elink;

import android.app.Application;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.normevik.elink.activity.main.MainActivity;
import com.normevik.elink.activity.user.AddFamilyPeopleActivity;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.HttpClient;
import com.normevik.modulebase.listener.HttpCodeIm;
import com.normevik.modulebase.utils.L;
import com.normevik.modulebase.utils.SP;
import com.normevik.modulebase.utils.UserDataHelper;
import com.normevik.modulethird.ThirdLoginShare;
import com.normevik.modulethird.utils.SPThird;

import cn.net.zalvotia.modulebodyfatscale.Util.SPbodyfat;
import cn.net.zalvotia.wifibodyfatscale.Util.WifiSPbodyfat;
import com.normevik.moduleforeheadthermometer.util.SPTempGun;
import com.normevik.moduleheightmeter.util.SPHeightMeter;
import com.solretro.locationlib.MyLocationUtils;
import com.solretro.modulehsdwatch.utils.SPWatch;
import zalvotia.net.eightscale.SPEightbodyfat;
import zalvotia.net.modulebloodglucose.Utils.SPGlucose;
import zalvotia.net.modulebroadcastscale.Util.SPBroadCastBodyFat;

import java.lang.reflect.Method;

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
        // The instance is set first, so getInstance returns this application during the init calls
        // and afterwards.
        sInstance = this;
        L.init(this);
        SP.init(this);
        SPbodyfat.init(this);
        SPBroadCastBodyFat.init(this);
        SPEightbodyfat.init(this);
        SPGlucose.init(this);
        SPWatch.init(this);
        MyLocationUtils.init(this);
        SPHeightMeter.init(this);
        SPTempGun.init(this);
        WifiSPbodyfat.init(this);
        SPThird.init(this);
        DBHelper.init(this);
        HttpCodeIm.init(this);
        UserDataHelper.init(this);
        ThirdLoginShare.init(this);
        // When the property is set it wins over the resource; when it is absent,
        // R.string.server_url is used.
        HttpClient.setBaseUrl(System.getProperty("elink.server", getString(R.string.server_url)));
        // This runs before ARouter.init, so the root and provider classes are already registered
        // when init loads its routes.
        registerRoutes("com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
                "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi");
        ARouter.init(this);
        // the app's own routes (what ARouter's annotation processor generates in a Gradle build)
        ARouter.getInstance().addRouteGroup(routes -> {
            // Both routes belong to group "app", the first segment of their paths, and open
            // MainActivity and AddFamilyPeopleActivity.
            routes.put("/app/MainActivity", RouteMeta.build(RouteType.ACTIVITY,
                    MainActivity.class, "/app/MainActivity", "app", null, -1, Integer.MIN_VALUE));
            routes.put("/app/AddFamilyPeopleActivity", RouteMeta.build(RouteType.ACTIVITY, AddFamilyPeopleActivity.class,
                    "/app/AddFamilyPeopleActivity", "app", null, -1, Integer.MIN_VALUE));
        });
    }

    /**
     * ARouter finds its route classes by scanning the app's dex, which a build without a dex step does not have:
     * they are registered the way ARouter's Gradle register plugin does it.
     */
    private static void registerRoutes(String... classNames) {
        try {
            // register is private, so it is reached by reflection and made accessible; it is
            // static, which is why invoke gets a null receiver.
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String className : classNames) {
                register.invoke(null, className);
            }
        } catch (ReflectiveOperationException e) {
            // A missing method ends start-up with this exception rather than letting the app run
            // without those routes.
            throw new IllegalStateException(e);
        }
    }
}
