/*
 * Stand-in for the Firebase SDK, written for this project because no package registry here
 * serves Firebase. Only serverTimestamp() is used: when a document holding it is written through
 * DocumentReference.set(), the field is stored as the current time, an ISO-8601 UTC string such
 * as "2024-05-01T12:30:00.123Z" (which toObject maps back onto java.util.Date fields).
 */
package com.google.firebase.firestore;

public final class FieldValue {

    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        // Stored as local clock time text, not a server Timestamp.
        return SERVER_TIMESTAMP;
    }
}
