/*
 * Shows a dialog-style screen for a map marker whose contents depend on the intent that started
 * it. The action and marker-type extras decide which of the edit, delete, navigate, start/end and
 * colour sections stay visible, and the new-name action turns the screen into a naming form with a
 * colour picker. onCreate must run first, because it fills the view fields and the action that
 * onClick, populateColorPicker and onResume read. Row and button clicks go to separate listener
 * objects built with this activity and an integer code, while the travel-mode icons are handled
 * here and record the choice in travelMode.
 */
package com.privilia.android.myglocations;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Timer;
import java.util.TimerTask;

import app.ui.ActivityClickListener2;
import app.ui.DialogActionClickListener;
import app.ui.IndexClickListener;
import app.ui.MarkerDialogClickListener;
import app.ui.RouteDialogClickListener;
import app.ui.RouteNameHideListener;
import app.ui.RouteNameShowListener;
import app.ui.MultiActionClickListener;
import app.ui.ViewActionListener;

public class MarkerDialogActivity extends FragmentActivity implements View.OnClickListener {
    public static final int DEFAULT_COLOR_INDEX = 0;
    /**
     * Refers to this activity itself; it is set in onCreate and used as the Context for the
     * circles built in populateColorPicker and for their listeners.
     */
    public MarkerDialogActivity context;
    public Resources resources;
    public InputMethodManager inputMethodManager;
    public FirebaseAnalytics analytics;

    public LinearLayout deleteLayout;
    public LinearLayout editLayout;
    public LinearLayout navigateLayout;
    public LinearLayout markerColorLayout;
    public LinearLayout navigationModeLayout;
    public ImageView driveIcon;
    public ImageView bikeIcon;
    public ImageView walkIcon;
    public LinearLayout startAndEndLayout;
    public LinearLayout startEndSettingLayout;
    public TextView deleteLabel;
    public TextView editLabel;
    public TextView navigateLabel;
    public TextView startAndEndLabel;
    public LinearLayout contentLayout;
    public TextView hintView;
    public EditText nameEdit;
    public Button confirmButton;
    public RadioButton startRadio;
    public RadioButton endRadio;
    public EditText routeNameEdit;
    public TextView errorHintView;

    public String action;
    public String markerName;
    public String markerType;
    public long markerTime;
    /**
     * Stays empty unless onCreate takes the new-name branch, which sets it to "newMarkerName".
     */
    public String mode = "";
    /**
     * Null until a travel-mode icon is tapped; onClick then sets it to "driving", "bicycling" or
     * "hiking".
     */
    public String travelMode;
    /**
     * Index 0 to 4 of the highlighted colour circle; -1 means none has been highlighted yet, which
     * holds until populateColorPicker runs.
     */
    public int selectedColor = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android throws
        // if a window feature is requested after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_marker_dialog);
        Log.d("MyGLocations", "MDA:onCreate---");

        context = this;
        resources = getResources();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        analytics = FirebaseAnalytics.getInstance(this);

        Intent intent = getIntent();
        // Missing string extras become empty strings, so the equals checks and setText calls below
        // never see null; a missing time falls back to 0.
        action = intent.getStringExtra("com.example.android.myglocations.intentExtraName_action");
        if (action == null) { action = ""; }
        markerName = intent.getStringExtra("com.example.android.myglocations.intentExtraName_markerName");
        if (markerName == null) { markerName = ""; }
        markerType = intent.getStringExtra("com.example.android.myglocations.intentExtraName_markerType");
        if (markerType == null) { markerType = ""; }
        markerTime = intent.getLongExtra("com.example.android.myglocations.intentExtraName_markerTime", 0);

        // Both dial sections are hidden in every mode, and the content form and marker-click hint
        // also start hidden; only the new-name branch shows them again.
        findViewById(R.id.llDial1).setVisibility(View.GONE);
        findViewById(R.id.llDial2).setVisibility(View.GONE);

        editLayout = findViewById(R.id.llEdit);
        navigateLayout = findViewById(R.id.llNavigate);
        deleteLayout = findViewById(R.id.llDelete);
        markerColorLayout = findViewById(R.id.llMarkerColor);
        navigationModeLayout = findViewById(R.id.llNavigationMode);
        driveIcon = findViewById(R.id.ivDrive);
        bikeIcon = findViewById(R.id.ivBike);
        walkIcon = findViewById(R.id.ivWalk);
        startAndEndLayout = findViewById(R.id.llStartAndEnd);
        startEndSettingLayout = findViewById(R.id.llStartEndSetting);
        deleteLabel = findViewById(R.id.tvDelete);
        editLabel = findViewById(R.id.tvEdit);
        navigateLabel = findViewById(R.id.tvNavigate);
        startAndEndLabel = findViewById(R.id.tvStartAndEnd);
        contentLayout = findViewById(R.id.llContent);
        hintView = findViewById(R.id.tvHint);
        nameEdit = findViewById(R.id.etName);
        confirmButton = findViewById(R.id.btnConfirm);
        startRadio = findViewById(R.id.rbStart);
        endRadio = findViewById(R.id.rbEnd);
        routeNameEdit = findViewById(R.id.etRouteName);
        errorHintView = findViewById(R.id.tvErrorHint);

        contentLayout.setVisibility(View.GONE);
        findViewById(R.id.tvMarkerClickHint).setVisibility(View.GONE);

        hintView.setText(markerName);
        nameEdit.setText(markerName);
        // For an info-window click, arrow markers lose the edit and delete rows, while plain and
        // overflow markers lose the start/end and navigate rows; any other type keeps every row.
        // An action matching neither branch leaves the layout as set above.
        if ("ACTION_CLICK_INFOWINDOW".equals(action)) {
            if ("MARKER_TYPE_ARROW".equals(markerType)) {
                editLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
            } else if ("MARKER_TYPE_MARKER".equals(markerType) || "MARKER_TYPE_OVERFLOW".equals(markerType)) {
                startAndEndLayout.setVisibility(View.GONE);
                startEndSettingLayout.setVisibility(View.GONE);
                navigateLayout.setVisibility(View.GONE);
            }
        } else if ("ACTION_NEW_MARKERNAME".equals(action)) {
            // The new-name action turns the dialog into a naming form. The current name moves from
            // the text to the hint, so an empty field shows it as a hint. The colour picker
            // appears with circle 0 highlighted, the start/end, navigate and delete rows are
            // hidden, and the confirm button reads as save.
            findViewById(R.id.lineEdit).setBackgroundResource(R.color.dialog_title_color);
            editLabel.setTextColor(getResources().getColor(R.color.dialog_title_color));
            editLabel.setText(R.string.marker_name);
            nameEdit.setText("");
            nameEdit.setHint(markerName);
            findViewById(R.id.tvMarkerClickHint).setVisibility(View.VISIBLE);
            startAndEndLayout.setVisibility(View.GONE);
            startEndSettingLayout.setVisibility(View.GONE);
            findViewById(R.id.llMarkerColor).setVisibility(View.VISIBLE);
            populateColorPicker(DEFAULT_COLOR_INDEX);
            navigateLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            navigationModeLayout.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            confirmButton.setText(R.string.save);
            mode = "newMarkerName";
        }

        // Each row and button gets its own listener object built with this activity and an integer
        // code, and the two radio buttons get listeners bound to this activity.
        deleteLayout.setOnClickListener(new DialogActionClickListener(this, 0));
        editLayout.setOnClickListener(new ActivityClickListener2(2, this));
        navigateLayout.setOnClickListener(new MarkerDialogClickListener(2, this));
        startAndEndLayout.setOnClickListener(new RouteDialogClickListener(0, this));
        startRadio.setOnCheckedChangeListener(new RouteNameHideListener(this));
        endRadio.setOnCheckedChangeListener(new RouteNameShowListener(this));

        // The three travel-mode icons share this activity's onClick.
        findViewById(R.id.ivDrive).setOnClickListener(this);
        findViewById(R.id.ivBike).setOnClickListener(this);
        findViewById(R.id.ivWalk).setOnClickListener(this);

        findViewById(R.id.btnCancel).setOnClickListener(new MultiActionClickListener(1, this));
        findViewById(R.id.btnConfirm).setOnClickListener(new ViewActionListener(1, this));
    }

    // Rebuilds the row of marker colour circles, highlighting the selected one
    public final void populateColorPicker(int selectedColor) {
        // All five circles share one LayoutParams object; a weight of 1 each gives them equal
        // shares of the row's spare space, centred.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.weight = 1.0f;

        // The index is stored before the row is rebuilt, so the field and the drawn highlight
        // agree; removeAllViews keeps repeated calls from stacking extra circles.
        this.selectedColor = selectedColor;
        markerColorLayout.removeAllViews();

        // This starting value only satisfies Java's definite-assignment rule, since the switch has
        // no default; indices 0 to 4 each overwrite it.
        int colorDrawable = R.drawable.red_circle;
        for (int i = 0; i < 5; i++) {
            ImageView circle = new ImageView(context);
            circle.setLayoutParams(params);

            // The circle whose index equals selectedColor gets the "2" drawable and the rest get
            // the plain one. For example, with selectedColor 2, circles 0, 1, 3 and 4 are plain
            // and circle 2 uses blue_circle2. An index outside 0 to 4 highlights none.
            switch (i) {
                case 0:
                    colorDrawable = (0 == selectedColor) ? R.drawable.red_circle2 : R.drawable.red_circle; break;
                case 1:
                    colorDrawable = (1 == selectedColor) ? R.drawable.green_circle2 : R.drawable.green_circle; break;
                case 2:
                    colorDrawable = (2 == selectedColor) ? R.drawable.blue_circle2 : R.drawable.blue_circle; break;
                case 3:
                    colorDrawable = (3 == selectedColor) ? R.drawable.redblue_circle2 : R.drawable.redblue_circle; break;
                case 4:
                    colorDrawable = (4 == selectedColor) ? R.drawable.greenblue_circle2 : R.drawable.greenblue_circle; break;
            }
            circle.setImageResource(colorDrawable);

            markerColorLayout.addView(circle);
            // Each circle gets a separate listener created with this activity and that circle's
            // index i.
            circle.setOnClickListener(new IndexClickListener(context, i));
        }
    }

    @Override
    public void onClick(View v) {
        // The tapped icon gets the black drawable and the other two get the grey600 one, so one
        // mode appears selected; taps on other views change nothing.
        if (v.getId() == R.id.ivDrive) {
            travelMode = "driving";
            driveIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_car_black_24dp, null));
            bikeIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_bike_grey600_24dp, null));
            walkIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_walk_grey600_24dp, null));
        } else if (v.getId() == R.id.ivBike) {
            travelMode = "bicycling";
            driveIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_car_grey600_24dp, null));
            bikeIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_bike_black_24dp, null));
            walkIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_walk_grey600_24dp, null));
        } else if (v.getId() == R.id.ivWalk) {
            travelMode = "hiking";
            driveIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_car_grey600_24dp, null));
            bikeIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_bike_grey600_24dp, null));
            walkIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_walk_black_24dp, null));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the new-name form takes focus and the keyboard. The soft-keyboard toggle runs once,
        // 300 ms later, on the Timer's own thread, and the task then cancels the timer so that
        // thread ends.
        if ("ACTION_NEW_MARKERNAME".equals(action)) {
            nameEdit.requestFocus();
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    timer.cancel();
                }
            }, 300);
        }
    }

}
