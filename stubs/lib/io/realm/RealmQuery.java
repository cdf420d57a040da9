/*
 * Stand-in for the Realm object store's query builder. No registry serves a Realm that fits this
 * app (only Realm 10 is served: no getInstance(Context), no RealmBaseAdapter), so this small
 * in-process store takes its place.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions on the stored objects of one class. findAll gives live results that run the query
 * again after later writes; findFirst gives the first match at the time of the call.
 */
public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final List<String> fieldNames = new ArrayList<String>();
    private final List<Integer> values = new ArrayList<Integer>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    /**
     * Keeps the objects whose named field holds value.
     */
    public RealmQuery<E> equalTo(String fieldName, int value) {
        fieldNames.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        RealmQuery<E> copy = new RealmQuery<E>(clazz);
        copy.fieldNames.addAll(fieldNames);
        copy.values.addAll(values);
        return new RealmResults<E>(copy);
    }

    /**
     * The first matching object in insertion order, or null when none matches.
     */
    public E findFirst() {
        List<E> matches = run();
        return matches.isEmpty() ? null : matches.get(0);
    }

    /**
     * The objects that match now, in insertion order.
     */
    List<E> run() {
        List<E> matches = new ArrayList<E>();
        for (E object : Realm.snapshot(clazz)) {
            if (matches(object)) {
                matches.add(object);
            }
        }
        return matches;
    }

    private boolean matches(E object) {
        for (int i = 0; i < fieldNames.size(); i++) {
            Object value = Realm.readField(object, fieldNames.get(i));
            if (!(value instanceof Number) || ((Number) value).longValue() != values.get(i)) {
                return false;
            }
        }
        return true;
    }
}
