package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.AddressUtil;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.filemanager.FileMimeHelper;
import com.obvaren.emicall.filemanager.PhotoBrowser;
import com.obvaren.emicall.models.CheckinMsg;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.DateTimeUtils;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.MimeTypes;
import com.obvaren.emicall.widgets.ProgressImageView;
import com.obvaren.emicall.widgets.RoundImageView;

import java.io.File;

public class MessageAdapter extends SimpleCursorAdapter {
	String mMid = "";
	private String mFullFrom = null;
	private String mSubject = null;
	private long mDate;
	private boolean mAutoDownload = false;
	Context context;
	private DisplayMetrics dm;
	
	public final class AudioViewHolder extends BaseHolder {
		public ImageView avatarImage;//头像ImageView
		public ImageView waveImage;//语音波形ImageView
		public TextView senderText;//发送者名字文本--仅接收消息
		public TextView avatarText;//使用名字替代原始头像时候的文本
		public TextView durationText;//语音时长文本
		public TextView unreadText;//表示语音未听的文本--仅接收消息
		public TextView dateText;//日期时间文本
		public TextView resendText;//表示重发按钮的文本--仅发送消息
		//语音条可点击区域，接收和发送都有
		public RelativeLayout voiceLayout;
		//本段语音已读回执
		public TextView receiptText;
		//发送中的进度条
		public ProgressBar sendingProgress;
		public final void reset(){
			dateText.setVisibility(View.VISIBLE);
			dateText.setText("");
			if(resendText!=null){
				resendText.setVisibility(View.GONE);
			}
		}
	}
	
	public final class DocHolder extends BaseHolder {
		public ImageView avatarImage;//头像ImageView
		public TextView avatarText;//使用名字替代原始头像时候的文本
		public ProgressImageView thumbnailImage;//文件缩略图
		public TextView sizeText;//文件大小文本
		public TextView senderText;//发送者名字文本
		public TextView fileNameText;//文件名文本
		public TextView dateText;//日期时间文本
		public TextView statusText;
		//文档可点击区域
		public RelativeLayout contentLayout;
		public String filePath;
		public int progress;
		public TextView receiptText;
		public final void reset(){
			dateText.setVisibility(View.VISIBLE);
			dateText.setText("");
		}
	}
	
	public void docTransOther(final DocHolder holder, Cursor cursor) {
		String rid = cursor.getString(cursor.getColumnIndex("resource_id"));
		String sender = cursor.getString(cursor.getColumnIndex("sender"));
		String groupId = cursor.getString(cursor.getColumnIndex("extra"));
		String messageValue = cursor.getString(cursor.getColumnIndex("message_value"));
		//是否需要回执
		int needReceipt = cursor.getInt(cursor.getColumnIndex("need_receipt"));
		
		Logger.info("MessageAdapter", "docTransOther(), ...@from:" + sender);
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
		
		// body is the local file path of the document; new File throws NullPointerException if the
		// column is null.
		File f = new File(body);
		// File.length() returns 0 both for an empty file and for a path that does not exist yet,
		// so either case shows the "not downloaded" text.
		if (f.length() > 0) {
			if (f.length() < 1024) {
				int sizeInt = (int) f.length();
				holder.sizeText.setText(sizeInt + "B");
			} else if (f.length() >= 1024 && f.length() < 1048576) {
				// The cast applies to f.length() before the division, so a file of 2 GiB or more
				// overflows int and can show a negative or wrong size; below that, 5,000 bytes
				// shows as 4KB (integer division truncates).
				int sizeInt = (int) f.length() / 1024;
				holder.sizeText.setText(sizeInt + "KB");
			} else {
				// Same cast-before-divide order as the KB branch; 3,500,000 bytes shows as 3MB,
				// with the fraction dropped.
				int sizeInt = (int) f.length() / 1048576;
				holder.sizeText.setText(sizeInt + "MB");
			}

		} else {
			holder.sizeText.setText(R.string.not_download);
		}
		int type = cursor.getInt(cursor.getColumnIndex("type"));

		String address = AddressUtil.parseNumber((CharSequence) sender);
		// A non-empty extra column means a group message, so the avatar and contact lookup use the
		// group id instead of the sender.
		if(!TextUtils.isEmpty(groupId)){
			address = AddressUtil.parseNumber((CharSequence) groupId);
		}
		
		holder.thumbnailImage.setImageDrawable(null);
		ViewGroup.LayoutParams lp = holder.thumbnailImage.getLayoutParams();
		// The cast binds before the multiply, so a density of 1.5 becomes 1 and the width is 110
		// px instead of 165; fractional densities are always rounded down.
		lp.width = (int) dm.density*110;
		if (FileMimeHelper.getMimeType(f.getName()).equals("image/*")) {
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
		}else{
			lp.height = (int) dm.density*100;
			holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		Logger.info("MessageAdapter", "docTransOther(), ...dm.density:"+dm.density+", widthPixels:"+dm.widthPixels+", heightPixels:"+dm.heightPixels);
		holder.thumbnailImage.setLayoutParams(lp);
		ImageLoader.getInstance().displayImage(body,holder.thumbnailImage,"message");
		
		ContactItem contactItem = null;
		if(CommonUtils.isConferenceMsg(messageValue)){
			// Conference messages carry a combined address whose first 4 characters and remainder
			// are looked up separately; an address shorter than 4 characters throws
			// StringIndexOutOfBoundsException here.
			contactItem = ContactCache.getInstance().findContact(
					address.substring(0, 4),
					address.substring(4));
		}else{
			contactItem = ContactCache.getInstance().getContact(address);
		}
		
		// Only message values "0", "2" and "4" show the contact name; "1" shows an empty sender
		// line, and any other value leaves the sender text as the recycled view last set it.
		if(messageValue.equals("0")||messageValue.equals("2")||messageValue.equals("4")){
			holder.senderText.setVisibility(View.VISIBLE);
			if(contactItem != null){
				holder.senderText.setText(contactItem.displayname);
			}
		}else if(messageValue.equals("1")){
			holder.senderText.setVisibility(View.VISIBLE);	
			holder.senderText.setText("");
		}
		//显示头像
		//给图片控件设置默认图像
		holder.avatarImage.setBackgroundResource(R.drawable.default_head_icon_round);
		// The tag records which address this view now belongs to, so an image load that finishes
		// after the row is recycled can be matched against it.
		holder.avatarImage.setTag(address);
		holder.avatarText.setVisibility(View.GONE);
		
		if(contactItem!=null){
			if(contactItem.hasImage){
				ImageLoader.getInstance().displayImage(address,holder.avatarImage,"web contact_number");
			}else{
				holder.avatarText.setVisibility(View.VISIBLE);
				holder.avatarImage.setImageResource(contactItem.getDefaultImageRes());
				if(TextUtils.isEmpty(contactItem.displayname)){
					holder.avatarText.setText("");
				}else if(contactItem.displayname.length()>2){
					// Keeps only the last two characters of the display name as the avatar text,
					// e.g. a five-character name shows its final two characters.
					holder.avatarText.setText(contactItem.displayname.substring(contactItem.displayname.length()-2, contactItem.displayname.length()));
				}else{
					holder.avatarText.setText(contactItem.displayname);
				}
			}
		}
		
		
		holder.dateText.setText(DateTimeUtils.formatRelativeTime(context, date, false));
		// The date is always set first, then hidden when isNotShowDate says this row should not
		// show it; reset() makes it visible again for the next bind.
		if(isNotShowDate(cursor))
			holder.dateText.setVisibility(View.GONE);
		if (type == 9) {
			holder.fileNameText.setText(full_from);
			holder.statusText.setVisibility(View.VISIBLE);
		}else if (type == 13) {
			holder.fileNameText.setText(full_from);
			holder.statusText.setVisibility(View.VISIBLE);
		}else {
			holder.fileNameText.setText(full_from);
		}
		
		// Received files are shown as fully transferred, so the progress overlay is set to 100
		// regardless of download state.
		holder.thumbnailImage.setProgress(100);
		
		// Image and video files are identified by their thumbnail, so the file name line is hidden
		// only for those MIME types.
		if(MimeTypes.getMimeType(full_from).startsWith("image/")||MimeTypes.getMimeType(full_from).startsWith("video/")){
			holder.fileNameText.setVisibility(View.GONE);
		}else{
			holder.fileNameText.setVisibility(View.VISIBLE);
		}
		
		// A completed download opens the file through FileSendClickListener; otherwise the click
		// goes to FileClickListener with the sender, so the file can be fetched first.
		if (DBHelper.getInstance().isDownloadSuccessful(body, contact)) {
			holder.contentLayout.setOnClickListener(new FileSendClickListener(this, full_from,body,
					date,rid,messageValue,groupId,needReceipt));
		} else {
			holder.contentLayout.setOnClickListener(new FileClickListener(full_from, contact, body,
					sender, date));
		}
		
		holder.avatarImage.setOnClickListener(new ContactDetailAltClickListener(this, contactItem));
		holder.avatarImage.setOnLongClickListener(new ContactNameCopyLongClickListener(this, contactItem));
	}
	
	
	/**
	 * displayName 表示文件的名称
	 * date        表示文件的消息日期
	 */
	public void showPictureFullScreen(String subject, String displayName,
			String date) {
		Logger.info("MessageAdapter", "showPictureFullScreen(), displayName："+displayName+", subject:"+subject+", date:"+date+", mAutoDownload:"
				+ mAutoDownload);
		// Opens the photo browser only for a non-thumbnail image with both name and subject
		// present, and only while auto download is on; otherwise the call does nothing.
		if (displayName != null && subject != null
				&& !displayName.contains("_thumbnail")&& mAutoDownload) {
			String mimeType = MimeTypes.getMimeType(displayName);
			Logger.info("MessageAdapter", "showPictureFullScreen(), mimeType："+mimeType);
			if (mimeType.startsWith("image/")) {
				// date must be a decimal number string, or Long.parseLong throws
				// NumberFormatException.
				PhotoBrowser.setPhotoList2(mMid,Long.parseLong(date));
				
				Intent intent = new Intent(context, PhotoBrowser.class);
				context.startActivity(intent);
			}
		}
	}
	
    public void autoDownloadPhoto(){
    	Logger.info("MessageAdapter", "autoDownloadPhoto(), mFullFrom："+mFullFrom+", mSubject:"+mSubject+", mAutoDownload:"
				+ mAutoDownload);
		if (mFullFrom != null && mSubject != null
				&& !mFullFrom.contains("_thumbnail")&& mAutoDownload) {
			String mimeType = MimeTypes.getMimeType(mFullFrom);
			Logger.info("MessageAdapter", "autoDownloadPhoto(), mimeType："+mimeType);
			if (mimeType.startsWith("image/")) {
				// Uses the sender id last stored by docTransOther, so this reflects the most
				// recently bound document row, not necessarily the one tapped.
				PhotoBrowser.setPhotoList2(mMid,mDate);
				
				Intent intent = new Intent(context, PhotoBrowser.class);
				context.startActivity(intent);
			}
		}
	}
	
	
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
		
		String address = AddressUtil.parseNumber((CharSequence) sender);
		if(!TextUtils.isEmpty(groupId)){
			address = AddressUtil.parseNumber((CharSequence) groupId);
		}
		ContactItem item = null;
		if(CommonUtils.isConferenceMsg(messageValue)){
			item = ContactCache.getInstance().findContact(
					address.substring(0, 4),
					address.substring(4));
		}else{
			item = ContactCache.getInstance().getContact(address);
		}
		
		holder.avatarImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
		holder.avatarImage.setTag(address);
		holder.avatarText.setVisibility(View.GONE);
		if(item!=null){
			if(item.hasImage){
				ImageLoader.getInstance().displayImage(address,holder.avatarImage,"web contact_number");
			}else{
				holder.avatarText.setVisibility(View.VISIBLE);
				holder.avatarImage.setImageResource(item.getDefaultImageRes());
				if(TextUtils.isEmpty(item.displayname)){
					holder.avatarText.setText("");
				}else if(item.displayname.length()>2){
					holder.avatarText.setText(item.displayname.substring(item.displayname.length()-2, item.displayname.length()));
				}else{
					holder.avatarText.setText(item.displayname);
				}
			}
		}
		
		if(messageValue.equals("0")||messageValue.equals("2")||messageValue.equals("4")){
			holder.senderText.setVisibility(View.VISIBLE);
			if(item != null){
				holder.senderText.setText(item.displayname);
			}
		}
		Logger.info("MessageAdapter", "voiceMessageOther(), duration:"+duration);
		holder.waveImage.setDrawingCacheEnabled(false);
		holder.waveImage.setImageDrawable(null);
		// With a null or empty duration the wave image stays cleared, since the drawable was set
		// to null just above.
		if (duration != null && !duration.equals("")) {
			// duration must be a decimal integer string; anything else throws
			// NumberFormatException during bind.
			int time = Integer.valueOf(duration);
			
			// Wave width follows the length in seconds: under 4 is small, 4 to 7 medium, 8 and
			// above large.
			if(time < 4){
				holder.waveImage.setImageResource(R.drawable.sound_5_bt_rx_little);
			}else if(time < 8){
				holder.waveImage.setImageResource(R.drawable.sound_5_bt_rx_middle);
			}else{
				holder.waveImage.setImageResource(R.drawable.sound_5_bt_rx_large);
			}
		}
		
		// A zero or empty duration shows no text; 12 shows as 12".
		if (duration != null && !duration.equals("") && Integer.valueOf(duration) > 0) {
			holder.durationText.setText(duration + "\"");
		} else {
			holder.durationText.setText("");
		}
		
		holder.dateText.setText(DateTimeUtils.formatRelativeTime(context, date, false));
		if(isNotShowDate(cursor))
			holder.dateText.setVisibility(View.GONE);
		
		holder.voiceLayout.setOnClickListener(new AudioPlayClickListener(this, path, contact,
				rid,messageValue,groupId,needReceipt));
		holder.avatarImage.setOnClickListener(new ContactOpenClickListener(this, item));
		holder.avatarImage.setOnLongClickListener(new ContactCopyLongClickListener(this, item));
	}
	
	private void voiceMessageSelf(final AudioViewHolder holder, Cursor cursor) {
		String sender = cursor.getString(cursor.getColumnIndex("sender"));
		// For messages sent by this device the sender column holds "SELF", so the receiver is used
		// as the resend target.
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
		
		// Outgoing voice messages always show the logged-in user's own avatar, looked up by the
		// account user name.
		String address = WebUrlManager.getInstance().getUserName();

		
		ContactItem item = ContactCache.getInstance().getContact(address);
		
		holder.avatarImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
		holder.avatarImage.setTag(address);
		holder.avatarText.setVisibility(View.GONE);
		if(item!=null){
			if(item.hasImage){
				ImageLoader.getInstance().displayImage(address,holder.avatarImage,"web contact_number");
			}else{
				holder.avatarText.setVisibility(View.VISIBLE);
				holder.avatarImage.setImageResource(item.getDefaultImageRes());
				if(TextUtils.isEmpty(item.displayname)){
					holder.avatarText.setText("");
				}else if(item.displayname.length()>2){
					holder.avatarText.setText(item.displayname.substring(item.displayname.length()-2, item.displayname.length()));
				}else{
					holder.avatarText.setText(item.displayname);
				}
			}
		}
		
		holder.waveImage.setDrawingCacheEnabled(false);
		holder.waveImage.setImageDrawable(null);
		if (duration != null && !duration.equals("")) {
			int time = Integer.valueOf(duration);
			
			// A zero-second outgoing clip hides the wave entirely; every other branch sets it
			// visible again because the view may be recycled from a hidden row.
			if(time == 0){
				holder.waveImage.setVisibility(View.GONE);
			}else if(time < 4){
				holder.waveImage.setVisibility(View.VISIBLE);
				holder.waveImage.setImageResource(R.drawable.sound_5_btn_tx_little);
			}else if(time < 8){
				holder.waveImage.setVisibility(View.VISIBLE);
				holder.waveImage.setImageResource(R.drawable.sound_5_btn_tx_middle);
			}else{
				holder.waveImage.setVisibility(View.VISIBLE);
				holder.waveImage.setImageResource(R.drawable.sound_5_btn_tx_large);
			}
		}
		
		if (duration != null && !duration.equals("") && Integer.valueOf(duration) > 0) {
			holder.durationText.setText(duration + "\"");
		} else {
			holder.durationText.setText("");
		}
		holder.dateText.setText(DateTimeUtils.formatRelativeTime(context, date, false));
		if(isNotShowDate(cursor))
			holder.dateText.setVisibility(View.GONE);
		
		Logger.info("MessageAdapter", "voiceMessageSelf(): ,type:"+type+", duration:"+duration);
		// Type 5 shows the resend button and type 6 shows the sending progress; both are set
		// explicitly each bind so recycled rows do not keep the old state.
		if(type == 5){
			holder.resendText.setVisibility(View.VISIBLE);
		}else{
			holder.resendText.setVisibility(View.GONE);
		}
		
		if(type == 6){
			holder.sendingProgress.setVisibility(View.VISIBLE);
		}else{
			holder.sendingProgress.setVisibility(View.GONE);
		}
		
		holder.voiceLayout.setOnClickListener(new AudioPlayNoPlayClickListener(this, contact, path));
		holder.avatarImage.setOnClickListener(new ContactDetailLocalClickListener(this, item));
		holder.resendText.setOnClickListener(new FileResendWithViewClickListener(this, contact, path, sender,
				messageValue,holder));
		
		int needReceipt = cursor.getInt(cursor.getColumnIndex("need_receipt"));
		// Invite and cancel messages have no read receipt, so the receipt text is left untouched
		// for them.
		if(CommonUtils.isInviteMsg(messageValue) || CommonUtils.isCancelMsg(messageValue)){
			
		}else{
			String rid = cursor.getString(cursor.getColumnIndex("resource_id"));
			// The group id for receipts comes from the groupMember column here, not from extra as
			// on the receiving side.
			String groupId = cursor.getString(cursor.getColumnIndex("groupMember"));
			showReceiptMsg(rid, messageValue, holder.receiptText, receiver, type, groupId, needReceipt);
		}
	}

	
	private final class CheckinHolder extends BaseHolder {
	    private TextView timeText;//发送时间
	    private RoundImageView avatarImage;
	    private TextView senderText;
	    private TextView avatarText;
	    private RelativeLayout contentLayout;
	    private TextView remarkText;//备注
	    private TextView addressText;//地址
	    private TextView customerText;//客户名字
	    private TextView dateText;//日期
	    
	    public final void reset(){
	    	timeText.setVisibility(View.VISIBLE);
			timeText.setText("");
	    }
	}

	private void checkinOther(final CheckinHolder holder, Cursor cursor) {
		String sender = cursor.getString(cursor.getColumnIndex("sender"));
		String self = null;
		if("SELF".equalsIgnoreCase(sender)){
			self = cursor.getString(cursor.getColumnIndex("receiver"));
		}

		long date = cursor.getLong(cursor.getColumnIndex("date"));
		String body = cursor.getString(cursor.getColumnIndex("body"));
		String messageValue = cursor.getString(cursor.getColumnIndex("message_value"));
		// Check-in messages store their fields in the body; the number, link, address and other
		// fields shown below are read from the parsed result.
		CheckinMsg checkinMsg=GroupXmlUtils.parseCheckinMsg(body);
		
		String number = checkinMsg.number;
		String path = checkinMsg.link;
		
		// The address is set only when present, so an empty one leaves whatever text the recycled
		// view already had.
		if(checkinMsg.address!=null&&!checkinMsg.address.equals(""))
			holder.addressText.setText(checkinMsg.address);
		  
	  	holder.avatarImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
		holder.avatarImage.setTag(number);
		
		ContactItem item = null;
		if(CommonUtils.isConferenceMsg(messageValue)){
			// Same 4-character split of the conference number as for documents; a shorter number
			// throws here.
			item = ContactCache.getInstance().findContact(
					number.substring(0, 4),
					number.substring(4));
		}else{
			item = ContactCache.getInstance().getContact(number);
		}
		
		holder.senderText.setVisibility(View.VISIBLE);
		if(item != null){
			holder.senderText.setText(item.displayname);
		}

		if(item!=null){
			if(item.hasImage){
				ImageLoader.getInstance().displayImage(number,holder.avatarImage,"web contact_number");
			}else{
				holder.avatarText.setVisibility(View.VISIBLE);
				holder.avatarImage.setImageResource(item.getDefaultImageRes());
				if (TextUtils.isEmpty(item.displayname)){
					holder.avatarText.setText("");
				}else if (item.displayname.length()>2){
					holder.avatarText.setText(item.displayname.substring(item.displayname.length()-2, item.displayname.length()));
				}else{
					holder.avatarText.setText(item.displayname);
				}
			}
		}
		
		Logger.info("MessageAdapter", "checkinMessageOther()...,, date:"+date+", msgValue:"+messageValue+", path:"+path+", type:"+checkinMsg.type+", number:"+checkinMsg.number+", address:"+checkinMsg.address+", latitude:"+
					checkinMsg.latitude+", longtitude:"+checkinMsg.longtitude+", link:"+checkinMsg.link+", date:"+checkinMsg.date);

		// An empty remark falls back to the default check-in remark string.
		if (!TextUtils.isEmpty(checkinMsg.info)) {
			holder.remarkText.setText(checkinMsg.info);
		} else {
			holder.remarkText.setText(context.getResources().getString(R.string.check_in_remark_default));
		}
		holder.timeText.setText(DateTimeUtils.formatRelativeTime(context, date, false));
		if(isNotShowDate(cursor))
			holder.timeText.setVisibility(View.GONE);
		
		holder.avatarImage.setOnClickListener(new ContactOpenPlainClickListener(this, item));
		holder.dateText.setText(DateTimeUtils.formatRelativeTime(context, date, false));
		holder.contentLayout.setOnClickListener(new CheckinDetailClickListener2(this, checkinMsg, path,date));
		
		// The customer line is hidden when there is no customer and shown again otherwise, since
		// the view may be reused.
		if(TextUtils.isEmpty(checkinMsg.customer))
			holder.customerText.setVisibility(View.GONE);
		else{
			holder.customerText.setText(checkinMsg.customer);
			holder.customerText.setVisibility(View.VISIBLE);
		}
		
    }
	
	
}
