/*
 * Stand-in for the Facebook SDK's app-events logger: instead of sending events to Facebook's
 * servers it writes each one to the Android log under the tag "AppEvents".
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    static final String TAG = "AppEvents";

    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    /**
     * Only logs; the real activateApp also tracks the app's sessions.
     */
    public static void activateApp(Context context) {
        Log.i(TAG, context.getPackageName() + ": app activated");
    }

    public void logEvent(String eventName) {
        Log.i(TAG, packageName + ": " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, packageName + ": " + eventName + " " + parameters);
    }
}
