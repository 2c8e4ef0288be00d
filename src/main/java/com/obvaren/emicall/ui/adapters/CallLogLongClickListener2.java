package com.obvaren.emicall.ui.adapters;

import android.view.View;

/**
 * Returns false, so a long press is not consumed.
 */
final class CallLogLongClickListener2
  implements View.OnLongClickListener
{
  final CallLogAdapter2 owner;

  CallLogLongClickListener2(CallLogAdapter2 adapter)
  {
    this.owner = adapter;
  }

  public final boolean onLongClick(View view)
  {
    return false;
  }
}
