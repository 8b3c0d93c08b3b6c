/*
 * Robolectric test of the alert settings screen, opened from the anemometer settings page. It
 * turns on the master and sound switches, enables the temperature row and drags its two seek bars
 * to their ends, checking each change in SPAne. Finally it checks that going back sends the
 * modify-alarm local broadcast.
 */
package cn.net.zalvotia.moudleAnemometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.net.zalvotia.moudleAnemometer.R;
import cn.net.zalvotia.moudleAnemometer.config.AneBroadcastConfig;
import cn.net.zalvotia.moudleAnemometer.fragment.AneSettingFragment;
import cn.net.zalvotia.moudleAnemometer.util.SPAne;

public class AneAlertActivityTest extends AneTestBase {

    /** A finger put down on the bar at fraction of its width and lifted there. */
    private static void drag(SeekBar bar, float fraction) {
        // x lies on the track between the paddings: fraction 0 is the left padding edge and 1 is
        // the width minus the right padding.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        // Down and up share one time and one position, so the bar sees a tap with no movement.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void switchesAndEachRowsLimitsAreSaved() throws Exception {
        openFromHome();
        fragment(AneSettingFragment.class).requireView().findViewById(R.id.cons_alert).performClick();
        AneAlertActivity alert = Robolectric.buildActivity(AneAlertActivity.class, shadowOf(ane).getNextStartedActivity()).setup().get();
        RecyclerView rows = alert.findViewById(R.id.rv_alert);
        // The rows stay hidden until the master switch is turned on.
        assertEquals(View.GONE, rows.getVisibility());

        alert.findViewById(R.id.sw_alert_all).performClick();
        assertTrue(SPAne.INSTANCE.isAlertEnable());
        alert.findViewById(R.id.sw_alert_sound).performClick();
        assertTrue(SPAne.INSTANCE.isAlertSoundEnable());

        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 3000);
        // A tall 1000 by 3000 layout gives all seven rows bound holders; row 1 is temperature.
        assertEquals(7, rows.getAdapter().getItemCount());
        View temperature = rows.findViewHolderForAdapterPosition(1).itemView;
        temperature.findViewById(R.id.sw_alert_item).performClick();
        assertTrue(SPAne.INSTANCE.isAlertTempEnable());
        drag(temperature.findViewById(R.id.sb_alert_max), 1f);
        // The right end of the bar sets the largest value, 60, and the left end sets 0.
        assertEquals(60, SPAne.INSTANCE.getAlertTempMax());
        drag(temperature.findViewById(R.id.sb_alert_min), 0f);
        assertEquals(0, SPAne.INSTANCE.getAlertTempMin());
        // Turning on the temperature row leaves the wind alert off.
        assertFalse(SPAne.INSTANCE.isAlertWindEnable());

        // A one-element array lets the anonymous receiver set a flag that the waitFor lambda
        // reads.
        boolean[] told = {false};
        LocalBroadcastManager.getInstance(alert).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter(AneBroadcastConfig.INSTANCE.getANE_MODIFY_ALARM()));
        // Back sends the ANE_MODIFY_ALARM broadcast that the receiver waits for.
        alert.findViewById(R.id.iv_back).performClick();
        waitFor(() -> told[0]);
    }
}
