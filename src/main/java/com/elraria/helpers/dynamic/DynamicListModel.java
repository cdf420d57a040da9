/*
 * Accumulates paged list results: loadMore appends the next page, refresh replaces the list with a
 * fresh first page, and an empty page marks the end of the data.
 */
package com.elraria.helpers.dynamic;

import bolts.Task;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DynamicListModel<Param, Item> extends DynamicDataModelBase<Param, List<Item>> {

    private final ArrayList<Item> loadedItems = new ArrayList<>();
    private final AtomicBoolean hasMore = new AtomicBoolean(true);
    private final AtomicBoolean isRefreshing = new AtomicBoolean(false);

    protected DynamicListModel(Function<Param, Task<List<Item>>> loader) {
        super(loader);
    }

    public boolean loadMore() {
        if (!hasMore()) {
            return false;
        }
        return load(buildNextLoadParam());
    }

    public boolean refresh() {
        // Set before load so onLoaded can see it; cleared again when load refuses because another
        // load is already running.
        isRefreshing.set(true);
        boolean refreshingStarted = load(buildRefreshParam());
        if (!refreshingStarted) {
            isRefreshing.set(false);
        }
        return refreshingStarted;
    }

    @Override
    protected void onLoaded(Param param, List<Item> items) {
        // A refresh clears earlier items and restores hasMore before appending; with 30 items
        // loaded and a refresh returning 10, the list ends with just those 10.
        if (isRefreshing.get()) {
            isRefreshing.set(false);
            onReset();
        }
        // An empty page stops further loadMore calls until reset, or until a refresh returns a
        // non-empty page.
        if (items.isEmpty()) {
            hasMore.set(false);
        } else {
            loadedItems.addAll(items);
        }
    }

    protected abstract Param buildNextLoadParam();
    protected abstract Param buildRefreshParam();

    public boolean hasMore() {
        return hasMore.get();
    }

    public boolean isRefreshing() {
        return isRefreshing.get();
    }

    public ArrayList<Item> getLoadedItems() {
        return loadedItems;
    }

    /**
     * Unlike onReset, this leaves hasMore false, so loadMore returns false afterward.
     */
    public void makeEmpty() {
        loadedItems.clear();
        hasMore.set(false);
    }

    @Override
    public void onReset() {
        loadedItems.clear();
        hasMore.set(true);
    }
}
