package com.belrorix.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Parcelable;
import android.util.Log;

import com.belrorix.event.NetworkEvent;
import com.belrorix.event.WifiScanEvent;
import com.belrorix.event.WifiStateEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns system Wi-Fi broadcasts into EventBus events.
 */
public class WifiBroadcastReceiver
  extends BroadcastReceiver
{
  private static final String TAG = WifiBroadcastReceiver.class.getName();
  
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    // A switch on a String throws if the action is null.
    switch (paramIntent.getAction())
    {
    default: 
      return;
    case "android.net.wifi.WIFI_STATE_CHANGED": 
      // In WifiManager, 3 means enabled and 1 means disabled; transitional and unknown states post
      // nothing.
      int i = paramIntent.getIntExtra("wifi_state", 0);
      if (i == 3)
      {
        EventBus.getDefault().post(new WifiStateEvent(true));
        Log.i(TAG, "WIFI STATE ENABLED");
        return;
      }
      if (i == 1)
      {
        EventBus.getDefault().post(new WifiStateEvent(false));
        Log.i(TAG, "WIFI STATE DISABLED");
        return;
      }
      break;
    case "android.net.wifi.SCAN_RESULTS": 
      // The event carries no results; subscribers must fetch the scan results themselves.
      EventBus.getDefault().post(new WifiScanEvent(null));
      Log.i(TAG, "WIFI SCAN RESULT AVAILABLE");
      return;
    case "android.net.wifi.STATE_CHANGE": 
      Parcelable localParcelable = paramIntent.getParcelableExtra("networkInfo");
      if (localParcelable != null)
      {
        NetworkInfo localNetworkInfo = (NetworkInfo)localParcelable;
        NetworkInfo.State localState = localNetworkInfo.getState();
        // Events are posted only for CONNECTED or DISCONNECTED with non-null extra info; every
        // other state is ignored.
        if (localState == NetworkInfo.State.CONNECTED)
        {
          if (localNetworkInfo.getExtraInfo() != null)
          {
            EventBus.getDefault().post(new NetworkEvent(true, localNetworkInfo.getExtraInfo()));
            Log.i(TAG, "NETWORK STATE CONNECTED: " + localNetworkInfo.getExtraInfo());
          }
        }
        else if ((localState == NetworkInfo.State.DISCONNECTED) && (localNetworkInfo.getExtraInfo() != null))
        {
          EventBus.getDefault().post(new NetworkEvent(false, localNetworkInfo.getExtraInfo()));
          Log.i(TAG, "NETWORK STATE DISCONNECTED: " + localNetworkInfo.getExtraInfo());
          return;
        }
      }
      break;
    }
  }
}
