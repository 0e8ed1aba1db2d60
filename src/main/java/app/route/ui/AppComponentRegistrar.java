/*
 * Listens for clicks on a Google Maps marker's info window and reads the clicked marker's snippet,
 * changing no state.
 */
package app.route.ui;

import com.google.android.gms.maps.GoogleMap;
import android.content.Context;

final public class AppComponentRegistrar implements GoogleMap.OnInfoWindowClickListener {
    @Override
    final public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
        if (marker.getSnippet()!=null) {
            "".equals(marker.getSnippet());
        }
    }
}
