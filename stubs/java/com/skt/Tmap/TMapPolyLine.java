// Stand-in for the TMap SDK (a map renderer and its services, not to be had here): a line on the map.
package com.skt.Tmap;

import android.graphics.PathEffect;

import java.util.ArrayList;

public class TMapPolyLine {
    final ArrayList<TMapPoint> mPoints = new ArrayList<>();
    int mLineColor = 0xff0000ff, mOutLineColor = 0, mLineAlpha = 255, mOutLineAlpha = 255;
    float mLineWidth = 4, mOutLineWidth = 0;
    PathEffect mPathEffect;

    public void addLinePoint(TMapPoint p) {
        synchronized (mPoints) {
            mPoints.add(p);
        }
    }

    public ArrayList<TMapPoint> getLinePoint() {
        synchronized (mPoints) {
            return new ArrayList<>(mPoints);
        }
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setLineAlpha(int alpha) {
        mLineAlpha = alpha;
    }

    public void setOutLineColor(int color) {
        mOutLineColor = color;
    }

    public void setOutLineWidth(float width) {
        mOutLineWidth = width;
    }

    public void setOutLineAlpha(int alpha) {
        mOutLineAlpha = alpha;
    }

    public void setPathEffect(PathEffect effect) {
        mPathEffect = effect;
    }
}
