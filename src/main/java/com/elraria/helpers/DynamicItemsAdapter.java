package com.elraria.helpers;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elraria.elraria.R;

/**
 * Wraps an existing BaseAdapter to provide dynamic loading
 */
public class DynamicItemsAdapter extends BaseAdapter {
    /**
     * Listener to provide queryHasMore and "loadMore" events
     *
     * The event will only be called when the listview scrolls
     * to the last item and queryHasMore is true
     */
    public interface IListener {
        /**
         * Called on every getCount and again before loadMore, so it should be cheap and reflect
         * the current state.
         */
        public boolean onQueryHasMore();
        /**
         * May be called each time the loading row is bound, so repeat calls while a load is
         * running have to be tolerated.
         */
        public void loadMore();
    }
    private final Context context;
    private final BaseAdapter actual;
    private final IListener listener;

    //Stupid trick to make a cheap unique object to report...
    static private final Object LOADING_PLACEHOLDER = new Object();

    /**
     * Default constructor
     *
     * @param context           Requred for accessing resources
     * @param actual            Actual adapter to wrap
     * @param listener          Listener to the onQueryHasMore and laodMore events
     */
    public DynamicItemsAdapter(@NonNull Context context, @NonNull BaseAdapter actual, @NonNull IListener listener) {
        this.context = context;
        this.actual = actual;
        this.listener = listener;

        // Automatically reflect changes to the actual adapter
        // Actual is responsible for the views
        this.actual.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                DynamicItemsAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                DynamicItemsAdapter.this.notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Returns the total number of items (events) in the list
     *
     * We have to add one if this.listener.onQueryHasMore() so that
     * we have a position to ask for the loading item
     */
    @Override
    public int getCount() {
        int count = this.actual.getCount();
        // The extra position exists only while more data is expected, so the loading row
        // disappears once onQueryHasMore returns false.
        if(this.listener.onQueryHasMore()) count = count + 1;
        return count;
    }

    /**
     * Returns the number of types of view the adapter encounters
     *
     * We have to add one so that we have a view tag to assign to the loading item
     */
    @Override
    public int getViewTypeCount() {
        return this.actual.getViewTypeCount() + 1;
    }

    /**
     * Returns the view type tag for the position of interest
     *
     * This is delegated directly from the actual adapter, with handling of
     * the added loading position, as denoted in getViewTypeCount
     */
    @Override
    public int getItemViewType(int position) {
        // The loading row gets type n, one past the wrapped types 0 to n-1. With 2 wrapped types
        // the loader is type 2.
        if(position >= this.actual.getCount()) return this.actual.getViewTypeCount();
        return this.actual.getItemViewType(position);
    }

    /**
     * Resolve the position of interest to an item (wrapped from the actual adapter)
     *
     * This is delegated from the actual adapter, but with handling of the added
     * loading-position, as denoted in getCount
     */
    @Override
    public Object getItem(int position) {
        if(position >= this.actual.getCount()) return DynamicItemsAdapter.LOADING_PLACEHOLDER;
        return this.actual.getItem(position);
    }

    /**
     * Returns the item ID, or R.id.loading
     */
    @Override
    public long getItemId(int position) {
        // A resource id, so the loading row keeps the same id across refreshes.
        if(position >= this.actual.getCount()) return R.id.loading;
        return this.actual.getItemId(position);
    }

    /**
     * Returns the view being displayed
     *
     * This is delegated to the actual adapter, with handling of the added loader
     * position denoted in getCount
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(position >= this.actual.getCount()) {
            View v = convertView;
            // Because the loader has its own view type, any convertView passed here is a loading
            // layout and can be reused as is.
            if(v == null) v = LayoutInflater.from(this.context).inflate(R.layout.loading, parent, false);
            // Checked again because the answer may have changed since getCount. Loading starts
            // when the loader row is bound.
            if(this.listener.onQueryHasMore()) this.listener.loadMore();
            return v;
        } else {
            return this.actual.getView(position, convertView, parent);
        }
    }
}
