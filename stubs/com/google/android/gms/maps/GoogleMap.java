/*
 * Stand-in for the Google Maps SDK's GoogleMap (play-services-maps). It keeps the map's state
 * (type, camera, the shapes added) in memory and shows it in a plain view: no tiles are drawn.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    final View view;
    private int mapType = MAP_TYPE_NORMAL;

    GoogleMap(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.rgb(229, 227, 223));
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }
}
