/*
 * Stand-in for the Baidu Map SDK (v2) class com.baidu.mapapi.map.LocationData, which is not
 * available: the user's position as a map shows it.
 */
package com.baidu.mapapi.map;

public class LocationData {

    public double latitude;
    public double longitude;
    public float accuracy;
    public float direction;
    public int satellitesNum;
    public float speed;
}
