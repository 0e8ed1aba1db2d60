/*
 * Fetches directions between two points on a background task, parses the returned XML into legs
 * and steps, and draws each leg as a blue polyline plus a red geodesic line from route start to
 * end. It then moves the camera to the route bounds and shows the total distance and time in a
 * result panel. requestDirections stores the travel mode, resolves both endpoints and starts a
 * DirectionsTask. The task's onPostExecute reads travelMode and fills polylines and routeLine,
 * which clearRoutes and hideResult later remove from the map.
 */
package app.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.DirectionsXml;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import androidx.core.content.ContextCompat;
import directions.RouteLeg;
import directions.RouteStep;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.CameraUpdateFactory;

public final class DirectionsNavigator {
    /**
     * API request task to fetch directions.
     */
    public final class DirectionsTask extends AsyncTask<Void, Void, Document> {
        /**
         * Holds the four DIRECTIONS_* keys that requestDirections fills and doInBackground reads.
         */
        public final Map<String, String> params;
        /**
         * Set on the background thread when the fetch throws; onPostExecute checks it before
         * touching the document.
         */
        public Exception e;

        public DirectionsTask(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        public void onPreExecute() {
            activity.logEvent("Action_Navigate");
        }

        @Override
        public Document doInBackground(Void... v) {
            Document doc = null;
            // Any exception is logged and stored rather than thrown, and doc stays null, so
            // onPostExecute shows the error snackbar.
            try {
                doc = DirectionsXml.fetchDocument(params.get("DIRECTIONS_SOURCE_LAT"),
                        params.get("DIRECTIONS_DESTINATION_LAT"),
                        params.get("DIRECTIONS_MODE"),
                        params.get("DIRECTIONS_PASSBY"));
            } catch (Exception exc) {
                Log.e("MyGLocations", "Exception:", exc);
                e = exc;
            }

            return doc;
        }

        @Override
        public void onPostExecute(Document doc) {
            // A failed fetch or a null document ends here; the routes already on the map are left
            // as they are.
            if (e != null || doc == null) {
                activity.showSnackbar(activity.getString(R.string.error_getting_direction));
                return;
            }
            ArrayList<RouteLeg> legList = new ArrayList<>();
            NodeList nodeListLeg = doc.getElementsByTagName("leg");
            Log.d("MyGLocations", "Direction:legs length=" + nodeListLeg.getLength());
            // Inside the leg loop these hold the last leg-level values seen and feed only the log
            // line; they are recomputed from the whole document further down.
            int distance = 0, duration = 0;
            // Each leg element becomes one RouteLeg. Only its direct children are examined, so the
            // distance and duration nested inside a step go through the step branch, not the leg
            // branches.
            for (int i = 0; i < nodeListLeg.getLength(); i++) {
                // process child elements of leg, including steps and others
                Node eNode = nodeListLeg.item(i);
                NodeList nodeList = eNode.getChildNodes();
                int count = nodeList.getLength();
                RouteLeg leg = new RouteLeg();
                for (int k = 0; k < count; k++) {
                    Node node = nodeList.item(k);
                    if (node.getNodeName().equals("step")) {
                        RouteStep step = new RouteStep();
                        NodeList nodeList2 = node.getChildNodes();

                        // Each child is found by name through DirectionsXml.getNodeIndex.
                        // Location, travel mode, instructions, distance and duration are read, but
                        // only the decoded polyline is stored on the step.
                        Node locationNode = nodeList2.item(DirectionsXml.getNodeIndex(nodeList2, "start_location"));
                        LatLng startLocation = DirectionsXml.toLatLng(locationNode);
                        locationNode = nodeList2.item(DirectionsXml.getNodeIndex(nodeList2, "end_location"));
                        DirectionsXml.toLatLng(locationNode);
                        Node travelModeNode = nodeList2.item(DirectionsXml.getNodeIndex(nodeList2, "travel_mode"));
                        String travelMode = travelModeNode.getTextContent();
                        Node instructionsNode = nodeList2.item(DirectionsXml.getNodeIndex(nodeList2, "html_instructions"));
                        String instructions = instructionsNode.getTextContent();
                        Node stepDistanceNode = nodeList2.item(DirectionsXml.getNodeIndex(nodeList2, "distance"));
                        NodeList childNode = stepDistanceNode.getChildNodes();
                        Node valueNode = childNode.item(DirectionsXml.getNodeIndex(childNode, "value"));
                        int stepDistance = Integer.parseInt(valueNode.getTextContent());

                        Node durationNode = nodeList2.item(DirectionsXml.getNodeIndex(nodeList2, "duration"));
                        childNode = durationNode.getChildNodes();
                        valueNode = childNode.item(DirectionsXml.getNodeIndex(childNode, "value"));
                        int stepDuration = Integer.parseInt(valueNode.getTextContent());

                        Node polylineNode = nodeList2.item(DirectionsXml.getNodeIndex(nodeList2, "polyline"));
                        childNode = polylineNode.getChildNodes();
                        valueNode = childNode.item(DirectionsXml.getNodeIndex(childNode, "points"));
                        String encodedPolyLine =  valueNode.getTextContent();

                        // decode the encoded polyline into points
                        ArrayList<LatLng> locationList = new ArrayList<LatLng>();
                        // Each point is encoded as a pair of signed deltas from the previous
                        // point, in units of 1e-5 degrees, so lat and lng accumulate over the
                        // loop.
                        int index = 0, len = encodedPolyLine.length();
                        int lat = 0, lng = 0;

                        while (index < len) {
                            int shift = 0, result = 0;
                            int b;
                            do {
                                // Each character minus 63 gives a chunk whose low 5 bits are data,
                                // added least significant first; a chunk of 0x20 or more means
                                // another chunk follows.
                                b = encodedPolyLine.charAt(index++) - 63;
                                result |= (b & 0x1f) << shift;
                                shift += 5;
                            } while (b >= 0x20);
                            // The lowest bit carries the sign: a result of 6 gives 3, and a result
                            // of 7 gives ~3, which is -4.
                            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                            lat += dlat;

                            shift = 0;
                            result = 0;
                            do {
                                b = encodedPolyLine.charAt(index++) - 63;
                                result |= (b & 0x1f) << shift;
                                shift += 5;
                            } while (b >= 0x20);
                            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                            lng += dlng;

                            // For example, an accumulated lat of 3850000 becomes 38.5 degrees.
                            LatLng p = new LatLng((double) lat * 1E-5, (double) lng * 1E-5);
                            locationList.add(p);
                        }

                        step.points = locationList;
                        leg.steps.add(step);
                    } else if (node.getNodeName().equals("duration")) {
                        NodeList childNode = node.getChildNodes();
                        Node valueNode = childNode.item(DirectionsXml.getNodeIndex(childNode, "value"));
                        duration = Integer.parseInt(valueNode.getTextContent());
                    } else if (node.getNodeName().equals("distance")) {
                        NodeList childNode = node.getChildNodes();
                        Node valueNode = childNode.item(DirectionsXml.getNodeIndex(childNode, "value"));
                        distance = Integer.parseInt(valueNode.getTextContent());
                    } else if (node.getNodeName().equals("start_location")) {
                        // These leg start and end coordinates later anchor the red start-to-end
                        // line.
                        LatLng startLocation = DirectionsXml.toLatLng(node);
                        leg.startLat = startLocation.latitude;
                        leg.startLng = startLocation.longitude;
                    } else if (node.getNodeName().equals("end_location")) {
                        LatLng endLocation = DirectionsXml.toLatLng(node);
                        leg.endLat = endLocation.latitude;
                        leg.endLng = endLocation.longitude;
                    }
                }
                legList.add(leg);
                Log.d("MyGLocations", i + ". distance:" + distance + ",duration:" + duration);

            }

            // A document with no leg elements takes the else branch and shows the no-direction
            // snackbar.
            if (legList.size() >= 1) {
                // Without a map, drawing and camera moves are skipped, but the totals below are
                // still shown.
                if (map != null) {
                    // Old leg lines and the previous red line are removed first, so repeated
                    // requests do not stack routes.
                    clearRoutes();
                    if (legList.size() >= 1) {
                        // Uses the same width preference as RouteDrawer (default 18); legs are
                        // drawn 2 pixels narrower, so 18 gives 16.
                        int routeWidth = AppUtils.getIntPref(18,
                                activity, "PREF_ROUTE_LINE_WIDTH");

                        for (int i = 0; i < legList.size(); i++) {
                            RouteLeg leg = legList.get(i);
                            PolylineOptions lineOptions = new PolylineOptions();

                            lineOptions.width(routeWidth - 2);
                            lineOptions.clickable(true);
                            lineOptions.color(ContextCompat.getColor(activity, R.color.google_blue));

                            ArrayList<LatLng> points = leg.getPoints();
                            /* Add points */
                            for (LatLng point : points) {
                                lineOptions.add(point);
                            }
                            Polyline polyline = map.addPolyline(lineOptions);
                            // The tag holds the leg index, 0 for the first leg.
                            polyline.setTag(i);
                            polylines.add(polyline);
                        }

                        // The red line joins the first leg's start to the last leg's end; with a
                        // single leg, both points come from the same RouteLeg.
                        RouteLeg firstLeg = legList.get(0);
                        LatLng startPoint = new LatLng(firstLeg.startLat, firstLeg.startLng);
                        RouteLeg lastLeg = legList.get(legList.size() - 1);
                        LatLng endPoint = new LatLng(lastLeg.endLat, lastLeg.endLng);

                        if (routeLine != null) {
                            routeLine.remove();
                        }

                        // show the start-to-end line
                        PolylineOptions lineOptions = new PolylineOptions();
                        lineOptions.color(Color.RED);
                        lineOptions.width(6);
                        lineOptions.geodesic(true);
                        // The line is added with no points, and its two points are set afterward.
                        routeLine = map.addPolyline(lineOptions);

                        // Adding points to the route
                        ArrayList<LatLng> firstLastPoints = new ArrayList<LatLng>(2);
                        firstLastPoints.add(startPoint);
                        firstLastPoints.add(endPoint);
                        routeLine.setPoints(firstLastPoints);

                    }

                    // The first southwest and northeast elements in the document give the bounds;
                    // the camera fits them with 80 pixels of padding over 1000 ms.
                    NodeList nodeList = doc.getElementsByTagName("southwest").item(0).getChildNodes();
                    Node southwestLatNode = nodeList.item(DirectionsXml.getNodeIndex(nodeList, "lat"));
                    Node southwestLngNode = nodeList.item(DirectionsXml.getNodeIndex(nodeList, "lng"));

                    double southwestLat = Double.parseDouble(southwestLatNode.getTextContent());
                    double southwestLng = Double.parseDouble(southwestLngNode.getTextContent());

                    nodeList = doc.getElementsByTagName("northeast").item(0).getChildNodes();
                    Node northeastLatNode = nodeList.item(DirectionsXml.getNodeIndex(nodeList, "lat"));
                    Node northeastLngNode = nodeList.item(DirectionsXml.getNodeIndex(nodeList, "lng"));
                    double[] bounds = {southwestLat, southwestLng, Double.parseDouble(northeastLatNode.getTextContent()), Double.parseDouble(northeastLngNode.getTextContent())};

                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    LatLng southwest = new LatLng(bounds[0], bounds[1]);
                    LatLng northeast = new LatLng(bounds[2], bounds[3]);
                    builder.include(southwest);
                    builder.include(northeast);
                    LatLngBounds bounds2 = builder.build();

                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds2, 80), 1000, null);
                }

                // Every distance element is summed, step and leg alike, then halved. This gives
                // the route total when each leg's value equals the sum of its steps: steps of 500
                // and 700 in a leg of 1200 sum to 2400, which halves to 1200.
                NodeList distanceNodes = doc.getElementsByTagName("distance");
                distance = 0;
                for (int i = 0; i < distanceNodes.getLength(); i++) {
                    NodeList childNode = distanceNodes.item(i).getChildNodes();
                    Node valueNode = childNode.item(DirectionsXml.getNodeIndex(childNode, "value"));

                    distance += Integer.parseInt(valueNode.getTextContent());
                }
                distance = distance / 2;
                NodeList durationNodes = doc.getElementsByTagName("duration");
                duration = 0;
                // Durations follow the same rule: steps and legs are summed together, then halved.
                for (int i = 0; i < durationNodes.getLength(); i++) {
                    NodeList childNode = durationNodes.item(i).getChildNodes();
                    Node durationNode = childNode.item(DirectionsXml.getNodeIndex(childNode, "value"));

                    duration += Integer.parseInt(durationNode.getTextContent());
                }
                duration = duration / 2;

                String prefix = "";
                // travelMode holds the app's own word ("hiking", not "walking"), so these checks
                // match it; any other mode leaves the prefix empty.
                if ("driving".equals(travelMode)) {
                    prefix = activity.getString(R.string.drive) + ": ";
                } else if ("hiking".equals(travelMode)) {
                    prefix = activity.getString(R.string.walk) + ": ";
                } else if ("bicycling".equals(travelMode)) {
                    prefix = activity.getString(R.string.bike) + ": ";
                }
                // The panel and text are made visible on every successful result; hideResult hides
                // the panel again.
                resultLayout.setVisibility(View.VISIBLE);
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(activity.getString(R.string.message_navigation_result, prefix, AppUtils.formatDistanceShort(distance), AppUtils.formatHms(duration)));
            } else {
                activity.showSnackbar(activity.getString(R.string.error_no_direction));
            }
        }
    }

    /**
     * Set by requestDirections before the task starts, and read by onPostExecute to choose the
     * result prefix.
     */
    public String travelMode;
    /**
     * The red start-to-end line, replaced on each successful result.
     */
    public Polyline routeLine = null;
    /**
     * Null until clearRoutes first runs; each drawn leg is added here so that clearRoutes can
     * remove it later.
     */
    public ArrayList<Polyline> polylines;
    /**
     * Copied from the activity once; if it is null then, no route is ever drawn by this navigator.
     */
    public final GoogleMap map;

    public final MainActivity activity;
    public final LinearLayout resultLayout;
    public final TextView resultText;

    public DirectionsNavigator(MainActivity activity) {
        this.activity = activity;
        // The activity's map must already be set when this navigator is built, or drawing is
        // skipped from then on.
        map = activity.map;
        // hold the result view and manage its visibility
        resultLayout = (LinearLayout) activity.findViewById(R.id.llNavigateResult);

        // text results view
        resultText = (TextView) activity.findViewById(R.id.tvNavigateResult);
    }

    public void hideResult() {
        resultLayout.setVisibility(View.GONE);
        clearRoutes();
    }

    /**
     * The null checks let this run before any route exists; afterward, polylines is always a fresh
     * empty list.
     */
    public void clearRoutes() {
        // clear old routes
        if (polylines != null) {
            for (int i = 0; i < polylines.size(); i++) {
                polylines.get(i).remove();
            }
        }
        polylines = new ArrayList<>();
        if (routeLine != null) {
            routeLine.remove();
        }
    }
    /**
     * Resolve a location, replacing an empty value or "CurrentLocation" with the coordinates of the current
     * location.
     * @param location location text
     * @return the location as text, or null if the current location is not ready
     */
    public String resolveLocation(String location) {
        // Empty text or the literal "CurrentLocation" stands for the device position; a position
        // of 41.4, 2.2 yields "41.4,2.2".
        if ("".equals(location) || location.equals("CurrentLocation")) {
            // use the current location
            if (activity.currentLocation == null) {
                activity.showSnackbar(activity.getString(R.string.hint_no_location));
                return null;
            } else{
                return activity.currentLocation.getLatitude() + "," + activity.currentLocation.getLongitude();
            }
        }

        return location;
    }

    /**
     * Request Google directions.
     * @param type driving, hiking or bicycling.
     */
    public void requestDirections(String type, String src, String dest, String prefer) {
        // The mode is stored even when resolution below fails. Both endpoints are resolved before
        // the null check, so when both need a missing location the hint is shown twice.
        travelMode = type;

        // resolve current location and abort if not available
        String source = resolveLocation(src);
        String destination = resolveLocation(dest);
        if (source == null || destination == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("DIRECTIONS_SOURCE_LAT", source);
        params.put("DIRECTIONS_DESTINATION_LAT", destination);
        // The directions service names walking "walking"; "hiking" stays the app's own word.
        params.put("DIRECTIONS_MODE", "hiking".equals(type) ? "walking" : type);
        params.put("DIRECTIONS_PASSBY", prefer);

        // run the task on a single-thread executor
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        // A new one-thread pool is made per request; shutdown right after submission still lets
        // the queued task run, after which the thread ends.
        ThreadPoolExecutor pollExec = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, workQueue);
        DirectionsTask task = new DirectionsTask(params);
        task.executeOnExecutor(pollExec);
        pollExec.shutdown();
    }
}
