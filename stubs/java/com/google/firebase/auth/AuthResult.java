/*
 * Stand-in for the Firebase SDK, written for this project because no package registry here
 * serves Firebase. The result of a successful sign-in with the FirebaseAuth stand-in: the user
 * who signed in.
 */
package com.google.firebase.auth;

public final class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
