/*
 * Wraps the raw list of Wi-Fi scan results published as one event.
 */
package com.belrorix.event;

import java.util.List;

public class WifiScanEvent {
    public final List results;

    public WifiScanEvent(List results) {
        this.results = results;
    }
}
