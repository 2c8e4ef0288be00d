/*
 * Quintic ease-out curve, (f-1)^5 + 1, which maps 0 to 0, 0.5 to 0.96875 and 1 to 1.
 */
package com.obvaren.emicall.ui;

import android.view.animation.Interpolator;

final class ViewPagerInterpolator implements Interpolator {

    @Override
    public final float getInterpolation(float f) {
        f -= 1.0F;
        return f * (f * (f * f * f)) + 1.0F;
    }

    ViewPagerInterpolator() {
    }
}
