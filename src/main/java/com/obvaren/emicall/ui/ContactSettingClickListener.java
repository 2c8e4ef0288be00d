/*
 * Opens contact settings on click, unless the stored province is SiChuan, in which case the click
 * does nothing.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.PreferenceStore;

final class ContactSettingClickListener implements android.view.View.OnClickListener {
    final SettingFragment fragment;

    @Override
    public final void onClick(View view) {
        if(!(new PreferenceStore(fragment.getActivity())).getString("province", "Jiangsu").equals("SiChuan")) {
            // With no account in use an offline toast is shown. With an account, the screen opens
            // only when a contact URL is known; otherwise nothing happens. The province default is
            // Jiangsu.
            if(SettingFragment.accountToUse == null)
                Toast.makeText(fragment.getActivity(), R.string.offline_not_edit_contact, Toast.LENGTH_SHORT).show();
            else if(WebUrlManager.getInstance().getContact() != null)
                fragment.startActivity(new Intent(fragment.getActivity(), ContactSettingActivity.class));
        }
    }

    ContactSettingClickListener(SettingFragment settingfragment) {
        super();
        fragment = settingfragment;
    }
}
