package com.obvaren.emicall.date;

import android.os.Handler;
import android.os.Message;

/**
 * A DELEGATE to handler the message
 */
final class ScrollHandler extends Handler {
    final WheelView wheelView;

    ScrollHandler(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final void handleMessage(Message msg) {
        wheelView.scroller.computeScrollOffset();
        int currPos = wheelView.scroller.getCurrY();
        // The scroll is applied as the difference from the last position, and lastScrollY then
        // advances to the current one.
        int delta = wheelView.lastScrollY - currPos;
        wheelView.lastScrollY = currPos;
        if (delta != 0) {//delta Position Change
            wheelView.doScroll(delta);
        }

        // scrolling is not finished when it comes to final Y
        // so, finish it manually
        if (Math.abs(currPos - wheelView.scroller.getFinalY()) <= 0) {
            currPos = wheelView.scroller.getFinalY();
            wheelView.scroller.forceFinished(true);
        }
        // While running, the same message is reposted. Once finished, what 0 justifies the wheel
        // and any other value finishes scrolling.
        if (!wheelView.scroller.isFinished()) {
            wheelView.animationHandler.sendEmptyMessage(msg.what);
        } else if (msg.what == 0) { //notify when STOP rolling
            wheelView.justify();
        } else {
            wheelView.finishScrolling();
        }
    }
}
