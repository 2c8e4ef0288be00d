/*
 * Click handler that resends a failed spreadsheet message. With a network available, it updates
 * the stored message keyed by its time, asks the adapter to resend the file and hides the row's
 * status text.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.utils.FileUtils;

final class ResendExcelClickListener implements View.OnClickListener {
	final MessageAdapter adapter;
	final long time;
	final String fileName;
	final MessageAdapter.ExcelHolder holder;
	ResendExcelClickListener(MessageAdapter adapter, long time, String fileName, MessageAdapter.ExcelHolder holder) {
		this.adapter = adapter;
		this.time = time;
		this.fileName = fileName;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// Without a network only a toast is shown; the stored message and the status text stay
		// unchanged.
		if(!FileUtils.isNetworkAvailable(adapter.context)){
			Toast.makeText(adapter.context, R.string.can_not_filetrans_file, Toast.LENGTH_SHORT).show();
			return;
		}

		DBHelper.getInstance();
		// The message time, as a decimal string, is the id the database row is found by.
		DBHelper.updateTypeById(time+"");
		adapter.resendExcelMessage(fileName);
		holder.statusText.setVisibility(View.GONE);
	}
}
