/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that no registry reachable
 * here serves. Written from the app's callers (LssMapActivity, LocationDemo): only the members
 * they use, in the forms they use them.
 */
package com.baidu.mapapi.map;

/** A point of interest on the map. The stand-in draws none, so it never reports one. */
public class MapPoi {
}
