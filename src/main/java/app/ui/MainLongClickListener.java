/*
 * Opens the main activity's route dialog on a long press and returns true, which marks the long
 * click as consumed.
 */
package app.ui;

import android.view.View;

import com.privilia.android.myglocations.MainActivity;

public final class MainLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;

    public MainLongClickListener(MainActivity a) {
        this.activity = a;
    }

    @Override
    public boolean onLongClick(View v) {
        this.activity.showRouteDialog();
        return true;
    }
}
