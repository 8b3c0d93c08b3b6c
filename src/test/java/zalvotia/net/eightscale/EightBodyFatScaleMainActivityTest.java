/*
 * Robolectric tests of the eight-electrode body-fat scale screens. Setup gives the main member a
 * height of 165 on both the stub server and the DB. open() binds a type 19 device, sets its unit1
 * to 0, saves it again and opens it from Home. The first test opens a stored measurement as a
 * share card, checks its values, sends it to two installed apps and saves it to Pictures. The
 * second edits the main member, changes the avatar through camera and crop, adds a member, then
 * deletes that member and returns to the main one.
 */
package zalvotia.net.eightscale;

import static cn.net.zalvotia.modulebodyfatscale.BodyFatMainActivityTest.nickname;
import static cn.net.zalvotia.modulebodyfatscale.BodyFatMainActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.normevik.elink.AppTestBase;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.stubs.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import zalvotia.net.eightscale.Activity.AddUserActivity;
import zalvotia.net.eightscale.Activity.EightBodyFatScaleMainActivity;
import zalvotia.net.eightscale.Activity.ShareActivity;

public class EightBodyFatScaleMainActivityTest extends AppTestBase {
    private static final long DEVICE_ID = 1900;
    private AppServer.Account account;
    private ActivityController<EightBodyFatScaleMainActivity> controller;

    @Before
    public void signedIn() {
        account = signedIn("ann", "Ann");
        // The height is set both in the server's user map and, by a Gson round trip from the map
        // to a User, in the DB.
        account.users.get(0).put("height", "165");
        DBHelper.getInstance().updateUser(new Gson().fromJson(new Gson().toJson(account.users.get(0)), com.normevik.greendaolib.bean.User.class));
        bluetoothReady();
    }

    @After
    public void closeScreen() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private EightBodyFatScaleMainActivity open() throws Exception {
        deviceBound(account.appUserId, DEVICE_ID, 19, "Eight-electrode scale", "C4:00:00:00:00:19");
        Device device = DBHelper.getInstance().findDevice(DEVICE_ID);
        device.setUnit1(0);
        // The changed unit1 only reaches the screen once the device is written back, and the
        // weight is then expected in kg.
        DBHelper.getInstance().addDevice(List.of(device));
        controller = openFromHome(EightBodyFatScaleMainActivity.class);
        return controller.get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aMeasurementsShareCardShowsTheSegmentsAndGoesToWechatFacebookOrTheGallery() throws Exception {
        // Storage write permission lets the download button save the card.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String app : new String[]{"com.tencent.mm", "com.facebook.katana"}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = app;
            // Both packages are registered with the package manager, so the share buttons can find
            // them.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        account.eightBodyFat.add(new Gson().fromJson("{\"subUserId\":" + account.users.get(0).get("subUserId") + ",\"deviceId\":" + DEVICE_ID
                + ",\"dataId\":5,\"createTime\":1700000000000,\"weight\":\"65.0\",\"weightPoint\":1,\"bmi\":23.9,\"bfr\":30.0,\"rom\":35.0,\"vwc\":50.0,"
                + "\"bm\":\"2.3\",\"bmr\":1400,\"pp\":18.0,\"bodyAge\":30,\"uvi\":8.0,\"fatMassRightTop\":\"1.1\",\"fatMassLeftTop\":\"1.2\",\"fatMassRightBottom\":\"3.1\",\"fatMassLeftBottom\":\"3.2\","
                + "\"fatMassBody\":\"10.5\",\"musleMassRightTop\":\"2.1\",\"musleMassLeftTop\":\"2.2\",\"musleMassRightBottom\":\"8.1\","
                + "\"musleMassLeftBottom\":\"8.2\",\"musleMassBody\":\"24.5\"}", JsonObject.class));
        EightBodyFatScaleMainActivity main = open();
        // The history tab lists the server's measurement, and its first row opens the share card.
        main.findViewById(R.id.tab_bottom_history_ll).performClick();
        ((ListView) main.findViewById(R.id.bodyfat_history)).performItemClick(null, 0, 0);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("65.0kg", text(share, R.id.weight_tv_value));
        // The weight text must take the user_data_weight_three colour.
        assertEquals(share.getColor(R.color.user_data_weight_three), ((TextView) share.findViewById(R.id.weight_tv_value)).getCurrentTextColor());
        // Each label shows one segment value. For example, the top-right fat label shows
        // fatMassRightTop 1.1, the bottom-left fat label fatMassLeftBottom 3.2, and the centre
        // labels show the body totals 10.5 and 24.5.
        assertEquals(List.of("Fat 1.1kg", "Fat 3.2kg", "Fat 10.5kg", "Muscle 2.2kg", "Muscle 8.1kg", "Muscle 24.5kg"),
                List.of(text(share, R.id.fat_tv_top_r), text(share, R.id.fat_tv_bottom_l), text(share, R.id.fat_tv_center_r),
                        text(share, R.id.muscle_tv_top_l), text(share, R.id.muscle_tv_bottom_r), text(share, R.id.muscle_tv_center_r)));
        androidx.recyclerview.widget.RecyclerView rows = share.findViewById(R.id.weight_rl);
        // Ten indicator rows, which are laid out at a fixed size so that the first one is bound.
        assertEquals(10, rows.getAdapter().getItemCount());
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 600, 2000);
        android.view.View bmi = rows.findViewHolderForAdapterPosition(0).itemView;
        // The first row is BMI, with 23.9 in brackets and "Normal" as its standard.
        assertEquals(List.of("BMI (23.9)", "Normal"), List.of(((TextView) bmi.findViewById(R.id.share_item_name)).getText().toString(),
                ((TextView) bmi.findViewById(R.id.share_item_standard)).getText().toString()));

        String[] apps = {"com.tencent.mm", "com.facebook.katana"};
        int[] buttons = {R.id.iv_wechat, R.id.iv_facebook};
        for (int i = 0; i < 2; i++) {
            share.findViewById(buttons[i]).performClick();
            // The share intent is started off the test thread, so the test waits for it. It is
            // read from the application shadow and must target that button's package.
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            assertEquals(apps[i], shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
        }
        share.findViewById(R.id.iv_download).performClick();
        // Saving shows the save_success toast and leaves one file in the public Pictures
        // directory.
        waitFor(() -> share.getString(R.string.save_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(1, android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).listFiles().length);
    }

    @Test
    public void theMembersPageEditsAndChangesTheAvatarAddsAMemberAndDeletesThem() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        EightBodyFatScaleMainActivity main = open();
        main.findViewById(R.id.tab_bottom_personal_ll).performClick();
        nickname(main, "Annie");
        // The goal is picked as 55.5 through the popup's first confirm view, and the nickname
        // change reaches the server's user map.
        pick(main, R.id.fragment_goal_tv, "55.5", R.id.pop_first);
        assertEquals("Annie", account.users.get(0).get("nickname"));
        assertEquals("55.5", DBHelper.getInstance().findUserMain().getWieghtGoal());

        main.findViewById(R.id.fragment_icon_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_camera).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera returns OK with no data, and the screen then starts a crop intent.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(main).getNextStartedActivity();
        // No crop runs, so bytes are written into the crop's EXTRA_OUTPUT path before success is
        // reported.
        Files.write(Paths.get(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), new byte[]{1, 2, 3});
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload is done once the server's photo field starts with "Elink/".
        waitFor(() -> String.valueOf(account.users.get(0).get("photo")).startsWith("Elink/"));
        callsAnswered();

        main.findViewById(R.id.title_right).performClick();
        // On the members page the title button opens the add-member screen while the main member
        // is current.
        AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        nickname(add, "Bo");
        pick(add, R.id.fragment_goal_tv, "30.0", R.id.pop_first);
        pick(add, R.id.fragment_birthday_tv, "2015-03-01", R.id.pop_first);
        pick(add, R.id.fragment_height_tv, "120", R.id.pop_first);
        add.findViewById(R.id.tv_user_ok).performClick();
        waitFor(add::isFinishing);
        // The new member is the second server user, and it becomes the current member in
        // SPEightbodyfat.
        long bo = ((Number) account.users.get(1).get("subUserId")).longValue();
        assertEquals(bo, SPEightbodyfat.getInstance().getCurrenSubUserId());
        assertEquals("30.0", account.users.get(1).get("weightGoal"));

        main.findViewById(R.id.tab_bottom_measure_ll).performClick();
        // Leaving the members tab and coming back shows the new current member, Bo.
        main.findViewById(R.id.tab_bottom_personal_ll).performClick();
        assertEquals("Bo", text(main, R.id.fragment_nickname_value));
        // With Bo current, the same title button deletes Bo. The test waits for the server to hold
        // one user again.
        main.findViewById(R.id.title_right).performClick();
        waitFor(() -> account.users.size() == 1);
        callsAnswered();
        assertEquals(null, DBHelper.getInstance().findUserId(bo));
        assertEquals("Annie", text(main, R.id.fragment_nickname_value));
        // After the delete, Bo is gone from the DB and the main member is current again.
        assertEquals(DBHelper.getInstance().findUserMain().getSubUserId(), SPEightbodyfat.getInstance().getCurrenSubUserId());
    }
}
