/*
 * Drives the press-and-hold record button from raw touch events. Pressing shows the wave surface
 * on top and attaches it to the button, and moving switches to the pressed background. Lifting or
 * cancelling restores the idle background, detaches the wave and may call onRecord(false). Lifting
 * while allowRecord is false skips that stop and posts message 51 instead.
 */
package com.obvaren.emicall.ui;

import android.graphics.PixelFormat;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

final class RecordTouchListener2  implements View.OnTouchListener {
	 
	final IVRRingsActivity activity;
	
	RecordTouchListener2(IVRRingsActivity activityRef)	
	{
		activity=activityRef;
	}
	
	@Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        // Stored for every action before any branch, so the activity always holds the latest touch
        // point.
        activity.xPosition = event.getX();
        activity.yPosition = event.getY();
        Logger.info("IVRRingsActivity", "event.getAction():" + event.getAction() );
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
        	activity.waveSurfaceView.setVisibility(View.VISIBLE);
        	// Drawn above the window with a transparent pixel format, so the wave surface can show
        	// over the other views.
        	activity.waveSurfaceView.setZOrderOnTop(true);
        	activity.waveSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        	activity.recordButton.setWaveSurface(activity.waveSurfaceView);
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
        	activity.recordButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_record_ringspress_after));
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
        	if(activity.allowRecord){
	            Logger.info("IVRRingsActivity", "MotionEvent.ACTION_UP buttonUP");
	            activity.recordButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_record_ringspress_before));
            
	          
	            activity.recordButton.clearWaveSurface();
            
	            // Release calls onRecord(false) only while recordToggle is false, then flips it to
	            // true, so a repeated release does not call it again.
	            if (activity.recordToggle == false)
	            {
	                Logger.info("IVRRingsActivity", "mStartRecording:" + activity.recordToggle);
	                activity.onRecord(activity.recordToggle);
	                activity.recordToggle = !activity.recordToggle;
	            }
	            activity.recordEnabled = false;
	            activity.recordTipsView.setText(activity.getResources().getString(R.string.record_rings_tips));
           
        	}else{
        		 // Without permission the button and tip are reset and message 51 is posted; the
        		 // handler then sets allowRecord, so the next release takes the normal path.
        		 activity.recordButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_record_ringspress_before));
                 activity.recordTipsView.setText(activity.getResources().getString(R.string.record_rings_tips));
	            Logger.info("IVRRingsActivity", "MotionEvent.ACTION_UP buttonUP false");
	            // NO_PERMISSION
        		Message msg = activity.handler.obtainMessage(51);
                activity.handler.sendMessage(msg);
        	}
        }
        	
        else if (event.getAction() == MotionEvent.ACTION_CANCEL)
        {
        	Logger.info("IVRRingsActivity", "ACTION_CANCEL");
            activity.recordButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_record_ringspress_before));
            
            activity.recordButton.clearWaveSurface();

            // Cancel applies the same stop rule as a release, but it ignores allowRecord and
            // leaves the tip text unchanged.
            if (activity.recordToggle == false)
            {
                Logger.info("IVRRingsActivity", "mStartRecording:" + activity.recordToggle);
                activity.onRecord(activity.recordToggle);
                activity.recordToggle = !activity.recordToggle;
                
            }
            activity.recordEnabled = false;
        }
        else if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
        {
        	Logger.info("IVRRingsActivity", "action_outSide");
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling, including
        // long-click detection, still runs.
        return false;
    }
	

}
