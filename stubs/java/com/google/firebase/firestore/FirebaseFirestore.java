/*
 * Stand-in for the Firebase SDK, written for this project because no package registry here
 * serves Firebase. A small working document store: every document is a JSON file
 * <data folder>/firestore/<document path>.json, for example firestore/Usuarios/demoUid.json or
 * firestore/Corporativos/Shared/Roles/admin.json (see com.google.firebase.StubData for the data
 * folder, and FirestoreJson for how values are stored). Collections are just the folders.
 */
package com.google.firebase.firestore;

import com.google.firebase.StubData;

import java.io.File;

public final class FirebaseFirestore {

    private final File dir;

    private FirebaseFirestore(File dir) {
        this.dir = dir;
    }

    public static FirebaseFirestore getInstance() {
        // A new object on every call, unlike Firebase's one shared instance; all state is in the
        // files.
        return new FirebaseFirestore(StubData.dir());
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(dir, checkPath(collectionPath, false));
    }

    /**
     * Checks a slash-separated path as Firestore does: not empty, no empty, "." or ".." segment,
     * and an odd number of segments for a collection, an even number for a document.
     */
    static String checkPath(String path, boolean document) {
        if (path == null) {
            throw new NullPointerException("Provided path must not be null.");
        }
        String[] segments = path.split("/", -1);
        for (String segment : segments) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
                throw new IllegalArgumentException("Invalid path (" + path + ").");
            }
        }
        if ((segments.length % 2 == 0) != document) {
            throw new IllegalArgumentException("Invalid " + (document ? "document" : "collection")
                    + " reference. Wrong number of segments in " + path + ".");
        }
        return path;
    }
}
