/*
 * Opens OutsideCheckInDetailActivity when a check-in message is clicked. It passes the
 * coordinates, address, remark, time, cid, customer and photo URL in a Bundle. The click is
 * ignored unless both coordinate strings are non-empty and both address and info are non-null.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obvaren.emicall.models.CheckinMsg;
import com.obvaren.emicall.ui.outsideCheckIn.OutsideCheckInDetailActivity;

/**
 * 签到
 */
final class CheckinDetailClickListener2
        implements View.OnClickListener {
    final MessageAdapter adapter;
    final CheckinMsg checkinMsg;
    final String url;
    final long time;

    CheckinDetailClickListener2(MessageAdapter adapter, CheckinMsg checkinMsg, String url, long time) {
        this.adapter = adapter;
        this.checkinMsg = checkinMsg;
        this.url = url;
        this.time = time;
    }

    @Override
    public final void onClick(View view) {
        // TextUtils.isEmpty treats null and "" alike, so a missing or blank coordinate stops the
        // click here. Address and info only need to be non-null, so an empty address still opens
        // the page.
        if ((!TextUtils.isEmpty(checkinMsg.longtitude)) && (!TextUtils.isEmpty(checkinMsg.latitude)) && (checkinMsg.address != null) && (checkinMsg.info != null)) {
            Intent intent = new Intent(adapter.context, OutsideCheckInDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("mode", "CHECK_IN_GROUP");
            bundle.putString("photo_url", url);
            bundle.putBoolean("no_remove", true);
            double latitudeValue;
            double longitudeValue;
            // If either coordinate fails to parse, such as "abc", both values are reset to 0.0,
            // even when the other one was valid, so the activity never receives half a position.
            try {
                longitudeValue = Double.valueOf(checkinMsg.longtitude).doubleValue();
                latitudeValue = Double.valueOf(checkinMsg.latitude).doubleValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                latitudeValue = 0.0D;
                longitudeValue = 0.0D;
            }
            bundle.putDouble("longtitude", longitudeValue);
            bundle.putDouble("latitude", latitudeValue);
            bundle.putString("location", checkinMsg.address);
            bundle.putString("remark", checkinMsg.info);
            bundle.putLong("time", time);
            bundle.putInt("cid", checkinMsg.cid);
            bundle.putString("customer", checkinMsg.customer);
            intent.putExtras(bundle);
            adapter.context.startActivity(intent);
        }
    }
}
