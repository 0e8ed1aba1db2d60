/*
 * onCreate stores the hosting MainActivity, and onCreateView and onClick use it later, which
 * relies on onCreate running before onCreateView. onCreateView checks the radio button that
 * matches the stored value. A click on any of the four buttons saves that value, updates the
 * activity's tvMaxAccuracy label, asks the activity to resume route recording and refresh its
 * location data, then dismisses the dialog.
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

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;

/**
 * Class-level note: a dialog without a title that offers four maximum-accuracy choices (30, 150,
 * 500 and 1000), stored as an int under PREF_MAX_ACCURACY_VALUE.
 */
public class MaxAccuracyDialog extends androidx.fragment.app.DialogFragment
        implements View.OnClickListener {
    public MainActivity activity;
    public View rootView;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window feature has to be requested before the dialog's content is shown, which is
        // why it is set here at creation.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_max_accuracy, container,
                false);
        // 150 is the value used when the preference has never been saved.
        int value = AppUtils.getIntPref(150,
                activity, "PREF_MAX_ACCURACY_VALUE");
        switch (value) {
            case 30:
                ((RadioButton) rootView.findViewById(R.id.rbMaxAccuracy30)).setChecked(true);
                break;
            case 500:
                ((RadioButton) rootView.findViewById(R.id.rbMaxAccuracy500)).setChecked(true);
                break;
            case 1000:
                ((RadioButton) rootView.findViewById(R.id.rbMaxAccuracy1000)).setChecked(true);
                break;
            // Any stored value other than 30, 500 or 1000 is reset to 150: the button is checked,
            // the preference is rewritten and the label is reset. For example, a stored 100
            // becomes 150 when the dialog opens.
            default:
                ((RadioButton) rootView.findViewById(R.id.rbMaxAccuracy150)).setChecked(true);
                AppUtils.putIntPref(
                        150,
                        activity, "PREF_MAX_ACCURACY_VALUE");
                ((TextView) activity.findViewById(R.id.tvMaxAccuracy)).setText(
                        activity.getString(R.string.max_accuracy_150));
                break;
        }
        // All four buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        rootView.findViewById(R.id.rbMaxAccuracy30).setOnClickListener(this);
        rootView.findViewById(R.id.rbMaxAccuracy150).setOnClickListener(this);
        rootView.findViewById(R.id.rbMaxAccuracy500).setOnClickListener(this);
        rootView.findViewById(R.id.rbMaxAccuracy1000).setOnClickListener(this);
        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.rbMaxAccuracy30) {
            Log.d("MyGLocations", "Max Accuracy: 30m");
            AppUtils.putIntPref(30, activity,
                    "PREF_MAX_ACCURACY_VALUE");
            ((TextView) activity.findViewById(R.id.tvMaxAccuracy)).setText(
                    activity.getString(R.string.max_accuracy_30));
        } else if (v.getId() == R.id.rbMaxAccuracy150) {
            Log.d("MyGLocations", "Max Accuracy: 100m");
            AppUtils.putIntPref(150, activity,
                    "PREF_MAX_ACCURACY_VALUE");
            ((TextView) activity.findViewById(R.id.tvMaxAccuracy)).setText(
                    activity.getString(R.string.max_accuracy_150));
        } else if (v.getId() == R.id.rbMaxAccuracy500) {
            Log.d("MyGLocations", "Max Accuracy: 500m");
            AppUtils.putIntPref(500, activity,
                    "PREF_MAX_ACCURACY_VALUE");
            ((TextView) activity.findViewById(R.id.tvMaxAccuracy)).setText(
                    activity.getString(R.string.max_accuracy_500));
        } else if (v.getId() == R.id.rbMaxAccuracy1000) {
            Log.d("MyGLocations", "Max Accuracy: 750m");
            AppUtils.putIntPref(1000, activity,
                    "PREF_MAX_ACCURACY_VALUE");
            ((TextView) activity.findViewById(R.id.tvMaxAccuracy)).setText(
                    activity.getString(R.string.max_accuracy_1000));
        }
        // These calls run on every click that reaches onClick, after the new value is saved and
        // before the dialog closes.
        activity.resumeRouteRecording();
        activity.refreshLocationDate();
        dismiss();
    }
}
