// Stand-in written for this project: the Realm Android library cannot load its native core on
// the JVM (Robolectric), so io.realm is replaced by a small store that keeps each model class's
// objects as JSON (Gson) in <filesDir>/realm/<ClassName>.json, keyed by their primary key. The
// data therefore lasts as long as the app's files do.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A handle on the object store. {@link #init(Context)} must run once before
 * {@link #getDefaultInstance()}. Writes go between {@link #beginTransaction()} and
 * {@link #commitTransaction()} (or inside {@link #executeTransaction(Transaction)}); they are
 * staged in this instance, visible to its own queries, and written to disk on commit.
 */
public class Realm implements Closeable {

    /** Work run inside a write transaction by {@link #executeTransaction(Transaction)}. */
    public interface Transaction {
        void execute(Realm realm);
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** Guards every read and write of the JSON files, across all instances and threads. */
    private static final Object FILE_LOCK = new Object();

    private static File defaultDirectory;

    private final File directory;
    /** Writes of the open transaction: class -> (primary key -> object as JSON). */
    private final Map<Class<?>, Map<String, JsonElement>> staged = new LinkedHashMap<>();
    private boolean inTransaction;
    private boolean closed;

    private Realm(File directory) {
        this.directory = directory;
    }

    /** Remembers the app's files directory; the store lives in its "realm" subfolder. */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        defaultDirectory = new File(context.getFilesDir(), "realm");
    }

    /** Opens the store set up by {@link #init(Context)}. */
    public static synchronized Realm getDefaultInstance() {
        if (defaultDirectory == null) {
            throw new IllegalStateException(
                    "Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(defaultDirectory);
    }

    /** Starts a query over the stored objects of {@code clazz}. */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        inTransaction = true;
        staged.clear();
    }

    /** Writes every object staged since {@link #beginTransaction()} to its class's file. */
    public void commitTransaction() {
        checkOpen();
        checkInTransaction();
        synchronized (FILE_LOCK) {
            for (Map.Entry<Class<?>, Map<String, JsonElement>> entry : staged.entrySet()) {
                File file = fileOf(entry.getKey());
                Map<String, JsonElement> objects = readFile(file);
                objects.putAll(entry.getValue());
                writeFile(file, objects);
            }
        }
        staged.clear();
        inTransaction = false;
    }

    /** Drops every object staged since {@link #beginTransaction()}. */
    public void cancelTransaction() {
        checkOpen();
        checkInTransaction();
        staged.clear();
        inTransaction = false;
    }

    /** Runs {@code transaction} in a write transaction; commits, or cancels if it throws. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * Stores a snapshot of {@code object}, replacing any stored object with the same primary key.
     * Returns a copy of what was stored; later changes to {@code object} are not saved.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        Class<? extends RealmObject> clazz = object.getClass();
        Object key = readField(primaryKeyOf(clazz), object);
        if (key == null) {
            throw new IllegalArgumentException("Primary key of " + clazz.getSimpleName()
                    + " must not be null.");
        }
        JsonElement json = GSON.toJsonTree(object, clazz);
        Map<String, JsonElement> objects = staged.get(clazz);
        if (objects == null) {
            objects = new LinkedHashMap<>();
            staged.put(clazz, objects);
        }
        objects.put(String.valueOf(key), json);
        return (E) GSON.fromJson(json, clazz);
    }

    /** Closes this instance; an open transaction is cancelled. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (inTransaction) {
            cancelTransaction();
        }
        closed = true;
    }

    /** The stored objects of {@code clazz} by primary key, with this transaction's writes. */
    Map<String, JsonElement> objectsOf(Class<?> clazz) {
        checkOpen();
        Map<String, JsonElement> objects;
        synchronized (FILE_LOCK) {
            objects = readFile(fileOf(clazz));
        }
        Map<String, JsonElement> pending = staged.get(clazz);
        if (pending != null) {
            objects.putAll(pending);
        }
        return objects;
    }

    /** The field named {@code name} in {@code clazz} or a superclass, or null. */
    static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                    return field;
                }
            }
        }
        return null;
    }

    static Object readField(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read field " + field.getName(), e);
        }
    }

    /** The field annotated with @PrimaryKey, or else the field named "id". */
    private static Field primaryKeyOf(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return field;
                }
            }
        }
        Field id = findField(clazz, "id");
        if (id == null) {
            throw new IllegalArgumentException(clazz.getSimpleName()
                    + " has no @PrimaryKey field and no field named \"id\".");
        }
        return id;
    }

    private File fileOf(Class<?> clazz) {
        return new File(directory, clazz.getSimpleName() + ".json");
    }

    private static Map<String, JsonElement> readFile(File file) {
        Map<String, JsonElement> objects = new LinkedHashMap<>();
        if (!file.exists()) {
            return objects;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file),
                StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (root.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject().entrySet()) {
                    objects.put(entry.getKey(), entry.getValue());
                }
            }
            return objects;
        } catch (IOException | JsonParseException e) {
            throw new IllegalStateException("Cannot read Realm store " + file, e);
        }
    }

    /** Writes to a temporary file first, then renames it over the old one. */
    private static void writeFile(File file, Map<String, JsonElement> objects) {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IllegalStateException("Cannot create Realm directory " + parent);
        }
        JsonObject root = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : objects.entrySet()) {
            root.add(entry.getKey(), entry.getValue());
        }
        File temp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp),
                StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write Realm store " + file, e);
        }
        if (!temp.renameTo(file)) {
            throw new IllegalStateException("Cannot replace Realm store " + file);
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException(
                    "Changing Realm data can only be done from inside a transaction.");
        }
    }
}
