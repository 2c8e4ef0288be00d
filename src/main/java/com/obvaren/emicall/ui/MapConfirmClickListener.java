/*
 * Confirms the picked location on the map screen. Once both a point and a reverse-geocoded address
 * exist, it returns them to the caller as the activity result and finishes. Until then it shows a
 * querying toast instead.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

final class MapConfirmClickListener implements View.OnClickListener {
    final MapUI mapUI;

    MapConfirmClickListener(MapUI ui) {
        this.mapUI = ui;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.mapUI.geoPoint != null && this.mapUI.address != null) {
            Intent intent = new Intent();
            // Coordinates are sent as strings of integer microdegrees from the GeoPoint; for
            // example, latitude 39.915 becomes "39915000".
            intent.putExtra("lat", String.valueOf(this.mapUI.geoPoint.getLatitudeE6()));
            intent.putExtra("long", String.valueOf(this.mapUI.geoPoint.getLongitudeE6()));
            intent.putExtra("address", this.mapUI.address);
            Logger.info("MapUI", "onClick(), address:" + this.mapUI.address);
            this.mapUI.setResult(Activity.RESULT_OK, intent);
            this.mapUI.finish();
            return;
        }
        // A single toast is created lazily and then reused, so repeated clicks update the same
        // toast. Duration 0 is Toast.LENGTH_SHORT.
        if (this.mapUI.toast == null) {
            this.mapUI.toast = Toast.makeText(this.mapUI, this.mapUI.getString(R.string.querying), Toast.LENGTH_SHORT);
        } else {
            this.mapUI.toast.setText(this.mapUI.getString(R.string.querying));
            this.mapUI.toast.setDuration(0);
        }
        this.mapUI.toast.show();
    }
}
