/*
 * Opens CheckInDetailActivity for a tapped check-in row, packing the row's photo path,
 * coordinates, location text, remark and timestamp into a Bundle with no_remove set to true.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvaren.emicall.models.DayAndTime;
import com.obvaren.emicall.utils.Logger;

final class CheckInItemClickListener implements AdapterView.OnItemClickListener {
    final CheckInActivity activity;
	CheckInItemClickListener(CheckInActivity checkInActivity) {
		activity = checkInActivity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // The item comes from listView by position, so it must be a DayAndTime.
	    DayAndTime checkIn = (DayAndTime) activity.listView.getItemAtPosition(position);
	    Intent intent = new Intent(activity, CheckInDetailActivity.class);                          
	    Bundle bundle = new Bundle();
	    String photoUrl = checkIn.getPhotoLocalUrl();
	    String locations[] = checkIn.getLongtitudeAndLatitude();
	    // Coordinates default to 0 and are parsed only when both strings are non-null and not the
	    // literal text "null". locations[0] is taken as longitude and [1] as latitude, so
	    // ["121.47","31.23"] sends 121.47 and 31.23. A non-numeric string makes Double.valueOf
	    // throw NumberFormatException.
	    double longtitude=0,latitude=0;
	    if (locations[0]!=null&&!locations[0].equals("null")&&locations[1]!=null&&!locations[1].equals("null")){
        	 longtitude = Double.valueOf(locations[0]);
        	 latitude = Double.valueOf(locations[1]);
	    }
	    bundle.putString("photo_url", photoUrl);
	    bundle.putBoolean("no_remove", true);
	    bundle.putDouble("longtitude", longtitude);
	    bundle.putDouble("latitude", latitude);
	    bundle.putString("location", checkIn.getLocation());
	    bundle.putString("remark", checkIn.getRemark());
	    bundle.putString("timestamp", checkIn.getTimestamp());
	    intent.putExtras(bundle);
	    activity.startActivity(intent);
	    Logger.info("CheckInActivity", "onItemClick()..., position:" + position + ", longtitude:"+ longtitude+ ", latitude:" 
	            + latitude + ", location:" + checkIn.getLocation() + ", photo url:" 
	            + photoUrl + ", remark:" + checkIn.getRemark() + ", timestamp:" 
	            + checkIn.getTimestamp() + ", time:" + checkIn.getTime() + ", day:" 
	            + checkIn.getDay());
	}
}
