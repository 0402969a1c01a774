/*
 * Defines how Wi-Fi security is read from configurations and scan results and how credentials are
 * set, with a factory that picks an implementation.
 */
package com.belrorix.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Build;

public abstract class ConfigurationSecurities
{
  /**
   * Below API level 8 it returns ConfigurationSecuritiesOld; otherwise it returns
   * ConfigurationSecuritiesV8.
   */
  public static ConfigurationSecurities create()
  {
    if (Build.VERSION.SDK_INT < 8) {
      return new ConfigurationSecuritiesOld();
    }
    return new ConfigurationSecuritiesV8();
  }
  
  public abstract String getConfigSecurity(WifiConfiguration paramWifiConfiguration);
  
  public abstract String getScanResultSecurity(ScanResult paramScanResult);
  
  public abstract boolean isSecurityType(String paramString);
  
  public abstract void setConfigCredentials(WifiConfiguration paramWifiConfiguration, String paramString1, String paramString2);
}
