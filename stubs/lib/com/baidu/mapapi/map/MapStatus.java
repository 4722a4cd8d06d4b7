/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that no registry reachable
 * here serves. Written from the app's callers (LssMapActivity, LocationDemo): only the members
 * they use, in the forms they use them.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** The map's state: the point at its centre. */
public class MapStatus {

    public final LatLng target;

    MapStatus(LatLng target) {
        this.target = target;
    }
}
