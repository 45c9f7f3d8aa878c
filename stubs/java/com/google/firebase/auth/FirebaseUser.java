/*
 * Stand-in for the Firebase SDK, written for this project because no package registry here
 * serves Firebase. The signed-in user of the FirebaseAuth stand-in: its uid and email, and
 * reload(), which fails once the account is no longer listed in auth.json.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.StubData;

public final class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid;
    private final String email;

    FirebaseUser(FirebaseAuth auth, String uid, String email) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Succeeds while auth.json still lists an account with this uid. */
    public Task<Void> reload() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        StubData.mainHandler().post(() -> {
            try {
                if (auth.findAccount("uid", uid) == null) {
                    // A plain Exception here, where Firebase fails with a
                    // FirebaseAuthInvalidUserException for a deleted account.
                    throw new Exception("The user account " + uid + " no longer exists.");
                }
                source.setResult(null);
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
