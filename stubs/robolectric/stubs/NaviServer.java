// Stand-in for the navigation server App.NAVI_SVR (not to be had here): a small HTTP server on
// 127.0.0.1 over the data file stubs/navi-data.json, answering RetrofitIF's four calls from that
// data and the request.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NaviServer {
    public static final String DATA = "stubs/navi-data.json";
    /** Most metres between two points of a planned route. */
    static final double STEP = 10;
    /** Guide points within this many metres of the route go with it. */
    static final double GUIDE_NEAR = 15;
    static final int ROUTE_WALK = 0;

    /** Paths whose calls get no answer, as from a server that is down. */
    public final Set<String> down = ConcurrentHashMap.newKeySet();
    /** Paths whose calls get a server error status. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final HttpServer mServer;
    private final JsonObject mData;

    public NaviServer() throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/getTouristRegion", ex -> answer(ex, region()));
        mServer.createContext("/getTouristPOI", ex -> answer(ex, poi(body(ex))));
        mServer.createContext("/getRecommendRoute", ex -> answer(ex, recommend(body(ex))));
        mServer.createContext("/getRoutePlan", ex -> answer(ex, routePlan(body(ex))));
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    static JsonObject body(HttpExchange ex) throws IOException {
        JsonElement e = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A null answer is an empty body, which the app's JSON reader takes as a failed call. */
    void answer(HttpExchange ex, JsonObject rc) throws IOException {
        byte[] out = rc == null || down.contains(ex.getRequestURI().getPath()) ? new byte[0] : rc.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(failing.contains(ex.getRequestURI().getPath()) ? 500 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    JsonObject region() {
        JsonObject rc = new JsonObject();
        rc.addProperty("request", "getTouristRegion");
        rc.addProperty("result", "success");
        rc.add("region", mData.get("region"));
        return rc;
    }

    JsonObject poi(JsonObject req) {
        String tourist = req.has("tourist") ? req.get("tourist").getAsString() : "";
        JsonObject rc = new JsonObject();
        JsonObject all = mData.getAsJsonObject("poi");
        rc.add("poi", all.has(tourist) ? all.get(tourist) : new JsonArray());
        return rc;
    }

    JsonObject recommend(JsonObject req) {
        String mesh = req.has("mesh_id") ? req.get("mesh_id").getAsString() : "";
        JsonObject all = mData.getAsJsonObject("recommend");
        JsonObject rc = new JsonObject();
        rc.addProperty("mesh_id", all.has(mesh) ? Integer.parseInt(mesh) : 0);
        rc.add("recommend_route", all.has(mesh) ? all.get(mesh) : new JsonArray());
        return rc;
    }

    /**
     * The locations joined in order with a point at least every STEP metres, and the guide points
     * within GUIDE_NEAR metres of that line. A wheelchair route that meets a barrier has no answer.
     */
    JsonObject routePlan(JsonObject req) {
        JsonArray locs = req.getAsJsonArray("locations");
        int service = req.has("service") ? req.get("service").getAsInt() : ROUTE_WALK;
        JsonArray line = new JsonArray();
        double[] prev = null;
        for (JsonElement e : locs) {
            double[] p = latLng(e.getAsJsonObject(), "latitude", "longitude");
            if (prev != null) {
                int n = (int) Math.ceil(dist(prev, p) / STEP);
                for (int i = 1; i < n; i++) {
                    line.add(point(prev[0] + (p[0] - prev[0]) * i / n, prev[1] + (p[1] - prev[1]) * i / n));
                }
            }
            line.add(point(p[0], p[1]));
            prev = p;
        }
        JsonArray guides = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("guides")) {
            JsonObject g = e.getAsJsonObject();
            double[] gp = latLng(g, "latitude", "longitude");
            boolean near = false;
            for (int i = 0; i + 1 < locs.size() && !near; i++) {
                near = toSegment(gp, latLng(locs.get(i).getAsJsonObject(), "latitude", "longitude"),
                        latLng(locs.get(i + 1).getAsJsonObject(), "latitude", "longitude")) <= GUIDE_NEAR;
            }
            if (!near) continue;
            if (service != ROUTE_WALK && g.has("barrier") && g.get("barrier").getAsBoolean()) return null;
            JsonObject o = new JsonObject();
            o.addProperty("latitude", gp[0]);
            o.addProperty("longitude", gp[1]);
            o.addProperty("guide", g.get("guide").getAsString());
            o.addProperty("safe", g.get("safe").getAsInt());
            guides.add(o);
        }
        JsonObject rc = new JsonObject();
        rc.addProperty("service", service);
        rc.add("linestring", line);
        rc.add("guides", guides);
        return rc;
    }

    static double[] latLng(JsonObject o, String lat, String lng) {
        return new double[]{o.get(lat).getAsDouble(), o.get(lng).getAsDouble()};
    }

    static JsonObject point(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("latitude", lat);
        o.addProperty("longitude", lng);
        return o;
    }

    /** Metres between two points, on a plane through the first (fine at a town's scale). */
    static double dist(double[] a, double[] b) {
        double x = Math.toRadians(b[1] - a[1]) * Math.cos(Math.toRadians(a[0])), y = Math.toRadians(b[0] - a[0]);
        return Math.hypot(x, y) * 6371000;
    }

    static double toSegment(double[] p, double[] a, double[] b) {
        double c = Math.cos(Math.toRadians(a[0]));
        double bx = (b[1] - a[1]) * c, by = b[0] - a[0], px = (p[1] - a[1]) * c, py = p[0] - a[0];
        double len2 = bx * bx + by * by;
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / len2));
        return dist(p, new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t});
    }
}
