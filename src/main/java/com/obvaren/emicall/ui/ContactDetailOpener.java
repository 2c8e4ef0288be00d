/*
 * Opens the contact detail screen for one list item when its view is clicked. The uid is turned
 * into a string, and a uid that gives an empty string or "0" opens nothing. Otherwise the id, the
 * esnhead value, from set to 1 and disablecall set to true travel in a bundle to
 * ContactDetailActivity, started from the holder's context.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obvaren.emicall.models.ContactItem;

final class ContactDetailOpener implements View.OnClickListener
{
  final CompanyContactsListFragment.ContactListHolder holder;
  final ContactItem item;
  
  ContactDetailOpener(CompanyContactsListFragment.ContactListHolder paramContactListHolder, ContactItem paramContactItem)
  {
    this.holder = paramContactListHolder;
    this.item = paramContactItem;
  }
  
  public final void onClick(View paramView)
  {
    String str = String.valueOf(this.item.n_uid);
    // For example uid 0 becomes "0" and the click does nothing.
    if (!TextUtils.isEmpty(str))
      if (!str.equals("0"))
      {
        Intent localIntent = new Intent();
        Bundle localBundle = new Bundle();
        localBundle.putString("Key_ID", str);
        localBundle.putString("Key_esnhead", this.item.n_esnhead);
        localBundle.putInt("from", 1);
        localBundle.putBoolean("disablecall", true);
        localIntent.putExtras(localBundle);
        localIntent.setClass(this.holder.context, ContactDetailActivity.class);
        this.holder.context.startActivity(localIntent);
      }
  }
}
