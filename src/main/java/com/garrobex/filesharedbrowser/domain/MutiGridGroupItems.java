/*
 * Flattens groups into one list for the grid, where each non-empty group adds a header GridItem
 * followed by one GridItem per entry, and counters track groups and entries. addGroup only
 * appends, so clear() must run before refilling.
 */
package com.garrobex.filesharedbrowser.domain;

import java.util.ArrayList;
import java.util.List;

public class MutiGridGroupItems {
    private List items = new ArrayList();
    public int groupCount = 0;
    public int itemCount = 0;
    private int lastGroupSize = 0;

    public MutiGridGroupItems() {
    }

    public void addGroup(GridGroupItem gridGroupItem) {
        if (gridGroupItem != null && gridGroupItem.items != null) {
            // Null or empty groups add nothing, not even a header. With groups of 3 and then 2
            // entries, items holds 7 rows, with headers at positions 0 and 4.
            lastGroupSize = gridGroupItem.items.size();
            if (lastGroupSize > 0) {
                groupCount += 1;
                items.add(new GridItem(gridGroupItem.title, lastGroupSize, true, false));//添加头部信息，lastGroupSize标注当前分Group的Item长度
                itemCount += lastGroupSize;
                for (Object data : gridGroupItem.items) {//添加Item信息。
                    items.add(new GridItem(data));
                }
            }
        }
    }

    /**
     * Counts entries only, so the result is smaller than items.size() by groupCount.
     */
    public int getItemCount() {
        return items == null ? 0 : itemCount;
    }

    public int getGroupCount() {
        return groupCount;
    }

    /**
     * Past the end this returns null, while a negative position throws from List.get.
     */
    public GridItem getItem(int position) {
        return position < items.size() ? (GridItem) items.get(position) : null;
    }

    public List getItems() {
        return items;
    }

    public void clear() {
        if (items != null)
            items.clear();
        groupCount = 0;
        itemCount = 0;
        lastGroupSize = 0;
    }

}
