/*
 * Click handler for a record row in the combined search list that reads the row's fields from the
 * adapter's record cursor, looks up the customer's name by cid, and opens a detail screen chosen
 * by the record's type. Type 0 goes to RecordDetailsActivity and type 2 to
 * OutsideCheckInDetailActivity; other types do nothing. Record rows come first in the list, so the
 * list position is used directly as the record cursor position.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.ui.RecordDetailsActivity;
import com.obvaren.emicall.ui.outsideCheckIn.OutsideCheckInDetailActivity;
import com.obvaren.emicall.utils.Logger;

final class SearchRecordClickListener implements View.OnClickListener {
    final CustomerCircleSearchAdapter adapter;
    final int position;

    SearchRecordClickListener(CustomerCircleSearchAdapter customerCircleSearchAdapter, int i) {
        this.adapter = customerCircleSearchAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View v) {
        Logger.info("CustomerCircleSearchAdapter", "ll_search_record_info");
        // Moves the shared record cursor to this row at click time, since other rows and getView
        // move it too; a failed move ignores the click.
        if (this.adapter.searchDetailsCursor.moveToPosition(this.position)) {
            int type = this.adapter.searchDetailsCursor.getInt(this.adapter.searchDetailsCursor.getColumnIndex(
                    "type"));
            int id = this.adapter.searchDetailsCursor.getInt(this.adapter.searchDetailsCursor.getColumnIndex("id"));
            int cid = this.adapter.searchDetailsCursor.getInt(this.adapter.searchDetailsCursor.getColumnIndex("cid"));
            String location = this.adapter.searchDetailsCursor.getString(this.adapter.searchDetailsCursor.getColumnIndex(
                    "location"));
            String longitude = this.adapter.searchDetailsCursor.getString(this.adapter.searchDetailsCursor.getColumnIndex(
                    "longtitude"));
            String latitude = this.adapter.searchDetailsCursor.getString(this.adapter.searchDetailsCursor.getColumnIndex(
                    "latitude"));
            String photo_link_path = this.adapter.searchDetailsCursor.getString(this.adapter.searchDetailsCursor.getColumnIndex(
                    "photo_link"));
            String modify_time = this.adapter.searchDetailsCursor.getString(this.adapter.searchDetailsCursor.getColumnIndex(
                    "modify_time"));
            String e_name = this.adapter.searchDetailsCursor.getString(this.adapter.searchDetailsCursor.getColumnIndex(
                    "e_name"));
            String e_detail = this.adapter.searchDetailsCursor.getString(this.adapter.searchDetailsCursor.getColumnIndex(
                    "e_detail"));
            // Reads cid a second time; this value feeds the customer lookup and the type 0 extras,
            // while cid above feeds the type 2 extras.
            int cid2 = this.adapter.searchDetailsCursor.getInt(this.adapter.searchDetailsCursor.getColumnIndex(
                    "cid"));
            // The name lookup uses its own cursor, closed right after reading; with no match
            // cm_name stays empty.
            Cursor c = this.adapter.context.getContentResolver().query(
                    ApiUris.CUSTOMER_URI, null, "cid=?", new String[]{cid2 + ""}, null);
            String cm_name = "";
            if (c != null && c.moveToFirst()) {
                cm_name = c.getString(c.getColumnIndex(
                        "cm_name"));
            }
            if (c != null) {
                c.close();
            }
            Intent intent;
            // The filter only selects types 0 and 2, so rows it produced always take one of these
            // two branches.
            if (type == 0) {
                intent = new Intent(this.adapter.context, RecordDetailsActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("e_name", e_name);
                intent.putExtra("cm_name", cm_name);
                intent.putExtra("e_detail", e_detail);
                intent.putExtra("cid", cid2);
                this.adapter.context.startActivity(intent);
            } else if (type == 2) {
                intent = new Intent(this.adapter.context, OutsideCheckInDetailActivity.class);
                intent.putExtra("cid", cid);
                intent.putExtra("location", location);
                // The extra key keeps the column's spelling, longtitude.
                intent.putExtra("longtitude", longitude);
                intent.putExtra("latitude", latitude);
                intent.putExtra("photo_link", photo_link_path);
                intent.putExtra("e_detail", e_detail);
                intent.putExtra("modify_time", modify_time);
                intent.putExtra("mode", "CUSTOMER_DETAIL_MODE");
                this.adapter.context.startActivity(intent);
            }
        }
    }
}
