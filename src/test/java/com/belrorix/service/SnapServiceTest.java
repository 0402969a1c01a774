/*
 * Exercises SnapService the way the application starts it. Setup finds the start intent in the
 * shadow application's started-service queue, builds the service from it and then registers an
 * Events subscriber on the default EventBus. Teardown unregisters the subscriber before destroying
 * the service. Tests feed Wi-Fi broadcasts through scanFinds, wifiState and network, idle the main
 * looper and read the newest event of each type. GlobalVar fields are static and shared, so each
 * test begins from the values that startAsTheAppDoes sets.
 */
package com.belrorix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.belrorix.app.ClientActivity;
import com.belrorix.event.NetworkEvent;
import com.belrorix.event.WifiScanEvent;
import com.belrorix.event.WifiStateEvent;
import com.belrorix.utils.GlobalVar;
import com.belrorix.wifi.WifiBroadcastReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The background scan: SnapService, started with the app, turns Wi-Fi broadcasts into bus events
 * and notifies peer networks as they appear.
 */
@RunWith(RobolectricTestRunner.class)
public class SnapServiceTest {
    private Application app;
    private WifiManager wifi;
    private NotificationManager notifications;
    private ServiceController<SnapService> service;
    private final Events events = new Events();

    public static class Events {
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void onScan(WifiScanEvent e) {
            got.add(e);
        }

        @Subscribe
        public void onState(WifiStateEvent e) {
            got.add(e);
        }

        @Subscribe
        public void onNetwork(NetworkEvent e) {
            got.add(e);
        }

        <T> T last(Class<T> type) {
            // Scanning backwards makes the newest matching event win; it returns null when no
            // event of that type arrived, which tests use to prove that nothing was posted.
            for (int i = got.size() - 1; i >= 0; i--) {
                if (type.isInstance(got.get(i))) {
                    return type.cast(got.get(i));
                }
            }
            return null;
        }
    }

    @Before
    public void startAsTheAppDoes() {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One test sets autoStart to false to suppress notifications, so it is put back to true
        // here; apSsid is cleared so that no network counts as the own hotspot.
        GlobalVar.autoStart = true;
        GlobalVar.apSsid = "";
        Intent started = null;
        // Drains the whole queue and keeps the last SnapService intent, so other services the
        // application starts don't break the lookup.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (SnapService.class.getName().equals(i.getComponent().getClassName())) {
                started = i;
            }
        }
        assertNotNull("SnapApplication starts SnapService", started);
        // create then startCommand mirrors the platform's order: onCreate once, then
        // onStartCommand with flags 0 and start id 1.
        service = Robolectric.buildService(SnapService.class, started).create().startCommand(0, 1);
        // Registered only after the service has started, so events posted during startup are not
        // recorded.
        EventBus.getDefault().register(events);
    }

    /**
     * Destroying the service ends its scan thread.
     */
    @After
    public void stop() {
        EventBus.getDefault().unregister(events);
        // Destroyed after unregistering, so events posted during shutdown never reach the record.
        service.destroy();
        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
    }

    @Test
    public void scanPostsPeerNetworksAndNotifiesTheNewOnes() {
        // Only SSIDs starting with "SNAP-" count as peers: HomeNet is left out of the event and
        // gets no notification.
        scanFinds("SNAP-Pixel-3a1", "HomeNet");
        assertEquals(Arrays.asList("SNAP-Pixel-3a1"), lastScan());
        assertEquals(1, shadowOf(notifications).size());
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Pixel-3"));
        // The notification's PendingIntent is unwrapped to the Intent it holds, which must open
        // ClientActivity on the scanned network.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ClientActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("SNAP-Pixel-3a1", ((ScanResult) open.getParcelableExtra("ScanResult")).SSID);

        scanFinds("SNAP-Pixel-3a1", "SNAP-Nexus-5b2");
        assertEquals(Arrays.asList("SNAP-Pixel-3a1", "SNAP-Nexus-5b2"), lastScan());
        // Each peer has its own notification, so the count follows the number of peers in the
        // latest scan, not the number of scans.
        assertEquals(2, shadowOf(notifications).size());

        // A peer missing from a scan loses its notification, leaving only Nexus-5's.
        scanFinds("SNAP-Nexus-5b2");
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(shadowOf(notifications).getAllNotifications().get(0).extras
                .getCharSequence(Notification.EXTRA_TEXT).toString().contains("Nexus-5"));

        // With no peers the event carries an empty list rather than null, and every notification
        // is cancelled; an entirely empty scan gives the same list.
        scanFinds("HomeNet");
        assertEquals(new ArrayList<String>(), lastScan());
        assertEquals(0, shadowOf(notifications).size());
        scanFinds();
        assertEquals(new ArrayList<String>(), lastScan());
    }

    @Test
    public void destroyingTheServiceEndsItsScanThread() throws Exception {
        // Snapshots of the live threads before and after create isolate the threads that onCreate
        // started; exactly one is expected.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ServiceController<SnapService> other = Robolectric.buildService(SnapService.class).create();
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        assertEquals(1, started.size());
        other.destroy();
        for (Thread scan : started) {
            // join waits at most five seconds, so a scan thread that keeps running fails the test
            // instead of hanging it.
            scan.join(5000);
            assertFalse(scan.isAlive());
        }
    }

    @Test
    public void eachNotificationOpensItsOwnNetwork() {
        scanFinds("SNAP-Pixel-3a1", "SNAP-Nexus-5b2");
        List<String> opened = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            String ssid = ((ScanResult) open.getParcelableExtra("ScanResult")).SSID;
            assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                    .contains(ssid.substring(5, ssid.length() - 2)));
            opened.add(ssid);
        }
        assertEquals(2, opened.size());
        assertTrue(opened.containsAll(Arrays.asList("SNAP-Pixel-3a1", "SNAP-Nexus-5b2")));
    }

    @Test
    public void noNotificationInFrontAndOwnHotspotHiddenForAMinute() {
        // With autoStart false, scan events still carry the peers but no notification is posted.
        GlobalVar.autoStart = false;
        scanFinds("SNAP-Pixel-3a1");
        assertEquals(Arrays.asList("SNAP-Pixel-3a1"), lastScan());
        assertEquals(0, shadowOf(notifications).size());

        GlobalVar.apSsid = "SNAP-Pixel-3a1";
        // A close time of now hides the network whose SSID equals apSsid from the posted list.
        GlobalVar.apCloseTime = System.currentTimeMillis();
        scanFinds("SNAP-Pixel-3a1", "SNAP-Nexus-5b2");
        assertEquals(Arrays.asList("SNAP-Nexus-5b2"), lastScan());
        // Moving the close time back 60000 ms, one minute, ends the hiding, so the own hotspot is
        // listed again.
        GlobalVar.apCloseTime = System.currentTimeMillis() - 60000;
        scanFinds("SNAP-Pixel-3a1", "SNAP-Nexus-5b2");
        assertEquals(Arrays.asList("SNAP-Pixel-3a1", "SNAP-Nexus-5b2"), lastScan());
    }

    @Test
    public void wifiStateAndNetworkBroadcastsBecomeEvents() {
        app.sendBroadcast(wifiState(WifiManager.WIFI_STATE_ENABLED));
        idle();
        assertTrue(events.last(WifiStateEvent.class).enabled);
        scanFinds("SNAP-Pixel-3a1");
        // Disabling Wi-Fi posts an empty scan list along with the state event, even though a peer
        // was found just before.
        app.sendBroadcast(wifiState(WifiManager.WIFI_STATE_DISABLED));
        idle();
        assertEquals(false, events.last(WifiStateEvent.class).enabled);
        assertTrue(events.last(WifiScanEvent.class).results.isEmpty());

        // The SSID comes from NetworkInfo's extra info, and its surrounding quotes are kept.
        app.sendBroadcast(network(NetworkInfo.State.CONNECTED, "\"SNAP-Pixel-3a1\""));
        idle();
        assertTrue(events.last(NetworkEvent.class).connected);
        assertEquals("\"SNAP-Pixel-3a1\"", events.last(NetworkEvent.class).ssid);
        app.sendBroadcast(network(NetworkInfo.State.DISCONNECTED, "\"SNAP-Pixel-3a1\""));
        idle();
        assertEquals(false, events.last(NetworkEvent.class).connected);
        // Clearing the record makes last return null unless one of the next two broadcasts posts
        // an event: neither a CONNECTED without extra info nor a CONNECTING state may post one.
        events.got.clear();
        app.sendBroadcast(network(NetworkInfo.State.CONNECTED, null));
        app.sendBroadcast(network(NetworkInfo.State.CONNECTING, "\"SNAP-Pixel-3a1\""));
        idle();
        assertNull(events.last(NetworkEvent.class));
    }

    /**
     * ClientActivity's receiver maps the same broadcasts, leaving the results to be fetched.
     */
    @Test
    public void clientReceiverMapsTheSameBroadcasts() {
        // The receiver is called directly and the events arrive synchronously, as the immediate
        // assertions show, so no looper idle is needed.
        WifiBroadcastReceiver receiver = new WifiBroadcastReceiver();
        receiver.onReceive(app, wifiState(WifiManager.WIFI_STATE_DISABLED));
        assertEquals(false, events.last(WifiStateEvent.class).enabled);
        receiver.onReceive(app, wifiState(WifiManager.WIFI_STATE_ENABLED));
        assertTrue(events.last(WifiStateEvent.class).enabled);
        receiver.onReceive(app, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // This receiver's scan event carries null results, leaving subscribers to fetch the list
        // themselves.
        assertNull(events.last(WifiScanEvent.class).results);
        receiver.onReceive(app, network(NetworkInfo.State.CONNECTED, "\"SNAP-Pixel-3a1\""));
        assertEquals("\"SNAP-Pixel-3a1\"", events.last(NetworkEvent.class).ssid);
        receiver.onReceive(app, network(NetworkInfo.State.DISCONNECTED, "\"SNAP-Pixel-3a1\""));
        assertEquals(false, events.last(NetworkEvent.class).connected);
        int count = events.got.size();
        // ENABLING is neither enabled nor disabled and posts nothing, and neither does a CONNECTED
        // state without an SSID.
        receiver.onReceive(app, wifiState(WifiManager.WIFI_STATE_ENABLING));
        receiver.onReceive(app, network(NetworkInfo.State.CONNECTED, null));
        assertEquals(count, events.got.size());
    }

    /**
     * Sets the shadow's scan results before sending the broadcast, then idles so that the
     * service's events are posted before the caller asserts.
     */
    private void scanFinds(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            results.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[ESS]", -50,
                    2412));
        }
        shadowOf(wifi).setScanResults(results);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
    }

    private List<String> lastScan() {
        List<String> ssids = new ArrayList<>();
        for (Object result : events.last(WifiScanEvent.class).results) {
            ssids.add(((ScanResult) result).SSID);
        }
        return ssids;
    }

    private static Intent wifiState(int state) {
        return new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, state);
    }

    private static Intent network(NetworkInfo.State state, String extra) {
        // Only the coarse state and the extra info vary between calls; the detailed state is
        // always IDLE and the type is always Wi-Fi.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.IDLE,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        shadowOf(info).setExtraInfo(extra);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
    }

    /**
     * Runs everything queued on the main looper, where the broadcasts sent with sendBroadcast are
     * delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
