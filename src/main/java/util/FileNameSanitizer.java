package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Route names made safe for file names, and the ISO-8601 times that GPX and KML files carry.
 * Times are written in UTC with milliseconds ("2024-05-01T08:30:00.000Z"), so that two written
 * times sort as text in time order.
 */
public final class FileNameSanitizer {
    private static final Pattern ISO_TIME = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})[T ](\\d{2}:\\d{2}:\\d{2})(\\.\\d+)?(Z|[+-]\\d{2}:?\\d{2})?");

    private FileNameSanitizer() {
    }

    /** Replaces the characters that file systems refuse, and trims the name. */
    public static String sanitize(String name) {
        if (name == null) {
            return "";
        }
        return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_").trim();
    }

    public static String toFileName(String routeName) {
        return sanitize(routeName);
    }

    public static String formatTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * Reads an ISO-8601 time such as "2024-05-01T08:30:00Z", "2024-05-01T08:30:00.5+02:00" or one
     * with no zone (taken as UTC).
     */
    public static long parseTime(String text) {
        if (text == null) {
            throw new IllegalArgumentException("no time");
        }
        Matcher m = ISO_TIME.matcher(text.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("Invalid time: " + text);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long millis;
        try {
            millis = format.parse(m.group(1) + " " + m.group(2)).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid time: " + text, e);
        }
        if (m.group(3) != null) {
            String fraction = (m.group(3).substring(1) + "00").substring(0, 3);
            millis += Integer.parseInt(fraction);
        }
        String zone = m.group(4);
        if (zone != null && !"Z".equals(zone)) {
            String digits = zone.replace(":", "");
            int offsetMinutes = Integer.parseInt(digits.substring(1, 3)) * 60 + Integer.parseInt(digits.substring(3, 5));
            millis -= (zone.charAt(0) == '-' ? -1L : 1L) * offsetMinutes * 60000L;
        }
        return millis;
    }
}
