/*
 * Checks the sport share card built from one stored watch record. The record's run type decides
 * which figures fill which text views. The share row sends the card to a messaging app, reports an
 * app that is not installed, or saves the card as a picture. Each test signs in, writes the record
 * straight into the watch_record table under id 9, and opens the activity with that id and the
 * member's subUserId.
 */
package com.normevik.elink.activity.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.TextView;

import com.normevik.elink.AppTestBase;
import com.normevik.elink.R;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.stubs.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class UserSportShareActivityTest extends AppTestBase {

    private UserSportShareActivity open(int runType) {
        // A run time of 1800 with unit 0 is what the card shows as 0:30:00.
        return open(runType, "\"runTime\":\"1800\",");
    }

    /**
     * runTime is a JSON fragment that carries its own trailing comma, so passing an empty string
     * leaves the field out of the record entirely.
     */
    private UserSportShareActivity open(int runType, String runTime) {
        AppServer.Account ann = signedIn("ann", "Ann");
        // The value is cast through Number so the id is read whatever numeric type the account map
        // holds it as.
        long subUserId = ((Number) ann.users.get(0).get("subUserId")).longValue();
        String record = "{\"runType\":" + runType + ",\"uploadTime\":\"1577880000000\"," + runTime + "\"runTimeUnit\":\"0\","
                + "\"runLength\":\"5000\",\"runLengthUnit\":\"3\",\"runCalories\":\"300000\",\"runCaloriesUnit\":\"0\","
                + "\"stepNumber\":6000,\"heartRate\":140}";
        // The four columns are the record id, owner, member and record JSON; id 9 matches the
        // recordid extra passed below.
        DBHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO watch_record VALUES (?, ?, ?, ?)",
                new Object[]{9, ann.appUserId, subUserId, record});
        return Robolectric.buildActivity(UserSportShareActivity.class,
                new Intent().putExtra("subUserId", subUserId).putExtra("recordid", 9L)).setup().get();
    }

    private static String text(UserSportShareActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aRunShowsDistanceCaloriesStepsHeartRateAndSpeed() {
        UserSportShareActivity run = open(2);
        assertEquals("Running", text(run, R.id.tv_sport_type));
        assertEquals("Ann", text(run, R.id.tv_nickname));
        assertEquals("5.00Km", text(run, R.id.tv_sport_value));
        assertEquals("Duration\n0:30:00", text(run, R.id.tv_sport_time));
        // Calories stored as 300000 are shown divided by 1000, as 300.00Kcal.
        assertEquals("Calories\n300.00Kcal", text(run, R.id.tv_sport_kcal));
        assertEquals("Steps\n6000", text(run, R.id.tv_sport_step));
        assertEquals("Heart rate\n140bpm", text(run, R.id.tv_sport_bpm));
        // Speed is worked out from distance and time: 5 km over 1800 s, which is half an hour,
        // gives 10.00Km/h.
        assertEquals("Speed\n10.00Km/h", text(run, R.id.tv_sport_speed));
    }

    @Test
    public void aRunWithoutItsTimeShowsNoSpeed() {
        UserSportShareActivity run = open(2, "");
        assertEquals("5.00Km", text(run, R.id.tv_sport_value));
        // Without a run time no speed can be worked out, so the speed view stays empty while the
        // distance still shows.
        assertEquals("", text(run, R.id.tv_sport_speed));
    }

    @Test
    public void climbingShowsCaloriesHeartRateAndSteps() {
        // For climbing, calories fill the main value and heart rate moves into the calories view,
        // leaving speed empty.
        UserSportShareActivity climb = open(4);
        assertEquals("Climbing", text(climb, R.id.tv_sport_type));
        assertEquals("300.00Kcal", text(climb, R.id.tv_sport_value));
        assertEquals("Heart rate\n140bpm", text(climb, R.id.tv_sport_kcal));
        assertEquals("Steps\n6000", text(climb, R.id.tv_sport_step));
        assertEquals("", text(climb, R.id.tv_sport_speed));
    }

    @Test
    public void theCardGoesToWechatOrToTheGallery() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing the messaging package in the shadow package manager lets its share button
        // find the app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // Storage write permission is granted up front so the save button can write the picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserSportShareActivity share = open(2);

        share.findViewById(R.id.iv_wechat).performClick();
        // peekNextStartedActivity leaves the intent in place, and the next line takes it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());

        // No package is installed for this button, so it only shows the not-installed toast.
        share.findViewById(R.id.iv_facebook).performClick();
        waitFor(() -> share.getString(R.string.not_install_facebook_tips).equals(ShadowToast.getTextOfLatestToast()));

        share.findViewById(R.id.iv_download).performClick();
        waitFor(() -> share.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        // The saved card lands in the public Pictures directory as exactly one non-empty file.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }
}
