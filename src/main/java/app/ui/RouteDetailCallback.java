/*
 * Receives the outcome of a shared-route-detail download and reports it to the host
 * GroupRouteClient's handler. A network failure or an unsuccessful status sends message 199. A
 * body parsed into a ResponseBean is sent with message 80, and a body that yields no bean sends
 * message 198. If the host has no handler, the outcome is dropped.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.privilia.android.myglocations.bean.ResponseBean;

import java.io.IOException;

public final class RouteDetailCallback implements okhttp3.Callback {
    public final GroupRouteClient host;

    public RouteDetailCallback(GroupRouteClient host) {
        this.host = host;
    }

    @Override
    public final void onFailure(okhttp3.Call call, IOException e) {
        Log.e("MyGLocations", "Failed to download SharedRouteDetail  ------");
        Handler handler = host.handler;
        if (handler != null) {
            handler.sendEmptyMessage(199);
        }
    }

    @Override
    public final void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        // An unsuccessful response is reported as a failure below.
        if (response.isSuccessful()) {
            String body = response.body().string();
            ResponseBean responseBean = null;
            // A parse error is logged and leaves responseBean null, so any null result, including
            // one from a parse error, becomes message 198 rather than an exception.
            try {
                responseBean = JSON.parseObject(body, ResponseBean.class);
            } catch (JSONException e) {
                Log.e("MyGLocations", "JSONException", e);
            }
            Handler handler = host.handler;
            if (handler != null) {
                if (responseBean != null) {
                    Message obtainMessage = handler.obtainMessage(80, responseBean);
                    host.handler.sendMessage(obtainMessage);
                    return;
                }
                handler.sendEmptyMessage(198);
                return;
            }
            return;
        }
        // The body is never read on this path, so the response is closed here before the failure
        // is reported.
        response.close();
        onFailure(call, new IOException("Unexpected code " + response));
    }
}
