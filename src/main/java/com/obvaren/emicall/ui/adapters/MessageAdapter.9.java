package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.FileItem;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.account.NamtSoRequests;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.ui.ContactDetailActivity;
import com.obvaren.emicall.ui.messages.MessageActivity;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.MessageTypes;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.widgets.ProgressImageView;
import com.obvaren.emicall.widgets.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageAdapter extends SimpleCursorAdapter
{
    public abstract class BaseViewHolder
    {
    	public boolean self = true;

    	BaseViewHolder()
    	{

    	}
    }

    public final class AudioViewHolder extends BaseViewHolder
    {
    	public TextView dateText;
    	public RelativeLayout container;
    	public ImageView avatar;
    	public TextView initialsText;
    	public ImageView content;
    	public TextView contentText;
    	public TextView hintText;
    	public ProgressBar progressBar;
    	public TextView durationText;
    	public TextView durationText2;
    	public TextView nameText;

    	public AudioViewHolder()
    	{
    		super();
    	}

    	/**
    	 * Views that the layout may lack are null-checked before being hidden; the others must
    	 * exist in every layout that uses this holder.
    	 */
    	public final void reset()
    	{
    		contentText.setVisibility(View.VISIBLE);
    		contentText.setText("");
    		if(hintText != null)
    			hintText.setVisibility(View.GONE);
    	}
    }

	final class ChatViewHolder extends BaseViewHolder
	{
        public TextView date;
        public ImageView avatar;
        public TextView logo;
        public TextView name;
	    public TextView contentText;
        public TextView bodyText;
        public ProgressBar progressBar;
        public TextView durationText;
		
		private ChatViewHolder()
		{
			super();
		}
		
		public final void reset()
		{
		    date.setVisibility(View.VISIBLE);
			date.setText("");
			if(contentText != null)
				contentText.setVisibility(View.GONE);
		}
	}
	
	private final class TextMessageHolder extends BaseViewHolder
	{
		public TextView contentText;
		public TextView body;
		
		private TextMessageHolder()
		{
			super();
		}
		
		public final void reset()
		{
			body.setVisibility(View.VISIBLE);
			body.setText("");
		}
	}
	
	final class ExcelTipViewHolder extends BaseViewHolder {
		public TextView contentText;
		public TextView body;
		public boolean failed;
		
		private ExcelTipViewHolder()
		{
			super();
		}
		
		public final void reset()
		{
			body.setVisibility(View.VISIBLE);
			body.setText("");
		}
	}
	
	public final class FileHolder extends BaseViewHolder
	{
        public ImageView avatar;
        public TextView contentText;
        public TextView nameText;
        public TextView dateText;
        public TextView statusText;
        public TextView durationText;
        public TextView durationText2;
        public ProgressImageView progressImage;
		public ImageView play;
		public int itemType;
		public String filePath = null;
		
		public FileHolder()
		{
			super();
		}
		
		public final void reset()
		{
			dateText.setVisibility(View.VISIBLE);
			dateText.setText("");
			if(statusText != null)
				statusText.setVisibility(View.GONE);
		}
	}
	
	private final class VideoMeetingHolder extends BaseViewHolder
	{
        public TextView contentText;
        public TextView statusText;
        public ImageView avatar;
        public TextView avatarText;
        public RelativeLayout container;
        public TextView name;
        public TextView descText;

		private VideoMeetingHolder()
		{
			super();
		}
		
		public final void reset()
		{
		    contentText.setVisibility(View.VISIBLE);
			contentText.setText("");
			if(statusText != null)
				statusText.setVisibility(View.GONE);
		}
	}
	
	final class ExcelHolder extends BaseViewHolder
	{
		public TextView contentText;
		public TextView statusText;
        public ImageView avatar;
        public TextView avatarText;
        public RelativeLayout container;
        public TextView name;
        public TextView durationText;
        public TextView tableNameText;
        public ProgressBar progressBar;

		private ExcelHolder()
		{
			super();
		}
		
		public final void reset()
		{
		    contentText.setVisibility(View.VISIBLE);
			contentText.setText("");
			if(statusText != null)
				statusText.setVisibility(View.GONE);
		}
	}
	
	final class GpsHolder extends BaseViewHolder
	{
	    public TextView dateText;
        public RelativeLayout container;
        public ImageView avatar;
        public TextView avatarText;
        public TextView nameText;
        public TextView addressText;
        public TextView contentText;
        public TextView date;

		private GpsHolder()
		{
			super();
		}
		
		public final void reset()
		{
		    dateText.setVisibility(View.VISIBLE);
			dateText.setText("");
			if(contentText != null)
				contentText.setVisibility(View.GONE);
		}
	}
	
	private final class AttendanceHolder extends BaseViewHolder
	{
        private TextView contentText;
        private RoundImageView avatar;
        private TextView initialText;
        private TextView content;
        private TextView badgeText;
        private TextView sizeView;
        private TextView bodyView;
        private TextView address;

		private AttendanceHolder()
		{
			super();
		}
		
		public final void reset()
		{
		    contentText.setVisibility(View.VISIBLE);
			contentText.setText("");
		}
	}
	
	private final class CheckinHolder extends BaseViewHolder
	{
        private TextView contentText;
        private RoundImageView avatar;
        private TextView initialText;
        private TextView nameText;
        private TextView dateText;
        private TextView addressText;
        private TextView customerText;
        private RelativeLayout container;
        private TextView info;

		private CheckinHolder()
		{
			super();
		}
		
		public final void reset()
		{
		    contentText.setVisibility(View.VISIBLE);
			contentText.setText("");
		}
	}
	
	private final class WebViewHolder extends BaseViewHolder
	{
        public TextView contentText;
        public LinearLayout container;
        public ImageView avatar;
        public TextView titleText;
        public TextView nameText;
        public TextView detailText;
        public ImageView linkImage;
        public TextView content;
	
		private WebViewHolder()
		{
			super();
		}
		
		public final void reset()
		{
		    contentText.setVisibility(View.VISIBLE);
			contentText.setText("");
		}
	}
	
	public final class DocHolder extends BaseViewHolder
	{
        public TextView contentText;
        public ImageView avatar;
        public TextView initialsText;
        public RelativeLayout container;
        public TextView name;
        public TextView content;
        public TextView durationText;     
        public TextView actionIcon;     
        public TextView sizeText;
        public ProgressImageView progressImage;
		public String filePath;
		public int downloadState;
		
		public DocHolder()
		{
			super();
		}
		
		public final void reset()
		{
		    contentText.setVisibility(View.VISIBLE);
			contentText.setText("");
		}
	}

    private HashMap<String,FileItem> itemView;
    Context context;
    private String mSender = null;
    private String mFullFrom = null;
    private String mSubject = null;
    private long mDate;
    private boolean mAutoDownload = false;

    private EmiCallApplication app;
    private int counter = 0;
    private boolean dialogShow = false;
    private String esnLocal = "";

    public final class LinkSpan extends ClickableSpan
    {

        @Override
        public final void onClick(View view)
        {
            // Links are ignored while dialogShow is set. A tel: link opens the dialer with the
            // number filled in rather than placing the call; http and https links open the in-app
            // web view with the message id.
            if(!dialogShow)
            {
	            if(url.startsWith("tel:"))
	            {
	                Intent callIntent = new Intent();
	                callIntent.setAction(Intent.ACTION_DIAL);
	                callIntent.setData(Uri.parse(url));
	                context.startActivity(callIntent);
	            }
	            if(url.startsWith("http://") || url.startsWith("https://"))
	                MessageAdapter.this.startWebActivity(url, id);
	            url.startsWith("mailto:");
            }
        }

        @Override
        public final void updateDrawState(TextPaint tp)
        {
            // Underline and colour are set on the paint before calling super, so the values the
            // base class writes take effect last.
            tp.setUnderlineText(false);
            tp.setColor(Color.parseColor("#FFFFFF"));
            super.updateDrawState(tp);
        }

        private Context context;
        private String url;
        private long id;

        public LinkSpan(Context context2, String s, long id2)
        {
            super();
            url = s;
            id = id2;
            context = context2;
        }
    }

    public final class DeleteFileTask extends AsyncTask
    {
        String fileName;
    
        @Override
        protected final Object doInBackground(Object aobj[])
        {
            String result = null;
            DBHelper.getInstance();
            ArrayList<FileInfo> list = (ArrayList<FileInfo>) DBHelper.getFilesByNameExcludingSender(fileName);
            if(list != null)
            {
                if(list.size() > 0)
                    NamtSoRequests.deleteRemoteFile(list.get(0));
            }
            return result;
        }
    
        @Override
        protected final void onPostExecute(Object obj)
        {
            String s = (String)obj;
            FileTransferHelper.getInstance().deleteFileInfoByFileName(fileName);
            super.onPostExecute(s);
        }
    
        public DeleteFileTask(String s)
        {
            super();
            fileName = s;
        }
    }
    
	final class FileClickListener implements View.OnClickListener
	{
		String key;
		String subject;
		String sender;
		long date;

		/**
		 * Besides its own fields, the constructor overwrites the adapter-wide mSender, mFullFrom,
		 * mSubject and mDate, so they always hold the values of the listener built most recently,
		 * not of the one clicked.
		 */
		public FileClickListener(String from, String key, String subject, String sender, long date)
		{
			this.key = key;
			this.subject = subject;
			this.sender = sender;
			mSender = sender;
			mFullFrom = from;
			mSubject = subject;
			mDate = date;
            this.date = date;
		}

		@Override
		public final void onClick(View paramView)
		{
            FileItem fileItem = null;
            if(itemView.containsKey(key))
            {
                // A click that lands within 500 ms of the previous one on the same key only
                // refreshes the stored time and returns, so a double tap starts no second
                // download. A stored time of 0 means no earlier click and is always let through.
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
            // fileItem stays null when the key has no entry in itemView, so this line needs the
            // key to have been registered through putItem before the click.
            if(!fileItem.getFileTransState().equals("downloading"))
            {
                Logger.info("MessageAdapter", (new StringBuilder("onClick(), FileItem, status is:")).append(fileItem.getFileTransState()).toString());
                if(fileItem.getFileTransState().equals("download_ready"))
                {     
                    Logger.info("MessageAdapter", "onClick(), FileItem, status is: ACCEPTED");
                    mAutoDownload = true;
                    // The value is read from the cursor's current row, not from the row this
                    // listener was built for, so it depends on where the cursor was last moved.
                    Cursor cursor = (Cursor)getCursor();
                    String type = cursor.getString(cursor.getColumnIndex("message_value"));
                    FileTransferHelper.getInstance().downloadFile(subject, key, sender, type, date);
                }
            }
		}
	}

    /**
     * Builds the message XML again and resends it according to the value code s3. Codes 0/4, 2,
     * 10/14 and 12 use the group builder; 1 and 11 use the point-to-point builder; 3 and 13 send
     * point-to-point to "w_" plus the sender with type "3". The codes 10-14 prefix the sender with
     * esnLocal. Any other code sends nothing.
     */
    final void resendMessage2(String s, String s1, String s2, String s3, String s4, String s5, String s6, 
            String s7, String s8)
    {
        UserSession.init();
        String s9 = UserSession.getUserId();
        Logger.info("MessageAdapter", (new StringBuilder("resendMessage2()..., sender:")).append(s).append(", receiver:").append(s1).append(", text:").append(s2).append(", value:").append(s3).append(", type:").append(s4).toString());
        // Every branch except 3, 13 and 10 requires a non-null receiver, because the receiver goes
        // through CommonUtils.extractUserId. In the "10" test the null check covers only the "14"
        // half, since the && binds to that half alone.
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
            // For point-to-point resends the target becomes the extracted receiver id followed by
            // "_" and the current user id; this composed string, not s1, is the one passed to
            // reSendMessage.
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
        if(counter != 0)
        {
            // The row read first is one position after the row at counter, and counter is reset to
            // 0 before returning, so each positive counter is used by only one call. With 10 rows
            // and counter 3, rows 7 and 6 are compared: row 7's date is taken as the earlier one,
            // row 6's as the current one.
            cursor.moveToPosition((-counter + (cursor.getCount() - 1)) + 1);
            long last = cursor.getLong(cursor.getColumnIndex("date"));
            cursor.moveToPosition((cursor.getCount() - counter) + (-1));
            long curr = cursor.getLong(cursor.getColumnIndex("date"));
            counter = 0;
            // The window is 300000 ms, five minutes; the difference is taken as an absolute value,
            // so row order within the window does not matter.
            if(Math.abs(curr - last) < 300000L)
            	res = true;
        }
        return res;
    }

    private CharSequence formatMessage(String s, String s1, String s2)
    {
        SpannableStringBuilder spannablestringbuilder1 = new SpannableStringBuilder();
        // Only the four text types show their body. Other types, an empty body or a null type
        // yield an empty builder, and the span then covers zero characters.
        if(!TextUtils.isEmpty(s1) && s2 != null && (MessageTypes.TEXT_P2P.equals(s2) || s2.equals(MessageTypes.TEXT_GROUP) || s2.equals(MessageTypes.TEXT) || s2.equals(MessageTypes.TEXT_PUBLIC)))
            spannablestringbuilder1.append(s1);
        // 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted later at either edge is not styled.
        spannablestringbuilder1.setSpan(new TextAppearanceSpan(context, android.R.style.TextAppearance_Small), 0, spannablestringbuilder1.length(), 33);
        return spannablestringbuilder1;
    }

    /**
     * Drops every tracked file item and closes the current cursor; the adapter needs a new cursor
     * before it can bind rows again.
     */
    public void clearCache()
    {
        if(itemView != null)
            itemView.clear();
        if(getCursor() != null)
            getCursor().close();
    }

    final void startDetailActivity(Context context1, ContactItem contactitem)
    {
        // The detail screen opens only for a contact with a positive id and at least one non-empty
        // number field; otherwise the click does nothing.
        if(contactitem != null && contactitem.n_uid > 0L && (!TextUtils.isEmpty(contactitem.number) || !TextUtils.isEmpty(contactitem.mobile) || !TextUtils.isEmpty(contactitem.telephone)))
        {
            String userid = String.valueOf(contactitem.n_uid);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("Key_ID", userid);
            bundle.putString("Key_esnhead", contactitem.n_esnhead);
            bundle.putBoolean("isLocal", contactitem.isFromLocalContacts);
            intent.putExtras(bundle);
            intent.setClass(context1, ContactDetailActivity.class);
            context1.startActivity(intent);
        }
    }

    /**
     * Maps path to a FileItem bound to holder bv. A recycled holder can be bound to one path only:
     * any other key that points at the same holder is removed first, and an existing entry for
     * path is reused rather than replaced.
     */
    private void putItem(String path, BaseViewHolder bv)
    {
        FileItem item2 = null;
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
        itemView.put(path, item2);
    }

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
			// With no id passed in, one is built from the user name and the current time in
			// milliseconds, e.g. a user "u1" at 1000 gives "u1_1000".
			if(transferId == null)
			{
				transferId = WebUrlManager.getInstance().getUserName() + "_" + System.currentTimeMillis();
			}
            // Only files from 1 byte up to 0x3200000 bytes (52428800, i.e. 50 MiB) are handed to
            // the transfer helper; an empty or larger file makes the task return false.
            if(0L < file.length() && file.length() <= 0x3200000L)
            {
                flag = Boolean.valueOf(true);
 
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
            // The failure toast is picked from the file length: a non-empty file failed for being
            // too large, an empty one for being too small. An empty file whose name contains
            // "_record.emi" gets the microphone-permission message instead.
            if(0L < file.length() && !boolean1)
            {
                Toast.makeText(context, R.string.message_send_max_file_size, 0).show();
            }
            if(0L == file.length() && !boolean1)
            {
            	if(file.getName().contains("_record.emi"))	
                Toast.makeText(context, R.string.allow_mic, 0).show();
            	else
            	Toast.makeText(context, R.string.message_send_min_file_size, 0).show();
            }
            super.onPostExecute(boolean1);
        }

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
         * This constructor leaves transferId null, so doInBackground generates it. Both
         * constructors always set isEncrypted to true.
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
}
