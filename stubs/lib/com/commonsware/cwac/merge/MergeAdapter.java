/*
 * Stand-in for cwac-merge's MergeAdapter, which no registry reachable here serves: one ListAdapter
 * over several adapters and single views, shown one after the other.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its pieces in the order they were added. A piece set inactive keeps its place but shows
 * no rows. Each added view is a row of its own view type; changes reported by an added adapter
 * are passed on to this adapter's observers.
 */
public class MergeAdapter extends BaseAdapter {

    /**
     * An added adapter or view, with whether it shows its rows.
     */
    private static class Piece {
        final ListAdapter adapter;
        final View view;
        boolean active = true;

        Piece(ListAdapter adapter, View view) {
            this.adapter = adapter;
            this.view = view;
        }

        int getCount() {
            if (!active) {
                return 0;
            }
            return adapter != null ? adapter.getCount() : 1;
        }

        int getViewTypeCount() {
            return adapter != null ? adapter.getViewTypeCount() : 1;
        }
    }

    private final List<Piece> pieces = new ArrayList<Piece>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public MergeAdapter() {
    }

    /**
     * Appends the adapter's rows after the pieces already added.
     */
    public void addAdapter(ListAdapter adapter) {
        pieces.add(new Piece(adapter, null));
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /**
     * Appends one row that shows the view. The row is not enabled (not clickable as a list item).
     */
    public void addView(View view) {
        pieces.add(new Piece(null, view));
        notifyDataSetChanged();
    }

    /**
     * Shows (true) or hides (false) the rows of an added adapter.
     */
    public void setActive(ListAdapter adapter, boolean isActive) {
        for (Piece piece : pieces) {
            if (piece.adapter == adapter) {
                piece.active = isActive;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Piece piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    /**
     * The adapter's item, or the view itself for an added view.
     */
    @Override
    public Object getItem(int position) {
        for (Piece piece : pieces) {
            int count = piece.getCount();
            if (position < count) {
                return piece.adapter != null ? piece.adapter.getItem(position) : piece.view;
            }
            position -= count;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        int offset = 0;
        for (Piece piece : pieces) {
            int count = piece.getCount();
            if (position < offset + count) {
                return piece.adapter != null ? piece.adapter.getItemId(position - offset) : position;
            }
            offset += count;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Piece piece : pieces) {
            int count = piece.getCount();
            if (position < count) {
                return piece.adapter != null ? piece.adapter.getView(position, convertView, parent) : piece.view;
            }
            position -= count;
        }
        return null;
    }

    /**
     * The sum of the added adapters' view type counts, plus one for each added view.
     */
    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (Piece piece : pieces) {
            count += piece.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    /**
     * The piece's own type shifted past the types of the pieces before it, so no two pieces share
     * a type. A negative type (ignored, header or footer) is passed on as it is.
     */
    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (Piece piece : pieces) {
            int count = piece.getCount();
            if (position < count) {
                if (piece.adapter == null) {
                    return typeOffset;
                }
                int type = piece.adapter.getItemViewType(position);
                return type < 0 ? type : typeOffset + type;
            }
            position -= count;
            typeOffset += piece.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Piece piece : pieces) {
            int count = piece.getCount();
            if (position < count) {
                return piece.adapter != null && piece.adapter.isEnabled(position);
            }
            position -= count;
        }
        return false;
    }
}
