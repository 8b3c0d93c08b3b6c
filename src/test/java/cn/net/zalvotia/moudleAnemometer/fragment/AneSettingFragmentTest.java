/*
 * Tests the anemometer's settings fragment inside the screen opened from Home. Each test reaches
 * the fragment through settings(), clicks its views and its dialogs, and checks the result in the
 * local database, the stub server, the module's preference singleton or the activity that gets
 * started. The base class binds device 300 before every test, with the name "Wind meter" and the
 * stub's MAC. That binding is where the expected name, the MAC and the single server device come
 * from.
 */
package cn.net.zalvotia.moudleAnemometer.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.normevik.elink.activity.main.MainActivity;
import com.normevik.greendaolib.db.DBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.net.zalvotia.moudleAnemometer.R;
import cn.net.zalvotia.moudleAnemometer.activity.AneAlertActivity;
import cn.net.zalvotia.moudleAnemometer.activity.AneTestBase;
import cn.net.zalvotia.moudleAnemometer.util.SPAne;

public class AneSettingFragmentTest extends AneTestBase {

    /**
     * openFromHome must run first because fragment() reads from the activity that it sets. Without
     * it, the lookup would start from a null activity.
     */
    private AneSettingFragment settings() throws Exception {
        openFromHome();
        return fragment(AneSettingFragment.class);
    }

    /**
     * requireView throws if the fragment has no view, so this is only called after the screen is
     * open.
     */
    private static String text(AneSettingFragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDeviceAndRenamesItOnTheServerAndInTheDb() throws Exception {
        AneSettingFragment settings = settings();
        assertEquals("Wind meter", text(settings, R.id.tv_name));
        assertEquals("C4:00:00:00:00:20", text(settings, R.id.tv_mac));

        // The rename goes through a dialog. The database change is awaited before anything is
        // asserted, and only then are the label and the server's copy of the name checked.
        settings.requireView().findViewById(R.id.cons_device).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_text)).setText("Roof");
        rename.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> "Roof".equals(DBHelper.getInstance().findDevice(DEVICE_ID).getDeviceName()));
        assertEquals("Roof", text(settings, R.id.tv_name));
        assertEquals("Roof", server.devices.get(0).get("deviceName"));
    }

    @Test
    public void samplingAndAutoShutdownAreSaved() throws Exception {
        AneSettingFragment settings = settings();
        SeekBar sampling = settings.requireView().findViewById(R.id.sb_sampling);
        // With nothing saved, the bar starts at 30. The preference is read straight after
        // setProgress(12) with no wait, so the value must be written as the progress changes.
        assertEquals(30, sampling.getProgress());
        sampling.setProgress(12);
        assertEquals(12, SPAne.INSTANCE.getSampling());

        // Typing "15" into the shutdown dialog and confirming it must store the integer 15.
        settings.requireView().findViewById(R.id.cons_shutdown).performClick();
        Dialog shutdown = ShadowDialog.getLatestDialog();
        ((EditText) shutdown.findViewById(R.id.et_text)).setText("15");
        shutdown.findViewById(R.id.tv_confirm).performClick();
        assertEquals(15, SPAne.INSTANCE.getAutoShutdown());
    }

    @Test
    public void alarmSettingsOpenTheirScreen() throws Exception {
        settings().requireView().findViewById(R.id.cons_alert).performClick();
        // Only the recorded intent is checked. Robolectric notes the start of AneAlertActivity but
        // does not launch it.
        assertEquals(AneAlertActivity.class.getName(), shadowOf(ane).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removingTheDeviceDeletesItAndGoesBackToTheMainScreen() throws Exception {
        AneSettingFragment settings = settings();
        // The confirmation hint is found by its tag. Tapping its tv_hint_cancel view is what this
        // test expects to carry out the removal.
        settings.requireView().findViewById(R.id.cons_remove_device).performClick();
        waitFor(() -> settings.getParentFragmentManager().findFragmentByTag("hint") != null);
        settings.getParentFragmentManager().findFragmentByTag("hint").requireView()
                .findViewById(com.normevik.modulebase.R.id.tv_hint_cancel).performClick();
        // commitNow applies the removal of the settings fragment at once, before the waits below
        // begin.
        settings.getParentFragmentManager().beginTransaction().remove(settings).commitNow();
        waitFor(() -> DBHelper.getInstance().findDevice(DEVICE_ID) == null);
        assertEquals(0, server.devices.size());
        // peekNextStartedActivity leaves the intent in the queue, so getNextStartedActivity can
        // still read it on the next line.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
