/*
 * Turns geocoding responses into map markers and a location hint for the main activity. Raw
 * response strings arrive as messages on GeoHandler, which runs on the activity's main looper.
 * Message 124 places a marker for a single hit or opens a choice dialog when there are several.
 * Message 125 fills the location-date hint with the first hit's address, and 107 hides the soft
 * keyboard. Markers are built by reading coordinates from a result and handing the new marker to
 * the activity's marker list. The same handler is given to the route client, so that client's
 * replies are also posted to this looper.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Objects;

public final class GeoSearchController {
    public final MainActivity activity;
    public final GeoHandler handler;
    public final GroupRouteClient routeClient;
    /**
     * Read when a response is handled, not when the search starts. The value at that moment
     * becomes the marker title and the dialog title.
     */
    public String query;
    /**
     * Taken from the activity at construction. If it was null then, both marker methods return
     * without doing anything.
     */
    public final com.google.android.gms.maps.GoogleMap map;
    /**
     * Localized label passed to the timestamp formatter for marker snippets. It is read once, at
     * construction.
     */
    public final String yesterdayLabel;

    public GeoSearchController(MainActivity activity) {
        this.activity = activity;
        this.map = activity.map;
        this.yesterdayLabel = activity.getString(R.string.yesterday);
        // Bound to the main looper, so every message is handled on the UI thread, including
        // messages posted from network threads.
        this.handler = new GeoHandler(activity.getMainLooper(), this);
        this.routeClient = new GroupRouteClient(activity);
        // Route client replies go to this same handler. handleMessage acts only on codes 124, 125
        // and 107, so any other code passes through with no effect.
        routeClient.handler = handler;
    }

    public static final class GeoHandler extends Handler {
        /**
         * Weak, so queued or delayed messages do not keep the controller, and through it the
         * activity, from being collected.
         */
        public final WeakReference<GeoSearchController> ownerRef;

        public GeoHandler(Looper looper, GeoSearchController owner) {
            super(looper);
            this.ownerRef = new WeakReference<>(owner);
        }

        @java.lang.SuppressWarnings("ConstantConditions")
        @Override
        public final void handleMessage(Message m) {
            // Null once the controller has been collected; the message is then only logged.
            GeoSearchController owner = ownerRef.get();
            if (owner != null) {
                if (m.what == 124) {
                    String response = (String) m.obj;
                    Log.d("MyGLocations", "address query response=" + response);
                    // {"results":[object...], "status":"OK"}

                    try {
                        // A malformed response throws JSONException. A response that parses to
                        // null makes the next line throw NullPointerException. Both are caught
                        // below and only logged, and the user gets no message.
                        JSONObject root = JSON.parseObject(response);
                        if (Objects.equals(root.get("status"), "OK")) {
                            // If status is OK but results is absent, results is null and size()
                            // throws NullPointerException, which the catch also absorbs.
                            JSONArray results = root.getJSONArray("results");
                            int hitCount = results.size();
                            // Exactly one hit is placed at once. With three hits the dialog lists
                            // "1. addr", "2. addr" and "3. addr", and the tapped index selects the
                            // result.
                            if (hitCount == 1) {
                                JSONObject addr = (JSONObject) results.get(0);
                                owner.addMarkerFromGeocode(owner.query, addr);
                            } else if (hitCount > 1) { // allow user to choose
                                final String[] list = new String[hitCount];
                                for (int i = 0; i < hitCount; i++) {
                                    JSONObject addr = (JSONObject) results.get(i);
                                    list[i] = (i + 1) + ". " + addr.get("formatted_address");
                                }
                                // The listener keeps the whole results array, so the tapped index
                                // maps back to the same JSON object shown at that position.
                                AlertDialog dialog = new AlertDialog.Builder(owner.activity)
                                        .setTitle(owner.query)
                                        .setItems(list, new AddressChoiceListener(owner, results))
                                        .create();
                                dialog.show();
                            } else {
                                // An OK status with zero hits produces a message instead of a
                                // marker.
                                owner.activity.showMessage("Search: no result.");
                            }
                        } else {
                            Log.d("MyGLocations", "address query status: " + root.get("status"));
                            // Any other status string is shown to the user as is.
                            owner.activity.showMessage("Search: " + root.get("status"));
                        }
                    } catch (JSONException | NullPointerException x) {
                        Log.e("MyGLocations", "GeoVM:Exception", x);
                    }
                } else if (m.what == 125) {
                    String response = (String) m.obj;
                    try {
                        JSONObject root = JSON.parseObject(response);
                        if (Objects.equals(root.get("status"), "OK")) {
                            JSONArray results = root.getJSONArray("results");
                            int hitCount = results.size();
                            String groupAddr = null;
                            // Only the first hit's formatted_address is used. When there are no
                            // hits, or that field is absent, the hint view is hidden instead.
                            if (hitCount > 0) {
                                JSONObject addr = (JSONObject) results.get(0);
                                groupAddr = (String) addr.get("formatted_address");
                            }
                            // The format resource is rendered as HTML, so any markup in it is
                            // applied around the inserted address.
                            if (groupAddr != null) {
                                ((TextView) owner.activity.findViewById(R.id.tvLocationDateHint)).setText(Html.fromHtml(owner.activity.getString(R.string.hint_location_date_2, groupAddr)));
                            } else {
                                owner.activity.findViewById(R.id.tvLocationDateHint).setVisibility(View.GONE);
                            }
                        } else {
                            Log.d("MyGLocations", "address query status: " + root.get("status"));
                            // A non-OK status is reported with the same "Search:" prefix used for
                            // an address search.
                            owner.activity.showMessage("Search: " + root.get("status"));
                        }
                    } catch (JSONException | NullPointerException x) {
                        Log.e("MyGLocations", "GeoVM:Exception", x);
                    }
                } else if (m.what == 107) {
                    // Posted by the choice dialog 40 ms after a tap.
                    MainActivity activity = owner.activity;
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    //noinspection ConstantConditions
                    View focusView = activity.getCurrentFocus();
                    // With no focused view there is no window token to pass, so the keyboard is
                    // left as is.
                    if (focusView != null) {
                        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                    }
                }
            } else {
                Log.e("MyGLocations", "Compass: WeakReference is GCed: " + m.what);
            }
        }
    }

    /**
     * Moves the camera to the position, adds a marker whose snippet holds the current time plus
     * the position text, and records the marker.
     */
    public final void addMarker(String name, double lat, double lng) {
        if (map == null) return;
        LatLng pos = new LatLng(lat, lng);
        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(pos));
        // Wall-clock time at creation stamps the snippet and is saved as the marker's time.
        long gpsTimeLong = System.currentTimeMillis();
        MarkerOptions mo = new MarkerOptions();
        mo.position(pos);
        mo.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(AppUtils.hueValues[0]));
        mo.title(name);
        // With the lat/lng flag on, the snippet ends with the position.
        mo.snippet(AppUtils.formatTimestamp(gpsTimeLong, 19, yesterdayLabel) + AppUtils.formatLatLngInfo(pos));
        com.google.android.gms.maps.model.Marker marker = map.addMarker(mo);
        // map.addMarker can return null. Only a marker that was actually created is saved, and it
        // is saved with type 0.
        if (marker != null) {
            int typeUserMarker = 0;
            activity.markerListController.saveMarker(marker, name, typeUserMarker, gpsTimeLong);
        }
    }

    /**
     * Follows the same steps as addMarker, but takes the coordinates from geometry.location of one
     * geocode result. A result without geometry or location throws NullPointerException, and a
     * missing lat or lng throws from requireNonNull. When called for message 124, these exceptions
     * are caught and logged there.
     */
    public final void addMarkerFromGeocode(String name, JSONObject addrObject) {
        if (map == null) return;
        JSONObject geometry = (JSONObject) addrObject.get("geometry");
        JSONObject location = (JSONObject) geometry.get("location");
        // The cast relies on the JSON parser returning decimal numbers as BigDecimal.
        double lat = ((BigDecimal) Objects.requireNonNull(location.get("lat"))).doubleValue();
        double lng = ((BigDecimal) Objects.requireNonNull(location.get("lng"))).doubleValue();
        LatLng pos = new LatLng(lat, lng);
        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(pos));
        long gpsTimeLong = System.currentTimeMillis();
        MarkerOptions mo = new MarkerOptions();
        mo.position(pos);
        mo.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(AppUtils.hueValues[0]));
        mo.title(name);
        mo.snippet(AppUtils.formatTimestamp(gpsTimeLong, 19, yesterdayLabel) + AppUtils.formatLatLngInfo(pos));
        com.google.android.gms.maps.model.Marker marker = map.addMarker(mo);
        if (marker != null) {
            int typeUserMarker = 0;
            activity.markerListController.saveMarker(marker, name, typeUserMarker, gpsTimeLong);
        }
    }
}
