/*
 * Handles the reply to a group route review upload by posting to the client's current handler. It
 * posts message 86 with the parsed ResponseBean on success, 199 on a network error or HTTP
 * failure, and 198 when the body does not parse.
 */
package app.ui;

import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.privilia.android.myglocations.bean.ResponseBean;

import java.io.IOException;

public final class ReviewUploadCallback implements okhttp3.Callback {
    public final GroupRouteClient client;

    public ReviewUploadCallback(GroupRouteClient client) {
        this.client = client;
    }

    @Override
    public final void onFailure(okhttp3.Call call, IOException e) {
        Log.e("MyGLocations", "Failed to upload group route review --");
        // Read at callback time; when the client has no handler at that moment, the failure is
        // only logged.
        if (client.handler != null) {
            client.handler.sendEmptyMessage(199);
        }
    }

    @Override
    public final void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        // A non-success status is reported as a failure.
        if (!response.isSuccessful()) {
            // The unread body is released before the failure is reported.
            response.close();
            onFailure(call, new IOException("Unexpected code " + response));
            return;
        }
        String respString = response.body().string();
        ResponseBean r = null;
        try {
            // A JSON error leaves r null, which is then reported as 198 rather than 199.
            r = JSON.parseObject(respString, ResponseBean.class);
        } catch (JSONException e) {
            Log.e("MyGLocations", "JSONException", e);
        }
        // Replies are dropped when the client has no handler when this callback runs.
        if (client.handler != null) {
            if (r != null) {
                Message m = client.handler.obtainMessage(86, r);
                client.handler.sendMessage(m);
            } else {
                client.handler.sendEmptyMessage(198);
            }
        }
    }
}
