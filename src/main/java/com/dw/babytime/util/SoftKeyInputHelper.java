/*
 * Watches each global layout of the activity's first content child and compares the window's
 * visible height with the root view height to decide whether the soft keyboard is up. When it is
 * up, the content's layout height is cut down to the visible area and the listener gets
 * onSoftKeyInputShow. When it is down, the height goes back to MATCH_PARENT and the listener gets
 * onSoftKeyInputHide. The constructor registers the layout callback, while attach and detach only
 * set the mode and listener. Separate static methods add and remove one shared overlay view
 * through WindowManager, and getSupportSoftInputHeight estimates keyboard height from display
 * metrics.
 */
package com.dw.babytime.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dw.btime.module.qbb_fun.utils.DeviceInfoUtils;
import com.dw.core.utils.ScreenUtils;

public class SoftKeyInputHelper {
    private FrameLayout.LayoutParams contentLayoutParams;

    private View contentView;

    private boolean firstLayout = true;
    private boolean fullScreenMode = false;
    private int originalHeight;
    /**
     * Starts at 0, so the first layout with a nonzero visible height always runs the adjustment
     * and fires a callback.
     */
    private int lastVisibleHeight;

    private SoftKeyInputListener listener;

    /**
     * Content height passed to the last onSoftKeyInputShow; a hide does not reset it, and it stays
     * 0 until the first show.
     */
    private int lastSoftKeyHeight ;
    private int statusBarHeight;  // 状态栏高度
    private int navBarHeight;  // 导航栏高度


    /**
     * Static, so one overlay view is shared by every activity that calls showSoftFullScreenPop; it
     * is built with the application context so it holds no activity.
     */
    private static View softFullView;
    public SoftKeyInputHelper(Activity activity){
        statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
        navBarHeight = ScreenUtils.hasNavigationBar(activity) ? ScreenUtils.getNavBarHeight(activity) : 0;
        // With no content child the method returns before registering anything, so
        // contentLayoutParams stays null and no adjustment ever runs.
        contentView = ((FrameLayout)activity.findViewById(android.R.id.content)).getChildAt(0);
        if(contentView == null) return;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(firstLayout){
                    originalHeight = contentView.getHeight();
                    firstLayout = false;
                }
                adjustForSoftKeyInput();

            }
        });
       // These params are the object adjustForSoftKeyInput edits in place; the edits take effect
       // through requestLayout.
       contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();

    }

    public void attach(boolean useFullScreenMode,SoftKeyInputListener listener){
        // Before Lollipop the request for full-screen mode is ignored and fullScreenMode keeps its
        // current value.
        if(useFullScreenMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            fullScreenMode = true;
        }
        this.listener = listener;
    }

    /**
     * 动态适应软输入框视图
     */
    private void adjustForSoftKeyInput() {
        if(contentLayoutParams == null) return;
        int newVisibleHeight = getVisibleHeight();
        // Only a change in visible height counts, so the extra layout pass caused by requestLayout
        // below does not fire the listener again.
        if(newVisibleHeight != lastVisibleHeight){
            refreshNavBarHeight();   // navBarHeight 可能在输入框弹出时期会变化
            int rootViewHeight = contentView.getRootView().getHeight();
            boolean showSoftKeyInput = false;
            int compareHeight = DeviceInfoUtils.isXiaomi8() ? 110 : 100;
            // Example: root 2000, visible 1200, nav bar 0 gives a gap of 800, which is over 100,
            // so the keyboard counts as shown. With visible 1900 and nav bar 100 the gap is 0, so
            // it counts as hidden.
            if(rootViewHeight - newVisibleHeight - navBarHeight > compareHeight){ // 使用差值法来识别键盘弹出
               // 输入框弹出
                showSoftKeyInput = true;
                if(fullScreenMode){
                    // The expression reduces to newVisibleHeight + statusBarHeight; in the else
                    // branch it reduces to newVisibleHeight alone.
                    contentLayoutParams.height = rootViewHeight - (rootViewHeight - newVisibleHeight) + statusBarHeight;
                }else{
                    contentLayoutParams.height = rootViewHeight - (rootViewHeight - newVisibleHeight) ;
                }

            }else {
                showSoftKeyInput = false;
                contentLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            contentView.requestLayout();
            lastVisibleHeight = newVisibleHeight;
            if(listener != null){
                 if(showSoftKeyInput){
                    // The value passed is the new content height, not the size of the keyboard
                    // gap.
                    listener.onSoftKeyInputShow(contentLayoutParams.height);
                    lastSoftKeyHeight = contentLayoutParams.height;
                }else{
                    listener.onSoftKeyInputHide();
                }

            }

        }

    }

    /**
     * 获取content 内容可视区高度, 非真实高度
     */
    private int getVisibleHeight() {
        if(contentView != null) {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            // Height of the visible display frame, e.g. top 80 and bottom 1200 give 1120.
            return (r.bottom - r.top);
        }else{
            return 0;
        }
    }

    /**
     * 输入框弹出和收起时，导航栏有可能会隐藏显示，做相关刷新
     */
    private void refreshNavBarHeight(){
            if(contentView != null){
                Context context = contentView.getContext();
                if(context != null){
                    context = context.getApplicationContext();
                    // Measured again on every change because the navigation bar can appear or
                    // vanish while the keyboard moves.
                    navBarHeight = ScreenUtils.hasNavigationBar(context) ? ScreenUtils.getNavBarHeight(context) : 0;
                }
            }
    }


    /**
     * Only the listener is cleared; the layout callback stays registered and keeps resizing the
     * content view.
     */
    public void detach(){
        listener = null;
    }

    public int getLastHeightForComment(){
        return lastSoftKeyHeight;
    }


    public interface SoftKeyInputListener{
        void onSoftKeyInputShow(int softKeyHeight);
        void onSoftKeyInputHide();
    }

    /**
     * location must hold at least four values (x, y, width, height); a null array is ignored.
     */
    public static void showSoftFullScreenPop(Activity activity,int[] location){
        addSoftFullView(activity,location);
    }
    public static void hideAssistSendView(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        try {
            // Exceptions, for example when the view is not currently added, are printed and
            // swallowed.
            wm.removeView(softFullView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static void addSoftFullView(Activity activity,int[] location) {
        if(location == null) return;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.TOP|Gravity.LEFT;
        lp.x = location[0];//点击位置的 x 坐标
        lp.y = location[1];//点击位置的 y 坐标
        lp.width = location[2];//悬浮控件宽度
        lp.height = location[3];//悬浮控件高度
        // The overlay never takes focus, touches outside its bounds go to the windows behind it,
        // it is placed in screen coordinates and it keeps the screen on.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        lp.format = PixelFormat.TRANSLUCENT;//设置图片格式，效果为背景半透明
        // 设置动画
        lp.windowAnimations = 0;
        // The one view is reused; adding it while it is still attached throws, and the catch below
        // swallows that.
        if(softFullView == null){
            softFullView = new SoftFullLayout(activity.getApplicationContext());
        }
        softFullView.setBackground(new ColorDrawable(Color.BLACK));
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        try{
            wm.addView(softFullView, lp);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

/**
 * Example: real height 2340 and app height 2200 give diff 140; with a visible bottom of 1400 the
 * result is 940, and on API 20 and above it is 940 − 140 = 800.
 */
public int getSupportSoftInputHeight(Activity activity) {
    int screenHeight = 0;
    //获取屏幕的高度
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        screenHeight = metrics.heightPixels;
    }else {
        Point point = ScreenUtils.getDisplaySize(activity);
        screenHeight = point.y;
    }

    //计算menu的高度
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

    int diff = 0;
    // diff is only set when the real display is taller, so it is never negative.
    if (screenHeight > metrics.heightPixels) {
        diff = screenHeight - metrics.heightPixels;
    }

    //获取view显示区域的高度
    Rect rect = new Rect();
    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
    //计算差值
    int softInputHeight = (screenHeight - rect.bottom);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
        //去除menu的高度
        softInputHeight -= diff;
    }

    return softInputHeight;

}


    /**
     * onTouchEvent logs the event and returns false, so this layout does not consume the touches
     * it receives.
     */
    static class SoftFullLayout extends FrameLayout {

        public SoftFullLayout(@NonNull Context context) {
            super(context);
        }

        public SoftFullLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public SoftFullLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            BTLog.e("SoftFullLayout","onTouchEvent: "+event);
            return false;
        }
    }

}
