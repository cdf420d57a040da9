/*
 * Stand-in for the Realm object store's base model class. No registry serves a Realm that fits
 * this app (only Realm 10 is served: no getInstance(Context), no RealmBaseAdapter), so this small
 * in-process store takes its place.
 */
package io.realm;

/**
 * Base of every stored model. Subclasses keep plain fields; the store reads and writes them by
 * name, and the field marked with io.realm.annotations.PrimaryKey identifies an object.
 */
public abstract class RealmObject {

    /**
     * Takes this object out of the store. Must run inside a transaction.
     */
    public void removeFromRealm() {
        Realm.remove(this);
    }
}
