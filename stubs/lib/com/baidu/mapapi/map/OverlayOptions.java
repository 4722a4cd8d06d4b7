/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that no registry reachable
 * here serves. Written from the app's callers (LssMapActivity, LocationDemo): only the members
 * they use, in the forms they use them.
 */
package com.baidu.mapapi.map;

/** What BaiduMap.addOverlay builds an overlay from. */
public abstract class OverlayOptions {

    abstract Overlay build();
}
