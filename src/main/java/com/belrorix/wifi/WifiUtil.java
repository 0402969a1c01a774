/*
 * Switches the device between a Wi-Fi hotspot named with a "SNAP-" prefix and ordinary client
 * Wi-Fi, reaching the hidden hotspot calls of WifiManager through reflection. When the hotspot is
 * still changing state, a step reposts itself on the shared Handler every 500 ms until the state
 * settles. saveWifiState must run before enableAp so that restoreWifiState can return to the
 * earlier enabled flag and network id. It also reads the kernel ARP table on a background executor
 * to list peers and posts them on EventBus, and offers static helpers that compare scan-result
 * lists by SSID.
 */
package com.belrorix.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.belrorix.ap.Peer;
import com.belrorix.event.ScanPeerEvent;
import com.belrorix.utils.GlobalVar;
import com.belrorix.utils.ThreadExecutor;
import com.belrorix.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WifiUtil {
    public final static String TAG = "WifiUtil";
    /**
     * Token attached to closeAp retries, so closeAp can cancel its own pending retry without
     * touching the other posted callbacks.
     */
    private static final Object CLOSE_AP_RETRY = new Object();
    private final WifiManager wifiManager;
    private final Context context;
    private final Handler handler;
    private final String androidId;
    private WifiManager.WifiLock wifiLock;
    private LinkedList networkList = new LinkedList();
    /**
     * Both filled by saveWifiState and read by restoreWifiState; they keep their defaults (id 0,
     * disabled) until saveWifiState runs.
     */
    private int savedNetworkId = 0;
    private boolean wasWifiEnabled;

    private static WifiUtil instance;

    public static WifiUtil getInstance() {
        // Returns null until obtain has been called once.
        return instance;
    }

    public static WifiUtil obtain(Context context) {
        if (instance == null) {
            instance = new WifiUtil(context);
        }
        return instance;
    }

    private WifiUtil(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The no-argument Handler binds to the Looper of the calling thread, so the first obtain
        // call must come from a thread that has one, and all retries run on that thread.
        handler = new Handler();
        // Overwrites the static hotspot state defaults with the platform's values where reflection
        // can read them.
        loadApStateConstants();
    }

    /**
     * Aktiviert den WLAN-Accesspoint
     *
     * @return false, falls der AP nicht aktiviert werden konnte
     */
    public boolean enableAp() {
        // Client Wi-Fi is switched off first and the code falls through to the hotspot checks in
        // the same call; only the still-enabling case waits and retries.
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        } else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            // Clears every pending callback on this Handler, including closeAp, enableWifi and
            // restoreWifiState retries, so only this retry stays queued.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    enableAp();
                }
            }, 500);

            return true;
        }
        int state = getApState();
        Log.i(TAG, "openAp State=" + state);
        if (state == apStateDisabling) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    enableAp();
                }
            }, 500);
        } else if (state == apStateEnabled && getApSsid().contains("SNAP-")) {
            // nothing to do
        } else if (state == apStateEnabling) {
            // The hotspot is already coming up, so pending retries are dropped and nothing new is
            // started.
            handler.removeCallbacksAndMessages(null);
        } else if (state == apStateDisabling) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    enableAp();
                }
            }, 500);
        } else {
            acquireWifiLock();

            // Create a WifiConfiguration.
            WifiConfiguration config = new WifiConfiguration();
            // The SSID gets the first two characters of the Android ID as a suffix, e.g. model
            // "Pixel 5" and ID "9f3c..." give "SNAP-Pixel-59f"; only SSID is set, every other
            // field keeps its default.
            config.SSID = buildSsid(androidId.substring(0, 2));

            GlobalVar.apSsid = config.SSID;
            Log.i(TAG, config.toString());
            // Only this branch reports the real outcome; every waiting or retry branch returns
            // true before the hotspot is actually on.
            return setApEnabled(config, true);
        }
        return true;
    }

    static public String buildSsid(String extension) {
        return "SNAP-" + Build.MODEL.replace(' ', '-') + extension;
    }

    static public String stripSsid(String ssid) {
        // Reverses buildSsid by removing quotes and the prefix and then exactly two trailing
        // characters, e.g. "\"SNAP-Pixel-59f\"" becomes "Pixel-59f" and then "Pixel-5"; input
        // shorter than two characters after stripping throws.
        String strip = ssid.replace("\"", "").replace("SNAP-", "");
        strip = strip.substring(0, strip.length() - 2);
        return strip;
    }

    /**
     * Schaltet den AP aus
     */
    public void closeAp() {
        // Acts only when the hotspot is enabled or enabling; the enabling case is retried in 500
        // ms, replacing only an earlier closeAp retry. apCloseTime is set in every case.
        int state = getApState();
        if (state == apStateEnabled) {
            setApEnabled(null, false);
            releaseWifiLock();
        } else if (state == apStateEnabling) {
            handler.removeCallbacksAndMessages(CLOSE_AP_RETRY);
            // Scheduled with the CLOSE_AP_RETRY token so the removeCallbacksAndMessages call above
            // can find and replace it.
            handler.postAtTime(new Runnable() {

                @Override
                public void run() {
                    closeAp();
                }
            }, CLOSE_AP_RETRY, SystemClock.uptimeMillis() + 500);
        }
        GlobalVar.apCloseTime = System.currentTimeMillis();
        Log.i(TAG, "closeAp State=" + state);
    }

    /**
     * Schaltet den AP aus und das WLAN ein
     */
    public void enableWifi() {
        // Keeps retrying every 500 ms until the hotspot reports disabled or failed, and only then
        // turns client Wi-Fi on.
        int apState = getApState();
        if (apState != apStateDisabled && apState != apStateFailed) {
            closeAp();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    enableWifi();
                }
            }, 500);
        } else if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Speichert den Zustand des WLans
     */
    public void saveWifiState() {
        if (wifiManager.isWifiEnabled()) {
            wasWifiEnabled = true;
            WifiInfo info = wifiManager.getConnectionInfo();
            // Remembers the network the client was joined to, so restoreWifiState can rejoin it
            // later.
            savedNetworkId = info.getNetworkId();
        } else {
            wasWifiEnabled = false;
        }
    }

    /**
     * Stellt den Zusatnd vor enableAp() wiede rher
     */
    public void restoreWifiState() {
        // Waits until the hotspot reports disabled or failed. It then reconnects the saved network
        // unless it is already the current one, or turns Wi-Fi off if it was off when saved.
        int apState = getApState();
        if (apState != apStateDisabled && apState != apStateFailed) {
            closeAp();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    restoreWifiState();
                }
            }, 500);
        } else if (wasWifiEnabled) {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo info = wifiManager.getConnectionInfo();
            // Rejoins only when the current network differs; enableNetwork with true also disables
            // the other saved networks.
            if (info.getNetworkId() != savedNetworkId) {
                wifiManager.enableNetwork(savedNetworkId, true);
            }
        } else {
            wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Verbindet sich das Wlan mit dem uebergebenen Netzwerk
     *
     * @param context
     * @param scanResult
     *            Das Netzwerk, mit dem sich verbunden werden soll
     * @return <code>True</code> bei Erfolg
     */
    public boolean connectTo(Context context, ScanResult scanResult) {
        // No password is passed and at most 10 secured saved networks are kept, per
        // WifiWrapper.connect.
        return WifiWrapper.connect(context, wifiManager, scanResult, null, 10);
    }

    public void acquireWifiLock() {
        if (wifiLock == null) {
            // Created once and reused; acquire is skipped while held, so repeated calls do not
            // stack holds.
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "wifi-full-high");
        }
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    public void releaseWifiLock() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        // Only on API level 23 does releasing also forget a joined "SNAP-" network; forgetNetwork
        // repeats the same level check.
        if (android.os.Build.VERSION.SDK_INT == 23) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && info.getNetworkId() != -1 && info.getSSID().contains("SNAP-")) {
                forgetNetwork(info.getNetworkId());
            }
        }
    }

    public String getApSsid() {
        String ssid = "";
        try {
            Class<? extends WifiManager> c = wifiManager.getClass();
            Method method = c.getMethod("getWifiApConfiguration");
            // A missing method, a failed call or a null configuration all end in the empty catch,
            // so the method returns "" instead of throwing.
            WifiConfiguration config = (WifiConfiguration) method.invoke(wifiManager);
            ssid = config.SSID;
        } catch (Exception e) {
        }
        return ssid;
    }

    public boolean setApEnabled(WifiConfiguration config, boolean enabled) {
        boolean r = false;
        try {
            Class<? extends WifiManager> c = wifiManager.getClass();
            Method method = c.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // A null config with enabled false is how closeAp switches the hotspot off; any
            // reflection failure is logged and gives false.
            r = (Boolean) method.invoke(wifiManager, config, enabled);
        } catch (Exception e) {
            Log.e(TAG, "setWifiApEnabled", e);
            return false;
        }
        return r;
    }

    public void forgetNetwork(int networkId) {
        if (android.os.Build.VERSION.SDK_INT == 23) {
            try {
                // forget ist nicht oeffentlich, daher per Reflection
                Class<WifiManager> c = WifiManager.class;
                Class listener = Class.forName("android.net.wifi.WifiManager$ActionListener");
                Method method = c.getMethod("forget", int.class, listener);
                // A null ActionListener is passed, so the result of forgetting is not reported
                // back.
                method.invoke(wifiManager, networkId, null);
            } catch (Exception e) {
                Log.e(TAG, "forget", e);
            }
        }
    }

    // WifiManager constants
    public static int apStateDisabling = 10;
    public static int apStateDisabled = 11;
    public static int apStateEnabling = 12;
    public static int apStateEnabled = 13;
    public static int apStateFailed = 14;

    private void loadApStateConstants() {
        apStateDisabling = readApStateField("WIFI_AP_STATE_DISABLING", apStateDisabling);
        apStateDisabled = readApStateField("WIFI_AP_STATE_DISABLED", apStateDisabled);
        apStateEnabling = readApStateField("WIFI_AP_STATE_ENABLING", apStateEnabling);
        apStateEnabled = readApStateField("WIFI_AP_STATE_ENABLED", apStateEnabled);
        apStateFailed = readApStateField("WIFI_AP_STATE_FAILED", apStateFailed);
    }

    private int readApStateField(String fieldName, int defaultValue) {
        int result = defaultValue;
        try {
            final Field field = wifiManager.getClass().getDeclaredField(fieldName);
            // The fields are static, so the instance argument is not needed to read them; a
            // missing or inaccessible field logs and keeps defaultValue.
            result = field.getInt(wifiManager);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "getField", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "getField", e);
        }
        return result;
    }

    public int getApState() {
        // Any reflection failure leaves the result at apStateFailed, which enableWifi and
        // restoreWifiState treat as "hotspot off" and so go ahead.
        int retVal = apStateFailed;
        try {
            Class<? extends WifiManager> c = wifiManager.getClass();
            Method method = c.getMethod("getWifiApState");
            retVal = (Integer) method.invoke(wifiManager);
        } catch (Exception e) {
        }
        return retVal;
    }

    public void scanPeers(boolean onlyReachable) {
        scanPeers(onlyReachable, 1000);
    }

    public void scanPeers(final boolean onlyReachable, final int timeoutMs) {
        ThreadExecutor.submit(new Runnable() {

            @Override
            public void run() {
                BufferedReader br = null;
                try {
                    // Each line of /proc/net/arp has the columns IP address, HW type, Flags, HW
                    // address, Mask and Device, so index 0 is the IP, 3 the MAC and 5 the
                    // interface.
                    br = new BufferedReader(new FileReader("/proc/net/arp"));
                    String line;
                    ArrayList<Peer> peers = new ArrayList<Peer>();
                    while ((line = br.readLine()) != null) {
                        String[] splitted = line.split(" +");
                        if (splitted != null && splitted.length >= 4) {
                            // Basic sanity check
                            String mac = splitted[3];
                            String ip = splitted[0];
                            // Also drops the header line, whose fourth token is "type" and not
                            // MAC-shaped.
                            if (mac.matches("..:..:..:..:..:..")) {
                                // Blocks up to timeoutMs for each entry, one after another, so
                                // five entries at the default 1000 ms can take about five seconds.
                                boolean isReachable = InetAddress.getByName(ip).isReachable(timeoutMs);
                                if (!onlyReachable || isReachable) {
                                    peers.add(new Peer(ip, mac, splitted[5], isReachable));
                                }
                            }
                        }
                    }
                    Log.i(TAG, "SCAN PEER" + peers.toString());
                    // Posted from the executor thread; if any step throws, the catch only logs and
                    // no event is posted.
                    EventBus.getDefault().post(new ScanPeerEvent(peers));
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                } finally {
                    Utils.closeQuietly(br);
                }
            }
        });
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    // Es muss nur eine Übereinstimung in einer der Listen nicht gefunden werden
    public static boolean hasNewResults(List baseList, List targetList) {
        // True as soon as one target entry has an SSID missing from baseList; e.g. base {A, B}
        // against target {B, C} is true because of C, and an empty target is false.
        for (Object object : targetList) {
            ScanResult scanResult = (ScanResult) object;
            if (!containsSsid(scanResult, baseList)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNewResult(ScanResult scanResult, List list) {
        return notContainsSsid(scanResult, list);
    }

    public static boolean containsSsid(ScanResult scanResult, List list) {
        for (Object object : list) {
            ScanResult listedScanResult = (ScanResult) object;
            if (listedScanResult.SSID.equals(scanResult.SSID)) {
                return true;
            }
        }
        return false;
    }

    public static boolean notContainsSsid(ScanResult scanResult, List list) {
        return !containsSsid(scanResult, list);
    }
}
