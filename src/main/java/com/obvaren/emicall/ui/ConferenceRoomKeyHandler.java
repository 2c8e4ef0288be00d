/*
 * Receives the outcome of the room key request on the UI thread. Message 0 carries a
 * RoomKeyResponse under "getRoomKeyResponse", and message 1 means the request failed. On success
 * it stores the room key and the remaining line count on ConferenceListActivity. If at least two
 * lines remain, it opens ChooseContactsActivity to pick invitees, with the result returning under
 * reserveRequestCode.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.ui.videomeeting.GetRoomKeyTask;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;

final class ConferenceRoomKeyHandler extends Handler {
    final ConferenceListActivity activity;

    ConferenceRoomKeyHandler(ConferenceListActivity activity) {
        this.activity = activity;
    }

    public final void handleMessage(Message message) {
        Bundle bundle = message.getData();
        switch (message.what) {
            case 0:
                // Both cases close the wait dialog first. The null and isShowing checks allow a
                // message to arrive when no dialog was created or it is already closed.
                if (activity.waitDialog != null && activity.waitDialog.isShowing()) {
                    activity.waitDialog.dismiss();
                }
                GetRoomKeyTask.RoomKeyResponse roomkeyresponse = (GetRoomKeyTask.RoomKeyResponse) bundle.getSerializable("getRoomKeyResponse");
                activity.roomKey = roomkeyresponse.roomKey;
                activity.unusedCount = roomkeyresponse.remainLineNum;
                Logger.info("ConferenceListActivity", (new StringBuilder("roomKey:")).append(activity.roomKey).toString());
                Logger.info("ConferenceListActivity", (new StringBuilder("remainLineNum:")).append(activity.unusedCount).toString());
                // With fewer than two lines left (for example 1), a toast is shown and nothing
                // opens. With 2 or more, the picker opens and may invite up to unusedCount people.
                if (activity.unusedCount < 2) {
                    Toast.makeText(activity, R.string.video_remain_line_not_enough, Toast.LENGTH_LONG).show();
                    break;
                }
                Intent intent = new Intent(activity, ChooseContactsActivity.class);
                intent.putExtra("invite_type", "video_meeting_invite");
                intent.putExtra("max_invite_video_meeting_persons", activity.unusedCount);
                intent.putExtra("room_key", activity.roomKey);
                intent.putExtra("only_display_local_contacts", "ONLY_DISPLAY_LOCAL_CONTACTS");
                ArrayList<String> selectedPeopleList = new ArrayList<String>();
                // The own number is passed as already selected only when a SIP profile is current;
                // otherwise the selected list is sent empty.
                if (activity.app.getCurrentSipProfile() != null) {
                    selectedPeopleList.add(WebUrlManager.getInstance().getContact().number);
                }
                intent.putExtra("selected_people", selectedPeopleList);
                activity.startActivityForResult(intent, activity.reserveRequestCode);
                break;
            case 1:
                if (activity.waitDialog != null && activity.waitDialog.isShowing()) {
                    activity.waitDialog.dismiss();
                }
                Toast.makeText(activity, R.string.video_meeting_request_failed, android.widget.Toast.LENGTH_LONG).show();
                break;
        }
    }
}
