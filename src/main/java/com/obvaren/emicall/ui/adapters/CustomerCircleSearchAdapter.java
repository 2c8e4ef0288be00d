/*
 * Backs a search list that shows up to three matching records followed by matching customers. A
 * text prefix goes through the inner filter, which queries the record and customer content URIs
 * off the UI thread and hands both cursors to publishResults; that method closes the old pair,
 * swaps in the new one and refreshes the list. getCount, getItem and getView treat the list as
 * record rows first, then customer rows offset by the record count, and getView attaches new click
 * listeners that read the same cursors and searchKey. When isAdmin is false, results are limited
 * to customers with isContainsSelf equal to 1.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.ServerUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class CustomerCircleSearchAdapter extends BaseAdapter {
    /**
     * Package-private, like the cursors and searchKey, so the click listeners in this package can
     * read them.
     */
    Context context;
    /**
     * Customers whose cm_name matches the prefix; shown after the records.
     */
    Cursor customerInfoCursor;
    /**
     * One filter instance is reused, so getFilter always returns the same object.
     */
    private SearchFilter filter = new SearchFilter();
    private LayoutInflater inflater;
    /**
     * Holder of the row being bound; getView overwrites it on every call, so it is only valid
     * during that call.
     */
    private ViewHolder holder;
    /**
     * Raw prefix from the latest filtering run, before lowercasing, handed to the more-info
     * screen.
     */
    String searchKey;
    /**
     * At most three matching records of type 0 or 2, newest first; shown before the customers.
     */
    Cursor searchDetailsCursor;

    /**
     * Caches a row's child views in the view's tag, so recycled rows skip findViewById.
     */
    static final class ViewHolder {
        TextView tvTitle, tvCheckinTip, tvCustomerName, tvContent, tvTime, tvCategoryTitle;
        LinearLayout llSearchRecordInfo, llCustomerCircle, llSearchCustomerInfo;
        RelativeLayout rlMoreInfo;
    }

    private final class SearchFilter extends Filter {
        private SearchFilter() {
        }

        /**
         * Runs on the filter's worker thread and builds two cursors for a non-empty prefix; an
         * empty prefix returns null results, which publishResults treats as clearing the list.
         */
        @Override
        protected final FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = null;
            Logger.info("CustomerCircleSearchAdapter", "performFiltering");
            searchKey = prefix.toString();
            // Matching uses the lowercase prefix inside % wildcards, so prefix Ab searches for
            // %ab%.
            String lowerCasePrefix = prefix.toString().toLowerCase();
            if (!lowerCasePrefix.equals("")) {
                Cursor cursor;
                String where;
                Logger.info("CustomerCircleSearchAdapter", "performFiltering:"
                        + lowerCasePrefix);
                // Admins search every record; other users get an extra cid IN clause.
                if (WebUrlManager.getInstance().isAdmin()) {
                    where = "( e_detail LIKE ? or e_name LIKE ?) and (type = ? or type = ?)";
                } else {
                    // Collects the cids of customers with isContainsSelf=1 into a comma-separated
                    // list.
                    cursor = context.getContentResolver().query(
                            ApiUris.CUSTOMER_URI, null, "isContainsSelf=?",
                            new String[]{"1"}, null);
                    String cids = "";
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            int cid = cursor.getInt(cursor
                                    .getColumnIndex("cid"));
                            Logger.info(
                                    "CustomerCircleSearchAdapter", "customerID:"
                                    + cid);
                            cids = cids + cid + ",";
                        } while (cursor.moveToNext());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Drops the trailing comma: cids 5 and 9 build "5,9," which becomes "5,9",
                    // giving cid IN (5,9).
                    if (!(cids.equals("") || !cids.endsWith(","))) {
                        cids = cids.substring(0, cids.length() - 1);
                    }
                    where = "( e_detail LIKE ? or e_name LIKE ?) and (type = ? or type = ?)"
                            + " and "
                            + "cid"
                            + " IN (" + cids + ")";
                }
                results = new FilterResults();
                Logger.info("CustomerCircleSearchAdapter", "where :" + where);
                // The four arguments fill the two LIKE slots and the two type slots, 0 and 2; the
                // sort string adds limit 3, so at most the three newest matching records are
                // returned.
                cursor = context.getContentResolver().query(ApiUris.RECORD_URI, null,
                        where, new String[]{"%" + lowerCasePrefix + "%", "%"
                                + lowerCasePrefix + "%", "0", "2"},
                        "modify_time DESC limit 3 ");
                // The customer query applies the same non-admin restriction through isContainsSelf
                // instead of a cid list.
                String where1 = "cm_name LIKE ?";
                if (!WebUrlManager.getInstance().isAdmin()) {
                    where1 = where1 + " and isContainsSelf==1";
                }
                Logger.info("CustomerCircleSearchAdapter", "where1  :" + where1);
                // Index 0 holds records and index 1 customers; publishResults relies on this
                // order.
                results.values = new Cursor[]{cursor, context.getContentResolver().query(
                        ApiUris.CUSTOMER_URI, null, where1, new String[]{"%" + lowerCasePrefix + "%"}, null)};
            }
            return results;
        }

        /**
         * Runs on the UI thread after filtering and takes ownership of the new cursors.
         */
        @Override
        protected final void publishResults(CharSequence constraint, FilterResults results) {
            Logger.info("CustomerCircleSearchAdapter", "publishResults");
            closeCursors();
            if (results == null) {
                // The old cursors are closed above before being dropped, so closeCursors only
                // needs to close the current pair.
                searchDetailsCursor = null;
                customerInfoCursor = null;
            } else {
                searchDetailsCursor = ((Cursor[]) results.values)[0];
                customerInfoCursor = ((Cursor[]) results.values)[1];
            }
            // Lets the list call getCount and getView again against the new cursors.
            notifyDataSetChanged();
        }
    }

    public CustomerCircleSearchAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        Logger.info("CustomerCircleSearchAdapter", "CustomerCircleSearchAdapter");
        this.context = context;
    }

    /**
     * Total rows is the sum of whichever cursors exist: for example 3 records and 2 customers give
     * 5.
     */
    @Override
    public final int getCount() {
        int i;
        if (this.searchDetailsCursor == null && this.customerInfoCursor == null) {
            Logger.info("CustomerCircleSearchAdapter", "get Count:0");
            i = 0;
        } else if (this.searchDetailsCursor == null && this.customerInfoCursor != null) {
            i = this.customerInfoCursor.getCount();
        } else if (this.searchDetailsCursor == null || this.customerInfoCursor != null) {
            i = this.searchDetailsCursor.getCount() + this.customerInfoCursor.getCount();
        } else {
            i = this.searchDetailsCursor.getCount();
        }
        Logger.info("CustomerCircleSearchAdapter", "get Count:" + i);
        return i;
    }

    /**
     * Returns whether the cursor could move to the row, not row data, using the same
     * record-then-customer mapping as getView; null when there are no cursors.
     */
    @Override
    public final Object getItem(int i) {
        if (this.searchDetailsCursor == null && this.customerInfoCursor == null) {
            return null;
        }
        if (this.searchDetailsCursor == null || this.customerInfoCursor != null) {
            if (this.searchDetailsCursor == null && this.customerInfoCursor != null) {
                return Boolean.valueOf(this.customerInfoCursor.moveToPosition(i));
            }
            int count = this.searchDetailsCursor.getCount();
            if (i < count) {
                return Boolean.valueOf(this.searchDetailsCursor.moveToPosition(i));
            }
            // Customer rows start after the records: with 3 records, item 4 is customer row 1.
            return Boolean.valueOf(this.customerInfoCursor.moveToPosition(i - count));
        } else {
            return Boolean.valueOf(this.searchDetailsCursor.moveToPosition(i));
        }
    }

    /**
     * Ids are just list positions, so they change whenever a new search result arrives.
     */
    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    /**
     * Binds either a record or a customer row, depending on which cursors exist and where the
     * position falls, and resets visibility and margins each time because recycled views keep the
     * state of their last row.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Logger.info("CustomerCircleSearchAdapter", "potision:" + position);
        // A new view is inflated and its children cached; otherwise the cached holder is taken
        // from the tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.customer_circle_search_item, null);
            this.holder = new ViewHolder();
            this.holder.llCustomerCircle = (LinearLayout) convertView.findViewById(R.id.ll_customer_circle);
            this.holder.tvCategoryTitle = (TextView) convertView.findViewById(R.id.tv_category_title);
            this.holder.llSearchRecordInfo = (LinearLayout) convertView.findViewById(R.id.ll_search_record_info);
            this.holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            this.holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            this.holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            this.holder.rlMoreInfo = (RelativeLayout) convertView.findViewById(R.id.rl_more_info);
            this.holder.llSearchCustomerInfo = (LinearLayout) convertView.findViewById(R.id.ll_search_customer_info);
            this.holder.tvCustomerName = (TextView) convertView.findViewById(R.id.tv_customer_name);
            this.holder.tvCheckinTip = (TextView) convertView.findViewById(R.id.tv_checkintip);
            convertView.setTag(this.holder);
        } else {
            this.holder = (ViewHolder) convertView.getTag();
        }
        // Records only: every position is a record row.
        if (this.searchDetailsCursor != null && this.customerInfoCursor == null) {
            Logger.info("CustomerCircleSearchAdapter", "mCursorSearchDetails != null && mCursorSearchCustomerInfo == null");
            this.holder.llSearchCustomerInfo.setVisibility(View.GONE);
            // Only the first row shows the sale records heading.
            if (position == 0) {
                this.holder.tvCategoryTitle.setVisibility(View.VISIBLE);
                this.holder.tvCategoryTitle.setText(this.context.getResources().getString(R.string.sale_records));
                this.holder.llSearchRecordInfo.setVisibility(View.VISIBLE);
            } else {
                this.holder.tvCategoryTitle.setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.holder.llCustomerCircle.getLayoutParams();
            // The bottom margin is reset to 0dp here, because a recycled view may carry the 10dp
            // margin set in the mixed branch.
            layoutParams.setMargins(0, 0, 0, ServerUtils.dpToPx(this.context, 0.0f));
            this.holder.llCustomerCircle.setLayoutParams(layoutParams);
            // Position 2 is the third row, the last one a limit-3 query can give, so it carries
            // the more-info entry.
            if (position != 2) {
                this.holder.rlMoreInfo.setVisibility(View.GONE);
            } else {
                this.holder.rlMoreInfo.setVisibility(View.VISIBLE);
                this.holder.llSearchRecordInfo.setVisibility(View.VISIBLE);
            }
            this.holder.llSearchRecordInfo.setVisibility(View.VISIBLE);
            if (this.searchDetailsCursor.moveToPosition(position)) {
                // Type 2 rows show the check-in tip; in this branch the content is always
                // e_detail, unlike the mixed branch.
                if (this.searchDetailsCursor.getInt(this.searchDetailsCursor.getColumnIndex(
                        "type")) == 2) {
                    this.holder.tvCheckinTip.setVisibility(View.VISIBLE);
                } else {
                    this.holder.tvCheckinTip.setVisibility(View.GONE);
                }
                String title = this.searchDetailsCursor.getString(this.searchDetailsCursor.getColumnIndex("e_name"));
                String time = this.searchDetailsCursor.getString(this.searchDetailsCursor.getColumnIndex(
                        "modify_time"));
                String content = this.searchDetailsCursor.getString(this.searchDetailsCursor.getColumnIndex(
                        "e_detail"));
                this.holder.tvTitle.setText(title);
                if (title == null || title.equals("")) {
                    this.holder.tvTitle.setText(this.context.getResources().getString(R.string.record_details_empty_title));
                }
                // modify_time holds seconds as a decimal string and is scaled to milliseconds, so
                // 60 becomes 60000; Long.parseLong throws if it is null or not numeric.
                this.holder.tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(time) * 1000)));
                this.holder.tvContent.setText(content);
            }
        } else if (this.searchDetailsCursor == null && this.customerInfoCursor != null) {
            Logger.info("CustomerCircleSearchAdapter",
                    "mCursorSearchDetails == null && mCursorSearchCustomerInfo != null");
            this.holder.llSearchRecordInfo.setVisibility(View.GONE);
            this.holder.rlMoreInfo.setVisibility(View.GONE);
            this.holder.llSearchCustomerInfo.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.holder.llCustomerCircle.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, ServerUtils.dpToPx(this.context, 0.0f));
            this.holder.llCustomerCircle.setLayoutParams(layoutParams);
            if (position == 0) {
                this.holder.tvCategoryTitle.setVisibility(View.VISIBLE);
                this.holder.tvCategoryTitle.setText(this.context.getResources().getString(R.string.customer));
            } else {
                this.holder.tvCategoryTitle.setVisibility(View.GONE);
            }
            if (this.customerInfoCursor.moveToPosition(position)) {
                String customerName = this.customerInfoCursor.getString(this.customerInfoCursor.getColumnIndex(
                        "cm_name"));
                this.holder.tvCustomerName.setText(customerName);
            }
        } else {
            // Both cursors: positions below the record count are records, the rest are customers.
            Logger.info("CustomerCircleSearchAdapter", "mCursorSearchDetails != null && mCursorSearchCustomerInfo != null");
            int count = this.searchDetailsCursor.getCount();
            if (position < count) {
                this.holder.llSearchCustomerInfo.setVisibility(View.GONE);
                if (position == 0) {
                    this.holder.tvCategoryTitle.setVisibility(View.VISIBLE);
                    this.holder.tvCategoryTitle.setText(this.context.getResources().getString(
                            R.string.sale_records));
                    this.holder.llSearchRecordInfo.setVisibility(View.VISIBLE);
                } else {
                    this.holder.tvCategoryTitle.setVisibility(View.GONE);
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.holder.llCustomerCircle.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, ServerUtils.dpToPx(this.context, 0.0f));
                this.holder.llCustomerCircle.setLayoutParams(layoutParams);
                // The third record gets the more-info entry and a 10dp bottom margin.
                if (position == 2) {
                    this.holder.rlMoreInfo.setVisibility(View.VISIBLE);
                    this.holder.llSearchRecordInfo.setVisibility(View.VISIBLE);
                    layoutParams = (LinearLayout.LayoutParams) this.holder.llCustomerCircle.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, ServerUtils.dpToPx(this.context, 10.0f));
                    this.holder.llCustomerCircle.setLayoutParams(layoutParams);
                } else {
                    this.holder.rlMoreInfo.setVisibility(View.GONE);
                }
                // The last record also gets a 10dp bottom margin, separating the records from the
                // customer section that follows.
                if (position == count - 1) {
                    layoutParams = (LinearLayout.LayoutParams) this.holder.llCustomerCircle.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, ServerUtils.dpToPx(this.context, 10.0f));
                    this.holder.llCustomerCircle.setLayoutParams(layoutParams);
                }
                this.holder.llSearchRecordInfo.setVisibility(View.VISIBLE);
                if (this.searchDetailsCursor.moveToPosition(position)) {
                    String content;
                    // In this branch type 2 rows show the location column as their content instead
                    // of e_detail.
                    if (this.searchDetailsCursor.getInt(this.searchDetailsCursor.getColumnIndex(
                            "type")) == 2) {
                        this.holder.tvCheckinTip.setVisibility(View.VISIBLE);
                        content = this.searchDetailsCursor.getString(this.searchDetailsCursor.getColumnIndex("location"));
                    } else {
                        this.holder.tvCheckinTip.setVisibility(View.GONE);
                        content = this.searchDetailsCursor.getString(this.searchDetailsCursor.getColumnIndex(
                                "e_detail"));
                    }
                    String title = this.searchDetailsCursor.getString(this.searchDetailsCursor.getColumnIndex(
                            "e_name"));
                    String time = this.searchDetailsCursor.getString(this.searchDetailsCursor.getColumnIndex(
                            "modify_time"));
                    String modifyTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(time) * 1000));
                    this.holder.tvTitle.setText(title);
                    if (title == null || title.equals("")) {
                        this.holder.tvTitle.setText(this.context.getResources().getString(R.string.record_details_empty_title));
                    }
                    this.holder.tvTime.setText(modifyTime);
                    this.holder.tvContent.setText(content);
                }
            } else {
                this.holder.llSearchRecordInfo.setVisibility(View.GONE);
                this.holder.rlMoreInfo.setVisibility(View.GONE);
                this.holder.llSearchCustomerInfo.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.holder.llCustomerCircle.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, ServerUtils.dpToPx(this.context, 0.0f));
                this.holder.llCustomerCircle.setLayoutParams(layoutParams);
                // Only the first customer row, right after the records, shows the customer
                // heading.
                if (position - count == 0) {
                    this.holder.tvCategoryTitle.setVisibility(View.VISIBLE);
                    this.holder.tvCategoryTitle.setText(this.context.getResources().getString(R.string.customer));
                } else {
                    this.holder.tvCategoryTitle.setVisibility(View.GONE);
                }
                if (this.customerInfoCursor.moveToPosition(position - count)) {
                    String customerName = this.customerInfoCursor.getString(this.customerInfoCursor.getColumnIndex(
                            "cm_name"));
                    this.holder.tvCustomerName.setText(customerName);
                }
            }
        }
        // New listeners are attached each time, because a recycled view may now show a different
        // position.
        this.holder.rlMoreInfo.setOnClickListener(new SearchMoreInfoClickListener(this));
        // Each row gets all three listeners, though only the sections left visible for that row
        // can be tapped.
        this.holder.llSearchRecordInfo.setOnClickListener(new SearchRecordClickListener(this, position));
        this.holder.llSearchCustomerInfo.setOnClickListener(new SearchCustomerClickListener(this, position));
        return convertView;
    }

    public final Filter getFilter() {
        return this.filter;
    }

    /**
     * Closes both current cursors without clearing the fields, so until publishResults swaps in
     * new ones the fields still point at closed cursors.
     */
    public final void closeCursors() {
        if (this.searchDetailsCursor != null) {
            this.searchDetailsCursor.close();
        }
        if (this.customerInfoCursor != null) {
            this.customerInfoCursor.close();
        }
    }
}
