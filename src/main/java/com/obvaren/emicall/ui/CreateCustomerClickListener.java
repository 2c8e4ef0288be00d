/*
 * Routes clicks on the new customer screen by view id. Back finishes the screen and finished calls
 * createCustomer. The tag icons reveal hidden telephone or address rows, and the row icons open a
 * delete confirmation. The reception buttons start ChooseContactsActivity or
 * ReceptionDeleteActivity for a result.
 */
package com.obvaren.emicall.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;

final class CreateCustomerClickListener implements View.OnClickListener {
	final CreateNewCustomerActivity activity;

	CreateCustomerClickListener(CreateNewCustomerActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("deprecation")
	public final void onClick(View view) {
		int i = view.getId();
		switch (i) {
		default:
			break;
		case com.obvaren.emicall.R.id.btn_add_new_customer_back:
			activity.finish();
			break;
		case com.obvaren.emicall.R.id.tv_add_new_customer_finished:
			Logger.info("CreateNewCustomerActivity",
					"tv_add_new_customer_finished");
			CreateNewCustomerActivity.createCustomer(activity);
			break;
		case com.obvaren.emicall.R.id.iv_add_customer_telephone_number_tag:
			// The telephone tag reveals rows in order: row 1 always, row 2 once row 1 has text,
			// and row 3 once rows 1 and 2 both have text. Focus goes to a revealed row that is
			// still empty.
			activity.telephoneLayout1.setVisibility(View.VISIBLE);
			activity.telephoneLine1.setVisibility(View.VISIBLE);
			String s = activity.telephoneEdit1.getText().toString();
			if (!s.equals("")) {
				activity.telephoneLine2.setVisibility(View.VISIBLE);
				activity.telephoneLayout2.setVisibility(View.VISIBLE);
				String s1 = activity.telephoneEdit2.getText().toString();
				if (s1.equals("")) {
					activity.telephoneEdit2.setFocusable(true);
					activity.telephoneEdit2.setFocusableInTouchMode(true);
					activity.telephoneEdit2.requestFocus();
				}
			} else {
				activity.telephoneEdit1.setFocusable(true);
				activity.telephoneEdit1.setFocusableInTouchMode(true);
				activity.telephoneEdit1.requestFocus();
				((InputMethodManager) activity.telephoneEdit1.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
						0, 2);
			}
			if (!activity.telephoneEdit2.getText().toString().equals("") && !activity.telephoneEdit1.getText().toString()
					.equals("")) {
				activity.telephoneLine3.setVisibility(View.VISIBLE);
				activity.telephoneLayout3.setVisibility(View.VISIBLE);
				String s2 = activity.telephoneEdit3.getText().toString();
				if (s2.equals("")) {
					activity.telephoneEdit3.setFocusable(true);
					activity.telephoneEdit3.setFocusableInTouchMode(true);
					activity.telephoneEdit3.requestFocus();
				}
			}
			break;

		case com.obvaren.emicall.R.id.iv_add_customer_telephone_number_1:
			// The number passed to showDeleteConfirmDialog selects the row: 1 to 3 name the
			// telephone rows and 4 the address row.
			CreateNewCustomerActivity.showDeleteConfirmDialog(activity, 1);
			break;

		case com.obvaren.emicall.R.id.iv_add_customer_telephone_number_2:
			CreateNewCustomerActivity.showDeleteConfirmDialog(activity, 2);
			break;

		case com.obvaren.emicall.R.id.iv_add_customer_telephone_number_3:
			CreateNewCustomerActivity.showDeleteConfirmDialog(activity, 3);
			break;

		case com.obvaren.emicall.R.id.iv_add_customer_address_tag:
			activity.addressLayout.setVisibility(View.VISIBLE);
			activity.addressLineBelow.setVisibility(View.VISIBLE);
			if (activity.addressEdit.getText().toString().equals("")) {
				activity.addressEdit.setFocusable(true);
				activity.addressEdit.setFocusableInTouchMode(true);
				activity.addressEdit.requestFocus();
			}
			break;

		case com.obvaren.emicall.R.id.iv_add_customer_address:
			CreateNewCustomerActivity.showDeleteConfirmDialog(activity, 4);
			break;
		case R.id.add_reception: {
			// While the SIP connection is inactive, both reception buttons only show a network
			// failure toast.
			if (!activity.app.isSipActive()) {
				Toast.makeText(activity,
					activity.getResources().getString(R.string.net_fail),
					Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(activity,
						ChooseContactsActivity.class);
				intent.putExtra("invite_type", "reception_invite");
				// The current receptionList is passed as selected_people, and the result comes
				// back under request code 100.
				intent.putExtra("selected_people",
						activity.receptionList);
				intent.putExtra("only_display_local_contacts", "CreateNewCustomer");
				activity.startActivityForResult(intent, 100);
            }
			// Returning here is the same as breaking, because nothing follows the switch.
			return;
		}
		case R.id.delete_reception: {
			if (!activity.app.isSipActive()) {
				Toast.makeText(activity,
					activity.getResources().getString(R.string.net_fail),
					Toast.LENGTH_SHORT).show();
			} else if(activity.receptionList.size() == 0){
				Toast.makeText(
						activity,
						activity.getResources().getString(
								R.string.customer_uids_notexist),
								Toast.LENGTH_SHORT).show();
			} else{
				ArrayList<ContactItem> list = new ArrayList<ContactItem>();
				for (ContactItem contactItem : activity.receptionList) {
					// The checked flag is cleared on the same objects held in receptionList, since
					// the new list holds those items, so every item is sent unchecked.
					contactItem.isChecked = false;
					list.add(contactItem);
				}
				Intent intent = new Intent(activity,
						ReceptionDeleteActivity.class);
				intent.putExtra("customer_related_uids", list);
				intent.putExtra("type", "customer_uids");
				// Request code 200 tells this result apart from the chooser's 100.
				activity.startActivityForResult(intent, 200);
			}
			return;
		}
		}
	}
}
