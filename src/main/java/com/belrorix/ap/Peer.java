/*
 * Immutable holder of one neighbour's IP, MAC, device and reachability; only the IP has a getter,
 * and the rest appears only through toString.
 */
package com.belrorix.ap;

/**
 * One entry of the ARP table that WifiUtil.scanPeers reads.
 */
public class Peer {
    private final String ip;
    private final String mac;
    private final String device;
    private final boolean reachable;

    public Peer(String ip, String mac, String device, boolean reachable) {
        this.ip = ip;
        this.mac = mac;
        this.device = device;
        this.reachable = reachable;
    }

    public String getAddress() {
        return ip;
    }

    @Override
    public String toString() {
        // The four fields are joined by single spaces, with reachability as the final word.
        return ip + " " + mac + " " + device + (reachable ? " reachable" : " unreachable");
    }
}
