/*
 * Tests the Wi-Fi body fat scale's personal centre (MeActivity) and the share card and device-code
 * screens reached from it, for the account "ann" on the stub server. Most tests build MeActivity
 * directly with page(). Its "AcToSFg" extra decides which fragment fills me_fl: 400 is the member
 * page, 401 to 403 are the unit, theme and reminder settings, and 404 and 405 are the user form.
 * The single controller field holds one screen at a time, so a test destroys the current screen
 * before it opens the next, and closeScreen tears down whichever one is left. The nickname and
 * picker helpers come from BodyFatMainActivityTest.
 */
package cn.net.zalvotia.wifibodyfatscale;

import static cn.net.zalvotia.modulebodyfatscale.BodyFatMainActivityTest.nickname;
import static cn.net.zalvotia.modulebodyfatscale.BodyFatMainActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.normevik.elink.AppTestBase;
import com.normevik.greendaolib.bean.BodyFatRecord;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.stubs.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import cn.net.zalvotia.wifibodyfatscale.Activity.MeActivity;
import cn.net.zalvotia.wifibodyfatscale.Activity.SNCodeActivity;
import cn.net.zalvotia.wifibodyfatscale.Activity.ShareActivity;
import cn.net.zalvotia.wifibodyfatscale.Util.WifiSPbodyfat;

public class MeActivityTest extends AppTestBase {
    /**
     * This id goes into every intent and is checked against WifiSPbodyfat and against the stored
     * alarm.
     */
    private static final long DEVICE_ID = 900;
    private AppServer.Account account;
    private ActivityController<?> controller;

    @Before
    public void signedIn() {
        // The account is kept so tests can read and add to the users list that the stub server
        // holds.
        account = signedIn("ann", "Ann");
    }

    @After
    public void closeScreen() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The personal centre on that page, for the scale. */
    private MeActivity page(int acToSFg) {
        // The activity is built straight from extras, not reached from Home. setup() takes it
        // through create, start and resume, and the main looper is then idled so posted work runs
        // before the fragment is read.
        ActivityController<MeActivity> page = Robolectric.buildActivity(MeActivity.class,
                new Intent().putExtra("device_id", DEVICE_ID).putExtra("AcToSFg", acToSFg)).setup();
        // The controller is stored so that closeScreen, or the next page() call's caller, can
        // destroy it.
        controller = page;
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return page.get();
    }

    private static String shown(MeActivity me) {
        // Compares the fragment in me_fl by its simple class name, as the test's page list does.
        return me.getSupportFragmentManager().findFragmentById(R.id.me_fl).getClass().getSimpleName();
    }

    /**
     * Copies Ann's server map so every other field matches, then overrides the id (7000), userFlag
     * (0) and nickname. The new user is added to the account and, after a Gson round trip into
     * User, to the database. Calling this twice would add id 7000 twice.
     */
    private long member(String nickname) {
        Map<String, Object> user = new java.util.HashMap<>(account.users.get(0));
        user.put("subUserId", 7000L);
        user.put("userFlag", 0);
        user.put("nickname", nickname);
        account.users.add(user);
        DBHelper.getInstance().addUser(new Gson().fromJson(new Gson().toJson(user), User.class));
        return 7000;
    }

    @Test
    public void thePersonalCentreOpensFromHomeOnTheMembersPageAndEachPageOpens() throws Exception {
        // Binds device 900 as a Wi-Fi scale so that opening from Home leaves 900 stored as the
        // current device, which is checked below.
        deviceBound(account.appUserId, DEVICE_ID, DeviceTypeUtils.WIFI_SCALE, "Wi-Fi scale", "C4:00:00:00:00:25");
        controller = openFromHome(MeActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MeActivity me = (MeActivity) controller.get();
        assertEquals("Ann", ((TextView) me.findViewById(R.id.fragment_nickname_value)).getText().toString());
        // recreate rebuilds the activity, and the nickname must still show on the new instance.
        controller.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Ann", ((TextView) controller.get().findViewById(R.id.fragment_nickname_value)).getText().toString());
        assertEquals(DEVICE_ID, WifiSPbodyfat.getInstance().getDeviceeId());
        // Entry i is the fragment expected for extra 401 + i. For example, i = 3 gives 404, which
        // should show UserInfoFragment. 404 and 405 both open the user form.
        String[] pages = {"SettingBodyfatFragment", "ThemesFragment", "AlarmclockFragment", "UserInfoFragment", "UserInfoFragment"};
        for (int i = 0; i < pages.length; i++) {
            controller.pause().stop().destroy();
            assertEquals(pages[i], shown(page(401 + i)));
        }
        // After the loop, controller holds the 405 page, and its confirm button must be visible.
        assertEquals(android.view.View.VISIBLE, ((MeActivity) controller.get()).findViewById(R.id.tv_user_ok).getVisibility());
    }

    @Test
    public void theSettingsPagesKeepTheUnitTheThemeAndTheReminder() throws Exception {
        // On page 401 the fragment's root view is itself the RadioGroup. Clicking its second child
        // must store unit 1.
        android.widget.RadioGroup units = (android.widget.RadioGroup) page(401).getSupportFragmentManager()
                .findFragmentById(R.id.me_fl).requireView();
        units.getChildAt(1).performClick();
        assertEquals(1, WifiSPbodyfat.getInstance().getWeightUnit());

        controller.pause().stop().destroy();
        android.widget.LinearLayout themes = (android.widget.LinearLayout) page(402).getSupportFragmentManager()
                .findFragmentById(R.id.me_fl).requireView();
        // Tapping the third theme stores 2, puts the check mark on that entry and sends the theme
        // broadcast. Only the last broadcast is read, so broadcasts sent earlier do not matter.
        themes.getChildAt(2).performClick();
        assertEquals(2, WifiSPbodyfat.getInstance().getThemeColor());
        assertEquals("\u2713", ((TextView) themes.getChildAt(2)).getText().toString());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("cn.net.zalvotia.modulebodyfatscale.Broadcast.ChageTheme", sent.get(sent.size() - 1).getAction());

        controller.pause().stop().destroy();
        // On the reminder page, child 0 is the switch and child 1 is the time picker. The hour is
        // set before the switch is turned on, and the alarm that gets scheduled is expected at
        // hour 7.
        android.widget.LinearLayout reminder = (android.widget.LinearLayout) page(403).getSupportFragmentManager()
                .findFragmentById(R.id.me_fl).requireView();
        ((android.widget.TimePicker) reminder.getChildAt(1)).setHour(7);
        ((android.widget.Switch) reminder.getChildAt(0)).setChecked(true);
        android.app.AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(android.app.AlarmManager.class);
        java.util.Calendar at = java.util.Calendar.getInstance();
        // The trigger time is read back through a Calendar in the default time zone, so only the
        // hour of day is compared.
        at.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertEquals(7, at.get(java.util.Calendar.HOUR_OF_DAY));
        // The stored alarm record must carry device 900.
        assertEquals(DEVICE_ID, DBHelper.getsDBAlarmHelper().getAlarmData().get(0).getDeviceId());
    }

    @Test
    public void deletingTheOnlyMemberIsRefusedAndDeletingAnotherChoosesTheNext() throws Exception {
        // With Ann as the only member, deleting is refused with a toast and nothing is sent.
        page(400).findViewById(R.id.title_right).performClick();
        assertEquals(((MeActivity) controller.get()).getString(R.string.body_fat_scale_wifi_delUser_tip), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();

        // Bo is added and made the current member before the page opens, so the page shows Bo.
        long bo = member("Bo");
        WifiSPbodyfat.getInstance().setDataSubUserId(bo);
        MeActivity me = page(400);
        assertEquals("Bo", ((TextView) me.findViewById(R.id.fragment_nickname_value)).getText().toString());
        me.findViewById(R.id.title_right).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the dialog's labels are swapped: its left button deletes
        ShadowDialog.getLatestDialog().findViewById(com.normevik.modulebase.R.id.tv_hint_cancel).performClick();
        // The wait ends when the server's users list is back to Ann alone. After that, Bo must
        // also be gone from the database.
        waitFor(() -> account.users.size() == 1);
        callsAnswered();
        assertEquals(null, DBHelper.getInstance().findUserId(bo));
        // Once Bo is deleted, the main user (Ann) becomes the current member and her nickname is
        // shown again.
        long ann = DBHelper.getInstance().findUserMain().getSubUserId();
        assertEquals(ann, WifiSPbodyfat.getInstance().getDataSubUserId());
        assertEquals("Ann", ((TextView) me.findViewById(R.id.fragment_nickname_value)).getText().toString());
    }

    @Test
    public void theMembersEditsAndAnAvatarFromTheCameraAreSent() throws Exception {
        // Camera permission is granted before the page opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MeActivity me = page(400);
        // The nickname and height edits are read back from the account's first user on the server,
        // so they must have been sent there.
        nickname(me, "Annie");
        pick(me, R.id.fragment_height_tv, "165", R.id.pop_first);
        assertEquals(List.of("Annie", "165"), List.of(account.users.get(0).get("nickname"), account.users.get(0).get("height")));

        // The avatar flow starts with the icon and the dialog's camera entry, which start a
        // capture intent. Returning RESULT_OK with no data leads on to a crop intent.
        me.findViewById(R.id.fragment_icon_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_camera).performClick();
        Intent camera = shadowOf(me).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(me).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(me).getNextStartedActivity();
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Three bytes are written to the crop's EXTRA_OUTPUT path. After the crop result, the
        // uploaded object must be exactly those 3 bytes.
        Files.write(Paths.get(output.getPath()), new byte[]{1, 2, 3});
        shadowOf(me).receiveResult(crop, Activity.RESULT_OK, null);
        // The photo key saved on the user starts with "Elink/". The object store is then read
        // under "elink/" followed by that key.
        waitFor(() -> String.valueOf(account.users.get(0).get("photo")).startsWith("Elink/"));
        callsAnswered();
        assertEquals(3, server.objects.get("elink/" + account.users.get(0).get("photo")).length);
    }

    @Test
    public void aMemberAddedIsChosenAndAnObserverIsNot() throws Exception {
        // Pass 0 opens page 404 and pass 1 opens page 405. Each pass fills in a name, a birthday
        // and a height, then confirms. The new user is read from position 1 + i in the account's
        // list.
        long[] added = new long[2];
        for (int i = 0; i < 2; i++) {
            long chosen = WifiSPbodyfat.getInstance().getDataSubUserId();
            MeActivity me = page(404 + i);
            nickname(me, "Member " + i);
            pick(me, R.id.fragment_birthday_tv, "2015-03-01", R.id.pop_first);
            pick(me, R.id.fragment_height_tv, "120", R.id.pop_first);
            me.findViewById(R.id.tv_user_ok).performClick();
            waitFor(me::isFinishing);
            added[i] = ((Number) account.users.get(1 + i).get("subUserId")).longValue();
            assertEquals("Member " + i, DBHelper.getInstance().findUserId(added[i]).getNickname());
            // The member chosen after each add is checked. On pass 0 (page 404) the added user
            // becomes current. On pass 1 (page 405) the member chosen before the pass stays
            // current.
            assertEquals(i == 0 ? added[0] : chosen, WifiSPbodyfat.getInstance().getDataSubUserId());
        }
    }

    @Test
    public void googleFitOpensOnceTheActivityPermissionIsGranted() throws Exception {
        MeActivity me = page(400);
        // The first entry starts an activity that carries device 900 under "deviceid".
        me.findViewById(R.id.fragment_fitbit_tv).performClick();
        Intent fitbit = shadowOf(me).getNextStartedActivity();
        assertEquals(DEVICE_ID, fitbit.getLongExtra("deviceid", 0));
        // Without the activity-recognition permission, the second entry only starts a permission
        // request.
        me.findViewById(R.id.fragment_hkit_tv).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(me).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACTIVITY_RECOGNITION);
        // The result is delivered by hand, with the request code this test passes and a granted
        // state. The activity must then open HealthKitActivity with the failure tip string as its
        // "error_tip".
        me.onRequestPermissionsResult(113, new String[]{android.Manifest.permission.ACTIVITY_RECOGNITION},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent googleFit = shadowOf(me).getNextStartedActivity();
        assertEquals(com.normevik.modulethird.activity.HealthKitActivity.class.getName(), googleFit.getComponent().getClassName());
        assertEquals(me.getString(R.string.body_fat_scale_wifi_logingooglefail), googleFit.getStringExtra("error_tip"));
    }

    @Test
    public void aMeasurementsShareCardGradesTheWeightAndGoesToWechat() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Installing a package with this name gives the share button an app to target.
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // Ann is given a height of 165 and made the current member. The record's BMI of 23.9
        // matches 65 kg at 1.65 m (65 / 2.7225 ≈ 23.9), and the weight is expected in the
        // user_data_weight_three colour.
        User ann = DBHelper.getInstance().findUserMain();
        ann.setHeight("165");
        DBHelper.getInstance().updateUser(ann);
        WifiSPbodyfat.getInstance().setDataSubUserId(ann.getSubUserId());
        deviceBound(account.appUserId, DEVICE_ID, DeviceTypeUtils.WIFI_SCALE, "Wi-Fi scale", "C4:00:00:00:00:25");
        DBHelper.getBodyFat().add(new Gson().fromJson("{\"subUserId\":" + ann.getSubUserId() + ",\"deviceId\":" + DEVICE_ID
                + ",\"dataId\":-1,\"createTime\":1700000000000,\"weight\":\"65.0\",\"weightPoint\":1,\"bmi\":23.9}", BodyFatRecord.class));
        // share_data_id is the record's createTime, which is how the card finds the stored record.
        ActivityController<ShareActivity> card = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("device_id", DEVICE_ID).putExtra("share_data_id", 1700000000000L)).setup();
        controller = card;
        ShareActivity share = card.get();
        assertEquals("65.0kg", ((TextView) share.findViewById(R.id.weight_tv_value)).getText().toString());
        assertEquals(share.getColor(R.color.user_data_weight_three), ((TextView) share.findViewById(R.id.weight_tv_value)).getCurrentTextColor());
        share.findViewById(R.id.iv_wechat).performClick();
        // Each poll advances the main looper by 200 ms, so delayed posts get to run before the
        // started activity is checked.
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
    }

    @Test
    public void theDeviceCardShowsTheScaleAndItsCodeOpensItFromTheScanner() throws Exception {
        // The device is stored locally with its imei, and the server gets an entry for the same
        // device id. The code screen must show "Body fat scale" and the imei as its serial.
        DBHelper.getInstance().addDevice(List.of(new Gson().fromJson("{\"deviceId\":" + DEVICE_ID + ",\"type\":" + DeviceTypeUtils.WIFI_SCALE
                + ",\"vid\":2,\"pid\":3,\"deviceName\":\"Wi-Fi scale\",\"imei\":\"ELIN0123456789AB\"}", Device.class)));
        server.devices.add(new java.util.HashMap<>(Map.of("chipId", "01:23:45:67:89:AB", "deviceId", DEVICE_ID, "type",
                DeviceTypeUtils.WIFI_SCALE, "vid", 2, "pid", 3, "deviceName", "Wi-Fi scale", "appUserId", account.appUserId, "roomId", 3)));
        ActivityController<SNCodeActivity> card = Robolectric.buildActivity(SNCodeActivity.class, new Intent().putExtra("device_id", DEVICE_ID))
                .setup();
        controller = card;
        SNCodeActivity sn = card.get();
        assertEquals("Body fat scale", ((TextView) sn.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("ELIN0123456789AB", ((TextView) sn.findViewById(R.id.tv_sn)).getText().toString());
        // The QR bitmap is taken from the screen. It is fed to the scanner below, so the scan
        // round-trips the code this screen drew.
        Bitmap code = ((BitmapDrawable) ((ImageView) sn.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sn.findViewById(R.id.iv_download).performClick();
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return sn.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast());
        });
        // Saving must leave exactly one file in the public Pictures folder.
        assertEquals(1, android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).listFiles().length);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // A scanner is opened with deviceType 0 and camera permission granted. Decoding the saved
        // bitmap must start MeActivity.
        com.normevik.elink.activity.main.ScanCodeActivity scan = Robolectric.buildActivity(com.normevik.elink.activity.main.ScanCodeActivity.class,
                new Intent().putExtra("deviceType", 0)).setup().get();
        com.king.zxing.CaptureHelper.decodeFrame(code);
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        assertEquals(MeActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }
}
