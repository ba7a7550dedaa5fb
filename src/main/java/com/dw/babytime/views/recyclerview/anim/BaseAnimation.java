/*
 * Contract for supplying the animators to play on one view.
 */
package com.dw.babytime.views.recyclerview.anim;

import android.animation.Animator;
import android.view.View;

public interface BaseAnimation {
    Animator[] getAnimators(View view);
}
