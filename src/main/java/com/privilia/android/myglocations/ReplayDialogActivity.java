/*
 * Reuses the marker dialog layout for a replay screen. onCreate reads the action and marker name
 * from the intent and hides the details section. It wires the yesterday row to a
 * ReplayClickListener and the cancel and confirm buttons to listener objects built with this
 * activity. The travel-mode icons record the choice in travelMode and highlight one icon, and
 * onResume raises the keyboard only for the new-name action.
 */
package com.privilia.android.myglocations;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Timer;
import java.util.TimerTask;

import app.ui.ActionClickListener;
import app.ui.ActivityClickListener;
import app.ui.ReplayClickListener;

public class ReplayDialogActivity extends FragmentActivity implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;
    public Resources resources;
    public InputMethodManager inputMethodManager;

    public ImageView driveIcon;
    public ImageView bikeIcon;
    public ImageView walkIcon;
    public LinearLayout contentLayout;
    public TextView hintView;
    public EditText nameEdit;

    public String action;
    public String markerName;
    public String mode = "";
    /**
     * Null until an icon is tapped, then "driving", "bicycling" or "hiking".
     */
    public String travelMode;
    public int selectedColor = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_marker_dialog);
        Log.d("MyGLocations", "RDA:onCreate---");

        resources = getResources();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        Intent intent = getIntent();
        // Missing extras become empty strings, so the equals check in onResume and the setText
        // calls never get null.
        action = intent.getStringExtra("com.example.android.myglocations.intentExtraName_action");
        if (action == null) { action = ""; }
        markerName = intent.getStringExtra("com.example.android.myglocations.intentExtraName_markerName");
        if (markerName == null) { markerName = ""; }

        findViewById(R.id.llDefineDetails).setVisibility(View.GONE);
        findViewById(R.id.llYesterday).setOnClickListener(new ReplayClickListener());
        LinearLayout navigationModeLayout = findViewById(R.id.llNavigationMode);
        driveIcon = findViewById(R.id.ivDrive);
        bikeIcon = findViewById(R.id.ivBike);
        walkIcon = findViewById(R.id.ivWalk);
        TextView deleteLabel = findViewById(R.id.tvDelete);
        TextView editLabel = findViewById(R.id.tvEdit);
        TextView navigateLabel = findViewById(R.id.tvNavigate);
        contentLayout = findViewById(R.id.llContent);
        hintView = findViewById(R.id.tvHint);
        nameEdit = findViewById(R.id.etName);
        Button confirmButton = findViewById(R.id.btnConfirm);

        // The content section and the navigation hint start hidden, and the hint label and the
        // edit field both show the marker name.
        contentLayout.setVisibility(View.GONE);
        findViewById(R.id.tvNavigationHint).setVisibility(View.GONE);

        hintView.setText(markerName);
        nameEdit.setText(markerName);

        // The three travel-mode icons share this activity's onClick, while cancel and confirm go
        // to separate listener objects given code 1 and this activity.
        findViewById(R.id.ivDrive).setOnClickListener(this);
        findViewById(R.id.ivBike).setOnClickListener(this);
        findViewById(R.id.ivWalk).setOnClickListener(this);

        findViewById(R.id.btnCancel).setOnClickListener(new ActionClickListener(1, this));
        findViewById(R.id.btnConfirm).setOnClickListener(new ActivityClickListener(1, this));
    }

    @Override
    public void onClick(View v) {
        // The tapped icon gets the black drawable and the other two get grey600, so one mode
        // appears selected; taps on other views leave travelMode as it was.
        if (v.getId() == R.id.ivDrive) {
            travelMode = "driving";
            driveIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_directions_car_black_24dp));
            bikeIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_directions_bike_grey600_24dp));
            walkIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_directions_walk_grey600_24dp));
        } else if (v.getId() == R.id.ivBike) {
            travelMode = "bicycling";
            driveIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_directions_car_grey600_24dp));
            bikeIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_directions_bike_black_24dp));
            walkIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_directions_walk_grey600_24dp));
        } else if (v.getId() == R.id.ivWalk) {
            travelMode = "hiking";
            driveIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_directions_car_grey600_24dp));
            bikeIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_directions_bike_grey600_24dp));
            walkIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_directions_walk_black_24dp));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For the new-name action, the name field takes focus and the soft keyboard is toggled
        // once, 300 ms later, on the Timer's thread. The task then cancels the timer so its thread
        // ends.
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
