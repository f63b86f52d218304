/*
 * Wraps a Tmap marker item together with a title and a drawable resource id. The constructor
 * places the marker at the given latitude and longitude and names it, and the setters pass
 * straight through to the wrapped item.
 */
package com.solvorio.wheelnavi.dto;

import android.graphics.Bitmap;

import com.skt.Tmap.TMapMarkerItem;
import com.skt.Tmap.TMapPoint;

public class CustomMarker{

    public TMapMarkerItem mMarkerItem;
    public String mTitle;
    public int mResId;

    public CustomMarker(double lat,double lon, String aName,int resId){
        mMarkerItem=new TMapMarkerItem();
        mTitle=aName;
        mResId=resId;
        mMarkerItem.setTMapPoint(new TMapPoint(lat,lon));
        mMarkerItem.setName(aName);
    }

    public void setTMapPoint(TMapPoint p){
        mMarkerItem.setTMapPoint(p);
    }
    public void setPosition(float x, float y) {
        mMarkerItem.setPosition(x, y);
    }

    public void setIcon(Bitmap a){
        mMarkerItem.setIcon(a);
    }

    public double getLongitude(){
        return mMarkerItem.longitude;
    }

    public double getLatitude(){
        return mMarkerItem.latitude;
    }

    public TMapPoint GetTMapPoint()
    {
        // Builds a new point from the marker's stored coordinates, so each call returns a separate
        // object.
        return new TMapPoint(mMarkerItem.latitude,mMarkerItem.longitude);
    }
}
