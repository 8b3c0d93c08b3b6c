/*
 * Tests the monitor's record views: per-member trend rows on the main screen, the member drawer,
 * the statistics screen, the paged history list with selection delete, and the sync that runs on
 * opening. Records are seeded through SphyTestBase's helpers: record() creates them locally with
 * bpId -1, and uploaded() creates them with server ids. rowTapped opens the main screen and
 * returns the intent started by tapping the given view of a trend row. Screens load data
 * asynchronously, so each test polls with waitFor before it asserts.
 */
package com.normevik.sphygmometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.sphygmometer.db.SPSphy;
import com.normevik.sphygmometer.record.view.WhoseSphyListActivity;
import com.normevik.sphygmometer.record.view.WhoseSphyRecordActivity;
import com.normevik.sphygmometer.widget.NameNumberStatusView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SphyRecordTest extends SphyTestBase {

    @Test
    public void eachMemberWithRecordsHasATrendThatOpensTheirHistory() throws Exception {
        long bob = member("Bob");
        // Cat has no records, so Cat gets no trend row and the list holds two.
        member("Cat");
        record(ann, 1, 120, 80, 70, -1);
        record(bob, 2, 140, 90, 70, -1);
        Intent history = rowTapped(R.id.sphyLineChartView);
        RecyclerView rows = sphy.findViewById(R.id.recyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Bob's blood pressure", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.whose)).getText().toString());
        assertEquals(WhoseSphyListActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(bob, history.getLongExtra("subUserID", 0));
    }

    @Test
    public void theDrawerSwitchesTheMemberAndAddsOneUpToEight() throws Exception {
        long bob = member("Bob");
        openFromHome();
        ((androidx.viewpager.widget.ViewPager) sphy.findViewById(R.id.viewPager)).setCurrentItem(1);
        sphy.findViewById(R.id.ll_sphy_home_user).performClick();
        RecyclerView menu = sphy.findViewById(R.id.rv_menu_user);
        // The list is redrawn after each change, so the test waits for its rows again before
        // tapping.
        waitFor(() -> menu.findViewHolderForAdapterPosition(2) != null);
        // Row 0 is Ann, row 1 is Bob and row 2 is the add-member entry.
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(bob, SPSphy.Companion.getInstance().getSphyId());
        waitFor(() -> menu.findViewHolderForAdapterPosition(2) != null);
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(AppStart.ACTION_ADD_FAMILY_PEOPLE, shadowOf(sphy).getNextStartedActivity().getAction());
        // Ann, Bob and six more make eight members, so the add entry now shows the eight-member
        // toast and starts nothing.
        for (int i = 0; i < 6; i++) member("Member " + i);
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(sphy.getString(R.string.user_data_add_eight_user), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sphy).getNextStartedActivity());
    }

    /** The member's statistics, opened from the trend's "more", once its counts are shown. */
    private WhoseSphyRecordActivity statistics() throws Exception {
        WhoseSphyRecordActivity stats = Robolectric.buildActivity(WhoseSphyRecordActivity.class, rowTapped(R.id.view_more)).setup().get();
        NameNumberStatusView normal = stats.findViewById(R.id.normal_sphy_count);
        // The counts fill in after loading; waiting on them is what makes the screen ready.
        waitFor(() -> normal.getNumberText() != null);
        return stats;
    }

    @Test
    public void aMembersStatisticsCountGradesMaximaAndAverages() throws Exception {
        record(ann, 1, 118, 76, 70, -1);
        record(ann, 2, 125, 82, 70, -1);
        record(ann, 3, 150, 95, 70, -1);
        record(ann, 4, 185, 100, 70, -1);
        WhoseSphyRecordActivity stats = statistics();
        NameNumberStatusView normal = stats.findViewById(R.id.normal_sphy_count);
        assertEquals("2", normal.getNumberText());
        assertEquals("2", ((NameNumberStatusView) stats.findViewById(R.id.high_sphy_count)).getNumberText());
        NameNumberStatusView maxSys = stats.findViewById(R.id.high_max_value);
        assertEquals("185.0", maxSys.getNumberText());
        assertEquals(stats.getString(R.string.sphy_level_high), maxSys.getStatusText());
        assertEquals("100.0", ((NameNumberStatusView) stats.findViewById(R.id.low_max_value)).getNumberText());
        // The average is (118+125+150+185)/4 = 144.5, shown as 145, over (76+82+95+100)/4 = 88.25,
        // shown as 88.
        assertEquals("145/88", ((NameNumberStatusView) stats.findViewById(R.id.blood_pressure_avg)).getNumberText());
        NameNumberStatusView pulse = stats.findViewById(R.id.pulse_pressure_avg);
        // The mean gap between systolic and diastolic is (42+43+55+85)/4 = 56.25, shown as 56 and
        // graded normal.
        assertEquals("56", pulse.getNumberText());
        assertEquals(stats.getString(R.string.sphy_level_normal), pulse.getStatusText());
    }

    @Test
    public void aLowDiastolicUnderAHigherSystolicTakesTheSystolicsGrade() throws Exception {
        // Both records have diastolic 55, yet the grades split one normal and one high, following
        // the systolic values.
        record(ann, 1, 125, 55, 70, -1);
        record(ann, 2, 135, 55, 70, -1);
        WhoseSphyRecordActivity stats = statistics();
        NameNumberStatusView normal = stats.findViewById(R.id.normal_sphy_count);
        assertEquals("1", normal.getNumberText());
        assertEquals("1", ((NameNumberStatusView) stats.findViewById(R.id.high_sphy_count)).getNumberText());
    }

    @Test
    public void historyComesInPagesOfTwentyUnderTheirDay() throws Exception {
        for (int i = 0; i < 25; i++) record(ann, i * 60L, 120, 80, 70, -1);
        WhoseSphyListActivity list = Robolectric.buildActivity(WhoseSphyListActivity.class, rowTapped(R.id.sphyLineChartView)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        // Only the first 20 of 25 records load at first.
        assertEquals(20, rows.getAdapter().getItemCount());
        String newestDay = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(1_700_000_000_000L + 24 * 3_600_000L);
        // Only a day's first row carries a tag, the day formatted as yyyy/MM/dd.
        assertEquals(newestDay, rows.getChildAt(0).getTag());
        assertNull(rows.getChildAt(1).getTag());
        // Scrolling far down loads the remaining five.
        rows.scrollBy(0, 100_000);
        waitFor(() -> rows.getAdapter().getItemCount() == 25);
    }

    @Test
    public void deletingSelectedRecordsAsksTheServerFirstAndAFailureKeepsThem() throws Exception {
        uploaded(ann, 1, 120, 80, 5001);
        uploaded(ann, 2, 130, 85, 5002);
        WhoseSphyListActivity list = Robolectric.buildActivity(WhoseSphyListActivity.class, rowTapped(R.id.sphyLineChartView)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getChildCount() == 2);
        // The toolbar menu switches the list into selection mode, which shows the checkboxes.
        shadowOf(list).clickMenuItem(R.id.toolbar_right_menu);
        waitFor(() -> rows.getChildAt(0).findViewById(R.id.checkbox).getVisibility() == View.VISIBLE);
        rows.getChildAt(0).findViewById(R.id.checkbox).performClick();
        list.findViewById(R.id.delete_btn).performClick();
        waitFor(() -> DBHelper.getSphy().getSphyDataBySubUserId(ann, 20, 0).size() == 1);
        // The selected row is record 5002; the server is asked to delete it, and only then is it
        // removed locally.
        assertEquals("5002", server.lastRequest("sphy/delete").get("bpIds").getAsString());
        assertEquals(1, account.sphy.size());
        // The loading fragment must be gone before the next delete starts.
        waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("loading") == null);

        // With the server down, deleting all shows the failure toast and the local record stays.
        server.stop();
        shadowOf(list).clickMenuItem(R.id.toolbar_right_menu);
        waitFor(() -> rows.getChildAt(0).findViewById(R.id.checkbox).getVisibility() == View.VISIBLE);
        ((CheckBox) list.findViewById(R.id.all_select)).performClick();
        list.findViewById(R.id.delete_btn).performClick();
        waitFor(() -> list.getString(R.string.delete_failed_tips).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, DBHelper.getSphy().getSphyDataBySubUserId(ann, 20, 0).size());
        waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("loading") == null);
    }

    @Test
    public void openingSyncsNewerServerRecordsDownAndLocalOnesUp() throws Exception {
        uploaded(ann, 1, 120, 80, 5001);
        record(ann, 20, 118, 76, 70, -1);
        // The callback adds a newer server record, 5003, while the screen is opening.
        openFromHome(() -> account.sphy.add(new com.google.gson.Gson().toJsonTree(new com.normevik.greendaolib.bean.SphyRecord(
                1_700_000_600_000L, 5003, account.appUserId, DEVICE_ID, ann, 72, "135", "88", 0, 0, 1, 0)).getAsJsonObject()));
        // Sync is complete when 5003 is stored locally, the local-only record has been uploaded to
        // make three on the server, and no local-only data remains.
        waitFor(() -> DBHelper.getSphy().getSphyData(ann, 1_700_000_600_000L) != null && account.sphy.size() == 3
                && DBHelper.getSphy().getLocalAllData(account.appUserId).isEmpty());
        assertEquals("118", account.sphy.get(2).get("sys").getAsString());
        // The list request asks for records past 5001, the highest server id held locally before
        // the sync.
        assertEquals(5001L, server.lastRequest("sphy/list").get("maxId").getAsLong());
    }
}
