/*
 * Uploads a local file into one Drive folder as a new file, using the given MIME type, and
 * requests only the new id. title is both the Drive name and the local file name, joined to path
 * with no separator added, so path must end in a slash. The call returns null because only success
 * or failure matters.
 */
package app.sync;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;

public final class WriteFileTask implements Callable<Void> {
    public final DriveSession session;
    public final String title;
    public final String folder;
    public final String path;
    public final String mimeType;

    public WriteFileTask(DriveSession session, String title, String folder, String path, String mimeType) {
        this.session = session;
        this.title = title;
        this.folder = folder;
        this.path = path;
        this.mimeType = mimeType;
    }

    @Override
    public Void call() throws IOException {
        com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File().setName(title);
        metadata.setParents(Collections.singletonList(folder));
        File file = new File(path + title);
        com.google.api.client.http.FileContent content = new com.google.api.client.http.FileContent(mimeType, file);
        com.google.api.services.drive.Drive client = session.client;
        client.files().create(metadata, content).setFields("id").execute();
        return null;
    }
}
