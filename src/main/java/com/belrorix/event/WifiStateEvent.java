/*
 * Carries whether Wi-Fi is enabled as a single immutable flag.
 */
package com.belrorix.event;

public class WifiStateEvent {
    public final boolean enabled;
    public WifiStateEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
