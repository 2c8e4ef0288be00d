/*
 * Stand-in for the Baidu Map SDK (v2) class com.baidu.mapapi.map.Overlay, which is not available:
 * something shown over a MapView.
 */
package com.baidu.mapapi.map;

public class Overlay {
}
