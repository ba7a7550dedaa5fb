package com.dw.babytime.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar set-up for the app's screens: the default light bar, full-screen layouts that draw
 * under a transparent bar (with the title/top bars pushed below it), and the dark bar of the
 * large-view screens.
 */
public class BTStatusBarUtil {

    /**
     * Used with dark icons, as setDefaultStatusBarColor shows.
     */
    private static final int DEFAULT_STATUS_BAR_COLOR = Color.WHITE;

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        // The system dimen is looked up by name. If it is missing, the height is 0 and callers add
        // no offset.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Called from BaseActivity.onCreate: the default status bar colour with dark icons.
     */
    public static void setUpStatusBar(Activity activity) {
        setDefaultStatusBarColor(activity);
    }

    public static void setDefaultStatusBarColor(Activity activity) {
        setStatusBarColor(activity, DEFAULT_STATUS_BAR_COLOR, true);
    }

    /**
     * Below Lollipop the bar colour can't be set, so the bar is made translucent instead.
     */
    public static void setupSwitchForKit(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        // Only KitKat changes. On Lollipop and later, and below KitKat, nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * A normal (not full-screen) window with the given status bar colour; light colours get dark
     * icons.
     */
    public static void setSwitchFullScreen(Activity activity, int color) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Clears both full-screen bits and keeps the other system UI flags.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN));
        setStatusBarColor(activity, color, isLightColor(color));
    }

    /**
     * The content draws under a transparent status bar; lightBar asks for dark icons.
     */
    public static void setSystemFullScreenSpecial(Activity activity, boolean lightBar) {
        setTransparentFullScreen(activity, lightBar);
    }

    /**
     * The content draws under a transparent status bar with dark icons.
     */
    public static void setSystemUiFullScreenForNormal(Activity activity) {
        setTransparentFullScreen(activity, true);
    }

    /**
     * Large photo/video screens: black status bar with light icons.
     */
    public static void setLargeViewStatusBar(Activity activity) {
        setStatusBarColor(activity, Color.BLACK, false);
    }

    /**
     * Pushes a title bar below the status bar when its window draws under the bar.
     */
    public static void layoutTitleBarRelativeParams(View titleBar) {
        // A window that doesn't draw under the bar leaves the title bar as it is.
        if (titleBar == null || !drawsUnderStatusBar(titleBar)) {
            return;
        }
        ViewGroup.LayoutParams lp = titleBar.getLayoutParams();
        // The margin is set, not added, so repeated calls don't stack. Params without margins are
        // left untouched.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = getStatusBarHeight(titleBar.getContext());
            titleBar.setLayoutParams(lp);
        }
    }

    /**
     * Moves a top bar's content below the status bar by padding its top, when the window draws
     * under a visible status bar.
     */
    public static void layoutTopbarForOppo(Activity activity, View topBar) {
        if (activity == null || topBar == null || !windowDrawsUnderStatusBar(activity)) {
            return;
        }
        int height = getStatusBarHeight(activity);
        // The top padding is replaced by the bar height, not added to, so the old top padding is
        // lost.
        topBar.setPadding(topBar.getPaddingLeft(), height, topBar.getPaddingRight(), topBar.getPaddingBottom());
    }

    private static boolean drawsUnderStatusBar(View view) {
        View root = view.getRootView();
        // System UI flags are normally set on the decor view, so the root's flags are read.
        int flags = root != null ? root.getSystemUiVisibility() : view.getSystemUiVisibility();
        if ((flags & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0) {
            return true;
        }
        Context context = view.getContext();
        // A context that is not an Activity, such as a wrapper, can only pass through the flag
        // check above.
        return context instanceof Activity && windowDrawsUnderStatusBar((Activity) context);
    }

    private static boolean windowDrawsUnderStatusBar(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return false;
        }
        int windowFlags = window.getAttributes().flags;
        // A full-screen window hides the status bar, so no offset is needed even when it is
        // translucent.
        if ((windowFlags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            return false;
        }
        // A translucent status bar always has the content drawn under it.
        if ((windowFlags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            return true;
        }
        return (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }

    private static void setTransparentFullScreen(Activity activity, boolean lightBar) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The bar colour only applies while the translucent flag is off and the window draws
            // the bar background.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // LAYOUT_STABLE keeps the insets the same when the bars show or hide.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // Dark icons need Marshmallow; below it the icons stay light.
            if (lightBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            // This replaces all system UI flags with this set, unlike setStatusBarColor, which
            // edits single bits.
            window.getDecorView().setSystemUiVisibility(flags);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            setupSwitchForKit(activity);
        }
    }

    /**
     * Below Lollipop this does nothing, since the bar colour can't be set there.
     */
    private static void setStatusBarColor(Activity activity, int color, boolean darkIcons) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = window.getDecorView();
                int flags = decor.getSystemUiVisibility();
                if (darkIcons) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(flags);
            }
        }
    }

    private static boolean isLightColor(int color) {
        // Weighted brightness from 0 to 1, with alpha ignored. White gives 1.0. Pure red gives
        // 0.299, so it is dark and gets light icons. Grey 0x808080 gives about 0.502, so it counts
        // as light.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5;
    }
}
