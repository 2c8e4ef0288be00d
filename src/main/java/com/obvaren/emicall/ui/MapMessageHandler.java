/*
 * Runs the map screen's UI updates that arrive as messages, keyed on message.what. Code 0 shows a
 * geocoded address and enables sending, and code 1 reverse-geocodes the current map center. Code 3
 * reports a failed query and closes the screen, and code 4 draws a marker at the current point.
 * Code 2 and any other code are ignored.
 */
package com.obvaren.emicall.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.ViewBitmapUtils;

final class MapMessageHandler extends Handler {
    final MapUI mapUI;

    MapMessageHandler(MapUI ui) {
        this.mapUI = ui;
    }

    @Override // android.os.Handler
    public final void dispatchMessage(Message message) {
        switch (message.what) {
            // message.obj must carry the address String. It becomes the overlay's info text and
            // the address that the confirm button returns.
            case 0:
                this.mapUI.mapView.setEnabled(true);
                this.mapUI.address = (String) message.obj;
                this.mapUI.overlay.setVisibility(View.VISIBLE);
                this.mapUI.overlay.setInfo(this.mapUI.address);
                this.mapUI.overlay.invalidate();
                this.mapUI.enableSendButton();
                // The loading dialog is cancelled only when it exists and the activity is not
                // finishing.
                if (this.mapUI.isFinishing() || this.mapUI.loadingDialog7 == null) {
                    return;
                }
                this.mapUI.loadingDialog7.cancel();
                return;
            case 1:
                // Once addressSent is set, map touches no longer trigger a new lookup.
                if (this.mapUI.addressSent) {
                    return;
                }
                // Both this lookup and the geoPoint update read the same map center, so the stored
                // point is the one whose address is being fetched.
                this.mapUI.search.reverseGeocode(this.mapUI.mapView.getMapCenter());
                this.mapUI.geoPoint = this.mapUI.mapView.getMapCenter();
                return;
            case 2:
            default:
                return;
            case 3:
                Toast.makeText(this.mapUI, this.mapUI.getString(R.string.query_failed), Toast.LENGTH_LONG).show();
                if (!this.mapUI.isFinishing() && this.mapUI.loadingDialog7 != null) {
                    this.mapUI.loadingDialog7.cancel();
                }
                // Finishes the screen even when there was no dialog to cancel.
                this.mapUI.finish();
                return;
            case 4:
                // The same my_location drawable serves as the overlay's default marker and,
                // rendered through a view to a bitmap, as the item's own marker.
                ItemizedOverlay itemizedOverlay = new ItemizedOverlay(this.mapUI.getResources().getDrawable(R.drawable.my_location), this.mapUI.mapView);
                ImageView imageView = new ImageView(this.mapUI.getApplicationContext());
                imageView.setImageDrawable(this.mapUI.getResources().getDrawable(R.drawable.my_location));
                LinearLayout linearLayout = new LinearLayout(this.mapUI.getApplicationContext());
                // Orientation 1 is LinearLayout.VERTICAL.
                linearLayout.setOrientation(1);
                linearLayout.addView(imageView);
                // The marker sits at the current geoPoint, so geoPoint must be set before code 4
                // is sent. The title and snippet are empty.
                OverlayItem overlayItem = new OverlayItem(this.mapUI.geoPoint, "", "");
                Bitmap bitmap = ViewBitmapUtils.createBitmap(linearLayout);
                overlayItem.setMarker(new BitmapDrawable(this.mapUI.getResources(), bitmap));
                itemizedOverlay.addItem(overlayItem);
                this.mapUI.mapView.getOverlays().add(itemizedOverlay);
                this.mapUI.mapView.refresh();
                return;
        }
    }
}
