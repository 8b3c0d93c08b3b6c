package cn.net.zalvotia.modulebodyfatscale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.normevik.elink.AppTestBase;
import com.normevik.greendaolib.bean.BodyFatRecord;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.stubs.AppServer;
import com.normevik.stubs.BodyFatScaleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.net.zalvotia.modulebodyfatscale.Activity.BodyFatMainActivity;
import cn.net.zalvotia.modulebodyfatscale.Wifi.BodyFatMainWifiBleActivity;

public class BodyFatMainActivityTest extends AppTestBase {
    private static final long DEVICE_ID = 700;
    private final BodyFatScaleDevice scale = new BodyFatScaleDevice("C4:00:00:00:00:14");
    private AppServer.Account account;
    private ActivityController<? extends android.app.Activity> controller;

    @Before
    public void signedIn() {
        account = signedIn("ann", "Ann");
        bluetoothReady();
    }

    @After
    public void closeScreen() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private BodyFatMainActivity open() throws Exception {
        deviceBound(account.appUserId, DEVICE_ID, 14, "Bathroom scale", scale.mac);
        scale.advertise();
        controller = openFromHome(BodyFatMainActivity.class);
        return (BodyFatMainActivity) controller.get();
    }

    private static int color(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getCurrentTextColor();
    }

    private BodyFatRecord measurement(long minute, String weight, long dataId) {
        String json = "{\"appUserId\":" + account.appUserId + ",\"subUserId\":" + DBHelper.getInstance().findUserMain().getSubUserId()
                + ",\"deviceId\":" + DEVICE_ID + ",\"dataId\":" + dataId + ",\"createTime\":" + (1_700_000_000_000L + minute * 60_000)
                + ",\"weight\":\"" + weight + "\"}";
        BodyFatRecord record = new Gson().fromJson(json, BodyFatRecord.class);
        DBHelper.getBodyFat().add(record);
        return record;
    }

    @Test
    public void opensFromTheDeviceListFindsTheScaleAndTheTabsSwitchTinted() throws Exception {
        BodyFatMainActivity main = open();
        TextView state = main.findViewById(R.id.bodyfat_scan_state);
        waitFor(() -> state.getText().toString().startsWith("Found"));
        assertEquals(main.getString(R.string.body_fat_scale_found, "Bathroom scale", scale.mac), state.getText().toString());
        int green = main.getColor(R.color.theme_green);
        assertEquals(green, color(main, R.id.tab_bottom_measure_tv));

        measurement(1, "65.3", -1);
        main.findViewById(R.id.tab_bottom_history_ll).performClick();
        assertEquals(green, color(main, R.id.tab_bottom_history_tv));
        assertEquals(main.getColor(R.color.font_2), color(main, R.id.tab_bottom_measure_tv));
        ListView history = main.findViewById(R.id.bodyfat_history);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals(true, history.getAdapter().getItem(0).toString().endsWith("65.3"));
        main.findViewById(R.id.tab_bottom_personal_ll).performClick();
        assertEquals("Ann", ((TextView) main.findViewById(R.id.bodyfat_member)).getText().toString());
    }

    @Test
    public void theWifiScaleOpensFromTheDeviceListAndFindsTheScale() throws Exception {
        deviceBound(account.appUserId, DEVICE_ID, 17, "Wi-Fi scale", scale.mac);
        scale.advertise();
        controller = openFromHome(BodyFatMainWifiBleActivity.class);
        TextView state = controller.get().findViewById(R.id.bodyfat_scan_state);
        waitFor(() -> state.getText().toString().startsWith("Found"));
    }

    @Test
    public void measurementsNotUploadedGoUpWhenTheScreenStops() throws Exception {
        BodyFatMainActivity main = open();
        measurement(1, "65.3", -1);
        measurement(2, "65.1", 12);
        controller.pause().stop();
        waitFor(() -> DBHelper.getBodyFat().getAllDataNeedUpDate(DEVICE_ID, -1).isEmpty());
        assertEquals(1, account.bodyFat.size());
        assertEquals("65.3", account.bodyFat.get(0).get("weight").getAsString());
        assertEquals("65.3", DBHelper.getInstance().findUserMain().getWeight());
        controller.start().resume();
    }

    @Test
    public void aThemeChangeRetintsTheScreen() throws Exception {
        BodyFatMainActivity main = open();
        RuntimeEnvironment.getApplication().getSharedPreferences("bodyfat", 0).edit().putInt("theme_color", 1).commit();
        main.sendBroadcast(new Intent("cn.net.zalvotia.modulebodyfatscale.Broadcast.ChageTheme").setPackage(main.getPackageName()));
        waitFor(() -> color(main, R.id.tab_bottom_personal_tv) == main.getColor(R.color.colorMain));
    }

    @Test
    public void measurementsTheServerHoldsReachTheHistory() throws Exception {
        account.bodyFat.add(new Gson().fromJson("{\"subUserId\":" + DBHelper.getInstance().findUserMain().getSubUserId() + ",\"deviceId\":"
                + DEVICE_ID + ",\"dataId\":30,\"createTime\":1700000000000,\"weight\":\"70.0\"}", JsonObject.class));
        BodyFatMainActivity main = open();
        main.findViewById(R.id.tab_bottom_history_ll).performClick();
        assertEquals(1, ((ListView) main.findViewById(R.id.bodyfat_history)).getAdapter().getCount());
    }
}
