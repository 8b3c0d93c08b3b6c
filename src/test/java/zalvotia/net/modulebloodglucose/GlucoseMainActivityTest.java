/*
 * Drives the blood glucose screen in Robolectric against the server held by AppTestBase, with one
 * signed-in account "Ann" and a glucometer bound to it. Each test seeds the account's server-side
 * data and opens GlucoseMainActivity from Home through open(). It then clicks views and checks
 * three places: the views, the server's account maps and the local database reached through
 * DBHelper. The first test follows a week's readings into the share screen and out to an installed
 * messaging package. The second edits the main member, uploads an avatar, then adds a member and
 * deletes it.
 */
package zalvotia.net.modulebloodglucose;

import static cn.net.zalvotia.modulebodyfatscale.BodyFatMainActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.normevik.elink.AppTestBase;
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

import java.util.List;

import zalvotia.net.modulebloodglucose.Activity.GlucoseMainActivity;
import zalvotia.net.modulebloodglucose.Activity.ShareActivity;
import zalvotia.net.modulebloodglucose.Utils.SPGlucose;
import zalvotia.net.modulebloodglucose.View.CurveBean;
import zalvotia.net.modulebloodglucose.View.CurveView;

public class GlucoseMainActivityTest extends AppTestBase {
    private static final long DEVICE_ID = 2600;
    private AppServer.Account account;
    private ActivityController<GlucoseMainActivity> controller;

    @Before
    public void signedIn() {
        account = signedIn("ann", "Ann");
    }

    @After
    public void closeScreen() {
        // controller stays null when a test fails before open(). The second test reassigns it to
        // the reopened screen, so this tears down whichever screen is current.
        if (controller != null) controller.pause().stop().destroy();
    }

    private GlucoseMainActivity open() throws Exception {
        // The binding must exist before openFromHome so that the screen opens for device 2600.
        deviceBound(account.appUserId, DEVICE_ID, DeviceTypeUtils.GLUCOMETER, "Glucometer", "C4:00:00:00:00:26");
        controller = openFromHome(GlucoseMainActivity.class);
        return controller.get();
    }

    private static String value(Activity screen, int row) {
        // The rows are MyTextHintImage widgets, so their value is read through that class's
        // getText rather than through a TextView cast.
        return ((com.normevik.modulebase.widget.MyTextHintImage) screen.findViewById(row)).getText();
    }

    /** The nickname row tapped, the name typed and OK pressed. */
    private static void nickname(Activity screen, String name) throws Exception {
        screen.findViewById(R.id.tv_nickName).performClick();
        // Idling the main looper lets the click show its dialog before
        // ShadowDialog.getLatestDialog looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_move_data)).setText(name);
        dialog.findViewById(R.id.tv_move_data_ok).performClick();
        // Lets the server calls started by OK complete before callers assert on the server's maps.
        callsAnswered();
    }

    @Test
    public void theWeeksSummaryCountsTheReadingsByStandingAndDrawsThemToShare() throws Exception {
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // A package named com.tencent.mm is installed so the share button has a target; the last
        // assertion checks that the started activity is aimed at it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // The subUserId of the account's first member; every seeded reading is filed under it.
        Object ann = account.users.get(0).get("subUserId");
        // fasting 5.0 mmol/L normal, after breakfast 180 mg/dL (10 mmol/L) high, before lunch 3.2 mmol/L low, all 3 days ago;
        // and a high one 21 days ago, not of this week
        String[] readings = {"\"timeType\":0,\"bsValue\":5.0,\"bsUnit\":1,\"bsPoint\":1", "\"timeType\":1,\"bsValue\":180,\"bsUnit\":0,\"bsPoint\":0",
                "\"timeType\":2,\"bsValue\":3.2,\"bsUnit\":1,\"bsPoint\":1", "\"timeType\":1,\"bsValue\":12.0,\"bsUnit\":1,\"bsPoint\":1"};
        long day = 24 * 3_600_000L;
        for (int i = 0; i < readings.length; i++) {
            // The first three readings fall 3 days ago at one-hour steps (i * 3,600,000 ms), which
            // keeps them in order within the week. The fourth falls 21 days ago and must be left
            // out of the summary count of 3.
            long time = i < 3 ? System.currentTimeMillis() - 3 * day + i * 3_600_000L : System.currentTimeMillis() - 21 * day;
            account.bloodSugar.add(new Gson().fromJson("{\"appUserId\":" + account.appUserId + ",\"subUserId\":" + ann + ",\"deviceId\":"
                    + DEVICE_ID + ",\"uploadTime\":" + time + "," + readings[i] + "}", JsonObject.class));
        }
        GlucoseMainActivity main = open();
        main.findViewById(R.id.glucose_share).performClick();
        // Robolectric records the started intent rather than launching it, so ShareActivity is
        // built from that intent here.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(share.getString(R.string.bloodsugar_week_test_time, "3"), ((TextView) share.findViewById(R.id.tv_statistics)).getText().toString());
        assertEquals(List.of("1", "1", "1"), List.of(((TextView) share.findViewById(R.id.tv_low)).getText().toString(),
                ((TextView) share.findViewById(R.id.tv_normal)).getText().toString(), ((TextView) share.findViewById(R.id.tv_high)).getText().toString()));
        // The curve is read only after 300 ms of main-looper time has passed, so work the share
        // screen posts with a delay up to then has run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        List<CurveBean> curve = ((CurveView) share.findViewById(R.id.curveView)).getList();
        assertEquals(3, curve.size());
        // The second point is the 180 mg/dL reading, plotted as 10, the same value in mmol/L.
        assertEquals(10f, curve.get(1).getValue(), 0.01f);
        // The label starts with the reading's month-day, which moves with the clock, so it is
        // pinned to 11-14 before comparing.
        assertEquals("11-14 After breakfast \n180mg/dL", curve.get(1).getShowValue().replaceFirst("^\\d\\d-\\d\\d", "11-14"));

        share.findViewById(R.id.tv_weChat).performClick();
        // Each poll advances the main looper 200 ms, until the application has a started activity
        // to peek at.
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
    }

    @Test
    public void theMemberAndTheirAvatarAreEditedAMemberAddedAndDeleted() throws Exception {
        GlucoseMainActivity main = open();
        assertEquals("Ann", value(main, R.id.tv_nickName));
        nickname(main, "Annie");
        // pick is shared from BodyFatMainActivityTest. A null value for tv_sex keeps the first
        // popup choice, which the server stores as sex 1.0.
        pick(main, R.id.tv_birthday, "1990-05-20", R.id.pop_first);
        pick(main, R.id.tv_sex, null, R.id.pop_first);
        assertEquals(List.of("Annie", "1990-05-20", 1.0), List.of(account.users.get(0).get("nickname"), account.users.get(0).get("birthday"),
                account.users.get(0).get("sex")));
        // The edit must reach both the server and the local main user.
        assertEquals("Annie", DBHelper.getInstance().findUserMain().getNickname());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        main.findViewById(R.id.fragment_icon_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_camera).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        // A successful camera result makes the screen start a crop intent, whose EXTRA_OUTPUT uri
        // names the file it reads back.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(main).getNextStartedActivity();
        // The three bytes written to the crop output are what the upload must carry: the server
        // object stored under "elink/" plus the photo path has length 3.
        java.nio.file.Files.write(java.nio.file.Paths.get(((android.net.Uri) crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))
                .getPath()), new byte[]{1, 2, 3});
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload counts as done once the member's photo holds a path starting "Elink/".
        waitFor(() -> String.valueOf(account.users.get(0).get("photo")).startsWith("Elink/"));
        callsAnswered();
        assertEquals(3, server.objects.get("elink/" + account.users.get(0).get("photo")).length);

        // On the main member's screen, title_right starts a second GlucoseMainActivity for adding
        // a member.
        main.findViewById(R.id.title_right).performClick();
        ActivityController<GlucoseMainActivity> adding = Robolectric.buildActivity(GlucoseMainActivity.class, shadowOf(main).getNextStartedActivity())
                .setup();
        GlucoseMainActivity add = adding.get();
        nickname(add, "Bo");
        pick(add, R.id.tv_birthday, "2015-03-01", R.id.pop_first);
        add.findViewById(R.id.tv_user_ok).performClick();
        waitFor(add::isFinishing);
        // The new member is the account's second user, and its id becomes the member selected in
        // SPGlucose.
        long bo = ((Number) account.users.get(1).get("subUserId")).longValue();
        assertEquals(account.appUserId, ((Number) account.users.get(1).get("appUserId")).longValue());
        assertEquals(bo, SPGlucose.getInstance().getSubUserId());
        adding.pause().stop().destroy();

        controller.pause().stop().destroy();
        // Reopened with only a device_id extra, the screen shows the member saved in SPGlucose,
        // here Bo.
        controller = Robolectric.buildActivity(GlucoseMainActivity.class, new Intent().putExtra("device_id", DEVICE_ID)).setup();
        GlucoseMainActivity bos = controller.get();
        assertEquals("Bo", value(bos, R.id.tv_nickName));
        // On Bo's screen, title_right deletes the member, so the server's user list drops back to
        // one.
        bos.findViewById(R.id.title_right).performClick();
        waitFor(() -> account.users.size() == 1);
        callsAnswered();
        assertEquals(null, DBHelper.getInstance().findUserId(bo));
        // With Bo gone from the server and the database, the screen falls back to Annie.
        assertEquals("Annie", value(bos, R.id.tv_nickName));
    }
}
