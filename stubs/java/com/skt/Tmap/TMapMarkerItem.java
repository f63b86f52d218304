// Stand-in for the TMap SDK (a map renderer and its services, not to be had here): a marker on the map.
package com.skt.Tmap;

import android.graphics.Bitmap;

public class TMapMarkerItem {
    public double latitude, longitude;
    String mId = "", mName = "";
    Bitmap mIcon;
    float mAnchorX = 0.5f, mAnchorY = 1f;

    public void setTMapPoint(TMapPoint p) {
        latitude = p.getLatitude();
        longitude = p.getLongitude();
    }

    public TMapPoint getTMapPoint() {
        return new TMapPoint(latitude, longitude);
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public String getID() {
        return mId;
    }

    public void setIcon(Bitmap icon) {
        mIcon = icon;
    }

    /** Anchor of the icon on the point, as fractions of its width and height. */
    public void setPosition(float x, float y) {
        mAnchorX = x;
        mAnchorY = y;
    }
}
