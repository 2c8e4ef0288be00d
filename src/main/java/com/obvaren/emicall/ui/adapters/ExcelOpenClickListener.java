/*
 * Click handler that opens the spreadsheet screen for a shared table, passing the table's id and
 * name, and logs the id.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.ui.excel.ExcelActivity;
import com.obvaren.emicall.ui.messages.MessageActivity;
import com.obvaren.emicall.utils.Logger;

final class ExcelOpenClickListener implements View.OnClickListener {
	final MessageAdapter adapter;
	final String tableId;
	final String tableName;
	ExcelOpenClickListener(MessageAdapter adapter, String tableId, String tableName) {
		this.adapter = adapter;
		this.tableId = tableId;
		this.tableName = tableName;
	}

	@Override
	public void onClick(View v) {
		// The adapter's context must be a MessageActivity, because the launch casts it to one. It
		// starts for a result with request code 13, which that activity's onActivityResult
		// receives.
		Intent intent = new Intent(adapter.context, ExcelActivity.class);
		Logger.info("MessageAdapter", "  excel onclick tableId:" + tableId);
		intent.putExtra("tableId", tableId);
		intent.putExtra("tableName", tableName);
		((MessageActivity) adapter.context).startActivityForResult(intent, 13);
	}
}
