/*
 * Stand-in for the Firebase SDK, written for this project because no package registry here
 * serves Firebase. What DocumentReference.addSnapshotListener returns: remove() stops the
 * listener's deliveries.
 */
package com.google.firebase.firestore;

public interface ListenerRegistration {

    void remove();
}
