/*
 * Wraps a raw, untyped list of peers found by a scan.
 */
package com.belrorix.event;

import java.util.List;

public class ScanPeerEvent {
    public final List peers;

    public ScanPeerEvent(List peers) {
        this.peers = peers;
    }
}
