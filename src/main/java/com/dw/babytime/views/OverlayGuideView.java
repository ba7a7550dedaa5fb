/*
 * Shows a sequence of full-screen guide overlays one at a time on top of other content. Each
 * generate* method clears the overlay list, resets currentIndex to -1 and fills the list in a
 * fixed order using the getOverlay* factories. Each callNext then replaces the displayed child
 * with the next overlay. Once past the end it clears the view and marks the sequence finished. A
 * plan must be built, or addOverlay called, before callNext shows anything; isOver and isShown
 * read the same index and list.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class OverlayGuideView extends FrameLayout {
    /**
     * -1 means nothing shown yet, so the first callNext moves to 0; any value at or above
     * overlays.size() means the sequence is finished (see finish and isOver).
     */
    private int currentIndex = -1;
    private List<View> overlays = new ArrayList<>();
    /**
     * One shared match-parent params object is given to every overlay as it is shown, so each one
     * covers the whole view.
     */
    private LayoutParams overlayParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Accepted values of getOverlay2Old's inviteType; any other value keeps the image the layout
     * already has.
     */
    public static final int INVITE_FATHER_1 = 0;
    public static final int INVITE_MOTHER_1 = 1;

    public OverlayGuideView(@NonNull Context context) {
        this(context, null);
    }

    public OverlayGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayGuideView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes the overlay off screen without moving currentIndex, so isShown turns false while
     * isOver is unchanged, and the next callNext continues with the following overlay.
     */
    public void removeCurrent() {
        removeAllViews();
    }

    /**
     * Example with three overlays: the first three calls show indices 0, 1 and 2 and return true;
     * the fourth moves the index to 3, clears the view, calls finish and returns false.
     */
    public boolean callNext() {
        currentIndex++;
        if (currentIndex >= 0 && currentIndex < overlays.size()) {
            removeAllViews();
            View view = overlays.get(currentIndex);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setLayoutParams(overlayParams);
            addView(view);
            // Tags mark overlays with side effects: showing the one tagged "guide4_tag" passes 1
            // to updateGuide4Show on the engine's getCommonSp() object.
            Object tag = view.getTag();
            if (tag != null) {
                if ("guide4_tag".equals(tag)) {
                    BTEngine.singleton().getSpMgr().getCommonSp().updateGuide4Show(1);
                } else if ("guide3_tag".equals(tag)) {
                }
            }
            return true;
        } else {
            removeAllViews();
            finish();
            return false;
        }

    }

    /**
     * Like callNext, but the index is capped at endIndex, so repeated calls keep re-showing
     * overlay endIndex instead of finishing. Example with three overlays and endIndex 1: calls
     * show 0, 1, 1, 1 and so on. An endIndex of -1 keeps the index at -1 and finishes at once.
     * This variant does no tag handling.
     */
    public boolean callNext(int endIndex) {
        currentIndex++;
        if (currentIndex > endIndex) {
            currentIndex = endIndex;
        }
        if (currentIndex >= 0 && currentIndex < overlays.size()) {
            removeAllViews();
            View view = overlays.get(currentIndex);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setLayoutParams(overlayParams);
            addView(view);
            return true;
        } else {
            removeAllViews();
            finish();
            return false;
        }

    }

    /**
     * Removes only the first overlay whose content description is "invite", as set by
     * getOverlay2Old. Later overlays shift down one index, so calling this mid-sequence changes
     * which overlay callNext shows next.
     */
    public void removeInvite() {
        for (View item : overlays) {
            if (item.getContentDescription() != null && "invite".contentEquals(item.getContentDescription())) {
                overlays.remove(item);
                return;
            }
        }
    }

    /**
     * False before the first callNext (index -1); true after finish or after callNext has passed
     * the last overlay.
     */
    public boolean isOver() {
        return currentIndex >= overlays.size();
    }

    /**
     * Replaces View.isShown without calling it, so visibility flags are not checked. It needs a
     * current overlay index, an attached parent and at least one child.
     */
    @Override
    public boolean isShown() {
        return currentIndex >= 0 && currentIndex < overlays.size() && getParent() != null && getChildCount() > 0;
    }

    /**
     * Rewinds only the index; the list and any displayed child stay, so the next callNext shows
     * the first overlay again.
     */
    public void reset() {
        currentIndex = -1;
    }

    /**
     * Does not remove the displayed child; callNext and callNext(int) call removeAllViews before
     * calling this.
     */
    public void finish() {
        currentIndex = overlays.size();
    }

    /**
     * Overlays are shown in the order they are added.
     */
    public void addOverlay(View overlayView) {
        if (overlays == null) {
            overlays = new ArrayList<>();
        }
        overlays.add(overlayView);
    }

    /**
     * Inflated with this view as parent for layout params but not attached; callNext adds it
     * later. The prompt image is swapped only when showPgnt is true and the layout contains
     * guide1_prompt.
     */
    public View getOverlay1Old(boolean showPgnt, OnClickListener listener) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.guide_1_old, this, false);
        view.setOnClickListener(listener);
        ImageView imageView = view.findViewById(R.id.guide1_prompt);
        if (imageView != null && showPgnt) {
            imageView.setImageResource(R.drawable.ic_guide1_prompt_pgnt_first);
        }
        return view;
    }

    /**
     * Tagged with content description "invite" so removeInvite can find it. lineHeight is applied
     * in pixels to the guide2_top view. That view's params are cast to LinearLayout.LayoutParams,
     * so its parent must be a LinearLayout.
     */
    public View getOverlay2Old(@IntRange(from = 0, to = 3) int inviteType, String linkTip, String stringTip, int lineHeight, OnClickListener listener) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.guide_2_old, this, false);
        view.setContentDescription("invite");
        TextView tipText = view.findViewById(R.id.invite_tip);
        tipText.setText(linkTip);
        TextView inviteBtn = view.findViewById(R.id.invite_btn);
        inviteBtn.setText(R.string.str_invite);
        ImageView strView = view.findViewById(R.id.iv_guide2_str);
        View topLine = view.findViewById(R.id.guide2_top);
        ViewGroup.LayoutParams lineParams = topLine.getLayoutParams();
        LinearLayout.LayoutParams params;
        if (lineParams == null) {
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else {
            params = (LinearLayout.LayoutParams) lineParams;
        }
        params.height = lineHeight;
        topLine.setLayoutParams(params);

        // Only 0 and 1 set an image; 2 and 3, though allowed by the range, keep the layout's
        // image.
        switch (inviteType) {
            case INVITE_FATHER_1:
                strView.setImageResource(R.drawable.ic_guide2_invite_dad);
                break;
            case INVITE_MOTHER_1:
                strView.setImageResource(R.drawable.ic_guide2_invite_mom);
                break;
        }
        view.setOnClickListener(listener);
        return view;
    }

    /**
     * Gets the status-bar spacer sizing from setLollipopTop and the "guide3_tag" tag that callNext
     * checks.
     */
    public View getOverlay3Old(OnClickListener listener) {
        View activityOverlay = LayoutInflater.from(getContext()).inflate(R.layout.guide_3_old, this, false);
        ImageView addView = activityOverlay.findViewById(R.id.guide3_add_activity);
        addView.setImageResource(R.drawable.ic_add_activity_help);
        activityOverlay.setOnClickListener(listener);
        setLollipopTop(activityOverlay);
        activityOverlay.setTag("guide3_tag");
        return activityOverlay;
    }

    /**
     * Resets the index and fills three overlays in order: prompt, invite, then add-activity. The
     * next callNext shows the prompt.
     */
    public void generateAPlan(boolean showPgnt,
                              OnClickListener guide1Listener,
                              @IntRange(from = 0, to = 3) int guide2InviteType,
                              String guide2Link,
                              String guide2String,
                              int guide2LineHeight,
                              OnClickListener guide2Listener,
                              OnClickListener guide3Listener,
                              OnClickListener guide3BabyLListener,
                              OnClickListener guide3BabyRListener) {
        currentIndex = -1;
        overlays.clear();

        addOverlay(getOverlay1Old(showPgnt, guide1Listener));
        addOverlay(getOverlay2Old(guide2InviteType, guide2Link, guide2String, guide2LineHeight, guide2Listener));
        addOverlay(getOverlay3Old(guide3Listener));
    }

    /**
     * One-overlay plan; after it is shown once, the next callNext finishes.
     */
    public void generateBornPlan(OnClickListener listener) {
        currentIndex = -1;
        overlays.clear();
        addOverlay(getOverlayBorn(listener));
    }

    /**
     * Same layout as getOverlay1Old, but it always sets its own prompt image whenever
     * guide1_prompt exists.
     */
    public View getOverlayBorn(OnClickListener listener) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.guide_1_old, this, false);
        view.setOnClickListener(listener);
        ImageView imageView = view.findViewById(R.id.guide1_prompt);
        if (imageView != null) {
            imageView.setImageResource(R.drawable.ic_guide1_prompt_pgnt1_first);
        }
        return view;
    }

    /**
     * Builds the same three overlays as generateAPlan, with the prompt image variant always on.
     */
    public void generatePgntPlan(OnClickListener guide1Listener,
                                 @IntRange(from = 0, to = 3) int guide2InviteType,
                                 String guide2Link,
                                 String guide2String,
                                 int guide2LineHeight,
                                 OnClickListener guide2Listener,
                                 OnClickListener guide3Listener,
                                 OnClickListener toPregnantListener,
                                 OnClickListener gotItListener) {
        currentIndex = -1;
        overlays.clear();
        addOverlay(getOverlay1Old(true, guide1Listener));
        addOverlay(getOverlay2Old(guide2InviteType, guide2Link, guide2String, guide2LineHeight, guide2Listener));
        addOverlay(getOverlay3Old(guide3Listener));
    }

    /**
     * A click anywhere goes to tipListener, except on the bottom image, whose own listener handles
     * clicks on it.
     */
    public View getOverlayToParenting(boolean showPgnt, OnClickListener tipListener, OnClickListener gotItListener) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.guide_to_parenting, this, false);
        view.setOnClickListener(tipListener);
        ImageView gotIt = view.findViewById(R.id.iv_to_parenting_bottom);
        if (gotIt != null) {
            gotIt.setOnClickListener(gotItListener);
        }
        ImageView imageView = view.findViewById(R.id.iv_to_parenting_tip);
        if (imageView != null && showPgnt) {
            imageView.setImageResource(R.drawable.ic_guide_to_parenting_tip2);
        }
        return view;
    }

    public View getOverlayToAsk(OnClickListener gotItListener) {
        View ask = LayoutInflater.from(getContext()).inflate(R.layout.guide_to_ask, this, false);
        ask.setOnClickListener(gotItListener);
        setLollipopTop(ask);
        return ask;
    }

    /**
     * One-overlay plan showing the ask guide.
     */
    public void generateToAsk(OnClickListener gotItListener) {
        currentIndex = -1;
        overlays.clear();
        addOverlay(getOverlayToAsk(gotItListener));
    }

    /**
     * Order here is add-activity, then invite, then the to-parenting overlay.
     */
    public void generateToParenting(boolean showPgnt,
                                    @IntRange(from = 0, to = 3) int guide2InviteType,
                                    String guide2Link,
                                    String guide2String,
                                    int guide2LineHeight,
                                    OnClickListener guide3Listener,
                                    OnClickListener guide2Listener,
                                    OnClickListener toParentingListener,
                                    OnClickListener gotItListener) {
        currentIndex = -1;
        overlays.clear();
        addOverlay(getOverlay3Old(guide3Listener));
        addOverlay(getOverlay2Old(guide2InviteType, guide2Link, guide2String, guide2LineHeight, guide2Listener));
        addOverlay(getOverlayToParenting(showPgnt, toParentingListener, gotItListener));
    }

    /**
     * Only acts if the layout has a top_lollipop image, whose params are cast to
     * RelativeLayout.LayoutParams. On API 21 and up its height is the status-bar height plus 2dp
     * and it is visible: with a 72px status bar and 2dp as 6px, that is 78px. On older versions
     * the height is 0 and the image is invisible.
     */
    private void setLollipopTop(View view) {
        ImageView ivTopLollipop = view.findViewById(R.id.top_lollipop);
        if (ivTopLollipop != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivTopLollipop.getLayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int recordHeaderHeight = ScreenUtils.getStatusBarHeight(getContext()) + ScreenUtils.dp2px(getContext(), 2);
                if (params == null) {
                    params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, recordHeaderHeight);
                } else {
                    params.height = recordHeaderHeight;
                }
                ivTopLollipop.setLayoutParams(params);
                ivTopLollipop.setVisibility(View.VISIBLE);
            } else {
                if (params == null) {
                    params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
                } else {
                    params.height = 0;
                }
                ivTopLollipop.setLayoutParams(params);
                ivTopLollipop.setVisibility(View.INVISIBLE);
            }
        }
    }
}
