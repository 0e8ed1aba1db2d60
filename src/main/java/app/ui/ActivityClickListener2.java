/*
 * Routes a view click to one of four screens according to the kind passed at construction, casting
 * the untyped target to that screen's class. Kind 0 opens a date-time picker for the replay start,
 * kind 1 shows the main screen's background dialog, and kind 2 switches the marker dialog into its
 * edit layout. Any other kind launches the color picker for a shared route. The target must match
 * the kind or the cast throws.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.privilia.android.myglocations.ChooseDateActivity;
import com.privilia.android.myglocations.ColorPickerActivity;
import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.MarkerDialogActivity;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.routelist.EditSharedRouteDialogFragment;

import datepicker.DatePickerBuilder;

import java.util.Date;

public final class ActivityClickListener2 implements View.OnClickListener {

    private final int kind;
    private final Object target;

    public ActivityClickListener2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                ChooseDateActivity thisActivity = (ChooseDateActivity) target;
                FragmentManager fragmentManager = thisActivity.getSupportFragmentManager();
                StartDateCallback callback = new StartDateCallback(thisActivity);
                // replayStart is read as epoch milliseconds, and no minimum or maximum is set, so
                // any start can be picked; the end picker in MarkerDialogClickListener uses this
                // start as its minimum.
                Date initialDate = new Date(thisActivity.replayStart);
                DatePickerBuilder picker = new DatePickerBuilder(fragmentManager);
                picker.listener = callback;
                picker.initialDate = initialDate;
                picker.minDate = null;
                picker.maxDate = null;
                picker.pickTime = true;
                picker.use24HourTime = true;
                picker.theme = 0;
                picker.indicatorColor = 0;
                picker.show();
                break;
            }
            case 1: {
                MainActivity thisActivity = (MainActivity) target;
                thisActivity.showBackgroundDialog();
                break;
            }
            case 2: {
                MarkerDialogActivity thisActivity = (MarkerDialogActivity) target;
                // Kind 2 highlights the edit row, hides the delete, navigate, navigation-mode and
                // start/end sections and shows the shared content area, mirroring how
                // DialogActionClickListener kind 0 sets up delete mode.
                thisActivity.analytics.logEvent("EditMarker", null);
                thisActivity.findViewById(R.id.lineEdit).setBackgroundResource(R.color.dialog_title_color);
                thisActivity.editLabel.setTextColor(thisActivity.getResources().getColor(R.color.dialog_title_color));
                thisActivity.deleteLayout.setVisibility(View.GONE);
                thisActivity.navigateLayout.setVisibility(View.GONE);
                thisActivity.navigationModeLayout.setVisibility(View.GONE);
                thisActivity.startAndEndLayout.setVisibility(View.GONE);
                thisActivity.contentLayout.setVisibility(View.VISIBLE);
                thisActivity.hintView.setVisibility(View.GONE);
                // Only a dialog opened from an info-window click enters editMarker mode with the
                // name field and color row; for other actions mode is left as it was while the
                // button still reads Save.
                if ("ACTION_CLICK_INFOWINDOW".equals(thisActivity.action)) {
                    thisActivity.mode = "editMarker";
                    thisActivity.nameEdit.setVisibility(View.VISIBLE);
                    thisActivity.nameEdit.requestFocus();
                    // Places the cursor after the existing name; an exception from setSelection,
                    // such as an index past the field's text length, is swallowed so the color row
                    // below is still shown.
                    if (thisActivity.markerName.length() > 0) {
                        try {
                            thisActivity.nameEdit.setSelection(thisActivity.markerName.length());
                        } catch (Exception ex) {
                        }
                    }
                    thisActivity.findViewById(R.id.llMarkerColor).setVisibility(View.VISIBLE);
                    thisActivity.populateColorPicker(thisActivity.getIntent().getIntExtra("com.example.android.myglocations.intentExtraName_markerColorId", 0));
                }
                thisActivity.confirmButton.setText(R.string.save);
                break;
            }
            default: {
                EditSharedRouteDialogFragment thisVar = (EditSharedRouteDialogFragment) target;
                Intent colorPicker = new Intent(thisVar.context, ColorPickerActivity.class);
                // The current route color is passed so the picker opens on it; the picked color
                // comes back through colorPickerLauncher's callback.
                colorPicker.putExtra("com.privilia.android.myglocations.routeColor", thisVar.routeColor);
                thisVar.colorPickerLauncher.launch(colorPicker);
                break;
            }
        }
    }
}
