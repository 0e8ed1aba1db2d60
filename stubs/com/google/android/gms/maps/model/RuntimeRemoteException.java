/* Stand-in for the Google Maps SDK's RuntimeRemoteException (see MapsInitializer). */
package com.google.android.gms.maps.model;

public final class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(Exception cause) {
        super(cause);
    }
}
