/*
 * Back-press handler that passes the imported-route detail screen's modification flag to its
 * caller as the result code, then closes the screen; it is enabled from construction.
 */
package app.route.ui;

import android.app.Activity;

import androidx.activity.OnBackPressedCallback;

import com.privilia.android.myglocations.routelist.ImportedRouteDetailActivity;

//sets the result and finishes the activity on back press.
final public class ImportedBackPressCallback extends OnBackPressedCallback {

        public final ImportedRouteDetailActivity activity;
        public ImportedBackPressCallback(ImportedRouteDetailActivity activity) {
            super(true);
            this.activity=activity;
        }

        @Override
        final public void handleOnBackPressed() {
            // Code 20 when the route was modified, otherwise RESULT_OK (-1).
            activity.setResult(activity.routeModified ? 20 : Activity.RESULT_OK);
            activity.finish();
        }
    }
