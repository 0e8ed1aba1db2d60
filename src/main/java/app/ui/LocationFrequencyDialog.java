/*
 * Shows a title-less dialog with three radio choices for the location interval: 1, 60 and 600. On
 * opening it checks the button that matches the saved interval, or 60 when none is saved. A click
 * saves the value to both the current and previous interval preferences and updates the frequency
 * label on the main screen. It then reschedules the location alarms and closes the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import app.alarm.LocationAlarmScheduler;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;

public class LocationFrequencyDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    public View rootView;
    public MainActivity mainActivity;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be MainActivity or this cast fails, and both onCreateView and
        // onClick rely on this field.
        mainActivity = ((MainActivity) this.getActivity());
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before the dialog's content is set, which is why it
        // is done here and not after the view is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_location_frequency, container, false);

        int intPref = AppUtils.getIntPref(60, mainActivity, "PREF_LOCATION_INTERVAL");
        // A saved value other than 1, 60 or 600 leaves every button unchecked.
        switch (intPref) {
            case 1:
                ((RadioButton) rootView.findViewById(R.id.rbLocationFrequency1)).setChecked(true);
                break;
            case 60:
                ((RadioButton) rootView.findViewById(R.id.rbLocationFrequency60)).setChecked(true);
                break;
            case 600:
                ((RadioButton) rootView.findViewById(R.id.rbLocationFrequency600)).setChecked(true);
                break;
        }

        rootView.findViewById(R.id.rbLocationFrequency1).setOnClickListener(this);
        rootView.findViewById(R.id.rbLocationFrequency60).setOnClickListener(this);
        rootView.findViewById(R.id.rbLocationFrequency600).setOnClickListener(this);

        return rootView;
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.rbLocationFrequency1) {
            // The previous-interval key receives the same value, so both keys agree after any
            // choice made in this dialog.
            AppUtils.putIntPref(1, mainActivity, "PREF_LOCATION_INTERVAL");
            AppUtils.putIntPref(1, mainActivity, "PREF_LOCATION_INTERVAL_PREVIOUS");
            ((TextView) (mainActivity.findViewById(R.id.tvLocationFrequency))).setText(mainActivity.getString(R.string.location_frequency_1));
        } else if (view.getId() == R.id.rbLocationFrequency60) {
            AppUtils.putIntPref(60, mainActivity, "PREF_LOCATION_INTERVAL");
            AppUtils.putIntPref(60, mainActivity, "PREF_LOCATION_INTERVAL_PREVIOUS");
            ((TextView) (mainActivity.findViewById(R.id.tvLocationFrequency))).setText(mainActivity.getString(R.string.location_frequency_60));
        } else if (view.getId() == R.id.rbLocationFrequency600) {
            AppUtils.putIntPref(600, mainActivity, "PREF_LOCATION_INTERVAL");
            AppUtils.putIntPref(600, mainActivity, "PREF_LOCATION_INTERVAL_PREVIOUS");
            ((TextView) (mainActivity.findViewById(R.id.tvLocationFrequency))).setText(mainActivity.getString(R.string.location_frequency_600));
        }

        // Rescheduling runs after the preference writes, so anything it reads from preferences
        // already sees the new value.
        LocationAlarmScheduler.scheduleLocationAlarms(mainActivity);
        dismiss();

    }
}
