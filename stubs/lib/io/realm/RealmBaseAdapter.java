/*
 * Stand-in for the Realm object store's list adapter base. No registry serves a Realm that fits
 * this app (only Realm 10 is served: no getInstance(Context), no RealmBaseAdapter), so this small
 * in-process store takes its place.
 */
package io.realm;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * A list adapter over RealmResults. Subclasses write getView. With automaticUpdate, the list is
 * refreshed after every commitTransaction.
 */
public abstract class RealmBaseAdapter<T extends RealmObject> extends BaseAdapter {

    protected LayoutInflater inflater;
    protected RealmResults<T> realmResults;
    protected Context context;

    /**
     * Kept here so the store, which holds its listeners weakly, tells this adapter for as long as
     * the adapter lives.
     */
    private final Realm.ChangeListener listener;

    public RealmBaseAdapter(Context context, RealmResults<T> realmResults, boolean automaticUpdate) {
        this.context = context;
        this.realmResults = realmResults;
        this.inflater = LayoutInflater.from(context);
        if (automaticUpdate) {
            listener = new Realm.ChangeListener() {
                @Override
                public void onChange() {
                    notifyDataSetChanged();
                }
            };
            Realm.addChangeListener(listener);
        } else {
            listener = null;
        }
    }

    @Override
    public int getCount() {
        return realmResults == null ? 0 : realmResults.size();
    }

    @Override
    public T getItem(int position) {
        return realmResults == null ? null : realmResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
