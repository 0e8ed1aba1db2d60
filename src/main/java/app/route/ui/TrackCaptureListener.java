/*
 * Handles screen-capture callbacks for the imported-route detail screen. A completed capture logs
 * a print analytics event and sends the bitmap to the print helper, while start and failure are
 * only logged.
 */
package app.route.ui;

import android.graphics.Bitmap;
import android.util.Log;

import com.privilia.android.myglocations.routelist.ImportedRouteDetailActivity;
import com.tarek360.instacapture.listener.ScreenCaptureListener;

import app.ui.AppUtils;

final public class TrackCaptureListener implements ScreenCaptureListener {
    public final ImportedRouteDetailActivity activity;
    public final androidx.print.PrintHelper saver;


    public TrackCaptureListener(ImportedRouteDetailActivity activity, androidx.print.PrintHelper saver) {
        this.activity=activity;
        this.saver=saver;
    }

    @Override
    final public void onCaptureStarted() {
        Log.d("MyGLocations", "screenCapture started---");
    }

    @Override
    final public void onCaptureFailed(Throwable e) {
        Log.d("MyGLocations", "screenCapture failed---");
    }

    @Override
    final public void onCaptureComplete(Bitmap bitmap) {
        Log.d("MyGLocations", "screenCapture completed---");

        activity.logEvent("Print_my_track");
        // equals is called directly, so the route name must be non-null; the final name becomes
        // the print job's title.
        String routeName = activity.route.getRouteName();
        //route name could be empty, use start time as route name if necessary.
        if (routeName.equals(""))
            routeName = "MyTracks " + AppUtils.formatTimestampPrefix(19, activity.route.getStartTime());
        // The print helper starts the system print flow with this bitmap.
        saver.printBitmap(routeName, bitmap);
    }
}
