/*
 * Tests the monitor's main screen: its tabs, the scan page, tester picking, live measuring, saving
 * a result, and stop or error handling. The scan and measuring pages are child fragments of a
 * TestContainerFragment that replace each other. testPage searches those children and returns null
 * while a page is absent, so tests poll it with waitFor. measuring() walks from Home to a running
 * measurement: it adds Bob, connects the stub monitor on the measure tab and picks the second
 * tester in the dialog.
 */
package com.normevik.sphygmometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.normevik.greendaolib.bean.SphyRecord;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.sphygmometer.record.view.SphyReportActivity;
import com.normevik.sphygmometer.test.view.SelectTesterDialog;
import com.normevik.sphygmometer.test.view.SphyScanFragment;
import com.normevik.sphygmometer.test.view.SphyTestFragment;
import com.normevik.sphygmometer.test.view.TestContainerFragment;
import com.normevik.sphygmometer.widget.ECGView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SphyMainActivityTest extends SphyTestBase {

    private Fragment testPage(Class<? extends Fragment> cls) {
        for (Fragment f : sphy.getSupportFragmentManager().getFragments()) {
            if (f instanceof TestContainerFragment) {
                // Only the container's children are searched; the pages are not in the activity's
                // own fragment manager.
                for (Fragment child : f.getChildFragmentManager().getFragments()) if (cls.isInstance(child)) return child;
            }
        }
        return null;
    }

    /** Opened from Home, on the measure tab: the monitor found and connected, the tester picked. */
    private SphyTestFragment measuring() throws Exception {
        member("Bob");
        monitor.advertise();
        openFromHome();
        ((ViewPager) sphy.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitFor(monitor::connectionAsked);
        monitor.accept();
        // The tester dialog is a child of the scan page, so the test waits for both.
        waitFor(() -> testPage(SphyScanFragment.class) != null
                && testPage(SphyScanFragment.class).getChildFragmentManager().findFragmentByTag("SelectTesterDialog") != null);
        SelectTesterDialog tester = (SelectTesterDialog) testPage(SphyScanFragment.class).getChildFragmentManager()
                .findFragmentByTag("SelectTesterDialog");
        ListView list = tester.requireView().findViewById(R.id.listView);
        // The row view is made straight from the adapter, as the list has not been laid out;
        // position 1 is the second member, Bob.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor(() -> testPage(SphyTestFragment.class) != null && testPage(SphyTestFragment.class).getView() != null);
        return (SphyTestFragment) testPage(SphyTestFragment.class);
    }

    @Test
    public void opensWithTheDeviceNameAndTheDrawerOnlyOnTheMeasureTab() throws Exception {
        openFromHome();
        assertEquals("BP monitor", ((TextView) sphy.findViewById(R.id.toolbar_title)).getText().toString());
        // The member handle is hidden on the first tab and shown on the measure tab.
        assertEquals(View.GONE, sphy.findViewById(R.id.ll_sphy_home_user).getVisibility());
        ((ViewPager) sphy.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals(View.VISIBLE, sphy.findViewById(R.id.ll_sphy_home_user).getVisibility());
    }

    @Test
    public void theScanPageKeepsWorkingWhenItsViewIsMadeAgain() throws Exception {
        monitor.advertise();
        openFromHome();
        ((ViewPager) sphy.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitFor(monitor::connectionAsked);
        Fragment container = testPage(SphyScanFragment.class).getParentFragment();
        // Detaching and attaching the container twice destroys and remakes its view; accepting the
        // connection afterwards must still bring up the tester dialog.
        for (int i = 0; i < 2; i++) {
            sphy.getSupportFragmentManager().beginTransaction().detach(container).commitNow();
            sphy.getSupportFragmentManager().beginTransaction().attach(container).commitNow();
        }
        monitor.accept();
        waitFor(() -> testPage(SphyScanFragment.class).getChildFragmentManager().findFragmentByTag("SelectTesterDialog") != null);
    }

    @Test
    public void aMeasurementShowsLiveInTheDevicesUnitAndIsSavedForTheTesterThenTheReportOpens() throws Exception {
        SphyTestFragment test = measuring();
        long bob = DBHelper.getInstance().findUser().get(1).getSubUserId();
        monitor.pressure(1, 1, 200, 72);
        ECGView ecg = test.requireView().findViewById(R.id.ecgView);
        // Live pressure reports reach the ECG view, and the unit they carry is shown and stored on
        // the device record as unit1.
        waitFor(() -> ecg.getEcgValue() == 72);
        assertEquals("kPa", ((TextView) test.requireView().findViewById(R.id.sphy_unit)).getText().toString());
        assertEquals(Integer.valueOf(1), DBHelper.getInstance().findDevice(DEVICE_ID).getUnit1());
        monitor.result(0, 0, 128, 82, 70);
        waitFor(() -> DBHelper.getSphy().getSphyDataBySubUserId(bob, 20, 0).size() == 1);
        SphyRecord saved = DBHelper.getSphy().getSphyDataBySubUserId(bob, 20, 0).get(0);
        assertEquals("128", saved.getSys());
        assertEquals("82", saved.getDia());
        assertEquals(Integer.valueOf(70), saved.getPul());
        // Saved with bpId -1, the same value the record tests give local-only records.
        assertEquals(-1, saved.getBpId());
        Intent report = shadowOf(sphy).getNextStartedActivity();
        assertEquals(SphyReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen opens for the record just saved, identified by its creation time.
        assertEquals(saved.getCreateTime(), report.getLongExtra("create_time", 0));
    }

    @Test
    public void stopAndAnErrorTellTheMonitorToStopAndLeavingOnTheDeviceGoesBackToTheScan() throws Exception {
        SphyTestFragment test = measuring();
        test.requireView().findViewById(R.id.stop_btn).performClick();
        // Stop sends these two bytes to the monitor.
        assertArrayEquals(new byte[]{(byte) 0xA5, (byte) 0x81}, monitor.written());
        monitor.error(2);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("电量低", ((TextView) ShadowDialog.getLatestDialog().findViewById(com.normevik.modulebase.R.id.tv_hint_msg)).getText().toString());
        // A command from the monitor itself leaves the measuring page, brings back the scan page
        // and shows the member handle again.
        monitor.command(1);
        waitFor(() -> testPage(SphyScanFragment.class) != null && testPage(SphyTestFragment.class) == null);
        assertEquals(View.VISIBLE, sphy.findViewById(R.id.ll_sphy_home_user).getVisibility());
    }

    @Test
    public void theErrorDialogShowsOnlyItsOkWhichStopsTheMonitor() throws Exception {
        measuring();
        monitor.error(2);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView ok = ShadowDialog.getLatestDialog().findViewById(com.normevik.modulebase.R.id.tv_hint_ok);
        // The error dialog hides its cancel button, so OK is its only way out.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(com.normevik.modulebase.R.id.tv_hint_cancel).getVisibility());
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        // OK sends the same bytes as the stop button.
        assertArrayEquals(new byte[]{(byte) 0xA5, (byte) 0x81}, monitor.written());
    }
}
