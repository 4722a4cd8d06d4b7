/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a location device that no registry
 * reachable here serves. Written from the app's callers (LssMapActivity, LocationDemo): only
 * the members they use, in the forms they use them.
 */
package com.baidu.location;

/** The settings of a LocationClient. */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode locationMode;
    String addrType;
    boolean openGps;
    boolean autoNotify;
    boolean isNeedAddress;
    boolean needDeviceDirect;
    String coorType;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setOpenAutoNotifyMode() {
        autoNotify = true;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }
}
