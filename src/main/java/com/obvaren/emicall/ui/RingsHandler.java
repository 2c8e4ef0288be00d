/*
 * The central dispatcher for the ring screen. Worker threads, timer tasks, Volley listeners and
 * view listeners post messages here, and each message code updates activity fields, views and
 * dialogs. Several codes chain by posting further messages: 56 sets the default text and then
 * posts 6 to build the view, 9 posts 10 to reload receptions, and 0 posts 4 to play the test ring.
 * Make, get and apply run as cycles: codes 1 and 3 start a timer task, and code 2 results either
 * reschedule it on "99" or finish it on "0".
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.LoadingDialog;
import com.obvaren.emicall.widgets.VoiceRecordButton;

/**
 * 接收各种handler消息，根据相应类型处理回调结果
 */
final class RingsHandler extends Handler {
    final EnterpriseRingsActivity activity;

    /**
     * Uses Handler's no-argument constructor, which binds to the Looper of the creating thread, so
     * messages posted from worker threads and timer tasks are handled on that thread.
     */
    RingsHandler(EnterpriseRingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        Logger.info("EnterpriseRingsActivity", "handleMessage " + msg.what);
        switch (msg.what) {
        // Speaker, default speaker and input text are reset before requestRingSave runs, so those
        // values are in place for it.
        case 7: // 上传的录制声音文字提交(上传到服务器)
            Logger.info("EnterpriseRingsActivity", "ENTERPRISE_UPLOAD_RECORD_RINGS");
            activity.speaker = "xiaoyan";
            activity.defaultSpeaker = activity.speaker;
            activity.inputText = "";
            activity.requestRingSave();
            break;

        // Result of RecordRingsDownloadTask. "-1" is the downloaded case, in which the duration of
        // recordFileName is shown if a file name is set. Any other value, null included, shows a
        // download-failed toast. The apply dialog is closed either way.
        case 53: {
            String executeTime = (String) msg.obj;
            if ((executeTime != null) && (executeTime.equals("-1"))) {
                if ((EnterpriseRingsActivity.recordFileName != null) && (!EnterpriseRingsActivity.recordFileName.equals(""))) {
                    // If the duration comes back as "-1", the label is blanked. Otherwise a value
                    // such as 12 is shown as 12 followed by a double quote, in gray.
                    String audioDuration = "" + FileUtils.getAudioDuration(EnterpriseRingsActivity.recordFileName);
                    if ("-1".equals(audioDuration)) {
                        activity.recordPlayTimeView.setText("");
                    } else {
                        activity.recordPlayTimeView.setText(audioDuration + "\"");
                    }
                    activity.recordPlayTimeView.setTextColor(Color.parseColor("#9b9b9b"));
                }
            } else
                Toast.makeText(activity, activity.getResources().getString(R.string.record_rings_download_fail), Toast.LENGTH_SHORT).show();
            if ((activity.applyDialog != null) && (activity.applyDialog.isShowing())) activity.applyDialog.dismiss();
        }
            break;

        // Stops recording and clears saving, which the long-click listener set. If a file name is
        // set, it shows the file's duration and closes recordRingsDialog; with no file name the
        // dialog stays open. The view then switches to the recorded-ring layout, the same set of
        // visibilities case 6 uses in record mode.
        case 50: { // 结束录音操作(从录音视图中点击停止时回调)
            Logger.info("EnterpriseRingsActivity", "STOP_RECORD");
            activity.saving = false;
            VoiceRecordButton button = activity.voiceRecordButton;
            SurfaceView surfaceView = activity.audioWaveSurface;
            button.stopRecording();
            if ((EnterpriseRingsActivity.recordFileName != null) && (!EnterpriseRingsActivity.recordFileName.equals(""))) {
                String audioDuration = "" + FileUtils.getAudioDuration(EnterpriseRingsActivity.recordFileName);
                if ("-1".equals(audioDuration)) {
                    activity.recordPlayTimeView.setText("");
                } else {
                    activity.recordPlayTimeView.setText(audioDuration + "\"");
                }
                activity.recordPlayTimeView.setTextColor(Color.parseColor("#9b9b9b"));
                activity.recordRingsDialog.cancel();
            }
            activity.displayRecordOperateLayout.setVisibility(View.VISIBLE);
            activity.recordPlayWaveView.setVisibility(View.VISIBLE);
            activity.recordPlayWaveView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_record_rings_start_play_icon));
            activity.recordPlayTimeView.setVisibility(View.VISIBLE);
            activity.recordDeleteButton.setVisibility(View.VISIBLE);
            activity.ringTextInput.setVisibility(View.GONE);
            // 更新操作按钮的显示
            activity.testOperateLayout.setVisibility(View.GONE);
        }
            break;

        case 51: // 试听环铃没权限
            Logger.info("EnterpriseRingsActivity", "handler NO_PERMISSION");
            activity.autoPlay = true;
            break;

        // Reply of CallcenterBellTask as {status, type}. The apply dialog is closed first, the
        // status check below only logs, and playback is queued through message 4 only while
        // recordingFlag is set.
        case 0: // result of getCallcenterBell
            String[] make0;
            make0 = (String[]) msg.obj;
            if ((activity.applyDialog != null) && (activity.applyDialog.isShowing())) activity.applyDialog.dismiss();
            if ((make0[0] != null) && (make0[0].equals("-1")) && (make0[1].equals("init"))) {
                Logger.info("EnterpriseRingsActivity",
                        "handleMessage(), msg: ENTERPRISE_RINGS_GET, mBellParam.applyTime: " + activity.enterpriseRings.applyTime + ", 获取文件成功...");
            } else if ((make0[0] == null) || (!make0[0].equals("-1"))) {
                make0[1].equals("init");
            }
            // Case 4 checks recordingFlag again when it runs, so clearing the flag in between
            // skips the playback.
            if (activity.recordingFlag) activity.messageHandler.sendEmptyMessage(4);
            break;

        // Reply of the make request: {status, execTime, type} from CallcenterBellResponseListener,
        // or {null, "", type} from CallcenterBellErrorListener. lastText keeps the exec time,
        // empty on failure, because later "99" poll results of type make or get reschedule with
        // it.
        case 1: // result of makeCallcenterBell
            String[] make1;
            make1 = (String[]) msg.obj;
            activity.lastText = make1[1];
            if (make1[0] != null) {
                Logger.info("EnterpriseRingsActivity", "handleMessage(), msg:ENTERPRISE_RINGS_MAKE, make[1]: " + activity.lastText);
                // Status "0" records the text that was made, then passes the exec time and type to
                // putTimerTask, whose results come back as case 2. A null status or any other
                // value shows a failure toast, resets the play buttons and closes the apply
                // dialog.
                if (make1[0].equals("0")) {
                    if (activity.useEnterpriseText)
                        activity.lastInputText = activity.inputText;
                    else {
                        // The pattern "\\t" matches tab characters, so tabs in defaultText are
                        // dropped; for example, Hello, a tab and there become Hellothere.
                        activity.lastInputText = activity.defaultText.replaceAll("\\t", "");
                    }
                    activity.putTimerTask(activity.lastText, make1[2]);
                } else {
                    Toast.makeText(activity, R.string.make_ring_failed, Toast.LENGTH_SHORT).show();
                    activity.resetPlayButtons();
                    if ((activity.applyDialog != null) && (activity.applyDialog.isShowing())) activity.applyDialog.dismiss();
                }
            } else {
                Logger.info("EnterpriseRingsActivity", "make[0] " + make1[0]);
                Toast.makeText(activity, R.string.make_ring_failed, Toast.LENGTH_SHORT).show();
                activity.resetPlayButtons();
                if ((activity.applyDialog != null) && (activity.applyDialog.isShowing())) activity.applyDialog.dismiss();
            }
            break;

        // Poll result as {result, execTime, pollType}, where pollType selects the make, get or
        // apply cycle. In each, "99" schedules another task with the same value (lastText for make
        // and get, lastPath for apply), "0" finishes the cycle, and other values close the dialog.
        // A pollType other than these three does nothing beyond the log.
        case 2: // result of pollCallcenterBell
            String[] poll;
            poll = (String[]) msg.obj;
            Logger.info("EnterpriseRingsActivity",
                    "handleMessage(), msg:ENTERPRISE_RINGS_POLL, makeResult: " + poll[0] + ", execTime: " + poll[1] + ", poll type:" + poll[2]);
            if (poll[2].equals("make")) {
                if (poll[0].equals("99")) {
                    activity.putTimerTask(activity.lastText, poll[2]);
                } else if (poll[0].equals("0")) {
                    activity.lastSpeaker = activity.speaker;
                    // requestRingSave runs only while makingRing is set, followed by
                    // cancelTimerTask; without makingRing a finished make only updates
                    // lastSpeaker.
                    if (activity.makingRing) {
                        activity.requestRingSave();
                        activity.cancelTimerTask();
                    }
                } else {
                    if ((activity.applyDialog != null) && (activity.applyDialog.isShowing())) activity.applyDialog.dismiss();
                    Toast.makeText(activity, R.string.make_ring_failed, Toast.LENGTH_SHORT).show();
                }

            } else if (poll[2].equals("get")) {
                if (poll[0].equals("99")) {
                    activity.putTimerTask(activity.lastText, poll[2]);
                } else if (poll[0].equals("0")) {
                    // A finished get cycle starts the ring update task for ringsDir +
                    // testedFileName, tagged "test".
                    activity.scheduleRingsUpdateTask(activity.ringsDir + activity.testedFileName, "test");
                } else {
                    if ((activity.applyDialog != null) && (activity.applyDialog.isShowing())) activity.applyDialog.dismiss();
                }

            } else if (poll[2].equals("apply")) {
                if (poll[0].equals("99")) {
                    activity.putTimerTask(activity.lastPath, poll[2]);
                } else if (poll[0].equals("0")) {
                    // A finished apply closes the dialog and makes the current speaker the
                    // default. It stores the speaker, the saved text and the advanced flag under
                    // the rings_ keys in settings, then leaves the screen through onBackPressed.
                    if ((activity.applyDialog != null) && (activity.applyDialog.isShowing())) activity.applyDialog.dismiss();
                    activity.defaultSpeaker = activity.speaker;
                    // 下面给settings文件存储环铃内容及相关状态
                    activity.settings.put("rings_speaker", activity.defaultSpeaker);
                    activity.settings.put("rings_content", activity.savedRingText);
                    activity.settings.put("rings_advanced", activity.useEnterpriseText);
                    Toast.makeText(activity, R.string.enterprise_rings_save, Toast.LENGTH_SHORT).show();
                    activity.onBackPressed();
                } else {
                    if ((activity.applyDialog != null) && (activity.applyDialog.isShowing())) activity.applyDialog.dismiss();
                    Toast.makeText(activity, R.string.apply_ring_failed, Toast.LENGTH_SHORT).show();
                    // A failed apply also stops playback, unlike a failed make or get.
                    activity.stopPlayback();
                }
            }
            break;

        // Reply of the apply request as {status, path}. On "0" the path is kept in lastPath, which
        // starts the apply poll cycle and is reused when case 2 sees "99". Other statuses only
        // show a toast and leave the apply dialog as it is.
        case 3: // result of applyCallcenterBell
            String[] apply3;
            apply3 = (String[]) msg.obj;
            if (apply3[0].equals("0")) {
                activity.lastPath = apply3[1];
                activity.putTimerTask(activity.lastPath, "apply");
                Logger.info("EnterpriseRingsActivity", "handleMessage(), msg:ENTERPRISE_RINGS_APPLY, apply:" + apply3[0] + ", applyExecTime:" + activity.lastPath);
            } else {
                Toast.makeText(activity, R.string.apply_ring_failed, Toast.LENGTH_SHORT).show();
            }
            break;

        case 4: // start playing audio
            // The make animation stops whether or not recordingFlag is set; only the play of
            // ringsDir + testedFileName depends on it.
            activity.stopMakeRingAnim();
            if (activity.recordingFlag) {
                Logger.info("EnterpriseRingsActivity", "handleMessage(), msg:ENTERPRISE_RINGS_PLAY, playing test ring... ");
                activity.play(activity.ringsDir + activity.testedFileName);
            }

            break;

        // Builds the initial view after case 56 has set defaultText. The mode is chosen in this
        // order. defaultRingEnabled gives text mode with defaultText, and an empty rootBellStr or
        // the literal string "null" gives the same. "voiceType_record" gives record mode, with
        // ready false. Any other rootBellStr is server text, shown only when receptionList is
        // non-null and non-empty; otherwise defaultText is shown.
        case 6: // result of getCallcenterBells，初始化获取文件成功后走这段处理程序，对视图进行初始化
            if (activity.enterpriseRings == null) {
                Toast.makeText(activity, R.string.get_rings_error, Toast.LENGTH_SHORT).show();
            } else {
                if (activity.defaultRingEnabled) {
                    activity.ringTextInput.setText(activity.defaultText);
                    activity.ready = true;
                } else if ((TextUtils.isEmpty(activity.enterpriseRings.rootBellStr)) || (activity.enterpriseRings.rootBellStr.equals("null"))) {// 文字转语音
                    activity.ringTextInput.setText(activity.defaultText);
                    activity.ready = true;
                } else if (activity.enterpriseRings.rootBellStr.equals("voiceType_record")) {// 录制声音
                    activity.ready = false;
                } else {// 文字转语音
                    if ((activity.receptionList != null) && (activity.receptionList.size() > 0))
                        activity.ringTextInput.setText(activity.enterpriseRings.rootBellStr);
                    else {
                        activity.ringTextInput.setText(activity.defaultText);
                    }
                    activity.ready = true;
                }

                // An empty or null rootVioceType falls back to "xiaoyan". Only "xiaoyu" highlights
                // the men's option; any other speaker value, "xiaoyan" included, highlights the
                // women's option.
                if (TextUtils.isEmpty(activity.enterpriseRings.rootVioceType))
                    activity.defaultSpeaker = "xiaoyan";
                else
                    activity.defaultSpeaker = activity.enterpriseRings.rootVioceType;
                activity.speaker = activity.defaultSpeaker;
                if (activity.defaultSpeaker.equals("xiaoyu")) {
                    activity.menSpeakerView.setTextColor(activity.getResources().getColor(R.color.rings_blue));
                    activity.womenSpeakerView.setTextColor(activity.getResources().getColor(R.color.rings_gray));
                    activity.menSpeakerDot.setVisibility(View.VISIBLE);
                    activity.womenSpeakerDot.setVisibility(View.INVISIBLE);
                } else {
                    activity.menSpeakerView.setTextColor(activity.getResources().getColor(R.color.rings_gray));
                    activity.womenSpeakerView.setTextColor(activity.getResources().getColor(R.color.rings_blue));
                    activity.menSpeakerDot.setVisibility(View.INVISIBLE);
                    activity.womenSpeakerDot.setVisibility(View.VISIBLE);
                }
                // 更新Text图标与更改Record图标的显示与隐藏
                if (activity.ready) {
                    // 更新操作按钮视图的显示与影藏
                    activity.displayRecordOperateLayout.setVisibility(View.GONE);
                    activity.ringTextInput.setVisibility(View.VISIBLE);
                    activity.testOperateLayout.setVisibility(View.VISIBLE);
                } else {
                    // 更新操作按钮视图的显示与影藏
                    activity.displayRecordOperateLayout.setVisibility(View.VISIBLE);
                    activity.recordPlayWaveView.setVisibility(View.VISIBLE);
                    activity.recordPlayWaveView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_record_rings_start_play_icon));
                    activity.recordPlayTimeView.setVisibility(View.VISIBLE);
                    activity.recordDeleteButton.setVisibility(View.VISIBLE);
                    activity.ringTextInput.setVisibility(View.GONE);
                    // 更新操作按钮的显示
                    activity.testOperateLayout.setVisibility(View.GONE);
                    // 设置播放的文件路径
                    EnterpriseRingsActivity.recordFileName = activity.recordDir + activity.savedFileName;
                    // The static recordFileName is set just before scheduleRingsTask, to recordDir
                    // + savedFileName. That is the path RecordRingsDownloadTask downloads to and
                    // the file case 53 later measures.
                    activity.scheduleRingsTask();
                }

            }
            break;

        // Each message 8 puts a new LoadingDialog in progressDialog. Case 9 dismisses
        // progressDialog without a null check, so 8 must be handled before 9.
        case 8: // 接待人邀请
            activity.progressDialog = new LoadingDialog(activity, activity.getResources().getString(R.string.handler_reception_hint));
            activity.progressDialog.setCancelable(true);
            activity.progressDialog.show();
            break;

        // Refreshes the queue state for ringState and shows waitingDialog, creating it only when
        // it is null. Case 56 dismisses and nulls it, so the next 57 builds a new one.
        case 57: // 重新获取排队人数
            activity.dealReceptionValue(activity.ringState);
            if (activity.waitingDialog == null) {
                activity.waitingDialog = new LoadingDialog(activity, activity.getResources().getString(R.string.reception_in_progress));
            }
            activity.waitingDialog.show();
            break;

        case 9:
            activity.progressDialog.dismiss();
            // arg1 0 means success and chains to message 10 to reload the reception list; any
            // other value shows the edit-failed toast.
            if (msg.arg1 == 0) {
                activity.messageHandler.sendEmptyMessage(10);
            } else {
                Toast.makeText(activity, R.string.edit_user_fail, Toast.LENGTH_SHORT).show();
            }

            break;

        // Reloads WebContactInfo's reception list, pushes it into the adapter, then recomputes the
        // queue state for ringState.
        case 10: // 更新接待人列表
            activity.receptionList = WebContactInfo.getInstance().getReceptionList();
            activity.receptionAdapter.setContacts(activity.receptionList);
            activity.receptionAdapter.notifyDataSetChanged();
            activity.dealReceptionValue(activity.ringState);// 获取排队情况
            break;

        case 52: // 超过最大录音时间
            activity.voiceRecordButton.onRecordTimeout();
            Toast.makeText(activity, activity.getResources().getString(R.string.max_record_time), Toast.LENGTH_SHORT).show();
            break;

        // Reply of ContactListThread; receptionList must be non-null here because size() is called
        // on it. A non-empty list gives defaultText from out_2 when ringsFrom is
        // "CustomerServiceHotline" and from out_1 otherwise; an empty list gives out_0, each
        // formatted with the enterprise name. Message 6 is queued last, so it runs after this case
        // returns and reads the new text.
        case 56: // 设置接待号码（自选、轮询两种情况），get接待人回调
            if (activity.waitingDialog != null && activity.waitingDialog.isShowing()) {
                activity.waitingDialog.dismiss();
                activity.waitingDialog = null;
            }
            activity.receptionAdapter.setContacts(activity.receptionList);
            activity.receptionAdapter.notifyDataSetChanged();
            if (activity.receptionList.size() > 0) {
                if (activity.ringsFrom.equals("CustomerServiceHotline")) {
                    Logger.info("EnterpriseRingsActivity", "CustomerServiceHotline");
                    activity.defaultText = String.format(activity.getResources().getString(R.string.enterprise_rings_out_2), activity.app.getEnterpriseName());
                } else {
                    Logger.info("EnterpriseRingsActivity", " RingsForeground");
                    activity.defaultText = String.format(activity.getResources().getString(R.string.enterprise_rings_out_1), activity.app.getEnterpriseName());
                }
            } else {
                Logger.info("EnterpriseRingsActivity", " no foreGround person");
                activity.defaultText = String.format(activity.getResources().getString(R.string.enterprise_rings_out_0), activity.app.getEnterpriseName());
            }
            // 在初始化界面之前，要设定默认的内容，再进行初始化视图，消息处理case 6：
            activity.messageHandler.sendEmptyMessage(6);
            break;

        // Reply of ReceptionNumbersThread. In defaultMode the numbers go to
        // ReceptionDeleteActivity with request code 300; otherwise they go to
        // ChooseContactsActivity as the preselected people, with request code 100.
        case 55:// handler获取到号码后回调
            Logger.info("EnterpriseRingsActivity", "receptionNumbers:" + activity.stringList);
            if (activity.defaultMode) {
                Intent intent = new Intent(activity, ReceptionDeleteActivity.class);
                intent.putExtra("AUTO_SWITCH_RECEPTION_LIST", activity.stringList);
                intent.putExtra("type", "auto_swith_reception_list");
                activity.startActivityForResult(intent, 300);
            } else {
                Intent intent = new Intent(activity, ChooseContactsActivity.class);
                intent.putExtra("invite_type", "reception_invite");
                intent.putExtra("only_display_local_contacts", "ONLY_DISPLAY_LOCAL_CONTACTS");
                intent.putExtra("intent_from_enterprise_rings_activity", "EnterpriseRingsActivity");
                intent.putExtra("selected_people", activity.stringList);
                activity.startActivityForResult(intent, 100);
            }

            // Cleared after the screen is started, so the next ReceptionNumbersThread run begins
            // with an empty list.
            if (activity.stringList != null) activity.stringList.clear();
            break;

        // The same speaker reset as case 7, but inputText is kept.
        case 54:
            activity.speaker = "xiaoyan";
            activity.defaultSpeaker = activity.speaker;
            activity.requestRingSave();
            break;

        // Posted by LayoutResizeListener; arg1 0 leaves the record controls unchanged.
        case 44: // 1: 布局变大, 2: 布局变小
            if (msg.arg1 == 1) {
                activity.recordRingsOperateLayout.setVisibility(View.GONE);
            } else if (msg.arg1 == 2) {
                activity.recordRingsOperateLayout.setVisibility(View.VISIBLE);
            }
            break;

        default:
            break;
        }
    }
}
