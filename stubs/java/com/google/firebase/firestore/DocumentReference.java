/*
 * Stand-in for the Firebase SDK, written for this project because no package registry here
 * serves Firebase. One document of the document-store stand-in, kept in the JSON file
 * <data folder>/firestore/<path>.json.
 *
 * get() and set() do their file work in a Runnable posted to the main looper and complete their
 * Task from there. addSnapshotListener() delivers the current state from such a Runnable, then
 * again whenever the file's text changes: set() through the stand-in checks at once, and every
 * listener re-reads its file every 500 ms on the main looper, so changes made from outside (for
 * example by a test) are noticed too. A listener of a looper that was reset or replaced (as
 * Robolectric does between tests) is dropped when its poll is no longer queued, and so is one
 * whose registration was removed.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.StubData;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class DocumentReference {

    private static final long POLL_MILLIS = 500;

    /** Snapshot listeners by document file; used on the main thread only. */
    private static final Map<File, List<Watch>> WATCHES = new HashMap<>();

    private final File dir;
    private final String path;

    DocumentReference(File dir, String path) {
        this.dir = dir;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        if (collectionPath == null) {
            throw new NullPointerException("Provided collection path must not be null.");
        }
        return new CollectionReference(dir, FirebaseFirestore.checkPath(path + "/" + collectionPath, false));
    }

    public Task<DocumentSnapshot> get() {
        TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        StubData.mainHandler().post(() -> {
            try {
                source.setResult(read());
            } catch (FirebaseFirestoreException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /** Replaces the document with data (a Map or an object Gson can write as a JSON object). */
    public Task<Void> set(Object data) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        StubData.mainHandler().post(() -> {
            try {
                write(data);
            } catch (FirebaseFirestoreException e) {
                source.setException(e);
                return;
            }
            for (Watch watch : new ArrayList<>(liveWatches(file()))) {
                watch.check(false);
            }
            source.setResult(null);
        });
        return source.getTask();
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        Handler handler = StubData.mainHandler();
        Watch watch = new Watch(this, listener, handler);
        handler.post(() -> {
            watch.check(true);
            if (!watch.removed) {
                watch.schedule();
                liveWatches(file()).add(watch);
            }
        });
        return watch;
    }

    /** Reads the document file now. */
    DocumentSnapshot read() throws FirebaseFirestoreException {
        try {
            return snapshotOf(StubData.read(file()));
        } catch (IOException e) {
            throw new FirebaseFirestoreException("Cannot read document " + path, e);
        }
    }

    /** Writes the document file now. */
    void write(Object data) throws FirebaseFirestoreException {
        try {
            JsonElement json = FirestoreJson.GSON.toJsonTree(data);
            if (!json.isJsonObject()) {
                // Firebase throws IllegalArgumentException from set() itself for such data; here
                // it fails the returned task, wrapped in a FirebaseFirestoreException.
                throw new IllegalArgumentException("A document must be a map of fields, not " + json);
            }
            StubData.write(file(), FirestoreJson.GSON.toJson(json));
        } catch (IOException | RuntimeException e) {
            throw new FirebaseFirestoreException("Cannot write document " + path, e);
        }
    }

    private File file() {
        return new File(dir, "firestore/" + path + ".json");
    }

    /** The snapshot for the file's text; null text means the file does not exist. */
    private DocumentSnapshot snapshotOf(String text) throws FirebaseFirestoreException {
        if (text == null) {
            return new DocumentSnapshot(this, null);
        }
        try {
            return new DocumentSnapshot(this, JsonParser.parseString(text).getAsJsonObject());
        } catch (RuntimeException e) {
            throw new FirebaseFirestoreException("Document " + path + " is not a JSON object", e);
        }
    }

    /** The listeners of the file that still have a poll queued on the current main looper. */
    private static List<Watch> liveWatches(File file) {
        List<Watch> watches = WATCHES.computeIfAbsent(file.getAbsoluteFile(), key -> new ArrayList<>());
        watches.removeIf(watch -> !watch.isLive());
        return watches;
    }

    /** One snapshot listener with the file text it last received. */
    private static final class Watch implements Runnable, ListenerRegistration {

        private final DocumentReference reference;
        private final EventListener<DocumentSnapshot> listener;
        private final Handler handler;
        private String lastText;
        private boolean removed;

        Watch(DocumentReference reference, EventListener<DocumentSnapshot> listener, Handler handler) {
            this.reference = reference;
            this.listener = listener;
            this.handler = handler;
        }

        /** One poll; the next one is queued first, so a watch is live while a poll is queued. */
        @Override
        public void run() {
            schedule();
            check(false);
        }

        void schedule() {
            Message message = Message.obtain(handler, this);
            message.obj = this;
            handler.sendMessageDelayed(message, POLL_MILLIS);
        }

        @Override
        public void remove() {
            removed = true;
            handler.removeCallbacksAndMessages(this);
        }

        boolean isLive() {
            return handler.getLooper() == Looper.getMainLooper() && handler.hasMessages(0, this);
        }

        /** Delivers the document if its text changed since the last delivery, or if forced. */
        void check(boolean force) {
            if (removed) {
                return;
            }
            String text;
            try {
                text = StubData.read(reference.file());
            } catch (IOException e) {
                // The watch keeps polling after an error and may deliver again, whereas Firebase
                // stops a listener for good once it reports an error.
                listener.onEvent(null, new FirebaseFirestoreException("Cannot read document " + reference.path, e));
                return;
            }
            if (!force && Objects.equals(text, lastText)) {
                return;
            }
            lastText = text;
            DocumentSnapshot snapshot;
            try {
                snapshot = reference.snapshotOf(text);
            } catch (FirebaseFirestoreException e) {
                listener.onEvent(null, e);
                return;
            }
            listener.onEvent(snapshot, null);
        }
    }
}
