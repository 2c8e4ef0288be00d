/*
 * Shows the activity's cover view while the proximity sensor reads near during an active call, and
 * hides it otherwise.
 */
package com.obvaren.emicall.ui;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.obvaren.emicall.utils.Logger;

final class ProximitySensorListener2 implements SensorEventListener {

    final InCallActivity activity;

    ProximitySensorListener2(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        byte byte0 = 4;

        float f = event.values[0];
        // Near means a reading of at least 0, below 3.5 and below the sensor's maximum range. For
        // example, with a maximum of 5 a reading of 0 is near and 5 is far; with a maximum of 1 a
        // reading of 1 is far.
        boolean prox = f >= 0.0F && f < 3.5F && f < event.sensor.getMaximumRange();
        Logger.debug("InCallActivity", "Distance is now " + f);
        byte byte1 = 0;
        if (activity.callSession != null) {
            int callState = activity.callSession.getCallState();
            // States 5, 4 and 1 count as active, and state 3 counts only when the call is not held
            // locally.
            if (callState == 5 || callState == 4 || callState == 1 ||
                    callState == 3 && !activity.callSession.isLocalHeld()) {
                byte1 = 1;
            }
        }
        if (!(byte1 == 0 || !prox)) {
            byte0 = 0;
        }
        // 4 and 0 are View.INVISIBLE and View.VISIBLE, so the view is shown only for an active
        // call with the sensor near.
        activity.hideView.setVisibility(byte0);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
