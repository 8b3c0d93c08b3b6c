/*
 * Robolectric tests of the watch screen against a stub watch that records the bytes written to it.
 * open() binds the watch, makes it advertise, opens the screen from Home, waits for the connection
 * request, accepts it and waits until the notification button is enabled. The first test picks a
 * weather city, which is saved in SPWatch and sent to the watch. The second switches notification
 * forwarding on for all apps and then for one app, checks the bytes sent to the watch and the
 * stored list. The third opens a sports record from the stub server as a share card.
 */
package com.solretro.modulehsdwatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.normevik.elink.AppTestBase;
import com.normevik.elink.activity.data.UserSportShareActivity;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.stubs.AppServer;
import com.normevik.stubs.WatchDevice;
import com.solretro.modulehsdwatch.activity.WatchCityActivity;
import com.solretro.modulehsdwatch.activity.WatchNotificationActivity;
import com.solretro.modulehsdwatch.bean.AppInfoBean;
import com.solretro.modulehsdwatch.utils.SPWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class WatchMainActivityTest extends AppTestBase {
    private static final long DEVICE_ID = 3000;
    /**
     * A stub watch with the bound address. written() returns the last bytes written to it.
     */
    private final WatchDevice watch = new WatchDevice("C4:00:00:00:00:30");
    private AppServer.Account account;
    private ActivityController<WatchMainActivity> controller;

    @Before
    public void signedIn() {
        account = signedIn("ann", "Ann");
        bluetoothReady();
    }

    @After
    public void closeScreen() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The watch opened from Home and connected. */
    private WatchMainActivity open() throws Exception {
        deviceBound(account.appUserId, DEVICE_ID, DeviceTypeUtils.WATCH, "Watch", watch.mac);
        // The watch advertises before the screen opens, so the screen's scan can find it.
        watch.advertise();
        controller = openFromHome(WatchMainActivity.class);
        WatchMainActivity main = controller.get();
        // accept() must follow connectionAsked, and the enabled notification button marks the link
        // as established.
        waitFor(watch::connectionAsked);
        watch.accept();
        waitFor(() -> main.findViewById(R.id.btn_watch_notification).isEnabled());
        return main;
    }

    @Test
    public void theCitiesAreListedAndTheOnePickedIsKeptAndSentToTheWatch() throws Exception {
        WatchMainActivity main = open();
        main.findViewById(R.id.btn_watch_city).performClick();
        WatchCityActivity cities = Robolectric.buildActivity(WatchCityActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Cities load asynchronously into mList, so the test waits before laying the list out.
        waitFor(() -> !cities.mList.isEmpty());
        androidx.recyclerview.widget.RecyclerView list = cities.findViewById(R.id.rv_watch_weather_city);
        // A fixed measure and layout makes the list bind its rows, so the holder at position 1
        // exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        assertEquals(7, list.getAdapter().getItemCount());
        View shenzhen = list.findViewHolderForAdapterPosition(1).itemView;
        // The row shows the city with its province, but only "Shenzhen" is stored and sent.
        assertEquals("Shenzhen, Guangdong", ((TextView) shenzhen).getText().toString());
        shenzhen.performClick();
        assertEquals("Shenzhen", SPWatch.getInstance().getWeatherCity());
        shadowOf(Looper.getMainLooper()).idle();
        byte[] sent = watch.written();
        // The bytes after the first two are decoded as UTF-8 and must spell the chosen city.
        assertEquals("Shenzhen", new String(sent, 2, sent.length - 2, StandardCharsets.UTF_8));
        // Picking a city also finishes the city screen.
        assertEquals(true, cities.isFinishing());
    }

    @Test
    public void eachAppsNotificationsAreSwitchedSentToTheWatchAndKeptWithTheStoredOnes() throws Exception {
        // This app's listener component is written into the secure setting that lists enabled
        // notification listeners.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                RuntimeEnvironment.getApplication().getPackageName() + "/.Listener");
        WatchMainActivity main = open();
        main.findViewById(R.id.btn_watch_notification).performClick();
        ActivityController<WatchNotificationActivity> forwarding = Robolectric.buildActivity(WatchNotificationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        WatchNotificationActivity screen = forwarding.get();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView apps = screen.findViewById(R.id.rv_notification_app_list);
        // Six app rows are shown, while the stored list checked below holds eight entries.
        assertEquals(6, apps.getAdapter().getItemCount());
        ((androidx.appcompat.widget.SwitchCompat) screen.findViewById(R.id.sw_notification_all)).setChecked(true);
        // Switching on the all switch stores 1 in SPWatch at once.
        assertEquals(1, SPWatch.getInstance().getWatchNotificationAll());
        apps.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 600, 2000);
        apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the first app row writes exactly these four bytes to the watch.
        assertArrayEquals(new byte[]{(byte) 0xA8, 0x01, 2, 1}, watch.written());
        // The stored list is read only after the screen is destroyed.
        forwarding.pause().stop().destroy();

        List<AppInfoBean> stored = SPWatch.getInstance().getWatchNotificationData();
        assertEquals(8, stored.size());
        // The stored list starts with call and sms, and its third entry is the app in the first
        // shown row, which the tap has switched on.
        assertEquals(List.of("call", "sms", "com.tencent.mm"), List.of(stored.get(0).getPackageNames()[0], stored.get(1).getPackageNames()[0],
                stored.get(2).getPackageNames()[0]));
        assertEquals(true, stored.get(2).isStatus());
    }

    @Test
    public void aSportsRecordOpensItsShareCard() throws Exception {
        // One sports record on the stub server for the main member. Its runLength of "5000" with
        // unit "3" is expected to show as "5.00Km" on the card.
        account.watch.add(new Gson().fromJson("{\"id\":9,\"appUserId\":" + account.appUserId + ",\"subUserId\":" + account.users.get(0)
                .get("subUserId") + ",\"runType\":2,\"uploadTime\":\"1577880000000\",\"runTime\":\"1800\",\"runTimeUnit\":\"0\","
                + "\"runLength\":\"5000\",\"runLengthUnit\":\"3\",\"runCalories\":\"300000\",\"runCaloriesUnit\":\"0\"}", JsonObject.class));
        WatchMainActivity main = open();
        ((ListView) main.findViewById(R.id.lv_watch_sports)).performItemClick(null, 0, 0);
        UserSportShareActivity card = Robolectric.buildActivity(UserSportShareActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("5.00Km", ((TextView) card.findViewById(com.normevik.elink.R.id.tv_sport_value)).getText().toString());
    }
}
