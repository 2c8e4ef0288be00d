/*
 * Binds a list of conference call-log items to ListView rows, one row per item. Each row's title,
 * colours, status badge and time text are chosen from the item's name, its still-on flag and its
 * cancel state. The row's member numbers feed a ConferenceSelectAdapter shown in a horizontal
 * list. Each row gets a click listener that opens a screen for the item and a long-click listener
 * that offers deletion. Both listeners hold this adapter so they can reach its context, inflater
 * and list. The list is kept by reference, so changes made to it show after notifyDataSetChanged.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.PttCallLogItem;
import com.obvaren.emicall.utils.DateTimeUtils;
import com.obvaren.emicall.widgets.HorizontalListView;

import java.util.List;

public final class CallLogAdapter extends BaseAdapter {
	/**
	 * These fields are package-private so the click listeners in this package can use the context,
	 * inflater and list directly.
	 */
	Context context;
	LayoutInflater inflater;
	List<PttCallLogItem> callLogs;

	public CallLogAdapter(Context context, List<PttCallLogItem> callLogs) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.callLogs = callLogs;
	}

	/**
	 * This only swaps the reference, so callers still need notifyDataSetChanged for the rows to
	 * redraw.
	 */
	public void setCallLogs(List<PttCallLogItem> callLogs) {
		this.callLogs = callLogs;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		if (callLogs == null || callLogs.isEmpty()) {
			return 0;
		}

		return callLogs.size();
	}

	@Override
	public Object getItem(int position) {
		// This guards against a null list or a position past the end, but negative positions are
		// not checked.
		if (callLogs != null && position < callLogs.size()) {
			return callLogs.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an item's id shifts when an earlier item is
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CallLogViewHolder holder;
		// A recycled row keeps its holder in its tag. The separate tag check below also covers a
		// supplied view that has no holder yet.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.conference_list_item,
					parent, false);
		}
		if (convertView.getTag() == null) {
			holder = new CallLogViewHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_conference_name);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.tv_conference_status);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.tv_conference_begin_time);
			holder.contactList = (HorizontalListView) convertView
					.findViewById(R.id.contact_list);
			convertView.setTag(holder);
		} else {
			holder = (CallLogViewHolder) convertView.getTag();
		}
		// Unlike getItem, this assumes a non-null list and a valid position; getCount keeps both
		// true for positions the list view asks for.
		PttCallLogItem item = callLogs.get(position);

		String[] members = null;

		// Video conference items separate member numbers with commas and all others with
		// semicolons, so for example "a;b;c" gives three members.
		if (item.getName().contains("videoconf")) {
			members = item.getPhoneNumber().split(",");
		} else {
			members = item.getPhoneNumber().split(";");
		}

		holder.contactList.setAdapter(new ConferenceSelectAdapter(context,
				members));
		// The title checks "videoconf" first, so a name holding both markers counts as video.
		// "teleconf" items show their own title, and anything else shows the generic multi-party
		// label.
		if (item.getName().contains("videoconf")) {
			holder.nameText.setText(context.getResources().getString(
					R.string.contact_video_meeting_hint));
		} else if (item.getName().contains("teleconf")) {
			holder.nameText.setText(item.getTitle());
		} else {
			holder.nameText.setText(context.getResources().getString(
					R.string.meeting_multi));
		}
		// Every branch sets the background, the text colours and the status visibility, because a
		// recycled row may still carry the look of another item.
		if (item.isStillOn()) {
			convertView.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.bg_meeting_on));
			holder.nameText.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.timeText.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.statusText.setVisibility(View.VISIBLE);
			holder.statusText.setText(context.getString(R.string.meeting_on));
			holder.statusText.setTextColor(context.getResources().getColor(
					R.color.blue_41c8ff));
			holder.statusText.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.bg_white_corner_3dp));
		} else {
			if (item.getName().contains("teleconf")) {
				convertView.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.bg_meeting_not_on));
				holder.nameText.setTextColor(context.getResources().getColor(
						R.color.dark));
				holder.timeText.setTextColor(context.getResources().getColor(
						R.color.conference_color));
				// An uncancelled teleconference shows the reserve badge, and a cancelled one hides
				// the badge.
				if (!item.getCancel().equals("canceled")) {
					holder.statusText.setVisibility(View.VISIBLE);
					holder.statusText.setText(context
							.getString(R.string.meeting_reserve));
					holder.statusText.setTextColor(context.getResources()
							.getColor(R.color.dark));
					holder.statusText.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.bg_fdb43a_corner_3dp));
				} else {
					holder.statusText.setVisibility(View.GONE);
				}
			} else {
				convertView.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.bg_meeting_not_on));
				holder.nameText.setTextColor(context.getResources().getColor(
						R.color.dark));
				holder.timeText.setTextColor(context.getResources().getColor(
						R.color.conference_color));
				holder.statusText.setVisibility(View.GONE);
			}
		}

		// By default the time text is the start time plus a zone suffix. Video items overwrite it
		// just below with a relative time built from the call time.
		holder.timeText.setText(item.getStarttime()
				+ context.getString(R.string.tele_conference_zone_china));

		if (item.getName().contains("videoconf")) {
			String time = DateTimeUtils.formatRelativeTime(context,
					item.getCallTime(), true);
			holder.timeText.setText(time);
		}

		// New listeners are made on each bind, so a recycled row always acts on the item it now
		// shows and on that item's current position.
		convertView.setOnClickListener(new CallLogClickListener(this, item));
		convertView.setOnLongClickListener(new CallLogLongClickListener(this,
				item, position));
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
	 */
	public static final class CallLogViewHolder {
		public TextView nameText;
		public TextView statusText;
		public TextView timeText;
		private HorizontalListView contactList;
	}
}
