/*
 * Handles taps on a group row in the company contacts list. A call with a real view opens the
 * activity's confirmation dialog, handing over this listener, the view and the position, and
 * inverts the check box. A call with a null view instead may show a loading dialog and then starts
 * GroupCheckThread with this listener. Both paths log the item's number and esnhead first.
 */
package com.obvaren.emicall.ui;

import android.text.TextUtils;
import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.LoadingDialog;

final class GroupCheckListener
  implements View.OnClickListener
{
  final CompanyContactsListFragment.ContactListHolder holder;
  final ContactItem item;
  final int position;
  final CompanyContactsListFragment.ContactViewHolder viewHolder;

  GroupCheckListener(CompanyContactsListFragment.ContactListHolder paramContactListHolder, ContactItem paramContactItem, int paramInt, CompanyContactsListFragment.ContactViewHolder paramContactViewHolder)
  {
    this.holder = paramContactListHolder;
    this.item = paramContactItem;
    this.position = paramInt;
    this.viewHolder = paramContactViewHolder;
  }

  public final void onClick(View paramView)
  {
    Logger.info("CompanyContactsListFragment", "Group isChecked");
    Logger.info("CompanyContactsListFragment", "Group item.number:" + this.item.number + ",item.eid:" + this.item.n_esnhead);
    if (paramView != null)
    {
      // The checked state is inverted right after the dialog opens, before the dialog has any
      // answer.
      this.holder.fragment.activity.showAlertDialog(this.item, this, paramView, this.position);
      this.viewHolder.checkBox.setChecked(!this.viewHolder.checkBox.isChecked());
      return;
    }
    // other_phone is parsed as an int; a value above 100, e.g. 150, shows the loading dialog
    // first, while 100 or an empty value starts the thread without it, and a non-numeric value
    // makes parseInt throw.
    if ((!TextUtils.isEmpty(this.item.other_phone)) && (Integer.parseInt(this.item.other_phone) > 100))
    {
      // The dialog is created once and reused on later clicks through the fragment's mDialog.
      if (this.holder.fragment.mDialog == null)
        this.holder.fragment.mDialog = new LoadingDialog(this.holder.fragment.getActivity(), holder.fragment.getResources().getString(R.string.excuting));
      this.holder.fragment.mDialog.show();
    }
    new GroupCheckThread(this).start();
  }
}
