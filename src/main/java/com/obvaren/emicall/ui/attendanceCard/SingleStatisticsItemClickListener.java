/*
 * Opens the contact detail for a tapped statistics row. It reads the uid at the same position in
 * idArray and looks it up in ContactCache.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.models.ContactItem;

/**
 * 点击查看个人考勤详情的操作
 * 
 */
final class SingleStatisticsItemClickListener implements AdapterView.OnItemClickListener {

	final SingleStatisticsActivity activity;
	
	SingleStatisticsItemClickListener(SingleStatisticsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view, int i, long l) {
		// An empty or non-numeric id leaves uid at 0. The lookup still runs, and only a non-null
		// contact opens the detail screen.
		int uid = 0;
		if (!TextUtils.isEmpty(activity.idArray[i])) {
			try {
				uid = Integer.valueOf(activity.idArray[i]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		ContactItem contactItem = ContactCache.getInstance().getContactByUid(uid);
		if (contactItem != null) {
			SingleStatisticsActivity.openContactDetail(activity, contactItem);
		}
	}

}
