/*
 * getInstance keeps one instance and replaces it whenever a different context is passed.
 * startAlarm works out, for each enabled reminder of the device, its next time today or tomorrow.
 * It arms the earliest one as a single wake-up broadcast keyed by the device, or cancels that
 * broadcast when none applies.
 */
package com.solretro.alarmlib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.normevik.greendaolib.bean.AlarmBean;

import java.util.Calendar;
import java.util.List;

/**
 * Schedules a device's next weigh-in reminder: the broadcast "com.normevik.elink.alarm.clock" with "DeviceID".
 */
public class AlarmUtils {
    public static final String ACTION = "com.normevik.elink.alarm.clock";
    private static AlarmUtils sInstance;
    private final Context mContext;

    private AlarmUtils(Context context) {
        mContext = context;
    }

    public static AlarmUtils getInstance(Context context) {
        // Compares contexts by identity, so a caller passing a different context gets a new
        // instance.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new AlarmUtils(context);
        }
        return sInstance;
    }

    /** Arms the soonest enabled reminder of the device after now; without one, its reminder is cancelled. */
    public void startAlarm(List<AlarmBean> alarms, long deviceId) {
        long now = System.currentTimeMillis();
        long next = Long.MAX_VALUE;
        for (AlarmBean alarm : alarms) {
            if (alarm.getDeviceId() != deviceId || !alarm.isEnabled()) continue;
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(now);
            at.set(Calendar.HOUR_OF_DAY, alarm.getHour());
            at.set(Calendar.MINUTE, alarm.getMinute());
            at.set(Calendar.SECOND, 0);
            at.set(Calendar.MILLISECOND, 0);
            // For example, at 20:00 a 07:30 reminder falls before now and moves to 07:30 tomorrow.
            // A time equal to now also moves to tomorrow.
            if (at.getTimeInMillis() <= now) at.add(Calendar.DAY_OF_MONTH, 1);
            next = Math.min(next, at.getTimeInMillis());
        }
        Intent intent = new Intent(ACTION).setPackage(mContext.getPackageName()).putExtra("DeviceID", deviceId);
        // The request code is the device id narrowed to int, giving one pending broadcast per
        // device. FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pending = PendingIntent.getBroadcast(mContext, (int) deviceId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Long.MAX_VALUE is left only when no reminder matched. The cancel hits the same intent
        // and request code.
        if (next == Long.MAX_VALUE) {
            manager.cancel(pending);
        } else {
            // Only the earliest time is armed, as one RTC_WAKEUP alarm that can wake the phone.
            manager.set(AlarmManager.RTC_WAKEUP, next, pending);
        }
    }
}
