/*
 * Robolectric tests of a stored measurement session. Records are written straight to the database,
 * the history list groups them by start time, and tapping the newest session opens its detail
 * screen. Each test starts with openNewestSession. It then checks either the numbered table and
 * chart page, the xls export and chat share from the table page, or saving the chart page as an
 * image.
 */
package cn.net.zalvotia.moudleAnemometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.normevik.greendaolib.bean.AnemometerRecord;
import com.normevik.greendaolib.db.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.net.zalvotia.moudleAnemometer.R;
import cn.net.zalvotia.moudleAnemometer.fragment.AneHistoryChartFragment;
import cn.net.zalvotia.moudleAnemometer.fragment.AneHistoryFragment;
import jxl.Workbook;

public class AneHistoryActivityTest extends AneTestBase {
    /**
     * DAY2 is exactly 86,400,000 ms (one day) after DAY1, so records starting at each fall into
     * separate sessions.
     */
    private static final long DAY1 = 1700000000000L, DAY2 = DAY1 + 86_400_000L;

    /**
     * Adds one valid record for DEVICE_ID; only times, wind and temp differ between calls. Wind
     * and temp are in hundredths, as the checks show: wind 1000 displays as 36.0 km/h (10.00 m/s ×
     * 3.6) and temp 2500 as 25.0 °C.
     */
    private static void record(long start, long end, int wind, int temp) {
        AnemometerRecord r = new AnemometerRecord();
        r.setDeviceId(DEVICE_ID);
        r.setStartTime(start);
        r.setEndTime(end);
        r.setValid(true);
        r.setWind(wind);
        r.setWindLv(3);
        r.setTemp(temp);
        r.setHumidity(500);
        r.setDewTemp(100);
        r.setChill(1000);
        r.setAltitude(12);
        r.setPressure(2990);
        r.setUnitWind(0);
        r.setUnitTemp(0);
        r.setUnitPressure(0);
        r.setUnitAltitude(0);
        DBHelper.getAnemometer().add(r);
    }

    /**
     * An exact 1000 by 2000 layout so findViewHolderForAdapterPosition has holders to return.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Two sessions; opens the history tab's newest one. */
    private AneHistoryActivity openNewestSession() throws Exception {
        // Two of the three records start at DAY2, so the list holds two sessions with the DAY2 one
        // first.
        record(DAY1, DAY1 + 60_000, 500, 2000);
        record(DAY2, DAY2 + 60_000, 1000, 2500);
        record(DAY2, DAY2 + 180_000, 200, 1500);
        openFromHome();
        RecyclerView sessions = laidOut(fragment(AneHistoryFragment.class).requireView().findViewById(R.id.rv_data));
        assertEquals(2, sessions.getAdapter().getItemCount());
        View newest = sessions.findViewHolderForAdapterPosition(0).itemView;
        String summary = text(newest, R.id.tv_data);
        // Both values come from the DAY2 record with wind 1000 and temp 2500; the summary is the
        // failure message so a mismatch shows it.
        assertTrue(summary, summary.contains("36.0km/h") && summary.contains("25.0\u2103"));
        newest.findViewById(R.id.cons_data).performClick();
        Intent open = shadowOf(ane).getNextStartedActivity();
        // The detail screen is told which session to show by its start time under "startTime".
        assertEquals(DAY2, open.getLongExtra("startTime", 0));
        return Robolectric.buildActivity(AneHistoryActivity.class, open).setup().get();
    }

    @Test
    public void aSessionShowsAsANumberedTableAndAsAChart() throws Exception {
        AneHistoryActivity session = openNewestSession();
        RecyclerView numbers = laidOut(session.findViewById(R.id.rv_left));
        RecyclerView rows = laidOut(session.findViewById(R.id.rv_center));
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("1", text(numbers.findViewHolderForAdapterPosition(0).itemView, R.id.tv_no));
        // Row 0 shows wind 200 (2.00 × 3.6 = 7.2) and row 1 wind 1000 (36.0); the left list
        // numbers rows from 1.
        assertEquals("7.2", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_wind));
        assertEquals("36.0", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.tv_wind));
        HorizontalScrollView top = session.findViewById(R.id.scroll_top);
        top.scrollTo(150, 0);
        // Scrolling the header by 150 px scrolls the center table by the same amount, so the
        // columns stay aligned.
        assertEquals(150, ((HorizontalScrollView) session.findViewById(R.id.scroll_center)).getScrollX());

        ((ViewPager) session.findViewById(R.id.view_pager)).setCurrentItem(1);
        View chart = null;
        for (androidx.fragment.app.Fragment f : session.getSupportFragmentManager().getFragments()) {
            // The chart page's view is found among the activity's fragments by its type.
            if (f instanceof AneHistoryChartFragment) chart = f.requireView();
        }
        // 0:02:00 equals the 120,000 ms between the two records' end times, DAY2 + 60,000 and DAY2
        // + 180,000.
        assertEquals(session.getString(R.string.anemoneter_measure_the_length, "0:02:00"), text(chart, R.id.tv_time));
        RecyclerView maxMin = laidOut(chart.findViewById(R.id.rv_data));
        View wind = maxMin.findViewHolderForAdapterPosition(0).itemView;
        // The first max/min row is wind, with max 36.0 and min 7.2.
        assertEquals("36.0", text(wind, R.id.tv_max));
        assertEquals("7.2", text(wind, R.id.tv_min));
    }

    @Test
    public void theTableExportsToXlsForWechatOrSaving() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing this package gives the share popup's chat option a target; the ACTION_SEND
        // intent below is addressed to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        AneHistoryActivity session = openNewestSession();

        session.findViewById(R.id.iv_share).performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        share.getContentView().findViewById(com.normevik.modulebase.R.id.tv_share_save).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith(".xls"));
        // The toast is the save_success text followed by the file path, so cutting off that prefix
        // leaves the path.
        File xls = new File(ShadowToast.getTextOfLatestToast().substring(session.getString(R.string.save_success).length()));
        Workbook book = Workbook.getWorkbook(xls);
        // Three rows hold the two records plus one more row, and there are nine columns; jxl's
        // getCell takes column then row, and column 2 of row 1 is the first record's wind.
        assertEquals(3, book.getSheet(0).getRows());
        assertEquals(9, book.getSheet(0).getColumns());
        assertEquals("7.2", book.getSheet(0).getCell(2, 1).getContents());

        session.findViewById(R.id.iv_share).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.normevik.modulebase.R.id.tv_share_wechat).performClick();
        // The send intent is started asynchronously, so the test polls for it before taking it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
    }

    @Test
    public void theChartImageIsSavedToTheGallery() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AneHistoryActivity session = openNewestSession();
        ((ViewPager) session.findViewById(R.id.view_pager)).setCurrentItem(1);
        session.findViewById(R.id.iv_share).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.normevik.modulebase.R.id.tv_share_save).performClick();
        // Unlike the xls export, this toast is the bare save_success text with no path.
        waitFor(() -> session.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }
}
