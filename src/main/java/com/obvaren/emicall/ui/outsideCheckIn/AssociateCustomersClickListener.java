/*
 * Routes clicks on the associate-customers screen by view id. It dismisses the activity's dialog,
 * closes the screen, opens the add-customer dialog, or launches the customer search for a result.
 * It also switches between the two customer tabs. A tab switch writes directly into the activity's
 * shared fields (tab colors, underline visibility, customerType) and then restarts loader 1 so the
 * list reloads for the chosen type. Ids that match no case are ignored.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

final class AssociateCustomersClickListener implements View.OnClickListener{
    final AssociateCustomersActivity activity;

    AssociateCustomersClickListener(AssociateCustomersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.txt_cancel:
                activity.dialog.dismiss();
                break;
            case R.id.btn_customer_circle_back:
                activity.finish();
                break;
            case R.id.btn_customer_circle_add:
                AssociateCustomersActivity.showAddCustomerDialog(activity);
                break;
            case R.id.btn_customer_circle_search:
                Intent intent = new Intent(activity,
                        OutsideCustomerSearchActivity.class);
                // The search result returns to the activity's onActivityResult with request code
                // 2.
                activity.startActivityForResult(intent, 2);
                break;
            case R.id.tv_my_cutomer:
                Logger.info("AssociateCustomersActivity", "onClick tv_my_cutomer");
                activity.myCustomerTab.setTextColor(activity.selectedColor);
                activity.myCustomerLine.setVisibility(View.VISIBLE);
                activity.enterpriseCustomerTab.setTextColor(activity.normalColor);
                activity.enterpriseCustomerLine.setVisibility(View.GONE);
                // customerType is assigned before the loader restarts, so the restarted load sees
                // the new tab's value rather than the previous one.
                activity.customerType = "my_customer";
                // restartLoader discards any existing loader with id 1 and starts a fresh load,
                // where initLoader would reuse the data it already has.
                activity.getLoaderManager().restartLoader(1, null, activity.loaderCallbacks);
                break;
            case R.id.tv_enterprise_cutomer:
                Logger.info("AssociateCustomersActivity", "onClick tv_my_cutomer");
                // Mirror of the my-customer branch: the colors and underline visibility of the two
                // tabs are always set as an opposite pair.
                activity.myCustomerTab.setTextColor(activity.normalColor);
                activity.myCustomerLine.setVisibility(View.GONE);
                activity.enterpriseCustomerTab.setTextColor(activity.selectedColor);
                activity.enterpriseCustomerLine.setVisibility(View.VISIBLE);
                activity.customerType = "enterprise_customer";
                activity.getLoaderManager().restartLoader(1, null, activity.loaderCallbacks);
                break;
            default:
                break;
        }
    }
}
