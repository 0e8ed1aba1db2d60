package app.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

/**
 * Posts the raw body string as message 124; nothing is parsed here.
 */
public final class AddressQueryCallback implements v9.f {
    public final HandlerHost host;

    public AddressQueryCallback(HandlerHost host) {
        this.host = host;
    }

    @Override
    public final void onFailure(v9.e_2 call, IOException e) {
        Log.e("MyGLocations", "Failed to query address ---");
        Handler handler = host.handler;
        if (handler != null) {
            handler.sendEmptyMessage(199);
        }
    }

    @Override
    public final void onResponse(v9.e_2 call, v9.b0 response) throws IOException {
        // Unsuccessful responses throw, so the handler gets neither 124 nor 199.
        if (!response.c()) {
            throw new IOException("Unexpected code " + response);
        }
        String body = response.C.e();
        Handler handler = host.handler;
        // With no handler the body is read and then discarded.
        if (handler != null) {
            Message obtainMessage = handler.obtainMessage(124, body);
            host.handler.sendMessage(obtainMessage);
        }
    }
}
