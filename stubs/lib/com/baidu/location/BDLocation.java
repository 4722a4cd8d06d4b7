/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a location device that no registry
 * reachable here serves. Written from the app's callers (LssMapActivity, LocationDemo): only
 * the members they use, in the forms they use them.
 */
package com.baidu.location;

/** One fix: position in degrees, accuracy radius in metres, and the address when asked for. */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String addrStr;
    private final String city;

    BDLocation(double latitude, double longitude, float radius, String addrStr, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.addrStr = addrStr;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }
}
