/*
 * Handles the switch-editing screen's clicks: adding empty switch rows, opening the member-delete
 * screen, going back, asking to clear, and returning the finished switch to the caller. Confirming
 * checks two inputs in order, the name field and then the switch contact list, and stops with a
 * toast at the first one that is empty.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.utils.StringUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class IVRSwitchClickListener implements View.OnClickListener {

    final IVRSwitchActivity activity;

    IVRSwitchClickListener(IVRSwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_ivr_add:
                // Rows are added before the add control's visibility is refreshed, so the refresh
                // sees the new row count.
                IVRSwitchActivity.addEmptySwitches(activity);
                activity.updateAddVisibility();
                break;
            case R.id.rl_ivr_del:
                Intent intent = new Intent(activity, ReceptionDeleteActivity.class);
                List contactItems = new ArrayList();
                // Each non-empty phone is looked up in the local contact database, and its item is
                // added to the list in the same order as the phones.
                ArrayList phones = activity.getNonEmptyContacts();
                int index = 0;
                while (index < phones.size()) {
                    String phone = (String) phones.get(index);
                    ContactItem contactItem = LocalContactDBHelper.getInstance().getContactByPhone(phone);
                    contactItems.add(contactItem);
                    index++;
                }
                intent.putExtra("GROUP_DISPLAY_GROUP", (Serializable)contactItems);
                intent.putExtra("type", "delete_members");
                // Request code 10 identifies this result when the activity gets it back.
                activity.startActivityForResult(intent, 10);
                break;
            case R.id.btn_ivr_switch_back:
                activity.finish();
                break;
            case R.id.btn_clear_switch:
                IVRSwitchActivity.showClearSwitchDialog(activity);
                break;
            case R.id.ivr_switch_ok:
                if (TextUtils.isEmpty(activity.inputEditText.getText())) {
                    Toast.makeText(activity, R.string.ivr_switch_input_hints,
                        Toast.LENGTH_SHORT).show();
                    return;
                }

                // A null list and an empty list both stop here.
                if (activity.switchContacts == null || activity.switchContacts.size() == 0) {
                    Toast.makeText(activity,
                        R.string.ivr_switch_input_switchnumber_hint,
                        Toast.LENGTH_SHORT).show();
                    return;
                }

                ArrayList telePhoneLists = new ArrayList<String>();
                Iterator iterator2 = activity.switchContacts.iterator();

                while (iterator2.hasNext()) {
                    String number = (String) iterator2.next();
                    // Empty entries and the string "0" are dropped; for example, {"101", "0", ""}
                    // becomes {"101"}.
                    if (!StringUtils2.isEmpty(number) && !"0".equals(number)) {
                        telePhoneLists.add(number);
                    }
                }

                Intent intent3 = new Intent();
                intent3.putExtra("switch_number", activity.switchNumber);
                intent3.putExtra("switch_name", activity.inputEditText.getText().toString());
                intent3.putStringArrayListExtra("switch_contact_list", telePhoneLists);
                // The caller reads switch_number, switch_name and switch_contact_list.
                activity.setResult(Activity.RESULT_OK, intent3);
                // Finishing right after setResult hands the result back to the activity that
                // started this one.
                activity.finish();
        }
    }
}
