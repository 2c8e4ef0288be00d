/*
 * Stand-in for the Baidu location SDK class com.baidu.location.LocationClientOption, which is
 * not available: how a LocationClient is to locate.
 */
package com.baidu.location;

public class LocationClientOption {

    public static final int GpsFirst = 1;
    public static final int NetWorkFirst = 2;

    String coorType = "gcj02";
    int scanSpan = 0;
    int priority = NetWorkFirst;
    String prodName;
    String addrType;
    boolean openGps = false;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }

    /** Milliseconds between fixes; below 1000 one fix is made per start or request. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    /** "all" asks for the address with the fix. */
    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
