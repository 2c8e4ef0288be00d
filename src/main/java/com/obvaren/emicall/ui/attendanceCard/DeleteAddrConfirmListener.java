/*
 * Carries out a confirmed Wi-Fi address deletion. It looks up the view stored by
 * DeleteAddrClickListener and removes its row, two parents up, from the list layout above it. It
 * then drops that row from wifiAddrs and queues the address id in memberIdsExtra.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.view.View;
import android.widget.LinearLayout;

import com.obvaren.emicall.models.Id;
import com.obvaren.emicall.widgets.ConfirmAlertDialog;

/**
 * 确认删除免签WIFI弹框点击处理
 * 
 */
final class DeleteAddrConfirmListener implements ConfirmAlertDialog.ConfirmCallback {

	final DeleteAddrClickListener parent;
	final View view;
	final ConfirmAlertDialog dialog;
	
	DeleteAddrConfirmListener(DeleteAddrClickListener parent, View view, ConfirmAlertDialog dialog) {
		this.parent = parent;
		this.view = view;
		this.dialog = dialog;
	}

	@Override
	public final void onConfirm() {
		// 删除WIFI：从自定义的列表里移除
		((LinearLayout) ((View) parent.activity.wifiViews.get(view.hashCode())).getParent().getParent().getParent())
				.removeView((LinearLayout) ((View) parent.activity.wifiViews.get(view.hashCode())).getParent().getParent());

		// wifiAddrs is keyed by the row's hash code, the same row just removed from the layout.
		parent.activity.wifiAddrs.remove(((View) parent.activity.wifiViews.get(view.hashCode())).getParent().getParent().hashCode());

		// The deleted address id is only collected here; no request is sent by this method.
		Id id = new Id();
		id.setId(parent.addr.getId());
		parent.activity.memberIdsExtra.add(id);
	}

	@Override
	public final void onCancel() {
		dialog.dismiss();
	}

}
