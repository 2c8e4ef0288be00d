/*
 * Shows one row per customer from a cursor of customers and their latest event: name, company, a
 * two-character avatar label over a default head picture, an event icon, the event text and a
 * formatted time. getView moves the cursor to each position itself, and the superclass binds no
 * columns because the constructor passes empty column arrays. Each row's area, note button and
 * call button get fresh listeners built from this adapter, the cursor and the position. A
 * CircleListener can be stored through setCustomerCircleListener.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.RoundImageView;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomerCircleAdapter extends SimpleCursorAdapter {
	private static final String TAG = "CustomerCircleAdapter";
	/**
	 * Reassigned on every getView call, so between calls it points at the holder of the row bound
	 * last.
	 */
	private CircleViewHolder holder = null;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * These row values are instance fields overwritten for each row, so after getView returns they
	 * hold the last bound row's data.
	 */
	String customerName;
	private int type;
	private String time;
	private String customerCompany;
	private String customer_event;
	int customerID;
	/**
	 * Seven default heads; getDefaultImageRes indexes this array with a value from 0 to 6.
	 */
	private int[] DEFALUT_HEAD = { R.drawable.head_icon_d1,
			R.drawable.head_icon_d2, R.drawable.head_icon_d3,
			R.drawable.head_icon_d4, R.drawable.head_icon_d5,
			R.drawable.head_icon_d6, R.drawable.head_icon_d7 }; // 用户的默认头像
	String customerMobile;

	CircleListener mListViewListener;

	public CustomerCircleAdapter(final Context context, Cursor cursor) {
		super(context, R.layout.customer_circle_item, cursor, new String[] {},
				new int[] {}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cursor c = getCursor();
		if (convertView == null) {
			holder = new CircleViewHolder();
			convertView = mInflater.inflate(R.layout.customer_circle_item, null);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.ll_customer_circle);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_customer_name);
			holder.companyView = (TextView) convertView
					.findViewById(R.id.tv_customer_company);
			holder.eventView = (TextView) convertView
					.findViewById(R.id.tv_customer_event);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.callButton = (Button) convertView
					.findViewById(R.id.btn_customer_circle_call);
			holder.noteButton = (Button) convertView
					.findViewById(R.id.btn_customer_circle_notebook);
			holder.callTypeIcon = (ImageView) convertView
					.findViewById(R.id.img_call_or_note);
			holder.avatar = (RoundImageView) convertView
					.findViewById(R.id.img_customer_image);
			holder.logoNameView = (TextView) convertView
					.findViewById(R.id.tv_logo_name);
			convertView.setTag(holder);
		} else {
			holder = (CircleViewHolder) convertView.getTag();
		}
		// Listeners are rebuilt on each bind, so a recycled row reports its current position, not
		// the one it was first made for.
		holder.layout.setOnClickListener(new CustomerCircleClickListener(this,
				c, position));
		holder.noteButton
				.setOnClickListener(new CustomerCircleNotebookListener(this, c,
						position));
		holder.callButton.setOnClickListener(new CustomerCircleCallListener(
				this, c, position));
		// If the cursor cannot reach this position, the row keeps the text and images it had
		// before, and only its listeners are updated.
		if (c.moveToPosition(position)) {
			customerName = c.getString(c.getColumnIndex("cm_name"));
			customerCompany = c.getString(c.getColumnIndex("cm_company"));
			customerMobile = c.getString(c.getColumnIndex("cm_mobile"));
			type = c.getInt(c.getColumnIndex("event_type"));
			time = c.getString(c.getColumnIndex("event_time"));
			customer_event = c.getString(c.getColumnIndex("event"));
			Logger.info(TAG, "type:" + type);
			// A null mobile or name becomes empty, so the avatar lookup and the substring below
			// never meet null.
			if(customerMobile == null){
				customerMobile = "";
			}
			if(customerName == null){
				customerName = "";
			}
			holder.avatar.setImageResource(getDefaultImageRes(customerMobile));
			// Only the last two characters of the name go into the avatar label, e.g. a
			// five-character name shows its final two; a null name is shown as empty.
			if(customerName.length()>2){
				holder.logoNameView.setText(customerName.substring(customerName.length()-2, customerName.length()));
			}else{
				holder.logoNameView.setText(customerName);
			}
			// Any event type other than 1 gets the note icon.
			if (type == 1) {//通话
				holder.callTypeIcon.setImageResource(R.drawable.customer_telephone_missed);
			} else {//便签
				holder.callTypeIcon.setImageResource(R.drawable.img_customer_circle_note);
			}
			// event_time holds seconds and is scaled by 1000 to milliseconds for Date. A
			// non-numeric value only prints a stack trace and leaves the time text as it was.
			if (!TextUtils.isEmpty(time)) {
				holder.timeView.setVisibility(View.VISIBLE);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					time = sdf.format(new Date(Long.parseLong(time) * 1000));
					holder.timeView.setText(time);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else {
				holder.timeView.setVisibility(View.GONE);
			}
			// A null or empty event falls back to a prompt string.
			if ((customer_event != null) && !customer_event.equals("")) {
				holder.eventView.setText(customer_event);
			} else {
				holder.eventView.setText(mContext.getResources().getString(
						R.string.click_show_customer_details));
			}
			holder.nameView.setText(customerName);
			holder.companyView.setText(customerCompany);
		}
		return convertView;
	}

	private final class CircleViewHolder {
		public LinearLayout layout;
		public RoundImageView avatar;
		public TextView logoNameView;
		public TextView nameView;
		public TextView companyView;
		public TextView eventView;
		public TextView timeView;
		public Button callButton;
		public Button noteButton;
		public ImageView callTypeIcon;
	}

	/**
	 * Picks a default head from the digits of id, so the same number always gets the same picture.
	 * BigInteger keeps long phone numbers from overflowing. For "138-0013-8000", the digits
	 * 13800138000 mod 7 give 5, so head_icon_d6 is used; an id with no digits maps to 0 and
	 * head_icon_d1. id must not be null.
	 */
	public int getDefaultImageRes(String id) {
		// 将id中的非数字字符全部删除掉
		String strNum = id.replaceAll("[^\\d]", "");
		BigInteger bi;
		if (TextUtils.isEmpty(strNum))
			bi = BigInteger.valueOf(0);
		else
			bi = new BigInteger(strNum);
		BigInteger divisor = BigInteger.valueOf(7);
		int ind = bi.mod(divisor).intValue();
		return DEFALUT_HEAD[ind];
	}

	public void setCustomerCircleListener(CircleListener listener) {
		mListViewListener = listener;
	}

	/**
	 * Callbacks for note, call and whole-row taps, identified by a mobile number and, for the two
	 * buttons, an integer id.
	 */
	public interface CircleListener {
		public void onNoteClick(String mobile, int id);

		public void onCallClick(String mobile, int id);

		public void onItemClick(String mobile);
	}
}
