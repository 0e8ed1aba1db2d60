package tracking;

/**
 * Altitude statistics of one track, kept in static fields: the track loaders of RouteDatabase
 * reset and feed them and copy the results into MyApp, and RouteTracker goes on feeding them as
 * live fixes come in. Each altitude is smoothed as the average of the last five samples; the
 * extremes, the climb and the last value are taken from the smoothed values. firstAltitude is
 * below -99998 and lastAltitude is -999 while no altitude came.
 */
public final class AltitudeTracker {
    public static final float[] recentAltitudes = new float[5];
    public static int recentIndex;
    public static int sampleCount;
    public static float maxAltitude;
    public static float minAltitude;
    public static float firstAltitude;
    public static float lastAltitude;
    public static float totalAscent;
    public static float totalDescent;

    static {
        reset();
    }

    private AltitudeTracker() {
    }

    public static void reset() {
        recentIndex = 0;
        sampleCount = 0;
        maxAltitude = -99999f;
        minAltitude = 99999f;
        firstAltitude = -99999f;
        lastAltitude = -999f;
        totalAscent = 0f;
        totalDescent = 0f;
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
        if (smoothed > maxAltitude) {
            maxAltitude = smoothed;
        }
        if (smoothed < minAltitude) {
            minAltitude = smoothed;
        }
        if (firstAltitude < -99998f) {
            firstAltitude = smoothed;
        }
        if (lastAltitude > -998f) {
            if (smoothed > lastAltitude) {
                totalAscent += smoothed - lastAltitude;
            } else {
                totalDescent += lastAltitude - smoothed;
            }
        }
        lastAltitude = smoothed;
    }
}
