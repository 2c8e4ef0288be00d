/*
 * Opens the detail screen for a tapped check-in record. The item is read in reverse order from the
 * list, its coordinates are parsed when present, and its fields become extras on an Intent for
 * OutsideCheckInDetailActivity in "RECORDS_MODE".
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.obvaren.emicall.models.DayAndTime;
import com.obvaren.emicall.utils.Logger;

// look up detail check in record
final class RecordItemClickListener implements OnItemClickListener
{
    final OutsideCheckInQueryActivity outerActivity;

    RecordItemClickListener(OutsideCheckInQueryActivity activity)
    {
        this.outerActivity = activity;
    }

    public final void onItemClick(AdapterView<?> paramAdapterView,
				View paramView, int paramInt, long paramLong)
    {
		// The position is mirrored from the end, e.g. with 5 items a tap on position 0 reads the
		// item at index 4.
		DayAndTime record = (DayAndTime) outerActivity.listView.getItemAtPosition(outerActivity.listView
				.getCount()
				- paramInt - 1);
		Intent intent = new Intent(outerActivity, OutsideCheckInDetailActivity.class);
		String photo = record.getPhotoLocalUrl();
		// Coordinates default to 0.0 and are parsed only when both parts are neither null nor the
		// text "null"; any other non-numeric text makes Double.valueOf throw.
		double longtitude = 0.0d;
		double latitude = 0.0d;
		String[] location = record.getLongtitudeAndLatitude();
		if (location[0] != null && !location[0].equals("null")
				&& location[1] != null && !location[1].equals("null")) {
			longtitude = Double.valueOf(location[0]);
			latitude = Double.valueOf(location[1]);
		}

		intent.putExtra("photo_url", photo);
		// no_remove is set to true for every record opened from this list.
		intent.putExtra("no_remove", true);
		intent.putExtra("longtitude", longtitude);
		intent.putExtra("latitude", latitude);
		intent.putExtra("location", record
				.getLocation());
		intent.putExtra("remark", record.getRemark());
		intent.putExtra("cid", record.getCid());
		intent.putExtra("time", record.getTimestamp());
		intent.putExtra("customer", record.getCustomer());
		intent.putExtra("mode",
			"RECORDS_MODE");
		outerActivity.startActivity(intent);
		Logger.info("OutsideCheckInQueryActivity", "onItemClick()..., position:" + paramInt
				+ ", longtitude:" + longtitude + ", latitude:" + latitude
				+ ", location:" + record.getLocation() + ", photo url:" + photo
				+ ",timestamp:" + record.getTimestamp() + ",time:" + record.getTime()
				+ ",cid:" + record.getCid() + ", remark:" + record.getRemark());
	}
}
