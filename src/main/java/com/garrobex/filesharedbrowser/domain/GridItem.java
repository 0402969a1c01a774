/*
 * One row of the flattened grid, either a group header carrying a title and its entry count, or a
 * single wrapped entry.
 */
package com.garrobex.filesharedbrowser.domain;

/**
 * GridGroupItem: 图片分组信息
 * GridItem:每个图片的信息
 *
 */
public class GridItem {
    public String title;//标题名字
    public boolean isHeader = false;
    public boolean isChecked = false;
    public int groupCount = 0;
    public Object data = null;

    public GridItem(String title, int count, boolean isHeader, boolean isChecked) {
        this.title = title;
        this.isHeader = isHeader;
        this.isChecked = isChecked;
        this.groupCount = count;
    }

    /**
     * Entry rows keep title null, isHeader false and groupCount 0, with the entry itself held in
     * data.
     */
    public GridItem(Object data) {
        this.data = data;
    }
}
