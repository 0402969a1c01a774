/*
 * Reports progress of a named transfer; transferred can be updated in place while name and total
 * stay fixed.
 */
package com.belrorix.event;

public class ProgressEvent {
    public final String name;
    public long transferred;
    public final long total;

    public ProgressEvent(String name, long transferred, long total) {
        this.name = name;
        this.transferred = transferred;
        this.total = total;
    }
}
