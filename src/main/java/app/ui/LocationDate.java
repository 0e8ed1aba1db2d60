/*
 * Holds one recorded day for the date list: its date text, a timestamp, a photo count, a selection
 * state, and the day's start in epoch milliseconds parsed from the date.
 */
package app.ui;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class LocationDate {
    /**
     * SimpleDateFormat is not thread-safe, and this single instance is shared by every
     * LocationDate.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public String date;
    public long timestamp;
    public int photoCount;
    public int state;
    public long dayStart;

    public LocationDate(long timestamp, String date) {
        this.date = date;
        this.timestamp = timestamp;
        this.photoCount = 0;
        this.state = 0;
        this.dayStart = 0L;
        try {
            // Parsed in the default time zone. If parsing fails, dayStart stays 0 and the error is
            // only logged.
            this.dayStart = dateFormat.parse(date).getTime();
        } catch (Exception e) {
            Log.e("MyGLocations", "LocationDate Exception:", e);
        }
    }
}
