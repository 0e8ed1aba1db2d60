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
        l7.a_2 metadata = new l7.a_2();
        // folder becomes the only parent entry. RouteExporter starts folderRefId as null, and
        // singletonList accepts a null element.
        metadata.y = Collections.singletonList(folder);
        // path and title are joined with no separator, so path must end in "/", as RouteExporter's
        // directoryPath does.
        File file = new File(path + title);
        d7.f content = new d7.f(file, mimeType);
        k7.a_2 client = session.client;
        k7.a_2.b_2 files = client.new b_2();
        files.new a_3(metadata, content).e();
        return null;
    }
}
