package gpx;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Helpers for writing GPX. Locale.US keeps '.' as the decimal separator.
 */
public final class GpxFormat {

    /** Format with one fraction digit */
    public static final NumberFormat shortFormat = NumberFormat.getInstance(Locale.US);

    /** Format for latitude and longitude */
    public static final NumberFormat coordFormat =
        NumberFormat.getInstance(Locale.US);

    /** A wrapper for printing text in CDATA, escaping the CDATA terminator */
    public static String wrapCdata(String text) {
        // null gives an empty string, not an empty CDATA section.
        if (text == null) {
            return "";
        }
        // Each "]]>" is split across two CDATA sections, e.g. "a]]>b" becomes
        // "<![CDATA[a]]]]><![CDATA[>b]]>", which reads back as "a]]>b".
        return "<![CDATA[" + text.replaceAll("]]>", "]]]]><![CDATA[>") + "]]>";
    }

    /** Output writer */
    public PrintWriter writer;

    /** @return XML formatted latitude and longitude for a wpt or trkpt */
    public static String latLonAttributes(double lat, double lon) {
        double[] coords = {lat, lon};
        return "lat=\"" + coordFormat.format(coords[0]) +
            "\" lon=\"" + coordFormat.format(coords[1]) + "\"";
    }

    static {
        // This block runs after the field initializers above it, so both formats exist here.
        // shortFormat gives e.g. 3.14 as "3.1".
        shortFormat.setMaximumFractionDigits(1);
        shortFormat.setGroupingUsed(false);
        // At most six fraction digits, e.g. 12.3456789 is written "12.345679".
        coordFormat.setMaximumFractionDigits(6);
        // Three integer digits cover ±180. Longer integer parts would lose their leading digits.
        coordFormat.setMaximumIntegerDigits(3);
        coordFormat.setGroupingUsed(false);
    }
}
