/*
 * Receives the reply to an expiry-time query and records when the query happened. It stores the
 * returned expiry time in two preferences when the reply qualifies. It then posts message 128 with
 * the parsed response bean, or 198 if parsing failed, through the owner's handler. A network
 * failure posts 199.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.privilia.android.myglocations.bean.ResponseBean;
import com.privilia.android.myglocations.billing.SubscribeActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ExpiryTimeCallback implements Callback {
    public final GroupRouteClient owner;
    public final Handler handler;

    public ExpiryTimeCallback(GroupRouteClient owner, SubscribeActivity.ExpiryHandler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        Log.e("MyGLocations", "Failed to get expiry Time ---");
        if (owner.handler != null) {
            owner.handler.sendEmptyMessage(199);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            // A non-success status throws here instead of calling onFailure, so no 199 message is
            // posted and the query time is not recorded.
            throw new IOException("Unexpected code " + response);
        } else {
            String responseString = response.body().string();
            // The query time is saved as soon as a successful body is read and before parsing, so
            // it is updated even when the JSON turns out to be invalid.
            AppUtils.putLongPref(owner.context, "PREF_TIME_QUERY_EXPIRY", System.currentTimeMillis());
            ResponseBean responseBean = null;
            try {
                responseBean = JSON.parseObject(responseString, ResponseBean.class);
            } catch (JSONException e) {
                Log.e("MyGLocations", "JSONException", e);
            }

            // Both expiry preferences are written only for a parsed response with error code 0
            // that holds an expiry time (10,000 or less means none, as for the subscribe screen).
            if (responseBean != null && responseBean.getErrorCode() == 0 && responseBean.getLatestTime() > 10_000) {
                AppUtils.putLongPref(owner.context, "pref_annual_feature_permission_expiry_time", responseBean.getLatestTime());
                AppUtils.putLongPref(owner.context, "PREF_DEADLINE", responseBean.getLatestTime());
            }

            // Nothing is posted when no handler was passed in. A null responseBean at this point
            // means parsing failed.
            if (handler != null) {
                if (responseBean != null) {
                    Message message = owner.handler.obtainMessage(128, responseBean);
                    owner.handler.sendMessage(message);
                } else {
                    owner.handler.sendEmptyMessage(198);
                }
            }
        }

    }
}
