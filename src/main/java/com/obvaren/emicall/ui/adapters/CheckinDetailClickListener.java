/*
 * Opens the check-in detail screen for a check-in message when its bubble is clicked. It passes
 * the message's location, remark, photo URL, time, id and customer as extras. The click does
 * nothing unless the message carries coordinates, an address and a remark.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obvaren.emicall.models.CheckinMsg;
import com.obvaren.emicall.ui.outsideCheckIn.OutsideCheckInDetailActivity;

final class CheckinDetailClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final CheckinMsg checkin;
    final long time;
    final String photoUrl;

    CheckinDetailClickListener(MessageAdapter adapter, CheckinMsg checkin, String s, long l) {
        this.adapter = adapter;
        this.checkin = checkin;
        photoUrl = s;
        time = l;
    }

    @Override
    public void onClick(View v) {
        // Both coordinate strings must be non-empty and both address and info non-null; otherwise
        // the click is silently ignored.
        if (!TextUtils.isEmpty(checkin.longtitude) && !TextUtils.isEmpty(checkin.latitude) && checkin.address != null && checkin.info != null) {
            Intent intent = new Intent(adapter.context, OutsideCheckInDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("mode", "CHECK_IN_GROUP");
            bundle.putString("photo_url", photoUrl);
            bundle.putBoolean("no_remove", true);

            double longtitude = 0;
            double latitude = 0;
            // If either coordinate fails to parse, both are reset to 0, so a valid longitude
            // paired with latitude "abc" still yields 0, 0.
            try {
                longtitude = Double.valueOf(checkin.longtitude);
                latitude = Double.valueOf(checkin.latitude);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                latitude = 0;
                longtitude = 0;
            }
            bundle.putDouble("longtitude", longtitude);
            bundle.putDouble("latitude", latitude);
            bundle.putString("location", checkin.address);

            bundle.putString("remark", checkin.info);


            // The time comes from the constructor, not from the message object.
            bundle.putLong("time", time);
            bundle.putInt("cid", checkin.cid);
            bundle.putString("customer", checkin.customer);
            intent.putExtras(bundle);
            adapter.context.startActivity(intent);
        }
    }
}
