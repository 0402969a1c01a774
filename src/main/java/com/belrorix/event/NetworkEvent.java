/*
 * Carries whether the network is connected, along with its SSID string.
 */
package com.belrorix.event;

public class NetworkEvent {
    public final boolean connected;
    public final String ssid;

    public NetworkEvent(boolean connected, String ssid) {
        this.connected = connected;
        this.ssid = ssid;
    }
}
