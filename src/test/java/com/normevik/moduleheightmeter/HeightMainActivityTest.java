/*
 * Drives the height meter's home and settings screens under Robolectric against the stub meter and
 * the stub app server that AppTestBase provides. Each test binds a device to the signed-in account
 * and opens a screen. It then checks what the settings screen writes to the meter, and what it
 * keeps in SPHeightMeter, the local database and the server. It also checks what the settings
 * screen hands back to the home screen as its result. The rename and delete helpers drive the
 * shared edit and confirm dialogs, then let pending server calls finish before any assertion reads
 * server state.
 */
package com.normevik.moduleheightmeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normevik.elink.AppTestBase;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.modulebase.widget.UnitSwitchView;
import com.normevik.moduleheightmeter.activity.HeightMeterSettingActivity;
import com.normevik.moduleheightmeter.util.SPHeightMeter;
import com.normevik.stubs.AppServer;
import com.normevik.stubs.HeightMeterDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class HeightMainActivityTest extends AppTestBase {
    /**
     * The bound device is stored under this id both locally and on the stub server, so the delete
     * checks look it up by the same value.
     */
    private static final long DEVICE_ID = 3200;
    private final HeightMeterDevice meter = new HeightMeterDevice("C4:00:00:00:00:32");
    private AppServer.Account account;
    /**
     * A wildcard type, because one test keeps a HeightMainActivity here and the other keeps the
     * broadcast meter's settings screen.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void signedIn() {
        account = signedIn("ann", "Ann");
        bluetoothReady();
    }

    @After
    public void closeScreen() {
        // Null when a test fails before opening any screen.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Tapping the address row opens the edit dialog, and getLatestDialog picks it up only because
     * nothing else is shown in between; callsAnswered then lets the rename reach the server before
     * callers assert on it.
     */
    private static void rename(Activity settings, String name) throws Exception {
        settings.findViewById(R.id.tv_mac).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.normevik.modulebase.R.id.et_move_data)).setText(name);
        dialog.findViewById(com.normevik.modulebase.R.id.tv_move_data_ok).performClick();
        callsAnswered();
    }

    /**
     * Same pattern as rename: tap, act on the latest dialog, then wait for the server calls.
     */
    private static void delete(Activity settings) throws Exception {
        settings.findViewById(R.id.tv_remove_device).performClick();
        // the dialog's roles are swapped: its cancel slot confirms
        ShadowDialog.getLatestDialog().findViewById(com.normevik.modulebase.R.id.tv_hint_cancel).performClick();
        callsAnswered();
    }

    @Test
    public void theUnitIsSentToTheMeterAndKeptRevertsWhenRefusedAndComesBackWithTheNameChangedAndTheDeviceDeleted() throws Exception {
        deviceBound(account.appUserId, DEVICE_ID, DeviceTypeUtils.HEIGHT_METER, "Height meter", meter.mac);
        // The meter has to advertise before the screen opens so the scan that the screen starts
        // can find it; the test waits for the connection request before accepting.
        meter.advertise();
        ActivityController<HeightMainActivity> home = openFromHome(HeightMainActivity.class);
        controller = home;
        HeightMainActivity main = home.get();
        waitFor(meter::connectionAsked);
        meter.accept();
        // Idling the main looper lets the connected state reach the views before the settings
        // button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_height_settings).performClick();
        // Kept, because the same intent later carries the settings result back to the home screen
        // and rebuilds the settings screen for the delete step.
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<HeightMeterSettingActivity> settingsScreen = Robolectric.buildActivity(HeightMeterSettingActivity.class, open).setup();
        HeightMeterSettingActivity settings = settingsScreen.get();
        UnitSwitchView units = settings.findViewById(R.id.height_device_unit);
        assertEquals("ft-in", ((TextView) ((LinearLayout) units).getChildAt(1)).getText().toString());
        ((LinearLayout) units).getChildAt(1).performClick();
        // The unit choice is written to the meter and stored as 2 at once, before the meter has
        // replied.
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x01, 2, 0}, meter.written());
        assertEquals(2, SPHeightMeter.getInstance().getHeightUnit());
        // The meter answers, and the second tap below is answered in turn; the selection still
        // reads 2 afterwards, so the second choice does not stick.
        meter.unitSet(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((LinearLayout) units).getChildAt(0).performClick();
        meter.unitSet(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, units.getSelectValue());

        rename(settings, "Hall");
        assertEquals("Hall", DBHelper.getInstance().findDevice(DEVICE_ID).getDeviceName());
        assertEquals("Hall", server.devices.get(0).get("deviceName"));
        settings.findViewById(R.id.iv_back).performClick();
        // Screens built separately under Robolectric exchange no results, so the settings result
        // is handed to the home screen by hand; the home unit label then reads ft-in.
        shadowOf(main).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(main.getString(R.string.height_meter_unit, "ft-in"), ((TextView) main.findViewById(R.id.tv_height_unit)).getText().toString());
        // The first settings screen is torn down so that only one settings screen is live when it
        // is rebuilt from the same intent.
        settingsScreen.pause().stop().destroy();

        HeightMeterSettingActivity again = Robolectric.buildActivity(HeightMeterSettingActivity.class, open).setup().get();
        delete(again);
        // Deleting removes the device from both the server list and the local database.
        assertEquals(0, server.devices.size());
        assertEquals(null, DBHelper.getInstance().findDevice(DEVICE_ID));
    }

    @Test
    public void theBroadcastMetersSettingsRenameAndDeleteAndItsUnitStays() throws Exception {
        // No advertise or connect here: the broadcast meter's settings screen is opened directly
        // and works without a connection.
        deviceBound(account.appUserId, DEVICE_ID, DeviceTypeUtils.HEIGHT_METER_BROADCAST, "Broadcast meter", meter.mac);
        controller = openFromHome(com.normevik.HeightMeterBroadcast.activity.HeightMeterSettingActivity.class);
        Activity settings = controller.get();
        LinearLayout units = settings.findViewById(R.id.height_device_unit);
        units.getChildAt(1).performClick();
        rename(settings, "Door");
        assertEquals("Door", server.devices.get(0).get("deviceName"));
        settings.findViewById(R.id.iv_back).performClick();
        // After a tap on the second unit choice, the result handed back still carries unit 0.
        assertEquals(0, shadowOf(settings).getResultIntent().getIntExtra("unit", -1));
        delete(settings);
        assertEquals(null, DBHelper.getInstance().findDevice(DEVICE_ID));
    }
}
