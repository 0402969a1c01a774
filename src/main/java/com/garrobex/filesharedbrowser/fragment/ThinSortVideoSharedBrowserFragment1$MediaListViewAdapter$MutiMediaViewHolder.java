package com.garrobex.filesharedbrowser.fragment;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a row's subviews in the row tag so recycled rows skip findViewById. The fields are filled
 * by getView, not by the constructor.
 */
class ThinSortVideoSharedBrowserFragment1$MediaListViewAdapter$MutiMediaViewHolder {
    final ThinSortVideoSharedBrowserFragment1$MediaListViewAdapter adapter;
    TextView groupTitle;
    ImageView photo;
    TextView name;
    TextView size;
    CheckBox checkBox;
    ImageView divider;

    ThinSortVideoSharedBrowserFragment1$MediaListViewAdapter$MutiMediaViewHolder(ThinSortVideoSharedBrowserFragment1$MediaListViewAdapter adapter) {
        this.adapter = adapter;
        groupTitle = null;
        photo = null;
        name = null;
        size = null;
        checkBox = null;
        divider = null;
    }
}
