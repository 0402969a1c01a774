/*
 * Stand-in for the Facebook SDK's entry point (an analytics service that needs an app id and its
 * servers, so it is not used here). It only remembers the application context for the logger.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    /**
     * Unlike the real SDK, reads no app id; it only stores the context.
     */
    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        Log.i("FacebookSdk", "initialised for " + applicationContext.getPackageName());
    }
}
