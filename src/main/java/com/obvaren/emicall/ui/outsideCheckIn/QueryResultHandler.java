/*
 * Applies the outcome of a check-in query to the query screen. Message 200 shows the loaded rows
 * after marking day boundaries. Message 201 shows the empty layout with a no-result toast, and 203
 * shows a no-user toast. Both 201 and 203 rebind displayItems and post a scroll back to the top
 * 100 ms later. Message 202 attaches a downloaded photo's local path to the row with the matching
 * timestamp.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.DayAndTime;
import com.obvaren.emicall.utils.Logger;

//查签信息返回处理
final class QueryResultHandler extends Handler{
	final OutsideCheckInQueryActivity activity;

	QueryResultHandler(OutsideCheckInQueryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 200:
			activity.progressDialog.dismiss();
			activity.listView.setVisibility(View.VISIBLE);
			// 设置当天的第一条记录标记
			markLastOfDay();
			activity.adapter.notifyDataSetChanged();
			Logger.info("OutsideCheckInQueryActivity", "handleMessage(): CHECK_IN_QUERY_RESULT.");
			activity.emptyLayout.setVisibility(View.GONE);
			break;
		case 201:
			Logger.info("OutsideCheckInQueryActivity", "handleMessage(): QUERY_RESULT_FAIL.");
			activity.progressDialog.dismiss();
			activity.adapter.setListData2(activity.displayItems);
			// The scroll to the top is posted to the list to run 100 ms later, after the
			// notifyDataSetChanged call below.
			activity.listView.postDelayed(new ResultScrollToTopRunnable(this), 100);
			activity.adapter.notifyDataSetChanged();
			activity.emptyLayout.setVisibility(View.VISIBLE);
			Toast.makeText(activity,activity.getString(
					R.string.check_in_query_null),Toast.LENGTH_SHORT).show();
			break;
		case 203:
			Logger.info("OutsideCheckInQueryActivity", "handleMessage(): QUERY_RESULT_USER_NULL.");
			activity.progressDialog.dismiss();
			activity.adapter.setListData2(activity.displayItems);
			activity.listView.postDelayed(new NoUserScrollToTopRunnable(this), 100);
			activity.adapter.notifyDataSetChanged();
			Toast.makeText(activity,activity.getString(
					R.string.check_in_query_user_null),Toast.LENGTH_SHORT).show();
			break;
		case 202:
			activity.listView.setVisibility(View.VISIBLE);
			String[] thisStr =(String[]) msg.obj;
			String query_timestamps = thisStr[0];
			String paths = thisStr[1];
			DayAndTime item = (DayAndTime) activity.adapter.findByTimestamp(query_timestamps);
			// A photo for a timestamp the adapter does not hold, or one with a null path, is only
			// logged and leaves the list unchanged.
			if(item != null && paths !=null){
				item.setPhotoLocalUrl(paths);
				activity.adapter.notifyDataSetChanged();
				Logger.info("OutsideCheckInQueryActivity", "handleMessage()："
						+ ", CHECK_QUERY_DOWNLOAD_NAMTSO..."
						+ ", item != null && path != null");
			}
			Logger.info("OutsideCheckInQueryActivity", "handleMessage()："
					+ ", CHECK_QUERY_DOWNLOAD_NAMTSO..."
					+ ", timestamps:" + query_timestamps);
			
			break;
		default:
			break;
		}
		// super.handleMessage runs after every case, including unknown codes.
		super.handleMessage(msg);
	}
	//为每天的第一条记录添加标记
	private void markLastOfDay() {
		/* 把所有当天都置为非当天第一条数据 */
		for (int k = 0; k < activity.displayItems.size() - 1; k++) {
			// displayItems must be non-empty, since get(0) is called unconditionally at the end.
			// The first loop clears the flag on every row except the last.
			activity.displayItems.get(k).setLastOfDay(false);
		}
		for (int k = 0; k < activity.displayItems.size() - 1; k++) {
			// Adjacent rows are compared by getDay, e.g. days Mon, Mon, Tue give index 2 true,
			// then index 0 is set, leaving true, false, true.
			DayAndTime item = activity.displayItems.get(k);
			DayAndTime item2 = activity.displayItems.get(k + 1);
			// 当前一条记录的日期和后一条的日期不一致时，设定后一条为true
			if(!item.getDay().equals(item2.getDay())){
				Logger.info("OutsideCheckInQueryActivity", "setFirstofDay(), " +
						"setFirstOfDay()...");
				item2.setLastOfDay(true);
			}
			
		}
		/* 第一条设为true */
		activity.displayItems.get(0).setLastOfDay(true);
		// The marked list is rebound to the adapter; case 200 then calls notifyDataSetChanged.
		activity.adapter.setListData2(activity.displayItems);

	}
	
}
