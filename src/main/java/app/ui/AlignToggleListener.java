/*
 * Toggles the PREF_ALIGNED preference on each click, then mirrors the new state in the panel's
 * navigation icon, the activity's bearing mode and a short snackbar. The stored preference decides
 * the state: each click reads it, treating unset as false, and writes back its negation, so the
 * first click turns alignment on.
 */
package app.ui;

import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;
import com.google.android.material.snackbar.Snackbar;

public final class AlignToggleListener implements View.OnClickListener {
    public final RouteTracker panel;
    public final MainActivity activity;

    public AlignToggleListener(RouteTracker p, MainActivity a) {
        this.panel = p;
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        RouteTracker p = panel;
        MainActivity a = activity;
        Uri imageUri = AppUtils.imageUri;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        boolean aligned = !prefs.getBoolean("PREF_ALIGNED", false);
        AppUtils.putBooleanPref(a, "PREF_ALIGNED", aligned);
        // The black navigation icon marks aligned mode and the grey one marks unaligned.
        p.alignedIcon.setImageResource(aligned ?
                R.drawable.ic_navigation_black_24dp :
                R.drawable.ic_navigation_grey600_24dp);
        a.setBearingMode(aligned);
        int msg = aligned ? R.string.message_aligned : R.string.message_aligned_not;
        // The snackbar is anchored to R.id.container, so that view must exist in the activity's
        // layout.
        Snackbar.make(
                a.findViewById(R.id.container),
                a.getString(msg),
                Snackbar.LENGTH_SHORT).show();
    }
}
