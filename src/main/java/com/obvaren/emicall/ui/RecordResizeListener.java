/*
 * Resize listener for the record details layout. It turns each size change into message code 1 for
 * the activity's handler, with arg1 comparing the two sizes.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.widgets.ResizeLinearLayout;

final class RecordResizeListener
    implements ResizeLinearLayout.OnResizeListener
{
    final RecordDetailsActivity activity;

    RecordResizeListener(RecordDetailsActivity recorddetailsactivity)
    {
        super();
        activity = recorddetailsactivity;
    }

    @Override
    public final void onResize(int i, int j)
    {
        // arg1 is 2 when the first size is smaller and 1 otherwise, so onResize(800, 1200) sends 2
        // and equal sizes send 1.
        int state = i < j ? 2 : 1;
        Message message = new Message();
        message.what = 1;
        message.arg1 = state;
        activity.handler.sendMessage(message);
    }
}
