/*
 * Stand-in for the Firebase SDK, written for this project because no package registry here
 * serves Firebase. The error the document-store stand-in reports when a document file cannot be
 * read or written (for example, when it is not a JSON object).
 */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    /**
     * Carries no error code, unlike Firebase's, which has getCode().
     */
    public FirebaseFirestoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
