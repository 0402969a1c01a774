/*
 * Wraps a raw, untyped list of query results delivered as one event.
 */
package com.belrorix.event;

import java.util.List;

public class QueryEvent {
    public final List results;

    public QueryEvent(List results) {
        this.results = results;
    }
}
