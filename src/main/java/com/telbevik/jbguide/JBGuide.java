/*
 * JNI bindings to the native "JBGuide" library, loaded once at class initialization. Calls load a
 * route plan, feed position fixes, read paths and guidance as strings, and destroy the guidance.
 */
package com.telbevik.jbguide;

public class JBGuide {

    static {
        System.loadLibrary("JBGuide");
    }

    public native int setMapMatching(double lat, double lng, float bearing, float accuracy, float speed);
    public native String setRoutePlanResult(String route_path_result, double goal_lat, double goal_lng);
    public native String getRoutePastPath();
    public native String getRouteRemainPath();
    public native String getRouteFullPath();
    public native String getGuideList();
    public native String getGuideInfo();
    public native void destroyRouteGuide();
}
