/*
 * When a row's edit button is tapped, opens the check-in address editor prefilled with that row's
 * values, but only while the SIP session reports active; otherwise a short network-failure toast
 * appears.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.ui.CheckInModifyActivity;

final class EditAddrClickListener
        implements View.OnClickListener {

    /**
     * All values are captured when the row is bound, so a tap sends what the row showed at that
     * time even if the list changes later.
     */
    EditAddrClickListener(CheckInManagerAdapter paramCheckInManagerAdapter, String addrId, String addrName, String addrLocation, String longtitude, String latitude, String validRange) {
        this.adapter = paramCheckInManagerAdapter;
        this.addrId = addrId;
        this.addrName = addrName;
        this.addrLocation = addrLocation;
        this.longitude = longtitude;
        this.latitude = latitude;
        this.validRange = validRange;
    }

    @Override
    public final void onClick(View paramView) {
        if (!this.adapter.app.isSipActive()) {
            Toast.makeText(this.adapter.context, this.adapter.netFailText, Toast.LENGTH_SHORT).show();
        } else {
            Intent localIntent = new Intent(this.adapter.context, CheckInModifyActivity.class);
            // The editor reads these extras by the exact keys used here, including mode set to
            // edit1, so renaming any key on one side breaks the handoff.
            localIntent.putExtra("mode", "edit1");
            localIntent.putExtra("id", this.addrId);
            localIntent.putExtra("name", this.addrName);
            localIntent.putExtra("addr", this.addrLocation);
            localIntent.putExtra("longt", this.longitude);
            localIntent.putExtra("lati", this.latitude);
            localIntent.putExtra("range", this.validRange);
            this.adapter.context.startActivity(localIntent);
        }
    }

    final CheckInManagerAdapter adapter;
    final String addrId;
    final String addrName;
    final String addrLocation;
    final String longitude;
    final String latitude;
    final String validRange;
}
