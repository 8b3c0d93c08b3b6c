/*
 * Drives the first-login profile screen for an account's first sub-user: the name is set through a
 * text dialog, birthday and sex through popup windows, and the avatar through a camera then crop
 * flow. The Next button's tag is a Boolean the tests read as whether the form is complete. Tapping
 * Next sends subUser/update, updates the local main user and starts MainActivity, finishing the
 * screen. Each test signs in first and only then opens the screen with the subUserId taken from
 * the stub account, and setName is shared by the tests.
 */
package com.normevik.elink.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.normevik.elink.AppTestBase;
import com.normevik.elink.R;
import com.normevik.elink.activity.main.MainActivity;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.stubs.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

public class FirstLoginActivityTest extends AppTestBase {

    private FirstLoginActivity open(AppServer.Account account) {
        // The stub stores users as maps of Objects, so the id is read as a Number and passed on as
        // a long extra.
        long subUserId = ((Number) account.users.get(0).get("subUserId")).longValue();
        return Robolectric.buildActivity(FirstLoginActivity.class, new Intent().putExtra("subUserId", subUserId)).setup().get();
    }

    private static void setName(Activity activity, String name) {
        activity.findViewById(R.id.ll_first_login_name).performClick();
        // Relies on the dialog opened by the row click being the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_move_data)).setText(name);
        dialog.findViewById(R.id.tv_move_data_ok).performClick();
    }

    @Test
    public void completingTheProfileUpdatesTheServerAndTheDbThenOpensMain() throws Exception {
        signedIn("ann", null);
        FirstLoginActivity activity = open(server.account("ann", null));
        // With no nickname yet, the form starts incomplete.
        assertEquals(false, activity.findViewById(R.id.tv_first_login_next).getTag());

        setName(activity, "Ann");
        activity.findViewById(R.id.ll_user_info_birthday).performClick();
        PopupWindow birth = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((DatePicker) birth.getContentView().findViewById(R.id.dp_pop_birth)).updateDate(1990, 4, 20);
        birth.getContentView().findViewById(R.id.tv_pop_ok).performClick();
        activity.findViewById(R.id.ll_user_info_sex).performClick();
        PopupWindow sex = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Female is sent as sex 0.
        sex.getContentView().findViewById(R.id.rb_pop_female).performClick();
        sex.getContentView().findViewById(R.id.tv_pop_ok).performClick();
        // Once name, birthday and sex are all set, the tag turns true.
        assertEquals(true, activity.findViewById(R.id.tv_first_login_next).getTag());

        activity.findViewById(R.id.tv_first_login_next).performClick();
        // The update is asynchronous; the screen finishes only after it completes, so the request
        // and database are read after this wait.
        waitFor(activity::isFinishing);
        JsonObject sent = server.lastRequest("subUser/update");
        assertEquals("Ann", sent.get("nickname").getAsString());
        assertEquals("1990-05-20", sent.get("birthday").getAsString());
        assertEquals(0, sent.get("sex").getAsInt());
        assertEquals("Ann", DBHelper.getInstance().findUserMain().getNickname());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextStaysOffForAnEmptyName() throws Exception {
        signedIn("ann", null);
        FirstLoginActivity activity = open(server.account("ann", null));
        // An empty name keeps the form incomplete, so tapping Next does nothing: no finish and no
        // update request.
        setName(activity, "");
        activity.findViewById(R.id.tv_first_login_next).performClick();
        assertEquals(false, activity.findViewById(R.id.tv_first_login_next).getTag());
        assertFalse(activity.isFinishing());
        assertNull(server.lastRequest("subUser/update"));
    }

    @Test
    public void avatarFromTheCameraIsCroppedUploadedAndSent() throws Exception {
        signedIn("ann", null);
        // The camera option in the avatar dialog needs this permission, so it is granted before
        // the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FirstLoginActivity activity = open(server.account("ann", null));
        activity.findViewById(R.id.img_first_login_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_camera).performClick();

        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data; the screen then starts a crop intent whose
        // EXTRA_OUTPUT gives the file to read.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Three bytes written at the crop output act as the cropped picture; after the crop result
        // they are uploaded and the key sent as photo.
        Files.write(Paths.get(output.getPath()), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

        waitFor(() -> server.asked("subUser/update"));
        String photo = server.lastRequest("subUser/update").get("photo").getAsString();
        assertTrue(photo.startsWith("Elink/"));
        // The object is stored under "elink/" plus the photo value, and its length 3 shows the
        // cropped file's bytes were uploaded.
        assertEquals(3, server.objects.get("elink/" + photo).length);
    }
}
