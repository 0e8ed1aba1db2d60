/*
 * Shows route statistics for one route type over a chosen period (daily, weekly, monthly or
 * yearly), and can write every type to a CSV file. onCreate reads the distinct route types from
 * the tRoute table, fills the spinner with their names and wires up the period tabs. Tapping a tab
 * calls selectPeriod and then refreshRoutes, which loads rows through
 * RouteDatabase.loadRouteStatistics into a StatTimelineAdapter and posts a message so StatHandler
 * clicks the first row. The unit fields set in onCreate (distanceUnit, speedUnit, distanceFactor,
 * speedMode) drive formatDistance and formatSpeed for both the list and the export.
 */
package com.privilia.android.myglocations.routelist;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.ui.RouteDatabase;
import app.ui.AppUtils;

import app.route.ui.StatMonthClickListener;
import app.route.ui.StatSpinnerListener;
import app.route.ui.StatTimelineAdapter;

/**
 * Shows route statistics by period and route type.
  */
public class StatActivity2 extends AppCompatActivity implements View.OnClickListener {
	public static final int initialIndex = 0;   //default selected row on the timeline

    public RouteDatabase db;
    public FirebaseAnalytics analytics;

    public ConstraintLayout container;
	public LinearLayout detailsLayout;
	public Spinner routeTypeSpinner;
	public ListView listView;

	public StatTimelineAdapter adapter;
	/**
	 * Filled by refreshRoutes from RouteDatabase.loadRouteStatistics and handed to the adapter; an
	 * empty list hides detailsLayout instead.
	 */
	public ArrayList<HashMap<String, Object>> routeRows; //a set of fields dict(in list) in a single row
    public ArrayList<String> routeTypeNames;
    /**
     * Parallel to routeTypeNames: index k in both lists and spinner position k refer to the same
     * route type, in the order the grouping query returns it.
     */
    public ArrayList<Integer> routeTypes;
	public String period;  //selected period: daily|weekly|monthly|yearly
	public int selectedPeriodId; //selected period view Id
	public int selectedRouteType; //selected route type
	/**
	 * Runs on the main looper and holds the activity only weakly, so a pending message does not
	 * keep a finished activity reachable.
	 */
	public StatHandler handler;

    public String speedMode; //default 1km/h ,or 2min/km
	public String distanceUnit;
	public String speedUnit;
    /**
     * Multiplier that formatSpeed applies to km/h values: 1.0 for km, 0.621371 for miles,
     * 0.5399568 for nautical miles. formatDistance uses the same constants directly.
     */
    public float distanceFactor;

    public DecimalFormat wholeNumberFormat; //display whole number
	public DecimalFormat oneDecimalFormat; //display one decimal
	public DecimalFormat twoDecimalFormat; //display two decimal

    /**
     * Path under the app-specific external files directory; onCreate throws through requireNonNull
     * if that directory is unavailable.
     */
    public String  exportDir; //save exported route file

    @Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stat2);

		// Setting the status bar color needs API 21, and the translucent flag has to be cleared
		// and system bar drawing enabled before the color shows.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(this.getResources().getColor(R.color.statusbar_background));
		}

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
        // The toolbar's up arrow is handled in onOptionsItemSelected, which finishes the activity.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
		db = MyApp.database;
		handler = new StatHandler(getMainLooper(), this);
		this.analytics = FirebaseAnalytics.getInstance(this);

		container = findViewById(R.id.container);
		detailsLayout = findViewById(R.id.llDetails);
		routeTypeSpinner = findViewById(R.id.spRouteType);
		listView = findViewById(R.id.lvStat);
        exportDir = Objects.requireNonNull(getExternalFilesDir(null)).getPath()+"/export/";

        this.findViewById(R.id.tvDaily).setOnClickListener(this);
		this.findViewById(R.id.tvWeek).setOnClickListener(this);
		this.findViewById(R.id.tvMonth).setOnClickListener(this);
		this.findViewById(R.id.tvYear).setOnClickListener(this);
		this.findViewById(R.id.ibExport).setOnClickListener(this);
		//the export button is hidden
        this.findViewById(R.id.ibExport).setVisibility(View.GONE);

		wholeNumberFormat = new DecimalFormat("##0");
		oneDecimalFormat = new DecimalFormat("##0.0");
		twoDecimalFormat = new DecimalFormat("##0.00");

		// Mode "1" shows speed as distance per hour. formatSpeed and formatSpeedWithUnit switch to
		// minutes per distance unit only when this is "2".
		speedMode = "1";
        Log.d("MyGLocations", "RLA:DistanceUnitValue=" + MyApp.distanceUnitValue + ", SpeedUnitValue=" + speedMode);
        distanceFactor = 1.0F;
		distanceUnit = "km";
        // MyApp.distanceUnitValue "2" selects miles and "3" nautical miles. Any other value, null
        // included since equals is called on the literal, keeps kilometers.
        if ("2".equals(MyApp.distanceUnitValue)) {
            //miles
            distanceFactor = 0.621371F;
            distanceUnit = "mi";
        } else if ("3".equals(MyApp.distanceUnitValue)){
            //nautical miles
            distanceFactor = 0.5399568F;
            distanceUnit = "nm";
        }

        // The speed unit follows the same setting as distance, so km pairs with km/h, mi with mph
        // and nm with knot.
        speedUnit = "km/h";
        if ("2".equals(MyApp.distanceUnitValue)) {
            //mile/h
            speedUnit = "mph";
        } else if ("3".equals(MyApp.distanceUnitValue)) {
            //Knot (nautical mile/h)
            speedUnit = "knot";
        }

		// tvWeek is marked selected here so that the first selectPeriod call can clear it when
		// another tab is chosen.
		period = "week";  //'weekly' is default
        selectedPeriodId = R.id.tvWeek;
		this.findViewById(R.id.tvWeek).setSelected(true);

        //get distinct route types
        ArrayList<Integer> tmpRouteTypes = new ArrayList<>();
        // Groups tRoute rows by routeType and orders the groups by their row count, descending, so
        // the most-used type comes first and becomes spinner position 0.
        Cursor cursor = RouteDatabase.db.query("tRoute",
                new String[]{"routeType", "count(*) as countNumber"},
                null, null, "routeType", null, "countNumber DESC");
        while (cursor.moveToNext()) {
            int type = cursor.getInt(0);
            tmpRouteTypes.add(type);
        }
        cursor.close();
        routeTypes = tmpRouteTypes;

        // With no routes at all, the details panel stays hidden and the spinner gets neither
        // adapter nor listener.
        if (routeTypes.size() < 1) {
            showMessage("No Route Type.");
            detailsLayout.setVisibility(View.GONE);
        } else {
            String[] typeNames = getResources().getStringArray(R.array.route_type_arrays);
            Log.d("MyGLocations", " route type size:" + typeNames.length);
            //prepare route type for displaying on spinner view
            routeTypeNames = new ArrayList<>();
            for(int type: routeTypes) {
                Log.d("MyGLocations", " route type:" + type);
                // The display name is taken from route_type_arrays at the index AppUtils.yearIndex
                // returns for the type; that index must lie inside the array or this line throws.
                routeTypeNames.add(typeNames[AppUtils.yearIndex(type)]);
            }
            detailsLayout.setVisibility(View.VISIBLE);
            ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, routeTypeNames);
            typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            routeTypeSpinner.setAdapter(typeAdapter);
            // StatSpinnerListener receives the activity itself; setSelection(0) then picks the
            // first, most frequent type.
            routeTypeSpinner.setOnItemSelectedListener(new StatSpinnerListener(this));
            routeTypeSpinner.setSelection(0);
        }

        // Row taps on the timeline go to StatMonthClickListener; StatHandler's auto-click reaches
        // it too, through performItemClick.
        listView.setOnItemClickListener(new StatMonthClickListener(this));
	}

	@Override
	public void onClick(View v) {
		// Each period tab first moves the selection and then reloads. refreshRoutes derives the
		// period string from selectedPeriodId, so this order matters.
		int id = v.getId();
        if (id == R.id.tvDaily) {
            selectPeriod(R.id.tvDaily);
            refreshRoutes();
        } else if (id == R.id.tvWeek) {
            selectPeriod(R.id.tvWeek);
            refreshRoutes();
        } else if (id == R.id.tvMonth) {
            selectPeriod(R.id.tvMonth);
            refreshRoutes();

        } else if (id == R.id.tvYear) {
            selectPeriod(R.id.tvYear);
            refreshRoutes();

        } else if (id == R.id.ibExport) {
            // routeTypes is empty when tRoute had no rows, and routeTypeNames is then still null,
            // so the export loop below must not run.
            if (routeTypes.size() < 1) {
                showMessage("No Data");
                return;
            }

            File dir = new File(exportDir);
            if (!dir.exists()) {
                // mkdir creates only the last path level; its parent is the directory
                // getExternalFilesDir already returned.
                dir.mkdir();
            }
            String exportFile = "";

            String type = "";
            if (selectedPeriodId == R.id.tvDaily) {
                type = "daily-report-";
            } else if (selectedPeriodId == R.id.tvWeek) {
                type = "weekly-report-";
            } else if (selectedPeriodId == R.id.tvMonth) {
                type = "monthly-report-";
            } else if (selectedPeriodId == R.id.tvYear){
                type = "yearly-report-";
            }

            // The millisecond timestamp gives each export its own file name, in the form "<app
            // name>-weekly-report-<millis>.csv".
            exportFile = exportDir + getString(R.string.app_name_en) + "-"+ type + System.currentTimeMillis() + ".csv";

            BufferedWriter writer;
            try {
                // If the file cannot be opened, the error text is shown and nothing is written.
                FileWriter fileWriter = new FileWriter(exportFile);
                writer = new BufferedWriter(fileWriter);
            } catch (Exception e) {
                exportFile = "write error";
                showMessage(exportFile);
                return;
            }

            String columnName = "";
            if (selectedPeriodId == R.id.tvDaily) {
                columnName = getString(R.string.daily);
            } else if (selectedPeriodId == R.id.tvWeek) {
                columnName = getString(R.string.weekly);
            } else if (selectedPeriodId == R.id.tvMonth) {
                columnName = getString(R.string.monthly);
            } else if (selectedPeriodId == R.id.tvYear) {
                columnName = getString(R.string.yearly);
            }

            //For Excel CSV, write the column title
            try {
                // The leading comma leaves the first column empty above the row numbers written
                // below.
                writer.write("," + columnName + "," + getString(R.string.route_type)
                        + "," + getString(R.string.hint_tracks)
                        + "," + getString(R.string.distance) + "," + getString(R.string.distance_unit)
                        + "," + getString(R.string.duration)
                        + "," + getString(R.string.avg_speed) + "," + getString(R.string.max_speed)
                        + "," + getString(R.string.speed_unit));
                writer.newLine();
            } catch (IOException e) {
                showMessage("write error");
            }

            for (int k = 0; k < routeTypes.size(); k++) {
                int routeType = routeTypes.get(k);
                String typeName = routeTypeNames.get(k);
                // Each type is loaded again with the current period field, so the export covers
                // every type, not only the one selected in the spinner.
                ArrayList<HashMap<String, Object>> routes = RouteDatabase.loadRouteStatistics(period, routeType);
                // A type with no rows still gets one blank line, so the blocks of different types
                // stay separated.
                if (routes.size() < 1) {
                    //No data for routes
                    try {
                        writer.newLine();
                    } catch (IOException unused) {
                    }
                    continue;
                }

                float totalDistance = 0.0F;
                long totalTime = 0L;
                float maxSpeed = 0.0F;
                float avgSpeed = 0.0F;
                int totalTrack = 0;
                for (int i = 0; i < routes.size(); i++) {
                    Map<String,Object> route = routes.get(i);
                    // The casts assume loadRouteStatistics stores tracks as Integer, duration as
                    // Long and distance and maxSpeed as Float; any other boxed type throws
                    // ClassCastException.
                    int tracks = (int) route.get("tracks");
                    String time = (String) route.get("yearMonth");
                    totalTrack += tracks;

                    long duration = (long) route.get("duration");
                    totalTime += duration;
                    float distance = (float) route.get("distance");
                    totalDistance += distance;

                    float maxValue = (float) route.get("maxSpeed");
                    if (maxValue > maxSpeed) {
                        maxSpeed = maxValue;
                    }
                    // Per-row average: for distance 5000 and duration 1800000 this is
                    // 5000*3600/1800000 = 10.0, which formatSpeed in mode "1" with kilometers
                    // prints as "10.0".
                    avgSpeed = distance * 3600.0F/duration;

                    try {
                        // Numbers are quoted because DecimalFormat uses the default locale and may
                        // print a comma as the decimal separator, which would otherwise split the
                        // CSV field.
                        writer.write((i + 1) + "," + time + "," + typeName + "," + tracks
                                + ",\"" + formatDistance(distance) + "\"" + "," + distanceUnit
                                + "," + AppUtils.formatDuration(duration) + ",\"" + formatSpeed(avgSpeed) + "\""
                                + ",\"" + formatSpeed(maxValue) + "\"" + "," + speedUnit);
                        writer.newLine();
                    } catch (IOException e) {
                        showMessage("write error");
                    }
                }

                //write the sum data of all
                try {
                    // The total average is recomputed from summed distance and summed time rather
                    // than averaged over row averages, so longer routes weigh more.
                    avgSpeed = totalDistance * 3600.0F / totalTime;
                    // The totals row leaves the period column empty and reports the largest of the
                    // per-row maxSpeed values.
                    writer.write(getString(R.string.total) + ",," + typeName + "," + totalTrack + ",\""
                            + formatDistance(totalDistance) + "\"" + "," + distanceUnit
                            + "," + AppUtils.formatDuration(totalTime)
                            + ",\"" + formatSpeed(avgSpeed) + "\"" + ",\"" + formatSpeed(maxSpeed) + "\"" + "," + speedUnit);
                    writer.newLine();
                } catch (IOException e) {
                    showMessage("write error");
                }

                //write blank line to finish all selected route type data
                try {
                    writer.newLine();
                } catch (IOException e) {
                }
            }

            //close file writer at last
            try {
                // close flushes the BufferedWriter; without it the last buffered rows would not
                // reach the file.
                writer.close();
            } catch (IOException e) {
                showMessage("write error");
            }

            //display which file be created
            showMessage(exportFile);
        }
	}

	/**
	 * Format distance to 2 decimals.
	 */
	public final String formatDistance(float distance) {
		// Divides by 1000 first, then applies the unit factor. For example, 12345 with "mi" gives
		// 12.345*0.621371 ≈ 7.6708, printed as "7.67". An unknown unit returns a single space.
		String val = " ";
        if ("km".equals(distanceUnit)) {
            //kilometer
            val = twoDecimalFormat.format(distance / 1000);
        } else if ("mi".equals(distanceUnit)) {
            //miles
            val = twoDecimalFormat.format(distance / 1000 * 0.621371F);
        } else if ("nm".equals(distanceUnit)) {
            //nautical miles
            val = twoDecimalFormat.format(distance / 1000 * 0.5399568F);
        }
		return val;
	}

	/**
	 * Format speed(km/h) to 1 decimal.
	 */
	public final String formatSpeed(float speed) {
		String val = "";
        // In mode "2" the result is minutes per unit, so speed 12 gives 60/12 = "5.0", and speeds
        // below 0.0001 return an empty string instead of dividing by zero. In mode "1" the speed
        // is multiplied by distanceFactor, so 10.0 km/h in miles gives "6.2".
        if ("2".equals(this.speedMode)) {
            //min/km,min/mi,min/nm
            if (speed < 0.0001F) {
                //ignore
            } else {
                val = oneDecimalFormat.format(60.0F / speed);
            }
        } else {
            //km/h,mi/h,nm/h
            val = oneDecimalFormat.format(speed * distanceFactor);
        }
		return val;
	}

	//Format speed to 1 decimal with the speed unit appended
    public final String formatSpeedWithUnit(float speed) {
        // Same rules as formatSpeed, with speedUnit appended, as in "6.2mph". A speed below 0.0001
        // in mode "2" yields an empty string with no unit.
        String val = "";
        if ("2".equals(this.speedMode)) {
            if (speed < 0.0001F) {
                //ignore
            } else {
                val = oneDecimalFormat.format(60.0F / speed) + speedUnit; //min/km, min/mile, min/nm
            }
        } else {
            val = oneDecimalFormat.format(speed * distanceFactor) + speedUnit; //km/h,mph,knot
        }
        return val;
    }

	public final void selectPeriod(int periodId) {
        // Choosing the tab that is already selected changes nothing. Otherwise the new view is
        // selected and the old one cleared before the new id is stored.
        if (selectedPeriodId != periodId) {
            findViewById(periodId).setSelected(true);
            findViewById(selectedPeriodId).setSelected(false);
            selectedPeriodId = periodId;
        }
	}

	public final void refreshRoutes() {
        // period is cleared first, so an id outside the four tabs leaves it empty when it is
        // passed to loadRouteStatistics.
        this.period = "";
        if (selectedPeriodId == R.id.tvDaily) {
            period = "daily";
        } else if (selectedPeriodId == R.id.tvWeek) {
            period = "weekly";
        } else if (selectedPeriodId == R.id.tvMonth) {
            period = "monthly";
        } else if (selectedPeriodId == R.id.tvYear) {
            period = "yearly";
        }

        //Refresh summary information
        routeRows = RouteDatabase.loadRouteStatistics(period, selectedRouteType);
        if (routeRows.size() < 1) {
            showMessage("No route");
            detailsLayout.setVisibility(View.GONE);
        } else {
            detailsLayout.setVisibility(View.VISIBLE);
            // A new adapter is built on every refresh and replaces the previous one.
            adapter = new StatTimelineAdapter(this, routeRows, period);
            // Posting the auto-click instead of clicking right away lets the list view lay out the
            // new adapter's rows first; getChildAt returns null until the list has children.
            listView.setAdapter(adapter);  //list view

            //auto-click the latest summary data
            handler.sendEmptyMessage(StatHandler.STAT_TIMELINE_AUTO_CLICK);
        }
	}

    public final void showMessage(String message) {
        Snackbar.make(container, message, Snackbar.LENGTH_SHORT).show();
    }

    public static final class StatHandler extends Handler {
        /**
         * Private code for the one message this handler acts on; any other what value is only
         * logged.
         */
        private static final int STAT_TIMELINE_AUTO_CLICK = 111;
        public final WeakReference<StatActivity2> activityRef;

        public StatHandler(Looper paramLooper, StatActivity2 paramStatActivity) {
            super(paramLooper);
            this.activityRef = new WeakReference<>(paramStatActivity);
        }

        @Override
        public final void handleMessage(Message paramMessage) {
            // The activity may already be garbage-collected when a queued message arrives, and in
            // that case only an error is logged.
            StatActivity2 statActivity = this.activityRef.get();
            if (statActivity != null) {
                switch (paramMessage.what) {
                    // Clicks position initialIndex, the first row, passing its current child view
                    // and item id just as a real tap would, so StatMonthClickListener handles it.
                    case STAT_TIMELINE_AUTO_CLICK:
                        //auto click the first row on timeline
                        statActivity.listView.performItemClick(
                                statActivity.listView.getChildAt(initialIndex), initialIndex,
                                statActivity.listView.getItemIdAtPosition(initialIndex));
                        break;
                    default:
						Log.v("MyGLocations", "Unhandled message: " + paramMessage.what);
                        break;
                }
            } else {
                Log.e("MyGLocations", "stat2: WeakReference is GCed===="+paramMessage.what);
            }
        }
    }

	//region Override activity methods
	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
        if (id == android.R.id.home) {
            Log.d("MyGLocations", "Stat2:home pressed---");
            // Up closes this activity; all other items go to the default handling.
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
	}

	@Override
	public final void onResume() {
        // Every resume logs the "resume_stat" analytics event without parameters.
        super.onResume();
        //log the resume event
        analytics.logEvent("resume_stat", null);
	}
    //endregion
}
