/*
 * Drives a fast-scroll slider laid over a grid. The slider's top margin tracks the grid's scroll
 * offset, and dragging the slider reports a matching offset back through SliderCallBack.sliding.
 * The owner must call setGridViewHeight and setMaxGridScrollY before use, because both map between
 * the margin range (grid height minus slider height) and the scroll range. The slider shows only
 * when the maximum scroll is at least 2000. showSlider slides it in from the right, and
 * postHideSlider schedules a slide-out 1200 ms later on the application handler, which does
 * nothing if a touch or fling is still under way. During a touch, a value animator widens the
 * title beside the thumb and narrows it again on release; the view animations and the animators
 * all report to this one object, which tells them apart by identity.
 */
package com.dw.babytime.mediapicker;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.util.BTViewUtils;

public class MediaPickerSlider implements Animator.AnimatorListener,
                                                ValueAnimator.AnimatorUpdateListener,
                                                View.OnTouchListener, Animation.AnimationListener {
    private View mSliderView;
    private TextView mTitleView;
    private Animation mShowAnimation;
    private Animation mHideAnimation;
    private ValueAnimator mShowWidthAnimator;
    private ValueAnimator mHideWidthAnimator;
    /**
     * Slider height in pixels from resources; it is subtracted from the grid height to give the
     * margin range.
     */
    private int mSliderHeight;
    private int mTouchSlop;
    private int mTitleWidth;
    /**
     * Largest scroll offset of the grid; it is the divisor when mapping scroll to margin and the
     * multiplier when mapping back.
     */
    private int mMaxGridScrollY;
    /**
     * Largest top margin the slider may take, set by setGridViewHeight; every margin is clamped to
     * 0..this value.
     */
    private int mGridScrollRange;
    private SliderCallBack mCallBack;
    /**
     * Posted by postHideSlider. If a touch or fling is still going on when it fires, it returns
     * without hiding and without posting itself again, so a later postHideSlider call is needed to
     * hide the slider.
     */
    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (isTouching()) {
                return;
            }
            if (isFlinging()) {
                return;
            }

            hideSliderAnimated();
        }
    };
    private boolean mTouching = false;
    /**
     * Y of the ACTION_DOWN event in the slider's own coordinates; each move is measured from it,
     * and it is reset to 0 on release.
     */
    private float mTouchDownY;

    public MediaPickerSlider(View sliderView) {
        mSliderView = sliderView;
        mTitleView = (TextView) sliderView.findViewById(R.id.slider_title_tv);

        Context context = mSliderView.getContext();
        Resources res = context.getResources();
        mSliderHeight = res.getDimensionPixelSize(R.dimen.media_picker_slider_height);
        mTitleWidth = res.getDimensionPixelSize(R.dimen.media_picker_slider_title_width);
        // Starts gone; showSlider makes it visible only once the grid is scrollable enough.
        BTViewUtils.setViewGone(sliderView);
        // The slider consumes all of its own touches, since onTouch always returns true.
        sliderView.setOnTouchListener(this);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * The slider appears only for grids whose max scroll offset is 2000 or more, so short grids
     * never show it.
     */
    private boolean isGridScrollable() {
        return mMaxGridScrollY >= 2 * 1000;
    }

    public void setMaxGridScrollY(int maxScrollY) {
        mMaxGridScrollY = maxScrollY;
    }

    public void setGridViewHeight(int height) {
        // For example, a grid height of 1000 and a slider height of 200 give a range of 800, which
        // keeps the slider's bottom inside the grid.
        mGridScrollRange = height - mSliderHeight;
    }

    public void setCallBack(SliderCallBack callBack) {
        mCallBack = callBack;
    }

    public void recoverSlider() {
        if(mSliderView == null){
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSliderView.getLayoutParams();
        if (params != null) {
            params.topMargin = 0;
            mSliderView.setLayoutParams(params);
        }
        BTViewUtils.setViewGone(mSliderView);
    }

    private void notifySliding(int range) {
        if (mCallBack != null) {
            mCallBack.sliding(range);
        }
    }

    public void showSlider() {
        // The first call shows the slider; later calls while it is visible only cancel a pending
        // hide, which keeps it on screen while the grid keeps scrolling.
        if (isGridScrollable() && !isSliderVisible()) {
            Animation anim = getShowAnimation();
            BTViewUtils.setViewVisible(mSliderView);
            // Cancel and clear first so that a show already in progress restarts from the
            // offscreen position.
            anim.cancel();
            mSliderView.clearAnimation();
            mSliderView.startAnimation(anim);
        } else if (isSliderVisible()) {
            cancelHide();
        }
    }

    private void hideSliderAnimated() {
        if (isSliderVisible()) {
            Animation anim = getHideAnimation();
            anim.cancel();
            mSliderView.clearAnimation();
            mSliderView.startAnimation(anim);
        }
    }

    /**
     * Removes any earlier pending hide first, so repeated calls restart the 1200 ms delay instead
     * of queuing several hides.
     */
    public void postHideSlider() {
        cancelHide();
        MyApplication.mHandler.postDelayed(mHideRunnable, 1200);
    }

    private void cancelHide() {
        MyApplication.mHandler.removeCallbacks(mHideRunnable);
        if (null != mHideAnimation) {
            mHideAnimation.cancel();
        }
    }

    private boolean isTouching() {
        // True if this slider is being touched or the callback says the grid is being touched.
        if (!mTouching && (mCallBack == null || !mCallBack.touching())) {
            return false;
        }
        return true;
    }

    private boolean isFlinging() {
        return null != mCallBack && mCallBack.fling();
    }

    public void updateSliderWithScrollY(int scrollY) {
        if (isGridScrollable() && isSliderVisible()) {
            // Maps scroll offset to margin linearly: with range 800, max 4000 and scrollY 1000,
            // top is 200. Overscroll outside 0..max is clamped.
            int top = mGridScrollRange * scrollY / mMaxGridScrollY;
            if (top < 0) {
                top = 0;
            }
            if (top > mGridScrollRange) {
                top = mGridScrollRange;
            }

            // The margin is applied later through the view's message queue, where ScrollRunnable
            // sets it.
            mSliderView.post(new ScrollRunnable(top));
        }
    }

    public void updateTitle(String t) {
        // Null or empty titles are ignored, so the last non-empty title stays shown.
        if (TextUtils.isEmpty(t)) {
            return;
        }

        if (mTitleView != null && !TextUtils.equals(t, mTitleView.getText())) {
            mTitleView.setText(t);
        }
    }

    private void setTitleVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(mTitleView);
        } else {
            BTViewUtils.setViewGone(mTitleView);
        }
    }

    private boolean isSliderVisible() {
        return mSliderView != null
                && mSliderView.getVisibility() == View.VISIBLE;
    }

    private boolean isTitleVisible() {
        return mTitleView != null
                && mTitleView.getVisibility() == View.VISIBLE;
    }

    private boolean isTitleEmpty() {
        return mTitleView != null
                && TextUtils.isEmpty(mTitleView.getText());
    }

    private Animation getShowAnimation() {
        if (null == mShowAnimation) {
            // Slides in from one full slider width to the right (x goes from 1.0 to 0 of its own
            // width) over 200 ms, with no vertical movement.
            mShowAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f
            );
            mShowAnimation.setDuration(200);
        }

        return mShowAnimation;
    }

    private Animation getHideAnimation() {
        if (null == mHideAnimation) {
            // Reverse of the show animation. Only this one has a listener, and its onAnimationEnd
            // makes the slider gone.
            mHideAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f
            );
            mHideAnimation.setAnimationListener(this);
            mHideAnimation.setDuration(200);
        }

        return mHideAnimation;
    }

    private Animator getShowWidthAnimator() {
        if (null == mShowWidthAnimator) {
            // Built once and reused. Update frames change the title width through
            // onAnimationUpdate, and start, cancel and end toggle title visibility.
            mShowWidthAnimator = ValueAnimator.ofInt(mTitleWidth);
            mShowWidthAnimator.addUpdateListener(this);
            mShowWidthAnimator.addListener(this);
            mShowWidthAnimator.setDuration(100);
        }
        return mShowWidthAnimator;
    }

    private Animator getHideWidthAnimator() {
        if (null == mHideWidthAnimator) {
            // The negative target makes each update frame narrow the title.
            mHideWidthAnimator = ValueAnimator.ofInt(-mTitleWidth);
            mHideWidthAnimator.addUpdateListener(this);
            mHideWidthAnimator.addListener(this);
            mHideWidthAnimator.setDuration(100);
        }
        return mHideWidthAnimator;
    }


    private void showTitle() {
        // Opens only a title that is hidden and has text.
        if (!isTitleVisible() && !isTitleEmpty()) {
            Animator anim = getShowWidthAnimator();
            // Cancelling before start restarts the animator if it is already running.
            anim.cancel();
            anim.start();
        }
    }

    private void hideTitle() {
        if (isTitleVisible()) {
            Animator anim = getHideWidthAnimator();
            anim.cancel();
            anim.start();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The title becomes visible as soon as widening begins, so the growing width can be seen.
        if (mShowWidthAnimator == animation) {
            setTitleVisible(true);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The title is made gone once narrowing finishes.
        if (animation == mHideWidthAnimator) {
            setTitleVisible(false);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancelling either animator still leaves the title in that animator's end state.
        if (animation == mHideWidthAnimator) {
            setTitleVisible(false);
        } else if (mShowWidthAnimator == animation) {
            setTitleVisible(true);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        if (animator == mHideWidthAnimator) {
            // If a touch or fling begins while the title is closing, the close is cancelled;
            // onAnimationCancel then hides the title at once.
            if (isTouching() || isFlinging()) {
                animator.cancel();
                return;
            }
        }

        // The animated value is added to the present width rather than assigned, then clamped to
        // 0..mTitleWidth. So the show animator can only grow the width and the hide animator can
        // only shrink it.
        int delta = (Integer) animator.getAnimatedValue();
        if (null != mTitleView) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                    mTitleView.getLayoutParams();
            if (null != lp) {
                lp.width += delta;
                if (lp.width < 0) lp.width = 0;
                if (lp.width > mTitleWidth) lp.width = mTitleWidth;
                mTitleView.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the end of the hide animation hides the view; the show animation has no listener.
        if (mHideAnimation == animation) {
            BTViewUtils.setViewGone(mSliderView);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Down marks the touch, stops any pending or running hide and opens the title.
                mTouching = true;
                mTouchDownY = y;
                cancelHide();
                showTitle();
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset is taken from the down point, scaled by 0.6 and added to the current
                // top margin. Moves within touch slop are ignored.
                float deltaY = y - mTouchDownY;
                float distance = Math.abs(deltaY);
                if (distance > mTouchSlop) {
                    deltaY = deltaY * 0.6f;
                    scrollSlider((int) deltaY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Release closes the title and schedules the slide-out 1200 ms later.
                mTouching = false;
                hideTitle();
                postHideSlider();
                mTouchDownY = 0;
                break;
        }

        return true;
    }

    private void scrollSlider(int deltaY) {
        if (mSliderView != null && isSliderVisible()) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSliderView.getLayoutParams();
            if (params != null) {
                // The new margin is clamped to 0..mGridScrollRange before it is converted.
                int margin = params.topMargin + deltaY;
                if (margin < 0) {
                    margin = 0;
                }
                if (margin > mGridScrollRange) {
                    margin = mGridScrollRange;
                }
                // Inverse of updateSliderWithScrollY: margin 200 with max 4000 and range 800
                // reports 1000. The offset is sent before the margin is applied.
                notifySliding(margin * mMaxGridScrollY / mGridScrollRange);
                params.topMargin = margin;
                mSliderView.setLayoutParams(params);
            }
        }
    }

    /**
     * Implemented by the grid's owner. touching and fling block the delayed hide, and sliding
     * receives the scroll offset that a drag maps to.
     */
    public interface SliderCallBack {
        boolean touching();

        boolean fling();

        void sliding(int range);
    }

    /**
     * Holds one margin computed by updateSliderWithScrollY, to be applied later on the view's
     * thread.
     */
    class ScrollRunnable implements Runnable {
        int topMargin;

        ScrollRunnable(int margin) {
            topMargin = margin;
        }

        @Override
        public void run() {
            if(mSliderView == null){
                return;
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSliderView.getLayoutParams();
            if (params != null) {
                params.topMargin = topMargin;
                mSliderView.setLayoutParams(params);
            }
        }
    }
}
