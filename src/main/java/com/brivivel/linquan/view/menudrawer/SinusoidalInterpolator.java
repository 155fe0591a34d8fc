/*
 * Eases progress along half a sine wave, so 0, 0.5 and 1 map to themselves.
 */
package com.brivivel.linquan.view.menudrawer;

import android.view.animation.Interpolator;

class SinusoidalInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        return (float)(0.5f * (1.0f + Math.sin(Math.PI * t - Math.PI / 2f)));
    }
}
