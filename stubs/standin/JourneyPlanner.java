// Stand-in for the online journey planner: plans over the bundled network.json with its own
// search and answers {"journeys": [{"leg_list": [...]}]} as OnlineRouteLoader reads it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET /journey?from=lat,lng&to=lat,lng&mode=M[&type=stime|etime&time=H:m&date=d/M/yyyy]: a
 * journey between the stations nearest the two points, leaving now, leaving at (stime) or
 * arriving by (etime) the given time. Lines change at a shared station after a wait of
 * CHANGE_MINS; a point away from its station adds a walk.
 */
public final class JourneyPlanner implements HttpHandler {

    static final int CHANGE_MINS = 3;
    static final double WALK_METRES_PER_MIN = 80;

    /** The requests received, newest last, for tests to read. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final JSONObject network;
    private final TimeZone zone = TimeZone.getTimeZone("America/New_York");

    public JourneyPlanner(File networkJson) throws IOException {
        try {
            network = new JSONObject(new String(Files.readAllBytes(networkJson.toPath()), StandardCharsets.UTF_8))
                    .getJSONObject("network");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        int status = 200;
        String body;
        try {
            body = new JSONObject().put("journeys", plan(StandInServer.query(exchange))).toString();
        } catch (Exception e) {
            status = 400;
            body = "{\"error\": \"" + e.getMessage() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    JSONArray plan(Map<String, String> params) throws Exception {
        double[] from = latLng(params.get("from"));
        double[] to = latLng(params.get("to"));
        JSONArray clusters = network.getJSONArray("clusters");
        JSONObject origin = nearest(clusters, from);
        JSONObject destination = nearest(clusters, to);

        List<Object[]> rides = search(origin.getString("name"), destination.getString("name"));
        if (rides == null) {
            return new JSONArray();
        }
        // Legs are built from a start time of 0 and shifted once the departure is known.
        JSONArray legs = new JSONArray();
        long clock = 0;
        clock = walk(legs, point(from), stop(origin), clock);
        String line = null;
        JSONObject leg = null;
        for (Object[] ride : rides) {
            String service = (String) ride[0];
            if (!service.equals(line)) {
                if (leg != null) {
                    legs.put(leg);
                    legs.put(new JSONObject().put("mode", "WAIT").put("duration", CHANGE_MINS * 60000L)
                            .put("start", stop(cluster((String) ride[1])).put("time", clock))
                            .put("end", stop(cluster((String) ride[1])).put("time", clock + CHANGE_MINS * 60000L)));
                    clock += CHANGE_MINS * 60000L;
                }
                JSONObject details = service(service);
                leg = new JSONObject().put("mode", details.optString("mode", params.get("mode"))).put("service_code", service)
                        .put("service", details).put("start", stop(cluster((String) ride[1])).put("time", clock))
                        .put("intermediate_stops", new JSONArray()).put("duration", 0L);
                line = service;
            } else {
                leg.getJSONArray("intermediate_stops").put(stop(cluster((String) ride[1])));
            }
            long mins = ((Integer) ride[3]) * 60000L;
            clock += mins;
            leg.put("duration", leg.getLong("duration") + mins).put("end", stop(cluster((String) ride[2])).put("time", clock));
        }
        if (leg != null) {
            legs.put(leg);
        }
        clock = walk(legs, stop(destination), point(to), clock);

        long departure = departure(params, clock);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        format.setTimeZone(zone);
        for (int i = 0; i < legs.length(); i++) {
            for (String end : new String[] {"start", "end"}) {
                JSONObject point = legs.getJSONObject(i).getJSONObject(end);
                point.put("time_timezone", format.format(departure + point.getLong("time")));
                point.remove("time");
            }
        }
        return new JSONArray().put(new JSONObject().put("leg_list", legs));
    }

    /** Now, or the picked time: leaving at it (stime) or arriving by it (etime). */
    private long departure(Map<String, String> params, long length) {
        String type = params.get("type");
        if (type == null || params.get("time") == null || params.get("date") == null) {
            return System.currentTimeMillis();
        }
        String[] time = params.get("time").split(":");
        String[] date = params.get("date").split("/");
        Calendar calendar = Calendar.getInstance(zone);
        calendar.clear();
        calendar.set(Integer.parseInt(date[2]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[0]),
                Integer.parseInt(time[0]), Integer.parseInt(time[1]));
        return "etime".equals(type) ? calendar.getTimeInMillis() - length : calendar.getTimeInMillis();
    }

    /**
     * Cheapest rides from origin to destination over states (station, line): riding a link costs
     * its minutes, changing line at a station CHANGE_MINS. Each ride is {line, from, to, mins};
     * null when the destination cannot be reached.
     */
    private List<Object[]> search(String origin, String destination) throws JSONException {
        JSONArray links = network.getJSONArray("links");
        Map<String, List<Object[]>> out = new HashMap<>();
        for (int i = 0; i < links.length(); i++) {
            JSONObject link = links.getJSONObject(i);
            if (!link.has("mins")) {
                continue;
            }
            String line = link.getString("code").split(":")[0];
            String a = link.getString("from");
            String b = link.getString("to");
            int mins = link.getInt("mins");
            out.computeIfAbsent(a, k -> new ArrayList<>()).add(new Object[] {line, a, b, mins});
            if (link.has("reverse-code")) {
                out.computeIfAbsent(b, k -> new ArrayList<>()).add(new Object[] {line, b, a, mins});
            }
        }
        Map<String, Integer> best = new HashMap<>();
        Map<String, Object[]> cameBy = new HashMap<>();
        PriorityQueue<Object[]> queue = new PriorityQueue<>((x, y) -> (Integer) x[0] - (Integer) y[0]);
        queue.add(new Object[] {0, origin, null});
        while (!queue.isEmpty()) {
            Object[] head = queue.poll();
            int cost = (Integer) head[0];
            String station = (String) head[1];
            String line = (String) head[2];
            if (station.equals(destination)) {
                List<Object[]> rides = new ArrayList<>();
                for (String state = station + "/" + line; cameBy.containsKey(state); ) {
                    Object[] ride = cameBy.get(state);
                    rides.add(0, ride);
                    state = ride[1] + "/" + ride[4];
                }
                return rides;
            }
            for (Object[] ride : out.getOrDefault(station, new ArrayList<>())) {
                int next = cost + (Integer) ride[3] + (line != null && !line.equals(ride[0]) ? CHANGE_MINS : 0);
                String state = ride[2] + "/" + ride[0];
                if (next < best.getOrDefault(state, Integer.MAX_VALUE)) {
                    best.put(state, next);
                    cameBy.put(state, new Object[] {ride[0], ride[1], ride[2], ride[3], line});
                    queue.add(new Object[] {next, ride[2], ride[0]});
                }
            }
        }
        return null;
    }

    /** Adds a walk between two points more than 50 m apart; returns the clock after it. */
    private static long walk(JSONArray legs, JSONObject start, JSONObject end, long clock) throws JSONException {
        double metres = metres(start.getDouble("geo_lat"), start.getDouble("geo_long"), end.getDouble("geo_lat"), end.getDouble("geo_long"));
        if (metres <= 50) {
            return clock;
        }
        long length = Math.round(metres / WALK_METRES_PER_MIN) * 60000L;
        legs.put(new JSONObject().put("mode", "WALK").put("duration", length)
                .put("start", start.put("time", clock)).put("end", end.put("time", clock + length)));
        return clock + length;
    }

    private JSONObject nearest(JSONArray clusters, double[] point) throws JSONException {
        JSONObject nearest = null;
        double shortest = Double.MAX_VALUE;
        for (int i = 0; i < clusters.length(); i++) {
            JSONObject cluster = clusters.getJSONObject(i);
            double metres = metres(point[0], point[1], cluster.getDouble("geo_lat"), cluster.getDouble("geo_long"));
            if (metres < shortest) {
                shortest = metres;
                nearest = cluster;
            }
        }
        return nearest;
    }

    private JSONObject cluster(String name) throws JSONException {
        JSONArray clusters = network.getJSONArray("clusters");
        for (int i = 0; i < clusters.length(); i++) {
            if (clusters.getJSONObject(i).getString("name").equals(name)) {
                return clusters.getJSONObject(i);
            }
        }
        throw new JSONException("no cluster " + name);
    }

    private JSONObject service(String code) throws JSONException {
        JSONArray services = network.getJSONArray("services");
        for (int i = 0; i < services.length(); i++) {
            if (services.getJSONObject(i).getString("code").split(":")[0].equals(code)) {
                return new JSONObject(services.getJSONObject(i).toString());
            }
        }
        return new JSONObject().put("code", code);
    }

    private static JSONObject stop(JSONObject cluster) throws JSONException {
        return new JSONObject().put("code", cluster.getString("name")).put("name", cluster.getString("id"))
                .put("geo_lat", cluster.getDouble("geo_lat")).put("geo_long", cluster.getDouble("geo_long"));
    }

    private static JSONObject point(double[] latLng) throws JSONException {
        return new JSONObject().put("code", "").put("name", "").put("geo_lat", latLng[0]).put("geo_long", latLng[1]);
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    /** Distance on the sphere (haversine). */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
