package com.garrobex.filesharedbrowser.fragment;

import com.garrobex.filesharedbrowser.views.SideBar;

class ThinSortVideoSharedBrowserFragment1$1 implements SideBar.OnTouchingLetterChangedListener {
    final ThinSortVideoSharedBrowserFragment1 fragment;

    ThinSortVideoSharedBrowserFragment1$1(ThinSortVideoSharedBrowserFragment1 fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Jumps to the first item with the touched letter. -1 means there is none, so the list stays
     * put.
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        if (fragment.adapter != null) {
            int i = fragment.adapter.getPositionForSection(s.charAt(0));
            if (i != -1)
                fragment.listView.setSelection(i);
        }
    }
}
