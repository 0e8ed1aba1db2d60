/*
 * Receives the outcome of an HTTP address query and reports it to the host GroupRouteClient's
 * handler. Any failure sends message 199. A successful response sends message 124 carrying the
 * whole response body as a string. If the host has no handler, the outcome is dropped.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

public final class AddressQueryCallback implements okhttp3.Callback {
    public final GroupRouteClient host;

    public AddressQueryCallback(GroupRouteClient host) {
        this.host = host;
    }

    @Override
    public final void onFailure(okhttp3.Call call, IOException e) {
        Log.e("MyGLocations", "Failed to query address ---");
        Handler handler = host.handler;
        if (handler != null) {
            handler.sendEmptyMessage(199);
        }
    }

    @Override
    public final void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        // Unsuccessful responses are reported as a failure.
        if (!response.isSuccessful()) {
            // The body is never read on this path, so the response is closed here before the
            // failure is reported.
            response.close();
            onFailure(call, new IOException("Unexpected code " + response));
            return;
        }
        // string() reads the whole body into memory and closes it.
        String body = response.body().string();
        Handler handler = host.handler;
        if (handler != null) {
            Message obtainMessage = handler.obtainMessage(124, body);
            host.handler.sendMessage(obtainMessage);
        }
    }
}
