/*
 * Handles a check-in address row's delete button. When SIP is inactive it shows the
 * network-failure toast; otherwise it builds a bottom-anchored confirm dialog and stores it on the
 * adapter, where the cancel and confirm listeners it creates look it up.
 */
package com.obvaren.emicall.ui.adapters;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.R;

final class DeleteAddrClickListener implements View.OnClickListener {
    DeleteAddrClickListener(CheckInManagerAdapter paramCheckInManagerAdapter,
                            String addrId, int position) {
        this.adapter = paramCheckInManagerAdapter;
        this.addrId = addrId;
        // The row index is taken at bind time, and the confirm listener passes it straight to
        // removeItem.
        this.position = position;
    }

    @Override
    public final void onClick(View paramView) {
        if (!this.adapter.app.isSipActive()) {
            Toast.makeText(this.adapter.context, this.adapter.netFailText, Toast.LENGTH_SHORT).show();
        } else {
            // Every tap creates a new dialog that replaces the earlier one in the shared adapter
            // field, and the cancel and confirm listeners read that field when clicked.
            this.adapter.deleteDialog = new AlertDialog.Builder(this.adapter.context, R.style.MyDialogStyle).create();
            View view = LayoutInflater.from(this.adapter.context).inflate(R.layout.confirm_dialog, null);
            TextView confirmView = (TextView) view.findViewById(R.id.txt_confirm);
            TextView cancelView = (TextView) view.findViewById(R.id.txt_cancel);
            ((TextView) view.findViewById(R.id.txt_info)).setText(R.string.check_in_modify_addr_remove_comfirm);
            cancelView.setOnClickListener(new CancelDeleteClickListener(this));
            confirmView.setOnClickListener(new ConfirmDeleteClickListener(this));
            Window window = this.adapter.deleteDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mystyle);
            // The custom layout is installed after show(), because AlertDialog builds its own
            // content on first show and would replace a view set earlier.
            this.adapter.deleteDialog.show();
            this.adapter.deleteDialog.setContentView(view);
        }
    }


    final CheckInManagerAdapter adapter;
    final String addrId;
    final int position;
}
