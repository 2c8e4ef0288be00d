/*
 * Dispatches every click on the customer edit screen by view id. Clicks can save the customer,
 * reveal the next empty phone or address row and focus it, open a delete confirmation for a row,
 * close the screen, or start the reception pickers. Delete confirmations are numbered 1 to 3 for
 * the phone rows and 4 for the address, and TelephoneClearListener acts on the same numbers.
 * Reception adds and removes return through activity results with request codes 100 and 200, and
 * both are refused while SIP is inactive.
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

final class EditCustomerClickListener implements View.OnClickListener {
    final EditCustomerInfoDetailsActivity activity;

    EditCustomerClickListener(EditCustomerInfoDetailsActivity editCustomerInfoDetailsActivity) {
        activity = editCustomerInfoDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.tv_edit_customer_info_details_finished: {
                Logger.info("EditCustomerInfoDetailsActivity", "tv_edit_customer_info_details_finished");
                activity.saveCustomer();
                return;
            }

            // Reveals phone rows one at a time. With row 1 empty, only row 1 is shown. With row 1
            // filled and row 2 empty, row 2 is shown and focused. With rows 1 and 2 filled, row 3
            // is shown and focused if empty.
            case R.id.iv_edit_customer_telephone_number_tag: {
                activity.phoneLayout1.setVisibility(View.VISIBLE);
                activity.phoneLineBelow1.setVisibility(View.VISIBLE);
                if (!activity.phoneEdit1.getText().toString().equals("")) {
                    activity.phoneLayout2.setVisibility(View.VISIBLE);
                    activity.phoneLineBelow2.setVisibility(View.VISIBLE);
                    // Only an empty row takes focus and opens the keyboard, so a filled row is
                    // never put back into editing.
                    if (activity.phoneEdit2.getText().toString().equals("")) {
                        activity.phoneEdit2.setFocusable(true);
                        activity.phoneEdit2.setFocusableInTouchMode(true);
                        activity.phoneEdit2.requestFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager)
                                activity.phoneEdit2.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard state, so if the keyboard is already
                        // open this call closes it.
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                // This test reads row 2 after the block above. A row 2 that was just revealed
                // empty fails it, so row 3 stays hidden until row 2 has a number.
                if (!activity.phoneEdit2.getText().toString().equals("") &&
                        !activity.phoneEdit1.getText().toString().equals("")) {
                    activity.phoneLayout3.setVisibility(View.VISIBLE);
                    activity.phoneLineBelow3.setVisibility(View.VISIBLE);
                    if (activity.phoneEdit3.getText().toString().equals("")) {
                        activity.phoneEdit3.setFocusable(true);
                        activity.phoneEdit3.setFocusableInTouchMode(true);
                        activity.phoneEdit3.requestFocus();
                        InputMethodManager inputMethodManager1 = (InputMethodManager)
                                activity.phoneEdit3.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return;
            }

            case R.id.iv_edit_customer_telephone_number_1: {
                // The number passed identifies which row the confirm dialog clears: 1 to 3 for
                // phones, 4 for the address.
                activity.showDeleteConfirmDialog(1);
                return;
            }

            case R.id.iv_edit_customer_telephone_number_2: {
                activity.showDeleteConfirmDialog(2);
                return;
            }

            case R.id.iv_edit_customer_telephone_number_3: {
                activity.showDeleteConfirmDialog(3);
                return;
            }

            case R.id.iv_edit_customer_address_tag: {
                activity.addressLayout.setVisibility(View.VISIBLE);
                activity.addressLineBelow.setVisibility(View.VISIBLE);
                if (activity.addressEdit.getText().toString().equals("")) {
                    activity.addressEdit.setFocusable(true);
                    activity.addressEdit.setFocusableInTouchMode(true);
                    activity.addressEdit.requestFocus();
                    InputMethodManager inputMethodManager2 = (InputMethodManager)
                            activity.addressEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return;
            }
            case R.id.iv_edit_customer_address: {
                activity.showDeleteConfirmDialog(4);
                return;
            }
            case R.id.btn_edit_customer_info_details_back: {
                activity.finish();
                return;
            }
            case R.id.add_reception: {
                // Picking reception contacts needs an active SIP connection; otherwise a
                // network-failure toast is shown and nothing opens.
                if (!activity.app.isSipActive()) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.net_fail),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent1 = new Intent(activity, ChooseContactsActivity.class);
                intent1.putExtra("invite_type", "reception_invite");
                // The current reception contacts are sent as selected_people so the picker can
                // show them as already chosen; the reply comes back with request code 100.
                intent1.putExtra("selected_people",
                        activity.receptionContacts);
                activity.startActivityForResult(intent1, 100);
                return;
            }

            case R.id.delete_reception: {
                if (!activity.app.isSipActive()) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.net_fail),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // With no reception contacts there is nothing to remove, so a toast is shown
                // instead of opening the delete screen.
                if (activity.receptionContacts.size() == 0) {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.customer_uids_notexist), Toast.LENGTH_SHORT).show();
                    return;
                }
                ArrayList<ContactItem> deleteNewUids = new ArrayList<>();
                // The list holds the same ContactItem objects, so clearing isChecked here also
                // clears it on the activity's receptionContacts. Every entry therefore starts
                // unchecked in the delete screen, which replies with request code 200.
                for (ContactItem contact : activity.receptionContacts) {
                    contact.isChecked = false;
                    deleteNewUids.add(contact);
                }
                Intent intent2 = new Intent(activity, ReceptionDeleteActivity.class);
                intent2.putExtra("customer_related_uids", deleteNewUids);
                intent2.putExtra("type", "customer_uids");
                activity.startActivityForResult(intent2, 200);
                return;
            }
            default:
                return;
        }
    }

}
