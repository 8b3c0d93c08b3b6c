/*
 * Drives the forehead thermometer screens against a simulated Bluetooth device. open binds
 * DEVICE_ID to the account, has the stub thermometer advertise, opens ForeheadMainActivity from
 * home, waits for the connection request and accepts it, so each test starts connected. Settings
 * and records are opened from the intents the main screen starts. The tests check what is written
 * to the device, kept in SPTempGun, stored locally, sent to the stub server and returned to the
 * main screen. signedIn and bluetoothReady run before each test, and closeScreen destroys the main
 * controller afterwards.
 */
package com.normevik.moduleforeheadthermometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.normevik.elink.AppTestBase;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.modulebase.widget.RulerSelectView;
import com.normevik.modulebase.widget.UnitSwitchView;
import com.normevik.moduleforeheadthermometer.activity.TempGunSettingActivity;
import com.normevik.moduleforeheadthermometer.activity.record.TempGunRecordActivity;
import com.normevik.moduleforeheadthermometer.util.SPTempGun;
import com.normevik.stubs.AppServer;
import com.normevik.stubs.ForeheadThermometerDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ForeheadMainActivityTest extends AppTestBase {
    private static final long DEVICE_ID = 3700;
    /**
     * Its address is the one bound in open, so the app connects to this device.
     */
    private final ForeheadThermometerDevice thermometer = new ForeheadThermometerDevice("C4:00:00:00:00:37");
    private AppServer.Account account;
    private ActivityController<ForeheadMainActivity> controller;

    @Before
    public void signedIn() {
        account = signedIn("ann", "Ann");
        bluetoothReady();
    }

    @After
    public void closeScreen() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private ForeheadMainActivity open() throws Exception {
        deviceBound(account.appUserId, DEVICE_ID, DeviceTypeUtils.FOREHEAD_THERMOMETER, "Thermometer", thermometer.mac);
        thermometer.advertise();
        controller = openFromHome(ForeheadMainActivity.class);
        // The app must ask to connect before the device accepts; idling the looper then delivers
        // the connection callbacks before the screen is used.
        waitFor(thermometer::connectionAsked);
        thermometer.accept();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The alert's row tapped, the ruler set that many steps from its start and the choice confirmed. */
    private static void alert(Activity settings, int row, int steps) {
        settings.findViewById(row).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RulerSelectView ruler = sheet.findViewById(R.id.tv_bottom_sheet_ruler);
        ruler.setSelectedPosition(steps);
        sheet.findViewById(R.id.btn_pop_query).performClick();
    }

    @Test
    public void theSettingsSendAndKeepTheUnitTheAlertsAndTheSoundRenameAndDelete() throws Exception {
        ForeheadMainActivity main = open();
        main.findViewById(R.id.btn_height_settings).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<TempGunSettingActivity> screen = Robolectric.buildActivity(TempGunSettingActivity.class, open).setup();
        TempGunSettingActivity settings = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        ((LinearLayout) settings.findViewById(R.id.temp_gun_device_unit)).getChildAt(1).performClick();
        assertArrayEquals(new byte[]{(byte) 0xAB, 0x01, 1}, thermometer.written());
        assertEquals("99.1℉", text(settings, R.id.tv_alert_high));

        // in °F the ruler starts at 97.7: 99.7 °F is kept as 37.6 °C
        alert(settings, R.id.constraint_alert_high, 20);
        // The 0.06 tolerance covers the conversion: (99.7 − 32) × 5 / 9 ≈ 37.61.
        assertEquals(37.6f, SPTempGun.getTempAlertHigh(), 0.06f);
        // Position 0 of the low-alert ruler is kept as 32.0 °C.
        alert(settings, R.id.constraint_alert_low, 0);
        assertEquals(32.0f, SPTempGun.getTempAlertLow(), 0.06f);
        settings.findViewById(R.id.switch_sound_remind).performClick();
        // One tap turns the sound alert off.
        assertEquals(false, SPTempGun.isTempAlertEnable());

        // Tapping the address label opens the rename dialog; the new name reaches the server once
        // calls are answered.
        settings.findViewById(R.id.tv_mac).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(com.normevik.modulebase.R.id.et_move_data)).setText("Kids");
        rename.findViewById(com.normevik.modulebase.R.id.tv_move_data_ok).performClick();
        callsAnswered();
        assertEquals("Kids", server.devices.get(0).get("deviceName"));
        settings.findViewById(R.id.iv_back).performClick();
        // The settings result is passed on to the main screen by hand, which then shows the ℉
        // unit.
        shadowOf(main).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(main.getString(R.string.height_meter_unit, "℉"), text(main, R.id.tv_height_unit));
        screen.pause().stop().destroy();

        TempGunSettingActivity again = Robolectric.buildActivity(TempGunSettingActivity.class, open).setup().get();
        again.findViewById(R.id.tv_remove_device).performClick();
        // In this dialog, tv_hint_cancel confirms removal; the device is then gone from the local
        // database.
        ShadowDialog.getLatestDialog().findViewById(com.normevik.modulebase.R.id.tv_hint_cancel).performClick();
        callsAnswered();
        assertEquals(null, DBHelper.getInstance().findDevice(DEVICE_ID));
    }

    /** Home's thermometer opened and connected, and its settings opened from it. */
    private ActivityController<TempGunSettingActivity> settings() throws Exception {
        ForeheadMainActivity main = open();
        main.findViewById(R.id.btn_height_settings).performClick();
        ActivityController<TempGunSettingActivity> screen = Robolectric.buildActivity(TempGunSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Idling lets the settings screen read the device before the test acts on it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void aUnitTheThermometerRefusesIsNeitherShownKeptNorReturned() throws Exception {
        TempGunSettingActivity settings = settings().get();
        UnitSwitchView units = settings.findViewById(R.id.temp_gun_device_unit);
        units.getChildAt(1).performClick();
        // After the device's unitSet(1) reply, the switch falls back to 0, and both the returned
        // unit extra and the stored unit1 stay 0.
        thermometer.unitSet(1);
        waitFor(() -> units.getSelectValue() == 0);
        settings.findViewById(R.id.iv_back).performClick();
        assertEquals(0, shadowOf(settings).getResultIntent().getIntExtra("unit", -1));
        assertEquals(Integer.valueOf(0), DBHelper.getInstance().findDevice(DEVICE_ID).getUnit1());
    }

    @Test
    public void theSettingsLeftByDeletingTheDeviceNoLongerHearItsConnections() throws Exception {
        ActivityController<TempGunSettingActivity> screen = settings();
        screen.get().findViewById(R.id.tv_remove_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.normevik.modulebase.R.id.tv_hint_cancel).performClick();
        callsAnswered();
        // Both screens are closed after the delete, and open binds and connects the device again.
        screen.pause().stop().destroy();
        controller.pause().stop().destroy();
        open();
        // Passes only if the new main screen reaches the connected state.
        waitFor(() -> controller.get().getString(R.string.height_meter_connected).equals(text(controller.get(), R.id.tv_height_state)));
    }

    private static RecyclerView rows(Activity screen) {
        RecyclerView rows = screen.findViewById(R.id.rv_temp);
        // Measured and laid out like the baby list so that view holders exist.
        rows.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 600, 2000);
        return rows;
    }

    @Test
    public void theReadingsAreListedAndTheOnesChosenOrAllDeleted() throws Exception {
        Object ann = account.users.get(0).get("subUserId");
        // the second reading has no unit: it is not listed
        String[] readings = {"\"temp\":36.6,\"tempUnit\":0,\"tempPoint\":1", "\"temp\":37.0", "\"temp\":98.6,\"tempUnit\":1,\"tempPoint\":1",
                "\"temp\":36.9,\"tempUnit\":0,\"tempPoint\":1"};
        for (int i = 0; i < readings.length; i++) {
            account.forehead.add(new Gson().fromJson("{\"dataId\":" + (i + 1) + ",\"subUserId\":" + ann + ",\"deviceId\":" + DEVICE_ID
                    + ",\"createTime\":" + (1_700_000_000_000L - i * 60_000) + "," + readings[i] + "}", JsonObject.class));
        }
        ForeheadMainActivity main = open();
        main.findViewById(R.id.btn_forehead_records).performClick();
        ActivityController<TempGunRecordActivity> list = Robolectric.buildActivity(TempGunRecordActivity.class, shadowOf(main).getNextStartedActivity())
                .setup();
        TempGunRecordActivity records = list.get();
        // Four readings minus the one without a unit leaves 3 rows.
        assertEquals(3, rows(records).getAdapter().getItemCount());

        records.findViewById(R.id.temp_gun_record_edit).performClick();
        // Rows run newest first, dataId 1, 3 and 4, so row 1 is dataId 3, which leaves 1, 2 and 4
        // on the server.
        rows(records).findViewHolderForAdapterPosition(1).itemView.performClick();
        records.findViewById(R.id.iv_delete).performClick();
        callsAnswered();
        assertEquals(java.util.List.of(1L, 2L, 4L), account.forehead.stream().map(r -> r.get("dataId").getAsLong()).collect(
                java.util.stream.Collectors.toList()));
        assertEquals(2, rows(records).getAdapter().getItemCount());

        records.findViewById(R.id.temp_gun_record_edit).performClick();
        // Choosing all selects the two listed readings; the list is laid out again before
        // deleting.
        records.findViewById(R.id.tv_all_check).performClick();
        rows(records);
        records.findViewById(R.id.iv_delete).performClick();
        callsAnswered();
        // Only the unlisted reading without a unit remains, and with nothing left to list the
        // screen finishes.
        assertEquals(java.util.List.of(2L), account.forehead.stream().map(r -> r.get("dataId").getAsLong()).collect(
                java.util.stream.Collectors.toList()));
        assertEquals(true, records.isFinishing());
        list.pause().stop().destroy();
    }
}
