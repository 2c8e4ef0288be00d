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

public class MessageAdapter extends SimpleCursorAdapter {

	public static final long DOUBLE_CLICK_TIME = 500L;
	public static final long UPDATE_GAP = 1500L;
    private static final String TAG = "MessageAdapter";
	private LayoutInflater mInflater;

	private boolean jumpToMap = false;
	private String mSender = null;
	private String mFullFrom = null;
	private String mSubject = null;
	private String mGid;
	private long mDate;
	private boolean mAutoDownload = false;
	String mMid="";
	Context context;
	private int i = 0;
	private boolean dialogShow = false;
	private AnimationPreDrawListener mAnimation = null;
	private String esnLocal= "";
	private Html.ImageGetter imageGetter = new ResourceImageGetter(this);
	private DisplayMetrics dm;
	private static final long eyery_time = 300000;


	private HashMap<String,FileItem> itemView;
	AbsListView.OnScrollListener mScrollListener = new ScrollEdgeListener(this);
	private EmiCallApplication app;
	public MessageAdapter(Context context, Cursor cursor) {
		super(context, R.layout.message_detail_txt_self, cursor,
				new String[] {}, new int[] {}, 0);
		this.context=context;
		mInflater = LayoutInflater.from(context);
		itemView = new HashMap<String,FileItem>();
		dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		esnLocal=(new PreferenceStore(context)).getString("ep_id", "");
		app = (EmiCallApplication) context.getApplicationContext();
	}

	public void setGid(String gid) {
		mGid = gid;
	}

	private ReceiptSender mReceiptSendListener;

	public void setReceiptSendListener(ReceiptSender listener) {
		mReceiptSendListener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		Cursor cursor = getCursor();

		// The cursor is read in reverse, so adapter position 0 maps to the last cursor row; for 10
		// rows, position 2 reads row 7. getView must map positions the same way or rows get the
		// wrong view type.
		cursor.moveToPosition(cursor.getCount() - 1 - position);

		String senderInfo = cursor.getString(cursor
				.getColumnIndex("sender"));

		String mime_type = cursor
				.getString(cursor
						.getColumnIndex("mime_type"));

		// Every value returned here must stay between 0 and getViewTypeCount() - 1. Self-sent and
		// received messages use separate ids, so a recycled row never crosses sides.
		if ("SELF".equalsIgnoreCase(senderInfo)) {
			// This uses equals on mime_type, so a null column value throws here. The text and pidf
			// checks run before the GroupXmlUtils type tests.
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
				return 9;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		// This must be one more than the largest id from getItemViewType, which is 23. A new type
		// needs this raised, or the list can be handed an out-of-range view type.
		return 24;
	}

	@Override
	public int getCount() {
		Cursor cursor = getCursor();
		// Returns 0 before a cursor is attached, so the list shows no rows instead of failing.
		if (cursor == null) {
			return 0;
		}
		return cursor.getCount();
	}

	/**
	 * 考勤打卡消息
	 */
	private final class AttendanceHolder extends BaseHolder {
		private TextView contentText;
		private RoundImageView avatarImage;
		private TextView nameText;
		private TextView timeText;
		private TextView addressText;
		private TextView statusText;
		private TextView dateText;
		private TextView remarkText;

		private AttendanceHolder() {
			super();
		}

		/**
		 * Shows contentText again and clears it, so a recycled row keeps no text from an earlier
		 * message.
		 */
		public final void reset() {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText("");
		}

	}

}
