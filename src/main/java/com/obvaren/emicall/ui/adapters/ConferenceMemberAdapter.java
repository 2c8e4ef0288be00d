/*
 * Renders conference members as rows with a name, an avatar and a state: joining, joined,
 * speaking, muted, asking to speak, left or refused. Member numbers come from setMembers, and
 * callers fill the mute and apply lists through their getters. Online, joined and rejected state
 * and the current speaker come from the SessionInfo singleton. Each bind attaches listeners for
 * the avatar (contact detail), the mute button and the control button (re-invite or remove). When
 * the member matching requestNumber is asking to speak, a shared slide-and-fade animation plays on
 * its request icon. A listener then clears requestNumber, so the animation plays once.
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.SessionInfo;
import com.obvaren.emicall.ui.ContactDetailActivity;
import com.obvaren.emicall.widgets.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示会议成员列表，显示成员的入会、禁言及申请发言状态，支持点击头像跳转联系人详情
 */
public final class ConferenceMemberAdapter extends BaseAdapter {
	/**
	 * This field is package-private so listeners in this package can start activities with this
	 * context.
	 */
	Context context;
	private LayoutInflater inflater;
	private List<String> members;
	/**
	 * These public arrays are sized to the member count and recreated empty in
	 * notifyDataSetChanged.
	 */
	public String[] names;
	public boolean[] checked;
	/* 禁言成员名单 */
	private ArrayList<String> mutedList = new ArrayList<String>();
	/* 申请发言成员名单 */
	private ArrayList<String> applyList = new ArrayList<String>();
	/**
	 * Holds the member count last used to size the arrays.
	 */
	private int count = 0;

	boolean isHost = false;
	/**
	 * Holds the number, without a leading "9", of the member whose request icon should animate
	 * next. RequestAnimationListener resets it to empty after one run.
	 */
	String requestNumber = "";
	boolean canRequest = false;

	private EmiCallApplication app;
	private boolean allMuted = false;
	/**
	 * The contact record for the current SIP profile's number, looked up once at construction; it
	 * may be null.
	 */
	ContactItem me;
	/**
	 * One animation set is shared by all rows.
	 */
	private AlphaAnimation fadeIn;
	private TranslateAnimation slide;
	private AnimationSet anim;

	/**
	 * Opens contact detail only when the contact has a number, mobile or telephone. The phone
	 * passed on prefers mobile, then telephone, office, then other phone. For example, a contact
	 * with only number set passes the guard but sends an empty phone_number.
	 */
	static void toDetailContactActivity(Context context, ContactItem contact) {
		if (contact != null
				&& (!TextUtils.isEmpty(contact.number)
						|| !TextUtils.isEmpty(contact.mobile) || !TextUtils
							.isEmpty(contact.telephone))) {
			String phoneNumber = "";
			if (!TextUtils.isEmpty(contact.mobile)) {
				phoneNumber = contact.mobile;
			} else if (!TextUtils.isEmpty(contact.telephone)) {
				phoneNumber = contact.telephone;
			} else if (!TextUtils.isEmpty(contact.office_phone)) {
				phoneNumber = contact.office_phone;
			} else if (!TextUtils.isEmpty(contact.other_phone)) {
				phoneNumber = contact.other_phone;
			}
			// The numeric uid is passed as a string under Key_ID.
			String uid = String.valueOf(contact.n_uid);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("Key_ID", uid);
			bundle.putString("Key_esnhead", contact.n_esnhead);
			bundle.putBoolean("isLocal", contact.isFromLocalContacts);
			bundle.putString("phone_number", phoneNumber);
			bundle.putBoolean("disablecall", true);
			intent.putExtras(bundle);
			intent.setClass(context, ContactDetailActivity.class);
			context.startActivity(intent);
		}
	}

	public ConferenceMemberAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		members = null;
		// members is still null here, so both arrays start with length zero until
		// notifyDataSetChanged.
		checked = new boolean[getCount()];
		names = new String[getCount()];
		this.app = (EmiCallApplication) context.getApplicationContext();
		me = LocalContactDBHelper.getInstance().getContactByPhone(
				EmiCallApplication.getCurrentSipProfile().number);

		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

		// The icon fades from 30% to full opacity while sliding up from 1.3 times its own height
		// below its place, both over 600 ms.
		fadeIn = new AlphaAnimation(0.3f, 1.0f);
		fadeIn.setDuration(600);
		fadeIn.setInterpolator(interpolator);

		slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.3f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		slide.setDuration(600);

		// Passing false lets each child keep its own interpolator, so only the fade eases in and
		// out.
		anim = new AnimationSet(false);
		anim.addAnimation(slide);
		anim.addAnimation(fadeIn);
	}

	public void setHostMode(boolean isHost) {
		this.isHost = isHost;
	}

	// whether members may ask to speak in the conference (shown by the control screen)
	public void setCanRequest(boolean canRequest) {
		this.canRequest = canRequest;
	}

	public void setRequestNumber(String requestNumber) {
		this.requestNumber = requestNumber;
	}

	/**
	 * This stores the reference without copying it or redrawing, so callers then call
	 * notifyDataSetChanged.
	 */
	public void setMembers(List<String> list) {
		members = list;
	}

	@Override
	public int getCount() {
		return members != null ? members.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not handle a null members list.
		if (position < members.size())
			return members.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static final class ConferenceMemberViewHolder {
		public ImageView headImage;
		public RoundImageView im_head_request;
		public ImageView iv_request;
		public TextView nameText;
		public TextView infoText;
		public TextView muteText;
		public TextView controlText;
		public boolean mute = false;
		public boolean apply = false;
		public boolean online = false;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The raw number is the key for the mute, apply and session lists. number_temp drops a
		// leading "9" for contact lookups and the requestNumber match, so "9123" becomes "123".
		String number = members.get(position);
		String number_temp = number;
		ConferenceMemberViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.conference_meeting_item,
					parent, false);

		}
		if (convertView.getTag() == null) {
			holder = new ConferenceMemberViewHolder();
			holder.headImage = (ImageView) convertView
					.findViewById(R.id.im_head);
			holder.im_head_request = (RoundImageView) convertView
					.findViewById(R.id.im_head_request);
			// The shadow image is set once per inflated row.
			holder.im_head_request.setImageResource(R.drawable.head_shadow_img);
			holder.iv_request = (ImageView) convertView
					.findViewById(R.id.iv_request);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.infoText = (TextView) convertView.findViewById(R.id.tv_info);
			holder.controlText = (TextView) convertView
					.findViewById(R.id.tv_control);
			holder.muteText = (TextView) convertView.findViewById(R.id.tv_mute);
			convertView.setTag(holder);
		} else {
			holder = (ConferenceMemberViewHolder) convertView.getTag();
		}

		if (number_temp.startsWith("9")) {
			number_temp = number_temp.substring(1);
		}

		String localName = LocalContactDBHelper.getInstance()
				.getLocalNameByPhoneNumber(context, number_temp);
		ContactItem contact = LocalContactDBHelper.getInstance()
				.getContactByPhone(number_temp);
		Bitmap bitmap = LocalContactDBHelper.getInstance().getContactImage(
				number_temp, context, 2);
		if (bitmap != null) {
			holder.headImage.setImageBitmap(bitmap);
		} else {
			holder.headImage.setImageResource(R.drawable.default_head_img);
		}
		holder.headImage.setOnClickListener(new MemberAvatarClickListener(this,
				contact));

		holder.nameText.setText(localName);

		// The speak icon is reset and both request views hidden so that a recycled row starts from
		// its default look.
		holder.muteText.setBackgroundResource(R.drawable.conference_status_speak);
		holder.im_head_request.setVisibility(View.GONE);
		holder.iv_request.setVisibility(View.GONE);
		// 禁言
		if (mutedList.contains(number)) {
			holder.muteText
					.setBackgroundResource(R.drawable.conference_status_mute);
			holder.mute = true;
		} else {
			holder.mute = false;
		}

		// The current user never shows as asking to speak. The user is matched by SIP number or by
		// "9" plus their own mobile, the same prefix stripped above.
		if (app.getCurrentSipProfile().number.equals(number)
				|| (me != null && ("9" + me.mobile).equals(number))) {
			holder.apply = false;
		} else {
			// 请求发言
			if (applyList.contains(number)) {
				holder.muteText
						.setBackgroundResource(R.drawable.conference_status_mute);
				// Only the row matching requestNumber animates, and the listener reveals its
				// request views as the animation starts and ends. Other applicants show both
				// request views at once.
				if (number_temp.equals(requestNumber)) {
					holder.iv_request.setAnimation(anim);
					anim.startNow();
					anim.setAnimationListener(new RequestAnimationListener(this,
							holder));
				} else {
					holder.im_head_request.setVisibility(View.VISIBLE);
					holder.iv_request.setVisibility(View.VISIBLE);
				}
				holder.apply = true;
			} else {
				holder.apply = false;
			}
		}

		// The mute listener gets this holder, whose flags are reused by any later bind of the same
		// row.
		holder.muteText.setOnClickListener(new MuteContactClickListener2(this,
				holder, number));

		String speaker = SessionInfo.getInstance().getSpeaker();

		// An offline member always shows the mute icon. A member in joinedList has left and can be
		// re-invited, one in rejectedList refused and can be re-invited, and anyone else is still
		// joining with no control action.
		if (!SessionInfo.getInstance().getUser(number).isOnLine) {
			// 未上线
			holder.online = false;
			holder.muteText
					.setBackgroundResource(R.drawable.conference_status_mute);
			if (SessionInfo.getInstance().joinedList.containsKey(number)) {
				// 退出
				holder.controlText
						.setBackgroundDrawable(context.getResources()
								.getDrawable(
										R.drawable.conference_recall_selector));
				holder.controlText
						.setOnClickListener(new ReinviteContactClickListener(
								this, number));
				holder.infoText.setText(context.getResources().getString(
						R.string.exit_conference));
			} else if (SessionInfo.getInstance().rejectedList
					.containsKey(number)) {
				// 拒绝
				holder.controlText
						.setBackgroundDrawable(context.getResources()
								.getDrawable(
										R.drawable.conference_recall_selector));
				holder.controlText
						.setOnClickListener(new ReinviteContactDuplicateClickListener(
								this, number));
				holder.infoText.setText(context.getResources().getString(
						R.string.denying_conference));
			} else {
				// 正在进入
				holder.infoText.setText(context.getResources().getString(
						R.string.entering_conference));
				holder.controlText
						.setBackgroundDrawable(context.getResources()
								.getDrawable(
										R.drawable.conference_entering_selector));
				holder.controlText.setOnClickListener(null);
			}
		} else {
			holder.online = true;
			holder.infoText.setText(context.getResources().getString(
					R.string.entered_conference));

			// Speaking overrides every other state. Otherwise the apply text is set after the mute
			// text, so a member who is muted and applying shows the apply text.
			if (speaker.equals(number)) {
				holder.infoText.setText(context.getResources().getString(
						R.string.speaking));
			} else {
				if (holder.mute) {
					holder.infoText.setText(context.getResources().getString(
							R.string.muted));
				}
				if (holder.apply) {
					holder.infoText.setText(context.getResources().getString(
							R.string.apply_speak));
				}
			}

			// Online members get the remove control, which is given both their display name and
			// their number.
			holder.controlText
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.conference_kick_off_selector));
			holder.controlText
					.setOnClickListener(new RemoveContactClickListener(this,
							localName,
							number));
		}
		return convertView;
	}

	/**
	 * Returns the live list, so callers change it in place and then call notifyDataSetChanged.
	 */
	public ArrayList<String> getMutedList() {
		return mutedList;
	}

	public ArrayList<String> getApplyList() {
		return applyList;
	}

	public void setAllMuted(boolean allMuted) {
		this.allMuted = allMuted;

	}

	@Override
	public void notifyDataSetChanged() {
		// As in the info adapter, every refresh rebuilds checked and names empty at the new count.
		count = getCount();
		checked = new boolean[count];
		names = new String[count];
		super.notifyDataSetChanged();
	}

}
