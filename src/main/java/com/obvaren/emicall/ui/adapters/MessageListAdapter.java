package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.FileItem;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.DateTimeUtils;
import com.obvaren.emicall.utils.EmojiMaps;
import com.obvaren.emicall.utils.GroupXmlUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * One row per conversation of the messages tab: who it is with, the latest message, its time and
 * the number of unread messages. Unread numbers come from the cursor's "unread" column; between
 * reloads they are kept here and moved by the list's broadcasts (updateUnReadCount, clearUnReadSum).
 */
public class MessageListAdapter extends SimpleCursorAdapter {

	Context context;
	private String messageType;
	private boolean dismiss = false;
	private HashMap<String, FileItem> itemView = new HashMap<String, FileItem>();
	/**
	 * Unread numbers keyed by message_ordering. Once present, an entry wins over the cursor's
	 * unread column until swapCursor or a dismiss clears it.
	 */
	private HashMap<String, Integer> unReadSum = new HashMap<String, Integer>();
	private Html.ImageGetter imageGetter = new ResourceImageGetter2(this);

	public MessageListAdapter(Context context, Cursor cursor, String messageType) {
		// The from and to arrays are empty because bindView fills every view itself. Flag 0
		// registers no content observer, so the adapter does not requery on its own.
		super(context, R.layout.message_all_display_all_message_item, cursor,
				new String[] {}, new int[] {}, 0);
		this.context = context;
		this.messageType = messageType;
	}

	public HashMap<String, FileItem> getItemView() {
		return itemView;
	}

	/**
	 * After a conversation was removed the rows are rebound from a new cursor, so the counts kept
	 * for the old rows are dropped and read again from it.
	 */
	public void setDismiss(boolean dismiss) {
		this.dismiss = dismiss;
	}

	/**
	 * A reloaded cursor holds the stored unread numbers, so the numbers kept from broadcasts
	 * (which may already count a message the new cursor holds too) are read again from it.
	 */
	@Override
	public Cursor swapCursor(Cursor cursor) {
		unReadSum.clear();
		return super.swapCursor(cursor);
	}

	/**
	 * The unread number shown for a conversation; 0 for one not shown yet.
	 */
	public Integer queryUnReadCount(String from) {
		Integer count = unReadSum.get(from);
		return count == null ? Integer.valueOf(0) : count;
	}

	public void updateUnReadCount(String from, int count) {
		unReadSum.put(from, Integer.valueOf(count));
		notifyDataSetChanged();
	}

	/**
	 * Sets the unread number of one conversation, or of all (from null), to 0.
	 */
	public void clearUnReadSum(String from) {
		if (from == null) {
			// Only values change during the key iteration, so the map's structure stays the same
			// and the iterator stays valid.
			Iterator<String> it = unReadSum.keySet().iterator();
			while (it.hasNext()) {
				unReadSum.put(it.next(), Integer.valueOf(0));
			}
			Cursor cursor = getCursor();
			// Rows not bound yet are zeroed too, so their later bind shows 0 instead of the
			// cursor's unread column.
			if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
				do {
					unReadSum.put(getString(cursor, "message_ordering"), Integer.valueOf(0));
				} while (cursor.moveToNext());
			}
		} else {
			unReadSum.put(from, Integer.valueOf(0));
		}
		notifyDataSetChanged();
	}

	@Override
	public void bindView(View view, Context ctx, Cursor cursor) {
		// The first bind after the flag is set consumes it, so only that pass drops the kept
		// counts and rereads them from the cursor.
		if (dismiss) {
			unReadSum.clear();
			dismiss = false;
		}
		String ordering = getString(cursor, "message_ordering");
		String body = getString(cursor, "body");
		String mimeType = getString(cursor, "mime_type");
		String messageValue = getString(cursor, "message_value");
		// The date column must exist; unlike the string columns, it has no fallback.
		long date = cursor.getLong(cursor.getColumnIndex("date"));

		ImageView avatar = (ImageView) view.findViewById(R.id.img_image);
		TextView nameText = (TextView) view.findViewById(R.id.txt_name);
		TextView contentText = (TextView) view.findViewById(R.id.txt_content);
		TextView dateText = (TextView) view.findViewById(R.id.txt_date);
		TextView unreadText = (TextView) view.findViewById(R.id.tv_message_unread);

		nameText.setText(getTitle(cursor, ordering, messageValue));
		contentText.setText(getSummary(body, mimeType));
		dateText.setText(DateTimeUtils.formatRelativeTime(context, date, false));

		if (isGroup(messageValue)) {
			avatar.setImageResource(R.drawable.group_icon);
		} else {
			avatar.setImageResource(R.drawable.default_head_icon_round);
		}

		// Rows with no message_ordering are never cached and always show the cursor's number.
		Integer unread = ordering == null ? null : unReadSum.get(ordering);
		if (unread == null) {
			int column = cursor.getColumnIndex("unread");
			unread = Integer.valueOf(column >= 0 ? cursor.getInt(column) : 0);
			if (ordering != null) {
				unReadSum.put(ordering, unread);
			}
		}
		if (unread.intValue() > 0) {
			// Counts above 99 are capped in the badge, e.g. 150 shows "99+".
			unreadText.setText(unread.intValue() > 99 ? "99+" : String.valueOf(unread));
			unreadText.setVisibility(View.VISIBLE);
		} else {
			unreadText.setVisibility(View.GONE);
		}
	}

	/**
	 * Fixed feeds show their own name, groups their group name, people their contact name.
	 */
	private String getTitle(Cursor cursor, String ordering, String messageValue) {
		if (ordering == null) {
			return "";
		}
		String groupName = getString(cursor, "group_name");
		String id = CommonUtils.extractUserId(ordering);
		if (isGroup(messageValue)) {
			// the group's current name (renamed since the row was stored), else the row's
			WebMeeting meeting = DBHelper.getWebMeetingByMid(id);
			if (meeting != null && !TextUtils.isEmpty(meeting.getMname())) {
				return meeting.getMname();
			}
			if (!TextUtils.isEmpty(groupName)) {
				return groupName;
			}
			return id;
		}
		ContactItem contact = ContactCache.getInstance().getContactByNumber(id);
		if (contact != null && !TextUtils.isEmpty(contact.displayname)) {
			return contact.displayname;
		}
		return id;
	}

	/**
	 * Group and conference chats, and the company boards ("2", "12").
	 */
	private static boolean isGroup(String messageValue) {
		return CommonUtils.isGroupMsg(messageValue) || "2".equals(messageValue) || "12".equals(messageValue);
	}

	private CharSequence getSummary(String body, String mimeType) {
		if (body == null) {
			return "";
		}
		if (mimeType == null || GroupXmlUtils.TEXT_MIME_TYPE.equals(mimeType)
				|| GroupXmlUtils.NOTIFY_PLAIN_TYPE.equals(mimeType)
				|| GroupXmlUtils.notifyTipsType.equals(mimeType)) {
			return emojiText(body);
		}
		if (GroupXmlUtils.OV_TYPE.equals(mimeType)) {
			return context.getString(R.string.notify_received_sound_file);
		}
		if (GroupXmlUtils.GPS_MIME_TYPE.equals(mimeType)) {
			return context.getString(R.string.my_location);
		}
		if (GroupXmlUtils.EXCEL_JSON_TYPE.equals(mimeType) || GroupXmlUtils.EXCEL_TIPS_TYPE.equals(mimeType)) {
			return context.getString(R.string.message_excel);
		}
		return context.getString(R.string.notify_received_file);
	}

	/**
	 * Emoji codes become images (an img tag whose source is the drawable id, read back by
	 * ResourceImageGetter2).
	 */
	private CharSequence emojiText(String body) {
		// The body is HTML-escaped first so its own tags show as text. Keys are escaped the same
		// way, so matches still line up.
		String html = TextUtils.htmlEncode(body);
		boolean hasEmoji = false;
		Iterator<String> it = EmojiMaps.emojiResources.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String encoded = TextUtils.htmlEncode(key);
			if (html.contains(encoded)) {
				// replace swaps every occurrence of the code, not just the first.
				html = html.replace(encoded, "<img src=\"" + EmojiMaps.emojiResources.get(key) + "\"/>");
				hasEmoji = true;
			}
		}
		// Without an emoji the raw body is returned, so no HTML parsing is done.
		return hasEmoji ? Html.fromHtml(html, imageGetter, null) : body;
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		// A missing column yields null rather than an invalid index.
		return index < 0 ? null : cursor.getString(index);
	}
}
