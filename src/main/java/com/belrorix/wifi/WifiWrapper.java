/*
 * Creates, saves and activates WifiManager network configurations for a chosen scan result.
 * connect first trims old secured networks, adds a configuration and saves it, then looks up the
 * stored copy with findMatchingNetwork, which matches on SSID, BSSID and security type.
 * enableConfiguration raises the network above every other priority before connecting. Priorities
 * stay at or below 99999 by renumbering all saved networks from zero once the next value would
 * pass that limit. Security type detection and credentials come from the shared securities object.
 */
package com.belrorix.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiWrapper {
    public static final ConfigurationSecurities securities = ConfigurationSecurities.create();

    /**
     * Stellt die Verbindung zu dem übergebenen Netzwerk her.
     *
     * @param scanResult
     *            Das Netzwerk, mit dem verbunden werden soll
     * @param password
     *            null oder das Passwort für das Netzwerk
     * @param maxNetworks
     *            Grenze für die Anzahl gespeicherter Netzwerke mit Sicherheitstyp
     * @return <code>true</code> bei Erfolg
     */
    public static boolean connect(Context context, WifiManager wifiManager, ScanResult scanResult, String password, int maxNetworks) {
        String security = securities.getScanResultSecurity(scanResult);
        if (securities.isSecurityType(security)) {
            // Pruning runs before the add, so the new network fits within the maxNetworks limit.
            pruneNetworks(wifiManager, maxNetworks);
        }
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes SSIDs in double quotes, and findMatchingNetwork compares against
        // that quoted form.
        config.SSID = quoteSsid(scanResult.SSID);
        config.BSSID = scanResult.BSSID;
        config.status = WifiConfiguration.Status.ENABLED;

        securities.setConfigCredentials(config, security, password);

        int networkId = -1;
        try {
            networkId = wifiManager.addNetwork(config);
        } catch (NullPointerException e) {
            Log.e("Wifi Connecter", "Weird!! Really!! What's wrong??", e);
        }
        if (networkId != -1) {
            // If saving fails, the method falls through and returns false even though the network
            // was added.
            if (wifiManager.saveConfiguration()) {
                config = findMatchingNetwork(wifiManager, config, security);
                if (config == null) {
                    return false;
                }
                // update network id
                return enableConfiguration(context, wifiManager, config, false);
            }
        } else {
            // If network is already saved, just enable it
            config = findMatchingNetwork(wifiManager, config, security);
            if (config != null) {
                return wifiManager.enableNetwork(config.networkId, true);
            }
        }
        return false;
    }

    public static boolean enableConfiguration(Context context, WifiManager wifiManager, WifiConfiguration config, boolean fromSelector) {
        String security = securities.getConfigSecurity(config);
        int originalPriority = config.priority;
        // One above the current highest priority, e.g. a highest value of 41 gives 42.
        int maxpriority = maxPriority(wifiManager) + 1;
        if (maxpriority > 99999) {
            // e.g. a highest value of 99999 would give 100000, so all networks are renumbered;
            // with 12 saved networks they become 0 to 11 and the returned 12 is the next free
            // priority.
            maxpriority = normalizePriorities(wifiManager);
            // The renumbering rewrote the stored configurations, so the current copy is looked up
            // again before its priority is changed.
            config = findMatchingNetwork(wifiManager, config, security);
            if (config == null) {
                return false;
            }
        }
        config.priority = maxpriority;
        boolean status = true;
        int networkId = wifiManager.updateNetwork(config);
        if (networkId != -1) {
            // With false the other networks stay enabled; on failure the priority is restored only
            // on this in-memory object.
            status = wifiManager.enableNetwork(networkId, false);
            if (!status) {
                config.priority = originalPriority;
                return status;
            }
            status = wifiManager.saveConfiguration();
            if (!status) {
                config.priority = originalPriority;
                return status;
            }
        } else {
            return false;
        }
        // Looked up again after the save to pick up the stored copy and its current network id.
        config = findMatchingNetwork(wifiManager, config, security);
        if (config == null) {
            return false;
        }
        status = wifiManager.enableNetwork(config.networkId, true);
        if (status) {
            // A call from a selector reassociates, any other call reconnects.
            status = fromSelector ? wifiManager.reassociate() : wifiManager.reconnect();
        }
        return status;
    }

    private static void sortByPriority(List<WifiConfiguration> configurations) {
        Collections.sort(configurations, new Comparator<WifiConfiguration>() {

            public int compare(WifiConfiguration config1, WifiConfiguration config2) {
                // Ascending order, so the highest priority ends up last.
                return config1.priority - config2.priority;
            }
        });
    }

    private static boolean pruneNetworks(WifiManager wifiManager, int maxNetworks) {
        boolean modified = false;
        int matchingNetworks = 0;
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations != null) {
            sortByPriority(configurations);
            // Walks from highest to lowest priority and keeps the first maxNetworks - 1 secured
            // networks; e.g. with 10, the 1st to 9th stay and the 10th and later are removed.
            // Networks whose type fails isSecurityType are never removed.
            for (int i = configurations.size() - 1; i >= 0; i--) {
                WifiConfiguration config = configurations.get(i);
                String security = securities.getConfigSecurity(config);
                if (securities.isSecurityType(security)) {
                    matchingNetworks++;
                    if (matchingNetworks < maxNetworks) {
                        continue;
                    }
                } else {
                    continue;
                }
                wifiManager.removeNetwork(config.networkId);
                modified = true;
            }
            boolean status = true;
            // The list is only saved when something was removed; a null list or no removals counts
            // as success.
            if (modified) {
                status = wifiManager.saveConfiguration();
            }
            return status;
        }
        return true;
    }

    private static int normalizePriorities(WifiManager wifiManager) {
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations != null) {
            sortByPriority(configurations);
            int size = configurations.size();
            for (int i = 0; i < size; i++) {
                WifiConfiguration config = configurations.get(i);
                // Renumbers to 0 to size - 1 in the current order, so the relative ranking is
                // kept.
                config.priority = i;
                wifiManager.updateNetwork(config);
            }
            wifiManager.saveConfiguration();
            return size;
        } else {
            return 0;
        }
    }

    private static int maxPriority(WifiManager wifiManager) {
        int max = 0;
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations != null) {
            for (WifiConfiguration config : configurations) {
                // Starts at 0, so negative priorities never raise the result and an empty or null
                // list gives 0.
                if (config.priority > max) {
                    max = config.priority;
                }
            }
        }
        return max;
    }

    public static WifiConfiguration findMatchingNetwork(WifiManager wifiManager, WifiConfiguration config, String security) {
        String ssid = config.SSID;
        // An empty SSID, which quoteSsid produces for empty input, never matches anything.
        if (ssid.length() == 0) {
            return null;
        }
        String bssid = config.BSSID;
        if (security == null) {
            security = securities.getConfigSecurity(config);
        }

        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations != null) {
            for (WifiConfiguration candidate : configurations) {
                if (candidate.SSID == null) {
                    continue;
                }
                if (!ssid.equals(candidate.SSID)) {
                    continue;
                }
                // A BSSID that is null or "any" on the stored network, or null on the searched
                // one, matches any BSSID.
                if (candidate.BSSID != null && !"any".equals(candidate.BSSID) && bssid != null &&
                        !bssid.equals(candidate.BSSID)) {
                    continue;
                }
                String configSecurity = securities.getConfigSecurity(candidate);
                if (!security.equals(configSecurity)) {
                    continue;
                }
                // The first candidate in list order that passes every check is returned.
                return candidate;
            }
        }
        return null;
    }

    public static String quoteSsid(String ssid) {
        String quotedSsid;
        if (TextUtils.isEmpty(ssid)) {
            quotedSsid = "";
        } else {
            int last = ssid.length() - 1;
            // Input is kept as is only when it is at least two characters long and starts and ends
            // with a quote, e.g. "\"Home\"" stays and Home becomes "\"Home\""; a single quote
            // character gets wrapped.
            if (last > 0 && ssid.charAt(0) == '"' && ssid.charAt(last) == '"') {
                quotedSsid = ssid;
            } else {
                quotedSsid = '"' + ssid + '"';
            }
        }
        return quotedSsid;
    }

}
