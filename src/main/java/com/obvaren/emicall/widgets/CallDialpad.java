package com.obvaren.emicall.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The in-call dial pad: the twelve keys of Dialpad, each press sent as a DTMF key.
 */
public class CallDialpad extends Dialpad {

    public interface OnDialKeyListener {
        void onDialKey(int keyCode, int toneId);
    }

    public CallDialpad(Context context) {
        super(context);
    }

    public CallDialpad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDialKeyListener(final OnDialKeyListener listener) {
        // A null listener clears the pad's listener, so presses go nowhere.
        setOnDialKeyListener(listener == null ? null : new DialpadListener() {
            @Override
            public void onTrigger(int keyCode, int dialTone) {
                // dialTone is one of the DTMF tone constants of Dialpad.
                listener.onDialKey(keyCode, dialTone);
            }
        });
    }
}
