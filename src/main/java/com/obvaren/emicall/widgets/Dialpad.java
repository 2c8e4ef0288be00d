/*
 * Builds a 4x3 grid of Buttons in code; the key at index row*3+col takes its label, key code and
 * DTMF tone from the same index of three parallel arrays. Each click goes through press, which
 * forwards to the single DialpadListener only while the pad is not released. release and resume
 * switch that flag, and the listener can be replaced or cleared at any time.
 */
package com.obvaren.emicall.widgets;

import android.content.Context;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The twelve-key dial pad (1-9, *, 0, #). A key press reports its key code (KeyEvent.KEYCODE_0
 * to _9, _STAR, _POUND) and the DTMF tone to play; a long press on 0 gives "+". While released
 * (the screen is paused or the call ended) presses are not reported.
 */
public class Dialpad extends LinearLayout {

    public interface DialpadListener {
        void onTrigger(int keyCode, int dialTone);
    }

    /**
     * Row-major order: index 9 is "*", 10 is "0" and 11 is "#"; LABELS, KEY_CODES and TONES must
     * stay aligned index by index.
     */
    static final String[] LABELS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    static final int[] KEY_CODES = {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
            KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
            KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_0,
            KeyEvent.KEYCODE_POUND};
    /**
     * The star key plays TONE_DTMF_S and the pound key TONE_DTMF_P.
     */
    static final int[] TONES = {ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2,
            ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5,
            ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8,
            ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_0,
            ToneGenerator.TONE_DTMF_P};

    private DialpadListener listener;
    /**
     * Starts false, so a new pad reports presses until release is called.
     */
    private boolean released = false;

    public Dialpad(Context context) {
        super(context);
        init(context);
    }

    public Dialpad(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (int col = 0; col < 3; col++) {
                // Example: row 3, column 1 gives index 10, the "0" key with KEYCODE_0 and
                // TONE_DTMF_0.
                final int index = row * 3 + col;
                Button key = new Button(context);
                key.setText(LABELS[index]);
                key.setGravity(Gravity.CENTER);
                key.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        press(KEY_CODES[index], TONES[index]);
                    }
                });
                // Only the 0 key gets a long-press handler.
                if (KEY_CODES[index] == KeyEvent.KEYCODE_0) {
                    key.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            press(KeyEvent.KEYCODE_PLUS, ToneGenerator.TONE_DTMF_0);
                            // Returning true consumes the long press, so the plain click for 0
                            // does not also fire.
                            return true;
                        }
                    });
                }
                // A zero width with weight 1 splits each row into three equal columns.
                line.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    void press(int keyCode, int tone) {
        // Presses made while no listener is set are dropped.
        if (!released && listener != null) {
            listener.onTrigger(keyCode, tone);
        }
    }

    public void setOnDialKeyListener(DialpadListener listener) {
        this.listener = listener;
    }

    /** Stops reporting presses. */
    public void release() {
        released = true;
    }

    /** Reports presses again. */
    public void resume() {
        released = false;
    }
}
