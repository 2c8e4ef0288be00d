/*
 * Shows a customer's event history from a cursor as swipeable rows, each with a front layer over a
 * back layer that holds the delete and clock buttons. Each row takes one of three looks from the
 * type column: a compact call row, a check-in row showing a location, or a note row with a title,
 * text and an alarm mark. The adapter keeps its own cursor reference, and getCount, getItemId and
 * getView all read it, while the superclass gets only empty column mappings. The delete and clock
 * buttons get new listeners, built from this adapter and the row position, on every bind.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.swipelistview.SwipeListView;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.ServerUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomerCircleDetailsAdapter extends SimpleCursorAdapter {
	private static final String TAG = "CustomerCircleDetailsAdapter";
	private DetailsViewHolder holder = null;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * The cursor that every read in this class uses; setCursor replaces it.
	 */
	private Cursor mCursor = null;
	private String title;
	private String content;
	private String time;
	private int type;
	private String e_clock;
	private int call_tag;
	private String e_name;
	private int cid;
	/**
	 * Thirty days in seconds: 24 * 60 * 60 * 30 = 2,592,000.
	 */
	long static_month = 24 * 60 * 60 * 30;

	DetailsListener mListViewListener;

	public CustomerCircleDetailsAdapter(final Context context, Cursor cursor,
			SwipeListView mListView) {
		super(context, R.layout.customer_circle_details_item, cursor,
				new String[] {}, new int[] {},
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mCursor = cursor;
	}

	@Override
	public int getCount() {
		// A null cursor counts as an empty list.
		if (mCursor != null) {
			return mCursor.getCount();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mCursor != null) {
			// Returns the boolean result of moving the cursor, boxed as the item, rather than a
			// row object.
			return mCursor.moveToPosition(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Moves the shared cursor as a side effect. mCursor must be non-null here, and the row's
		// _id column value becomes its id.
		mCursor.moveToPosition(position);
		return mCursor.getInt(mCursor.getColumnIndex("_id"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.info(TAG, "getView! position :" + position);
		// A view is inflated, and its children cached in the tag, only when no recycled view is
		// offered.
		if (convertView == null) {
			holder = new DetailsViewHolder();
			convertView = mInflater.inflate(
					R.layout.customer_circle_details_item, null);
			holder.backLayer = (RelativeLayout) convertView
					.findViewById(R.id.rl_customer_details_item_info_back);
			holder.frontLayer = (LinearLayout) convertView
					.findViewById(R.id.ll_customer_details_item_info_front);
			holder.bigInfoLayer = (LinearLayout) convertView
					.findViewById(R.id.ll_customer_details_item_info_bigger);
			holder.smallInfoLayer = (RelativeLayout) convertView
					.findViewById(R.id.rl_customer_details_item_info_small);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.alarmIcon = (ImageView) convertView
					.findViewById(R.id.iv_customer_event_alarm);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.btn_customer_circle_details_item_delete);
			holder.clockButton = (Button) convertView
					.findViewById(R.id.btn_customer_circle_details_item_clock);
			holder.callTypeIcon = (ImageView) convertView
					.findViewById(R.id.img_call_type);
			holder.callView = (TextView) convertView.findViewById(R.id.tv_call);
			holder.callTimeView = (TextView) convertView
					.findViewById(R.id.tv_time_call);
			holder.clockLayout = (RelativeLayout) convertView
					.findViewById(R.id.ll_customer_circle_details_item_clock);
			holder.checkinTipView = (TextView) convertView.findViewById(R.id.tv_checkintip);
			convertView.setTag(holder);
		} else {
			holder = (DetailsViewHolder) convertView.getTag();
		}

		if (mCursor.moveToPosition(position)) {
			title = mCursor.getString(mCursor.getColumnIndex("e_name"));
			content = mCursor.getString(mCursor.getColumnIndex("e_detail"));
			// modify_time is stored as seconds and is scaled to milliseconds before formatting. A
			// non-numeric value stays as the raw text and is shown that way.
			time = mCursor.getString(mCursor.getColumnIndex("modify_time"));
			type = mCursor.getInt(mCursor.getColumnIndex("type"));
			e_clock = mCursor.getString(mCursor.getColumnIndex("e_clock"));
			call_tag = mCursor.getInt(mCursor.getColumnIndex("call_tag"));
			// Call rows show this e_detail value as their text, the same column that is read into
			// content.
			e_name = mCursor.getString(mCursor.getColumnIndex("e_detail"));
			cid = mCursor.getInt(mCursor.getColumnIndex("cid"));
			String location = mCursor.getString(mCursor.getColumnIndex("location"));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			try {
				time = sdf.format(new Date(Long.parseLong(time) * 1000));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			Logger.info(TAG, "type:" + type);

			// Type 1 is a call row: both layers are forced to 48dp high and only the small info
			// block is shown.
			if (type == 1) {
				holder.frontLayer.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.customer_circle_search_sales_normal));
				ViewGroup.LayoutParams params = holder.backLayer
						.getLayoutParams();
				params.width = holder.backLayer.getLayoutParams().width;
				ViewGroup.LayoutParams params_front = holder.frontLayer
						.getLayoutParams();
				params_front.width = holder.frontLayer.getLayoutParams().width;

				// Heights are set on each bind because rows are recycled across types; a 90dp note
				// row reused for a call must shrink to 48dp.
				params.height = ServerUtils.dpToPx(mContext, 48.0f);
				holder.backLayer.setLayoutParams(params);
				params_front.height = ServerUtils.dpToPx(mContext, 48.0f);
				holder.frontLayer.setLayoutParams(params_front);

				holder.bigInfoLayer.setVisibility(View.GONE);
				holder.smallInfoLayer.setVisibility(View.VISIBLE);
				holder.clockLayout.setVisibility(View.GONE);
				holder.clockButton.setVisibility(View.GONE);
				holder.checkinTipView.setVisibility(View.GONE);

				holder.callView.setText(e_name);
				holder.callTimeView.setText(time);
				// A call_tag outside 0 to 2 sets no icon, so a recycled row keeps its previous
				// icon.
				if (call_tag == 0) {
					holder.callTypeIcon
							.setImageResource(R.drawable.img_customer_circle_details_item_call_dialed_out);
				} else if (call_tag == 1) {
					holder.callTypeIcon
							.setImageResource(R.drawable.img_customer_circle_details_item_call_answered);
				} else if (call_tag == 2) {
					holder.callTypeIcon
							.setImageResource(R.drawable.img_customer_circle_details_item_call_missed);
				}
			} else if (type == 2) {
				
				// Type 2 is a check-in row: 90dp high, with the check-in tip visible and the
				// location column shown as content.
				holder.frontLayer.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.customer_circle_search_sales));
				ViewGroup.LayoutParams params = holder.backLayer
						.getLayoutParams();
				params.width = holder.backLayer.getLayoutParams().width;
				ViewGroup.LayoutParams params_front = holder.frontLayer
						.getLayoutParams();
				params_front.width = holder.frontLayer.getLayoutParams().width;

				params.height = ServerUtils.dpToPx(mContext, 90.0f);
				holder.backLayer.setLayoutParams(params);
				params_front.height = ServerUtils.dpToPx(mContext, 90.0f);
				holder.frontLayer.setLayoutParams(params_front);

				holder.smallInfoLayer.setVisibility(View.GONE);
				holder.bigInfoLayer.setVisibility(View.VISIBLE);
				holder.clockLayout.setVisibility(View.VISIBLE);
				holder.clockButton.setVisibility(View.VISIBLE);
				holder.checkinTipView.setVisibility(View.VISIBLE);

				holder.titleView.setText(title);
				holder.timeView.setText(time);
				holder.contentView.setText(location);
				// Only an e_clock value of exactly "1" shows the alarm icon; null or any other
				// value hides it.
				if ((e_clock == null) || !e_clock.equals("1")) {
					holder.alarmIcon.setVisibility(View.GONE);
				} else {
					holder.alarmIcon.setVisibility(View.VISIBLE);
				}
			} else {
				// Every other type is drawn as a note row: 90dp high, with no check-in tip, and an
				// empty or null title replaced by a placeholder string.
				holder.frontLayer.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.customer_circle_search_sales));
				ViewGroup.LayoutParams params = holder.backLayer
						.getLayoutParams();
				params.width = holder.backLayer.getLayoutParams().width;
				ViewGroup.LayoutParams params_front = holder.frontLayer
						.getLayoutParams();
				params_front.width = holder.frontLayer.getLayoutParams().width;

				params.height = ServerUtils.dpToPx(mContext, 90.0f);
				holder.backLayer.setLayoutParams(params);
				params_front.height = ServerUtils.dpToPx(mContext, 90.0f);
				holder.frontLayer.setLayoutParams(params_front);

				holder.smallInfoLayer.setVisibility(View.GONE);
				holder.bigInfoLayer.setVisibility(View.VISIBLE);
				holder.clockLayout.setVisibility(View.VISIBLE);
				holder.clockButton.setVisibility(View.VISIBLE);
				holder.checkinTipView.setVisibility(View.GONE);

				holder.titleView.setText(title);
				if(title == null || title.equals("")){
					holder.titleView.setText(mContext.getResources().getString(
							R.string.record_details_empty_title));
				}
				holder.timeView.setText(time);
				holder.contentView.setText(content);
				if ((e_clock == null) || !e_clock.equals("1")) {
					holder.alarmIcon.setVisibility(View.GONE);
				} else {
					holder.alarmIcon.setVisibility(View.VISIBLE);
				}
			}

		}
		// Listeners are attached even when the cursor could not move, so every returned row reacts
		// with its current position.
		holder.deleteButton
				.setOnClickListener(new CustomerCircleDetailsClickListener(
						this, position));
		holder.clockButton
				.setOnClickListener(new CustomerCircleDetailsNotebookListener(
						this, position));

		// The constructor gave empty from and to arrays, so the superclass has no column-to-view
		// mappings to apply here.
		bindView(convertView, mContext, mCursor);
		return convertView;
	}

	private final class DetailsViewHolder {
		public RelativeLayout backLayer;
		public LinearLayout frontLayer;
		public LinearLayout bigInfoLayer;
		public RelativeLayout smallInfoLayer;
		public TextView titleView;
		public ImageView alarmIcon;
		public TextView timeView;
		public TextView contentView;
		public Button deleteButton;
		public Button clockButton;
		public ImageView callTypeIcon;
		public TextView callView;
		public TextView callTimeView;
		public RelativeLayout clockLayout;
		private TextView checkinTipView;
	}

	/**
	 * getCount, getItemId and getView read this field, so the new cursor governs them; no change
	 * notification is sent here.
	 */
	public void setCursor(Cursor cursor) {
		this.mCursor = cursor;
	}

	public void setCustomerCircleDetailsListener(DetailsListener listener) {
		mListViewListener = listener;
	}

	/**
	 * Callbacks for the clock and delete buttons, each given an event value as a string.
	 */
	public interface DetailsListener {
		public void onClockClick(String customer_event);

		public void onDeleteClick(String customer_event_delete);
	}
}
