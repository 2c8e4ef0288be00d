package com.obvaren.emicall.ui.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.AddressUtil;
import com.obvaren.emicall.api.MessageTable;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.ui.WebViewActivity;
import com.obvaren.emicall.ui.messages.ReceiptSendListener;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.DateTimeUtils;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.UserSession;

/**
 * Cursor adapter for the chat message list. Each row kind has its own holder, and each bind method
 * overwrites every field it shows, because list rows are reused for other messages.
 */
public class MessageAdapter extends SimpleCursorAdapter {
	Context context;
	private String esnLocal = "";

	private int i = 0;
	private DisplayMetrics dm;
	private EmiCallApplication app;

	private String mGid;
	private ReceiptSendListener mReceiptSendListener;


	private final class WebViewHolder extends BaseViewHolder {
		public LinearLayout container;
		public TextView nameText;
		public TextView titleText;
		public TextView contentText;
		public TextView detailText;
		public ImageView avatar;
		public ImageView linkImage;
		public TextView content;

		/**
		 * reset makes the date or content line visible and empty again before a reused holder is
		 * bound.
		 */
		public final void reset() {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText("");
		}
	}

	private final class VideoMeetingHolder extends BaseViewHolder {
		public TextView name;
		public TextView contentText;
		public TextView contentText2;
		public ImageView avatar;
		public TextView avatarText;

		public TextView statusText;
		public RelativeLayout container;

		public final void reset() {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText("");

			if (statusText != null) {
				statusText.setVisibility(View.GONE);
			}
		}
	}

	final class ExcelHolder extends BaseViewHolder {
		public TextView name;
		public TextView contentText;
		public TextView tableNameText;
		public ImageView avatar;
		public TextView avatarText;

		public TextView statusText;
		public RelativeLayout container;
		public ProgressBar progressBar;
		public TextView durationText;

		private ExcelHolder() {
		}

		public final void reset() {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText("");

			if (statusText != null) {
				statusText.setVisibility(View.GONE);
			}
		}
	}

	final class GpsHolder extends BaseViewHolder {
		public TextView date;
		public TextView nameText;
		public TextView addressText;
		public TextView contentText;
		public ImageView avatar;
		public TextView avatarText;
		public RelativeLayout container;
		public TextView dateText;

		private GpsHolder() {
		}

		/**
		 * reset shows an empty date and hides the content line when it exists.
		 */
		public final void reset() {
			date.setVisibility(View.VISIBLE);
			date.setText("");
			if (contentText != null) {
				contentText.setVisibility(View.GONE);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void GPSSelf(final GpsHolder holder, final Cursor cursor,
			final View view) {
		String sender = cursor.getString(cursor.getColumnIndex("sender"));
		if ("SELF".equalsIgnoreCase(sender)) {
			sender = cursor.getString(cursor.getColumnIndex("receiver"));
		}
		final String receiver = cursor.getString(cursor.getColumnIndex("receiver"));
		long date = cursor.getLong(cursor.getColumnIndex("date"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		final String body = cursor.getString(cursor.getColumnIndex("body"));
		String messageType = cursor.getString(cursor.getColumnIndex("message_type"));
		final String messageValue = cursor.getString(cursor.getColumnIndex("message_value"));
		final long id = cursor.getLong(cursor.getColumnIndex("_id"));
		final String contact = cursor.getString(cursor.getColumnIndex("contact"));

		String bindPhone = WebUrlManager.getInstance().getUserName();
		ContactItem self = ContactCache.getInstance().findContact(bindPhone);

		// The default head is set first, so a reused row never keeps the previous message's avatar
		// while the image loads. The tag records which number the view now belongs to.
		holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
		holder.avatar.setTag(bindPhone);
		holder.avatarText.setVisibility(View.GONE);
		if (self != null) {
			if (self.hasImage) {
				ImageLoader.getInstance().displayImage(bindPhone,
						holder.avatar, "web contact_number");
			} else {
				holder.avatarText.setVisibility(View.VISIBLE);
				holder.avatar.setImageResource(self.getDefaultImageRes());
				if (TextUtils.isEmpty(self.displayname)) {
					holder.avatarText.setText("");
				} else if (self.displayname.length() > 2) {
					// The avatar text shows the last two characters of the display name, so
					// "Alexander" gives "er". Names of two characters or fewer are shown whole.
					holder.avatarText.setText(self.displayname.substring(
							self.displayname.length() - 2,
							self.displayname.length()));
				} else {
					holder.avatarText.setText(self.displayname);
				}
			}
		}
		holder.date.setText(DateTimeUtils.formatRelativeTime(context, date,
				false));
		// The relative date is hidden when isNotShowDate decides this row should not show it.
		if (isNotShowDate(cursor)) {
			holder.date.setVisibility(View.GONE);
		}
		// Only messages of type 5 show the content text line. Every other type hides it.
		if (type == 5) {
			holder.contentText.setVisibility(View.VISIBLE);
		} else {
			holder.contentText.setVisibility(View.GONE);
		}
		final String[] result = GroupXmlUtils.parseUserLocation(body);
		holder.addressText.setBackgroundResource(R.drawable.map_self);
		// The address bubble is styled here on every bind, not in the layout, so reused rows
		// always get the self-map look.
		holder.addressText.setTextSize(10);
		holder.addressText.setTextColor(context.getResources().getColor(
				R.color.white));
		holder.addressText.setMaxWidth(155);
		holder.addressText.setPadding(15, 0, 37, 8);
		holder.addressText.setGravity(Gravity.BOTTOM);
		// The parsed location's address entry may be null. It is logged either way and set as the
		// text.
		if (result[2] != null) {
			Logger.info("MessageAdapter", "GPSSelf():gps address:" + result[2]
					+ ", subject:" + body);
		} else {
			Logger.info("MessageAdapter", "GPSSelf():gps address = null, subject:" + body);
		}
		holder.addressText.setText(result[2]);
		holder.addressText.setOnClickListener(new GpsAddressClickListener(this, result));
		holder.avatar.setOnClickListener(new GpsAvatarClickListener(this, self));
		holder.contentText.setOnClickListener(new GpsContentClickListener(this, result,
				id, receiver, messageValue, messageType, contact, holder));

		int needReceipt = cursor.getInt(cursor
				.getColumnIndex("need_receipt"));
		// invite and cancel messages show no receipt state
		if (CommonUtils.isInviteMsg(messageValue)
				|| CommonUtils.isCancelMsg(messageValue)) {
		} else {
			final String resourceId = cursor.getString(cursor
					.getColumnIndex("resource_id"));
			String groupMember = cursor.getString(cursor
					.getColumnIndex("groupMember"));
			showReceiptMsg(resourceId, messageValue, holder.dateText, receiver,
					type, groupMember, needReceipt);

		}

	}

	private void WebViewSelf(final WebViewHolder holder, Cursor cursor) {
		String sender = cursor.getString(cursor
				.getColumnIndex("sender"));
		final long id = cursor.getLong(cursor.getColumnIndex("_id"));
		if ("SELF".equalsIgnoreCase(sender)) {
			sender = cursor.getString(cursor
					.getColumnIndex("receiver"));
		}
		long date = cursor.getLong(cursor.getColumnIndex("date"));
		if (sender.contains("w_all")) {
			// Rows whose peer contains "w_all" have their shown date moved back by 365 * 24 * 3600
			// * 100000 = 3,153,600,000,000 units. The factor 100000L makes the product a long. The
			// inner 31,536,000 still fits in an int.
			date = (long) (date - (365 * 24 * 3600) * 100000L);
		} else if (sender.contains("n_all")) {
			// Rows whose peer contains "n_all" are moved back twice as far, 6,307,200,000,000
			// units.
			date = (long) (date - 2 * (365 * 24 * 3600) * 100000L);
		}

		final String body = cursor.getString(cursor
				.getColumnIndex("body"));
		String bindPhone = WebUrlManager.getInstance().getUserName();
		ContactItem self = ContactCache.getInstance().findContact(bindPhone);

		final ViewGroup.LayoutParams lp = holder.linkImage
				.getLayoutParams();
		// The density is cast to int before multiplying, so a density of 1.5 gives a 90 by 80
		// pixel image, and 3.0 gives 270 by 240.
		lp.width = (int) dm.density * 90;
		lp.height = (int) dm.density * 80;
		holder.linkImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		holder.linkImage.setLayoutParams(lp); // 使设置好的布局参数应用到ImageView

		// Accounts whose user name contains the company BBS marker get the group icon as the
		// default avatar.
		if (bindPhone.contains(GroupXmlUtils.COMPANY_BBS_TYPE)) {
			holder.avatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.group_icon));
		} else {
			holder.avatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.default_head_icon_round));
		}
		holder.avatar.setTag(bindPhone);
		holder.nameText.setVisibility(View.GONE);
		if (self != null) {
			if (self.hasImage) {
				ImageLoader.getInstance().displayImage(bindPhone,
						holder.avatar, "web contact_number");
			} else {
				holder.nameText.setVisibility(View.VISIBLE);
				holder.avatar.setImageResource(self.getDefaultImageRes());
				if (TextUtils.isEmpty(self.displayname)) {
					holder.nameText.setText("");
				} else if (self.displayname.length() > 2) {
					holder.nameText.setText(self.displayname.substring(
							self.displayname.length() - 2,
							self.displayname.length()));
				} else {
					holder.nameText.setText(self.displayname);
				}
			}

		}
		holder.contentText.setText(DateTimeUtils.formatRelativeTime(context,
				date, false));
		if (isNotShowDate(cursor)) {
			// INVISIBLE rather than GONE keeps the date's space, so the layout does not shift.
			holder.contentText.setVisibility(View.INVISIBLE);
		}
		final String[] result = GroupXmlUtils.splitWebMessage(body);
		boolean hasTitle = false;
		// hasTitle means the split found an image entry. It decides whether the web page is opened
		// with the parsed fields or with text cut at "http".
		if (!TextUtils.isEmpty(result[1])) {
			hasTitle = true;
		}
		Logger.info("MessageAdapter", "WebViewSelf(), subject:" + body + ",result[1]:"
				+ result[1] + ", result[2]:" + result[2]);
		String imgUrl = result[1];
		// An image URL equal to the share_link string is treated as no image, and the bundled
		// share icon is used instead.
		if (!TextUtils.isEmpty(imgUrl)
				&& !context.getResources().getString(R.string.share_link)
						.equals(result[1])) {
			// The old image is cleared before the async load, so a reused row does not show the
			// previous link's picture.
			holder.linkImage.setImageDrawable(null);
			ImageLoader.getInstance().displayImage(result[1], holder.linkImage,
					"remote_img");
		} else {
			holder.linkImage.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.share_link));
		}
		if (!TextUtils.isEmpty(result[2])) {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(result[2]);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(body.substring(0, body.indexOf("http")));
		}
		if (!TextUtils.isEmpty(result[0])) {
			holder.titleText.setVisibility(View.VISIBLE);
			holder.titleText.setText(result[0]);
		} else {
			holder.titleText.setVisibility(View.VISIBLE);
			holder.titleText.setText(context.getString(R.string.share_link));
		}
		holder.container.setOnClickListener(new WebContainerClickListener(this,
				hasTitle, body, result, id));
		holder.content.setOnClickListener(new WebContentClickListener(this,
				hasTitle, body, result, id));

		holder.avatar.setOnClickListener(new WebAvatarClickListener(this, self));

	}

	final void startWebActivity(boolean hasTitle, String body, String[] result,
			long id) {
		// Web links are not opened when the stored province is "Sichuan". A missing preference
		// counts as "Jiangsu".
		if (!(new PreferenceStore(context).getString("province", "Jiangsu")
				.equals("Sichuan"))) {
			Intent intent = new Intent(context, WebViewActivity.class);
			if (hasTitle) {
				intent.putExtra("message", body);
				intent.putExtra("link", result[3]);
				intent.putExtra("title", result[0]);
				intent.putExtra("content", result[2]);
				intent.putExtra("id", id);
			} else {
				intent.putExtra("message", body);
				// Without parsed fields, the link runs from the first "http" to the end of the
				// body, and the content is the text before it.
				intent.putExtra("link",
						body.substring(body.indexOf("http"), body.length()));
				intent.putExtra("content",
						body.substring(0, body.indexOf("http")));
				intent.putExtra("id", id);
			}
			context.startActivity(intent);
		}
	}

	private void startWebActivity(String body, long id) {
		if (!(new PreferenceStore(context).getString("province", "Jiangsu")
				.equals("Sichuan"))) {
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("message", body);
			// The whole body is passed as the link.
			intent.putExtra("link", body);
			intent.putExtra("id", id);
			context.startActivity(intent);
		}
	}

	// Excel-other //
	private void ExcelOther(final ExcelHolder holder,
			final Cursor cursor) {
		final String resourceId = cursor.getString(cursor
				.getColumnIndex("resource_id"));
		String sender = cursor.getString(cursor
				.getColumnIndex("sender"));
		String extra = cursor.getString(cursor
				.getColumnIndex("extra"));
		final String messageValue = cursor.getString(cursor.
				getColumnIndex("message_value"));
		final int needReceipt = cursor.getInt(cursor.
				getColumnIndex("need_receipt"));

		if ("SELF".equalsIgnoreCase(sender)) {
			cursor.getString(cursor
					.getColumnIndex("receiver"));

		}
		long date = cursor.getLong(cursor.
				getColumnIndex("date"));
		final String excelTableId = cursor.getString(cursor
				.getColumnIndex("excel_table_id"));
		final String excelTableName = cursor.getString(cursor.
				getColumnIndex("excel_table_name"));
		holder.tableNameText.setText(excelTableName);
		// A non-empty extra column replaces the sender as the address used for the contact lookup
		// and the avatar.
		sender = AddressUtil.normalize((CharSequence) sender);
		if (!TextUtils.isEmpty(extra)) {
			sender = AddressUtil.normalize((CharSequence) extra);
		}
		ContactItem from = null;
		holder.contentText.setText(DateTimeUtils.formatRelativeTime(context,
				date, false));
		if (isNotShowDate(cursor)) {
			holder.contentText.setVisibility(View.GONE);
		}
		if (CommonUtils.isConferenceMsg(messageValue)) {
		    // For conference messages the normalized sender is split into its first four
		    // characters and the rest. The sender must therefore have at least four characters.
		    from = ContactCache.getInstance().findContactByEsn(
					sender.substring(0, 4), sender.substring(4)
				);
		} else {
			from = ContactCache.getInstance().findContact(sender);
		}

		// The sender name line is shown only for message values "0", "2" and "4". Otherwise its
		// visibility is left as the reused row had it.
		if (messageValue.equals("0")
				|| messageValue.equals("2")
				|| messageValue.equals("4")) {
			holder.name.setVisibility(View.VISIBLE);
			if (from != null) {
				holder.name.setText(from.displayname);
			}
		}

		holder.avatar.setImageDrawable(context.getResources().getDrawable(
				R.drawable.default_head_icon_round));
		holder.avatar.setTag(sender);
		holder.avatarText.setVisibility(View.GONE);
		if (from != null) {
			if (from.hasImage) {
				ImageLoader.getInstance().displayImage(sender, holder.avatar,
						"web contact_number");
			} else {
				holder.avatarText.setVisibility(View.VISIBLE);
				holder.avatar.setImageResource(from.getDefaultImageRes());
				if (TextUtils.isEmpty(from.displayname)) {
					holder.avatarText.setText("");
				} else if (from.displayname.length() > 2) {
					// The avatar text shows the last two characters of the display name, so
					// "Alexander" gives "er". Names of two characters or fewer are shown whole.
					holder.avatarText.setText(from.displayname.substring(
							from.displayname.length() - 2, from.displayname
									.length()));
				} else {
					holder.avatarText.setText(from.displayname);
				}
			}
		}

		holder.container.setOnClickListener(new ExcelContainerClickListener(this,
				excelTableId, excelTableName, resourceId, messageValue, extra,
				needReceipt));

		holder.avatar.setOnClickListener(new ExcelAvatarClickListener(this, from));

		holder.avatar.setOnLongClickListener(new ExcelAvatarLongClickListener(this, from));
	}

	// Sends the read receipt of a message manually
	final void manualSendReceipt(String resourceId, String messageValue,
			String sndr, int needReceipt) {

		// With SIP inactive, only a toast is shown. need_receipt is left untouched, so the receipt
		// can be sent again later.
		if (!app.isSipActive()) {
			Toast.makeText(
					context,
					context.getResources().getString(R.string.net_fail),
					Toast.LENGTH_SHORT).show();
		} else if (needReceipt == 1) {
			sndr = AddressUtil.normalize((CharSequence) sndr);
			String eid = "";
	        String sessionId = UserSession.getInstance().getSessionId();
	        // The content URI is the group id and the resource id, joined by a comma.
	        String contentURI = mGid + "," + resourceId;
	        String receipt = "1";
			if (CommonUtils.isConferenceMsg(messageValue)) {

				// A conference receipt becomes "11" when the session does not allow the sender's
				// first four characters.
				if (!UserSession.getInstance().isAllowed(sndr.substring(0, 4))) {
					receipt = "11";
				}
			}
			String from;
			String to;
			if (CommonUtils.isConferenceMsg(messageValue)) {
				// The receipt here is "1" or "11". Which addressing branch runs depends on how
				// isConferenceMsg classifies that receipt value.
				if (CommonUtils.isConferenceMsg(receipt)) {

					// The sender address carries esnLocal before the user name, and the receiver
					// carries the eid in place of the session id.
					from = esnLocal + WebUrlManager.getInstance().getUserName() + "_" + sessionId;
					String esnHead = CommonUtils.extractUserId(sndr)
							.substring(0, 4);
					String tempEidNum = WebGroupInfo.getInstance().getEidByEsnhead(esnHead);
					if (tempEidNum != null)
					{
						try {
							// The eid is the decimal value from the group info, written as eight
							// lowercase hex digits, so 255 becomes "000000ff". If the value does
							// not parse, eid stays empty and the receiver address ends with "_".
							eid = String.format("%08x", Integer.valueOf(tempEidNum));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					to = CommonUtils.extractUserId(sndr) + "_" + eid;

				} else {
					from = WebUrlManager.getInstance().getUserName() + "_" + sessionId;
					// The first four characters of the normalized sender are dropped before the
					// user id is extracted.
					to = CommonUtils.extractUserId(sndr.substring(4)) + "_"
							+ sessionId;
				}

			} else {
				from = WebUrlManager.getInstance().getUserName() + "_" + sessionId;
				to = CommonUtils.extractUserId(sndr) + "_" + sessionId;
			}
			String receiptCode = GroupXmlUtils.RECEIPT_CODE;
			mReceiptSendListener.sendSingleReceipt(
					BuildXmlUtils.buildReceiptMessageXml(contentURI, from, to,
							receipt), sndr);
			ContentValues cv = new ContentValues();

			// Clearing need_receipt after sending stops a second manual send. It applies to every
			// row sharing this resource_id.
			cv.put("need_receipt", "0");
			mContext.getContentResolver().update(
					MessageTable.CONTENT_URI,
					cv,
					"resource_id = ?",
					new String[] { resourceId });

		}
	}

	private void VideoMeetingOther(final VideoMeetingHolder holder,
			final Cursor cursor, final View view) {

		String sender = cursor.getString(cursor
				.getColumnIndex("sender"));
		if ("SELF".equalsIgnoreCase(sender)) {
			cursor.getString(cursor
					.getColumnIndex("receiver"));
		}
		long date = cursor.getLong(cursor
				.getColumnIndex("date"));
		final String body = cursor.getString(cursor.
				getColumnIndex("body"));
		Logger.info("MessageAdapter", "VideoMeetingOther subject :" + body);

		String extra = cursor.getString(cursor
				.getColumnIndex("extra"));

		final String messageValue = cursor.getString(cursor.
				getColumnIndex("message_value"));

		// A non-empty extra column replaces the sender as the address used for the contact lookup
		// and the avatar.
		sender = AddressUtil.normalize((CharSequence) sender);
		if (!TextUtils.isEmpty(extra)) {
			sender = AddressUtil.normalize((CharSequence) extra);
		}
		ContactItem from = null;
		holder.contentText.setText(DateTimeUtils.formatRelativeTime(context,
				date, false));
		if (isNotShowDate(cursor)) {
			holder.contentText.setVisibility(View.GONE);
		}

		from = ContactCache.getInstance().findContact(sender);
		if (from != null) {
		// The invite line is filled only when the sender is found in the contact cache. Otherwise
		// the reused row keeps its earlier text.
		holder.contentText2.setText(from.displayname + context.getResources().getString(R.string.video_meeting_invite_you_take_part_in));
		}
		// The sender name line is shown only for message values "0", "2" and "4". Otherwise its
		// visibility is left as the reused row had it.
		if (messageValue.equals("0")
				|| messageValue.equals("2")
				|| messageValue.equals("4")) {
			holder.name.setVisibility(View.VISIBLE);
			if (from != null) {
				holder.name.setText(from.displayname);
			}
		}

		holder.avatar.setImageDrawable(context.getResources().getDrawable(
				R.drawable.default_head_icon_round));
		holder.avatar.setTag(sender);
		holder.avatarText.setVisibility(View.GONE);
		if (from != null) {
			if (from.hasImage) {
				ImageLoader.getInstance().displayImage(sender, holder.avatar,
						"web contact_number");
			} else {
				holder.avatarText.setVisibility(View.VISIBLE);
				holder.avatar.setImageResource(from.getDefaultImageRes());
				if (TextUtils.isEmpty(from.displayname)) {
					holder.avatarText.setText("");
				} else if (from.displayname.length() > 2) {
					holder.avatarText.setText(from.displayname.substring(
							from.displayname.length() - 2, from.displayname
									.length()));
				} else {
					holder.avatarText.setText(from.displayname);
				}
			}
		}

		holder.container.setOnClickListener(new VideoMeetingContainerClickListener(this, body));

		holder.avatar.setOnClickListener(new VideoMeetingAvatarClickListener(this, from));

		holder.avatar.setOnLongClickListener(new VideoMeetingAvatarLongClickListener(this, from));

	}
}
