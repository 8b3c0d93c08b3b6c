/*
 * Drives a scale reminder from start to finish. The test stores a scale and its alarm row, sends
 * the alarm broadcast, then checks the posted notification and the alarm scheduled next. Tapping
 * the notification must open the body-fat screen for the same device. The rearmed alarm must keep
 * the 7:30 time and the device id so the reminder repeats.
 */
package com.normevik.elink.Broad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.normevik.elink.AppTestBase;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.db.DBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Collections;

import cn.net.zalvotia.modulebodyfatscale.Activity.BodyFatMainActivity;

public class AlarmReceiverTest extends AppTestBase {

    @Test
    public void theReminderNotifiesForAScaleOpensItAndIsArmedAgain() {
        Context app = RuntimeEnvironment.getApplication();
        // The test expects a device of type 14 to be routed to BodyFatMainActivity, and its id
        // 14000 is carried through every intent below.
        Device scale = new Device();
        scale.setDeviceId(14_000);
        scale.setType(14);
        DBHelper.getInstance().addDevice(Collections.singletonList(scale));
        // The alarm row keeps its settings as one JSON string. Its deviceId must match the scale's
        // id, and its hour and minute are what the next scheduled alarm is checked against.
        DBHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO alarm (json) VALUES (?)",
                new Object[]{"{\"deviceId\":14000,\"hour\":7,\"minute\":30,\"enabled\":true}"});

        // setPackage makes the broadcast explicit to the app's own package. The id goes in as a
        // long because both the receiver and the checks below read it with getLongExtra.
        app.sendBroadcast(new Intent("com.normevik.elink.alarm.clock").setPackage(app.getPackageName()).putExtra("DeviceID", 14_000L));
        // Broadcast delivery is queued on the main looper, so no notification is posted until the
        // looper is idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // getSavedIntent reads the intent wrapped inside the notification's PendingIntent.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(BodyFatMainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(14_000L, opens.getLongExtra("device_id", 0));

        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Calendar.getInstance uses the default time zone, so 7 and 30 are checked as local
        // wall-clock time.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The rearmed alarm carries the same DeviceID extra, so the next firing finds the same
        // scale again.
        assertEquals(14_000L, shadowOf(next.operation).getSavedIntent().getLongExtra("DeviceID", 0));
    }
}
