/*
 * Binds a list of conference member account strings to rows that show an avatar, a name and a
 * status line, and turns row button taps into broadcasts (REMOVE_CONTACT, MUTE_CONTACT,
 * UNMUTE_CONTACT, REINVITE_CONTACT) for a receiver elsewhere to act on. Each row's status comes
 * from the SessionInfo singleton. An online member shows speaking, muted or applying to speak; an
 * offline one shows left, entering or declined, depending on joinedList and rejectedList. The
 * admin, mute and reinvite flags and muteList are read while a row is bound, so changing them
 * shows only after rows are rebound. The full flag is read when a reinvite button is tapped.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.SessionInfo;
import com.obvaren.emicall.ui.ContactDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeetingAdapter extends BaseAdapter
{

	private Context context;

	/**
	 * 是否满员
	 */
	private boolean full = false;
	/**
	 * 删除（挂断）
	 */
	private boolean remove = false;
	private int count = 0;
	/**
	 * Sized to the item count in the constructor and reallocated empty on every
	 * notifyDataSetChanged, so any values stored here are lost on each refresh.
	 */
	public boolean[] isChecked;
	public String checkedMessages[];

	private EmiCallApplication app;
	/**
	 * Scratch copy of SessionInfo.applicants, cleared and refilled for each online row that is not
	 * the current speaker.
	 */
	private ArrayList<String> applicants = new ArrayList<String>();
	/**
	 * 重新邀请某个成员入会
	 */
	public static final String REINVITE_CONTACT = "reinvite_contact";
	/**
	 * 是否是主持人
	 */
	private boolean admin;
	/**
	 * 是否允许静音
	 */
	private boolean mute = false;

	/**
	 * 是否允许邀请入会
	 */
	private boolean reinvite = false;
	/**
	 * 挂断某个成员
	 */
	public static final String REMOVE_CONTACT = "remove_contact";
	/**
	 * 取消禁音某个成员
	 */
	public static final String UNMUTE_CONTACT = "unmute_contact";
	/**
	 * 静音某个成员
	 */
	public static final String MUTE_CONTACT = "mute_contact";

	private LayoutInflater inflater;
	private List<String> mlist;
	/**
	 * Keyed by account string. A recycled view is put under each new account it is bound to, while
	 * older keys can still point to that same view.
	 */
	private HashMap<String, View> itemViews;
	/**
	 * Contact of the logged-in user, looked up once in the constructor; null when no local contact
	 * matches.
	 */
	ContactItem self;
	private String outName;

	public boolean isFull()
	{
		return full;
	}

	public void setFull(boolean full)
	{
		this.full = full;
	}

	public boolean isReinvite()
	{
		return reinvite;
	}

	public void setReinvite(boolean reinvite)
	{
		this.reinvite = reinvite;
	}

	public ArrayList<String> getMuteList()
	{
		return muteList;
	}

	public void setMuteList(ArrayList<String> muteList)
	{
		this.muteList = muteList;
	}

	/**
	 * Accounts currently muted, matched with equals against each row's raw account string, so
	 * entries must use the same form, including any leading "9".
	 */
	private ArrayList<String> muteList = new ArrayList<String>();

	public MeetingAdapter(Context context, List<String> callee, boolean admin, boolean mute, boolean reinvite)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.mlist = callee;

		this.admin = admin;
		itemViews = new HashMap<String, View>();
		// getCount returns 0 for a null callee, so both arrays are then of length 0.
		isChecked = new boolean[getCount()];
		checkedMessages = new String[getCount()];
		this.app = (EmiCallApplication) context.getApplicationContext();
		self = LocalContactDBHelper.getInstance().getContactByPhone(context, app.getUserName().display_name);

		this.mute = mute;
		this.reinvite = reinvite;
	}

	public boolean isAdmin()
	{
		return admin;
	}

	public void setAdmin(boolean admin)
	{
		this.admin = admin;
	}

	@Override
	public int getCount()
	{
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null past the end of the list; a negative position reaches mlist.get and throws.
		return position < mlist.size() ? mlist.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		final String item = mlist.get(position);
		String tv_name = item;
		// The leading "9" is dropped only for local contact and avatar lookups, e.g. "9123" looks
		// up "123". The raw item is still used for session state and broadcasts.
		if (tv_name.startsWith("9")) tv_name = tv_name.substring(1);
		ConferenceItemView holder = null;
		if (view == null)
		{
			view = inflater.inflate(R.layout.conference_item, parent, false);
			holder = new ConferenceItemView();
			holder.im_head = (ImageView) view.findViewById(R.id.im_head);
			holder.tv_displayName = (TextView) view.findViewById(R.id.tv_displayName);
			holder.tv_myName = (TextView) view.findViewById(R.id.tv_myName);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_info = (TextView) view.findViewById(R.id.tv_info);
			holder.bt_remove = (Button) view.findViewById(R.id.bt_remove);
			holder.bt_reinvite = (Button) view.findViewById(R.id.bt_reinvite);
			holder.bt_mute = (Button) view.findViewById(R.id.bt_mute);
			view.setTag(holder);
		}
		else
		{
			holder = (ConferenceItemView) view.getTag();
		}
		itemViews.put(item, view);
		final String name = getWebName(item);
		final ContactItem user = LocalContactDBHelper.getInstance().getContactByPhone(context, tv_name);
		Bitmap headImage = LocalContactDBHelper.getInstance().getContactImage(tv_name, context, 2);
		if (headImage != null)
		{
			holder.im_head.setImageBitmap(headImage);
		}
		else
		{
			holder.im_head.setImageResource(R.drawable.default_head_icon_round);
		}
		holder.im_head.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startDetailActivity(context, user);
			}
		});
		holder.tv_displayName.setText(name);
		holder.tv_myName.setText(name);
		// A recycled row may carry the previous row's button state and listener, so all three
		// buttons are reset before the branches below set them again.
		holder.bt_mute.setVisibility(View.GONE);
		holder.bt_remove.setVisibility(View.VISIBLE);
		holder.bt_reinvite.setVisibility(View.GONE);
		holder.bt_remove.setBackgroundResource(R.drawable.meeting_hangup);
		holder.bt_remove.setEnabled(true);
		// Without this, a recycled row whose member is neither online nor entering would keep the
		// remove action of the member it showed before.
		holder.bt_remove.setOnClickListener(null);
		if (admin)
			holder.bt_remove.setVisibility(View.VISIBLE);
		else
			holder.bt_remove.setVisibility(View.GONE);
		// A row is the user's own when the item equals the account's display_name or equals "9"
		// plus the local contact's mobile; every other row takes this branch.
		if (!app.getUserName().display_name.equals(item) && (self == null || !("9" + self.mobile).equals(item)))
		{
			holder.tv_myName.setVisibility(View.VISIBLE);
			holder.tv_name.setText(tv_name);
			// 禁音某个成员 取消禁音某个成员
			if (mute)
			{
				holder.bt_mute.setVisibility(View.VISIBLE);
				holder.bt_mute.setEnabled(true);
				// Linear scan of muteList. holder.muted records the result, and the mute button's
				// click handler reads it to choose mute or unmute.
				boolean isMute = false;
				for (String s : muteList)
				{
					if (s.equals(item))
					{
						isMute = true;
						break;
					}
				}
				if (isMute)
				{
					holder.bt_mute.setBackgroundResource(R.drawable.bt_meeting_unmute);
					holder.muted = true;
				}
				else
				{
					holder.bt_mute.setBackgroundResource(R.drawable.bt_meeting_mute);
					holder.muted = false;
				}
			}
		}
		else
		{
			// 本机
			holder.tv_myName.setVisibility(View.VISIBLE);
			holder.tv_name.setText(tv_name);
			// 禁音某个成员 取消禁音某个成员
			if (mute)
			{
				holder.bt_mute.setVisibility(View.VISIBLE);
				holder.bt_mute.setEnabled(true);
				boolean isMute = false;
				for (String s : muteList)
				{
					if (s.equals(item))
					{
						isMute = true;
						break;
					}
				}
				if (isMute)
				{
					holder.bt_mute.setBackgroundResource(R.drawable.bt_meeting_unmute);
					holder.muted = true;
				}
				else
				{
					holder.bt_mute.setBackgroundResource(R.drawable.bt_meeting_mute);
					holder.muted = false;
				}
			}
		}
		String speaker = SessionInfo.getInstance().getSpeaker();
		// Members unknown to SessionInfo get no status text and no remove listener.
		if (SessionInfo.getInstance().getUser(item) != null)
		{
			if (SessionInfo.getInstance().getUser(item).isOnLine)
			{
				// 是否正在说话
				if (speaker.equals(item))
					holder.tv_info.setText(context.getResources().getString(R.string.speaking));
				else
				{
					holder.tv_info.setText("");
					if (holder.muted)
						holder.tv_info.setText(context.getResources().getString(R.string.muted));
					// 发言申请
					applicants.clear();
					applicants.addAll(SessionInfo.getInstance().applicants);
					for (String s : applicants)
						if (item.equals(s))
						{
							holder.tv_info.setText(context.getResources().getString(R.string.apply_speak));
							break;
						}
				}
				// 挂断
				holder.bt_remove.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(REMOVE_CONTACT);
						intent.putExtra("name", name);
						intent.putExtra("account", item);
						context.sendBroadcast(intent);
					}
				});
			}
			else
			{
				// An offline member cannot be muted, so the mute button is greyed and disabled;
				// the listener attached further down cannot fire while it is disabled.
				holder.bt_mute.setBackgroundResource(R.drawable.meeting_mute_gray);
				holder.bt_mute.setEnabled(false);
				// In joinedList but offline means the member joined and has left. With reinvite
				// enabled, the reinvite button replaces the hang-up button.
				if (SessionInfo.getInstance().joinedList.containsKey(item))
				{// 已入会 已结束
					if (reinvite)
					{
						holder.bt_reinvite.setVisibility(View.VISIBLE);
						holder.bt_remove.setVisibility(View.GONE);
						holder.bt_reinvite.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								// full is read at tap time, so a setFull call takes effect without
								// rebinding.
								if (full)
								{
									Toast.makeText(context, R.string.conference_full, Toast.LENGTH_LONG).show();
								}
								else
								{
									Intent intent = new Intent(REINVITE_CONTACT);
									// Removing the account from both lists before broadcasting
									// means the next bind finds it in neither list and shows
									// entering_conference until the session updates it.
									SessionInfo.getInstance().joinedList.remove(item);
									SessionInfo.getInstance().rejectedList.remove(item);
									intent.putExtra("account", item);
									context.sendBroadcast(intent);
								}
							}
						});
					}
					holder.tv_info.setText(context.getResources().getString(R.string.exit_conference));
				}
				else if (!SessionInfo.getInstance().rejectedList.containsKey(item))
				{// 正在入会
					holder.tv_info.setText(context.getResources().getString(R.string.entering_conference));
					holder.bt_remove.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(REMOVE_CONTACT);
							intent.putExtra("name", name);
							intent.putExtra("account", item);
							context.sendBroadcast(intent);
						}
					});
				}
				else
				{// 拒绝 已拒绝
					if (reinvite)
					{
						holder.bt_reinvite.setVisibility(View.VISIBLE);
						holder.bt_remove.setVisibility(View.GONE);
						holder.bt_reinvite.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								if (full)
								{
									Toast.makeText(context, R.string.conference_full, Toast.LENGTH_LONG).show();
								}
								else
								{
									Intent intent = new Intent(REINVITE_CONTACT);
									SessionInfo.getInstance().joinedList.remove(item);
									SessionInfo.getInstance().rejectedList.remove(item);
									intent.putExtra("account", item);
									context.sendBroadcast(intent);
								}
							}
						});
					}
					holder.tv_info.setText(context.getResources().getString(R.string.denying_conference));
				}
			}
		}
		// The handler reads muteHolder.muted when tapped, so it acts on the state from the last
		// bind of this view, whichever row that was.
		final ConferenceItemView muteHolder = holder;
		holder.bt_mute.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!muteHolder.muted)
				{
					Intent intent = new Intent(MUTE_CONTACT);
					// Mute broadcasts carry the account under "number", while remove and reinvite
					// use "account".
					intent.putExtra("number", item);
					context.sendBroadcast(intent);
				}
				else
				{
					Intent intent = new Intent(UNMUTE_CONTACT);
					intent.putExtra("number", item);
					context.sendBroadcast(intent);
				}
			}
		});
		if (!app.getUserName().display_name.equals(item) && self != null && ("9" + self.mobile).equals(item))
		{
		}
		return view;
	}

	private void startDetailActivity(Context context, ContactItem item)
	{
		// A contact opens only if it has a non-empty number, mobile or telephone. The phone passed
		// on is the first non-empty of mobile, telephone, office_phone and other_phone. For
		// example, a contact with only number set opens with phone_number "".
		if (item != null && (!TextUtils.isEmpty(item.number) || !TextUtils.isEmpty(item.mobile) || !TextUtils.isEmpty(item.telephone)))
		{
			String number = "";
			if (!TextUtils.isEmpty(item.mobile))
			{
				number = item.mobile;
			}
			else if (!TextUtils.isEmpty(item.telephone))
			{
				number = item.telephone;
			}
			else if (!TextUtils.isEmpty(item.office_phone))
			{
				number = item.office_phone;
			}
			else if (!TextUtils.isEmpty(item.other_phone))
			{
				number = item.other_phone;
			}

			String conid = String.valueOf(item.UID);
			Intent intent = new Intent();
			Bundle myBundelForName = new Bundle();
			myBundelForName.putString("Key_ID", conid);
			myBundelForName.putBoolean("isLocal", item.isFromLocalContacts);
			myBundelForName.putString("phone_number", number);
			// Asks the detail screen to disable calling.
			myBundelForName.putBoolean("disablecall", true);
			intent.putExtras(myBundelForName);
			intent.setClass(context, ContactDetailActivity.class);
			context.startActivity(intent);
		}
	}

	private String getWebName(String num)
	{
		// Strips a leading "9" the same way getView does before looking up the local name.
		String s = num.startsWith("9") ? num.substring(1) : num;
		return LocalContactDBHelper.getInstance().getLocalNameByPhoneNumber(context, s);
	}

	/**
	 * Does not resize isChecked or checkedMessages; notifyDataSetChanged does that.
	 */
	public void setList(List<String> list)
	{
		this.mlist = list;
	}

	public HashMap<String, View> getItemViews()
	{
		return itemViews;
	}

	/**
	 * View holder stored as the row view's tag; muted carries the mute state from bind time to the
	 * mute button's click handler.
	 */
	public static final class ConferenceItemView
	{
		public ImageView im_head;
		public TextView tv_displayName;
		public TextView tv_myName;
		public TextView tv_name;
		public TextView tv_info;
		public Button bt_remove;
		public Button bt_reinvite;
		public Button bt_mute;
		public boolean muted = false;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Recomputes count and reallocates both arrays before asking the list to rebind every row.
		count = getCount();
		isChecked = new boolean[count];
		checkedMessages = new String[count];
		super.notifyDataSetChanged();
	}
}
