/*
 * Covers joining a peer network. ClientActivity, opened with a ScanResult, saves and enables a
 * matching WifiConfiguration. ConfigurationSecurities maps scan capability strings to four
 * security words and fills configurations from them. WifiUtil turns client Wi-Fi back on around
 * the hotspot. HotspotShadow replaces WifiManager's hotspot state with a static value that the
 * test sets, so WifiUtil can be driven through each state.
 */
package com.belrorix.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.belrorix.app.ClientActivity;
import com.belrorix.messager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JoinSnapNetworkTest {

    @Test
    public void receivingFromAScannedNetworkSavesItWithItsSecurityAndEnablesIt() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = WifiUtil.getInstance().getWifiManager();
        wifi.setWifiEnabled(true);
        ScanResult network = scanResult("SNAP-Pixel-3a1", "[WPA2-PSK-CCMP][ESS]");

        Intent intent = new Intent(app, ClientActivity.class).putExtra("ScanResult", network);
        try (ActivityController<ClientActivity> client =
                Robolectric.buildActivity(ClientActivity.class, intent).setup()) {
            WifiConfiguration saved = null;
            // Saved SSIDs are wrapped in double quotes; if several configurations match, the last
            // one wins.
            for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
                if ("\"SNAP-Pixel-3a1\"".equals(config.SSID)) {
                    saved = config;
                }
            }
            // The [WPA2-PSK-CCMP] token in the capabilities leads to WPA_PSK key management on the
            // saved network.
            assertTrue(saved.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
            // The last network enabled must be the one just saved, so the activity enables the
            // configuration it created.
            assertEquals(saved.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
            assertTrue(shadowOf(wifi).isNetworkEnabled(saved.networkId));
            String hint = ((TextView) client.get().findViewById(R.id.hint_view)).getText().toString();
            assertTrue(hint, hint.contains("SNAP-Pixel-3a1"));
        }
    }

    /**
     * Each word read from a scan comes back from the configuration it fills, which is how
     * WifiWrapper finds the saved network again.
     */
    @Test
    public void securityWordsRoundTripThroughTheConfiguration() {
        ConfigurationSecurities securities = ConfigurationSecurities.create();
        // Each row pairs capabilities with the expected word; a result listing both WPA and WPA2
        // PSK still maps to the single word PSK, and one with no security token maps to OPEN.
        String[][] cases = {{"[ESS]", "OPEN"}, {"[WEP][ESS]", "WEP"},
                {"[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]", "PSK"}, {"[WPA2-EAP-CCMP][ESS]", "EAP"}};
        for (String[] c : cases) {
            String security = securities.getScanResultSecurity(scanResult("SNAP-x", c[0]));
            assertEquals(c[1], security);
            // isSecurityType is true for every word except OPEN.
            assertEquals(!"OPEN".equals(security), securities.isSecurityType(security));
            WifiConfiguration config = new WifiConfiguration();
            securities.setConfigCredentials(config, security, null);
            // Reading the word back from a copy made with the copy constructor shows it depends
            // only on fields the copy carries.
            assertEquals(security, securities.getConfigSecurity(new WifiConfiguration(config)));
        }

        WifiConfiguration open = new WifiConfiguration();
        securities.setConfigCredentials(open, "OPEN", null);
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        WifiConfiguration psk = new WifiConfiguration();
        securities.setConfigCredentials(psk, "PSK", null);
        // A null password leaves preSharedKey unset; a given password is stored wrapped in double
        // quotes, and PSK never sets the NONE key-management bit.
        assertNull(psk.preSharedKey);
        securities.setConfigCredentials(psk, "PSK", "secret12");
        assertEquals("\"secret12\"", psk.preSharedKey);
        assertFalse(psk.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
    }

    /** The hidden hotspot state, which the host otherwise reports as 0. */
    @Implements(WifiManager.class)
    public static class HotspotShadow extends ShadowWifiManager {
        /**
         * Static so the test body can change the state that the Robolectric-created shadow
         * reports.
         */
        static int apState;

        @Implementation
        protected int getWifiApState() {
            return apState;
        }
    }

    /**
     * Client Wi-Fi comes back on once the hotspot is off or has failed, also when the hotspot was
     * still starting and closeAp had to retry.
     */
    @Test
    @Config(shadows = HotspotShadow.class)
    public void wifiComesBackOnAfterAFailedOrStartingHotspot() {
        WifiUtil util = WifiUtil.getInstance();
        WifiManager wifi = util.getWifiManager();
        // FAILED counts as the hotspot being off, so enableWifi turns Wi-Fi on straight away.
        HotspotShadow.apState = WifiManager.WIFI_AP_STATE_FAILED;
        wifi.setWifiEnabled(false);
        util.enableWifi();
        assertTrue(wifi.isWifiEnabled());

        // saveWifiState records that Wi-Fi was on, so restoreWifiState turns it back on after it
        // has been disabled.
        util.saveWifiState();
        wifi.setWifiEnabled(false);
        util.restoreWifiState();
        assertTrue(wifi.isWifiEnabled());

        // While the hotspot is ENABLING, Wi-Fi only comes back after retries on the main looper;
        // the state switches to DISABLED between two 600 ms idles, and Wi-Fi must be on after the
        // second idle.
        HotspotShadow.apState = WifiManager.WIFI_AP_STATE_ENABLING;
        wifi.setWifiEnabled(false);
        util.enableWifi();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        HotspotShadow.apState = WifiManager.WIFI_AP_STATE_DISABLED;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(wifi.isWifiEnabled());
    }

    private static ScanResult scanResult(String ssid, String capabilities) {
        // Built directly so that the capabilities string can vary per case; the level and
        // frequency keep their defaults.
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "02:00:00:00:00:01";
        result.capabilities = capabilities;
        return result;
    }
}
