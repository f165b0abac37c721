package com.hg.gunsandglory.graphics;

import android.view.animation.Interpolator;

/**
 * Eases out along a quarter sine wave: fast at the start, slow at the end.
 */
public class SinInterpolator implements Interpolator {

    public SinInterpolator() {
    }

    @Override
    public float getInterpolation(float input) {
        // sin(input * pi / 2): 0 gives 0, 0.5 about 0.71, 1 gives 1.
        return (float) Math.sin(input * Math.PI / 2);
    }
}
