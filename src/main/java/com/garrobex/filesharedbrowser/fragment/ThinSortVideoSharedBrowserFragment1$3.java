package com.garrobex.filesharedbrowser.fragment;

/**
 * Callback for when the videos finish loading. It hands the list filling to the fragment's
 * handler.
 */
class ThinSortVideoSharedBrowserFragment1$3
        implements Runnable {
    final ThinSortVideoSharedBrowserFragment1 fragment;

    ThinSortVideoSharedBrowserFragment1$3(ThinSortVideoSharedBrowserFragment1 fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // fill the list on the fragment's handler thread
        fragment.handler.post(new ThinSortVideoSharedBrowserFragment1$3$1(this));
    }
}
