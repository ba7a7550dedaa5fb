/*
 * Helpers for views: click throttling, text and view measurement, touch hit tests, touch-consuming
 * listeners and visibility setters. Throttling wraps a listener in a java.lang.reflect.Proxy whose
 * handler remembers the last accepted click time and drops onClick calls that come too soon. The
 * measuring methods build or take a TextView, measure it with an AT_MOST width and an UNSPECIFIED
 * height, and read the measured size. The hit tests compare a point with the view's window
 * location plus its measured size, and exclude the edges.
 */
package com.dw.core.utils;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Size;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ViewUtils {

    //--创建一个时间间隔内只能点击一次的事件代理制造器

    /**
     * 创建onClick代理
     *
     * @param onClickListener 原始onClick
     * @return 时间内防止多次执行的代理onClick
     */
    public static OnClickListener createInternalClickListener(OnClickListener onClickListener) {
        // The default interval is 800 ms.
        return createInternalClickListener(onClickListener, 800);
    }

    /**
     * 创建onClick代理
     *
     * @param onClickListener  原始onClick
     * @param internalDuration 防多次执行的时间间隔
     * @return 时间内防止多次执行的代理onClick
     */
    public static OnClickListener createInternalClickListener(OnClickListener onClickListener, long internalDuration) {
        // Each call creates its own handler, so every proxy keeps its own last-click time. The
        // proxy uses the listener's class loader and implements only OnClickListener.
        final ThrottledClickHandler handler = new ThrottledClickHandler(onClickListener, internalDuration);
        // The proxy implements OnClickListener, whether the listener declares it or inherits it.
        return (OnClickListener) Proxy.newProxyInstance(onClickListener.getClass().getClassLoader(),
                new Class<?>[]{OnClickListener.class}, handler);
    }

    /**
     * Handler 制造器
     */
    static class ThrottledClickHandler implements InvocationHandler {

        /**
         * Shared by all handlers and resolved once, by the first constructor that finds it empty.
         * It is read from an anonymous OnClickListener whose only declared method is onClick, with
         * "onClick" as the fallback.
         */
        private static String clickMethodName = null;

        // OnClickListener
        private Object target;

        // 点击的上一次时间戳
        private long lastClickTime = 0;

        // 可以点击的时间间隔(毫秒）
        private long intervalMillis = 800;

        /**
         * The target is kept as an Object, and every proxied call, including equals, hashCode and
         * toString, is forwarded to it by reflection.
         */
        public ThrottledClickHandler(Object target, long intervalMillis) {
            this.target = target;
            this.intervalMillis = intervalMillis;
            if (TextUtils.isEmpty(clickMethodName)) {
                // OnClickListener中只有一个onClick方法
                OnClickListener onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                };
                Method[] methods = onClickListener.getClass().getDeclaredMethods();
                if (methods == null || methods.length == 0) {
                    clickMethodName = "onClick";
                } else {
                    Method method = methods[0];
                    clickMethodName = method.getName();
                }
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Only the click method is throttled; every other method goes straight to the target.
            if (method.getName().equals(clickMethodName)) {
                // 获取当前系统开机到现在的毫秒数
                long currentTime = SystemClock.elapsedRealtime();

                // 小于最低设置的允许间隔时间不执行
                if (currentTime - lastClickTime < intervalMillis) {
                    // Example with an 800 ms interval: a click is accepted at 10,000 ms. A click
                    // at 10,500 ms is dropped, and lastClickTime stays at 10,000, so the next
                    // click is accepted at 10,800 ms or later.
                    return null;
                }

                // The time is recorded before the call, so a click whose listener throws still
                // starts a new interval.
                lastClickTime = currentTime;
                return method.invoke(target, args);
            } else {
                return method.invoke(target, args);
            }
        }
    }

    /**
     * 根据文字和宽度计算该TextView的实际高度
     *
     * @param text     文字内容
     * @param textSize 文字大小
     * @param maxWidth 文字的限制宽度
     * @return 真实的高度
     */
    public static int measureTextViewHeight(Context context, CharSequence text, float textSize, int maxWidth) {
        // text must be non-null, because toString is called on it.
        return measureTextViewHeight(context, text.toString(), textSize, maxWidth);
    }

    /**
     * 根据文字和宽度计算该TextView的实际高度
     *
     * @param text      文字内容
     * @param textSize  文字大小
     * @param textWidth 文字的限制宽度
     * @return 真实的高度
     */
    public static int measureTextViewHeight(Context context, String text, float textSize, int textWidth) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // The AT_MOST width lets the text wrap at textWidth. The UNSPECIFIED height lets all
        // wrapped lines count toward the measured height. textSize is read as sp.
        tv.measure(View.MeasureSpec.makeMeasureSpec(textWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return tv.getMeasuredHeight();
    }

    /**
     * 计算文字所在控件宽度
     *
     * @param text     文字内容
     * @param textSize 文字大小 sp
     * @return 宽度px
     */
    public static int measureTextViewWidth(Context context, String text, int textSize) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // The AT_MOST bound is only an upper limit, so the measured width is the text's own width
        // in px for the given sp size.
        tv.measure(View.MeasureSpec.makeMeasureSpec(16777215, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return tv.getMeasuredWidth();
    }

    public static int measureTextViewWidth(TextView tv) {
        if (tv == null) {
            return 0;
        }
        // The view keeps its own text and size, but this call overwrites its measured dimensions.
        tv.measure(View.MeasureSpec.makeMeasureSpec(16777215, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return tv.getMeasuredWidth();
    }

    /**
     * 获取view的长宽
     */
    @Size(2)
    public static int[] measureView(View view) {
        int[] wh = new int[2];
        // A null view gives {0, 0}. If measure throws, the array keeps the values it held before
        // the error.
        if (view == null) return wh;

        try {
            // With both specs UNSPECIFIED, the view reports the size it wants with no parent
            // limits.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            wh[0] = view.getMeasuredWidth(); // 获取宽度
            wh[1] = view.getMeasuredHeight();// 获取高度
        } catch (Exception e) {
            e.printStackTrace();
        }

        return wh;
    }

    /**
     * 判断点击事件是否作用域某个View控件上
     */
    public static boolean isTouchInView(MotionEvent event, View view) {
        boolean inside = false;
        if (view != null && event != null) {
            int[] points = new int[2];
            // Window coordinates plus the measured size define the box. The bounds are strict: for
            // a view at x=100 with width 50, x=100 and x=150 are outside and 101 to 149 are
            // inside. The view must already be measured, or the box has zero size.
            view.getLocationInWindow(points);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();

            if (event.getX() > points[0] && event.getX() < width + points[0] && event.getY() > points[1]
                    && event.getY() < height + points[1]) {
                inside = true;
            }
        }
        return inside;
    }

    /**
     * 判断点击事件是否作用域某个View控件上
     */
    public static boolean isTouchInView(int touchX, int touchY, View view) {
        if (view == null) {
            return false;
        }
        int[] points = new int[2];
        view.getLocationInWindow(points);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        // The same strict comparison as the MotionEvent version, on integer coordinates.
        return touchX > points[0] && touchX < width + points[0]
                && touchY > points[1] && touchY < height + points[1];
    }

    /**
     * 设置该View只拦截事件但是不响应
     */
    public static void setOnTouchListenerReturnTrue(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the view's own onTouchEvent, and with it
                // click handling, never runs. Any earlier touch listener is replaced.
                return true;
            }
        });
    }

    /**
     * 设置该View不消费触摸事件
     */
    public static void setOnTouchListenerReturnFalse(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the view's normal onTouchEvent handle each touch. Any
                // earlier touch listener is replaced.
                return false;
            }
        });
    }

    /**
     * 设置view为显示
     */
    public static void setViewVisible(View view) {
        // setVisibility is called only when the state actually changes; the same guard is used by
        // the INVISIBLE and GONE setters below.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * View 不可见占位
     */
    public static void setViewInVisible(View view) {
        if (view != null && view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * View 不可见不占位
     */
    public static void setViewGone(View view) {
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }
}
