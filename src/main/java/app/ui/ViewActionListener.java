/*
 * One click listener type serves several screens, where action selects the class target must be
 * and what the click does. For the marker dialog, it turns the dialog's mode into a result code
 * plus extras and finishes the dialog, first checking route start and end times against saved
 * preferences. Other codes forward the click to the main activity, restore route style defaults,
 * or dismiss the replay view. The default code switches the long-press route list to its export
 * panel, with the format and destination preselected from preferences.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import androidx.preference.PreferenceManager;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.MarkerDialogActivity;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.routelist.LongPressRouteListActivity;

import replay.RouteActivity;

public final class ViewActionListener implements View.OnClickListener {
    public final Object target;
    public final int action;

    @java.lang.SuppressWarnings("ConstantConditions")
    @Override
    public final void onClick(View v) {
        // A target that is not of the class its action expects throws ClassCastException.
        switch (action) {
            case 1: {
                MarkerDialogActivity activity = (MarkerDialogActivity) target;
                Intent intent = new Intent();
                // Result codes by mode: delete returns 13, a new or edited marker returns 1,
                // navigate returns 7, and startEnd returns 18.
                if ("delete".equals(activity.mode)) {
                    activity.setResult(13);
                } else if ("newMarkerName".equals(activity.mode) || "editMarker".equals(activity.mode)) {
                    // The name is sanitized before it leaves the dialog, and the color is the
                    // dialog's current selection.
                    intent.putExtra("com.example.android.myglocations.intentExtraName_markerName", AppUtils.sanitizeText(activity.nameEdit.getText().toString()));
                    intent.putExtra("com.example.android.myglocations.intentExtraName_markerColorId", activity.selectedColor);
                    activity.setResult(1, intent);
                } else if ("navigate".equals(activity.mode)) {
                    intent.putExtra("com.example.android.myglocations.navigationMode", activity.travelMode);
                    activity.setResult(7, intent);
                } else if ("startEnd".equals(activity.mode)) {
                    if (activity.startRadio.isChecked()) {
                        final long endTime = PreferenceManager.getDefaultSharedPreferences(activity).getLong("PREF_ROUTE_END_TIME", 0L);
                        // A saved end of 0 counts as no end. Otherwise the marker must come before
                        // the end. For example, an end saved at 10:00 with a marker at 10:30
                        // fails: the error is shown and the dialog stays open.
                        if ((endTime != 0) && (endTime <= activity.markerTime)) {
                            activity.errorHintView.setText(activity.getString(R.string.hint_start_before_end, AppUtils.formatTimestampPrefix(16, activity.markerTime), AppUtils.formatTimestampPrefix(16, endTime)));
                            activity.errorHintView.setVisibility(View.VISIBLE);
                            return;
                        }
                        // Saved only after the check passes, so a rejected choice leaves
                        // preferences unchanged.
                        AppUtils.putLongPref(activity, "PREF_ROUTE_START_TIME", activity.markerTime);
                        intent.putExtra("com.privilia.android.myglocations.intentExtraName_startOrEnd", "start");
                    } else if (activity.endRadio.isChecked()) {
                        final long startTime = PreferenceManager.getDefaultSharedPreferences(activity).getLong("PREF_ROUTE_START_TIME", 0L);
                        // A missing start reads as 0, so any marker time after the epoch passes. A
                        // start at or after the marker time is rejected, for example start 10:00
                        // with a marker at 09:45 or at 10:00.
                        if (startTime >= activity.markerTime) {
                            activity.errorHintView.setText(activity.getString(R.string.hint_start_before_end, AppUtils.formatTimestampPrefix(16, startTime), AppUtils.formatTimestampPrefix(16, activity.markerTime)));
                            activity.errorHintView.setVisibility(View.VISIBLE);
                            return;
                        }
                        AppUtils.putLongPref(activity, "PREF_ROUTE_END_TIME", activity.markerTime);
                        intent.putExtra("com.privilia.android.myglocations.intentExtraName_startOrEnd", "end");
                    }
                    // Also reached when neither radio is checked. In that case no time is saved
                    // and no start/end extra is set, but the route name is still saved and 18 is
                    // returned.
                    AppUtils.putStringPref(activity, "PREF_ROUTE_NAME", AppUtils.sanitizeText(activity.routeNameEdit.getText().toString()));
                    activity.setResult(18, intent);
                } else {
                    // An unknown mode returns without setting a result or finishing, so the dialog
                    // stays open.
                    return;
                }
                activity.finish();
                break;
            }
            case 0: {
                MainActivity activity = (MainActivity) target;
                activity.handleButtonClick();
                break;
            }
            case 2: {
                RouteStyleFragment fragment = (RouteStyleFragment) target;
                // restore to default
                fragment.replayColor = AppUtils.defaultRouteColor;
                fragment.replayWidth = 18;
                fragment.replayOpacityBar.setOpacity(127);
                fragment.replayPicker.setColor(fragment.replayColor);
                break;
            }
            case 3: {
                RouteActivity fragment = (RouteActivity) target;
                fragment.dismiss();
                break;
            }
            default: {
                LongPressRouteListActivity activity = (LongPressRouteListActivity) target;
                // Switches the screen to export: every other action panel is hidden, the export
                // panels are shown, the confirm button is relabeled, and editMode records export.
                activity.findViewById(R.id.lineOutput).setBackgroundResource(R.color.dialog_title_color);
                activity.outputText.setTextColor(activity.getResources().getColor(R.color.dialog_title_color));
                activity.shareLayout.setVisibility(View.GONE);
                activity.followLayout.setVisibility(View.GONE);
                activity.editLayout.setVisibility(View.GONE);
                activity.speedChartLayout.setVisibility(View.GONE);
                activity.deleteLayout.setVisibility(View.GONE);
                activity.navigateLayout.setVisibility(View.GONE);
                activity.navigationModeLayout.setVisibility(View.GONE);
                activity.adjustLayout.setVisibility(View.GONE);
                activity.contentLayout.setVisibility(View.VISIBLE);
                activity.exportInfoLayout.setVisibility(View.VISIBLE);
                activity.nameInput.setVisibility(View.GONE);
                activity.hintText.setVisibility(View.GONE);
                activity.confirmButton.setText(R.string.export);
                activity.editMode = "export";
                final String type = AppUtils.getStringPref(activity.activity, "PREF_EXPORT_TYPE", "GPX");
                int id;
                // Preselects the saved export format, which is GPX when unset. A saved value other
                // than CSV, KML or GPX selects KMZ.
                switch (type) {
                    case "CSV":
                        id = R.id.rbCsv;
                        break;
                    case "KML":
                        id = R.id.rbKml;
                        break;
                    case "GPX":
                        id = R.id.rbGpx;
                        break;
                    default:
                        id = R.id.rbKmz;
                }
                RadioButton r = activity.findViewById(id);
                r.setChecked(true);
                String exportMode = AppUtils.getStringPref(activity.activity, "PREF_EXPORT_TO", "PHONE");
                // PHONE is the default destination. Any other saved value checks the rbGoogleDrive
                // button.
                id = exportMode.equals("PHONE") ? R.id.rbPhone : R.id.rbGoogleDrive;
                r = activity.findViewById(id);
                r.setChecked(true);
            }
        }
    }

    public ViewActionListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }
}
