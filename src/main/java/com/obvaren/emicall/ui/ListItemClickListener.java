/*
 * Opens CheckInDetailActivity for a tapped check-in row, passing that row's photo path,
 * coordinates, location and remark in a Bundle, with no_remove set to true.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvaren.emicall.models.DayAndTime;
import com.obvaren.emicall.utils.Logger;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
    final CheckInQueryActivity activity;

    ListItemClickListener(CheckInQueryActivity checkInQueryActivity) {
        activity = checkInQueryActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
        // The tapped position is mirrored before the lookup: with 10 rows, position 0 reads row 9
        // and position 9 reads row 0.
        DayAndTime item = (DayAndTime) activity.listView.getItemAtPosition((activity.listView.getCount() - position) - 1);
        Intent intent = new Intent(activity, CheckInDetailActivity.class);
        Bundle bundle = new Bundle();
        String photo_url = item.getPhotoLocalUrl();
        String longtitude_latitude[] = item.getLongtitudeAndLatitude();
        double longtitude = 0.0D;
        double latitude = 0.0D;
        // Both coordinates stay 0.0 unless both parts are non-null and not the text "null"; index
        // 0 is longitude and index 1 is latitude.
        if (longtitude_latitude[0] != null && !longtitude_latitude[0].equals("null") && longtitude_latitude[1] != null && !longtitude_latitude[1].equals("null")) {
            // Any other non-numeric text makes Double.valueOf throw NumberFormatException.
            longtitude = Double.valueOf(longtitude_latitude[0]).doubleValue();
            latitude = Double.valueOf(longtitude_latitude[1]).doubleValue();
        }
        bundle.putString("photo_url", photo_url);
        bundle.putBoolean("no_remove", true);
        bundle.putDouble("longtitude", longtitude);
        bundle.putDouble("latitude", latitude);
        bundle.putString("location", item.getLocation());
        bundle.putString("remark", item.getRemark());
        intent.putExtras(bundle);
        activity.startActivity(intent);
        Logger.info("CheckInQueryActivity", "onItemClick()..., position:" + position + ", longtitude:" + longtitude + ", latitude:" + latitude + ", location:" + item.getLocation() + ", photo url:" + photo_url + ", remark:" + item.getRemark());
    }
}
