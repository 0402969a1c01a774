package com.garrobex.filesharedbrowser.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ThinSortVideoSharedBrowserFragment1$2 extends BroadcastReceiver {
    final ThinSortVideoSharedBrowserFragment1 fragment;

    ThinSortVideoSharedBrowserFragment1$2(ThinSortVideoSharedBrowserFragment1 fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Only IS_DATA_CHANGE true reloads the list. A missing extra counts as false.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean flag = intent.getBooleanExtra("IS_DATA_CHANGE", false);
        if (flag)
            fragment.loadData();
    }
}
