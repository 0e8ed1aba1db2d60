/*
 * Shows a title-less dialog for how often direction arrows are drawn along a track, with choices
 * 0, 60, 300, 900 and 3600. On opening it checks the button that matches the saved value,
 * defaulting to 900. A click saves the choice and updates the label on the main screen. It then
 * redraws the arrow markers on the current track when the track has at least two points, and
 * closes the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import app.route.RouteOverlay;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.LocationBean;

import java.util.ArrayList;

public class SpeedFrequencyDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    public View rootView;
    public MainActivity mainActivity;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later steps reach preferences, labels and the track overlay through this MainActivity
        // cast, so the dialog must be hosted by it.
        mainActivity = ((MainActivity) this.getActivity());
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set, so the title is removed here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_speed_frequency, container, false);

        // 900 is the default when nothing is saved, and any other stored value leaves all five
        // buttons unchecked.
        switch (AppUtils.getIntPref(900, mainActivity, "PREF_ARROW_FREQUENCY_VALUE")) {
            case 0:
                ((RadioButton) rootView.findViewById(R.id.rbSpeedFrequency0)).setChecked(true);
                break;
            case 60:
                ((RadioButton) rootView.findViewById(R.id.rbSpeedFrequency60)).setChecked(true);
                break;
            case 300:
                ((RadioButton) rootView.findViewById(R.id.rbSpeedFrequency300)).setChecked(true);
                break;
            case 900:
                ((RadioButton) rootView.findViewById(R.id.rbSpeedFrequency900)).setChecked(true);
                break;
            case 3600:
                ((RadioButton) rootView.findViewById(R.id.rbSpeedFrequency3600)).setChecked(true);
                break;
        }

        rootView.findViewById(R.id.rbSpeedFrequency60).setOnClickListener(this);
        rootView.findViewById(R.id.rbSpeedFrequency300).setOnClickListener(this);
        rootView.findViewById(R.id.rbSpeedFrequency900).setOnClickListener(this);
        rootView.findViewById(R.id.rbSpeedFrequency3600).setOnClickListener(this);
        rootView.findViewById(R.id.rbSpeedFrequency0).setOnClickListener(this);

        return rootView;
    }

    @Override
    public final void onClick(View view) {
        // Each branch stores the value and also sets this local, so the redraw below uses the same
        // number that was saved. The log text pairs 60 with 1m, 300 with 5m, 900 with 15m and 3600
        // with 1h.
        int arrowFrequencyValue = 0;
        if (view.getId() == R.id.rbSpeedFrequency60) {
            Log.d("MyGLocations", "Arrow frequency: 1m");
            arrowFrequencyValue = 60;
            AppUtils.putIntPref(60, mainActivity, "PREF_ARROW_FREQUENCY_VALUE");
            ((TextView) (mainActivity.findViewById(R.id.tvSpeedFrequency))).setText(mainActivity.getString(R.string.arrow_frequency_60));
        } else if (view.getId() == R.id.rbSpeedFrequency300) {
            Log.d("MyGLocations", "Arrow frequency: 5m");
            arrowFrequencyValue = 300;
            AppUtils.putIntPref(300, mainActivity, "PREF_ARROW_FREQUENCY_VALUE");
            ((TextView) (mainActivity.findViewById(R.id.tvSpeedFrequency))).setText(mainActivity.getString(R.string.arrow_frequency_300));
        } else if (view.getId() == R.id.rbSpeedFrequency900) {
            Log.d("MyGLocations", "Arrow frequency: 15m");
            arrowFrequencyValue = 900;
            AppUtils.putIntPref(900, mainActivity, "PREF_ARROW_FREQUENCY_VALUE");
            ((TextView) (mainActivity.findViewById(R.id.tvSpeedFrequency))).setText(mainActivity.getString(R.string.arrow_frequency_900));
        } else if (view.getId() == R.id.rbSpeedFrequency3600) {
            Log.d("MyGLocations", "Arrow frequency: 1h");
            arrowFrequencyValue = 3600;
            AppUtils.putIntPref(3600, mainActivity, "PREF_ARROW_FREQUENCY_VALUE");
            ((TextView) (mainActivity.findViewById(R.id.tvSpeedFrequency))).setText(mainActivity.getString(R.string.arrow_frequency_3600));
        } else if (view.getId() == R.id.rbSpeedFrequency0) {
            // Choosing 0 still clears the markers and redraws them below with 0.
            Log.d("MyGLocations", "Arrow frequency: 0");
            arrowFrequencyValue = 0;
            AppUtils.putIntPref(0, mainActivity, "PREF_ARROW_FREQUENCY_VALUE");
            ((TextView) (mainActivity.findViewById(R.id.tvSpeedFrequency))).setText(mainActivity.getString(R.string.arrow_frequency_0));
        }

        // The overlay may be absent, and a track needs more than one location before arrows are
        // redrawn. In those cases only the preference and the label change.
        RouteOverlay trackOverlay = mainActivity.trackOverlay;
        if (trackOverlay != null) {
            ArrayList<LocationBean> trackLocations = trackOverlay.locations;
            if (trackLocations != null && trackLocations.size() > 1) {
                Log.d("MyGLocations", "redraw arrow markers---");
                // Old arrows are cleared first, so switching from 300 to 60, say, replaces the
                // markers instead of adding a second set on top.
                trackOverlay.clearArrowMarkers();
                trackOverlay.addArrowMarkers(arrowFrequencyValue);
            }
        }

        dismiss();
    }
}
