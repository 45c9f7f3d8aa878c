/*
 * Stand-in for the Firebase SDK, written for this project because no package registry here
 * serves Firebase. The JSON rules of the document-store stand-in, shared by DocumentReference
 * (writing) and DocumentSnapshot (reading):
 *  - FieldValue.serverTimestamp() is written as the current time, an ISO-8601 UTC string;
 *    java.util.Date values are written the same way.
 *  - java.util.Date fields of model classes accept an ISO-8601 string, a number of milliseconds
 *    since 1970, or {"seconds": s, "nanoseconds": n}.
 *  - getData() gives a JSON integer as Long, any other number as Double, an object as a Map
 *    (a GeoPoint when its only keys are "latitude" and "longitude"), an array as a List.
 *  - null fields are kept when writing.
 *  - A field declared again in a subclass (a Kotlin property overridden with its own backing
 *    field) is one property, as for Firestore's bean mapping: it is read into the subclass's
 *    field (Gson alone refuses such classes).
 */
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import java.lang.reflect.Type;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FirestoreJson {

    static final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .setPrettyPrinting()
            .registerTypeAdapter(FieldValue.class, (JsonSerializer<FieldValue>) (value, type, context) ->
                    new JsonPrimitive(Instant.ofEpochMilli(System.currentTimeMillis()).toString()))
            .registerTypeAdapter(Date.class, new DateAdapter())
            .registerTypeAdapterFactory(new OverriddenFieldsFactory())
            .create();

    private FirestoreJson() {
    }

    /** The plain Java value of a JSON element, as getData() hands it out. */
    static Object toJava(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : json.getAsJsonArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            // Any two-key object with numeric latitude and longitude becomes a GeoPoint, even one
            // written as a plain map, whereas Firestore keeps maps and GeoPoints apart.
            if (object.size() == 2 && isNumber(object.get("latitude")) && isNumber(object.get("longitude"))) {
                return new GeoPoint(object.get("latitude").getAsDouble(), object.get("longitude").getAsDouble());
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            return primitive.getAsString();
        }
        String number = primitive.getAsString();
        // At most 18 digits counts as Long, so 9223372036854775807 (19 digits) comes back as a
        // Double here, while Firestore gives every 64-bit integer as a Long.
        if (number.matches("-?\\d{1,18}")) {
            return Long.parseLong(number);
        }
        return primitive.getAsDouble();
    }

    private static final class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        private static final TypeAdapter<Date> GSON_DATES = new Gson().getAdapter(Date.class);

        @Override
        public JsonElement serialize(Date value, Type type, JsonSerializationContext context) {
            // Dates are stored as ISO-8601 strings, where Firestore stores a Timestamp.
            return new JsonPrimitive(value.toInstant().toString());
        }

        @Override
        public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            if (json.isJsonObject()) {
                JsonObject time = json.getAsJsonObject();
                long nanos = time.has("nanoseconds") ? time.get("nanoseconds").getAsLong() : 0;
                return new Date(time.get("seconds").getAsLong() * 1000 + nanos / 1000000);
            }
            if (isNumber(json)) {
                return new Date(json.getAsLong());
            }
            return GSON_DATES.fromJsonTree(json);
        }
    }

    /** Reads and writes classes whose hierarchy declares a field name twice, field by field. */
    private static final class OverriddenFieldsFactory implements TypeAdapterFactory {

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            final Class<? super T> raw = type.getRawType();
            final List<Field> fields = fields(raw);
            if (fields == null) {
                return null;
            }
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    JsonObject object = new JsonObject();
                    try {
                        for (Field field : fields) {
                            object.add(field.getName(), gson.toJsonTree(field.get(value), field.getGenericType()));
                        }
                    } catch (IllegalAccessException e) {
                        throw new IOException(e);
                    }
                    gson.toJson(object, out);
                }

                @Override
                @SuppressWarnings("unchecked")
                public T read(JsonReader in) throws IOException {
                    JsonElement json = gson.fromJson(in, JsonElement.class);
                    if (json == null || json.isJsonNull()) {
                        return null;
                    }
                    JsonObject object = json.getAsJsonObject();
                    try {
                        Constructor<? super T> constructor = raw.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        T value = (T) constructor.newInstance();
                        for (Field field : fields) {
                            if (object.has(field.getName())) {
                                field.set(value, gson.fromJson(object.get(field.getName()), field.getGenericType()));
                            }
                        }
                        return value;
                    } catch (ReflectiveOperationException e) {
                        throw new IOException(e);
                    }
                }
            };
        }

        /** The fields to map, the subclass's copy of a repeated name; null when no name repeats. */
        private static List<Field> fields(Class<?> raw) {
            if (raw.isInterface() || raw.isPrimitive() || raw.isArray() || raw.getName().startsWith("java")) {
                return null;
            }
            List<Field> fields = new ArrayList<>();
            Set<String> names = new HashSet<>();
            boolean repeated = false;
            for (Class<?> c = raw; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                        continue;
                    }
                    if (!names.add(field.getName())) {
                        repeated = true;
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            return repeated ? fields : null;
        }
    }

    private static boolean isNumber(JsonElement json) {
        return json != null && json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber();
    }
}
