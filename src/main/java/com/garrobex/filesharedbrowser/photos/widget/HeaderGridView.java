/*
 * Wraps any ListAdapter so that full-width header rows come before its items in a grid. Every
 * header takes one row of cells, so headerCells() equals the number of headers times the column
 * count. Each adapter method shifts positions by that amount before passing the call on. The
 * column count is cached in HeaderAdapter and refreshed from onMeasure, which signals a data
 * change whenever the grid's count differs, keeping header rows aligned. setOnItemClickListener
 * applies the same shift so callers see item positions.
 */
package com.garrobex.filesharedbrowser.photos.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with header views above the items. Each header fills a whole row: it sits in the row's
 * first cell, measured to the grid's full width, and the other cells of that row are empty views of
 * its height. Item click positions are those of the wrapped adapter.
 */
public class HeaderGridView extends GridView {

    /**
     * data is what getItem returns for the header's first cell; isSelectable decides whether that
     * cell is enabled.
     */
    private static class Header {
        FrameLayout container;
        Object data;
        boolean isSelectable;
    }

    private final ArrayList<Header> headers = new ArrayList<Header>();
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view, Object data, boolean isSelectable) {
        Header header = new Header();
        header.container = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Forces the header to the grid's inner width, so it spans every column even
                // though it sits in the first cell.
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                        - HeaderGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        header.container.addView(view);
        header.data = data;
        header.isSelectable = isSelectable;
        headers.add(header);
        // Before setAdapter the new header is only stored, and it is counted once an adapter wraps
        // the list.
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter clears the wrapper, so headerCells() falls back to the live column count.
        headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The shift is the header cell count; with one header and three columns, grid
                // position 5 reaches the listener as 2, and a header cell gives a negative
                // position.
                listener.onItemClick(parent, view, position - headerCells(), id);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Auto-fit grids only know their column count after measuring, so a change here makes
        // getCount and every offset recompute.
        if (headerAdapter != null && headerAdapter.columns != columns()) {
            headerAdapter.columns = columns();
            headerAdapter.notifyDataSetChanged();
        }
    }

    private int columns() {
        // getNumColumns can be zero or negative before layout, so at least one column is assumed.
        return Math.max(1, getNumColumns());
    }

    private int headerCells() {
        // Uses the adapter's cached count when there is one, so the offsets match the count last
        // reported to the grid.
        return headers.size() * (headerAdapter == null ? columns() : headerAdapter.columns);
    }

    /**
     * Puts headers.size() rows of cells before the wrapped adapter's items. Header cells are never
     * recycled, so a header's container is handed out again as it is.
     */
    private class HeaderAdapter extends BaseAdapter {
        final ListAdapter adapter;
        /**
         * Snapshot of the column count when the adapter is built; onMeasure updates it.
         */
        int columns = columns();

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            // Also registering on the wrapped adapter lets its own changes reach the grid without
            // going through this wrapper.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int cells = headerCells();
            if (position < cells) {
                // With three columns, cell 3 is the first cell of header 1 and returns its data,
                // while cells 4 and 5 are fillers and return null.
                return position % columns == 0 ? headers.get(position / columns).data : null;
            }
            return adapter.getItem(position - cells);
        }

        @Override
        public long getItemId(int position) {
            int cells = headerCells();
            // Header cells have no id and report -1.
            return position < cells ? -1 : adapter.getItemId(position - cells);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Any header makes this false, because header filler cells are disabled.
            return headers.isEmpty() && adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int cells = headerCells();
            if (position < cells) {
                // Only a header's first cell can be enabled, and only when that header was added
                // as selectable.
                return position % columns == 0 && headers.get(position / columns).isSelectable;
            }
            return adapter.isEnabled(position - cells);
        }

        @Override
        public int getViewTypeCount() {
            // Header cells never use a recycled view type, so the wrapped adapter's count is
            // enough.
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int cells = headerCells();
            // IGNORE keeps header cells out of view recycling, which is why header.container can
            // be returned every time.
            return position < cells ? AdapterView.ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position - cells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cells = headerCells();
            if (position >= cells) {
                return adapter.getView(position - cells, convertView, parent);
            }
            final Header header = headers.get(position / columns);
            if (position % columns == 0) {
                return header.container;
            }
            // A new filler is made on each call; it takes the column's width and the header's
            // measured height so the row lines up.
            return new View(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.container.getMeasuredHeight());
                }
            };
        }
    }
}
