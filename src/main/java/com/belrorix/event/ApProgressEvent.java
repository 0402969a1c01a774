package com.belrorix.event;

/**
 * Bytes sent so far to the client at address; progress is mutable, address is not.
 */
public class ApProgressEvent {
    public final String address;
    public long progress;

    public ApProgressEvent(String address, long progress) {
        this.address = address;
        this.progress = progress;
    }
}
