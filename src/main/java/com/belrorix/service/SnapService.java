/*
 * Watches Wi-Fi in the background. A dynamically registered receiver turns Wi-Fi, network, scan
 * and screen broadcasts into EventBus events and local state, while a separate thread requests a
 * scan about every three seconds when allowed. Each round of scan results is filtered to SSIDs
 * containing "SNAP-". Newly seen networks raise a notification that opens ClientActivity with the
 * ScanResult, and notifications for networks that disappear are cancelled. lastScanResults carries
 * one round's matches to the next, and notifiedIds maps SSIDs to notification ids. screenOn is
 * written on the main thread and read by the scan thread.
 */
package com.belrorix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.belrorix.app.ClientActivity;
import com.belrorix.event.NetworkEvent;
import com.belrorix.event.WifiScanEvent;
import com.belrorix.event.WifiStateEvent;
import com.belrorix.messager.R;
import com.belrorix.utils.GlobalVar;
import com.belrorix.wifi.WifiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class SnapService extends Service implements Runnable {
    private static final String TAG = SnapService.class.getName();
    /**
     * Static, so ids keep rising across service instances in the same process; it is incremented
     * before use, so the first notification id is 1.
     */
    private static int notificationId = 0;
    /**
     * Shared empty list posted when Wi-Fi goes off or a scan finds nothing.
     */
    private static final List emptyScanResults = new ArrayList<ScanResult>(0);

    private WifiManager wifiManager;
    private Handler handler;
    private Thread scanThread;
    /**
     * SNAP networks from the previous scan round, compared against the next round to find new and
     * vanished networks.
     */
    private List lastScanResults = new ArrayList<>();
    /**
     * Maps an SSID to the id of the notification last raised for it; a later notification for the
     * same SSID overwrites the entry.
     */
    private HashMap notifiedIds = new HashMap<>();

    private boolean screenOn = true;
    private NotificationManager notificationManager;
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    // A missing extra defaults to WIFI_STATE_DISABLING, which matches neither
                    // branch, so it is ignored like the other transitional states.
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
                    if(state == WifiManager.WIFI_STATE_ENABLED) {
                        onWifiEnabled();
                    } else if(state == WifiManager.WIFI_STATE_DISABLED) {
                        onWifiDisabled();
                    }
                    break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if(info == null) {
                        return;
                    }
                    // Only states whose NetworkInfo carries extra info reach handleNetworkState,
                    // which posts that extra info in the NetworkEvent.
                    if(info.getExtraInfo() != null) {
                        handleNetworkState(info);
                    }
                    break;
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    onScanResults();
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    onScreenOff();
                    break;
                case Intent.ACTION_SCREEN_ON:
                    onScreenOn();
                    break;
                // Registered in onCreate, but it falls through to default and does nothing.
                case ConnectivityManager.CONNECTIVITY_ACTION:
                default:
                    break;
            }
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(wifiReceiver, intentFilter);

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        handler = new Handler();
        // The scan loop sleeps between rounds, so it runs on its own thread instead of the main
        // thread; onDestroy interrupts it.
        scanThread = new Thread(this);
        scanThread.start();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand id " + startId + ": " + intent);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Seeds screenOn from the current display state, since the receiver only sees later
        // changes. START_NOT_STICKY means the system does not recreate the service after killing
        // it unless it is started again.
        screenOn = powerManager.isScreenOn();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Stops broadcasts first, then interrupts the scan thread so that its sleep throws and run
        // returns.
        unregisterReceiver(wifiReceiver);
        scanThread.interrupt();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    //thread
    @Override
    public void run() {

        while (true) {
            long current = System.currentTimeMillis();
            if(isScanAllowed()) {
                startWifiScan();
            }
            try {
                // Tops each cycle up to 3000 ms: if a scan request took 200 ms, it sleeps 2800. A
                // zero or negative value returns at once. An interrupt ends the loop.
                long sleep = 3000 - (System.currentTimeMillis() - current);
                TimeUnit.MILLISECONDS.sleep(sleep);
            } catch (InterruptedException e) {
                return;
            }
        }
    }


    //wifi manager
    private boolean isScanAllowed() {
        // A scan is requested only when Wi-Fi is on, the screen is on, and either
        // GlobalVar.autoStart or GlobalVar.keepScreenOn is set; otherwise the loop just sleeps.
        return wifiManager.isWifiEnabled() && screenOn && (GlobalVar.autoStart || GlobalVar.keepScreenOn);
    }
    private void startWifiScan() {
        // Only asks for a scan. Results arrive later as SCAN_RESULTS_AVAILABLE_ACTION and are
        // handled by onScanResults on the main thread.
        wifiManager.startScan();
    }

    final void onScreenOn() {
        screenOn = true;
        Log.i(TAG, "screen on");
    }

    final void onScreenOff() {
        screenOn = false;
        Log.i(TAG, "screen off");
    }

    final void onWifiEnabled() {
        Log.i(TAG, "WIFI STATE ENABLED");
        EventBus.getDefault().post(new WifiStateEvent(true));
    }
    final void onWifiDisabled() {
        // Posts an empty scan list before the disabled state, so the last scan event seen holds no
        // stale networks.
        EventBus.getDefault().post(new WifiScanEvent(emptyScanResults));
        EventBus.getDefault().post(new WifiStateEvent(false));
        Log.i(TAG, "WIFI STATE DISABLED");
    }

    //notification manager
    private int getNotificationIcon() {
        // Lollipop and later get R.drawable.notification; older versions use the launcher icon.
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.drawable.notification : R.drawable.ic_launcher;
    }

    private void handleNetworkState(NetworkInfo info) {
        NetworkInfo.State state = info.getState();
        // States other than CONNECTED and DISCONNECTED, such as CONNECTING, post nothing.
        if(state == NetworkInfo.State.CONNECTED) {
            EventBus.getDefault().post(new NetworkEvent(true, info.getExtraInfo()));
            Log.i(TAG, "NETWORK STATE CONNECTED: " + info.getExtraInfo());
        } else if (state == NetworkInfo.State.DISCONNECTED) {
            EventBus.getDefault().post(new NetworkEvent(false, info.getExtraInfo()));
            Log.i(TAG, "NETWORK STATE DISCONNECTED: " + info.getExtraInfo());
        }
    }

    final void onScanResults() {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        // A null or empty result list cancels every notification of this app and resets the
        // previous round, so every network counts against an empty list next time.
        if(scanResults == null || scanResults.isEmpty()) {
            notificationManager.cancelAll();
            lastScanResults.clear();
            postScanResults(emptyScanResults);
            return;
        }

        List<ScanResult> snapResults = new ArrayList<>();
        for(ScanResult result : scanResults) {
            if(isSnapNetwork(result.SSID)) {
                snapResults.add(result);
                // Notifies only when autoStart is set and WifiUtil.isNewResult accepts the result
                // against the previous round. The returned id is kept under the SSID for later
                // cancelling.
                if(GlobalVar.autoStart && WifiUtil.isNewResult(result, lastScanResults)) {
                    int id = notifyNewNetwork(result);
                    notifiedIds.put(result.SSID, id);
                }
            }
        }

        // With no SNAP network left, every notification is cancelled. Otherwise only previous
        // networks for which WifiUtil.notContainsSsid holds against this round lose their
        // notification, and only if an id was stored for their SSID.
        if(snapResults.isEmpty()) {
            notificationManager.cancelAll();
        } else {
            for(Object item : lastScanResults) {
                ScanResult last = (ScanResult)item;
                if(WifiUtil.notContainsSsid(last, snapResults)) {
                    if(notifiedIds.containsKey(last.SSID)) {
                        notificationManager.cancel((int)notifiedIds.get(last.SSID));
                    }
                }
            }
        }
        // The round's matches replace the previous list only after the comparisons above, which
        // need the old contents.
        lastScanResults.clear();
        lastScanResults.addAll(snapResults);
        postScanResults(snapResults);
        Log.i(TAG, "SNAP WIFI RESULT:" + snapResults.size());
        for (ScanResult result: snapResults) {
            Log.i(TAG, "SNAP WIFI:" + result.SSID);
        }
    }

    //eventbus
    private void postScanResults(List list) {
        EventBus.getDefault().post(new WifiScanEvent(list));
    }

    /**
     * The "SNAP-" test is a substring match anywhere in the SSID; for example, "MY-SNAP-1"
     * matches.
     */
    private boolean isSnapNetwork(String SSID) {
        // An SSID equal to GlobalVar.apSsid is skipped until 60000 ms (one minute) after
        // GlobalVar.apCloseTime.
        return SSID.contains("SNAP-") &&
                (!SSID.equals(GlobalVar.apSsid) || System.currentTimeMillis() - GlobalVar.apCloseTime >= 60000);
    }

    private int notifyNewNetwork(ScanResult result) {
        ++notificationId;
        String content = WifiUtil.stripSsid(result.SSID);
        String title = GlobalVar.appName;
        String detail = String.format(getString(R.string.wifi_notification), content);
        Intent intent = new Intent(SnapService.this, ClientActivity.class);
        intent.putExtra("notification", notificationId);
        // Carries both the notification id and the announced ScanResult to ClientActivity.
        intent.putExtra("ScanResult", result);

        // The id as request code gives each notification its own PendingIntent and network.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder mBuilder = new Notification.Builder(this);
        mBuilder.setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setContentText(detail)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setLights(Color.RED, 0, 1)
                .setContentIntent(pendingIntent);

        Notification notification = mBuilder.getNotification();
        notificationManager.notify(notificationId, notification);
        Log.i(TAG, "doNotify");
        // Returned so that onScanResults can store the id in notifiedIds.
        return notificationId;
    }
}
