package com.garrobex.component.materialfilepicker.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that toggles an optional emptyView. The view is GONE when
 * getAdapter().getItemCount() is positive and VISIBLE otherwise, also while no adapter is set.
 */
public class EmptyRecyclerView extends RecyclerView {

    View emptyView;

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Registered on each adapter passed to setAdapter. Its onChanged() override refreshes the empty
     * view.
     */
    final AdapterDataObserver adapterDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }
    };

    void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(getAdapter() != null && getAdapter().getItemCount() > 0 ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Read before super.setAdapter replaces it, so the old adapter can be unregistered.
        Adapter oldAdapter = getAdapter();

        // Stop observing the previous adapter
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }

        super.setAdapter(adapter);

        // Observe the new adapter so the empty view follows its data
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }
    }

    public void setEmptyView(View emptyView) {
        // Applies the current state right away. Later changes arrive through the observer.
        this.emptyView = emptyView;
        updateEmptyView();
    }
}
