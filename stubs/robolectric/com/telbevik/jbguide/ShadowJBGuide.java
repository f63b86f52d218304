// Stand-in for the native guidance engine libJBGuide (not to be had here): a Robolectric shadow of
// JBGuide, registered in robolectric.properties, so the library is never loaded. It keeps the
// route it is given, builds its guide points, snaps positions onto it and reports what lies ahead.
package com.telbevik.jbguide;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(JBGuide.class)
public class ShadowJBGuide {
    /** Farther than this from the route, in metres, a position does not match. */
    public static final double MATCH_TOLERANCE = 25;
    /** Wheelchair speed in m/s for the remaining time. */
    public static final double SPEED = 0.8;
    static final double EARTH = 6371000;

    static class Guide {
        String text;
        double lat, lng, s;
        int safe;
    }

    static class GuidePoint {
        int node, seq, tbt;
        double lat, lng, s;
        final ArrayList<Guide> guides = new ArrayList<>();
    }

    private final ArrayList<double[]> mPts = new ArrayList<>();
    private final ArrayList<Double> mCum = new ArrayList<>();
    private final ArrayList<GuidePoint> mGuidePoints = new ArrayList<>();
    private double mMatchS = -1, mMatchLat, mMatchLng;
    private int mMatchSeg;

    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Distance in metres between two points (equirectangular, fine at route scale). */
    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.hypot(x, y) * EARTH;
    }

    static double heading(double[] a, double[] b) {
        double x = Math.toRadians(b[1] - a[1]) * Math.cos(Math.toRadians((a[0] + b[0]) / 2));
        double y = Math.toRadians(b[0] - a[0]);
        return (Math.toDegrees(Math.atan2(x, y)) + 360) % 360;
    }

    /** Fraction along segment i of the foot of the perpendicular from (lat, lng), clamped to [0, 1]. */
    private double foot(int i, double lat, double lng) {
        double[] a = mPts.get(i), b = mPts.get(i + 1);
        double c = Math.cos(Math.toRadians(a[0]));
        double bx = (b[1] - a[1]) * c, by = b[0] - a[0], px = (lng - a[1]) * c, py = lat - a[0];
        double len2 = bx * bx + by * by;
        return len2 == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / len2));
    }

    private double[] at(int i, double t) {
        double[] a = mPts.get(i), b = mPts.get(i + 1);
        return new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
    }

    /** Along-route distance of the point of the route nearest to (lat, lng). */
    private double project(double lat, double lng) {
        double best = Double.MAX_VALUE, bestS = 0;
        for (int i = 0; i + 1 < mPts.size(); i++) {
            double t = foot(i, lat, lng);
            double[] p = at(i, t);
            double d = dist(lat, lng, p[0], p[1]);
            if (d < best) {
                best = d;
                bestS = mCum.get(i) + (mCum.get(i + 1) - mCum.get(i)) * t;
            }
        }
        return bestS;
    }

    @Implementation
    protected String setRoutePlanResult(String routePathResult, double lat, double lng) {
        destroyRouteGuide();
        JsonObject plan = JsonParser.parseString(routePathResult).getAsJsonObject();
        JsonArray line = plan.has("linestring") ? plan.getAsJsonArray("linestring") : new JsonArray();
        JsonArray out = new JsonArray();
        for (JsonElement e : line) {
            JsonObject o = e.getAsJsonObject();
            double[] p = {o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble()};
            double step = mPts.isEmpty() ? 0 : dist(p[0], p[1], mPts.get(mPts.size() - 1)[0], mPts.get(mPts.size() - 1)[1]);
            if (!mPts.isEmpty() && step < 0.01) continue;
            mCum.add(mPts.isEmpty() ? 0 : mCum.get(mCum.size() - 1) + step);
            mPts.add(p);
            JsonObject lc = new JsonObject();
            lc.addProperty("latitude", p[0]);
            lc.addProperty("longitude", p[1]);
            out.add(lc);
        }
        if (mPts.size() >= 2) {
            addGuidePoint(0, 0);
            for (int i = 1; i + 1 < mPts.size(); i++) {
                double turn = (heading(mPts.get(i), mPts.get(i + 1)) - heading(mPts.get(i - 1), mPts.get(i)) + 540) % 360 - 180;
                double a = Math.abs(turn);
                if (a < 30) continue;
                addGuidePoint(i, a < 60 ? (turn < 0 ? 2 : 4) : a < 150 ? (turn < 0 ? 1 : 3) : 5);
            }
            addGuidePoint(mPts.size() - 1, 6);
            if (plan.has("guides")) {
                for (JsonElement e : plan.getAsJsonArray("guides")) {
                    JsonObject o = e.getAsJsonObject();
                    Guide g = new Guide();
                    g.text = o.get("guide").getAsString();
                    g.lat = o.get("latitude").getAsDouble();
                    g.lng = o.get("longitude").getAsDouble();
                    g.safe = o.has("safe") ? o.get("safe").getAsInt() : 0;
                    g.s = project(g.lat, g.lng);
                    for (GuidePoint gp : mGuidePoints) {
                        if (gp.s >= g.s) {
                            gp.guides.add(g);
                            break;
                        }
                    }
                }
            }
        }
        JsonObject rc = new JsonObject();
        rc.add("linestring", out);
        return rc.toString();
    }

    private void addGuidePoint(int node, int tbt) {
        GuidePoint gp = new GuidePoint();
        gp.node = node;
        gp.seq = mGuidePoints.size() + 1;
        gp.tbt = tbt;
        gp.lat = mPts.get(node)[0];
        gp.lng = mPts.get(node)[1];
        gp.s = mCum.get(node);
        mGuidePoints.add(gp);
    }

    private JsonObject json(GuidePoint gp, double from) {
        JsonObject o = new JsonObject();
        o.addProperty("node", gp.node);
        o.addProperty("seq", gp.seq);
        o.addProperty("latitude", gp.lat);
        o.addProperty("longitude", gp.lng);
        o.addProperty("TBT", gp.tbt);
        o.addProperty("dist", gp.s - from);
        JsonArray infos = new JsonArray();
        for (Guide g : gp.guides) {
            if (g.s < from) continue;
            JsonObject i = new JsonObject();
            i.addProperty("guide", g.text);
            i.addProperty("guide_lat", g.lat);
            i.addProperty("guide_lon", g.lng);
            i.addProperty("safe", g.safe);
            i.addProperty("dist", g.s - from);
            infos.add(i);
        }
        o.add("guide_info", infos);
        return o;
    }

    @Implementation
    protected String getGuideList() {
        JsonArray list = new JsonArray();
        for (GuidePoint gp : mGuidePoints) list.add(json(gp, 0));
        return list.toString();
    }

    @Implementation
    protected int setMapMatching(double lat, double lng, float bearing, float accuracy, float speed) {
        if (mPts.size() < 2) return -1;
        double best = Double.MAX_VALUE, bestS = 0;
        double[] bestP = null;
        int bestSeg = 0;
        for (int i = 0; i + 1 < mPts.size(); i++) {
            double s0 = mCum.get(i), len = mCum.get(i + 1) - s0;
            if (mCum.get(i + 1) < mMatchS) continue;
            // Never behind the last match: on its segment the foot is clamped to it.
            double t = Math.max(foot(i, lat, lng), mMatchS > s0 && len > 0 ? (mMatchS - s0) / len : 0);
            double[] p = at(i, t);
            double d = dist(lat, lng, p[0], p[1]);
            if (d < best) {
                best = d;
                bestS = s0 + len * t;
                bestP = p;
                bestSeg = i;
            }
        }
        if (bestP == null || best > MATCH_TOLERANCE) return -1;
        if (mMatchS >= 0 && Math.abs(bestS - mMatchS) < 0.5) return 0;
        mMatchS = bestS;
        mMatchLat = bestP[0];
        mMatchLng = bestP[1];
        mMatchSeg = bestSeg;
        return 1;
    }

    @Implementation
    protected String getGuideInfo() {
        if (mPts.size() < 2 || mMatchS < 0) return "";
        double total = mCum.get(mCum.size() - 1);
        JsonObject rc = new JsonObject();
        JsonObject mm = new JsonObject();
        mm.addProperty("latitude", mMatchLat);
        mm.addProperty("longitude", mMatchLng);
        rc.add("mapMatching", mm);
        rc.addProperty("remain_dist", total - mMatchS);
        rc.addProperty("remain_time", (total - mMatchS) / SPEED);
        JsonArray list = new JsonArray();
        JsonObject here = new JsonObject();
        here.addProperty("node", mMatchSeg);
        here.addProperty("seq", 0);
        here.addProperty("latitude", mMatchLat);
        here.addProperty("longitude", mMatchLng);
        here.addProperty("TBT", 0);
        here.addProperty("dist", 0);
        here.add("guide_info", new JsonArray());
        list.add(here);
        for (GuidePoint gp : mGuidePoints) {
            if (gp.s > mMatchS + 0.5 || gp.tbt == 6) list.add(json(gp, mMatchS));
        }
        rc.add("guide_list", list);
        return rc.toString();
    }

    @Implementation
    protected void destroyRouteGuide() {
        mPts.clear();
        mCum.clear();
        mGuidePoints.clear();
        mMatchS = -1;
    }
}
