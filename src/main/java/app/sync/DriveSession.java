/*
 * Holds a Drive client with its own single-thread executor, so Drive calls queued on one session
 * run one after another.
 */
package app.sync;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DriveSession {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final com.google.api.services.drive.Drive client;

    public DriveSession(com.google.api.services.drive.Drive client) {
        this.client = client;
    }
}
