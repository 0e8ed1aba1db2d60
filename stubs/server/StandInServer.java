/*
 * Stand-in for the web services the app calls, which can't be reached here: Google's Geocoding
 * (JSON) and Directions (XML) APIs, and the app's own backend: payments and the subscription
 * expiry (PREF_PAYMENTS_URL, PREF_ROUTES_URL = http://127.0.0.1:<port>). Start it with `java stubs/server/StandInServer.java [port]`
 * (port 8080 by default, 0 for a free one; it prints the port) and point the app's
 * PREF_GEOCODE_URL and PREF_DIRECTIONS_URL settings at http://127.0.0.1:<port>/maps/api/... .
 * Places come from places.csv beside this file; every answer is computed from the request.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {
    static final List<String[]> places = new ArrayList<>();
    static final long YEAR = 365L * 24 * 3600 * 1000;
    /** Paid-until time per user id (ai), from the payments uploaded; each token counts once. */
    static final Map<String, Long> expiries = new ConcurrentHashMap<>();
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        Path csv = Paths.get(System.getProperty("places", "stubs/server/places.csv"));
        for (String line : Files.readAllLines(csv, StandardCharsets.UTF_8)) {
            String[] head = line.split(",", 4);
            if (head.length == 4) {
                places.add(new String[]{head[0], head[1], head[2], head[3].replace("\"", "")});
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
        server.createContext("/maps/api/geocode/json", exchange -> reply(exchange, "application/json", geocode(query(exchange))));
        server.createContext("/maps/api/directions/xml", exchange -> reply(exchange, "text/xml", directions(query(exchange))));
        server.createContext("/mt/jspp/uploadPayment.jsp", exchange -> reply(exchange, "application/json", uploadPayment(query(exchange))));
        server.createContext("/mt/jspp/getExpiryTime.jsp", exchange -> reply(exchange, "application/json",
                "{\"err\":0,\"msg\":\"\",\"ltm\":" + expiries.getOrDefault(query(exchange).get("ai"), 0L) + "}"));
        server.start();
        System.out.println("port " + server.getAddress().getPort());
        System.out.flush();
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    static void reply(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An annual subscription runs a year from now, or a year past the one still running. */
    static String uploadPayment(Map<String, String> q) {
        if (!"myglocations_annual_subs_1".equals(q.get("sku")) || q.get("ai") == null || q.get("tkn") == null) {
            return "{\"err\":1,\"msg\":\"unknown payment\"}";
        }
        long now = System.currentTimeMillis();
        if (tokens.add(q.get("tkn"))) {
            expiries.merge(q.get("ai"), now + YEAR, (old, fresh) -> Math.max(old, now) + YEAR);
        }
        return "{\"err\":0,\"msg\":\"ok\"}";
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** address=...: the places whose name or address holds it; latlng=lat,lng: the nearest place. */
    static String geocode(Map<String, String> params) {
        List<String[]> hits = new ArrayList<>();
        if (params.containsKey("latlng")) {
            double[] point = parsePoint(params.get("latlng"));
            String[] nearest = null;
            for (String[] place : places) {
                if (point != null && (nearest == null || distance(point[0], point[1], lat(place), lng(place))
                        < distance(point[0], point[1], lat(nearest), lng(nearest)))) {
                    nearest = place;
                }
            }
            if (nearest != null) {
                hits.add(nearest);
            }
        } else {
            String wanted = params.getOrDefault("address", "").trim().toLowerCase(Locale.ROOT);
            for (String[] place : places) {
                if (!wanted.isEmpty() && (place[0].toLowerCase(Locale.ROOT).contains(wanted)
                        || place[3].toLowerCase(Locale.ROOT).contains(wanted))) {
                    hits.add(place);
                }
            }
        }
        StringBuilder sb = new StringBuilder("{\"results\":[");
        for (int i = 0; i < hits.size(); i++) {
            String[] place = hits.get(i);
            sb.append(i == 0 ? "" : ",").append("{\"formatted_address\":").append(json(place[0] + ", " + place[3]))
                    .append(",\"geometry\":{\"location\":{\"lat\":").append(place[1]).append(",\"lng\":").append(place[2]).append("}}}");
        }
        return sb.append("],\"status\":").append(json(hits.isEmpty() ? "ZERO_RESULTS" : "OK")).append("}").toString();
    }

    static double lat(String[] place) {
        return Double.parseDouble(place[1]);
    }

    static double lng(String[] place) {
        return Double.parseDouble(place[2]);
    }

    /** "lat,lng", or a place's name. */
    static double[] parsePoint(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException notNumbers) {
            for (String[] place : places) {
                if (place[0].equalsIgnoreCase(text.trim())) {
                    return new double[]{lat(place), lng(place)};
                }
            }
            return null;
        }
    }

    /** Speeds in m/s for the travel modes. */
    static double speed(String mode) {
        if ("walking".equals(mode) || "hiking".equals(mode)) {
            return 1.4;
        }
        return "bicycling".equals(mode) ? 4.5 : 13.9;
    }

    /** One leg per stretch between origin, the "|"-separated waypoints and destination; one straight step each. */
    static String directions(Map<String, String> params) {
        List<double[]> stops = new ArrayList<>();
        stops.add(parsePoint(params.get("origin")));
        if (params.get("waypoints") != null && !params.get("waypoints").isEmpty()) {
            for (String waypoint : params.get("waypoints").split("\\|")) {
                stops.add(parsePoint(waypoint));
            }
        }
        stops.add(parsePoint(params.get("destination")));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>");
        if (stops.contains(null)) {
            return sb.append("<status>NOT_FOUND</status></DirectionsResponse>").toString();
        }
        String mode = params.getOrDefault("mode", "driving");
        double south = 90, west = 180, north = -90, east = -180;
        sb.append("<status>OK</status><route><summary>").append(mode).append("</summary>");
        for (int i = 0; i + 1 < stops.size(); i++) {
            double[] from = stops.get(i), to = stops.get(i + 1);
            long meters = Math.round(distance(from[0], from[1], to[0], to[1]));
            long seconds = Math.round(meters / speed(mode));
            String span = "<distance><value>" + meters + "</value><text>" + meters + " m</text></distance>"
                    + "<duration><value>" + seconds + "</value><text>" + seconds + " s</text></duration>";
            sb.append("<leg><step><travel_mode>").append(mode.toUpperCase(Locale.ROOT)).append("</travel_mode>")
                    .append(location("start_location", from)).append(location("end_location", to))
                    .append("<polyline><points>").append(encode(from, to)).append("</points></polyline>")
                    .append("<html_instructions>Head to ").append(to[0]).append(",").append(to[1]).append("</html_instructions>")
                    .append(span).append("</step>").append(span)
                    .append(location("start_location", from)).append(location("end_location", to)).append("</leg>");
            south = Math.min(south, Math.min(from[0], to[0]));
            north = Math.max(north, Math.max(from[0], to[0]));
            west = Math.min(west, Math.min(from[1], to[1]));
            east = Math.max(east, Math.max(from[1], to[1]));
        }
        return sb.append("<bounds>").append(location("southwest", new double[]{south, west}))
                .append(location("northeast", new double[]{north, east})).append("</bounds></route></DirectionsResponse>").toString();
    }

    static String location(String tag, double[] point) {
        return "<" + tag + "><lat>" + point[0] + "</lat><lng>" + point[1] + "</lng></" + tag + ">";
    }

    /** The encoded polyline format: each coordinate's change in 1e-5 degrees, 5 bits a character. */
    static String encode(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    static void encodeValue(long value, StringBuilder sb) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
