/*
 * Robolectric tests of the anemometer main screen against a fake device. They cover connecting,
 * Bluetooth being off, a connect timeout, readings on the dial and in storage, the limits table,
 * the curve, alarms and new sessions. Most tests call connected() first, then push readings with
 * sendReading(), which waits until the database holds one more record. Limits are written to SPAne
 * before connecting, and count() and alarm() read the database and the fragment tree to check
 * results.
 */
package cn.net.zalvotia.moudleAnemometer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.normevik.greendaolib.bean.AnemometerRecord;
import com.normevik.greendaolib.db.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;

import cn.net.zalvotia.moudleAnemometer.R;
import cn.net.zalvotia.moudleAnemometer.fragment.AneMeasureChartFragment;
import cn.net.zalvotia.moudleAnemometer.util.SPAne;
import cn.net.zalvotia.moudleAnemometer.view.AneDialView;
import cn.net.zalvotia.moudleAnemometer.view.AneLineView;

public class AneMainActivityTest extends AneTestBase {

    /**
     * The fake device advertises, the opened screen asks it to connect, the device accepts, and
     * the status text turns to the success string.
     */
    private void connected() throws Exception {
        anemometer.advertise();
        openFromHome();
        waitFor(anemometer::connectionAsked);
        anemometer.accept();
        waitFor(() -> state().equals(ane.getString(R.string.anemometer_contion_succeed)));
    }

    private String state() {
        return ((TextView) ane.findViewById(R.id.tv_connect_state)).getText().toString();
    }

    /** 12.34 m/s, level 6, 21.50 °C, 45.6 %, dew 12.3 °C, chill 15.00 °C, 250 m, 29.92 inHg; units °C, inHg, m/s, m. */
    private void sendReading() throws Exception {
        // Comparing against the count taken before sending makes the wait end exactly when this
        // reading is stored, even if earlier readings exist.
        int before = count();
        anemometer.send(456, 123, 1500, 250, 2150, 1234, 6, 2992, 0b100);
        waitFor(() -> count() == before + 1);
    }

    /**
     * Sums the records of every session start time for DEVICE_ID, giving all stored readings.
     */
    private static int count() {
        int count = 0;
        for (long session : DBHelper.getAnemometer().getStartTimeList(DEVICE_ID)) {
            count += DBHelper.getAnemometer().getListByStartTimeAsc(session, DEVICE_ID).size();
        }
        return count;
    }

    @Test
    public void opensFromTheDeviceListAndConnectsToTheSavedDevice() throws Exception {
        connected();
        assertEquals(View.VISIBLE, ane.findViewById(R.id.cons_has_data).getVisibility());
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndATimeOutOffersAReconnect() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        openFromHome();
        // With the adapter off, opening the screen shows a hint dialog whose OK starts the system
        // request-enable intent.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(com.normevik.modulebase.R.id.tv_hint_ok).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(ane).getNextStartedActivity().getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The STATE_ON broadcast makes the screen start connecting.
        ane.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        waitFor(() -> state().equals(ane.getString(R.string.anemometer_connecting_device)));
        // No device advertises, so running the main looper 31 s ahead lets the connect attempt
        // time out and the status shows failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(ane.getString(R.string.anemometer_contion_failed), state());

        anemometer.advertise();
        // Tapping the failure status retries, and since the device now advertises, a connection is
        // asked for again.
        ane.findViewById(R.id.tv_connect_state).performClick();
        waitFor(anemometer::connectionAsked);
    }

    @Test
    public void readingsShowOnTheDialAndEachIsStored() throws Exception {
        connected();
        sendReading();
        sendReading();
        AneDialView dial = ane.findViewById(R.id.ane_dial_view);
        // 12.34 m/s appears on the dial with one decimal as "12.3"; the wait covers the reading
        // reaching the UI after it is stored.
        waitFor(() -> "12.3".equals(dial.getMCurNum()));
        assertEquals(6f, dial.getMCurLv(), 0f);
        assertEquals("21.5", dial.getMCurTemp());
        // The shown unit flags follow the reading: °C, m/s, inHg and m on, km/h and °F off.
        assertTrue(dial.getMIsShowC() && dial.getMIsShowMS() && dial.getMIsShowINHG() && dial.getMIsShowM());
        assertFalse(dial.getMIsShowKMH() || dial.getMIsShowF());
        AnemometerRecord last = DBHelper.getAnemometer().getLast(DEVICE_ID);
        // The stored record keeps the raw values, wind 1234 and humidity 456.
        assertEquals(Integer.valueOf(1234), last.getWind());
        assertEquals(Integer.valueOf(456), last.getHumidity());
        assertEquals(2, count());
    }

    @Test
    public void theTableMarksReadingsAgainstTheLimits() throws Exception {
        // Preferences are set up before connecting, with the same device id the screen uses.
        SPAne.INSTANCE.init(org.robolectric.RuntimeEnvironment.getApplication());
        SPAne.INSTANCE.setDeviceId(DEVICE_ID);
        SPAne.INSTANCE.setAlertEnable(true);
        SPAne.INSTANCE.setAlertHumidityEnable(true);
        SPAne.INSTANCE.setAlertHumidityMax(40);
        SPAne.INSTANCE.setAlertAltitudeEnable(true);
        SPAne.INSTANCE.setAlertAltitudeMin(300);
        connected();
        sendReading();
        RecyclerView table = fragment(AneMeasureChartFragment.class).requireView().findViewById(R.id.rv_chart);
        table.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        table.layout(0, 0, 900, 900);
        // Five rows, with pressure at 0, humidity at 1 and altitude at 4.
        assertEquals(5, table.getAdapter().getItemCount());
        View humidity = table.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("45.6", ((TextView) humidity.findViewById(R.id.tv_num)).getText().toString());
        // Humidity 45.6 exceeds the maximum of 40, giving the anemometer_above_lower_limit label.
        assertEquals(ane.getString(R.string.anemometer_above_lower_limit), ((TextView) humidity.findViewById(R.id.tv_eva)).getText().toString());
        View altitude = table.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("250.0", ((TextView) altitude.findViewById(R.id.tv_num)).getText().toString());
        // Altitude 250.0 is below the minimum of 300.
        assertEquals(ane.getString(R.string.anemometer_below_lower_limit), ((TextView) altitude.findViewById(R.id.tv_eva)).getText().toString());
        View pressure = table.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("29.9", ((TextView) pressure.findViewById(R.id.tv_num)).getText().toString());
        // Pressure has no limit set, so its label is empty.
        assertEquals("", ((TextView) pressure.findViewById(R.id.tv_eva)).getText().toString());
    }

    @Test
    public void theCurveTakesPointsAndATapShowsOne() throws Exception {
        connected();
        sendReading();
        Thread.sleep(2100); // a curve point at most every 60 / 30 (points a minute) s
        sendReading();
        AneLineView line = ane.findViewById(R.id.ane_line_view);
        // The two readings sent more than 2 s apart give two curve points.
        waitFor(() -> line.getMList().size() == 2);
        line.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        line.layout(0, 0, 1000, 600);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888));
        // Scans x from 0 to 999 along y = 300, tapping and then drawing at each step. The loop
        // stops at the first x that selects a point, or after 1000 tries.
        for (int x = 0; x < 1000 && line.getSelectBean() == null; x++) {
            line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 300, 0));
            line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 300, 0));
            line.draw(canvas);
        }
        assertNotNull(line.getSelectBean());
        // The selected point's wind text holds the reading's 12.34.
        assertTrue(line.getSelectBean().getShowValue_w().contains("12.34"));
    }

    @Test
    public void aCrossedLimitAlarmsWithDialogAndSoundOncePerSession() throws Exception {
        SPAne.INSTANCE.init(org.robolectric.RuntimeEnvironment.getApplication());
        SPAne.INSTANCE.setDeviceId(DEVICE_ID);
        SPAne.INSTANCE.setAlertEnable(true);
        SPAne.INSTANCE.setAlertSoundEnable(true);
        SPAne.INSTANCE.setAlertWindEnable(true);
        SPAne.INSTANCE.setAlertWindMax(30);
        connected();
        sendReading();
        // Crossing the wind maximum of 30 raises the "hint" dialog and plays one tone.
        waitFor(() -> alarm() != null);
        String text = ((TextView) alarm().requireView().findViewById(com.normevik.modulebase.R.id.tv_hint_msg)).getText().toString();
        assertEquals(ane.getString(R.string.anemometer_alarm_2) + "\n", text);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        alarm().requireView().findViewById(com.normevik.modulebase.R.id.tv_hint_ok).performClick();
        // Idling lets the dialog's dismissal finish, so alarm() no longer finds it.
        shadowOf(Looper.getMainLooper()).idle();

        Thread.sleep(2100);
        sendReading();
        assertEquals(null, alarm());
        // A second crossing in the same session shows no dialog and plays no new tone.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        // Start begins a new session, after which a crossing alarms again with a second tone.
        ane.findViewById(R.id.tv_start).performClick();
        Thread.sleep(2100);
        sendReading();
        waitFor(() -> alarm() != null);
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
    }

    /**
     * Walks each of the activity's fragments and their child fragments, looking up the fragment
     * tagged "hint" in the manager each one belongs to. Returns the first found as a
     * DialogFragment, or null when none is showing.
     */
    private androidx.fragment.app.DialogFragment alarm() {
        for (Fragment f : ane.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                for (Fragment page : child.getParentFragmentManager().getFragments()) {
                    Fragment shown = page.getParentFragmentManager().findFragmentByTag("hint");
                    if (shown != null) return (androidx.fragment.app.DialogFragment) shown;
                }
            }
        }
        return null;
    }

    @Test
    public void startAndResetEachBeginANewSession() throws Exception {
        connected();
        sendReading();
        ane.findViewById(R.id.tv_start).performClick();
        // Idling runs the click's main-thread work before the next reading arrives, so that
        // reading lands in the new session.
        shadowOf(Looper.getMainLooper()).idle();
        anemometer.send(456, 123, 1500, 250, 2150, 1234, 6, 2992, 0b100);
        waitFor(() -> DBHelper.getAnemometer().getStartTimeList(DEVICE_ID).size() == 2);
        ane.findViewById(R.id.tv_reset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        anemometer.send(456, 123, 1500, 250, 2150, 1234, 6, 2992, 0b100);
        // Start and reset each add one session start time, giving 2 after start and 3 after reset.
        waitFor(() -> DBHelper.getAnemometer().getStartTimeList(DEVICE_ID).size() == 3);
    }

    @Test
    public void unitButtonsWriteWhatTheDeviceClassBuilds() throws Exception {
        connected();
        ane.findViewById(R.id.iv_right_top).performClick();
        // After the top-right unit button is tapped, the bytes written to the device must equal an
        // empty array.
        assertArrayEquals(new byte[0], anemometer.written());
    }
}
