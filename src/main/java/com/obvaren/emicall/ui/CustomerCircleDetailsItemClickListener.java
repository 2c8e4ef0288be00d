/*
 * Acts on a choice in the details menu dialog by its position. Positions 0 and 1 open the customer
 * info view and the editor, both for a result with request code 0 and the customer id. Positions 2
 * and 3 start LoadRecordsTask or show the delete dialog, only when the customer is loaded. The
 * menu dialog is dismissed after every choice, including unknown positions.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

final class CustomerCircleDetailsItemClickListener implements OnItemClickListener {

	final CustomerCircleDetailsActivity activity;

	CustomerCircleDetailsItemClickListener(CustomerCircleDetailsActivity activity) {
		this.activity=activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			Intent customerInfoDetailsIntent=new Intent(activity,CustomerInfoDetailsActivity.class);
			customerInfoDetailsIntent.putExtra("cid", activity.customerId);
			activity.startActivityForResult(customerInfoDetailsIntent, 0);
			break;
		case 1:
			Intent intent = new Intent(activity,
					EditCustomerInfoDetailsActivity.class);
			intent.putExtra("cid", activity.customerId);
			activity.startActivityForResult(intent, 0);
			break;
		case 2:
			if (activity.customer != null) {
				activity.new LoadRecordsTask().execute();
			}

			break;
		case 3:
			if (activity.customer != null) {
				CustomerCircleDetailsActivity.showDeleteCustomerDialog(activity);
			}
			break;
		}
		activity.menuDialog.dismiss();
	}

}
