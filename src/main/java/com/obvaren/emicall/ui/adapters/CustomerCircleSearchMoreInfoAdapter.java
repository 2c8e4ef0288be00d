/*
 * Adapter for a search-results list of customer event records, refilled by a text filter rather
 * than by the constructor. ItemFilter queries the events provider off the UI thread with the typed
 * text and, when set, a single customer ID. Its publishResults swaps the resulting cursor into
 * mCursorSearchDetails on the UI thread. getView binds each row from that shared cursor, and a row
 * tap looks up the customer's name and opens RecordDetailsActivity. The owner must call
 * closeCursor when done, because the adapter keeps the last published cursor open.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.api.ContactManager;
import com.obvaren.emicall.ui.RecordDetailsActivity;
import com.obvaren.emicall.utils.Log;
import com.obvaren.emicall.web.WebURlUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomerCircleSearchMoreInfoAdapter extends BaseAdapter {

    private static final String TAG = "CustomerCircleSearchMoreInfoAdapter";
    private LayoutInflater mInflater;
    /**
     * Single holder reused by getView; each call reassigns it to the holder of the row being
     * bound, so it only describes the most recent row.
     */
    private ViewHolder holder;

    private Context mContext;
    /**
     * Stays null until the first filter result is published; getCount reports 0 while it is null.
     */
    private Cursor mCursorSearchDetails = null;
    private ItemFilter mFilter = new ItemFilter();

    /**
     * Zero means no customer restriction in the filter; any other value limits results to that
     * cid.
     */
    private int mCustomerID = 0;

    public CustomerCircleSearchMoreInfoAdapter(Context context,
                                               List<String> numbers) {
        this.mInflater = LayoutInflater.from(context);
        mContext = context;
        Log.i(TAG, "CustomerCircleSearchAdapter");
    }

    @Override
    public int getCount() {
        int count = mCursorSearchDetails == null ? 0 : mCursorSearchDetails
                .getCount();
        Log.i(TAG, "get Count:" + count);
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Yields the Boolean result of moving the shared cursor, not a row object, and moves the
        // cursor as a side effect.
        return mCursorSearchDetails == null ? null : mCursorSearchDetails
                .moveToPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.i(TAG, "potision:" + position);
        // Row views are recycled, so every branch below must set or clear each child view, or it
        // would keep the previous row's state.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.customer_circle_search_more_info_item, null);
            holder = new ViewHolder();

            holder.tv_category_title = (TextView) convertView
                    .findViewById(R.id.tv_category_title);
            holder.ll_search_record_info = (LinearLayout) convertView
                    .findViewById(R.id.ll_search_record_info);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView
                    .findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The first row doubles as the section header, titled with the sale records string; all
        // other rows hide it.
        if (position == 0) {
            holder.tv_category_title.setVisibility(View.VISIBLE);
            holder.tv_category_title.setText(mContext.getResources().getString(
                    R.string.sale_records));
        } else {
            holder.tv_category_title.setVisibility(View.GONE);
        }

        // Columns are looked up by name on each bind, so the events provider must expose e_name,
        // modify_time and e_detail.
        if (mCursorSearchDetails.moveToPosition(position)) {
            Log.i(TAG, "position:" + position);
            String title = mCursorSearchDetails.getString(mCursorSearchDetails.getColumnIndex("e_name"));
            String time = mCursorSearchDetails.getString(mCursorSearchDetails.getColumnIndex("modify_time"));
            String content = mCursorSearchDetails.getString(mCursorSearchDetails.getColumnIndex("e_detail"));
            holder.tv_title.setText(title);
            // Null or empty titles fall back to a placeholder string after the raw value has been
            // set.
            if (title == null || title.equals("")) {
                holder.tv_title.setText(mContext.getResources().getString(R.string.record_details_empty_title));
            }
            SimpleDateFormat formatter;
            // A null or non-numeric modify_time makes Long.parseLong throw NumberFormatException;
            // a value of 60 becomes 60000 ms before formatting.
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // modify_time is stored in seconds
            Date curDate = new Date(Long.parseLong(time) * 1000);
            time = formatter.format(curDate);
            holder.tv_time.setText(time);
            holder.tv_content.setText(content);

        }

        // The listener captures the final position and re-reads the cursor at tap time, so it
        // reflects whichever cursor is current when the user taps.
        holder.ll_search_record_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "ll_search_record_info");
                if (mCursorSearchDetails.moveToPosition(position)) {
                    int id = mCursorSearchDetails.getInt(mCursorSearchDetails
                            .getColumnIndex("id"));
                    String title = mCursorSearchDetails
                            .getString(mCursorSearchDetails
                                    .getColumnIndex("e_name"));
                    String content = mCursorSearchDetails
                            .getString(mCursorSearchDetails
                                    .getColumnIndex("e_detail"));
                    int customerID = mCursorSearchDetails
                            .getInt(mCursorSearchDetails.getColumnIndex("cid"));
                    String whereCustomerID = "cid=?";
                    String customerName = "";
                    // Second lookup by the row's cid to get the customer's name; if no customer
                    // row matches, an empty name is passed on.
                    Cursor c = mContext.getContentResolver().query(
                            ContactManager.CUSTOMER_URI, null, whereCustomerID,
                            new String[]{"" + customerID}, null);
                    if (c != null && c.moveToFirst()) {
                        customerName = c.getString(c
                                .getColumnIndex("cm_name"));
                    }
                    if (c != null) {
                        c.close();
                    }

                    // The extras are keyed by the same column names the row was read from: id,
                    // e_name, cm_name, e_detail and cid.
                    Intent intentRecordDetailsActivity = new Intent(mContext,
                            RecordDetailsActivity.class);
                    intentRecordDetailsActivity.putExtra("id", id);
                    intentRecordDetailsActivity.putExtra("e_name", title);
                    intentRecordDetailsActivity.putExtra(
                            "cm_name", customerName);
                    intentRecordDetailsActivity.putExtra("e_detail", content);
                    intentRecordDetailsActivity.putExtra("cid", customerID);
                    mContext.startActivity(intentRecordDetailsActivity);
                }

            }
        });

        return convertView;
    }

    public Filter getFilter() {
        return mFilter;
    }

    static class ViewHolder {
        LinearLayout ll_search_record_info;
        TextView tv_category_title;
        TextView tv_title;
        TextView tv_time;
        TextView tv_content;
    }

    /**
     * Closes the cursor but leaves the field pointing at it, so the adapter must not be bound or
     * filtered again after this call.
     */
    public void closeCursor() {
        if (mCursorSearchDetails != null) {
            mCursorSearchDetails.close();
        }
    }

    private class ItemFilter extends Filter {

        /**
         * Runs on the Filter's worker thread; it only builds a new cursor and never touches
         * mCursorSearchDetails, which belongs to the UI thread.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Log.i(TAG, "performFiltering");
            CharSequence filtVal = constraint;
            // Lowercased text is wrapped as %text% below, so it matches anywhere in the detail or
            // the name.
            String filterString = filtVal.toString().toLowerCase();
            Cursor cursor = null;
            // Empty text clears the results; the previous cursor is closed when results are published.
            if (filterString.equals("")) {
                cursor = null;
            } else {
                Log.i(TAG, "performFiltering:" + filterString);
                String where = "";
                // Newest records come first.
                String sortOrder = "modify_time DESC  ";

                // With a customer set, the four arguments bind in order: two LIKE patterns, the
                // cid, and type 0.
                if (mCustomerID != 0) {
                    where = "(e_detail LIKE ? or e_name LIKE ?) and cid =?  and type = ?";
                    cursor = mContext.getContentResolver().query(
                            ContactManager.CUSTOMER_EVENTS_URI, null, where,
                            new String[]{"%" + filterString + "%",
                                    "%" + filterString + "%", mCustomerID + "",
                                    "0"}, sortOrder);
                } else {
                    where = "(e_detail LIKE ? or e_name LIKE ?) and type = ?";

                    // The cid list is concatenated into the SQL text, not bound as arguments, so
                    // the selection arguments stay the same three as in the admin case.
                    if (!WebURlUtil.getInstance().isAdminRole()) {
                        // Non-admins only see records of their own customers
                        String whereCustomerID = "isContainsSelf=?";
                        Cursor c = mContext.getContentResolver().query(
                                ContactManager.CUSTOMER_URI, null,
                                whereCustomerID, new String[]{"1"}, null);
                        String customerIDTemp = "";
                        if (c != null && c.moveToFirst()) {
                            do {
                                int customerID = c.getInt(c
                                        .getColumnIndex("cid"));
                                Log.i(TAG, "customerID:" + customerID);
                                customerIDTemp += customerID + ",";
                            } while (c.moveToNext());
                        }
                        if (c != null) {
                            c.close();
                        }
                        // Trims the trailing comma, e.g. "3,7," becomes "3,7".
                        if (!customerIDTemp.equals("")
                                && customerIDTemp.endsWith(",")) {
                            customerIDTemp = customerIDTemp.substring(0,
                                    customerIDTemp.length() - 1);
                        }
                        where += " and cid IN (" + customerIDTemp + ")";
                    }

                    // The new cursor is handed to publishResults, which swaps it in on the UI
                    // thread and closes the old one.
                    cursor = mContext.getContentResolver().query(
                            ContactManager.CUSTOMER_EVENTS_URI, null, where,
                            new String[]{"%" + filterString + "%",
                                    "%" + filterString + "%", "0"}, sortOrder);
                }
                Log.i(TAG,
                        "mCursorSearchDetails:"
                                + cursor.getCount());
            }

            // Results go through FilterResults so publishResults sets the field on the UI thread.
            FilterResults results = new FilterResults();
            results.values = cursor;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // The new cursor is installed before the old one is closed, so the field never refers
            // to a closed cursor; the old one is skipped if it is the same object.
            Log.i(TAG, "publishResults");
            Cursor oldCursor = mCursorSearchDetails;
            mCursorSearchDetails = (Cursor) results.values;
            notifyDataSetChanged();
            if (oldCursor != null && oldCursor != mCursorSearchDetails) {
                oldCursor.close();
            }
        }

    }

    /**
     * Read by performFiltering on the worker thread, so it takes effect only from the next filter
     * call.
     */
    public void setCustomerID(int customerID) {
        this.mCustomerID = customerID;
    }

}
