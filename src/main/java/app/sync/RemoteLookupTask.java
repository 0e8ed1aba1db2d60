package app.sync;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Submitted on the session's executor by queryDriveFolder, which attaches success and failure
 * listeners to the task.
 */
public final class RemoteLookupTask implements Callable<Void> {
    public final DriveSession session;

    public RemoteLookupTask(DriveSession session) {
        this.session = session;
    }

    @Override
    public Void call() throws IOException {
        k7.a_2 client = session.client;
        k7.a_2.b_2 files = client.new b_2();
        files.new b_3().e();
        // the listing result is not used; the lookup always ends in a NullPointerException
        throw null;
    }
}
