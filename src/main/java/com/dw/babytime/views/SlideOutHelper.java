package com.dw.babytime.views;

import android.animation.Animator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Swipe-back and slide-out helpers.
 * <p>
 * addSlideHelper lets the user close a screen by swiping right from its left edge.
 * touchX/touchY hold the on-screen centre of the thumbnail a large view was opened from (set by
 * the thumbnail views, -1 when none); animSlideOut shrinks a dragged view onto that point.
 */
public class SlideOutHelper {

    public static float touchX = -1f;
    public static float touchY = -1f;

    /**
     * Width of the left-edge band that starts a swipe. At density 3 it is 60 px.
     */
    private static final int EDGE_DP = 20;

    /**
     * Wraps the activity's window callback: a drag that starts at the screen's left edge and goes
     * right moves the screen's content along (the touch is cancelled for the views below) and,
     * past a third of the width, finishes the activity; otherwise the content springs back. Other
     * touches pass through unchanged.
     */
    public static void addSlideHelper(final Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        final Window window = activity.getWindow();
        final Window.Callback original = window.getCallback();
        // A callback that is already a proxy is left alone, so calling this twice never wraps it
        // twice.
        if (original == null || Proxy.isProxyClass(original.getClass())) {
            return;
        }
        final int edge = (int) (EDGE_DP * activity.getResources().getDisplayMetrics().density);
        final int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        InvocationHandler handler = new InvocationHandler() {
            private float downX;
            private float downY;
            private boolean fromEdge;
            private boolean sliding;

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Only a dispatchTouchEvent carrying one MotionEvent is examined. Every other
                // callback method goes straight to the original callback.
                if ("dispatchTouchEvent".equals(method.getName()) && args != null && args.length == 1
                        && args[0] instanceof MotionEvent && onTouch((MotionEvent) args[0])) {
                    return true;
                }
                try {
                    return method.invoke(original, args);
                } catch (InvocationTargetException e) {
                    // Rethrows the callback's own exception rather than the reflection wrapper.
                    throw e.getCause();
                }
            }

            private boolean onTouch(MotionEvent event) {
                View content = activity.findViewById(android.R.id.content);
                if (content == null) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // A down is always passed through, so the views below get the gesture
                        // until a slide takes it over.
                        fromEdge = downX < edge;
                        sliding = false;
                        return false;
                    case MotionEvent.ACTION_MOVE: {
                        float dx = event.getRawX() - downX;
                        // A slide starts at most once per gesture. It needs a start inside the
                        // edge band, a move past the slop, and more horizontal than vertical
                        // travel.
                        if (!sliding && fromEdge && dx > slop && dx > Math.abs(event.getRawY() - downY)) {
                            sliding = true;
                            // A cancel copy goes to the original callback so the views that got
                            // the down drop their gesture. The copy was obtained here, so it is
                            // recycled here.
                            MotionEvent cancel = MotionEvent.obtain(event);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            original.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        }
                        if (sliding) {
                            // Moving back left is clamped at 0, so the content never shifts left
                            // of its place.
                            content.setTranslationX(Math.max(0, dx));
                        }
                        return sliding;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        if (!sliding) {
                            return false;
                        }
                        sliding = false;
                        float dx = event.getRawX() - downX;
                        // Closes past a third of the width, which is 360 px on a 1080 px screen.
                        if (dx > content.getWidth() / 3f) {
                            content.animate().translationX(content.getWidth()).setDuration(150)
                                    .withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.finish();
                                            // With no transition the content, already slid off,
                                            // does not get a second exit animation.
                                            activity.overridePendingTransition(0, 0);
                                        }
                                    }).start();
                        } else {
                            content.animate().translationX(0).setDuration(150).start();
                        }
                        return true;
                    }
                    default:
                        // While sliding, other actions such as extra pointers are swallowed too.
                        return sliding;
                }
            }
        };
        Window.Callback proxy = (Window.Callback) Proxy.newProxyInstance(
                Window.Callback.class.getClassLoader(), new Class<?>[]{Window.Callback.class}, handler);
        window.setCallback(proxy);
    }

    /**
     * Shrinks the view onto (touchX, touchY) and fades it out; the listener gets the end.
     */
    public static void animSlideOut(View view, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The visual centre, with the current scale taken into account. With the default centre
        // pivot, scaling keeps that centre in place, so the translation lands it on the thumbnail
        // point.
        float centerX = location[0] + view.getWidth() * view.getScaleX() / 2f;
        float centerY = location[1] + view.getHeight() * view.getScaleY() / 2f;
        float toScale = 0.1f;
        view.animate()
                .translationXBy(touchX - centerX)
                .translationYBy(touchY - centerY)
                .scaleX(toScale)
                .scaleY(toScale)
                .alpha(0f)
                .setDuration(250)
                .setListener(listener)
                .start();
    }
}
