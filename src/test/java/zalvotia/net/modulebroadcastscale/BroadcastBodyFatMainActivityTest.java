/*
 * Drives the broadcast body-fat scale screen in Robolectric with a signed-in account "Ann" and
 * Bluetooth made ready. A BroadcastScaleDevice weighs 65.3 kg before each open(). measurement()
 * writes records straight into the local body-fat table, so tests can check what the screen shows
 * from them or uploads. Tests cover hearing the scale, tab tinting across a recreate, upload when
 * the screen stops, a theme broadcast, a share card's weight colour, and editing and adding
 * members. The member helpers are shared from BodyFatMainActivityTest.
 */
package zalvotia.net.modulebroadcastscale;

import static cn.net.zalvotia.modulebodyfatscale.BodyFatMainActivityTest.nickname;
import static cn.net.zalvotia.modulebodyfatscale.BodyFatMainActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.normevik.elink.AppTestBase;
import com.normevik.greendaolib.bean.BodyFatRecord;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.stubs.AppServer;
import com.normevik.stubs.BroadcastScaleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import zalvotia.net.modulebroadcastscale.Activity.AddUserActivity;
import zalvotia.net.modulebroadcastscale.Activity.BroadcastBodyFatMainActivity;
import zalvotia.net.modulebroadcastscale.Activity.ShareActivity;
import zalvotia.net.modulebroadcastscale.Util.SPBroadCastBodyFat;

public class BroadcastBodyFatMainActivityTest extends AppTestBase {
    private static final long DEVICE_ID = 800;
    /**
     * The scale's mac is passed to deviceBound, so the bound device and the advertising scale
     * match.
     */
    private final BroadcastScaleDevice scale = new BroadcastScaleDevice("C4:00:00:00:00:24");
    private AppServer.Account account;
    private ActivityController<BroadcastBodyFatMainActivity> controller;

    @Before
    public void signedIn() {
        account = signedIn("ann", "Ann");
        bluetoothReady();
    }

    @After
    public void closeScreen() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private BroadcastBodyFatMainActivity open() throws Exception {
        deviceBound(account.appUserId, DEVICE_ID, DeviceTypeUtils.BROADCAST_SCALE, "Broadcast scale", scale.mac);
        // The scale starts weighing before the screen opens, so the scan can find it.
        scale.weigh(65.3);
        controller = openFromHome(BroadcastBodyFatMainActivity.class);
        return controller.get();
    }

    private void measurement(String json) {
        // Records go under the main member of the local database, with dataId -1 and a fixed
        // createTime. -1 is also the value getAllDataNeedUpDate is queried with in the upload
        // test.
        DBHelper.getBodyFat().add(new Gson().fromJson("{\"subUserId\":" + DBHelper.getInstance().findUserMain().getSubUserId()
                + ",\"deviceId\":" + DEVICE_ID + ",\"dataId\":-1,\"createTime\":1700000000000," + json + "}", BodyFatRecord.class));
    }

    private static int color(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void opensFromTheDeviceListHearsTheScaleAndTheTabsSwitchTinted() throws Exception {
        BroadcastBodyFatMainActivity main = open();
        TextView state = main.findViewById(R.id.bodyfat_scan_state);
        // The scan state text begins "Found" once the scale has been heard.
        waitFor(() -> state.getText().toString().startsWith("Found"));
        main.findViewById(R.id.tab_bottom_history_ll).performClick();
        // The chosen tab's label turns theme_green while the measure tab's label shows font_2.
        assertEquals(main.getColor(R.color.theme_green), color(main, R.id.tab_bottom_history_tv));
        assertEquals(main.getColor(R.color.font_2), color(main, R.id.tab_bottom_measure_tv));
        main.findViewById(R.id.tab_bottom_personal_ll).performClick();
        assertEquals("Ann", ((TextView) main.findViewById(R.id.fragment_nickname_value)).getText().toString());
        // recreate replaces the activity, so views are looked up again through controller.get().
        controller.recreate();
        controller.get().findViewById(R.id.tab_bottom_personal_ll).performClick();
        assertEquals("Ann", ((TextView) controller.get().findViewById(R.id.fragment_nickname_value)).getText().toString());
    }

    @Test
    public void measurementsNotUploadedGoUpWhenTheScreenStops() throws Exception {
        open();
        measurement("\"weight\":\"65.3\"");
        // Stopping without destroying is enough to start the upload; the wait ends when no record
        // is left pending for this device.
        controller.pause().stop();
        waitFor(() -> DBHelper.getBodyFat().getAllDataNeedUpDate(DEVICE_ID, -1).isEmpty());
        assertEquals("65.3", account.bodyFat.get(0).get("weight").getAsString());
        assertEquals("65.3", DBHelper.getInstance().findUserMain().getWeight());
        // Resumed again so the pause, stop and destroy in closeScreen start from a running screen.
        controller.start().resume();
    }

    @Test
    public void aThemeChangeRetintsTheScreen() throws Exception {
        BroadcastBodyFatMainActivity main = open();
        // commit writes the theme value synchronously, before the broadcast that tells the screen
        // to reread it.
        RuntimeEnvironment.getApplication().getSharedPreferences("broadcast_bodyfat", 0).edit().putInt("theme_color", 1).commit();
        // setPackage aims the broadcast at the app's own package.
        main.sendBroadcast(new Intent("cn.net.zalvotia.modulebodyfatscale.Broadcast.ChageTheme").setPackage(main.getPackageName()));
        waitFor(() -> color(main, R.id.tab_bottom_personal_tv) == main.getColor(R.color.colorMain));
    }

    @Test
    public void aMeasurementsShareCardGradesTheWeight() throws Exception {
        com.normevik.greendaolib.bean.User ann = DBHelper.getInstance().findUserMain();
        // Height 165 is saved before the record, so the card grades a 65.0 kg weight with bmi
        // 23.9; the assertion expects the user_data_weight_three colour for it.
        ann.setHeight("165");
        DBHelper.getInstance().updateUser(ann);
        measurement("\"weight\":\"65.0\",\"weightPoint\":1,\"bmi\":23.9");
        BroadcastBodyFatMainActivity main = open();
        main.findViewById(R.id.tab_bottom_history_ll).performClick();
        ((ListView) main.findViewById(R.id.bodyfat_history)).performItemClick(null, 0, 0);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("65.0kg", ((TextView) share.findViewById(R.id.weight_tv_value)).getText().toString());
        assertEquals(share.getColor(R.color.user_data_weight_three), color(share, R.id.weight_tv_value));
    }

    @Test
    public void theMemberIsEditedLinksFitbitAndAMemberAddedIsChosen() throws Exception {
        BroadcastBodyFatMainActivity main = open();
        main.findViewById(R.id.tab_bottom_personal_ll).performClick();
        nickname(main, "Annie");
        assertEquals("Annie", account.users.get(0).get("nickname"));
        assertEquals("Annie", DBHelper.getInstance().findUserMain().getNickname());
        main.findViewById(R.id.fragment_fitbit_tv).performClick();
        Intent fitbit = shadowOf(main).getNextStartedActivity();
        assertEquals(com.normevik.modulethird.activity.FitbitActivity.class.getName(), fitbit.getComponent().getClassName());
        // The screen started from fragment_fitbit_tv receives the bound device id under the extra
        // "deviceid".
        assertEquals(DEVICE_ID, fitbit.getLongExtra("deviceid", 0));

        main.findViewById(R.id.title_right).performClick();
        // Adding a member happens in a separate AddUserActivity, built from the intent main
        // started.
        AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        nickname(add, "Bo");
        pick(add, R.id.fragment_birthday_tv, "2015-03-01", R.id.pop_first);
        pick(add, R.id.fragment_height_tv, "120", R.id.pop_first);
        add.findViewById(R.id.tv_user_ok).performClick();
        waitFor(add::isFinishing);
        long bo = ((Number) account.users.get(1).get("subUserId")).longValue();
        assertEquals("Bo", DBHelper.getInstance().findUserId(bo).getNickname());
        // The added member becomes the one whose data SPBroadCastBodyFat selects.
        assertEquals(bo, SPBroadCastBodyFat.getInstance().getDataSubUserId());
    }
}
