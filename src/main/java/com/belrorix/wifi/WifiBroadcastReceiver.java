/*
 * Turns Wi-Fi system broadcasts into EventBus posts, so subscribers get events instead of
 * registering their own receivers. Adapter enabled and disabled become WifiStateEvent, finished
 * scans become WifiScanEvent, and connection changes become NetworkEvent carrying the network's
 * extra info string. Any other action is ignored, and each handled case also logs a line.
 */
package com.belrorix.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.belrorix.event.NetworkEvent;
import com.belrorix.event.WifiScanEvent;
import com.belrorix.event.WifiStateEvent;

import org.greenrobot.eventbus.EventBus;

public class WifiBroadcastReceiver
  extends BroadcastReceiver
{
  private static final String TAG = WifiBroadcastReceiver.class.getName();
  
  public void onReceive(Context context, Intent intent)
  {
    // A switch on a String throws NullPointerException when the action is null.
    switch (intent.getAction())
    {
    default: 
      return;
    case WifiManager.WIFI_STATE_CHANGED_ACTION: 
      // Transitional and unknown states post nothing.
      int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
      if (state == WifiManager.WIFI_STATE_ENABLED)
      {
        EventBus.getDefault().post(new WifiStateEvent(true));
        Log.i(TAG, "WIFI STATE ENABLED");
        return;
      }
      if (state == WifiManager.WIFI_STATE_DISABLED)
      {
        EventBus.getDefault().post(new WifiStateEvent(false));
        Log.i(TAG, "WIFI STATE DISABLED");
        return;
      }
      break;
    case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION: 
      // The event carries no data and only signals that results are ready.
      EventBus.getDefault().post(new WifiScanEvent(null));
      Log.i(TAG, "WIFI SCAN RESULT AVAILABLE");
      return;
    case WifiManager.NETWORK_STATE_CHANGED_ACTION: 
      // A missing NetworkInfo posts nothing.
      NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
      if (networkInfo != null)
      {
        NetworkInfo.State networkState = networkInfo.getState();
        // Only connected and disconnected states with non-null extra info post an event;
        // intermediate states and null extra info post nothing.
        if (networkState == NetworkInfo.State.CONNECTED)
        {
          if (networkInfo.getExtraInfo() != null)
          {
            EventBus.getDefault().post(new NetworkEvent(true, networkInfo.getExtraInfo()));
            Log.i(TAG, "NETWORK STATE CONNECTED: " + networkInfo.getExtraInfo());
          }
        }
        else if ((networkState == NetworkInfo.State.DISCONNECTED) && (networkInfo.getExtraInfo() != null))
        {
          EventBus.getDefault().post(new NetworkEvent(false, networkInfo.getExtraInfo()));
          Log.i(TAG, "NETWORK STATE DISCONNECTED: " + networkInfo.getExtraInfo());
          return;
        }
      }
      break;
    }
  }
}
