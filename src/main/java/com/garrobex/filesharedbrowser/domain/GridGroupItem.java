/*
 * One titled group for the grouped grid, made of a raw list of entries and whether the group is
 * shown expanded.
 */
package com.garrobex.filesharedbrowser.domain;

import java.util.List;

public class GridGroupItem {
    public String title;// <title name>
    public List items = null;
    public boolean expanded = false;

    public GridGroupItem(String title, boolean expand, List items) {
        this.title = title;
        this.items = items;
        this.expanded = expand;
    }
}
