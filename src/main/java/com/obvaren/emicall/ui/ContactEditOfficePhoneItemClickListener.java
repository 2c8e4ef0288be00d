/*
 * Applies the office phone picked from secondNoItems to the contact being edited and closes the
 * picker dialog.
 */
package com.obvaren.emicall.ui;

import android.view.View;
import android.widget.AdapterView;

final class ContactEditOfficePhoneItemClickListener implements AdapterView.OnItemClickListener {
    final ContactEditActivity activity;

    ContactEditOfficePhoneItemClickListener(ContactEditActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        // Position 0 stores an empty office_phone but still shows item 0's label. Any other
        // position stores and shows the same entry.
        if (i == 0){
            activity.contactItem.office_phone = "";
        }else{
            activity.contactItem.office_phone = activity.secondNoItems[i];
        }
        activity.tvSecondNo.setText(activity.secondNoItems[i]);
        activity.secondNoDialog.dismiss();
    }
}
