/*
 * Drives the infrared thermometer screen in Robolectric. InfraredMainActivity has tabs for the
 * home display, history and settings, with alarm, record detail and export paths behind them.
 * Every test binds an InfraredThermometerDevice in @Before and goes through connected(), which
 * checks the wake bytes and the parameter exchange before leaving a ready screen in main.
 * reading() feeds one status and one climate report, and shown() and sessionList() find fragments
 * so views inside the tabs can be reached. Assertions read the gun's last received bytes and its
 * answers, SPInfraredTemp, the local HpInfraredTemp tables and the server's device list.
 */
package zalvotia.net.moduleinfraredtemp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.normevik.elink.AppTestBase;
import com.normevik.greendaolib.bean.HpInfraredTemp;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.stubs.AppServer;
import com.normevik.stubs.InfraredThermometerDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.time.Duration;
import java.util.List;

import jxl.Workbook;
import zalvotia.net.moduleinfraredtemp.Activity.AlarmActivity;
import zalvotia.net.moduleinfraredtemp.Activity.InfraredMainActivity;
import zalvotia.net.moduleinfraredtemp.Activity.RecordDetailActivity;
import zalvotia.net.moduleinfraredtemp.Fragment.InfraredHomeBottomKey;
import zalvotia.net.moduleinfraredtemp.Fragment.InfraredHomeFragment;
import zalvotia.net.moduleinfraredtemp.Fragment.InfraredSetFragment;
import zalvotia.net.moduleinfraredtemp.Utils.SPInfraredTemp;
import zalvotia.net.moduleinfraredtemp.View.HomeView;

public class InfraredMainActivityTest extends AppTestBase {
    private static final long DEVICE_ID = 600;
    private final InfraredThermometerDevice gun = new InfraredThermometerDevice("C4:00:00:00:00:23");
    private AppServer.Account account;
    private ActivityController<InfraredMainActivity> controller;
    /**
     * main is set by connected(), and every helper below reads it, so connected must run first.
     */
    private InfraredMainActivity main;

    @Before
    public void thermometerBound() {
        account = signedIn("ann", "Ann");
        // Binding in @Before gives every test the device before any screen opens.
        deviceBound(account.appUserId, DEVICE_ID, DeviceTypeUtils.INFRARED_THERMOMETER, "IR gun", gun.mac);
        bluetoothReady();
    }

    @After
    public void closeScreen() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Opened with this intent, found, connected, woken, its parameters asked and answered. */
    private void connected(Intent open) throws Exception {
        gun.advertise();
        // A null intent opens the screen from Home; otherwise the given intent is used, as the
        // shortcut test does.
        controller = open == null ? openFromHome(InfraredMainActivity.class) : Robolectric.buildActivity(InfraredMainActivity.class, open).setup();
        main = controller.get();
        // The main looper is advanced 600 ms before waiting for the connection request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(gun::connectionAsked);
        gun.accept();
        // The title shows the device name "IR gun" once connected.
        waitFor(() -> "IR gun".equals(title()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // The first bytes sent are the same ones tv_wakeup sends in eachKeySendsItsCommand.
        assertArrayEquals(new byte[]{(byte) 0xAB, (byte) 0x81, 1}, gun.written());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // After another 800 ms the gun has answered 0x82, and the shutdown value then stored in
        // SPInfraredTemp is 10.
        assertEquals(0x82, gun.answer());
        waitFor(() -> SPInfraredTemp.Companion.getInstance().getShutDown() == 10);
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.tv_public_title)).getText().toString();
    }

    private <T extends Fragment> T shown(Class<T> cls) {
        // Returns the first of main's fragments that is an instance of cls; if none is found, the
        // test fails with the class in the message.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError(cls);
    }

    private void tab(int position) throws Exception {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).select();
        // The condition is already true, so this is a single pass through waitFor after selecting
        // the tab, not a wait for any state.
        waitFor(() -> true);
    }

    private HomeView display() {
        // home_view lives in InfraredHomeFragment; tests index its lines() from 0 to 4.
        return shown(InfraredHomeFragment.class).requireView().findViewById(R.id.home_view);
    }

    private void key(int id) {
        // The keys live in InfraredHomeBottomKey, a fragment separate from the display.
        shown(InfraredHomeBottomKey.class).requireView().findViewById(id).performClick();
    }

    /** One reading in MAX mode (25.3 °C), with its dew point, humidity and ambient temperature. */
    private void reading(int mainTenths) throws Exception {
        // Values are in tenths: 253 shows as 25.3℃, and climate 120, 45, 225 shows as dew 12.0℃,
        // RH 45% and TA 22.5℃.
        gun.status(0, 1, mainTenths, 230);
        gun.climate(120, 45, 225);
        waitFor(() -> true);
    }

    private List<HpInfraredTemp> single() {
        // Readings saved outside a recording session, for this device and account.
        return DBHelper.getDbhpInfraredTempHelper().getAllManualDayData(DEVICE_ID, account.appUserId);
    }

    @Test
    public void opensFromTheDeviceListWakesTheThermometerAndAsksItsParameters() throws Exception {
        connected(null);
        // EMS is a float; rounding it times 100 compares 0.95 as the whole number 95.
        assertEquals(95, Math.round(SPInfraredTemp.Companion.getInstance().getEMS() * 100));
        assertEquals(40, SPInfraredTemp.Companion.getInstance().getWarmH());
    }

    @Test
    public void aLiveReadingShowsOnTheDisplay() throws Exception {
        connected(null);
        gun.status(0b100, 1, 253, -12);
        gun.climate(120, 45, 225);
        waitFor(() -> "25.3℃".equals(display().lines().get(1)));
        assertEquals("SCAN MAX LASER", display().lines().get(0));
        assertEquals("-1.2℃", display().lines().get(2));
        assertEquals("DEW 12.0℃  TA 22.5℃  RH 45%", display().lines().get(3));
        assertEquals("E=0.95", display().lines().get(4));
    }

    @Test
    public void aDewPointAndAmbientBelowZeroKeepTheirSignsShownAndStored() throws Exception {
        connected(null);
        gun.status(0, 1, 253, 230);
        // The negative tenths -34 and -50 must keep their minus sign, both on the display and in
        // the stored single reading.
        gun.climate(-34, 45, -50);
        waitFor(() -> true);
        assertEquals("DEW -3.4℃  TA -5.0℃  RH 45%", display().lines().get(3));
        assertEquals(-3.4f, single().get(0).getDewTemp(), 0.001f);
        assertEquals(-5.0f, single().get(0).getEnvTemp(), 0.001f);
    }

    @Test
    public void eachKeySendsItsCommand() throws Exception {
        connected(null);
        int[] keys = {R.id.tv_wakeup, R.id.iv_laser_lamp, R.id.iv_back_lamp, R.id.iv_flashlight, R.id.iv_mode, R.id.iv_emissivity,
                R.id.iv_up, R.id.iv_down, R.id.tv_c, R.id.tv_f};
        // commands[i] is the third byte that keys[i] must send, so both arrays must keep the same
        // order and length.
        int[] commands = {1, 5, 6, 7, 8, 9, 10, 11, 12, 13};
        for (int i = 0; i < keys.length; i++) {
            key(keys[i]);
            assertArrayEquals(new byte[]{(byte) 0xAB, (byte) 0x81, (byte) commands[i]}, gun.written());
        }
    }

    @Test
    public void aRecordingSessionIsSavedOnStopAndOnRestart() throws Exception {
        connected(null);
        // tv_measure starts a session and sends 2 as the third byte.
        key(R.id.tv_measure);
        assertArrayEquals(new byte[]{(byte) 0xAB, (byte) 0x81, 2}, gun.written());
        reading(253);
        Thread.sleep(50); // a session takes a reading at most every sampling ms
        reading(261);
        // tv_stop sends 3 and saves the session.
        key(R.id.tv_stop);
        assertArrayEquals(new byte[]{(byte) 0xAB, (byte) 0x81, 3}, gun.written());
        List<HpInfraredTemp> days = DBHelper.getDbhpInfraredTempHelper().getAllDayData(DEVICE_ID, account.appUserId);
        assertEquals(1, days.size());
        // The session is looked up by the day's date, and its readings by the session's start
        // time.
        List<HpInfraredTemp> sessions = DBHelper.getDbhpInfraredTempHelper().getTheDayData(DEVICE_ID, account.appUserId, days.get(0).getTimeAllDate());
        assertEquals(1, sessions.size());
        List<HpInfraredTemp> readings = DBHelper.getDbhpInfraredTempHelper().getRecordData(sessions.get(0).getStarTime());
        assertEquals(2, readings.size());
        assertEquals(26.1f, readings.get(1).getTemp(), 0.001f);
        // The session's end time equals the time of its last reading.
        assertEquals(readings.get(1).getCreateTime(), sessions.get(0).getEndTime());
        assertEquals(Float.valueOf(12f), readings.get(0).getDewTemp());

        key(R.id.tv_measure);
        Thread.sleep(50); // a session takes a reading at most every sampling ms
        reading(300);
        // tv_reset, which sends 4, also saves the running session, so the day now holds 2.
        key(R.id.tv_reset);
        assertArrayEquals(new byte[]{(byte) 0xAB, (byte) 0x81, 4}, gun.written());
        assertEquals(2, DBHelper.getDbhpInfraredTempHelper().getTheDayData(DEVICE_ID, account.appUserId, days.get(0).getTimeAllDate()).size());
        // Readings taken during sessions are not stored as single readings.
        assertTrue(single().isEmpty());
    }

    @Test
    public void aReadingOutsideASessionIsSavedAsASingleOne() throws Exception {
        connected(null);
        reading(253);
        assertEquals(1, single().size());
        // A single reading keeps its mode text and its humidity.
        assertEquals("MAX", single().get(0).getTempStatus());
        assertEquals(Integer.valueOf(45), single().get(0).getHumidity());
        gun.status(0b1, 1, 260, 230);
        gun.climate(120, 45, 225);
        waitFor(() -> true);
        // The second status, whose first argument is 0b1, adds no single reading.
        assertEquals(1, single().size());
    }

    @Test
    public void aReadingBeyondTheLimitsSetSoundsTheAlarm() throws Exception {
        connected(null);
        tab(2);
        shown(InfraredSetFragment.class).requireView().findViewById(R.id.tv_alarm).performClick();
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) alarm.findViewById(R.id.et_alarm_high)).setText("30");
        ((EditText) alarm.findViewById(R.id.et_alarm_low)).setText("10");
        alarm.findViewById(R.id.tv_alarm_save).performClick();
        // Pausing and resuming main puts it through its resume path after the limits were saved.
        controller.pause().resume();
        tab(0);
        reading(253);
        // With limits 30 and 10, 25.3 plays no tone, 30.5 plays one and 9.5 plays a second.
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
        reading(305);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        reading(95);
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void singleReadingsAndSessionsAreBrowsedAndASessionOpens() throws Exception {
        connected(null);
        // One single reading (25.3), then one session holding one reading (26.1), fill the two
        // history lists.
        reading(253);
        key(R.id.tv_measure);
        Thread.sleep(50);
        reading(261);
        key(R.id.tv_stop);
        tab(1);
        RecyclerView singles = main.findViewById(R.id.rl_history);
        waitFor(() -> singles.getAdapter() != null && singles.getAdapter().getItemCount() == 1);
        // tv_char switches the history tab from single readings to sessions.
        main.findViewById(R.id.tv_char).performClick();
        waitFor(() -> sessionList() != null && sessionList().findViewHolderForAdapterPosition(1) != null);
        // The session row sits at adapter position 1; clicking it starts RecordDetailActivity.
        sessionList().findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        RecordDetailActivity detail = Robolectric.buildActivity(RecordDetailActivity.class, open).setup().get();
        // The detail lists the session's one reading.
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rl_history)).getAdapter().getItemCount());
    }

    private RecyclerView sessionList() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Matched by simple class name. A fragment without a view yet is skipped, and the null
            // returned then makes the caller's waitFor poll again.
            if (f.getClass().getSimpleName().equals("InfraredDataContinueFragment") && f.getView() != null) {
                return f.requireView().findViewById(R.id.rl_history);
            }
        }
        return null;
    }

    @Test
    public void singleReadingsExportToXlsForSavingOrWechat() throws Exception {
        // Writing the file needs WRITE_EXTERNAL_STORAGE granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        connected(null);
        reading(253);
        tab(1);
        shadowOf(main).clickMenuItem(R.id.img_public_right);
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        share.getContentView().findViewById(com.normevik.modulebase.R.id.tv_share_save).performClick();
        // The save option toasts the written file's path, which ends ".xls".
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith(".xls"));
        Workbook book = Workbook.getWorkbook(new File(ShadowToast.getTextOfLatestToast()));
        // Two rows, with the single reading in row 1: column 2 holds the mode and column 3 the
        // temperature.
        assertEquals(2, book.getSheet(0).getRows());
        assertEquals("25.3℃", book.getSheet(0).getCell(3, 1).getContents());
        assertEquals("MAX", book.getSheet(0).getCell(2, 1).getContents());

        shadowOf(main).clickMenuItem(R.id.img_public_right);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.normevik.modulebase.R.id.tv_share_wechat).performClick();
        // The wechat option starts an ACTION_SEND aimed at the installed package.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
    }

    @Test
    public void settingsSendEmissivityAndShutdownStoreSamplingAndClearRecords() throws Exception {
        connected(null);
        reading(253);
        tab(2);
        InfraredSetFragment settings = shown(InfraredSetFragment.class);
        SeekBar emissivity = settings.requireView().findViewById(R.id.sb_emissivity);
        emissivity.setProgress(70);
        shadowOf(emissivity).getOnSeekBarChangeListener().onStopTrackingTouch(emissivity);
        // Seek bar progress 70 goes out as 80 in the third byte; the gun answers 0x83 and keeps 80
        // as ems.
        assertArrayEquals(new byte[]{(byte) 0xAB, (byte) 0x83, 80}, gun.written());
        assertEquals(0x83, gun.answer());
        assertEquals(80, gun.ems);

        settings.requireView().findViewById(R.id.shut_down).performClick();
        // The shutdown dialog is a fragment tagged "move_data" in the parent fragment manager.
        waitFor(() -> settings.getParentFragmentManager().findFragmentByTag("move_data") != null);
        Fragment shutdown = settings.getParentFragmentManager().findFragmentByTag("move_data");
        ((EditText) shutdown.requireView().findViewById(com.normevik.modulebase.R.id.et_move_data)).setText("15");
        shutdown.requireView().findViewById(com.normevik.modulebase.R.id.tv_move_data_ok).performClick();
        // The typed 15 is sent as the third byte and stored as shutDown.
        assertArrayEquals(new byte[]{(byte) 0xAB, (byte) 0x84, 15}, gun.written());
        assertEquals(15, SPInfraredTemp.Companion.getInstance().getShutDown());

        SeekBar sampling = settings.requireView().findViewById(R.id.sb_sampling);
        sampling.setProgress(12);
        shadowOf(sampling).getOnSeekBarChangeListener().onStopTrackingTouch(sampling);
        // Sampling is only stored in SPInfraredTemp; no bytes are checked for it.
        assertEquals(12, SPInfraredTemp.Companion.getInstance().getSampling());

        settings.requireView().findViewById(R.id.tv_clear_cache).performClick();
        waitFor(() -> settings.getParentFragmentManager().findFragmentByTag("hint") != null);
        settings.getParentFragmentManager().findFragmentByTag("hint").requireView()
                .findViewById(com.normevik.modulebase.R.id.tv_hint_ok).performClick();
        // The OK empties the single readings, including the one taken at the start.
        assertTrue(single().isEmpty());
    }

    @Test
    public void settingsRenameAndRemoveTheDeviceAndItsShortcutOpensIt() throws Exception {
        connected(null);
        tab(2);
        InfraredSetFragment settings = shown(InfraredSetFragment.class);
        // tv_hss pins one shortcut whose intent carries the device id.
        settings.requireView().findViewById(R.id.tv_hss).performClick();
        List<ShortcutInfo> pinned = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent shortcut = pinned.get(0).getIntent();
        assertEquals(DEVICE_ID, shortcut.getLongExtra("device_id", 0));

        settings.requireView().findViewById(R.id.tv_mac).performClick();
        waitFor(() -> settings.getParentFragmentManager().findFragmentByTag("move_data") != null);
        Fragment rename = settings.getParentFragmentManager().findFragmentByTag("move_data");
        ((EditText) rename.requireView().findViewById(com.normevik.modulebase.R.id.et_move_data)).setText("Kitchen gun");
        rename.requireView().findViewById(com.normevik.modulebase.R.id.tv_move_data_ok).performClick();
        waitFor(() -> "Kitchen gun".equals(DBHelper.getInstance().findDevice(DEVICE_ID).getDeviceName()));
        assertEquals("Kitchen gun", server.devices.get(0).get("deviceName"));

        settings.requireView().findViewById(R.id.tv_remove_device).performClick();
        // Unlike the other dialogs here, this hint sits in the child fragment manager, and its
        // cancel slot confirms the removal.
        waitFor(() -> settings.getChildFragmentManager().findFragmentByTag("hint") != null);
        settings.getChildFragmentManager().findFragmentByTag("hint").requireView()
                .findViewById(com.normevik.modulebase.R.id.tv_hint_cancel).performClick();
        waitFor(() -> DBHelper.getInstance().findDevice(DEVICE_ID) == null);
        assertEquals(0, server.devices.size());

        controller.pause().stop().destroy();
        // The removed device is written back to the local database with the gun's mac, so the
        // shortcut has a device to open.
        DBHelper.getInstance().addDevice(new com.google.gson.Gson().fromJson("{\"deviceId\":" + DEVICE_ID + ",\"type\":23,\"deviceName\":\"IR gun\",\"mac\":\"" + gun.mac + "\"}",
                com.normevik.greendaolib.bean.Device.class));
        // The shortcut's intent alone must bring the screen through the whole connected()
        // exchange.
        connected(shortcut);
    }
}
