/*
 * Renders chat rows from a message cursor. It chooses among 24 layouts by sender side and mime
 * type, then binds avatars, timestamps, transfer progress, voice animation and read receipts.
 * getView reads cursor row count-1-position, reuses or inflates a typed holder and calls the
 * matching bind method. The bind methods call isNotShowDate, which uses the shared counter field
 * to hide times that are close to the row above. File, document and voice rows are tracked in
 * itemView under the row's contact column; updateStatus and putItem keep that map current and
 * FileClickListener reads it to start downloads. setGid and setReceiptSendListener must be called
 * before a receipt is sent manually.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.FileItem;
import com.obvaren.emicall.ui.messages.ReceiptSender;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.widgets.AnimationPreDrawListener;
import com.obvaren.emicall.widgets.RoundImageView;
import java.util.HashMap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.widgets.ProgressImageView;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.models.CheckinMsg;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.DateTimeUtils;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.ContentValues;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;
import com.obvaren.emicall.api.AddressUtil;
import com.obvaren.emicall.api.MessageTable;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.ui.WebViewActivity;
import com.obvaren.emicall.utils.BuildXmlUtils;
import android.graphics.drawable.AnimationDrawable;
import com.obvaren.emicall.cache.CacheRegistry;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.filemanager.FileMimeHelper;
import com.obvaren.emicall.utils.MimeTypes;
import java.io.File;
import com.obvaren.emicall.filemanager.PhotoBrowser;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.models.ExcelData;
import com.obvaren.emicall.ui.messages.MessageActivity;
import com.obvaren.emicall.ui.messages.ReceiptsMembersActivity;
import com.obvaren.emicall.utils.EmojiMaps;
import com.obvaren.emicall.utils.JsonOperations;
import java.util.Iterator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.style.TextAppearanceSpan;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.account.NamtSoRequests;
import com.obvaren.emicall.ui.ContactDetailActivity;
import com.obvaren.emicall.utils.MessageTypes;
import java.util.ArrayList;
import java.util.Map;

/**
 * 包含聊天消息的Adapter，针对不同消息显示不同的样式
 */
public class MessageAdapter extends SimpleCursorAdapter {

	/**
	 * Half a second. FileClickListener uses the same 500 ms span as a literal to ignore a second
	 * tap on the same file, so changing one value without the other makes them disagree.
	 */
	public static final long DOUBLE_CLICK_TIME = 500L;
	public static final long UPDATE_GAP = 1500L;
    private static final String TAG = "MessageAdapter";
	private LayoutInflater mInflater;

	/**
	 * Flag kept for callers through isJumpToMap and setJumpToMap; the binding code in this class
	 * does not change it.
	 */
	private boolean jumpToMap = false;
	/**
	 * mSender, mFullFrom, mSubject and mDate are written together by FileClickListener when a
	 * download starts. autoDownloadPhoto later reads mFullFrom, mSubject and mDate, so they
	 * describe the most recently started download, not the row on screen.
	 */
	private String mSender = null;
	private String mFullFrom = null;
	private String mSubject = null;
	/**
	 * Group id that manualSendReceipt puts in front of the resource id in the receipt content URI
	 * ('<mGid>,<resourceId>'). It is null until setGid is called.
	 */
	private String mGid;
	private long mDate;
	/**
	 * Set to true when a tap starts a download, or set through setAutoDownload. While it is false,
	 * showPictureFullScreen and autoDownloadPhoto both do nothing.
	 */
	private boolean mAutoDownload = false;
	/**
	 * Holds the receiver (own rows) or the sender (others' rows) of the file or document row that
	 * was bound last. The photo-opening methods pass it to PhotoBrowser.setPhotoList2, so its
	 * value depends on binding order, not on which row was tapped.
	 */
	String mMid="";
	Context context;
	private int i = 0;
	/**
	 * While true, LinkSpan ignores taps. It is toggled from outside through setDialogShow.
	 */
	private boolean dialogShow = false;
	/**
	 * The single pre-draw listener that drives a voice-bubble animation. updateStatus removes it
	 * from the current row's view tree observer before creating and registering a replacement, so
	 * at most one such listener is kept at a time.
	 */
	private AnimationPreDrawListener mAnimation = null;
	/**
	 * Enterprise prefix read from the ep_id preference. resendMessage2 and manualSendReceipt put
	 * it in front of the sender number for the prefixed message and receipt codes.
	 */
	private String esnLocal= "";
	private Html.ImageGetter imageGetter = new ResourceImageGetter(this);
	/**
	 * Screen metrics. Their density sizes thumbnails and link images, and widthPixels caps the
	 * width of text bubbles at 70 percent.
	 */
	private DisplayMetrics dm;
	/**
	 * 300000 ms is five minutes, the same gap that isNotShowDate tests with its own literal.
	 */
	private static final long eyery_time = 300000;


	/**
	 * Transfer and playback state for each message key; the key is the row's contact column.
	 * updateStatus, putItem and FileClickListener all share this map, and putItem makes sure each
	 * holder is tied to no more than one key.
	 */
	private HashMap<String,FileItem> itemView;
	AbsListView.OnScrollListener mScrollListener = new ScrollEdgeListener(this);
	private EmiCallApplication app;
	/**
	 * Passes an empty column mapping and flags 0 to SimpleCursorAdapter, so the superclass maps no
	 * columns and registers no content observer. Every visible field is set by getView and the
	 * bind methods it calls.
	 */
	public MessageAdapter(Context context, Cursor cursor) {
		super(context, R.layout.message_detail_txt_self, cursor,
				new String[] {}, new int[] {}, 0);
		this.context=context;
		mInflater = LayoutInflater.from(context);
		itemView = new HashMap<String,FileItem>();
		dm = new DisplayMetrics();
		// getDisplayMetrics returns the resources' own metrics object, which replaces the instance
		// created on the line above.
		dm = context.getResources().getDisplayMetrics();
		esnLocal=(new PreferenceStore(context)).getString("ep_id", "");
		// Application object. resendMessage2 reads its receipt-state flag and manualSendReceipt
		// checks it for an active SIP connection.
		app = (EmiCallApplication) context.getApplicationContext();
	}

	/**
	 * Must be called before manualSendReceipt, which builds the receipt content URI from this id.
	 */
	public void setGid(String gid) {
		mGid = gid;
	}

	private ReceiptSender mReceiptSendListener;

	/**
	 * manualSendReceipt passes the built receipt XML to this listener without a null check, so it
	 * must be set before any receipt is sent manually.
	 */
	public void setReceiptSendListener(ReceiptSender listener) {
		mReceiptSendListener = listener;
	}

	/**
	 * Puts each row into one of 24 view types, 0 to 23, so ListView hands back only recycled views
	 * of the same kind; own rows and others' rows get separate numbers. The side is decided by the
	 * sender column alone. Example: a text row from another user at position 0 of 10 rows reads
	 * cursor row 9 and returns 16; the same row from the user returns 12.
	 */
	@Override
	public int getItemViewType(int position) {
		Cursor cursor = getCursor();

		// Same reversed mapping as getView: position 0 reads the last cursor row, so the newest
		// rows appear at the top.
		cursor.moveToPosition(cursor.getCount() - 1 - position);

		String senderInfo = cursor.getString(cursor
				.getColumnIndex("sender"));

		String mime_type = cursor
				.getString(cursor
						.getColumnIndex("mime_type"));

		if ("SELF".equalsIgnoreCase(senderInfo)) {
			// Plain text and pidf share type 12. Each later test returns on its first match, so
			// the order of these checks decides the type when a mime type fits more than one of
			// them.
			if (mime_type.equals(GroupXmlUtils.TEXT_MIME_TYPE)
					|| mime_type.equals(GroupXmlUtils.pidfContentType))
				return 12;
			else if (GroupXmlUtils.isWebviewPlainType(mime_type)) {
				return 0;
			} else if (GroupXmlUtils.isGpsPlainType(mime_type)) {
				return 1;
			} else if (GroupXmlUtils.isNotifyPlainType(mime_type)) {
				return 10;
			} else if (GroupXmlUtils.isDocumentType(mime_type)) {
				return 11;
			}else if(GroupXmlUtils.isExcelJsonType(mime_type))
			{
				return 18;
			}
			else if (GroupXmlUtils.isOvType(mime_type)) {
				return 2;
			} else if (GroupXmlUtils.isNotifyTipsType(mime_type)) {
				return 3;
			}else if(GroupXmlUtils.isExcelTipsType(mime_type))
			{
				return 19;
			}
			else if (GroupXmlUtils.isVideoChatJsonType(mime_type))//多方视频，自己发出的
			{
				return 21;
			}
			else {
				// Own rows with any other mime type, including files, images and voice, share type
				// 4.
				return 4;
			}
		} else {
			if (mime_type.equals(GroupXmlUtils.TEXT_MIME_TYPE)
					|| mime_type.equals(GroupXmlUtils.pidfContentType))
				return 16;
			else if (GroupXmlUtils.isOvType(mime_type)) {
				return 7;
			} else if (GroupXmlUtils.isNotifyTipsType(mime_type)) {
				return 8;
			}else if(GroupXmlUtils.isExcelTipsType(mime_type))
			{
				return 20;
			}
			else if (GroupXmlUtils.isVideoChatJsonType(mime_type))//多方视频，别人发出的
			{
				return 22;
			}			
			else if (GroupXmlUtils.isWebviewPlainType(mime_type)) {
				return 5;
			} else if (GroupXmlUtils.isGpsPlainType(mime_type)) {
				return 6;
			} else if (GroupXmlUtils.isNotifyPlainType(mime_type)) {
				return 13;
			} else if (GroupXmlUtils.isDocumentType(mime_type)) {
				return 14;
			} else if (GroupXmlUtils.isCheckinJsonType(mime_type)) {
				return 15;
			} else if(GroupXmlUtils.isExcelJsonType(mime_type))
			{
				return 17;
			}
			else if (GroupXmlUtils.isAttendanceJsonType(mime_type)) {
				return 23;
			}
			else {
				// Others' rows with any other mime type, such as received files, images and voice,
				// fall into type 9.
				return 9;
			}
		}
	}

	/**
	 * Must stay above the largest value getItemViewType returns, which is 23. Adding a type means
	 * raising this count, or ListView will reject the new value.
	 */
	@Override
	public int getViewTypeCount() {
		return 24;
	}

	/**
	 * A null cursor, for example before one has been given to the adapter, yields an empty list
	 * instead of an exception.
	 */
	@Override
	public int getCount() {
		Cursor cursor = getCursor();
		if (cursor == null) {
			return 0;
		}
		return cursor.getCount();
	}

	/**
	 * Position of the row that getView is binding. isNotShowDate reads it to find the row shown
	 * above and then sets it back to 0, so within one binding only the first date check compares
	 * anything.
	 */
	private int counter = 0;

	/**
	 * base view holder
	 * 
	 */
	public abstract class BaseViewHolder {
		/**
		 * True for rows shown as the user's own. Own and other layouts differ, so a holder built
		 * for the other side is never reused.
		 */
		public boolean self = true;

		BaseViewHolder() {
		}
	}

	/**
	 * Views of a text or notice bubble. durationText holds the read receipt, logo holds the sender
	 * name line shown in groups, and name holds the avatar initials.
	 */
	final class ChatViewHolder extends BaseViewHolder {
		public TextView name;
		public TextView bodyText;
		public ImageView avatar;
		public TextView date;

		public TextView contentText;
		public TextView logo;
		public ProgressBar progressBar;

		public TextView durationText;

		/**
		 * Undoes per-row changes before a recycled view is bound again. Bind methods hide the date
		 * when the previous message is close in time, and they show the status marker only for
		 * failed sends.
		 */
		public final void reset() {
			date.setVisibility(View.VISIBLE);
			date.setText("");
			if (contentText != null) {
				contentText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Views of a centered tip row: contentText holds the tip text and body holds the date line
	 * under it.
	 */
	private final class TextMessageHolder extends BaseViewHolder {

		public TextView contentText;
		public TextView body;

		/**
		 * Makes the date line visible again, because the previous binding may have hidden it.
		 */
		public final void reset() {
			body.setVisibility(View.VISIBLE);
			body.setText("");
		}
	}

	/**
	 * Views of a spreadsheet tip row, laid out like TextMessageHolder but also carrying the failed
	 * flag.
	 */
	final class ExcelTipViewHolder extends BaseViewHolder {

		/**
		 * getView sets this to true for own rows and false for others. textMessageExcelTips shows
		 * the red failure text only when it is true and the row type is 5.
		 */
		public boolean failed;

		public TextView contentText;
		public TextView body;

		public final void reset() {
			body.setVisibility(View.VISIBLE);
			body.setText("");
		}
	}

	/**
	 * addressText carries the location bubble, contentText the resend marker, receiptText the read
	 * receipt, and avatarText or nameText the initials, depending on the side.
	 */
	final class GpsHolder extends BaseViewHolder {
		public TextView nameText;
		public ImageView avatar;
		public TextView date;
		public RelativeLayout container;
		public TextView contentText;
		public TextView addressText;
		public TextView avatarText;
		
		public TextView receiptText;

		/**
		 * Shows the date again and hides the address bubble; GPSSelf and GPSOther make it visible
		 * again when they bind.
		 */
		public final void reset() {
			date.setVisibility(View.VISIBLE);
			date.setText("");
			if (addressText != null) {
				addressText.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Views of a spreadsheet message: tableNameText shows the table name, durationText the
	 * receipt, statusText the failure marker and progressBar the sending state.
	 */
	final class ExcelHolder extends BaseViewHolder {
		public TextView nameText;
		public ImageView avatar;
		public TextView dateText;
		public RelativeLayout container;
		public TextView statusText;
		public ProgressBar progressBar;
		public TextView avatarText;

		public TextView tableNameText;

		public TextView durationText;

		public final void reset() {
			dateText.setVisibility(View.VISIBLE);
			dateText.setText("");
			if (statusText != null) {
				statusText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Views of a shared-link card: contentText is the date line, nameText holds the initials, and
	 * linkImage holds the thumbnail.
	 */
	private final class WebViewHolder extends BaseViewHolder {
		public TextView titleText;
		public TextView nameText;
		public ImageView avatar;
		public TextView content;
		public LinearLayout container;
		public TextView contentText;
		public TextView avatarText;
		public ImageView linkImage;

		/**
		 * Restores the date line, which WebViewSelf may have made INVISIBLE and WebViewOther may
		 * have made GONE.
		 */
		public final void reset() {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText("");
		}
	}
	

	/**
	 * Views of a video invitation: contentText is the date line, contentText2 the invitation
	 * sentence, and statusText the status marker.
	 */
	private final class VideoMeetingHolder extends BaseViewHolder {
		public TextView name;
		public ImageView avatar;
		public TextView contentText;
		public RelativeLayout container;
		public TextView contentText2;
		public TextView statusText;
		public TextView avatarText;
		public final void reset() {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText("");
			if (statusText != null) {
				statusText.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Views of a check-in card: contentText is the relative date above the card, dateText the time
	 * inside it, and info the remark.
	 */
	private final class CheckinHolder extends BaseViewHolder{
		private TextView contentText;
		private RoundImageView avatar;
		private TextView initialText;
		private TextView nameText;
		private TextView info;
		private TextView addressText;
		private TextView customerText;
		private TextView dateText;
		private RelativeLayout container;
		public final void reset() {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText("");
		}
		
	}
	
	/**
	 * Views of an attendance card: badgeText is the name line, sizeView the work-state label,
	 * bodyView the Wi-Fi name and content the status line.
	 */
	private final class AttendanceHolder extends BaseViewHolder{
		
		private TextView contentText;
		private RoundImageView avatar;
		private TextView initialText;
		private TextView badgeText;
		private TextView content;
		private TextView sizeView;
		private TextView address;
		private TextView bodyView;
		public final void reset() {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText("");
		}
	}
	
	/**
	 * Views of a file or media message: durationText shows the avatar initials, durationText2 the
	 * read receipt, statusText the failure marker, and play the video overlay.
	 */
	public final class FileHolder extends BaseViewHolder {
		public TextView nameText;
		public ImageView avatar;
		public ProgressImageView progressImage;
		public TextView statusText;
		public TextView desc;
		public TextView dateText;
		public ImageView play;
		public TextView durationText;
		public TextView durationText2;

		/**
		 * Local path taken from the body column; fileTransSelf sets it.
		 */
		public String filePath = null;
		/**
		 * Cursor row index of the bound message, computed by getView as count - position - 1.
		 */
		public int itemType;

		public final void reset() {
			dateText.setVisibility(View.VISIBLE);
			dateText.setText("");
			if (statusText != null) {
				statusText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Views of a voice message: content shows the sound-wave image or animation, logo the read
	 * receipt, contentText the failure marker, and durationText the seconds.
	 */
	public final class AudioViewHolder extends BaseViewHolder {
		public TextView nameText;
		public ImageView avatar;
		public RelativeLayout container;
		public ImageView content;
		public TextView dateText;
		public TextView contentText;
		public TextView logo;
		public ProgressBar progressBar;
		public TextView hintText;
		public TextView durationText;
		public TextView initialsText;

		public final void reset() {
			dateText.setVisibility(View.VISIBLE);
			dateText.setText("");
			if (contentText != null) {
				contentText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Views of a document message: actionIcon is the failure or action marker, durationText the
	 * read receipt, sizeText the formatted size, and content the file name.
	 */
	public final class DocHolder extends BaseViewHolder {
		public TextView name;
		public ImageView avatar;
		public ProgressImageView progressImage;

		public TextView content;
		public TextView sizeText;
		public TextView dateText;
		public TextView initialsText;
		public TextView actionIcon;
		public RelativeLayout container;

		public TextView durationText;
		/**
		 * Cursor row index of the bound message, computed by getView the same way as
		 * FileHolder.itemType.
		 */
		public int downloadState;

		public String filePath;

		public final void reset() {
			dateText.setVisibility(View.VISIBLE);
			dateText.setText("");
		}
	}

	/**
	 * Reads the row at count-1-position and decides whether it is the user's own: sender SELF, or
	 * a check-in or attendance whose number belongs to the current user. For each mime type it
	 * then reuses or inflates the matching layout and calls the bind method. File, document and
	 * voice rows also call updateStatus and putItem, so itemView ties the message key to this
	 * holder. Example: position 2 of 10 rows binds cursor row 7.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		Cursor cur = this.getCursor();
		// Stored before any bind method runs, because isNotShowDate needs the position to find the
		// row above.
		counter = position;
		// rows are shown in reverse cursor order
		cur.moveToPosition(cur.getCount() - 1 - position);
		String sender = cur.getString(cur
				.getColumnIndex("sender"));
		String mime_type = cur.getString(cur
				.getColumnIndex("mime_type"));
		// The contact column is the key under which itemView keeps this row's transfer or playback
		// state.
		String contact = cur.getString(cur
				.getColumnIndex("contact"));
		String body = cur.getString(cur.getColumnIndex("body"));
		int read = cur.getInt(cur.getColumnIndex("read"));

		ChatViewHolder chatViewHolder;
		VideoMeetingHolder videoMeetingHolder;
		GpsHolder gpsHolder;
		WebViewHolder webViewHolder;

		CheckinHolder checkinHolder;
		AttendanceHolder attendanceHolder;

		FileHolder fileHolder;
		AudioViewHolder voiceViewHolder;
		DocHolder docViewHolder;
		TextMessageHolder textTipHolder;
		ExcelTipViewHolder excelTipHolder;
		ExcelHolder excelTableHolder;

		BaseViewHolder bh;

		// check-in and attendance messages of the current user are shown as own messages
		boolean isCheckin = false;
		// Only check-in and attendance JSON bodies carry a number to compare with the logged-in
		// user; other rows keep isCheckin false.
		if (GroupXmlUtils.isCheckinJsonType(mime_type)||GroupXmlUtils.isAttendanceJsonType(mime_type)) {
			String number = GroupXmlUtils.parseCheckinMsg(body).number;
			isCheckin = UserSession.getInstance().isSameUser(number, UserSession.getInstance().getCurrentContact());
		}

		// This branch binds rows shown as the user's own. The else branch further down mirrors
		// each case with other-side layouts and requires holder.self to be false.
		if (("SELF".equalsIgnoreCase(sender)) || isCheckin) {

			if (GroupXmlUtils.isPlainTextType(mime_type)
					|| GroupXmlUtils.isPidfType(mime_type)) {
				bh = null;
				// convertView may hold any kind of row; its tag decides whether it can be reused
				// here.
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				// A new view is inflated when there is nothing to recycle, when the recycled
				// holder is of another class, or when it was built for the other side.
				if ((null == convertView)
						|| (!(bh instanceof ChatViewHolder))
						|| (!bh.self)) {
					convertView = mInflater.inflate(
							R.layout.message_detail_txt_self, null);

					chatViewHolder = new ChatViewHolder();
					chatViewHolder.avatar = (ImageView) convertView
							.findViewById(R.id.img_image);
					chatViewHolder.name = (TextView) convertView
							.findViewById(R.id.txt_name);
					chatViewHolder.bodyText = (TextView) convertView
							.findViewById(R.id.txt_context);
					chatViewHolder.durationText = (TextView) convertView
							.findViewById(R.id.tv_receipt);
					// Listeners that do not depend on the row are attached once, when the view is
					// inflated. Row-dependent listeners are attached again by the bind method on
					// every call.
					chatViewHolder.bodyText
							.setOnLongClickListener(new PositionLongClickListener(
									this));
					chatViewHolder.contentText = (TextView) convertView
							.findViewById(R.id.txt_status);
					chatViewHolder.progressBar = (ProgressBar) convertView
							.findViewById(R.id.pb_progress_status);
					chatViewHolder.date = (TextView) convertView
							.findViewById(R.id.txt_date);
					chatViewHolder.logo = (TextView) convertView
							.findViewById(R.id.tv_logo_name);
					// Hidden here; textMessageSelf makes it visible again to hold the initials
					// when the user has no photo.
					chatViewHolder.name.setVisibility(View.GONE);

					convertView.setTag(chatViewHolder);

				} else {
					chatViewHolder = (ChatViewHolder) bh;
					// A recycled holder first gets its date and status marker restored before the
					// new row is bound.
					chatViewHolder.reset();
				}
				chatViewHolder.self = true;
				// Binds text, avatar, date, clickable links, emoji images and send state from the
				// current cursor row.
				this.textMessageSelf(chatViewHolder, cur);
			} else if (GroupXmlUtils.isNotifyPlainType(mime_type)) {
				
				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}		

				if ((null == convertView)
						|| (!(bh instanceof ChatViewHolder))
						|| (!bh.self)) {
					convertView = mInflater.inflate(
							R.layout.message_detail_notice_self, null);

					chatViewHolder = new ChatViewHolder();

					chatViewHolder.avatar = (ImageView) convertView
							.findViewById(R.id.img_image);
					chatViewHolder.name = (TextView) convertView
							.findViewById(R.id.txt_name);
					chatViewHolder.bodyText = (TextView) convertView
							.findViewById(R.id.txt_context);
					chatViewHolder.durationText = (TextView) convertView
							.findViewById(R.id.tv_receipt);
					chatViewHolder.bodyText
							.setOnLongClickListener(new PositionLongClickListener(
									this));
					chatViewHolder.contentText = (TextView) convertView
							.findViewById(R.id.txt_status);
					chatViewHolder.progressBar = (ProgressBar) convertView
							.findViewById(R.id.pb_progress_status);
					chatViewHolder.date = (TextView) convertView
							.findViewById(R.id.txt_date);
					chatViewHolder.logo = (TextView) convertView
							.findViewById(R.id.tv_logo_name);			
					
					chatViewHolder.name.setVisibility(View.GONE);

					convertView.setTag(chatViewHolder);

				} else {
					chatViewHolder = (ChatViewHolder) bh;
					chatViewHolder.reset();
				}
				chatViewHolder.self = true;
				this.textMessageSelf(chatViewHolder, cur);
			}

			else if (GroupXmlUtils.isGpsPlainType(mime_type)) {

				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				if ((null == convertView)
						|| (!(bh instanceof GpsHolder))
						|| (!bh.self)) {
					// The same self text layout as plain messages, but it is told apart on reuse
					// because the tag is a GpsHolder.
					convertView = mInflater.inflate(
							R.layout.message_detail_txt_self, null);
					gpsHolder = new GpsHolder();

					gpsHolder.avatar = (ImageView) convertView
							.findViewById(R.id.img_image);
					gpsHolder.nameText = (TextView) convertView
							.findViewById(R.id.txt_name);
					gpsHolder.contentText = (TextView) convertView
							.findViewById(R.id.txt_context);
					gpsHolder.receiptText = (TextView) convertView
							.findViewById(R.id.tv_receipt);
					
					gpsHolder.contentText
							.setOnLongClickListener(new PositionBroadcastLongClickListener(
									this));
					gpsHolder.container = (RelativeLayout) convertView
							.findViewById(R.id.rl_context);

					gpsHolder.addressText = (TextView) convertView
							.findViewById(R.id.txt_status);

					gpsHolder.date = (TextView) convertView
							.findViewById(R.id.txt_date);

					gpsHolder.avatarText = (TextView) convertView
							.findViewById(R.id.tv_logo_name);
					gpsHolder.nameText.setVisibility(View.GONE);
					

					convertView.setTag(gpsHolder);
				} else {
					gpsHolder = (GpsHolder) bh;
					gpsHolder.reset();
				}
				gpsHolder.self = true;
				this.GPSSelf(gpsHolder, cur, convertView);

			} else if (GroupXmlUtils.isVideoChatJsonType(mime_type)) {
				Logger.info("MessageAdapter", "SERVER_MIME_TYPE_VIDEO_MEETING SELF");
				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				if ((null == convertView)
						|| (!(bh instanceof VideoMeetingHolder))
						|| (!bh.self)) {
					convertView = mInflater.inflate(
							R.layout.message_detail_video_meeting_self, null);
					// The invitation sentence goes into contentText2; the name line is hidden for
					// own rows.
					videoMeetingHolder = new VideoMeetingHolder();

					videoMeetingHolder.avatar = (ImageView) convertView
							.findViewById(R.id.img_image);
					videoMeetingHolder.name = (TextView) convertView
							.findViewById(R.id.txt_name);
					videoMeetingHolder.contentText2 = (TextView) convertView
							.findViewById(R.id.tv_video_meeting_name);
					videoMeetingHolder.container = (RelativeLayout) convertView
							.findViewById(R.id.rl_video_meeting_content);
					videoMeetingHolder.container
							.setOnLongClickListener(new PositionLongClickListener(
									this));

					videoMeetingHolder.statusText = (TextView) convertView
							.findViewById(R.id.txt_status);
					videoMeetingHolder.contentText = (TextView) convertView
							.findViewById(R.id.txt_date);
					videoMeetingHolder.avatarText = (TextView) convertView
							.findViewById(R.id.tv_logo_name);
					videoMeetingHolder.name.setVisibility(View.GONE);

					convertView.setTag(videoMeetingHolder);
				} else {
					videoMeetingHolder = (VideoMeetingHolder) bh;
					videoMeetingHolder.reset();
				}
				videoMeetingHolder.self = true;
				this.VideoMeetingSelf(videoMeetingHolder, cur, convertView);

			} else if (GroupXmlUtils.isExcelJsonType(mime_type)) {
				Logger.info("MessageAdapter", "SERVER_MIME_TYPE_EXCEL SELF");
				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				if ((null == convertView)
						|| (!(bh instanceof ExcelHolder))
						|| (!bh.self)) {
					convertView = mInflater.inflate(
							R.layout.message_detail_excel_self, null);

					// The spreadsheet layout has its own failure marker and progress bar, which
					// ExcelSelf toggles from the row type.
					excelTableHolder = new ExcelHolder();

					excelTableHolder.avatar = (ImageView) convertView
							.findViewById(R.id.img_image);
					excelTableHolder.nameText = (TextView) convertView
							.findViewById(R.id.txt_name);

					excelTableHolder.tableNameText = (TextView) convertView
							.findViewById(R.id.tv_excel_name);

					excelTableHolder.container = (RelativeLayout) convertView
							.findViewById(R.id.rl_excel_content);

					excelTableHolder.durationText = (TextView) convertView
							.findViewById(R.id.tv_receipt);

					excelTableHolder.container
							.setOnLongClickListener(new PositionLongClickListener(
									this));

					excelTableHolder.statusText = (TextView) convertView
							.findViewById(R.id.txt_status);
					excelTableHolder.progressBar = (ProgressBar) convertView
							.findViewById(R.id.pb_progress_status);
					excelTableHolder.dateText = (TextView) convertView
							.findViewById(R.id.txt_date);
					excelTableHolder.avatarText = (TextView) convertView
							.findViewById(R.id.tv_logo_name);
					excelTableHolder.nameText.setVisibility(View.GONE);

					convertView.setTag(excelTableHolder);
				} else {
					excelTableHolder = (ExcelHolder) bh;
					excelTableHolder.reset();
				}
				excelTableHolder.self = true;
				// The view is passed along but ExcelSelf does not use it for layout.
				this.ExcelSelf(excelTableHolder, cur, convertView);
			} else if (GroupXmlUtils.isWebviewPlainType(mime_type)) {
				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				if ((null == convertView)
						|| (!(bh instanceof WebViewHolder))
						|| (!bh.self)) {
					convertView = mInflater.inflate(
							R.layout.message_detail_webview_self, null);

					webViewHolder = new WebViewHolder();

					webViewHolder.avatar = (ImageView) convertView
							.findViewById(R.id.img_image);
					webViewHolder.titleText = (TextView) convertView
							.findViewById(R.id.txt_title);
					webViewHolder.content = (TextView) convertView
							.findViewById(R.id.txt_content);
					webViewHolder.container = (LinearLayout) convertView
							.findViewById(R.id.ll_content);
					webViewHolder.container
							.setOnLongClickListener(new PositionLongClickListener(
									this));
					webViewHolder.contentText = (TextView) convertView
							.findViewById(R.id.txt_date);
					webViewHolder.linkImage = (ImageView) convertView
							.findViewById(R.id.im_content);
					webViewHolder.nameText = (TextView) convertView
							.findViewById(R.id.txt_name);
					webViewHolder.avatarText = (TextView) convertView
							.findViewById(R.id.tv_logo_name);
							
					webViewHolder.nameText.setVisibility(View.GONE);
					

					convertView.setTag(webViewHolder);
				} else {
					webViewHolder = (WebViewHolder) bh;
					webViewHolder.reset();
				}
				webViewHolder.self = true;
				this.WebViewSelf(webViewHolder, cur);
			} else if (GroupXmlUtils.isCheckinJsonType(mime_type)) {
				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				if ((null == convertView)
						|| (!(bh instanceof CheckinHolder))
						|| (!bh.self)) {
					convertView = mInflater.inflate(
							R.layout.outside_check_in_group_lv_item_self, null);

					// The check-in card has separate views for remark, address, customer and time;
					// checkinSelf fills all of them.
					checkinHolder = new CheckinHolder();
					checkinHolder.contentText = (TextView) convertView
							.findViewById(R.id.txt_date);
					checkinHolder.avatar = (RoundImageView) convertView
							.findViewById(R.id.img_image);
					checkinHolder.initialText = (TextView) convertView
							.findViewById(R.id.tv_logo_name);
					checkinHolder.nameText = (TextView) convertView
							.findViewById(R.id.txt_name);
					checkinHolder.info = (TextView) convertView
							.findViewById(R.id.tv_outside_check_in_info);
					checkinHolder.addressText = (TextView) convertView
							.findViewById(R.id.tv_outside_check_in_group_address);
					checkinHolder.customerText = (TextView) convertView
							.findViewById(R.id.tv_outsidee_check_in_group_customer);
					checkinHolder.dateText = (TextView) convertView
							.findViewById(R.id.tv_outside_check_in_group_time);
					checkinHolder.container = (RelativeLayout) convertView
							.findViewById(R.id.rl_context);
					checkinHolder.container
							.setOnLongClickListener(new PositionLongClickListener(
									this));

					convertView.setTag(checkinHolder);
				} else {
					checkinHolder = (CheckinHolder) bh;
					checkinHolder.reset();
				}
				checkinHolder.self = true;
				this.checkinSelf(checkinHolder, cur);
			}else if(GroupXmlUtils.isAttendanceJsonType(mime_type)){
				bh = null;
				if (null != convertView) {
					 bh = (BaseViewHolder) convertView.getTag();
				}
				if ((null == convertView)
						|| (!(bh instanceof AttendanceHolder))
						|| (!bh.self)) {
					convertView = mInflater.inflate(
							R.layout.attendance_group_item_self, null);

					// Attendance cards reuse txt_name as a badge view that attendanceSelf hides.
					attendanceHolder = new AttendanceHolder();
					attendanceHolder.contentText = (TextView) convertView
							.findViewById(R.id.txt_date);
					attendanceHolder.avatar = (RoundImageView) convertView
							.findViewById(R.id.img_image);
					attendanceHolder.initialText = (TextView) convertView
							.findViewById(R.id.tv_logo_name);
					attendanceHolder.badgeText = (TextView) convertView
							.findViewById(R.id.txt_name);
					attendanceHolder.content = (TextView) convertView
							.findViewById(R.id.tv_content);
					attendanceHolder.sizeView = (TextView) convertView
							.findViewById(R.id.tv_state);
					attendanceHolder.address = (TextView) convertView
							.findViewById(R.id.tv_address);
					attendanceHolder.bodyView = (TextView) convertView
							.findViewById(R.id.tv_wifi);

					convertView.setTag(attendanceHolder);
				} else {
					attendanceHolder = (AttendanceHolder) bh;
					attendanceHolder.reset();
				}
				attendanceHolder.self = true;
				this.attendanceSelf(attendanceHolder, cur);
			}
			else if (mime_type.equals(GroupXmlUtils.OV_TYPE)) { // voice type

				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				if ((null == convertView)
						|| (!(bh instanceof AudioViewHolder))
						|| (!bh.self)) {
					convertView = mInflater.inflate(
							R.layout.message_detail_voice_self, null);

					voiceViewHolder = new AudioViewHolder();
					voiceViewHolder.avatar = (ImageView) convertView
							.findViewById(R.id.img_image);
					voiceViewHolder.container = (RelativeLayout) convertView
							.findViewById(R.id.rl_context);
					voiceViewHolder.logo = (TextView) convertView
							.findViewById(R.id.tv_receipt);
					voiceViewHolder.container
							.setOnLongClickListener(new ListPositionLongClickListener(
									this));
					voiceViewHolder.contentText = (TextView) convertView
							.findViewById(R.id.txt_status);
					voiceViewHolder.progressBar = (ProgressBar) convertView
							.findViewById(R.id.pb_progress_status);
					voiceViewHolder.content = (ImageView) convertView
							.findViewById(R.id.img_context);
					voiceViewHolder.nameText = (TextView) convertView
							.findViewById(R.id.txt_name);
					voiceViewHolder.durationText = (TextView) convertView
							.findViewById(R.id.txt_voice_file_duration);
					voiceViewHolder.hintText = (TextView) convertView
							.findViewById(R.id.txt_desc);
					voiceViewHolder.dateText = (TextView) convertView
							.findViewById(R.id.txt_date);
					voiceViewHolder.initialsText = (TextView) convertView
							.findViewById(R.id.tv_logo_name);
					voiceViewHolder.nameText.setVisibility(View.GONE);
					
					convertView.setTag(voiceViewHolder);

				} else {
					voiceViewHolder = (AudioViewHolder) bh;
					voiceViewHolder.reset();
				}
				voiceViewHolder.self = true;
				// voiceMessageSelf must run before updateStatus, because updateStatus reads the
				// duration text it sets to choose the animation size.
				this.voiceMessageSelf(voiceViewHolder, cur);

				// read is passed as the state and 0 as the progress. With progress 0, the early
				// return in updateStatus cannot apply, and true selects the send-side animations.
				this.updateStatus(context, voiceViewHolder, contact, body,
						mime_type, read, 0, true);
				// Ties the message key to this holder and drops any key the recycled holder served
				// before.
				this.putItem(contact, voiceViewHolder);

			} 
			else if (mime_type.equals(GroupXmlUtils.EXCEL_TIPS_TYPE)) {
				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				if ((null == convertView)
						|| (!(bh instanceof ExcelTipViewHolder))
						|| (!bh.self)) {
					// Own and others' spreadsheet tips share one layout; only the failed flag
					// differs.
					convertView = mInflater.inflate(
							R.layout.message_detail_txt_other_tips, null);
					excelTipHolder = new ExcelTipViewHolder();
					excelTipHolder.contentText = (TextView) convertView
							.findViewById(R.id.txt_tips);
					excelTipHolder.body = (TextView) convertView
							.findViewById(R.id.txt_date);

					convertView.setTag(excelTipHolder);

				} else {
					excelTipHolder = (ExcelTipViewHolder) bh;
					excelTipHolder.reset();
				}
				// Marks the row as own, so a failed send (type 5) is shown as the red failure
				// text.
				excelTipHolder.failed = true;
				this.textMessageExcelTips(excelTipHolder, cur);

			}

			else if (mime_type.equals(GroupXmlUtils.notifyTipsType)) {
				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				if ((null == convertView)
						|| (!(bh instanceof TextMessageHolder))
						|| (!bh.self)) {
					// Notify tips use the shared tip layout for both sides.
					convertView = mInflater.inflate(
							R.layout.message_detail_txt_other_tips, null);
					textTipHolder = new TextMessageHolder();
					textTipHolder.contentText = (TextView) convertView
							.findViewById(R.id.txt_tips);
					textTipHolder.body = (TextView) convertView
							.findViewById(R.id.txt_date);
					convertView.setTag(textTipHolder);

				} else {
					textTipHolder = (TextMessageHolder) bh;
					textTipHolder.reset();
				}
				textTipHolder.self = true;
				this.textMessageTips(textTipHolder, cur);

			}

			else if (mime_type.equals(GroupXmlUtils.DOCUMENT_MIME_TYPE)) {
				String progress = null;
				Logger.info("MessageAdapter", "getView():Upload Part, progress:" + progress
						+ ", name:" + contact);

				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				// Reuse path: the action icon is hidden and updateStatus runs once for the new
				// row's key, with state 0 and progress 1, before the row is bound.
				if ((null != convertView)
						&& (bh instanceof DocHolder)
						&& (bh.self)) {
					docViewHolder = (DocHolder) convertView.getTag();
					docViewHolder.actionIcon.setVisibility(View.GONE);
					docViewHolder.reset();
					this.updateStatus(context, docViewHolder, contact, body,
							mime_type, 0, 1, true);
				} else {
					convertView = mInflater.inflate(
							R.layout.message_detail_doc_self, null);
					docViewHolder = new DocHolder();
					docViewHolder.avatar = (ImageView) convertView
							.findViewById(R.id.img_image);
					docViewHolder.content = (TextView) convertView
							.findViewById(R.id.txt_content);
					docViewHolder.sizeText = (TextView) convertView
							.findViewById(R.id.txt_size);
					docViewHolder.progressImage = (ProgressImageView) convertView
							.findViewById(R.id.img_content);
					docViewHolder.durationText = (TextView) convertView
							.findViewById(R.id.tv_receipt);
					docViewHolder.container = (RelativeLayout) convertView
							.findViewById(R.id.rl_content);
					docViewHolder.container
							.setOnLongClickListener(new ItemPositionLongClickListener(
									this));
					docViewHolder.actionIcon = (TextView) convertView
							.findViewById(R.id.txt_status);
					docViewHolder.name = (TextView) convertView
							.findViewById(R.id.txt_name);
					docViewHolder.dateText = (TextView) convertView
							.findViewById(R.id.txt_date);
					docViewHolder.initialsText = (TextView) convertView
							.findViewById(R.id.tv_logo_name);
					docViewHolder.name.setVisibility(View.GONE);
					convertView.setTag(docViewHolder);
				}
				docViewHolder.self = true;
				// docTransSelf sets the tap and resend listeners and the receipt; updateStatus
				// then applies the tracked transfer progress.
				this.docTransSelf(docViewHolder, cur);
				// Second status pass after binding, because docTransSelf has just set the progress
				// image to 100 and updateStatus may lower it again for a running transfer.
				this.updateStatus(context, docViewHolder, contact, body,
						mime_type, read, 0, true);

				// Stores the cursor row index: position 2 of 10 rows gives 7.
				docViewHolder.downloadState = (cur.getCount() - position - 1);

				// Runs after updateStatus, so an entry created there is rebound to this holder and
				// any stale key for the holder is removed.
				this.putItem(contact, docViewHolder);

			} else {
				// Every remaining mime type is treated as a file or media transfer.
				String progress = null;
				Logger.info("MessageAdapter", "getView():Upload Part, progress:" + progress
						+ ", name:" + contact);

				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				if ((null == convertView)
						|| (!(bh instanceof FileHolder))
						|| (!bh.self)) {

					convertView = mInflater.inflate(
							R.layout.message_detail_file_self, null);
					fileHolder = new FileHolder();
					fileHolder.avatar = (ImageView) convertView
							.findViewById(R.id.img_image);
					fileHolder.play = (ImageView) convertView
							.findViewById(R.id.img_play);
					fileHolder.durationText2 = (TextView) convertView
							.findViewById(R.id.tv_receipt);
					fileHolder.progressImage = (ProgressImageView) convertView
							.findViewById(R.id.img_context);
					fileHolder.progressImage
							.setOnLongClickListener(new PositionLongClickListener(
									this));
					fileHolder.statusText = (TextView) convertView
							.findViewById(R.id.txt_status);
					fileHolder.desc = (TextView) convertView
							.findViewById(R.id.txt_file_self_desc);
					fileHolder.nameText = (TextView) convertView
							.findViewById(R.id.txt_name);
					fileHolder.dateText = (TextView) convertView
							.findViewById(R.id.txt_date);
					fileHolder.durationText = (TextView) convertView
							.findViewById(R.id.tv_logo_name);
					fileHolder.nameText.setVisibility(View.GONE);
					convertView.setTag(fileHolder);
				} else {
					fileHolder = (FileHolder) bh;
					fileHolder.statusText.setVisibility(View.GONE);
					fileHolder.reset();
					// As in the document branch, a reused holder gets a first status pass for the
					// new key before it is bound.
					this.updateStatus(context, fileHolder, contact, body,
							mime_type, 0, 1, true);
				}

				fileHolder.self = true;
				this.fileTransSelf(fileHolder, cur);
				// The pass after fileTransSelf restores upload or download progress over the full
				// progress image that fileTransSelf draws.
				this.updateStatus(context, fileHolder, contact, body,
						mime_type, read, 0, true);
				// Cursor row index of this message, the same count - position - 1 value that
				// documents use.
				fileHolder.itemType = (cur.getCount() - position - 1);
				this.putItem(contact, fileHolder);
			}
		} else {
			// Rows from other users, including check-ins and attendance records of other people.
			if (GroupXmlUtils.isPlainTextType(mime_type)
					|| GroupXmlUtils.isPidfType(mime_type)) {
				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				// Mirror of the own-side test: a recycled holder built for own rows is not reused
				// here.
				if ((null == convertView)
						|| (!(bh instanceof ChatViewHolder))
						|| (bh.self)) {
					convertView = mInflater.inflate(
							R.layout.message_detail_txt_other, null);

					chatViewHolder = new ChatViewHolder();

					chatViewHolder.avatar = (ImageView) convertView
							.findViewById(R.id.img_image);
					chatViewHolder.name = (TextView) convertView
							.findViewById(R.id.txt_name);
					chatViewHolder.bodyText = (TextView) convertView
							.findViewById(R.id.txt_context);

					chatViewHolder.bodyText
							.setOnLongClickListener(new PositionLongClickListener(
									this));
					chatViewHolder.contentText = (TextView) convertView
							.findViewById(R.id.txt_status);
					chatViewHolder.date = (TextView) convertView
							.findViewById(R.id.txt_date);
					chatViewHolder.logo = (TextView) convertView
							.findViewById(R.id.tv_logo_name);					

					chatViewHolder.name.setVisibility(View.GONE);
					convertView.setTag(chatViewHolder);
				} else {
					chatViewHolder = (ChatViewHolder) bh;
					chatViewHolder.reset();
				}
				chatViewHolder.self = false;
				// textMessageOther resolves the real sender, picks a special avatar for broadcast
				// senders, and builds links and emoji images.
				this.textMessageOther(chatViewHolder, cur);
			} else if (GroupXmlUtils.isNotifyPlainType(mime_type)) {
				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				if ((null == convertView)
						|| (!(bh instanceof ChatViewHolder))
						|| (bh.self)) {
					convertView = mInflater.inflate(
							R.layout.message_detail_notice_other, null);

					chatViewHolder = new ChatViewHolder();

					chatViewHolder.avatar = (ImageView) convertView
							.findViewById(R.id.img_image);
					chatViewHolder.name = (TextView) convertView
							.findViewById(R.id.txt_name);
					chatViewHolder.bodyText = (TextView) convertView
							.findViewById(R.id.txt_context);

					chatViewHolder.bodyText
							.setOnLongClickListener(new PositionLongClickListener(
									this));
					chatViewHolder.contentText = (TextView) convertView
							.findViewById(R.id.txt_status);
					chatViewHolder.date = (TextView) convertView
							.findViewById(R.id.txt_date);
					chatViewHolder.logo = (TextView) convertView
							.findViewById(R.id.tv_logo_name);					

					chatViewHolder.name.setVisibility(View.GONE);
					convertView.setTag(chatViewHolder);
				} else {
					chatViewHolder = (ChatViewHolder) bh;
					chatViewHolder.reset();
				}
				chatViewHolder.self = false;
				this.textMessageOther(chatViewHolder, cur);
			}

			else if (GroupXmlUtils.isGpsPlainType(mime_type)) {

				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				if ((null == convertView)
						|| (!(bh instanceof GpsHolder))
						|| (bh.self)) {
					convertView = mInflater.inflate(
							R.layout.message_detail_txt_other, null);

					gpsHolder = new GpsHolder();

					gpsHolder.avatar = (ImageView) convertView
							.findViewById(R.id.img_image);
					gpsHolder.nameText = (TextView) convertView
							.findViewById(R.id.txt_name);
					gpsHolder.contentText = (TextView) convertView
							.findViewById(R.id.txt_context);
					gpsHolder.contentText
							.setOnLongClickListener(new PositionLongClickListener(
									this));
					gpsHolder.container = (RelativeLayout) convertView
							.findViewById(R.id.rl_context);
					gpsHolder.addressText = (TextView) convertView
							.findViewById(R.id.txt_status);
					gpsHolder.date = (TextView) convertView
							.findViewById(R.id.txt_date);
					gpsHolder.avatarText = (TextView) convertView
							.findViewById(R.id.tv_logo_name);
					gpsHolder.nameText.setVisibility(View.GONE);
					convertView.setTag(gpsHolder);
				} else {
					gpsHolder = (GpsHolder) bh;
					gpsHolder.reset();

				}
				gpsHolder.self = false;
				// GPSOther applies the other-side bubble style and margins; the view argument is
				// not used for that.
				this.GPSOther(gpsHolder, cur, convertView);

			} else if (GroupXmlUtils.isVideoChatJsonType(mime_type)) {

				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				if ((null == convertView)
						|| (!(bh instanceof VideoMeetingHolder))
						|| (bh.self)) {
					convertView = mInflater.inflate(
							R.layout.message_detail_video_meeting_other, null);

					videoMeetingHolder = new VideoMeetingHolder();

					videoMeetingHolder.avatar = (ImageView) convertView
							.findViewById(R.id.img_image);
					videoMeetingHolder.name = (TextView) convertView
							.findViewById(R.id.txt_name);
					videoMeetingHolder.container = (RelativeLayout) convertView
							.findViewById(R.id.rl_video_meeting_content);
					videoMeetingHolder.container
							.setOnLongClickListener(new PositionLongClickListener(
									this));
					videoMeetingHolder.contentText2 = (TextView) convertView
							.findViewById(R.id.tv_video_meeting_name);

					videoMeetingHolder.statusText = (TextView) convertView
							.findViewById(R.id.txt_status);
					videoMeetingHolder.contentText = (TextView) convertView
							.findViewById(R.id.txt_date);
					videoMeetingHolder.avatarText = (TextView) convertView
							.findViewById(R.id.tv_logo_name);
					videoMeetingHolder.name.setVisibility(View.GONE);
					convertView.setTag(videoMeetingHolder);

				} else {
					videoMeetingHolder = (VideoMeetingHolder) bh;
					videoMeetingHolder.reset();
				}
				videoMeetingHolder.self = false;
				// VideoMeetingOther also sets a long-click on the avatar, which the own-side
				// binder does not set.
				this.VideoMeetingOther(videoMeetingHolder, cur, convertView);

			} else if (GroupXmlUtils.isExcelJsonType(mime_type)) {

				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				if ((null == convertView)
						|| (!(bh instanceof ExcelHolder))
						|| (bh.self)) {
					convertView = mInflater.inflate(
							R.layout.message_detail_excel_other, null);

					excelTableHolder = new ExcelHolder();

					excelTableHolder.avatar = (ImageView) convertView
							.findViewById(R.id.img_image);
					excelTableHolder.nameText = (TextView) convertView
							.findViewById(R.id.txt_name);

					excelTableHolder.container = (RelativeLayout) convertView
							.findViewById(R.id.rl_excel_content);

					excelTableHolder.container
							.setOnLongClickListener(new PositionLongClickListener(
									this));

					excelTableHolder.tableNameText = (TextView) convertView
							.findViewById(R.id.tv_excel_name);

					excelTableHolder.statusText = (TextView) convertView
							.findViewById(R.id.txt_status);
					excelTableHolder.dateText = (TextView) convertView
							.findViewById(R.id.txt_date);
					excelTableHolder.avatarText = (TextView) convertView
							.findViewById(R.id.tv_logo_name);
					excelTableHolder.nameText.setVisibility(View.GONE);
					convertView.setTag(excelTableHolder);
				} else {
					excelTableHolder = (ExcelHolder) bh;
					excelTableHolder.reset();
				}
				excelTableHolder.self = false;
				// Others' spreadsheet rows carry no failure or progress state, so no view argument
				// is passed.
				this.ExcelOther(excelTableHolder, cur);

			} else if (GroupXmlUtils.isWebviewPlainType(mime_type)) {
				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				if ((null == convertView)
						|| (!(bh instanceof WebViewHolder))
						|| (bh.self)) {
					convertView = mInflater.inflate(
							R.layout.message_detail_webview_other, null);

					webViewHolder = new WebViewHolder();

					webViewHolder.avatar = (ImageView) convertView
							.findViewById(R.id.img_image);
					webViewHolder.titleText = (TextView) convertView
							.findViewById(R.id.txt_title);
					webViewHolder.content = (TextView) convertView
							.findViewById(R.id.txt_content);
					webViewHolder.container = (LinearLayout) convertView
							.findViewById(R.id.ll_content);
					webViewHolder.container
							.setOnLongClickListener(new PositionLongClickListener(
									this));
					webViewHolder.contentText = (TextView) convertView
							.findViewById(R.id.txt_date);
					webViewHolder.linkImage = (ImageView) convertView
							.findViewById(R.id.im_content);
					webViewHolder.nameText = (TextView) convertView
							.findViewById(R.id.txt_name);
					webViewHolder.avatarText = (TextView) convertView
							.findViewById(R.id.tv_logo_name);
					webViewHolder.nameText.setVisibility(View.GONE);
					convertView.setTag(webViewHolder);
				} else {
					webViewHolder = (WebViewHolder) bh;
					webViewHolder.reset();
				}
				webViewHolder.self = false;
				this.WebViewOther(webViewHolder, cur);

			} else if (GroupXmlUtils.isCheckinJsonType(mime_type)) {
				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				if ((null == convertView)
						|| (!(bh instanceof CheckinHolder))
						|| (bh.self)) {
					convertView = mInflater.inflate(
							R.layout.outside_check_in_group_lv_item_other, null);
					checkinHolder = new CheckinHolder();

					checkinHolder.contentText = (TextView) convertView
							.findViewById(R.id.txt_date);
					checkinHolder.avatar = (RoundImageView) convertView
							.findViewById(R.id.img_image);
					checkinHolder.initialText = (TextView) convertView
							.findViewById(R.id.tv_logo_name);
					checkinHolder.nameText = (TextView) convertView
							.findViewById(R.id.txt_name);
					checkinHolder.info = (TextView) convertView
							.findViewById(R.id.tv_outside_check_in_info);
					checkinHolder.addressText = (TextView) convertView
							.findViewById(R.id.tv_outside_check_in_group_address);
					checkinHolder.customerText = (TextView) convertView
							.findViewById(R.id.tv_outsidee_check_in_group_customer);
					checkinHolder.dateText = (TextView) convertView
							.findViewById(R.id.tv_outside_check_in_group_time);

					checkinHolder.container = (RelativeLayout) convertView
							.findViewById(R.id.rl_context);
					checkinHolder.container
							.setOnLongClickListener(new PositionLongClickListener(
									this));
					

					convertView.setTag(checkinHolder);
				} else {
					checkinHolder = (CheckinHolder) bh;
					checkinHolder.reset();
				}
				checkinHolder.self = false;
				// checkinOther looks the sender up by the number in the body, not by the sender
				// column.
				this.checkinOther(checkinHolder, cur);
			}else if(GroupXmlUtils.isAttendanceJsonType(mime_type)){
				bh = null;
				if (null != convertView) {
					 bh = (BaseViewHolder) convertView.getTag();
				}
				if ((null == convertView)
						|| (!(bh instanceof AttendanceHolder))
						|| (bh.self)) {
					convertView = mInflater.inflate(
							R.layout.attendance_group_item_other, null);
					attendanceHolder = new AttendanceHolder();

					attendanceHolder.contentText = (TextView) convertView
							.findViewById(R.id.txt_date);
					attendanceHolder.avatar = (RoundImageView) convertView
							.findViewById(R.id.img_image);
					attendanceHolder.initialText = (TextView) convertView
							.findViewById(R.id.tv_logo_name);
					attendanceHolder.badgeText = (TextView) convertView
							.findViewById(R.id.txt_name);
					attendanceHolder.content = (TextView) convertView
							.findViewById(R.id.tv_content);
					attendanceHolder.sizeView = (TextView) convertView
							.findViewById(R.id.tv_state);
					attendanceHolder.address = (TextView) convertView
							.findViewById(R.id.tv_address);
					attendanceHolder.bodyView = (TextView) convertView
							.findViewById(R.id.tv_wifi);

					convertView.setTag(attendanceHolder);
				} else {
					attendanceHolder = (AttendanceHolder) bh;
					attendanceHolder.reset();
				}
				attendanceHolder.self = false;

				// attendanceOther looks the sender up by the body's number, using the conference
				// split when the message value calls for it.
				this.attendanceOther(attendanceHolder, cur);
				
			}
			else if (mime_type.equals(GroupXmlUtils.OV_TYPE)) {
				
				
				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				if ((null == convertView)
						|| (!(bh instanceof AudioViewHolder))
						|| (bh.self)) {
					convertView = mInflater.inflate(
							R.layout.message_detail_voice_other, null);

					voiceViewHolder = new AudioViewHolder();
					voiceViewHolder.avatar = (ImageView) convertView
							.findViewById(R.id.img_image);
					voiceViewHolder.container = (RelativeLayout) convertView
							.findViewById(R.id.rl_context);
					voiceViewHolder.container
							.setOnLongClickListener(new PositionLongClickListener15(
									this));
					voiceViewHolder.content = (ImageView) convertView
							.findViewById(R.id.img_context);
					voiceViewHolder.nameText = (TextView) convertView
							.findViewById(R.id.txt_name);
					voiceViewHolder.durationText = (TextView) convertView
							.findViewById(R.id.txt_voice_file_duration);
					voiceViewHolder.hintText = (TextView) convertView
							.findViewById(R.id.txt_desc);
					voiceViewHolder.dateText = (TextView) convertView
							.findViewById(R.id.txt_date);
					voiceViewHolder.initialsText = (TextView) convertView
							.findViewById(R.id.tv_logo_name);
					voiceViewHolder.nameText.setVisibility(View.GONE);
					convertView.setTag(voiceViewHolder);
				} else {
					voiceViewHolder = (AudioViewHolder) bh;
					voiceViewHolder.reset();
				}
				voiceViewHolder.self = false;

				// Sets the duration text that updateStatus reads right after this call.
				this.voiceMessageOther(voiceViewHolder, cur);

				// false selects the receive-side animations. The early return in updateStatus
				// excludes the voice type, so this call always goes through.
				this.updateStatus(context, voiceViewHolder, contact, body,
						mime_type, read, 1, false);
				// Binds this holder to the message key after updateStatus has made sure an entry
				// exists.
				this.putItem(contact, voiceViewHolder);

			}
			else if (mime_type.equals(GroupXmlUtils.EXCEL_TIPS_TYPE)) {
				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				if ((null == convertView)
						|| (!(bh instanceof ExcelTipViewHolder))
						|| (bh.self)) {
					convertView = mInflater.inflate(
							R.layout.message_detail_txt_other_tips, null);
					excelTipHolder = new ExcelTipViewHolder();
					excelTipHolder.contentText = (TextView) convertView
							.findViewById(R.id.txt_tips);
					excelTipHolder.body = (TextView) convertView
							.findViewById(R.id.txt_date);
					convertView.setTag(excelTipHolder);

				} else {
					excelTipHolder = (ExcelTipViewHolder) bh;
					excelTipHolder.reset();
				}
				// Others' spreadsheet tips never show the failure text, whatever their type value.
				excelTipHolder.failed = false;
				this.textMessageExcelTips(excelTipHolder, cur);

			}

			else if (mime_type.equals(GroupXmlUtils.notifyTipsType)) {
				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				if ((null == convertView)
						|| (!(bh instanceof TextMessageHolder))
						|| (bh.self)) {
					convertView = mInflater.inflate(
							R.layout.message_detail_txt_other_tips, null);
					textTipHolder = new TextMessageHolder();
					textTipHolder.contentText = (TextView) convertView
							.findViewById(R.id.txt_tips);
					textTipHolder.body = (TextView) convertView
							.findViewById(R.id.txt_date);
					convertView.setTag(textTipHolder);
				} else {
					textTipHolder = (TextMessageHolder) bh;
					textTipHolder.reset();
				}
				textTipHolder.self = false;
				// Tips show only text and date; they have no avatar or listeners.
				this.textMessageTips(textTipHolder, cur);
			}

			else if (mime_type.equals(GroupXmlUtils.DOCUMENT_MIME_TYPE)) { // doc type
				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				Logger.info("MessageAdapter",
						"getView()3..., message_detail_doc_other()...");
				if ((null == convertView)
						|| (!(bh instanceof DocHolder))
						|| (bh.self)) {

					docViewHolder = new DocHolder();
					convertView = mInflater.inflate(
							R.layout.message_detail_doc_other, null);
					docViewHolder.avatar = (ImageView) convertView
							.findViewById(R.id.img_image);
					docViewHolder.sizeText = (TextView) convertView
							.findViewById(R.id.txt_size);
					docViewHolder.content = (TextView) convertView
							.findViewById(R.id.txt_content);
					docViewHolder.progressImage = (ProgressImageView) convertView
							.findViewById(R.id.img_content);
					docViewHolder.container = (RelativeLayout) convertView
							.findViewById(R.id.rl_content);
					docViewHolder.container
							.setOnLongClickListener(new PositionLongClickListener16(
									this));
					docViewHolder.actionIcon = (TextView) convertView
							.findViewById(R.id.txt_status);
					docViewHolder.name = (TextView) convertView
							.findViewById(R.id.txt_name);
					docViewHolder.dateText = (TextView) convertView
							.findViewById(R.id.txt_date);
					docViewHolder.initialsText = (TextView) convertView
							.findViewById(R.id.tv_logo_name);
					docViewHolder.name.setVisibility(View.GONE);
					convertView.setTag(docViewHolder);
				} else {
					docViewHolder = (DocHolder) bh;
					docViewHolder.reset();
				}
				docViewHolder.self = false;
				// docTransOther sets the size text, the sender lookup, and download or open
				// listeners.
				this.docTransOther(docViewHolder, cur);
				// progress 2 with state equal to read: when read is 1, updateStatus returns
				// without touching itemView or the progress image.
				this.updateStatus(context, docViewHolder, contact, body,
						mime_type, read, 2, false);

				// Cursor row index of the message, as in the own-side branch.
				docViewHolder.downloadState = (cur.getCount() - position - 1);
				this.putItem(contact, docViewHolder);
			}

			else {
				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				Logger.info("MessageAdapter",
						"getView()3..., message_detail_file_other()...");
				if ((null == convertView)
						|| (!(bh instanceof FileHolder))
						|| (bh.self)) {
					fileHolder = new FileHolder();
					convertView = mInflater.inflate(
							R.layout.message_detail_file_other, null);
					fileHolder.avatar = (ImageView) convertView
							.findViewById(R.id.img_image);
					fileHolder.play = (ImageView) convertView
							.findViewById(R.id.img_play);
					fileHolder.progressImage = (ProgressImageView) convertView
							.findViewById(R.id.img_context);
					fileHolder.progressImage
							.setOnLongClickListener(new PositionLongClickListenerB(
									this));
					fileHolder.statusText = (TextView) convertView
							.findViewById(R.id.txt_status);
					fileHolder.desc = (TextView) convertView
							.findViewById(R.id.txt_file_other_desc);
					fileHolder.nameText = (TextView) convertView
							.findViewById(R.id.txt_name);
					fileHolder.dateText = (TextView) convertView
							.findViewById(R.id.txt_date);
					fileHolder.durationText = (TextView) convertView
							.findViewById(R.id.tv_logo_name);
					fileHolder.nameText.setVisibility(View.GONE);
					convertView.setTag(fileHolder);
				} else {
					fileHolder = (FileHolder) bh;
					fileHolder.reset();
				}
				fileHolder.self = false;
				this.fileTransOther(fileHolder, cur);
				// Same status pass as for documents; read rows with read 1 return early.
				this.updateStatus(context, fileHolder, contact, body,
						mime_type, read, 2, false);

				// Cursor row index of this message.
				fileHolder.itemType = (cur.getCount() - position - 1);
				this.putItem(contact, fileHolder);
			}
		}

		// The column mapping given to the superclass is empty, so this call maps no columns; all
		// content was set above.
		this.bindView(convertView, context, cur);

		return convertView;
	}

    /**
     * Clickable span that replaces auto-linked URL spans in text bubbles. It draws white text
     * without underline and routes each tap by its URL scheme.
     */
    public final class LinkSpan extends ClickableSpan
    {

        @Override
        public final void onClick(View view)
        {
            // Taps do nothing while a dialog is shown, as recorded through setDialogShow.
            if(!dialogShow)
            {
	            // tel: links open the dialer with the number filled in (ACTION_DIAL); they do not
	            // place the call.
	            if(url.startsWith("tel:"))
	            {
	                Intent callIntent = new Intent();
	                callIntent.setAction(Intent.ACTION_DIAL);
	                callIntent.setData(Uri.parse(url));
	                context.startActivity(callIntent);
	            }
	            // http and https links open WebViewActivity through the two-argument
	            // startWebActivity, which passes the URL as both message and link.
	            if(url.startsWith("http://") || url.startsWith("https://"))
	                MessageAdapter.this.startWebActivity(url, id);
	            url.startsWith("mailto:");
            }
        }

        @Override
        public final void updateDrawState(TextPaint tp)
        {
            // White text without underline, to match the bubble style; the superclass then applies
            // the rest of the link drawing state.
            tp.setUnderlineText(false);
            tp.setColor(Color.parseColor("#FFFFFF"));
            super.updateDrawState(tp);
        }

        private Context context;
        private String url;
        private long id;

        /**
         * id is the message row _id, passed on to the web screen with the link.
         */
        public LinkSpan(Context context2, String s, long id2)
        {
            super();
            url = s;
            id = id2;
            context = context2;
        }
    }

    /**
     * Deletes a file in two steps. The background step asks the server to delete the first record
     * stored under this name from a sender other than the user; the UI-thread step removes the
     * local transfer record by name.
     */
    public final class DeleteFileTask extends AsyncTask
    {
        String fileName;
    
        @Override
        protected final Object doInBackground(Object aobj[])
        {
            String result = null;
            DBHelper.getInstance();
            // A null or empty list skips the remote delete, but onPostExecute still removes the
            // local record.
            ArrayList<FileInfo> list = (ArrayList<FileInfo>) DBHelper.getFilesByNameExcludingSender(fileName);
            if(list != null)
            {
                if(list.size() > 0)
                    NamtSoRequests.deleteRemoteFile(list.get(0));
            }
            // Always null; onPostExecute only passes it on to the superclass.
            return result;
        }
    
        @Override
        protected final void onPostExecute(Object obj)
        {
            String s = (String)obj;
            // Runs on the UI thread after the background step, so the local record is removed even
            // when no remote record was found.
            FileTransferHelper.getInstance().deleteFileInfoByFileName(fileName);
            super.onPostExecute(s);
        }
    
        /**
         * The file name is the only input: the background step searches by it and onPostExecute
         * deletes by it.
         */
        public DeleteFileTask(String s)
        {
            super();
            fileName = s;
        }
    }
    
	/**
	 * Starts downloading a file or document when tapped, ignoring repeated taps within 500 ms. key
	 * is the message key into itemView, subject the local file path, and from the displayed file
	 * name.
	 */
	final class FileClickListener implements View.OnClickListener
	{
		String key;
		String subject;
		String sender;
		long date;
		String from;
		String messageValue;

		/**
		 * The adapter-wide mSender, mFullFrom, mSubject and mDate are set from the clicked
		 * listener when a download starts.
		 */
		public FileClickListener(String from, String key, String subject, String sender, long date)
		{
			this.key = key;
			this.from = from;
			// Reads message_value from the adapter's cursor in its current position. The bind
			// methods create this listener after isNotShowDate, which leaves the cursor on the row
			// being bound, so the value belongs to that row.
			Cursor cursor = getCursor();
			this.messageValue = cursor.getString(cursor.getColumnIndex("message_value"));
			this.subject = subject;
			this.sender = sender;
            this.date = date;
		}

		@Override
		public final void onClick(View paramView)
		{
            FileItem fileItem = null;
            // A tap within 500 ms of the previous tap on the same key only records the new time
            // and returns; a stored time of zero means there was no earlier tap. Example: taps at
            // t=1000 ms and t=1300 ms mean the second tap returns early.
            if(itemView.containsKey(key))
            {
                if(System.currentTimeMillis() - (fileItem = itemView.get(key)).getLastPauseTime() > 500L || fileItem.getLastPauseTime() == 0L)
                {
                    (fileItem = itemView.get(key)).setLastPauseTime(System.currentTimeMillis());
                    itemView.put(key, fileItem);
                } else
                {
                    FileItem fileItem1;
                    (fileItem1 = itemView.get(key)).setLastPauseTime(System.currentTimeMillis());
                    itemView.put(key, fileItem1);
                    return;
                }
            }
            // Only a file whose state is download_ready starts a download; a file that is already
            // downloading is left alone.
            if(!fileItem.getFileTransState().equals("downloading"))
            {
                Logger.info("MessageAdapter", (new StringBuilder("onClick(), FileItem, status is:")).append(fileItem.getFileTransState()).toString());
                if(fileItem.getFileTransState().equals("download_ready"))
                {     
                    Logger.info("MessageAdapter", "onClick(), FileItem, status is: ACCEPTED");
                    // These adapter fields record this download for autoDownloadPhoto, which opens
                    // the photo browser only while mAutoDownload is true.
                    mAutoDownload = true;
                    mSender = sender;
                    mFullFrom = from;
                    mSubject = subject;
                    mDate = date;
                    // The value was read from the row this listener was built for.
                    String type = messageValue;
                    // Argument order: file path (subject), message key, sender, message value,
                    // date.
                    FileTransferHelper.getInstance().downloadFile(subject, key, sender, type, date);
                }
            }
		}
	}

    /**
     * Rebuilds the XML of a failed message and hands it to MessageActivity.reSendMessage.
     * According to the log, s is the sender, s1 the receiver, s2 the text, s3 the message value
     * code and s4 the type; s5 to s7 go into the XML and s8 is passed to reSendMessage. The code
     * in s3 chooses group or point-to-point XML and whether esnLocal prefixes the sender. Codes
     * not listed send nothing.
     */
    final void resendMessage2(String s, String s1, String s2, String s3, String s4, String s5, String s6, 
            String s7, String s8)
    {
        UserSession.getInstance();
        // The session uid is appended to the sender address as '<sender>_<uid>' in every case
        // below.
        String s9 = UserSession.getInstance().getUid();
        Logger.info("MessageAdapter", (new StringBuilder("resendMessage2()..., sender:")).append(s).append(", receiver:").append(s1).append(", text:").append(s2).append(", value:").append(s3).append(", type:").append(s4).toString());
        // Codes 0 and 4 build group XML with the sender '<s>_<uid>' and the user id of s1 as
        // recipient, and send it to s1.
        if((s3.equals("0") || s3.equals("4")) && s1 != null)
        {
            String xml = BuildXmlUtils.buildGroupMessageXml(s2, s + "_" + s9, CommonUtils.extractUserId(s1), s3, s4, s5, s6, s7, app.isReceiptState());
            MessageActivity.reSendMessage(xml, s1, s8);
        } else
        if(s3.equals("10") || (s3.equals("14") && s1 != null))
        {
            String s10 = esnLocal + s;
            String xml = BuildXmlUtils.buildGroupMessageXml(s2, s10 + "_" + s9, CommonUtils.extractUserId(s1), s3, s4, s5, s6, s7, app.isReceiptState());
            MessageActivity.reSendMessage(xml, s1, s8);
        } else
        if(s3.equals("1") && s1 != null)
        {
            String s10 = CommonUtils.extractUserId(s1) + "_" + s9;
            String xml = BuildXmlUtils.buildP2PMessageXml(s2, s + "_" + s9, CommonUtils.extractUserId(s10), s3, null, s5, s6, s7, app.isReceiptState());
            MessageActivity.reSendMessage(xml, s10, s8);
        } else
        if(s3.equals("11") && s1 != null)
        {
            String s10 = CommonUtils.extractUserId(s1) + "_" + s9;
            String s11 = esnLocal + s;
            String xml = BuildXmlUtils.buildP2PMessageXml(s2, s11 + "_" + s9, CommonUtils.extractUserId(s10), s3, null, s5, s6, s7, app.isReceiptState());
            MessageActivity.reSendMessage(xml, s10, s8);
        } else
        if(s3.equals("2") && s1 != null)
        {
            String xml = BuildXmlUtils.buildGroupMessageXml(s2, s + "_" + s9, CommonUtils.extractUserId(s1), s3, s4, s5, s6, s7, app.isReceiptState());
            MessageActivity.reSendMessage(xml, s1, s8);
        } else
        if(s3.equals("12") && s1 != null)
        {
            String s10 = esnLocal + s;
            String xml = BuildXmlUtils.buildGroupMessageXml(s2, s10 + "_" + s9, CommonUtils.extractUserId(s1), s3, s4, s5, s6, s7, app.isReceiptState());
            MessageActivity.reSendMessage(xml, s1, s8);
        } else
        if(s3.equals("3"))
        {
            String xml = BuildXmlUtils.buildP2PMessageXml(s2, s + "_" + s9, "w_" + s, "3", null, s5, s6, s7, app.isReceiptState());
            MessageActivity.reSendMessage(xml, s1, s8);
        } else
        if(s3.equals("13"))
        {
            String s10 = esnLocal + s;
            String xml = BuildXmlUtils.buildP2PMessageXml(s2, s10 + "_" + s9, "w_" + s10, "3", null, s5, s6, s7, app.isReceiptState());
            MessageActivity.reSendMessage(xml, s1, s8);
        }
        return;
    }

    // True when the message at the counter's position is less than five minutes after the one before it.
    private boolean isNotShowDate(Cursor cursor)
    {
        boolean res = false;
        // The first position has no row above it, so its date is always shown.
        if(counter != 0)
        {
            // Compares the row shown just above (cursor index count-counter) with the current row
            // (count-counter-1), and leaves the cursor on the current row. Example: 10 rows and
            // counter 3 compare rows 7 and 6; dates 120000 ms apart give true.
            cursor.moveToPosition((-counter + (cursor.getCount() - 1)) + 1);
            long last = cursor.getLong(cursor.getColumnIndex("date"));
            cursor.moveToPosition((cursor.getCount() - counter) + (-1));
            long curr = cursor.getLong(cursor.getColumnIndex("date"));
            // Reset so that later calls in the same binding return false without moving the
            // cursor.
            counter = 0;
            if(Math.abs(curr - last) < 300000L)
            	res = true;
        }
        return res;
    }

    /**
     * Returns the body s1 in small text style when the mime type s2 matches one of the four
     * MessageTypes text constants; otherwise it returns empty text. The address s does not change
     * the result.
     */
    private CharSequence formatMessage(String s, String s1, String s2)
    {
        SpannableStringBuilder spannablestringbuilder1 = new SpannableStringBuilder();
        if(!TextUtils.isEmpty(s1) && s2 != null && (MessageTypes.TEXT_P2P.equals(s2) || s2.equals(MessageTypes.TEXT_GROUP) || s2.equals(MessageTypes.TEXT) || s2.equals(MessageTypes.TEXT_PUBLIC)))
            spannablestringbuilder1.append(s1);
        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. On an empty builder the span covers nothing.
        spannablestringbuilder1.setSpan(new TextAppearanceSpan(context, android.R.style.TextAppearance_Small), 0, spannablestringbuilder1.length(), 33);
        return spannablestringbuilder1;
    }

    /**
     * Drops all tracked transfer and playback state, then closes the current cursor.
     */
    public void clearCache()
    {
        if(itemView != null)
            itemView.clear();
        if(getCursor() != null)
            getCursor().close();
    }

    /**
     * Opens the contact detail screen only for a contact with a positive n_uid and at least one of
     * number, mobile or telephone; otherwise it does nothing.
     */
    final void startDetailActivity(Context context1, ContactItem contactitem)
    {
        if(contactitem != null && contactitem.n_uid > 0L && (!TextUtils.isEmpty(contactitem.number) || !TextUtils.isEmpty(contactitem.mobile) || !TextUtils.isEmpty(contactitem.telephone)))
        {
            String userid = String.valueOf(contactitem.n_uid);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The detail screen receives the uid as a string, the contact's enterprise head, and
            // whether the contact came from the local address book.
            bundle.putString("Key_ID", userid);
            bundle.putString("Key_esnhead", contactitem.n_esnhead);
            bundle.putBoolean("isLocal", contactitem.isFromLocalContacts);
            intent.putExtras(bundle);
            intent.setClass(context1, ContactDetailActivity.class);
            context1.startActivity(intent);
        }
    }

    /**
     * Stores path's FileItem with the given holder and removes every other entry whose getV()
     * equals that holder, so a recycled view answers to only one message key. Example: holder H
     * served key A; binding H to key B removes A and maps B.
     */
    private void putItem(String path, BaseViewHolder bv)
    {
        FileItem item2 = null;
        // An existing item keeps its transfer and playback fields; only its name and holder are
        // replaced.
        if(itemView.containsKey(path))
        {
            item2 = itemView.get(path);
        } else
        {
            item2 = new FileItem();
        }
        item2.setName(path);
        item2.setV(bv);

        // Other entries bound to the same holder are dropped
        ArrayList<String> keyDrop = new ArrayList<String>();
        for(Iterator<Map.Entry<String, FileItem>> iterator = itemView.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry<String, FileItem> entry = iterator.next();
            String s1 = entry.getKey();
            FileItem item = entry.getValue();
            if(item.getV() != null && item.getV().equals(bv))
                keyDrop.add(s1);
        }

        for(String s1 : keyDrop)
        {
            itemView.remove(s1);
        }
        // Put last, so path's own entry, which may have been among the dropped keys, is stored
        // again.
        itemView.put(path, item2);
    }

    /**
     * Sends one file in the background when its size is within the limit, then reports refusals on
     * the UI thread through toasts. Both constructors mark the transfer as encrypted.
     */
    final class SendFileTask extends AsyncTask
    {
        Context context;
        File file;
        String target;
        boolean isEncrypted;
        String type;
		String transferId;

        @Override
        protected final Object doInBackground(Object aobj[])
        {
            Boolean flag;
			// The four-argument constructor leaves transferId null, so an id '<username>_<current
			// ms>' is made here before sending.
			if(transferId == null)
			{
				transferId = WebUrlManager.getInstance().getUserName() + "_" + System.currentTimeMillis();
			}
            // 0x3200000 is 52,428,800 bytes (50 MiB). Empty files and larger files are refused;
            // for example, a 60 MB file returns false.
            if(0L < file.length() && file.length() <= 0x3200000L)
            {
                flag = Boolean.valueOf(true);
 
                // target is passed as both address arguments, followed by an empty string.
                FileTransferHelper.getInstance().requestSendOneFile(context, file, target, target, "", type, isEncrypted, transferId);
                Logger.info("MessageAdapter", (new StringBuilder("doInBackground()..., sending file path:")).append(file.getAbsolutePath()).toString());
            } else
            {
                flag = Boolean.valueOf(false);
            }
            return flag;
        }

        @Override
        protected final void onPostExecute(Object aobj)
        {
            Boolean boolean1 = (Boolean) aobj;
            // A refused file that is not empty must be over the limit, so the maximum-size message
            // is shown.
            if(0L < file.length() && !boolean1)
            {
                Toast.makeText(context, R.string.message_send_max_file_size, Toast.LENGTH_SHORT).show();
            }
            // An empty file named with '_record.emi' gets the microphone permission hint; other
            // empty files get the minimum-size message.
            if(0L == file.length() && !boolean1)
            {
            	if(file.getName().contains("_record.emi"))	
                Toast.makeText(context, R.string.allow_mic, Toast.LENGTH_SHORT).show();
            	else
            	Toast.makeText(context, R.string.message_send_min_file_size, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(boolean1);
        }

		/**
		 * Keeps a given transfer id, so doInBackground does not make a new one.
		 */
		public SendFileTask(Context context, File file,
				String target, String type, String transferId) {
			this.context = context;
            this.file = file;
            this.target = target;
            isEncrypted = true;
            this.type = type;
            this.transferId = transferId;
		}

        /**
         * Leaves transferId null; doInBackground then builds it from the user name and the current
         * time.
         */
        public SendFileTask(Context context1, File file1, String s, String type)
        {
            context = context1;
            file = file1;
            target = s;
            isEncrypted = true;
            this.type = type;
        }

    }
    /**
     * Binds another user's attendance card. It parses the JSON body and finds the contact by the
     * body's number, then shows the avatar or initials, the relative date, a status line with the
     * clock time and the regular time, and the work-state badge, Wi-Fi name and address.
     */
    private void attendanceOther(AttendanceHolder holder, final Cursor cursor) {
        String sender = cursor.getString(cursor
                .getColumnIndex("sender"));

        if ("SELF".equalsIgnoreCase(sender)) {
            cursor.getString(cursor
                    .getColumnIndex("receiver"));
        }
        final long date = cursor.getLong(cursor
                .getColumnIndex("date"));
        String body = cursor.getString(cursor
                .getColumnIndex("body"));
        final String messageValue = cursor.getString(cursor.getColumnIndex("message_value"));

        CheckinMsg msg = GroupXmlUtils.parseCheckinMsg(body);
        final String path = msg.number;

        final ContactItem contact;
        if (CommonUtils.isConferenceMsg(messageValue)) {
            String confId;
            String phoneNumber;//only number
            // Conference numbers are split after four characters: 'ABCD1234' looks up prefix
            // 'ABCD' and number '1234'. The number needs at least four characters.
            confId = path.substring(0, 4);
            phoneNumber = path.substring(4);
            contact = ContactCache.getInstance().findContact(confId, phoneNumber);
        }else{
            contact = ContactCache.getInstance().getContactByNumber(path);
        }

        holder.badgeText.setVisibility(View.GONE);
        // Starts from the default round head, so a recycled view does not keep the previous
        // person's image while the new one loads.
        holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
        holder.avatar.setTag(path);
        if(contact != null){
            if(contact.hasImage){
                ImageLoader.getInstance().displayImage(contact.n_esnhead, path, holder.avatar, "web contact_number");
            }else{
                // Without a photo, the last two characters of the display name are drawn over a
                // default image: 'abcde' shows 'de', and a name of one or two characters is shown
                // whole.
                holder.initialText.setVisibility(View.VISIBLE);
                holder.avatar.setImageResource(contact.getDefaultImageRes());
                String name = contact.displayname;
                if (TextUtils.isEmpty(name)) {
                    holder.initialText.setText("");
                } else {
                    if(name.length() > 2){
                        int start = name.length() - 2;
                        holder.initialText.setText(name.substring(start,name.length()));
                    }else{
                        holder.initialText.setText(name);
                    }

                }
            }

        }

        // contact may be null when the number is unknown; the listener receives it as it is.
        holder.avatar.setOnClickListener(new ContactDetailClickListener(
                this, contact));

        String time = DateTimeUtils.formatRelativeTime(context, date, false);

        holder.contentText.setText(time);
        // Hides the date when the message is within five minutes of the row above.
        if (isNotShowDate(cursor)) {
            holder.contentText.setVisibility(View.GONE);
        }
        String statusType = "";
        // Flag '0' selects the on-duty text; every other flag, including null, selects the
        // off-duty text.
        if("0".equals(msg.flag)){
            statusType = mContext.getString(R.string.attendance_on_tip);
        }else{
            statusType = mContext.getString(R.string.attendance_off_tip);
        }
        String info = "";
        // A regular time of '0' on either side means there is no schedule, shown as the work
        // label. Otherwise a time is cut at its last colon, so '09:00:00' becomes '09:00' and
        // gives ' (<start label>09:00)'. Times without ':' leave info empty.
        if (!msg.regular_ontime.equals("0") && !msg.regular_offtime.equals("0")) {
            if (msg.regular_ontime.contains(":") && msg.regular_offtime.contains(":")) {
                String statusTime;
                if ("0".equals(msg.flag)) {
                    statusTime = msg.regular_ontime.substring(0, msg.regular_ontime.lastIndexOf(":"));
                    info = " (" + mContext.getString(R.string.attendance_start_time) + statusTime + ")";
                } else {
                    statusTime = msg.regular_offtime.substring(0, msg.regular_offtime.lastIndexOf(":"));
                    info = " (" + mContext.getString(R.string.attendance_end_time) + statusTime + ")";
                }
            }
        }else{
            info = " (" + mContext.getString(R.string.work) + ")";
        }
        // Clock time of the message itself in the device time zone; a message at 08:55 gives
        // '<on-duty label>08:55'.
        SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
        String value = statusType + sdf.format(new Date(date));
        holder.content.setText(transferString(value, info));
        // work_state '0' gets the normal badge background; every other value gets the late one,
        // while showWorkState sets the text.
        if("0".equals(msg.work_state)){
            holder.sizeView.setBackgroundResource(R.drawable.attendance_normal_tip);
        }else{
            holder.sizeView.setBackgroundResource(R.drawable.attendance_late_tip);
        }
        showWorkState(holder.sizeView, msg.work_state);
        // An empty value and the literal text 'null' both hide the line.
        if(!TextUtils.isEmpty(msg.wifi) && !"null".equals(msg.wifi)){
            holder.bodyView.setText(msg.wifi);
            holder.bodyView.setVisibility(View.VISIBLE);
        }else{
            holder.bodyView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(msg.address) && !"null".equals(msg.address)){
            holder.address.setText(msg.address);
            holder.address.setVisibility(View.VISIBLE);
        }else{
            holder.address.setVisibility(View.GONE);
        }
        Logger.info("MessageAdapter", "attendanceSelf()..."
                + ",, date:" + date
                + ", msgValue:" + messageValue
                + ", flag:" + msg.flag
                + ", type:" + msg.work_state
                + ", number:" + msg.number
                + ", wifi:" + msg.wifi
                + ", regular_ontime:" + msg.regular_ontime);

    }
    /**
     * Same as attendanceOther, except the avatar and name come from the logged-in user's contact
     * instead of a lookup by the body's number.
     */
    private void attendanceSelf(AttendanceHolder holder, Cursor cursor) {

        String sender = cursor.getString(cursor
                .getColumnIndex("sender"));

        if ("SELF".equalsIgnoreCase(sender)) {
            cursor.getString(cursor
                    .getColumnIndex("receiver"));
        }

        final long date = cursor.getLong(cursor
                .getColumnIndex("date"));
        String body = cursor.getString(cursor
                .getColumnIndex("body"));
        final String messageValue = cursor.getString(cursor.getColumnIndex("message_value"));

        CheckinMsg msg = GroupXmlUtils.parseCheckinMsg(body);
        final String path = msg.number;

        UserSession.getInstance();

        final ContactItem contact = UserSession.getCurrentContact();

        holder.badgeText.setVisibility(View.GONE);
        holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
        holder.avatar.setTag(path);
        // The current contact may be null, for example before the session is loaded; the default
        // head then stays.
        if(contact != null){
            if(contact.hasImage){
                ImageLoader.getInstance().displayImage(contact.n_esnhead, path, holder.avatar, "web contact_number");
            }else{
                holder.initialText.setVisibility(View.VISIBLE);
                holder.avatar.setImageResource(contact.getDefaultImageRes());
                String name = contact.displayname;
                if (TextUtils.isEmpty(name)) {
                    holder.initialText.setText("");
                } else {
                    if(name.length() > 2){
                        int start = name.length() - 2;
                        holder.initialText.setText(name.substring(start,name.length()));
                    }else{
                        holder.initialText.setText(name);
                    }

                }
            }

        }

        holder.avatar.setOnClickListener(new ContactDetailClickListener(
                this, contact));

        String time = DateTimeUtils.formatRelativeTime(context, date, false);

        holder.contentText.setText(time);
        // Same five-minute rule as the other binders.
        if (isNotShowDate(cursor)) {
            holder.contentText.setVisibility(View.GONE);
        }
        String statusType = "";
        if("0".equals(msg.flag)){
            statusType = mContext.getString(R.string.attendance_on_tip);
        }else{
            statusType = mContext.getString(R.string.attendance_off_tip);
        }
        String info = "";
        // Same schedule rules as attendanceOther: '0' means no schedule, and times are cut at
        // their last colon.
        if (!msg.regular_ontime.equals("0") && !msg.regular_offtime.equals("0")) {
            // As in attendanceOther, times without ':' leave info empty.
            if (msg.regular_ontime.contains(":") && msg.regular_offtime.contains(":")) {
                String statusTime;
                if ("0".equals(msg.flag)) {
                    statusTime = msg.regular_ontime.substring(0, msg.regular_ontime.lastIndexOf(":"));
                    info = " (" + mContext.getString(R.string.attendance_start_time) + statusTime + ")";
                } else {
                    statusTime = msg.regular_offtime.substring(0, msg.regular_offtime.lastIndexOf(":"));
                    info = " (" + mContext.getString(R.string.attendance_end_time) + statusTime + ")";
                }
            }
        }else{
            info = " (" + mContext.getString(R.string.work) + ")";
        }
        SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
        String value = statusType + sdf.format(new Date(date));
        holder.content.setText(transferString(value, info));
        if("0".equals(msg.work_state)){
            holder.sizeView.setBackgroundResource(R.drawable.attendance_normal_tip);
        }else{
            holder.sizeView.setBackgroundResource(R.drawable.attendance_late_tip);
        }
        // Label text comes from showWorkState, the background from the check above.
        showWorkState(holder.sizeView, msg.work_state);

        if(!TextUtils.isEmpty(msg.wifi) && !"null".equals(msg.wifi)){
            holder.bodyView.setText(msg.wifi);
            holder.bodyView.setVisibility(View.VISIBLE);
        }else{
            holder.bodyView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(msg.address) && !"null".equals(msg.address)){
            holder.address.setText(msg.address);
            holder.address.setVisibility(View.VISIBLE);
        }else{
            holder.address.setVisibility(View.GONE);
        }
        Logger.info("MessageAdapter", "attendanceSelf()..."
                + ",, date:" + date
                + ", msgValue:" + messageValue
                + ", flag:" + msg.flag
                + ", type:" + msg.work_state
                + ", number:" + msg.number
                + ", wifi:" + msg.wifi
                + ", regular_ontime:" + msg.regular_ontime);

    }
    /**
     * Maps work_state to a label: 0 normal, 1 late, 2 early leave, 3 work. Text that is not a
     * number prints a stack trace and counts as 0; null and other numbers leave the label's text
     * unchanged.
     */
    private void showWorkState(TextView view, String workState) {
        if(workState == null) {
            Logger.error("MessageAdapter", "WorkState null");
            return;
        }
        int type = 0;
        try {
            type = Integer.valueOf(workState);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        switch(type) {
            case 0:
                view.setText(mContext.getString(R.string.normal));
                break;
            case 1:
                view.setText(mContext.getString(R.string.late));
                break;
            case 2:
                view.setText(mContext.getString(R.string.earlyLeave));
                break;
            case 3:
                view.setText(mContext.getString(R.string.work));
                break;
            default:
                break;
        }
    }
    /**
     * Joins the two parts and makes only the second grey (#989898). Example: 'On 08:55' plus '
     * (Start 09:00)' is grey from index 8 to the end.
     */
    private SpannableString transferString(String statusType, String statusTime) {
        SpannableString spannableString = new SpannableString(statusType + statusTime);
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#989898"));     // 设置颜色
        spannableString.setSpan(greenSpan, statusType.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Binds the user's own check-in card from the JSON body. It shows the current user's avatar,
     * the customer line, the remark (default text when empty), the address and the relative date
     * in two places. A tap opens the check-in detail with the link and date.
     */
    private void checkinSelf(CheckinHolder holder, Cursor cursor) {

        String sender = cursor.getString(cursor
                .getColumnIndex("sender"));

        if ("SELF".equalsIgnoreCase(sender)) {
            cursor.getString(cursor
                    .getColumnIndex("receiver"));
        }

        final long date = cursor.getLong(cursor
                .getColumnIndex("date"));
        String body = cursor.getString(cursor
                .getColumnIndex("body"));
        final String messageValue = cursor.getString(cursor.getColumnIndex("message_value"));

        // parseCheckinMsg provides the number, link, customer, remark, address and coordinates
        // that are bound below.
        CheckinMsg msg = GroupXmlUtils.parseCheckinMsg(body);
        final String path = msg.number;
        String link = msg.link;

        UserSession.getInstance();

        final ContactItem contact = UserSession.getCurrentContact();

        // Own cards never show the name line.
        holder.nameText.setVisibility(View.GONE);
        holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
        holder.avatar.setTag(path);
        if(contact != null){
            if(contact.hasImage){
                ImageLoader.getInstance().displayImage(contact.n_esnhead, path, holder.avatar, "web contact_number");
            }else{
                holder.initialText.setVisibility(View.VISIBLE);
                holder.avatar.setImageResource(contact.getDefaultImageRes());
                String name = contact.displayname;
                if (TextUtils.isEmpty(name)) {
                    holder.initialText.setText("");
                } else {
                    if(name.length() > 2){
                        int start = name.length() - 2;
                        holder.initialText.setText(name.substring(start,name.length()));
                    }else{
                        holder.initialText.setText(name);
                    }

                }
            }

        }

        Logger.info("MessageAdapter", "checkinMessageOther()..."
                + ",, date:" + date
                + ", msgValue:" + messageValue
                + ", path:" + link
                + ", type:" + msg.type
                + ", number:" + msg.number
                + ", address:" + msg.address
                + ", latitude:" + msg.latitude
                + ", longtitude:" + msg.longtitude
                + ", link:" + msg.link
                + ", date:" + msg.date);

        // An empty customer hides the line completely.
        if(TextUtils.isEmpty(msg.customer)){
            holder.customerText.setVisibility(View.GONE);
        }else{
            holder.customerText.setText(msg.customer);
            holder.customerText.setVisibility(View.VISIBLE);
        }

        // An empty remark shows the default remark text, so the line is never blank.
        if (!TextUtils.isEmpty(msg.info)) {
            holder.info.setText(msg.info);
        } else {
            holder.info.setText(context.getResources().getString(R.string.check_in_remark_default));
        }

        String time = DateTimeUtils.formatRelativeTime(context, date, false);

        holder.contentText.setText(time);
        if (isNotShowDate(cursor)) {
            holder.contentText.setVisibility(View.GONE);
        }
        // An empty address leaves whatever text the view already holds.
        if(msg.address != null && !msg.address.equals("")){
            holder.addressText.setText(msg.address);
        }

        holder.avatar.setOnClickListener(new ContactDetailClickListener(
                this, contact));

        holder.dateText.setText(DateTimeUtils.formatRelativeTime(context, date, false));

        // The detail listener receives the parsed message, its link and the message date.
        holder.container.setOnClickListener(new CheckinDetailClickListener(this, msg, link, date));

    }

    public void setAutoDownload(boolean auto) {
        this.mAutoDownload = auto;
    }

    public boolean isJumpToMap() {
        return jumpToMap;
    }

    public void setJumpToMap(boolean is) {
        jumpToMap = is;
    }

    public String getSender() {
        return mSender;
    }

    public boolean isDialogShow() {
        return dialogShow;
    }

    public void setDialogShow(boolean dialogShow) {
        this.dialogShow = dialogShow;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers are seen by updateStatus and
     * the click listeners.
     */
    public HashMap<String, FileItem> getItemView() {
        return itemView;
    }

    /**
     * Replaces the map; keys tracked so far are forgotten unless the new map holds them.
     */
    public void setItemView(HashMap<String, FileItem> itemView) {
        this.itemView = itemView;
    }

    /**
     * Binds the user's own spreadsheet message: table name, own avatar, date, failure and sending
     * markers from the type column, and the read receipt. Tapping the bubble opens the table and
     * tapping the failure marker resends it.
     */
    private void ExcelSelf(ExcelHolder holder, Cursor cursor, View view) {

        String messageValue = cursor.getString(cursor
                .getColumnIndex("message_value"));
        String sender = cursor.getString(cursor
                .getColumnIndex("sender"));

        if ("SELF".equalsIgnoreCase(sender)) {
            cursor.getString(cursor
                    .getColumnIndex("receiver"));
        }
        // The receiver is passed to showReceiptMsg along with the member list.
        String receiver = cursor.getString(cursor
                .getColumnIndex("receiver"));

        final long date = cursor.getLong(cursor
                .getColumnIndex("date"));
        int type = cursor.getInt(cursor
                .getColumnIndex("type"));
        // Row _id, handed to the resend listener.
        long id = cursor.getLong(cursor
                .getColumnIndex("_id"));
        String table_id = cursor.getString(cursor
                .getColumnIndex("excel_table_id"));
        String table_name = cursor.getString(cursor
                .getColumnIndex("excel_table_name"));

        holder.tableNameText.setText(table_name);

        // The logged-in user's number finds the own contact and tags the avatar.
        final String path = WebUrlManager.getInstance().getUserName();
        Logger.info("MessageAdapter", "phoneNumber:" + path);
        final ContactItem contact = ContactCache.getInstance().getContactByNumber(path);

        holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
        holder.avatar.setTag(path);
        holder.avatarText.setVisibility(View.GONE);
        if(contact != null){
            if(contact.hasImage){
                ImageLoader.getInstance().displayImage(path, holder.avatar, "web contact_number");
            }else{
                holder.avatarText.setVisibility(View.VISIBLE);
                holder.avatar.setImageResource(contact.getDefaultImageRes());

                String name = contact.displayname;
                if (TextUtils.isEmpty(name)) {
                    holder.avatarText.setText("");
                } else {
                    if(name.length() > 2){
                        int start = name.length() - 2;
                        holder.avatarText.setText(name.substring(start,name.length()));
                    }else{
                        holder.avatarText.setText(name);
                    }

                }
            }

        }

        String time = DateTimeUtils.formatRelativeTime(context, date, false);

        holder.dateText.setText(time);
        if (isNotShowDate(cursor)) {
            holder.dateText.setVisibility(View.GONE);
        }

        // 5: send failed
        if (type == 5) {
            Logger.info("MessageAdapter", "txt_status VISIBLE ");
            // The failure marker doubles as the resend button, wired further down.
            holder.statusText.setVisibility(View.VISIBLE);
        } else {
            holder.statusText.setVisibility(View.GONE);
        }
        // 6: sending
        if (type == 6) {
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
        // The open listener receives the table id and name from the row's excel columns.
        holder.container.setOnClickListener(new ExcelOpenClickListener(this, table_id, table_name));
        holder.avatar.setOnClickListener(new ContactOrToastClickListener(this, contact));
        // The resend listener receives the row _id, the table id and the holder.
        holder.statusText.setOnClickListener(new ResendExcelClickListener(this, id, table_id, holder));
        int needReceipt = cursor.getInt(cursor
                .getColumnIndex("need_receipt"));


        // Invite and cancel messages show no receipt line. For other messages showReceiptMsg
        // decides from the type, need_receipt and the receipt table.
        if (!CommonUtils.isInviteMsg(messageValue) && !CommonUtils.isCancelMsg(messageValue)) {
            String recInfo = cursor.getString(cursor.getColumnIndex("resource_id"));
            String groupMember = cursor.getString(cursor.getColumnIndex("groupMember"));
            showReceiptMsg(recInfo, messageValue, holder.durationText, receiver, type, groupMember, needReceipt);
        }

    }

    /**
     * Binds the user's own multi-party video invitation: invitation sentence, own avatar or
     * initials, and date. Tapping the bubble passes the body to VideoMeetingClickListener.
     */
    private void VideoMeetingSelf(VideoMeetingHolder holder, Cursor cursor,
                                  View view) {
        String sender = cursor.getString(cursor
                .getColumnIndex("sender"));

        if ("SELF".equalsIgnoreCase(sender)) {
            cursor.getString(cursor
                    .getColumnIndex("receiver"));
        }

        final long date = cursor.getLong(cursor
                .getColumnIndex("date"));


        String body = cursor.getString(cursor
                .getColumnIndex("body"));
        Logger.info("MessageAdapter", "VideoMeetingSelf :subject," + body);

        final String path = WebUrlManager.getInstance().getUserName();
        final ContactItem contact = ContactCache.getInstance().getContactByNumber(path);

        if(contact != null){
            // The sentence is the display name followed by the invite phrase. It goes into the
            // name view, which getView hides for own rows.
            holder.name.setText(contact.displayname + context.getResources().getString(R.string.video_meeting_invite_you_take_part_in));
        }

        holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
        holder.avatar.setTag(path);
        holder.avatarText.setVisibility(View.GONE);
        if(contact != null){
            if(contact.hasImage){
                ImageLoader.getInstance().displayImage(path, holder.avatar, "web contact_number");
            }else{
                holder.avatarText.setVisibility(View.VISIBLE);
                holder.avatar.setImageResource(contact.getDefaultImageRes());

                String name = contact.displayname;
                if (TextUtils.isEmpty(name)) {
                    holder.avatarText.setText("");
                } else {
                    if(name.length() > 2){
                        int start = name.length() - 2;
                        holder.avatarText.setText(name.substring(start,name.length()));
                    }else{
                        holder.avatarText.setText(name);
                    }

                }
            }

        }

        String time = DateTimeUtils.formatRelativeTime(context, date, false);

        holder.contentText.setText(time);
        if (isNotShowDate(cursor)) {
            holder.contentText.setVisibility(View.GONE);
        }

        // The body is handed to the listener as it is.
        holder.container.setOnClickListener(new VideoMeetingClickListener(
                this, body));
        holder.avatar.setOnClickListener(new ContactDetailClickListener5(
                this, contact));
    }

	/**
	 * Binds the user's own location message: own avatar, date, resend marker for failed sends
	 * (type 5), and an address bubble. Tapping the bubble passes the parsed fields on, and tapping
	 * the marker resends the message.
	 */
	@SuppressWarnings("deprecation")
	private void GPSSelf(final GpsHolder holder, final Cursor cursor,
			final View view) {
		String sender = cursor.getString(cursor.getColumnIndex("sender"));
		if ("SELF".equalsIgnoreCase(sender)) {
			// For own rows the receiver column is used as the other party.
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
		ContactItem self = ContactCache.getInstance().getContactByNumber(bindPhone);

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
		if (isNotShowDate(cursor)) {
			holder.date.setVisibility(View.GONE);
		}
		// Type 5 shows the resend marker; any other type hides it.
		if (type == 5) {
			holder.contentText.setVisibility(View.VISIBLE);
		} else {
			holder.contentText.setVisibility(View.GONE);
		}
		// parseUserLocation's index 2 is the address shown; the whole array goes to the click
		// listeners.
		final String[] result = GroupXmlUtils.parseUserLocation(body);
		// Own-side bubble style: white 10sp text at the bottom, width capped at 155 px, padding
		// 15, 0, 37, 8 px.
		holder.addressText.setBackgroundResource(R.drawable.map_self);
		holder.addressText.setTextSize(10);
		holder.addressText.setTextColor(context.getResources().getColor(
				R.color.white));
		holder.addressText.setMaxWidth(155);
		holder.addressText.setPadding(15, 0, 37, 8);
		holder.addressText.setGravity(Gravity.BOTTOM);
		if (result[2] != null) {
			Logger.info("MessageAdapter", "GPSSelf():gps address:" + result[2]
					+ ", subject:" + body);
		} else {
			Logger.info("MessageAdapter", "GPSSelf():gps address = null, subject:" + body);
		}
		// The bubble is shown even when the address is null; it is then empty.
		holder.addressText.setVisibility(View.VISIBLE);
		holder.addressText.setText(result[2]);
		holder.addressText.setOnClickListener(new GpsAddressClickListener(this, result));
		holder.avatar.setOnClickListener(new GpsAvatarClickListener(this, self));
		// The resend listener receives the parsed location, row id, receiver, message value,
		// message type, contact key and holder.
		holder.contentText.setOnClickListener(new ResendMessageClickListener2(this, result,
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
			showReceiptMsg(resourceId, messageValue, holder.receiptText, receiver,
					type, groupMember, needReceipt);

		}

	}

	/**
	 * Binds the user's own shared-link card: title, description, thumbnail, date and avatar. Taps
	 * on the card or the description open the link in WebViewActivity.
	 */
	private void WebViewSelf(final WebViewHolder holder, Cursor cursor) {
		String sender = cursor.getString(cursor
				.getColumnIndex("sender"));
		final long id = cursor.getLong(cursor.getColumnIndex("_id"));
		if ("SELF".equalsIgnoreCase(sender)) {
			sender = cursor.getString(cursor
					.getColumnIndex("receiver"));
		}
		long date = cursor.getLong(cursor.getColumnIndex("date"));
		// Broadcast receivers shift the shown time. 365*24*3600 seconds times 100000 is
		// 3,153,600,000,000 ms, that is 100 years of 365 days; n_all shifts by twice that. The int
		// product 31,536,000 fits in an int before it is widened to long.
		if (sender.contains("w_all")) {
			date = (long) (date - (365 * 24 * 3600) * 100000L);
		} else if (sender.contains("n_all")) {
			date = (long) (date - 2 * (365 * 24 * 3600) * 100000L);
		}

		final String body = cursor.getString(cursor
				.getColumnIndex("body"));
		String bindPhone = WebUrlManager.getInstance().getUserName();
		ContactItem self = ContactCache.getInstance().getContactByNumber(bindPhone);

		final ViewGroup.LayoutParams lp = holder.linkImage
				.getLayoutParams();
		// density is cast to int before multiplying: density 2.75 gives 2 * 90 = 180 px wide and
		// 160 px high.
		lp.width = (int) dm.density * 90;
		lp.height = (int) dm.density * 80;
		holder.linkImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		holder.linkImage.setLayoutParams(lp); // 使设置好的布局参数应用到ImageView

		// A bound user name containing COMPANY_BBS_TYPE gets the group icon instead of the default
		// head.
		if (bindPhone.contains(GroupXmlUtils.COMPANY_BBS_TYPE)) {
			holder.avatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.group_icon));
		} else {
			holder.avatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.default_head_icon_round));
		}
		holder.avatar.setTag(bindPhone);
		// nameText holds the initials here; it is shown only when the user has no photo.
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
			// The date is made INVISIBLE, which keeps its space, while other binders use GONE.
			holder.contentText.setVisibility(View.INVISIBLE);
		}
		// splitWebMessage yields title [0], image URL [1], description [2] and link [3].
		final String[] result = GroupXmlUtils.splitWebMessage(body);
		// hasTitle is true only when an image URL is present; it decides which fields
		// startWebActivity passes on.
		boolean hasTitle = false;
		if (!TextUtils.isEmpty(result[1])) {
			hasTitle = true;
		}
		Logger.info("MessageAdapter", "WebViewSelf(), subject:" + body + ",result[1]:"
				+ result[1] + ", result[2]:" + result[2]);
		String imgUrl = result[1];
		// An empty image slot, or one holding the share_link text, means no thumbnail, so the
		// built-in share icon is shown.
		if (!TextUtils.isEmpty(imgUrl)
				&& !context.getResources().getString(R.string.share_link)
						.equals(result[1])) {
			// Cleared first, so a recycled view does not show the previous thumbnail while the new
			// one loads.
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
			// Without a description, the text before the first 'http' in the body is shown, so the
			// body must contain 'http'.
			holder.content.setText(body.substring(0, body.indexOf("http")));
		}
		if (!TextUtils.isEmpty(result[0])) {
			holder.titleText.setVisibility(View.VISIBLE);
			holder.titleText.setText(result[0]);
		} else {
			holder.titleText.setVisibility(View.VISIBLE);
			// Without a title, the share_link text is shown as the title.
			holder.titleText.setText(context.getString(R.string.share_link));
		}
		holder.container.setOnClickListener(new WebActivityClickListener(this,
				hasTitle, body, result, id));
		holder.content.setOnClickListener(new WebActivityClickListenerB(this,
				hasTitle, body, result, id));

		holder.avatar.setOnClickListener(new ContactDetailClickListener4(this, self));

	}

	final void startWebActivity(boolean hasTitle, String body, String[] result,
			long id) {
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
				intent.putExtra("link",
						body.substring(body.indexOf("http"), body.length()));
				intent.putExtra("content",
						body.substring(0, body.indexOf("http")));
				intent.putExtra("id", id);
			}
			context.startActivity(intent);
		}
	}

	/**
	 * Simpler variant used by LinkSpan: the tapped URL is both message and link, and the same
	 * province check applies.
	 */
	private void startWebActivity(String body, long id) {
		if (!(new PreferenceStore(context).getString("province", "Jiangsu")
				.equals("Sichuan"))) {
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("message", body);
			intent.putExtra("link", body);
			intent.putExtra("id", id);
			context.startActivity(intent);
		}
	}

	// Excel-other //
	private void ExcelOther(final ExcelHolder holder,
			final Cursor cursor) {
		// Binds another user's spreadsheet message: table name, date, contact lookup, name line
		// for group values, and avatar or initials. The tap listener receives the resource id,
		// message value, extra and need_receipt along with the table id and name.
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
		// extra, when it is not empty, replaces the sender column as the address used for the
		// lookup and the avatar.
		sender = AddressUtil.extractUserName((CharSequence) sender);
		if (!TextUtils.isEmpty(extra)) {
			sender = AddressUtil.extractUserName((CharSequence) extra);
		}
		ContactItem from = null;
		holder.dateText.setText(DateTimeUtils.formatRelativeTime(context,
				date, false));
		if (isNotShowDate(cursor)) {
			holder.dateText.setVisibility(View.GONE);
		}
		// Conference messages split the address after four characters into prefix and number; the
		// address needs at least four characters.
		if (CommonUtils.isConferenceMsg(messageValue)) {
		    from = ContactCache.getInstance().findContact(
					sender.substring(0, 4), sender.substring(4)
				);
		} else {
			from = ContactCache.getInstance().getContactByNumber(sender);
		}

		// Values 0, 2 and 4 show the sender's name above the bubble; other values leave that line
		// as it was inflated.
		if (messageValue.equals("0")
				|| messageValue.equals("2")
				|| messageValue.equals("4")) {
			holder.nameText.setVisibility(View.VISIBLE);
			if (from != null) {
				holder.nameText.setText(from.displayname);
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

		holder.container.setOnClickListener(new ExcelClickListener(this,
				excelTableId, excelTableName, resourceId, messageValue, extra,
				needReceipt));

		// Tap opens the sender's detail and long-press is handled by ContactNameLongClickListener;
		// both receive the contact, which may be null.
		holder.avatar.setOnClickListener(new ContactDetailClickListenerB(this, from));

		holder.avatar.setOnLongClickListener(new ContactNameLongClickListener(this, from));
	}

	// Sends the read receipt of a message manually
	final void manualSendReceipt(String resourceId, String messageValue,
			String sndr, int needReceipt) {

		// Without an active SIP connection only a network-failure toast is shown. When
		// need_receipt is not 1, nothing happens.
		if (!app.isSipActive()) {
			Toast.makeText(
					context,
					context.getResources().getString(R.string.net_fail),
					Toast.LENGTH_SHORT).show();
		} else if (needReceipt == 1) {
			// Reduced to the user name, so substring(0, 4) below reads the enterprise prefix.
			sndr = AddressUtil.extractUserName((CharSequence) sndr);
			String eid = "";
	        String sessionId = UserSession.getInstance().getSessionId();
	        // The content URI is '<mGid>,<resourceId>', so setGid must have been called.
	        String contentURI = mGid + "," + resourceId;
	        String receipt = "1";
			// The receipt code is '1' by default and '11' for a conference message whose sender
			// prefix is not the local enterprise.
			if (CommonUtils.isConferenceMsg(messageValue)) {

				if (!UserSession.getInstance().isLocalEsn(sndr.substring(0, 4))) {
					receipt = "11";
				}
			}
			String from;
			String to;
			if (CommonUtils.isConferenceMsg(messageValue)) {
				// Branches on whether the receipt code itself counts as a conference value.
				if (CommonUtils.isConferenceMsg(receipt)) {

					// Cross-enterprise receipt: sender '<esnLocal><username>_<session>', recipient
					// '<user id>_<eid>'.
					from = esnLocal + WebUrlManager.getInstance().getUserName() + "_" + sessionId;
					String esnHead = CommonUtils.extractUserId(sndr)
							.substring(0, 4);
					String tempEidNum = WebGroupInfo.getInstance().getEidByEsnhead(esnHead);
					if (tempEidNum != null)
					{
						try {
							// eid is the looked-up number as 8 lowercase hex digits: '255' becomes
							// '000000ff'. A missing or non-numeric value leaves it empty.
							eid = String.format("%08x", Integer.valueOf(tempEidNum));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					to = CommonUtils.extractUserId(sndr) + "_" + eid;

				} else {
					from = WebUrlManager.getInstance().getUserName() + "_" + sessionId;
					// The four-character prefix is stripped from the sender before its user id is
					// taken.
					to = CommonUtils.extractUserId(sndr.substring(4)) + "_"
							+ sessionId;
				}

			} else {
				from = WebUrlManager.getInstance().getUserName() + "_" + sessionId;
				to = CommonUtils.extractUserId(sndr) + "_" + sessionId;
			}
			String receiptCode = GroupXmlUtils.CODE_103;
			// mReceiptSendListener must be set; the receipt is addressed to the reduced sender.
			mReceiptSendListener.sendSingleReceipt(
					BuildXmlUtils.buildReceiptMessageXml(contentURI, from, to,
							receipt), sndr);
			// Sets need_receipt to '0' in the message table for this resource id, so the row no
			// longer asks for a manual receipt after the data is reloaded.
			ContentValues cv = new ContentValues();

			cv.put("need_receipt", "0");
			mContext.getContentResolver().update(
					MessageTable.CONTENT_URI,
					cv,
					"resource_id = ?",
					new String[] { resourceId });

		}
	}

	/**
	 * Binds another user's video invitation: the sender comes from extra when set, the contact is
	 * looked up by number without a conference split, then the invitation sentence, the name line
	 * for group values, and the avatar or initials are bound.
	 */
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

		sender = AddressUtil.extractUserName((CharSequence) sender);
		if (!TextUtils.isEmpty(extra)) {
			sender = AddressUtil.extractUserName((CharSequence) extra);
		}
		ContactItem from = null;
		holder.contentText.setText(DateTimeUtils.formatRelativeTime(context,
				date, false));
		if (isNotShowDate(cursor)) {
			holder.contentText.setVisibility(View.GONE);
		}

		// Looked up only by number; unlike other binders there is no conference split here.
		from = ContactCache.getInstance().getContactByNumber(sender);
		if (from != null) {
		// The invitation sentence is set only when the contact is known; otherwise the recycled
		// text is kept.
		holder.contentText2.setText(from.displayname + context.getResources().getString(R.string.video_meeting_invite_you_take_part_in));
		}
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

		holder.container.setOnClickListener(new VideoMeetingClickListener2(this, body));

		holder.avatar.setOnClickListener(new ContactDetailClickListener5(this, from));

		holder.avatar.setOnLongClickListener(new ContactNameLongClickListener2(this, from));

	}
	
	/**
	 * 设置地理媒体文件消息
	 * @param holder
	 * @param cursor
	 */
	private void GPSOther(final GpsHolder holder, Cursor cursor, View view) {
		// Binds another user's location message: the sender comes from extra when set, the
		// other-side bubble style and margins are applied, the contact is found by conference
		// split or by number, and the avatar and address bubble are shown.
		String sender = cursor.getString(cursor.getColumnIndex("sender"));
		String receiver = null;
		if ("SELF".equalsIgnoreCase(sender)){
			receiver = cursor.getString(cursor.getColumnIndex("receiver"));
		}
		long date = cursor.getLong(cursor.getColumnIndex("date"));
		String body = cursor.getString(cursor.getColumnIndex("body"));
		String externName = cursor.getString(cursor.getColumnIndex("extra"));
		String msgValue = cursor.getString(cursor.getColumnIndex("message_value"));
		String senderE164 = AddressUtil.extractUserName((CharSequence) sender);
		String normalfrom = senderE164;
		
		if (!TextUtils.isEmpty(externName)) {
			externName = AddressUtil.extractUserName((CharSequence) externName);
			normalfrom = externName;
		}
		
		// Clears the container background; the address bubble carries its own map background.
		holder.container.setBackgroundDrawable(null);
		android.widget.RelativeLayout.LayoutParams addrTextParams = (android.widget.RelativeLayout.LayoutParams) holder.addressText.getLayoutParams();
		// Top margin of 20 px for values 0, 2 and 4, which show the name line; other values change
		// it to 70 px below.
		addrTextParams.setMargins(3, 20, 0, 0);
		holder.addressText.setBackgroundResource(R.drawable.map_other);
		holder.addressText.setTextSize(10.0F);
		holder.addressText.setMaxWidth(155);
		holder.addressText.setTextColor(context.getResources().getColor(R.color.white));
		// Other-side padding of 55, 0, 8, 8 px, mirrored from the own-side 15, 0, 37, 8.
		holder.addressText.setPadding(55, 0, 8, 8);
		holder.addressText.setGravity(Gravity.BOTTOM);
		holder.addressText.setLayoutParams(addrTextParams);
		holder.date.setText(DateTimeUtils.formatRelativeTime(context, date, false));
		
		if(isNotShowDate(cursor)){
			holder.date.setVisibility(View.GONE);
		}
		ContactItem info = null;
		if(CommonUtils.isConferenceMsg(msgValue)){
			info = 	ContactCache.getInstance().findContact(normalfrom.substring(0,4),normalfrom.substring(4));
		}else{
			info = 	ContactCache.getInstance().getContactByNumber(normalfrom);
		}
		if(msgValue.equals("0") || msgValue.equals("2") || msgValue.equals("4")){
			// In this binder avatarText carries the full display name and nameText the initials.
			holder.avatarText.setVisibility(View.VISIBLE);
			if(info != null){
				holder.avatarText.setText(info.displayname);
			}
		}else{
			addrTextParams.setMargins(3, 70, 0, 0);
		}
		holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
		holder.avatar.setTag(normalfrom);
		holder.nameText.setVisibility(View.GONE);
		if(info != null){
			if(info.hasImage){
				ImageLoader.getInstance().displayImage(normalfrom, holder.avatar,"web contact_number");
			}else{
				holder.nameText.setVisibility(View.VISIBLE);
				holder.avatar.setImageResource(info.getDefaultImageRes());
				if(TextUtils.isEmpty(info.displayname)){
					holder.nameText.setText("");
				}else{
					if(info.displayname.length()>2){
						holder.nameText.setText(info.displayname.substring
								(info.displayname.length() - 2, info.displayname.length()));
					}else{
						holder.nameText.setText(info.displayname);
					}
				}
			}
		}
		// Index 2 of the parsed location is the address text, as in GPSSelf.
		String[] gss = GroupXmlUtils.parseUserLocation(body);
		if(gss[2] != null){
			Logger.info("MessageAdapter", "GPSOther()..., gps address:" + gss[2] + ", subject:" + body);
		}else{
			Logger.info("MessageAdapter", "GPSOther()..., gps address = null, subject:" + body);
		}
		holder.addressText.setVisibility(View.VISIBLE);
		holder.addressText.setText(gss[2]);
		holder.addressText.setOnClickListener(new GpsAddressClickListener(this,gss));
		holder.avatar.setOnClickListener(new GpsAvatarClickListener(this,info));
		// Long-press handling gets the contact, which may be null.
		holder.avatar.setOnLongClickListener(new GpsAvatarLongClickListener(this,info));
	}
	
    /**
     * 设置分享连接、普通 媒体文件消息
     * @param holder
     * @param cursor
     */
    private void WebViewOther(final WebViewHolder holder, Cursor cursor) {
    	// Binds another user's shared-link card: the date is shifted for broadcasts, the sender
    	// comes from extra when set, and the contact, name line, special avatars for broadcast
    	// senders, thumbnail, description and title are bound. Taps open the web screen.
    	String sender = cursor.getString(cursor.getColumnIndex("sender"));
    	long msgId = cursor.getLong(cursor.getColumnIndex("_id"));
    	String receiver = null;
    	if ("SELF".equalsIgnoreCase(sender)){
    	receiver = cursor.getString(cursor.getColumnIndex("receiver"));
      	}
    	long date = cursor.getLong(cursor.getColumnIndex("date"));
    	// Same shift as WebViewSelf: 3,153,600,000,000 ms is 100 years of 365 days, and
    	// 6,307,200,000,000 is 200.
    	if (sender.contains("w_all"))
    		date -= 3153600000000l;
    	else if (sender.contains("n_all"))
    		date -= 6307200000000l;
    	String body = cursor.getString(cursor.getColumnIndex("body"));
    	String msgValue = cursor.getString(cursor.getColumnIndex("message_value"));
    	String externName = cursor.getString(cursor.getColumnIndex("extra"));
    	String senderE164 = AddressUtil.extractUserName((CharSequence) sender);
    	String normalfrom = senderE164;
    	
    	if (!TextUtils.isEmpty(externName)) {
    		externName = AddressUtil.extractUserName((CharSequence) externName);
    		normalfrom = externName;
    	}
    	
    	ViewGroup.LayoutParams imgParams = holder.linkImage.getLayoutParams();
		// density is truncated to an int before multiplying, as in WebViewSelf.
		imgParams.width = ((int)dm.density * 90);
		imgParams.height = ((int)dm.density * 80);
		holder.linkImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		holder.linkImage.setLayoutParams(imgParams);
		holder.contentText.setText(DateTimeUtils.formatRelativeTime(context, date, false));
		if(isNotShowDate(cursor)){
			holder.contentText.setVisibility(View.GONE);
		}
    	ContactItem info = null;
    	if(CommonUtils.isConferenceMsg(msgValue)){
			info = 	ContactCache.getInstance().findContact(normalfrom.substring(0,4),normalfrom.substring(4));
		}else{
			info = 	ContactCache.getInstance().getContactByNumber(normalfrom);
		}
		if(info != null){
			// Values 0, 2 and 4 show the display name and values 1 and 3 an empty line; the
			// visibility is reset further down.
			if(msgValue.equals("0") || msgValue.equals("2") || msgValue.equals("4")){
				holder.nameText.setVisibility(View.VISIBLE);
				holder.nameText.setText(info.displayname);
			}else if(msgValue.equals("1") || msgValue.equals("3")){
				holder.nameText.setVisibility(View.VISIBLE);
				holder.nameText.setText("");
			}
			Logger.info("MessageAdapter", "WebViewOther(), Text Name:" + info.displayname + ", msgValue:" + msgValue);
			
		}
		// Enterprise broadcast: group icon and the stored enterprise name.
		if (normalfrom.contains("w_all")) {
			holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.group_icon));
			String enterprise = new PreferenceStore(context).getString("enterprise", "");
			holder.nameText.setText(enterprise);
		} else if (normalfrom.contains("\u6d88\u606f\u4e2d\u5fc3")) {
			holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.unicom_wo));
		} else {
	    	holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));

		}
    	holder.avatar.setTag(normalfrom);
		// The name line is hidden again here and shown only to hold initials when the contact has
		// no photo.
		holder.nameText.setVisibility(View.GONE);
		if(info != null){
			if(info.hasImage){
				ImageLoader.getInstance().displayImage(normalfrom, holder.avatar,"web contact_number");
			}else{
				holder.nameText.setVisibility(View.VISIBLE);
				holder.avatar.setImageResource(info.getDefaultImageRes());
				if(TextUtils.isEmpty(info.displayname)){
					holder.nameText.setText("");
				}else{
					if(info.displayname.length()>2){
						holder.nameText.setText(info.displayname.substring
								(info.displayname.length() - 2, info.displayname.length()));
					}else{
						holder.nameText.setText(info.displayname);
					}
				}
			}
		}
		Logger.info("MessageAdapter", "WebViewOther(), subject:" + body);
		String[] url = GroupXmlUtils.splitWebMessage(body);
		// isShareLink is true when an image URL is present; it is passed to both click listeners.
		boolean isShareLink = false;
		if (!TextUtils.isEmpty(url[1]))
			isShareLink = true;
		// An empty image slot, or one holding the share_link text, shows the built-in share icon.
		if (TextUtils.isEmpty(url[1]) || context.getResources().getString(R.string.share_link).
				equals(url[1])) {	//分享链接
			holder.linkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.share_link));
		} else {	//缩略图
			holder.linkImage.setImageDrawable(null);
			ImageLoader.getInstance().displayImage(url[1], holder.linkImage, "remote_img");
		}
		
		if (!TextUtils.isEmpty(url[2])) {	//链接描述
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(url[2]);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			// The fallback needs 'http' in the body, as in WebViewSelf.
			holder.content.setText(body.substring(0, body.indexOf("http")));
		}
		
		if (!TextUtils.isEmpty(url[0])) {	//链接标题
			holder.titleText.setVisibility(View.VISIBLE);
			holder.titleText.setText(url[0]);
		} else {
			holder.titleText.setVisibility(View.VISIBLE);
			holder.titleText.setText(context.getString(R.string.share_link));
		}
		
		// Card and description taps both receive the parsed fields and the row _id.
		holder.container.setOnClickListener(new LinkClickListener(this, isShareLink, body, url, msgId));
		holder.content.setOnClickListener(new LinkTextClickListener(this,isShareLink, body, url, msgId));
		holder.avatar.setOnClickListener(new ContactAvatarClickListener(this, info));
		holder.avatar.setOnLongClickListener(new ContactAvatarLongClickListener(this, info));
	}

	/**
	 * Keeps itemView and the row's progress or animation in step; url is the message key (contact
	 * column) and filePath the body. For non-voice rows, an existing entry's transfer type and
	 * state drive the progress image. Missing keys get a new entry. For voice rows, the entry's
	 * playState starts or stops the bubble animation. Text rows are ignored.
	 */
	public void updateStatus(Context context, BaseViewHolder holder, String url,
			 String filePath, String type, int state, int progress, boolean isSender) {
    	if (type.equals(GroupXmlUtils.TEXT_MIME_TYPE)|| type.equals(GroupXmlUtils.pidfContentType))
    		return;
    	
    	// Early return when state is 1 and progress is not zero, except for voice; getView's
    	// other-side calls with read 1 take it.
    	if (state == 1 && !type.equals(GroupXmlUtils.OV_TYPE) && progress != 0)
    		return;
		
    	if (!type.equals(GroupXmlUtils.OV_TYPE)) {
    		Logger.info("MessageAdapter", "updateStatus()..." + url);
    		if (itemView.containsKey(url)) {
        		Logger.info("MessageAdapter", "updateStatus()..." + url + ",f.name:" + itemView.get(url).name);
        		// Documents use DocHolder and files use FileHolder; the cast relies on getView
        		// passing the matching holder.
        		if (type.equals(GroupXmlUtils.DOCUMENT_MIME_TYPE)) {
        			DocHolder viewHolder = (DocHolder)holder;
        			FileItem f = itemView.get(url);
        			if (f.fileTransType.equals("file_trans_type_download")) {
            			// Downloads show live progress while running and a full image once
            			// cancelled or finished.
            			if (f.fileTransState.equals("downloading")) {
            				// fileTransProgress holds a decimal string such as '42';
            				// Integer.valueOf throws on anything else.
            				viewHolder.progressImage.setProgress(Integer.valueOf(f.fileTransProgress));
                		}
            			if (f.fileTransState.equals("download_cancel")) {
            				viewHolder.progressImage.setProgress(100);
            			}
                		if (f.fileTransState.equals("download_finish")) {
                			viewHolder.progressImage.setProgress(100);
                		}
                	}else if(f.fileTransType.equals("file_trans_type_upload")) {
                		// While uploading or resuming, the failure marker is hidden.
                		if (f.fileTransState.equals("uploading") || f.fileTransState.equals("upload_continue")) {
                			viewHolder.actionIcon.setVisibility(View.GONE);
                			// '-1' means no progress is known yet, so the image keeps its current
                			// value.
                			if(!f.fileTransProgress.equals("-1")) {
                				viewHolder.progressImage.setProgress(Integer.valueOf(f.fileTransProgress));
                			}
                		}
                		// A failed upload shows the marker over a full image.
                		if(f.fileTransState.equals("upload_failed")) {
                			viewHolder.actionIcon.setVisibility(View.VISIBLE);
                			viewHolder.progressImage.setProgress(100);
                    	}
                    	// A progress of '100' fills the image whatever the state.
                    	if(f.getFileTransProgress().equals("100")) {
                    		viewHolder.progressImage.setProgress(100);
                    	}
                	}
        		} else {
        			FileHolder viewHolder = (FileHolder)holder;
        			FileItem f = itemView.get(url);
        			if (f.fileTransType.equals("file_trans_type_download")) {
            			if (f.fileTransState.equals("downloading")) {
            				viewHolder.progressImage.setProgress(Integer.valueOf(f.fileTransProgress));
                		}
            			if (f.fileTransState.equals("download_cancel")) {
            				viewHolder.progressImage.setProgress(100);
            			}
                		if (f.fileTransState.equals("download_finish")) {
                			viewHolder.progressImage.setProgress(100);
                		}
                	}else if(f.fileTransType.equals("file_trans_type_upload")) {
                		if (f.fileTransState.equals("uploading") || f.fileTransState.equals("upload_continue")) {
                			// For files the failure marker is statusText, where documents use
                			// actionIcon.
                			viewHolder.statusText.setVisibility(View.GONE);
                			if(!f.fileTransProgress.equals("-1")) {
                				viewHolder.progressImage.setProgress(Integer.valueOf(f.fileTransProgress));
                			}
                		}
                		if(f.fileTransState.equals("upload_failed")) {
                			viewHolder.statusText.setVisibility(View.VISIBLE);
                			viewHolder.progressImage.setProgress(100);
                    	}
                    	if(f.getFileTransProgress().equals("100")) {
                    		viewHolder.progressImage.setProgress(100);
                    	}
                	}
        		}
        	} else {
        		// First time this key is seen: a new entry with an empty play state. When its
        		// fileTransType is already the download type, it starts as download_ready, the
        		// state FileClickListener needs.
        		FileItem f = new FileItem();
        		f.playState = "";
    			f.path = filePath;
    			f.name = url;
    			if (f.fileTransType.equals("file_trans_type_download")) {
        			f.fileTransState = "download_ready";
        		}
    			itemView.put(url, f);
        	}
    	} else {
    		// Own voice messages use the tx animations and received ones the rx set.
    		if (isSender) {
    			AudioViewHolder viewHolder = (AudioViewHolder)holder;
            	if (itemView.containsKey(url)) {
            		FileItem f = itemView.get(url);
            		AnimationDrawable frameAnimation = null;
            		String oldDuration = viewHolder.durationText.getText().toString();
            		// The duration is read back from the text voiceMessageSelf set: '6"' gives '6'
            		// and the middle animation (4 to 7 s). Below 4 is little, 8 and above is
            		// large.
            		String duration = oldDuration.split("\"")[0];
            		// An empty play state skips the animation and leaves frameAnimation null.
            		if(!"".equals(f.playState)){
            			if(duration != null && !duration.equals("")) {
            				viewHolder.content.setDrawingCacheEnabled(false);
            				viewHolder.content.setImageDrawable(null);
            				int dur = Integer.valueOf(duration);
                			if(dur < 4) {
                				viewHolder.content.setImageResource(R.anim.animation_tx_little);
                			} else if(dur < 8) {
                				viewHolder.content.setImageResource(R.anim.animation_tx_middle);
                			} else {
                				viewHolder.content.setImageResource(R.anim.animation_tx_large);
                			} 
                		}
            			// The cast assumes the resource set above is an AnimationDrawable.
            			frameAnimation =(AnimationDrawable)viewHolder.content.getDrawable();
            		}        		
            		
            		// Playing: the previous listener is detached from this container and a new one
            		// is built with true and registered; dispatchOnPreDraw applies it right away.
            		if (f.playState.equals("play_playing")) {
            			if (mAnimation != null) {
            				viewHolder.container.getViewTreeObserver().removeOnPreDrawListener(mAnimation);
            			}
            			
        				mAnimation = new AnimationPreDrawListener(frameAnimation, viewHolder.content, true);
        				mAnimation.captureFrame();
        				viewHolder.container.getViewTreeObserver().addOnPreDrawListener(mAnimation);
        				viewHolder.container.getViewTreeObserver().dispatchOnPreDraw();
                	} else if(f.playState.equals("play_pause") ||
                			f.playState.equals("play_stop") ||
                			f.playState.equals("play_finish") ||
                			f.playState.equals("play_error")) {
                		if (mAnimation != null) {
            				viewHolder.container.getViewTreeObserver().removeOnPreDrawListener(mAnimation);
            			}
                		
                		mAnimation = new AnimationPreDrawListener(frameAnimation, viewHolder.content, false);
        				mAnimation.captureFrame();
        				viewHolder.container.getViewTreeObserver().addOnPreDrawListener(mAnimation);
        				viewHolder.container.getViewTreeObserver().dispatchOnPreDraw();
                	}
            	} else {
            		// First time this voice key is seen: an entry with only path and name; no
            		// animation change until a play state is set.
            		FileItem f = new FileItem();
        			f.path = filePath;
        			f.name = url;
        			itemView.put(url, f);
            	}
        	} else {
        		AudioViewHolder viewHolder = (AudioViewHolder)holder;
            	if (itemView.containsKey(url)) {
            		FileItem f = itemView.get(url);
            		AnimationDrawable frameAnimation = null;
            		String oldDuration = viewHolder.durationText.getText().toString();
            		String duration = oldDuration.split("\"")[0];
            		if(!"".equals(f.playState)){
            			if(duration != null && !duration.equals("")) {
            				viewHolder.content.setDrawingCacheEnabled(false);
            				viewHolder.content.setImageDrawable(null);
            				int dur = Integer.valueOf(duration);
                			if(dur < 4) {
                				viewHolder.content.setImageResource(R.anim.animation_rx_little);
                			} else if(dur < 8) {
                				viewHolder.content.setImageResource(R.anim.animation_rx_middle);
                			} else {
                				viewHolder.content.setImageResource(R.anim.animation_rx_large);
                			} 
                		}
            			frameAnimation =(AnimationDrawable)viewHolder.content.getDrawable();
            		}        		
            		
            		// Receive side: same play-state handling, with the rx animation resources.
            		if (f.playState.equals("play_playing")) {
            			if (mAnimation != null) {
            				viewHolder.container.getViewTreeObserver().removeOnPreDrawListener(mAnimation);
            			}
            			
        				mAnimation = new AnimationPreDrawListener(frameAnimation, viewHolder.content, true);
        				mAnimation.captureFrame();
        				viewHolder.container.getViewTreeObserver().addOnPreDrawListener(mAnimation);
        				viewHolder.container.getViewTreeObserver().dispatchOnPreDraw();
                	} else if(f.playState.equals("play_pause") ||
                			f.playState.equals("play_stop") ||
                			f.playState.equals("play_finish") ||
                			f.playState.equals("play_error")) {
                		if (mAnimation != null) {
            				viewHolder.container.getViewTreeObserver().removeOnPreDrawListener(mAnimation);
            			}
                		
                		mAnimation = new AnimationPreDrawListener(frameAnimation, viewHolder.content, false);
        				mAnimation.captureFrame();
        				viewHolder.container.getViewTreeObserver().addOnPreDrawListener(mAnimation);
        				viewHolder.container.getViewTreeObserver().dispatchOnPreDraw();
                	}
            	} else {
            		FileItem f = new FileItem();
        			f.path = filePath;
        			f.name = url;
        			itemView.put(url, f);
            	}
        	}
    	}
	}

    /**
     * Binds the user's own document message. It sizes the thumbnail and shows the file size, own
     * avatar, date, file name and failure marker. A tap downloads when the DB records no
     * successful download for this body and key, and shares otherwise. Read receipts are shown
     * except for group and conference messages.
     */
    public void docTransSelf(DocHolder holder, Cursor itemCursor)
    {
        String sender = itemCursor.getString(itemCursor.getColumnIndex("sender"));
        Logger.info("MessageAdapter", "docTransSelf(), ...from:" + sender);
        String receiver = itemCursor.getString(itemCursor.getColumnIndex("receiver"));
        Logger.info("MessageAdapter", "docTransSelf(), ...@to:" + receiver);
        // Remembered for the photo-opening methods as the conversation partner of this file.
        mMid = receiver;

        "SELF".equalsIgnoreCase(sender);
        final String full_sender = itemCursor.getString(itemCursor.getColumnIndex("full_sender"));
        // The contact column serves as this message's transfer id and itemView key.
        String msgTransId = itemCursor.getString(itemCursor.getColumnIndex("contact"));
        long date = itemCursor.getLong(itemCursor.getColumnIndex("date"));
        String body = itemCursor.getString(itemCursor.getColumnIndex("body"));
        final String mMsgTransId = msgTransId;
        // message_value, named toAddress here, is the message value code; later checks classify it
        // as group, conference or neither.
        final String toAddress = itemCursor.getString(itemCursor.getColumnIndex("message_value"));
        final int type = itemCursor.getInt(itemCursor.getColumnIndex("type"));

        final String myAddress = WebUrlManager.getInstance().getUserName();

        holder.progressImage.setImageDrawable(null);
        ViewGroup.LayoutParams params = holder.progressImage.getLayoutParams();
        params.width = (int)dm.density * 110;
        // Image files get width 110 × int(density) px and wrap-content height with FIT_XY; others
        // get a fixed 100 × int(density) px height with FIT_CENTER. Density 3.0 gives 330 px wide.
        if (FileMimeHelper.getMimeType(new File(body).getName()).equals("image/*")) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.progressImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        else {
            params.height = (int)dm.density * 100;
            holder.progressImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Logger.info("MessageAdapter", "filetransSelf(), ...dm.density:" + dm.density
                        + ", widthPixels:" + dm.widthPixels
                + ", heightPixels:" + dm.heightPixels);
        holder.progressImage.setLayoutParams(params);
        // The body holds the local file path, which is used for the thumbnail.
        ImageLoader.getInstance().displayImage(body, holder.progressImage, "message");
        holder.filePath = body;

        File file = new File(body);
        // Sizes use whole, truncated units: 500 bytes shows '500B', 2,048 shows '2KB', 3,500,000
        // shows '3MB'. A missing or empty file shows the not-downloaded text.
        if (file.length() > 0) {
            if (file.length() < 1024) {
                int size = (int)file.length();
                holder.sizeText.setText(size + "B");
            }
            else if ((file.length() >= 1024) && (file.length() < 1024 * 1024)) {
                int size = (int)file.length() / 1024;
                holder.sizeText.setText(size + "KB");
            }
            else {
                int size = (int)file.length() / (1024 * 1024);
                holder.sizeText.setText(size + "MB");
            }
        }
        else {
            holder.sizeText.setText(R.string.not_download);
        }

        final ContactItem contact2 = CacheRegistry.ContactCache.getInstance().getContactByNumber(myAddress);

        holder.name.setVisibility(View.GONE);
        holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
        holder.avatar.setTag(myAddress);
        // The initials view starts hidden and is shown only when the contact has no photo.
        holder.initialsText.setVisibility(View.GONE);
        if (contact2 != null) {
            if (contact2.hasImage) {
                ImageLoader.getInstance().displayImage(myAddress, holder.avatar, "web contact_number");
            }
            else {
                holder.initialsText.setVisibility(View.VISIBLE);
                holder.avatar.setImageResource(contact2.getDefaultImageRes());
                if (TextUtils.isEmpty(contact2.displayname)) {
                    holder.initialsText.setText("");
                }
                else if (contact2.displayname.length() > 2) {
                    holder.initialsText.setText(contact2.displayname.substring(contact2.displayname.length() - 2, contact2.displayname.length()));
                }
                else {
                    holder.initialsText.setText(contact2.displayname);
                }
            }
        }

        holder.dateText.setText(DateTimeUtils.formatRelativeTime(context, date, false));
        if (isNotShowDate(itemCursor)) {
            holder.dateText.setVisibility(View.GONE);
        }
        Logger.info("MessageAdapter", "filetransSelf(), ...type:" + type);
        if ((type == 9)) {
            holder.content.setText(full_sender);
            holder.actionIcon.setVisibility(View.VISIBLE);
        }
        else if (type == 13) {
            holder.content.setText(full_sender);
            holder.actionIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.content.setText(full_sender);
        }

        // Image and video files hide the name line; the thumbnail stands in for them.
        if (MimeTypes.getMimeType(full_sender).startsWith("image/")
                        || MimeTypes.getMimeType(full_sender).startsWith("video/")) {
            holder.content.setVisibility(View.GONE);
        }
        else {
            holder.content.setVisibility(View.VISIBLE);
        }

        // Progress is drawn full here; updateStatus lowers it while a transfer is running.
        holder.progressImage.setProgress(100);
        // Type 5 (failed send) shows the action icon; updateStatus may change it again based on
        // transfer state.
        if (type == 5) {
            holder.actionIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.actionIcon.setVisibility(View.GONE);
        }

        // Until the DB records a successful download of this body under this transfer id, a tap
        // starts a download; afterwards it shares.
        if (!DBHelper.getInstance().isDownloadSuccessful(body, msgTransId)) {
            holder.container.setOnClickListener(new FileClickListener(full_sender, mMsgTransId, body, sender, date));
        }
        else {
            holder.container.setOnClickListener(new ShareClickListenerB(this, full_sender, body, date));
        }

        holder.avatar.setOnClickListener(new ContactDetailClickListenerD(this, contact2));

        // The action icon resends with the transfer id, body path, message value and holder.
        holder.actionIcon.setOnClickListener(new ResendFileClickListener(this, msgTransId, body, toAddress, holder));
        final int needReceipt = itemCursor.getInt(itemCursor.getColumnIndex("need_receipt"));
        // Group and conference documents show no receipt line.
        if (CommonUtils.isGroupMsg(toAddress) || CommonUtils.isConferenceMsg(toAddress)) {
            // no receipt is shown for these message kinds
        }
        else {
            String resource_id = itemCursor.getString(itemCursor.getColumnIndex("resource_id"));
            final String groupMember = itemCursor.getString(itemCursor.getColumnIndex("groupMember"));
            showReceiptMsg(resource_id, toAddress, holder.durationText, receiver, type, groupMember, needReceipt);
        }
    }

    /**
     * Same steps as docTransSelf for image, video and other files. It shows a play overlay for
     * video, puts the initials in durationText and the receipt in durationText2, and shows no size
     * text.
     */
    public void fileTransSelf(FileHolder holder, Cursor itemCursor)
    {
        String sender = itemCursor.getString(itemCursor.getColumnIndex("sender"));
        Logger.info("MessageAdapter", "fileTransSelf(), ...from:" + sender);
        String receiver = itemCursor.getString(itemCursor.getColumnIndex("receiver"));
        Logger.info("MessageAdapter", "fileTransSelf(), ...@to:" + receiver);
        mMid = receiver;

        "SELF".equalsIgnoreCase(sender);
        final String full_sender = itemCursor.getString(itemCursor.getColumnIndex("full_sender"));
        String msgTransId = itemCursor.getString(itemCursor.getColumnIndex("contact"));
        long date = itemCursor.getLong(itemCursor.getColumnIndex("date"));
        String body = itemCursor.getString(itemCursor.getColumnIndex("body"));
        final String mMsgTransId = msgTransId;
        final String toAddress = itemCursor.getString(itemCursor.getColumnIndex("message_value"));
        final int type = itemCursor.getInt(itemCursor.getColumnIndex("type"));

        // The overlay starts hidden on every binding and is shown only for video mime types.
        holder.play.setVisibility(View.GONE);

        final String myAddress = WebUrlManager.getInstance().getUserName();

        holder.progressImage.setImageDrawable(null);
        ViewGroup.LayoutParams params = holder.progressImage.getLayoutParams();
        params.width = (int)dm.density * 110;
        if (FileMimeHelper.getMimeType(new File(body).getName()).equals("image/*")) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.progressImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        else {
            params.height = (int)dm.density * 100;
            holder.progressImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Logger.info("MessageAdapter", "filetransSelf(), ...dm.density:" + dm.density
                        + ", widthPixels:" + dm.widthPixels
                + ", heightPixels:" + dm.heightPixels);
        holder.progressImage.setLayoutParams(params);
        ImageLoader.getInstance().displayImage(body, holder.progressImage, "message");
        // Video files show the play overlay over their thumbnail.
        if (MimeTypes.getMimeType(full_sender).startsWith("video/")) {
            holder.play.setVisibility(View.VISIBLE);
        }

        holder.filePath = body;

        final ContactItem contact2 = CacheRegistry.ContactCache.getInstance().getContactByNumber(myAddress);

        holder.nameText.setVisibility(View.GONE);
        holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
        holder.avatar.setTag(myAddress);
        holder.durationText.setVisibility(View.GONE);
        if (contact2 != null) {
            if (contact2.hasImage) {
                ImageLoader.getInstance().displayImage(myAddress, holder.avatar, "web contact_number");
            }
            else {
                holder.durationText.setVisibility(View.VISIBLE);
                holder.avatar.setImageResource(contact2.getDefaultImageRes());
                if (TextUtils.isEmpty(contact2.displayname)) {
                    holder.durationText.setText("");
                }
                else if (contact2.displayname.length() > 2) {
                    holder.durationText.setText(contact2.displayname.substring(contact2.displayname.length() - 2,
                                    contact2.displayname.length()));
                }
                else {
                    holder.durationText.setText(contact2.displayname);
                }
            }
        }
        //show time for the message
        //
        holder.dateText.setText(DateTimeUtils.formatRelativeTime(context, date, false));
        if (isNotShowDate(itemCursor)) {
            holder.dateText.setVisibility(View.GONE);
        }

        Logger.info("MessageAdapter", "filetransSelf(), ...type:" + type);
        if ((type == 9)) {
            holder.desc.setText(full_sender);
            // for file status text
            holder.statusText.setVisibility(View.VISIBLE);
        }
        else if (type == 13) {
            holder.desc.setText(full_sender);
            // for file status text
            holder.statusText.setVisibility(View.VISIBLE);
        }
        else {
            holder.desc.setText(full_sender);
        }

        if (MimeTypes.getMimeType(full_sender).startsWith("image/")
                        || MimeTypes.getMimeType(full_sender).startsWith("video/")) {
            holder.desc.setVisibility(View.GONE);
        }
        else {
            holder.desc.setVisibility(View.VISIBLE);
        }

        // Drawn full; the status pass in getView may lower it during a transfer.
        holder.progressImage.setProgress(100);
        if (type == 5) {
            holder.statusText.setVisibility(View.VISIBLE);
        }
        else {
            holder.statusText.setVisibility(View.GONE);
        }

        // The progress image, not a container, carries the tap listener for files.
        if (!DBHelper.getInstance().isDownloadSuccessful(body, msgTransId)) {
            holder.progressImage.setOnClickListener(new FileClickListener(full_sender, mMsgTransId, body, sender,
                            date));
        }
        else {
            holder.progressImage.setOnClickListener(new ShareClickListenerB(this, full_sender, body, date));
        }

        // The avatar listener receives the user's own contact, which may be null.
        holder.avatar.setOnClickListener(new ContactDetailFallbackClickListener(this, contact2));

        holder.statusText.setOnClickListener(new FileResendClickListener(this, msgTransId, body, toAddress, holder));
        final int needReceipt = itemCursor.getInt(itemCursor.getColumnIndex("need_receipt"));
        // Group and conference files show no receipt line.
        if (CommonUtils.isGroupMsg(toAddress) || CommonUtils.isConferenceMsg(toAddress)) {
            // no receipt is shown for these message kinds
        }
        else {
            String resource_id = itemCursor.getString(itemCursor.getColumnIndex("resource_id"));
            final String groupMember = itemCursor.getString(itemCursor.getColumnIndex("groupMember"));
            showReceiptMsg(resource_id, toAddress, holder.durationText2, receiver, type, groupMember,
                            needReceipt);
        }

    }

    /**
     * Binds a received file: the sender comes from extra when set, then the thumbnail and play
     * overlay, the contact by conference split or number, the name line, the avatar or initials,
     * the date and the file name are bound. A tap downloads until the DB records a successful
     * download, then passes message and receipt data to ImageSendClickListener.
     */
    public void fileTransOther(FileHolder holder, Cursor itemCursor)
    {
        final String resource_id = itemCursor.getString(itemCursor.getColumnIndex("resource_id"));
        final String sender = itemCursor.getString(itemCursor.getColumnIndex("sender"));
        final String extra = itemCursor.getString(itemCursor.getColumnIndex("extra"));
        final String toAddress = itemCursor.getString(itemCursor.getColumnIndex("message_value"));
        final int needReceipt = itemCursor.getInt(itemCursor.getColumnIndex("need_receipt"));
        // Remembered for the photo-opening methods.
        mMid = sender;

        if ("SELF".equalsIgnoreCase(sender)) {
            Logger.info("MessageAdapter", "filetransOther(), ...to:" + itemCursor.getString(itemCursor.getColumnIndex("receiver")));
        }
        final String full_sender = itemCursor.getString(itemCursor.getColumnIndex("full_sender"));
        String msgTransId = itemCursor.getString(itemCursor.getColumnIndex("contact"));
        long date = itemCursor.getLong(itemCursor.getColumnIndex("date"));
        String body = itemCursor.getString(itemCursor.getColumnIndex("body"));
        final String mMsgTransId = msgTransId;
        final int type = itemCursor.getInt(itemCursor.getColumnIndex("type"));

        // the extra column, when set, holds the real sender address
        String fromaddress = AddressUtil.extractUserName((CharSequence) sender);
        if (!TextUtils.isEmpty(extra)) {
            fromaddress = AddressUtil.extractUserName((CharSequence) extra);
        }

        holder.play.setVisibility(View.GONE);
        holder.progressImage.setImageDrawable(null);
        ViewGroup.LayoutParams params = holder.progressImage.getLayoutParams();
        params.width = (int)dm.density * 110;
        if (FileMimeHelper.getMimeType(new File(body).getName()).equals("image/*")) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.progressImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        else {
            params.height = (int)dm.density * 100;
            holder.progressImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Logger.info("MessageAdapter", "filetransOther(), ...dm.density:" + dm.density
                        + ", widthPixels:" + dm.widthPixels
                + ", heightPixels:" + dm.heightPixels);
        holder.progressImage.setLayoutParams(params);
        ImageLoader.getInstance().displayImage(body, holder.progressImage, "message");
        if (MimeTypes.getMimeType(full_sender).startsWith("video/")) {
            holder.play.setVisibility(View.VISIBLE);
        }

        final ContactItem contact2;
        // Conference messages split the address after four characters into prefix and rest; the
        // address needs at least four characters.
        if (CommonUtils.isConferenceMsg(toAddress)) {
            // the address is split into its four-character prefix and the rest
            contact2 = CacheRegistry.ContactCache.getInstance().findContact(fromaddress.substring(0, 4),
                            fromaddress.substring(4));
        }
        else {
            contact2 = CacheRegistry.ContactCache.getInstance().getContactByNumber(fromaddress);
        }

        // Values 0, 2 and 4 show the contact's name, value 1 an empty name line, and other values
        // leave the line as it is.
        if (!toAddress.equals("0") && !toAddress.equals("2")
                        && !toAddress.equals("4")) {
            if (toAddress.equals("1")) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText("");
            }
        }
        else {
            holder.nameText.setVisibility(View.VISIBLE);
            if (contact2 != null) {
                holder.nameText.setText(contact2.displayname);
            }
        }

        holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
        holder.avatar.setTag(fromaddress);
        holder.durationText.setVisibility(View.GONE);
        if (contact2 != null) {
            if (contact2.hasImage) {
                ImageLoader.getInstance().displayImage(fromaddress, holder.avatar, "web contact_number");
            }
            else {
                holder.durationText.setVisibility(View.VISIBLE);
                holder.avatar.setImageResource(contact2.getDefaultImageRes());
                if (TextUtils.isEmpty(contact2.displayname)) {
                    holder.durationText.setText("");
                }
                else if (contact2.displayname.length() > 2) {
                    holder.durationText.setText(contact2.displayname.substring(contact2.displayname.length() - 2,
                                    contact2.displayname.length()));
                }
                else {
                    holder.durationText.setText(contact2.displayname);
                }
            }
        }
        //show time for the message
        //
        holder.dateText.setText(DateTimeUtils.formatRelativeTime(context, date, false));
        if (isNotShowDate(itemCursor)) {
            holder.dateText.setVisibility(View.GONE);
        }

        if ((type == 9)) {
            holder.desc.setText(full_sender);
            holder.statusText.setVisibility(View.VISIBLE);
        }
        else if (type == 13) {
            holder.desc.setText(full_sender);
            holder.statusText.setVisibility(View.VISIBLE);
        }
        else {
            holder.desc.setText(full_sender);
        }
        holder.progressImage.setProgress(100);
        if (MimeTypes.getMimeType(full_sender).startsWith("image/")
                        || MimeTypes.getMimeType(full_sender).startsWith("video/")) {
            holder.desc.setVisibility(View.GONE);
        }
        else {
            holder.desc.setVisibility(View.VISIBLE);
        }

        if (!DBHelper.getInstance().isDownloadSuccessful(body, msgTransId)) {
            holder.progressImage.setOnClickListener(new FileClickListener(full_sender, mMsgTransId, body, sender,
                            date));
        }
        else {
            // The message value is passed twice, in the positions after sender and after resource
            // id.
            holder.progressImage.setOnClickListener(new ImageSendClickListener(this, msgTransId, body, full_sender,
                            date, sender, toAddress, resource_id, toAddress, extra, needReceipt));
        }

        holder.avatar.setOnClickListener(new ContactNullCheckClickListener(this, contact2));
        // Long-press receives the contact, which may be null.
        holder.avatar.setOnLongClickListener(new ContactNameLongClickListenerB(this, contact2));
    }
	
	/**
	 * Binds a received document: size text, sender from extra when set, thumbnail, contact lookup,
	 * name line, avatar or initials, date and file name. A downloaded file opens through
	 * FileSendClickListener with the receipt data; otherwise a tap starts the download.
	 */
	public void docTransOther(final DocHolder holder, Cursor cursor) {
		String rid = cursor.getString(cursor.getColumnIndex("resource_id"));
		String sender = cursor.getString(cursor.getColumnIndex("sender"));
		String groupId = cursor.getString(cursor.getColumnIndex("extra"));
		String messageValue = cursor.getString(cursor.getColumnIndex("message_value"));
		//是否需要回执
		int needReceipt = cursor.getInt(cursor.getColumnIndex("need_receipt"));
		
		Logger.info("MessageAdapter", "docTransOther(), ...@from:" + sender);
		// Remembered for the photo-opening methods.
		mMid = sender;
		String self = null;
		if("SELF".equalsIgnoreCase(sender)){
			self = cursor.getString(cursor.getColumnIndex("receiver"));
			Logger.info("MessageAdapter", "docTransOther(), ...to:" + self);
		}

		String full_from = cursor.getString(cursor.getColumnIndex("full_sender"));
		String contact = cursor.getString(cursor.getColumnIndex("contact"));
		long date = cursor.getLong(cursor.getColumnIndex("date"));
		String body = cursor.getString(cursor.getColumnIndex("body"));
		
		File f = new File(body);
		// Same truncated size units as docTransSelf; 1048576 is 1024 * 1024.
		if (f.length() > 0) {
			if (f.length() < 1024) {
				int sizeInt = (int) f.length();
				holder.sizeText.setText(sizeInt + "B");
			} else if (f.length() >= 1024 && f.length() < 1048576) {
				int sizeInt = (int) f.length() / 1024;
				holder.sizeText.setText(sizeInt + "KB");
			} else {
				int sizeInt = (int) f.length() / 1048576;
				holder.sizeText.setText(sizeInt + "MB");
			}

		} else {
			holder.sizeText.setText(R.string.not_download);
		}
		int type = cursor.getInt(cursor.getColumnIndex("type"));

		String address = AddressUtil.extractUserName((CharSequence) sender);
		// A non-empty extra replaces the sender column as the address.
		if(!TextUtils.isEmpty(groupId)){
			address = AddressUtil.extractUserName((CharSequence) groupId);
		}
		
		holder.progressImage.setImageDrawable(null);
		ViewGroup.LayoutParams lp = holder.progressImage.getLayoutParams();
		lp.width = (int) dm.density*110;
		if (FileMimeHelper.getMimeType(f.getName()).equals("image/*")) {
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.progressImage.setScaleType(ImageView.ScaleType.FIT_XY);
		}else{
			lp.height = (int) dm.density*100;
			holder.progressImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		Logger.info("MessageAdapter", "docTransOther(), ...dm.density:"+dm.density+", widthPixels:"+dm.widthPixels+", heightPixels:"+dm.heightPixels);
		holder.progressImage.setLayoutParams(lp);
		ImageLoader.getInstance().displayImage(body,holder.progressImage,"message");
		
		ContactItem contactItem = null;
		// Conference messages split the address after four characters; the address needs at least
		// four characters.
		if(CommonUtils.isConferenceMsg(messageValue)){
			contactItem = ContactCache.getInstance().findContact(
					address.substring(0, 4),
					address.substring(4));
		}else{
			contactItem = ContactCache.getInstance().getContactByNumber(address);
		}
		
		// Values 0, 2 and 4 show the contact's name, value 1 an empty name line.
		if(messageValue.equals("0")||messageValue.equals("2")||messageValue.equals("4")){
			holder.name.setVisibility(View.VISIBLE);
			if(contactItem != null){
				holder.name.setText(contactItem.displayname);
			}
		}else if(messageValue.equals("1")){
			holder.name.setVisibility(View.VISIBLE);	
			holder.name.setText("");
		}
		//显示头像
		//给图片控件设置默认图像
		holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
		holder.avatar.setTag(address);
		holder.initialsText.setVisibility(View.GONE);
		
		if(contactItem!=null){
			if(contactItem.hasImage){
				ImageLoader.getInstance().displayImage(address,holder.avatar,"web contact_number");
			}else{
				holder.initialsText.setVisibility(View.VISIBLE);
				holder.avatar.setImageResource(contactItem.getDefaultImageRes());
				if(TextUtils.isEmpty(contactItem.displayname)){
					holder.initialsText.setText("");
				}else if(contactItem.displayname.length()>2){
					holder.initialsText.setText(contactItem.displayname.substring(contactItem.displayname.length()-2, contactItem.displayname.length()));
				}else{
					holder.initialsText.setText(contactItem.displayname);
				}
			}
		}
		
		
		holder.dateText.setText(DateTimeUtils.formatRelativeTime(context, date, false));
		if(isNotShowDate(cursor))
			holder.dateText.setVisibility(View.GONE);
		if (type == 9) {
			holder.content.setText(full_from);
			holder.actionIcon.setVisibility(View.VISIBLE);
		}else if (type == 13) {
			holder.content.setText(full_from);
			holder.actionIcon.setVisibility(View.VISIBLE);
		}else {
			holder.content.setText(full_from);
		}
		
		// Drawn full; the status pass in getView may lower it while downloading.
		holder.progressImage.setProgress(100);
		
		if(MimeTypes.getMimeType(full_from).startsWith("image/")||MimeTypes.getMimeType(full_from).startsWith("video/")){
			holder.content.setVisibility(View.GONE);
		}else{
			holder.content.setVisibility(View.VISIBLE);
		}
		
		// A downloaded file opens with the receipt data (resource id, message value, extra,
		// need_receipt); otherwise a tap starts the download.
		if (DBHelper.getInstance().isDownloadSuccessful(body, contact)) {
			holder.container.setOnClickListener(new FileSendClickListener(this, full_from,body,
					date,rid,messageValue,groupId,needReceipt));
		} else {
			holder.container.setOnClickListener(new FileClickListener(full_from, contact, body,
					sender, date));
		}
		
		holder.avatar.setOnClickListener(new ContactDetailAltClickListener(this, contactItem));
		holder.avatar.setOnLongClickListener(new ContactNameCopyLongClickListener(this, contactItem));
	}
	
	
	/**
	 * displayName 表示文件的名称
	 * date        表示文件的消息日期
	 */
	public void showPictureFullScreen(String subject, String displayName,
			String date) {
		// Opens PhotoBrowser for mMid at the given date, but only when auto-download is on, both
		// names are set, the name is not a thumbnail and its mime type is an image. date must be
		// decimal digits, because Long.parseLong throws otherwise.
		Logger.info("MessageAdapter", "showPictureFullScreen(), displayName："+displayName+", subject:"+subject+", date:"+date+", mAutoDownload:"
				+ mAutoDownload);
		if (displayName != null && subject != null
				&& !displayName.contains("_thumbnail")&& mAutoDownload) {
			String mimeType = MimeTypes.getMimeType(displayName);
			Logger.info("MessageAdapter", "showPictureFullScreen(), mimeType："+mimeType);
			if (mimeType.startsWith("image/")) {
				PhotoBrowser.setPhotoList2(mMid,Long.parseLong(date));
				
				Intent intent = new Intent(context, PhotoBrowser.class);
				context.startActivity(intent);
			}
		}
	}
	
    /**
     * Same checks as showPictureFullScreen, but it uses the name, subject and date that
     * FileClickListener stored when the download started.
     */
    public void autoDownloadPhoto(){
    	Logger.info("MessageAdapter", "autoDownloadPhoto(), mFullFrom："+mFullFrom+", mSubject:"+mSubject+", mAutoDownload:"
				+ mAutoDownload);
		if (mFullFrom != null && mSubject != null
				&& !mFullFrom.contains("_thumbnail")&& mAutoDownload) {
			String mimeType = MimeTypes.getMimeType(mFullFrom);
			Logger.info("MessageAdapter", "autoDownloadPhoto(), mimeType："+mimeType);
			if (mimeType.startsWith("image/")) {
				PhotoBrowser.setPhotoList2(mMid,mDate);
				
				Intent intent = new Intent(context, PhotoBrowser.class);
				context.startActivity(intent);
			}
		}
	}
	
	
	/**
	 * Binds a received voice message: the sender comes from extra when set, then the contact
	 * lookup, avatar or initials, name line for group values, bubble size from the duration,
	 * duration text and date are bound. A tap plays the file and receives the receipt data.
	 */
	private void voiceMessageOther(final AudioViewHolder holder, Cursor cursor) {
		String rid = cursor.getString(cursor.getColumnIndex("resource_id"));
		String sender = cursor.getString(cursor.getColumnIndex("sender"));
		String groupId = cursor.getString(cursor.getColumnIndex("extra"));
		String messageValue = cursor.getString(cursor.getColumnIndex("message_value"));
		//是否需要回执
		int needReceipt = cursor.getInt(cursor.getColumnIndex("need_receipt"));
		
		String self = null;
		if("SELF".equalsIgnoreCase(sender)){
			self = cursor.getString(cursor.getColumnIndex("receiver"));
		}

		String contact = cursor.getString(cursor.getColumnIndex("contact"));
		long date = cursor.getLong(cursor.getColumnIndex("date"));
		String path = cursor.getString(cursor.getColumnIndex("body"));
		String duration = cursor.getString(cursor.getColumnIndex("duration"));
		
		// A non-empty extra replaces the sender column as the address.
		String address = AddressUtil.extractUserName((CharSequence) sender);
		if(!TextUtils.isEmpty(groupId)){
			address = AddressUtil.extractUserName((CharSequence) groupId);
		}
		ContactItem item = null;
		// Conference messages split the address after four characters.
		if(CommonUtils.isConferenceMsg(messageValue)){
			item = ContactCache.getInstance().findContact(
					address.substring(0, 4),
					address.substring(4));
		}else{
			item = ContactCache.getInstance().getContactByNumber(address);
		}
		
		holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
		holder.avatar.setTag(address);
		holder.initialsText.setVisibility(View.GONE);
		if(item!=null){
			if(item.hasImage){
				ImageLoader.getInstance().displayImage(address,holder.avatar,"web contact_number");
			}else{
				holder.initialsText.setVisibility(View.VISIBLE);
				holder.avatar.setImageResource(item.getDefaultImageRes());
				if(TextUtils.isEmpty(item.displayname)){
					holder.initialsText.setText("");
				}else if(item.displayname.length()>2){
					holder.initialsText.setText(item.displayname.substring(item.displayname.length()-2, item.displayname.length()));
				}else{
					holder.initialsText.setText(item.displayname);
				}
			}
		}
		
		if(messageValue.equals("0")||messageValue.equals("2")||messageValue.equals("4")){
			holder.nameText.setVisibility(View.VISIBLE);
			if(item != null){
				holder.nameText.setText(item.displayname);
			}
		}
		Logger.info("MessageAdapter", "voiceMessageOther(), duration:"+duration);
		holder.content.setDrawingCacheEnabled(false);
		holder.content.setImageDrawable(null);
		if (duration != null && !duration.equals("")) {
			// Duration is whole seconds as text: under 4 gives the little bubble, under 8 the
			// middle one, otherwise the large one; '6' gives middle. A non-numeric value throws.
			int time = Integer.valueOf(duration);
			
			if(time < 4){
				holder.content.setImageResource(R.drawable.sound_5_bt_rx_little);
			}else if(time < 8){
				holder.content.setImageResource(R.drawable.sound_5_bt_rx_middle);
			}else{
				holder.content.setImageResource(R.drawable.sound_5_bt_rx_large);
			}
		}
		
		// Only a positive duration is shown, for example as '6"'; updateStatus parses this text
		// back.
		if (duration != null && !duration.equals("") && Integer.valueOf(duration) > 0) {
			holder.durationText.setText(duration + "\"");
		} else {
			holder.durationText.setText("");
		}
		
		holder.dateText.setText(DateTimeUtils.formatRelativeTime(context, date, false));
		if(isNotShowDate(cursor))
			holder.dateText.setVisibility(View.GONE);
		
		// The play listener receives the body path, message key and the data needed to send a read
		// receipt.
		holder.container.setOnClickListener(new AudioPlayClickListener(this, path, contact,
				rid,messageValue,groupId,needReceipt));
		holder.avatar.setOnClickListener(new ContactOpenClickListener(this, item));
		holder.avatar.setOnLongClickListener(new ContactCopyLongClickListener(this, item));
	}
	
	/**
	 * Binds the user's own voice message: own avatar or initials, bubble size from the duration,
	 * duration text, date, failure marker and sending bar, and the read receipt. Tapping the
	 * bubble plays the file and tapping the marker resends it.
	 */
	private void voiceMessageSelf(final AudioViewHolder holder, Cursor cursor) {
		String sender = cursor.getString(cursor.getColumnIndex("sender"));
		if("SELF".equalsIgnoreCase(sender)){
			sender = cursor.getString(cursor.getColumnIndex("receiver"));
		}
		String receiver = cursor.getString(cursor.getColumnIndex("receiver"));
		String contact = cursor.getString(cursor.getColumnIndex("contact"));
		long date = cursor.getLong(cursor.getColumnIndex("date"));
		String path = cursor.getString(cursor.getColumnIndex("body"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		String messageValue = cursor.getString(cursor.getColumnIndex("message_value"));
		String duration = cursor.getString(cursor.getColumnIndex("duration"));
		
		String address = WebUrlManager.getInstance().getUserName();

		
		ContactItem item = ContactCache.getInstance().getContactByNumber(address);
		
		holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
		holder.avatar.setTag(address);
		holder.initialsText.setVisibility(View.GONE);
		if(item!=null){
			if(item.hasImage){
				ImageLoader.getInstance().displayImage(address,holder.avatar,"web contact_number");
			}else{
				holder.initialsText.setVisibility(View.VISIBLE);
				holder.avatar.setImageResource(item.getDefaultImageRes());
				if(TextUtils.isEmpty(item.displayname)){
					holder.initialsText.setText("");
				}else if(item.displayname.length()>2){
					holder.initialsText.setText(item.displayname.substring(item.displayname.length()-2, item.displayname.length()));
				}else{
					holder.initialsText.setText(item.displayname);
				}
			}
		}
		
		holder.content.setDrawingCacheEnabled(false);
		holder.content.setImageDrawable(null);
		if (duration != null && !duration.equals("")) {
			int time = Integer.valueOf(duration);
			
			// A zero duration hides the bubble image; longer recordings pick the little, middle or
			// large image at the 4 and 8 second limits.
			if(time == 0){
				holder.content.setVisibility(View.GONE);
			}else if(time < 4){
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setImageResource(R.drawable.sound_5_btn_tx_little);
			}else if(time < 8){
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setImageResource(R.drawable.sound_5_btn_tx_middle);
			}else{
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setImageResource(R.drawable.sound_5_btn_tx_large);
			}
		}
		
		// updateStatus reads this text to choose the animation size.
		if (duration != null && !duration.equals("") && Integer.valueOf(duration) > 0) {
			holder.durationText.setText(duration + "\"");
		} else {
			holder.durationText.setText("");
		}
		holder.dateText.setText(DateTimeUtils.formatRelativeTime(context, date, false));
		if(isNotShowDate(cursor))
			holder.dateText.setVisibility(View.GONE);
		
		Logger.info("MessageAdapter", "voiceMessageSelf(): ,type:"+type+", duration:"+duration);
		// Type 5 shows the failure marker, which resends when tapped.
		if(type == 5){
			holder.contentText.setVisibility(View.VISIBLE);
		}else{
			holder.contentText.setVisibility(View.GONE);
		}
		
		// Type 6 shows the sending bar.
		if(type == 6){
			holder.progressBar.setVisibility(View.VISIBLE);
		}else{
			holder.progressBar.setVisibility(View.GONE);
		}
		
		// The play listener receives the message key and the body path.
		holder.container.setOnClickListener(new AudioPlayNoPlayClickListener(this, contact, path));
		holder.avatar.setOnClickListener(new ContactDetailLocalClickListener(this, item));
		holder.contentText.setOnClickListener(new FileResendWithViewClickListener(this, contact, path, sender,
				messageValue,holder));
		
		int needReceipt = cursor.getInt(cursor.getColumnIndex("need_receipt"));
		// Invite and cancel messages show no receipt line.
		if(CommonUtils.isInviteMsg(messageValue) || CommonUtils.isCancelMsg(messageValue)){
			
		}else{
			String rid = cursor.getString(cursor.getColumnIndex("resource_id"));
			String groupId = cursor.getString(cursor.getColumnIndex("groupMember"));
			showReceiptMsg(rid, messageValue, holder.logo, receiver, type, groupId, needReceipt);
		}
	}

	/**
	 * Binds another user's check-in card: address, contact found from the body's number, name
	 * line, avatar or initials, remark, dates, customer line and a tap that opens the check-in
	 * detail.
	 */
	private void checkinOther(final CheckinHolder holder, Cursor cursor) {
		String sender = cursor.getString(cursor.getColumnIndex("sender"));
		String self = null;
		if("SELF".equalsIgnoreCase(sender)){
			self = cursor.getString(cursor.getColumnIndex("receiver"));
		}

		long date = cursor.getLong(cursor.getColumnIndex("date"));
		String body = cursor.getString(cursor.getColumnIndex("body"));
		String messageValue = cursor.getString(cursor.getColumnIndex("message_value"));
		CheckinMsg checkinMsg=GroupXmlUtils.parseCheckinMsg(body);
		
		String number = checkinMsg.number;
		String path = checkinMsg.link;
		
		// An empty address leaves the text already in the view.
		if(checkinMsg.address!=null&&!checkinMsg.address.equals(""))
			holder.addressText.setText(checkinMsg.address);
		  
	  	holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
		holder.avatar.setTag(number);
		
		ContactItem item = null;
		// Conference messages split the body's number after four characters.
		if(CommonUtils.isConferenceMsg(messageValue)){
			item = ContactCache.getInstance().findContact(
					number.substring(0, 4),
					number.substring(4));
		}else{
			item = ContactCache.getInstance().getContactByNumber(number);
		}
		
		// The name line is always visible on others' cards; it keeps its previous text when the
		// contact is unknown.
		holder.nameText.setVisibility(View.VISIBLE);
		if(item != null){
			holder.nameText.setText(item.displayname);
		}

		if(item!=null){
			if(item.hasImage){
				ImageLoader.getInstance().displayImage(number,holder.avatar,"web contact_number");
			}else{
				holder.initialText.setVisibility(View.VISIBLE);
				holder.avatar.setImageResource(item.getDefaultImageRes());
				if (TextUtils.isEmpty(item.displayname)){
					holder.initialText.setText("");
				}else if (item.displayname.length()>2){
					holder.initialText.setText(item.displayname.substring(item.displayname.length()-2, item.displayname.length()));
				}else{
					holder.initialText.setText(item.displayname);
				}
			}
		}
		
		Logger.info("MessageAdapter", "checkinMessageOther()...,, date:"+date+", msgValue:"+messageValue+", path:"+path+", type:"+checkinMsg.type+", number:"+checkinMsg.number+", address:"+checkinMsg.address+", latitude:"+
					checkinMsg.latitude+", longtitude:"+checkinMsg.longtitude+", link:"+checkinMsg.link+", date:"+checkinMsg.date);

		if (!TextUtils.isEmpty(checkinMsg.info)) {
			holder.info.setText(checkinMsg.info);
		} else {
			holder.info.setText(context.getResources().getString(R.string.check_in_remark_default));
		}
		holder.contentText.setText(DateTimeUtils.formatRelativeTime(context, date, false));
		if(isNotShowDate(cursor))
			holder.contentText.setVisibility(View.GONE);
		
		holder.avatar.setOnClickListener(new ContactOpenPlainClickListener(this, item));
		holder.dateText.setText(DateTimeUtils.formatRelativeTime(context, date, false));
		// The detail listener receives the parsed message, its link and the date.
		holder.container.setOnClickListener(new CheckinDetailClickListener2(this, checkinMsg, path,date));
		
		if(TextUtils.isEmpty(checkinMsg.customer))
			holder.customerText.setVisibility(View.GONE);
		else{
			holder.customerText.setText(checkinMsg.customer);
			holder.customerText.setVisibility(View.VISIBLE);
		}
		
    }

	/**
	 * Binds a received text: it shifts broadcast dates, resolves the sender from extra or the
	 * sender column, sets the name line and special avatars, then builds clickable links and emoji
	 * images in the bubble.
	 */
	private void textMessageOther(final ChatViewHolder holder, Cursor cursor) {
		String sender = cursor.getString(cursor
				.getColumnIndex("sender"));
		String address = sender;
		if ("SELF".equalsIgnoreCase(sender)) {
			address = cursor.getString(cursor.getColumnIndex("receiver"));
		}

		long timestamp = cursor.getLong(cursor.getColumnIndex("date"));
		final long id = cursor.getLong(cursor.getColumnIndex("_id"));
		String subject = cursor.getString(cursor
				.getColumnIndex("body"));
		// Broadcast senders shift the shown time by 100 years (w_all) or 200 years (n_all), as in
		// the link cards.
		if (sender.contains("w_all"))
		{
			timestamp = timestamp - 3153600000000L;
		} else if (sender.contains("n_all")) {
			timestamp = timestamp - 6307200000000L;
		}
		String mimeType = cursor.getString(cursor
				.getColumnIndex("mime_type"));
		String msgValue = cursor.getString(cursor
				.getColumnIndex("message_value"));

		String extra = cursor.getString(cursor.getColumnIndex("extra"));
		
		// Empty unless the mime type is one of the four text types accepted by formatMessage.
		String text = formatMessage(address, subject, mimeType).toString();
		String phoneNumber = null;
		// A non-empty extra names the real sender and is used for the lookup instead of the sender
		// column.
		if (!TextUtils.isEmpty(extra)) {
			phoneNumber = AddressUtil.extractUserName(extra);
		} else {
			phoneNumber = AddressUtil.extractUserName(sender);
		}
		Logger.info("MessageAdapter", "other phoneNumber:" + phoneNumber);

		ContactItem contactItem;
		if (CommonUtils.isConferenceMsg(msgValue)) {
			// Conference messages look up prefix and rest with getContact, not with the
			// findContact used elsewhere.
			contactItem = ContactCache.getInstance().getContact(
					phoneNumber.substring(0, 4),
					phoneNumber.substring(4, phoneNumber.length()));
		} else {
			contactItem = ContactCache.getInstance().getContactByNumber(
					phoneNumber);
		}
		// Group-like values (0, 2, 4, 10, 12, 14) and the fixed marker sender show a name line: a
		// fixed thank-you text for feedback, the company-notify text for the marker, otherwise the
		// contact's name.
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

		// Fixed senders get fixed avatars; n_all and w_all also replace the name line with the
		// stored super or enterprise name.
		if (phoneNumber.contains("\u6d88\u606f\u4e2d\u5fc3")) {
			holder.avatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.unicom_wo));
		} else if (phoneNumber.contains("feedback")) {
			holder.avatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.helper_icon));
		} else if (phoneNumber.contains("n_all")) {
			holder.avatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.national_group));
			PreferenceStore store = new PreferenceStore(context);
			String superName = store.getString("super_name", "");
			holder.logo.setText(superName);
		} else if (phoneNumber.contains("w_all")) {
			holder.avatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.group_icon));
			PreferenceStore store = new PreferenceStore(context);
			String enterprise = store.getString("enterprise", "");
			holder.logo.setText(enterprise);
		} else
			holder.avatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.default_head_icon_round));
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
				// Only null counts as no name here; an empty name is shown empty anyway.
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
		// The bubble width is capped at 70 percent of the screen: a screen 1080 px wide gives 756
		// px.
		holder.bodyText
				.setMaxWidth((int) (dm.widthPixels * 0.7));
		holder.bodyText.setText(new SpannableStringBuilder(text));
		// Auto-linked URL spans are read from the TextView and copied as LinkSpans onto a copy
		// without spans, so taps go through LinkSpan instead of the default URL handling.
		CharSequence charSequence = holder.bodyText.getText();
		holder.bodyText.setAutoLinkMask(Linkify.ALL);
		holder.bodyText.setMovementMethod(LinkMovementMethod.getInstance());
		Spannable spannable = (Spannable) holder.bodyText.getText();

		SpannableStringBuilder style = new SpannableStringBuilder(charSequence);
		style.clearSpans();
		URLSpan[] urls = holder.bodyText.getUrls();
		for (URLSpan span : urls) {
			LinkSpan linkSpan1 = new LinkSpan(context, span.getURL(), id);
			// getSpanStart returns -1 for spans that are not in the text; those are skipped.
			if (spannable.getSpanStart(span) >= 0) {
				style.setSpan(linkSpan1, spannable.getSpanStart(span),
						spannable.getSpanEnd(span),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}

		// Replace every 4-character emoji code with its image
		Iterator<String> it = EmojiMaps.emojiResources.keySet().iterator();
		SpannableString spanString = new SpannableString(style);
		int j = 0;
		// For each code found, temp drops each match after it is spanned, and j counts the four
		// characters removed per match, so temp.indexOf(key) + j is the index in the full text.
		// Example: 'xAAAAyAAAA' with key 'AAAA' spans 1..5, then temp 'xyAAAA' gives 2+4, spanning
		// 6..10.
		while (it.hasNext()) {
			String key = it.next();
			if (text.contains(key)) {
				Drawable drawable = context.getResources().getDrawable(
						EmojiMaps.emojiResources.get(key));
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				String temp = style.toString();
				// j restarts for each code because temp is rebuilt from the full text.
				j = 0;
				while (temp.contains(key)) {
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
		// The final text carries both the link spans and the image spans.
		holder.bodyText.setText(spanString);

		holder.avatar
				.setOnClickListener(new FeedbackContactClickListener(this, phoneNumber, contactItem));
		holder.avatar.setOnLongClickListener(new ContactLongCopyListener(this, contactItem));
	}
	
	/**
	 * Binds a spreadsheet tip: date line, then either the red failure text (own row, type 5), a
	 * two-colour split at the first full-width comma, or the plain body. Tapping passes the type
	 * and table to ExcelTableClickListener.
	 */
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
		// Only own rows have failed set, so others' tips never show the failure text.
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

	/**
	 * Binds a centered tip: the marker is removed, long text is shortened, and the date line is
	 * hidden when close to the previous row.
	 */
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
		// The tip marker '(=^Tip^=)' is removed before display; non-text mime types give empty
		// text through formatMessage.
		String text = formatMessage(address, subject, mimeType).toString()
				.replace("(=^Tip^=)", "");
		// Tips over 30 characters keep the first 10 and last 15 around '......', so a 40-character
		// tip becomes 31.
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

	/**
	 * Binds the user's own text: it shifts broadcast dates, sets the own avatar or initials and
	 * the date, builds clickable links and emoji images, toggles the failure marker and sending
	 * bar, and shows the read receipt.
	 */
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
		
		// Here the receiver, not the sender, decides the 100- or 200-year shift, because the
		// sender is the user.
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
		// refresh runs before the current contact is read; that contact supplies the avatar and
		// initials.
		UserSession.refresh();
		ContactItem item = UserSession.getCurrentContact();

		

		// A user name containing w_all gets the group icon as the starting image.
		if (userName.contains("w_all")) {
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

		// Same link replacement as textMessageOther, spanning only URLs found in the current text.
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
		// Same emoji replacement as textMessageOther: j maps indexes in the shortened temp back to
		// the full text.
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
		// Type 5 (failed send) shows the marker that resends on tap.
		if (type == 5) {
			holder.contentText.setVisibility(View.VISIBLE);
		} else {
			holder.contentText.setVisibility(View.GONE);
		}
		// Type 6 shows the sending bar.
		if (type == 6) {
			holder.progressBar.setVisibility(View.VISIBLE);
		} else {
			holder.progressBar.setVisibility(View.GONE);
		}
		holder.avatar.setOnClickListener(new CurrentContactClickListener(this));
		// The resend listener receives the row id, receiver, text, message value, message type,
		// contact key and holder.
		holder.contentText
				.setOnClickListener(new ResendMessageClickListener(this, id, receiver, subject,
						msgValue, msgType, contact, holder));
		int needReceipt = cursor.getInt(cursor.getColumnIndex("need_receipt"));
		// Invite and cancel messages show no receipt line.
		if (!CommonUtils.isInviteMsg(msgValue) && !CommonUtils.isCancelMsg(msgValue)) {
			String groupId = cursor.getString(cursor.getColumnIndex("resource_id"));
			String groupMember = cursor.getString(cursor.getColumnIndex("groupMember"));
			showReceiptMsg(groupId, msgValue, holder.durationText, receiver, type, groupMember, needReceipt);
		}
		
	}

	/**
	 * Shows the read-receipt label under an own message. Failed (5) or sending (6) rows, and rows
	 * with need_receipt other than 1, hide it. Point-to-point messages show read or unread. Group
	 * messages show how many members have not read yet, and tapping opens the member list.
	 */
	private void showReceiptMsg(String groupId, String msgValue, TextView logo, String receiver,
			int type, String groupMember, int needReceipt) {
		if (type == 6 || type == 5 || needReceipt != 1) {
			logo.setVisibility(View.GONE);
			return;
		}
		logo.setVisibility(View.VISIBLE);
		// Counts rows in the receipt table for this resource id; a null cursor leaves the label
		// visible with its old text.
		Cursor cursor = context.getContentResolver().query(ChatMessage.RECEIPT_URI, 
				new String[]{"resource_id"}, "resource_id = ?", new String[] {groupId}, null);
		if (cursor != null) {
			// Point-to-point: any receipt row means read (grey), none means unread (blue).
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
				if (groupMembers != null ) {
					// The unread count is members minus receipts minus one: 'a,b,c,d,e' with 2
					// receipt rows gives 2. A null member list gives 0, which is shown as all
					// read.
					electNum = groupMembers.length - cursor.getCount() - 1;
				}
				if (electNum > 0) {
					logo.setText(electNum + mContext.getString(R.string.receipt_unread_tip));
					logo.setTextColor(Color.parseColor("#18aeed"));
					// Only a positive count makes the label clickable; otherwise its listener is
					// cleared so a recycled view does not keep the old one.
					logo.setOnClickListener(new ReceiptsMembersClickListener(this, groupMember, groupId));
				} else {
					logo.setText(mContext.getString(R.string.receipt_all_read));
					logo.setTextColor(Color.GRAY);
					logo.setOnClickListener(null);
				}
			}
			// Closed on every path inside the null check.
			cursor.close();
		}
	}
	
	/**
	 * Opens the member list for a group receipt, passing the comma-separated members and the
	 * resource id.
	 */
	protected void startReceiptsMembersActivty(String groupMember, String groupId) {
		Intent members = new Intent(mContext, ReceiptsMembersActivity.class);
		members.putExtra("groupMember", groupMember);
		members.putExtra("resource_id", groupId);
		mContext.startActivity(members);
	}

	/**
	 * Rebuilds and sends one JSON message for each stored row of the table. context must be a
	 * MessageActivity, or the cast throws. An empty table sends nothing.
	 */
	final void resendExcelMessage(String tableName) {
		for (ExcelData excelData : DBHelper.getInstance().getAllExcelData2(tableName)) {
			String exceljson = JsonOperations.buildExcelJson(excelData);
			Logger.info("MessageAdapter", "exceljson:" + exceljson);
			((MessageActivity) context).sendMesssge(exceljson,
					"0", "99");
		}
	}
}
