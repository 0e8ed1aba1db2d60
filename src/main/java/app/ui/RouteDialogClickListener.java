/*
 * Switches dialogs into a chosen mode, or resets a style, according to the kind given at
 * construction, casting the untyped target accordingly. Kind 0 puts the marker dialog into
 * start/end mode, prefilled from saved preferences. Kind 1 resets the route style fragment to its
 * default color, width and opacity. Any other kind puts the long-press route dialog into edit
 * mode, loading route fields from MyApp.currentRoute or marker fields from the launching intent,
 * depending on the dialog's action. The editMode values set here are what
 * DialogActionClickListener reads when the change is confirmed.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.privilia.android.myglocations.MarkerDialogActivity;
import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.routelist.LongPressRouteListActivity;

public final class RouteDialogClickListener implements View.OnClickListener {
    private final Object target;
    private final int kind;

    public RouteDialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MarkerDialogActivity thisActivity = (MarkerDialogActivity) target;
                thisActivity.findViewById(R.id.lineNavigate).setBackgroundResource(R.color.dialog_title_color);
                thisActivity.startAndEndLabel.setTextColor(thisActivity.getResources().getColor(R.color.dialog_title_color));
                thisActivity.deleteLayout.setVisibility(View.GONE);
                thisActivity.editLayout.setVisibility(View.GONE);
                thisActivity.navigateLayout.setVisibility(View.GONE);
                thisActivity.navigationModeLayout.setVisibility(View.GONE);
                thisActivity.contentLayout.setVisibility(View.VISIBLE);
                thisActivity.hintView.setVisibility(View.GONE);

                thisActivity.nameEdit.setVisibility(View.GONE);
                thisActivity.startEndSettingLayout.setVisibility(View.VISIBLE);
                thisActivity.errorHintView.setVisibility(View.GONE);

                thisActivity.confirmButton.setText(R.string.confirm);
                thisActivity.mode = "startEnd";
                // A stored start time of 0, which is also the value when none is saved, checks the
                // start radio and disables the end radio; any other value preselects the end
                // radio.
                if (PreferenceManager.getDefaultSharedPreferences(thisActivity).getLong("PREF_ROUTE_START_TIME", 0L) == 0L) {
                    thisActivity.startRadio.setChecked(true);
                    thisActivity.endRadio.setEnabled(false);
                } else {
                    thisActivity.endRadio.setChecked(true);
                }
                String routeName = PreferenceManager.getDefaultSharedPreferences(thisActivity).getString("PREF_ROUTE_NAME", "");
                // An empty or missing saved name leaves the field's current text in place.
                if (!"".equals(routeName)) {
                    thisActivity.routeNameEdit.setText(routeName);
                }
                break;
            }
            case 1: {
                RouteStyleFragment thisActivity = (RouteStyleFragment) target;
                // Resets the style to alertColor at width 18 and opacity 127, then pushes the
                // color into the picker so it shows the reset value.
                thisActivity.currentColor = AppUtils.alertColor;
                thisActivity.currentWidth = 18;
                thisActivity.currentOpacityBar.setOpacity(127);
                thisActivity.currentPicker.setColor(thisActivity.currentColor);

                break;
            }
            default: {
                LongPressRouteListActivity thisActivity = (LongPressRouteListActivity) target;

                Bundle bundle = new Bundle();
                thisActivity.analytics.logEvent("EditRoute", bundle);
                thisActivity.findViewById(R.id.lineEdit).setBackgroundResource(R.color.dialog_title_color);
                thisActivity.editLabel.setTextColor(thisActivity.getResources().getColor(R.color.dialog_title_color));
                thisActivity.deleteLayout.setVisibility(View.GONE);
                thisActivity.navigateLayout.setVisibility(View.GONE);
                thisActivity.navigationModeLayout.setVisibility(View.GONE);
                thisActivity.shareLayout.setVisibility(View.GONE);
                thisActivity.followLayout.setVisibility(View.GONE);
                thisActivity.speedChartLayout.setVisibility(View.GONE);
                thisActivity.outputLayout.setVisibility(View.GONE);
                thisActivity.adjustLayout.setVisibility(View.GONE);
                thisActivity.contentLayout.setVisibility(View.VISIBLE);
                thisActivity.hintText.setVisibility(View.GONE);

                // Route-list long presses edit the whole route; info-window and marker-overflow
                // clicks edit only a marker's name and color; any other action changes only the
                // button text below.
                if ("ACTION_LONGPRESS_ROUTELIST".equals(thisActivity.action)) {
                    thisActivity.editMode = "editRoute";
                    thisActivity.nameInput.setVisibility(View.GONE);
                    thisActivity.findViewById(R.id.tlRouteInfo).setVisibility(View.VISIBLE);
                    // All route fields come from MyApp.currentRoute, which has to be non-null when
                    // this click runs.
                    thisActivity.routeName = MyApp.currentRoute.getRouteName();
                    String routeDesc = MyApp.currentRoute.getRouteDesc();
                    int routeType = MyApp.currentRoute.getRouteType();
                    // route types start at 2001; unknown types fall back to the first one
                    int routeTypeIndex = AppUtils.yearIndex(routeType < 2001 || routeType >= thisActivity.routeTypeNames.length + 2001 ? 2001 : routeType);
                    // With five route type names, for example, types 2001 to 2005 pass through,
                    // while 2006 or 1999 become 2001 before yearIndex maps the type to a spinner
                    // position.
                    thisActivity.routeTypeSpinner.setSelection(routeTypeIndex);
                    thisActivity.routeNameInput.setText(thisActivity.routeName);
                    thisActivity.routeNameInput.requestFocus();
                    thisActivity.routeDescInput.setText(routeDesc);

                    // Start and end are kept on the activity so the confirm handler can validate
                    // and return them; the text fields only display them.
                    thisActivity.routeStartTime = MyApp.currentRoute.getStartTime();
                    thisActivity.routeEndTime = MyApp.currentRoute.getEndTime();
                    thisActivity.routeStartInput.setText(AppUtils.formatTimestampPrefix(19, thisActivity.routeStartTime));
                    thisActivity.routeEndInput.setText(AppUtils.formatTimestampPrefix(19, thisActivity.routeEndTime));

                    int maxAccuracy = MyApp.currentRoute.getMaxAccuray();
                    thisActivity.maxAccuracyInput.setText(String.valueOf(maxAccuracy));

                    // Routes whose end minus start is below 3000, such as start 10,000 and end
                    // 12,000 giving 2,000, hide the start and end rows entirely.
                    if ((thisActivity.routeEndTime - thisActivity.routeStartTime) < 3000L) {
                        thisActivity.findViewById(R.id.trRouteStart).setVisibility(View.GONE);
                        thisActivity.findViewById(R.id.trRouteEnd).setVisibility(View.GONE);
                    }

                    thisActivity.routeColor = MyApp.currentRoute.getColor();
                    // A stored color of 0 counts as unset and is replaced by defaultRouteColor
                    // before it is shown or later returned.
                    if (thisActivity.routeColor == 0) {
                        thisActivity.routeColor = AppUtils.defaultRouteColor;
                    }
                    // The color is shown as uppercase hex without leading zeros, so 0x00FF0000
                    // displays as FF0000.
                    thisActivity.routeColorInput.setText(thisActivity.getString(R.string.route_color_text, Integer.toHexString(thisActivity.routeColor).toUpperCase()));
                    thisActivity.updateColorCircle(thisActivity.routeColor);

                    // Width is copied as stored, without clamping; the confirm handler rejects
                    // values outside 0 to 40.
                    thisActivity.routeWidth = MyApp.currentRoute.getWidth();
                    thisActivity.routeWidthInput.setText(String.valueOf(thisActivity.routeWidth));
                    thisActivity.updateRouteWidthPreview(thisActivity.routeWidth);
                    Log.d("MyGLocations", "route info set...");
                } else if ("ACTION_CLICK_INFOWINDOW".equals(thisActivity.action) || "ACTION_CLICK_MARKER_OVERFLOW".equals(thisActivity.action)) {
                    thisActivity.editMode = "editMarker";
                    thisActivity.nameInput.setVisibility(View.VISIBLE);
                    thisActivity.nameInput.requestFocus();
                    if (thisActivity.routeName.length() > 0) {
                        thisActivity.nameInput.setSelection(thisActivity.routeName.length());
                    }
                    thisActivity.findViewById(R.id.llMarkerColor).setVisibility(View.VISIBLE);
                    // The marker's color index comes from the launching intent, defaulting to 0
                    // when the extra is absent, and preselects a color circle.
                    thisActivity.populateColorCircles(thisActivity.getIntent().getIntExtra("com.privilia.android.myglocations.intentExtraName_markerColorId", 0));
                }

                // The button reads Save in every branch, including actions that matched neither
                // case above.
                thisActivity.confirmButton.setText(R.string.save);
                break;
            }
        }
    }
}
