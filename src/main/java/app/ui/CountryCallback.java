/*
 * Receives the asynchronous HTTP reply for a group country lookup and reports it as a message to
 * the owning client's handler. Code 90 carries the parsed JSON object, 198 means the body did not
 * parse as JSON, and 199 means a network failure or a non-success status.
 */
package app.ui;

import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class CountryCallback implements Callback {
    public final GroupRouteClient owner;

    public CountryCallback(GroupRouteClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        Log.e("MyGLocations", "Failed to get group country ---");
        // The message is dropped when the owner has no handler.
        if (owner.handler != null) {
            owner.handler.sendEmptyMessage(199);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            // A non-2xx status is reported the same way as a network failure.
            response.close();
            onFailure(call, new IOException("Unexpected code " + response));
        } else {
            // body().string() reads and closes the body, so the body can be read only once.
            String responseString = response.body().string();

            JSONObject object = null;
            try {
                object = JSON.parseObject(responseString);
            } catch (JSONException e) {
                Log.e("MyGLocations", "JSONException", e);
            }

            if (owner.handler != null) {
                // A parse failure leaves object null, so it is reported as 198 instead of 90.
                if (object != null) {
                    Message message = owner.handler.obtainMessage(90, object);
                    owner.handler.sendMessage(message);
                } else {
                    owner.handler.sendEmptyMessage(198);
                }
            }
        }
    }
}
