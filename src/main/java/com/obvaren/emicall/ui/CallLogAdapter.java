/*
 * Feeds the calllog_info row layout from the activity's callLogRows list, which it reads live on
 * each call rather than copying. A row whose date is set renders as a date header; any other row
 * shows its time and a call-type label coloured by type. Row views are inflated once and their
 * three TextViews cached in an ItemViews tag, so recycled rows skip the lookups.
 */
package com.obvaren.emicall.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvaren.emicall.R;

/**
 * 账户流水、通话记录的Adatper
 */
final class CallLogAdapter extends BaseAdapter {

	final CallLogInfoActivity activity;
	CallLogAdapter(CallLogInfoActivity callLogInfoActivity) {
		activity = callLogInfoActivity;
	}

	@Override
	public final int getCount() {
		// The size is read from the activity each time, so the list must be replaced before
		// notifyDataSetChanged for the count to match.
		return activity.callLogRows.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
	    CallLogInfoActivity.ItemViews views;
	    if (convertView == null) {
	      convertView = LayoutInflater.from(activity).inflate(R.layout.calllog_info, parent, false);
	      views = new CallLogInfoActivity.ItemViews();
	      views.primaryView = (TextView) convertView.findViewById(R.id.date);
	      views.secondaryView = (TextView) convertView.findViewById(R.id.time);
	      views.tertiaryView = (TextView) convertView.findViewById(R.id.type);
	      convertView.setTag(views);
	    } else {
	      views = (CallLogInfoActivity.ItemViews) convertView.getTag();
	    }

	    // A non-null date marks a header row, and its time and type are not read.
	    if (activity.callLogRows.get(position).date != null) {
	      views.primaryView.setText(activity.callLogRows.get(position).date);
	      views.setPrimaryShown(true);
	    } else {
	      views.secondaryView.setText(activity.callLogRows.get(position).time);
	      // type is a string parsed here, so it must hold an integer; codes 1 and 2 render in
	      // black and 3 in red, and any other code leaves the label and colours as the recycled
	      // view had them.
	      switch (Integer.valueOf(activity.callLogRows.get(position).type)) {
	      case 1:
	        views.tertiaryView.setText(activity.getString(R.string.huru));
	        views.secondaryView.setTextColor(activity.getResources().getColor(R.color.black));
	        views.tertiaryView.setTextColor(activity.getResources().getColor(R.color.black));
	        break;

	      case 2:
	        views.tertiaryView.setText(activity.getString(R.string.huchu));
	        views.secondaryView.setTextColor(activity.getResources().getColor(R.color.black));
	        views.tertiaryView.setTextColor(activity.getResources().getColor(R.color.black));
	        break;

	      case 3:
	        views.tertiaryView.setText(activity.getString(R.string.weijie));
	        views.secondaryView.setTextColor(activity.getResources().getColor(R.color.red));
	        views.tertiaryView.setTextColor(activity.getResources().getColor(R.color.red));
	        break;
	      }

	      views.setPrimaryShown(false);
	    }

	    return convertView;
	}

}
