/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a location device that no registry
 * reachable here serves. Written from the app's callers (LssMapActivity, LocationDemo): only
 * the members they use, in the forms they use them.
 */
package com.baidu.location;

/** Receives the fixes of a LocationClient. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
