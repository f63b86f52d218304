package com.solvorio.wheelnavi.data;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.skt.Tmap.TMapMarkerItem;
import com.skt.Tmap.TMapPoint;
import com.solvorio.wheelnavi.R;

import java.util.ArrayList;

/**
 * The route plan's linestring as the guidance engine returns it (setRoutePlanResult).
 */
public class LinePath {
    public ArrayList<Loc> linestring = new ArrayList<>();
    public transient ArrayList<TMapPoint> mPoints = new ArrayList<>();
    public transient ArrayList<TMapMarkerItem> mMarkers = new ArrayList<>();

    public class Loc {
        public double latitude;
        public double longitude;
    }

    // 경로 좌표로 지도 좌표와 마커 생성
    public void Refine(Context context) {
        mPoints = new ArrayList<>();
        mMarkers = new ArrayList<>();
        for (Loc l : linestring) {
            TMapPoint p = new TMapPoint(l.latitude, l.longitude);
            mPoints.add(p);
            TMapMarkerItem m = new TMapMarkerItem();
            m.setTMapPoint(p);
            m.setIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.dg_guideinfo));
            m.setPosition(0.5f, 0.5f);
            mMarkers.add(m);
        }
    }
}
