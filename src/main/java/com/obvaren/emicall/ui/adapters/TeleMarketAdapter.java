/*
 * Lists telemarketing customers from a cursor, showing a name and a mobile number per row and,
 * when enabled, a call button. getView copies the cursor row into a new TeleCustomerItem and hands
 * that object to the call button's listener, so a tap reports the row as it was when bound.
 * setShowTeleCall controls whether the button shows, and the change takes effect on the next bind.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.TeleCustomerItem;

public class TeleMarketAdapter extends SimpleCursorAdapter {

	private Context mContext;
	/**
	 * getView reads this cursor directly; the superclass receives empty column mappings, so it
	 * binds nothing itself.
	 */
	private Cursor mCursor;
	private boolean mShowTeleCall = false;
	TeleCallListener mTeleCallClickListener;
	
	public TeleMarketAdapter(final Context context, Cursor cursor) {
		super(context, R.layout.tele_market_item, cursor, new String[] {},
				new int[] {}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		this.mContext = context;
		this.mCursor = cursor;
	}

	public void setTeleCallClickListener(TeleCallListener listener){
		mTeleCallClickListener = listener;
	}

	public void setShowTeleCall(boolean showTeleCall){
		mShowTeleCall = showTeleCall;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tele_market_item, null);
		}
		TeleViewHolder holder = getHolder(convertView);
		// A new item per bind ties each click listener to its own row's values instead of to
		// shared state.
		TeleCustomerItem item = new TeleCustomerItem();
		if (mCursor.moveToPosition(position)) {
			item.id = mCursor.getInt(mCursor.getColumnIndex("_id"));
			item.cm_name = mCursor.getString(mCursor.getColumnIndex("cm_name"));
			item.cm_mobile = mCursor.getString(mCursor.getColumnIndex("cm_mobile"));
			item.cm_type = mCursor.getInt(mCursor.getColumnIndex("cm_type"));
			item.cm_company = mCursor.getString(mCursor.getColumnIndex("cm_company"));
			item.number = mCursor.getString(mCursor.getColumnIndex("number"));
			item.address = mCursor.getString(mCursor.getColumnIndex("address"));
			item.cm_company_site = mCursor.getString(mCursor.getColumnIndex("cm_company_site"));
			item.cm_email = mCursor.getString(mCursor.getColumnIndex("cm_email"));
			item.cm_result = mCursor.getString(mCursor.getColumnIndex("cm_result"));
			item.cm_result_id = mCursor.getInt(mCursor.getColumnIndex("cm_result_id"));
			
			// An empty name hides the name view. A non-empty name sets it and shows it again,
			// since a recycled row may have had it hidden.
			if(TextUtils.isEmpty(item.cm_name)){
				holder.nameView.setVisibility(View.GONE);
			}
			else{
				holder.nameView.setText(item.cm_name);
				holder.nameView.setVisibility(View.VISIBLE);
			}
			if(TextUtils.isEmpty(item.cm_mobile)){
				holder.numberView.setText("");
			}
			else{
				holder.numberView.setText(item.cm_mobile);
			}
			if(mShowTeleCall){
				holder.callButton.setVisibility(View.VISIBLE);
				holder.callButton.setOnClickListener(new TeleMarketClickListener(this, item));
			}
			else{
				// INVISIBLE keeps the button's space in the row, and clearing the listener stops a
				// recycled row from firing with an old item.
				holder.callButton.setVisibility(View.INVISIBLE);
				holder.callButton.setOnClickListener(null);
			}
		}
		return convertView;
	}

	private final class TeleViewHolder {
		private TextView nameView;
		private TextView numberView;
		private TextView callButton;
	}

	/**
	 * Looks up the child views and caches them in the tag the first time a view has no tag, then
	 * reuses them from the tag.
	 */
	private TeleViewHolder getHolder(View convertView) {
		TeleViewHolder holder;
		if (convertView.getTag() == null) {
			holder = new TeleViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_tele_name);
			holder.numberView = (TextView) convertView.findViewById(R.id.tv_tele_number);
			holder.callButton = (TextView) convertView.findViewById(R.id.tv_tele_call);
			convertView.setTag(holder);
		} else {
			holder = (TeleViewHolder) convertView.getTag();
		}
		
		return holder;
	}
	public interface TeleCallListener {
		public void onTeleCallClick(TeleCustomerItem item);
	}
}
