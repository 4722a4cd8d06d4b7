/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that no registry reachable
 * here serves. Written from the app's callers (LssMapActivity, LocationDemo): only the members
 * they use, in the forms they use them.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change of the map's state, made by MapStatusUpdateFactory. */
public class MapStatusUpdate {

    /** The new centre, or null when the centre stays. */
    final LatLng target;

    MapStatusUpdate(LatLng target) {
        this.target = target;
    }
}
