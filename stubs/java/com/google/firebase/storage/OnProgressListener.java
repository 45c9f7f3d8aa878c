/*
 * Stand-in for the Firebase SDK, written for this project because no package registry here
 * serves Firebase. Called by FileDownloadTask while the storage stand-in copies a file.
 */
package com.google.firebase.storage;

public interface OnProgressListener<T> {

    void onProgress(T snapshot);
}
