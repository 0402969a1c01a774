/*
 * Immutable event posted on the EventBus when a record's transfer ends; success is false for a
 * failed or short transfer.
 */
package com.belrorix.event;

/**
 * A finished file: address is the client (HttpServer) or "" (HttpClient), path the record path or
 * the requested key.
 */
public class FileCompletedEvent {
    public final String address;
    public final String path;
    public final boolean success;

    public FileCompletedEvent(String address, String path, boolean success) {
        this.address = address;
        this.path = path;
        this.success = success;
    }
}
