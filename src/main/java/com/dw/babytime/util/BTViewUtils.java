/*
 * Static view helpers built on the inherited ViewUtils: empty and network-error placeholders, text
 * size and line clamping, count-badge backgrounds, list and touch helpers, slide and fade
 * animation factories, and title-bar styling. Most methods that take a view return without effect
 * when it is null, so a findViewById result can be passed straight in. The empty-view methods
 * share one protocol: a container that may hold a tv_empty_prompt TextView and, in the clickable
 * variants, a reload_btn view. Hiding sets the container GONE; showing fills in the prompt text
 * and icon first and then sets it VISIBLE. No state is kept between calls: each animation factory
 * builds a new object, and the large-font flag is read from the BTEngine singleton on every call.
 */
package com.dw.babytime.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.UiThread;
import android.support.v4.view.MotionEventCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.views.TitleBar;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ViewUtils;

import java.io.File;

public class BTViewUtils extends ViewUtils {

    /**
     * A null view counts as not visible, so INVISIBLE, GONE and null all give false.
     */
    public static boolean isViewVisible(View view) {
        if (view != null) {
            return view.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    public static void setEmptyViewVisible(View view, Context context, boolean visible, boolean isNetworkError) {
        // With a null context nothing happens at all, not even hiding, so a visible placeholder
        // stays on screen.
        if (null == context) {
            return;
        }
        // The prompt chosen here is the same default string the five-argument overload would pick
        // for an empty prompt. The result therefore matches passing null.
        String prompt = isNetworkError ? context.getString(R.string.str_net_not_avaliable) : context.getString(R.string.empty_prompt_no_data);
        setEmptyViewVisible(view, context, visible, isNetworkError, prompt);
    }

    /**
     * A missing context or container is a silent no-op for both showing and hiding. On network
     * errors the prompt argument is ignored in favour of the fixed network message. In the no-data
     * case a non-empty prompt replaces the default text.
     */
    public static void setEmptyViewVisible(View contentView, Context context,
                                           boolean visible, boolean isNetError, String prompt) {
        if (contentView == null || context == null) {
            return;
        }
        if (!visible) {
            contentView.setVisibility(View.GONE);
        } else {
            TextView tvEmptyPrompt = (TextView) contentView.findViewById(R.id.tv_empty_prompt);
            // A container without the prompt TextView is still shown, only without text or icon
            // updates. This lets layouts without a prompt reuse the call.
            if (tvEmptyPrompt == null) {
                contentView.setVisibility(View.VISIBLE);
                return;
            }

            String tmpStr = null;
            int resId = 0;
            if (isNetError) {
                tmpStr = context.getString(R.string.str_net_not_avaliable);
                resId = R.drawable.ic_empty_no_net;
            } else {
                tmpStr = context.getString(R.string.empty_prompt_no_data);
                resId = R.drawable.ic_empty_no_data;
            }

            // For example, prompt "No photos" with isNetError false shows "No photos". The same
            // prompt with isNetError true shows the network string.
            if (TextUtils.isEmpty(prompt) || isNetError) {
                tvEmptyPrompt.setText(tmpStr);
            } else {
                tvEmptyPrompt.setText(prompt);
            }

            // The icon goes in the top slot, above the text, sized to the drawable's intrinsic
            // bounds.
            tvEmptyPrompt.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works the same as setEmptyViewVisible, except that a positive iconId replaces the no-data
     * icon. Network errors always keep the built-in network icon, whatever iconId is.
     */
    public static void setEmptyViewVisibleV2(View contentView, Context context,
                                             boolean visible, boolean isNetError, String prompt,
                                             int iconId) {
        if (contentView == null || context == null) {
            return;
        }
        if (!visible) {
            contentView.setVisibility(View.GONE);
        } else {
            TextView tvEmptyPrompt = (TextView) contentView.findViewById(R.id.tv_empty_prompt);
            if (tvEmptyPrompt == null) {
                contentView.setVisibility(View.VISIBLE);
                return;
            }

            String tmpStr = null;
            int resId = 0;
            if (isNetError) {
                tmpStr = context.getString(R.string.str_net_not_avaliable);
                resId = R.drawable.ic_empty_no_net;
            } else {
                tmpStr = context.getString(R.string.empty_prompt_no_data);
                // Zero or a negative iconId falls back to the default no-data drawable.
                resId = iconId > 0 ? iconId : R.drawable.ic_empty_no_data;
            }

            if (TextUtils.isEmpty(prompt) || isNetError) {
                tvEmptyPrompt.setText(tmpStr);
            } else {
                tvEmptyPrompt.setText(prompt);
            }

            tvEmptyPrompt.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds retry support to the plain empty view: the reload_btn is shown only when there is a
     * network error and a listener is given. In every other case it is set GONE, so a button left
     * visible by an earlier error call is hidden again.
     */
    public static void setClickableEmptyViewVisible(View contentView, Context context,
                                                    boolean visible, boolean isNetError,
                                                    String prompt, View.OnClickListener onRetryClick) {
        if (contentView == null || context == null) {
            return;
        }
        if (!visible) {
            contentView.setVisibility(View.GONE);
        } else {
            TextView tvEmptyPrompt = (TextView) contentView.findViewById(R.id.tv_empty_prompt);
            if (tvEmptyPrompt == null) {
                contentView.setVisibility(View.VISIBLE);
                return;
            }

            TextView btnReload = (TextView) contentView.findViewById(R.id.reload_btn);
            // The reload view is optional, and containers without it skip this block. It is cast
            // to TextView, so a Button, which is a TextView subclass, also fits.
            if (btnReload != null) {
                if (isNetError) {
                    if (onRetryClick == null) {
                        btnReload.setVisibility(View.GONE);
                    } else {
                        btnReload.setVisibility(View.VISIBLE);
                        btnReload.setOnClickListener(onRetryClick);
                    }
                } else {
                    btnReload.setVisibility(View.GONE);
                }
            }

            String tmpStr = null;
            int resId = 0;
            if (isNetError) {
                tmpStr = context.getString(R.string.str_net_not_avaliable);
                resId = R.drawable.ic_empty_no_net;
            } else {
                tmpStr = context.getString(R.string.empty_prompt_no_data);
                resId = R.drawable.ic_empty_no_data;
            }

            if (TextUtils.isEmpty(prompt) || isNetError) {
                tvEmptyPrompt.setText(tmpStr);
            } else {
                tvEmptyPrompt.setText(prompt);
            }

            tvEmptyPrompt.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Combines the retry button of setClickableEmptyViewVisible with the custom no-data icon of
     * setEmptyViewVisibleV2. The rules for text, button and icon are the same as in those two
     * methods.
     */
    public static void setClickableEmptyViewVisibleV2(View contentView, Context context,
                                                      boolean visible, boolean isNetError,
                                                      String prompt, View.OnClickListener onRetryClick,
                                                      int iconId) {
        if (contentView == null || context == null) {
            return;
        }
        if (!visible) {
            contentView.setVisibility(View.GONE);
        } else {
            TextView tvEmptyPrompt = (TextView) contentView.findViewById(R.id.tv_empty_prompt);
            if (tvEmptyPrompt == null) {
                contentView.setVisibility(View.VISIBLE);
                return;
            }

            TextView btnReload = (TextView) contentView.findViewById(R.id.reload_btn);
            if (btnReload != null) {
                if (isNetError) {
                    if (onRetryClick == null) {
                        btnReload.setVisibility(View.GONE);
                    } else {
                        btnReload.setVisibility(View.VISIBLE);
                        btnReload.setOnClickListener(onRetryClick);
                    }
                } else {
                    btnReload.setVisibility(View.GONE);
                }
            }

            String tmpStr = null;
            int resId = 0;
            if (isNetError) {
                tmpStr = context.getString(R.string.str_net_not_avaliable);
                resId = R.drawable.ic_empty_no_net;
            } else {
                tmpStr = context.getString(R.string.empty_prompt_no_data);
                // A positive iconId applies only to the no-data state. The network-error icon is
                // fixed.
                resId = iconId > 0 ? iconId : R.drawable.ic_empty_no_data;
            }

            if (TextUtils.isEmpty(prompt) || isNetError) {
                tvEmptyPrompt.setText(tmpStr);
            } else {
                tvEmptyPrompt.setText(prompt);
            }

            tvEmptyPrompt.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the prompt with the network icon on the left for network errors. In the no-data case
     * all compound drawables are cleared, so the text appears alone.
     */
    public static void setEmptyViewVisibleWithoutIcon(View contentView, Context context,
                                                      boolean visible, boolean isNetError,
                                                      String prompt) {
        if (contentView == null || context == null) {
            return;
        }
        if (!visible) {
            contentView.setVisibility(View.GONE);
        } else {
            TextView tvEmptyPrompt = (TextView) contentView.findViewById(R.id.tv_empty_prompt);
            if (tvEmptyPrompt == null) {
                contentView.setVisibility(View.VISIBLE);
                return;
            }

            String tmpStr = null;
            Drawable drawable = null;
            if (isNetError) {
                tmpStr = context.getString(R.string.str_net_not_avaliable);

                drawable = context.getResources().getDrawable(R.drawable.ic_empty_no_net);
            } else {
                tmpStr = context.getString(R.string.empty_prompt_no_data);

                drawable = context.getResources().getDrawable(R.drawable.ic_empty_no_data);
            }

            // setCompoundDrawables draws a drawable at whatever bounds it already has. Without
            // these bounds the icon would have zero size and not show.
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }

            if (TextUtils.isEmpty(prompt) || isNetError) {
                tvEmptyPrompt.setText(tmpStr);
            } else {
                tvEmptyPrompt.setText(prompt);
            }

            // In the no-data case the drawable loaded above is not attached; passing null clears
            // any icon left from an earlier call.
            tvEmptyPrompt.setCompoundDrawables(isNetError ? drawable : null, null, null, null);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The caller's resId is drawn above the text in both states; isNetError only picks which
     * default text is used when it overrides the prompt.
     */
    public static void setEmptyViewVisibleWithIcon(View contentView, Context context,
                                                   boolean visible, boolean isNetError,
                                                   int resId, String prompt) {
        if (contentView == null || context == null) {
            return;
        }
        if (!visible) {
            contentView.setVisibility(View.GONE);
        } else {
            TextView tvEmptyPrompt = (TextView) contentView.findViewById(R.id.tv_empty_prompt);
            if (tvEmptyPrompt == null) {
                contentView.setVisibility(View.VISIBLE);
                return;
            }

            String tmpStr = null;
            Drawable drawable = null;
            if (isNetError) {
                tmpStr = context.getString(R.string.str_net_not_avaliable);
            } else {
                tmpStr = context.getString(R.string.empty_prompt_no_data);
            }

            // The drawable is looked up for every call, so resId must name an existing drawable
            // resource.
            drawable = context.getResources().getDrawable(resId);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }

            if (TextUtils.isEmpty(prompt) || isNetError) {
                tvEmptyPrompt.setText(tmpStr);
            } else {
                tvEmptyPrompt.setText(prompt);
            }

            tvEmptyPrompt.setCompoundDrawables(null, drawable, null, null);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses 1.15 as the scale factor.
     */
    public static void updateTextSizeAfterFontChange(TextView textView) {
        updateTextSizeAfterFontChange(textView, 1.15f);
    }

    /**
     * Scales the view's current pixel size rather than a base size, so repeated calls add up. With
     * large font on, 20px becomes 23px on the first call and 26.45px on the second. With large
     * font off, each call divides by the factor.
     */
    public static void updateTextSizeAfterFontChange(TextView textView, float times) {
        // The setting is read before the null check, so the engine singleton is touched even when
        // textView is null.
        boolean largeFont = BTEngine.singleton().getSpMgr().getSettingSp().isLargeFont();
        if (textView != null) {
            float textSize = textView.getTextSize();
            if (largeFont) {
                textSize *= times;
            } else {
                textSize /= times;
            }
            // getTextSize returns pixels, so the size is written back in pixels to avoid a second
            // unit conversion.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * context is used only when title is non-null, and in that case it must not be null.
     */
    public static void updateLoginTitleBar(Context context, TitleBar title) {
        if (title != null) {
            title.setBackgroundColor(Color.WHITE);
            title.setTitleColor(context.getResources().getColor(R.color.title_bar_bg));
            title.setBtLineVisible(false);
        }
    }

    /**
     * Picks the badge background by digit count: 0 to 9 use the first drawable and anything below
     * 100 uses the second. Larger counts use the third. A negative count fails the first test but
     * passes count < 100, so -1 gets the two-digit background.
     */
    public static void setLittleRedCountBg(TextView tvCount, int count) {
        if (tvCount != null) {
            if (count >= 0 && count < 10) {
                tvCount.setBackgroundResource(R.drawable.little_red_count_1);
            } else if (count < 100) {
                tvCount.setBackgroundResource(R.drawable.little_red_count_2);
            } else {
                tvCount.setBackgroundResource(R.drawable.little_red_count_3);
            }
        }
    }

    /**
     * Chooses by string length, so "7" gives the first, "42" the second and "99+" the third
     * background. A null or empty string leaves the background unchanged.
     */
    public static void setLittleRedCountBg(TextView tvCount, String count) {
        if (null != tvCount && !TextUtils.isEmpty(count)) {
            if (1 == count.length()) {
                tvCount.setBackgroundResource(R.drawable.little_red_count_1);
            } else if (2 == count.length()) {
                tvCount.setBackgroundResource(R.drawable.little_red_count_2);
            } else {
                tvCount.setBackgroundResource(R.drawable.little_red_count_3);
            }
        }
    }

    /**
     * Counts from 0 to 9 get no padding. Negative values or counts of 10 and above get 3dp on the
     * left and right so the wider text does not touch the badge edge. Top and bottom padding are
     * always reset to 0.
     */
    public static void setMainTabLittleRedCountBg(TextView tvCount, int count) {
        if (tvCount != null) {
            if (count < 0 || count >= 10) {
                int padding = ScreenUtils.dp2px(tvCount.getContext(), 3f);
                tvCount.setPadding(padding, 0, padding, 0);
            } else {
                tvCount.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Returns true only when path is an existing directory that directly holds a regular file
     * whose name equals fontName ignoring case. For example "Font.TTF" matches "font.ttf".
     * Subdirectories are not searched.
     */
    public static boolean isFontDownloaded(String path, String fontName) {
        File file = new File(path);
        boolean isFontDownLoaded = false;
        if (file.exists() && file.isDirectory()) {
            String[] list = file.list();
            // list() can return null on an I/O error; that case, like an empty directory, gives
            // false.
            if (null != list && list.length > 0) {
                for (String s : list) {
                    File shunxuFile = new File(file, s);
                    if (shunxuFile.isFile() && shunxuFile.getName().toLowerCase().equals(fontName.toLowerCase())) {
                        return true;
                    }
                }
            }
        }
        return isFontDownLoaded;
    }

    /**
     * Sends a synthetic ACTION_CANCEL first so any touch scroll in progress ends. setSelection(0)
     * then jumps to the first row instead of being undone by the ongoing gesture. Any exception is
     * printed and ignored.
     */
    public static void moveListViewToTop(ListView v) {
        if (v != null) {
            try {
                v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
                v.setSelection(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * AT_MOST lets the text wrap within width, and the UNSPECIFIED height lets it grow to all its
     * lines. The returned height is therefore the full wrapped height. This replaces the view's
     * last measured size, and tv must not be null.
     */
    public static int measureTextViewHeight(TextView tv, int width) {
        tv.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return tv.getMeasuredHeight();
    }

    /**
     * Any exception, such as a pointer index out of range, is printed and yields 0. Callers cannot
     * tell that from a real coordinate of 0.
     */
    public static float getX(MotionEvent v, int pointerIndex) {
        try {
            return MotionEventCompat.getX(v, pointerIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static float getY(MotionEvent v, int pointerIndex) {
        try {
            return MotionEventCompat.getY(v, pointerIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 渐隐渐显动画
     */
    public static AnimationSet alphaTransOutAnimSetBottom() {
        // false means each child keeps its own interpolator. A Y delta of 1 relative to self
        // slides the view down by its own height while it fades over the same 200 ms.
        AnimationSet animSet = new AnimationSet(false);
        TranslateAnimation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1f);
        transAnim.setDuration(200);
        animSet.addAnimation(transAnim);
        // The fade ends at 0.1 rather than 0, so unless the caller hides the view or keeps the end
        // state it returns to full opacity afterwards.
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.1f);
        alphaAnim.setDuration(200);
        animSet.addAnimation(alphaAnim);
        return animSet;
    }

    /**
     * 渐隐渐显动画
     */
    public static AnimationSet alphaTransInAnimSetBottom() {
        AnimationSet animSet1 = new AnimationSet(false);
        // The reverse of alphaTransOutAnimSetBottom: the view starts one own-height below its
        // place and slides up to it.
        TranslateAnimation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        transAnim.setDuration(200);
        animSet1.addAnimation(transAnim);
        // The fade runs from 0.1 to 1.0 on the way in, so the view ends fully opaque.
        AlphaAnimation alphaAnim = new AlphaAnimation(0.1f, 1.0f);
        alphaAnim.setDuration(200);
        animSet1.addAnimation(alphaAnim);
        return animSet1;
    }

    /**
     * 从显示位置到不显示位置
     */
    public static AnimationSet transOutAnimSetBottom() {
        AnimationSet animSet = new AnimationSet(false);
        // Slides down by the view's own height in 200 ms with no fade.
        TranslateAnimation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1f);
        transAnim.setDuration(200);
        animSet.addAnimation(transAnim);
        return animSet;
    }

    /**
     * 从不显示位置到显示位置
     */
    public static AnimationSet transInAnimSetBottom() {
        AnimationSet animSet1 = new AnimationSet(false);
        // Starts one own-height below and slides back to its laid-out place in 200 ms.
        TranslateAnimation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        transAnim.setDuration(200);
        animSet1.addAnimation(transAnim);
        return animSet1;
    }

    /**
     * 一定时间渐变消失
     *
     * @param time 渐变的时间
     */
    public static AlphaAnimation alphaOut(long time) {
        // Fades to 0.1 alpha, not fully transparent, over the given duration in milliseconds.
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.1f);
        alphaAnim.setDuration(time);
        return alphaAnim;
    }

    /**
     * 默认200ms消失
     */
    public static AlphaAnimation alphaOut() {
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.1f);
        alphaAnim.setDuration(200);
        return alphaAnim;
    }

    /**
     * 默认200ms显示
     */
    public static AlphaAnimation alphaIn() {
        // Starts at 0.1 alpha, matching the end value of alphaOut, so an out-then-in pair has no
        // jump.
        AlphaAnimation alphaAnim = new AlphaAnimation(0.1f, 1.0f);
        alphaAnim.setDuration(200);
        return alphaAnim;
    }

    /**
     * 一定时间渐变显示
     *
     * @param time 渐变的时间
     */
    public static AlphaAnimation alphaIn(long time) {
        AlphaAnimation alphaAnim = new AlphaAnimation(0.1f, 1.0f);
        alphaAnim.setDuration(time);
        return alphaAnim;
    }

    /**
     * 调整TextView的行数：如果达到5行及以上，只显示3行；否则不限制行数.
     */
    @UiThread
    public static void adjustTextViewLines(TextView textView) {
        if (textView == null) {
            return;
        }

        // Before the first layout pass the measured width is 0. The text is then wrapped against
        // the screen width minus 12dp on each side; on a 1080px screen at 3x density that is 1080
        // - 72 = 1008px.
        int width = textView.getMeasuredWidth();
        if (width == 0) {
            width = ScreenUtils.getScreenWidth(textView.getContext()) - ScreenUtils.dp2px(textView.getContext(), 12f) * 2;
        }
        // The StaticLayout only counts lines with the view's own paint and does not change the
        // view. The two zeros are line spacing values, which do not change the line count.
        StaticLayout staticLayout = new StaticLayout(textView.getText(), textView.getPaint(),
                width, Layout.Alignment.ALIGN_NORMAL, 0, 0, true);
        // Text of 6 lines is clamped to 3, while 4 lines lifts any earlier limit. A view can
        // switch between states when it is reused.
        if (staticLayout.getLineCount() >= 5) {
            textView.setMaxLines(3);
        } else {
            textView.setMaxLines(Integer.MAX_VALUE);
        }
    }

    @UiThread
    public static void adjustTextViewLines(TextView textView, int maxLines, int desLines) {
        if (textView == null) {
            return;
        }

        int width = textView.getMeasuredWidth();
        if (width == 0) {
            width = ScreenUtils.getScreenWidth(textView.getContext()) - ScreenUtils.dp2px(textView.getContext(), 12f) * 2;
        }
        StaticLayout staticLayout = new StaticLayout(textView.getText(), textView.getPaint(),
                width, Layout.Alignment.ALIGN_NORMAL, 0, 0, true);
        if (staticLayout.getLineCount() >= maxLines) {
            textView.setMaxLines(desLines);
        } else {
            textView.setMaxLines(Integer.MAX_VALUE);
        }
    }

    @UiThread
    public static void adjustTextViewLines(TextView textView, int width, int maxLines, int desLines) {
        if (textView == null) {
            return;
        }

        StaticLayout staticLayout = new StaticLayout(textView.getText(), textView.getPaint(),
                width, Layout.Alignment.ALIGN_NORMAL, 0, 0, true);
        if (staticLayout.getLineCount() >= maxLines) {
            textView.setMaxLines(desLines);
        } else {
            textView.setMaxLines(Integer.MAX_VALUE);
        }
    }

    public static void setViewEnable(View view, boolean enable) {
        if (view != null) {
            view.setEnabled(enable);
        }
    }

    public static void setTextView(TextView tv, CharSequence text) {
        if (tv != null) {
            tv.setText(text);
        }
    }

    public static void setViewClickListener(View view, View.OnClickListener ocl) {
        if (view != null) {
            view.setOnClickListener(ocl);
        }
    }

    /**
     * Delegates to the inherited show and hide helpers, so its null handling follows theirs.
     */
    public static void displayLoading(View loadingView, boolean display) {
        if (display) {
            setViewVisible(loadingView);
        } else {
            setViewGone(loadingView);
        }
    }

    /**
     * Only the text color is set to G4; background, size and padding are left unchanged.
     */
    public static void setTitleBarLeftBg(TextView tv) {
        if (tv == null) {
            return;
        }
        tv.setTextColor(tv.getResources().getColor(R.color.G4));
    }

    /**
     * setTextSize(float) is in scaled pixels, so 15 follows the user's font scale. Padding is 12dp
     * on the left and right and 0 on the top and bottom.
     */
    public static void setTitleBarRightBg(TextView tv) {
        if (tv == null) {
            return;
        }
        tv.setTextSize(15f);
        tv.setTextColor(Color.WHITE);
        int padding = ScreenUtils.dp2px(tv.getContext(), 12f);
        tv.setPadding(padding, 0, padding, 0);
        tv.setBackgroundResource(R.drawable.bg_title_bar_right);

        // The view gets layout params only once it has been given them or added to a parent.
        // Before that the 28dp height is skipped. setLayoutParams is needed so the new height
        // triggers a relayout.
        ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = ScreenUtils.dp2px(tv.getContext(), 28f);
            tv.setLayoutParams(layoutParams);
        }
    }

    /**
     * Same styling as the TextView overload.
     */
    public static void setTitleBarRightBg(Button btn) {
        if (btn == null) {
            return;
        }
        btn.setTextSize(15f);
        btn.setTextColor(Color.WHITE);
        int padding = ScreenUtils.dp2px(btn.getContext(), 12f);
        btn.setPadding(padding, 0, padding, 0);
        btn.setBackgroundResource(R.drawable.bg_title_bar_right);

        ViewGroup.LayoutParams layoutParams = btn.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = ScreenUtils.dp2px(btn.getContext(), 28f);
            btn.setLayoutParams(layoutParams);
        }
    }

    public static void setTitleBarRightTextColor(Button btn, int color) {
        if (btn == null) {
            return;
        }

        // Any exception from setting the color is swallowed and leaves the old color in place.
        try {
            btn.setTextColor(color);
        } catch (Exception e) {
        }
    }

    public static void setTitleBarRightTextColor(TextView tv, int color) {
        if (tv == null) {
            return;
        }
        // As in the Button overload, a failure is ignored silently.
        try {
            tv.setTextColor(color);
        } catch (Exception e) {
        }
    }
}
