/*
 * Field-only holder shaped like a GeoJSON feature collection whose geometries hold nested lists of
 * double arrays.
 */
package com.solvorio.wheelnavi;

import java.util.ArrayList;

public class JLink {
    String type;
    ArrayList<Feature> features;
    String name;

    public class Feature {
        String type;
        Geometry geometry;
    }

    public class Geometry {
        String type;
        ArrayList<ArrayList<double[]>> coordinates;
    }

}
