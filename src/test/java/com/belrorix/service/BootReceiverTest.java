/*
 * Sends BOOT_COMPLETED to the application, lets the main looper deliver it and inspects the alarm
 * the boot handling schedules: an elapsed-realtime wakeup that repeats every three hours. Firing
 * that alarm must add exactly one AppEvents log line ending in ": AlarmReceiver". A broadcast with
 * any other action, sent straight to AlarmReceiver, must add none.
 */
package com.belrorix.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The boot alarm: BOOT_COMPLETED sets a three-hourly alarm whose receiver logs an analytics event.
 */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootSetsRepeatingAlarmThatLogsTheEvent() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // 3 * 3600 * 1000 = 10,800,000 ms, which is three hours.
        assertEquals(3 * 3600 * 1000L, alarm.interval);

        // The count is taken as a baseline, so log lines from application start or from the boot
        // step don't affect the check.
        int before = alarmEvents().size();
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, alarmEvents().size());

        app.sendBroadcast(new Intent("com.belrorix.service.OtherAction")
                .setComponent(new ComponentName(app, AlarmReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, alarmEvents().size());
    }

    private static List<String> alarmEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEvents")) {
            // Only the suffix is matched, so the message may have any text before ":
            // AlarmReceiver".
            if (item.msg.endsWith(": AlarmReceiver")) {
                events.add(item.msg);
            }
        }
        return events;
    }
}
