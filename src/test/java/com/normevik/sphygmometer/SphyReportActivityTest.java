/*
 * Robolectric tests of the blood-pressure report screen, reached from one member's history list.
 * Each test first stores a record with the base class's record(), then calls report(). report()
 * opens Home's monitor screen, taps the chart view of the first member row, waits for the history
 * rows to load, taps the newest row and builds the report activity from the intent that started.
 * One test checks that the medicine and mood choices are saved to the DB and uploaded when the
 * screen is left. The other checks that the toolbar share action sends a JPEG written to the
 * external cache.
 */
package com.normevik.sphygmometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.normevik.greendaolib.bean.SphyRecord;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.sphygmometer.record.view.SphyReportActivity;
import com.normevik.sphygmometer.record.view.WhoseSphyListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class SphyReportActivityTest extends SphyTestBase {

    /** The report of the member's newest record, opened from their history. */
    private SphyReportActivity report() throws Exception {
        // rowTapped returns the intent the chart tap started, which opens the member's history
        // list.
        WhoseSphyListActivity list = Robolectric.buildActivity(WhoseSphyListActivity.class, rowTapped(R.id.sphyLineChartView)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Rows are filled asynchronously, and getChildAt(0) would return null before at least one
        // row is attached.
        waitFor(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        // Robolectric records a started intent but does not launch its activity, so the report is
        // built here from the list's next started intent.
        return Robolectric.buildActivity(SphyReportActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @Test
    public void medicineAndMoodAreRecordedAndUploadedOnLeaving() throws Exception {
        // bpId -1 marks the record as not uploaded, so the later check that bpId is no longer -1
        // shows that an upload assigned one.
        SphyRecord record = record(ann, 1, 145, 92, 75, -1);
        SphyReportActivity report = report();
        RadioButton had = report.findViewById(R.id.had);
        RadioButton bad = report.findViewById(R.id.bad_mood);
        assertTrue(had.isClickable() && bad.isClickable());
        had.performClick();
        bad.performClick();
        // The test never presses a save button, so leaving the screen is what triggers the save
        // and the upload.
        report.onBackPressed();
        // The bad-mood choice is expected to be stored as feel 2 and the had choice as medicine 1.
        // The DB write happens off the test thread, so the test polls until feel reads 2 before it
        // checks the other fields.
        waitFor(() -> Integer.valueOf(2).equals(DBHelper.getSphy().getSphyData(ann, record.getCreateTime()).getFeel()));
        assertEquals(Integer.valueOf(1), DBHelper.getSphy().getSphyData(ann, record.getCreateTime()).getMedicine());
        assertTrue(DBHelper.getSphy().getSphyData(ann, record.getCreateTime()).getBpId() != -1);
        // The stub account starts with no uploaded records, because record() writes only to the
        // DB, so this waits for the first upload to carry the chosen mood.
        waitFor(() -> account.sphy.size() == 1 && account.sphy.get(0).get("feel").getAsInt() == 2);
        JsonObject stored = account.sphy.get(0);
        assertEquals(1, account.sphy.size());
        assertEquals(1, stored.get("medicine").getAsInt());
        assertEquals(2, stored.get("feel").getAsInt());
        // record() builds sys with String.valueOf, so the uploaded copy holds the text "145", not
        // a number.
        assertEquals("145", stored.get("sys").getAsString());
    }

    @Test
    public void theReportIsSharedAsAnImage() throws Exception {
        record(ann, 1, 118, 76, 70, -1);
        SphyReportActivity report = report();
        ((Toolbar) report.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.toolbar_right_menu, 0);
        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image must be the only file in the external cache's share folder, must share its
        // name with the stream Uri's last segment, and must not be empty.
        File[] shared = new File(report.getExternalCacheDir(), "share").listFiles();
        assertEquals(1, shared.length);
        assertEquals(shared[0].getName(), image.getLastPathSegment());
        assertTrue(shared[0].length() > 0);
    }
}
