// Stand-in for the TMap SDK (a map renderer and its services, not to be had here): a View that
// keeps its markers, lines, centre, zoom and rotation, draws them on a plain background in Web
// Mercator and turns a touch into onPressEvent / onPressUpEvent with the touched point.
package com.skt.Tmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.skt.Tmap.poi_item.TMapPOIItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TMapView extends View {
    static String sApiKey = "";

    public interface OnClickListenerCallback {
        boolean onPressEvent(ArrayList markerlist, ArrayList poilist, TMapPoint point, PointF pointF);
        boolean onPressUpEvent(ArrayList markerlist, ArrayList poilist, TMapPoint point, PointF pointF);
    }

    public interface OnLongClickListenerCallback {
        void onLongPressEvent(ArrayList<TMapMarkerItem> markerlist, ArrayList<TMapPOIItem> poilist, TMapPoint point);
    }

    private final LinkedHashMap<String, TMapMarkerItem> mMarkers = new LinkedHashMap<>();
    private final LinkedHashMap<String, TMapPolyLine> mLines = new LinkedHashMap<>();
    private volatile double mCenterLat, mCenterLng;
    private volatile int mZoom = 15;
    private volatile float mRotate;
    private OnClickListenerCallback mClick;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TMapView(Context context) {
        super(context);
    }

    public void setSKTMapApiKey(String key) {
        sApiKey = key;
    }

    public void setHttpsMode(boolean https) {
    }

    public void setIconVisibility(boolean visible) {
    }

    /**
     * The language is ignored in this stub, whereas the TMap SDK uses it for the map's labels.
     */
    public void setLanguage(int language) {
    }

    public void setRotateEnable(boolean enable) {
    }

    public void setZoomLevel(int zoom) {
        mZoom = Math.max(6, Math.min(19, zoom));
        postInvalidate();
    }

    public int getZoomLevel() {
        return mZoom;
    }

    public void MapZoomIn() {
        setZoomLevel(mZoom + 1);
    }

    public void MapZoomOut() {
        setZoomLevel(mZoom - 1);
    }

    public void setRotate(float degree) {
        mRotate = degree;
        postInvalidate();
    }

    public float getRotate() {
        return mRotate;
    }

    public void setCenterPoint(double longitude, double latitude) {
        mCenterLng = longitude;
        mCenterLat = latitude;
        postInvalidate();
    }

    public TMapPoint getCenterPoint() {
        return new TMapPoint(mCenterLat, mCenterLng);
    }

    /** No location of its own is set through this stand-in, so the map's centre stands for it. */
    public TMapPoint getLocationPoint() {
        return getCenterPoint();
    }

    public void addMarkerItem(String id, TMapMarkerItem item) {
        item.mId = id;
        synchronized (mMarkers) {
            mMarkers.put(id, item);
        }
        postInvalidate();
    }

    public void removeMarkerItem(String id) {
        synchronized (mMarkers) {
            mMarkers.remove(id);
        }
        postInvalidate();
    }

    public void removeAllMarkerItem() {
        synchronized (mMarkers) {
            mMarkers.clear();
        }
        postInvalidate();
    }

    public TMapMarkerItem getMarkerItemFromID(String id) {
        synchronized (mMarkers) {
            return mMarkers.get(id);
        }
    }

    public ArrayList<TMapMarkerItem> getAllMarkerItem() {
        synchronized (mMarkers) {
            return new ArrayList<>(mMarkers.values());
        }
    }

    public void addTMapPolyLine(String id, TMapPolyLine line) {
        synchronized (mLines) {
            mLines.put(id, line);
        }
        postInvalidate();
    }

    public void removeTMapPolyLine(String id) {
        synchronized (mLines) {
            mLines.remove(id);
        }
        postInvalidate();
    }

    public void removeAllTMapPolyLine() {
        synchronized (mLines) {
            mLines.clear();
        }
        postInvalidate();
    }

    public TMapPolyLine getPolyLineFromID(String id) {
        synchronized (mLines) {
            return mLines.get(id);
        }
    }

    public void setOnClickListenerCallBack(OnClickListenerCallback callback) {
        mClick = callback;
    }

    /**
     * The callback is not kept, so no long press is ever reported here, whereas the TMap SDK calls
     * onLongPressEvent on a long press.
     */
    public void setOnLongClickListenerCallback(OnLongClickListenerCallback callback) {
    }

    // Web Mercator world pixels at the current zoom, 256 pixels a tile.
    private double worldX(double lng) {
        return (lng + 180) / 360 * 256 * Math.pow(2, mZoom);
    }

    private double worldY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256 * Math.pow(2, mZoom);
    }

    /** Screen position of a point, the map turned by the rotation around the view's centre. */
    private PointF toScreen(double lat, double lng) {
        double dx = worldX(lng) - worldX(mCenterLng), dy = worldY(lat) - worldY(mCenterLat);
        double r = Math.toRadians(mRotate);
        return new PointF((float) (getWidth() / 2.0 + dx * Math.cos(r) - dy * Math.sin(r)),
                (float) (getHeight() / 2.0 + dx * Math.sin(r) + dy * Math.cos(r)));
    }

    private TMapPoint toPoint(float x, float y) {
        double sx = x - getWidth() / 2.0, sy = y - getHeight() / 2.0, r = Math.toRadians(mRotate);
        double wx = worldX(mCenterLng) + sx * Math.cos(r) + sy * Math.sin(r);
        double wy = worldY(mCenterLat) - sx * Math.sin(r) + sy * Math.cos(r);
        double world = 256 * Math.pow(2, mZoom);
        double lng = wx / world * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world))));
        return new TMapPoint(lat, lng);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mClick == null) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) return true;
        ArrayList<TMapMarkerItem> touched = new ArrayList<>();
        for (TMapMarkerItem m : getAllMarkerItem()) {
            PointF p = toScreen(m.latitude, m.longitude);
            if (Math.hypot(p.x - event.getX(), p.y - event.getY()) < 30) touched.add(m);
        }
        TMapPoint point = toPoint(event.getX(), event.getY());
        PointF pf = new PointF(event.getX(), event.getY());
        if (action == MotionEvent.ACTION_DOWN) mClick.onPressEvent(touched, new ArrayList<>(), point, pf);
        else mClick.onPressUpEvent(touched, new ArrayList<>(), point, pf);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(236, 232, 222));
        ArrayList<TMapPolyLine> lines;
        synchronized (mLines) {
            lines = new ArrayList<>(mLines.values());
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        for (TMapPolyLine line : lines) {
            Path path = new Path();
            ArrayList<TMapPoint> pts = line.getLinePoint();
            for (int i = 0; i < pts.size(); i++) {
                PointF p = toScreen(pts.get(i).getLatitude(), pts.get(i).getLongitude());
                if (i == 0) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
            mPaint.setPathEffect(line.mPathEffect);
            if (line.mOutLineWidth > 0) {
                mPaint.setColor(line.mOutLineColor);
                mPaint.setAlpha(Math.min(255, line.mOutLineAlpha));
                mPaint.setStrokeWidth(line.mOutLineWidth + line.mLineWidth / 2);
                canvas.drawPath(path, mPaint);
            }
            mPaint.setColor(line.mLineColor);
            mPaint.setAlpha(Math.min(255, line.mLineAlpha * 255 / 100));
            mPaint.setStrokeWidth(Math.max(2, line.mLineWidth / 2));
            canvas.drawPath(path, mPaint);
        }
        mPaint.setPathEffect(null);
        for (TMapMarkerItem m : getAllMarkerItem()) {
            if (m.mIcon == null) continue;
            PointF p = toScreen(m.latitude, m.longitude);
            canvas.drawBitmap(m.mIcon, p.x - m.mIcon.getWidth() * m.mAnchorX, p.y - m.mIcon.getHeight() * m.mAnchorY, null);
        }
    }
}
