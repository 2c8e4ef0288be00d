/*
 * Handles a pick in the call-out mode list. If the row differs from the current one, it saves the
 * row index through saveCallMode, refreshes the call-out label and dismisses the dialog. Picking
 * the current row leaves the dialog open. The parameter shadows the field, which is why the field
 * is read as this.position.
 */
package com.obvaren.emicall.ui.prefs;

import android.view.View;
import android.widget.AdapterView;

/**
 * 
 * 外拨方式列表的监听
 *
 */
final class PrefsMainPositionClickListener implements AdapterView.OnItemClickListener {

    /**
	 * 参数配置页
	 */
    final PrefsMainActivity activity;

    /**
	 * 列表的位置
	 */
    final int position;

    /**
	 * @param activity 参数配置页
	 * @param position 列表的位置
	 */
    PrefsMainPositionClickListener(PrefsMainActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.position != position) {
            PrefsMainActivity.saveCallMode(activity, position);
            activity.updateCallOutLabel();
            activity.callOutDialog.dismiss();
        }
    }
}
