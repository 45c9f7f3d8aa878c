/*
 * Stand-in for the Firebase SDK, written for this project because no package registry here
 * serves Firebase. The state of one document file as read by the document-store stand-in: a
 * missing file gives exists() false and getData() null; toObject maps the JSON onto a model
 * class with Gson (fields by name; see FirestoreJson for dates and numbers).
 */
package com.google.firebase.firestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DocumentSnapshot {

    private final DocumentReference reference;
    private final JsonObject json;

    DocumentSnapshot(DocumentReference reference, JsonObject json) {
        this.reference = reference;
        this.json = json;
    }

    public boolean exists() {
        return json != null;
    }

    public String getId() {
        return reference.getId();
    }

    /** The fields, or null when the document does not exist; a new map on every call. */
    public Map<String, Object> getData() {
        if (json == null) {
            return null;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> field : json.entrySet()) {
            // Stored times come back as ISO-8601 strings, where Firebase's getData() gives
            // Timestamp objects.
            data.put(field.getKey(), FirestoreJson.toJava(field.getValue()));
        }
        return data;
    }

    /** One field, or a nested one with a dotted path such as "info.nombre"; null if absent. */
    public Object get(String field) {
        Object value = getData();
        for (String name : field.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(name);
        }
        return value;
    }

    /** The document mapped onto a new instance of the class, or null when it does not exist. */
    public <T> T toObject(Class<T> valueType) {
        // Gson maps Java field names and ignores setters and @PropertyName, which Firebase's
        // mapping honours.
        return json == null ? null : FirestoreJson.GSON.fromJson(json, valueType);
    }
}
