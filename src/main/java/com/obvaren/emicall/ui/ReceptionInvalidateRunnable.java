/*
 * Runnable that redraws the reception container view. The handler posts it to the list view after
 * a successful delete.
 */
package com.obvaren.emicall.ui;

import com.obvaren.emicall.R;

final class ReceptionInvalidateRunnable
    implements Runnable
{
    final ReceptionHandler handler;

    ReceptionInvalidateRunnable(ReceptionHandler receptionhandler)
    {
        super();
        handler = receptionhandler;
    }

    @Override
    public final void run()
    {
        handler.activity.findViewById(R.id.rl_reception_container).invalidate();
    }
}
