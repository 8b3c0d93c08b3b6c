/*
 * Tests the member detail screen for a second member of the signed-in account. openKid adds that
 * member (subUserId 77, userFlag 0) to the stub account before signing in, then opens it the way a
 * user would, from the member list in MainActivity's "me" fragment, reusing the intent
 * MainActivity starts. One test checks that each edit reaches the server request and the local
 * database. The other checks that a confirmed delete is sent to the server, removes the member
 * locally and on the server, and broadcasts REFRESH_DEVICE_DATA, while the main user stays.
 */
package com.normevik.elink.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.normevik.elink.AppTestBase;
import com.normevik.elink.R;
import com.normevik.elink.activity.main.MainActivity;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.config.BroadcastConfig;
import com.normevik.stubs.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

public class UserDataActivityTest extends AppTestBase {

    private long kidId;

    private UserDataActivity openKid() {
        AppServer.Account account = server.account("ann", "Ann");
        // A copy of the first user's map, so the new member keeps its other fields while the first
        // entry stays unchanged.
        Map<String, Object> kid = new java.util.LinkedHashMap<>(account.users.get(0));
        kid.put("subUserId", 77L);
        kid.put("userFlag", 0);
        kid.put("nickname", "Kid");
        kid.put("birthday", "2015-01-02");
        kid.put("sex", 1);
        account.users.add(kid);
        // Signing in after the member is added lets it load with the account data.
        signedIn("ann", "Ann");
        kidId = 77;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup members = main.getSupportFragmentManager().findFragmentByTag("me").requireView().findViewById(R.id.ll_me_users);
        // Row 1 is the second member row, matching the member added second.
        members.getChildAt(1).performClick();
        return Robolectric.buildActivity(UserDataActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void eachEditIsSentAndStoredOnSuccess() throws Exception {
        UserDataActivity activity = openKid();
        activity.findViewById(R.id.ll_user_info_name).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        assertEquals("Kid", ((EditText) name.findViewById(R.id.et_move_data)).getText().toString());
        ((EditText) name.findViewById(R.id.et_move_data)).setText("Bob");
        name.findViewById(R.id.tv_move_data_ok).performClick();
        // The database is polled because the change is stored only once the server has answered.
        waitFor(() -> "Bob".equals(DBHelper.getInstance().findUserId(kidId).getNickname()));
        assertEquals("Bob", server.lastRequest("subUser/update").get("nickname").getAsString());

        activity.findViewById(R.id.ll_user_info_birthday).performClick();
        PopupWindow birth = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((DatePicker) birth.getContentView().findViewById(R.id.dp_pop_birth)).updateDate(2014, 0, 3);
        birth.getContentView().findViewById(R.id.tv_pop_ok).performClick();
        waitFor(() -> "2014-01-03".equals(DBHelper.getInstance().findUserId(kidId).getBirthday()));

        activity.findViewById(R.id.ll_user_info_sex).performClick();
        PopupWindow sex = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sex.getContentView().findViewById(R.id.rb_pop_female).performClick();
        sex.getContentView().findViewById(R.id.tv_pop_ok).performClick();
        // Female is stored as sex 0.
        waitFor(() -> DBHelper.getInstance().findUserId(kidId).getSex() == 0);
        // The server's copy of the second user also carries the earlier name change.
        assertEquals("Bob", server.account("ann", null).users.get(1).get("nickname"));

        // A two-byte file acts as the chosen picture.
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[]{9, 9});
        activity.findViewById(R.id.img_first_login_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_photo).performClick();
        LocalMedia media = new LocalMedia();
        media.setCutPath(picked.getPath());
        // The picture selector's static listener is called with a LocalMedia whose cut path is
        // that file, as if a cropped pick had been returned.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        waitFor(() -> DBHelper.getInstance().findUserId(kidId).getPhoto().startsWith("Elink/"));
        String photo = DBHelper.getInstance().findUserId(kidId).getPhoto();
        // The upload is stored under "elink/" plus the photo value; length 2 shows it is the
        // picked file, and the same value was sent in the update.
        assertEquals(2, server.objects.get("elink/" + photo).length);
        assertEquals(photo, server.lastRequest("subUser/update").get("photo").getAsString());
    }

    @Test
    public void deletingAMemberIsConfirmedSentAndRemoved() throws Exception {
        UserDataActivity activity = openKid();
        // A one-element array lets the anonymous receiver record the broadcast.
        boolean[] refreshed = {false};
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed[0] = true;
            }
        }, new IntentFilter(BroadcastConfig.REFRESH_DEVICE_DATA));
        // The toolbar item with this id starts the delete flow and shows a confirmation dialog.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.img_public_right));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // In this dialog, tapping tv_hint_cancel is what goes ahead with the delete.
        confirm.findViewById(R.id.tv_hint_cancel).performClick();
        waitFor(activity::isFinishing);
        JsonObject sent = server.lastRequest("subUser/delete");
        assertEquals(kidId, sent.get("subUserId").getAsLong());
        assertNull(DBHelper.getInstance().findUserId(kidId));
        // The account drops back to its single first user, which is still found locally below.
        assertEquals(1, server.account("ann", null).users.size());
        assertTrue(refreshed[0]);
        assertNotNull(DBHelper.getInstance().findUserMain());
    }
}
