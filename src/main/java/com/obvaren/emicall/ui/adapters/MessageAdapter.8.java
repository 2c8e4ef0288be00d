package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.AddressUtil;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.cache.contacts.ContactCache;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.ExcelData;
import com.obvaren.emicall.ui.messages.MessageActivity;
import com.obvaren.emicall.ui.messages.ReceiptsMembersActivity;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.DateTimeUtils;
import com.obvaren.emicall.utils.EmojiMaps;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.UserSession;
import java.util.Iterator;

/**
 * Cursor adapter for a chat thread. It fills the holder types below from message rows and turns
 * links and emoji codes in message bodies into spans.
 */
public class MessageAdapter extends SimpleCursorAdapter {
	private final class TextMessageHolder extends BaseViewHolder {
		public TextView contentText;
		public TextView body;

		private TextMessageHolder() {
			super();
		}

		@Override
		public final void reset() {
			body.setText("");
			body.setVisibility(View.VISIBLE);
		}
	}

	final class ChatViewHolder extends BaseViewHolder {
		public ImageView avatar;
		public TextView receiptText;
		public TextView logo;
		public TextView name;
		public ProgressBar progressBar;
		public TextView durationText;
		public TextView bodyText;
		public TextView date;

		private ChatViewHolder() {
			super();
		}

		@Override
		public final void reset() {
			date.setText("");
			date.setVisibility(View.VISIBLE);
			if (durationText != null)
				durationText.setVisibility(View.GONE);
		}
	}

	final class ExcelTipViewHolder extends BaseViewHolder {
		public TextView contentText;
		public TextView body;
		public boolean failed;

		private ExcelTipViewHolder() {
			super();
		}

		@Override
		public final void reset() {
			body.setText("");
			body.setVisibility(View.VISIBLE);
		}
	}

	public final class LinkSpan extends ClickableSpan {

		private String url;
		private long id;
		private Context context;

		public LinkSpan(Context context, String url, long id) {
			this.url = url;
			this.id = id;
			this.context = context;
		}

		@Override
		public final void onClick(View widget) {
			// Link clicks are ignored while dialogShow is set.
			if (!dialogShow) {
				// The scheme checks are independent ifs, but a URL can match only one prefix.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
				}

				if (url.startsWith("http://") || url.startsWith("https://")) {
					startWebActivity(url, id);
				}

				// mailto links do nothing when clicked.
				if (url.startsWith("mailto:")) {
				}
			}

		}

		// Links are drawn white and without underline
		@Override
		public final void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			// Links are drawn white without an underline, whatever the default link color is.
			ds.setColor(Color.parseColor("#FFFFFF"));
		}
	}

	Context context;
	private DisplayMetrics dm;

	private void textMessageOther(final ChatViewHolder holder, Cursor cursor) {
		String sender = cursor.getString(cursor
				.getColumnIndex("sender"));
		String address = sender;
		// For messages marked SELF, the receiver is used as the address shown for the
		// conversation.
		if ("SELF".equalsIgnoreCase(sender)) {
			address = cursor.getString(cursor.getColumnIndex("receiver"));
		}

		long timestamp = cursor.getLong(cursor.getColumnIndex("date"));
		final long id = cursor.getLong(cursor.getColumnIndex("_id"));
		String subject = cursor.getString(cursor
				.getColumnIndex("body"));
		if (sender.contains("w_all"))
		{
			// For these senders the stored date is shifted back by a fixed amount before
			// formatting. Self messages apply the same shift based on the receiver.
			timestamp = timestamp - 3153600000000L;
		} else if (sender.contains("n_all")) {
			timestamp = timestamp - 6307200000000L;
		}
		String mimeType = cursor.getString(cursor
				.getColumnIndex("mime_type"));
		String msgValue = cursor.getString(cursor
				.getColumnIndex("message_value"));

		String extra = cursor.getString(cursor.getColumnIndex("extra"));
		
		String text = formatMessage(address, subject, mimeType).toString();
		String phoneNumber = null;
		// The extra column takes precedence over the sender when extracting the number.
		if (!TextUtils.isEmpty(extra)) {
			phoneNumber = AddressUtil.extractPhoneNumber(extra);
		} else {
			phoneNumber = AddressUtil.extractPhoneNumber(sender);
		}
		Logger.info("MessageAdapter", "other phoneNumber:" + phoneNumber);

		ContactItem contactItem;
		if (CommonUtils.isConferenceMsg(msgValue)) {
			// Conference numbers are split into a 4-character prefix and the rest. This needs a
			// phone number of at least 4 characters.
			contactItem = ContactCache.getInstance().getContact(
					phoneNumber.substring(0, 4),
					phoneNumber.substring(4, phoneNumber.length()));
		} else {
			contactItem = ContactCache.getInstance().getContactByNumber(
					phoneNumber);
		}
		// For these message values, or for the matching sender name, the logo text is filled in.
		// Otherwise it keeps whatever visibility the reused view had.
		if (msgValue.equals("0")
				|| msgValue.equals("2")
				|| msgValue.equals("4")
				|| msgValue.equals("10")
				|| msgValue.equals("12")
				|| msgValue.equals("14")
				|| phoneNumber.contains("\u6d88\u606f\u4e2d\u5fc3")) {
			holder.logo.setVisibility(View.VISIBLE);
			if (phoneNumber.contains("feedback")) {
				holder.logo.setText(R.string.emicloud_welcome_thank_0);
			} else if (phoneNumber.contains("\u6d88\u606f\u4e2d\u5fc3")) {
				holder.logo.setText(R.string.company_notify);
			} else if (contactItem != null)
				holder.logo.setText(contactItem.displayname);
		}

		if (phoneNumber.contains("\u6d88\u606f\u4e2d\u5fc3")) {
			holder.avatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.unicom_wo));
		} else if (phoneNumber.contains("feedback")) {
			holder.avatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.helper_icon));
		} else if (phoneNumber.contains(GroupXmlUtils.NATIONAL_GROUP)) {
			holder.avatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.national_group));
			// For group senders, the logo is overwritten with the name stored in preferences,
			// which defaults to empty.
			PreferenceStore store = new PreferenceStore(context);
			String superName = store.getString("super_name", "");
			holder.logo.setText(superName);
		} else if (phoneNumber.contains(GroupXmlUtils.ENTERPRISE_GROUP)) {
			holder.avatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.group_icon));
			PreferenceStore store = new PreferenceStore(context);
			String enterprise = store.getString("enterprise", "");
			holder.logo.setText(enterprise);
		} else
			holder.avatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.default_head_icon_round));
		// The avatar is tagged with the number that ImageLoader later loads for.
		holder.avatar.setTag(phoneNumber);
		holder.name.setVisibility(View.GONE);
			
		if (contactItem != null) {
			if (contactItem.hasImage) {
				ImageLoader.getInstance().displayImage(phoneNumber,
						holder.avatar, "web contact_number");
			} else {
				holder.name.setVisibility(View.VISIBLE);
				holder.avatar.setImageResource(contactItem
						.getDefaultImageRes());
				if (contactItem.displayname == null) {
					holder.name.setText("");
				} else if (contactItem.displayname.length() > 2) {
					holder.name.setText(contactItem.displayname.substring(
							contactItem.displayname.length() - 2, contactItem.displayname.length()));
				} else {
					holder.name.setText(contactItem.displayname);
				}
			}
		}
		

		Logger.info("MessageAdapter", "textMessageOther(): " + ",date:" + timestamp
				+ ", msgValue:" + msgValue);


		holder.date.setText(DateTimeUtils.formatRelativeTime(context,
				timestamp, false));
		
		if (isNotShowDate(cursor)) {
			holder.date.setVisibility(View.GONE);
		}

		holder.bodyText.setTextSize(16);
		holder.bodyText
				.setMaxWidth((int) (dm.widthPixels * 0.7));
		holder.bodyText.setText(new SpannableStringBuilder(text));
		CharSequence charSequence = holder.bodyText.getText();
		// The autolink mask is set here so that getUrls has URL spans to convert.
		holder.bodyText.setAutoLinkMask(Linkify.ALL);
		holder.bodyText.setMovementMethod(LinkMovementMethod.getInstance());
		Spannable spannable = (Spannable) holder.bodyText.getText();

		SpannableStringBuilder style = new SpannableStringBuilder(charSequence);
		// Drop every span copied from the TextView so that only the LinkSpans added below remain.
		style.clearSpans();
		URLSpan[] urls = holder.bodyText.getUrls();
		for (URLSpan span : urls) {
			// Each URL span is replaced by a LinkSpan, so clicks go through the dial and web
			// handling instead of the default URL action.
			LinkSpan linkSpan1 = new LinkSpan(context, span.getURL(), id);
			// Spans that are not attached to the current text report a start of -1 and are
			// skipped.
			if (spannable.getSpanStart(span) >= 0) {
				style.setSpan(linkSpan1, spannable.getSpanStart(span),
						spannable.getSpanEnd(span),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}

		// Replace every 4-character emoji code with its image
		Iterator<String> it = EmojiMaps.emojiResources.keySet().iterator();
		// The emoji ImageSpans are layered over a copy that already holds the LinkSpans.
		SpannableString spanString = new SpannableString(style);
		int j = 0;
		while (it.hasNext()) {
			String key = it.next();
			// Keys that do not occur in the plain text are skipped without loading their drawable.
			if (text.contains(key)) {
				Drawable drawable = context.getResources().getDrawable(
						EmojiMaps.emojiResources.get(key));
				// The intrinsic size of the drawable is used, so emoji are drawn at their resource
				// size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				String temp = style.toString();
				j = 0;
				while (temp.contains(key)) {
					// j counts the characters already cut out of temp, so indexOf in temp plus j
					// gives the position in the full text. For example, with "xy" followed by the
					// same key twice, the first match spans 2 to 6. After the cut, the match is
					// found at 2 again, and 2 + 4 = 6, so the second span is 6 to 10.
					spanString.setSpan(new ImageSpan(drawable),
							temp.indexOf(key) + j, temp.indexOf(key) + 4 + j,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					// Remove the matched key from temp so the inner loop moves on to the next
					// occurrence. This only keeps positions right because every key is exactly 4
					// characters long.
					temp = temp.substring(0, temp.indexOf(key))
							+ temp.substring(temp.indexOf(key) + 4,
									temp.length());
					j += 4;
				}
			}
		}
		holder.bodyText.setText(spanString);

		holder.avatar
				.setOnClickListener(new FeedbackContactClickListener(this, phoneNumber, contactItem));
		holder.avatar.setOnLongClickListener(new ContactLongCopyListener(this, contactItem));
	}
	
	private void textMessageExcelTips(ExcelTipViewHolder holder, Cursor cursor) {
		String address = cursor.getString(cursor
				.getColumnIndex("sender"));
		if ("SELF".equalsIgnoreCase(address)) {
			address = cursor.getString(cursor.getColumnIndex("receiver"));
		}

		long timestamp = cursor.getLong(cursor.getColumnIndex("date"));
		String subject = cursor.getString(cursor.getColumnIndex("body"));
		String tableId = cursor.getString(cursor.getColumnIndex("excel_table_id"));
		String tableName = cursor.getString(cursor.getColumnIndex("excel_table_name"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));

		holder.body.setText(DateTimeUtils.formatRelativeTime(context,
				timestamp, false));
		
		if (isNotShowDate(cursor)) {
			holder.body.setVisibility(View.GONE);
		}
		
		Logger.info("MessageAdapter", "subject.split(,)[0]:" + subject);
		// A failed holder of type 5 shows the failure text in red instead of the subject.
		if (holder.failed && type == 5) {
			holder.contentText.setText(context.getResources().getString(
					R.string.receipt_failed));
			holder.contentText.setTextColor(Color.parseColor("#FF0000"));
		} else if (subject != null && subject.contains("\uff0c")) {
			SpannableStringBuilder style = new SpannableStringBuilder(subject);
			ForegroundColorSpan span = new ForegroundColorSpan(
					Color.parseColor("#18aeed"));
			ForegroundColorSpan span1 = new ForegroundColorSpan(
					Color.parseColor("#FFFFFF"));
			// The first part, up to and including the first full-width comma, is white, and the
			// rest is blue. For example, in "ab，cd" characters 0 to 3 are white and 3 to 5 are
			// blue.
			style.setSpan(span1, 0, subject.split("\uff0c")[0].length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(span, subject.split("\uff0c")[0].length() + 1,
					subject.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			holder.contentText.setText(style);
		} else {
			holder.contentText.setText(subject);
		}
		holder.contentText
				.setOnClickListener(new ExcelTableClickListener(this, holder, type, tableId, tableName));
	}

	private void textMessageTips(TextMessageHolder holder, Cursor cursor) {
		String address = cursor.getString(cursor
				.getColumnIndex("sender"));
		if ("SELF".equalsIgnoreCase(address)) {
			address = cursor.getString(cursor.getColumnIndex("receiver"));
		}
		long timestamp = cursor.getLong(cursor.getColumnIndex("date"));
		String subject = cursor.getString(cursor.getColumnIndex("body"));
		String mimeType = cursor.getString(cursor
				.getColumnIndex("mime_type"));
		// The tip marker is removed before the length check, so it does not count toward the
		// 30-character limit.
		String text = formatMessage(address, subject, mimeType).toString()
				.replace("(=^Tip^=)", "");
		// Long tips keep the first 10 and last 15 characters around "......". For example, a
		// 40-character text becomes 10 + 6 + 15 = 31 characters.
		if (text.length() > 30) {
			text = text.substring(0, 10) + "......"
					+ text.substring(text.length() - 15);
		}
		holder.body.setText(DateTimeUtils.formatRelativeTime(context,
				timestamp, false));
		
		if (isNotShowDate(cursor)) {
			holder.body.setVisibility(View.GONE);
		}
		
		holder.contentText.setText(text);
	}

	private void textMessageSelf(ChatViewHolder holder, Cursor cursor) {
		String address = cursor.getString(cursor
				.getColumnIndex("sender"));
		if ("SELF".equalsIgnoreCase(address)) {
			address = cursor.getString(cursor.getColumnIndex("receiver"));
		}
		String receiver = cursor.getString(cursor
				.getColumnIndex("receiver"));

		final long id = cursor.getLong(cursor.getColumnIndex("_id"));
		long timestamp = cursor.getLong(cursor.getColumnIndex("date"));
		
		if (receiver.contains("w_all"))
		{
			timestamp = timestamp - 3153600000000L;
		} else if (receiver.contains("n_all")) {
			timestamp = timestamp - 6307200000000L;
		}
	    
		String subject = cursor.getString(cursor.getColumnIndex("body"));
		String mimeType = cursor.getString(cursor
				.getColumnIndex("mime_type"));
		String msgType = cursor.getString(cursor
				.getColumnIndex("message_type"));
		String msgValue = cursor.getString(cursor
				.getColumnIndex("message_value"));
		String contact = cursor.getString(cursor
				.getColumnIndex("contact"));
		final int type = cursor.getInt(cursor.getColumnIndex("type"));
		String text = formatMessage(address, subject, mimeType).toString();
		String userName = WebUrlManager.getInstance().getUserName();
		// The session is refreshed before reading the current contact, so the avatar reflects the
		// latest profile.
		UserSession.refresh();
		ContactItem item = UserSession.getCurrentContact();

		

		if (userName.contains(GroupXmlUtils.ENTERPRISE_GROUP)) {
			holder.avatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.group_icon));
		} else
			holder.avatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.default_head_icon_round));

		holder.avatar.setTag(userName);
		holder.name.setVisibility(View.GONE);
		Logger.info("MessageAdapter", "textMessageSelf()..." + ",item:" + item
				+ ",item.hasImage:" + (item != null && item.hasImage));
		if (item != null) {
			if (item.hasImage) {
				ImageLoader.getInstance().displayImage(userName,
						holder.avatar, "web contact_number");
			} else {
				holder.name.setVisibility(View.VISIBLE);
				holder.avatar.setImageResource(item.getDefaultImageRes());
				if (TextUtils.isEmpty(item.displayname)) {
					holder.name.setText("");
				} else if (item.displayname.length() > 2) {
					holder.name.setText(item.displayname.substring(
							item.displayname.length() - 2, item.displayname.length()));
				} else {
					holder.name.setText(item.displayname);
				}
			}
		}

		holder.date.setText(DateTimeUtils.formatRelativeTime(context,
				timestamp, false));
		
		if (isNotShowDate(cursor)) {
			holder.date.setVisibility(View.GONE);
		}
		
		holder.bodyText.setTextSize(16);
		holder.bodyText
				.setMaxWidth((int) (dm.widthPixels * 0.7));
		holder.bodyText.setText(new SpannableStringBuilder(text));
		CharSequence charSequence = holder.bodyText.getText();
		holder.bodyText.setAutoLinkMask(Linkify.ALL);
		holder.bodyText.setMovementMethod(LinkMovementMethod.getInstance());
		Spannable spannable = (Spannable) holder.bodyText.getText();

		SpannableStringBuilder style = new SpannableStringBuilder(charSequence);
		style.clearSpans();
		URLSpan[] urls = holder.bodyText.getUrls();
		int length = urls.length;

		for (int i = 0; i < length; ++i) {
			URLSpan span = urls[i];
			LinkSpan linkSpan = new LinkSpan(context, span.getURL(), id);
			if (spannable.getSpanStart(span) >= 0) {
				style.setSpan(linkSpan, spannable.getSpanStart(span),
						spannable.getSpanEnd(span),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}

		// Replace every 4-character emoji code with its image
		Iterator<String> it = EmojiMaps.emojiResources.keySet().iterator();
		SpannableString spanString = new SpannableString(style);
		int j = 0;
		while (it.hasNext()) {
			String key = it.next();
			if (text.contains(key)) {
				Drawable drawable = context.getResources().getDrawable(
						EmojiMaps.emojiResources.get(key));
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				String temp = style.toString();
				j = 0;
				while (temp.contains(key)) {
					// The same offset rule applies as for received messages: j adds back the 4
					// characters removed from temp for each earlier match of this key.
					spanString.setSpan(new ImageSpan(drawable),
							temp.indexOf(key) + j, temp.indexOf(key) + 4 + j,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					temp = temp.substring(0, temp.indexOf(key))
							+ temp.substring(temp.indexOf(key) + 4,
									temp.length());
					j += 4;
				}
			}
		}
		holder.bodyText.setText(spanString);
		// Type 5 shows the resend control and type 6 shows the progress bar. Each is hidden
		// otherwise, because the holder may be reused.
		if (type == 5) {
			holder.durationText.setVisibility(View.VISIBLE);
		} else {
			holder.durationText.setVisibility(View.GONE);
		}
		if (type == 6) {
			holder.progressBar.setVisibility(View.VISIBLE);
		} else {
			holder.progressBar.setVisibility(View.GONE);
		}
		holder.avatar.setOnClickListener(new CurrentContactClickListener(this));
		holder.durationText
				.setOnClickListener(new ResendMessageClickListener(this, id, receiver, subject,
						msgValue, msgType, contact, holder));
		int needReceipt = cursor.getInt(cursor.getColumnIndex("need_receipt"));
		// Invite and cancel messages never show a receipt line.
		if (!CommonUtils.isInviteMsg(msgValue) && !CommonUtils.isCancelMsg(msgValue)) {
			String groupId = cursor.getString(cursor.getColumnIndex("resource_id"));
			String groupMember = cursor.getString(cursor.getColumnIndex("groupMember"));
			showReceiptMsg(groupId, msgValue, holder.receiptText, receiver, type, groupMember, needReceipt);
		}
		
	}

	private void showReceiptMsg(String groupId, String msgValue, TextView logo, String receiver,
			int type, String groupMember, int needReceipt) {
		// Messages of type 5 or 6, or rows whose need_receipt is not 1, show no receipt label at
		// all.
		if (type == 6 || type == 5 || needReceipt != 1) {
			logo.setVisibility(View.GONE);
			return;
		}
		logo.setVisibility(View.VISIBLE);
		// Rows sharing this resource_id are counted as read receipts. For one-to-one messages, any
		// row at all means the message was read.
		Cursor cursor = context.getContentResolver().query(ChatMessage.CONTENT_URI, 
				new String[]{"resource_id"}, "resource_id = ?", new String[] {groupId}, null);
		if (cursor != null) {
			if (CommonUtils.isP2pMsg(msgValue)) {
				if (cursor.getCount() > 0) {
					logo.setText(mContext.getString(R.string.read));
					logo.setTextColor(Color.GRAY);
				} else {
					logo.setText(mContext.getString(R.string.unread));
					logo.setTextColor(Color.parseColor("#18aeed"));
				}
			} else {
				String[] groupMembers = null;
				if (groupMember != null) {
					groupMembers = groupMember.split(",");
				}
				int electNum = 0;
				// When the member list is null, the count stays 0 and the message is shown as read
				// by all.
				if (groupMembers != null ) {
					// The sender is counted among the group members but never reads the message,
					// so one is subtracted. For example, 5 members with 2 matching rows gives 5 -
					// 2 - 1 = 2 unread.
					electNum = groupMembers.length - cursor.getCount() - 1;
				}
				if (electNum > 0) {
					logo.setText(electNum + mContext.getString(R.string.receipt_unread_tip));
					logo.setTextColor(Color.parseColor("#18aeed"));
					logo.setOnClickListener(new ReceiptsMembersClickListener(this, groupMember, groupId));
				} else {
					logo.setText(mContext.getString(R.string.receipt_all_read));
					logo.setTextColor(Color.GRAY);
					logo.setOnClickListener(null);
				}
			}
			// The cursor is closed on both the one-to-one path and the group path. When the query
			// returns null, the label stays visible with its earlier text.
			cursor.close();
		}
	}
	
	/**
	 * Opens the member list for this message, passing the raw member string and its resource id.
	 */
	protected void startReceiptsMembersActivty(String groupMember, String groupId) {
		Intent members = new Intent(mContext, ReceiptsMembersActivity.class);
		members.putExtra("groupMember", groupMember);
		members.putExtra("resource_id", groupId);
		mContext.startActivity(members);
	}

	final void resendExcelMessage(String tableName) {
		// Each stored row of the table is sent again as its own message with the same fixed
		// arguments.
		for (ExcelData excelData : DBHelper.getInstance().getAllExcelData2(tableName)) {
			String exceljson = JsonOperations.buildExcelJson(excelData);
			Logger.info("MessageAdapter", "exceljson:" + exceljson);
			((MessageActivity) context).sendMesssge(exceljson,
					"0", "99");
		}
	}
}
