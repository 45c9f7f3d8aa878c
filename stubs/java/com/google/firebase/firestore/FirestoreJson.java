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
        if (number.matches("-?\\d{1,18}")) {
            return Long.parseLong(number);
        }
        return primitive.getAsDouble();
    }

    private static final class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        private static final TypeAdapter<Date> GSON_DATES = new Gson().getAdapter(Date.class);

        @Override
        public JsonElement serialize(Date value, Type type, JsonSerializationContext context) {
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

    private static boolean isNumber(JsonElement json) {
        return json != null && json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber();
    }
}
