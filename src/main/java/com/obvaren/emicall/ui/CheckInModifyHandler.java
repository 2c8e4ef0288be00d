/*
 * Drives the add/edit check-in address screen from messages posted by background tasks, the
 * location listener and the broadcast receiver. Because dispatchMessage is overridden without
 * calling the superclass, handleMessage and posted Runnables are bypassed for this handler.
 * Message 0 applies a reverse-geocoded address to the map. Messages 4 and 6 report the add or edit
 * reply and call reloadAddrs on success, and 5 arrives from LoadAddrsTask to open the next screen.
 * Messages 7 and 8 switch the overlay mode and panel visibility, and 1 re-geocodes the map center
 * until a POI is ready.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.CheckInAddr;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;

final class CheckInModifyHandler extends Handler {
    final CheckInModifyActivity activity;

    CheckInModifyHandler(final CheckInModifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void dispatchMessage(final Message msg) {
        Logger.info("CheckInModifyActivity", "dispatchMessage(), case:" + msg.what);
        switch (msg.what) {
        case 0:
            // centerPoint is stored in microdegrees; dividing by 1e6 turns 116397128 back into
            // 116.397128 degrees, the form that AddAddrTask and EditAddrTask send.
            activity.longitude = ((double) activity.centerPoint.getLongitudeE6()) / 1e6;
            activity.latitude = ((double) activity.centerPoint.getLatitudeE6()) / 1e6;
            // The map is re-enabled and the overlay shown only once an address string for the
            // center has arrived in msg.obj.
            activity.mapView.setEnabled(true);
            activity.mapAddr = (String) msg.obj;
            activity.mapLocationView.setText(this.activity.mapAddr);
            activity.checkInOverlay.setVisibility(View.VISIBLE);
            activity.checkInOverlay.invalidate();
            activity.mapController.setCenter(activity.centerPoint);
            Logger.info("CheckInModifyActivity",
                    "dispatchMessage(), case:CHECK_IN_MODIFY_LOCATION_UPDATE:"
                            + this.activity.mapAddr + " ,Longitude:"
                            + activity.longitude + " ,Latitude:"
                            + activity.latitude);
            // This is called only after the coordinates, the address text and the map center have
            // been updated.
            CheckInModifyActivity.markAddrReady(activity);
            break;

        case 3:
            Toast.makeText(activity, activity.getString(R.string.query_failed),
                    Toast.LENGTH_LONG).show();
            activity.finish();
            break;

        case 4:
        case 6:
            // obj is {server reply, "add" or "edit"} as built by AddAddrTask and EditAddrTask; a
            // reply of "0" means success.
            final String[] result = (String[]) msg.obj;
            Logger.info("CheckInModifyActivity",
                    "CHECK_IN_MODIFY_ADD/CHECK_IN_MODIFY_EDIT, type:" + result[1]);
            if (result[0].equals("0")) {
                // On success the type is passed on to reloadAddrs, and message 5 from
                // LoadAddrsTask later carries a mode string back for the success toast.
                CheckInModifyActivity.reloadAddrs(this.activity, result[1]);
            } else {
                // A type other than "add" or "edit" leaves this empty, so an empty toast is shown.
                String modifyResult = "";
                if (result[1].equals("add")) {
                    modifyResult = activity
                            .getResources()
                            .getString(
                                    R.string.check_in_modify_addr_add_fail);
                } else if (result[1].equals("edit")) {
                    modifyResult = activity.getResources().getString(
                            R.string.check_in_modify_addr_fail);
                }
                Toast.makeText(activity, modifyResult, Toast.LENGTH_SHORT)
                        .show();
            }
            break;

        case 5:
            // obj is the mode that was given to LoadAddrsTask; here it is used only to choose the
            // success toast.
            final String type = (String) msg.obj;
            final Intent intent;
            // A list, even an empty one, opens the manager screen with the addresses and a success
            // toast. A failed reload (null) reopens this modify screen with no extras and no
            // toast.
            if (this.activity.addrList != null) {
                final ArrayList<CheckInAddr> addrs = (ArrayList<CheckInAddr>) this.activity.addrList;
                intent = new Intent(this.activity,
                        CheckInManagerActivity.class);
                intent.putExtra("get_compant_addrs", addrs);
                String modifyResult = "";
                if (type.equals("add")) {
                    modifyResult = this.activity
                            .getResources()
                            .getString(
                                    R.string.check_in_modify_addr_add_succ);
                } else if (type.equals("edit")) {
                    modifyResult = this.activity
                            .getResources()
                            .getString(
                                    R.string.check_in_modify_addr_succ);
                }
                Toast.makeText(this.activity, modifyResult,
                        Toast.LENGTH_SHORT).show();
            } else {
                intent = new Intent(this.activity,
                        CheckInModifyActivity.class);
            }
            activity.startActivity(intent);
            break;

        case 7:
            final String mode = (String) msg.obj;
            Logger.info("CheckInModifyActivity",
                    "dispatchMessage()..., CHECK_IN_MODIFY_SET:"
                            + mode);
            // Message 7 comes from the "check_in_modify_set" broadcast: the overlay takes the new
            // mode and the screen switches to its commit panel with the save button.
            activity.checkInOverlay.setMode(mode);
            activity.checkInOverlay.invalidate();
            activity.searchLayout.setVisibility(View.GONE);
            activity.searchAddrLayout.setVisibility(View.GONE);
            activity.commitLayout.setVisibility(View.VISIBLE);
            activity.saveButton.setVisibility(View.VISIBLE);
            break;

        case 8:
            // infos is {mode, untouch} from the "check_in_edit" broadcast; the second element is
            // kept as source.
            final String[] infos = (String[]) msg.obj;
            final String mode2 = infos[0];
            final String source = infos[1];
            Logger.info("CheckInModifyActivity",
                    "dispatchMessage()..., CHECK_IN_EDIT:"
                            + mode2);
            activity.mode = mode2;
            activity.checkInOverlay.setMode(activity.mode);
            activity.source = source;
            // flagX and flagY toggle between two panel states. When flagX is set, the commit panel
            // and save button show and flagX clears. Otherwise the search panel shows, save is
            // hidden but keeps its space (INVISIBLE), and flagX is set, so successive edit
            // messages alternate between the two.
            if (activity.flagX) {
                activity.searchLayout.setVisibility(View.GONE);
                activity.searchAddrLayout.setVisibility(View.GONE);
                activity.commitLayout.setVisibility(View.VISIBLE);
                activity.saveButton.setVisibility(View.VISIBLE);
                activity.flagX = false;
                activity.flagY = true;
            } else {
                activity.searchLayout.setVisibility(View.VISIBLE);
                activity.searchAddrLayout.setVisibility(View.GONE);
                activity.commitLayout.setVisibility(View.GONE);
                activity.saveButton.setVisibility(View.INVISIBLE);
                activity.flagX = true;
                activity.flagY = false;
            }
            break;

        case 1:
            // Message 1 reverse-geocodes whatever point the map is now centered on and is skipped
            // once poiReady is set. centerPoint is updated to match, so later coordinate
            // conversion uses the same point.
            if (!activity.poiReady) {
                Logger.info("CheckInModifyActivity",
                        "CHECK_IN_MODIFY_LOCATION_RESET");
                activity.mkSearch.reverseGeocode(activity.mapView.getMapCenter());
                activity.centerPoint = activity.mapView.getMapCenter();
            }
            break;

        default:
            break;
        }

    }
}
