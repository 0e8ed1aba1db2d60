/*
 * Receives the reply to a token request. On success it reads the tk field of the JSON body into
 * the owner's serverUrl and posts message 117 to the owner's handler. Network failures and JSON
 * errors are only logged, and a non-success status is logged and thrown as an IOException.
 */
package app.ui;

import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class TokenCallback implements Callback {
    public final GroupRouteClient owner;

    public TokenCallback(GroupRouteClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        Log.e("MyGLocations", "Failed to get token! ", e);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            Log.e("MyGLocations", "Error of get token : " + response.body().string());
            throw new IOException("Unexpected code:" + response);
        } else {
            try {
                JSONObject oj = new JSONObject(response.body().string());
                // getString throws JSONException when tk is absent, so serverUrl stays unchanged
                // and 117 is not posted.
                owner.serverUrl = oj.getString("tk");
                owner.handler.sendEmptyMessage(117);
            } catch (JSONException e) {
                Log.e("MyGLocations", "Exception of getting token:", e);
            }
        }
    }
}
