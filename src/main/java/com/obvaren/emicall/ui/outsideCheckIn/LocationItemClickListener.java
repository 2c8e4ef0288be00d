/*
 * Handles taps on the hot point list of the location screen: a tap on a new row selects that point
 * in the activity and redraws the list, and when the "model" extra is -1 it also clears the map
 * labels.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

// fixed user's location to the selected item
final class LocationItemClickListener implements OnItemClickListener
{
    final OutsideLocationActivity activity;

    LocationItemClickListener(OutsideLocationActivity paramOutsideLocationActivity)
    {
	this.activity = paramOutsideLocationActivity;
    }
    
    public final void onItemClick(AdapterView<?> adapterView, View view,
                                  int i, long l) {
        // Tapping the row that is already selected does nothing, so the adapter is not redrawn.
        if (i == activity.selectedIndex) {
            return;
        }
        activity.selectHotPoint(i);
        activity.hotPointAdapter.notifyDataSetChanged();
        Integer num = Integer.valueOf(activity.getIntent().getIntExtra(
                "model", 0));
        if (num == -1) {
            activity.labelOverlay.removeAll();
            activity.mapView.invalidate();
        }
    }
}
