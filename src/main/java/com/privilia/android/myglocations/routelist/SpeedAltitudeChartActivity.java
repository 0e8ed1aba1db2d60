/*
 * Shows a recorded route's summary bar above two stacked line charts of speed and altitude over
 * time. onCreate reads the route from MyApp.currentRoute and the time range from the intent, picks
 * unit factors and labels from preferences, fills the info bar, and links the charts so that
 * panning, zooming and highlighting in one is mirrored in the other. onResume queries the
 * tLocation rows in that range, averages speed over five samples in SpeedStats, passes altitude
 * through AltitudeTracker, resamples points onto a roughly even time grid, then sets the data and
 * axis ranges. onResume depends on routeTimeRange, the unit factors and the chart fields that
 * onCreate sets.
 */
package com.privilia.android.myglocations.routelist;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import tracking.AltitudeTracker;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.MyRouteBean;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.ui.AppUtils;
import app.ui.RouteDatabase;

import app.route.ui.AltitudeAxisFormatter;
import app.route.ui.ChartMarkerView;
import app.route.ui.DistanceAxisFormatter;
import app.route.ui.DistanceKmAxisFormatter;
import app.route.ui.KmAxisFormatter;
import app.route.ui.RoundedValueFormatter;
import app.route.ui.RouteDetailToggleListener;
import app.route.ui.SpeedAxisFormatter;

public class SpeedAltitudeChartActivity extends AppCompatActivity implements OnChartValueSelectedListener {
    /**
     * Taken from MyApp.database in onCreate; the query in onResume goes through the static
     * RouteDatabase.db instead.
     */
    public RouteDatabase routeDatabase;

    /**
     * Start and end of the route's location records from the intent extra; onCreate finishes when
     * it doesn't hold exactly two values, onResume queries only when the start exceeds 1000, and
     * it bounds the end only when the end also exceeds 1000.
     */
    public long[] routeTimeRange;

    public int speedColor;
    public int altitudeColor;
    public ArrayList<Long> timeLabels; // shared X-axis labels for both charts
    public boolean chartsReady;

    /**
     * Speed axis bounds, taken from SpeedStats after each load; a load that finds no rows leaves
     * them unchanged, which is zero before any load.
     */
    public float maxSpeedValue;
    public float minSpeedValue;
    /**
     * Altitude axis bounds from AltitudeTracker; the axis adds an eighth of their span above and
     * below.
     */
    public float maxAltitudeValue;
    public float minAltitudeValue;
    /**
     * Multiplier applied to km/h values: 1 by default, 0.621371 for distance unit "2" and
     * 0.5399568 for "3".
     */
    public float speedFactor;
    /**
     * Multiplier applied to altitudes in metres: 1, or 3.28084 for distance units "2" and "3",
     * which also switch altitudeUnit to "ft".
     */
    public float altitudeFactor;
    public String speedUnit;
    public String altitudeUnit;
    /**
     * Raw PREF_SPEED_UNIT value, default "1"; "2" selects pace display.
     */
    public String speedUnitPreference;

    /**
     * True when the current route's type is 2002; it forces pace display and shows a kcal figure
     * in place of the start date and time.
     */
    public boolean isCalorieRoute;
    /**
     * Route name from the intent extra, shown in the altitude text view; inside onCreate a local
     * routeName read from the route bean shadows it.
     */
    public String routeName;

    public final DecimalFormat oneDecimalFormat = new DecimalFormat("##0.0");

    public final DecimalFormat wholeNumberFormat = new DecimalFormat("##0");

    public final DecimalFormat twoDecimalFormat = new DecimalFormat("##0.00");

    public FirebaseAnalytics analytics;

    public LineChart speedChart;
    public LineChart altitudeChart;
    public float screenDensity;

    /**
     * Formats a number of seconds as HH:MM:SS.
     */
    public static String formatSeconds(int seconds) {
        // Each part is padded to two digits and hours are not capped, so 3725 gives "01:02:05" and
        // 360000 gives "100:00:00".
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        return (hours < 10 ? "0" + hours : String.valueOf(hours)) + ":"
                + (minutes < 10 ? "0" + minutes : String.valueOf(minutes)) + ":"
                + (secs < 10 ? "0" + secs : String.valueOf(secs));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_altitude_chart);

        // The status bar colour calls need API 21, so older devices keep the theme's default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        routeDatabase = MyApp.database;

        Intent intent = getIntent();
        routeName = intent.getStringExtra("com.privilia.android.myglocations.routeName");
        routeTimeRange = intent.getLongArrayExtra("com.privilia.android.myglocations.routeTime");
        // finish() does not return from onCreate, so the method carries on to the route check
        // below.
        if(routeTimeRange.length != 2) {
            finish();
        }

        Uri uriImage = AppUtils.imageUri;
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        speedUnitPreference = mPrefs.getString("PREF_SPEED_UNIT", "1");
        speedFactor = 1f;
        altitudeFactor = 1f;
        altitudeUnit = "m";
        // Distance unit "2" converts to miles and feet, "3" to knots and feet; any other value
        // keeps km/h and metres.
        if("2".equals(MyApp.distanceUnitValue)) {
            speedFactor = 0.621371f; // km to mile
            altitudeFactor = 3.28084f; // m to feet
            altitudeUnit = "ft";
        } else if("3".equals(MyApp.distanceUnitValue)) {
            speedFactor = 0.5399568f; // km to knot
            altitudeFactor = 3.28084f; // m to feet
            altitudeUnit = "ft";
        }
        MyRouteBean currentRoute = MyApp.currentRoute;
        if(currentRoute != null) {
            isCalorieRoute = (currentRoute.getRouteType() == 2002);
        }
        speedUnit = "km/h";
        // Pace mode wins over the distance unit: with PREF_SPEED_UNIT "2" or a calorie route the
        // label is "/km" even when speedFactor converts to miles or knots.
        if("2".equals(speedUnitPreference) || isCalorieRoute) {
            speedUnit = "/km";
        } else {
            if("2".equals(MyApp.distanceUnitValue)) {
                speedUnit = "mph";
            } else if("3".equals(MyApp.distanceUnitValue)) {
                speedUnit = "knot";
            }
        }

        // The route bean is required; without it the activity closes before it touches any view.
        MyRouteBean dataBean = MyApp.currentRoute;
        if (dataBean == null) {
            finish();
            return;
        }
        long beginDate = dataBean.getStartTime();
        long duration = dataBean.getDuration();
        // This local name comes from the bean and shadows the field read from the intent; the name
        // view uses the bean's value.
        String routeName = dataBean.getRouteName();
        String routeDesc = dataBean.getRouteDesc();
        float avgSpeed = dataBean.getAverageSpeed();
        float maxSpeed = dataBean.getMaxSpeed();
        float distance = dataBean.getDistance();
        String beginTime = "";

        // Route info bar
        TextView tvName = findViewById(R.id.tvRouteName);
        TextView tvDesc = findViewById(R.id.tvRouteDesc);

        // A null or blank name or description hides its view rather than showing empty text.
        if (null != routeName && !"".equals(routeName.trim())) {
            tvName.setText(routeName);
        } else {
            tvName.setVisibility(View.GONE);
        }
        if (null != routeDesc && !"".equals(routeDesc.trim())) {
            tvDesc.setText(routeDesc);
        } else {
            tvDesc.setVisibility(View.GONE);
        }

        // For calorie routes the date and time slots show energy: beginDate is reused to hold the
        // constant 75, and the figure is duration in hours × 75 × 1.25 × avgSpeed, so one hour
        // (3600000) at avgSpeed 10 gives 937.5.
        if(isCalorieRoute) { // calorie
            beginDate = 75;
            ((TextView) findViewById(R.id.tvBeginDate)).setText(getString(R.string.title_kcal));
            beginTime = oneDecimalFormat.format(duration / 3600000f * beginDate * 1.25f * avgSpeed);
            ((TextView) findViewById(R.id.tvBeginTime)).setText(beginTime);
        } else {
            // formatTimestampPrefix is asked for 19 characters; the first ten go to the date view
            // and characters 11 to 18 to the time view, skipping the character at index 10.
            beginTime = AppUtils.formatTimestampPrefix(19, beginDate);
            ((TextView) findViewById(R.id.tvBeginDate)).setText(beginTime.substring(0, 10));
            ((TextView) findViewById(R.id.tvBeginTime)).setText(beginTime.substring(11, 19));
        }
        ((TextView) findViewById(R.id.tvDuration)).setText(AppUtils.formatDuration(duration));
        ((TextView) findViewById(R.id.tvDistance)).setText(AppUtils.formatDistanceShort(distance));
        TextView tvSpeeds = findViewById(R.id.tvAvgMaxSpeed);
        // Durations under 3000 show the R.string.yiheng text instead of speeds.
        if(duration < 3000) {
            tvSpeeds.setText(R.string.yiheng);
        } else {
            String speeds = "";
            if("2".equals(speedUnitPreference) || isCalorieRoute) {
                // In pace mode an average below 0.0001 leaves the text empty rather than
                // formatting a pace from a near-zero speed.
                if(avgSpeed < 0.0001f) {
                    // too slow to show a pace
                } else {
                    // Average and max are both scaled by speedFactor before formatPace, and no
                    // space goes before the "/km" unit here, unlike the speed branch.
                    float pace = avgSpeed * speedFactor;
                    speeds = AppUtils.formatPace(pace) + "/" + AppUtils.formatPace(maxSpeed * speedFactor) + speedUnit;
                }
            } else {
                // formatSpeed applies speedFactor itself, so the raw bean values are passed.
                speeds = formatSpeed(avgSpeed) + "/" +formatSpeed(maxSpeed) + " " + speedUnit;
            }
            tvSpeeds.setText(speeds);
        }
        TextView tvMaxChartValue = findViewById(R.id.tvRouteAltitude);
        // -999 in MyApp.lastAltitude hides the view; otherwise it shows the intent's route name
        // (this.routeName), not the bean's.
        if(MyApp.lastAltitude == -999f) {
            tvMaxChartValue.setVisibility(View.GONE);
        }else {
            tvMaxChartValue.setText(this.routeName);
        }

        chartsReady = true;

        View infoBar = findViewById(R.id.llRouteInfo);
        infoBar.setOnClickListener(new RouteDetailToggleListener(this, routeDesc));

        speedColor = Color.rgb(94, 245, 157);
        altitudeColor = Color.rgb(254, 202, 123);

        speedChart = findViewById(R.id.mChartSpeed);
        speedChart.setOnChartValueSelectedListener(this);

        // Screen density
        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenDensity = dm.density;

        // Speed chart height is 60% of the screen width
        RelativeLayout.LayoutParams speedLp = (RelativeLayout.LayoutParams) speedChart.getLayoutParams();
        // The height is 60% of the width in pixels, for example 648 px on a display 1080 px wide;
        // the altitude chart gets the same height.
        speedLp.height = (int) (dm.widthPixels * 0.6f);
        speedChart.setLayoutParams(speedLp);

        altitudeChart = findViewById(R.id.mChartAltitude);

        // Make altitude chart same height
        RelativeLayout.LayoutParams altitudeLp = (RelativeLayout.LayoutParams) altitudeChart.getLayoutParams();
        altitudeLp.height = (int) (dm.widthPixels * 0.6f);
        altitudeChart.setLayoutParams(altitudeLp);

        // Sync gesture and highlight listeners between the two charts
        speedChart.setOnChartGestureListener(new ChartGestureSyncListener(speedChart, altitudeChart));
        // Each chart's listener points at the other, so whichever chart the user pans or zooms
        // drives the other's horizontal viewport.
        altitudeChart.setOnChartGestureListener(new ChartGestureSyncListener(altitudeChart, speedChart));
        // These replace the listener set on speedChart above; each forwards a selection to the
        // other chart.
        speedChart.setOnChartValueSelectedListener(new HighlightSyncListener(altitudeChart));
        altitudeChart.setOnChartValueSelectedListener(new HighlightSyncListener(speedChart));
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("MyGLocations", "SpeedChart:onResume---");
        analytics.logEvent("resume_speed_altitude_chart", null);

        Cursor cursor = null;
        // Rows load only when the start is above 1000; otherwise cursor stays null and the no-data
        // Snackbar appears.
        if(routeTimeRange[0] > 1000) {
            String whereClause = " location_time >= " + routeTimeRange[0];
            if(routeTimeRange[1] > 1000) {
                whereClause += " and location_time <= " + routeTimeRange[1];
            }
            // Columns come back in the order speed, location_time, alt, matching getFloat(0),
            // getLong(1) and getFloat(2) below; the gap filling depends on ascending time order.
            cursor = RouteDatabase.db.query("tLocation", new String[]{"speed", "location_time", "alt"}, whereClause, null, null, null, " location_time ASC ");
        }
        if(cursor != null && cursor.getCount() != 0) {
            long firstTime = routeTimeRange[0];
            int itemCount = cursor.getCount();
            ArrayList<Entry> speedEntries;
            ArrayList<Entry> altitudeEntries;

            timeLabels = new ArrayList<>(itemCount);
            speedEntries = new ArrayList<>(itemCount);
            altitudeEntries = new ArrayList<>(itemCount);

            // These starting values are overwritten after the loop by the tracker extremes.
            maxAltitudeValue = -1000;
            minAltitudeValue = 100000;
            maxSpeedValue = 0;
            minSpeedValue = 5000;

            // estimate number of x points for chart
            int itemNumber = cursor.getCount();
            // interval is the average spacing between rows: a range of 600000 with 300 rows gives
            // 2000. When the end is not above 1000 the difference is negative, interval is not
            // positive, and every row is plotted at its own time.
            int maxNumber = (int)(routeTimeRange[1] - routeTimeRange[0]);
            int interval = maxNumber / itemNumber;
            Log.d("MyGLocations", "Chart X count:" + itemCount + ". interval:" + interval);

            // nextLocationTime holds the previous row's time, and speed and altitude hold that
            // row's smoothed values; pntX is the x of the last plotted point.
            long nextLocationTime = 0;
            long pntX = 0;
            float speed = 0;
            float altitude = 0;
            int pntCount = 0;
            float smoothedSpeed = 0;
            float smoothedAltitude = 0;

            // reset altitude smoother and speed smoother (moving average over 5 samples)
            AltitudeTracker.reset();
            // SpeedStats is static, so it must be reset before every pass; the window of 5 also
            // sizes the ring buffer.
            SpeedStats.window = 5;
            SpeedStats.recentSpeeds = new float[5];
            SpeedStats.recentIndex = 0;
            SpeedStats.sampleCount = 0;
            SpeedStats.firstSpeed = -9.0f;
            SpeedStats.maxSpeed = 0.0f;
            SpeedStats.minSpeed = 99999.0f;
            while(cursor.moveToNext()){
                float newSpeed = cursor.getFloat(0);
                long locTime = cursor.getLong(1);
                // Values below -998 mark a missing speed; such rows skip the average, keep the
                // previous smoothedSpeed and leave the extremes unchanged.
                if(newSpeed < -998) {
                    // skip null speed position
                    newSpeed = speed;
                } else {
                    // m/s × 3.6 gives km/h, then speedFactor converts to the display unit: 3 m/s
                    // becomes 10.8 km/h, or about 6.71 with the mile factor.
                    newSpeed = newSpeed * 3.6f * speedFactor; // convert m/s to km/h
                    // recentSpeeds is a ring buffer: slots fill 0 to 4 in order, then recentIndex
                    // wraps to 0 and the oldest sample is overwritten.
                    SpeedStats.recentSpeeds[SpeedStats.recentIndex] = newSpeed;
                    SpeedStats.recentIndex++;
                    if(SpeedStats.recentIndex == SpeedStats.window) {
                        SpeedStats.recentIndex = 0;
                    }
                    // Because the count is capped at the window, the first min(n, 5) slots are
                    // exactly the filled ones; samples 10.8 and 18.0 average to 14.4, and from the
                    // fifth sample on all five slots are summed.
                    float sampleCount = Math.min(++SpeedStats.sampleCount, SpeedStats.window);
                    float sum = 0;
                    for(int k = 0; k < sampleCount; k++) {
                        sum += SpeedStats.recentSpeeds[k];
                    }
                    smoothedSpeed = sum / sampleCount;
                    if(smoothedSpeed > SpeedStats.maxSpeed) {
                        SpeedStats.maxSpeed = smoothedSpeed;
                    }
                    if(smoothedSpeed < SpeedStats.minSpeed) {
                        SpeedStats.minSpeed = smoothedSpeed;
                    }
                    // firstSpeed starts at -9, so only the first valid sample sets it.
                    if(SpeedStats.firstSpeed < 0) {
                        SpeedStats.firstSpeed = smoothedSpeed;
                    }
                }
                // find smallest and biggest altitude
                float newAltitude = cursor.getFloat(2);
                // Missing altitudes (below -998) keep the previous smoothedAltitude; valid ones
                // are scaled to the display unit and passed to AltitudeTracker, whose lastAltitude
                // is plotted.
                if(newAltitude < -998) {
                    // skip null altitude position
                    newAltitude = altitude;
                } else {
                    newAltitude = newAltitude * altitudeFactor;
                    AltitudeTracker.addAltitude(newAltitude);
                    smoothedAltitude = AltitudeTracker.lastAltitude;
                }

                // A row is plotted at its own time when it is the first, when interval is not
                // positive, or when it lies within one interval of the last plotted x; timeLabels
                // and both entry lists always grow together with the same x, offset from the range
                // start.
                if(pntCount == 0 || interval <= 0 || pntX + interval >= locTime) {
                    // new speed point
                    // use raw X value as time label, formatted by axis formatters
                    timeLabels.add(locTime - firstTime);
                    speedEntries.add(new Entry(locTime - firstTime, smoothedSpeed));
                    altitudeEntries.add(new Entry(locTime - firstTime, smoothedAltitude));
                    pntCount++;
                    pntX = locTime;
                } else {
                    // fill the gap with points every interval
                    while(pntX + interval < locTime) {
                        // Otherwise each pass adds one synthetic point on the grid, up to but not
                        // at the row's time, and the row itself is not plotted. With interval
                        // 2000, the last point at 10000 and this row at 17000, points go at 12000,
                        // 14000 and 16000.
                        pntX +=  interval;
                        timeLabels.add(pntX - firstTime);
                        float speedValue = 0;
                        float altValue = 0;
                        // Each synthetic point takes the values of the nearer row: in that example
                        // 12000 is 2000 from the previous row and 5000 from this one, so it gets
                        // the previous values, while 14000 and 16000 get this row's.
                        if(pntX - nextLocationTime < (locTime - pntX)) {
                            // nearer to the previous point, use its values
                            speedValue = speed;
                            altValue = altitude;
                        } else {
                            speedValue = smoothedSpeed;
                            altValue = smoothedAltitude;
                        }
                        speedEntries.add(new Entry(pntX - firstTime, speedValue));
                        altitudeEntries.add(new Entry(pntX - firstTime, altValue));
                        pntCount++;
                    }
                }
                // Saved after both branches so that gap filling and missing-value rows on the next
                // pass reuse this row's smoothed values.
                speed = smoothedSpeed;
                altitude = smoothedAltitude;
                nextLocationTime = locTime;
            }
            cursor.close();

            // Use the smoothed ranges for the Y axes
            maxAltitudeValue = AltitudeTracker.maxAltitude;
            minAltitudeValue = AltitudeTracker.minAltitude;

            maxSpeedValue = SpeedStats.maxSpeed;
            minSpeedValue = SpeedStats.minSpeed;

            // --- Speed chart ---
            LineDataSet set1 = new LineDataSet(speedEntries, String.format(getString(R.string.speed_axis), speedUnit));
            // Each chart draws its single data set against the left axis as a filled cubic Bezier
            // curve.
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(speedColor);
            set1.setCircleColor(speedColor);
            set1.setCircleRadius(1f);
            set1.setLineWidth(1f);
            set1.setFillAlpha(65);
            set1.setFillColor(speedColor);
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setDrawCircleHole(false);
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setDrawFilled(true);

            LineData data = new LineData(set1);
            data.setValueTextColor(Color.BLACK);
            data.setValueTextSize(9f);
            data.setValueFormatter(new DistanceAxisFormatter(this)); // Set formatter for displaying values on chart

            speedChart.setData(data);
            speedChart.invalidate();

            // --- Altitude chart ---
            LineDataSet altitudeSet = new LineDataSet(altitudeEntries, String.format(getString(R.string.altitude_axis), altitudeUnit));
            altitudeSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            altitudeSet.setColor(altitudeColor);
            altitudeSet.setCircleColor(altitudeColor);
            altitudeSet.setCircleRadius(1f);
            altitudeSet.setLineWidth(1f);
            altitudeSet.setFillAlpha(65);
            altitudeSet.setFillColor(altitudeColor);
            altitudeSet.setDrawCircleHole(false);
            altitudeSet.setHighLightColor(Color.rgb(244, 117, 117));
            altitudeSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            altitudeSet.setDrawFilled(true);

            LineData altitudeData = new LineData(altitudeSet);
            altitudeData.setValueTextColor(Color.BLACK);
            altitudeData.setValueTextSize(9f);
            altitudeData.setValueFormatter(new RoundedValueFormatter());

            altitudeChart.setData(altitudeData);
            altitudeChart.invalidate();
        } else {
            // The cursor may be non-null with zero rows, so it is closed here too.
            if (cursor != null) {
                cursor.close();
            }
            String msg = getString(R.string.no_speed);
            Snackbar.make(findViewById(R.id.container), msg, Snackbar.LENGTH_SHORT).show();
        }

        // --- Style speed chart ---
        Description description = new Description();
        // Styling runs whether or not data loaded; without rows the axis bounds keep the fields'
        // earlier values.
        description.setText("");
        speedChart.setDescription(description);
        speedChart.setTouchEnabled(true);
        speedChart.setDragDecelerationFrictionCoef(0.9f);
        speedChart.setDragEnabled(true);
        speedChart.setScaleEnabled(true);
        speedChart.setDrawGridBackground(false);
        speedChart.setHighlightPerDragEnabled(true);
        speedChart.setPinchZoom(false);
        speedChart.setDrawMarkers(true);
        ChartMarkerView speedMarker = new ChartMarkerView(this, true);
        speedChart.setMarker(speedMarker);

        speedChart.animateX(1000);
        Legend l = speedChart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(12f);

        XAxis xAxis = speedChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new KmAxisFormatter(this));

        YAxis leftAxis = speedChart.getAxisLeft();
        // The top gets 10% headroom over the largest smoothed speed, so 20 becomes 22; the bottom
        // sits at the smallest smoothed speed.
        leftAxis.setAxisMaximum(maxSpeedValue*1.1f);
        leftAxis.setAxisMinimum(minSpeedValue);
        leftAxis.setDrawGridLines(true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setValueFormatter(new SpeedAxisFormatter(this));

        // The right axis repeats the left axis's range so both label columns line up.
        YAxis rightAxis = speedChart.getAxisRight();
        rightAxis.setAxisMaximum(maxSpeedValue*1.1f);
        rightAxis.setAxisMinimum(minSpeedValue);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        Log.d("MyGLocations", "Speed:" + maxSpeedValue + ", " + minSpeedValue);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        rightAxis.setValueFormatter(new AltitudeAxisFormatter(this));

        // --- Style altitude chart ---
        Description altitudeDesc = new Description();
        altitudeDesc.setText("");
        altitudeChart.setDescription(altitudeDesc);
        altitudeChart.setDrawMarkers(true);
        ChartMarkerView altitudeMarker = new ChartMarkerView(this, false);
        altitudeChart.setMarker(altitudeMarker);

        altitudeChart.animateX(1500);
        altitudeChart.getLegend().setTextSize(12f);

        XAxis altXAxis = altitudeChart.getXAxis();
        altXAxis.setDrawGridLines(false);
        altXAxis.setDrawAxisLine(false);
        altXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        altXAxis.setValueFormatter(new DistanceKmAxisFormatter(this));

        // add some space to bottom and top
        float altitudeRange = maxAltitudeValue - minAltitudeValue;
        // The padding is an eighth of the span on each side: altitudes 100 to 180 give a span of
        // 80, padding 10 and an axis from 90 to 190. A flat profile gets zero padding.
        float padding = altitudeRange / 8.0f;

        YAxis altLeftAxis = altitudeChart.getAxisLeft();
        altLeftAxis.setTextColor(Color.BLACK);
        altLeftAxis.setAxisMaximum(maxAltitudeValue + padding);
        altLeftAxis.setAxisMinimum(minAltitudeValue - padding);
        altLeftAxis.setDrawGridLines(true);
        altLeftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);

        YAxis altRightAxis = altitudeChart.getAxisRight();
        altRightAxis.setTextColor(Color.BLACK);
        altRightAxis.setAxisMaximum(maxAltitudeValue + padding);
        altRightAxis.setAxisMinimum(minAltitudeValue - padding);
        altRightAxis.setDrawGridLines(false);
        altRightAxis.setDrawZeroLine(false);
        altRightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);

        Log.d("MyGLocations", "Altitude:" + maxAltitudeValue + ", " + minAltitudeValue);

        // This hint shows on every resume, after any no-data message.
        String msg = getString(R.string.message_chart_stretch);
        Snackbar.make(findViewById(R.id.container), msg, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public final void onStart() {
        super.onStart();
        Log.d("MyGLocations", "SpeedChart:onStart---");
    }

    /**
     * Calorie routes format the value as a pace, and values of 2 or below print as
     * formatPace(2.0f); other routes use whole or one-decimal formatting, chosen by isInt.
     */
    public final String formatValue(float value, boolean isInt) {
        String str;
        if(isCalorieRoute) {
            if(value > 2) {
                str = AppUtils.formatPace(value);
            } else {
                str = AppUtils.formatPace(2.0f);
            }
        } else {
            str = (isInt ? wholeNumberFormat : oneDecimalFormat).format(value);
        }
        return str;
    }

    /**
     * Format a speed value converted to the display unit:
     * - < 10: show two decimals
     * - 10-100: show one decimal
     * - >= 100: show no decimals
     */
    public final String formatSpeed(float speed) {
        // The precision thresholds test the unconverted speed while the printed number is
        // converted: with the mile factor 9.5 prints 5.90 and 12 prints 7.5 (7.456 rounded).
        float displaySpeed = speed * speedFactor;
        if (speed < 10) {
            return twoDecimalFormat.format(displaySpeed);
        } else if (speed < 100) {
            return oneDecimalFormat.format(displaySpeed);
        } else {
            return wholeNumberFormat.format(displaySpeed);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        Log.d("MyGLocations", "SpeedChart:onConfigurationChanged---");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so this activity contributes no menu entries.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up button closes the chart screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onValueSelected(Entry e, Highlight h) {
        Log.i("Entry selected", e.toString());
    }

    @Override
    public final void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    /**
     * Syncs gesture interactions (translate and scale) between two chart instances.
     */
    public static final class ChartGestureSyncListener implements OnChartGestureListener {
        /**
         * The source's touch matrix is read, and the target's horizontal viewport is overwritten
         * with it.
         */
        public final Chart sourceChart;
        public final Chart targetChart;

        public ChartGestureSyncListener(LineChart source, LineChart target) {
            this.sourceChart = source;
            this.targetChart = target;
        }

        /**
         * Copies only the horizontal scale and translation from the source's touch matrix into the
         * target's, keeping the target's vertical scale and offset; refresh with true redraws the
         * target. A target that isn't visible is left alone.
         */
        public final void syncViewport() {
            float[] sourceMatrix = new float[9];
            float[] targetMatrix = new float[9];
            sourceChart.getViewPortHandler().getMatrixTouch().getValues(sourceMatrix);
            if (targetChart.getVisibility() == View.VISIBLE) {
                Matrix targetMatrixObj = targetChart.getViewPortHandler().getMatrixTouch();
                targetMatrixObj.getValues(targetMatrix);
                targetMatrix[Matrix.MSCALE_X] = sourceMatrix[Matrix.MSCALE_X];
                targetMatrix[Matrix.MTRANS_X] = sourceMatrix[Matrix.MTRANS_X];
                targetMatrixObj.setValues(targetMatrix);
                targetChart.getViewPortHandler().refresh(targetMatrixObj, targetChart, true);
            }
        }

        /**
         * Only the translate and scale callbacks resync; the other gesture callbacks are empty.
         */
        @Override
        public final void onChartTranslate(MotionEvent me, float dX, float dY) {
            syncViewport();
        }

        @Override
        public final void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        }

        @Override
        public final void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        }

        @Override
        public final void onChartScale(MotionEvent me, float scaleX, float scaleY) {
            syncViewport();
        }

        @Override
        public final void onChartLongPressed(MotionEvent me) {
        }

        @Override
        public final void onChartDoubleTapped(MotionEvent me) {
        }

        @Override
        public final void onChartSingleTapped(MotionEvent me) {
        }

        @Override
        public final void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        }
    }

    /**
     * Forwards highlight selections from one chart to another.
     */
    public static final class HighlightSyncListener implements OnChartValueSelectedListener {
        /**
         * Chart that receives the mirrored highlight.
         */
        public final Chart chart;

        public HighlightSyncListener(LineChart target) {
            this.chart = target;
        }

        @Override
        public final void onValueSelected(Entry entry, Highlight h) {
            // false stops the target from calling its own listener, so the two linked charts don't
            // echo a selection back and forth; both data sets share the same x values, so the
            // Highlight lands on the matching point.
            chart.highlightValue(h, false);
        }

        @Override
        public final void onNothingSelected() {
            // Clearing the selection on one chart clears the other's highlight.
            chart.highlightValue(null);
        }
    }



    /** The moving average of the last few speed samples, and the extremes of the averages. */
    public static final class SpeedStats {
        /**
         * Static, so shared by every instance of the activity; onResume resets every field before
         * its loop.
         */
        public static int window;
        /**
         * Ring buffer holding the last window speeds in display units.
         */
        public static float[] recentSpeeds;
        public static int recentIndex;
        /**
         * Count of valid samples seen; it is capped at window when the average divides by it.
         */
        public static int sampleCount;
        public static float firstSpeed;
        /**
         * Extremes of the smoothed average, used as the speed axis range.
         */
        public static float maxSpeed;
        public static float minSpeed;
    }
}
