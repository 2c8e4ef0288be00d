/*
 * Starts a call when a call-log row's call button is tapped, passing the owner's context, the
 * entry's web phone number and the "com.phone.action.CALLLOG" action string to
 * CallUtils.callNumber.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.models.CallLogItem;
import com.obvaren.emicall.utils.CallUtils;

final class CallLogCallClickListener
  implements View.OnClickListener
{
  final DialerCallLogAdapter owner;
  final CallLogItem item;

  CallLogCallClickListener(DialerCallLogAdapter adapter, CallLogItem callLogItem)
  {
    this.owner = adapter;
    this.item = callLogItem;
  }

  public final void onClick(View view)
  {
    // The number is read from the entry at click time, not when the listener is built.
    String webPhoneNumber = this.item.getWebPhoneNumber();
    CallUtils.callNumber(this.owner.context, webPhoneNumber, "com.phone.action.CALLLOG");
  }
}
