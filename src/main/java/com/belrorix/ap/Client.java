/*
 * Tracks one named transfer with a known byte total. Each finished record adds its size to a done
 * count. A pending count, set by the caller, covers the part of the current file sent so far, and
 * the two together give a progress fraction.
 */
package com.belrorix.ap;

import com.torvoTia.domain.FileRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Client {

    final String name;
    final long totalBytes;
    final Date createdAt;
    private List records;

    int counter;
    private long pendingBytes;
    private long doneBytes;

    public Client(String name, long totalBytes) {
        counter = 0;
        pendingBytes = 0;
        doneBytes = 0;

        createdAt = new Date();
        records = new ArrayList();

        this.name = name;
        this.totalBytes = totalBytes;
    }

    public void setPendingBytes(long pendingBytes) {
        this.pendingBytes = pendingBytes;
    }

    public void addRecord(FileRecord record) {
        if(!records.contains(record)) {
            records.add(record);
            // The finished file's bytes are now in doneBytes, so the partial count is cleared to
            // keep them from being counted twice.
            pendingBytes = 0;
            doneBytes += record.getSize();
        }
    }

    public List getRecords() {
        return records;
    }

    public double getProgress() {
        // For example, a total of 1000 with 400 done and 100 pending gives 0.5. A total of 0 gives
        // NaN or infinity rather than throwing.
        return (doneBytes + pendingBytes)*1.0/totalBytes;
    }

    public boolean isComplete() {
        return doneBytes == totalBytes;
    }

    public long getTotalBytes() { return totalBytes; }

    @Override
    public String toString() {
        return name;
    }
}
