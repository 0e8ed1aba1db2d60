/*
 * Builds map marker info windows as a vertical stack of a bold black title over a grey snippet, so
 * snippets can span several lines. The map keeps its default frame and asks this adapter only for
 * the contents.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.GoogleMap;

/**
 * Custom info window in order to use multi-line Snippet.
 */
public final class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    public final Context context;

    public MarkerInfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame and makes the map call getInfoContents.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        final String title = marker.getTitle();
        final String snippet = marker.getSnippet();
        // With both title and snippet null or empty, returning null lets the map use its default
        // contents.
        if ((title == null || "".equals(title)) && (snippet == null || "".equals(snippet))) {
            return null;
        }

        LinearLayout info = new LinearLayout(context);
        info.setOrientation(LinearLayout.VERTICAL);

        // Each part is added only when it is non-empty, so a marker with only a snippet shows just
        // the grey text.
        if (title != null && !"".equals(title)) {
            TextView titleTv = new TextView(context);
            titleTv.setTextColor(Color.BLACK);
            titleTv.setTypeface(null, Typeface.BOLD);
            titleTv.setText(title);
            info.addView(titleTv);
        }
        if (snippet != null && !"".equals(snippet)) {
            TextView snippetTv = new TextView(context);
            snippetTv.setTextColor(Color.GRAY);
            snippetTv.setText(snippet);
            info.addView(snippetTv);
        }
        // Returning the view containing InfoWindow contents
        return info;
    }
}
