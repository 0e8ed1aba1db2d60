package app.sync;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class SyncTask implements Callable<Void> {
    public final DriveSession session;

    public SyncTask(DriveSession session) {
        this.session = session;
    }

    @Override
    public Void call() throws IOException {
        l7.a_2 metadata = new l7.a_2();
        k7.a_2 client = session.client;
        k7.a_2.b_2 files = client.new b_2();
        // Same chain as WriteFileTask, but with newly created metadata and no file content.
        files.new a_3(metadata).e();
        return null;
    }
}
