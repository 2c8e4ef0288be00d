/*
 * Runs the check-in screen's UI reactions on the handler's thread, choosing a branch by msg.what
 * and reading or changing fields of the owning CheckInActivity, such as the checkInItems list, its
 * adapter, the progress dialog and the location client. Some branches post follow-up codes to
 * activity.handler: 4 posts 13, and a successful add schedules 16 to scroll to the top. Each code
 * expects its own msg.obj shape: a String for 0 and 4, a DayAndTime for 2, a two-String array for
 * 7 and 8, and a String list for 9.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.DayAndTime;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

final class CheckInHandler2 extends Handler {
    final CheckInActivity activity;
	CheckInHandler2(CheckInActivity checkInActivity) {
		activity = checkInActivity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void handleMessage(Message msg) {
	    Logger.info("CheckInActivity", "handleMessage(), msg:" + msg.what);
	    switch (msg.what) {
	    case 1: // CHECK_IN_QUERY_RESULT_FAIL
	        // When the network is down, only the connectivity toast shows and the location client
	        // is left running; otherwise the empty-result toast shows and location updates stop.
	        if (!FileUtils.isNetworkAvailable(activity.app)) {
	            Toast.makeText(activity, activity.getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
	        } else {
	            Logger.info("CheckInActivity", "handleMessage(), CHECK_IN_QUERY_RESULT_FAIL。");
	            Toast.makeText(activity, activity.getResources().getString(R.string.check_in_query_null),
	                    Toast.LENGTH_SHORT).show();
	            activity.locationClient.stop();
	        }
	        break;
	    case 0: // CHECK_IN_QUERY_TYPE_SUCCESS
	        Logger.info("CheckInActivity", "handleMessage(), CHECK_IN_QUERY_TYPE_SUCCESS.");
	        String inOrOut = (String) msg.obj;
	        // Any value other than "0" or "1" leaves the previous type text in place.
	        if (inOrOut.equals("0")) {
	            activity.type = activity.getResources().getString(R.string.check_in_office);
	        } else if (inOrOut.equals("1")) {
	            activity.type = activity.getResources().getString(R.string.check_in_out_office);
	        }
	        activity.checkInButton.setVisibility(View.VISIBLE);
	        activity.listView.setVisibility(View.VISIBLE);
	        break;
	    case 5: // CHECK_IN_QUERY_TODAY
	        activity.checkInButton.setVisibility(View.VISIBLE);
	        activity.listView.setVisibility(View.VISIBLE);

	        // setFirstOfDay runs on the list in its loaded order, and the reverse afterwards flips
	        // that order before the adapter gets it.
	        CheckInActivity.setFirstOfDay(activity.checkInItems);
	        Collections.reverse(activity.checkInItems);
	        activity.adapter.setListData(activity.checkInItems);
	        activity.adapter.notifyDataSetChanged();
	        if (activity.adapter.getCount() == 0) {
	            activity.noRecordView.setVisibility(View.VISIBLE);
	        } else {
	            activity.noRecordView.setVisibility(View.GONE);
	        }
	        Logger.info("CheckInActivity", "handleMessage()：, CHECK_IN_QUERY_TODAY..., mCheckList.size():" + activity.adapter.getCount());
	        break;
	    case 19: // check-in request failed
	        // Failure here and success in code 2 both close the progress UI and end the check-in
	        // before their toasts.
	        activity.progressDialog.dismiss();
	        activity.cancelProgressDialog();
	        activity.finishCheckIn();
	        Toast.makeText(activity, activity.getResources().getString(R.string.check_in_failed), Toast.LENGTH_SHORT)
	                .show();
	        break;
	    case 2: // CHECK_IN_ITEM_ADD
	        activity.progressDialog.dismiss();
	        activity.cancelProgressDialog();
	        activity.finishCheckIn();
	        Logger.info("CheckInActivity", "handleMessage()：, CHECK_IN_ITEM_ADD.!");
	        Toast.makeText(activity, activity.getResources().getString(R.string.check_in_succ), Toast.LENGTH_SHORT).show();
	        DayAndTime item = (DayAndTime) msg.obj;
	        // The new item takes the session timestamp and goes to index 0, so the list stays
	        // newest first.
	        item.setTimestamp(activity.session.timestamp);
	        activity.checkInItems.add(0, item);
	        if (activity.checkInItems.size() > 0) {
	            activity.noRecordView.setVisibility(View.GONE);
	        }
	        // keep at most 10 records
	        if (activity.checkInItems.size() > 10) {
	            
	            // Removing from the tail downwards keeps the remaining indices stable; with 12
	            // items, indices 11 and 10 go and 10 remain.
	            for (int i = activity.checkInItems.size() - 1; i >= 10; i--) {
	                activity.checkInItems.remove(i);
	            }
	            Logger.info("CheckInActivity", "mCheckList.size" + activity.checkInItems.size());
	        }
	        // setFirstOfDay is applied to the reversed order, then the list is flipped back to
	        // newest first for display.
	        Collections.reverse(activity.checkInItems);
	        CheckInActivity.setFirstOfDay(activity.checkInItems);
	        Collections.reverse(activity.checkInItems);
	        activity.adapter.setListData(activity.checkInItems);
	        activity.adapter.notifyDataSetChanged();
	        
	        CheckInActivity.syncServer(activity);
	        // 16: scroll the list back to the top
	        if (activity.handler.hasMessages(16)) {
	            activity.handler.removeMessages(16);
	            activity.handler.sendEmptyMessageDelayed(16, 100);
	        } else {
	            activity.handler.sendEmptyMessageDelayed(16, 100);
	        }
	        Logger.info("CheckInActivity", "handleMessage()：, CHECK_IN_ITEM_UPDATE." + activity.adapter.getCount() + ", type:" + item.getType());
	        break;
	    case 17: // adding the item failed
	        Toast.makeText(activity, activity.getResources().getString(R.string.check_in_fail), Toast.LENGTH_LONG).show();
	        break;
	    case 16: // scroll to top
	        activity.listView.setSelection(0);
	        break;
	    case 7: // CHECK_IN_DOWNLOAD_NAMTSO
	        activity.checkInButton.setVisibility(View.VISIBLE);
	        activity.listView.setVisibility(View.VISIBLE);
	        
	        String[] file_time = (String[]) msg.obj;
	        String tmp0 = file_time[0];
	        String localPath = file_time[1];
	        // file_time holds the timestamp and then the local path, as CheckInReceiver2 builds
	        // it; the row is updated and redrawn only if a matching item exists and the path is
	        // non-null.
	        final DayAndTime daytime=(DayAndTime) activity.adapter.findByTimestamp(tmp0);
	        if ( daytime != null) {
	        	if (localPath != null) {
	        		daytime.setPhotoLocalUrl(localPath);
	        		activity.adapter.notifyDataSetChanged(); 
	            } 
	        }
	        Logger.info("CheckInActivity", "handleMessage()：, CHECK_IN_DOWNLOAD_NAMTSO...,");
	        break;
	    case 8: // CHECK_IN_UPLOAD_NAMTSO
	        String[] remoteUrl = (String[]) msg.obj;
	        File imageFile = activity.imageFile;
	        // checkIn2 receives the uploaded photo link from slot 0.
	        activity.checkIn2(remoteUrl[0]);
	        Logger.info("CheckInActivity", "handleMessage()：, CHECK_IN_UPLOAD_NAMTSO..., link:" + remoteUrl[0] + " ,name" + remoteUrl[1]);
	        break;
	    case 4: // CHECK_IN_LOCATION_UPDATE
	    	
	        activity.location = (String) msg.obj;
	        Logger.info("CheckInActivity", "handle Message  CHECK_IN_LOCATION_UPDATE  mLocation:" + activity.location);
	       
	        
	        // A location update always leads to a code 13 message, handled in a later pass of this
	        // handler.
	        Message message = activity.handler.obtainMessage(13);
	        activity.handler.sendMessage(message);
	        
	        break;
	        
	    case 13: // CHECK_IN_GET_PARAMETERS
	    	Logger.info("CheckInActivity","Handle Message CHECK_IN_GET_PARAMETERS ");
	    	// Code 13 does nothing unless an upload is in progress; in that case the activity's
	    	// cancel and removeRequestMsg helpers run in that order.
	    	if (activity.uploading){
	    		CheckInActivity.cancel(activity);
	            CheckInActivity.removeRequestMsg(activity);
	            
	    	}
	    	break;
	    	
	    case 9: // company addresses loaded
	        ArrayList<String> list = (ArrayList<String>) msg.obj;
	        // A non-null address list opens CheckInManagerActivity for a result with request code
	        // 18; a null list opens CheckInModifyActivity in "new" mode instead.
	        if (list!=null){
	        	Intent intent = new Intent(activity,CheckInManagerActivity.class);
				intent.putExtra("get_compant_addrs", list);
				activity.startActivityForResult(intent, 18);
			}else{
				Intent intent = new Intent(activity,CheckInModifyActivity.class);
				intent.putExtra("mode","new");
				activity.startActivity(intent);
			}
	    	break;
	    default:
	        super.handleMessage(msg);
	        break;
	    }
	}
}
