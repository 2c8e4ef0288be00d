/*
 * Opens the detail screen for a tapped search result. The adapter's cursor is read at the row's
 * saved position when the tap happens. The customer's name is looked up by cid. Check-in rows
 * (type 2) go to the check-in detail screen with location, coordinates and photo, and other rows
 * go to the record details screen. The customer cursor opened here is closed before it returns.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.ui.RecordDetailsActivity;
import com.obvaren.emicall.ui.outsideCheckIn.OutsideCheckInDetailActivity;
import com.obvaren.emicall.utils.Logger;

final class RecordClickListener implements View.OnClickListener {
    final CustomerRecordSearchAdapter adapter;
    /**
     * The row index in whichever cursor the adapter holds when the tap happens, not the cursor at
     * bind time.
     */
    final int position;

    RecordClickListener(CustomerRecordSearchAdapter adapter, int val) {
        this.adapter = adapter;
        position = val;
    }

    @Override
    public final void onClick(View view) {
        Logger.info("CustomerCircleSearchMoreInfoAdapter","ll_search_record_info");
        // A position outside the current cursor makes the tap do nothing.
        if (adapter.cursor.moveToPosition(position)) {
            int type = adapter.cursor.getInt(adapter.cursor.getColumnIndex("type"));
            int id = adapter.cursor.getInt(adapter.cursor.getColumnIndex("id"));
            String title = adapter.cursor.getString(adapter.cursor.getColumnIndex("e_name"));
            String content = adapter.cursor.getString(adapter.cursor.getColumnIndex("e_detail"));
            int customerId = adapter.cursor.getInt(adapter.cursor.getColumnIndex("cid"));
            // Looks up the customer's name by cid; it stays empty when no row matches.
            Cursor customerCursor = adapter.context.getContentResolver().
                    query(ApiUris.customerUri, null, "cid=?", new String[]{customerId + ""}, null);
            String customerName = "";
            if (customerCursor != null && customerCursor.moveToFirst()) {
                customerName = customerCursor.getString(customerCursor.getColumnIndex("cm_name"));
            }
            // Check-in rows send their location data and time; the customer name is only sent for
            // other records.
            if (type == 2) {//签到
                int cid = adapter.cursor.getInt(adapter.cursor.getColumnIndex("cid"));
                String location = adapter.cursor.getString(adapter.cursor.getColumnIndex("location"));
                String longtitude = adapter.cursor.getString(adapter.cursor.getColumnIndex("longtitude"));
                String latitude = adapter.cursor.getString(adapter.cursor.getColumnIndex("latitude"));
                String photo_link = adapter.cursor.getString(adapter.cursor.getColumnIndex("photo_link"));
                String time = adapter.cursor.getString(adapter.cursor.getColumnIndex("modify_time"));
                Intent intent = new Intent(adapter.context, OutsideCheckInDetailActivity.class);
                intent.putExtra("cid", cid);
                intent.putExtra("location", location);
                intent.putExtra("longtitude", longtitude);
                intent.putExtra("latitude", latitude);
                intent.putExtra("photo_link", photo_link);
                intent.putExtra("e_detail", content);
                intent.putExtra("modify_time", time);
                // Tells the check-in screen it was opened from a customer's records.
                intent.putExtra("mode", "CUSTOMER_DETAIL_MODE");
                adapter.context.startActivity(intent);
            } else {
                Intent recordIntent = new Intent(adapter.context, RecordDetailsActivity.class);
                recordIntent.putExtra("id", id);
                recordIntent.putExtra("e_name", title);
                recordIntent.putExtra("cm_name", customerName);
                recordIntent.putExtra("e_detail", content);
                recordIntent.putExtra("cid", customerId);
                adapter.context.startActivity(recordIntent);
            }

            // Closed in both branches, after the intent is built, since the name was already
            // copied out.
            if (customerCursor != null){
                customerCursor.close();
            }
        }

    }
}
