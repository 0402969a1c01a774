/*
 * Maps Wi-Fi security to one of four words and back. Scan results are classified by substrings of
 * their capabilities text, and saved configurations by their key-management and auth bits.
 * setConfigCredentials sets those same bits, plus the key, for a chosen word.
 * ConfigurationSecuritiesOld inherits all of this unchanged.
 */
package com.belrorix.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;

/**
 * Security words: OPEN, WEP, PSK and EAP, read from a scan result's capabilities or from the key
 * management of a saved configuration.
 */
public class ConfigurationSecuritiesV8 extends ConfigurationSecurities {
    static final String OPEN = "OPEN";
    static final String WEP = "WEP";
    static final String PSK = "PSK";
    static final String EAP = "EAP";

    @Override
    public String getConfigSecurity(WifiConfiguration config) {
        // PSK is checked first, then EAP, then WEP by shared auth or a first WEP key; anything
        // else is OPEN.
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
            return PSK;
        }
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
            return EAP;
        }
        if (config.allowedAuthAlgorithms.get(AuthAlgorithm.SHARED) || config.wepKeys[0] != null) {
            return WEP;
        }
        return OPEN;
    }

    @Override
    public String getScanResultSecurity(ScanResult scanResult) {
        // The first match wins in this order: capabilities such as "[WPA2-PSK-CCMP][ESS]" give
        // PSK, and text naming none of the three gives OPEN.
        for (String security : new String[]{WEP, PSK, EAP}) {
            if (scanResult.capabilities.contains(security)) {
                return security;
            }
        }
        return OPEN;
    }

    @Override
    public boolean isSecurityType(String security) {
        return WEP.equals(security) || PSK.equals(security) || EAP.equals(security);
    }

    /**
     * A null password leaves the key of a secured network unset; hex keys of a valid length go in
     * as they are, any other password in quotes.
     */
    @Override
    public void setConfigCredentials(WifiConfiguration config, String security, String password) {
        if (WEP.equals(security)) {
            config.allowedKeyManagement.set(KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
            if (password != null) {
                // Hex keys of 10, 26 or 58 digits are used raw; any other text, such as a
                // 5-character passphrase, is stored inside double quotes.
                config.wepKeys[0] = isHex(password, 10, 26, 58) ? password : '"' + password + '"';
                config.wepTxKeyIndex = 0;
            }
        } else if (PSK.equals(security)) {
            config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
            if (password != null) {
                // Exactly 64 hex digits pass through as a raw key; any other password is quoted.
                config.preSharedKey = isHex(password, 64) ? password : '"' + password + '"';
            }
        } else if (EAP.equals(security)) {
            config.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
            config.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
            if (password != null) {
                config.enterpriseConfig.setPassword(password);
            }
        } else {
            // Unknown words, OPEN among them, configure a network with no key management.
            config.allowedKeyManagement.set(KeyMgmt.NONE);
        }
    }

    private static boolean isHex(String key, int... lengths) {
        for (int length : lengths) {
            // Both the length and every character must fit: "0123456789" passes for length 10, but
            // "012345678g" does not.
            if (key.length() == length && key.matches("[0-9A-Fa-f]+")) {
                return true;
            }
        }
        return false;
    }
}
