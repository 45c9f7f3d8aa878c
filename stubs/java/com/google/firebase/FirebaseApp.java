/*
 * Stand-in for the Firebase SDK, written for this project because no package registry here
 * serves Firebase. The app calls initializeApp(Context) before some Firestore reads; the
 * stand-ins need no set-up (they find their data through StubData), so this only hands back the
 * one app object.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {

    private static final FirebaseApp DEFAULT = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        // Never null here; Firebase gives null without configured options.
        return DEFAULT;
    }
}
