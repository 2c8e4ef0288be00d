/*
 * Shows a cover view while the proximity sensor reports something close during a call. Each
 * reading is classed as near or not, the tracked call state decides whether covering applies, and
 * hideView is made visible only when both hold.
 */
package com.obvaren.emicall.ui;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;

import com.obvaren.emicall.utils.Logger;

final class ProximitySensorListener
  implements SensorEventListener
{
  final ConferenceActivity activity;
  
  ProximitySensorListener(ConferenceActivity paramConferenceActivity)
  {
    this.activity = paramConferenceActivity;
  }
  
  /**
   * Accuracy changes are ignored.
   */
  public final void onAccuracyChanged(Sensor paramSensor, int paramInt)
  {
  }
  
  public final void onSensorChanged(SensorEvent paramSensorEvent)
  {
    float f = paramSensorEvent.values[0];
    // Near means a reading from 0 up to below 3.5 that is also below the sensor's maximum range,
    // e.g. 0.0 with range 5 is near, while 3.5 or 5.0 is not.
    boolean near = (f >= 0.0F) && (f < 3.5F) && (f < paramSensorEvent.sensor.getMaximumRange());
    Logger.debug("ConferenceActivity", "Distance is now " + f);
    // the screen is covered only while a call is being set up or running
    boolean active = false;
    if (this.activity.callSession != null)
    {
      int k = this.activity.callSession.getCallState();
      // States 5, 4 and 1 always count; state 3 counts only for an outgoing call, and with no
      // session the view stays hidden.
      active = (k == 5) || (k == 4) || (k == 1) || ((k == 3) && (!this.activity.callSession.isIncoming()));
    }
    if (active && near)
    {
      this.activity.hideView.setVisibility(View.VISIBLE);
      return;
    }
    // INVISIBLE keeps the cover view's layout space.
    this.activity.hideView.setVisibility(View.INVISIBLE);
  }
}
