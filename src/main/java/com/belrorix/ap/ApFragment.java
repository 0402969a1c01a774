/*
 * Displays the sharing screen: the device model, the network name and the address to visit, plus a
 * radar of connected peers. The presenter calls it through ApContract.View, and it passes peer
 * additions, removals and progress to RadarSurfaceView, keyed by peer address.
 */
package com.belrorix.ap;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrorix.messager.R;
import com.belrorix.widget.RadarSurfaceView;

/**
 * Fragment to show transfer progress
 */

public class ApFragment extends Fragment implements ApContract.View {

  private TextView deviceModelText;
  private TextView wifiStatusText;
  private RadarSurfaceView radarView;

  public ApFragment() {
  }

  public static ApFragment newInstance() {
    return new ApFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // attachToRoot is false because the fragment manager attaches the returned view itself.
    View root = inflater.inflate(R.layout.ap_frag, container, false);
    deviceModelText = (TextView) root.findViewById(R.id.device_model);
    deviceModelText.setText(Build.MODEL);
    wifiStatusText = (TextView) root.findViewById(R.id.wifi_status_info);
    radarView = (RadarSurfaceView) root.findViewById(R.id.wave_radar);
    return root;
  }

  /**
   * These callbacks use views set in onCreateView, so they work only after the view has been
   * created.
   */
  @Override
  public void updateDeviceProgress(String address, double progress) {
    radarView.setPeerProgress(address, progress);
  }

  /**
   * Writes two lines: the ap_network_info label followed by the SSID, then ap_visit_info formatted
   * with the address and then the port.
   */
  @Override
  public void showServerInfo(String ssid, String address, int port) {
    String network = getString(R.string.ap_network_info);
    String visitAddress = String.format(
            getString(R.string.ap_visit_info), address, port);
    wifiStatusText.setText(network + ssid);
    wifiStatusText.append("\n" + visitAddress);
  }

  @Override
  public void addDevice(String deviceName, String address) {
    radarView.activatePeer(deviceName, address);
  }

  @Override
  public void removeDevice(String address) {
    radarView.deactivatePeer(address);
  }
}
