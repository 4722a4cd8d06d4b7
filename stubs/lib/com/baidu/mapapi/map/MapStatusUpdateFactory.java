/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that no registry reachable
 * here serves. Written from the app's callers (LssMapActivity, LocationDemo): only the members
 * they use, in the forms they use them.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

    /** A zoom level. The stand-in draws no scale, so this keeps the centre and changes nothing. */
    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(null);
    }

    /** Moves the centre to the point. */
    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(latLng);
    }
}
