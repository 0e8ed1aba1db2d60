/* Stand-in for the Google Maps SDK's Dash (see PatternItem). */
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public Dash(float length) {
        super(length);
    }
}
