/*
 * Drives the app end to end under Robolectric in one JUnit method. It first adds records to the
 * AppServer account according to the app.device system property. It then walks through splash and
 * sign-in, visits each bottom-navigation tab after the first and, for a recognised property, binds
 * one device and opens its screen. Screens are built with show or openDevice, and waitFor runs the
 * main looper until the app settles. print writes the visible texts of each window, plus a PNG
 * when png returns true. The records are added before any activity starts, and nextClass turns
 * each started Intent into the Activity class to build next.
 */
package com.normevik.elink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.normevik.elink.activity.SplashActivity;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.stubs.AnemometerDevice;
import com.normevik.stubs.AppServer;
import com.normevik.stubs.BlePeripheral;
import com.normevik.stubs.BodyFatScaleDevice;
import com.normevik.stubs.BroadcastScaleDevice;
import com.normevik.stubs.InfraredThermometerDevice;
import com.normevik.stubs.OximeterDevice;
import com.normevik.stubs.SphygmometerDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * "Starts the app" under Robolectric with the server stand-in, as a person would use it: splash, sign-in as
 * "demo", the main screen and each of its tabs, printing the visible texts of each screen. With the system
 * property app.device=anemometer (or sphygmometer, oximeter, infrared, bodyfat, broadcastscale, wifiscale, eightscale,
 * glucometer, lock, tpms, watch, mask, heightmeter, heightbroadcast, toothbrush, weightheightscale,
 * babyscale, foreheadthermometer), that device's stand-in is bound to the account too: it is
 * opened from Home, connects and sends a reading (a measurement). Not one of the tests (Surefire runs *Test); run by RunApp.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        // The sign-in below types the same name "demo". The account's first user (users.get(0)) is
        // the member whose subUserId the records added below carry.
        AppServer.Account demo = server.account("demo", "Demo");
        // These three property values all open the scale's history later, so each needs one stored
        // measurement on the server.
        if (List.of("bodyfat", "broadcastscale", "eightscale").contains(System.getProperty("app.device"))) {
            bodyFatMeasurement(demo);
        }
        // Gives the baby scale screen one record for the first member on deviceId 300, the same id
        // openDevice stores for the device.
        if ("babyscale".equals(System.getProperty("app.device"))) {
            demo.baby.add(new com.google.gson.Gson().fromJson("{\"dataId\":1,\"subUserId\":" + demo.users.get(0).get("subUserId")
                    + ",\"deviceId\":300,\"createTime\":1700000000000,\"weight\":\"6.5\",\"height\":\"62\"}", com.google.gson.JsonObject.class));
        }
        if ("glucometer".equals(System.getProperty("app.device"))) {
            // two readings the glucometer uploaded: fasting 5.6 mmol/L, after breakfast 9.1 mmol/L
            for (String reading : new String[]{"\"timeType\":0,\"bsValue\":5.6,\"uploadTime\":1700000000000",
                    "\"timeType\":1,\"bsValue\":9.1,\"uploadTime\":1700003600000"}) {
                // Each reading is spliced into a JSON object with the account's appUserId and the
                // first member's subUserId. The second uploadTime is 3,600,000 ms (one hour) after
                // the first.
                demo.bloodSugar.add(new com.google.gson.Gson().fromJson("{\"appUserId\":" + demo.appUserId + ",\"subUserId\":"
                        + demo.users.get(0).get("subUserId") + ",\"deviceId\":300,\"bsUnit\":1,\"bsPoint\":1," + reading + "}",
                        com.google.gson.JsonObject.class));
            }
        }
        // show sets up and prints the splash. Idling the main looper for two simulated seconds
        // runs work posted up to that far ahead, such as the splash's start of the next screen.
        Activity splash = show(Robolectric.buildActivity(SplashActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Arguments are evaluated left to right: nextClass(splash) only peeks, so
        // getNextStartedActivity can still take the same Intent and hand it to the new activity.
        Activity login = show(Robolectric.buildActivity(nextClass(splash), shadowOf(splash).getNextStartedActivity()));
        ((EditText) login.findViewById(R.id.et_login_account)).setText("demo");
        login.findViewById(R.id.tv_login).performClick();
        // Sign-in answers arrive on another thread. waitFor keeps idling the main looper until the
        // login screen finishes itself, and fails after 10 seconds.
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        // The Intent taken from the login screen both names the class and is passed as the
        // activity's own intent.
        Activity main = show(Robolectric.buildActivity(nextClass(next), next));
        BottomNavigationView nav = main.findViewById(R.id.bottomNavigationView);
        // Starts at index 1 because the first item is the one already selected when main is set up
        // and printed by show.
        for (int i = 1; i < nav.getMenu().size(); i++) {
            nav.setSelectedItemId(nav.getMenu().getItem(i).getItemId());
            // With a condition that is already true, waitFor performs a single idle of the main
            // looper, enough for the selected tab to be drawn before printing.
            waitFor(() -> true);
            print(main.getClass().getSimpleName() + ", tab " + nav.getMenu().getItem(i).getTitle(), main);
        }
        // At most one branch runs. An unknown property value leaves the run after the tabs.
        if ("anemometer".equals(System.getProperty("app.device"))) {
            openAnemometer(main, nav);
        } else if ("sphygmometer".equals(System.getProperty("app.device"))) {
            openSphygmometer(main, nav);
        } else if ("oximeter".equals(System.getProperty("app.device"))) {
            openOximeter(main, nav);
        } else if ("infrared".equals(System.getProperty("app.device"))) {
            openInfrared(main, nav);
        } else if ("bodyfat".equals(System.getProperty("app.device"))) {
            // Types 14 and 19 are passed as plain numbers. The same peripheral class serves both,
            // and a different MAC keeps each a separate device.
            openBodyFat(main, nav, new BodyFatScaleDevice("C4:00:00:00:00:14"), 14, "Body fat scale");
        } else if ("broadcastscale".equals(System.getProperty("app.device"))) {
            openBodyFat(main, nav, new BroadcastScaleDevice("C4:00:00:00:00:24"), DeviceTypeUtils.BROADCAST_SCALE, "Broadcast scale");
        } else if ("eightscale".equals(System.getProperty("app.device"))) {
            openBodyFat(main, nav, new BodyFatScaleDevice("C4:00:00:00:00:19"), 19, "Eight-electrode scale");
        } else if ("glucometer".equals(System.getProperty("app.device"))) {
            // A null peripheral makes openDevice store the device without a MAC, and nothing
            // advertises. The screen is opened from the stored record and the seeded readings.
            Activity glucometer = openDevice(main, nav, null, DeviceTypeUtils.GLUCOMETER, "Glucometer");
            print(glucometer.getClass().getSimpleName() + " (the member's page)", glucometer);
            // Tapping share starts another activity, which show then sets up and prints.
            glucometer.findViewById(zalvotia.net.modulebloodglucose.R.id.glucose_share).performClick();
            show(Robolectric.buildActivity(nextClass(glucometer), shadowOf(glucometer).getNextStartedActivity()));
        } else if ("lock".equals(System.getProperty("app.device"))) {
            com.normevik.stubs.SmartLockDevice lock = new com.normevik.stubs.SmartLockDevice("C4:00:00:00:00:27");
            Activity screen = openDevice(main, nav, lock, DeviceTypeUtils.LOCK, "Front door");
            // This branch and the watch, mask, height meter and thermometer branches follow one
            // order: wait until the app asks the peripheral to connect, accept, then idle once so
            // the connection callbacks run before printing.
            waitFor(lock::connectionAsked);
            lock.accept();
            waitFor(() -> true);
            print(screen.getClass().getSimpleName() + " (the lock connected)", screen);
        } else if ("tpms".equals(System.getProperty("app.device"))) {
            Activity screen = openDevice(main, nav, null, DeviceTypeUtils.TPMS, "Motorbike");
            print(screen.getClass().getSimpleName(), screen);
        } else if ("watch".equals(System.getProperty("app.device"))) {
            com.normevik.stubs.WatchDevice watch = new com.normevik.stubs.WatchDevice("C4:00:00:00:00:30");
            Activity screen = openDevice(main, nav, watch, DeviceTypeUtils.WATCH, "Watch");
            waitFor(watch::connectionAsked);
            watch.accept();
            waitFor(() -> true);
            print(screen.getClass().getSimpleName() + " (the watch connected)", screen);
        } else if ("mask".equals(System.getProperty("app.device"))) {
            com.normevik.stubs.SmartMaskDevice mask = new com.normevik.stubs.SmartMaskDevice("C4:00:00:00:00:31");
            Activity screen = openDevice(main, nav, mask, DeviceTypeUtils.MASK, "Mask");
            waitFor(mask::connectionAsked);
            mask.accept();
            waitFor(() -> true);
            // The status is sent only after the accepted connection has been handled by the idle
            // above. Sent any earlier, the app would not yet be listening.
            mask.status(30, 1, 80, 0, 60);
            waitFor(() -> true);
            print(screen.getClass().getSimpleName() + " (the mask's status sent)", screen);
        } else if ("heightmeter".equals(System.getProperty("app.device"))) {
            com.normevik.stubs.HeightMeterDevice meter = new com.normevik.stubs.HeightMeterDevice("C4:00:00:00:00:32");
            Activity screen = openDevice(main, nav, meter, DeviceTypeUtils.HEIGHT_METER, "Height meter");
            waitFor(meter::connectionAsked);
            meter.accept();
            waitFor(() -> true);
            print(screen.getClass().getSimpleName() + " (the meter connected)", screen);
        } else if ("heightbroadcast".equals(System.getProperty("app.device"))) {
            // The broadcast variant only advertises, so no connection is awaited.
            Activity screen = openDevice(main, nav, new com.normevik.stubs.HeightMeterDevice("C4:00:00:00:00:33"),
                    DeviceTypeUtils.HEIGHT_METER_BROADCAST, "Height meter");
            print(screen.getClass().getSimpleName(), screen);
        } else if ("toothbrush".equals(System.getProperty("app.device"))) {
            Activity screen = openDevice(main, nav, new com.normevik.stubs.ToothbrushDevice("C4:00:00:00:00:34"), DeviceTypeUtils.TOOTHBRUSH,
                    "Toothbrush");
            waitFor(() -> true);
            print(screen.getClass().getSimpleName() + " (the brush advertising)", screen);
        } else if ("weightheightscale".equals(System.getProperty("app.device"))) {
            Activity screen = openDevice(main, nav, new com.normevik.stubs.WeightHeightScaleDevice("C4:00:00:00:00:35"),
                    DeviceTypeUtils.WEIGHT_HEIGHT_SCALE, "Weight-height scale");
            waitFor(() -> true);
            print(screen.getClass().getSimpleName() + " (the scale advertising)", screen);
        } else if ("babyscale".equals(System.getProperty("app.device"))) {
            Activity screen = openDevice(main, nav, null, DeviceTypeUtils.BABY_SCALE, "Baby scale");
            print(screen.getClass().getSimpleName() + " (the baby's records)", screen);
        } else if ("foreheadthermometer".equals(System.getProperty("app.device"))) {
            com.normevik.stubs.ForeheadThermometerDevice thermometer = new com.normevik.stubs.ForeheadThermometerDevice("C4:00:00:00:00:37");
            Activity screen = openDevice(main, nav, thermometer, DeviceTypeUtils.FOREHEAD_THERMOMETER, "Thermometer");
            waitFor(thermometer::connectionAsked);
            thermometer.accept();
            waitFor(() -> true);
            print(screen.getClass().getSimpleName() + " (the thermometer connected)", screen);
        } else if ("wifiscale".equals(System.getProperty("app.device"))) {
            Activity me = openDevice(main, nav, null, DeviceTypeUtils.WIFI_SCALE, "Wi-Fi scale");
            waitFor(() -> true);
            print(me.getClass().getSimpleName() + " (the member's page)", me);
        }
    }

    /** The device (a BLE one advertising) bound to the account, Home's list refreshed, and the device opened from it: its screen. */
    private Activity openDevice(Activity main, BottomNavigationView nav, BlePeripheral peripheral, int type, String name)
            throws Exception {
        // deviceId 300 matches the records added for the account above, which ties them to this
        // device.
        Device device = new Device();
        device.setDeviceId(300);
        device.setType(type);
        device.setDeviceName(name);
        device.setMac(peripheral == null ? null : peripheral.mac);
        // The device goes straight into the local DB. The REFRESH_DEVICE_DATA broadcast below asks
        // Home to reload its list.
        DBHelper.getInstance().addDevice(Collections.singletonList(device));
        // Must come before advertising and opening, so that the app finds the adapter on, the
        // permissions granted and its BLE service bindable.
        bluetoothReady();
        if (peripheral != null) peripheral.advertise();
        // Home is selected before the broadcast, so the list that waitFor polls belongs to the
        // shown tab.
        nav.setSelectedItemId(R.id.home_menu);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(main)
                .sendBroadcast(new Intent(com.normevik.modulebase.config.BroadcastConfig.REFRESH_DEVICE_DATA));
        RecyclerView devices = main.findViewById(R.id.rv_home_device);
        // Only position 0 is tapped, so the bound device must be the first row of Home's list.
        waitFor(() -> devices.findViewHolderForAdapterPosition(0) != null);
        print("MainActivity, tab Home", main);
        devices.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The opened screen is set up without show and is not printed here; callers print it with
        // their own title.
        return Robolectric.buildActivity(nextClass(open), open).setup().get();
    }

    /**
     * Binds the anemometer as type 20 and, once it has connected, sends one frame. The printed
     * title records the values the screen is expected to show.
     */
    private void openAnemometer(Activity main, BottomNavigationView nav) throws Exception {
        AnemometerDevice anemometer = new AnemometerDevice("C4:00:00:00:00:20");
        Activity ane = openDevice(main, nav, anemometer, 20, "Anemometer");
        waitFor(anemometer::connectionAsked);
        anemometer.accept();
        waitFor(() -> true);
        anemometer.send(456, 123, 1500, 250, 2150, 1234, 6, 2992, 0b100);
        waitFor(() -> true);
        print(ane.getClass().getSimpleName() + " (12.34 m/s, 21.5 \u2103 sent)", ane);
    }

    /** On the measure tab: connected, the main user measuring, the cuff at 150 mmHg, then the result and its report. */
    private void openSphygmometer(Activity main, BottomNavigationView nav) throws Exception {
        SphygmometerDevice monitor = new SphygmometerDevice("C4:00:00:00:00:21");
        Activity sphy = openDevice(main, nav, monitor, DeviceTypeUtils.BLOOD_PRESSURE, "Blood pressure monitor");
        ((androidx.viewpager.widget.ViewPager) sphy.findViewById(com.normevik.sphygmometer.R.id.viewPager)).setCurrentItem(1);
        // The pager was switched to its second page (index 1) before the connection is awaited.
        waitFor(monitor::connectionAsked);
        monitor.accept();
        // Accepting the connection leads the app to show a dialog for choosing who measures. The
        // wait ends when that dialog exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        android.widget.ListView testers = ShadowDialog.getLatestDialog().findViewById(com.normevik.sphygmometer.R.id.listView);
        // performItemClick needs a row view, so one is built from the adapter for row 0, the main
        // user.
        testers.performItemClick(testers.getAdapter().getView(0, null, testers), 0, 0);
        waitFor(() -> true);
        // The live cuff value is printed first. The result then makes the screen start its report
        // activity, which the wait on peekNextStartedActivity catches without consuming it.
        monitor.pressure(0, 0, 150, 72);
        waitFor(() -> true);
        print(sphy.getClass().getSimpleName() + " (cuff 150 mmHg, pulse 72 sent)", sphy);
        monitor.result(0, 0, 128, 82, 70);
        waitFor(() -> shadowOf(sphy).peekNextStartedActivity() != null);
        show(Robolectric.buildActivity(nextClass(sphy), shadowOf(sphy).getNextStartedActivity()));
    }

    /** Connected; a reading sent: SpO2 97 %, PR 72, PI 2.5 %, RR 16, battery 85 %. */
    private void openOximeter(Activity main, BottomNavigationView nav) throws Exception {
        OximeterDevice oximeter = new OximeterDevice("C4:00:00:00:00:22");
        Activity screen = openDevice(main, nav, oximeter, DeviceTypeUtils.OXIMETER, "Oximeter");
        waitFor(oximeter::connectionAsked);
        oximeter.accept();
        waitFor(() -> true);
        // Sent only after the accepted connection was handled; the Javadoc above gives the values
        // shown.
        oximeter.reading(0, 97, 72, 25, 85, 160, 500, 100, 1);
        waitFor(() -> true);
        print(screen.getClass().getSimpleName() + " (SpO2 97 %, PR 72 sent)", screen);
    }

    /** The scale found; a measurement the server holds for the member (65.0 kg) opened from the history as its share card. */
    private void openBodyFat(Activity main, BottomNavigationView nav, BlePeripheral device, int type, String name) throws Exception {
        // Nothing connects here: the scale only advertises, and the history row comes from the
        // measurement stored on the server.
        Activity scale = openDevice(main, nav, device, type, name);
        waitFor(() -> true);
        print(scale.getClass().getSimpleName() + " (the scale advertising)", scale);
        // Switches to the history tab, then taps row 0 of the history list, which starts the
        // share-card activity that show builds.
        scale.findViewById(cn.net.zalvotia.modulebodyfatscale.R.id.tab_bottom_history_ll).performClick();
        ((android.widget.ListView) scale.findViewById(cn.net.zalvotia.modulebodyfatscale.R.id.bodyfat_history)).performItemClick(null, 0, 0);
        show(Robolectric.buildActivity(nextClass(scale), shadowOf(scale).getNextStartedActivity()));
    }

    /** A measurement (65.0 kg) the server holds for the account's main user, as the scale uploaded it. */
    private void bodyFatMeasurement(AppServer.Account account) {
        // The subUserId is spliced in unquoted, so a numeric id stays a JSON number.
        Object subUserId = account.users.get(0).get("subUserId");
        // Eight-electrode records go to a separate list and carry ten extra per-limb fields. The
        // closing brace belongs to whichever suffix the ternary picks.
        boolean eight = "eightscale".equals(System.getProperty("app.device"));
        (eight ? account.eightBodyFat : account.bodyFat).add(new com.google.gson.Gson().fromJson("{\"subUserId\":" + subUserId
                + ",\"deviceId\":300,\"dataId\":1,\"createTime\":1700000000000,\"weight\":\"65.0\",\"weightPoint\":1,\"bmi\":23.9,"
                + "\"bfr\":30.0,\"rom\":35.0,\"vwc\":50.0,\"bm\":\"2.3\",\"bmr\":1400,\"pp\":18.0,\"bodyAge\":30,\"uvi\":8.0"
                + (eight ? ",\"fatMassRightTop\":\"1.1\",\"fatMassLeftTop\":\"1.2\",\"fatMassRightBottom\":\"3.1\","
                + "\"fatMassLeftBottom\":\"3.2\",\"fatMassBody\":\"10.5\",\"musleMassRightTop\":\"2.1\",\"musleMassLeftTop\":\"2.2\","
                + "\"musleMassRightBottom\":\"8.1\",\"musleMassLeftBottom\":\"8.2\",\"musleMassBody\":\"24.5\"}" : "}"),
                com.google.gson.JsonObject.class));
    }

    /** Connected and woken, its parameters answered; a reading sent: 25.3 °C (MAX), dew point 12.0, 45 %, ambient 22.5. */
    private void openInfrared(Activity main, BottomNavigationView nav) throws Exception {
        InfraredThermometerDevice gun = new InfraredThermometerDevice("C4:00:00:00:00:23");
        Activity screen = openDevice(main, nav, gun, DeviceTypeUtils.INFRARED_THERMOMETER, "Infrared thermometer");
        // Runs 600 ms of simulated time after the screen opens, so its delayed start-up work is
        // done before a connection is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(gun::connectionAsked);
        gun.accept();
        waitFor(() -> true);
        // Another simulated second passes after connecting, before the peripheral answers the
        // app's parameter request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        gun.answer();
        // Temperatures go in tenths: 253 for 25.3, and in climate 120 for the dew point of 12.0
        // and 225 for the ambient 22.5.
        gun.status(0, 1, 253, 230);
        gun.climate(120, 45, 225);
        waitFor(() -> true);
        print(screen.getClass().getSimpleName() + " (25.3 \u2103 sent)", screen);
        // Prints HomeView's own lines() as well as the window's texts.
        System.out.println("  HomeView " + ((zalvotia.net.moduleinfraredtemp.View.HomeView)
                screen.findViewById(zalvotia.net.moduleinfraredtemp.R.id.home_view)).lines());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> nextClass(Activity from) {
        // Only peeks, so the same Intent stays queued for a later getNextStartedActivity.
        return nextClass(shadowOf(from).peekNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> nextClass(Intent intent) {
        try {
            // Loads the class the explicit Intent names. An Intent with no component throws a
            // NullPointerException, and an unknown class name becomes an IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity show(ActivityController<? extends Activity> controller) throws Exception {
        // setup creates, starts and resumes the activity. One idle then lets posted work run
        // before the texts are read.
        Activity activity = controller.setup().get();
        waitFor(() -> true);
        print(activity.getClass().getSimpleName(), activity);
        return activity;
    }

    /**
     * Counts the pictures written, so they are numbered 1.png, 2.png and onward. It advances only
     * when png returns true.
     */
    private int screens;

    /** Whether the screens are drawn to PNG files too (where Robolectric's native graphics run). */
    protected boolean png() {
        // A subclass returns true to also draw each screen; this launcher only prints texts.
        return false;
    }

    private void print(String title, Activity activity) throws java.io.IOException {
        System.out.println("=== " + title + " ===");
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        // A width of 0 means the window was never laid out, and Bitmap.createBitmap rejects a zero
        // size, so the picture is skipped.
        if (png() && decor.getWidth() > 0) {
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            decor.draw(new android.graphics.Canvas(bitmap));
            java.io.File file = new java.io.File("target/screenshots/" + (++screens) + ".png");
            // Creates target/screenshots on first use; mkdirs does nothing when the folder already
            // exists.
            file.getParentFile().mkdirs();
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                // Quality 100 is passed, though PNG is lossless and ignores it.
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (picture: " + file + ")");
        }
    }

    /**
     * Walks the view tree depth-first and skips any subtree that is not shown. EditText and Button
     * are TextViews too, so typed text and button labels print as well.
     */
    private static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            // An empty text falls back to the hint, so an unfilled field still shows its prompt,
            // as in the login field before "demo" is typed.
            CharSequence text = ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
            if (text != null && text.length() > 0) System.out.println("  " + v.getClass().getSimpleName() + " \"" + text + "\"");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
