/*
 * Adapter for a plain list of strings in which the entry equal to select is drawn red. The others
 * use the normal item color.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvaren.emicall.R;

public class ItemAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private String mlist[];

	/**
	 * Must not be null, since getView calls equals on it.
	 */
	private String select;

	public ItemAdapter(Context context, String[] mlist, String select) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.mlist = mlist;
		this.select = select;
	}

	@Override
	public int getCount() {
		return mlist.length;
	}

	@Override
	public Object getItem(int position) {
		return position < mlist.length ? mlist[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView item;
		String num = mlist[position];

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_item, parent, false);
			item = new ItemView();
			item.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(item);
		} else {
			item = (ItemView) convertView.getTag();
		}
		// The color is reset on every bind because recycled rows may still carry the red
		// highlight.
		item.tv_name.setTextColor(context.getResources().getColor(R.color.select_item_color));
		if (select.equals(num)) {
			item.tv_name.setTextColor(Color.RED);
		}
		item.tv_name.setText(num);

		return convertView;
	}

	/**
	 * Does not notify; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setList(String mlist[]) {
		this.mlist = mlist;
	}

	public static final class ItemView {
		public TextView tv_name;
	}
}
