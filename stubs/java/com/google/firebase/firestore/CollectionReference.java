/*
 * Stand-in for the Firebase SDK, written for this project because no package registry here
 * serves Firebase. A collection of the document-store stand-in: a folder under
 * <data folder>/firestore whose documents are the JSON files in it.
 */
package com.google.firebase.firestore;

import java.io.File;
import java.security.SecureRandom;

public final class CollectionReference {

    private static final String ID_CHARACTERS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final File dir;
    private final String path;

    CollectionReference(File dir, String path) {
        this.dir = dir;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null) {
            throw new NullPointerException("Provided document path must not be null.");
        }
        return new DocumentReference(dir, FirebaseFirestore.checkPath(path + "/" + documentPath, true));
    }

    /** A reference to a new document with a random 20-character id. */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARACTERS.charAt(RANDOM.nextInt(ID_CHARACTERS.length())));
        }
        return document(id.toString());
    }
}
