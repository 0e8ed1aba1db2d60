/*
 * Receives screen-capture callbacks for a route detail screen. Start and failure are only written
 * to the debug log. When a capture completes, it logs the Print_my_track analytics event on the
 * activity and sends the captured bitmap to the print helper.
 */
package app.route.ui;

import android.graphics.Bitmap;
import android.util.Log;

import com.privilia.android.myglocations.routelist.MyRouteDetailActivity;
import com.tarek360.instacapture.listener.ScreenCaptureListener;

import androidx.print.PrintHelper;

public final class RouteCaptureListener implements ScreenCaptureListener {
    public final MyRouteDetailActivity activity;
    public final PrintHelper routeHandler;

    public RouteCaptureListener(MyRouteDetailActivity activity, PrintHelper handler) {
        this.activity = activity;
        this.routeHandler = handler;
    }

    @Override
    public final void onCaptureStarted() {
        Log.d("MyGLocations", "screenCapture started---");
    }

    @Override
    public final void onCaptureFailed(Throwable exception) {
        Log.d("MyGLocations", "screenCapture failed---");
    }

    @Override
    public final void onCaptureComplete(Bitmap bitmap) {
        Log.d("MyGLocations", "screenCapture completed---");
        activity.logEvent("Print_my_track");
        // The bitmap from the completed capture is printed under the job name given here.
        routeHandler.printBitmap("printRoutePhoto2", bitmap);
    }
}
