/*
 * Defines the two sides of the AP screen: ApActivity drives the Presenter, and the presenter
 * pushes server info and per-address device updates into the View.
 */
package com.belrorix.ap;

import com.belrorix.BasePresenter;

public class ApContract {

  interface Presenter extends BasePresenter {

    void release();

    boolean isTransferFinished();

    boolean isAllTasksDone();

    void startServer(String address);
  }

  interface View {

    void updateDeviceProgress(String address, double progress);

    void showServerInfo(String ssid, String address, int port);

    void addDevice(String name, String address);

    void removeDevice(String address);
  }
}
