/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that no registry reachable
 * here serves. Written from the app's callers (LssMapActivity, LocationDemo): only the members
 * they use, in the forms they use them.
 */
package com.baidu.mapapi.map;

import android.view.View;

/** A marker image: a drawable resource or a view. */
public class BitmapDescriptor {

    /** The drawable resource, or 0. */
    final int resId;
    /** The view, or null. */
    final View view;

    BitmapDescriptor(int resId, View view) {
        this.resId = resId;
        this.view = view;
    }
}
