package com.solvorio.wheelnavi.data;

import java.util.ArrayList;

public class PoiInfo {
    public ArrayList<PoiItem> poi = new ArrayList<>();

    public class PoiItem {
        public String name = "";
        public double poi_y; // 위도
        public double entry_x; // 경도
        public boolean isRecommend = false;
        public RecommendInfo.RecommendRoute mRecommend;
    }
}
