/*
 * Opens the MapUI screen for the user's own shared location. The location is held as a
 * three-element string array of longitude, latitude and address. Both coordinates are converted to
 * degrees before going into the "long" and "lat" extras. The address is passed as is and also
 * logged.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.ui.MapUI;
import com.obvaren.emicall.utils.Logger;

final class SelfGpsClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final String[] location;

    SelfGpsClickListener(MessageAdapter messageAdapter, String[] strArr) {
        this.adapter = messageAdapter;
        this.location = strArr;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // If any element is null, the click does nothing. Non-numeric coordinate text would make
        // Double.valueOf below throw NumberFormatException.
        if (this.location[0] == null || this.location[1] == null || this.location[2] == null) {
            return;
        }
        Intent intent = new Intent(this.adapter.context, (Class<?>) MapUI.class);
        // coordinates are stored in millionths of a degree
        intent.putExtra("long", Double.valueOf(this.location[0]).doubleValue() / 1000000.0d);
        // Example: a stored "121473701" becomes 121.473701; the latitude is divided by the same
        // factor.
        intent.putExtra("lat", Double.valueOf(this.location[1]).doubleValue() / 1000000.0d);
        intent.putExtra("address", this.location[2]);
        Logger.info("MessageAdapter", "GPSSelf():, onClick(), address:" + this.location[2]);
        this.adapter.context.startActivity(intent);
    }
}
