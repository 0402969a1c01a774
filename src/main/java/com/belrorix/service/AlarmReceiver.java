/*
 * Logs an app event named "AlarmReceiver" through AppEventsLogger when a broadcast with the action
 * com.belrorix.service.AlarmAction arrives. That is the repeating alarm BootReceiver schedules;
 * any other intent is ignored.
 */
package com.belrorix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.appevents.AppEventsLogger;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.belrorix.service.AlarmAction".equals(intent.getAction())) {
            logAlarmEvent(context, "AlarmReceiver");
        }
    }
    private void logAlarmEvent(Context context, String message) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(message);
    }
}
