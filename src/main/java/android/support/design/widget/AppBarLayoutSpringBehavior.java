package android.support.design.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * An AppBarLayout behavior that lets a fully expanded app bar be pulled further down: the bar
 * grows by half the over-pull past the header height, and springs back on release. The
 * SpringOffsetCallback hears the pull distance, each change of the bar's offset, and the release.
 */
public class AppBarLayoutSpringBehavior extends AppBarLayout.Behavior {

    /**
     * Length of the spring-back animation, in milliseconds.
     */
    private static final long RECOVER_DURATION = 200L;

    public interface SpringOffsetCallback {
        /** The app bar is pulled offset pixels past its header height. */
        void springCallback(int offset);

        /** The app bar's top offset changed (collapsing or expanding). */
        void onScroll();

        /** The pull was released; the app bar then springs back to its header height. */
        void recover();
    }

    private SpringOffsetCallback mSpringOffsetCallback;
    /**
     * -1 means not known yet; the first stretch then takes the bar's height as the unpulled
     * height.
     */
    private int mHeaderHeight = -1;
    /**
     * Pixels the bar is stretched past mHeaderHeight. It is never negative.
     */
    private int mSpringOffset;
    /**
     * Kept so that a new scroll can cancel a spring-back that is still running.
     */
    private ValueAnimator mRecoverAnimator;

    public AppBarLayoutSpringBehavior() {
    }

    public AppBarLayoutSpringBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpringOffsetCallback(SpringOffsetCallback callback) {
        mSpringOffsetCallback = callback;
    }

    /** The app bar's height when it is not pulled. */
    public void manualSetHeaderHeight(int headerHeight) {
        mHeaderHeight = headerHeight;
    }

    @Override
    public boolean setTopAndBottomOffset(int offset) {
        // The callback hears every call, even when super reports that the offset did not change.
        boolean changed = super.setTopAndBottomOffset(offset);
        if (mSpringOffsetCallback != null) {
            mSpringOffsetCallback.onScroll();
        }
        return changed;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild,
                                       View target, int nestedScrollAxes, int type) {
        // A new scroll stops the spring-back so the animator and the finger do not both set the
        // height. mSpringOffset stays at the value the animation had reached.
        if (mRecoverAnimator != null && mRecoverAnimator.isRunning()) {
            mRecoverAnimator.cancel();
        }
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                                  int dx, int dy, int[] consumed, int type) {
        // Scrolling up while pulled shrinks the pull first.
        if (dy > 0 && mSpringOffset > 0) {
            // The pull grows by half the finger distance, so undoing it takes twice the offset.
            // With offset 30 and dy 100, shrink is 60, the offset drops to 0 and 40 px stay
            // unconsumed. With dy 7, the offset drops to 27 because 7 / 2 rounds down.
            int shrink = Math.min(dy, mSpringOffset * 2);
            setSpringOffset(child, mSpringOffset - shrink / 2);
            // The whole shrink counts as consumed, so the content does not scroll while the bar
            // shrinks.
            consumed[1] = shrink;
            // Skipping super keeps the bar from also collapsing in the same step.
            return;
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // A downward pull that nothing consumed, with the bar fully expanded, stretches the bar.
        if (dyUnconsumed < 0 && type == ViewCompat.TYPE_TOUCH && getTopAndBottomOffset() == 0) {
            // dyUnconsumed is negative here, so subtracting half of it grows the pull: -40 adds
            // 20.
            setSpringOffset(child, mSpringOffset - dyUnconsumed / 2);
            return;
        }
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
        // Only the end of a touch scroll springs back. The end of a fling leaves the bar as it is.
        if (type == ViewCompat.TYPE_TOUCH) {
            recover(abl);
        }
    }

    private void setSpringOffset(AppBarLayout child, int offset) {
        // The height is latched before lp.height is first changed, so it is the unpulled height
        // unless manualSetHeaderHeight set one.
        if (mHeaderHeight < 0) {
            mHeaderHeight = child.getHeight();
        }
        // Negative offsets clamp to 0, which puts the bar back at mHeaderHeight.
        mSpringOffset = Math.max(0, offset);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // The bar is stretched through its layout height, so every change lays the bar out again.
        lp.height = mHeaderHeight + mSpringOffset;
        child.setLayoutParams(lp);
        if (mSpringOffsetCallback != null) {
            mSpringOffsetCallback.springCallback(mSpringOffset);
        }
    }

    private void recover(final AppBarLayout child) {
        // An unpulled bar neither animates nor tells the callback about a recover.
        if (mSpringOffset <= 0) {
            return;
        }
        if (mSpringOffsetCallback != null) {
            mSpringOffsetCallback.recover();
        }
        // Each frame goes through setSpringOffset, so springCallback hears every value down to 0.
        mRecoverAnimator = ValueAnimator.ofInt(mSpringOffset, 0);
        mRecoverAnimator.setDuration(RECOVER_DURATION);
        mRecoverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSpringOffset(child, (Integer) animation.getAnimatedValue());
            }
        });
        mRecoverAnimator.start();
    }
}
