/*
 * Routes clicks on the customer circle list screen by view id: back, add, search, the two tabs and
 * the dialog's cancel button. The two tab cases mirror each other. Each swaps which label is blue
 * and which underline shows, stores the tab name in selectedTab, and restarts loader 1 so the list
 * reloads for that tab.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

final class CustomerCircleClickListener implements OnClickListener {

	final CustomerCircleActivity activity;
	CustomerCircleClickListener(CustomerCircleActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_customer_circle_back:
				activity.finish();
				break;
			case R.id.btn_customer_circle_add:
				activity.showAddCustomerDialog();
				break;
			case R.id.btn_customer_circle_search:
				Intent intent=new Intent(activity, CustomerCircleSearchActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.tv_my_cutomer:
				Logger.info("CustomerCircleActivity", "onClick tv_my_cutomer");
				activity.myCustomerText.setTextColor(activity.blueTextColors);
				activity.myCustomerLine.setVisibility(View.VISIBLE);
				activity.enterpriseCustomerText.setTextColor(activity.contentTextColors);
				activity.enterpriseCustomerLine.setVisibility(View.GONE);
				activity.selectedTab="my_customer";
				// selectedTab is assigned before restartLoader, so any read of it during the new
				// load sees the tab just chosen; restartLoader drops the previous load for id 1
				// instead of reusing its data.
				activity.getLoaderManager().restartLoader(1, null, activity.loaderCallbacks);
				break;
			case R.id.tv_enterprise_cutomer:
				Logger.info("CustomerCircleActivity", "onClick tv_my_cutomer");
				activity.myCustomerText.setTextColor(activity.contentTextColors);
				activity.myCustomerLine.setVisibility(View.GONE);
				activity.enterpriseCustomerText.setTextColor(activity.blueTextColors);
				activity.enterpriseCustomerLine.setVisibility(View.VISIBLE);
				activity.selectedTab = "enterprise_customer";
				activity.getLoaderManager().restartLoader(1, null, activity.loaderCallbacks);
				break;
			 case R.id.txt_cancel:
					activity.dialog.dismiss();
					break;
		}
		
	}

}
