/*
 * Handler bound to a MessageActivity that turns numbered messages into UI and database updates on
 * it: recording feedback (codes 2, 3, 4, 18), emotion pager setup (5), clearing the current
 * sender's unread count (10) and list refresh (17). Each case reads and writes the activity's
 * fields directly, so the views and adapters a code touches must exist before it is sent. Code 1
 * and any unlisted code change nothing here.
 */
package com.obvaren.emicall.ui.messages;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.ui.adapters.EmotionPagerAdapter;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.RecordButton;

final class MessageHandler extends Handler {
  final MessageActivity activity;

  MessageHandler(MessageActivity messageactivity) {
    super();
    activity = messageactivity;
  }

  @Override
  public final void dispatchMessage(Message message) {
    Logger.info("MessageActivity", "dispatchMessage(), msg:" + message.what);
    switch (message.what) {
    case 1: // '\001'
    default:
      break;

    case 2: // '\002'
    	// The short-record toast shows only if the permission flag is already set, and the flag is
    	// then set to true either way, so the first code 2 shows no toast.
    	if(activity.has_record_pemission)
    	Toast.makeText(activity, activity.getString(R.string.short_record), Toast.LENGTH_SHORT).show();
    	activity.has_record_pemission=true;
      break;
      
    case 3:// 录音处理 
    	activity.rl_voice_msg.setVisibility(View.GONE);
    	activity.bottom_line.setVisibility(View.VISIBLE);
      break;
      
    case 4: // 按住录音期间
    	{
    	RecordButton button = activity.bt_record;
    	button.stopWaveDisplay();
    	}
    	activity.iv_talk_timer.setText("");
    	activity.press_talk_hint.setVisibility(View.GONE);
    	activity.bt_record.finishRecord();
      break;

    case 5:
    	activity.emotionAdapter=new EmotionPagerAdapter(activity.emotion_views);
		activity.mViewpager.setAdapter(activity.emotionAdapter);
		activity.mViewpager.setOnPageChangeListener(activity);
		activity.initDots();
        break;

    case 10: // '\n'

    	DBHelper.getInstance();
    	String unaddcount=DBHelper.getUnreadCountBySender(activity, activity.getFrom());
    	// Any non-negative count passes, zero included, so the clear broadcast is also sent with
    	// sum "0".
    	if(Integer.parseInt(unaddcount) >=0){
    	Intent intemt=new Intent("com.service.ACTION_SIP_MESSAGE_CLEAR");
    	intemt.putExtra("sender", activity.getFrom());
    	intemt.putExtra("sum", unaddcount);
    	activity.sendBroadcast(intemt);
    	}
    	DBHelper.getInstance();
    	DBHelper.markSenderMessagesRead(activity.getFrom());
    	// voicemsg moves from -1 to 0 only when the sender contains that literal.
    	if(activity.voicemsg==-1&&activity.getFrom().contains("消息中心")){
    		activity.voicemsg=0;
    	}
    	activity.setUnreadMessage();
      break;

    case 17: // '\021'
      if (activity.messageAdapter != null)
        activity.messageAdapter.notifyDataSetChanged();
      break;
    case 18: // '\022' 录音超过最大时间
    	{
    	RecordButton button = activity.bt_record;
    	button.stopWaveDisplay();
    	}
    	activity.bt_record.finishRecord();
    	activity.mSurfaceView.setVisibility(View.GONE);
    	activity.iv_talk_timer.setText("");
    	activity.rl_voice_msg.setVisibility(View.GONE);
    	activity.bottom_line.setVisibility(View.VISIBLE);
    	Toast.makeText(activity, activity.getResources().getString(R.string.max_record_time), Toast.LENGTH_SHORT).show();
    	break;
    }
    // The base dispatch still runs any callback or handleMessage after the cases above.
    super.dispatchMessage(message);
  }
}
