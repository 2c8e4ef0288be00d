/*
 * Dispatches clicks on the message screen's views by view id, acting directly on the fields and
 * helper methods of the MessageActivity it is built with. Panel toggles share the activity's model
 * string ("more" or "board") and its isInTalk and isToReflash flags. Other screens are launched
 * with startActivityForResult, so the activity can tell results apart by request code. The
 * message-option cases map the list position back to a row of the adapter's cursor, then copy,
 * delete or forward that message. Two small runnables scroll the list to its end after a panel
 * opens.
 */
package com.obvaren.emicall.ui.messages;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.cache.ExternalStoragePaths;
import com.obvaren.emicall.filemanager.FileManagerActivity;
import com.obvaren.emicall.ui.ChooseContactsActivity;
import com.obvaren.emicall.ui.MapUI;
import com.obvaren.emicall.ui.NoticeEditActivity;
import com.obvaren.emicall.ui.excel.ExcelActivity;
import com.obvaren.emicall.utils.CallUtils;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.MimeTypes;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.UserSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds no state of its own, so one instance can serve many views; each branch reads and writes
 * only the activity's fields.
 */
final class MessageClickListener implements View.OnClickListener {

	/**
	 * Package-visible so the scroll runnables can reach the list through it.
	 */
	final MessageActivity activity;

	MessageClickListener(MessageActivity paramMessageActivity) {
		super();
		this.activity = paramMessageActivity;
	}

	@Override
	public final void onClick(View v) {

		switch (v.getId()) {

		case R.id.txt_gps: {
			Logger.info("MessageActivity","onClick()...,  txt_gps:");
			// Without a network the map screen is not opened and only a toast is shown; request
			// code 11 identifies the map result.
			if (!FileUtils.isNetworkAvailable(activity)) {
				Toast.makeText(this.activity,this.activity.getResources().getString(R.string.net_fail),Toast.LENGTH_SHORT).show();
			} else {
				Intent localIntent = new Intent(this.activity,MapUI.class);
				this.activity.startActivityForResult(localIntent, 11);
				this.activity.isToReflash = true;
			}
			break;
		}

		case R.id.txt_picture:
			Logger.info("MessageActivity","onClick()...,  txt_picture:");
			// isGetPhoto true marks this pick as an image; the video-from-local case uses the same
			// picker with false.
			this.activity.selectImage("image/*");
			this.activity.isGetPhoto = true;
			break;

		case R.id.txt_camera: {
			Logger.info("MessageActivity","onClick()...,  txt_camera:");
			// initTempFile is called before captureImage, and both are skipped when no SD card is
			// mounted.
			if (!FileUtils.isSdCardMounted()) {
				Toast.makeText(this.activity,R.string.sdcard_exit,Toast.LENGTH_SHORT).show();
			} else {
				this.activity.initTempFile("image");
				this.activity.captureImage();
			}
			break;
		}

		case R.id.txt_emotion: {
			Logger.info("MessageActivity",new StringBuilder().append("onClick()...,  txt_emotion:, model:").append(this.activity.model).toString());
			this.activity.ll_bottom_send_file.setVisibility(View.GONE);
			
			// Visibility is read before it is changed, so the panel toggles: VISIBLE becomes GONE,
			// and anything else becomes VISIBLE.
			final boolean isEmotionVis = this.activity.all_emotion .getVisibility() == View.VISIBLE;
			this.activity.all_emotion.setVisibility(isEmotionVis ? View.GONE:View.VISIBLE);

			// Opening emotions leaves the "board" state, so the more button's icon is reset to
			// moreDrawable.
			if (this.activity.model.equals("board")) {
				this.activity.model = "more";
				this.activity.txt_more.setImageDrawable(this.activity.moreDrawable);
			}

			this.activity.message_content.clearFocus();
			
			// The scroll is posted with a 100 ms delay rather than run now, so it runs after this
			// handler returns and the panel change has been applied.
			this.activity.lv_message.postDelayed(new ScrollToBottomAfterEmotionRunnable(this), 100L);

			InputMethodManager localInputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (this.activity.getCurrentFocus() != null) {
				// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; getCurrentFocus can return null,
				// hence the check.
				localInputMethodManager.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), 2);
			}
			this.activity.isToReflash = true;
			break;
		}

		case R.id.txt_notice:
		// Both ids open the notice editor with the meeting name as notice_mid, under request code
		// 12.
		case R.id.btn_no_notice: {
			Logger.info("MessageActivity","onClick()...,  txt_notice:");
			this.activity.model = "more";
			this.activity.txt_more.setImageDrawable(this.activity.moreDrawable);
			this.activity.ll_bottom_send_file.setVisibility(View.GONE);
			Intent localIntent7 = new Intent(this.activity,NoticeEditActivity.class);
			localIntent7.putExtra("notice_mid", this.activity.webMeeting.getMname());
			this.activity.startActivityForResult(localIntent7, 12);
			break;
		}

		case R.id.txt_excel: {

			this.activity.model = "more";
			this.activity.txt_more.setImageDrawable(this.activity.moreDrawable);
			this.activity.ll_bottom_send_file.setVisibility(View.GONE);

			if (this.activity.getCurrentFocus() != null) {
				((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								this.activity.getCurrentFocus().getWindowToken(), 2);
			}
			Intent localIntent6 = new Intent(this.activity, ExcelActivity.class);
			// The sender from getFrom and creator true are passed, and the result returns under
			// request code 13.
			localIntent6.putExtra("sender", this.activity.getFrom());
			localIntent6.putExtra("creator", true);
			this.activity.startActivityForResult(localIntent6, 13);
			break;
		}

		case R.id.txt_type: {
			Logger.info("MessageActivity","onClick()...,  txt_type:");
			// The group check is made first; a value that is neither group nor p2p does nothing.
			if (CommonUtils.isGroupMsg(this.activity.msgValue)) {
				Intent localIntent = new Intent(this.activity,MessageDisplayActivity.class);
				localIntent.putExtra("mid", this.activity.webMeeting.getMid());
				this.activity.startActivity(localIntent);
				
			} else if (CommonUtils.isP2pMsg(this.activity.msgValue)) {

				Logger.info("MessageActivity",new StringBuilder().append("onClick()..., , talk:").append(this.activity.talkfrom).toString());

				Intent localIntent1 = new Intent(this.activity,ChooseContactsActivity.class);
				localIntent1.putExtra("invite_type", "MESSAGE_INVITE");
				localIntent1.putExtra("only_display_local_contacts", "true");
				String str = CommonUtils.extractUserId(this.activity.talkfrom);
				if(UserSession.getInstance().isLoggedIn()) {
					// When logged in and the message is not a conference one, the id is prefixed
					// with esnLocal, e.g. esnLocal "A" and id "123" give "A123"; otherwise the
					// bare id is preselected.
					if (!CommonUtils.isConferenceMsg(this.activity.msgValue)) {
						localIntent1.putExtra("selected_people", new String[] { this.activity.esnLocal + str });
					} else {
						localIntent1.putExtra("selected_people", new String[] { str });
					}
				}else{
					localIntent1.putExtra("selected_people", new String[] { str });
				}
				
				
				this.activity.startActivityForResult(localIntent1, 9);
			}
			break;
		}
		case R.id.txt_call: {
			Logger.info("MessageActivity","onClick()...,  txt_call:");
			if (CommonUtils.isGroupMsg(this.activity.msgValue)) {
				// For group chats this button flips between the notice view and the normal chat,
				// and both paths reload through restartLoader.
				this.activity.viewNotice = (!this.activity.viewNotice);
				if (this.activity.viewNotice) {
					this.activity.txt_group_member.setVisibility(View.GONE);
					this.activity.txt_call.setImageResource(R.drawable.message_detail_display_notice2_selecter);

					this.activity.rl_bottom_text_message.setVisibility(View.GONE);
					this.activity.ll_bottom_send_file.setVisibility(View.GONE);
					this.activity.all_emotion.setVisibility(View.GONE);

					this.activity.restartLoader();
				} else {

					this.activity.txt_group_member.setVisibility(View.VISIBLE);
					this.activity.txt_call
							.setImageResource(R.drawable.message_detail_display_notice_selecter);

					this.activity.rl_bottom_text_message
							.setVisibility(View.VISIBLE);
					this.activity.mNoNotice.setVisibility(View.GONE);

					// Leaving notice view sets first and steps pager back by one before the
					// reload, e.g. pager 3 becomes 2.
					this.activity.first = true;
					this.activity.pager = (-1 + this.activity.pager);

					this.activity.restartLoader();
					this.activity.lv_message.setPullRefreshEnable(true);
				}
				this.activity.hideInputMethod(this.activity.mNoNotice);
				break;
			}
			// For p2p chats this button places a call; other kinds do nothing.
			if (!CommonUtils.isP2pMsg(this.activity.msgValue))
				break;
			// The contact lookup uses the id from talkfrom, while the number dialled comes from
			// getFrom(); if the lookup finds nothing, a toast is shown and no call is made.
			if (ContactCache.getInstance().getContactByNumber(
					CommonUtils.extractUserId(this.activity.talkfrom)) == null) {
				Toast.makeText(this.activity, R.string.contact_not_exist, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			String str = CommonUtils.extractUserId(this.activity.getFrom());
			CallUtils.callNumber(this.activity, str, "com.phone.action.CALLLOG");
			break;
		}

		case R.id.txt_back: {

			Logger.info("MessageActivity","onClick()...,  txt_back:");

			this.activity.finish();
			break;

		}

		case R.id.txt_send: {
			Logger.info("MessageActivity","onClick()...,  txt_send:");
			// The text box contents go as read, with no check on them here, together with the
			// chat's msgValue.
			this.activity.sendMesssge(this.activity.message_content.getText().toString(), this.activity.msgValue, "0");
			break;
		}

		case R.id.txt_file: {
			Logger.info("MessageActivity","onClick()...,  txt_file:");
			if (!FileUtils.isSdCardMounted()) {
				Toast.makeText(this.activity, R.string.sdcard_exit, Toast.LENGTH_SHORT).show();
			} else {
				this.activity.model = "more";
				this.activity.txt_more.setImageDrawable(this.activity.moreDrawable);
				this.activity.ll_bottom_send_file.setVisibility(View.GONE);
				Intent localIntent5 = new Intent(this.activity,
						FileManagerActivity.class);
				this.activity.startActivityForResult(localIntent5, 1);
			}
			break;
		}

		case R.id.txt_more: {
			Logger.info("MessageActivity","onClick()...,  txt_more:");
			// When the emotion panel is open, this click only closes it and leaves model and the
			// file panel unchanged.
			if (this.activity.all_emotion.getVisibility() == View.VISIBLE) {
				this.activity.all_emotion.setVisibility(View.GONE);
			} else {
					Drawable drawable;
					// model alternates: "more" becomes "board" with the after icon, and any other
					// value becomes "more".
					if (this.activity.model.equals("more")) {
						drawable = this.activity.getResources().getDrawable(R.drawable.more_icon_after);
						this.activity.model = "board";
					} else {
						drawable = this.activity.getResources().getDrawable(R.drawable.more_icon);
						this.activity.model = "more";
					}
	
					this.activity.txt_more.setImageDrawable(drawable);
					this.activity.txt_press_speak
							.setImageResource(R.drawable.press_talk);
					this.activity.message_content.setVisibility(View.VISIBLE);
					// Toggling this panel also leaves voice mode: the talk image is reset, the
					// text box shown and isInTalk cleared.
					this.activity.isInTalk = false;
					this.activity.ll_bottom_send_file
							.setVisibility((this.activity.ll_bottom_send_file
									.getVisibility() == View.VISIBLE) ? View.GONE
									: View.VISIBLE);
					if (this.activity.getCurrentFocus() != null) {
						((InputMethodManager) this.activity
								.getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(this.activity
										.getCurrentFocus().getWindowToken(), 2);
					}
					// Visibility is checked after the toggle, so the scroll and isToReflash happen
					// only when the panel has just opened.
					if (this.activity.ll_bottom_send_file.getVisibility() == View.VISIBLE) {
						this.activity.lv_message.postDelayed(new ScrollToBottomRunnable2(this), 100L);
						this.activity.isToReflash = true;
					}
				}
			break;

		}
		// 正在录制语音，点击取消后
		case R.id.iv_talk_cancel: {
			Logger.info("MessageActivity","onClick()...,  iv_talk_cancel:");
			// isInTalk is flipped rather than set to false, then the recording is cancelled and
			// the voice panel hidden.
			this.activity.isInTalk = (!this.activity.isInTalk);
			this.activity.iv_talk_timer.setText("");
			this.activity.bt_record.cancelRecord();
			this.activity.press_talk_hint.setVisibility(View.GONE);
			this.activity.rl_voice_msg.setVisibility(View.GONE);
			this.activity.bottom_line.setVisibility(View.VISIBLE);
			break;
		}

		case R.id.txt_press_talk: {
			Logger.info("MessageActivity","onClick()...,  txt_press_talk:");
			// Branches on the state before the click; the flip at the end makes this a toggle, so
			// the first click shows the voice panel and the next hides it.
			if (!this.activity.isInTalk) {
				this.activity.press_talk_hint.setVisibility(View.VISIBLE);
				this.activity.model = "more";
				this.activity.txt_more.setImageDrawable(this.activity.moreDrawable);
				this.activity.rl_voice_msg.setVisibility(View.VISIBLE);
				this.activity.bottom_line.setVisibility(View.GONE);
				this.activity.initAudioWave();
				this.activity.all_emotion.setVisibility(View.GONE);
				this.activity.ll_bottom_send_file.setVisibility(View.GONE);

				if (this.activity.getCurrentFocus() != null) {
					((InputMethodManager) this.activity
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(this.activity
									.getCurrentFocus().getWindowToken(), 2);
				}
			} else {
				this.activity.txt_press_speak
						.setImageResource(R.drawable.press_talk);
				this.activity.rl_voice_msg.setVisibility(View.GONE);
				this.activity.bottom_line.setVisibility(View.VISIBLE);
			}
			this.activity.isInTalk = (this.activity.isInTalk ? false : true);
			break;
		}

		case R.id.tv_message_options_1: {
			// The options dialog is dismissed first, including when position is 1 and nothing else
			// runs.
			this.activity.mDialog.dismiss();
			if (this.activity.position == 1) {
				break;
			}
			Cursor cursor = this.activity.messageAdapter.getCursor();
			// List positions run opposite to cursor order and start at 2: row = count - 1 -
			// (position - 2). With 10 rows, position 2 maps to row 9 and position 5 to row 6.
			cursor.moveToPosition(cursor.getCount() - 1- (this.activity.position - 2));
			String str1 = cursor.getString(cursor.getColumnIndex("body"));
			String str2 = cursor.getString(cursor.getColumnIndex("mime_type"));
			String str3 = cursor.getString(cursor.getColumnIndex("sender"));
			String str4 = cursor.getString(cursor.getColumnIndex("full_sender"));
			// "SELF" in sender marks the user's own message, and own images are not saved.
			boolean bool = "SELF".equalsIgnoreCase(str3);
			Logger.info("MessageActivity",new StringBuilder().append("onClick()...,  tv_message_options_1:, subject:").append(str1).toString());
			// Text and notify-plain messages go to the clipboard; images from others are copied
			// into DCIM under full_sender, and any other type does nothing here.
			if ((str2.equals(GroupXmlUtils.TEXT_MIME_TYPE))
					|| (str2.equals(GroupXmlUtils.NOTIFY_PLAIN_TYPE))) {
				CommonUtils.copyToClipboard(this.activity, str1);
			} else if ((!bool) && (MimeTypes.getMimeType(str4).startsWith("image/"))) {
				FileOutputStream localFileOutputStream = null;
				try {

					// The target is DCIM/ plus full_sender, while body holds the source file path.
					String dcimPath = new StringBuilder().append(ExternalStoragePaths.getExternalStoragePath()).append("DCIM/").toString();
					File localTargetFile = new File(new StringBuilder().append(dcimPath).append(str4).toString());
					// The copy runs only when the source exists and the canonical target stays
					// inside DCIM; a full_sender such as ../x.jpg resolves outside and is skipped
					// silently.
					if (new File(str1).exists() && isInsideFolder(new File(dcimPath), localTargetFile)) {
						InputStream localFileInputStream = new FileInputStream(str1);
						localFileOutputStream = new FileOutputStream(localTargetFile);
						// Copies in 1444-byte chunks until read returns -1; the toast is shown
						// only after the whole copy succeeds.
						byte[] buffer = new byte[1444];
						int tmp276_274;
						while ((tmp276_274 = localFileInputStream.read(buffer)) != -1) {
							localFileOutputStream.write(buffer, 0, tmp276_274);
						}
						localFileInputStream.close();

						Toast.makeText(this.activity, R.string.save_to_dir, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception localException) {
					// Any failure is only logged, with no toast; the output stream is closed in
					// finally whether or not the copy ran.
					localException.printStackTrace();
				} finally {
					if (localFileOutputStream != null) {
						try {
							localFileOutputStream.close();
						} catch (IOException localIOException2) {
							localIOException2.printStackTrace();
						}
					}
				}
			}

			this.activity.messageAdapter.setDialogShow(false);
			break;
		}

		case R.id.tv_message_options_2: {

			this.activity.mDialog.dismiss();
			if (this.activity.position == 1) {
				break;
			}
			Cursor localCursor2 = this.activity.messageAdapter.getCursor();
			// Same position-to-row mapping as option 1.
			localCursor2.moveToPosition(localCursor2.getCount() - 1- (this.activity.position - 2));
			String id = localCursor2.getString(localCursor2.getColumnIndex("_id"));
			String subject2 = localCursor2.getString(localCursor2.getColumnIndex("body"));
			String mime_type2 = localCursor2.getString(localCursor2.getColumnIndex("mime_type"));
			String sender = localCursor2.getString(localCursor2.getColumnIndex("sender"));

			String excel_table_id = localCursor2.getString(localCursor2.getColumnIndex("excel_table_id"));
			boolean bool2 = "SELF".equalsIgnoreCase(sender);
			Logger.info("MessageActivity",new StringBuilder().append("onClick()...,  tv_message_options_2:, subject2:").append(subject2).toString());
			// Text-like, GPS, check-in and video-chat messages lose only their database row.
			if (mime_type2.equals(GroupXmlUtils.TEXT_MIME_TYPE)
					|| (mime_type2.equals(GroupXmlUtils.NOTIFY_PLAIN_TYPE))
					|| (mime_type2.equals(GroupXmlUtils.GPS_MIME_TYPE))
					|| (mime_type2.equals(GroupXmlUtils.webviewPlainType))
					|| (mime_type2.equals(GroupXmlUtils.CHECKIN_JSON_TYPE))
					|| (mime_type2.equals(GroupXmlUtils.VIDEOCHAT_JSON_TYPE))) {
				
				deleteMessgae(id);
				
				
			} else if ((mime_type2.equals(GroupXmlUtils.COMMON_FILE_TYPE_ALT))
					|| (mime_type2.equals(GroupXmlUtils.DOCUMENT_MIME_TYPE))) {
				deleteMessgae(id);
				
				// For common files and documents, the local file at body is deleted only when the
				// message came from someone else; own sent files are kept.
				if (!bool2) {
					FileUtils.deleteFile(subject2);
				}
				
			} else if (mime_type2.equals(GroupXmlUtils.OV_TYPE)) {

				// OV messages delete both the row and the file, regardless of sender.
				deleteMessgae(id);
				FileUtils.deleteFile(subject2);

			} else if (mime_type2.equals(GroupXmlUtils.EXCEL_JSON_TYPE)) {

				// Excel messages remove every row sharing this excel_table_id rather than a single
				// _id; any other type deletes nothing.
				this.activity.getContentResolver().delete(ChatMessage.CONTENT_URI, "excel_table_id=?", new String[] { excel_table_id });
			}

			this.activity.messageAdapter.setDialogShow(false);

			// Runs after any branch, even when nothing was deleted: each check id is overwritten
			// with the matching cursor id.
			final PreferenceStore localPreferenceStore = new PreferenceStore(this.activity);
			localPreferenceStore.put("max_local_check_msg_id", localPreferenceStore.get("max_local_cursor_msg_id"));
			localPreferenceStore.put("max_national_check_msg_id", localPreferenceStore.get("max_national_cursor_msg_id"));
			break;
		}

		case R.id.tv_message_options_3: {
			this.activity.mDialog.dismiss();
			if (this.activity.position == 1) {
				break;
			}
			Cursor localCursor3 = this.activity.messageAdapter.getCursor();
			// Same position-to-row mapping as option 1.
			localCursor3.moveToPosition(localCursor3.getCount() - 1- (this.activity.position - 2));
			String subject3 = localCursor3.getString(localCursor3
					.getColumnIndex("body"));
			String mime3 = localCursor3.getString(localCursor3
					.getColumnIndex("mime_type"));
			Logger.info("MessageActivity",new StringBuilder().append("onClick()...,  tv_message_options_3:, subject3:").append(subject3).append("mime3:").append(mime3).toString());

			// File types store the path in activity.path and open the picker for file_share under
			// code 10; text types store body in activity.message for message_share under code 0;
			// others only close the dialog.
			if ((mime3.equals(GroupXmlUtils.COMMON_FILE_TYPE_ALT))
					|| (mime3.equals(GroupXmlUtils.DOCUMENT_MIME_TYPE))) {
				this.activity.path = subject3;
				Intent localIntent8 = new Intent(this.activity,
						ChooseContactsActivity.class);
				localIntent8.putExtra("invite_type", "file_share");
				this.activity.startActivityForResult(localIntent8, 10);
			} else if ((mime3.equals(GroupXmlUtils.TEXT_MIME_TYPE))
					|| (mime3.equals(GroupXmlUtils.webviewPlainType))
					|| (mime3.equals(GroupXmlUtils.NOTIFY_PLAIN_TYPE))) {
				this.activity.message = subject3;
				Intent localIntent9 = new Intent(this.activity,
						ChooseContactsActivity.class);
				localIntent9.putExtra("invite_type", "message_share");
				this.activity.startActivityForResult(localIntent9, 0);
			}

			this.activity.messageAdapter.setDialogShow(false);
			break;
		}

		case R.id.txt_shoot_video: {
			Logger.info("MessageActivity","onClick()...,  txt_camera:");
			// The dialog stays open when no SD card is mounted; otherwise a video temp file is set
			// up before capture and the dialog is closed.
			if (!FileUtils.isSdCardMounted()) {
				Toast.makeText(this.activity, R.string.sdcard_exit, Toast.LENGTH_SHORT).show();
			} else {
				this.activity.initTempFile("video");
				this.activity.captureVideo();
				this.activity.shootVideoDialog.dismiss();
			}
			break;
		}
		// 拍摄视频
		case R.id.txt_shooting_video: {
			this.activity.shootVideo();
			break;
		}

		case R.id.txt_cancel:
			this.activity.shootVideoDialog.dismiss();
			break;

		case R.id.txt_shoot_video_from_local: {
			Logger.info("MessageActivity","onClick()...,  txt_file_video:");
			this.activity.selectImage("video/*");
			this.activity.isGetPhoto = false;
			this.activity.shootVideoDialog.dismiss();
			break;
		}

		case R.id.rl_default_notice: {
			this.activity.mDefaultLL.setVisibility(View.GONE);
			// Hides the default notice bar and stores false under notice_config.
			this.activity.prefProviderWrapper.put("notice_config", false);
			break;

		}

		default:
			break;

		}

	}
	
	/**
	 * Canonical paths resolve .. and symbolic links before comparing. The separator is appended so
	 * a sibling such as /sdcard/DCIMX/a.jpg does not match the base /sdcard/DCIM/. An IOException
	 * here reaches the caller's catch, so the copy is skipped.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Deletes one chat row by appending the id as an encoded path segment, e.g. id 42 gives
	 * CONTENT_URI/42; no selection is passed, so the URI alone picks the row.
	 */
	private void deleteMessgae(String id){
		
		Uri.Builder localBuilder = ChatMessage.CONTENT_URI.buildUpon().appendEncodedPath(String.valueOf(id));
		this.activity.getContentResolver().delete(localBuilder.build(), null,
				null);
	}

}
