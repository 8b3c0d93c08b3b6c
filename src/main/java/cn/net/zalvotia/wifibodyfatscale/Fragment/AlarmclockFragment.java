/*
 * Builds the reminder page in code from a Switch above a 24-hour TimePicker. Both are filled from
 * this device's stored AlarmBean, or 08:00 and off if none is stored. Every change to either
 * control writes a fresh bean for the device through DBHelper, reads the whole alarm list back,
 * and passes it to AlarmUtils with the device ID.
 */
package cn.net.zalvotia.wifibodyfatscale.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.normevik.greendaolib.bean.AlarmBean;
import com.normevik.greendaolib.db.DBHelper;
import com.solretro.alarmlib.AlarmUtils;

import cn.net.zalvotia.wifibodyfatscale.R;
import cn.net.zalvotia.wifibodyfatscale.Util.WifiSPbodyfat;

/**
 * The scale's measurement reminder: its time and a switch. Each change is kept and the reminder armed (or, off,
 * cancelled) for the next such time; the app's AlarmReceiver shows it.
 */
public class AlarmclockFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long deviceId = WifiSPbodyfat.getInstance().getDeviceeId();
        AlarmBean alarm = new AlarmBean(deviceId, 8, 0, false);
        // The whole table is scanned and the last bean with this device's ID wins, so duplicates
        // resolve to the last in list order.
        for (AlarmBean saved : DBHelper.getsDBAlarmHelper().getAlarmData()) {
            if (saved.getDeviceId() == deviceId) alarm = saved;
        }
        TimePicker time = new TimePicker(requireContext());
        time.setIs24HourView(true);
        // The hour and minute are set before the listeners are attached, so filling the picker
        // does not trigger a save.
        time.setHour(alarm.getHour());
        time.setMinute(alarm.getMinute());
        Switch on = new Switch(requireContext());
        on.setText(R.string.body_fat_scale_wifi_measurement_reminder_title);
        on.setChecked(alarm.isEnabled());
        // Each run builds a new bean from the controls' current state. Saving comes before the
        // list is read back, so AlarmUtils receives the value just written.
        Runnable save = () -> {
            DBHelper.getsDBAlarmHelper().setAlarm(new AlarmBean(deviceId, time.getHour(), time.getMinute(), on.isChecked()));
            AlarmUtils.getInstance(requireContext().getApplicationContext()).startAlarm(DBHelper.getsDBAlarmHelper().getAlarmData(), deviceId);
        };
        // This fires on every hour or minute step, so scrolling the picker saves and re-arms
        // repeatedly.
        time.setOnTimeChangedListener((view, hour, minute) -> save.run());
        on.setOnCheckedChangeListener((CompoundButton button, boolean checked) -> save.run());
        LinearLayout page = new LinearLayout(requireContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(on);
        page.addView(time);
        return page;
    }
}
