package com.normevik.elink;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.HttpClient;
import com.normevik.modulebase.utils.SP;
import com.normevik.stubs.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.function.BooleanSupplier;

/** Runs the app against a fresh server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        // FileProvider keeps its roots across tests, and each test has other app folders
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = new AppServer();
        HttpClient.setBaseUrl(server.url());
    }

    /** Waits until the app's calls to the server have answered and the answers were handled. */
    protected static void callsAnswered() throws Exception {
        java.lang.reflect.Field client = HttpClient.class.getDeclaredField("sClient");
        client.setAccessible(true);
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) client.get(null)).dispatcher();
        do {
            waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.runningCallsCount() + calls.queuedCallsCount() > 0);
    }

    @After
    public void stopServer() throws Exception {
        // the test ends after the calls it started have answered, so that no answer arrives in the next test
        callsAnswered();
        server.stop();
        // ARouter keeps the application it was started with; each test has its own
        for (String router : new String[]{"com.alibaba.android.arouter.launcher.ARouter", "com.alibaba.android.arouter.launcher._ARouter"}) {
            java.lang.reflect.Field hasInit = Class.forName(router).getDeclaredField("hasInit");
            hasInit.setAccessible(true);
            hasInit.set(null, false);
        }
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Bluetooth and location on, the permission granted, and the system ready to bind the app's BLE service. */
    protected static void bluetoothReady() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        com.normevik.bluetoothlib.server.ELinkBleServer ble =
                org.robolectric.Robolectric.setupService(com.normevik.bluetoothlib.server.ELinkBleServer.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.normevik.bluetoothlib.server.ELinkBleServer.class), ble.onBind(null));
    }

    /** A device bound to the account: in the DB, and known to the server. */
    protected void deviceBound(long appUserId, long deviceId, int type, String name, String mac) {
        com.normevik.greendaolib.bean.Device device = new com.normevik.greendaolib.bean.Device();
        device.setDeviceId(deviceId);
        device.setType(type);
        device.setDeviceName(name);
        device.setMac(mac);
        DBHelper.getInstance().addDevice(java.util.Collections.singletonList(device));
        server.devices.add(new java.util.HashMap<>(Map.of("deviceId", deviceId, "appUserId", appUserId, "deviceName", name)));
    }

    /** Home's first device tapped: the screen the app opens for it, set up. */
    protected <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> openFromHome(Class<T> cls)
            throws Exception {
        return openFromHome(cls, () -> {
        });
    }

    /** The same, with what happens while Home shows (its own calls answered). */
    protected <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> openFromHome(Class<T> cls,
            Runnable onHome) throws Exception {
        com.normevik.elink.activity.main.MainActivity main =
                org.robolectric.Robolectric.buildActivity(com.normevik.elink.activity.main.MainActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView devices = main.findViewById(R.id.rv_home_device);
        waitFor(() -> devices.findViewHolderForAdapterPosition(0) != null);
        callsAnswered();
        onHome.run();
        devices.findViewHolderForAdapterPosition(0).itemView.performClick();
        return org.robolectric.Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** The state a sign-in leaves: the account's id and token, its family members in the DB (nickname null: empty profile). */
    protected AppServer.Account signedIn(String name, String nickname) {
        server.account(name, nickname);
        AppServer.Account account = server.signIn(name);
        SP.getInstance().putAppUserId(account.appUserId);
        SP.getInstance().putToken(account.token);
        for (Map<String, Object> user : account.users) {
            DBHelper.getInstance().addUser(new Gson().fromJson(new Gson().toJson(user), User.class));
        }
        return account;
    }
}
