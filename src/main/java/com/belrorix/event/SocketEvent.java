/*
 * Carries a socket event's byte type code with host and address strings; every field is final once
 * constructed.
 */
package com.belrorix.event;

public class SocketEvent {
    public final byte type;
    public final String host;
    public final String address;

    public SocketEvent(byte type, String host, String address) {
        this.type = type;
        this.host = host;
        this.address = address;
    }
}
