/* Stand-in for the Google Maps SDK's Marker (see MapsInitializer): a marker shown on a GoogleMap. */
package com.google.android.gms.maps.model;

public class Marker {
}
