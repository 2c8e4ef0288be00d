/*
 * Handles a choice in the add-customer dialog list. Position 0 opens the new-customer form,
 * position 1 opens the contact picker with invite_type set to choose_one_customer, and other
 * positions open nothing. The dialog is dismissed in every case, after any screen has been
 * started.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvaren.emicall.ui.ChooseContactsActivity;
import com.obvaren.emicall.ui.CreateNewCustomerActivity;

final class CustomerItemClickListener implements AdapterView.OnItemClickListener{
    final AssociateCustomersActivity activity;

    CustomerItemClickListener(AssociateCustomersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        Intent intent;
        Bundle bundle;
        switch (position) {
            case 0:
                intent = new Intent(activity,
                        CreateNewCustomerActivity.class);
                // Started with startActivity rather than for a result, so nothing comes back to
                // this activity through onActivityResult.
                activity.startActivity(intent);
                break;
            case 1:
                intent = new Intent(activity,
                        ChooseContactsActivity.class);
                bundle = new Bundle();
                bundle.putString("invite_type",
                        "choose_one_customer");

                intent.putExtras(bundle);
                activity.startActivity(intent);
                break;

            default:
                break;
        }
        activity.dialog.dismiss();
    }
}
