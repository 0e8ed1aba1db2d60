/*
 * Creates named threads for background work, numbering them from one shared counter and choosing
 * the name prefix from the flag given at construction.
 */
package app.work;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class WorkerThreadFactory implements ThreadFactory {
    public final boolean daemon;
    public final AtomicInteger threadCount;

    public WorkerThreadFactory(final boolean isConfigurable) {
        threadCount = new AtomicInteger(0);
        daemon = isConfigurable;
    }

    @Override
    public final Thread newThread(final Runnable action) {
        // The flag only picks the prefix; counting starts at 1, so the third thread with the flag
        // false is named androidx.work-3.
        return new Thread(action, (daemon
                ? "WM.task-" : "androidx.work-") + threadCount.incrementAndGet());
    }
}
