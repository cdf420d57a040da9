/*
 * Stand-in for the Realm object store's primary-key annotation. No registry serves a Realm that
 * fits this app (only Realm 10 is served: no getInstance(Context), no RealmBaseAdapter), so this
 * small in-process store takes its place.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field that identifies a stored object. Realm.createOrUpdateObjectFromJson updates the
 * stored object whose field holds the same value instead of adding a second one.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
