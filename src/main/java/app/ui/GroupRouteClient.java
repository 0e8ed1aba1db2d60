package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.privilia.android.myglocations.bean.ResponseBean;

import java.io.IOException;

/**
 * Sends group-route requests and reports each result to handler as a message. 199 means the
 * request failed, 198 means the body did not parse, and otherwise a request-specific code carries
 * the parsed ResponseBean.
 */
public final class GroupRouteClient {
    /**
     * Static, so every GroupRouteClient shares this one client instance.
     */
    public static final v9.u_2 httpClient = new v9.u_2();

    public final v9.s_2 jsonType;

    public final Context context;
    public String serverUrl;

    /**
     * May be null. Every callback checks it when the response arrives, not when the request is
     * made, so with no handler at that moment the result is dropped.
     */
    public Handler handler;

    public GroupRouteClient(Context context) {
        jsonType = v9.s_2.a_2.b("application/json; charset=utf-8");

        this.context = context;
    }

    /**
     * On success, posts message 79 with the parsed ResponseBean.
     */
    public final void fetchStarsReviews(long groupId) {
        v9.w_2.a_2 rb = new v9.w_2.a_2();
        rb.f("https://routes.example/mt/jspp/getStarsReviews.jsp?gi=" + groupId);
        v9.w_2 request = rb.a();

        new z9.e_2(httpClient, request, false)
                .d(new v9.f() {
                    @Override
                    public void onFailure(v9.e_2 call, IOException e) {
                        Log.e("MyGLocations", "Failed to download stars reviews  ------");
                        if (handler != null) {
                            handler.sendEmptyMessage(199);
                        }
                    }

                    @Override
                    public void onResponse(v9.e_2 call, v9.b0 response) throws IOException {
                        // A non-success status throws before any handler code runs, so in that
                        // case the handler gets neither 198 nor a result message.
                        if (!response.c()) throw new IOException("Unexpected code " + response);
                        String respString = response.C.e();
                        // Stays null when parsing throws. Any null result is reported as 198
                        // rather than passed on.
                        ResponseBean r = null;
                        try {
                            r = JSON.parseObject(respString, ResponseBean.class);
                        } catch (JSONException e) {
                            Log.e("MyGLocations", "JSONException", e);
                        }
                        if (handler != null) {
                            if (r != null) {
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
     * startTime goes into the query as given. On success, posts message 78 with the parsed
     * ResponseBean.
     */
    public final void fetchSharedRoutes(long groupId, long startTime) {
        v9.w_2.a_2 rb = new v9.w_2.a_2();
        rb.f("https://routes.example/mt/jspp/getSharedRoutes.jsp?ap=mgl&gi=" + groupId + "&st=" + startTime);
        v9.w_2 request = rb.a();

        new z9.e_2(httpClient, request, false)
                .d(new v9.f() {
                    @Override
                    public void onFailure(v9.e_2 call, IOException e) {
                        Log.e("MyGLocations", "Failed to download shared group routes  ------");
                        if (handler != null) {
                            handler.sendEmptyMessage(199);
                        }
                    }

                    @Override
                    public void onResponse(v9.e_2 call, v9.b0 response) throws IOException {
                        if (!response.c()) throw new IOException("Unexpected code " + response);
                        String respString = response.C.e();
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
        v9.w_2.a_2 rb = new v9.w_2.a_2();
        rb.f("https://routes.example/mt/jspp/shareRouteWithGroup.jsp?ri=" + routeId
                + "&gi=" + groupId);
        v9.w_2 request = rb.a();

        new z9.e_2(httpClient, request, false)
                .d(new v9.f() {
                    @Override
                    public void onFailure(v9.e_2 call, IOException e) {
                        Log.e("MyGLocations", "Failed to share route to group ---");
                        if (handler != null) {
                            handler.sendEmptyMessage(199);
                        }
                    }

                    @Override
                    public void onResponse(v9.e_2 call, v9.b0 response) throws IOException {
                        if (!response.c()) throw new IOException("Unexpected code " + response);
                        String respString = response.C.e();
                        ResponseBean r = null;
                        try {
                            r = JSON.parseObject(respString, ResponseBean.class);
                        } catch (JSONException e) {
                            Log.e("MyGLocations", "JSONException", e);
                        }
                        if (handler != null) {
                            if (r != null) {
                                // 116 is the success code for sharing a route.
                                Message m = handler.obtainMessage(116, r);
                                handler.sendMessage(m);
                            } else {
                                handler.sendEmptyMessage(198);
                            }
                        }
                    }
                });

    }
}
