package com.solvorio.wheelnavi.data;

import java.util.ArrayList;

public class RecommendInfo {
    public int mesh_id;
    public ArrayList<RecommendRoute> recommend_route = new ArrayList<>();

    public class RecommendRoute {
        public String recommend_name = "";
        public ArrayList<RoutePoi> path = new ArrayList<>();
    }

    public class RoutePoi {
        public String poi_name = "";
        public double poi_latitude;
        public double poi_longitude;
    }
}
