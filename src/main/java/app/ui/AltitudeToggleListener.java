/*
 * Flips the panel's routeActive flag on each click and shows or hides the altitude hint and
 * altitude rows to match. Visibility follows the flag after the flip. For example, a first click
 * on a panel whose flag is false sets it to true and makes both rows visible.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;

public final class AltitudeToggleListener implements View.OnClickListener {
    public final RouteTracker panel;
    public final MainActivity activity;

    public AltitudeToggleListener(RouteTracker p, MainActivity a) {
        this.panel = p;
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        RouteTracker p = panel;
        AppCompatActivity a = activity;
        p.routeActive = !p.routeActive;
        a.findViewById(R.id.trAltitudeHint).setVisibility(p.routeActive ? View.VISIBLE : View.GONE);
        a.findViewById(R.id.trAltitude).setVisibility(p.routeActive ? View.VISIBLE : View.GONE);
        a.findViewById(R.id.trAltitudeHint).setVisibility(p.routeActive ? View.VISIBLE : View.GONE);
        a.findViewById(R.id.trAltitude).setVisibility(!p.routeActive ? View.GONE : View.VISIBLE);
    }
}
