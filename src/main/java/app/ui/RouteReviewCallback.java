/*
 * OkHttp callback that fetches a group route's reviews, parses the JSON body into a ResponseBean
 * with fastjson, and passes the outcome to the client's handler. Network failures and non-2xx
 * responses both end as message 199, a body that fails to parse ends as 198, and a parsed bean
 * travels as the object of message 87.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.privilia.android.myglocations.bean.ResponseBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class RouteReviewCallback implements Callback {
    public final GroupRouteClient holder;

    @Override
    public final void onFailure(Call call, IOException e) {
        Log.e("MyGLocations", "Failed to get group route's reviews ---");
        final Handler handler = this.holder.handler;
        if (handler != null) {
            handler.sendEmptyMessage(199);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            // string() reads the whole body and closes it, so this path needs no separate close.
            String responseBody = response.body().string();
            ResponseBean routeBean = null;
            try {
                routeBean = JSON.parseObject(responseBody, ResponseBean.class);
            } catch (JSONException e) {
                Log.e("MyGLocations", "JSONException", e);
            }
            final Handler handler = this.holder.handler;
            // With no handler, the parsed result is dropped without notice.
            if (handler != null) {
                // 87 carries the parsed ResponseBean and 198 means the body did not parse. A
                // non-2xx response is reported as a failure.
                if (routeBean != null) {
                    Message message = handler.obtainMessage(87, routeBean);
                    this.holder.handler.sendMessage(message);
                    return;
                }
                handler.sendEmptyMessage(198);
                return;
            }
            return;
        }
        // The response is closed before reporting. onFailure is reused so non-2xx codes reach the
        // handler the same way network errors do.
        response.close();
        onFailure(call, new IOException("Unexpected code " + response));
    }

    public RouteReviewCallback(GroupRouteClient holder) {
        this.holder = holder;
    }
}
