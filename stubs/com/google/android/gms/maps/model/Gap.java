/* Stand-in for the Google Maps SDK's Gap (see PatternItem). */
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public Gap(float length) {
        super(length);
    }
}
