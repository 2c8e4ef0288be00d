/*
 * Binds a list of PttCallLogItem call and conference records to list rows and wires each row's
 * buttons to order messages sent through EmiCallAgent and to SHOW_DIALOG broadcasts. Rows whose
 * item is still on show a live timer area, and ended rows show the call time and a status text
 * chosen by substrings of the item name. getView records each bound row whose item is not canceled
 * in the views map. refreshTime walks that map to write elapsed timers or countdowns into the
 * rows. notifyDataSetChanged empties the map, so refreshTime has nothing to update until the list
 * rebinds its rows.
 */
package com.obvaren.emicall.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.PttCallLogItem;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.ui.ControlActivity;
import com.obvaren.emicall.ui.ReserveActivity;
import com.obvaren.emicall.ui.videomeeting.VideoMeetingDetailActivity;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.DateUtil;
import com.obvaren.emicall.widgets.HorizontalListView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConferenceListAdapter extends BaseAdapter {

	private Context context;
	private List<PttCallLogItem> mlist;
	private LayoutInflater inflater;
	/**
	 * Every click and long-click handler checks this flag first, so setting it false through
	 * setEnabled makes the rows ignore all input.
	 */
	public boolean enabled = true;
	/**
	 * Keyed by item name: a true entry makes getView show rl_call, and the click handlers store
	 * false to collapse it again.
	 */
	private HashMap<String, Boolean> expands;
	/**
	 * This array and checkedMessages are sized to the list length and reallocated by
	 * notifyDataSetChanged, so their contents are lost on every refresh.
	 */
	public boolean[] isChecked;
	public String[] checkedMessages;
	public static final String SHOW_DIALOG = "SHOW_DIALOG";
	/**
	 * Maps each bound, non-canceled item to the row currently showing it; refreshTime reads the
	 * row's holder through this map.
	 */
	private HashMap<PttCallLogItem, View> views;
	private static final String TAG = "ConferenceListAdapter";
	/**
	 * Parses item start times in refreshTime, so getStarttime must return text in this 24-hour
	 * pattern or the row is skipped.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private int count = 0;
	EmiCallApplication app;

	/**
	 * The list is kept by reference, not copied, so callee must be non-null and later removals
	 * also change the caller's list.
	 */
	public ConferenceListAdapter(Context context, List<PttCallLogItem> callee) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		mlist = callee;
		expands = new HashMap<String, Boolean>();
		isChecked = new boolean[getCount()];
		checkedMessages = new String[getCount()];
		views = new HashMap<PttCallLogItem, View>();
		app = (EmiCallApplication) context.getApplicationContext();
	}

	public HashMap<PttCallLogItem, View> getViews() {
		return views;
	}

	public void setViews(HashMap<PttCallLogItem, View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {

		return mlist.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns null past the end instead of throwing, while getView reads mlist directly and
		// does require a valid position.
		return position < mlist.size() ? mlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		// Ids are plain positions, so they shift whenever an item is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row no longer belongs to the item it was tracked for
		if (convertView != null && views.containsValue(convertView)) {
			// Find the entry whose value is the recycled row and drop it, so refreshTime no longer
			// writes the old item's timer into a row that now shows another item.
			Iterator<Map.Entry<PttCallLogItem, View>> iter = views.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<PttCallLogItem, View> entry = iter.next();
				View val = (View) entry.getValue();
				if (convertView.equals(val)) {
					views.remove(entry.getKey());
					break;
				}
			}
		}
		final PttCallLogItem item = mlist.get(position);
		ConferenceItemView holder;
		// A fresh row caches its child views in a holder stored as the tag, and a recycled row
		// reads that holder back instead of searching again.
		if (convertView == null) {

			convertView = inflater.inflate(
					R.layout.conference_list_item,
					parent, false);
			holder = new ConferenceItemView();
			holder.im_top = (ImageView) convertView.findViewById(R.id.im_top);
			holder.tv_displayName = (TextView) convertView
					.findViewById(R.id.tv_displayName);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_tm = (TextView) convertView.findViewById(R.id.tv_tm);
			holder.tv_dial = (TextView) convertView.findViewById(R.id.bt_dial);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_dur = (TextView) convertView.findViewById(R.id.tv_dur);
			holder.rl_enter = (RelativeLayout) convertView
					.findViewById(R.id.rl_enter);
			holder.im_mid = (RelativeLayout) convertView
					.findViewById(R.id.im_mid);
			holder.rl_call = (RelativeLayout) convertView
					.findViewById(R.id.rl_call);
			holder.rl_cancel = (RelativeLayout) convertView
					.findViewById(R.id.rl_cancel);
			holder.rl_open = (RelativeLayout) convertView
					.findViewById(R.id.rl_open);
			holder.mListView = (HorizontalListView) convertView
					.findViewById(R.id.contact_list);
			convertView.setTag(holder);
		} else {
			holder = (ConferenceItemView) convertView.getTag();

		}
		// A final copy of the holder lets the click listeners below hide rl_call in this row.
		final ConferenceItemView capturedHolder = holder;
		// Reset every optional part, because a recycled row still carries the visibility left by
		// its previous item.
		holder.rl_enter.setVisibility(View.GONE);
		holder.tv_tm.setVisibility(View.GONE);
		holder.rl_call.setVisibility(View.GONE);
		holder.rl_cancel.setVisibility(View.GONE);
		holder.rl_open.setVisibility(View.GONE);
		holder.im_mid.setBackgroundColor(context.getResources().getColor(
				R.color.white));
		if (expands.get(item.getName()) != null
				&& expands.get(item.getName()).booleanValue()) {
			holder.rl_call.setVisibility(View.VISIBLE);
		} else
			holder.rl_call.setVisibility(View.GONE);
		holder.tv_dial.setTextSize(16);
		holder.tv_dial.setTextColor(context.getResources().getColor(
				R.color.conference_color));
		// Phone numbers are comma-separated, and each one is shown in the horizontal strip through
		// a new ConferenceRecordAdapter on every bind.
		String numbers[] = item.getPhoneNumber().split(",");
		Log.i(TAG, "numbers," + numbers);
		ConferenceRecordAdapter adapter = new ConferenceRecordAdapter(context,
				numbers, false);
		holder.mListView.setAdapter(adapter);
		if (item.isStillOn()) {
			// Each comma-separated entry is resolved to a contact name through getWebName and the
			// names are joined with commas; for "9123,456" the lookups use "123" and "456".
			if (item.getWebName() != null) {
				String webName = "";
				String[] subNumber = item.getWebName().split(",");
				for (String num : subNumber) {
					webName += getWebName(num) + ",";
				}
				if (webName.length() != 0) {
					// Drops the trailing comma added after the last name.
					webName = webName.substring(0, webName.length() - 1);
				}
				holder.tv_displayName.setText(webName);
				DateUtil.formatTimeStampString(context, item.getCallTime(),
						true);
			} else {
				holder.tv_displayName.setText(item.getName());
			}
			// The first matching substring picks the status text: teleconf, then videoconf, and
			// anything else counts as a multi-call.
			if (item.getName().contains("teleconf")) {
				holder.tv_time.setText(context
						.getString(R.string.meeting_ongoing));
			} else if (item.getName().contains("videoconf")) {
				holder.tv_time.setText(context
						.getString(R.string.message_video_meeting));
			} else {
				holder.tv_time.setText(context
						.getString(R.string.multicall_ongoing));
			}
			holder.tv_title.setText(item.getTitle());
			// Still-on rows get tele_color by default, and cloudconf overrides it with
			// multi_color.
			holder.im_top.setBackgroundColor(context.getResources().getColor(
					R.color.tele_color));

			if (item.getName().contains("cloudconf")) {
				holder.im_top.setBackgroundColor(context.getResources()
						.getColor(R.color.multi_color));
			}
			// Still-on rows show tv_tm, emptied here for refreshTime to fill, and hide tv_dial;
			// refreshTime uses a hidden tv_dial as the sign that a row shows an elapsed timer.
			holder.rl_enter.setVisibility(View.VISIBLE);
			holder.tv_tm.setVisibility(View.VISIBLE);
			holder.tv_tm.setText("");
			holder.tv_dial.setVisibility(View.GONE);
			holder.tv_displayName.setTextColor(context.getResources().getColor(
					R.color.conference_open));
		} else {
			// Unlike the still-on branch, this path calls getWebName on the item with no null
			// check, so ended items need one.
			String webName = "";
			String[] subNumber = item.getWebName().split(",");
			for (String num : subNumber) {
				webName += getWebName(num) + ",";
			}
			if (webName.length() != 0) {
				webName = webName.substring(0, webName.length() - 1);
			}
			holder.tv_displayName.setText(webName);
			String callFmtDate = DateUtil.formatTimeStampString(context,
					item.getCallTime(), true);
			// The duration is in seconds, and text that is not a number leaves it at 0; for
			// "3725", hour is 1, minute is (3725-3600)/60 = 2 and second is 5.
			int seconds = 0;
			try {
				seconds = Integer.valueOf(item.getCallDuration());
			} catch (NumberFormatException e) {

			}
			int hour = seconds / 3600;
			int minute = (seconds - (hour * 3600)) / 60;
			int second = seconds - (hour * 3600) - (minute * 60);
			String showTime = context.getString(R.string.talking);
			String callDuration = showTime + hour
					+ context.getString(R.string.hour) + minute
					+ context.getString(R.string.minute) + second
					+ context.getString(R.string.second);

			// The checks run in order and the first substring found wins, so a name containing
			// both "ptt" and "teleconf" takes the ptt text. The teleconf and cloudconf branches
			// also need getCancel to be non-null.
			if (item.getName().contains("ptt")) {
				holder.tv_time.setText(context.getString(R.string.create_time)
						+ callFmtDate);
			} else if (item.getName().contains("instant")) {
				holder.tv_time.setText("");
			} else if (item.getName().contains("teleconf")) {
				// A teleconf that is not canceled counts as reserved and gets the cancel and open
				// buttons.
				if (item.getCancel().equals("canceled")) {
					holder.tv_time.setText(context
							.getString(R.string.meeting_closed));
				} else {
					holder.tv_time.setText(context
							.getString(R.string.meeting_reserve));
					holder.rl_cancel.setVisibility(View.VISIBLE);
					holder.rl_open.setVisibility(View.VISIBLE);
				}
				holder.im_top.setBackgroundColor(context.getResources()
						.getColor(R.color.tele_color));
			} else if (item.getName().contains("cloudconf")) {
				if (item.getCancel().equals("canceled")) {
					holder.tv_time.setText(context
							.getString(R.string.multicall_closed));
				}
				holder.im_top.setBackgroundColor(context.getResources()
						.getColor(R.color.multi_color));
			} else if (item.getName().contains("videoconf")) {
				holder.tv_time
						.setText(context
								.getString(R.string.message_video_meeting));
			}
			// Ended rows show the call time in tv_dial, and a visible tv_dial stops refreshTime
			// from drawing an elapsed timer there.
			holder.tv_dial.setVisibility(View.VISIBLE);
			holder.tv_dial.setText(callFmtDate);
			holder.tv_displayName.setTextColor(context.getResources().getColor(
					R.color.conference_color));
			// This compares on getCancel as well, so every ended item needs a non-null cancel
			// value.
			if (item.getCancel().equals("canceled")) {
				holder.tv_dur.setText("");
			}
		}
		// Broadcasts SHOW_DIALOG with the item details, where multi is true only for cloudconf,
		// then collapses the row and sends a reservation order for the same participants.
		holder.rl_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (enabled) {
					Intent i = new Intent(SHOW_DIALOG);
					i.putExtra("room", item.getRoom());
					i.putExtra("title", item.getTitle());
					i.putExtra("duration", item.getCallDuration());
					i.putExtra("number", item.getPhoneNumber());
					if (item.getName().contains("cloudconf")) {
						i.putExtra("multi", true);
					} else {
						i.putExtra("multi", false);
					}
					context.sendBroadcast(i);
					expands.put(item.getName(), false);
					capturedHolder.rl_call.setVisibility(View.GONE);
					// Numbers are rejoined with ';' and counted; "101,102" becomes "101;102" with
					// a count of 2. split returns at least one element, so there is always a
					// trailing ';' to delete.
					StringBuilder myBuilder = new StringBuilder();
					String phonenumbers[] = item.getPhoneNumber().split(",");
					for (String number : phonenumbers) {
						myBuilder.append(number);
						myBuilder.append(";");
					}
					myBuilder.deleteCharAt(myBuilder.length() - 1);
					// Cloudconf reservations pass fixed "28800" and "8" values, and the others
					// pass the item's own duration and room.
					if (item.getName().contains("cloudconf")) {
						EmiCallAgent
								.getInstance()
								.sendOrderMessage(
										BuildXmlUtils
												.reuqestToReserveMulti(
														String.valueOf(0),
														"28800",
														"8",
														myBuilder.toString(),
														phonenumbers.length));
					} else {
						EmiCallAgent
								.getInstance()
								.sendOrderMessage(
										BuildXmlUtils
												.reuqestToReserve(
														String.valueOf(0),
														item.getCallDuration(),
														item.getRoom(),
														myBuilder.toString(),
														phonenumbers.length));
					}
				}
			}
		});
		// Sends a delete order for the room first, with "4" for cloudconf and "3" otherwise, then
		// does the same broadcast, collapse and reservation as rl_call.
		holder.rl_open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (enabled) {
					if (item.getName().contains("cloudconf")) {
						EmiCallAgent
								.getInstance()
								.sendOrderMessage(
										BuildXmlUtils.buildTcDeleteXml(
												item.getRoom(), item.getName(),
												"4"));
					} else {
						EmiCallAgent
								.getInstance()
								.sendOrderMessage(
										BuildXmlUtils.buildTcDeleteXml(
												item.getRoom(), item.getName(),
												"3"));
					}
					Intent i = new Intent(SHOW_DIALOG);
					i.putExtra("room", item.getRoom());
					i.putExtra("title", item.getTitle());
					i.putExtra("duration", item.getCallDuration());
					i.putExtra("number", item.getPhoneNumber());
					if (item.getName().contains("cloudconf")) {
						i.putExtra("multi", true);
					} else {
						i.putExtra("multi", false);
					}
					context.sendBroadcast(i);
					expands.put(item.getName(), false);
					capturedHolder.rl_call.setVisibility(View.GONE);
					StringBuilder myBuilder = new StringBuilder();
					String phonenumbers[] = item.getPhoneNumber().split(",");
					for (String number : phonenumbers) {
						myBuilder.append(number);
						myBuilder.append(";");
					}
					myBuilder.deleteCharAt(myBuilder.length() - 1);
					if (item.getName().contains("cloudconf")) {
						EmiCallAgent
								.getInstance()
								.sendOrderMessage(
										BuildXmlUtils
												.reuqestToReserveMulti(
														String.valueOf(0),
														"28800",
														"8",
														myBuilder.toString(),
														phonenumbers.length));
					} else {
						EmiCallAgent
								.getInstance()
								.sendOrderMessage(
										BuildXmlUtils
												.reuqestToReserve(
														String.valueOf(0),
														item.getCallDuration(),
														item.getRoom(),
														myBuilder.toString(),
														phonenumbers.length));
					}
				}
			}
		});
		// This broadcast carries name and starttime instead of room and duration, and it is
		// followed only by the delete order, with no new reservation.
		holder.rl_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (enabled) {
					Intent intent = new Intent(SHOW_DIALOG);
					intent.putExtra("name", item.getName());
					intent.putExtra("title", item.getTitle());
					intent.putExtra("starttime", item.getStarttime());
					intent.putExtra("number", item.getPhoneNumber());
					context.sendBroadcast(intent);
					if (item.getName().contains("cloudconf")) {
						EmiCallAgent
								.getInstance()
								.sendOrderMessage(
										BuildXmlUtils.buildTcDeleteXml(
												item.getRoom(), item.getName(),
												"4"));
					} else {
						EmiCallAgent
								.getInstance()
								.sendOrderMessage(
										BuildXmlUtils.buildTcDeleteXml(
												item.getRoom(), item.getName(),
												"3"));
					}
				}
			}
		});

		// Tapping a still-on row opens ControlActivity, but only when the active network reports
		// connected; with no active network, a toast is shown instead.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (enabled) {
					if (item.isStillOn()) {
						boolean cnntFlag = false;
						ConnectivityManager connectivity = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo info = connectivity.getActiveNetworkInfo();
						if (info != null) {
							cnntFlag = info.isConnected();
						}
						if (!cnntFlag) {
							Toast.makeText(
									context,
									context.getResources().getString(
											R.string.connection_off),
									Toast.LENGTH_LONG).show();
						} else {
							Intent i = new Intent(context, ControlActivity.class);
							i.putExtra("name", item.getName());
							i.putExtra("number", item.getSwitchNum());
							i.putExtra("type", item.getRoom());
							i.putExtra("number", item.getPhoneNumber());
							i.putExtra("title", item.getTitle());
							i.putExtra("starttime", item.getStarttime());
							context.startActivity(i);
						}
					} else if (item.getName().contains("videoconf")) {
						expands.put(item.getName(), false);
						capturedHolder.rl_call.setVisibility(View.GONE);
						Intent intent = new Intent(context,
								VideoMeetingDetailActivity.class);
						intent.putExtra("number", item.getName());
						context.startActivity(intent);
					} else if (!item.isStillOn()
							&& capturedHolder.rl_call.getVisibility() == View.GONE
							&& item.getCancel().equals("canceled")) {
						expands.put(item.getName(), false);
						if (item.getName().contains("teleconf")) {
							Intent intent = new Intent(context,
									ReserveActivity.class);
							intent.putExtra("contacts", item.getPhoneNumber());
							context.startActivity(intent);
						}
						Animation mAnimation = new ScaleAnimation(0.0f, 1.0f,
								0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.0f);
						mAnimation.setDuration(500);
					} else {
						expands.put(item.getName(), false);
						capturedHolder.rl_call.setVisibility(View.GONE);
					}
				}
			}
		});
		// A long press asks for confirmation before deleting the record from the database and from
		// the list.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (enabled) {
					final AlertDialog dialog = new AlertDialog.Builder(context,
							R.style.MyDialogStyle).create();
					View dialog_view = inflater.inflate(
							R.layout.confirm_dialog, null);
					TextView txt_confirm = (TextView) dialog_view
							.findViewById(R.id.txt_confirm);
					TextView txt_cancel = (TextView) dialog_view
							.findViewById(R.id.txt_cancel);
					TextView txt_info = (TextView) dialog_view
							.findViewById(R.id.txt_info);
					txt_info.setText(context.getResources().getString(
							R.string.delete_calllog));
					txt_cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					txt_confirm.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only items whose id is not -1 are deleted from the database; the
							// list entry is removed in either case.
							if (item.getId() != -1) {
								DBHelper.getInstance()
										.deleteCallLogById(item.getId());
							}
							// Removes by the position captured when the row was bound, then
							// notifyDataSetChanged rebuilds the arrays and clears the tracked
							// views.
							mlist.remove(position);
							setList(mlist);
							notifyDataSetChanged();
							dialog.cancel();
						}
					});
					// The dialog is placed at the bottom with its own animation. Its content is
					// set after show() because an AlertDialog installs its own layout when it is
					// first shown.
					Window window = dialog.getWindow();
					window.setGravity(Gravity.BOTTOM);
					window.setWindowAnimations(R.style.mystyle);
					dialog.show();
					dialog.setContentView(dialog_view);
				}
				// Returning true consumes the long press, so a normal click does not follow it.
				return true;
			}
		});
		// Only rows that are not canceled stay registered for refreshTime, so canceled meetings
		// never get a timer or countdown.
		if (!item.getCancel().equals("canceled")) {
			views.put(item, convertView);
		} else {
			views.remove(item);
		}
		return convertView;
	}

	/**
	 * Strips one leading "9" before the local contact lookup, so "9123" is looked up as "123".
	 */
	private String getWebName(String num) {
		if (num.startsWith("9")) {
			num = num.substring(1);
		}
		return LocalContactDBHelper.getInstance().getLocalNameByPhoneNumber(
				context, num);
	}

	private String computeTime(Date date) {
		StringBuilder result = new StringBuilder();
		Calendar compute = Calendar.getInstance();
		compute.setTime(date);
		int computeYear = compute.get(Calendar.YEAR);
		int computeMonth = compute.get(Calendar.MONTH) + 1;
		int computeDay = compute.get(Calendar.DATE);
		int computeHour = compute.get(Calendar.HOUR_OF_DAY);
		int computeMinute = compute.get(Calendar.MINUTE);

		Calendar current = Calendar.getInstance();
		int currentYear = current.get(Calendar.YEAR);
		int currentMonth = current.get(Calendar.MONTH) + 1;
		int currentDay = current.get(Calendar.DATE);

		if (computeYear < currentYear) {
			result.append(computeYear
					+ context.getResources().getString(R.string.year));
		} else if (computeMonth < currentMonth) {
			result.append(computeMonth
					+ context.getResources().getString(R.string.month));
		} else if (computeDay < currentDay) {
			result.append(computeMonth
					+ context.getResources().getString(R.string.month)
					+ computeDay
					+ context.getResources().getString(R.string.day));
		} else {
			if (computeMinute < 10)
				result.append(computeHour + ":0" + computeMinute);
			else
				result.append(computeHour + ":" + computeMinute);
		}
		return result.toString();
	}

	/**
	 * Replaces the list reference without refreshing, so callers must follow it with
	 * notifyDataSetChanged.
	 */
	public void setList(List<PttCallLogItem> list) {
		mlist = list;
	}

	public List<PttCallLogItem> getList() {

		return mlist;
	}

	/**
	 * Row holder stored as each row's tag; refreshTime reaches tv_dial, tv_tm and tv_time through
	 * it.
	 */
	public static final class ConferenceItemView {
		public TextView tv_displayName;
		public TextView tv_time;
		public TextView tv_tm;
		public TextView tv_dial;
		public TextView tv_title;
		public TextView tv_dur;
		public RelativeLayout rl_enter;
		public RelativeLayout rl_call;
		public RelativeLayout rl_cancel;
		public RelativeLayout rl_open;
		public RelativeLayout im_mid;
		public ImageView im_top;
		private HorizontalListView mListView;
	}

	/**
	 * Resizes the check arrays to the new length and forgets all tracked rows before the list
	 * rebinds, so no stale row is updated.
	 */
	@Override
	public void notifyDataSetChanged() {
		count = getCount();
		isChecked = new boolean[count];
		checkedMessages = new String[count];
		views.clear();
		super.notifyDataSetChanged();
	}

	/**
	 * Takes time in seconds and scales it to milliseconds to compare with each tracked item's
	 * parsed start time. A start time that fails to parse is logged and that row is left
	 * unchanged.
	 */
	public void refreshTime(long time) {
		time = time * 1000;
		Iterator<Map.Entry<PttCallLogItem, View>> iter = views.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<PttCallLogItem, View> entry = iter.next();
			PttCallLogItem i = (PttCallLogItem) entry.getKey();
			try {
				long starttime = dateFormat.parse(i.getStarttime()).getTime();
				// After the start, the elapsed time goes into tv_tm on rows whose tv_dial is
				// hidden; a start at 10:00:00 and time 11:02:05 give 3725 s and "01:02:05".
				if (time >= starttime) {
					int mHour;// 时
					int mMinute;// 分
					int mSecond;// 秒
					// 计算时间差
					long divTime = (time - starttime) / 1000;
					mHour = (int) (divTime / 3600);
					mMinute = (int) (divTime % 3600 / 60);
					mSecond = (int) (divTime % 3600 % 60);
					if (((ConferenceItemView) entry.getValue().getTag()).tv_dial
							.getVisibility() == View.GONE) {
						((ConferenceItemView) entry.getValue().getTag()).tv_tm
								.setVisibility(View.VISIBLE);
						((ConferenceItemView) entry.getValue().getTag()).tv_tm
								.setText((mHour < 10 ? "0" + mHour : mHour)
										+ ":"
										+ (mMinute < 10 ? "0" + mMinute
												: mMinute)
										+ ":"
										+ (mSecond < 10 ? "0" + mSecond
												: mSecond));
					}
				} else {
					String text;
					int mHour;// 时
					int mMinute;// 分
					int mSecond;// 秒
					// 计算距开始的剩余时间
					long divTime = (starttime - time) / 1000;
					mHour = (int) (divTime / 3600);
					mMinute = (int) (divTime % 3600 / 60);
					mSecond = (int) (divTime % 3600 % 60);
					// Countdowns of 24 hours or more show only whole days; 90000 s gives 25 hours
					// and the text "1" followed by the days string, while shorter waits show
					// hh:mm:ss.
					if (mHour / 24 != 0) {
						text = String.valueOf(mHour / 24)
								+ context.getString(R.string.days);
					} else {
						text = (mHour < 10 ? "0" + mHour : mHour) + ":"
								+ (mMinute < 10 ? "0" + mMinute : mMinute)
								+ ":"
								+ (mSecond < 10 ? "0" + mSecond : mSecond);
					}
					// Rows that are not still on show the reserve text with the countdown and skip
					// the status text below.
					if (!i.isStillOn()) {
						((ConferenceItemView) entry.getValue().getTag()).tv_time
								.setText(context
										.getString(R.string.meeting_reserve)
										+ "["
										+ text
										+ context
												.getString(R.string.meeting_start));
						continue;
					}
					if (i.getName().contains("teleconf")) {
						((ConferenceItemView) entry.getValue().getTag()).tv_time
								.setText(context
										.getString(R.string.meeting_ongoing));
					} else {
						((ConferenceItemView) entry.getValue().getTag()).tv_time
								.setText(context
										.getString(R.string.multicall_ongoing));
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Setting this to false makes all row clicks and long presses do nothing.
	 */
	public void setEnabled(boolean b) {
		enabled = b;
	}

	public void clear() {
	}
}
