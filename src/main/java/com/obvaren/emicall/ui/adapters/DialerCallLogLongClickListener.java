/*
 * Long-click handler for call-log rows that always returns false, so the long press is reported as
 * not consumed.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

final class DialerCallLogLongClickListener
  implements View.OnLongClickListener
{
  final DialerCallLogAdapter owner;

  DialerCallLogLongClickListener(DialerCallLogAdapter adapter)
  {
    this.owner = adapter;
  }

  public final boolean onLongClick(View view)
  {
    return false;
  }
}
