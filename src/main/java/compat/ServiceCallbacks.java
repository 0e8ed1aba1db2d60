/*
 * Adapts one untyped target object to three roles: running a location settings check, recording an
 * error event, and deciding whether debug logging applies. Each method casts the target to the
 * type it needs. A caller must therefore build the instance with the target that matches the
 * method it will invoke, or the cast throws ClassCastException.
 */
package compat;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import api.ApiSpec;

import clients.BaseClient;
import clients.Checks;

import com.google.android.gms.location.LocationSettingsRequest;

import dispatch.TaggedCallback;

import handlers.ServiceHandler;

import location.LocationClient;
import location.LocationService;
import location.SettingsCallback;

import measurement.EventLogger;
import measurement.EventRecorder;
import measurement.LogSettings;

import remote.ClientCall;

import tasks.CompletionSource;

/**
 * Wraps a target object to run a location settings check, record error events
 * and tell whether debug logging applies.
 *
 */
public final class ServiceCallbacks implements ServiceHandler, ClientCall, EventLogger {

    /**
     * Holds whatever the constructor received; its runtime type decides which methods can run
     * without a ClassCastException.
     */
    public Object target;

    public ServiceCallbacks(Object target) {
        this.target = target;
    }

    public ServiceCallbacks(LogSettings settings) {
        this.target = settings;
    }

    @Override
    public final void checkLocationSettings(ApiSpec.Client client, Object task) {
        // The target must be the settings request, while the client and task arrive untyped and
        // are cast to the location client and completion source.
        LocationSettingsRequest locationSettingsRequest = (LocationSettingsRequest) this.target;
        BaseClient locationProvider = (LocationClient) client;
        CompletionSource completionListener = (CompletionSource) task;
        TaggedCallback callback = new TaggedCallback(16, completionListener);


        // Fails with this message before the service is contacted when the request is null.
        Checks.checkArgument("locationSettingsRequest can't be null nor empty.", locationSettingsRequest != null);
        SettingsCallback resultCallback = new SettingsCallback(callback);

        ((LocationService) locationProvider.getService()).checkSettings(locationSettingsRequest, resultCallback);
    }

    @Override
    public final void logEvent(String str, Bundle bundle) {
        // Only a null or empty name is accepted, because the recorded event name is fixed as _err
        // under origin auto.
        if (!TextUtils.isEmpty(str)) {
            throw new IllegalStateException("Unexpected call on client side");
        }

        Object current = this.target;
        EventRecorder recorder = (EventRecorder) current;
        // Dereferences host and clock so a missing one fails before the event is recorded; the
        // timestamp itself is read from the system clock.
        recorder.host.clock.getClass();
        ((EventRecorder) current).recordEvent("auto", "_err", bundle, true, true, System.currentTimeMillis());
    }

    // True only when no custom tag is set and the configured tag is loggable at DEBUG level.
    public final boolean shouldLog() {
        return TextUtils.isEmpty(((LogSettings) this.target).customTag) && Log.isLoggable(((LogSettings) this.target).getLogConfig().getTag(), 3);
    }
}
