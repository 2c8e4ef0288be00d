/*
 * Stand-in for the Baidu location SDK interface com.baidu.location.BDLocationListener, which is
 * not available: receives the fixes of a LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
