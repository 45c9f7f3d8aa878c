/*
 * Stand-in for the Firebase SDK, written for this project because no package registry here
 * serves Firebase. This class is shared by the auth, firestore and storage stand-ins: it finds
 * the data folder they read and write, reads and writes its text files, and gives the main-looper
 * Handler on which all results are delivered.
 *
 * The data folder is the system property "firebase.stub.dir", or "stubs/data" relative to the
 * working directory (the project root) when the property is not set. It is looked up again on
 * every getInstance() call, so a test can point the stand-in at its own folder at any time.
 */
package com.google.firebase;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class StubData {

    public static final String PROPERTY = "firebase.stub.dir";

    private StubData() {
    }

    /** The data folder, resolved now from the system property. */
    public static File dir() {
        return new File(System.getProperty(PROPERTY, "stubs/data"));
    }

    /** A Handler on the main looper; every stand-in result is posted through one. */
    public static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /** The file's text as UTF-8, or null when the file does not exist. */
    public static String read(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Writes the text as UTF-8, creating parent folders. The text goes to a temporary file that
     * is then moved over the target, so a reader never sees a half-written file.
     */
    public static void write(File file, String text) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create folder " + parent);
        }
        File temp = new File(parent, file.getName() + ".tmp");
        Files.write(temp.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
