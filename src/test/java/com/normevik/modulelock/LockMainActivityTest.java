/*
 * Exercises the smart lock's main screen, fingerprint enrolment, share card, unlock and alarm
 * logs, and the random-digit screen. It runs under Robolectric with a stub SmartLockDevice and the
 * stub server from AppTestBase. LockMainActivity serves several pages: tests open it from Home,
 * then build further instances from the intents it starts or from a "page" extra. Enrolment tests
 * feed the lock's add-key reports through reports(). They then read the enrolment screen's title,
 * toasts, finishing state and the next intent it starts. LockDevice is reached through static
 * calls, so each test clears it first, and the disconnect checks expect getInstance to be null
 * again.
 */
package com.normevik.modulelock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.normevik.elink.AppTestBase;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.modulelock.activity.LockRandomActivity;
import com.normevik.modulelock.activity.fingerprint.AddLockKeyFingerprintNextActivity;
import com.normevik.modulelock.activity.fingerprint.AddLockKeyFingerprintOkActivity;
import com.normevik.modulelock.ble.LockDevice;
import com.normevik.modulelock.ble.LockKeyBean;
import com.normevik.modulelock.config.LockConfig;
import com.normevik.stubs.AppServer;
import com.normevik.stubs.SmartLockDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class LockMainActivityTest extends AppTestBase {
    private static final long DEVICE_ID = 2700;
    private final SmartLockDevice lock = new SmartLockDevice("C4:00:00:00:00:27");
    private AppServer.Account account;
    private ActivityController<LockMainActivity> controller;

    @Before
    public void signedIn() {
        account = signedIn("ann", "Ann");
        bluetoothReady();
        // Clears whatever lock a previous test left behind, since static state outlives a single
        // test in the same JVM.
        LockDevice.clear();
    }

    @After
    public void closeScreen() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The lock opened from Home and connected. */
    private LockMainActivity connected() throws Exception {
        // Binding, advertising, opening, waiting for the connection request and accepting must
        // happen in this order; the add-fingerprint button turning enabled is the sign that the
        // screen saw the connection.
        deviceBound(account.appUserId, DEVICE_ID, DeviceTypeUtils.LOCK, "Front door", lock.mac);
        lock.advertise();
        controller = openFromHome(LockMainActivity.class);
        LockMainActivity main = controller.get();
        waitFor(lock::connectionAsked);
        lock.accept();
        waitFor(() -> main.findViewById(R.id.btn_lock_add_fingerprint).isEnabled());
        return main;
    }

    /** The lock opened from Home and connected: the fingerprint screen it opens, set up. */
    private AddLockKeyFingerprintNextActivity addFingerprint() throws Exception {
        LockMainActivity main = connected();
        main.findViewById(R.id.btn_lock_add_fingerprint).performClick();
        AddLockKeyFingerprintNextActivity add = Robolectric.buildActivity(AddLockKeyFingerprintNextActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Idling runs the enrolment start-up work posted by setup before any report is fed in.
        shadowOf(Looper.getMainLooper()).idle();
        return add;
    }

    /** The lock's report on the key being added, as the app has it. */
    private void reports(int type, int keyType, int user, int num, int state) {
        // The arguments go to the stub lock unchanged, in the order type, key type, user, number,
        // state.
        lock.addingKey(type, keyType, user, num, state);
        // The report is handled on the main looper, so idling is needed before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(AddLockKeyFingerprintNextActivity add) {
        return ((TextView) add.findViewById(R.id.tv_add_lock_key_title)).getText().toString();
    }

    @Test
    public void aFingerprintIsEnrolledStepByStepAndTheOkScreenShowsItsUser() throws Exception {
        AddLockKeyFingerprintNextActivity add = addFingerprint();
        // The first report sets the title, a later report changes it and hides the hint, and a
        // report with a different key type leaves that title in place.
        reports(2, 1, 0, 0, 1);
        assertEquals("请录入指纹", title(add));
        reports(2, 1, 0, 255, 2);
        assertEquals("请变换手指部位", title(add));
        assertEquals(View.INVISIBLE, add.findViewById(R.id.tv_add_lock_key_hint).getVisibility());
        reports(2, 2, 0, 255, 1);
        assertEquals("请变换手指部位", title(add));
        // A report of type 0 carrying user 7 ends the enrolment: the screen starts the OK screen
        // with a LockKeyBean whose user id is 7, then finishes.
        reports(0, 1, 7, 0, 0);
        Intent ok = shadowOf(add).getNextStartedActivity();
        assertEquals(AddLockKeyFingerprintOkActivity.class.getName(), ok.getComponent().getClassName());
        assertEquals(7, ((LockKeyBean) ok.getSerializableExtra(LockConfig.LOCK_KEY_DATA)).getUserId());
        assertEquals(true, add.isFinishing());
    }

    @Test
    public void aFailureATimeoutOrADisconnectEndsTheEnrolmentAndATimeoutDeletesThePartialUser() throws Exception {
        AddLockKeyFingerprintNextActivity add = addFingerprint();
        // A type-1 report ends enrolment with the add-failure toast.
        reports(1, 1, 0, 0, 0);
        assertEquals(add.getString(R.string.smart_door_lock_add_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(true, add.isFinishing());

        LockMainActivity main = controller.get();
        main.findViewById(R.id.btn_lock_add_fingerprint).performClick();
        AddLockKeyFingerprintNextActivity timedOut = Robolectric.buildActivity(AddLockKeyFingerprintNextActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Idling 32 seconds runs the screen past its wait; the dialog that then appears is
        // confirmed, and the lock receives the bytes checked below before the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.normevik.modulebase.R.id.tv_hint_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new byte[]{(byte) 0xA6, 0x03, 1, 0, 0}, lock.written());
        assertEquals(true, timedOut.isFinishing());

        main.findViewById(R.id.btn_lock_add_fingerprint).performClick();
        AddLockKeyFingerprintNextActivity cut = Robolectric.buildActivity(AddLockKeyFingerprintNextActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Cutting the link mid-enrolment gives the disconnect toast and closes the enrolment
        // screen.
        lock.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(add.getString(R.string.lock_connect_disconnect), ShadowToast.getTextOfLatestToast());
        assertEquals(true, cut.isFinishing());
    }

    /** The lock screen shows the lock disconnected, and has let it go. */
    private static void hearsTheDisconnect(LockMainActivity main) {
        // Idle first, so the disconnect reaches the screen's labels and button.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.lock_connect_disconnect), text(main, R.id.tv_lock_state));
        assertEquals(false, main.findViewById(R.id.btn_lock_add_fingerprint).isEnabled());
        assertEquals(null, LockDevice.getInstance());
    }

    @Test
    public void theLockScreenOpenedAgainWhileTheLockIsConnectedShowsItAndHearsItsDisconnect() throws Exception {
        connected();
        controller.pause().stop().destroy();
        // The lock stays connected while the screen is closed and reopened, so no new advertise or
        // accept is needed; the button turns enabled from the existing connection alone.
        controller = openFromHome(LockMainActivity.class);
        LockMainActivity again = controller.get();
        waitFor(() -> again.findViewById(R.id.btn_lock_add_fingerprint).isEnabled());
        assertEquals(again.getString(R.string.lock_connected), text(again, R.id.tv_lock_state));
        lock.disconnect();
        hearsTheDisconnect(again);
    }

    @Test
    public void aClosedEnrolmentScreenLeavesTheLockScreenHearingTheLock() throws Exception {
        LockMainActivity main = connected();
        main.findViewById(R.id.btn_lock_add_fingerprint).performClick();
        // The enrolment screen is built and destroyed; the lock screen beneath it must still
        // receive the disconnect afterwards.
        Robolectric.buildActivity(AddLockKeyFingerprintNextActivity.class, shadowOf(main).getNextStartedActivity()).setup().pause().stop().destroy();
        lock.disconnect();
        hearsTheDisconnect(main);
    }

    @Test
    public void shareAKeyAsksWhomItIsForAndItsCardGreetsThem() throws Exception {
        // Sharing needs no connection, so the lock is bound but never advertised.
        deviceBound(account.appUserId, DEVICE_ID, DeviceTypeUtils.LOCK, "Front door", lock.mac);
        controller = openFromHome(LockMainActivity.class);
        LockMainActivity main = controller.get();
        main.findViewById(R.id.btn_lock_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog whom = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) whom.findViewById(com.normevik.modulebase.R.id.et_move_data)).setText("Bo");
        whom.findViewById(com.normevik.modulebase.R.id.tv_move_data_ok).performClick();
        // Confirming the name starts another LockMainActivity that shows the share card for that
        // person.
        ActivityController<LockMainActivity> card = Robolectric.buildActivity(LockMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertEquals("Hi，Bo", text(card.get(), R.id.tv_lock_share_people_name));
        // With no start or stop time in the intent, the card shows the permanent validity text.
        assertEquals("有效期:永久有效", text(card.get(), R.id.tv_lock_share_time));
        card.pause().stop().destroy();
    }

    private LockMainActivity page(Intent extras) {
        deviceBound(account.appUserId, DEVICE_ID, DeviceTypeUtils.LOCK, "Front door", lock.mac);
        // Adds the device id to the given extras and builds the screen directly, skipping Home.
        controller = Robolectric.buildActivity(LockMainActivity.class, extras.putExtra("device_id", DEVICE_ID)).setup();
        return controller.get();
    }

    private static String text(LockMainActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aKeysShareCardShowsItsValidityAndGoesToWechatOrThePicturesAfterThePermission() throws Exception {
        // Registering a package under this name lets the share button find it and start an intent
        // aimed at it.
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // The stop time is 86_400_000 ms after the start time (one day), and a dated card shows
        // its validity on two lines.
        LockMainActivity dated = page(new Intent().putExtra("page", LockMainActivity.PAGE_SHARE).putExtra("startTime", 1_700_000_000_000L)
                .putExtra("stopTime", 1_700_086_400_000L).putExtra("shareName", "Bo"));
        assertEquals("Hi，Bo", text(dated, R.id.tv_lock_share_people_name));
        assertEquals(2, text(dated, R.id.tv_lock_share_time).split("\n").length);
        dated.findViewById(R.id.tv_lock_share_wechat).performClick();
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
        dated.findViewById(R.id.tv_lock_share_download).performClick();
        // Before permission nothing is saved; listFiles returns null when the directory does not
        // exist, which counts as zero.
        java.io.File[] none = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(0, none == null ? 0 : none.length);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // The first fragment is the share card; the denied result is passed straight to it, and
        // with the rationale flag set it ends up holding no child fragment.
        androidx.fragment.app.Fragment card = dated.getSupportFragmentManager().getFragments().get(0);
        card.onRequestPermissionsResult(101, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, card.getChildFragmentManager().getFragments().size());
        // Once the permission is granted, a second tap saves one picture and shows the success
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dated.findViewById(R.id.tv_lock_share_download).performClick();
        assertEquals(dated.getString(R.string.lock_operation_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).listFiles().length);
        controller.pause().stop().destroy();

        LockMainActivity permanent = page(new Intent().putExtra("page", LockMainActivity.PAGE_SHARE));
        assertEquals("有效期:永久有效", text(permanent, R.id.tv_lock_share_time));
        permanent.findViewById(R.id.img_lock_share_close).performClick();
        assertEquals(true, permanent.isFinishing());
    }

    @Test
    public void theUnlockLogGroupsTheLocksUnlocksByDayAndTheAlarmLogIsEmpty() throws Exception {
        long day = 1_700_000_000_000L;
        // Three unlocks: two on one day a minute apart, and one exactly a day later.
        for (long time : new long[]{day, day + 60_000, day + 86_400_000}) {
            account.lockRecord.add(new Gson().fromJson("{\"deviceId\":" + DEVICE_ID + ",\"appUserId\":" + account.appUserId
                    + ",\"recordType\":0,\"unlockType\":0,\"keyName\":\"Ann's thumb\",\"createTime\":" + time + "}", JsonObject.class));
        }
        deviceBound(account.appUserId, DEVICE_ID, DeviceTypeUtils.LOCK, "Front door", lock.mac);
        controller = openFromHome(LockMainActivity.class);
        LockMainActivity main = controller.get();
        main.findViewById(R.id.btn_lock_unlock_log).performClick();
        ActivityController<LockMainActivity> unlocks = Robolectric.buildActivity(LockMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        androidx.recyclerview.widget.RecyclerView rows = unlocks.get().findViewById(R.id.rv_lock_log);
        // Five rows: three unlock entries plus two day headers.
        assertEquals(5, rows.getAdapter().getItemCount());
        // RecyclerView makes view holders only during layout, so the list is measured and laid out
        // by hand before position 1 is read, which is the first entry under the first header.
        rows.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 600, 2000);
        View entry = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(List.of("Ann's thumb", "Unlocked with a fingerprint"), List.of(((TextView) entry.findViewById(R.id.tv_lock_log_name)).getText()
                .toString(), ((TextView) entry.findViewById(R.id.tv_lock_log_type)).getText().toString()));
        unlocks.pause().stop().destroy();

        main.findViewById(R.id.btn_lock_alarm_log).performClick();
        ActivityController<LockMainActivity> alarms = Robolectric.buildActivity(LockMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // No alarm records exist for this account, so the empty view shows and the list is hidden.
        assertEquals(View.VISIBLE, alarms.get().findViewById(R.id.tv_lock_no_data).getVisibility());
        assertEquals(View.GONE, alarms.get().findViewById(R.id.rv_lock_log).getVisibility());
        alarms.pause().stop().destroy();
    }

    @Test
    public void randomDigitsAreSetAtOnceOrScrolledToAndEachChanges() {
        LockRandomActivity random = Robolectric.buildActivity(LockRandomActivity.class).setup().get();
        TextView first = random.findViewById(R.id.rnv_1);
        // btn_set puts a digit in place at once, and the digit is not 0.
        random.findViewById(R.id.btn_set).performClick();
        String set = first.getText().toString();
        assertEquals(false, "0".equals(set));
        // btn_random changes nothing right away; the digit changes only after a second of looper
        // time, so the change is animated.
        random.findViewById(R.id.btn_random).performClick();
        assertEquals(set, first.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(false, set.equals(first.getText().toString()));
    }
}
