/*
 * Tests the oximeter module: the main activity opened from Home, its home, records and settings
 * tabs, the share card and the record chooser. An oximeter stub talks to the app over test
 * Bluetooth, and the stub server holds the account. Before each test, "ann" is signed in, oximeter
 * 500 is bound with the stub's MAC and Bluetooth is made ready. Most tests then call connected(),
 * which sets main and leaves the home tab showing the connected state. Readings, errors and set
 * results are pushed from the stub and checked on screen, in toasts, in the database and in what
 * the server received.
 */
package com.callatro.moduleblebloodoxygen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.callatro.moduleblebloodoxygen.activity.BleBloodOxygenMainActivity;
import com.callatro.moduleblebloodoxygen.activity.BleBloodOxygenShareActivity;
import com.callatro.moduleblebloodoxygen.activity.BleBloodOxygenShareSelectActivity;
import com.callatro.moduleblebloodoxygen.fragment.BleBloodOxygenHomeFragment;
import com.callatro.moduleblebloodoxygen.fragment.BleBloodOxygenRecordFragment;
import com.callatro.moduleblebloodoxygen.fragment.BleBloodOxygenSettingFragment;
import com.callatro.moduleblebloodoxygen.util.SPBleBloodOxygen;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.normevik.elink.AppTestBase;
import com.normevik.elink.activity.main.MainActivity;
import com.normevik.greendaolib.bean.BleBloodOxygenRecord;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.stubs.AppServer;
import com.normevik.stubs.Gallery;
import com.normevik.stubs.OximeterDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

public class BleBloodOxygenMainActivityTest extends AppTestBase {
    private static final long DEVICE_ID = 500;
    /**
     * The stub's MAC is the one bound to device 500, so the app connects to this stub.
     */
    private final OximeterDevice oximeter = new OximeterDevice("C4:00:00:00:00:22");
    private AppServer.Account account;
    private ActivityController<BleBloodOxygenMainActivity> controller;
    private BleBloodOxygenMainActivity main;

    @Before
    public void oximeterBound() {
        account = signedIn("ann", "Ann");
        deviceBound(account.appUserId, DEVICE_ID, DeviceTypeUtils.OXIMETER, "Finger oximeter", oximeter.mac);
        bluetoothReady();
    }

    @After
    public void closeScreen() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Opened from Home, found, connected. */
    private void connected() throws Exception {
        // Connecting runs in order: advertise, open from Home, wait until the app asks to connect,
        // accept, then wait until the home label reads connected. main is set by the time the last
        // wait reads the home fragment.
        oximeter.advertise();
        controller = openFromHome(BleBloodOxygenMainActivity.class);
        main = controller.get();
        waitFor(oximeter::connectionAsked);
        oximeter.accept();
        waitFor(() -> main.getString(R.string.oximeter_connected).equals(text(home(), R.id.tv_ble_state)));
    }

    /**
     * Selects the tab at that position and returns the first top-level fragment of the given
     * class. In these tests, 1 is the records tab and 2 is the settings tab. Throws if no such
     * fragment is attached.
     */
    private <T extends Fragment> T tab(int position, Class<T> cls) throws Exception {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        tabs.getTabAt(position).select();
        waitFor(() -> true);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError(cls);
    }

    /**
     * Returns the first attached home fragment, looked up again on every call so each check sees
     * the current instance.
     */
    private BleBloodOxygenHomeFragment home() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof BleBloodOxygenHomeFragment) return (BleBloodOxygenHomeFragment) f;
        throw new AssertionError();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    /**
     * Builds a record for the account with the given member, time, SpO2 and pulse, using fixed PI
     * 3.5 and RR 15. It is written to the database and returned so a test can compare its id
     * later.
     */
    private BleBloodOxygenRecord stored(long subUserId, long stamp, int spo2, int pr) {
        BleBloodOxygenRecord record = new BleBloodOxygenRecord();
        record.setAppUserId(account.appUserId);
        record.setSubUserId(subUserId);
        record.setStamp(stamp);
        record.setSpo2(spo2);
        record.setPr(pr);
        record.setPi(3.5f);
        record.setRr(15f);
        DBHelper.getBleBloodOxygenHelper().add(record);
        return record;
    }

    /**
     * Looks up the main user's id in the database each time it is called.
     */
    private long ann() {
        return DBHelper.getInstance().findUserMain().getSubUserId();
    }

    @Test
    public void opensFromTheDeviceListConnectsAndAsksTheVersion() throws Exception {
        connected();
        assertEquals("Finger oximeter", text(home(), R.id.tv_device_name));
        // Once connected, the bytes written to the stub must be exactly these two.
        assertArrayEquals(new byte[]{(byte) 0xA7, (byte) 0x84}, oximeter.written());
        // The version the stub reports must end up on the device's database record.
        oximeter.version("V1.2");
        waitFor(() -> "V1.2".equals(DBHelper.getInstance().findDevice(DEVICE_ID).getVersion()));
    }

    @Test
    public void aLiveReadingShowsItsValuesRatingBatteryAndPleth() throws Exception {
        connected();
        // The test expects the second to sixth numbers to show as SpO2 97, pulse 72, PI "2.5" from
        // 25, battery "85%" from 85, and RR "16.0" from 160. PI and RR are shown at one tenth of
        // the value sent.
        oximeter.reading(0, 97, 72, 25, 85, 160, 500, 100, 1);
        waitFor(() -> "97".equals(text(home(), R.id.tv_oxygen_num)));
        assertEquals(main.getString(R.string.oximeter_normal), text(home(), R.id.tv_oxygen_eva));
        assertEquals("2.5", text(home(), R.id.tv_perfusion_num));
        assertEquals("72", text(home(), R.id.tv_heart_num));
        assertEquals("16.0", text(home(), R.id.tv_breathe_num));
        assertEquals("85%", text(home(), R.id.tv_battery));
        assertEquals(main.getString(R.string.oximeter_testing), text(home(), R.id.tv_ble_state));
        // Counts the bars whose drawable shares the "on" resource's constant state. A reading of
        // 97 must light exactly seven.
        LinearLayout bars = home().requireView().findViewById(R.id.linear_oxygen);
        Drawable.ConstantState on = main.getDrawable(R.drawable.ble_bloodoxygen_drawable_oxygen_on).getConstantState();
        int lit = 0;
        for (int i = 0; i < bars.getChildCount(); i++) if (((ImageView) bars.getChildAt(i)).getDrawable().getConstantState() == on) lit++;
        assertEquals(7, lit);
        // Each pair is an SpO2 value and its expected rating: 92 is mild, 85 moderate and 75
        // severe. Each value is awaited on screen before its rating is read.
        int[][] ratings = {{92, R.string.oximeter_mild_hypoxia}, {85, R.string.oximeter_moderate_hypoxia}, {75, R.string.oximeter_severe_hypoxia}};
        for (int[] rating : ratings) {
            oximeter.reading(0, rating[0], 72, 25, 85, 160, 500, 100, 1);
            waitFor(() -> String.valueOf(rating[0]).equals(text(home(), R.id.tv_oxygen_num)));
            assertEquals(main.getString(rating[1]), text(home(), R.id.tv_oxygen_eva));
        }
    }

    @Test
    public void aFinishedMeasurementIsStoredAndUploadedOnce() throws Exception {
        connected();
        // A reading followed by an all-zero one (battery aside) ends the measurement. The stored
        // record takes PI 3.0 from 30 and RR 15.0 from 150, and exactly one upload must reach the
        // server.
        oximeter.reading(0, 98, 70, 30, 85, 150, 500, 100, 1);
        oximeter.reading(0, 0, 0, 0, 85, 0, 0, 0, 0);
        waitFor(() -> account.bloodOxygen.size() == 1);
        BleBloodOxygenRecord record = DBHelper.getBleBloodOxygenHelper().getListDesc(ann()).get(0);
        assertEquals(98, record.getSpo2());
        assertEquals(3.0f, record.getPi(), 0f);
        assertEquals(15.0f, record.getRr(), 0f);
        JsonObject sent = account.bloodOxygen.get(0);
        assertEquals(98, sent.get("spo2").getAsInt());
        assertEquals(DEVICE_ID, sent.get("deviceId").getAsLong());
        // A reading with 255 first must neither store a second record nor keep the value shown:
        // the SpO2 label reads "--".
        oximeter.reading(255, 0, 0, 0, 85, 0, 0, 0, 0);
        waitFor(() -> true);
        assertEquals(1, DBHelper.getBleBloodOxygenHelper().getListDesc(ann()).size());
        assertEquals("--", text(home(), R.id.tv_oxygen_num));
    }

    @Test
    public void deviceMessagesAreToasted() throws Exception {
        connected();
        // Error codes 0 to 3 map to these strings in order. Each toast is awaited before the next
        // code is sent, so the latest toast belongs to that code.
        int[] errors = {R.string.oximeter_spo2_unstable, R.string.oximeter_pr_unstable, R.string.oximeter_test_error, R.string.oximeter_device_low_power};
        for (int code = 0; code < errors.length; code++) {
            oximeter.error(code);
            int expected = errors[code];
            waitFor(() -> main.getString(expected).equals(ShadowToast.getTextOfLatestToast()));
        }
        // A set result of 0 must toast success and 1 must toast failure.
        oximeter.setResult(0);
        waitFor(() -> main.getString(R.string.oximeter_set_success).equals(ShadowToast.getTextOfLatestToast()));
        oximeter.setResult(1);
        waitFor(() -> main.getString(R.string.oximeter_set_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theDrawerSwitchesTheMemberAndAddsOneUpToEight() throws Exception {
        // Bob (901) is added before connecting, so the drawer lists Ann at position 0, Bob at 1
        // and the add entry at 2.
        User bob = new com.google.gson.Gson().fromJson("{\"subUserId\":901,\"appUserId\":" + account.appUserId + ",\"nickname\":\"Bob\",\"sex\":1,\"birthday\":\"1990-01-01\"}", User.class);
        DBHelper.getInstance().addUser(bob);
        connected();
        home().requireView().findViewById(R.id.head_pic).performClick();
        RecyclerView menu = main.findViewById(R.id.rv_menu_user);
        waitFor(() -> menu.findViewHolderForAdapterPosition(2) != null);
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(901, SPBleBloodOxygen.INSTANCE.getSubUserId());
        waitFor(() -> menu.findViewHolderForAdapterPosition(2) != null);
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(AppStart.ACTION_ADD_FAMILY_PEOPLE, shadowOf(main).getNextStartedActivity().getAction());
        // Six more users bring the total to eight (Ann, Bob, 910 to 915). Tapping add must then
        // toast the limit and start nothing.
        for (int i = 0; i < 6; i++) {
            DBHelper.getInstance().addUser(new com.google.gson.Gson().fromJson("{\"subUserId\":" + (910 + i) + ",\"sex\":1}", User.class));
        }
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(main.getString(R.string.user_data_add_eight_user), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void historyShowsADaysRecordsAsAListAndAsCharts() throws Exception {
        // Two records from today, one minute apart, give three list items. Position 1 holds the
        // newer record, 93, which must be drawn in red.
        long today = Calendar.getInstance().getTimeInMillis();
        stored(ann(), today - 60_000, 97, 70);
        stored(ann(), today, 93, 130);
        connected();
        BleBloodOxygenRecordFragment records = tab(1, BleBloodOxygenRecordFragment.class);
        RecyclerView list = records.requireView().findViewById(R.id.rv_data);
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        assertEquals(3, list.getAdapter().getItemCount());
        TextView newest = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_text_2);
        assertEquals("93", newest.getText().toString());
        assertEquals(main.getColor(R.color.bleBloodOxygenColorRed), newest.getCurrentTextColor());
        // Switching to the line view must fill rv_line with three items as well.
        records.requireView().findViewById(R.id.tv_line).performClick();
        RecyclerView charts = records.requireView().findViewById(R.id.rv_line);
        waitFor(() -> charts.getAdapter() != null && charts.getAdapter().getItemCount() == 3);
    }

    /** The arrow tapped twice: the calendar opens to the whole month (300dp), then closes to its week (105dp). */
    private static void theArrowOpensAndClosesTheMonth(android.view.View screen) {
        // Heights are compared in pixels, dp times density, with 1 px of tolerance. At density 2.0
        // the open height is 600 px. Each click is followed by 500 ms of looper time so the change
        // can finish.
        android.view.View calendar = screen.findViewById(R.id.cons_calendar);
        float dp = screen.getResources().getDisplayMetrics().density;
        screen.findViewById(R.id.cons_arrow).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(300 * dp, calendar.getLayoutParams().height, 1);
        screen.findViewById(R.id.cons_arrow).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(105 * dp, calendar.getLayoutParams().height, 1);
    }

    @Test
    public void theCalendarArrowOpensTheMonthOnTheRecordsAndInTheChooser() throws Exception {
        stored(ann(), System.currentTimeMillis(), 97, 70);
        connected();
        BleBloodOxygenRecordFragment records = tab(1, BleBloodOxygenRecordFragment.class);
        theArrowOpensAndClosesTheMonth(records.requireView());
        // The same calendar check runs on the chooser, which is reached through the share card's
        // tv_other. Its decor view holds the same ids.
        records.requireView().findViewById(R.id.iv_share).performClick();
        BleBloodOxygenShareActivity share = Robolectric.buildActivity(BleBloodOxygenShareActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        share.findViewById(R.id.tv_other).performClick();
        theArrowOpensAndClosesTheMonth(Robolectric.buildActivity(BleBloodOxygenShareSelectActivity.class,
                shadowOf(share).getNextStartedActivity()).setup().get().getWindow().getDecorView());
    }

    @Test
    @Config(shadows = Gallery.class)
    public void aRecordIsSharedToWechatOrSavedAndAnotherCanBeChosen() throws Exception {
        // Gallery.images is static, so it is cleared first to drop images left by earlier tests.
        Gallery.images.clear();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        long now = System.currentTimeMillis();
        BleBloodOxygenRecord older = stored(ann(), now - 60_000, 91, 70);
        stored(ann(), now, 97, 70);
        connected();
        // The share card opens on the newest record (97). In the chooser, position 2 is the older
        // record, whose id must come back as "dataId".
        tab(1, BleBloodOxygenRecordFragment.class).requireView().findViewById(R.id.iv_share).performClick();
        BleBloodOxygenShareActivity share = Robolectric.buildActivity(BleBloodOxygenShareActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("97", ((TextView) share.findViewById(R.id.tv_oxygen_num)).getText().toString());

        share.findViewById(R.id.tv_other).performClick();
        Intent choose = shadowOf(share).getNextStartedActivity();
        BleBloodOxygenShareSelectActivity select = Robolectric.buildActivity(BleBloodOxygenShareSelectActivity.class, choose).setup().get();
        RecyclerView day = select.findViewById(R.id.rv_data);
        waitFor(() -> day.findViewHolderForAdapterPosition(2) != null);
        day.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(older.getId(), shadowOf(select).getResultIntent().getLongExtra("dataId", 0));
        // The chooser's result is handed to the share card by hand, and the card must then show
        // the older value, 91.
        shadowOf(share).receiveResult(choose, android.app.Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("91", ((TextView) share.findViewById(R.id.tv_oxygen_num)).getText().toString());

        // The send intent must be aimed at the installed package. Saving must toast and add one
        // non-empty image to Gallery.
        share.findViewById(R.id.iv_wechat).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        share.findViewById(R.id.iv_download).performClick();
        assertEquals(share.getString(R.string.oximeter_save_photo), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Gallery.images.size());
        assertTrue(Gallery.images.get(0).length() > 0);
    }

    @Test
    public void settingsRenameAndRemoveTheDeviceAndStoreTheSwitches() throws Exception {
        connected();
        BleBloodOxygenSettingFragment settings = tab(2, BleBloodOxygenSettingFragment.class);
        // The rename is awaited in the database and then checked on the server.
        settings.requireView().findViewById(R.id.cons_device).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_text)).setText("Bedside");
        rename.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> "Bedside".equals(DBHelper.getInstance().findDevice(DEVICE_ID).getDeviceName()));
        assertEquals("Bedside", server.devices.get(0).get("deviceName"));

        // One click on each switch must leave both stored values true.
        settings.requireView().findViewById(R.id.sw_alert).performClick();
        settings.requireView().findViewById(R.id.sw_auto_shutdown).performClick();
        assertTrue(SPBleBloodOxygen.INSTANCE.getAlert() && SPBleBloodOxygen.INSTANCE.getAutoShutdown());

        // Six taps on the version row must show a toast that contains "CID".
        for (int i = 0; i < 6; i++) settings.requireView().findViewById(R.id.cons_version).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("CID"));

        // Removal follows the same hint flow as the anemometer settings test, but here the
        // fragment is left in place. The device must leave the database and the server, and the
        // main screen must start.
        settings.requireView().findViewById(R.id.cons_remove_device).performClick();
        waitFor(() -> settings.getParentFragmentManager().findFragmentByTag("hint") != null);
        settings.getParentFragmentManager().findFragmentByTag("hint").requireView()
                .findViewById(com.normevik.modulebase.R.id.tv_hint_cancel).performClick();
        waitFor(() -> DBHelper.getInstance().findDevice(DEVICE_ID) == null);
        assertEquals(0, server.devices.size());
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
