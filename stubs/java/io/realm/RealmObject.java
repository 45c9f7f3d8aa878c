// Stand-in written for this project: the Realm Android library cannot load its native core on
// the JVM (Robolectric), so io.realm is replaced by a small JSON-file store. RealmObject is only
// the base class of the stored models (e.g. modelo.MediaBD); it holds no state of its own.
package io.realm;

/**
 * Base class of the model classes kept by {@link Realm}. Subclasses need a no-argument
 * constructor and a {@link io.realm.annotations.PrimaryKey} field (or a field named "id").
 */
public abstract class RealmObject {
}
