/*
 * Checks the friends tab of the main screen against the test server. It covers paged loading with
 * refresh, the empty view, opening a friend's data screen and reloading on its refresh result, and
 * the entries of the plus menu's dialog. Each test must call openFriendsTab first: it fills the
 * fields shared by the helpers and waits for the first friend/list request. list() then reads the
 * fragment's current RecyclerView.
 */
package com.normevik.elink.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.normevik.elink.AppTestBase;
import com.normevik.elink.R;
import com.normevik.elink.activity.friend.FriendAllDataActivity;
import com.normevik.elink.activity.friend.FriendConfig;
import com.normevik.elink.activity.friend.MyMessageActivity;
import com.normevik.elink.activity.friend.MyQrCodeActivity;
import com.normevik.elink.activity.friend.SearchFriendIdActivity;
import com.normevik.stubs.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.Map;

public class FriendFragmentTest extends AppTestBase {

    /**
     * Set by openFriendsTab; recreate() in the last test needs this controller, not just the
     * activity.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;
    private FriendFragment friends;

    private void openFriendsTab(int count) throws Exception {
        AppServer.Account account = signedIn("ann", "Ann");
        // Friend i gets appUserId 5000+i and subUserId 6000+i, so the row at position 1 is Friend
        // 1 with ids 5001 and 6001.
        for (int i = 0; i < count; i++) {
            account.friends.add(Map.of("id", i, "appUserId", 5000 + i, "subUserId", 6000 + i, "remarkName", "Friend " + i,
                    "userFlag", 1, "subUserSex", 1, "subUserBirthday", "1990-01-01"));
        }
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.smart_menu);
        friends = (FriendFragment) main.getSupportFragmentManager().findFragmentByTag("friend");
        waitFor(() -> server.asked("friend/list"));
    }

    private RecyclerView list() {
        return friends.requireView().findViewById(R.id.recyclerView);
    }

    @Test
    public void listLoadsRefreshesAndLoadsTheNextPageAtTheEnd() throws Exception {
        openFriendsTab(35);
        // 35 friends fill a first page of 30, so the list holds 30 rows until the next page is
        // requested.
        waitFor(() -> list().getAdapter() != null && list().getAdapter().getItemCount() == 30);
        assertEquals(View.GONE, friends.requireView().findViewById(R.id.tv_no_data).getVisibility());

        // Flinging far past the end reaches the last row. The 3 s idle lets the scroll settle and
        // the load-more call go out, bringing the remaining 5 rows as page 2.
        list().fling(0, 20000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> list().getAdapter().getItemCount() == 35);
        assertEquals(2, server.lastRequest("friend/list").get("page").getAsInt());

        // Refreshing asks for page 1 again, so the list drops back to 30 rows.
        friends.onRefresh();
        waitFor(() -> server.lastRequest("friend/list").get("page").getAsInt() == 1);
        waitFor(() -> list().getAdapter().getItemCount() == 30);
    }

    @Test
    public void noFriendsShowsTheEmptyView() throws Exception {
        openFriendsTab(0);
        // Idling applies the empty result before the visibilities are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, friends.requireView().findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
    }

    @Test
    public void openingAFriendFetchesTheirDataAndARefreshResultReloads() throws Exception {
        openFriendsTab(2);
        waitFor(() -> list().getAdapter() != null && list().findViewHolderForAdapterPosition(1) != null);
        // the main screen's own member data fetch is over
        callsAnswered();
        list().findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent data = shadowOf(main).getNextStartedActivity();
        assertEquals(FriendAllDataActivity.class.getName(), data.getComponent().getClassName());
        assertEquals("Friend 1", data.getStringExtra(FriendConfig.ACTIVITY_NICKNAME));
        // The has check picks out the friend's request from any member fetch on the same endpoint.
        waitFor(() -> server.asked("data/userAll") && server.lastRequest("data/userAll").has("friendAppUserId"));
        JsonObject fetched = server.lastRequest("data/userAll");
        assertEquals(5001, fetched.get("friendAppUserId").getAsLong());
        assertEquals(6001, fetched.get("friendSubUserId").getAsLong());

        // Removing the friend on the server means the reload after the refresh result shows only 1
        // row.
        server.account("ann", null).friends.remove(1);
        // ACTIVITY_REFRESH as the result code is what makes the fragment reload its list.
        shadowOf(main).receiveResult(data, FriendConfig.ACTIVITY_REFRESH, null);
        waitFor(() -> list().getAdapter().getItemCount() == 1);
    }

    @Test
    public void plusMenuOpensEachScreen() throws Exception {
        // Camera permission is granted first so the scan entry can start its screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openFriendsTab(0);
        // items and screens are parallel arrays: entry i must open screen i.
        int[] items = {R.id.tv_add_scan, R.id.tv_add_search, R.id.tv_add_qr_code, R.id.tv_add_message};
        Class<?>[] screens = {ScanCodeActivity.class, SearchFriendIdActivity.class, MyQrCodeActivity.class, MyMessageActivity.class};
        for (int i = 0; i < items.length; i++) {
            // R.id.scan opens the add-friend dialog, which is found by the tag add_friend in the
            // parent fragment manager once the looper is idled.
            friends.onOptionsItemSelected(new RoboMenuItem(R.id.scan));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View dialog = friends.getParentFragmentManager().findFragmentByTag("add_friend").requireView();
            dialog.findViewById(items[i]).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        // The dialog is opened once more and the activity recreated; the dialog must not come back
        // after recreation.
        friends.onOptionsItemSelected(new RoboMenuItem(R.id.scan));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        mainScreen.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(mainScreen.get().getSupportFragmentManager().findFragmentByTag("add_friend"));
    }
}
