/*
 * Dialog click listener with an empty onClick, so pressing its button runs no app code beyond the
 * dialog's own handling.
 */
package com.obvaren.emicall.ui.wizards;

import android.content.DialogInterface;

final class NoopDialogClickListener
  implements DialogInterface.OnClickListener
{
  final RegCodeActivity activity;

  NoopDialogClickListener(RegCodeActivity paramRegCodeActivity)
  {
    this.activity = paramRegCodeActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
