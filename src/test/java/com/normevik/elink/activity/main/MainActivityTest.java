/*
 * Checks the main screen. It covers the five tabs, switching and adding family members from the
 * drawer list, and the unread dots on the friends and me tabs. It also covers opening a device or
 * a friend from a push notification, an extra or a link. Tabs are fragments found by tag and shown
 * or hidden, not replaced. Family members come from the local user table, while fetched data and
 * friend lookups go through the test server.
 */
package com.normevik.elink.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.normevik.elink.AppTestBase;
import com.normevik.elink.R;
import com.normevik.elink.activity.friend.AddFriendDetailActivity;
import com.normevik.elink.activity.friend.FriendConfig;
import com.normevik.elink.activity.user.AddFamilyPeopleActivity;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.SP;
import com.normevik.stubs.AppServer;
import com.normevik.stubs.PushService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.net.zalvotia.moudleAnemometer.activity.AneMainActivity;

public class MainActivityTest extends AppTestBase {

    private static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Tapping the name opens the member list. The RecyclerView is measured and laid out at 600 by
     * 1200 by hand so its view holders exist; otherwise findViewHolderForAdapterPosition returns
     * null. Rows follow the members in order, with the add row after the last one: with only Ann,
     * position 1 is add; with Ann and Kid, position 1 is Kid.
     */
    private static void tapDrawerRow(MainActivity main, int position) {
        main.findViewById(R.id.tv_data_user).performClick();
        RecyclerView list = main.findViewById(R.id.rv_menu_user);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Writes the member only to the local user table; the server account is not told about it.
     */
    private static void addKid(AppServer.Account account, long subUserId, String nickname) {
        User kid = new User();
        kid.setAppUserId(account.appUserId);
        kid.setSubUserId(subUserId);
        kid.setNickname(nickname);
        DBHelper.getInstance().addUser(kid);
    }

    @Test
    public void showsFiveTabsAndSwitchesBetweenThem() throws Exception {
        signedIn("ann", "Ann");
        MainActivity main = open(new Intent());
        BottomNavigationView nav = main.findViewById(R.id.bottomNavigationView);
        // Only home is visible at start, while the other fragments already exist and are hidden.
        assertEquals(5, nav.getMenu().size());
        FragmentManager fm = main.getSupportFragmentManager();
        assertFalse(fm.findFragmentByTag("home").isHidden());
        assertTrue(fm.findFragmentByTag("friend").isHidden());

        nav.setSelectedItemId(R.id.smart_menu);
        waitFor(() -> !fm.findFragmentByTag("friend").isHidden());
        assertTrue(fm.findFragmentByTag("home").isHidden());
        nav.setSelectedItemId(R.id.me_menu);
        waitFor(() -> !fm.findFragmentByTag("me").isHidden());
        assertTrue(fm.findFragmentByTag("friend").isHidden());
    }

    @Test
    public void switchingFamilyMemberFetchesTheirDataAndShowsThem() throws Exception {
        AppServer.Account ann = signedIn("ann", "Ann");
        addKid(ann, 55, "Kid");
        // Kid's blood pressure and blood oxygen readings sit on the server under subUserId 55, so
        // they reach the local tables only through the member switch.
        ann.sphy.add(new Gson().fromJson("{\"bpId\":7,\"subUserId\":55,\"deviceId\":400,\"createTime\":1700000000000,\"sys\":\"120\",\"dia\":\"80\"}", JsonObject.class));
        ann.bloodOxygen.add(new Gson().fromJson("{\"subUserId\":55,\"deviceId\":500,\"stamp\":1700000000000,\"spo2\":97,\"pr\":70}", JsonObject.class));
        MainActivity main = open(new Intent());
        TextView shown = main.findViewById(R.id.tv_data_user);
        assertEquals("Ann", shown.getText().toString());

        tapDrawerRow(main, 1);
        // The switch is confirmed by a data/userAll request for subUserId 55; the shown name and
        // the stored data member change with it.
        waitFor(() -> server.lastRequest("data/userAll").get("subUserId").getAsLong() == 55);
        assertEquals("Kid", shown.getText().toString());
        assertEquals(55, SP.getInstance().getDataSubUserId());
        // The fetched readings are saved locally under member 55 with the same time,
        // 1700000000000.
        waitFor(() -> DBHelper.getSphy().getSphyData(55, 1700000000000L) != null);
        assertEquals(7, DBHelper.getSphy().getSphyData(55, 1700000000000L).getBpId());
        assertEquals(97, DBHelper.getBleBloodOxygenHelper().getListDesc(55).get(0).getSpo2());
    }

    @Test
    public void addingAFamilyMemberOpensTheFormUnlessThereAreEight() throws Exception {
        AppServer.Account account = signedIn("ann", "Ann");
        MainActivity main = open(new Intent());
        tapDrawerRow(main, 1);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AppStart.ACTION_ADD_FAMILY_PEOPLE, add.getAction());

        // The form gets a copy of the add intent the drawer started.
        AddFamilyPeopleActivity form = Robolectric.buildActivity(AddFamilyPeopleActivity.class, new Intent(add)).setup().get();
        ((EditText) form.findViewById(R.id.et_add_family_name)).setText("Kid");
        ((EditText) form.findViewById(R.id.et_add_family_birthday)).setText("2016-03-04");
        // Saving adds the member both on the server and locally, then finishes with RESULT_OK:
        // there are 2 local users and the server's second user is Kid.
        form.findViewById(R.id.tv_add_family_save).performClick();
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(2, DBHelper.getInstance().findUserNum());
        assertEquals("Kid", account.users.get(1).get("nickname"));

        // Six more local members make eight in all: Ann, Kid, and K0 to K5.
        for (int i = 0; i < 6; i++) addKid(account, 60 + i, "K" + i);
        // Delivering RESULT_OK to the main screen reloads the member list, so position 8 is now
        // the add row.
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, null);
        tapDrawerRow(main, 8);
        // With eight members, the add row starts nothing and shows the limit toast instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.user_data_add_eight_user), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadFriendRequestsShowTheFriendsTabDot() throws Exception {
        AppServer.Account ann = signedIn("ann", "Ann");
        MainActivity main = open(new Intent());
        // Waiting for the first unread check ensures the request added below is only counted by
        // the check the push triggers.
        waitFor(() -> server.asked("friend/messageNoRead"));
        ann.friendRequests.add(Map.of("id", 1, "appUserId", 2000, "nickname", "Bob"));
        // A push arriving makes the app ask again, and this time it counts one unread request.
        PushService.notificationArrived();
        waitFor(() -> SP.getInstance().getNoReadMessage() == 1);
        // FriendConfig.SHOWREDCOUNT is a static flag that is set along with the stored count.
        assertTrue(FriendConfig.SHOWREDCOUNT);
        View nav = main.findViewById(R.id.bottomNavigationView);
        assertEquals(View.VISIBLE, nav.findViewById(R.id.tv_redpostion).getVisibility());
    }

    @Test
    public void feedbackRepliesShowTheMeTabDot() throws Exception {
        // Two feedback replies on the server account should set the stored feedback flag and show
        // the me tab's dot.
        signedIn("ann", "Ann").feedbackReplies = 2;
        MainActivity main = open(new Intent());
        // The me fragment exists at start even though its tab is hidden, so its dot can be looked
        // up at once.
        View dot = main.getSupportFragmentManager().findFragmentByTag("me").requireView().findViewById(R.id.tv_redpostion);
        waitFor(() -> SP.getInstance().getFeedBackStatus());
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    @Test
    public void aDeviceOpensFromAPushNotificationOrADeviceIdExtra() throws Exception {
        signedIn("ann", "Ann");
        Device wind = new Device();
        wind.setDeviceId(300);
        // The device must be stored locally; the test expects type 20 to open AneMainActivity.
        wind.setType(20);
        DBHelper.getInstance().addDevice(java.util.Collections.singletonList(wind));
        MainActivity main = open(new Intent());
        // The push payload carries the id as a string, but the started screen receives it as the
        // long extra device_id.
        PushService.notificationOpened("{\"deviceId\":\"300\"}");
        Intent module = shadowOf(main).getNextStartedActivity();
        assertEquals(AneMainActivity.class.getName(), module.getComponent().getClassName());
        assertEquals(300, module.getLongExtra("device_id", 0));

        // onNewIntent with a device_id long extra routes to the same device screen.
        main.onNewIntent(new Intent().putExtra("device_id", 300L));
        assertEquals(AneMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void friendLinkOpensThatUserAndRefusesYourOwn() throws Exception {
        // Bob is created on the server without signing in; Ann signs in after him, so she is the
        // current user.
        AppServer.Account bob = server.account("bob", "Bob");
        AppServer.Account ann = signedIn("ann", "Ann");
        MainActivity main = open(new Intent(Intent.ACTION_VIEW, Uri.parse("elink://" + bob.appUserId)));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(AddFriendDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Bob", detail.getStringExtra(FriendConfig.ACTIVITY_NICKNAME));
        assertEquals(bob.appUserId, detail.getLongExtra(FriendConfig.ACTIVITY_APPID, 0));

        // A link to the signed-in user's own id opens nothing and shows the cannot-add-yourself
        // toast.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("elink://" + ann.appUserId)));
        assertEquals(main.getString(R.string.friend_add_friend_tip_error_add_myself), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showMainFragmentOpensTheDataTabAndBackMovesTheTaskAway() throws Exception {
        signedIn("ann", "Ann");
        // show_main_fragment set to 1 selects the data tab at start.
        MainActivity main = open(new Intent().putExtra("show_main_fragment", 1));
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("data").isHidden());
        assertEquals(R.id.data_menu, ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).getSelectedItemId());
        // Pressing back on the main screen moves the task to the back instead of finishing the
        // activity.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }
}
