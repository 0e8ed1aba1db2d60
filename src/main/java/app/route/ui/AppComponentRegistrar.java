package app.route.ui;

import com.google.android.gms.maps.GoogleMap;
import android.content.Context;

final public class AppComponentRegistrar implements GoogleMap.OnInfoWindowClickListener, v7.d_2 {
    @Override
    final public Object b(v7.v_2 container) {
        //builds the component from the container's dependencies
        return new y7.e_2(
                container.a(Context.class),
                container.a(q7.d_2.class).c(),
                container.j(y7.f.class),
                container.e(f8.g_2.class));
    }

    @Override
    final public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
        if (marker.getSnippet()!=null) {
            "".equals(marker.getSnippet());
        }
    }
}
