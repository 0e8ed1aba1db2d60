/*
 * Supplies info-window contents for MainActivity's map markers. getInfoWindow returns null, so the
 * map keeps its default frame and asks getInfoContents for the inside. getInfoContents builds a
 * vertical layout with a bold black title and a gray snippet, adding each only when it is
 * non-empty and sizing them by the activity's screen density. Each call also stores the marker in
 * MyApp.locationCallbackHolder.
 */
package app.ui;

import com.google.android.gms.maps.GoogleMap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.MyApp;

public final class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
    public final MainActivity activity;

    public MarkerInfoAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
        return null;
    }

    // Builds the info window from the marker's title and snippet; none if both are empty.
    @Override
    public final View getInfoContents(final com.google.android.gms.maps.model.Marker marker) {
        MyApp.locationCallbackHolder = marker;
        // This is 4 dp in pixels; for example, a density of 2.0 gives 8 px of padding.
        int padding = (int) (4.0f * activity.density);
        Uri imageUri = AppUtils.imageUri;
        String title = marker.getTitle();
        String snippet = marker.getSnippet();
        if ((title == null || "".equals(title)) && (snippet == null || "".equals(snippet))) {
            return null;
        }
        LinearLayout linearLayout = new LinearLayout(activity.context);
        // 1 is LinearLayout.VERTICAL, so the title sits above the snippet.
        linearLayout.setOrientation(1);
        if (title != null && !"".equals(title)) {
            TextView textView = new TextView(activity.context);
            // -16777216 is Color.BLACK.
            textView.setTextColor(-16777216);
            // 8388611 is Gravity.START, and typeface style 1 is bold.
            textView.setGravity(8388611);
            textView.setTypeface(null, 1);
            textView.setText(title);
            // The title wraps at 240 dp, which is 480 px at a density of 2.0.
            textView.setMaxWidth((int) (240.0f * activity.density));
            // The bottom padding is a fixed 4 px, not scaled by density.
            textView.setPadding(padding, padding, padding, 4);
            linearLayout.addView(textView);
        }
        if (snippet != null && !"".equals(snippet)) {
            TextView textView2 = new TextView(activity.context);
            // -7829368 is Color.GRAY.
            textView2.setTextColor(-7829368);
            textView2.setText(snippet);
            textView2.setPadding(padding, 0, padding, padding);
            linearLayout.addView(textView2);
            Log.i("MyGLocations", "Snippet:" + marker.getSnippet());
        }
        return linearLayout;
    }
}
