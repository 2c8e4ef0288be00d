/*
 * Shows a confirmation dialog at the bottom of the screen when a call-log row is long-pressed. Its
 * cancel and confirm buttons get listeners that hold this object, and through it the item and
 * position captured at bind time.
 */
package com.obvaren.emicall.ui.adapters;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.PttCallLogItem;

final class CallLogLongClickListener implements View.OnLongClickListener {
	final CallLogAdapter adapter;
	final PttCallLogItem item;
	final int position;

	CallLogLongClickListener(CallLogAdapter adapter, PttCallLogItem item,
			int position) {
		this.adapter = adapter;
		this.item = item;
		this.position = position;
	}


	@Override
	public final boolean onLongClick(View v) {
		AlertDialog dlg = new AlertDialog.Builder(adapter.context,
				R.style.MyDialogStyle).create();
		// The layout is inflated without a parent because it becomes the dialog's whole content.
		View view = adapter.inflater.inflate(R.layout.confirm_dialog,
				null);
		TextView txt_confirm = (TextView) view
				.findViewById(R.id.txt_confirm);
		TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		TextView txt_info = (TextView) view.findViewById(R.id.txt_info);
		txt_info.setText(adapter.context.getResources().getString(
				R.string.delete_calllog));
		txt_cancel.setOnClickListener(new CancelDialogClickListener(this, dlg));
		txt_confirm.setOnClickListener(new DeleteConfirmClickListener(this, dlg));
		Window window = dlg.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		// setContentView comes after show() because showing an AlertDialog builds its default
		// content, which would otherwise replace this view.
		dlg.show();
		dlg.setContentView(view);

		// Returning false leaves the long press unconsumed, so the row's click listener can also
		// run when the finger lifts.
		return false;
	}
}
