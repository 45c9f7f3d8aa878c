/*
 * Stand-in for the Firebase SDK, written for this project because no package registry here
 * serves Firebase. One file of the storage stand-in: gs://<bucket>/<path>, served from
 * <data folder>/storage/<bucket>/<path>.
 */
package com.google.firebase.storage;

import java.io.File;

/**
 * Only getFile is given, while Firebase's StorageReference also offers child, getPath, getName and
 * more.
 */
public final class StorageReference {

    private final File bucketDir;
    private final String bucket;
    private final String path;

    StorageReference(File bucketDir, String bucket, String path) {
        this.bucketDir = bucketDir;
        this.bucket = bucket;
        this.path = path;
    }

    /** Copies the file into destination, reporting progress, then succeeds; fails if it is missing. */
    public FileDownloadTask getFile(File destination) {
        return FileDownloadTask.start(new File(bucketDir, path), "gs://" + bucket + "/" + path, destination);
    }
}
