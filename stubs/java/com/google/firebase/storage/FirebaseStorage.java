/*
 * Stand-in for the Firebase SDK, written for this project because no package registry here
 * serves Firebase. Serves files from a folder that stands for each bucket:
 * gs://<bucket>/<path> is the file <data folder>/storage/<bucket>/<path> (see
 * com.google.firebase.StubData for the data folder).
 */
package com.google.firebase.storage;

import com.google.firebase.StubData;

import java.io.File;

public final class FirebaseStorage {

    private final File dir;

    private FirebaseStorage(File dir) {
        this.dir = dir;
    }

    public static FirebaseStorage getInstance() {
        // A new instance on every call, where Firebase returns one shared instance for the default
        // app.
        return new FirebaseStorage(StubData.dir());
    }

    /** A reference to gs://<bucket>/<path>; repeated, leading and trailing slashes are dropped. */
    public StorageReference getReferenceFromUrl(String url) {
        if (url == null || !url.startsWith("gs://")) {
            throw new IllegalArgumentException("The storage URL must start with gs:// (" + url + ").");
        }
        String rest = url.substring("gs://".length());
        int slash = rest.indexOf('/');
        String bucket = slash < 0 ? rest : rest.substring(0, slash);
        if (bucket.isEmpty()) {
            throw new IllegalArgumentException("The storage URL has no bucket (" + url + ").");
        }
        StringBuilder path = new StringBuilder();
        for (String segment : (slash < 0 ? "" : rest.substring(slash + 1)).split("/")) {
            if (segment.equals(".") || segment.equals("..")) {
                throw new IllegalArgumentException("Invalid storage path (" + url + ").");
            }
            if (!segment.isEmpty()) {
                path.append(path.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(new File(dir, "storage/" + bucket), bucket, path.toString());
    }
}
