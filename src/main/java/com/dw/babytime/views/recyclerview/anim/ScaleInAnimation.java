/*
 * Builds two ObjectAnimators that grow a view's scaleX and scaleY from a start factor up to full
 * size.
 */
package com.dw.babytime.views.recyclerview.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class ScaleInAnimation implements BaseAnimation {
    private final float scale;

    public ScaleInAnimation() {
        // By default a view grows from half size, 0.5, to 1.
        this(0.5f);
    }

    public ScaleInAnimation(float scale) {
        this.scale = scale;
    }

    @Override public Animator[] getAnimators(View view) {
        // No duration or interpolator is set here, so the animators keep their defaults unless the
        // caller changes them.
        return new ObjectAnimator[] {
            ObjectAnimator.ofFloat(view, "scaleX", scale, 1f),
            ObjectAnimator.ofFloat(view, "scaleY", scale, 1f)
        };
    }
}
