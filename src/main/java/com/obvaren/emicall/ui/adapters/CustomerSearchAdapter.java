/*
 * Backs a customer search list with a Cursor from the content resolver, one row per cursor row
 * showing the "cm_name" column. getFilter returns a Filter whose performFiltering runs a LIKE
 * query for the typed text on the Filter's worker thread and whose publishResults swaps the new
 * cursor in on the UI thread, closes the replaced one and refreshes the list. For users who are
 * not admins the query also requires isContainsSelf==1. publishResults closes only cursors it
 * replaces, so the owner calls closeCursor to release the last one.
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

public final class CustomerSearchAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private CustomerSearchFilter filter = new CustomerSearchFilter();
	
	/**
	 * 列表数据
	 */
	private Cursor cursor;
	
	/**
	 * Shared across calls and reassigned on every getView, so it only refers to the most recently
	 * bound row's holder.
	 */
	private CustomerSearchViewHolder holder;
	
	private Context context;

	public CustomerSearchAdapter(Context context) {
		super();
		this.inflater = LayoutInflater.from(context);
		Logger.info("CustomerCircleSearchAdapter","CustomerCircleSearchAdapter");
		this.context = context;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if(cursor != null){
			count = cursor.getCount();
		}
		Logger.info("CustomerCircleSearchAdapter","get Count:"+count);
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the row's "cid" column as an Integer, or Integer 0 when the cursor cannot move
		// to that position; the cursor must be non-null here.
		Object result = 0;
		if (cursor.moveToPosition(arg0)){
			result = cursor.getInt(cursor.getColumnIndex("cid"));
		}
		return result;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Logger.info("CustomerCircleSearchAdapter","potision:"+position);
		if (convertView == null) {
			// Inflated without a parent, so the row does not take layout parameters from the list.
			view = inflater.inflate(R.layout.outside_customer_search_item, null);
			holder = new CustomerSearchViewHolder();
			holder.container = (LinearLayout) view
					.findViewById(R.id.ll_search_customer_info);
			holder.nameView = (TextView) view
					.findViewById(R.id.tv_customer_name);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (CustomerSearchViewHolder) view.getTag();
		}
		// Without a cursor the row's container is hidden rather than filled.
		if (cursor == null) {
			Logger.info("CustomerCircleSearchAdapter","mCursorSearchDetails != null && mCursorSearchCustomerInfo == null");
			holder.container.setVisibility(View.GONE);
			
		} else {
			if(true){
				if (cursor != null) {
					Logger.info("CustomerCircleSearchAdapter","mCursorSearchDetails == null && mCursorSearchCustomerInfo != null");
					holder.container.setVisibility(View.VISIBLE);
					// The name is read from the cursor row at this position.
					if (cursor.moveToPosition(position)) {
						String customerName = cursor.getString(cursor
								.getColumnIndex("cm_name"));
						holder.nameView.setText(customerName);
					}
				} else {
					Logger.info("CustomerCircleSearchAdapter","mCursorSearchDetails != null && mCursorSearchCustomerInfo != null");
					holder.container.setVisibility(View.VISIBLE);
					if (cursor.moveToPosition(position)) {
						String customerName = cursor.getString(cursor
								.getColumnIndex("cm_name"));
						holder.nameView.setText(customerName);
					}
				}
			}
			
		}
		return view;
	}
	
	static final class CustomerSearchViewHolder {
		public LinearLayout container;
		public TextView nameView;
	}
	
	public Filter getFilter() {
		return filter;
	}
	
	private final class CustomerSearchFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			Logger.info("CustomerCircleSearchAdapter","performFiltering");
            // The constraint must be non-null. An empty text gives a null cursor, which
            // publishResults installs, emptying the list.
            String prefix = constraint.toString().toLowerCase();
            Cursor newCursor = null;
            if (prefix.equals("")) {
            	newCursor =null;
            }else{
            	Logger.info("CustomerCircleSearchAdapter","performFiltering:"+prefix);
                Logger.info("CustomerCircleSearchAdapter","where :"+"" );

                // The typed text is bound as a query argument wrapped in %, so "ab" becomes "%ab%"
                // and matches any name containing "ab".
                String filterStr = "cm_name" + " LIKE ?";
                // 非管理员只查询包含自己的客户
                if(!WebUrlManager.getInstance().isAdmin()){
                	filterStr += (" and " + "isContainsSelf==1");
                }
                Logger.info("CustomerCircleSearchAdapter","where1  :"+filterStr );
                // The old cursor is closed when the new one is published; closeCursor releases the
                // current one.
                newCursor = context.getContentResolver().query(ApiUris.CUSTOMER_CIRCLE_URI, null, filterStr,new String[] { "%" + prefix + "%" }, null);
            	
				Logger.info("CustomerCircleSearchAdapter","mCursorSearchCustomerInfo:" + newCursor.getCount());
            }
			 
			
			// performFiltering returns the new cursor in FilterResults; publishResults puts it in the
			// cursor field on the UI thread.
			FilterResults results = new FilterResults();
			results.values = newCursor;
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			Logger.info("CustomerCircleSearchAdapter","publishResults");
			// The old reference is kept so it can be closed after the swap; the identity check
			// keeps the cursor just installed from being closed.
			Cursor oldCursor = cursor;
			cursor = (Cursor) results.values;
			if (oldCursor != null && oldCursor != cursor) {
				oldCursor.close();
			}
            // Refreshes the list so getCount and getView read the new cursor.
            CustomerSearchAdapter.this.notifyDataSetChanged();
        }
	}
	
	/**
	 * Closes only the current cursor; cursors replaced earlier were already closed in
	 * publishResults.
	 */
	public void closeCursor(){
		if (cursor != null) {
			cursor.close();
		}
	}

}
