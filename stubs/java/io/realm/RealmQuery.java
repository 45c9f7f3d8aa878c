// Stand-in written for this project: the Realm Android library cannot load its native core on
// the JVM (Robolectric), so io.realm is replaced by a small JSON-file store. RealmQuery filters
// the stored objects of one class by field equality and returns fresh copies of them.
package io.realm;

import com.google.gson.JsonElement;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A query over the objects of one model class, built with {@link Realm#where(Class)}.
 * Conditions added with {@link #equalTo(String, String)} are combined with AND.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /** Keeps only objects whose field {@code fieldName} equals {@code value} (null matches null). */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = Realm.findField(clazz, fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName
                    + "' not found in class '" + clazz.getSimpleName() + "'");
        }
        // Only the field's existence is checked, not its type: on a field that is not a String, no
        // stored value equals the string, so the query matches nothing, unlike Realm, which
        // rejects the type mismatch with an IllegalArgumentException.
        fields.add(field);
        values.add(value);
        return this;
    }

    /** Returns a fresh copy of the first stored object matching every condition, or null. */
    public E findFirst() {
        Map<String, JsonElement> stored = realm.objectsOf(clazz);
        for (JsonElement json : stored.values()) {
            E object = Realm.GSON.fromJson(json, clazz);
            if (matches(object)) {
                return object;
            }
        }
        return null;
    }

    private boolean matches(E object) {
        for (int i = 0; i < fields.size(); i++) {
            Object actual = Realm.readField(fields.get(i), object);
            Object expected = values.get(i);
            if (actual == null ? expected != null : !actual.equals(expected)) {
                return false;
            }
        }
        return true;
    }
}
