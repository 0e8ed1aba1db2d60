/*
 * Dispatches a view click by kind, casting target to the activity that kind expects. Kind 0 opens
 * the start-time picker, and kind 1 finishes a ReplayDialogActivity with a result that depends on
 * its mode. Kinds 2 and 4 open the subscribe screen, and kind 3 opens the color picker with the
 * route's color attached. Any kind above 4 does nothing. The kind and target must match, or the
 * cast fails when the view is clicked.
 */
package app.ui;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.privilia.android.myglocations.ColorPickerActivity;
import com.privilia.android.myglocations.LocationPeriodActivity;
import com.privilia.android.myglocations.ReplayDialogActivity;
import com.privilia.android.myglocations.billing.SubscribeActivity;
import com.privilia.android.myglocations.routelist.ImportedRouteDetailActivity;
import com.privilia.android.myglocations.routelist.LongPressRouteListActivity;
import com.privilia.android.myglocations.routelist.MyRouteDetailActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActivityClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((LocationPeriodActivity) target).showTimePicker("start", LocationPeriodActivity.startHour, LocationPeriodActivity.startMinute);
                break;
            case 1:
                ReplayDialogActivity activity = (ReplayDialogActivity) target;
                // Each recognised mode sets its own result code: 13 for delete, 1 with the
                // sanitized name and selected color for a new or edited marker, and 7 with the
                // travel mode for navigate.
                if ("delete".equals(activity.mode)) {
                    activity.setResult(13);
                } else if ("newMarkerName".equals(activity.mode) || "editMarker".equals(activity.mode)) {
                    Intent intent = new Intent();
                    // The caller reads the name and color under these extra keys, so the keys must
                    // match on both sides.
                    intent.putExtra("com.example.android.myglocations.intentExtraName_markerName", AppUtils.sanitizeText(activity.nameEdit.getText().toString()));
                    intent.putExtra("com.example.android.myglocations.intentExtraName_markerColorId", activity.selectedColor);
                    activity.setResult(1, intent);
                } else if ("navigate".equals(activity.mode)) {
                    Intent intent = new Intent();
                    intent.putExtra("com.example.android.myglocations.navigationMode", activity.travelMode);
                    activity.setResult(7, intent);
                } else {
                    // An unrecognised mode returns before finish, so the dialog stays open and no
                    // result is set.
                    return;
                }
                // Only the three handled modes reach this point, each after setting its result.
                activity.finish();
                break;
            case 2:
                ImportedRouteDetailActivity activity2 = (ImportedRouteDetailActivity) target;
                activity2.resultLauncher.launch(new Intent(activity2.context, SubscribeActivity.class));
                break;
            case 3:
                LongPressRouteListActivity activity3 = (LongPressRouteListActivity) target;
                Intent intent2 = new Intent(activity3.activity, ColorPickerActivity.class);
                // The route's current color travels with the launch under this key.
                intent2.putExtra("com.privilia.android.myglocations.routeColor", activity3.routeColor);
                activity3.resultLauncher.launch(intent2);
                break;
            case 4:
                MyRouteDetailActivity activity4 = (MyRouteDetailActivity) target;
                activity4.pickLauncher.launch(new Intent(activity4.context, SubscribeActivity.class));
                break;
            default:
                // Kinds other than 0 to 4 belonged to the material library's text-field clear
                // button, which this class no longer stands in for.
                break;
        }
    }
}
