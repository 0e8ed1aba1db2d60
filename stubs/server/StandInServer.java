/*
 * Stand-in for the web services the app calls, which can't be reached here: Google's Geocoding
 * (JSON) and Directions (XML) APIs, and the app's own backend: payments and the subscription
 * expiry, shared routes with their shares, stars and reviews, and photo uploads in Qiniu's form
 * (PREF_PAYMENTS_URL, PREF_ROUTES_URL, PREF_TOKEN_URL, PREF_SHARE_URL, PREF_REVIEWS_URL,
 * PREF_IMAGES_URL = http://127.0.0.1:<port>, PREF_UPLOAD_HOST = 127.0.0.1:<port>), and Google
 * Drive's files.list and files.create, uploads included (PREF_DRIVE_URL = http://127.0.0.1:<port>/), and
 * the feedback form (PREF_FEEDBACK_URL = http://127.0.0.1:<port>).
 * All is kept in memory while it runs. Start it with `java stubs/server/StandInServer.java [port]`
 * (port 8080 by default, 0 for a free one; it prints the port) and point the app's
 * PREF_GEOCODE_URL and PREF_DIRECTIONS_URL settings at http://127.0.0.1:<port>/maps/api/... .
 * Places come from places.csv beside this file; every answer is computed from the request.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class StandInServer {
    static final List<String[]> places = new ArrayList<>();
    static final long YEAR = 365L * 24 * 3600 * 1000;
    /** Paid-until time per user id (ai), from the payments uploaded; each token counts once. */
    static final Map<String, Long> expiries = new ConcurrentHashMap<>();
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Shared routes by id, as uploaded (SharedRouteBean JSON), with their stars and reviews. */
    static final Map<Long, String> routes = new ConcurrentHashMap<>();
    static final Map<Long, Integer> stars = new ConcurrentHashMap<>();
    static final Map<Long, List<String>> reviews = new ConcurrentHashMap<>();
    /** Each share: route id, group id (0 = everyone), share time. */
    static final List<long[]> shares = new CopyOnWriteArrayList<>();
    /** Uploaded photos by their key. */
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    static final AtomicLong nextId = new AtomicLong(1);
    /** Drive's files: id, name, mimeType, parent id, and the content of uploads in progress or done. */
    static final List<String[]> driveFiles = new CopyOnWriteArrayList<>();
    static final Map<String, byte[]> driveContents = new ConcurrentHashMap<>();
    /** Feedback received: app, version, device, name, contact, text. */
    static final List<String[]> feedback = new CopyOnWriteArrayList<>();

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
        server.createContext("/z3/jsp2/qiniu/GetQiniuToken.jsp", exchange -> reply(exchange, "application/json", "{\"tk\":" + json(uploadToken()) + "}"));
        server.createContext("/mt/jspp/uploadRouteToShare.jsp", exchange -> reply(exchange, "application/json", uploadRoute(body(exchange))));
        server.createContext("/mt/jspp/shareRouteWithGroup.jsp", exchange -> reply(exchange, "application/json", share(query(exchange))));
        server.createContext("/mt/jspp/getSharedRoutes.jsp", exchange -> reply(exchange, "application/json", sharedRoutes(query(exchange))));
        server.createContext("/mt/jspp/getRoutePoints.jsp", exchange -> reply(exchange, "application/json", routePoints(query(exchange))));
        server.createContext("/mt/jspp/uploadStar.jsp", exchange -> reply(exchange, "application/json", star(query(exchange))));
        server.createContext("/mt/jspp/getStarsReviews.jsp", exchange -> reply(exchange, "application/json", starsReviews(query(exchange))));
        server.createContext("/mt/jspp/uploadGroupRouteReview.jsp", exchange -> reply(exchange, "application/json", uploadReview(body(exchange))));
        server.createContext("/mt/jspp/getSharedRouteReviews.jsp", exchange -> reply(exchange, "application/json", routeReviews(query(exchange))));
        server.createContext("/z3/jsp2/androidFeedback.jsp", exchange -> reply(exchange, "application/json", feedback(query(exchange))));
        server.createContext("/z3/jsp2/feedbackReceived.jsp", exchange -> reply(exchange, "text/plain", String.join("\n",
                feedback.stream().map(entry -> String.join("|", entry)).toArray(String[]::new))));
        server.createContext("/drive/v3/files", StandInServer::driveFiles);
        server.createContext("/upload/drive/v3/files", StandInServer::driveUpload);
        server.createContext("/", StandInServer::photo);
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

    static String body(HttpExchange exchange) throws IOException {
        return new String(content(exchange), StandardCharsets.UTF_8);
    }

    static String answer(int records, String message) {
        return "{\"err\":0,\"rno\":" + records + ",\"msg\":" + json(message) + "}";
    }

    /** The index just past the JSON string that opens at start. */
    static int stringEnd(String text, int start) {
        int i = start + 1;
        while (text.charAt(i) != '"') {
            i += text.charAt(i) == '\\' ? 2 : 1;
        }
        return i + 1;
    }

    /** The raw JSON value of the first key of that name: a number, or a string with its quotes. */
    static String field(String object, String key) {
        int at = object.indexOf("\"" + key + "\":");
        if (at < 0) return null;
        int start = at + key.length() + 3, end = start;
        if (object.charAt(start) == '"') return object.substring(start, stringEnd(object, start));
        while (end < object.length() && ",}]".indexOf(object.charAt(end)) < 0) end++;
        return object.substring(start, end);
    }

    static String with(String object, String key, long value) {
        return object.replaceFirst("\"" + key + "\":-?\\d+", "\"" + key + "\":" + value);
    }

    /** An upload token in Qiniu's form: access key, signature and the base64 policy (scope, deadline). */
    static String uploadToken() {
        String policy = "{\"scope\":\"myglocations\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        return "standin:unsigned:" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
    }

    /** Stores a route (SharedRouteBean JSON) under a new id, answered as the message. */
    static String uploadRoute(String route) {
        if (field(route, "aid") == null || field(route, "pts") == null) {
            return "{\"err\":1,\"msg\":\"no route\"}";
        }
        long id = nextId.getAndIncrement();
        routes.put(id, with(route, "srid", id));
        return answer(1, String.valueOf(id));
    }

    /** Shares a stored route with a group (0 = everyone); a share made before counts 0 records. */
    static String share(Map<String, String> q) {
        long srid = Long.parseLong(q.getOrDefault("ri", "0")), sgid = Long.parseLong(q.getOrDefault("gi", "0"));
        if (!routes.containsKey(srid)) {
            return "{\"err\":1,\"msg\":\"no such route\"}";
        }
        for (long[] share : shares) {
            if (share[0] == srid && share[1] == sgid) return answer(0, "");
        }
        shares.add(new long[]{srid, sgid, System.currentTimeMillis()});
        return answer(1, "");
    }

    /** A route as a group sees it: its share, stars and counts, without the points. */
    static String listed(long[] share) {
        String route = routes.get(share[0]);
        int points = route.indexOf("\"pts\":\"") + 6;
        route = route.substring(0, points + 1) + route.substring(stringEnd(route, points) - 1);
        return with(with(with(with(with(route, "sgid", share[1]), "sht", share[2]), "sta", stars.getOrDefault(share[0], 0)),
                "rvw", reviews.getOrDefault(share[0], List.of()).size()), "shr", shareCount(share[0]));
    }

    static long shareCount(long srid) {
        return shares.stream().filter(share -> share[0] == srid).count();
    }

    /** The routes shared with group gi after time st. */
    static String sharedRoutes(Map<String, String> q) {
        long sgid = Long.parseLong(q.getOrDefault("gi", "0")), since = Long.parseLong(q.getOrDefault("st", "0"));
        List<String> listed = new ArrayList<>();
        for (long[] share : shares) {
            if (share[1] == sgid && share[2] > since) listed.add(listed(share));
        }
        return answer(listed.size(), "[" + String.join(",", listed) + "]");
    }

    /** The whole route with its points; an unknown one comes back without author or points. */
    static String routePoints(Map<String, String> q) {
        long srid = Long.parseLong(q.getOrDefault("ri", "0"));
        String route = routes.get(srid);
        return answer(1, route != null ? route : "{\"srid\":" + srid + ",\"aid\":\"\",\"pts\":\"\"}");
    }

    /** st = 1 stars a route, -1 takes the star back. */
    static String star(Map<String, String> q) {
        long srid = Long.parseLong(q.getOrDefault("ri", "0"));
        stars.merge(srid, Integer.parseInt(q.getOrDefault("st", "0")), Integer::sum);
        return answer(1, "");
    }

    /** Stars, reviews and shares of each route shared with group gi. */
    static String starsReviews(Map<String, String> q) {
        long sgid = Long.parseLong(q.getOrDefault("gi", "0"));
        List<String> counts = new ArrayList<>();
        for (long[] share : shares) {
            if (share[1] == sgid) {
                counts.add("{\"sid\":" + share[0] + ",\"str\":" + stars.getOrDefault(share[0], 0) + ",\"rvw\":"
                        + reviews.getOrDefault(share[0], List.of()).size() + ",\"shr\":" + shareCount(share[0]) + "}");
            }
        }
        return answer(counts.size(), "[" + String.join(",", counts) + "]");
    }

    /** Stores a review (ReviewBean JSON: sid, aid, mnm, rvw, mkt) with its route. */
    static String uploadReview(String review) {
        String srid = field(review, "sid");
        if (srid == null || !routes.containsKey(Long.parseLong(srid))) {
            return "{\"err\":1,\"msg\":\"no such route\"}";
        }
        reviews.computeIfAbsent(Long.parseLong(srid), id -> new CopyOnWriteArrayList<>()).add(review);
        return answer(1, "");
    }

    /** The reviews of route ri made after time mt. */
    static String routeReviews(Map<String, String> q) {
        long since = Long.parseLong(q.getOrDefault("mt", "0"));
        List<String> found = new ArrayList<>();
        for (String review : reviews.getOrDefault(Long.parseLong(q.getOrDefault("ri", "0")), List.of())) {
            if (Long.parseLong(field(review, "mkt")) > since) found.add(review);
        }
        return answer(found.size(), "[" + String.join(",", found) + "]");
    }

    /** POST: a Qiniu form upload (multipart token, key, file) kept under its key; GET /key: the file. */
    static void photo(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] file = files.get(exchange.getRequestURI().getPath().substring(1));
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (file != null) out.write(file);
            }
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(content(exchange), StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        for (String part : text.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headEnd < 0 || !name.find() || name.start() > headEnd) continue;
            String content = part.substring(headEnd + 4, part.length() - 2);
            if ("file".equals(name.group(1))) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), content);
            }
        }
        exchange.getResponseHeaders().set("X-Reqid", "standin-" + System.nanoTime());
        if (file == null || fields.get("token") == null || fields.get("key") == null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            byte[] error = "{\"error\":\"file, key or token missing\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, error.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(error);
            }
            return;
        }
        files.put(fields.get("key"), file);
        reply(exchange, "application/json", "{\"key\":" + json(fields.get("key")) + ",\"hash\":\"" + Integer.toHexString(Arrays.hashCode(file)) + "\"}");
    }

    /** Keeps a feedback (fb, with ap, v, im, nm, p); total is how many it stored: 1, or 0 when empty. */
    static String feedback(Map<String, String> q) {
        String text = q.getOrDefault("fb", "").trim();
        if (text.isEmpty()) return "{\"total\":0}";
        feedback.add(new String[]{q.get("ap"), q.get("v"), q.get("im"), q.get("nm"), q.get("p"), text});
        return "{\"total\":1}";
    }

    /** A request body, unzipped when the client sent it gzip-encoded. */
    static byte[] content(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        return in.readAllBytes();
    }

    /** A Drive file's metadata (id, name, mimeType, parents, size once it has content) as the client reads it. */
    static String driveFile(String[] file) {
        return "{\"id\":" + json(file[0]) + ",\"name\":" + json(file[1]) + ",\"mimeType\":" + json(file[2])
                + (file[3] == null ? "" : ",\"parents\":[" + json(file[3]) + "]")
                + (driveContents.containsKey(file[0]) ? ",\"size\":\"" + driveContents.get(file[0]).length + "\"" : "") + "}";
    }

    /** New file metadata from its JSON: name, mimeType, the first parent. */
    static String[] newDriveFile(String metadata) {
        Matcher parent = Pattern.compile("\"parents\"\\s*:\\s*\\[\\s*\"([^\"]*)\"").matcher(metadata);
        String name = field(metadata, "name"), type = field(metadata, "mimeType");
        return new String[]{"D" + nextId.getAndIncrement(), name == null ? "" : name.substring(1, name.length() - 1),
                type == null ? "application/octet-stream" : type.substring(1, type.length() - 1), parent.find() ? parent.group(1) : null};
    }

    /** GET: files.list, by the name and mimeType that q asks for; POST: files.create without content. */
    static void driveFiles(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            String[] file = newDriveFile(body(exchange));
            driveFiles.add(file);
            reply(exchange, "application/json", driveFile(file));
            return;
        }
        String q = query(exchange).getOrDefault("q", "");
        Matcher name = Pattern.compile("name\\s*=\\s*'([^']*)'").matcher(q), type = Pattern.compile("mimeType\\s*=\\s*'([^']*)'").matcher(q);
        String wantedName = name.find() ? name.group(1) : null, wantedType = type.find() ? type.group(1) : null;
        List<String> found = new ArrayList<>();
        for (String[] file : driveFiles) {
            if ((wantedName == null || wantedName.equals(file[1])) && (wantedType == null || wantedType.equals(file[2]))) {
                found.add(driveFile(file));
            }
        }
        reply(exchange, "application/json", "{\"files\":[" + String.join(",", found) + "]}");
    }

    /** files.create with content: a resumable upload (POST metadata, then PUT the bytes) or a multipart one. */
    static void driveUpload(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        if ("PUT".equals(exchange.getRequestMethod())) {
            for (String[] file : driveFiles) {
                if (file[0].equals(q.get("upload_id"))) {
                    driveContents.put(file[0], content(exchange));
                    reply(exchange, "application/json", driveFile(file));
                    return;
                }
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = content(exchange);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String[] file = newDriveFile(new String(body, StandardCharsets.UTF_8));
        String uploadType = exchange.getRequestHeaders().getFirst("X-Upload-Content-Type");
        if (uploadType != null && field(text, "mimeType") == null) file[2] = uploadType;
        driveFiles.add(file);
        if ("resumable".equals(q.get("uploadType"))) {
            exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host")
                    + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + file[0]);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        // multipart/related: the metadata part, then the content part.
        int second = text.indexOf("\r\n\r\n", text.indexOf("\r\n\r\n") + 4) + 4;
        int end = text.lastIndexOf("\r\n--");
        driveContents.put(file[0], text.substring(second, end).getBytes(StandardCharsets.ISO_8859_1));
        reply(exchange, "application/json", driveFile(file));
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
            String country = place[3].substring(place[3].lastIndexOf(',') + 1).trim();
            sb.append(i == 0 ? "" : ",").append("{\"address_components\":[{\"long_name\":").append(json(country))
                    .append(",\"short_name\":").append(json(countryCode(country))).append(",\"types\":[\"country\",\"political\"]}]")
                    .append(",\"formatted_address\":").append(json(place[0] + ", " + place[3]))
                    .append(",\"geometry\":{\"location\":{\"lat\":").append(place[1]).append(",\"lng\":").append(place[2]).append("}}}");
        }
        return sb.append("],\"status\":").append(json(hits.isEmpty() ? "ZERO_RESULTS" : "OK")).append("}").toString();
    }

    /** The ISO code of a country named in English, e.g. Spain → ES. */
    static String countryCode(String name) {
        for (String code : Locale.getISOCountries()) {
            if (new Locale("", code).getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(name)) return code;
        }
        return name;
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
