/*
 * Drives the smart mask screens in Robolectric: MaskMainActivity for live status and weather,
 * LifeActivity for the filter and DeviceActivity for settings. A SmartMaskDevice advertises,
 * accepts the connection and reports status, fan and filter results. Its written() returns the
 * last bytes the app sent it. inShenzhen sets a GPS fix, an address in the Places table and the
 * server's weather for that city. Each test opens the mask through open(), then asserts on views,
 * shared preferences, the server and the local database.
 */
package zalvotia.net.modulegauzemask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.normevik.elink.AppTestBase;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.modulebase.utils.SP;
import com.normevik.stubs.AppServer;
import com.normevik.stubs.Places;
import com.normevik.stubs.SmartMaskDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.Map;

import zalvotia.net.modulegauzemask.Acitivity.DeviceActivity;
import zalvotia.net.modulegauzemask.Acitivity.LifeActivity;
import zalvotia.net.modulegauzemask.Acitivity.MaskMainActivity;
import zalvotia.net.modulegauzemask.Utils.SPMask;

/**
 * Places is installed as a shadow for every test here, and inShenzhen fills its places table.
 */
@Config(shadows = Places.class)
public class MaskMainActivityTest extends AppTestBase {
    private static final long DEVICE_ID = 3100;
    private final SmartMaskDevice mask = new SmartMaskDevice("C4:00:00:00:00:31");
    private AppServer.Account account;
    private ActivityController<MaskMainActivity> controller;

    @Before
    public void signedIn() {
        account = signedIn("ann", "Ann");
        bluetoothReady();
    }

    @After
    public void closeScreen() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The mask opened from Home and connected. */
    private MaskMainActivity open() throws Exception {
        deviceBound(account.appUserId, DEVICE_ID, DeviceTypeUtils.MASK, "Mask", mask.mac);
        // The mask advertises before the screen opens so the scan can find it; accept comes only
        // after the app has asked to connect.
        mask.advertise();
        controller = openFromHome(MaskMainActivity.class);
        waitFor(mask::connectionAsked);
        mask.accept();
        // Idling lets the connection callbacks queued on the main looper run before tests assert.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The phone in Shenzhen, where the server's weather is 26 ℃ and cloudy. */
    private void inShenzhen() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address shenzhen = new Address(Locale.US);
        shenzhen.setLocality("Shenzhen");
        // The address is stored under key 22.5 for the fix at latitude 22.54.
        Places.places.put(22.5, shenzhen);
        // The server answers weather for the city that the address names.
        server.weather.put("Shenzhen", Map.of("tmp", "26", "cond_code", "101", "cond_txt", "Cloudy"));
    }

    @Test
    public void theWeatherWhereThePhoneIsAndTheMasksStatusShowAndTheFanAndPowerAreSent() throws Exception {
        inShenzhen();
        MaskMainActivity main = open();
        // These are the bytes the mask must have received once connected.
        assertArrayEquals(new byte[]{(byte) 0xA9, 0x11}, mask.written());
        waitFor(() -> text(main, R.id.tv_mask_weather).startsWith("Shenzhen"));
        // The weather line joins city, temperature and condition with two spaces between each.
        assertEquals("Shenzhen  26℃  Cloudy", text(main, R.id.tv_mask_weather));
        assertEquals("Shenzhen", SP.getInstance().getCurrentCity());

        // The status arguments trace to the views below: 80 shows as "80 Poor", 1 as "Low", 15 as
        // battery "15%", and 45 fills the filter life string.
        mask.status(80, 1, 15, 0, 45);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("80 Poor", text(main, R.id.tv_mask_quality));
        assertEquals("Low", text(main, R.id.tv_mask_fan));
        assertEquals("15%", text(main, R.id.tv_mask_battery));
        assertEquals(main.getString(R.string.gauze_mask_filter_life, 45), text(main, R.id.tv_mask_life));
        // A quality of 65535 shows as "--" instead of a number.
        mask.status(65535, 1, 255, 0, 45);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("--", text(main, R.id.tv_mask_quality));

        main.findViewById(R.id.btn_mask_fan_2).performClick();
        assertArrayEquals(new byte[]{(byte) 0xA9, 0x12, 2}, mask.written());
        // The fan text is checked only after the mask reports fan 2.
        mask.fan(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Medium", text(main, R.id.tv_mask_fan));
        main.findViewById(R.id.btn_mask_power).performClick();
        assertArrayEquals(new byte[]{(byte) 0xA9, 0x13}, mask.written());
    }

    @Test
    public void backFromTheSettingsTheWeatherShowsInTheUnitChosenThere() throws Exception {
        inShenzhen();
        MaskMainActivity main = open();
        waitFor(() -> text(main, R.id.tv_mask_weather).startsWith("Shenzhen"));
        shadowOf(main).clickMenuItem(R.id.device);
        // main is paused and stopped, as it would be while DeviceActivity covers it.
        controller.pause().stop();
        ActivityController<DeviceActivity> settings = Robolectric.buildActivity(DeviceActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        settings.get().findViewById(R.id.rb_f).performClick();
        settings.pause().stop().destroy();
        // restart().resume() runs main's return path, which redraws the weather in the unit chosen
        // there: 26 ℃ × 9/5 + 32 gives 78.8 ℉.
        controller.restart().resume();
        assertEquals("Shenzhen  78.8℉  Cloudy", text(main, R.id.tv_mask_weather));
    }

    @Test
    public void theFiltersLifeShowsOnTheArcAndReplacingItIsConfirmedAndSent() throws Exception {
        MaskMainActivity main = open();
        // A status with filter life 15 sets up the life screen.
        mask.status(30, 1, 80, 0, 15);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_mask_life).performClick();
        ActivityController<LifeActivity> lifeScreen = Robolectric.buildActivity(LifeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        LifeActivity life = lifeScreen.get();
        assertEquals("15%", text(life, R.id.tv_value));
        // At 15% the value is drawn in gauze_mask_red, and the zero tip stays hidden.
        assertEquals(life.getColor(R.color.gauze_mask_red), ((TextView) life.findViewById(R.id.tv_value)).getCurrentTextColor());
        assertEquals(15, ((com.normevik.modulebase.widget.ArcProgressBar) life.findViewById(R.id.arc_progress_bar)).getProgress());
        assertEquals(View.GONE, life.findViewById(R.id.tv_zero_tip).getVisibility());
        // Replacing the filter asks for confirmation; the bytes checked next follow the dialog's
        // OK.
        life.findViewById(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.normevik.modulebase.R.id.tv_hint_ok).performClick();
        assertArrayEquals(new byte[]{(byte) 0xA9, 0x14}, mask.written());
        // A filter report of 1 leads to the failure toast, and a report of 0 resets the life to
        // 100%.
        mask.filter(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(life.getString(R.string.gauze_mask_change_filter_fail), ShadowToast.getTextOfLatestToast());
        mask.filter(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100%", text(life, R.id.tv_value));
        lifeScreen.pause().stop().destroy();

        // Opened with RESIDUE_LIFE 0, LifeActivity shows the zero tip.
        LifeActivity used = Robolectric.buildActivity(LifeActivity.class, new Intent().putExtra("device_id", DEVICE_ID)
                .putExtra(zalvotia.net.modulegauzemask.Utils.MaskUtil.RESIDUE_LIFE, 0)).setup().get();
        assertEquals(View.VISIBLE, used.findViewById(R.id.tv_zero_tip).getVisibility());
    }

    @Test
    public void theSettingsKeepTheUnitRenameShowTheIdsAndDeleteTheMask() throws Exception {
        MaskMainActivity main = open();
        shadowOf(main).clickMenuItem(R.id.device);
        ActivityController<DeviceActivity> settings = Robolectric.buildActivity(DeviceActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        DeviceActivity device = settings.get();
        device.findViewById(R.id.rb_f).performClick();
        // Choosing rb_f stores temperature unit 2.
        assertEquals(2, SPMask.getInstance().getTempUnit());

        device.findViewById(R.id.setting_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(com.normevik.modulebase.R.id.et_move_data)).setText("Blue mask");
        rename.findViewById(com.normevik.modulebase.R.id.tv_move_data_ok).performClick();
        // The rename must reach both the server's device list and the local device.
        callsAnswered();
        assertEquals("Blue mask", server.devices.get(0).get("deviceName"));
        assertEquals("Blue mask", DBHelper.getInstance().findDevice(DEVICE_ID).getDeviceName());

        // Five taps on the version row show a toast starting "VID=".
        for (int i = 0; i < 5; i++) device.findViewById(R.id.setting_version).performClick();
        assertEquals(true, ShadowToast.getTextOfLatestToast().startsWith("VID="));

        device.findViewById(R.id.setting_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the dialog's roles are swapped: its cancel slot confirms
        ShadowDialog.getLatestDialog().findViewById(com.normevik.modulebase.R.id.tv_hint_cancel).performClick();
        // Deletion finishes the settings screen and removes the device from the server and the
        // database.
        waitFor(device::isFinishing);
        assertEquals(0, server.devices.size());
        assertEquals(null, DBHelper.getInstance().findDevice(DEVICE_ID));
        settings.pause().stop().destroy();
    }
}
