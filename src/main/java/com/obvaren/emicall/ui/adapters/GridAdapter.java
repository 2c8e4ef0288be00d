/*
 * Adapter for a grid of contact heads built from a list of phone numbers. Each cell strips a
 * leading 9 from its number and looks up the contact. It then shows the contact's avatar and name,
 * or a formatted number when no contact is found. Tapping the head opens the contact's details.
 * Per-position check arrays are rebuilt whenever the data changes.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.ui.ContactDetailActivity;

import java.util.HashMap;
import java.util.List;

public class GridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<String> mlist;
	// 是否处于可编辑状态
	private boolean remove = false;
	private int count = 0;
	public boolean download = false;
	/**
	 * Maps each stripped number to the view last bound for it; recycled views can appear under
	 * more than one number.
	 */
	private HashMap<String, View> itemViews;
	/**
	 * Both arrays are sized to the list when created and resized only in notifyDataSetChanged.
	 */
	public boolean[] isChecked;
	public String[] checkedMessages;

	public GridAdapter(Context context, List<String> mlist) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.mlist = mlist;
		this.itemViews = new HashMap<String, View>();
		isChecked = new boolean[getCount()];
		checkedMessages = new String[getCount()];
	}

	public void setRemove(boolean b) {
		remove = b;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return position < mlist.size() ? mlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView item;
		String num = mlist.get(position);
		// Drops one leading 9 before lookup, e.g. "9123" is searched as "123".
		if (num.startsWith("9")) {
			num = num.substring(1);
		}

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_item, parent, false);
			item = new ItemView();
			item.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			item.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(item);
		} else {
			item = (ItemView) convertView.getTag();
		}
		itemViews.put(num, convertView);
		final ContactItem user = LocalContactDBHelper.getInstance().getContactByPhone(context, num);
		// The default icon is set first so a recycled cell never shows the previous contact while
		// the image loads.
		item.img_head.setImageResource(R.drawable.default_head_icon_round);
		if (user != null) {
			String type = "web contact";
			if (user.isFromLocalContacts) {
				type = "local contact";
			}
			ImageLoader.getInstance().displayImage(String.valueOf(user.UID), item.img_head, type);
		}
		item.img_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startDetailActivity(context, user);
			}
		});

		if (user != null) {
			item.tv_name.setText(user.displayname);
		}else {
			// With no matching contact, the name line shows whatever getNumber returns for the
			// stripped number.
			item.tv_name.setText(LocalContactDBHelper.getInstance().getNumber(num));
		}
		return convertView;
	}

	/**
	 * Does not notify; the caller must call notifyDataSetChanged so the check arrays match the new
	 * size.
	 */
	public void setList(List<String> mlist) {
		this.mlist = mlist;
	}

	public HashMap<String, View> getItemViews() {
		return itemViews;
	}

	@Override
	public void notifyDataSetChanged() {
		// Clears every checked flag and message on each data change, not only on resize.
		count = getCount();
		isChecked = new boolean[count];
		checkedMessages = new String[count];
		super.notifyDataSetChanged();
	}

	private void startDetailActivity(Context context, ContactItem user) {
		// Opens details only for a found contact with a number, mobile or telephone. The number
		// passed is the first non-empty of mobile, telephone, office_phone and other_phone, so a
		// contact with only a number passes an empty string.
		if (user != null
				&& (!TextUtils.isEmpty(user.number) || !TextUtils.isEmpty(user.mobile) || !TextUtils
						.isEmpty(user.telephone))) {
			String number = "";
			if (!TextUtils.isEmpty(user.mobile)) {
				number = user.mobile;
			} else if (!TextUtils.isEmpty(user.telephone)) {
				number = user.telephone;
			} else if (!TextUtils.isEmpty(user.office_phone)) {
				number = user.office_phone;
			} else if (!TextUtils.isEmpty(user.other_phone)) {
				number = user.other_phone;
			}
			String conid = String.valueOf(user.UID);
			Intent detail = new Intent();
			Bundle myBundelForName = new Bundle();
			myBundelForName.putString("Key_ID", conid);
			myBundelForName.putBoolean("isLocal", user.isFromLocalContacts);
			myBundelForName.putString("phone_number", number);
			detail.putExtras(myBundelForName);
			detail.setClass(context, ContactDetailActivity.class);
			context.startActivity(detail);
		}
	}

	public static final class ItemView {
		public TextView tv_name;
		public ImageView img_head;
	}
}
