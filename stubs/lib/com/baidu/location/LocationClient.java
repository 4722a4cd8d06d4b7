/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a location device that no registry
 * reachable here serves. Written from the app's callers (LssMapActivity, LocationDemo): only
 * the members they use, in the forms they use them.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A location device that gives a fixed position, as a GPS fix would. Shortly after start() it
 * reports one fix to every registered listener on the main thread; stop() stops reports. The
 * position comes from the system properties stub.location.lat, stub.location.lng and
 * stub.location.addr (read at each fix), by default a point in Jinan.
 */
public class LocationClient {

    private static final String DEFAULT_LAT = "36.6512";
    private static final String DEFAULT_LNG = "117.1201";
    private static final String DEFAULT_ADDR = "山东省济南市历下区";
    /** How long a fix takes after start(), in milliseconds. */
    private static final long FIX_DELAY_MS = 300;
    /** The accuracy radius reported, in metres. */
    private static final float RADIUS = 10f;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = currentFix();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        handler.removeCallbacks(report);
        handler.postDelayed(report, FIX_DELAY_MS);
    }

    public void stop() {
        handler.removeCallbacks(report);
    }

    private BDLocation currentFix() {
        double latitude = Double.parseDouble(System.getProperty("stub.location.lat", DEFAULT_LAT));
        double longitude = Double.parseDouble(System.getProperty("stub.location.lng", DEFAULT_LNG));
        String addr = System.getProperty("stub.location.addr", DEFAULT_ADDR);
        return new BDLocation(latitude, longitude, RADIUS, addr, cityOf(addr));
    }

    /** The city part of an address such as "山东省济南市历下区" (济南市), or "" without one. */
    private static String cityOf(String addr) {
        int end = addr.indexOf('市');
        if (end < 0) {
            return "";
        }
        int province = addr.lastIndexOf('省', end);
        int region = addr.lastIndexOf("自治区", end);
        int start = Math.max(province + 1, region < 0 ? 0 : region + 3);
        return addr.substring(start, end + 1);
    }
}
