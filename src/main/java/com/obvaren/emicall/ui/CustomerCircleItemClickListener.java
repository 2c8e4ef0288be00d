/*
 * Handles a pick in the dialog held in activity.dialog on the customer circle screen. Position 0
 * opens CreateNewCustomerActivity. Position 1 opens ChooseContactsActivity with invite_type
 * "choose_one_customer" in its extras. Any other position does nothing, and the dialog is closed
 * after every pick.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

final class CustomerCircleItemClickListener implements OnItemClickListener {

	final CustomerCircleActivity activity;

	CustomerCircleItemClickListener(CustomerCircleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		switch (position) {
		case 0:
			Intent createNewCustomerIntent = new Intent(activity,
					CreateNewCustomerActivity.class);
			activity.startActivity(createNewCustomerIntent);
			break;
		case 1:
			Intent intent = new Intent(activity, ChooseContactsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("invite_type", "choose_one_customer");
			intent.putExtras(bundle);
			activity.startActivity(intent);
			break;
		}
		activity.dialog.dismiss();
	}

}
