/*
 * Once the device finishes booting, schedules a repeating wakeup alarm that broadcasts
 * com.belrorix.service.AlarmAction to AlarmReceiver, so an app event is logged periodically; other
 * actions are only logged.
 */
package com.belrorix.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = BootReceiver.class.getName();

    public BootReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(context == null || intent == null) {
            return;
        }

        String action = intent.getAction();
        Log.i(TAG, "ACTION: " + action);

        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
                Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                alarmIntent.setAction("com.belrorix.service.AlarmAction");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
                AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                // The first trigger, 3 ms of elapsed time after boot, has already passed when this
                // runs, so the alarm fires at once and then every 3*3600*1000 = 10,800,000 ms
                // (three hours), waking the device if it is asleep.
                manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 3, 3*3600*1000, pendingIntent);
                break;

        }
    }

}
