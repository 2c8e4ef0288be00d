package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.widgets.ProgressImageView;
import com.obvaren.emicall.widgets.RoundImageView;

/**
 * Cursor-backed adapter for a chat detail list. getView picks a row layout and a holder class from
 * the sender and the mime type of each row, reuses a recycled row only when both match, and then
 * fills it through the type-specific binders and bindView.
 */
public class MessageAdapter extends SimpleCursorAdapter {

	/**
	 * Set to the position of the row most recently requested in getView.
	 */
	private int counter = 0;
	private LayoutInflater mInflater;
	Context context;

	/**
	 * base view holder
	 * 
	 */
	public abstract class BaseViewHolder {
		/**
		 * Records which side a holder's layout was inflated for. getView reuses a recycled view
		 * only when this flag matches the side of the new row, so it must be set after every bind.
		 * A new holder starts as true.
		 */
		public boolean self = true;

		BaseViewHolder() {
		}
	}

	/**
	 * Holder for plain text, pidf and notice rows. The same class is used for both sides. The self
	 * flag, not the class, tells their layouts apart.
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
		 * Clears the date left over from the previously bound row and hides the status line. The
		 * binders then show only what the new row needs.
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
	 * Holder for notify-tip rows. Both sides inflate the same tips layout.
	 */
	private final class TextMessageHolder extends BaseViewHolder {

		public TextView contentText;
		public TextView body;

		public final void reset() {
			body.setVisibility(View.VISIBLE);
			body.setText("");
		}
	}

	/**
	 * Holder for Excel tip rows. getView sets failed to true on the SELF branch and to false on
	 * the other branch. It never assigns self, so self keeps its initial value of true.
	 */
	final class ExcelTipViewHolder extends BaseViewHolder {

		public boolean failed;

		public TextView contentText;
		public TextView body;

		public final void reset() {
			body.setVisibility(View.VISIBLE);
			body.setText("");
		}
	}

	/**
	 * Holder for location rows. It is inflated from the same layouts as text rows, so a recycled
	 * text row is never reused here, because its tag is a ChatViewHolder.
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
		 * Hides the address line, which is bound to txt_status, so a recycled row does not show a
		 * stale address.
		 */
		public final void reset() {
			date.setVisibility(View.VISIBLE);
			date.setText("");
			if (addressText != null) {
				addressText.setVisibility(View.GONE);
			}
		}
	}
	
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

		/**
		 * Hides the status line that an earlier row may have left visible on a recycled view.
		 */
		public final void reset() {
			dateText.setVisibility(View.VISIBLE);
			dateText.setText("");
			if (statusText != null) {
				statusText.setVisibility(View.GONE);
			}
		}
	}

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
		 * contentText is bound to txt_date in both web view layouts, so this clears the date.
		 */
		public final void reset() {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText("");
		}
	}
	

	private final class VideoMeetingHolder extends BaseViewHolder {
		public TextView name;
		public ImageView avatar;
		public TextView contentText;
		public RelativeLayout container;
		public TextView contentText2;
		public TextView statusText;
		public TextView avatarText;
		/**
		 * contentText is the date view here as well. statusText may be null if the layout lacks
		 * txt_status.
		 */
		public final void reset() {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText("");
			if (statusText != null) {
				statusText.setVisibility(View.GONE);
			}
		}
	}
	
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
		/**
		 * contentText is bound to txt_date, so this clears the check-in's date line. It does not
		 * touch the check-in fields.
		 */
		public final void reset() {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText("");
		}
		
	}
	
	private final class AttendanceHolder extends BaseViewHolder{
		
		private TextView contentText;
		private RoundImageView avatar;
		private TextView initialText;
		private TextView badgeText;
		private TextView content;
		private TextView sizeView;
		private TextView address;
		private TextView bodyView;
		/**
		 * contentText is bound to txt_date, so this clears the date line of the attendance row.
		 */
		public final void reset() {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText("");
		}
	}
	
	/**
	 * Holder for generic file rows, meaning any SELF or other mime type that no earlier branch
	 * matched. itemType is set to the cursor row index of the bound message.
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
		 * Holds the file path for the bound row. Nothing in getView assigns it.
		 */
		public String filePath = null;
		public int itemType;

		public final void reset() {
			dateText.setVisibility(View.VISIBLE);
			dateText.setText("");
			if (statusText != null) {
				statusText.setVisibility(View.GONE);
			}
		}
	}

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

		/**
		 * contentText is bound to txt_status in the SELF voice layout. The other-side voice layout
		 * never assigns it, so the null check covers that case.
		 */
		public final void reset() {
			dateText.setVisibility(View.VISIBLE);
			dateText.setText("");
			if (contentText != null) {
				contentText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Holder for document rows. downloadState is set to the cursor row index of the bound message,
	 * not to a state value.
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
		public int downloadState;

		public String filePath;

		/**
		 * Unlike the other holders, this reset only clears the date. getView hides actionIcon
		 * separately when it reuses a SELF row.
		 */
		public final void reset() {
			dateText.setVisibility(View.VISIBLE);
			dateText.setText("");
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		Cursor cur = this.getCursor();
		counter = position;
		// rows are shown in reverse cursor order
		cur.moveToPosition(cur.getCount() - 1 - position);
		// All five columns are read from the row selected above. They must be read before any
		// binder runs, because the binders receive the same cursor.
		String sender = cur.getString(cur
				.getColumnIndex("sender"));
		String mime_type = cur.getString(cur
				.getColumnIndex("mime_type"));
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
		if (GroupXmlUtils.isCheckinJsonType(mime_type)||GroupXmlUtils.isAttendanceJsonType(mime_type)) {
			String number = GroupXmlUtils.parseCheckinMsg(body).number;
			isCheckin = UserSession.getInstance().isSameUser(number, UserSession.getInstance().getCurrentUser());
		}

		// The comparison ignores case, so "self" and "Self" also count as own messages.
		if (("SELF".equalsIgnoreCase(sender)) || isCheckin) {

			// Plain text and pidf rows share one layout and one holder.
			if (GroupXmlUtils.isPlainTextType(mime_type)
					|| GroupXmlUtils.isPidfType(mime_type)) {
				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				// The view is inflated when there is no recycled view, when the tag is another
				// holder type, or when the holder was built for the other side.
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
					// The name is hidden on own rows. Reused rows keep it hidden because the view
					// tree comes from the same layout.
					chatViewHolder.name.setVisibility(View.GONE);

					convertView.setTag(chatViewHolder);

				} else {
					chatViewHolder = (ChatViewHolder) bh;
					chatViewHolder.reset();
				}
				// Must stay after the reuse check so the flag describes the layout now in the
				// view.
				chatViewHolder.self = true;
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
							.setOnLongClickListener(new NoticeSelfLongClickListener(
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
				// Unlike the text binders, this binder also receives the row view.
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
					videoMeetingHolder = new VideoMeetingHolder();

					videoMeetingHolder.avatar = (ImageView) convertView
							.findViewById(R.id.img_image);
					videoMeetingHolder.name = (TextView) convertView
							.findViewById(R.id.txt_name);
					videoMeetingHolder.contentText2 = (TextView) convertView
							.findViewById(R.id.tv_video_meeting_name);
					videoMeetingHolder.container = (RelativeLayout) convertView
							.findViewById(R.id.rl_video_meeting_content);
					// The long-click listener is attached only when the view is inflated. Reused
					// rows keep the listener they were built with.
					videoMeetingHolder.container
							.setOnLongClickListener(new VideoMeetingSelfLongClickListener(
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
							.setOnLongClickListener(new ExcelSelfLongClickListener(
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
							.setOnLongClickListener(new WebViewSelfLongClickListener(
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

					checkinHolder = new CheckinHolder();
					// contentText is bound to the date view, and that view is what reset clears.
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
							.setOnLongClickListener(new CheckinSelfLongClickListener(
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
					// In the SELF voice layout, logo points at the receipt view.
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
				this.voiceMessageSelf(voiceViewHolder, cur);

				// updateStatus runs after the binder, so its result overrides what
				// voiceMessageSelf set on the status views. Its arguments here are read, 0 and
				// true.
				this.updateStatus(context, voiceViewHolder, contact, body,
						mime_type, read, 0, true);
				// Registers the holder under the contact, which is the row's contact column.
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
					// Both sides inflate the same tips layout for Excel tips.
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
				// failed, not self, records the side for this holder.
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
				// progress is always null here, so the log line always prints null for it.
				String progress = null;
				Logger.info("MessageAdapter", "getView():Upload Part, progress:" + progress
						+ ", name:" + contact);

				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				// This test is the reuse rule written positively. When it holds, the recycled
				// DocHolder is kept and the view is not inflated.
				if ((null != convertView)
						&& (bh instanceof DocHolder)
						&& (bh.self)) {
					docViewHolder = (DocHolder) convertView.getTag();
					// Hides the action icon, because reset does not cover it.
					docViewHolder.actionIcon.setVisibility(View.GONE);
					docViewHolder.reset();
					// On reuse, a status update runs with 0, 1 and true before the binder.
					// updateStatus runs again after the binder with the real read value.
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
					// The long-click listener is attached only at inflation. A reused doc row
					// keeps the listener from its first inflation.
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
				this.docTransSelf(docViewHolder, cur);
				this.updateStatus(context, docViewHolder, contact, body,
						mime_type, read, 0, true);

				// Equals the cursor row index computed at the top of the method. Example: with a
				// count of 10 and position 2, this stores 7.
				docViewHolder.downloadState = (cur.getCount() - position - 1);

				this.putItem(contact, docViewHolder);

			} else {
				// Fallback for every SELF mime type not matched above. These rows are treated as
				// file transfers.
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
							.setOnLongClickListener(new FileSelfLongClickListener(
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
					// On reuse, statusText is hidden before reset. reset hides it again, and then
					// a status update runs with 0, 1 and true before the binder.
					fileHolder.statusText.setVisibility(View.GONE);
					fileHolder.reset();
					this.updateStatus(context, fileHolder, contact, body,
							mime_type, 0, 1, true);
				}

				fileHolder.self = true;
				this.fileTransSelf(fileHolder, cur);
				// This final updateStatus call uses the row's read value and decides the status
				// shown after fileTransSelf.
				this.updateStatus(context, fileHolder, contact, body,
						mime_type, read, 0, true);
				// Stores the cursor row index. Example: with a count of 10 and position 0, this
				// stores 9.
				fileHolder.itemType = (cur.getCount() - position - 1);
				this.putItem(contact, fileHolder);
			}
		} else {
			// The other-side branch mirrors the SELF branch. Here the reuse check requires the
			// holder's self flag to be false.
			if (GroupXmlUtils.isPlainTextType(mime_type)
					|| GroupXmlUtils.isPidfType(mime_type)) {
				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				// A recycled SELF holder is rejected here because its self flag is true.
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
							.setOnLongClickListener(new TextOtherLongClickListener(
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
				// Cleared after binding so the next reuse check on this view matches other-side
				// rows only.
				chatViewHolder.self = false;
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
							.setOnLongClickListener(new NoticeOtherLongClickListener(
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
					// Other-side location rows also use the plain text layout, with their own
					// long-click listener.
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
							.setOnLongClickListener(new GpsOtherLongClickListener(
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
							.setOnLongClickListener(new VideoMeetingOtherLongClickListener(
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
							.setOnLongClickListener(new ExcelOtherLongClickListener(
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
				// Unlike ExcelSelf, this binder does not receive the row view.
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
							.setOnLongClickListener(new WebViewOtherLongClickListener(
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
				// Check-in rows land here when the sender is not "SELF" and the parsed number is
				// not the current user's.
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
							.setOnLongClickListener(new CheckinOtherLongClickListener(
									this));
					

					convertView.setTag(checkinHolder);
				} else {
					checkinHolder = (CheckinHolder) bh;
					checkinHolder.reset();
				}
				checkinHolder.self = false;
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
							.setOnLongClickListener(new VoiceOtherLongClickListener(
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

				this.voiceMessageOther(voiceViewHolder, cur);

				// The other-side voice status is updated with read, 1 and false. The SELF branch
				// passes 0 and true.
				this.updateStatus(context, voiceViewHolder, contact, body,
						mime_type, read, 1, false);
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
				// On this side, failed is false. The reuse check still reads self, which stays at
				// its initial value for this holder.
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
				this.textMessageTips(textTipHolder, cur);
			}

			else if (mime_type.equals(GroupXmlUtils.DOCUMENT_MIME_TYPE)) { // doc type
				bh = null;
				if (null != convertView) {
					bh = (BaseViewHolder) convertView.getTag();
				}
				// This log runs for every other-side document row, whether the view is reused or
				// inflated.
				Logger.info("MessageAdapter",
						"getView()3..., message_detail_doc_other()...");
				if ((null == convertView)
						|| (!(bh instanceof DocHolder))
						|| (bh.self)) {

					// The holder is created before inflation. The order does not matter, because
					// every field is assigned from the new view.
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
							.setOnLongClickListener(new DocOtherLongClickListener(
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
				this.docTransOther(docViewHolder, cur);
				// The other-side doc and file rows pass 2 as the second int to updateStatus. SELF
				// rows pass 0.
				this.updateStatus(context, docViewHolder, contact, body,
						mime_type, read, 2, false);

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
							.setOnLongClickListener(new FileOtherLongClickListener(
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
				this.updateStatus(context, fileHolder, contact, body,
						mime_type, read, 2, false);

				fileHolder.itemType = (cur.getCount() - position - 1);
				this.putItem(contact, fileHolder);
			}
		}

		// Runs for every row after the type-specific binder, with the cursor still on the row
		// chosen at the top. Its changes apply on top of those the binders made.
		this.bindView(convertView, context, cur);

		return convertView;
	}

}
