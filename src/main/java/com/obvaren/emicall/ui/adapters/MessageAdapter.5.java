package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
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
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.AddressUtil;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.FileItem;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.DateTimeUtils;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.widgets.AnimationPreDrawListener;
import com.obvaren.emicall.widgets.ProgressImageView;
import java.util.HashMap;

/**
 * Binds message rows from a cursor. Transfer and playback state is kept per url in itemView, and
 * one shared pre-draw listener runs the voice-playing animation.
 */
public class MessageAdapter extends SimpleCursorAdapter {
	private int counter = 0;
	private AnimationPreDrawListener mAnimation = null;
	Context context;
	private HashMap<String, FileItem> itemView;
	private DisplayMetrics dm;
	
	public abstract class BaseViewHolder {
		public boolean self = true;

		BaseViewHolder() {}
	}
	
	public final class FileHolder extends BaseViewHolder {
		public ImageView avatar;
		public ImageView play;
		public ProgressImageView progressImage;
		public TextView nameText;
		public TextView durationText;
		public TextView dateText;
		public TextView statusText;
		public TextView durationText2;
		public int itemType;
		public TextView desc;
		public String filePath = null;

		public FileHolder() {
			super();
		}
		
		/**
		 * Holders are reused between rows, so reset puts back the visible date and hides the
		 * status before a row is bound again.
		 */
		public final void reset() {
			dateText.setVisibility(View.VISIBLE);
			dateText.setText("");
			if (statusText != null)
				statusText.setVisibility(View.GONE);
		}
	}
	
	public final class AudioViewHolder extends BaseViewHolder {
		public ImageView avatar;
		public ImageView content;
		public TextView dateText;
		public TextView nameText;
		public TextView durationText;
		public TextView durationText2;
		public TextView contentText;
		public TextView hintText;
		public ProgressBar progressBar;
		public RelativeLayout container;
		public TextView initialsText;

		public AudioViewHolder() {
			super();
		}
		
		public final void reset() {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText("");
			if (hintText != null) {
				hintText.setVisibility(View.GONE);
			}
		}
	}
	
	public final class DocHolder extends BaseViewHolder {
		public ImageView avatar;
		public TextView name;
		public ProgressImageView progressImage;
		public TextView dateText;
		public TextView durationText;
		public TextView content;
		public TextView contentText;
		public TextView actionIcon;
		public RelativeLayout container;
		public String filePath;
		public int downloadState;
		public TextView sizeText;

		public DocHolder() {
			super();
		}
		
		public final void reset() {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText("");
		}
	}
	
	private final class WebViewHolder extends BaseViewHolder {
		public ImageView avatar;
		public TextView nameText;
		public ImageView linkImage;
		public TextView detailText;
		public TextView titleText;
		public TextView content;
		public TextView contentText;
		public LinearLayout container;

		private WebViewHolder() {
			super();
		}
		
		public final void reset() {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText("");
		}
	}
	
	final class GpsHolder extends BaseViewHolder {
		public ImageView avatar;
		public TextView nameText;
		public TextView avatarText;
		public TextView addressText;
		public TextView contentText;
		public TextView date;
		public RelativeLayout container;
		public TextView dateText;

		private GpsHolder() {
			super();
		}

		public final void reset() {
			date.setVisibility(View.VISIBLE);
			date.setText("");
			if (contentText != null) {
				contentText.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 设置地理媒体文件消息
	 * @param holder
	 * @param cursor
	 */
	private void GPSOther(final GpsHolder holder, Cursor cursor, View view) {
		String sender = cursor.getString(cursor.getColumnIndex("sender"));
		String receiver = null;
		// The receiver is read only for messages sent by this user.
		if ("SELF".equalsIgnoreCase(sender)){
			receiver = cursor.getString(cursor.getColumnIndex("receiver"));
		}
		long date = cursor.getLong(cursor.getColumnIndex("date"));
		String body = cursor.getString(cursor.getColumnIndex("body"));
		String externName = cursor.getString(cursor.getColumnIndex("extra"));
		String msgValue = cursor.getString(cursor.getColumnIndex("message_value"));
		String senderE164 = AddressUtil.normalize((CharSequence) sender);
		String normalfrom = senderE164;
		
		// A non-empty extra field overrides the sender as the address used for contact lookup and
		// the avatar tag.
		if (!TextUtils.isEmpty(externName)) {
			externName = AddressUtil.normalize((CharSequence) externName);
			normalfrom = externName;
		}
		
		// The GPS bubble drops the container background; the address view draws the map image
		// itself, with padding that leaves room for its icon.
		holder.container.setBackgroundDrawable(null);
		android.widget.RelativeLayout.LayoutParams addrTextParams = (android.widget.RelativeLayout.LayoutParams) holder.addressText.getLayoutParams();
		addrTextParams.setMargins(3, 20, 0, 0);
		holder.addressText.setBackgroundResource(R.drawable.map_other);
		holder.addressText.setTextSize(10.0F);
		holder.addressText.setMaxWidth(155);
		holder.addressText.setTextColor(context.getResources().getColor(R.color.white));
		holder.addressText.setPadding(55, 0, 8, 8);
		holder.addressText.setGravity(Gravity.BOTTOM);
		holder.addressText.setLayoutParams(addrTextParams);
		holder.date.setText(DateTimeUtils.formatTime(context, date, false));
		
		if(isNotShowDate(cursor)){
			holder.date.setVisibility(View.GONE);
		}
		ContactItem info = null;
		if(CommonUtils.isOtherEnterprise(msgValue)){
			// Same enterprise split as the other lookups: four leading characters, then the
			// number.
			info = 	ContactCache.getInstance().getContactByEnterprise(normalfrom.substring(0,4),normalfrom.substring(4));
		}else{
			info = 	ContactCache.getInstance().getContactByNumber(normalfrom);
		}
		// Message values 0, 2 and 4 show the sender's name above the bubble. Other values push the
		// address down to a 70 px top margin instead.
		if(msgValue.equals("0") || msgValue.equals("2") || msgValue.equals("4")){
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
						// A contact without a photo shows only the last two characters of the
						// display name over the default image.
						holder.nameText.setText(info.displayname.substring
								(info.displayname.length() - 2, info.displayname.length()));
					}else{
						holder.nameText.setText(info.displayname);
					}
				}
			}
		}
		String[] gss = GroupXmlUtils.parseGps(body);
		// parseGps has the address at index 2. It may be null, and the view then shows empty text.
		if(gss[2] != null){
			Logger.info("MessageAdapter", "GPSOther()..., gps address:" + gss[2] + ", subject:" + body);
		}else{
			Logger.info("MessageAdapter", "GPSOther()..., gps address = null, subject:" + body);
		}
		holder.addressText.setText(gss[2]);
		holder.addressText.setOnClickListener(new GpsAddressClickListener(this,gss));
		holder.avatar.setOnClickListener(new GpsAvatarClickListener(this,info));
		holder.avatar.setOnLongClickListener(new GpsAvatarLongClickListener(this,info));
	}
	
    /**
     * 设置分享连接、普通 媒体文件消息
     * @param holder
     * @param cursor
     */
    private void WebViewOther(final WebViewHolder holder, Cursor cursor) {
    	String sender = cursor.getString(cursor.getColumnIndex("sender"));
    	long msgId = cursor.getLong(cursor.getColumnIndex("_id"));
    	String receiver = null;
    	if ("SELF".equalsIgnoreCase(sender)){
    	receiver = cursor.getString(cursor.getColumnIndex("receiver"));
      	}
    	long date = cursor.getLong(cursor.getColumnIndex("date"));
    	// Broadcast senders have a fixed offset taken off their date: 3153600000000 ms for "w_all"
    	// and 6307200000000 ms for "n_all", which is about 100 and 200 years of 365 days.
    	if (sender.contains("w_all"))
    		date -= 3153600000000l;
    	else if (sender.contains("n_all"))
    		date -= 6307200000000l;
    	String body = cursor.getString(cursor.getColumnIndex("body"));
    	String msgValue = cursor.getString(cursor.getColumnIndex("message_value"));
    	String externName = cursor.getString(cursor.getColumnIndex("extra"));
    	String senderE164 = AddressUtil.normalize((CharSequence) sender);
    	String normalfrom = senderE164;
    	
    	if (!TextUtils.isEmpty(externName)) {
    		externName = AddressUtil.normalize((CharSequence) externName);
    		normalfrom = externName;
    	}
    	
    	ViewGroup.LayoutParams imgParams = holder.linkImage.getLayoutParams();
		// The density is cut to an int before scaling, so 1.5 becomes 1 and the image is 90 by 80
		// px instead of 135 by 120.
		imgParams.width = ((int)dm.density * 90);
		imgParams.height = ((int)dm.density * 80);
		holder.linkImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		holder.linkImage.setLayoutParams(imgParams);
		holder.contentText.setText(DateTimeUtils.formatTime(context, date, false));
		if(isNotShowDate(cursor)){
			holder.contentText.setVisibility(View.GONE);
		}
    	ContactItem info = null;
    	if(CommonUtils.isOtherEnterprise(msgValue)){
			// For another enterprise's contact, the first four characters of the normalized
			// address are the enterprise key and the rest is the number. An address shorter than 4
			// characters throws.
			info = 	ContactCache.getInstance().getContactByEnterprise(normalfrom.substring(0,4),normalfrom.substring(4));
		}else{
			info = 	ContactCache.getInstance().getContactByNumber(normalfrom);
		}
		if(info != null){
			if(msgValue.equals("0") || msgValue.equals("2") || msgValue.equals("4")){
				holder.detailText.setVisibility(View.VISIBLE);
				holder.detailText.setText(info.displayname);
			}else if(msgValue.equals("1") || msgValue.equals("3")){
				holder.detailText.setVisibility(View.VISIBLE);
				holder.detailText.setText("");
			}
			Logger.info("MessageAdapter", "WebViewOther(), Text Name:" + info.displayname + ", msgValue:" + msgValue);
			
		}
		// Group senders take the enterprise name from preferences, and this overwrites the contact
		// name set above.
		if (normalfrom.contains(GroupXmlUtils.GROUP_MARK)) {
			holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.group_icon));
			String enterprise = new PreferenceStore(context).getString("enterprise", "");
			holder.detailText.setText(enterprise);
		} else if (normalfrom.contains("\u6d88\u606f\u4e2d\u5fc3")) {
			holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.unicom_wo));
		} else {
	    	holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));

		}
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
		Logger.info("MessageAdapter", "WebViewOther(), subject:" + body);
		String[] url = GroupXmlUtils.parseShareLink(body);
		boolean isShareLink = false;
		// The link counts as shared only when parseShareLink gave a thumbnail at index 1.
		if (!TextUtils.isEmpty(url[1]))
			isShareLink = true;
		// A missing thumbnail, or one equal to the share_link string, falls back to the built-in
		// share icon. Any other value is loaded as a remote image.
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
			// Without a description, the text before the first "http" is shown. A body with no
			// "http" makes indexOf return -1, and substring then throws.
			holder.content.setText(body.substring(0, body.indexOf("http")));
		}
		
		if (!TextUtils.isEmpty(url[0])) {	//链接标题
			holder.titleText.setVisibility(View.VISIBLE);
			holder.titleText.setText(url[0]);
		} else {
			holder.titleText.setVisibility(View.VISIBLE);
			holder.titleText.setText(context.getString(R.string.share_link));
		}
		
		holder.container.setOnClickListener(new LinkClickListener(this, isShareLink, body, url, msgId));
		holder.content.setOnClickListener(new LinkTextClickListener(this,isShareLink, body, url, msgId));
		holder.avatar.setOnClickListener(new ContactAvatarClickListener(this, info));
		holder.avatar.setOnLongClickListener(new ContactAvatarLongClickListener(this, info));
	}

	public void updateStatus(Context context, BaseViewHolder holder, String url,
			 String filePath, String type, int state, int progress, boolean isSender) {
    	// Plain text and pidf presence payloads have no transfer or playback state, so they leave
    	// the row untouched.
    	if (type.equals(GroupXmlUtils.TEXT_MIME_TYPE)|| type.equals(GroupXmlUtils.pidfContentType))
    		return;
    	
    	// Outside of voice messages, a state of 1 with a nonzero progress is ignored; only state 1
    	// with progress 0, or any other state, goes on to refresh the row.
    	if (state == 1 && !type.equals(GroupXmlUtils.OV_TYPE) && progress != 0)
    		return;
		
    	if (!type.equals(GroupXmlUtils.OV_TYPE)) {
    		Logger.info("MessageAdapter", "updateStatus()..." + url);
    		// itemView is keyed by url. The first update for a url only records a FileItem and
    		// draws nothing; later updates read that entry's transfer or play state.
    		if (itemView.containsKey(url)) {
        		Logger.info("MessageAdapter", "updateStatus()..." + url + ",f.name:" + itemView.get(url).name);
        		if (type.equals(GroupXmlUtils.DOCUMENT_MIME_TYPE)) {
        			DocHolder viewHolder = (DocHolder)holder;
        			FileItem f = itemView.get(url);
        			// Download and upload share one progress bar. Cancel and finish both pin it at
        			// 100, so a cancelled download looks the same as a finished one.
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
                			viewHolder.actionIcon.setVisibility(View.GONE);
                			// A progress of "-1" leaves the bar where it was. Integer.valueOf
                			// throws on any other non-numeric progress string.
                			if(!f.fileTransProgress.equals("-1")) {
                				viewHolder.progressImage.setProgress(Integer.valueOf(f.fileTransProgress));
                			}
                		}
                		if(f.fileTransState.equals("upload_failed")) {
                			viewHolder.actionIcon.setVisibility(View.VISIBLE);
                			viewHolder.progressImage.setProgress(100);
                    	}
                    	// This is checked after the state branches, so a progress of "100" fills
                    	// the bar whatever the upload state is.
                    	if(f.getFileTransProgress().equals("100")) {
                    		viewHolder.progressImage.setProgress(100);
                    	}
                	}
        		} else {
        			// Every non-document type is cast to FileHolder here. A holder of another
        			// class throws ClassCastException.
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
        		FileItem f = new FileItem();
        		f.playState = "";
    			f.path = filePath;
    			f.name = url;
    			// Download files start as "download_ready", so later updates have a known starting
    			// state.
    			if (f.fileTransType.equals("file_trans_type_download")) {
        			f.fileTransState = "download_ready";
        		}
    			itemView.put(url, f);
        	}
    	} else {
    		if (isSender) {
    			AudioViewHolder viewHolder = (AudioViewHolder)holder;
            	if (itemView.containsKey(url)) {
            		FileItem f = itemView.get(url);
            		AnimationDrawable frameAnimation = null;
            		String oldDuration = viewHolder.durationText.getText().toString();
            		// The duration is the part of the label before the first double quote; for
            		// example "7\"" gives 7. Integer.valueOf throws if that part is not a number.
            		String duration = oldDuration.split("\"")[0];
            		if(!"".equals(f.playState)){
            			if(duration != null && !duration.equals("")) {
            				viewHolder.content.setDrawingCacheEnabled(false);
            				viewHolder.content.setImageDrawable(null);
            				int dur = Integer.valueOf(duration);
                			// Under 4 seconds uses the short animation, 4 to 7 the middle one, and
                			// 8 or more the large one.
                			if(dur < 4) {
                				viewHolder.content.setImageResource(R.anim.animation_tx_little);
                			} else if(dur < 8) {
                				viewHolder.content.setImageResource(R.anim.animation_tx_middle);
                			} else {
                				viewHolder.content.setImageResource(R.anim.animation_tx_large);
                			} 
                		}
            			// getDrawable is cast to AnimationDrawable. The frames set above are only
            			// loaded when the duration label is not empty.
            			frameAnimation =(AnimationDrawable)viewHolder.content.getDrawable();
            		}        		
            		
            		// Only one AnimationPreDrawListener is kept for the whole adapter. The
            		// previous one is removed before a new one is made, so an older row cannot
            		// keep animating after another starts. Removal is done on this row's
            		// container, though.
            		if (f.playState.equals("play_playing")) {
            			if (mAnimation != null) {
            				viewHolder.container.getViewTreeObserver().removeOnPreDrawListener(mAnimation);
            			}
            			
        				mAnimation = new AnimationPreDrawListener(frameAnimation, viewHolder.content, true);
        				mAnimation.captureFrame();
        				viewHolder.container.getViewTreeObserver().addOnPreDrawListener(mAnimation);
        				// The pre-draw pass is dispatched at once so the captured frame shows
        				// without waiting for the next layout.
        				viewHolder.container.getViewTreeObserver().dispatchOnPreDraw();
                	} else if(f.playState.equals("play_pause") ||
                			f.playState.equals("play_stop") ||
                			f.playState.equals("play_finish") ||
                			f.playState.equals("play_error")) {
                		if (mAnimation != null) {
            				viewHolder.container.getViewTreeObserver().removeOnPreDrawListener(mAnimation);
            			}
                		
                		// The false flag makes the listener show a still frame for the paused,
                		// stopped, finished and error states. A blank or unknown playState leaves
                		// the current drawable as it is.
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
        	} else {
        		// Received voice messages use the same logic with the rx animation set.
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
}
