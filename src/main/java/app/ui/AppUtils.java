/*
 * Gathers static helpers shared by the app's screens: typed wrappers over the default
 * SharedPreferences, probes of the MediaStore images table, calendar boundaries, an ellipsoidal
 * distance computation, and text formatters for speed, pace, distance, duration and timestamps.
 * The formatters read the globals MyApp.distanceUnitValue and MyApp.showLatLng, so the same input
 * can print differently as those change. In distanceUnitValue, "2" selects miles, "3" selects
 * nautical miles in most formatters, and other values stay metric; formatDistance shows meters for
 * "3". The two check methods record in PREF_QUERY_PHOTO_ORIENTATION and PREF_QUERY_PHOTO_TIME
 * which photo columns can be queried. The photo-range queries filter on datetaken and the Camera
 * bucket.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.PhotoBean;
import com.google.android.gms.maps.model.LatLng;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public final class AppUtils {
    public static final int alertColor;
    public static final int defaultRouteColor;
    public static final float[] hueValues;
    public static final Uri imageUri;
    /**
     * The DecimalFormat fields are static, not final, and shared by every formatter. Each pattern
     * keeps at least one integer digit and the shown number of decimals, so 0.5 prints "0" under
     * integerFormat (half-even rounding) and "0.50" under twoDecimalFormat. Symbols come from the
     * default locale, so the decimal separator may be a comma.
     */
    public static DecimalFormat integerFormat;
    public static DecimalFormat oneDecimalFormat;
    public static final long releaseDate;
    public static final int routeColor;
    public static final int routeColorAlt;
    public static DecimalFormat sixDecimalFormat;
    public static DecimalFormat twoDecimalFormat;

    static {
        imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The month argument is 1-based because dateToMillis subtracts one, and the instant is
        // fixed in the default time zone when the class loads.
        releaseDate = dateToMillis(2023, 7, 7);
        routeColor = Color.argb(255, 58, 115, 226);
        alertColor = Color.argb(200, 220, 20, 20);
        routeColorAlt = Color.argb(255, 58, 115, 226);
        Color.argb(200, 220, 20, 20);
        defaultRouteColor = Color.argb(255, 58, 115, 226);
        hueValues = new float[]{0.0f, 120.0f, 240.0f, 300.0f, 180.0f};
        integerFormat = new DecimalFormat("##0");
        oneDecimalFormat = new DecimalFormat("##0.0");
        twoDecimalFormat = new DecimalFormat("##0.00");
        sixDecimalFormat = new DecimalFormat("##0.000000");
    }

    /**
     * Falls back to 150 when PREF_MAX_ACCURACY_VALUE has never been stored.
     */
    public static int getMaxAccuracy(Context context) {
        SharedPreferences a = PreferenceManager.getDefaultSharedPreferences(context);
        return a.getInt("PREF_MAX_ACCURACY_VALUE", 150);
    }

    public static String getStringPref(Context context, String preference, String defValue) {
        SharedPreferences a = PreferenceManager.getDefaultSharedPreferences(context);
        String string = a.getString(preference, defValue);
        return string;
    }

    /**
     * Every getter reads the same default preference file for the context. The boolean default is
     * false and the long default 0, while the string and int getters take the caller's default.
     */
    public static boolean getBooleanPref(Context context, String preference) {
        SharedPreferences a = PreferenceManager.getDefaultSharedPreferences(context);
        return a.getBoolean(preference, false);
    }

    /**
     * Unlike the other helpers, the int getter and setter take the value first and the context
     * second.
     */
    public static int getIntPref(int defaultValue, Context context, String preference) {
        SharedPreferences a = PreferenceManager.getDefaultSharedPreferences(context);
        return a.getInt(preference, defaultValue);
    }

    public static long getLongPref(Context context, String preference) {
        SharedPreferences a = PreferenceManager.getDefaultSharedPreferences(context);
        return a.getLong(preference, 0L);
    }

    public static void putIntPref(int number, Context context, String preference) {
        SharedPreferences a = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = a.edit();
        editor.putInt(preference, number);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after sees the new value.
        editor.apply();
    }

    public static void putLongPref(Context context, String preference, long number) {
        SharedPreferences a = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = a.edit();
        editor.putLong(preference, number);
        editor.apply();
    }

    public static void putStringPref(Context context, String preference, String value) {
        SharedPreferences a = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = a.edit();
        editor.putString(preference, value);
        editor.apply();
    }

    public static void putBooleanPref(Context context, String preference, boolean value) {
        SharedPreferences a = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = a.edit();
        editor.putBoolean(preference, value);
        editor.apply();
    }

    /**
     * Trims first, then maps both quote kinds to a backtick and each CR or LF to a space, so "
     * it's\n ok " becomes "it`s  ok" and "\r\n" becomes two spaces. A null argument throws
     * NullPointerException.
     */
    public static String sanitizeText(String text) {
        String text2 = text.trim();
        String text3 = text2.replace('\'', '`');
        String text4 = text3.replace('\"', '`');
        String text5 = text4.replace('\n', ' ');
        String it = text5.replace('\r', ' ');
        return it;
    }

    public static void checkOrientationField(Context context, ContentResolver contentResolver) {
        Log.d("MyGLocations", "Check ORIENTATION field---");
        // On API 29 and later the orientation column is taken as present, and the flag is set
        // without querying.
        if (Build.VERSION.SDK_INT >= 29) {
            putBooleanPref(context, "PREF_QUERY_PHOTO_ORIENTATION", true);
            return;
        }
        // The flag is cleared first, so any failed probe below (exception or null cursor) leaves
        // it false. It becomes true only after the two-row query naming the column succeeds.
        putBooleanPref(context, "PREF_QUERY_PHOTO_ORIENTATION", false);
        String[] testQueryFields = {"_id", "orientation"};
        Cursor locCursor;
        try {
            // The LIMIT rides in the sort-order string. A query the provider rejects, such as one
            // naming a missing column, throws IllegalArgumentException and is caught here.
            locCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, testQueryFields, null, null, "_id ASC limit 2");
        } catch (IllegalArgumentException e) {
            Log.e("MyGLocations", "java.lang.IllegalArgumentException-2", e);
            return;
        }
        if (locCursor == null) {
            Log.e("MyGLocations", "Return - cursor null");
            return;
        }
        locCursor.close();
        putBooleanPref(context, "PREF_QUERY_PHOTO_ORIENTATION", true);
        Log.d("MyGLocations", "End of exam field2---");
    }

    public static void checkDateTakenField(Context context, ContentResolver contentResolver) {
        Log.d("MyGLocations", "Check DATE_TAKEN field---");
        if (Build.VERSION.SDK_INT >= 29) {
            Log.d("MyGLocations", "dateTaken---");
            putStringPref(context, "PREF_QUERY_PHOTO_TIME", "datetaken");
            return;
        } else {
            // date_added is stored first as the fallback, so every early return below leaves it
            // selected.
            putStringPref(context, "PREF_QUERY_PHOTO_TIME", "date_added");
            String[] testQueryFields = {"_id", "datetaken"};
            Cursor locCursor;
            try {
                // Samples at most 100 rows in ascending datetaken order, so the smallest values,
                // including zero ones, are the ones examined.
                locCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, testQueryFields, null, null, "datetaken ASC limit 100");
            } catch (IllegalArgumentException e) {
                Log.e("MyGLocations", "java.lang.IllegalArgumentException-1", e);
                return;
            }
            if (locCursor == null) {
                Log.e("MyGLocations", "Return - cursor null");
                return;
            }
            // The cutoff is the first instant of the year 2000 in local time; a datetaken at or
            // before it is not counted.
            long year1999 = dateToMillis(2000, 1, 1);
            int count = locCursor.getCount();
            int idxDate = locCursor.getColumnIndexOrThrow("datetaken");
            int recordLimit2 = 0;
            // Count the sampled photos whose date taken looks plausible
            while (locCursor.moveToNext()) {
                if (locCursor.getLong(idxDate) > year1999) {
                    recordLimit2++;
                }
            }
            locCursor.close();
            // datetaken is chosen only when more than 80% of the sample passes. With 100 rows, 81
            // valid switches and 80 does not; an empty cursor gives 0 <= 0 and keeps date_added.
            if (recordLimit2 <= count * 0.8f) {
                Log.d("MyGLocations", "dateAdded---");
            } else {
                putStringPref(context, "PREF_QUERY_PHOTO_TIME", "datetaken");
                Log.d("MyGLocations", "dateTaken---");
            }
        }
        Log.d("MyGLocations", "End of exam field1---");
    }

    /**
     * Maps 2001 through 2008 to 0 through 7. Every other year also yields 0, so 2001 and
     * out-of-range years give the same index.
     */
    public static int yearIndex(int year) {
        return (year >= 2001 && year <= 2008) ? year - 2001 : 0;
    }

    /**
     * Calendar months are 0-based, hence the -1. Field 14 is Calendar.MILLISECOND, and it is
     * cleared because set(y, m, d, h, min, s) leaves the current milliseconds in place. The result
     * is in the default time zone.
     */
    public static long dateToMillis(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, 0, 0, 0);
        calendar.set(14, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * These are Calendar's field constants: 11 HOUR_OF_DAY, 12 MINUTE, 13 SECOND and 14
     * MILLISECOND. Zeroing them yields local midnight at the start of the current day.
     */
    public static long startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        return calendar.getTimeInMillis();
    }

    public static long startOfPreviousYear() {
        Calendar calendar = Calendar.getInstance();
        // Field 1 is YEAR, 2 is MONTH (0 = January) and 6 is DAY_OF_YEAR, so this steps back one
        // year and then moves to its first day at local midnight.
        calendar.set(1, calendar.get(1) - 1);
        calendar.set(2, 0);
        calendar.set(6, 1);
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        return calendar.getTimeInMillis();
    }

    public static long startOfMonth() {
        Calendar calendar = Calendar.getInstance();
        // Field 5 is DAY_OF_MONTH; the result is local midnight on the 1st of the current month.
        calendar.set(5, 1);
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        return calendar.getTimeInMillis();
    }

    public static long startOfYear() {
        Calendar calendar = Calendar.getInstance();
        // Same steps as startOfPreviousYear, without changing the year.
        calendar.set(2, 0);
        calendar.set(6, 1);
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        return calendar.getTimeInMillis();
    }

    public static boolean isNetworkAvailable(AppCompatActivity activity) {
        // "connectivity" is the Context service name for ConnectivityManager. The method is true
        // only when an active network exists and reports connected; isNetworkConnected runs the
        // same check on a manager the caller already holds.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService("connectivity");
        return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public static boolean isNetworkConnected(ConnectivityManager cm) {
        return (cm == null || cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()) ? false : true;
    }

    public static boolean isDeadlinePassed(Context context) {
        long deadline = PreferenceManager.getDefaultSharedPreferences(context).getLong("PREF_DEADLINE", 0L);
        // True only when now is past both the stored PREF_DEADLINE and releaseDate. A missing
        // deadline reads as 0, leaving releaseDate as the only condition.
        return System.currentTimeMillis() > deadline && System.currentTimeMillis() > releaseDate;
    }

    public static String formatSpeed(float speed, boolean formatShort, boolean unitIncluded) {
        // The input is treated as km/h: unit "2" scales by 0.621371 to miles per hour, "3" by
        // 0.5399568 to nautical miles per hour, and anything else is unchanged. A null
        // distanceUnitValue makes the String switch throw NullPointerException.
        String ch = MyApp.distanceUnitValue;
        String unit = "";
        switch (ch) {
            case "2":
                speed *= 0.621371f;
                if (unitIncluded) {
                    unit = formatShort ? "/mi" : "mph";
                }
                break;
            case "3":
                speed *= 0.5399568f;
                if (unitIncluded) {
                    unit = formatShort ? "/nm" : "nm/h";
                }
                break;
            default:
                speed *= 1.0f;
                if (unitIncluded) {
                    unit = formatShort ? "/km" : "km/h";
                }
                break;
        }
        DecimalFormat formatter;
        String value;
        // The long form picks decimals by magnitude: 7.5 gives "7.50", 42.37 gives "42.4" and
        // 123.6 gives "124". For example, 20 km/h with unit "2" becomes 12.427 and prints
        // "12.4mph".
        if (!formatShort) {
            if (speed < 10.0f) {
                formatter = twoDecimalFormat;
            } else if (speed < 100.0f) {
                formatter = oneDecimalFormat;
            } else {
                formatter = integerFormat;
            }
            value = formatter.format(speed);
        } else if (speed < 2.0f) {
            return "-";
        } else {
            value = formatPace(speed);
        }
        return value + unit;
    }

    /**
     * Under one second yields "-". Otherwise the value splits into whole hours, minutes and
     * seconds with two-digit padding and no day field: 3,723,000 ms gives 3723 s and "01:02:03",
     * and 100 hours print "100:00:00".
     */
    public static String formatDuration(long millis) {
        if (millis < 1000) {
            return "-";
        }
        long totalSeconds2 = millis / 1000;
        long totalMinutes = totalSeconds2 / 60;
        long totalHours = totalMinutes / 60;
        long minutesLong2 = totalMinutes - (60 * totalHours);
        String secondsStr = Long.toString(totalSeconds2 - (60 * totalMinutes));
        String secondsStr2 = secondsStr.length() < 2 ? "0" + secondsStr : secondsStr;
        String minutesStr = Long.toString(minutesLong2);
        String minutesStr2 = minutesStr.length() < 2 ? "0" + minutesStr : minutesStr;
        String hoursStr = Long.toString(totalHours);
        String hoursStr2 = hoursStr.length() < 2 ? "0" + hoursStr : hoursStr;
        return new StringBuilder().append(hoursStr2).append(":").append(minutesStr2).append(":").append(secondsStr2).toString();
    }

    /**
     * Same layout as formatDuration, but from whole seconds and without the "-" case: 3725 gives
     * "01:02:05" and 0 gives "00:00:00".
     */
    public static String formatHms(int secondsValue) {
        int minutes = (secondsValue % 3600) / 60;
        int seconds = (secondsValue % 3600) % 60;
        String hourStrPrefix = "0";
        String minutesStrPrefix = "0";
        String secondsStrPrefix = "0";
        hourStrPrefix = secondsValue / 3600 < 10 ? hourStrPrefix : "";
        if (minutes >= 10) {
            minutesStrPrefix = "";
        }
        if (seconds >= 10) {
            secondsStrPrefix = "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(hourStrPrefix).append(secondsValue / 3600).append(":").append(minutesStrPrefix).append(minutes).append(":").append(secondsStrPrefix).append(seconds);
        return sb.toString();
    }

    // Geodesic distance in meters on the ellipsoid (Vincenty's inverse formula)
    public static float distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        // 0.0174532… converts degrees to radians, and multiplying tan(latitude) by the ellipsoid's
        // 1 − f gives the reduced latitudes U1 and U2.
        double U1 = Math.atan(Math.tan(lat1 * 0.017453292519943295d) * 0.996647189328169d);
        double U2 = Math.atan(Math.tan(lat2 * 0.017453292519943295d) * 0.996647189328169d);
        double cosU1 = Math.cos(U1);
        double cosU2 = Math.cos(U2);
        double sinU1 = Math.sin(U1);
        double sinU2 = Math.sin(U2);
        double cosU1CosU2 = cosU1 * cosU2;
        double sinU1SinU2 = sinU1 * sinU2;
        double deltaLambda = 0.017453292519943295d * lng2 - lng1 * 0.017453292519943295d;
        double lambda = deltaLambda;
        int i = 0;
        double A = 0.0d;
        double sigma = 0.0d;
        double deltaSigma = 0.0d;
        // Iterates λ until its relative change drops below 1e-12 or 20 passes have run. Either
        // way, A, σ and Δσ from the last pass are used.
        while (i < 20) {
            double cosLambda = Math.cos(lambda);
            double sinLambda = Math.sin(lambda);
            double term1 = cosU2 * sinLambda;
            double term2 = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda;
            double sinSigma = Math.sqrt(term2 * term2 + term1 * term1);
            double cosSigma = cosLambda * cosU1CosU2 + sinU1SinU2;
            sigma = Math.atan2(sinSigma, cosSigma);
            double sinAlpha;
            // sinσ is 0 for example when both points coincide; α is then taken as 0 so nothing is
            // divided by zero.
            if (sinSigma == 0.0d) {
                sinAlpha = 0.0d;
            } else {
                sinAlpha = sinLambda * cosU1CosU2 / sinSigma;
            }
            double cosSqAlpha = 1.0d - sinAlpha * sinAlpha;
            double cos2SigmaM;
            // cos²α is 0 for lines along the equator, where the formula sets cos2σm to 0.
            if (cosSqAlpha == 0.0d) {
                cos2SigmaM = 0.0d;
            } else {
                cos2SigmaM = cosSigma - sinU1SinU2 * 2.0d / cosSqAlpha;
            }
            double uSquared = 0.006739496756586903d * cosSqAlpha;
            A = (((320.0d - 175.0d * uSquared) * uSquared + -768.0d) * uSquared + 4096.0d) * (uSquared / 16384.0d) + 1.0d;
            double B = (((74.0d - 47.0d * uSquared) * uSquared + -128.0d) * uSquared + 256.0d) * (uSquared / 1024.0d);
            double C = ((4.0d - cosSqAlpha * 3.0d) * 0.0033528106718309896d + 4.0d) * (0.00020955066698943685d * cosSqAlpha);
            double cos2SigmaMSq = cos2SigmaM * cos2SigmaM;
            deltaSigma = (((cos2SigmaMSq * 2.0d + -1.0d) * cosSigma - (cos2SigmaMSq * 4.0d + -3.0d) * ((sinSigma * 4.0d * sinSigma + -3.0d) * (B / 6.0d * cos2SigmaM)))
                    * (B / 4.0d) + cos2SigmaM) * (B * sinSigma);
            double lambdaNext = (((2.0d * cos2SigmaM * cos2SigmaM + -1.0d) * (C * cosSigma) + cos2SigmaM) * (sinSigma * C) + sigma)
                    * ((1.0d - C) * 0.0033528106718309896d * sinAlpha) + deltaLambda;
            if (Math.abs((lambdaNext - lambda) / lambdaNext) < 1.0E-12d) {
                break;
            }
            i++;
            lambda = lambdaNext;
        }
        // The distance is b·A·(σ − Δσ), with 6356752.3142 as the semi-minor axis b. The float cast
        // keeps about seven significant digits, so near 10,000 km the resolution is about one
        // meter.
        return (float) (6356752.3142d * A * (sigma - deltaSigma));
    }

    public static String formatDistance(float meter, boolean unitIncluded) {
        String str;
        // A value whose magnitude is exactly 9999 prints "-".
        if (Math.abs(meter) == 9999.0f) {
            return "-";
        }
        StringBuilder sb = new StringBuilder();
        // Only unit "2" converts to feet; every other unit, including "3", prints whole meters.
        // For example, 100 m gives "328ft" or "100m".
        if ("2".equals(MyApp.distanceUnitValue)) {
            DecimalFormat decimalFormat = integerFormat;
            String format = decimalFormat.format((double) (meter * 3.28084f));
            if (unitIncluded) {
                str = "ft";
            } else {
                str = "";
            }
            sb.append(format).append(str);
        } else {
            DecimalFormat decimalFormat2 = integerFormat;
            String format2 = decimalFormat2.format((double) meter);
            if (unitIncluded) {
                str = "m";
            } else {
                str = "";
            }
            sb.append(format2).append(str);
        }
        return sb.toString();
    }

    // Pads the Android ID to 16 characters
    @Deprecated
    public static String getDeviceId(Context context) {
        // Appending sixteen zeros and then cutting to 16 pads short IDs and truncates long ones. A
        // null ID becomes "NULL" plus twelve zeros after upper-casing.
        return (Settings.Secure.getString(context.getContentResolver(), "android_id") + "0000000000000000")
                .substring(0, 16).toUpperCase(Locale.US);
    }

    /**
     * Switches from two decimals to one at 10 of the chosen unit (16093.4 m is 10 mi, 18520 m is
     * 10 nm); metric shows whole meters below 1 km. For example, 5432 m prints "5.43km", or
     * "3.38mi" for unit "2".
     */
    public static String formatDistanceShort(float meter) {
        String ch = MyApp.distanceUnitValue;
        if (ch.equals("2")) {
            if (meter < 16093.4f) {
                return twoDecimalFormat.format((double) (meter / 1000.0f * 0.621371f)) + "mi";
            }
            return oneDecimalFormat.format((double) (meter / 1000.0f * 0.621371f)) + "mi";
        } else if (ch.equals("3")) {
            if (meter < 18520.0f) {
                return twoDecimalFormat.format((double) (meter / 1000.0f * 0.5399568f)) + "nm";
            }
            return oneDecimalFormat.format((double) (meter / 1000.0f * 0.5399568f)) + "nm";
        }
        if (meter < 1000.0f) {
            return integerFormat.format((double) meter) + "m";
        } else if (meter < 10000.0f) {
            return twoDecimalFormat.format((double) (meter / 1000.0f)) + "km";
        } else {
            return oneDecimalFormat.format((double) (meter / 1000.0f)) + "km";
        }
    }

    /**
     * Speed is in distance units per hour, and 3600 / speed, truncated, gives seconds per unit. 12
     * gives 300 and "5'00"", 13 gives 276 and "4'36"", and 90 gives 40 and "40"" with no minute
     * part. Speeds below 1 return "-".
     */
    public static String formatPace(float speed) {
        if (speed < 1.0f) {
            return "-";
        }
        String paceMins;
        String paceSecs;
        int seconds_in_hour = 3600;
        int secondsPerKilometer = (int) (seconds_in_hour / speed);
        if (secondsPerKilometer / 60 == 0) {
            paceSecs = String.valueOf(secondsPerKilometer % 60);
            return paceSecs + "\"";
        }
        paceMins = String.valueOf(secondsPerKilometer / 60);
        paceSecs = String.valueOf(secondsPerKilometer % 60);
        if (secondsPerKilometer % 60 < 10) {
            StringBuilder sb = new StringBuilder();
            sb.append("0").append(paceSecs);
            paceSecs = sb.toString();
        }
        return paceMins + "'" + paceSecs + "\"";
    }

    public static String formatLatLng(double lat, double lng) {
        // Coordinates are appended only while showLatLng is set; otherwise the result is an
        // empty string.
        if (MyApp.showLatLng) {
            StringBuilder sb = new StringBuilder();
            sb.append("\n").append("lat/lng: ");
            sb.append(sixDecimalFormat.format(lat) + "/" + sixDecimalFormat.format(lng));
            return sb.toString();
        }
        return "";
    }

    /**
     * Same output as formatLatLng, but read from a LatLng; the leading newline places the
     * coordinates on their own line when appended.
     */
    public static String formatLatLngInfo(LatLng location) {
        if (MyApp.showLatLng) {
            StringBuilder sb = new StringBuilder();
            sb.append("\n").append("lat/lng: ");
            sb.append(sixDecimalFormat.format(location.latitude) + "/" + sixDecimalFormat.format(location.longitude));
            return sb.toString();
        }
        return "";
    }

    /**
     * Timestamp.toString gives local "yyyy-mm-dd hh:mm:ss.f…" with at least one fractional digit,
     * so it is at least 21 characters long. Capping the prefix at 21 keeps substring in range, 0
     * returns the full text, and 16 ends at the minutes.
     */
    public static String formatTimestampPrefix(int lengthOfPrefix, long timestampInMillis) {
        String stringTimestamp;
        if (lengthOfPrefix == 0) {
            stringTimestamp = new Timestamp(timestampInMillis).toString();
        } else {
            int idx = lengthOfPrefix > 21 ? 21 : lengthOfPrefix;
            stringTimestamp = new Timestamp(timestampInMillis).toString().substring(0, idx);
        }
        return stringTimestamp;
    }

    public static String formatTimestamp(long timestampInMillis, int prefixlen, String dateLabel) {
        String stringTimestamp;
        String todayStr = "";
        // Compares the first 10 characters (the date) with today and with the instant 24 hours
        // earlier. The same day drops the date and the following space, leaving "hh:mm" for
        // prefixlen 16. The previous day puts dateLabel before that time. The same year (first 5
        // characters) drops only the year, and anything else keeps the full prefix.
        if (prefixlen >= 12) {
            long now = System.currentTimeMillis();
            todayStr = new Timestamp(now).toString().substring(0, prefixlen);
            String yesterdayStr = new Timestamp(now - 86400000).toString().substring(0, prefixlen);
            String timeStr = new Timestamp(timestampInMillis).toString().substring(0, prefixlen);
            String datePart = todayStr.substring(0, 10);
            String timePart = timeStr.substring(0, 10);
            if (datePart.equals(timePart)) {
                stringTimestamp = timeStr.substring(11, prefixlen);
            } else {
                String datePart2 = yesterdayStr.substring(0, 10);
                String timePart2 = timeStr.substring(0, 10);
                if (datePart2.equals(timePart2)) {
                    String result = dateLabel + timeStr.substring(11, prefixlen);
                    return result;
                }
                String datePart3 = todayStr.substring(0, 5);
                String timePart3 = timeStr.substring(0, 5);
                if (datePart3.equals(timePart3)) {
                    stringTimestamp = timeStr.substring(5, prefixlen);
                } else {
                    stringTimestamp = timeStr;
                }
            }
        } else {
            // Unlike formatTimestampPrefix there is no cap here, so a prefixlen beyond the
            // Timestamp text length throws StringIndexOutOfBoundsException.
            stringTimestamp = new Timestamp(timestampInMillis).toString().substring(0, prefixlen);
        }
        return stringTimestamp;
    }

    public static int countPhotosInRange(ContentResolver cr, long timeStartInMillis, long timeEndInMillis) {
        // Matches datetaken in the half-open range [start, end), restricted to the bucket named
        // Camera; a null cursor counts as 0.
        String selection = " datetaken>= " + timeStartInMillis + " and datetaken< " + timeEndInMillis;
        Cursor locCursor = cr.query(imageUri, new String[]{"_id", "_data"}, selection + " and bucket_display_name='Camera' ", null, null);
        if (locCursor == null) {
            return 0;
        }
        int recordsCount = locCursor.getCount();
        locCursor.close();
        return recordsCount;
    }

    public static ArrayList<PhotoBean> queryPhotosInRange(ContentResolver cr, long timeStartInMillis, long timeEndInMillis) {
        ArrayList<PhotoBean> list = new ArrayList<>();
        String[] projection = {"_id", "datetaken", "_data", "orientation"};
        String selection = " datetaken>= " + timeStartInMillis + " and datetaken< " + timeEndInMillis;
        // Same filter as countPhotosInRange, oldest first. Each row becomes a PhotoBean with two
        // 0.0 doubles, and a null cursor returns the empty list.
        Cursor locCursor = cr.query(imageUri, projection, selection + " and bucket_display_name='Camera' ", null, " datetaken ASC");
        if (locCursor == null) {
            return list;
        }
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a column,
        // orientation included.
        int idxData = locCursor.getColumnIndexOrThrow("_data");
        int idxDatetaken = locCursor.getColumnIndexOrThrow("datetaken");
        int idxId = locCursor.getColumnIndexOrThrow("_id");
        int idxOrientation = locCursor.getColumnIndexOrThrow("orientation");
        while (locCursor.moveToNext()) {
            long id = locCursor.getLong(idxId);
            int orientation = locCursor.getInt(idxOrientation);
            PhotoBean locPhoto = new PhotoBean(id, orientation, 0.0d, 0.0d, locCursor.getString(idxData), locCursor.getLong(idxDatetaken));
            list.add(locPhoto);
        }
        locCursor.close();
        return list;
    }

    public static String buildLocationInfo(Context context, float speed, int accuracy, LatLng pos) {
        String speedStr;
        // Unlike formatSpeed, speed here is in m/s: ×3.6 gives km/h, then the mile or nautical
        // factor applies. 10 m/s prints "36.0km/h, " or "22.4mi/h, ", and speeds at or below 0.01
        // leave this part empty.
        if (speed > 0.01f) {
            if (MyApp.distanceUnitValue.equals("2")) {
                speedStr = oneDecimalFormat.format(((double) speed) * 3.6d * 0.6213709712028503d) + "mi/h, ";
            } else if (MyApp.distanceUnitValue.equals("3")) {
                speedStr = oneDecimalFormat.format(((double) speed) * 3.6d * 0.53995680809021d) + "nm/h, ";
            } else {
                speedStr = oneDecimalFormat.format(((double) speed) * 3.6d) + "km/h, ";
            }
        } else {
            speedStr = "";
        }
        if (MyApp.showLatLng) {
            // Coordinates are included only while showLatLng is set.
            String xData = context.getString(R.string.message_location_info2, speedStr, Integer.valueOf(accuracy), sixDecimalFormat.format(pos.latitude), sixDecimalFormat.format(pos.longitude));
            return xData;
        }
        // Without coordinates, only the speed text and accuracy fill message_location_info1.
        String string = context.getString(R.string.message_location_info1, speedStr, Integer.valueOf(accuracy));
        return string;
    }
}
