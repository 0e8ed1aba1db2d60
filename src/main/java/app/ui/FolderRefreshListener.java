/*
 * Serves two callbacks on different owners. A swipe-to-refresh on a RouteListFragment shows the
 * spinner, starts a route download and posts message 73 to the fragment's handler after four
 * seconds. A failed folder query on a RouteExporter logs the error and hides the exporter's
 * progress.
 */
package app.ui;

import android.util.Log;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.sync.RouteExporter;
import com.privilia.android.myglocations.routelist.RouteListFragment;
import com.google.android.gms.tasks.OnFailureListener;

public final class FolderRefreshListener implements OnFailureListener, SwipeRefreshLayout.OnRefreshListener {
    public final Object target;

    public FolderRefreshListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onRefresh() {
        RouteListFragment fragment = (RouteListFragment) target;
        // The spinner is turned on explicitly before the download starts.
        fragment.refreshLayout.setRefreshing(true);
        fragment.downloadRoutes();
        fragment.mHandler.sendEmptyMessageDelayed(73, 4000);
    }

    @Override
    public final void onFailure(Exception exc) {
        RouteExporter exporter = (RouteExporter) target;
        Log.e("MyGLocations", "Couldn't query folder.", exc);
        // Unlike the create-folder error, no message is shown before the progress is hidden.
        exporter.hideProgressLater();
    }
}
