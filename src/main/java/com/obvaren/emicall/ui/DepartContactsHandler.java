/*
 * Handles messages for the department contacts fragment. Code 100 pushes the fragment's alls list
 * into the adapter and redraws it, skipped while the adapter is null. Code 200 shows a
 * loading-contacts toast on the fragment's app context. Other codes are ignored.
 */
package com.obvaren.emicall.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

final class DepartContactsHandler extends Handler {

	final DepartContactsListFragment fragment;
	DepartContactsHandler(DepartContactsListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 100:
			Logger.info("DepartContactsListFragment", "Refresh UI!");
			if (fragment.mAdapter != null) {
				fragment.mAdapter.setItems(fragment.alls);
				fragment.mAdapter.notifyDataSetChanged();
			}

			break;
		case 200:
			// 加载联系人信息
			Toast.makeText(fragment.app, fragment.getResources().getString(R.string.loading_contacts),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

}
