/*
 * Opens CallLogInfoActivity for one call-log entry. On click it looks the entry's web phone number
 * up in the ContactCache singleton, then puts the number, the entry, the contact found and a flag
 * saying whether one was found into the launch intent before starting the activity from the
 * owner's context.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.models.CallLogItem;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.ui.CallLogInfoActivity;

final class CallLogInfoClickListener
  implements View.OnClickListener
{
  final DialerCallLogAdapter owner;
  final CallLogItem item;

  CallLogInfoClickListener(DialerCallLogAdapter adapter, CallLogItem callLogItem)
  {
    this.owner = adapter;
    this.item = callLogItem;
  }

  public final void onClick(View view)
  {
    ContactItem contactItem = ContactCache.getInstance().getContactByPhoneKey(this.item.getWebPhoneNumber());
    Intent intent = new Intent(this.owner.context, CallLogInfoActivity.class);
    // The flag is true only when the cache returned a contact; when none is found the contactItem
    // extra is still put, with a null value.
    intent.putExtra("isFromCompany", contactItem != null);
    intent.putExtra("phoneNumber", this.item.getWebPhoneNumber());
    intent.putExtra("contactItem", contactItem);
    intent.putExtra("calllogItem", this.item);
    this.owner.context.startActivity(intent);
  }
}
