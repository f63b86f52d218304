/*
 * Holds request and result strings and a list of tour items, each with a name, a numeric code and
 * coordinates.
 */
package com.solvorio.wheelnavi.data;

import java.util.ArrayList;

public class TourInfo {
    public String  request = "";
    public  String result = "";
    public ArrayList<TourItem> region;

    public class TourItem{
        public String region_name = "";
        public int region_code;

        public double latitude;
        public double longitude;
    }


}
