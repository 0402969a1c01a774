package com.garrobex.filesharedbrowser.fragment;

class ThinSortVideoSharedBrowserFragment1$3$1 implements Runnable {
    final ThinSortVideoSharedBrowserFragment1$3 outer;

    ThinSortVideoSharedBrowserFragment1$3$1(ThinSortVideoSharedBrowserFragment1$3 outer) {
        super();
        this.outer = outer;
    }

    /**
     * Posted through the fragment handler so the views are filled on its thread.
     */
    @Override
    public void run() {
        outer.fragment.populateList();
    }
}
