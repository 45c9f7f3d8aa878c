/*
 * Stand-in for the Firebase SDK, written for this project because no package registry here
 * serves Firebase. The callback of DocumentReference.addSnapshotListener: it gets either the
 * document's current state or an error.
 */
package com.google.firebase.firestore;

public interface EventListener<T> {

    void onEvent(T value, FirebaseFirestoreException error);
}
