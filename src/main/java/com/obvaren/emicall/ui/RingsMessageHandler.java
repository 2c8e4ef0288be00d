/*
 * Applies every rings-screen update on the Looper thread this Handler was created on, dispatching
 * on msg.what. GetBellTask sends 0, DownloadRecordRingsTask 53 and UploadRecordRingsTask 54. The
 * listeners send 44 for keyboard changes, 50 when a recording finishes and 51. Codes 1, 2 and 3
 * carry string arrays of status plus names or paths, and case 6 schedules 20 half a second later.
 * Cases share state only through activity fields, such as pendingName, pendingPath and fileName,
 * that earlier steps set.
 */
package com.obvaren.emicall.ui;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;

final class RingsMessageHandler extends Handler
{
     /**
      * The handler keeps no state of its own; every case reads and writes fields on this activity.
      */
     final IVRRingsActivity activity;
     
     RingsMessageHandler(IVRRingsActivity initActivity)
    {
         activity=initActivity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void handleMessage(Message msg)
    {
        Logger.info("IVRRingsActivity", "handleMessage " + msg.what);
        switch (msg.what)
        {
            case 0: // IVR_RINGS_GET
            {
                // Index 0 is the fetch status, which may be null, and index 1 is the poll type, as
                // built by GetBellTask.
                String[] getParam = (String[])msg.obj;

                // Closed before any branch, so the spinner ends whatever the status.
                if (activity.loadingDialog6 != null && activity.loadingDialog6.isShowing())
                {
                	activity.loadingDialog6.dismiss();
                }

                // This null-safe check on status "-1" with type "init" only produces a log line;
                // nothing else depends on it.
                if (getParam[0] != null && getParam[0].equals("-1") && getParam[1].equals("init"))
                {
                    Logger.info("IVRRingsActivity", "handleMessage(), msg: IVR_RINGS_GET, mBellParam.applyTime: "
                        + activity.rings.applyTime + ", 获取文件成功...");
                }
                
                // While isRecording is set, the fetch chains into message 4 to play the test file.
                // RingsOkClickListener clears the flag, which ends this chain.
                if (activity.isRecording)
                {
                    Message newMsg = activity.handler.obtainMessage();
                    newMsg.what = 4;
                    activity.handler.sendMessage(newMsg);
                }
            }
                break;
            
            case 4: // IVR_RINGS_PLAY
                // The make animation stops even when nothing is played afterwards.
                activity.stopMakeRingAnim();
                if (activity.isRecording)
                {
                    Logger.info("IVRRingsActivity", "handleMessage(), msg:IVR_RINGS_PLAY, playing test ring... ");
                    // Plays ringsDir plus testFileName, the same file that case 2 requests when a
                    // "get" poll returns "0".
                    activity.play(activity.ringsDir + activity.testFileName);
                }
                break;
            
            case 1: // IVR_RINGS_MAKE
                // Index 0 is the make status, index 1 the name kept as pendingName, and index 2
                // the value passed on to uploadRing.
                String[] makeParam = (String[])msg.obj;

                // A null status aborts: failure toast, playback stopped, dialog closed, and the
                // return skips the rest of the handler.
                if (makeParam[0] == null)
                {
                    Toast.makeText(activity, R.string.make_ivr_failed, Toast.LENGTH_SHORT).show();
                    activity.stopPlayback();
                    if (activity.loadingDialog6 != null && activity.loadingDialog6.isShowing())
                    {
                    	activity.loadingDialog6.dismiss();
                    }
                    return;
                }
                
                activity.pendingName = makeParam[1];
                Logger.info("IVRRingsActivity", "handleMessage(), msg:IVR_RINGS_MAKE" + ", make[1]: " + activity.pendingName);
                // Only status "0" continues to uploadRing; any other non-null status just stores
                // the name and ends the case.
                if (makeParam[0].equals("0"))
                {
                	activity.uploadRing(activity.pendingName, makeParam[2]);
                }
                
                break;
            
            case 2: // IVR_RINGS_POLL
                // Index 0 is the result, index 1 an exec time that is only logged, and index 2 the
                // poll type choosing make, get or apply; any other type does nothing.
                String[] pollParams = (String[])msg.obj;

                Logger.info("IVRRingsActivity", "handleMessage(), msg:IVR_RINGS_POLL, " + "makeResult: "
                    + pollParams[0] + ", execTime: " + pollParams[1] + ", poll type:" + pollParams[2]);

                if (pollParams[2].equals("make"))
                {
                    // For the make and get types, status "99" repeats the upload with pendingName
                    // and the same poll type and leaves the case at once.
                    if (pollParams[0].equals("99"))
                    {
                    	activity.uploadRing(activity.pendingName, pollParams[2]);
                    	break;
                    }

                    if (pollParams[0].equals("0"))
                    {
                    	// Remembers the text and speaker that the test ring was made with.
                    	activity.testText = activity.enterpriseText;
                    	activity.testSpeaker = activity.currentSpeaker;

                        // With an apply pending, the saved ring is applied and the apply timer is
                        // cancelled; otherwise success changes nothing visible.
                        if (activity.applying)
                        {
                        	activity.applySavedRing();
                        	activity.cancelApplyTimer();
                        }
                    }
                    else
                    {
                        // Any other make status closes the dialog, shows the make failure toast
                        // and stops playback.
                        if (activity.loadingDialog6 != null && activity.loadingDialog6.isShowing())
                        {
                        	activity.loadingDialog6.dismiss();
                        }
                        Toast.makeText(activity, R.string.make_ivr_failed, Toast.LENGTH_SHORT).show();
                        activity.stopPlayback();
                    }
                }
                else if (pollParams[2].equals("get"))
                {
                    if (pollParams[0].equals("99"))
                    {
                    	activity.uploadRing(activity.pendingName, pollParams[2]);
                        
                        break;
                    }

                    // On "0" the test file is requested into the rings directory with type "test";
                    // any other status only closes the dialog.
                    if (pollParams[0].equals("0"))
                    {
                    	activity.startRingFileTask(activity.ringsDir + activity.testFileName, "test");
                    }
                    else
                    {
                        if (activity.loadingDialog6 != null && activity.loadingDialog6.isShowing())
                        {
                        	activity.loadingDialog6.dismiss();
                        }
                    }
                }
                else if (pollParams[2].equals("apply"))
                {
                    if (pollParams[0].equals("99"))
                    {
                    	// The apply retry uses pendingPath, set in case 3, rather than
                    	// pendingName.
                    	activity.uploadRing(activity.pendingPath, pollParams[2]);
                    }
                    else if (pollParams[0].equals("0"))
                    {
                    	// On success the typed text and current speaker become the saved values
                    	// and are persisted through preferences under the keys shown, then the
                    	// screen is left.
                    	activity.loadingDialog6.dismiss();
                    	activity.savedText = activity.enterpriseText;
                    	activity.preferences.putString("rings_enterprise", activity.savedText);
                    	activity.selectedSpeaker = activity.currentSpeaker;
                    	activity.preferences.putString("rings_speaker", activity.selectedSpeaker);
                        // An empty text gives the quit message instead of the save message.
                        if (TextUtils.isEmpty(activity.enterpriseText))
                        {
                            Toast.makeText(activity, R.string.enterprise_ivr_quit, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(activity, R.string.enterprise_ivr_save, Toast.LENGTH_SHORT).show();
                        }
                        activity.onBackPressed();
                    }
                    else
                    {
                        
                        if (activity.loadingDialog6 != null && activity.loadingDialog6.isShowing())
                        {
                        	activity.loadingDialog6.dismiss();
                        }
                        // Status "10" gets the limit message formatted with ringLimit; for
                        // example, a limit of 5 fills the text with "5". Any other failure gets
                        // the generic apply failure toast.
                        if (pollParams[0].equals("10"))
                        {
                            Toast.makeText(activity, String.format(activity.getString(R.string.apply_ivr_excceed), activity.ringLimit + ""), Toast.LENGTH_SHORT)
                                .show();
                        }
                        else
                        {
                            Toast.makeText(activity, R.string.apply_ivr_failed, Toast.LENGTH_SHORT).show();
                        }
                        activity.stopPlayback();
                    }
                }
                    
                break;
            
            case 3: // IVR_RINGS_APPLY
                // Index 0 is the apply status and index 1 the path kept in pendingPath for later
                // "apply" polls in case 2.
                String[] applyParams = (String[])msg.obj;
                if (applyParams[0].equals("0"))
                {
                	activity.pendingPath = applyParams[1];
                	activity.uploadRing(activity.pendingPath, "apply");

                    Logger.info("IVRRingsActivity",  "handleMessage(), msg:IVR_RINGS_APPLY, apply:" + applyParams[0] + ", applyExecTime:" + activity.pendingPath);

                }
                else
                {
                    Toast.makeText(activity, activity.getResources().getString(R.string.apply_ivr_failed), Toast.LENGTH_SHORT).show();
                }
            
                break;
            

            case 54: // recorded ring uploaded
            {
            	// An uploaded recording resets both speakers to "xiaoyan" before applying the
            	// saved ring; the upload result in msg.obj is not read.
            	activity.currentSpeaker = "xiaoyan";
            	activity.selectedSpeaker = activity.currentSpeaker;
            	activity.applySavedRing();
                
                break;
            }
            case 6: // ring settings loaded
            {
            	// A null rings object gives the dialog close and error toast, and the break also
            	// skips the follow-up message 20.
            	if (activity.rings == null)
                {
                    if (activity.loadingDialog6 != null && activity.loadingDialog6.isShowing())
                    {
                    	activity.loadingDialog6.dismiss();
                    }
                    Toast.makeText(activity, R.string.get_ivr_error, Toast.LENGTH_SHORT).show();
                    
                    break;
                }

                // canPlay changes only when rootBellStr is non-empty and not the text "null";
                // otherwise it keeps its earlier value.
                if (!TextUtils.isEmpty(activity.rings.rootBellStr) && !activity.rings.rootBellStr.equals("null"))
                {
                    Logger.info("IVRRingsActivity", "mBellParam.rootBellStr:" + activity.rings.rootBellStr);
                    // Any root bell other than "voiceType_record" selects text mode; extraFlag
                    // forces text mode even for a recorded bell.
                    if (!activity.rings.rootBellStr.equals("voiceType_record") || activity.extraFlag)
                    {
                    	activity.canPlay = true;
                    }
                    else
                    {
                    	activity.canPlay = false;
                    }
                }

                // 初始化发音人
                if (TextUtils.isEmpty(activity.rings.rootVioceType))
                {
                	activity.selectedSpeaker = "xiaoyan";
                }
                else
                {
                	activity.selectedSpeaker = activity.rings.rootVioceType;
                }
                activity.currentSpeaker = activity.selectedSpeaker;
                
                // "xiaoyu" highlights the men label and dot; every other speaker highlights the
                // women side.
                if (activity.selectedSpeaker.equals("xiaoyu"))
                {
                	activity.menSpeakerView.setTextColor(activity.getResources().getColor(R.color.rings_blue));
                	activity.womenSpeakerView.setTextColor(activity.getResources().getColor(R.color.rings_gray));
                	activity.menDotView.setVisibility(View.VISIBLE);
                	activity.womenDotView.setVisibility(View.INVISIBLE);
                }
                else
                {
                	activity.menSpeakerView.setTextColor(activity.getResources().getColor(R.color.rings_gray));
                	activity.womenSpeakerView.setTextColor(activity.getResources().getColor(R.color.rings_blue));
                	activity.menDotView.setVisibility(View.INVISIBLE);
                	activity.womenDotView.setVisibility(View.VISIBLE);
                }

               
                    // true shows the text input and test controls; false shows the recorded-ring
                    // controls and points fileName at the saved recording.
                    if (activity.canPlay)
                    {
                    	activity.recordOperateLinear.setVisibility(View.GONE);
                    	activity.ringInput.setVisibility(View.VISIBLE);
                    	activity.testOperateLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                    	
                    	activity.recordOperateLinear.setVisibility(View.VISIBLE);
                    	activity.recordWaveView.setVisibility(View.VISIBLE);
                    	activity.recordWaveView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_record_rings_start_play_icon));
                    	activity.recordTimeView.setVisibility(View.VISIBLE);
                    	activity.recordDeleteButton.setVisibility(View.VISIBLE);
                    	activity.ringInput.setVisibility(View.GONE);
                    	activity.testOperateLayout.setVisibility(View.GONE);
                    	// This is the same path DownloadRecordRingsTask downloads into, which case
                    	// 53 later reads to show the duration.
                    	activity.fileName = activity.recordDir + activity.savedFileName;
                    	activity.startImmediateTask();
                    	
                    }
                

                // The item list and the input text are filled 500 ms later through message 20.
                activity.handler.sendEmptyMessageDelayed(20, 500);

                
                break;
            }
            	
            
            case 20: // fill the ring items
            {
                if (activity.rings != null)
                {
                    // 初始化Switch项目
                    if (!activity.extraFlag)
                    {
                    	// The list is rebuilt from rings only when extraFlag is false, and the
                    	// adapter is then told to redraw.
                    	activity.items = activity.rings.convertIVRList(activity.items);
                    	activity.ringItemAdapter.notifyDataSetChanged();
                    }
                    
                    // 初始化个人彩铃
                    if (TextUtils.isEmpty(activity.rings.enName))
                    {
                    	// Falls back to the app's enterprise name when rings has none. The cursor
                    	// moves to the end only for a non-empty enName.
                    	activity.ringInput.setText(activity.app.getEnterpriseName());
                    }
                    else
                    {
                    	activity.ringInput.setText(activity.rings.enName);
                    }

                    if (!TextUtils.isEmpty(activity.rings.enName))
                    {
                    	activity.ringInput.setSelection(activity.rings.enName.length());
                    }
                }
                
                break;
            }
            
            case 44: // keyboard shown or hidden
            {
                // arg1 from KeyboardVisibilityListener: 1 hides the record controls, 2 shows them,
                // and 0 changes nothing.
                if (msg.arg1 == 1)
                {
                	activity.recordOperateLayout.setVisibility(View.GONE);

                    return;
                }
                
                if (msg.arg1 == 2)
                {
                	activity.recordOperateLayout.setVisibility(View.VISIBLE);

                    return;
                }
                
                break;
            }
            case 51: // NO_PERMISSION
            {
            	Logger.info("IVRRingsActivity", "handler NO_PERMISSION");
            	// Re-enables recording, so the next release in RecordTouchListener2 takes the
            	// normal stop path.
            	activity.allowRecord  = true;
            	break;
            }
            case 52: // maximum record time reached
            {
            	// Ends the recording on the button before telling the user that the time limit was
            	// reached.
            	activity.recordButton.finishRecord();
                Toast.makeText(activity, activity.getResources().getString(R.string.max_record_time), Toast.LENGTH_SHORT).show();
            	break;
            }
            case 50: // STOP_RECORD
            {
            		Logger.info("IVRRingsActivity", "STOP_RECORD");
            		activity.recordEnabled = false;
            		activity.recordButton.clearWaveSurface();
            		String mDuration;
            		// Duration is read only for a non-empty fileName. A result of -1 blanks the
            		// label; otherwise, for example, 12 is shown as 12 followed by a double quote.
            		if(activity.fileName != null && !activity.fileName.equals("")){
            			mDuration = FileUtils.getAudioDuration(activity.fileName)+"";
            			if("-1".equals(mDuration)){
            				activity.recordTimeView.setText("");
            			}else{	
            				activity.recordTimeView.setText(mDuration+"\"");
            			}
            			activity.recordTimeView.setTextColor(Color.parseColor("#9b9b9b"));
            			// The record dialog is cancelled only when a file name exists.
            			activity.recordDialog.cancel();
            		}
            		// The recorded-ring layout is shown even when there is no file name.
            		activity.recordOperateLinear.setVisibility(View.VISIBLE);
                	activity.recordWaveView.setVisibility(View.VISIBLE);
                	activity.recordWaveView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_record_rings_start_play_icon));
                	activity.recordTimeView.setVisibility(View.VISIBLE);
                	activity.recordDeleteButton.setVisibility(View.VISIBLE);
                	activity.ringInput.setVisibility(View.GONE);
                	activity.testOperateLayout.setVisibility(View.GONE);
            	break;
            }
            case 53: // recorded ring downloaded
            {
            	String status = (String)msg.obj;
            	// Only status "-1" leads to showing the duration; any other status, including
            	// null, shows the download failure toast.
            	if(status != null && status.equals("-1")){
	            	if(activity.fileName != null && !activity.fileName.equals("")){
	        				String mDuration = FileUtils.getAudioDuration(activity.fileName)+"";
	            			if("-1".equals(mDuration)){
	            				activity.recordTimeView.setText("");
	            			}else{	
	            				activity.recordTimeView.setText(mDuration+"\"");
	            			}
	            			activity.recordTimeView.setTextColor(Color.parseColor("#9b9b9b"));
            		}
            	}else{
                	Toast.makeText(activity, activity.getResources().getString(R.string.record_rings_download_fail), Toast.LENGTH_SHORT).show();
            	}
            	// The dialog is closed either way, then control falls into default, which only
            	// breaks.
            	if (activity.loadingDialog6 != null && activity.loadingDialog6.isShowing())
                {
                	activity.loadingDialog6.dismiss();
                }
            }
            default:
                break;
        }
    }
}
