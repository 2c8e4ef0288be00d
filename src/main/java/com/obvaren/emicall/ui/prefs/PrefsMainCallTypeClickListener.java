/*
 * Handles a pick in the call-in type list. If the row differs from the current selection, it turns
 * the row index into a call-in type code, starts the activity's UpdateCallInTypeTask with that
 * code and dismisses the dialog.
 */
package com.obvaren.emicall.ui.prefs;

import android.view.View;
import android.widget.AdapterView;

/**
 * 切换来电方式的监听
 *
 */
final class PrefsMainCallTypeClickListener implements AdapterView.OnItemClickListener {

    /**
	 * 参数配置页
	 */
    final PrefsMainActivity activity;

    /**
	 * 来电模式
	 */
    final int position;

    /**
	 * @param activity 参数配置页
	 * @param position 来电模式
	 */
    PrefsMainCallTypeClickListener(PrefsMainActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {
        // Clicking the row that is already selected does nothing and leaves the dialog open.
        if (position != arg2) {
            // Stays -1 when there is no server list and the row index is past 2, and that -1 is
            // still sent to the task.
            int callInType = -1;
            if (activity.pendingList != null && activity.pendingList.size() > 0) {
                // Row i maps to pendingList entry i, which matches callInTypeNames[i]. For
                // example, with pendingList ["4","2","1"], row 1 gives type 2. A non-numeric entry
                // throws NumberFormatException.
                callInType = Integer.valueOf(activity.pendingList.get(arg2));
            } else {
                // 没有服务端列表时按默认顺序映射
                switch (arg2) {
                // Default order when there is no list: row 0 maps to 1, row 1 to 2, and row 2 to
                // 4.
                case 0:
                    callInType = 1;
                    break;
                case 1:
                    callInType = 2;
                    break;
                case 2:
                    callInType = 4;
                    break;
                default:
                    break;
                }
            }
            // UpdateCallInTypeTask is an inner class of the activity, so it is created through the
            // activity instance.
            activity.new UpdateCallInTypeTask().execute(new Integer[]{callInType});
            activity.callInTypeDialog.dismiss();
        }
    }
}
