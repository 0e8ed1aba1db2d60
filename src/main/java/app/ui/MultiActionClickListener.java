/*
 * One click listener type serves several screens: action selects both the class that target must
 * be and what the click does. Codes 0, 1 and 2 handle the main activity, the marker dialog and the
 * imported-route list. Any other code is treated as the long-press route list, which closes with
 * result 6.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.MarkerDialogActivity;
import com.privilia.android.myglocations.io.ImportActivity;
import com.privilia.android.myglocations.routelist.ImportedRouteListFragment;
import com.privilia.android.myglocations.routelist.LongPressRouteListActivity;

public final class MultiActionClickListener implements View.OnClickListener {
    public final Object target;
    public final int action;

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void onClick(View v) {
        // target must be of the class its action expects; a mismatch throws ClassCastException on
        // click.
        switch (action) {
            case 1: {
                MarkerDialogActivity activity = (MarkerDialogActivity) target;
                // Cancels the marker dialog, so the screen that opened it receives
                // RESULT_CANCELED.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            }
            case 0: {
                MainActivity activity = (MainActivity) target;
                // Only sets a stored flag to true; the click changes nothing else here.
                AppUtils.putBooleanPref(activity.context, "PREF_ISEE_CLICK_INFOWINDOW_TOSHOW_ROUTE", true);
                break;
            }
            case 2: {
                ImportedRouteListFragment fragment = (ImportedRouteListFragment) target;
                // The import screen is started from the fragment, using its activity as the
                // context.
                fragment.startActivity(new Intent(fragment.activity, ImportActivity.class));
                break;
            }
            default: {
                LongPressRouteListActivity activity = (LongPressRouteListActivity) target;
                // Result code 6 is returned to whichever screen started this activity.
                activity.setResult(6);
                activity.finish();
            }
        }
    }

    public MultiActionClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }
}
