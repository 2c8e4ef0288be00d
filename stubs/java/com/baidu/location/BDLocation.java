/*
 * Stand-in for the Baidu location SDK class com.baidu.location.BDLocation, which is not
 * available: one location fix as LocationClient reports it.
 */
package com.baidu.location;

public class BDLocation {

    /** Fix from GPS. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be made. */
    public static final int TypeCriteriaException = 62;
    /** What the SDK reports as latitude and longitude when there is no fix. */
    static final double NO_FIX = 4.9E-324;

    private double latitude = NO_FIX;
    private double longitude = NO_FIX;
    private int locType = TypeCriteriaException;
    private float radius = 0;
    private String addrStr;
    private String time;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean hasAddr() {
        return addrStr != null;
    }
}
