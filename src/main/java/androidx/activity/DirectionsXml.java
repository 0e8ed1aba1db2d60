package androidx.activity;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.privilia.android.myglocations.MyApp;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import app.ui.AppUtils;

/**
 * Asks Google's Directions web service for a route as XML and reads it with DOM. The service's
 * address is the PREF_DIRECTIONS_URL setting (the public service by default).
 */
public final class DirectionsXml {
    public static final String DEFAULT_URL = "https://maps.googleapis.com/maps/api/directions/xml";

    private DirectionsXml() {
    }

    /**
     * origin and destination are "lat,lng" or place names, mode is driving, bicycling or walking,
     * and waypoints, when given, are "|"-separated.
     */
    public static Document fetchDocument(String origin, String destination, String mode, String waypoints) throws Exception {
        Uri.Builder builder = Uri.parse(AppUtils.getStringPref(MyApp.instance, "PREF_DIRECTIONS_URL", DEFAULT_URL)).buildUpon()
                .appendQueryParameter("origin", origin)
                .appendQueryParameter("destination", destination)
                .appendQueryParameter("mode", mode == null ? "driving" : mode);
        if (waypoints != null && !waypoints.isEmpty()) {
            builder.appendQueryParameter("waypoints", waypoints);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } finally {
            connection.disconnect();
        }
    }

    /** The index of the first node of that name, or -1. */
    public static int getNodeIndex(NodeList nodes, String nodeName) {
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeName().equals(nodeName)) {
                return i;
            }
        }
        return -1;
    }

    /** A location node's lat and lng children. */
    public static LatLng toLatLng(Node node) {
        NodeList children = node.getChildNodes();
        double lat = Double.parseDouble(children.item(getNodeIndex(children, "lat")).getTextContent());
        double lng = Double.parseDouble(children.item(getNodeIndex(children, "lng")).getTextContent());
        return new LatLng(lat, lng);
    }
}
