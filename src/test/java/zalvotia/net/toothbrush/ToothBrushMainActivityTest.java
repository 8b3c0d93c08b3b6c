/*
 * Checks that the toothbrush screen and the weight-height scale screen, opened from Home while the
 * GPS provider is off, first show a location dialog whose OK button opens the system location
 * settings. Once the provider is back on and that result is returned, each screen scans until its
 * state label starts with "Found". The scale test then checks that its history tab is tinted theme
 * green, and that after a theme-color preference change and broadcast it turns to colorMain. Each
 * test signs in and readies Bluetooth first, and the opened screen is kept so it can be torn down
 * afterwards.
 */
package zalvotia.net.toothbrush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.normevik.elink.AppTestBase;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.stubs.AppServer;
import com.normevik.stubs.BlePeripheral;
import com.normevik.stubs.ToothbrushDevice;
import com.normevik.stubs.WeightHeightScaleDevice;
import com.solretro.moduleweightheightscale.Activity.WeightHeightMainActivity;
import com.solretro.moduleweightheightscale.Util.HBFSConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import zalvotia.net.toothbrush.Activity.ToothBrushMainActivity;

/** The toothbrush's and the weight-height scale's main screens: their location gate, scan and (the scale's) tabs. */
public class ToothBrushMainActivityTest extends AppTestBase {
    private AppServer.Account account;
    /**
     * Set by openThroughTheGate. It stays null if a test fails before a screen opens, which is why
     * closeScreen checks it.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void signedIn() {
        account = signedIn("ann", "Ann");
        bluetoothReady();
    }

    @After
    public void closeScreen() {
        // Drives the opened screen down through pause, stop and destroy in Android's lifecycle
        // order.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Opened from Home with location off: the gate's dialog leads to the location settings; back with it on, the scan finds the device. */
    private Activity openThroughTheGate(Class<? extends Activity> screen, int type, BlePeripheral device, int state) throws Exception {
        // The device id is 3400 plus the type, so the two screens' devices get different ids. The
        // binding uses the same MAC the peripheral advertises.
        deviceBound(account.appUserId, 3400 + type, type, "Device", device.mac);
        // Advertising starts before the screen opens, so the device can be seen as soon as the
        // scan begins.
        device.advertise();
        LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With GPS off, opening the screen must raise the gate's dialog instead of scanning
        // straight away.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        controller = openFromHome(screen);
        Activity main = controller.get();
        // Runs the main looper's pending tasks, so a dialog posted while the screen opened is
        // showing before getLatestDialog reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.normevik.modulebase.R.id.tv_hint_ok).performClick();
        // If the OK button started nothing, this is null and the next line throws a
        // NullPointerException rather than failing the assertion.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Hands the settings intent back as if the person returned from settings, now with the
        // provider on.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        TextView found = main.findViewById(state);
        // Polls until the label reads "Found…", so the scan after the gate must actually reach the
        // advertised device.
        waitFor(() -> found.getText().toString().startsWith("Found"));
        return main;
    }

    @Test
    public void theToothbrushIsFoundThroughTheLocationGate() throws Exception {
        // Each test uses its own MAC, and the state view's id is passed so the helper knows which
        // label to watch.
        openThroughTheGate(ToothBrushMainActivity.class, DeviceTypeUtils.TOOTHBRUSH, new ToothbrushDevice("C4:00:00:00:00:34"),
                R.id.toothbrush_state);
    }

    @Test
    public void theWeightHeightScaleIsFoundThroughTheGateAndItsTabsAndThemeAreTinted() throws Exception {
        Activity main = openThroughTheGate(WeightHeightMainActivity.class, DeviceTypeUtils.WEIGHT_HEIGHT_SCALE,
                new WeightHeightScaleDevice("C4:00:00:00:00:35"), R.id.hbfs_state);
        int green = main.getColor(R.color.theme_green);
        // Clicking the history tab must tint its label theme green and switch the state label to
        // the history title.
        main.findViewById(R.id.tab_bottom_history_ll).performClick();
        assertEquals(green, ((TextView) main.findViewById(R.id.tab_bottom_history_tv)).getCurrentTextColor());
        assertEquals(main.getString(R.string.body_fat_scale_history), ((TextView) main.findViewById(R.id.hbfs_state)).getText().toString());
        // commit writes the preference synchronously, so the new value is stored before the
        // broadcast below reaches the screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("hbfs", 0).edit().putInt("theme_color", 1).commit();
        // setPackage keeps the broadcast within this app's own package.
        main.sendBroadcast(new Intent(HBFSConfig.Broad_THEME_COLOR_CHAGE).setPackage(main.getPackageName()));
        // After the theme change, the history tab's text color must become colorMain instead of
        // theme green.
        waitFor(() -> ((TextView) main.findViewById(R.id.tab_bottom_history_tv)).getCurrentTextColor() == main.getColor(R.color.colorMain));
    }
}
