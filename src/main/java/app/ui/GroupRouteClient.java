/*
 * Sends requests to the routes backend through one shared OkHttp client and reports each outcome
 * to a handler as a message. Requests are enqueued, so callbacks run on OkHttp worker threads, and
 * results reach the UI only through handler. A reply is dropped if handler is null when the
 * callback runs. The three fetch methods use inline callbacks that parse the body into a
 * ResponseBean and post it under their own code, or post 199 for a network or HTTP failure and 198
 * for a body that does not parse. The remaining requests hand their replies to separate callback
 * classes. The base address is read again from preferences for every request.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.privilia.android.myglocations.bean.ResponseBean;

import java.io.IOException;

public final class GroupRouteClient {
    /**
     * Static, so every instance shares one client, along with its connection pool and dispatcher.
     */
    public static final okhttp3.OkHttpClient httpClient = new okhttp3.OkHttpClient();

    public final okhttp3.MediaType jsonType;

    public final Context context;
    public String serverUrl;

    /**
     * Read when each callback fires, not when the request starts. Replacing it redirects replies
     * that are still in flight.
     */
    public Handler handler;

    /** The backend's address; the PREF_ROUTES_URL setting replaces it. */
    public static final String ROUTES_URL = "https://routes.example";

    /**
     * Read on every call, so a changed preference applies to the next request. ROUTES_URL is used
     * when the preference is unset.
     */
    public static String routesUrl() {
        return AppUtils.getStringPref(com.privilia.android.myglocations.MyApp.instance, "PREF_ROUTES_URL", ROUTES_URL);
    }

    public GroupRouteClient(Context context) {
        jsonType = okhttp3.MediaType.get("application/json; charset=utf-8");

        this.context = context;
    }

    /**
     * Requests star and review data for a group. A parsed reply is posted as message 79 with the
     * ResponseBean in obj.
     */
    public final void fetchStarsReviews(long groupId) {
        okhttp3.Request.Builder rb = new okhttp3.Request.Builder();
        // IDs are numeric, so plain concatenation yields a valid query string.
        rb.url(routesUrl() + "/mt/jspp/getStarsReviews.jsp?gi=" + groupId);
        okhttp3.Request request = rb.build();

        httpClient.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        Log.e("MyGLocations", "Failed to download stars reviews  ------");
                        // Network errors end here as message 199, and so do non-success statuses
                        // routed here from onResponse.
                        if (handler != null) {
                            handler.sendEmptyMessage(199);
                        }
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        // A non-success status is reported as a failure.
                        if (!response.isSuccessful()) {
                            // The body is never read on this path, so closing the response
                            // releases the connection.
                            response.close();
                            onFailure(call, new IOException("Unexpected code " + response));
                            return;
                        }
                        // string() reads the whole body and closes it. An IOException thrown while
                        // reading propagates out of onResponse.
                        String respString = response.body().string();
                        ResponseBean r = null;
                        // r stays null when the body cannot be parsed as a ResponseBean, and that
                        // case is reported as 198 rather than 199.
                        try {
                            r = JSON.parseObject(respString, ResponseBean.class);
                        } catch (JSONException e) {
                            Log.e("MyGLocations", "JSONException", e);
                        }
                        if (handler != null) {
                            if (r != null) {
                                // obtainMessage takes a pooled Message, and sendMessage queues it
                                // on the handler's looper, handing the result from the worker
                                // thread to that thread.
                                Message m = handler.obtainMessage(79, r);
                                handler.sendMessage(m);
                            } else {
                                handler.sendEmptyMessage(198);
                            }
                        }
                    }
                });

    }

    /**
     * Requests shared routes for a group, passing startTime as st; the ap parameter is fixed. A
     * parsed reply is posted as message 78.
     */
    public final void fetchSharedRoutes(long groupId, long startTime) {
        okhttp3.Request.Builder rb = new okhttp3.Request.Builder();
        rb.url(routesUrl() + "/mt/jspp/getSharedRoutes.jsp?ap=mgl&gi=" + groupId + "&st=" + startTime);
        okhttp3.Request request = rb.build();

        httpClient.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        Log.e("MyGLocations", "Failed to download shared group routes  ------");
                        if (handler != null) {
                            handler.sendEmptyMessage(199);
                        }
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        // As in fetchStarsReviews, a non-success status is closed and reported
                        // through onFailure as 199.
                        if (!response.isSuccessful()) {
                            response.close();
                            onFailure(call, new IOException("Unexpected code " + response));
                            return;
                        }
                        String respString = response.body().string();
                        ResponseBean r = null;
                        try {
                            r = JSON.parseObject(respString, ResponseBean.class);
                        } catch (JSONException e) {
                            Log.e("MyGLocations", "JSONException", e);
                        }
                        if (handler != null) {
                            if (r != null) {
                                Message m = handler.obtainMessage(78, r);
                                handler.sendMessage(m);
                            } else {
                                handler.sendEmptyMessage(198);
                            }
                        }
                    }
                });

    }

    /**
     * Calls shareRouteWithGroup CGI on server
     * @param routeId the id of route to share
     * @param groupId the id of group to share route with
     */
    public final void shareRouteWithGroup(long routeId, long groupId) {
        // Follows the same request and reply pattern as the fetch methods: success posts message
        // 116, failure posts 199, and a body that does not parse posts 198.
        okhttp3.Request.Builder rb = new okhttp3.Request.Builder();
        rb.url(routesUrl() + "/mt/jspp/shareRouteWithGroup.jsp?ri=" + routeId
                + "&gi=" + groupId);
        okhttp3.Request request = rb.build();

        httpClient.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        Log.e("MyGLocations", "Failed to share route to group ---");
                        if (handler != null) {
                            handler.sendEmptyMessage(199);
                        }
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            response.close();
                            onFailure(call, new IOException("Unexpected code " + response));
                            return;
                        }
                        String respString = response.body().string();
                        ResponseBean r = null;
                        try {
                            r = JSON.parseObject(respString, ResponseBean.class);
                        } catch (JSONException e) {
                            Log.e("MyGLocations", "JSONException", e);
                        }
                        if (handler != null) {
                            if (r != null) {
                                Message m = handler.obtainMessage(116, r);
                                handler.sendMessage(m);
                            } else {
                                handler.sendEmptyMessage(198);
                            }
                        }
                    }
                });

    }

    /**
     * Has the same effect as assigning the public field. Requests already in flight report to
     * whichever handler is set when their callback runs.
     */
    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Asks for this user's paid expiry time; the answer reaches handler as message 128. */
    public final void queryExpiryTime(com.privilia.android.myglocations.billing.SubscribeActivity.ExpiryHandler expiryHandler) {
        okhttp3.Request.Builder rb = new okhttp3.Request.Builder();
        // The query uses the app-wide user id. Unlike the other requests, the caller supplies a
        // handler, which ExpiryTimeCallback receives together with this client.
        rb.url(routesUrl() + "/mt/jspp/getExpiryTime.jsp?ai=" + com.privilia.android.myglocations.MyApp.userId);
        httpClient.newCall(rb.build()).enqueue(new ExpiryTimeCallback(this, expiryHandler));
    }

    /** Downloads the whole point list of a shared route; the answer reaches handler as message 80. */
    public final void doGetCompleteRoutePoints(long srid) {
        okhttp3.Request.Builder rb = new okhttp3.Request.Builder();
        rb.url(routesUrl() + "/mt/jspp/getRoutePoints.jsp?ri=" + srid);
        // RouteDetailCallback receives this client rather than a handler.
        httpClient.newCall(rb.build()).enqueue(new RouteDetailCallback(this));
    }

    /** Stars ("1") or unstars ("-1") a shared route for this user. */
    public final void doUploadStar(long srid, String action, String userId) {
        okhttp3.Request.Builder rb = new okhttp3.Request.Builder();
        rb.url(routesUrl() + "/mt/jspp/uploadStar.jsp?ri=" + srid + "&st=" + action + "&ai=" + userId);
        // GroupStarCallback posts 199 on a network error and sends nothing when the upload
        // succeeds.
        httpClient.newCall(rb.build()).enqueue(new GroupStarCallback(this));
    }
}
