package com.belrorix.event;

/**
 * Progress for an access point named by ssid; progress is mutable, ssid is not.
 */
public class ApProgressEvent {
    public final String ssid;
    public long progress;

    public ApProgressEvent(String ssid, long progress) {
        this.ssid = ssid;
        this.progress = progress;
    }
}
