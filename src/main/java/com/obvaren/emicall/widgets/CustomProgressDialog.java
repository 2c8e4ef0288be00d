package com.obvaren.emicall.widgets;

import android.content.Context;

/**
 * The "please wait" box (LoadingDialog) under the name the apps page uses.
 */
public class CustomProgressDialog extends LoadingDialog {

    public CustomProgressDialog(Context context, String message) {
        // Adds nothing; behaves exactly as LoadingDialog with the message.
        super(context, message);
    }
}
