/*
 * Callable run on a session's executor. It lists Drive folders that match by name and are not in
 * the trash, and asks only for their ids and names.
 */
package app.sync;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class RemoteLookupTask implements Callable<String> {
    public final DriveSession session;

    public RemoteLookupTask(DriveSession session) {
        this.session = session;
    }

    @Override
    public String call() throws IOException {
        com.google.api.services.drive.Drive client = session.client;
        // The id of the app's "MyTracks" folder, or null when there is none yet.
        com.google.api.services.drive.model.FileList folders = client.files().list()
                .setQ("mimeType = 'application/vnd.google-apps.folder' and name = 'MyTracks' and trashed = false")
                .setSpaces("drive")
                .setFields("files(id, name)")
                .execute();
        // When several folders match, the first one listed wins. A null or empty list gives null.
        return folders.getFiles() == null || folders.getFiles().isEmpty() ? null : folders.getFiles().get(0).getId();
    }
}
