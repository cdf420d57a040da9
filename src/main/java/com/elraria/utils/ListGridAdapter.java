package com.elraria.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the items of an inner adapter out as a grid inside a list: each row is a horizontal
 * LinearLayout holding `columns` cells of equal width, with `spacing` pixels between cells and
 * between rows. Taps on an item's view are reported with the inner item's position.
 */
public class ListGridAdapter extends BaseAdapter {

    /**
     * Receives taps on grid cells.
     */
    public interface OnInternalItemClickListener {
        /**
         * itemPosition is the position in the inner adapter, not the row.
         */
        void onInternalItemClick(int itemPosition);
    }

    private final Context context;
    private final ListAdapter adapter;
    private final int columns;
    private final int spacing;
    private OnInternalItemClickListener onItemClickListener;

    public ListGridAdapter(Context context, ListAdapter adapter, int columns, int spacing) {
        this.context = context;
        this.adapter = adapter;
        this.columns = columns;
        this.spacing = spacing;

        // Changes to the inner adapter change the rows too.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void setOnItemClickListener(OnInternalItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Rows needed for the inner items, the last one possibly part filled.
     */
    @Override
    public int getCount() {
        return (adapter.getCount() + columns - 1) / columns;
    }

    /**
     * The inner items shown in that row.
     */
    @Override
    public Object getItem(int row) {
        List<Object> items = new ArrayList<Object>();
        int end = Math.min((row + 1) * columns, adapter.getCount());
        for (int i = row * columns; i < end; i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    /**
     * Rows are not selectable themselves: their cells take the taps.
     */
    @Override
    public boolean isEnabled(int row) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        LinearLayout rowLayout;
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == columns) {
            rowLayout = (LinearLayout) convertView;
        } else {
            rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            for (int column = 0; column < columns; column++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                if (column > 0) {
                    params.leftMargin = spacing;
                }
                rowLayout.addView(new FrameLayout(context), params);
            }
        }
        // Rows after the first keep `spacing` above them.
        rowLayout.setPadding(0, row > 0 ? spacing : 0, 0, 0);

        for (int column = 0; column < columns; column++) {
            FrameLayout cell = (FrameLayout) rowLayout.getChildAt(column);
            final int position = row * columns + column;
            if (position >= adapter.getCount()) {
                // An empty cell keeps its share of the width in a part-filled last row.
                cell.removeAllViews();
                cell.setTag(null);
                continue;
            }

            // The cell's view is handed back to the inner adapter only for an item of the same
            // view type.
            int viewType = adapter.getItemViewType(position);
            View oldView = null;
            if (cell.getChildCount() > 0 && cell.getTag() instanceof Integer && (Integer) cell.getTag() == viewType) {
                oldView = cell.getChildAt(0);
            }
            View itemView = adapter.getView(position, oldView, cell);
            if (itemView != oldView) {
                cell.removeAllViews();
                cell.addView(itemView);
            }
            cell.setTag(viewType);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onInternalItemClick(position);
                    }
                }
            });
        }
        return rowLayout;
    }
}
