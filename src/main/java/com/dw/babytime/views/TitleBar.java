/*
 * Builds the bar in code: a left and a right LinearLayout container pinned to the sides, a centred
 * TextView title and a 1 px bottom line, all added once in init. setLeftTool, setRightTool and
 * addRightTool turn a tool number into a view through createTool. createTool also wires that
 * view's click to onToolClick with the same number, so a click is routed by the number and not by
 * the view. The listener fields are plain references that the setters fill and that are read only
 * at click time, so they can be set before or after the tools are made. An unknown number makes no
 * view, and the container then holds only what the call left in it.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.emoji.MonitorTextView;

/**
 * The screens' title bar: a centred title, one tool on the left and one (or more) on the right,
 * and a thin line along the bottom. A tool is chosen by number (1 back, 5 cancel, 2 next, 9 more, ... see the TOOL_ constants); the
 * tool's view is returned so the caller can restyle it, and a click on it goes to the listener
 * of that tool's kind (back, cancel, next, save, more, ...). Two quick taps on the title go to
 * the double-click listener.
 */
public class TitleBar extends RelativeLayout {

    /**
     * The tool numbers are private, so callers pass the raw numbers; 0 and any number not handled
     * in createTool produce no view.
     */
    private static final int TOOL_NONE = 0;
    private static final int TOOL_BACK = 1;
    private static final int TOOL_NEXT = 2;
    private static final int TOOL_ADD = 3;
    private static final int TOOL_OK = 4;
    private static final int TOOL_CANCEL = 5;
    private static final int TOOL_SAVE = 6;
    private static final int TOOL_MORE = 9;
    private static final int TOOL_CONFIRM = 11;
    private static final int TOOL_BABY_LIST = 12;
    private static final int TOOL_SEND = 13;
    /**
     * Draws the same arrow as TOOL_BACK but reports to OnReturnListener instead of OnBackListener.
     */
    private static final int TOOL_RETURN = 25;

    /**
     * Longest gap in milliseconds between two title taps for them to count as a double tap.
     */
    private static final long DOUBLE_CLICK_TIME = 300;

    /**
     * Each tool kind has one single-method listener, and each receives the tapped tool view.
     */
    public interface OnBackListener {
        void onBack(View v);
    }

    public interface OnCancelListener {
        void onCancel(View v);
    }

    public interface OnNextListener {
        void onNext(View v);
    }

    public interface OnAddListener {
        void onAdd(View v);
    }

    public interface OnOkListener {
        void onOk(View v);
    }

    public interface OnSaveListener {
        void onSave(View v);
    }

    public interface OnMoreListener {
        void onMore(View v);
    }

    public interface OnConfirmListener {
        void onConfirm(View v);
    }

    public interface OnBabyListListener {
        void onBabyList(View v);
    }

    public interface OnSendListener {
        void onSend(View v);
    }

    public interface OnReturnListener {
        void onReturn(View view);
    }

    /**
     * Has no tool of its own: it is called for TOOL_MORE taps, and only while no OnMoreListener is
     * set.
     */
    public interface OnInviteListener {
        void onInvite(View v);
    }

    public interface OnDoubleClickTitleListener {
        void onDoubleClickTitle(View v);
    }

    private LinearLayout mLeftContainer;
    private LinearLayout mRightContainer;
    private TextView mTitleView;
    private ImageView mBtLine;
    /**
     * A text view owned by the caller that setTitleColor also recolours; setLeftTool drops it.
     */
    private TextView mLeftTv;

    private OnBackListener mOnBackListener;
    private OnCancelListener mOnCancelListener;
    private OnNextListener mOnNextListener;
    private OnAddListener mOnAddListener;
    private OnOkListener mOnOkListener;
    private OnSaveListener mOnSaveListener;
    private OnMoreListener mOnMoreListener;
    private OnConfirmListener mOnConfirmListener;
    private OnBabyListListener mOnBabyListListener;
    private OnSendListener mOnSendListener;
    private OnReturnListener mOnReturnListener;
    private OnInviteListener mOnInviteListener;
    private OnDoubleClickTitleListener mOnDoubleClickTitleListener;

    /**
     * Time of the last title tap that did not complete a double tap, or 0 after a double tap
     * fires.
     */
    private long mLastTitleClickTime;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the whole view tree; RelativeLayout draws children in the order they are added, so
     * the title is drawn over the containers and the bottom line over everything.
     */
    private void init(Context context) {
        // Keeps a background given through XML attributes or a style, and falls back to white only
        // when there is none.
        if (getBackground() == null) {
            setBackgroundResource(R.color.white);
        }
        // Both containers and the title get exactly this height, and tools inside them use
        // MATCH_PARENT, so every tool fills the height of the bar.
        int barHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        setMinimumHeight(barHeight);
        int padding = dp(8);

        mLeftContainer = new LinearLayout(context);
        mLeftContainer.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams leftLp = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        leftLp.addRule(ALIGN_PARENT_LEFT);
        leftLp.addRule(CENTER_VERTICAL);
        mLeftContainer.setPadding(padding, 0, padding, 0);
        addView(mLeftContainer, leftLp);

        mRightContainer = new LinearLayout(context);
        mRightContainer.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        rightLp.addRule(ALIGN_PARENT_RIGHT);
        rightLp.addRule(CENTER_VERTICAL);
        mRightContainer.setPadding(padding, 0, padding, 0);
        addView(mRightContainer, rightLp);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setGravity(Gravity.CENTER);
        // Caps the single-line title at 220 dp; longer text is cut with an ellipsis at the end.
        mTitleView.setMaxWidth(dp(220));
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        titleLp.addRule(CENTER_IN_PARENT);
        addView(mTitleView, titleLp);
        mTitleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: taps at 1000 and 1200 ms are 200 ms apart, which is under 300, so the
                // listener fires and the time resets to 0. A third tap at 1400 then only records
                // 1400 instead of firing again.
                long now = System.currentTimeMillis();
                if (now - mLastTitleClickTime < DOUBLE_CLICK_TIME) {
                    mLastTitleClickTime = 0;
                    if (mOnDoubleClickTitleListener != null) {
                        mOnDoubleClickTitleListener.onDoubleClickTitle(v);
                    }
                } else {
                    mLastTitleClickTime = now;
                }
            }
        });

        mBtLine = new ImageView(context);
        mBtLine.setScaleType(ImageView.ScaleType.FIT_XY);
        mBtLine.setImageResource(R.color.color_title_bar_bottom_line);
        // The line is 1 pixel high whatever the density; FIT_XY stretches the colour resource
        // across the whole width.
        LayoutParams lineLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineLp.addRule(ALIGN_PARENT_BOTTOM);
        addView(mBtLine, lineLp);
    }

    /**
     * Converts dp to whole pixels, rounded to nearest: dp(220) at density 2.625 gives 577.5 + 0.5
     * = 578.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---- title ----

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    /**
     * Returns null only when the TextView reports no text.
     */
    public String getTitle() {
        CharSequence text = mTitleView.getText();
        return text == null ? null : text.toString();
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    /**
     * Colours the title, the text tools and the left text tool registered with setLeftTv.
     */
    public void setTitleColor(int color) {
        mTitleView.setTextColor(color);
        // Only Button children are recoloured, which are the text tools made by createTextTool;
        // children that are not Buttons keep their colour.
        for (LinearLayout tools : new LinearLayout[] {mLeftContainer, mRightContainer}) {
            for (int i = 0; i < tools.getChildCount(); i++) {
                if (tools.getChildAt(i) instanceof Button) {
                    ((Button) tools.getChildAt(i)).setTextColor(color);
                }
            }
        }
        if (mLeftTv != null) {
            mLeftTv.setTextColor(color);
        }
    }

    public void setLeftTv(TextView leftTv) {
        mLeftTv = leftTv;
    }

    // ---- bottom line ----

    public ImageView getBtLine() {
        return mBtLine;
    }

    public void setBtLineVisible(boolean visible) {
        mBtLine.setVisibility(visible ? VISIBLE : GONE);
    }

    // ---- tools ----

    /**
     * Replaces the left tool; returns its view, or null when the tool number shows nothing.
     */
    public View setLeftTool(int tool) {
        // Drops both the old left tool and the registered left text view before adding the new
        // tool, so a later setTitleColor no longer reaches that text view.
        mLeftContainer.removeAllViews();
        mLeftTv = null;
        View view = createTool(tool);
        if (view != null) {
            mLeftContainer.addView(view);
        }
        return view;
    }

    /**
     * Replaces the right tool(s); returns its view, or null when the tool number shows nothing.
     */
    public View setRightTool(int tool) {
        // Clears every right tool, including those from earlier addRightTool calls, and then adds
        // the single new one.
        mRightContainer.removeAllViews();
        return addRightTool(tool);
    }

    /**
     * Adds a tool before the right tools already shown.
     */
    public View addRightTool(int tool) {
        // Inserting at index 0 puts the newest tool leftmost: setRightTool(2) followed by
        // addRightTool(9) shows more, then next.
        View view = createTool(tool);
        if (view != null) {
            mRightContainer.addView(view, 0);
        }
        return view;
    }

    /**
     * Returns a fresh view on each call; tool is final so that the click listener below keeps the
     * number and passes it to onToolClick.
     */
    private View createTool(final int tool) {
        View view;
        switch (tool) {
            case TOOL_BACK:
            case TOOL_RETURN: {
                TextView tv = new MonitorTextView(getContext());
                // Back, return and cancel all get the btn_back id, so a lookup by that id finds
                // whichever of them is shown.
                tv.setId(R.id.btn_back);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                // Shows the arrow icon alone, drawn on the left of a TextView that has no text.
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_titlebar_back_black, 0, 0, 0);
                view = tv;
                break;
            }
            case TOOL_CANCEL:
                view = createTextTool(R.string.str_cancel);
                view.setId(R.id.btn_back);
                break;
            case TOOL_NEXT:
                view = createTextTool(R.string.str_title_bar_rbtn_next);
                break;
            case TOOL_ADD:
                view = createTextTool(R.string.str_title_bar_rbtn_add);
                break;
            case TOOL_OK:
                view = createTextTool(R.string.str_ok);
                break;
            case TOOL_SAVE:
                view = createTextTool(R.string.str_title_bar_rbtn_save);
                break;
            case TOOL_CONFIRM:
                view = createTextTool(R.string.str_confirm);
                break;
            case TOOL_SEND:
                view = createTextTool(R.string.str_title_bar_rbtn_send);
                break;
            case TOOL_MORE: {
                ImageView iv = new ImageView(getContext());
                iv.setImageResource(android.R.drawable.ic_menu_more);
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                view = iv;
                break;
            }
            case TOOL_BABY_LIST: {
                ImageView iv = new ImageView(getContext());
                iv.setImageResource(android.R.drawable.ic_menu_agenda);
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                view = iv;
                break;
            }
            // Unknown numbers, including TOOL_NONE, return here before any padding or click
            // listener is set; the callers then add nothing and return null.
            default:
                return null;
        }
        // The 8 dp padding on each side widens the touch area, and the MATCH_PARENT height fills
        // the container, which is as tall as the bar.
        view.setPadding(dp(8), 0, dp(8), 0);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolClick(tool, v);
            }
        });
        return view;
    }

    /**
     * Makes a flat text button: the transparent background removes the platform button look, and
     * both minimum-width setters are cleared so a short label is not padded out to the theme's
     * minimum width.
     */
    private Button createTextTool(int textRes) {
        Button button = new Button(getContext());
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setAllCaps(false);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Takes the title's colour at creation, so tools added after setTitleColor match it; tools
        // added before it are updated by setTitleColor's loop.
        button.setTextColor(mTitleView.getCurrentTextColor());
        button.setText(textRes);
        return button;
    }

    /**
     * Each tool number calls at most one listener, and a tap does nothing while that listener is
     * unset.
     */
    private void onToolClick(int tool, View v) {
        switch (tool) {
            case TOOL_BACK:
                if (mOnBackListener != null) {
                    mOnBackListener.onBack(v);
                }
                break;
            case TOOL_RETURN:
                if (mOnReturnListener != null) {
                    mOnReturnListener.onReturn(v);
                }
                break;
            case TOOL_CANCEL:
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel(v);
                }
                break;
            case TOOL_NEXT:
                if (mOnNextListener != null) {
                    mOnNextListener.onNext(v);
                }
                break;
            case TOOL_ADD:
                if (mOnAddListener != null) {
                    mOnAddListener.onAdd(v);
                }
                break;
            case TOOL_OK:
                if (mOnOkListener != null) {
                    mOnOkListener.onOk(v);
                }
                break;
            case TOOL_SAVE:
                if (mOnSaveListener != null) {
                    mOnSaveListener.onSave(v);
                }
                break;
            case TOOL_CONFIRM:
                if (mOnConfirmListener != null) {
                    mOnConfirmListener.onConfirm(v);
                }
                break;
            case TOOL_SEND:
                if (mOnSendListener != null) {
                    mOnSendListener.onSend(v);
                }
                break;
            // OnMoreListener takes precedence; OnInviteListener is reached only when no
            // more-listener is set.
            case TOOL_MORE:
                if (mOnMoreListener != null) {
                    mOnMoreListener.onMore(v);
                } else if (mOnInviteListener != null) {
                    mOnInviteListener.onInvite(v);
                }
                break;
            case TOOL_BABY_LIST:
                if (mOnBabyListListener != null) {
                    mOnBabyListListener.onBabyList(v);
                }
                break;
            default:
                break;
        }
    }

    // ---- listeners ----

    public void setOnBackListener(OnBackListener l) {
        mOnBackListener = l;
    }

    public void setOnCancelListener(OnCancelListener l) {
        mOnCancelListener = l;
    }

    public void setOnNextListener(OnNextListener l) {
        mOnNextListener = l;
    }

    public void setOnAddListener(OnAddListener l) {
        mOnAddListener = l;
    }

    public void setOnOkListener(OnOkListener l) {
        mOnOkListener = l;
    }

    public void setOnSaveListener(OnSaveListener l) {
        mOnSaveListener = l;
    }

    public void setOnMoreListener(OnMoreListener l) {
        mOnMoreListener = l;
    }

    public void setOnConfirmListener(OnConfirmListener l) {
        mOnConfirmListener = l;
    }

    public void setOnBabyListListener(OnBabyListListener l) {
        mOnBabyListListener = l;
    }

    public void setOnSendListener(OnSendListener l) {
        mOnSendListener = l;
    }

    public void setmOnReturnListener(OnReturnListener l) {
        mOnReturnListener = l;
    }

    public void setOnInviteListener(OnInviteListener l) {
        mOnInviteListener = l;
    }

    public void setOnDoubleClickTitleListener(OnDoubleClickTitleListener l) {
        mOnDoubleClickTitleListener = l;
    }
}
