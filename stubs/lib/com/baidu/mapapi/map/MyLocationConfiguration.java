/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that no registry reachable
 * here serves. Written from the app's callers (LssMapActivity, LocationDemo): only the members
 * they use, in the forms they use them.
 */
package com.baidu.mapapi.map;

/** How the user's own position is drawn. */
public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }

    final LocationMode locationMode;
    final boolean enableDirection;
    final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
