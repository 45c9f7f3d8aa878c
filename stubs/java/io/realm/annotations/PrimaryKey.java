// Stand-in written for this project: the Realm Android library cannot load its native core on
// the JVM (Robolectric), so io.realm is replaced by a small JSON-file store. This annotation marks
// the field that keys a model's objects in that store.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the primary key of a {@link io.realm.RealmObject} subclass. Kept at run time so the
 * stand-in store can find the key field by reflection. On a Kotlin constructor property
 * ({@code @PrimaryKey var id: String}) Kotlin puts it on the backing field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface PrimaryKey {
}
