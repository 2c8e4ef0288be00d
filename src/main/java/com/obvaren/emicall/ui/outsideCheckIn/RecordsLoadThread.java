/*
 * Calls getCustomerEvents for activity.cid with page 0 and page size 20 on its own thread, so the
 * network request stays off the UI thread.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import com.obvaren.emicall.account.WebService;

//获取签到记录接口请求要的参数：客户id，页序号，每页记录数量
final class RecordsLoadThread extends Thread{
	final OutsideRecordsActivity activity;

	RecordsLoadThread(OutsideRecordsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		WebService.getInstance().getCustomerEvents(activity.cid,
				0, 20);
	}
}
