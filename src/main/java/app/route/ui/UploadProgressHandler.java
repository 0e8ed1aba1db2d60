/*
 * Receives progress for a RouteShareActivity upload and ignores the key and percentage. Each call
 * only enters and leaves the activity's monitor, so it waits while another thread holds that lock.
 */
package app.route.ui;

import com.privilia.android.myglocations.routelist.RouteShareActivity;
import com.qiniu.android.storage.UpProgressHandler;

/**
 * Receives photo upload progress; it only briefly locks the activity.
 */
public final class UploadProgressHandler implements UpProgressHandler {
    @Override
    public final void progress(String key, double percent) {
        synchronized (activity) {
        }
    }

    public UploadProgressHandler(RouteShareActivity activity) {
        this.activity = activity;
    }
    public final RouteShareActivity activity;
}
