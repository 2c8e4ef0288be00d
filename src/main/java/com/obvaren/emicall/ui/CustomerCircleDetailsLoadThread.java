package com.obvaren.emicall.ui;

import com.obvaren.emicall.account.WebService;

/**
 * Background thread that asks the WebService singleton for this customer's events, passing 0 and
 * 20 as further arguments; nothing here reads a result.
 */
final class CustomerCircleDetailsLoadThread extends Thread {
	final CustomerCircleDetailsActivity activity;
	CustomerCircleDetailsLoadThread(CustomerCircleDetailsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		WebService service=WebService.getInstance();
		service.getCustomerEvents(activity.customerId,0, 20);
	}
}
