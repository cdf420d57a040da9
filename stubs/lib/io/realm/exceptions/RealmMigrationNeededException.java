/*
 * Stand-in for the Realm object store's migration exception. No registry serves a Realm that fits
 * this app (only Realm 10 is served: no getInstance(Context), no RealmBaseAdapter), so this small
 * in-process store takes its place.
 */
package io.realm.exceptions;

/**
 * Says that stored data no longer matches the model classes. The stand-in store lives in memory
 * for one process only, so its data always matches; callers still catch this and then call
 * Realm.deleteRealmFile.
 */
public class RealmMigrationNeededException extends RuntimeException {
}
