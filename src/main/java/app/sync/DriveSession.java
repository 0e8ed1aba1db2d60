package app.sync;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DriveSession {
    /**
     * One thread, so this session's tasks run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final k7.a_2 client;

    public DriveSession(k7.a_2 client) {
        this.client = client;
    }
}
