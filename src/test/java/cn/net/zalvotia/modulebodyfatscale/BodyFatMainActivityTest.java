/*
 * Robolectric tests that drive the body fat scale screens the way a signed-in user would. A bound
 * scale is advertised, the main screen is opened from home, and then taps, typed text and
 * lifecycle steps are checked against the screen, the local database, preferences and the stub
 * server's account. Each test signs in a test account with Bluetooth ready, and any opened
 * controller is torn down afterwards. nickname and pick are public static, so the member form can
 * be filled the same way from other tests.
 */
package cn.net.zalvotia.modulebodyfatscale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.normevik.elink.AppTestBase;
import com.normevik.greendaolib.bean.BodyFatRecord;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.stubs.AppServer;
import com.normevik.stubs.BodyFatScaleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.net.zalvotia.modulebodyfatscale.Activity.BodyFatMainActivity;
import cn.net.zalvotia.modulebodyfatscale.Wifi.BodyFatMainWifiBleActivity;

public class BodyFatMainActivityTest extends AppTestBase {
    /**
     * Used both to bind the scale and as the deviceId of every record and third-party setting
     * checked here.
     */
    private static final long DEVICE_ID = 700;
    private final BodyFatScaleDevice scale = new BodyFatScaleDevice("C4:00:00:00:00:14");
    private AppServer.Account account;
    private ActivityController<? extends android.app.Activity> controller;

    @Before
    public void signedIn() {
        account = signedIn("ann", "Ann");
        bluetoothReady();
    }

    @After
    public void closeScreen() {
        // Only a test that opened a screen has a controller. Its activity is paused, stopped and
        // destroyed so it does not carry into the next test.
        if (controller != null) controller.pause().stop().destroy();
    }

    private BodyFatMainActivity open() throws Exception {
        // Binding and advertising happen before opening, so the scan the screen starts can find
        // the scale's MAC.
        deviceBound(account.appUserId, DEVICE_ID, 14, "Bathroom scale", scale.mac);
        scale.advertise();
        controller = openFromHome(BodyFatMainActivity.class);
        return (BodyFatMainActivity) controller.get();
    }

    private static int color(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getCurrentTextColor();
    }

    private BodyFatRecord measurement(long minute, String weight, long dataId) {
        // createTime is a fixed base plus whole minutes, so minute 2 gives 1_700_000_120_000. The
        // subUserId is the main member's, so the record belongs to the signed-in user.
        String json = "{\"appUserId\":" + account.appUserId + ",\"subUserId\":" + DBHelper.getInstance().findUserMain().getSubUserId()
                + ",\"deviceId\":" + DEVICE_ID + ",\"dataId\":" + dataId + ",\"createTime\":" + (1_700_000_000_000L + minute * 60_000)
                + ",\"weight\":\"" + weight + "\"}";
        BodyFatRecord record = new Gson().fromJson(json, BodyFatRecord.class);
        // Written straight to the local database rather than through the scale, so the history and
        // upload paths see it as an already stored measurement.
        DBHelper.getBodyFat().add(record);
        return record;
    }

    @Test
    public void opensFromTheDeviceListFindsTheScaleAndTheTabsSwitchTinted() throws Exception {
        BodyFatMainActivity main = open();
        TextView state = main.findViewById(R.id.bodyfat_scan_state);
        // The scan answers asynchronously, so the state text is polled until it starts with
        // "Found", and only then is the exact text compared.
        waitFor(() -> state.getText().toString().startsWith("Found"));
        assertEquals(main.getString(R.string.body_fat_scale_found, "Bathroom scale", scale.mac), state.getText().toString());
        int green = main.getColor(R.color.theme_green);
        // The measure tab starts tinted theme green. After the history tab is tapped, history
        // turns green and measure turns font_2.
        assertEquals(green, color(main, R.id.tab_bottom_measure_tv));

        measurement(1, "65.3", -1);
        main.findViewById(R.id.tab_bottom_history_ll).performClick();
        assertEquals(green, color(main, R.id.tab_bottom_history_tv));
        assertEquals(main.getColor(R.color.font_2), color(main, R.id.tab_bottom_measure_tv));
        ListView history = main.findViewById(R.id.bodyfat_history);
        assertEquals(1, history.getAdapter().getCount());
        // The history row's string form ends with the weight exactly as stored in the record,
        // "65.3".
        assertEquals(true, history.getAdapter().getItem(0).toString().endsWith("65.3"));
        main.findViewById(R.id.tab_bottom_personal_ll).performClick();
        assertEquals("Ann", ((TextView) main.findViewById(R.id.fragment_nickname_value)).getText().toString());
        // recreate replaces the activity, so controller.get() returns the new instance, and the
        // nickname has to reappear after the rebuild.
        controller.recreate();
        controller.get().findViewById(R.id.tab_bottom_personal_ll).performClick();
        assertEquals("Ann", ((TextView) controller.get().findViewById(R.id.fragment_nickname_value)).getText().toString());
    }

    @Test
    public void theWifiScaleOpensFromTheDeviceListAndFindsTheScale() throws Exception {
        // Same MAC, bound under another device type and name. The Wi-Fi screen only has to reach
        // "Found".
        deviceBound(account.appUserId, DEVICE_ID, 17, "Wi-Fi scale", scale.mac);
        scale.advertise();
        controller = openFromHome(BodyFatMainWifiBleActivity.class);
        TextView state = controller.get().findViewById(R.id.bodyfat_scan_state);
        waitFor(() -> state.getText().toString().startsWith("Found"));
    }

    @Test
    public void measurementsNotUploadedGoUpWhenTheScreenStops() throws Exception {
        BodyFatMainActivity main = open();
        // Two records, with dataId -1 and dataId 12. The assertions below expect only the -1
        // record to be sent, so 12 counts as already uploaded.
        measurement(1, "65.3", -1);
        measurement(2, "65.1", 12);
        // The screen is stopped, restarted and stopped again, and the upload is expected to follow
        // the stops.
        controller.pause().stop().restart().stop();
        // Polls until no record of this device still needs uploading, then calls callsAnswered
        // before the account is read.
        waitFor(() -> DBHelper.getBodyFat().getAllDataNeedUpDate(DEVICE_ID, -1).isEmpty());
        callsAnswered();
        assertEquals(1, account.bodyFat.size());
        assertEquals("65.3", account.bodyFat.get(0).get("weight").getAsString());
        // The uploaded weight also becomes the main member's stored weight.
        assertEquals("65.3", DBHelper.getInstance().findUserMain().getWeight());
        // Returns the screen to resumed, so the @After's pause, stop and destroy start from the
        // state they expect.
        controller.start().resume();
    }

    @Test
    public void aThemeChangeRetintsTheScreen() throws Exception {
        BodyFatMainActivity main = open();
        // commit writes synchronously, so the new theme value is stored before the broadcast is
        // handled. setPackage keeps the broadcast inside the app.
        RuntimeEnvironment.getApplication().getSharedPreferences("bodyfat", 0).edit().putInt("theme_color", 1).commit();
        main.sendBroadcast(new Intent("cn.net.zalvotia.modulebodyfatscale.Broadcast.ChageTheme").setPackage(main.getPackageName()));
        // The personal tab's label turning colorMain is the sign that the theme was reapplied.
        waitFor(() -> color(main, R.id.tab_bottom_personal_tv) == main.getColor(R.color.colorMain));
    }

    /** Waits, running the main looper's clock too, until the condition holds. */
    private static void waitLonger(java.util.function.BooleanSupplier condition) throws Exception {
        waitFor(() -> {
            // Each poll advances the main looper by 200 ms, so work the share screen posted with a
            // delay runs while waiting.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void aMeasurementsShareCardGradesItsMeasuresAndGoesToWechatFacebookOrTheGallery() throws Exception {
        // Storage is granted so saving to the gallery can proceed, and the two share targets are
        // installed as bare packages so their buttons find an app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String app : new String[]{"com.tencent.mm", "com.facebook.katana"}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // Round-trips the main User through JSON to change its stored height from "0" to "165"
        // before the record is shared.
        com.normevik.greendaolib.bean.User ann = new Gson().fromJson(new Gson().toJson(DBHelper.getInstance().findUserMain())
                .replace("\"height\":\"0\"", "\"height\":\"165\""), com.normevik.greendaolib.bean.User.class);
        DBHelper.getInstance().updateUser(ann);
        // A full record with every graded measure. sfr 0 is the measure without a value, so it
        // shows as "--".
        String json = "{\"subUserId\":" + ann.getSubUserId() + ",\"deviceId\":" + DEVICE_ID + ",\"dataId\":-1,\"createTime\":1700000000000,"
                + "\"weight\":\"65.0\",\"weightPoint\":1,\"bmi\":23.9,\"bfr\":30.0,\"rom\":35.0,\"vwc\":50.0,\"bm\":\"2.3\",\"bmr\":1400,"
                + "\"pp\":18.0,\"bodyAge\":30,\"uvi\":8.0,\"sfr\":0}";
        DBHelper.getBodyFat().add(new Gson().fromJson(json, BodyFatRecord.class));
        BodyFatMainActivity main = open();
        main.findViewById(R.id.tab_bottom_history_ll).performClick();
        ListView history = main.findViewById(R.id.bodyfat_history);
        history.performItemClick(null, 0, 0);
        // The share screen is built by hand from the intent the history tap started, because
        // Robolectric does not launch it.
        cn.net.zalvotia.modulebodyfatscale.Activity.ShareActivity share = org.robolectric.Robolectric.buildActivity(
                cn.net.zalvotia.modulebodyfatscale.Activity.ShareActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(share.getColor(R.color.user_data_weight_three), color(share, R.id.weight_tv_value));
        androidx.recyclerview.widget.RecyclerView rows = share.findViewById(R.id.weight_rl);
        // The RecyclerView gets a fixed 600 by 2000 size and a layout pass, so all ten rows have
        // view holders to look up.
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 600, 2000);
        // Ten rows in order, each pairing a name with its value and unit with the grade word shown
        // beside it.
        String[][] expected = {{"BMI (23.9)", "Normal"}, {"Body fat (30.0%)", "Normal"}, {"Muscle (35.0%)", "Normal"}, {"Water (50.0%)", "Normal"},
                {"Bone mass (2.3kg)", "Low"}, {"BMR (1400kcal)", "Normal"}, {"Protein (18.0%)", "Normal"}, {"Body age (30)", "Younger"},
                {"Visceral fat (8.0)", "Normal"}, {"Subcutaneous fat", "--"}};
        for (int i = 0; i < expected.length; i++) {
            android.view.View row = rows.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.share_item_name)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.share_item_standard)).getText().toString());
        }

        share.findViewById(R.id.iv_wechat).performClick();
        // Sharing runs from posted work, so the looper is advanced until a started activity
        // appears. getNext then consumes that intent, so the next share is seen on its own.
        waitLonger(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        share.findViewById(R.id.iv_facebook).performClick();
        waitLonger(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("com.facebook.katana", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
        share.findViewById(R.id.iv_download).performClick();
        waitLonger(() -> share.getString(R.string.save_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Exactly one file in the public Pictures directory shows that the download wrote one
        // image.
        java.io.File[] saved = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
    }

    @Test
    public void measurementsTheServerHoldsReachTheHistory() throws Exception {
        // The server already holds one measurement, with dataId 30, that the local database lacks.
        // Opening the screen is expected to bring it into history.
        account.bodyFat.add(new Gson().fromJson("{\"subUserId\":" + DBHelper.getInstance().findUserMain().getSubUserId() + ",\"deviceId\":"
                + DEVICE_ID + ",\"dataId\":30,\"createTime\":1700000000000,\"weight\":\"70.0\"}", JsonObject.class));
        BodyFatMainActivity main = open();
        main.findViewById(R.id.tab_bottom_history_ll).performClick();
        assertEquals(1, ((ListView) main.findViewById(R.id.bodyfat_history)).getAdapter().getCount());
    }

    /** The member form's nickname row tapped, the name typed and OK pressed. */
    public static void nickname(android.app.Activity screen, String name) throws Exception {
        screen.findViewById(R.id.fragment_nickname_tv).performClick();
        // Idling the main looper lets the nickname dialog show before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.et_move_data)).setText(name);
        dialog.findViewById(R.id.tv_move_data_ok).performClick();
        callsAnswered();
    }

    /** The member form's row tapped; in the picker that opens, the text typed (unless null) and the button pressed. */
    public static void pick(android.app.Activity screen, int row, String text, int button) throws Exception {
        screen.findViewById(row).performClick();
        // The picker is a popup window rather than a dialog, so it is found as the latest popup's
        // content view.
        android.view.View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        if (text != null) ((android.widget.EditText) picker.findViewById(R.id.pop_value)).setText(text);
        // The caller chooses the button: the tests pass pop_first for most rows and pop_second for
        // the model row.
        picker.findViewById(button).performClick();
        callsAnswered();
    }

    @Test
    public void eachEditOfTheMemberIsSentAndStoredAndAnEmptyNicknameIsRefused() throws Exception {
        BodyFatMainActivity main = open();
        main.findViewById(R.id.tab_bottom_personal_ll).performClick();
        // An empty nickname is refused with a toast, and no subUser/update request is sent.
        nickname(main, "");
        assertEquals(main.getString(R.string.nickname_not_input_tips), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(false, server.asked("subUser/update"));

        nickname(main, "Annie");
        pick(main, R.id.fragment_birthday_tv, "1990-05-20", R.id.pop_first);
        pick(main, R.id.fragment_gender_tv, null, R.id.pop_first);
        pick(main, R.id.fragment_height_tv, "165", R.id.pop_first);
        pick(main, R.id.fragment_goal_tv, "55.5", R.id.pop_first);
        pick(main, R.id.fragment_model_tv, null, R.id.pop_second);
        java.util.Map<String, Object> sent = account.users.get(0);
        // The request's numbers are compared as doubles (1.0), while the stored User holds sex and
        // modeType as ints. The first gender button and the second model button both give 1.
        assertEquals(java.util.List.of("Annie", "1990-05-20", 1.0, "165", "55.5", 1.0), java.util.List.of(sent.get("nickname"),
                sent.get("birthday"), sent.get("sex"), sent.get("height"), sent.get("weightGoal"), sent.get("modeType")));
        com.normevik.greendaolib.bean.User stored = DBHelper.getInstance().findUserMain();
        assertEquals(java.util.List.of("Annie", "1990-05-20", 1, "165", "55.5", 1), java.util.List.of(stored.getNickname(),
                stored.getBirthday(), stored.getSex(), stored.getHeight(), stored.getWieghtGoal(), stored.getModeType()));
        // After the edit, the height shows with its unit as "165 cm".
        assertEquals("165 cm", ((TextView) main.findViewById(R.id.fragment_height_value)).getText().toString());
    }

    @Test
    public void aPictureChosenForTheAvatarGoesToTheObjectStorageAndTheMember() throws Exception {
        BodyFatMainActivity main = open();
        main.findViewById(R.id.tab_bottom_personal_ll).performClick();
        main.findViewById(R.id.fragment_icon_iv).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_photo).performClick();
        // The photo picker is an activity in this app's own package.
        assertEquals(true, shadowOf(main).getNextStartedActivity().getComponent().getPackageName().equals(main.getPackageName()));
        // the picker's answer: the cropped picture
        java.io.File cut = new java.io.File(main.getCacheDir(), "cut.jpg");
        java.nio.file.Files.write(cut.toPath(), new byte[]{1, 2, 3});
        com.luck.picture.lib.entity.LocalMedia media = new com.luck.picture.lib.entity.LocalMedia();
        media.setCutPath(cut.getPath());
        // Calls the picker's static result listener directly with one cropped file, as if the user
        // had chosen and cropped a picture.
        com.luck.picture.lib.config.PictureSelectionConfig.listener.onResult(java.util.List.of(media));
        waitFor(() -> server.asked("subUser/update"));
        callsAnswered();
        String photo = (String) account.users.get(0).get("photo");
        assertEquals(true, photo.startsWith("Elink/"));
        // The stored object sits under "elink/" followed by the photo path and holds the three
        // bytes written above.
        assertEquals(3, server.objects.get("elink/" + photo).length);
        assertEquals(photo, DBHelper.getInstance().findUserMain().getPhoto());
    }

    @Test
    public void aMemberAddedIsSentStoredAndChosenAndKeepsTheThirdPartySwitchSetBeforehand() throws Exception {
        BodyFatMainActivity main = open();
        main.findViewById(R.id.tab_bottom_personal_ll).performClick();
        main.findViewById(R.id.title_right).performClick();
        cn.net.zalvotia.modulebodyfatscale.Activity.AddUserActivity add = org.robolectric.Robolectric.buildActivity(
                cn.net.zalvotia.modulebodyfatscale.Activity.AddUserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The third-party switch is turned on before the new member exists. The final assertions
        // expect the setting to land on the new member, not on id 0.
        add.findViewById(R.id.fragment_fitbit_tv).performClick();
        org.robolectric.Robolectric.buildActivity(com.normevik.modulethird.activity.FitbitActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get().<android.widget.CompoundButton>findViewById(R.id.third_switch).setChecked(true);
        nickname(add, "Bo");
        // With only a nickname filled in, OK stays disabled. Birthday and height are picked next.
        assertEquals(false, add.findViewById(R.id.tv_user_ok).isEnabled());
        pick(add, R.id.fragment_birthday_tv, "2015-03-01", R.id.pop_first);
        pick(add, R.id.fragment_height_tv, "120", R.id.pop_first);
        // Nothing reaches the server before OK is pressed.
        assertEquals(false, server.asked("subUser/update"));
        add.findViewById(R.id.tv_user_ok).performClick();
        waitFor(add::isFinishing);

        // The new member is the account's second user. Its id is read from the request and then
        // checked in the database, the chosen-member preference and the switch setting.
        long bo = ((Number) account.users.get(1).get("subUserId")).longValue();
        assertEquals("Bo", account.users.get(1).get("nickname"));
        assertEquals("120", DBHelper.getInstance().findUserId(bo).getHeight());
        assertEquals(bo, cn.net.zalvotia.modulebodyfatscale.Util.SPbodyfat.getInstance().getDataSubUserId());
        assertEquals(true, com.normevik.modulethird.utils.SPThird.getInstance().IsOpenFitBit(bo, DEVICE_ID));
        assertEquals(false, com.normevik.modulethird.utils.SPThird.getInstance().IsOpenFitBit(0, DEVICE_ID));
    }

    @Test
    public void fitbitAndGoogleFitOpenForTheMemberAndDeviceAndARefusedSignInLeavesTheSwitchOff() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACTIVITY_RECOGNITION);
        BodyFatMainActivity main = open();
        main.findViewById(R.id.tab_bottom_personal_ll).performClick();
        long ann = DBHelper.getInstance().findUserMain().getSubUserId();
        com.normevik.modulethird.utils.SPThird third = com.normevik.modulethird.utils.SPThird.getInstance();
        main.findViewById(R.id.fragment_fitbit_tv).performClick();
        Intent fitbit = shadowOf(main).getNextStartedActivity();
        // getBooleanExtra defaults to true here, so reading false proves the intent carries
        // openhe_FITBIT set to false, along with the device and member ids.
        assertEquals(java.util.List.of(com.normevik.modulethird.activity.FitbitActivity.class.getName(), false, DEVICE_ID, ann),
                java.util.List.of(fitbit.getComponent().getClassName(), fitbit.getBooleanExtra("openhe_FITBIT", true),
                        fitbit.getLongExtra("deviceid", 0), fitbit.getLongExtra("subiD", 0)));
        org.robolectric.Robolectric.buildActivity(com.normevik.modulethird.activity.FitbitActivity.class, fitbit).setup().get()
                .<android.widget.CompoundButton>findViewById(R.id.third_switch).setChecked(true);
        // Idling lets the switch's change be stored before the preference is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(true, third.IsOpenFitBit(ann, DEVICE_ID));

        main.findViewById(R.id.fragment_hkit_tv).performClick();
        Intent googleFit = shadowOf(main).getNextStartedActivity();
        // The second link's intent carries the sign-in failure text as error_tip.
        assertEquals(main.getString(R.string.body_fat_logingooglefail), googleFit.getStringExtra("error_tip"));
        // refuse(true) makes the third-party sign-in fail. The finally block resets it so the
        // static setting does not carry into other tests.
        com.normevik.modulethird.utils.ThirdSignIn.refuse(true);
        try {
            android.widget.CompoundButton link = org.robolectric.Robolectric.buildActivity(
                    com.normevik.modulethird.activity.HealthKitActivity.class, googleFit).setup().get().findViewById(R.id.third_switch);
            link.setChecked(true);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // After a refused sign-in the switch turns itself back off, nothing is stored, and the
            // failure text shows as a toast.
            assertEquals(false, link.isChecked());
            assertEquals(false, third.IsOpenHealthkit(ann, DEVICE_ID));
            assertEquals(main.getString(R.string.body_fat_logingooglefail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } finally {
            com.normevik.modulethird.utils.ThirdSignIn.refuse(false);
        }
    }
}
