/*
 * Turns an alarm broadcast into a reminder notification for the device the alarm belongs to, then
 * asks AlarmUtils to schedule the next alarm. onReceive looks the device up by the DeviceID extra
 * and maps its type to the screen to open. showNotification builds a custom-layout notification
 * whose tap intent, from getPendingIntent, carries the same id on as device_id. Broadcasts with
 * any other action are ignored.
 */
package com.normevik.elink.Broad;

import zalvotia.net.eightscale.Activity.EightBodyFatScaleMainActivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import cn.net.zalvotia.modulebodyfatscale.Activity.BodyFatMainActivity;
import cn.net.zalvotia.modulebodyfatscale.Wifi.BodyFatMainWifiBleActivity;

import com.solretro.alarmlib.AlarmUtils;
import com.normevik.elink.R;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.db.DBHelper;

/**
 * 闹钟广播
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";

    /**
     * Rescheduling runs for every matching broadcast, even when the device is not found or its
     * type has no screen, so the alarm chain keeps going; the id passed on is the extra read
     * again, which is 0 when absent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //判断是否为保留闹钟时间到的广播对象，是则显示通知
        if (TextUtils.equals(intent.getAction(), "com.normevik.elink.alarm.clock")) {

            //获取设备id，选择不同的设置页面
            Device device = DBHelper.getInstance().findDevice(intent.getLongExtra("DeviceID", 0));
            if (device != null) {
                // Only types 14, 17 and 19 raise a notification; any other type leaves the switch
                // without one.
                switch (device.getType()) {
                    case 14:
                        showNotification(context, BodyFatMainActivity.class, intent.getLongExtra("DeviceID", 0));
                        break;
                    //八电极-wifi
                    case 17:
                        showNotification(context, BodyFatMainWifiBleActivity.class, intent.getLongExtra("DeviceID", 0));
                        break;
                    //八电极
                    case 19:
                        showNotification(context, EightBodyFatScaleMainActivity.class, intent.getLongExtra("DeviceID", 0));
                        break;
                }
            }
            //更新下一个闹钟
            AlarmUtils.getInstance(context.getApplicationContext()).startAlarm(DBHelper.getsDBAlarmHelper().getAlarmData(), intent.getLongExtra("DeviceID", 0));
        }
    }


    /**
     * 显示体脂秤提醒通知
     *
     * @param context
     * @param deviceId
     */
    private void showNotification(Context context, Class activityClass, long deviceId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_alarm);

        remoteViews.setTextViewText(R.id.tv_alarm_title, context.getString(R.string.alarm_title, context.getString(R.string.app_name)));

        remoteViews.setTextViewText(R.id.tv_alarm_sub_title, context.getString(R.string.alarm_sub_title));

        NotificationCompat.Builder mBuilder;
        // Below API 26 there are no channels, so the builder priority and the defaults set after
        // build decide how the notification alerts.
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists adds no second channel, so repeating this
            // on every alarm creates nothing new.
            NotificationChannel channel = new NotificationChannel("remind", "Ailink提醒", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            mBuilder = new NotificationCompat.Builder(context, "remind");
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }
        // The same RemoteViews serves as both the collapsed and the expanded view.
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(context.getString(R.string.body_fat_scale_alarm_title, context.getString(R.string.app_name)))
                .setAutoCancel(true)
                .setCustomBigContentView(remoteViews)
                .setContent(remoteViews)
                .setContentIntent(getPendingIntent(context, activityClass, deviceId));
        Notification notification = mBuilder.build();
        notification.defaults = Notification.DEFAULT_ALL;
        //OPPO手机单独设置通知标志
        if (isOPPO()) {
            // Assignment replaces every flag the builder set instead of adding to them;
            // auto-cancel is kept by listing it again, and ongoing-event is added for this maker
            // only.
            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
        }
        if (manager != null) {
            // The fixed id 0 makes a new reminder replace the previous one instead of stacking.
            manager.notify(0, notification);
        }
    }


    /**
     * 获取PendingIntent
     *
     * @param context
     * @return
     */
    private PendingIntent getPendingIntent(Context context, Class activityClass, long deviceId) {
        //点击通知跳转界面
        Intent mIntent = new Intent(context, activityClass);
        mIntent.putExtra("device_id", deviceId);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new
        // notification overwrites the device_id extra of the last; Android 12 and above require
        // the mutability to be stated, which FLAG_IMMUTABLE does.
        return PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 判断是否是OPPO手机
     *
     * @return
     */
    public boolean isOPPO() {
        // Exact, case-sensitive comparison with Build.MANUFACTURER, so a lower-case value does not
        // match.
        return TextUtils.equals("OPPO", android.os.Build.MANUFACTURER);
    }
}
