/*
 * Stand-in for the Firebase SDK, written for this project because no package registry here
 * serves Firebase. A plain email-and-password sign-in over two JSON files in the data folder
 * (see com.google.firebase.StubData for where that folder is):
 *
 *   auth.json     the accounts; read again on every operation:
 *                   {"accounts": [{"email": "demo@valrofen.example",
 *                                  "password": "demo1234",
 *                                  "uid": "demoUid"}]}
 *                 Emails are compared ignoring case, passwords exactly. A missing file means
 *                 there are no accounts.
 *
 *   session.json  the signed-in user, written by signInWithEmailAndPassword and deleted by
 *                 signOut; getCurrentUser() reads it, so the user survives an activity restart:
 *                   {"uid": "demoUid", "email": "demo@valrofen.example"}
 *                 "email" may be left out; it is then taken from the auth.json account with that
 *                 uid. A test prepares a signed-in user by writing this file (and removes it to
 *                 start signed out).
 *
 * Tasks complete from a Runnable posted to the main looper; the files are read inside it.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.StubData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;

public final class FirebaseAuth {

    private final File dir;

    private FirebaseAuth(File dir) {
        this.dir = dir;
    }

    public static FirebaseAuth getInstance() {
        // A new object on every call, unlike Firebase, which returns one shared instance per app;
        // all state lives in the files, so instances agree.
        return new FirebaseAuth(StubData.dir());
    }

    /** The user kept in session.json, or null when nobody is signed in. */
    public FirebaseUser getCurrentUser() {
        JsonObject session;
        try {
            session = readObject("session.json");
        } catch (IOException | RuntimeException e) {
            return null;
        }
        String uid = session == null ? null : text(session, "uid");
        if (uid == null || uid.isEmpty()) {
            return null;
        }
        String email = text(session, "email");
        if (email == null) {
            try {
                JsonObject account = findAccount("uid", uid);
                email = account == null ? null : text(account, "email");
            } catch (IOException | RuntimeException e) {
                email = null;
            }
        }
        return new FirebaseUser(this, uid, email);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        StubData.mainHandler().post(() -> {
            try {
                JsonObject account = findAccount("email", email);
                // A null email or password fails the returned task here, whereas Firebase throws
                // IllegalArgumentException at the call.
                if (account == null || password == null
                        || !password.equals(text(account, "password"))) {
                    // A plain Exception here, where Firebase fails with a
                    // FirebaseAuthInvalidUserException or FirebaseAuthInvalidCredentialsException.
                    throw new Exception("The email address or the password is wrong.");
                }
                FirebaseUser user = new FirebaseUser(this, text(account, "uid"), text(account, "email"));
                JsonObject session = new JsonObject();
                session.addProperty("uid", user.getUid());
                session.addProperty("email", user.getEmail());
                StubData.write(new File(dir, "session.json"), session.toString());
                source.setResult(new AuthResult(user));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /**
     * Sends no email; the task only fails, with a plain Exception, when auth.json has no account
     * for the address.
     */
    public Task<Void> sendPasswordResetEmail(String email) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        StubData.mainHandler().post(() -> {
            try {
                if (findAccount("email", email) == null) {
                    throw new Exception("There is no user with the email " + email + ".");
                }
                source.setResult(null);
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /** Forgets the signed-in user by deleting session.json. */
    public void signOut() {
        new File(dir, "session.json").delete();
    }

    /** The auth.json account whose field equals value (emails ignoring case), or null. */
    JsonObject findAccount(String field, String value) throws IOException {
        JsonObject auth = readObject("auth.json");
        if (auth == null || value == null || !auth.has("accounts")) {
            return null;
        }
        JsonArray accounts = auth.getAsJsonArray("accounts");
        for (JsonElement element : accounts) {
            JsonObject account = element.getAsJsonObject();
            String found = text(account, field);
            boolean same = "email".equals(field) ? value.equalsIgnoreCase(found) : value.equals(found);
            if (same) {
                return account;
            }
        }
        return null;
    }

    private JsonObject readObject(String name) throws IOException {
        String text = StubData.read(new File(dir, name));
        return text == null ? null : JsonParser.parseString(text).getAsJsonObject();
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
