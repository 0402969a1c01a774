package com.garrobex.filesharedbrowser.fragment;

import android.view.View;
import android.widget.AdapterView;

class ThinSortVideoSharedBrowserFragment1$5 implements AdapterView.OnItemLongClickListener {
    final ThinSortVideoSharedBrowserFragment1 fragment;

    ThinSortVideoSharedBrowserFragment1$5(ThinSortVideoSharedBrowserFragment1 fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Returning false leaves the long press unconsumed, and this listener takes no action of its
     * own.
     */
    @Override
    public boolean onItemLongClick(AdapterView adapterview, View view, int i, long l) {
        return false;
    }
}
