/* Stand-in for the Google Maps SDK's PatternItem (see PolylineOptions.pattern). */
package com.google.android.gms.maps.model;

public class PatternItem {
    public final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
