/*
 * Callable for a session's executor. Drive is asked to return only the id field of the created
 * folder, and a failed request reaches the running Task as an IOException.
 */
package app.sync;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class SyncTask implements Callable<String> {
    public final DriveSession session;

    public SyncTask(DriveSession session) {
        this.session = session;
    }

    @Override
    public String call() throws IOException {
        // Creates the app's "MyTracks" folder and gives its id.
        com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
                .setName("MyTracks")
                .setMimeType("application/vnd.google-apps.folder");
        com.google.api.services.drive.Drive client = session.client;
        return client.files().create(metadata).setFields("id").execute().getId();
    }
}
