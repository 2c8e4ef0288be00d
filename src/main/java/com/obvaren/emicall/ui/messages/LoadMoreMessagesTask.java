/*
 * Background loader behind the message list's pull-to-refresh. For bulletin-board conversations it
 * reads the local board messages for the current peer, ordered by numeric resource_id, and may
 * send a more-messages request built by BuildXmlUtils through the activity. Every run then sleeps
 * half a second. onPostExecute ends the refresh on the list, sets restart and reloads the
 * activity's loader unless a notice is being viewed.
 */
package com.obvaren.emicall.ui.messages;

import android.database.Cursor;
import android.os.AsyncTask;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.Logger;

final class LoadMoreMessagesTask extends AsyncTask<String, String, String> {
	final MessageActivity activity;

	LoadMoreMessagesTask(MessageActivity messageactivity) {
		super();
		activity = messageactivity;
	}

	protected final String doInBackground(String as[]) {
		return loadMoreMessages();
	}

	protected final void onPostExecute(String s) {
		if (activity.lv_message != null) {
			activity.lv_message.onRefreshComplete();
			activity.disablePullRefresh();
		}
		activity.restart = true;
		if (!activity.viewNotice) {
			activity.restartLoader();
		}
		super.onPostExecute(s);
	}

	private String loadMoreMessages() {
		try {
			// Conversations that are not boards skip the query and only wait, so the refresh UI
			// still completes.
			if (activity.isCompanyBBS) {// 部门公告、公司公告
				Logger.info("MessageActivity", "isCompanyBBS:");
				// Rows of type 7 or -1 are excluded. The ascending numeric sort puts the lowest
				// resource_id, the oldest local row, first.
				Cursor cursor = activity.getContentResolver().query(ChatMessage.CONTENT_URI_BBS, null,
						" (sender=? or receiver=? ) and (type != 7) and (type != -1)" ,
						new String[] { activity.getFrom(), activity.getFrom() }, "CAST (resource_id AS Integer) ASC ");
				Logger.info("MessageActivity", "get more message xrid:" + activity.xrid);
				Logger.info("MessageActivity", "get more message mrid:" + activity.mrid);
				if (cursor != null && cursor.getCount() > 0) {
					// A request goes out only when the adapter already shows at least as many rows
					// as the query returned.
					if((activity.messageAdapter.getCount()>=cursor.getCount())) {
					cursor.moveToFirst();
					String localRid = cursor.getString(cursor.getColumnIndex("resource_id"));
					Logger.info("MessageActivity", "get more message localRid:" + localRid);

					// For example, a local oldest id of 120 with xrid 100 passes "99" and "120" to
					// the builder; 100 or less sends nothing. A non-numeric xrid or resource_id
					// throws NumberFormatException, which is not caught here.
					if (Integer.parseInt(localRid) > Integer.parseInt(activity.xrid)) {

						// The enterprise id becomes eight lowercase hex digits (for example, 255
						// becomes "000000ff") and is appended to the user name to form the sender.
						String esnhex = String.format("%08x", Integer.valueOf(Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId())));
						String sender = WebUrlManager.getInstance().getUserName() + "_" + esnhex;
						// w_all and n_all put the range into different argument positions of the
						// request builder.
						if(activity.webMeeting.getMid().contains("w_all")){
							String xml = BuildXmlUtils.buildMoreMessageXml(sender, (Integer.parseInt(activity.xrid)-1) + "", localRid, "w_all", "0", "0", "", "10", "0");						
							activity.messageSend(xml, "", "");
						} else if(activity.webMeeting.getMid().contains("n_all")){
							Logger.info("MessageActivity", "get more message n_all:");
							String xml = BuildXmlUtils.buildMoreMessageXml(sender, "0", "0", "", (Integer.parseInt(activity.xrid)-1) + "", localRid, "n_all","10", "0");
							activity.messageSend(xml, "", "");
						}
					}
					}
				} else if(cursor!=null&& cursor.getCount() ==0){
			
						// With no local board rows, mrid takes the place of the local oldest id as
						// the upper bound.
						String esnhex = String.format("%08x", Integer.valueOf(Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId())));
						String sender = WebUrlManager.getInstance().getUserName() + "_" + esnhex;
						if(activity.webMeeting.getMid().contains("w_all")){
							
							String xml = BuildXmlUtils.buildMoreMessageXml(sender, (Integer.parseInt(activity.xrid)-1) + "", activity.mrid, "w_all","0", "0", "", "10", "0");
							activity.messageSend(xml, "", "");
						}else if(activity.webMeeting.getMid().contains( "n_all")){
							String xml = BuildXmlUtils.buildMoreMessageXml(sender,"0", "0", "",(Integer.parseInt(activity.xrid)-1) + "",
									activity.mrid, "n_all", "10", "0");
							activity.messageSend(xml, "", "");
						}
				}
	
				if (cursor != null) {
					cursor.close();
				}

			}
			// The half-second pause runs on every call, board or not, before onPostExecute.
			Thread.sleep(500);
		} catch (InterruptedException interruptedexception) {
			// An interruption is only logged; the method still returns null.
			interruptedexception.printStackTrace();
		}
		return null;
	}
}
