/*
 * Lets the user pick a start, an end and a travel mode from the markers flagged as selected in the
 * tMarker table, then hands those choices back to the calling activity as a result. onCreate loads
 * the selected markers newest first and fills both spinners from one adapter whose position 0 is
 * the current position. It also builds the pass-by text and preselects driving by clicking its
 * icon. The spinner listeners receive this activity, and onClick later reads fromIndex, toIndex,
 * origin, destination and travelMode from its public fields. Pressing confirm packs them with a
 * waypoint string into an intent extra and finishes with result code 10.
 */
package com.privilia.android.myglocations;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privilia.android.myglocations.bean.MarkerBean;
import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.core.content.res.ResourcesCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.ui.FromSpinnerListener;
import app.ui.ToSpinnerListener;
import app.ui.RouteDatabase;

public class RoutePlanningActivity extends AppCompatActivity implements View.OnClickListener {
    public Spinner fromSpinner, toSpinner;

    public ImageView drivingIcon;
    public ImageView bicyclingIcon;
    public ImageView hikingIcon;
    public Button confirmButton;

    public Drawable carGreyDrawable, bikeGreyDrawable, walkGreyDrawable;
    public Drawable carBlackDrawable, bikeBlackDrawable, walkBlackDrawable;

    /**
     * Default labels used in the summary string until something replaces them.
     */
    public String fromLabel = "CurrentLocation", toLabel = "CurrentLocation";
    public String travelMode, origin, destination;
    public String passbyText = "";
    /**
     * Spinner positions of the chosen start and end; onCreate sets both to -1 before attaching the
     * listeners.
     */
    public int fromIndex, toIndex;

    public DecimalFormat coordinateFormat;
    public ArrayList<MarkerBean> markers;

    public FirebaseAnalytics analytics;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnConfirm) {
            // Builds the waypoint list from every selected marker except the start and end ones.
            // With three markers, fromIndex 1 and toIndex 3 skip markers 0 and 2, leaving only
            // marker 1 as "lat,lng".
            int n = markers.size();
            StringBuilder sb = new StringBuilder(n * 25);
            // flag turns true after the first appended waypoint, so "|" goes only between entries
            // and never in front.
            boolean flag = false;
            MarkerBean marker;
            for (int i = 0; i < n; ++i) {
                // spinner position 0 is the current position, so marker i sits at position i + 1
                if (i == fromIndex - 1 || i == toIndex - 1) {
                    continue;
                }

                if (flag) {
                    sb.append("|");
                }
                marker = markers.get(i);
                // coordinateFormat pads to six decimals, so a latitude of 41.3851 is written as
                // "41.385100".
                sb.append(coordinateFormat.format(marker.getLatitude()));
                sb.append(",");
                sb.append(coordinateFormat.format(marker.getLongitude()));
                flag = true;
            }

            // Readable summary of the choices, passed as the last array element next to the raw
            // parameters.
            StringBuilder navigateCounterSB = new StringBuilder();
            navigateCounterSB.append("From:")
                    .append(fromLabel)
                    .append(", To:")
                    .append(toLabel)
                    .append(", Passby:")
                    .append(passbyText)
                    .append(", Mode:")
                    .append(travelMode);

            Intent i = new Intent();
            // The array order is fixed: mode, origin, destination, waypoints, summary. A receiver
            // reading by position depends on it.
            String params[] = {travelMode, origin, destination, sb.toString(), navigateCounterSB.toString()};
            i.putExtra("com.privilia.android.myglocations.navigationParams", params);
            // Result code 10 rather than RESULT_OK, so the caller has to check for this value.
            setResult(10, i);
            finish();
        } else if (id == R.id.ivDriving) {
            // Each mode branch stores its mode string, shows its own icon black and sets the other
            // two grey, so exactly one icon looks selected.
            travelMode = "driving";
            drivingIcon.setImageDrawable(carBlackDrawable);
            bicyclingIcon.setImageDrawable(bikeGreyDrawable);
            hikingIcon.setImageDrawable(walkGreyDrawable);
        } else if (id == R.id.ivBicycling) {
            travelMode = "bicycling";
            drivingIcon.setImageDrawable(carGreyDrawable);
            bicyclingIcon.setImageDrawable(bikeBlackDrawable);
            hikingIcon.setImageDrawable(walkGreyDrawable);
        } else if (id == R.id.ivHiking) {
            travelMode = "hiking";
            drivingIcon.setImageDrawable(carGreyDrawable);
            bicyclingIcon.setImageDrawable(bikeGreyDrawable);
            hikingIcon.setImageDrawable(walkBlackDrawable);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_planning);
        // Status bar colouring needs API 21; older devices keep the theme's default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        analytics = FirebaseAnalytics.getInstance(this);
        coordinateFormat = new DecimalFormat("##0.000000");

        drivingIcon = findViewById(R.id.ivDriving);
        bicyclingIcon = findViewById(R.id.ivBicycling);
        hikingIcon = findViewById(R.id.ivHiking);
        drivingIcon.setOnClickListener(this);
        bicyclingIcon.setOnClickListener(this);
        hikingIcon.setOnClickListener(this);

        confirmButton = findViewById(R.id.btnConfirm);
        // Confirm starts disabled.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);

        fromSpinner = findViewById(R.id.spFrom);
        toSpinner = findViewById(R.id.spTo);

        ArrayList<MarkerBean> selectedMarkers = new ArrayList<>();
        // Only rows with selected=1 are loaded, newest make_time first, and the cursor is closed
        // once fully read.
        Cursor cursor = RouteDatabase.db.query("tMarker",
                new String[]{"_id", "lat", "lng", "marker_desc", "color", "make_time", "selected"}, " selected=1 ",
                null, null, null, " make_time DESC ");
        while (cursor.moveToNext()) {
            // Column indexes follow the projection above: id, lat, lng, description, color, make
            // time, selected. The fifth constructor argument is given as an empty string.
            selectedMarkers.add(new MarkerBean(cursor.getLong(0), cursor.getDouble(1), cursor.getDouble(2),
                    cursor.getString(3), "", cursor.getInt(4), cursor.getLong(5), cursor.getInt(6) == 1));
        }
        cursor.close();
        markers = selectedMarkers;
        ArrayList<String> spinnerItems = new ArrayList<>();
        for (MarkerBean marker : markers) {
            spinnerItems.add(marker.getTitle());
        }
        // Inserting the current position at index 0 shifts every marker title one place, which is
        // why onClick subtracts 1 from the spinner indices.
        spinnerItems.add(0, getString(R.string.current_position));

        ArrayAdapter<String> spinnerAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Both spinners share one adapter, so they list the same items in the same order.
        fromSpinner.setAdapter(spinnerAdapter);
        toSpinner.setAdapter(spinnerAdapter);

        // Reset before each listener is attached and its spinner given a selection.
        fromIndex = -1;
        fromSpinner.setOnItemSelectedListener(new FromSpinnerListener(this));
        fromSpinner.setSelection(0);

        toIndex = -1;
        toSpinner.setOnItemSelectedListener(new ToSpinnerListener(this));
        // The destination defaults to the last item, which is the oldest selected marker, or the
        // current position when no marker is selected.
        toSpinner.setSelection(spinnerItems.size() - 1);

        int n = markers.size();
        StringBuilder sb = new StringBuilder(n * 30);
        for (int i = 0; i < n; ++i) {
            sb.append(markers.get(i).getTitle());
            sb.append(", ");
        }
        // Drops the trailing ", " from the joined titles, so "Home, Office, " becomes "Home,
        // Office". With no markers the text is empty.
        passbyText = n > 0 ? sb.substring(0, sb.length() - 2) : "";
        ((TextView) findViewById(R.id.tvPassby)).setText(passbyText);

        Resources resources = getResources();
        carGreyDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_car_grey600_24dp, null);
        bikeGreyDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_bike_grey600_24dp, null);
        walkGreyDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_walk_grey600_24dp, null);

        carBlackDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_car_black_24dp, null);
        bikeBlackDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_bike_black_24dp, null);
        walkBlackDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_walk_black_24dp, null);

        // Clicking the driving icon runs the same branch as a user tap, so travelMode starts as
        // "driving". The drawables above must be loaded before this call.
        drivingIcon.performClick();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Logs a resume_navigate analytics event each time the screen comes back to the
        // foreground.
        analytics.logEvent("resume_navigate", null);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
