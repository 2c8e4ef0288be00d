package com.obvaren.emicall.widgets;

import android.content.Context;

/**
 * The "please wait" box (LoadingDialog) under the name the ring and IVR screens use.
 */
public class EmiCallDialog extends LoadingDialog {

    /**
     * Same box as LoadingDialog; the message sits beside the spinner.
     */
    public EmiCallDialog(Context context, String message) {
        super(context, message);
    }
}
