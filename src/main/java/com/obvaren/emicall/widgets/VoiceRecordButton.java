package com.obvaren.emicall.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The record button of the ring and IVR screens: RecordButton's recording under the names those
 * screens use. Stopping delivers the file (recordings under a second are dropped) to the
 * listener; the wave display is stopped separately.
 */
public class VoiceRecordButton extends RecordButton {

    public interface OnFinishedRecordListener extends RecordFinishListener {
    }

    public VoiceRecordButton(Context context) {
        super(context);
    }

    public VoiceRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceRecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns whatever startRecord() reports.
     */
    public boolean startRecording() {
        return startRecord();
    }

    /** Ends the recording and hands the file to the listener. */
    public void stopRecording() {
        finishRecord();
    }

    /** The longest recording was reached: it ends as if stopped. */
    public void onRecordTimeout() {
        finishRecord();
    }

    /** Stops the wave display. */
    public void stopRecord() {
        stopWaveDisplay();
    }

    public void stopWave() {
        stopWaveDisplay();
    }

    /** Stops the wave display and blanks the surface it drew on. */
    public void clearWaveSurface() {
        SurfaceView surface = waveSurface;
        stopWaveDisplay();
        // Drawing needs a valid surface. lockCanvas() can still return null, and each locked
        // canvas has to be posted back.
        if (surface != null && surface.getHolder().getSurface().isValid()) {
            Canvas canvas = surface.getHolder().lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);
                surface.getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }
}
