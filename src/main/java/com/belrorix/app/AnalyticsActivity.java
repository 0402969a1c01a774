/*
 * Base activity that, on creation, logs a viewed-content event and the activity's class name
 * through the application's event logger unless a subclass opts out. On KitKat and later it also
 * makes the status bar translucent. While one of these activities is resumed, the global autoStart
 * flag is off and keepScreenOn follows the subclass's fullscreen answer; pausing turns autoStart
 * back on. Permission results for request code 1001 go to the granted or denied hook.
 */
package com.belrorix.app;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.belrorix.utils.GlobalVar;

public class AnalyticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if(shouldLogEvents()) {
            // The cast requires the application class to be SnapApplication.
            AppEventsLogger appEventsLogger = ((SnapApplication)getApplication())
                    .getEventLogger();
            appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT);
            String actCls = getLocalClassName();
            appEventsLogger.logEvent(actCls);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalVar.autoStart = false;
        // A subclass returning true from isFullscreen has keepScreenOn set while it is in front.
        GlobalVar.keepScreenOn = isFullscreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlobalVar.autoStart = true;
    }

    /**
     * Override this method and return false to ignore analytics for activity
     */
    protected boolean shouldLogEvents() {
        return true;
    }

    protected boolean isFullscreen() {
        return false;
    }

    protected void onPermissionGranted() { }

    protected void onPermissionDenied() { }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The support library passes the results of a fragment's own request on to it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes get only the support library handling above.
        if(requestCode == 1001) {
            if (allGranted(grantResults)) {
                onPermissionGranted();
            } else {
                onPermissionDenied();
            }
        }
    }

    private boolean allGranted(int[] grantResults) {
        // An empty result array counts as all granted, so the granted hook runs even when no
        // result came back.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

}
