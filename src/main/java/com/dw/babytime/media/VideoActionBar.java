/*
 * Builds a bottom overlay bar in code and attaches it to the given root view at construction. The
 * bar has a share row and an action row of equal-width text buttons. Every tap goes to one
 * OnVideoActionBarClickListener as an action number; the original button picks its number from
 * state that setOriginalTvVisible set earlier. The setters toggle single buttons, and the edit
 * button depends on both the constructor's canEdit flag and the video flag set by
 * updateViewByVideo. showActionBar and hideActionBar keep the shown flag in step with the view's
 * visibility and notify the optional show listener only when the state really changes.
 */
package com.dw.babytime.media;

import android.app.Activity;
import android.graphics.Color;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;

/**
 * The action bar of the large photo / video screens, laid over the bottom of the screen's root
 * view: share (Facebook 0, WhatsApp 1, Messenger 2) and the item's actions (favour 100, save 101,
 * delete 102, edit 103, original photo 104 / original video 105), each reported to the listener by
 * that number.
 */
public class VideoActionBar {
    public static final int ACTION_FACEBOOK = 0;
    public static final int ACTION_WHATSAPP = 1;
    public static final int ACTION_MESSENGER = 2;
    public static final int ACTION_FAVOR = 100;
    public static final int ACTION_SAVE = 101;
    public static final int ACTION_DELETE = 102;
    public static final int ACTION_EDIT = 103;
    public static final int ACTION_ORIGINAL_PHOTO = 104;
    public static final int ACTION_ORIGINAL_VIDEO = 105;

    public interface OnVideoActionBarClickListener {
        void onVideoAction(int action);
    }

    public interface OnShowActionBarListener {
        void onShow();

        void onHide();
    }

    private final Activity activity;
    private final LinearLayout barView;
    private final LinearLayout shareRow;
    private final TextView favorTv;
    private final TextView saveTv;
    private final TextView deleteTv;
    private final TextView editTv;
    private final TextView originalTv;
    private final TextView messengerTv;
    /**
     * Fixed at construction; when false, setEditTvVisible can never show the edit button.
     */
    private final boolean canEdit;
    /**
     * Set only by updateViewByVideo and never cleared, so once it is set the edit button stays
     * hidden whatever setEditTvVisible is given.
     */
    private boolean video;
    /**
     * Read when the button is tapped, so the original button reports the kind given by the latest
     * setOriginalTvVisible call.
     */
    private boolean originalIsVideo;
    /**
     * Makes show and hide calls idempotent, so the show listener hears each real change only once.
     */
    private boolean shown;
    private OnVideoActionBarClickListener listener;
    private OnShowActionBarListener showListener;

    public VideoActionBar(Activity activity, View root, boolean canEdit) {
        this.activity = activity;
        this.canEdit = canEdit;
        barView = new LinearLayout(activity);
        barView.setOrientation(LinearLayout.VERTICAL);
        barView.setBackgroundColor(0xCC000000);
        // Hidden until showActionBar, so the bar takes no space at first.
        barView.setVisibility(View.GONE);
        // Clickable so that taps on the bar's background are consumed here and do not reach the
        // views beneath it.
        barView.setClickable(true);
        shareRow = new LinearLayout(activity);
        LinearLayout actionRow = new LinearLayout(activity);
        barView.addView(shareRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        barView.addView(actionRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addButton(shareRow, R.string.str_video_action_facebook, ACTION_FACEBOOK);
        addButton(shareRow, R.string.str_video_action_whatsapp, ACTION_WHATSAPP);
        messengerTv = addButton(shareRow, R.string.str_video_action_messenger, ACTION_MESSENGER);
        messengerTv.setVisibility(View.GONE); // Messenger shares a video's link only
        favorTv = addButton(actionRow, R.string.str_video_action_favor, ACTION_FAVOR);
        saveTv = addButton(actionRow, R.string.str_video_action_save, ACTION_SAVE);
        // Passing -1 makes addButton skip its own listener, so the listener below is the only one
        // and can choose photo or video when tapped.
        originalTv = addButton(actionRow, R.string.str_video_action_original, -1);
        originalTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVideoAction(originalIsVideo ? ACTION_ORIGINAL_VIDEO : ACTION_ORIGINAL_PHOTO);
                }
            }
        });
        editTv = addButton(actionRow, R.string.str_video_action_edit, ACTION_EDIT);
        deleteTv = addButton(actionRow, R.string.str_video_action_delete, ACTION_DELETE);
        // Sets only the starting state; setEditTvVisible and updateViewByVideo change it later.
        editTv.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        // A root that is not a ViewGroup gets no bar; the buttons still exist but never appear on
        // screen.
        if (root instanceof ViewGroup) {
            ViewGroup.LayoutParams lp;
            // Layout params that match the root's type pin the bar to the bottom: bottom gravity
            // for a FrameLayout, the align-parent-bottom rule for a RelativeLayout. Any other
            // ViewGroup gets plain params with no bottom placement.
            if (root instanceof FrameLayout) {
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            } else if (root instanceof RelativeLayout) {
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp = rlp;
            } else {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            ((ViewGroup) root).addView(barView, lp);
        }
    }

    /**
     * Adds one white, centred text button to the row and returns it so the caller can keep it. A
     * non-negative action installs a listener that forwards that number. The listener field is
     * read at tap time, so setListener may be called after construction, and while it is null taps
     * do nothing.
     */
    private TextView addButton(LinearLayout row, int textRes, final int action) {
        TextView tv = new TextView(activity);
        tv.setText(textRes);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels; at a density of 2.0, pad is 24, giving 12 px on the left and
        // right and 24 px on the top and bottom.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        tv.setPadding(pad / 2, pad, pad / 2, pad);
        if (action >= 0) {
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onVideoAction(action);
                    }
                }
            });
        }
        // Zero width with weight 1 splits the row evenly among the visible buttons; a GONE button
        // takes no share.
        row.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return tv;
    }

    public void setListener(OnVideoActionBarClickListener listener) {
        this.listener = listener;
    }

    public void setOnShowActionBarListener(OnShowActionBarListener listener) {
        this.showListener = listener;
    }

    /** a video has no edit here and saves as a video */
    public void updateViewByVideo() {
        video = true;
        editTv.setVisibility(View.GONE);
        // Messenger becomes visible only in video mode, and nothing in this class hides it again.
        messengerTv.setVisibility(View.VISIBLE);
    }

    public void setDeleteTvVisible(boolean visible) {
        deleteTv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setFavorBtnVisible(boolean visible) {
        favorTv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setFavorBtnState(boolean favored) {
        favorTv.setText(favored ? R.string.str_video_action_unfavor : R.string.str_video_action_favor);
    }

    public void setEditTvVisible(boolean visible) {
        // Visible only when all three hold: requested, allowed by canEdit, and not in video mode.
        // For example, with canEdit true but after updateViewByVideo, passing true still gives
        // GONE.
        editTv.setVisibility(visible && canEdit && !video ? View.VISIBLE : View.GONE);
    }

    public void setOriginalTvVisible(boolean visible, boolean isVideo) {
        // Stored for the tap handler in the constructor: true sends ACTION_ORIGINAL_VIDEO, false
        // sends ACTION_ORIGINAL_PHOTO.
        originalIsVideo = isVideo;
        originalTv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setShareVisible(boolean visible) {
        shareRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** the original's size on the original button (on mobile data) */
    public void showFileSize(boolean show, long size) {
        // Formatter.formatFileSize turns the byte count into a short unit string, which the
        // resource wraps into the label; false restores the plain label.
        if (show) {
            originalTv.setText(activity.getString(R.string.str_video_action_original_size,
                    Formatter.formatFileSize(activity, size)));
        } else {
            originalTv.setText(R.string.str_video_action_original);
        }
    }

    public boolean isActionBarShow() {
        return shown;
    }

    public void showActionBar() {
        // A repeated call returns here, so the fade-in does not restart and onShow is not sent
        // twice.
        if (shown) {
            return;
        }
        shown = true;
        // A 200 ms fade from transparent to opaque; the view is made visible first so the
        // animation has something to draw.
        AlphaAnimation in = new AlphaAnimation(0f, 1f);
        in.setDuration(200);
        barView.setVisibility(View.VISIBLE);
        barView.startAnimation(in);
        if (showListener != null) {
            showListener.onShow();
        }
    }

    public void hideActionBar() {
        if (!shown) {
            return;
        }
        shown = false;
        // Stops any running fade-in, so the bar vanishes at once with no fade-out.
        barView.clearAnimation();
        barView.setVisibility(View.GONE);
        if (showListener != null) {
            showListener.onHide();
        }
    }
}
