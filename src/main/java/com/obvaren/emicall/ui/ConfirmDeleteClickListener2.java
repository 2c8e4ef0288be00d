/*
 * Confirm button handler for the record-delete dialog. It starts the activity's background delete
 * task for the current event and then closes the shared dialog.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class ConfirmDeleteClickListener2
    implements android.view.View.OnClickListener
{
    final RecordDetailsClickListener owner;

    ConfirmDeleteClickListener2(RecordDetailsClickListener recorddetailsclicklistener)
    {
        super();
        owner = recorddetailsclicklistener;
    }

    @Override
    public final void onClick(View view)
    {
        // An eventId of zero skips the delete task, but the dialog below is closed in both cases.
        if(owner.activity.eventId != 0)
        {
            owner.activity.new DeleteEventTask().execute(new Integer[0]);
        }
        owner.activity.alertDialog.cancel();
    }
}
