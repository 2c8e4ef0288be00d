/*
 * Stand-in for the Baidu Map SDK (v2) interface com.baidu.mapapi.MKGeneralListener, which is not
 * available: network and key-check events of the map engine.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

    void onGetNetworkState(int error);

    void onGetPermissionState(int error);
}
