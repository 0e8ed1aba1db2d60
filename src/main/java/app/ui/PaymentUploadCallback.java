/*
 * OkHttp callback for a payment upload. A network failure is reported to the client's handler as
 * message 199; otherwise the callback only checks the response status and releases the body.
 */
package app.ui;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class PaymentUploadCallback implements Callback {
    public final GroupRouteClient holder;

    @Override
    public final void onFailure(Call call, IOException e) {
        Log.e("MyGLocations", "Failed to upload payment ---");
        final Handler handler = this.holder.handler;
        // The handler may be null, in which case a failure is only logged.
        if (handler != null) {
            handler.sendEmptyMessage(199);
        }
    }

    public PaymentUploadCallback(GroupRouteClient holder) {
        this.holder = holder;
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        try {
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
        } finally {
            // The body is closed in finally, so the connection is released even when a non-2xx
            // status throws.
            response.body().close();
        }
    }
}
