// Stand-in for the TMap SDK (a map renderer and its services, not to be had here): a geographic point.
package com.skt.Tmap;

public class TMapPoint {
    private final double mLatitude, mLongitude;

    public TMapPoint(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
