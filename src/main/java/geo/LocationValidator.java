package geo;

import android.location.Location;

/** Checks that an imported point is a place on Earth. */
public final class LocationValidator {
    private LocationValidator() {
    }

    public static boolean isValid(Location location) {
        return location != null
                && Math.abs(location.getLatitude()) <= 90.0
                && Math.abs(location.getLongitude()) <= 180.0;
    }
}
