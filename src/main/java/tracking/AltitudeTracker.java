package tracking;

/**
 * Altitude statistics of one track, kept in static fields that the track loaders of RouteDatabase
 * reset, feed and then copy into MyApp under the same names. Each altitude is smoothed as the
 * average of the last five samples; the extremes and the climb are taken from the smoothed
 * values:
 * lastLatitude = highest, lastLongitude = lowest, minLatitude = total ascent,
 * minLongitude = total descent, mapHeight = the last smoothed altitude (-999 while none came).
 */
public final class AltitudeTracker {
    public static float lastLatitude;
    public static float lastLongitude;
    public static float minLatitude;
    public static float minLongitude;
    public static float mapHeight;

    private static final float[] recentAltitudes = new float[5];
    private static int recentIndex;
    private static int sampleCount;

    static {
        reset();
    }

    private AltitudeTracker() {
    }

    public static void reset() {
        recentIndex = 0;
        sampleCount = 0;
        lastLatitude = -99999f;
        lastLongitude = 99999f;
        minLatitude = 0f;
        minLongitude = 0f;
        mapHeight = -999f;
    }

    public static void addAltitude(float altitude) {
        recentAltitudes[recentIndex] = altitude;
        recentIndex = (recentIndex + 1) % recentAltitudes.length;
        sampleCount++;
        int count = Math.min(sampleCount, recentAltitudes.length);
        float sum = 0f;
        for (int i = 0; i < count; i++) {
            sum += recentAltitudes[i];
        }
        float smoothed = sum / count;
        if (smoothed > lastLatitude) {
            lastLatitude = smoothed;
        }
        if (smoothed < lastLongitude) {
            lastLongitude = smoothed;
        }
        if (mapHeight > -998f) {
            if (smoothed > mapHeight) {
                minLatitude += smoothed - mapHeight;
            } else {
                minLongitude += mapHeight - smoothed;
            }
        }
        mapHeight = smoothed;
    }
}
