/*
 * Stand-in for the Realm object store's query results. No registry serves a Realm that fits this
 * app (only Realm 10 is served: no getInstance(Context), no RealmBaseAdapter), so this small
 * in-process store takes its place.
 */
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A live view of a query: after any later write to the store, size and get answer from the query
 * run again (and sorted again, when sort was called).
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    public static final boolean SORT_ORDER_DESCENDING = false;

    private final RealmQuery<E> query;
    private String sortField;
    private boolean sortAscending;
    private List<E> current;
    private int currentVersion;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public int size() {
        return current().size();
    }

    @Override
    public E get(int location) {
        return current().get(location);
    }

    /**
     * Orders these results by the named field, now and after every later write. Nulls come first
     * in ascending order; equal values keep the order they were stored in.
     */
    public void sort(String fieldName, boolean sortAscending) {
        this.sortField = fieldName;
        this.sortAscending = sortAscending;
        current = null;
    }

    private List<E> current() {
        if (current == null || currentVersion != Realm.version()) {
            List<E> matches = query.run();
            if (sortField != null) {
                Collections.sort(matches, new Comparator<E>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public int compare(E a, E b) {
                        Comparable<Object> va = (Comparable<Object>) Realm.readField(a, sortField);
                        Object vb = Realm.readField(b, sortField);
                        int order;
                        if (va == null || vb == null) {
                            order = va == null ? (vb == null ? 0 : -1) : 1;
                        } else {
                            order = va.compareTo(vb);
                        }
                        return sortAscending ? order : -order;
                    }
                });
            }
            current = matches;
            currentVersion = Realm.version();
        }
        return current;
    }
}
