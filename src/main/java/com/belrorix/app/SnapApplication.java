/*
 * Runs process-wide start-up before any activity is created. It saves the current Wi-Fi state,
 * creates the record repository with the application context, and stores the APK path and app name
 * globally. It also sets up the event logger that AnalyticsActivity reads and starts two services.
 * On termination it shuts down the shared thread executor and logs a deactivation event carrying
 * the thread count that shutdown returned.
 */
package com.belrorix.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.garrobex.filesharedbrowser.DataScannerService;
import com.belrorix.repository.RecordRepository;
import com.belrorix.service.SnapService;
import com.belrorix.utils.GlobalVar;
import com.belrorix.utils.ThreadExecutor;
import com.belrorix.wifi.WifiUtil;

public class SnapApplication extends Application {

    private AppEventsLogger eventLogger;

    @Override
    public void onCreate() {
        super.onCreate();
        // The Wi-Fi state is saved here, before any activity changes Wi-Fi or the hotspot.
        WifiUtil.obtain(getApplicationContext()).saveWifiState();
        RecordRepository.getInstance(getApplicationContext());
        GlobalVar.apkPath = getApplicationContext().getPackageResourcePath();
        GlobalVar.appName = getString(getApplicationInfo().labelRes);
        // The SDK must be initialised before activateApp and newLogger use it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        eventLogger = AppEventsLogger.newLogger(getApplicationContext());
        eventLogger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
        startService(new Intent(this, SnapService.class));
        Intent intentDataScanner = new Intent();
        intentDataScanner.setComponent(new ComponentName(
                getApplicationContext(), DataScannerService.class));
        startService(intentDataScanner);
    }

    @Override
    public void onTerminate() {
        // onTerminate is called only in emulated processes, not on real devices, so this shutdown
        // and event run only there.
        int runningThread = ThreadExecutor.shutdownAndCount();
        Bundle parameters = new Bundle();
        parameters.putInt("running-thread", runningThread);
        eventLogger.logEvent(AppEventsConstants.EVENT_NAME_DEACTIVATED_APP, parameters);
        super.onTerminate();
    }

    public AppEventsLogger getEventLogger() {
        return eventLogger;
    }
}
