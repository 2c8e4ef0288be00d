/*
 * Makes the tapped range option the current range and the only selected one in the range list,
 * then redraws the list. Positions index straight into the activity's rangeOptions array, so the
 * adapter's rows must follow that array's order.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.view.View;
import android.widget.AdapterView;

final class RangeItemClickListener implements AdapterView.OnItemClickListener {
    final AttendanceRangeActivity activity;

    RangeItemClickListener(AttendanceRangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.activity.currentRange = this.activity.rangeOptions[position];
        // Only the clicked option stays selected
        for (int i = 0; i < this.activity.rangeOptions.length; i++) {
            this.activity.selectedMap.put(this.activity.rangeOptions[i], Boolean.valueOf(false));
        }
        this.activity.selectedMap.put(this.activity.rangeOptions[position], Boolean.valueOf(true));
        // The adapter reads selectedMap when it redraws, so this call is what shows the new
        // selection.
        this.activity.rangeAdapter.notifyDataSetChanged();
    }
}
