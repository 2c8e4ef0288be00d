/*
 * Searches sale and check-in records by text and lists the matches from a database cursor. A
 * Filter runs the query through the content resolver and hands back a new cursor. publishResults
 * swaps that cursor in and closes the old one, and getView reads rows from it by position. The
 * query can be limited to one customer, or for non-admin users to the customers they cover.
 * Tapping a row opens its detail screen through RecordClickListener.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class CustomerRecordSearchAdapter extends BaseAdapter {

    /**
     * Zero means no single customer is selected; any other value limits the search to that cid.
     */
    private int customerId = 0;
    private static final String TAG = "CustomerCircleSearchMoreInfoAdapter";
    private LayoutInflater inflater;
    /**
     * One holder field shared across calls; getView reassigns it for each row before use.
     */
    private ViewHolder holder;
    /**
     * Owned by this adapter: replaced in publishResults and released by closeCursor.
     * RecordClickListener reads it at click time.
     */
    Cursor cursor = null;
    Context context;

    /**
     * The adapter keeps one filter instance for its whole life.
     */
    private SearchFilter filter = new SearchFilter();

    public CustomerRecordSearchAdapter(Context context) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        Logger.info(TAG, "CustomerCircleSearchAdapter");
    }

    @Override
    public int getCount() {
        // No cursor, for example before any search or after an empty query, means an empty list.
        int count = (cursor == null ) ? 0 : cursor.getCount();
        Logger.info(TAG, "get Count:" + count);
        return count;
    }

    @Override
    public Object getItem(int position) {
        // This returns the Boolean result of moving the cursor, not a row.
        return (cursor == null ) ? null : cursor.moveToPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return position ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.info(TAG, "potision:" + position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.customer_circle_search_more_info_item, null);

            holder = new ViewHolder();
            holder.categoryTitle = (TextView) convertView.findViewById(R.id.tv_category_title);
            holder.recordInfo = (LinearLayout) convertView.findViewById(R.id.ll_search_record_info);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.checkinTip = (TextView) convertView.findViewById(R.id.tv_checkintip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the first row shows the section heading.
        if(position == 0){
            holder.categoryTitle.setVisibility(View.VISIBLE);
            holder.categoryTitle.setText(context.getResources().getString(R.string.sale_records));
        }else {
            holder.categoryTitle.setVisibility(View.GONE);
        }
        // getCount is zero while the cursor is null, so getView is only reached with a live
        // cursor.
        if (cursor.moveToPosition(position)){
            Logger.info(TAG, "position:" + position);
            // Type 2 rows show their location with the check-in tip; other rows show the detail
            // text.
            int type =  cursor.getInt(cursor.getColumnIndex("type"));
            String title = cursor.getString(cursor.getColumnIndex("e_name"));
            String time = cursor.getString(cursor.getColumnIndex("modify_time"));
            String content;
            if(type == 2){//签到
                holder.checkinTip.setVisibility(View.VISIBLE);
                content = cursor.getString(cursor.getColumnIndex("location"));
            }else {
                holder.checkinTip.setVisibility(View.GONE);
                content = cursor.getString(cursor.getColumnIndex("e_detail"));
            }
            holder.title.setText(title);
            // An empty or null title is replaced with a placeholder string.
            if (title == null || title.equals("")){
                holder.title.setText(context.getResources().getString(R.string.record_details_empty_title));
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // modify_time holds seconds since the epoch and Date needs milliseconds, so a stored
            // 60 becomes 60000.
            Date date = new Date(Long.parseLong(time)*1000);
            String d = sdf.format(date);
            holder.time.setText(d);
            holder.content.setText(content);
        }


        // A new listener is bound on every call so a recycled view clicks through to its current
        // position.
        holder.recordInfo.setOnClickListener(new RecordClickListener(this,position));

        return convertView;
    }

    public Filter getSearchFilter() {
        return filter;
    }

    /**
     * Call when the adapter is done; publishResults only closes cursors it replaces.
     */
    public void closeCursor(){
        if (cursor != null){
            cursor.close();
        }
    }

    static final class ViewHolder {
        TextView categoryTitle;
        LinearLayout recordInfo;
        TextView title;
        TextView time;
        TextView content;
        TextView checkinTip;
    }

    private final class SearchFilter extends Filter {

        /**
         * Android runs this on a worker thread, so it only builds the cursor and does not touch
         * the adapter's fields.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Logger.info(TAG, "performFiltering");
            FilterResults result = null;
            // Lowercased, then wrapped in % so LIKE matches the text anywhere in e_name or
            // e_detail.
            String inputString = constraint.toString().toLowerCase();// convert to lower
            // Empty input returns null, which publishResults turns into no cursor and an empty
            // list.
            if (!inputString.equals("")) {
                Logger.info(TAG, "performFiltering:" + inputString);
                result = new FilterResults();

                Cursor cursor;
                if (customerId != 0) {
                    // Limited to the selected customer and to record types 0 and 2, newest first.
                    cursor = context.getContentResolver().query(ApiUris.recordsUri, null,
                            "(e_detail LIKE ? or e_name LIKE ?) and cid =?  and (type = ? or type = ? )",
                            new String[] { "%" + inputString + "%" ,"%" + inputString + "%",customerId + "","0","2"},
                            "modify_time DESC  ");
                } else {
                    // 组装搜索条件
                    String where = "(e_detail LIKE ? or e_name LIKE ?) and (type = ? or type = ? )";
                    // Admins search every customer; other users are limited to customers flagged
                    // isContainsSelf=1.
                    if (!WebUrlManager.getInstance().isAdmin()) {
                        // 组装用户管理的客户列表
                        Cursor customerCursor = context.getContentResolver().query(ApiUris.customerUri,
                                null, "isContainsSelf=?",new String[] { "1" },null);
                        String customerIds = "";
                        if (customerCursor!=null && customerCursor.moveToFirst()){
                            do {
                                int customerID = customerCursor.getInt(customerCursor.getColumnIndex("cid"));
                                Logger.info(TAG, "customerID:" + customerID);
                                // Builds a comma list of customer ids; ids 3 and 7 give "3,7," and
                                // the trailing comma is cut below.
                                customerIds = customerIds + customerID + ",";
                            }while (customerCursor.moveToNext());
                        }
                        if (customerCursor!=null) {
                            customerCursor.close();
                        }
                        if (!customerIds.equals("") && customerIds.endsWith(",")){
                            customerIds = customerIds.substring(0, (customerIds.length() - 1));
                        }
                        where = "(e_detail LIKE ? or e_name LIKE ?) and (type = ? or type = ? ) and cid IN ("+ customerIds + ")"; // 如果不是管理员还需要加上客户范围的限制
                    }

                    cursor = context.getContentResolver().query(ApiUris.recordsUri, null,
                            where,
                            new String[] { "%" + inputString + "%" ,"%" + inputString + "%","0","2"},
                            "modify_time DESC  ");
                }


                // The cursor is handed to publishResults, which takes over closing it.
                result.values = cursor;

            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Logger.info(TAG, "publishResults");
            // The old cursor is closed only after the adapter is told to refresh, and only if it
            // differs from the new one, so views never read from a closed cursor.
            Cursor oldCursor = cursor;
            if (results == null) {
                cursor = null;
            } else {
                cursor = (Cursor)results.values;
            }
            notifyDataSetChanged();
            if (oldCursor != null && oldCursor != cursor) {
                oldCursor.close();
            }
        }

    }
    /**
     * Takes effect on the next filter run; results already shown are not queried again.
     */
    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }
}
