/*
 * Stand-in for the Google Maps SDK's MapsInitializer (play-services-maps). The real map is drawn
 * by the Google Play services app, which no registry serves; this stand-in keeps the public API
 * and only records that the SDK was initialised.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public enum Renderer { LEGACY, LATEST }

    private static Renderer renderer;

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context, Renderer preferredRenderer,
                                              OnMapsSdkInitializedCallback callback) {
        if (renderer == null) {
            renderer = preferredRenderer == null ? Renderer.LATEST : preferredRenderer;
        }
        if (callback != null) {
            callback.onMapsSdkInitialized(renderer);
        }
        return 0;
    }
}
