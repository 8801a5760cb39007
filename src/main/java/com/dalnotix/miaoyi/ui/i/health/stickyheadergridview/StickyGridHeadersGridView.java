/*
 * Turns a StickyGridHeadersSimpleAdapter into a flat list of cells for GridView. setAdapter wraps
 * it in HeadersAdapter, whose build() walks the items and inserts a header cell, padded with
 * invisible fillers, wherever the header id changes. The cell list is rebuilt whenever the inner
 * adapter reports a change. Clicks are mapped back through the same cells, so listeners see the
 * inner adapter's positions while header and filler clicks are dropped. Adapters of any other kind
 * pass through unwrapped.
 */
package com.dalnotix.miaoyi.ui.i.health.stickyheadergridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that shows a StickyGridHeadersSimpleAdapter with a header cell before each group of
 * items sharing a header id; the header starts a new row and the rest of its row stays empty.
 * Item clicks report the adapter's own item position.
 */
public class StickyGridHeadersGridView extends GridView {
    /**
     * Marks a padding cell. Header codes are -1 - i, and these equal Integer.MIN_VALUE only when i
     * is Integer.MAX_VALUE, so fillers and headers do not collide.
     */
    private static final int FILLER = Integer.MIN_VALUE;
    /**
     * Column count from the most recent setNumColumns call. build() reads it only when the adapter
     * is set or changes, so a new count takes effect at the next rebuild, and a value that is not
     * positive is laid out as 1 column.
     */
    private int mColumns;
    /**
     * Null when the current adapter does not implement StickyGridHeadersSimpleAdapter; the click
     * mapping then passes positions through unchanged.
     */
    private HeadersAdapter mWrapper;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        mColumns = numColumns;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The wrapper is built, and build() runs with the current mColumns, before GridView sees
        // any adapter.
        mWrapper = adapter instanceof StickyGridHeadersSimpleAdapter
                ? new HeadersAdapter((StickyGridHeadersSimpleAdapter) adapter) : null;
        super.setAdapter(mWrapper != null ? mWrapper : adapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        // A null listener is passed straight on, which clears it. A listener set before setAdapter
        // still maps correctly, because mWrapper is read at click time.
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example with 3 columns and items 0-2 under one header: the cells are [-1, F, F,
                // 0, 1, 2], so grid position 4 reports item 1, while positions 0-2 give negative
                // values and are not passed on.
                int item = mWrapper != null ? mWrapper.cells.get(position) : position;
                if (item >= 0) {
                    listener.onItemClick(parent, view, item, id);
                }
            }
        });
    }

    /**
     * Cells: an item position (>= 0), a header of the group starting at item i (-1 - i), or FILLER.
     */
    private class HeadersAdapter extends BaseAdapter {
        private final StickyGridHeadersSimpleAdapter adapter;
        /**
         * Cell codes in grid order; the list is cleared and refilled in place, so the click
         * mapping reads the current layout.
         */
        private final List<Integer> cells = new ArrayList<>();

        HeadersAdapter(StickyGridHeadersSimpleAdapter adapter) {
            this.adapter = adapter;
            build();
            // Changes to the inner adapter reach the grid only through this observer. It rebuilds
            // the cells and then notifies the GridView, which observes this wrapper rather than
            // the inner adapter.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    build();
                    notifyDataSetChanged();
                }
            });
        }

        private void build() {
            cells.clear();
            int columns = mColumns > 0 ? mColumns : 1;
            for (int i = 0; i < adapter.getCount(); i++) {
                // A header goes before item 0 and before each item whose header id differs from
                // the previous item's.
                if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                    // The first fillRow makes the header start a new row, and the second makes the
                    // group's first item start the row below. Example with 3 columns, items 0-3 in
                    // one group and item 4 in the next: [-1, F, F, 0, 1, 2, 3, F, F, -5, F, F, 4].
                    fillRow(columns);
                    cells.add(-1 - i);
                    fillRow(columns);
                }
                cells.add(i);
            }
        }

        private void fillRow(int columns) {
            // Adds fillers until the size is a multiple of columns, and adds none when the row is
            // already complete.
            while (cells.size() % columns != 0) {
                cells.add(FILLER);
            }
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            int cell = cells.get(position);
            // Header and filler cells have no item, so they give null here and the id -1 below.
            return cell >= 0 ? adapter.getItem(cell) : null;
        }

        @Override
        public long getItemId(int position) {
            int cell = cells.get(position);
            return cell >= 0 ? adapter.getItemId(cell) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Tells GridView that some cells are disabled; isEnabled then turns off every header
            // and filler so they cannot be selected or clicked.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return cells.get(position) >= 0;
        }

        @Override
        public int getViewTypeCount() {
            // Adds two view types beyond the inner adapter's n types: n for headers and n+1 for
            // fillers, so recycled views are never handed to a different kind of cell.
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int cell = cells.get(position);
            if (cell >= 0) {
                return adapter.getItemViewType(cell);
            }
            return cell == FILLER ? adapter.getViewTypeCount() + 1 : adapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cell = cells.get(position);
            if (cell >= 0) {
                return adapter.getView(cell, convertView, parent);
            }
            if (cell == FILLER) {
                // an invisible copy of the cell that starts the row, so the row keeps that cell's height
                View filler = getView(position - position % mColumns, null, parent);
                filler.setVisibility(INVISIBLE);
                return filler;
            }
            // Decodes the header cell back to the first item of its group, since -1 - (-1 - i) =
            // i.
            return adapter.getHeaderView(-1 - cell, convertView, parent);
        }
    }
}
