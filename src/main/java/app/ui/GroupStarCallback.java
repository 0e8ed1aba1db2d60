/*
 * Callback for a star upload that reports only network failures, as message 199 to the client's
 * current handler. A successful reply sends nothing.
 */
package app.ui;

import android.util.Log;

import java.io.IOException;

public final class GroupStarCallback implements okhttp3.Callback {
    public final GroupRouteClient client;

    public GroupStarCallback(GroupRouteClient client) {
        this.client = client;
    }

    @Override
    public final void onFailure(okhttp3.Call call, IOException e) {
        Log.e("MyGLocations", "Failed to upload group route star  ------");
        if (client.handler != null) {
            client.handler.sendEmptyMessage(199);
        }
    }

    @Override
    public final void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        try {
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
        } finally {
            // Runs on both paths, so the body is released even when a non-success status throws.
            // That exception leaves onResponse instead of reaching onFailure.
            response.body().close();
        }
    }
}
