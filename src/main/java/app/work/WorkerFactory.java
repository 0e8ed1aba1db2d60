/*
 * Builds a worker by reflection from its class name. A class that cannot be found, is not a
 * ListenableWorker or cannot be constructed is logged and yields null instead of an exception,
 * while a worker instance that has already been used is rejected with an exception.
 */
package app.work;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

public abstract class WorkerFactory {
    public static final String TAG = Logger.tagWithPrefix("WorkerFactory");

    public WorkerFactory() {
    }

    public final ListenableWorker createWorkerWithDefaultFallback(final Context context, final String workerClassName, final WorkerParameters workerParameters) {
        Class<? extends ListenableWorker> workerClass;
        try {
            // Fails unless the named class exists and extends ListenableWorker, which asSubclass
            // checks.
            workerClass = Class.forName(workerClassName).asSubclass(ListenableWorker.class);
        } catch (Throwable t) {
            Logger.get().error(WorkerFactory.TAG, "Invalid class: " + workerClassName, t);
            workerClass = null;
        }
        if (workerClass == null) {
            return null;
        }
        ListenableWorker listenableWorker = null;
        try {
            // Requires a constructor taking exactly a Context and WorkerParameters, in that order.
            listenableWorker = (ListenableWorker)workerClass.getDeclaredConstructor(Context.class, WorkerParameters.class).newInstance(context, workerParameters);
        } catch (Throwable t2) {
            Logger.get().error(WorkerFactory.TAG, "Could not instantiate " + workerClassName, t2);
        }
        // Each call must yield a fresh worker; an instance already marked used throws
        // IllegalStateException.
        if (listenableWorker != null && listenableWorker.isUsed()) {
            throw new IllegalStateException(String.format("WorkerFactory (%s) returned an instance of a ListenableWorker (%s) which has already been invoked. createWorker() must always return a new instance of a ListenableWorker.", this.getClass().getName(), workerClassName));
        }
        return listenableWorker;
    }
}
