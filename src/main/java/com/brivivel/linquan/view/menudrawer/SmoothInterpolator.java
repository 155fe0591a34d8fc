/*
 * Eases out as 1-(1-t)^5, so t=0.5 already gives 0.96875.
 */
package com.brivivel.linquan.view.menudrawer;

import android.view.animation.Interpolator;

class SmoothInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * t * t * t + 1.0f;
    }
}
