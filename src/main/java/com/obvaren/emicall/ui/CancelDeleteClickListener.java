/*
 * Cancel button handler for the record-delete confirmation dialog. It closes the dialog that
 * RecordDetailsClickListener stored on the activity and deletes nothing.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class CancelDeleteClickListener
    implements android.view.View.OnClickListener
{
    final RecordDetailsClickListener owner;

    CancelDeleteClickListener(RecordDetailsClickListener recorddetailsclicklistener)
    {
        super();
        owner = recorddetailsclicklistener;
    }

    @Override
    public final void onClick(View view)
    {
        owner.activity.alertDialog.cancel();
    }
}
