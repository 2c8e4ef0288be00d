/*
 * Fetches meeting room types on a background thread, appends the localized room suffix to each,
 * stores the labels in ReserveActivity.roomValues, and then posts RoomListUpdateRunnable to the UI
 * thread. When the list is null or empty, nothing is stored or posted, so the type selector stays
 * as it was.
 */
package com.obvaren.emicall.ui;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;

import java.util.List;

final class RoomListLoadThread extends Thread {
    final ReserveActivity activity;

    RoomListLoadThread(ReserveActivity reserveActivity, String str) {
        super(str);
        activity = reserveActivity;
    }

    @Override
    public final void run() {
        WebService service = WebService.getInstance();
        final List<String> roomList = service.getMeetingRoomType();
        if (roomList != null && !roomList.isEmpty()) {
            String[] temArray = new String[roomList.size()];
            for (int i = 0; i < roomList.size(); i++) {
                temArray[i] = roomList.get(i) + activity.getResources().getString(R.string.room);
            }
            // roomValues is assigned before the runnable is posted, because the runnable reads
            // index 0 from it.
            activity.roomValues = temArray;
            RoomListUpdateRunnable runnable = new RoomListUpdateRunnable(this);
            activity.runOnUiThread(runnable);
        }
    }
}
