/*
 * Joins a peer's Wi-Fi network, meaning one whose SSID contains "SNAP-", and asks the peer for its
 * file list. Wi-Fi broadcasts come through the registered receiver and arrive here as bus events
 * on the main thread. A state event enables Wi-Fi or starts a scan, a scan event connects to the
 * first matching network, and a connect event sends the query. A single Handler runs the
 * connection checks, scan retries and query retries, and requestSent keeps only one query
 * outstanding at a time. A successful answer is stored globally and hands off to the transfer
 * screen.
 */
package com.belrorix.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.belrorix.event.NetworkEvent;
import com.belrorix.event.QueryEvent;
import com.belrorix.event.WifiScanEvent;
import com.belrorix.event.WifiStateEvent;
import com.belrorix.messager.R;
import com.belrorix.network.HttpClient;
import com.belrorix.transfer.TransferActivity;
import com.belrorix.utils.GlobalVar;
import com.belrorix.utils.Utils;
import com.belrorix.widget.RadarSurfaceView;
import com.belrorix.wifi.WifiBroadcastReceiver;
import com.belrorix.wifi.WifiUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClientActivity extends AnalyticsActivity {

    private RadarSurfaceView radarView;
    private TextView hintView;
    private TextView modelView;
    private TextView statusView;
    private WifiManager wifiManager;
    private Handler handler;
    private WifiBroadcastReceiver wifiReceiver;

    /**
     * Counts failed query answers in a row. After the fourth failure it is reset and the activity
     * falls back to reconnecting or rescanning.
     */
    int retryCount = 0;
    /**
     * Set when a query goes out and cleared before any retry. Because scan, network and check
     * events can all trigger a query at once, this makes them send only one.
     */
    boolean requestSent = false;

    public static void start(Context context) {
        startWithScanResult(context, null);
    }

    /**
     * A null scan result starts the screen without the extra, so it searches for a peer on its
     * own.
     */
    public static void startWithScanResult(Context context, ScanResult scanResult) {
        Intent intent = new Intent(context, ClientActivity.class);
        if(scanResult != null) {
            intent.putExtra("ScanResult", scanResult);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_activity);

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        wifiReceiver = new WifiBroadcastReceiver();
        registerReceiver(wifiReceiver, filter);
        EventBus.getDefault().register(this);

        wifiManager = WifiUtil.getInstance().getWifiManager();
        hintView = (TextView) findViewById(R.id.hint_view);
        modelView = (TextView) findViewById(R.id.device_model);
        modelView.setText(Build.MODEL);
        statusView = (TextView) findViewById(R.id.wifi_status_info);
        radarView = (RadarSurfaceView) findViewById(R.id.wave_radar);

        View back = findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        back = findViewById(R.id.app_titlebar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The lock is held until onBackPressed releases it.
        WifiUtil.getInstance().acquireWifiLock();
        ScanResult scanResult = getScanResultFromIntent();
        handler = new Handler();
        // There are three ways to start. A network passed in the intent is joined and then checked
        // after a delay. An existing peer connection sends the query at once. Otherwise Wi-Fi is
        // enabled and later Wi-Fi events drive the scan.
        if(scanResult != null && connectToWifi(scanResult)) {
            scheduleConnectionCheck();
            Log.i("ClientActivity", "connect intent wifi success");
        } else if(isConnectedToPeer()) {
            requestTransfer(800);
        } else {
            WifiUtil.getInstance().enableWifi();
        }

    }

    private ScanResult getScanResultFromIntent() {
        // clear notifications
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification this app has shown is cancelled before the extra is read.
        nm.cancelAll();
        return getIntent().getParcelableExtra("ScanResult");
    }

    @Override
    public void onBackPressed() {
        WifiUtil.getInstance().releaseWifiLock();
        finish();
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations from onCreate so Wi-Fi and bus events stop reaching this
        // activity, and drops pending connection checks, retries and scan retries.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(wifiReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueryEvent(QueryEvent event) {
        // Non-null results mean the peer answered. Pending retries are dropped and the peer is
        // shown on the radar. The results are stored only if no earlier answer is stored, so a
        // repeated answer does not open a second transfer screen.
        if(event.results != null) {
            handler.removeCallbacksAndMessages(null);
            String deviceAddress = Utils.getDeviceAddress(wifiManager);
            radarView.activatePeer(GlobalVar.deviceName, deviceAddress);
            if(GlobalVar.getGlobal(GlobalVar.Keys.FileRecords) == null) {
                GlobalVar.setGlobal(GlobalVar.Keys.FileRecords, event.results);
                Intent intent = new Intent(this, TransferActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            // Null results count as a failed query. For example, failures 1 to 3 each wait 500 ms
            // and then resend with delays of 800, 1600 and 2400. The fourth failure resets the
            // counter and either reconnects to the peer network or rescans.
            retryCount++;
            if (retryCount > 3) {
                requestSent = false;
                retryCount = 0;
                if (isConnectedToPeer()) {
                    wifiManager.reconnect();
                } else {
                    wifiManager.startScan();
                }
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This has to be cleared here, because requestTransfer ignores calls while
                        // a query is marked as sent.
                        requestSent = false;
                        requestTransfer(retryCount * 800);
                    }
                }, 500L);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiStateEvent(WifiStateEvent event) {
        if(event.enabled) {
            wifiManager.startScan();
        } else {
            WifiUtil.getInstance().enableWifi();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiScanEvent(WifiScanEvent event) {
        if(isConnectedToPeer()) {
            requestTransfer(800);
            return;
        }
        List<ScanResult> results = wifiManager.getScanResults();
        if(results != null && results.size() > 0) {

            for (ScanResult scanResult : results) {
                // Only the first matching network in the list is tried. The check below is
                // scheduled whether or not a match was found, so the search goes on.
                if (scanResult.SSID.contains("SNAP-")) {
                    connectToWifi(scanResult);
                    break;
                }
            }
        }
        scheduleConnectionCheck();
    }

    private void scheduleConnectionCheck() {
        // wait for connection
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Two seconds after a connect attempt, either the query is sent or a new scan
                // begins.
                if(isConnectedToPeer()) {
                    requestTransfer(800);
                } else {
                    startScanOrRetry();
                }
            }
        }, 2000L);
    }

    private boolean connectToWifi(ScanResult scanResult) {
        String scanMsg = getResources().getString(R.string.scan_wifi);
        hintView.setText(String.format(scanMsg, scanResult.SSID));
        boolean success = WifiUtil.getInstance().connectTo(this, scanResult);
        Log.i("ClientActivity", "Try Connect wifi: " + scanResult.SSID + " " + success);
        return success;
    }

    /**
     * Auto retry to scan if start scan failed
     */
    final void startScanOrRetry() {
        // startScan returns false when a scan cannot start. The attempt then repeats every second
        // until a scan starts or onDestroy clears the Handler.
        if (!wifiManager.startScan()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScanOrRetry();
                }
            }, 1000L);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(NetworkEvent event) {
        if(event.connected) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            // getSSID may return the name wrapped in quotes, and contains matches either way.
            if (ssid.contains("SNAP-")) {
                String text = getString(R.string.peer_network_info);
                statusView.setText(text + ssid);
                requestTransfer(800);
            }
        }
    }

    /**
     * Whether the current Wi-Fi network has the peer prefix
     */
    final boolean isConnectedToPeer() {
        boolean connected = false;
        if(wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();
                connected = ssid != null && !ssid.isEmpty()
                        && ssid.contains("SNAP-");
            }
        }
        return connected;
    }

    private void requestTransfer(int delay) {
        if(!requestSent) {
            requestSent = true;
            // The query goes to the address that Utils derives from the current Wi-Fi connection.
            // It names this device by its model, and the delay is passed to HttpClient.query.
            String deviceAddress = Utils.getDeviceAddress(wifiManager);
            HttpClient.getInstance().setHost(deviceAddress);
            HttpClient.getInstance().query(Build.MODEL, delay);
        }
    }
}
