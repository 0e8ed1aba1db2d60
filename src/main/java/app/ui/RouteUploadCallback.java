/*
 * Turns the outcome of an asynchronous route upload into messages on the owning GroupRouteClient's
 * Handler, since OkHttp calls these methods off the main thread. Transport errors and unsuccessful
 * replies send 199. A body that fails to parse as ResponseBean sends 198, and a parsed reply goes
 * out as message 82 carrying the bean. When the owner's handler is null, nothing is sent.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.privilia.android.myglocations.bean.ResponseBean;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

public final class RouteUploadCallback implements Callback {
    public final GroupRouteClient owner;

    @Override
    public final void onFailure(Call call, IOException e) {
        Log.e("MyGLocations", "Failed to upload route ------");
        Handler handler = this.owner.handler;
        if (handler != null) {
            handler.sendEmptyMessage(199);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            // string() reads the whole body at once and closes it, so the body cannot be read a
            // second time.
            String resp = response.body().string();
            Log.d("MyGLocations", "Succeed to upload route:" + resp);
            ResponseBean bean = null;
            try {
                bean = JSON.parseObject(resp, ResponseBean.class);
            } catch (JSONException e) {
                Log.e("MyGLocations", "JSONException", e);
            }
            Handler handler = this.owner.handler;
            if (handler != null) {
                if (bean != null) {
                    Message msg = handler.obtainMessage(82, bean);
                    this.owner.handler.sendMessage(msg);
                    return;
                }
                handler.sendEmptyMessage(198);
                return;
            }
            return;
        }
        // A non-successful status is reported to the handler as a failure.
        response.close();
        onFailure(call, new IOException("Unexpected code " + response));
    }

    public RouteUploadCallback(GroupRouteClient groupRouteClient) {
        this.owner = groupRouteClient;
    }
}
