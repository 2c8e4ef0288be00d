/*
 * Shows a list of plain strings for conference information, one text row each. Alongside the rows
 * it keeps public checked and names arrays sized to the list. Every notifyDataSetChanged rebuilds
 * those arrays empty, so their length tracks the item count.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvaren.emicall.R;

import java.util.HashMap;
import java.util.List;

public final class ConferenceInfoAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<String> items;
	private HashMap<String, View> viewCache;
	public String[] names;
	public boolean[] checked;
	private int itemCount = 0;

	public ConferenceInfoAdapter(Context context, List<String> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.viewCache = new HashMap<String, View>();
		// The arrays start sized to the initial list. getCount reads items directly, so a null
		// list fails here.
		checked = new boolean[getCount()];
		names = new String[getCount()];
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Only the upper bound is checked.
		if (position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = items.get(position);
		ConferenceInfoViewHolder holder;
		// A holder is made only when a view is freshly inflated, so any recycled view passed in
		// must carry this adapter's holder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.conference_info_item,
					parent, false);
			holder = new ConferenceInfoViewHolder();
			holder.m_text_extra_info = (TextView) convertView
					.findViewById(R.id.tv_info);
			convertView.setTag(holder);
		} else {
			holder = (ConferenceInfoViewHolder) convertView.getTag();
		}
		holder.m_text_extra_info.setText(item);
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Each refresh clears all checked flags and names, so selections made before it are lost.
		itemCount = getCount();
		checked = new boolean[itemCount];
		names = new String[itemCount];
		super.notifyDataSetChanged();
	}

	public static final class ConferenceInfoViewHolder {
		public TextView m_text_extra_info;
	}
}
