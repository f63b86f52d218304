// Stand-in for the TMap SDK (a map renderer and its services, not to be had here): the path search
// service. It needs a licensed app key; this stand-in's licence check refuses every key.
package com.skt.Tmap;

public class TMapData {
    public enum TMapPathType { CAR_PATH, PEDESTRIAN_PATH }

    public TMapPolyLine findPathData(TMapPoint start, TMapPoint end) throws Exception {
        return findPathDataWithType(TMapPathType.CAR_PATH, start, end);
    }

    public TMapPolyLine findPathDataWithType(TMapPathType type, TMapPoint start, TMapPoint end) throws Exception {
        throw new IllegalStateException("TMap licence refused for key " + TMapView.sApiKey);
    }
}
