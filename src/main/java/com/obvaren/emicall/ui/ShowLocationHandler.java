/*
 * Drives the check-in location screen through messages. Code 0 takes the type string sent by
 * CheckInTypeQueryThread, shows the office or out-of-office label, toggles the remark and photo
 * views, centers the map and starts reverse geocoding. Code 4 shows the resolved address, draws a
 * ground overlay near the company when the stored distance is at most 1000, and adds the user's
 * marker. Code 17 refreshes the elapsed time. Code 4 places its marker at targetPoint, which code
 * 0 sets.
 */
package com.obvaren.emicall.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.Ground;
import com.baidu.mapapi.map.GroundOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.ViewBitmapUtils;

final class ShowLocationHandler extends Handler {

    final CheckInShowLocationActivity activity;

    ShowLocationHandler(CheckInShowLocationActivity checkinshowlocationactivity) {
        activity = checkinshowlocationactivity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            default :
                break;
            case 0:
                com.obvaren.emicall.utils.Logger.info("CheckInShowLocationActivity", "handleMessage(), CHECK_IN_QUERY_TYPE_SUCCESS.");
                String s = (String) message.obj;
                // Only "0" maps to the office type; every other value, including the fallback "1",
                // maps to out-of-office.
                if (s.equals("0")) {
                    activity.checkInType = activity.getResources().getString(R.string.check_in_office);
                } else {
                    activity.checkInType = activity.getResources().getString(R.string.check_in_out_office);
                }
                activity.addressTypeView.setText(activity.checkInType);
                // Office check-ins hide the remark field and photo; out-of-office check-ins show
                // them.
                if (activity.checkInType != null) {
                    if (activity.checkInType.equals(activity.getResources().getString(R.string.check_in_office))) {
                        activity.remarkEdit.setVisibility(View.GONE);
                        activity.photoView.setVisibility(View.GONE);
                    } else {
                        activity.remarkEdit.setVisibility(View.VISIBLE);
                        activity.photoView.setVisibility(View.VISIBLE);
                    }
                }
                // GeoPoint takes integer microdegrees, so latitude 39.9 becomes 39900000; the int
                // cast drops any fraction.
                activity.targetPoint = new GeoPoint((int)(activity.latitude * 1000000D), (int)(activity.longitude * 1000000D));
                activity.mapController.setCenter(activity.targetPoint);
                // If reverseGeocode returns -1, another location fix is requested; otherwise
                // location updates are stopped.
                if (activity.search.reverseGeocode(activity.targetPoint) == -1) {
                    com.obvaren.emicall.utils.Logger.info("CheckInShowLocationActivity", "onReceiveLocation(): locationClient.requestLocation()");
                    activity.locationClient.requestLocation();
                } else {
                    activity.locationClient.stop();
                }
                break;
            case 17:
                CheckInShowLocationActivity.updateElapsedTime(activity);
                break;
            case 4:
                com.obvaren.emicall.utils.Logger.info("CheckInShowLocationActivity", "handleMessage(), CHECK_IN_LOCATION_UPDATE.");
                // obj is the address text; a null or empty value shows the default my-location
                // string instead.
                activity.locationDesc = (String)message.obj;
                if (activity.locationDesc != null && !activity.locationDesc.equals("")) {
                    activity.myLocationTitleView.setText(activity.locationDesc);
                } else {
                    activity.myLocationTitleView.setText(activity.getResources().getString(R.string.check_in_my_location_address));
                }
                // distance is parsed as whole meters, and non-numeric text throws
                // NumberFormatException. "350" shows the company-distance text and the overlay;
                // "1500" shows the address instead.
                if (activity.distance != null && !activity.distance.equals("") && Integer.parseInt(activity.distance) <= 1000) {
                    String s1 = (new StringBuilder()).append(activity.getResources().getString(R.string.check_distance_from_company)).append(activity.distance).append(activity.getResources().getString(R.string.check_in_meters)).toString();
                    activity.addressDescView.setText(s1);
                    activity.groundOverlay = new GroundOverlay(activity.mapView);
                    // The ground image spans 0.0023 degrees of latitude and 0.0026 degrees of
                    // longitude on each side of the position. At 39.9, 116.4 the corners are
                    // 39.8977, 116.3974 and 39.9023, 116.4026.
                    GeoPoint geopoint = new GeoPoint((int)((activity.latitude - 0.0023D) * 1000000D), (int)((activity.longitude - 0.0026D) * 1000000D));
                    GeoPoint geopoint1 = new GeoPoint((int)((activity.latitude + 0.0023D) * 1000000D), (int)((activity.longitude + 0.0026D) * 1000000D));
                    Bitmap bitmap = ((BitmapDrawable)activity.getResources().getDrawable(R.drawable.ground_overlay)).getBitmap();
                    activity.ground = new Ground(bitmap, geopoint, geopoint1);
                    // The overlay joins the map's overlay list before its ground is added; each
                    // code 4 message adds another one.
                    activity.mapView.getOverlays().add(activity.groundOverlay);
                    activity.groundOverlay.addGround(activity.ground);
                } else {
                    activity.addressDescView.setText(activity.locationDesc);
                }
                // The marker drawable is wrapped in an ImageView inside a LinearLayout and
                // rendered to a bitmap by ViewBitmapUtils, and that bitmap becomes the item's
                // marker.
                activity.pointOverlay = new ItemizedOverlay(activity.getResources().getDrawable(R.drawable.check_in_my_location), activity.mapView);
                ImageView imageview = new ImageView(activity.getApplicationContext());
                imageview.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_in_my_location));
                LinearLayout linearlayout = new LinearLayout(activity.getApplicationContext());
                // Orientation 1 is LinearLayout.VERTICAL.
                linearlayout.setOrientation(1);
                linearlayout.addView(imageview);
                OverlayItem overlayitem = new OverlayItem(activity.targetPoint, "", "");
                Bitmap bitmap1 = ViewBitmapUtils.createBitmap(linearlayout);
                BitmapDrawable bitmapdrawable = new BitmapDrawable(activity.getResources(), bitmap1);
                overlayitem.setMarker(bitmapdrawable);
                activity.pointOverlay.addItem(overlayitem);
                activity.mapView.getOverlays().add(activity.pointOverlay);
                // refresh redraws the map so the overlays added above appear.
                activity.mapView.refresh();
                break;
        }
    }
}
