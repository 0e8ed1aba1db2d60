/*
 * Handles clicks on three dialog screens, choosing by kind and casting the held activity. Kind 0
 * puts the marker dialog into delete mode. Kind 1 reads the long-press route dialog's editMode,
 * validates the entered values, packs them into a result Intent and finishes. Any other kind opens
 * the subscription screen through the route photo activity's launcher. editMode is set beforehand
 * by the mode buttons in MarkerDialogClickListener and RouteDialogClickListener, so kind 1 depends
 * on one of those having run first.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import com.privilia.android.myglocations.MarkerDialogActivity;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.billing.SubscribeActivity;
import com.privilia.android.myglocations.routelist.LongPressRouteListActivity;
import com.privilia.android.myglocations.routelist.RoutePhotoActivity32;

public final class DialogActionClickListener implements View.OnClickListener {
    private final FragmentActivity activity;
    private final int kind;

    public DialogActionClickListener(FragmentActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MarkerDialogActivity thisActivity = (MarkerDialogActivity) activity;
                thisActivity.analytics.logEvent("DeleteMarker", null);
                thisActivity.findViewById(R.id.lineDelete).setBackgroundResource(R.color.dialog_title_color);
                thisActivity.deleteLabel.setTextColor(thisActivity.getResources().getColor(R.color.dialog_title_color));
                // The delete hint is only swapped in for dialogs opened from an info window; other
                // actions keep the label's existing text.
                if ("ACTION_CLICK_INFOWINDOW".equals(thisActivity.action)) {
                    thisActivity.deleteLabel.setText(R.string.hint_delete_marker);
                }
                thisActivity.editLayout.setVisibility(View.GONE);
                thisActivity.navigateLayout.setVisibility(View.GONE);
                thisActivity.navigationModeLayout.setVisibility(View.GONE);
                thisActivity.startAndEndLayout.setVisibility(View.GONE);
                thisActivity.contentLayout.setVisibility(View.VISIBLE);
                thisActivity.nameEdit.setVisibility(View.GONE);
                thisActivity.confirmButton.setText(R.string.delete);
                thisActivity.mode = "delete";
                break;
            }
            case 1: {
                LongPressRouteListActivity thisActivity = (LongPressRouteListActivity) activity;
                // Each recognised editMode sets its own result code: 3 delete, 4 route or marker
                // edit, 7 navigate, 8 export, 9 adjust; the caller tells them apart by that code.
                if ("delete".equals(thisActivity.editMode)) {
                    thisActivity.setResult(3);
                } else if ("editRoute".equals(thisActivity.editMode)) {
                    String routeName = AppUtils.sanitizeText(thisActivity.routeNameInput.getText().toString());
                    // Validation failures return before finish, so the dialog stays open with no
                    // message; the name is sanitized first, so one that sanitizes to empty is
                    // rejected.
                    if (routeName.equals("")) {
                        return;
                    }
                    // Equal times are rejected too: a start and end both at 1000 fail this check.
                    if (thisActivity.routeStartTime >= thisActivity.routeEndTime) {
                        return;
                    }
                    // Width must lie in 0 to 40 inclusive; 41 or -1 aborts the save.
                    if (thisActivity.routeWidth < 0 || thisActivity.routeWidth > 40) {
                        return;
                    }
                    // The typed accuracy overrides the stored default; empty or non-numeric text
                    // makes parseInt throw, and the empty catch keeps the default.
                    int maxAccuracy = AppUtils.getMaxAccuracy(thisActivity.activity);
                    try {
                        maxAccuracy = Integer.parseInt(thisActivity.maxAccuracyInput.getText().toString());
                    } catch (Exception ex) {
                    }
                    // The set-as-default checkbox state is passed through as a boolean extra for
                    // the caller to apply.
                    CheckBox checkBox1 = thisActivity.findViewById(R.id.cbxDefaultSetting1);
                    Log.d("MyGLocations", "color:0x" + Integer.toHexString(thisActivity.routeColor).toUpperCase() + ", width:" + thisActivity.routeWidth);
                    Intent intent = new Intent();
                    intent.putExtra("com.privilia.android.myglocations.routeName", routeName);
                    intent.putExtra("com.privilia.android.myglocations.routeDesc", AppUtils.sanitizeText(thisActivity.routeDescInput.getText().toString()));
                    intent.putExtra("com.privilia.android.myglocations.routeType", thisActivity.routeType);
                    intent.putExtra("com.privilia.android.myglocations.routeStart", thisActivity.routeStartTime);
                    intent.putExtra("com.privilia.android.myglocations.routeEnd", thisActivity.routeEndTime);
                    intent.putExtra("com.privilia.android.myglocations.routeAccuracy", maxAccuracy);
                    intent.putExtra("com.privilia.android.myglocations.routeColor", thisActivity.routeColor);
                    intent.putExtra("com.privilia.android.myglocations.routeWidth", thisActivity.routeWidth);
                    intent.putExtra("com.privilia.android.myglocations.setAsDefault", checkBox1.isChecked());
                    thisActivity.setResult(4, intent);
                } else if ("newMarkerName".equals(thisActivity.editMode) || "editMarker".equals(thisActivity.editMode)) {
                    Intent intent = new Intent();
                    intent.putExtra("com.privilia.android.myglocations.intentExtraName_markerName", AppUtils.sanitizeText(thisActivity.nameInput.getText().toString()));
                    intent.putExtra("com.privilia.android.myglocations.intentExtraName_markerColorId", thisActivity.markerColorIndex);
                    thisActivity.setResult(4, intent);
                } else if ("navigate".equals(thisActivity.editMode)) {
                    Intent intent = new Intent();
                    intent.putExtra("com.privilia.android.myglocations.navigationMode", thisActivity.navigationMode);
                    thisActivity.setResult(7, intent);
                } else if ("export".equals(thisActivity.editMode)) {
                    String exportType = "KML";
                    // The radio checks run in the order GPX, CSV, KMZ, so the first checked one
                    // wins, and KML is used when none of them is checked.
                    if (((RadioButton) thisActivity.findViewById(R.id.rbGpx)).isChecked()) {
                        exportType = "GPX";
                    } else if (((RadioButton) thisActivity.findViewById(R.id.rbCsv)).isChecked()) {
                        exportType = "CSV";
                    } else if (((RadioButton) thisActivity.findViewById(R.id.rbKmz)).isChecked()) {
                        exportType = "KMZ";
                    }
                    String exportTo = "PHONE";
                    if (((RadioButton) thisActivity.findViewById(R.id.rbGoogleDrive)).isChecked()) {
                        exportTo = "GOOGLEDRIVE";
                    }
                    // The choice is written to preferences before the result is set, so it
                    // persists even if the caller ignores the result.
                    AppUtils.putStringPref(thisActivity.activity, "PREF_EXPORT_TYPE", exportType);
                    AppUtils.putStringPref(thisActivity.activity, "PREF_EXPORT_TO", exportTo);
                    Intent intent = new Intent();
                    intent.putExtra("com.privilia.android.myglocations.exportType", exportType);
                    intent.putExtra("com.privilia.android.myglocations.exportTo", exportTo);
                    thisActivity.setResult(8, intent);
                } else if ("adjust".equals(thisActivity.editMode)) {
                    CheckBox checkBox1 = thisActivity.findViewById(R.id.cbxDefaultSetting2);
                    // Once the deadline has passed, no adjustment is returned; the subscription
                    // screen is started instead, and the dialog still finishes below without a
                    // result being set here.
                    if (AppUtils.isDeadlinePassed(thisActivity.activity)) {
                        Intent intent = new Intent(thisActivity.activity, SubscribeActivity.class);
                        thisActivity.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("com.privilia.android.myglocations.markDuration", thisActivity.arrowFrequencyIndex);
                        // Checkbox states go out as ints, 1 for checked and 0 otherwise, while the
                        // default checkbox stays a boolean.
                        intent.putExtra("com.privilia.android.myglocations.markStop", thisActivity.autoMarkStopCheckBox.isChecked() ? 1 : 0);
                        intent.putExtra("com.privilia.android.myglocations.markDistance", thisActivity.mark1kmCheckBox.isChecked() ? 1 : 0);
                        intent.putExtra("com.privilia.android.myglocations.setAsDefault", checkBox1.isChecked());
                        thisActivity.setResult(9, intent);
                    }
                } else {
                    // Any other editMode, including one never set, returns without finishing, so
                    // the click does nothing.
                    return;
                }
                thisActivity.finish();
                break;
            }
            default: {
                RoutePhotoActivity32 thisActivity = (RoutePhotoActivity32) activity;
                Intent intent = new Intent(thisActivity.activity, SubscribeActivity.class);
                // The subscription screen is started through the activity's result launcher, so
                // whatever it returns reaches that launcher's callback.
                thisActivity.launcherPickRoute.launch(intent);
                break;
            }
        }
    }
}
