// Stand-in for the TMap SDK (a map renderer and its services, not to be had here): a POI of the map's own data.
package com.skt.Tmap.poi_item;

public class TMapPOIItem {
}
