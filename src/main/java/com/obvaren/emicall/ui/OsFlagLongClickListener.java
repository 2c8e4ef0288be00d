/*
 * On long press, reveals the OS icon for the shown contact, chosen from its clientVersion.
 */
package com.obvaren.emicall.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obvaren.emicall.R;

final class OsFlagLongClickListener implements View.OnLongClickListener {

    final ContactDetailActivity activity;

    OsFlagLongClickListener(ContactDetailActivity activity) {
        this.activity = activity;
    }

    public final boolean onLongClick(View view) {
        ImageView osFlagView = (ImageView) activity.findViewById(R.id.iv_os_flag);
        osFlagView.setVisibility(View.VISIBLE);
        // A blank clientVersion shows the unregistered icon. A dot after the first character, as
        // in "2.1", shows the iOS icon; anything else, such as "21", shows the Android icon.
        if (TextUtils.isEmpty(activity.contactItem.clientVersion.trim()))
            osFlagView.setBackgroundResource(R.drawable.ico_status_unreg);
        else
        if (activity.contactItem.clientVersion.indexOf(".") > 0)
            osFlagView.setBackgroundResource(R.drawable.ico_ios);
        else
            osFlagView.setBackgroundResource(R.drawable.ico_android);
        // Returning true consumes the long press.
        return true;
    }
}
