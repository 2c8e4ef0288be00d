/*
 * Keeps the map label and reverse geocoding in step with touches: a press swaps in a fresh label
 * overlay, a release reverse geocodes the new map center, and moves are ignored.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.obvaren.emicall.R;

final class MapTouchListener implements View.OnTouchListener
{
    final OutsideLocationActivity activity;

    MapTouchListener(OutsideLocationActivity paramOutsideLocationActivity)
    {
	this.activity = paramOutsideLocationActivity;
    }
    public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
    {
	if (paramMotionEvent.getAction() == MotionEvent.ACTION_UP) {
		// get center location
		activity.geoPoint = activity.mapView.getMapCenter();
		try {
			// Any exception here, such as one caused by a null poiSearch, is dropped so the touch
			// still passes through.
			activity.poiSearch.reverseGeocode(activity.geoPoint);
		} catch (Exception e) {
	}
	} else if (paramMotionEvent.getAction() != MotionEvent.ACTION_MOVE) {
	    if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN)
		{
		    activity.labelOverlay = new ItemizedOverlay<>(activity.getResources().getDrawable(R.drawable.outside_map_label), activity.mapView);
		    if (activity.mapView.getOverlays().size() > 0)
			activity.mapView.getOverlays().remove(0);
		    activity.mapView.getOverlays().add(activity.labelOverlay);
		    activity.mapView.invalidate();
		}
	}
	// Returning false leaves the event unconsumed, so the map view still handles panning itself.
	return false;
    }
}
