/*
 * Back-press handler for the route photo screen that tells the launching screen, through the
 * result code, whether its result changed, then closes it.
 */
package app.route.ui;

import android.app.Activity;

import androidx.activity.OnBackPressedCallback;

import com.privilia.android.myglocations.routelist.RoutePhotoActivity2;

//sets the result and finishes the activity on back press.
final public class PhotoBackPressCallback extends OnBackPressedCallback {

        public final RoutePhotoActivity2 activity;
        public PhotoBackPressCallback(RoutePhotoActivity2 activity) {
            super(true);
            this.activity=activity;
        }

        @Override
        final public void handleOnBackPressed() {
            // Code 20 signals a change and RESULT_OK (-1) none; the result is set before finish()
            // so the caller receives it.
            activity.setResult(activity.resultChanged ? 20 : Activity.RESULT_OK);
            activity.finish();
        }
    }
