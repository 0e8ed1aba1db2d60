package app.ui;

import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.MyApp;

/**
 * c always returns null; only d builds a view.
 */
public final class MarkerInfoAdapter implements q5.a_2.a_3 {
    public final MainActivity activity;

    public MarkerInfoAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final View c(s5.c_2 marker) {
        return null;
    }

    // Builds the info window from the marker's title and snippet; none if both are empty.
    @Override
    public final View d(final s5.c_2 marker) {
        // Recorded before the empty check, so the marker is stored even when no window is shown.
        MyApp.locationCallbackHolder = marker;
        // 4 dp in pixels, e.g. 8 px at density 2.0.
        int padding = (int) (4.0f * activity.density);
        Uri imageUri = AppUtils.imageUri;
        String title = marker.c();
        String snippet = marker.b();
        // Null and empty count alike for both texts.
        if ((title == null || "".equals(title)) && (snippet == null || "".equals(snippet))) {
            return null;
        }
        LinearLayout linearLayout = new LinearLayout(activity.context);
        linearLayout.setOrientation(1);
        if (title != null && !"".equals(title)) {
            TextView textView = new TextView(activity.context);
            // Opaque black, bold, start-aligned title, capped at 240 dp wide (480 px at density
            // 2.0).
            textView.setTextColor(-16777216);
            textView.setGravity(8388611);
            textView.setTypeface(null, 1);
            textView.setText(title);
            textView.setMaxWidth((int) (240.0f * activity.density));
            if (Build.VERSION.SDK_INT >= 29) {
                androidx.appcompat.widget.u_2.c(textView);
            }
            // The bottom padding is 4 raw pixels, not scaled by density.
            textView.setPadding(padding, padding, padding, 4);
            linearLayout.addView(textView);
        }
        if (snippet != null && !"".equals(snippet)) {
            TextView textView2 = new TextView(activity.context);
            textView2.setTextColor(-7829368);
            textView2.setText(snippet);
            textView2.setPadding(padding, 0, padding, padding);
            linearLayout.addView(textView2);
            Log.i("MyGLocations", "Snippet:" + marker.b());
        }
        return linearLayout;
    }
}
