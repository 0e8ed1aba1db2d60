/*
 * One screen that shows a menu of route or marker actions plus an inline edit form, shaped at
 * start-up by the "action" string passed in the launching intent. onCreate binds every view, keeps
 * the form's values in public fields, and wires the mode icons and date fields to this class's own
 * onClick. The remaining rows and buttons get separate listener objects, each built with this
 * activity and an integer code. It then hides or shows rows for the given action and, for a long
 * press, may immediately simulate a click on one row. Later input arrives through the date
 * pickers, the width watcher, the spinners and onActivityResult, which all write back into the
 * same fields. onResume raises the keyboard only in the new-marker-name case.
 */
package com.privilia.android.myglocations.routelist;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import datepicker.DateTimeListener;

import com.privilia.android.myglocations.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import datepicker.DatePickerBuilder;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import app.ui.ActivityClickListener;
import app.ui.FragmentClickListener;
import app.ui.DialogActionClickListener;
import app.ui.RouteDialogClickListener;
import app.ui.MarkerDialogClickListener;
import app.ui.RouteTypeAdapter;
import app.ui.ActivityResultDispatcher;
import app.ui.AppUtils;
import app.ui.MultiActionClickListener;
import app.ui.ViewActionListener;
import app.ui.ActivityClickListener3;
import app.ui.ButtonClickListener;

import app.route.ui.VisibilityToggleListener;
import app.route.ui.NoOpClickListener;
import app.route.ui.ActionClickListener;
import app.route.ui.PositionClickListener;

/**
 * Handles clicks itself only for the three navigation-mode icons and the start and end date
 * fields; every other clickable view gets its own listener object in onCreate.
 */
public class LongPressRouteListActivity extends FragmentActivity
		implements View.OnClickListener {

	public static final int DEFAULT_VALUE = 0;
	/**
	 * Registered in onCreate, because the Activity Result API requires registration before the
	 * activity reaches the STARTED state.
	 */
	public androidx.activity.result.ActivityResultLauncher<android.content.Intent> resultLauncher;
	public Resources resources;

	public LinearLayout shareLayout, followLayout, speedChartLayout,
			outputLayout, editLayout, deleteLayout, navigateLayout, adjustLayout, contentLayout,
			navigationModeLayout, exportInfoLayout;
	public ImageView driveIcon, bikeIcon, walkIcon;
	public TextView hintText, outputText, deleteLabel, editLabel, navigateLabel, adjustLabel,
			inAppShareHint1, inAppShareHint2;
	public EditText nameInput, routeNameInput, routeDescInput, routeStartInput, routeEndInput, maxAccuracyInput,
			routeWidthInput, routeColorInput;
	public Spinner routeTypeSpinner, arrowFrequencySpinner;
	public CheckBox shareCheckBox, autoMarkStopCheckBox, mark1kmCheckBox;
	public Button confirmButton;
	/**
	 * navigationMode stays null until a mode icon is tapped, then holds "driving", "bicycling" or
	 * "hiking"; action and routeName fall back to "" when the intent lacks them.
	 */
	public String action, routeName, navigationMode;
	/**
	 * routeType is the spinner position plus 2001, routeWidth is the last width text that parsed
	 * as an int, and routeColor comes from the color picker result.
	 */
	public int routeType, routeWidth, routeColor;
	public String[] routeTypeNames;
	/**
	 * Left empty except in the ACTION_NEW_MARKERNAME case, where onCreate sets it to
	 * "newMarkerName".
	 */
	public String editMode = "";
	/**
	 * Set to this in onCreate and used as the Context for the color circle views built in
	 * populateColorCircles.
	 */
	public LongPressRouteListActivity activity;
	/**
	 * Epoch milliseconds, 0 until a picker sets them, so the first picker opens at the epoch.
	 */
	public long routeStartTime, routeEndTime;
	public InputMethodManager inputMethodManager;
	public LinearLayout markerColorLayout;
	/**
	 * Stays -1 until populateColorCircles records the chosen circle.
	 */
	public int markerColorIndex = -1;
	public FirebaseAnalytics analytics;
	/**
	 * -1 means no selection; onCreate presets 2 and the spinner listener overwrites it on each
	 * pick.
	 */
	public int arrowFrequencyIndex = -1;

	@Override
	public void onClick(View v) {
		// Each mode icon stores its mode string and redraws all three icons, so only the chosen
		// one is black and the other two are grey.
		if (v.getId() == R.id.ivDrive) {
			navigationMode = "driving";
			driveIcon.setImageDrawable(ResourcesCompat.getDrawable(resources,
					R.drawable.ic_directions_car_black_24dp, null));
			bikeIcon.setImageDrawable(ResourcesCompat.getDrawable(resources,
					R.drawable.ic_directions_bike_grey600_24dp, null));
			walkIcon.setImageDrawable(ResourcesCompat.getDrawable(resources,
					R.drawable.ic_directions_walk_grey600_24dp, null));
		} else if (v.getId() == R.id.ivBike) {
			navigationMode = "bicycling";
			driveIcon.setImageDrawable(ResourcesCompat.getDrawable(resources,
					R.drawable.ic_directions_car_grey600_24dp, null));
			bikeIcon.setImageDrawable(ResourcesCompat.getDrawable(resources,
					R.drawable.ic_directions_bike_black_24dp, null));
			walkIcon.setImageDrawable(ResourcesCompat.getDrawable(resources,
					R.drawable.ic_directions_walk_grey600_24dp, null));
		} else if (v.getId() == R.id.ivWalk) {
			navigationMode = "hiking";
			driveIcon.setImageDrawable(ResourcesCompat.getDrawable(resources,
					R.drawable.ic_directions_car_grey600_24dp, null));
			bikeIcon.setImageDrawable(ResourcesCompat.getDrawable(resources,
					R.drawable.ic_directions_bike_grey600_24dp, null));
			walkIcon.setImageDrawable(ResourcesCompat.getDrawable(resources,
					R.drawable.ic_directions_walk_black_24dp, null));
		} else if (v.getId() == R.id.etRouteStart) {
			// The picker opens at the current routeStartTime; a cancel leaves the field and the
			// stored time unchanged.
			DatePickerBuilder picker = new DatePickerBuilder(getSupportFragmentManager());
			picker.listener = new DateTimeListener() {
						@Override
						public void onDateTimeCancel() {
						}

						@Override
						public void onDateTimeSet(Date date) {
							// The picked time is stored in milliseconds and echoed into the field
							// in the same format the end field uses.
							routeStartTime = date.getTime();
							routeStartInput.setText(AppUtils.formatTimestampPrefix(19,
									routeStartTime));
						}
					};
			picker.initialDate = new Date(routeStartTime);
			picker.minDate = null;
			picker.maxDate = null;
			picker.pickTime = true;
			picker.use24HourTime = false;
			picker.theme = 0;
			picker.indicatorColor = 0;
			picker.show();
		} else if (v.getId() == R.id.etRouteEnd) {
			// Same flow as the start field, but it reads and writes routeEndTime and
			// routeEndInput.
			DatePickerBuilder picker = new DatePickerBuilder(getSupportFragmentManager());
			picker.listener = new DateTimeListener() {
						@Override
						public void onDateTimeCancel() {
						}

						@Override
						public void onDateTimeSet(Date date) {
							routeEndTime = date.getTime();
							routeEndInput.setText(AppUtils.formatTimestampPrefix(19,
									routeEndTime));
						}
					};
			picker.initialDate = new Date(routeEndTime);
			picker.minDate = null;
			picker.maxDate = null;
			picker.pickTime = true;
			picker.use24HourTime = false;
			picker.theme = 0;
			picker.indicatorColor = 0;
			picker.show();
		}
	}

	@Override
	public final void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_longpress_routelist);
		Log.d("MyGLocations", "LongPressRouteList:onCreate---");
		activity = this;
		resources = getResources();
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		analytics = FirebaseAnalytics.getInstance(this);

		Intent intent = getIntent();
		action = intent.getStringExtra("com.privilia.android.myglocations.intentExtraName_action");
		// Defaulting to "" keeps the later equals tests and setText calls working when the extra
		// is absent.
		if (action == null) action = "";
		routeName = intent.getStringExtra("com.privilia.android.myglocations.routeName");
		if (routeName == null) routeName = "";

		androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult contract = new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult();
		resultLauncher = registerForActivityResult(contract, new ActivityResultDispatcher(5, this));

		shareLayout = findViewById(R.id.llShare);
		followLayout = findViewById(R.id.llFollow);
		editLayout = findViewById(R.id.llEdit);
		speedChartLayout = findViewById(R.id.llSpeedChart);
		outputLayout = findViewById(R.id.llOutput);
		deleteLayout = findViewById(R.id.llDelete);
		markerColorLayout = findViewById(R.id.llMarkerColor);
		adjustLayout = findViewById(R.id.llAdjust);
		navigateLayout = findViewById(R.id.llNavigate);
		navigationModeLayout = findViewById(R.id.llNavigationMode);
		driveIcon = findViewById(R.id.ivDrive);
		bikeIcon = findViewById(R.id.ivBike);
		walkIcon = findViewById(R.id.ivWalk);
		outputText = findViewById(R.id.tvOutput);
		deleteLabel = findViewById(R.id.tvDelete);
		editLabel = findViewById(R.id.tvEdit);
		navigateLabel = findViewById(R.id.tvNavigate);
		contentLayout = findViewById(R.id.llContent);
		hintText = findViewById(R.id.tvHint);
		nameInput = findViewById(R.id.etName);
		confirmButton = findViewById(R.id.btnConfirm);
		shareCheckBox = findViewById(R.id.cbxShare);
		inAppShareHint1 = findViewById(R.id.tvInAppShareHint1);
		inAppShareHint2 = findViewById(R.id.tvInAppShareHint2);
		adjustLabel = findViewById(R.id.tvAdjust);
		exportInfoLayout = findViewById(R.id.llExportInfo);
		routeNameInput = findViewById(R.id.etRouteName);
		routeDescInput = findViewById(R.id.etRouteDesc);
		routeStartInput = findViewById(R.id.etRouteStart);
		// Clicks on the start and end fields reach onClick, which opens the date-time picker for
		// that field.
		routeStartInput.setOnClickListener(this);
		routeEndInput = findViewById(R.id.etRouteEnd);
		routeEndInput.setOnClickListener(this);
		maxAccuracyInput = findViewById(R.id.etMaxAccuracy);
		routeTypeNames = getResources().getStringArray(R.array.route_type_arrays);
		routeTypeSpinner = findViewById(R.id.spRouteType);
		RouteTypeAdapter adapter = new RouteTypeAdapter(this);
		routeTypeSpinner.setAdapter(adapter);
		routeTypeSpinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
											   int pos, long id) {
						Log.d("MyGLocations", "route type selected---");
						// Example: the third entry (pos 2) gives routeType 2003.
						routeType = pos + 2001; // index from 0, value from 2001
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		routeWidthInput = findViewById(R.id.etRouteWidth);
		routeWidthInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {		}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Text such as "", "-" or a value beyond int range throws, so routeWidth keeps its
				// previous value; deleting "25" down to "2" and then to "" leaves it at 2.
				try {
					routeWidth = Integer.parseInt(s.toString());
				} catch (NumberFormatException e) {
				}

				// The preview is redrawn on every keystroke, even when parsing failed, using
				// whatever width is currently stored.
				updateRouteWidthPreview(routeWidth);
			}
		});
		routeColorInput = findViewById(R.id.etRouteColor);
		// A tap on the color field goes to a listener object; the chosen color comes back through
		// onActivityResult with request code 128.
		routeColorInput.setOnClickListener(new ActivityClickListener(3, this));
		arrowFrequencySpinner = findViewById(R.id.spArrowFrequency);
		autoMarkStopCheckBox = findViewById(R.id.cbxAutoMarkStop);
		mark1kmCheckBox = findViewById(R.id.cbxMark1km);
		String[] arrowFrequencies = getResources().getStringArray(R.array.arrow_display_frequency_arrays);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, arrowFrequencies); //selected item will look like a spinner set from XML
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		arrowFrequencySpinner.setAdapter(spinnerArrayAdapter);
		arrowFrequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
								int pos, long id) {
				arrowFrequencyIndex = pos;
			}
			public void onNothingSelected(AdapterView<?> parent) {
				arrowFrequencyIndex = -1;
			}
		});
		// Index 2 is preselected; setSelection later fires the listener, which writes the same
		// value back.
		arrowFrequencyIndex = 2;
		arrowFrequencySpinner.setSelection(arrowFrequencyIndex);

		// Optional parts start hidden; the action branches below show only what their case needs.
		contentLayout.setVisibility(View.GONE);
		findViewById(R.id.tvNavigationHint).setVisibility(View.GONE);
		shareCheckBox.setVisibility(View.GONE);
		inAppShareHint1.setVisibility(View.GONE);
		inAppShareHint2.setVisibility(View.GONE);
		exportInfoLayout.setVisibility(View.GONE);
		hintText.setText(routeName);
		nameInput.setText(routeName);

		shareCheckBox.setOnCheckedChangeListener(new VisibilityToggleListener(this));

		// Each menu row gets its own listener object, built with this activity and an integer
		// code.
		deleteLayout.setOnClickListener(new MarkerDialogClickListener(3, this));
		editLayout.setOnClickListener(new RouteDialogClickListener(2, this));
		shareLayout.setOnClickListener(new ActivityClickListener3(this, 1));
		followLayout.setOnClickListener(new NoOpClickListener());
		speedChartLayout.setOnClickListener(new MultiActionClickListener(3, this));
		outputLayout.setOnClickListener(new ViewActionListener(4, this));
		navigateLayout.setOnClickListener(new ButtonClickListener(2, this));
		adjustLayout.setOnClickListener(new ActionClickListener(0, this));
		findViewById(R.id.ivDrive).setOnClickListener(this);
		findViewById(R.id.ivBike).setOnClickListener(this);
		findViewById(R.id.ivWalk).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(new FragmentClickListener(this, 1));
		findViewById(R.id.btnConfirm).setOnClickListener(new DialogActionClickListener(this, 1));

		// For a long press, the navigate row is always hidden. The action-type extra then either
		// clicks one row at once, so its flow starts without user input, or trims the menu. A
		// missing or unmatched type leaves the rest of the menu visible.
		if("ACTION_LONGPRESS_ROUTELIST".equals(action)) {
			navigateLayout.setVisibility(View.GONE);
			String type = intent.getStringExtra("com.privilia.android.myglocations.intentExtraName_action_type");
			switch(type != null ? type : "") {
				case "share":
					shareLayout.performClick();
					break;
				case "follow":
					followLayout.performClick();
					break;
				case "edit":
					editLayout.performClick();
					break;
				case "delete":
					deleteLayout.performClick();
					break;
				case "export":
					outputLayout.performClick();
					break;
				case "adjust":
					adjustLayout.performClick();
					break;
				// The three combined types only hide rows; share and delete are never hidden here,
				// and follow or export survive in the matching case.
				case "shareAndDelete":
					followLayout.setVisibility(View.GONE);
					editLayout.setVisibility(View.GONE);
					speedChartLayout.setVisibility(View.GONE);
					outputLayout.setVisibility(View.GONE);
					adjustLayout.setVisibility(View.GONE);
					navigateLayout.setVisibility(View.GONE);
					break;
				case "shareAndFollowAndDelete":
					editLayout.setVisibility(View.GONE);
					speedChartLayout.setVisibility(View.GONE);
					outputLayout.setVisibility(View.GONE);
					adjustLayout.setVisibility(View.GONE);
					navigateLayout.setVisibility(View.GONE);
					break;
				case "shareAndExportAndDelete":
					followLayout.setVisibility(View.GONE);
					editLayout.setVisibility(View.GONE);
					speedChartLayout.setVisibility(View.GONE);
					adjustLayout.setVisibility(View.GONE);
					navigateLayout.setVisibility(View.GONE);
					break;
			}
		} else if("ACTION_CLICK_INFOWINDOW".equals(action)) {
			shareLayout.setVisibility(View.GONE);
			followLayout.setVisibility(View.GONE);
			speedChartLayout.setVisibility(View.GONE);
			outputLayout.setVisibility(View.GONE);
			adjustLayout.setVisibility(View.GONE);
			editLabel.setText(R.string.edit);
			long markerBeanId = getIntent().getLongExtra("com.privilia.android.myglocations.intentExtraName_markerBeanId", -1);
			// edit and delete stay only for a given id below 10000000
			if(markerBeanId == -1 || markerBeanId >= 10000000L) {
				editLayout.setVisibility(View.GONE);
				deleteLayout.setVisibility(View.GONE);
			}
		} else if("ACTION_CLICK_MARKER_OVERFLOW".equals(action)) {
			shareLayout.setVisibility(View.GONE);
			followLayout.setVisibility(View.GONE);
			speedChartLayout.setVisibility(View.GONE);
			outputLayout.setVisibility(View.GONE);
			adjustLayout.setVisibility(View.GONE);
			navigateLayout.setVisibility(View.GONE);
			editLabel.setText(R.string.edit);
		} else if("ACTION_NEW_MARKERNAME".equals(action)) {
			// Opens the form at once with an empty name and the passed name as its hint. The first
			// color is preselected, every menu row and the mode chooser are hidden, and confirm
			// reads as save.
			findViewById(R.id.lineEdit).setBackgroundResource(R.color.dialog_title_color);
			editLabel.setTextColor(getResources().getColor(R.color.dialog_title_color));
			editLabel.setText(R.string.marker_name);
			nameInput.setText("");
			nameInput.setHint(routeName);
			findViewById(R.id.tvNavigationHint).setVisibility(View.VISIBLE);
			findViewById(R.id.llMarkerColor).setVisibility(View.VISIBLE);
			populateColorCircles(0);
			shareLayout.setVisibility(View.GONE);
			followLayout.setVisibility(View.GONE);
			speedChartLayout.setVisibility(View.GONE);
			outputLayout.setVisibility(View.GONE);
			navigateLayout.setVisibility(View.GONE);
			deleteLayout.setVisibility(View.GONE);
			adjustLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			navigationModeLayout.setVisibility(View.GONE);
			hintText.setVisibility(View.GONE);
			confirmButton.setText(R.string.save);
			editMode = "newMarkerName";
		}
	}

	/**
	 * Rebuilds the five color circles from scratch and records colorIndex. The matching circle
	 * uses its "2" drawable, and any index outside 0–4 (such as -1) leaves all of them plain.
	 */
	public final void populateColorCircles(int colorIndex) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		// All circles share these params, and weight 1 spreads them evenly across the row.
		params.weight = 1;

		markerColorIndex = colorIndex;
		// Clearing first stops repeated calls from appending another five circles.
		markerColorLayout.removeAllViews();

		for(int i = 0; i < 5; i++) {
			ImageView circle = new ImageView(activity);
			circle.setLayoutParams(params);
			// Only a fallback value; the switch assigns a drawable for every i from 0 to 4.
			int resourceId = R.drawable.red_circle;
			switch (i){
				case 0:
					resourceId = (colorIndex == 0 ? R.drawable.red_circle2 : R.drawable.red_circle);
					break;
				case 1:
					resourceId = (colorIndex == 1 ? R.drawable.green_circle2 : R.drawable.green_circle);
					break;
				case 2:
					resourceId = (colorIndex == 2 ? R.drawable.blue_circle2 : R.drawable.blue_circle);
					break;
				case 3:
					resourceId = (colorIndex == 3 ? R.drawable.redblue_circle2 : R.drawable.redblue_circle);
					break;
				case 4:
					resourceId = (colorIndex == 4 ? R.drawable.greenblue_circle2 : R.drawable.greenblue_circle);
					break;
			}
			circle.setImageResource(resourceId);
			markerColorLayout.addView(circle);
			// Each circle's listener is given its own position i.
			circle.setOnClickListener(new PositionClickListener(this, i));
		}
	}

	public final void updateColorCircle(int color) {
		ImageView circle = findViewById(R.id.ivColorCircle);
		// Assumes the circle's drawable is a GradientDrawable, whose fill is then recolored in
		// place.
		GradientDrawable gradientDrawable = (GradientDrawable) circle.getDrawable();
		gradientDrawable.setColor(color);
	}

	public final void updateRouteWidthPreview(int width) {
		TextView hintView = findViewById(R.id.tvRouteWidthHint);
		View lineView = findViewById(R.id.vRouteLine);
		// Widths outside 0–40 show the hint instead of the line. Example: 41 shows the hint, 0
		// draws at 18, 25 draws at 25.
		if(width < 0 || width > 40) {
			hintView.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.GONE);
		} else {
			hintView.setVisibility(View.GONE);
			lineView.setVisibility(View.VISIBLE);
			if(width == 0) width = 18; // default line width
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();
			// The width becomes the line's height in pixels.
			layoutParams.height = width;
			lineView.setLayoutParams(layoutParams);
			// routeColor is 0, which is transparent, until a color result arrives.
			lineView.setBackgroundColor(routeColor);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("MyGLocations", "LPRA:onActivityResult---");
		// Only request code 128 with RESULT_OK is handled; in that case data is read without a
		// null check.
		if (requestCode == 128
				&& resultCode == Activity.RESULT_OK) {
			// If the extra is missing, AppUtils.defaultRouteColor is used. The value is shown as
			// uppercase hex, e.g. 0xFFFF0000 becomes "FFFF0000".
			routeColor = data.getIntExtra("com.privilia.android.myglocations.routeColor",
					AppUtils.defaultRouteColor);
			routeColorInput.setText(getString(R.string.route_color_text,
					Integer.toHexString(routeColor).toUpperCase()));
			updateColorCircle(routeColor);
			// Redrawing the preview lets the new color show at the current width.
			updateRouteWidthPreview(routeWidth);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Only the new-marker-name form gets focus and the keyboard, after a 300 ms delay.
		if ("ACTION_NEW_MARKERNAME".equals(action)) {
			nameInput.requestFocus();
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's thread. toggleSoftInput shows the keyboard only if it is
					// hidden, and the timer cancels itself after this single run so its thread
					// ends.
					inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					timer.cancel();
				}
			}, 300);
		}
	}
}
