/*
 * Builds a video trim strip: a horizontally scrolling row of thumbnails framed by a draggable
 * start bar and end bar, dimmed masks outside the selection, a progress handle, a play button and
 * a duration label. Measurement sizes the view, then onLayout places every child by hand from
 * stored bar positions and calls layoutThumbs, which on its first pass derives the
 * pixels-per-millisecond scale, creates the thumbnail slots and starts TThumbGenerator.
 * pointToTime and time2point convert between screen x and media time using that scale plus the
 * current scroll, so bar drags, scrolls and progress updates all report times through them. Frames
 * come back through thumbnail and are posted to ThumbnailHandler for setThumbnail, and destroy
 * stops the generator off the UI thread.
 */
package com.dw.babytime.media.clipper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.btime.engine.BTExecutorService;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.ffwrapper.TThumbGenerator;

import java.lang.ref.WeakReference;

public class TrimView extends FrameLayout implements BTHorizontalScrollView.ScrollListener, TThumbGenerator.ThumbnailCallBack {
    private static final String TAG = "TrimView";

    private TMediaInfo mediaInfo;
    private TThumbGenerator thumbGenerator;
    private TrimListener trimListener;
    private ThumbnailHandler thumbHandler;
    private String mediaPath;
    private boolean firstScroll;
    private boolean destroyed;

    /************************* Media Resources *************************/
    private String videoPath;

    /************************* View Components *************************/
    private TextView trimTipText;
    private BTHorizontalScrollView thumbScrollView;
    private LinearLayout thumbContainer;
    private TextView durationText;
    private TextView deleteText;
    private ImageView playButton;
    private ImageView progressHandle;
    private ImageView startBar;
    private ImageView endBar;
    private View topBorder;
    private View bottomBorder;
    private View leftMask;
    private View rightMask;
    private View startBarTouchArea;
    private View endBarTouchArea;
    private View progressTouchArea;

    /************************* Drawables *************************/
    private Drawable startBarDrawable;
    private Drawable endBarDrawable;
    private Drawable playDrawable;
    private Drawable stopDrawable;

    /************************* Configurations *************************/
    private int minTrimDuration = 5000,
            maxTrimDuration = 60000;
    private float minTrimWidth = -1,
            maxTrimWidth = -1;
    private boolean trimEnabled = true;
    private boolean showDeleteButton;

    /**
     * Horizontal inset, in pixels, that bounds both bars: the start bar's left edge never goes
     * below it and the end bar's right edge never past view width minus it. The field initializer
     * runs after super(context), so getContext() is already set.
     */
    private final int edgePadding = dp2pixel(this.getContext(), 12);

    /**
     * Saved bar positions in view pixels; -1 means "use the default at the edge padding".
     * moveStartBar and moveEndBar write them so that each later layoutChildren pass puts the bars
     * back where they were dragged, and a caller can hand them to a new instance to restore the
     * same selection.
     */
    private int leftTrimBarLeft = -1,
            rightTrimBarLeft = -1,
            scrollOffset = 0;

    private boolean playClick = true;
    private boolean progressDragged = false;
    private boolean startDragging = false;
    private boolean endDragging = false;

    /**
     * Set true once the user drags a bar or scrolls the strip, so a caller can tell whether the
     * selection was touched.
     */
    public boolean hasClipped = false;

    private TrimLocation location = TrimLocation.Location_none;

    /**
     * With a null mediaInfo the constructor returns before loading drawables or building children,
     * so none of the child views exist on that path.
     */
    public TrimView(Context context, String mediaPath, int leftTrimBarLeft, int rightTrimBarLeft, int scrollOffset, TMediaInfo mediaInfo, boolean isShowDelete) {
        super(context);

        showDeleteButton = isShowDelete;
        thumbHandler = new ThumbnailHandler(this);
        this.mediaPath = mediaPath;
        this.leftTrimBarLeft = leftTrimBarLeft;
        this.rightTrimBarLeft = rightTrimBarLeft;
        this.scrollOffset = scrollOffset;
        // firstScroll ends up false only when a nonzero scrollOffset was passed; onScroll uses
        // this to report the first scroll callback with first=false.
        if (this.scrollOffset == 0) {
            firstScroll = true;
        } else {
            firstScroll = false;
        }
        this.setBackgroundColor(0x80000000);
        videoPath = mediaPath;
        this.mediaInfo = mediaInfo;

        if (this.mediaInfo == null) return;

        loadDrawables();
        buildViews();
    }

    /**
     * Resource ids of 0 or less are ignored, and so is the call when no tip view was built.
     */
    public void setTrimTip(int trimTipResourceId) {
        if (trimTipResourceId > 0 && trimTipText != null)
            trimTipText.setText(trimTipResourceId);

    }

    /****************************
     * Public Interfaces
     *************************/

    public int getLeftTrimBarLeft() {
        return leftTrimBarLeft;
    }

    public int getRightTrimBarLeft() {
        return rightTrimBarLeft;
    }

    public void setTrimListener(TrimListener listener) {
        trimListener = listener;
    }

    /**
     * Only lowers the minimum; a value above the current minimum is dropped. minTrimWidth is
     * derived from it in computeThumbLayout, so changes after the first layout do not alter drag
     * limits.
     */
    public void setMinTrimDuration(int duration) {
        if (duration <= minTrimDuration) {
            minTrimDuration = duration;
        }
    }

    /**
     * The value is capped at the media duration, e.g. 90000 for a 40000 ms clip becomes 40000. If
     * mediaInfo is null the exception is caught and the value is stored uncapped. Like the
     * minimum, it feeds computeThumbLayout only on the first layout.
     */
    public void setMaxTrimDuration(int maxDuration) {
        try {
            if (maxDuration > mediaInfo.mDuration) {
                maxDuration = mediaInfo.mDuration;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        maxTrimDuration = maxDuration;
    }

    public int getMaxTrimDuration() {
        return maxTrimDuration;
    }

    /**
     * The selection runs between the inner edges of the bars, so the start time is read at the
     * start bar's right edge and the end time at the end bar's left edge.
     */
    public int getTrimStartTime() {
        return pointToTime(startBar.getRight(), false);
    }

    public int getTrimEndTime() {
        return pointToTime(endBar.getLeft(), true);
    }

    /****************************
     * Build things
     *************************/
    private void loadDrawables() {
        // Both bars share one drawable resource but get separate Drawable instances.
        Resources res = getResources();
        startBarDrawable = res.getDrawable(R.drawable.ic_trim_bar);
        endBarDrawable = res.getDrawable(R.drawable.ic_trim_bar);
        playDrawable = res.getDrawable(R.drawable.video_clipper_btn_paly);
        stopDrawable = res.getDrawable(R.drawable.video_clipper_btn_stop);
    }

    /**
     * Creates every child in z-order (scroll strip, masks, bars, borders, progress handle,
     * invisible touch areas, texts, play button) and wires the touch and click handlers. Sizes
     * given here are placeholders; layoutChildren sets real bounds with explicit layout calls.
     */
    @SuppressLint("NewApi")
    private void buildViews() {
        Context context = getContext();

        LayoutParams fillParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The 1x1 params only satisfy addView; the scroll view and masks get their real bounds
        // from layoutThumbs and updateMasks.
        LayoutParams scrollLP =
                new LayoutParams(1, 1);
        thumbScrollView = new BTHorizontalScrollView(context);
        thumbScrollView.setScrollListener(this);

        thumbScrollView.setHorizontalScrollBarEnabled(false);
        thumbScrollView.setVerticalScrollBarEnabled(false);
        thumbScrollView.setHorizontalFadingEdgeEnabled(false);
        thumbScrollView.setVerticalFadingEdgeEnabled(false);
        thumbScrollView.setFadingEdgeLength(0);
        thumbScrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        addView(thumbScrollView, scrollLP);

        thumbContainer = new LinearLayout(context);
        FrameLayout.LayoutParams fcLP =
                new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        thumbScrollView.addView(thumbContainer, fcLP);

        leftMask = new View(context);
        leftMask.setBackgroundColor(0x99000000);
        addView(leftMask, scrollLP);

        rightMask = new View(context);
        rightMask.setBackgroundColor(0x99000000);
        addView(rightMask, scrollLP);

        startBar = new ImageView(context);
        startBar.setImageDrawable(startBarDrawable);
        addView(startBar, fillParams);

        endBar = new ImageView(context);
        endBar.setImageDrawable(endBarDrawable);
        addView(endBar, fillParams);

        topBorder = new View(context);
        topBorder.setBackgroundColor(Color.parseColor("#F6B10B"));
        LinearLayout.LayoutParams topBorderLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3);
        addView(topBorder, topBorderLP);

        bottomBorder = new View(context);
        bottomBorder.setBackgroundColor(Color.parseColor("#F6B10B"));
        LinearLayout.LayoutParams bottomBorderLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3);
        addView(bottomBorder, bottomBorderLP);

        progressHandle = new ImageView(context);
        progressHandle.setImageResource(R.drawable.ic_video_progress_drag);
        addView(progressHandle, fillParams);

        // The transparent touch area sits over the start bar and is moved by moveStartBar together
        // with it, so it keeps catching the finger during a drag.
        startBarTouchArea = new View(getContext());
        startBarTouchArea.setBackgroundColor(0);
        startBarTouchArea.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (!trimEnabled) return false;
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // The x is local to the touch area. Because moveStartBar shifts the area
                        // by the same dx as the bar, the finger's local x returns near touchStartX
                        // after each move, so each MOVE's dx is the step since the last applied
                        // move rather than since ACTION_DOWN.
                        touchStartX = (int) (event.getX() + 0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (startDragging) {
                            if (trimListener != null) {
                                trimListener.trimBarEnd(true, pointToTime(startBar.getRight(), false));
                            }
                            startDragging = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int touchX = (int) (event.getX() + 0.5f);
                        // Steps of 5 px or less are ignored without updating touchStartX, so small
                        // motions add up until they pass the threshold; e.g. three 2 px moves give
                        // dx=6 and the bar then jumps 6 px.
                        int dx = touchX - touchStartX;
                        // At the left edge, only allow dragging inward.
                        if (startBar.getLeft() != edgePadding || startBar.getLeft() + dx >= startBar.getLeft()) {

                            // trimBarStart fires on every applied move, not just the first one of
                            // a drag; the listener is called here without a null check.
                            if (dx > 5 || dx < -5) {
                                hasClipped = true;
                                playClick = false;
                                startDragging = true;
                                trimListener.trimBarStart(true);
                                moveStartBar(dx);
                                if (trimListener != null) {
                                    trimListener.trimBarMove(true, pointToTime(startBar.getRight(), false));
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        addView(startBarTouchArea, fillParams);

        endBarTouchArea = new View(getContext());
        endBarTouchArea.setBackgroundColor(0);
        endBarTouchArea.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (!trimEnabled) return false;
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Same local-coordinate scheme as the start bar: the touch area follows
                        // endBar in moveEndBar, so dx is the step since the last applied move.
                        touchStartX = (int) (event.getX() + 0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (endDragging) {
                            if (trimListener != null) {
                                trimListener.trimBarEnd(false, pointToTime(endBar.getLeft(), true));
                            }
                            endDragging = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int touchX = (int) (event.getX() + 0.5f);
                        int dx = touchX - touchStartX;

                        // At the right edge, only allow dragging inward.
                        if (endBar.getRight() != TrimView.this.getWidth() - edgePadding || endBar.getRight() + dx <= endBar.getRight()) {

                            // Uses the same 5 px threshold as the start bar; the end time reported
                            // is read at the end bar's left edge.
                            if (dx > 5 || dx < -5) {
                                hasClipped = true;
                                playClick = false;
                                endDragging = true;
                                trimListener.trimBarStart(false);
                                moveEndBar(dx);
                                trimListener.trimBarMove(false, pointToTime(endBar.getLeft(), true));
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        addView(endBarTouchArea, fillParams);

        progressTouchArea = new View(getContext());
        progressTouchArea.setBackgroundColor(0);
        progressTouchArea.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // The switch compares the raw action, so masked multi-touch actions fall
                        // through to default and are ignored.
                        progressTouchStartX = (int) (event.getX() + 0.5f);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int touchX = (int) (event.getX() + 0.5f);
                        // updateProgress re-lays this touch area around the moved handle, so the
                        // local x re-anchors in the same way as for the bars.
                        int dx = touchX - progressTouchStartX;
                        int time = pointToTime(progressHandle.getLeft() + dx, false);

                        progressDragged = true;
                        playClick = true;
                        // A larger 20 px threshold applies here. The target time is clamped to the
                        // current selection before the handle moves and the listener gets it
                        // through trimBarMove with startBar=true.
                        if (dx > 20 || dx < -20) {
                            if (time <= getTrimStartTime()) {
                                time = getTrimStartTime();
                            }

                            if (time >= getTrimEndTime()) {
                                time = getTrimEndTime();
                            }

                            updateProgress(time);
                            trimListener.trimBarMove(true, time);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        addView(progressTouchArea, fillParams);

        trimTipText = new TextView(context);
        trimTipText.setText(R.string.clipper_trim_tip);
        trimTipText.setTextColor(0x7fffffff);
        trimTipText.setTextSize(14f);
        addView(trimTipText, fillParams);

        durationText = new TextView(context);
        durationText.setTextColor(0xffffffff);
        durationText.setTextSize(14f);
        durationText.setGravity(Gravity.CENTER);
        addView(durationText, fillParams);

        if (showDeleteButton) {
            deleteText = new TextView(context);
            deleteText.setTextColor(0xff999999);
            deleteText.setTextSize(16f);
            deleteText.setGravity(Gravity.CENTER);
            deleteText.setText(R.string.str_delete);
            addView(deleteText, fillParams);
            deleteText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (trimListener != null)
                        trimListener.onDeleteClick();
                }
            });
        }

        playButton = new ImageView(context);
        playButton.setImageDrawable(stopDrawable);
        // 15 dp padding on every side enlarges the button's tap target without scaling the icon.
        int pad = dp2pixel(getContext(), 15);
        playButton.setPadding(pad, pad, pad, pad);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDragged = false;
                playClick = true;
                trimListener.changePlayState();
            }
        });
        addView(playButton, fillParams);
    }

    /**
     * super.onLayout lays children out first, then layoutChildren overrides every position, so
     * FrameLayout's own placement has no lasting effect.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutChildren(left, top, right, bottom);
    }

    private int getTrimTipHeight() {
        Context context = getContext();
        return dp2pixel(context, 10) + trimTipText.getMeasuredHeight() + dp2pixel(context, 10);
    }

    /********************************
     * Layout Algorithm
     *******************************/
    private void layoutChildren(int left, int top, int right, int bottom) {
        Context context = getContext();
        // The trim tip is centred horizontally with a 10 dp top margin; the thumbnail row starts
        // 10 dp below it.
        int trimTipLeft = (right - left - trimTipText.getMeasuredWidth()) / 2;
        int trimTipRight = trimTipLeft + trimTipText.getMeasuredWidth();
        int trimTipBottom = dp2pixel(context, 10) + trimTipText.getMeasuredHeight();
        trimTipText.layout(trimTipLeft, dp2pixel(context, 10), trimTipRight, trimTipBottom);

        int thumbTop = trimTipBottom + dp2pixel(context, 10);

        // Bars take their saved x when present, otherwise the start bar sits at the edge padding
        // and the end bar ends at width minus the padding. Their measured heights set the height
        // of the thumbnail strip.
        int startBarLeft = leftTrimBarLeft == -1 ? edgePadding : leftTrimBarLeft;
        int startBarRight = startBarLeft + startBar.getMeasuredWidth();
        int startBarBottom = thumbTop + startBar.getMeasuredHeight();

        startBar.layout(startBarLeft, thumbTop, startBarRight, startBarBottom);

        // The touch area reaches 20 px above and below the bar and half a bar width beyond each
        // side, so a bar 30 px wide gets a 60 px wide target.
        int startBarTouchTop = startBar.getTop() - 20;
        int startBarTouchDown = startBar.getBottom() + 20;
        int startBarTouchLeft = startBar.getLeft() - startBar.getWidth() / 2;
        int startBarTouchRight = startBar.getRight() + startBar.getWidth() / 2;
        startBarTouchArea.layout(startBarTouchLeft, startBarTouchTop, startBarTouchRight, startBarTouchDown);

        int endBarRight, endBarLeft;
        // A saved end position of -1 selects the default right-edge placement in the else branch.
        if (-1 != rightTrimBarLeft) {
            endBarLeft = rightTrimBarLeft;
            endBarRight = endBarLeft + endBar.getMeasuredWidth();
        } else {
            endBarRight = right - left - edgePadding;
            endBarLeft = endBarRight - endBar.getMeasuredWidth();
        }
        int endBarBottom = thumbTop + endBar.getMeasuredHeight();

        endBar.layout(endBarLeft, thumbTop, endBarRight, endBarBottom);

        int endTouchTop = endBar.getTop() - 20;
        int endTuchDown = endBar.getBottom() + 20;
        int endBarTouchLeft = endBar.getLeft() - endBar.getWidth() / 2;
        int endBarTouchRight = endBar.getRight() + endBar.getWidth() / 2;
        endBarTouchArea.layout(endBarTouchLeft, endTouchTop, endBarTouchRight, endTuchDown);

        // The duration label is right-aligned 20 dp from the right and placed 12 dp below the end
        // bar's touch area; the delete label mirrors it 20 dp from the left.
        int durationTextRight = right - left - dp2pixel(context, 20);
        int durationTextLeft = durationTextRight - durationText.getMeasuredWidth();
        int durationTextTop = endTuchDown + dp2pixel(context, 12);
        int durationTextBottom = durationTextTop + durationText.getMeasuredHeight();
        durationText.layout(durationTextLeft, durationTextTop, durationTextRight, durationTextBottom);

        if (showDeleteButton && deleteText != null) {
            int deleteTextLeft = dp2pixel(context, 20);
            int deleteTextRight = deleteTextLeft + deleteText.getMeasuredWidth();
            int deleteTextTop = startBar.getBottom() + dp2pixel(context, 14);
            int deleteTextBottom = deleteTextTop + deleteText.getMeasuredHeight();
            deleteText.layout(deleteTextLeft, deleteTextTop, deleteTextRight, deleteTextBottom);
        }

        int playButtonLeft = (right - left - playButton.getMeasuredWidth()) / 2;
        int playButtonRight = (right - left + playButton.getMeasuredWidth()) / 2;
        int playButtonTop = startBar.getBottom();
        int playButtonBottom = playButtonTop + playButton.getMeasuredHeight();
        playButton.layout(playButtonLeft, playButtonTop, playButtonRight, playButtonBottom);

        // The scroll strip spans the full width and the bars' vertical extent; this call must
        // follow the bar layout because its bottom comes from startBar.
        layoutThumbs(0, thumbTop, right - left, startBar.getBottom());

        int leftMaskLeft, leftMaskRight, leftMaskBottom, leftMaskTop;
        leftMaskLeft = 0;
        leftMaskRight = startBarLeft;
        leftMaskTop = thumbTop;
        leftMaskBottom = startBar.getBottom();

        leftMask.layout(leftMaskLeft, leftMaskTop, leftMaskRight, leftMaskBottom);

        int rightMaskLeft, rightMaskRight, rightMaskBottom, rightMaskTop;
        rightMaskLeft = endBar.getLeft();
        rightMaskRight = right - left;
        rightMaskTop = thumbTop;
        rightMaskBottom = startBar.getBottom();
        rightMask.layout(rightMaskLeft, rightMaskTop, rightMaskRight, rightMaskBottom);

        //layout top border
        int topBorderLeft, topBorderRight, topBorderTop, topBorderBottom;
        // Both borders run from the centre of the start bar to the centre of the end bar, so they
        // meet the bars halfway across their width.
        topBorderLeft = startBar.getRight() - startBar.getMeasuredWidth() / 2;
        topBorderRight = endBar.getLeft() + startBar.getMeasuredWidth() / 2;
        topBorderTop = thumbTop;
        topBorderBottom = topBorderTop + topBorder.getMeasuredHeight();
        topBorder.layout(topBorderLeft, topBorderTop, topBorderRight, topBorderBottom);

        //layout bottom border
        int bottomBorderLeft, bottomBorderRight, bottomBorderTop, bottomBorderBottom;
        bottomBorderLeft = startBar.getRight() - startBar.getMeasuredWidth() / 2;
        bottomBorderRight = endBar.getLeft() + startBar.getMeasuredWidth() / 2;
        bottomBorderBottom = startBar.getBottom();
        bottomBorderTop = bottomBorderBottom - bottomBorder.getMeasuredHeight();
        bottomBorder.layout(bottomBorderLeft, bottomBorderTop, bottomBorderRight, bottomBorderBottom);

        // Derived state is refreshed after every layout: label text, the handle at the stored
        // progressTime, and mask bounds that depend on scroll.
        updateDurationText();
        updateProgress(this.progressTime);
        updateMasks();
    }

    /**
     * Set on the first layoutThumbs pass so the initial scrollOffset is applied exactly once.
     */
    private boolean needsInitialScroll = false;

    /**
     * On its first pass this fixes the content inset and scale, builds the thumbnail slots and
     * starts generation; later passes only re-lay the scroll view and container. Children are
     * created only while the container is empty, so the slots and the generator are set up once.
     */
    private void layoutThumbs(int l, int t, int r, int b) {
        Context context = getContext();
        thumbScrollView.layout(l, t, r, b);
        // The content inset equals the edge padding plus the bar drawable width, so at scroll 0
        // the first thumbnail starts exactly at the start bar's right edge.
        if (-1 == thumbStartOffset) {
            needsInitialScroll = true;
            thumbStartOffset = edgePadding + startBarDrawable.getIntrinsicWidth();
        }
        // computeThumbLayout runs only while totalThumbWidth is still -1, using the visible width
        // between the two insets.
        if (-1 == totalThumbWidth)
            computeThumbLayout(r - l - thumbStartOffset * 2);
        // The container is the thumbnails plus an inset-wide spacer on each side, letting the
        // first and last frames line up with the inner bar edges at both scroll extremes.
        thumbContainer.layout(0, 0, totalThumbWidth + thumbStartOffset * 2, b - t);
        // Index 0 is the left spacer and thumbnails occupy 1 to thumbCount, which is why
        // thumbnail() posts idx + 1.
        if (thumbContainer.getChildCount() == 0) {
            View leftSpacing = new View(context);
            leftSpacing.setBackgroundColor(0);
            thumbContainer.addView(leftSpacing, this.thumbStartOffset, thumbHeight);
            int w = 0;
            for (int i = 0; i < this.thumbCount; i++) {
                w = thumbWidth;
                if (i == this.thumbCount - 1) {
                    // The last slot takes the remainder so the slots add up to totalThumbWidth
                    // exactly; e.g. total 2250 with width 177 gives 12 full slots and a last slot
                    // of 126.
                    w = totalThumbWidth - (i * thumbWidth);
                }
                ImageView img = new ImageView(context);
                img.setScaleType(ImageView.ScaleType.MATRIX);
                thumbContainer.addView(img, w, thumbHeight);
            }
            View rightSpacing = new View(context);
            rightSpacing.setBackgroundColor(0);
            thumbContainer.addView(rightSpacing, thumbStartOffset, thumbHeight);

            // Slots must exist before generation starts, since setThumbnail looks them up by child
            // index.
            startThumbGenerator();
        }
        // Runs after the container has its full width, so scrollTo has room to reach the saved
        // offset.
        if (needsInitialScroll) {
            needsInitialScroll = false;
            thumbScrollView.scrollTo(this.scrollOffset, 0);
        }
    }

    /**
     * Both stay -1 until the first layoutThumbs pass, which is the signal that the scale has not
     * been computed yet.
     */
    private int totalThumbWidth = -1;
    private int thumbStartOffset = -1;

    /**
     * One visible width represents min(duration, maxTrimDuration) ms. Example: 150000 ms media,
     * max 60000, width 900 gives screenCount 2 and totalThumbWidth 2*900 + 30000/60000*900 = 2250
     * px, so 60 s spans one screen.
     */
    private void computeThumbLayout(int screenWidth) {
        int mediaLength = mediaInfo.mDuration;
        // Media no longer than the minimum clip length cannot be trimmed, so the bar touch
        // handlers return false from then on.
        if (mediaLength <= minTrimDuration) {
            trimEnabled = false;
        }
        if (mediaLength > maxTrimDuration) {
            mediaLength = maxTrimDuration;
        }

        // With a duration of 0 the integer division throws, the catch runs, and totalThumbWidth
        // stays -1.
        try {
            int screenCount = mediaInfo.mDuration / mediaLength;
            totalThumbWidth = screenCount * screenWidth + (int) ((mediaInfo.mDuration - screenCount * mediaLength) / (float) mediaLength * screenWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads the height just set by layoutThumbs. Rotations 90 and 270 swap the stored
        // dimensions so slot width follows the displayed aspect; e.g. height 100 with 1280x720 at
        // rotation 0 gives width 177.
        thumbHeight = thumbScrollView.getHeight();
        if (mediaInfo.mVideoRotation == 0 || mediaInfo.mVideoRotation == 180) {
            thumbWidth = thumbHeight * mediaInfo.mVideoWidth / mediaInfo.mVideoHeight;
        } else {
            thumbWidth = thumbHeight * mediaInfo.mVideoHeight / mediaInfo.mVideoWidth;
        }

        // ceil covers the whole strip; 2250/177 = 12.7 becomes 13 slots.
        thumbCount = (int) Math.ceil(totalThumbWidth / (double) thumbWidth);
        thumbTimes = new long[thumbCount];
        int intervalTime = 0;
        try {
            // Frames are spaced evenly over the full duration from 0; 150000/13 gives requests at
            // 0, 11538, 23076 and so on. Each value is stored so a returned frame can be matched
            // back to its slot.
            intervalTime = mediaInfo.mDuration / thumbCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < thumbCount; i++) {
            thumbTimes[i] = i * intervalTime;
        }

        // Drag limits in pixels on the same scale; 5000 ms at 60000 ms per 900 px is 75 px, and
        // the maximum is capped at one visible width.
        minTrimWidth = minTrimDuration / (float) mediaLength * screenWidth;
        maxTrimWidth = (int) (maxTrimDuration / (float) mediaLength * screenWidth);
        if (maxTrimWidth > screenWidth) {
            maxTrimWidth = screenWidth;
        }
        // When the maximum span is narrower than the visible width, the end bar is placed at the
        // start bar's right edge plus that span and the position is saved for later layouts.
        if (maxTrimWidth < screenWidth) {
            Rect rect = getViewRect(startBar);
            int barWidth = rect.width();
            rect.left = (int) ((rect.right + maxTrimWidth));
            rect.right = rect.left + barWidth;
            setViewRect(endBar, rect);
            rightTrimBarLeft = rect.left;
        }
    }

    /**
     * The generator is kept so destroy can cancel it, and results arrive through this object's
     * thumbnail callback.
     */
    private void startThumbGenerator() {
        thumbGenerator = new TThumbGenerator();
        try {
            int tw = thumbWidth;
            int th = thumbHeight;
            // For 90 and 270 the requested size is swapped to the unrotated frame orientation;
            // setThumbnail later rotates each bitmap into the slot.
            if (mediaInfo != null && (mediaInfo.mVideoRotation == 90 || mediaInfo.mVideoRotation == 270)) {
                tw = thumbHeight;
                th = thumbWidth;
            }
            thumbGenerator.init(videoPath, tw, th);
            thumbGenerator.generateThumbAsynchronouslyForTimes(thumbTimes, this);
        } catch (Exception e) {
        }
    }

    /**
     * Last progress time in ms, kept so each layout pass can put the handle back.
     */
    private int progressTime = 0;

    /**
     * Turns a time into a handle x by adding the content inset to time2point, centres the handle
     * there, and keeps it between the bars. The handle extends 5 dp above the thumbnail row and 5
     * dp below it, and its touch area is rebuilt around it.
     */
    public void updateProgress(int time) {
        this.progressTime = time;
        int x = time2point(time) + this.thumbStartOffset;
        int width = progressHandle.getMeasuredWidth();
        int left = x - width / 2;
        // The test uses the handle's left edge, so any centre closer than half a width to the
        // start bar snaps onto the start bar's right edge; with width 20 and start right 60, x=65
        // gives left 50 and centre 60.
        if (left < startBar.getRight()) {
            left = startBar.getRight() - width / 2;
        }
        // The end check uses the handle centre, which is limited to the end bar's left edge.
        if (left + width / 2 > this.endBar.getLeft()) {
            left = this.endBar.getLeft() - width / 2;
        }
        int right = left + width;
        int top = getTrimTipHeight() - dp2pixel(getContext(), 5);
        int bottom = startBar.getBottom() + dp2pixel(getContext(), 5);
        Rect rect = new Rect(left, top, right, bottom);
        this.setViewRect(progressHandle, rect);

        int start = pointToTime(startBar.getRight(), false);
        int end = pointToTime(this.endBar.getLeft(), true);

        if (time < start) {
            time = start;
        }
        if (time > end) {
            time = end;
        }
        timeParse(time - start);


        // The drag target extends one bar width on each side of the handle so it is easier to
        // grab.
        int left_c = progressHandle.getLeft() - startBar.getMeasuredWidth();
        int right_c = progressHandle.getRight() + startBar.getMeasuredWidth();
        int top_c = progressHandle.getTop();
        int bottom_c = progressHandle.getBottom();

        Rect rect_progressTouch = new Rect(left_c, top_c, right_c, bottom_c);
        this.setViewRect(progressTouchArea, rect_progressTouch);
    }

    /**
     * super.onMeasure still measures the children, which layoutChildren needs for their measured
     * sizes, and then the view's own size is replaced.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY uses the spec, AT_MOST uses the display width, and UNSPECIFIED gives 0.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = getResources().getDisplayMetrics().widthPixels;
        }

        return result;
    }

    /**
     * AT_MOST uses getPreferredHeight; UNSPECIFIED gives 0.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = getPreferredHeight();
        }

        return result;
    }

    /**
     * 10 dp + tip height + twice the bar drawable height + 10 dp; the bar height counts twice,
     * which leaves room below the strip for the buttons and labels. Any exception, such as a
     * missing tip view, yields 0.
     */
    public int getPreferredHeight() {
        try {
            int trimBarAreaHeight = (endBarDrawable == null ? 0 : endBarDrawable.getIntrinsicHeight())
                    + (endBarDrawable == null ? 0 : endBarDrawable.getIntrinsicHeight());

            return dp2pixel(getContext(), 10) + trimTipText.getMeasuredHeight()
                    + trimBarAreaHeight + dp2pixel(getContext(), 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Only the handle fades; its touch area switches visibility at once, so the handle cannot be
     * dragged while hidden.
     */
    public void showProgressView(boolean isShow) {
        if (isShow) {
            startAlphaAnimation(progressHandle, false);
            progressTouchArea.setVisibility(VISIBLE);
        } else {
            startAlphaAnimation(progressHandle, true);
            progressTouchArea.setVisibility(GONE);
        }
    }

    /**
     * *********************************************** This is used to move trim-bar, along
     * with "min/max clip length" logics. ************************************************
     */

    private void moveStartBar(int dx) {
        // Clamps are applied in order: left edge, maximum span, minimum span, no crossing. The
        // later ones win, so the minimum gap beats the maximum. Example: end left 500, start right
        // 100, minimum 75, dx +380 gives dx 325, leaving the gap at exactly 75.
        Rect startRect = getViewRect(startBar);
        if (startRect.left + dx <= edgePadding) dx = edgePadding - startRect.left;

        Rect endRect = getViewRect(endBar);
        // If the move would leave a gap of at least maxTrimWidth, dx is set so the gap equals it,
        // pulling the start bar toward the end bar.
        if (startRect.right + dx + maxTrimWidth <= endRect.left)
            dx = (int) (endRect.left - startRect.right - maxTrimWidth);
        if (startRect.right + dx + minTrimWidth >= endRect.left)
            dx = (int) (endRect.left - startRect.right - minTrimWidth);
        if (startRect.right + dx >= endRect.left)
            dx = (endRect.left - startRect.right);

        startRect.left = startRect.left + dx;
        startRect.right += dx;
        setViewRect(startBar, startRect);

        // The touch area shifts by the final dx so it stays over the bar and the next MOVE's local
        // x re-anchors.
        Rect touchRect = getViewRect(startBarTouchArea);
        touchRect.left += dx;
        touchRect.right += dx;
        setViewRect(startBarTouchArea, touchRect);

        Rect maskRectLeft = getViewRect(leftMask);
        maskRectLeft.right = startRect.left;
        setViewRect(leftMask, maskRectLeft);

        // Saving the new x keeps the drag across the next layoutChildren pass.
        leftTrimBarLeft = startRect.left;
        updateDurationText();
        updateMasks();
    }

    private void moveEndBar(int dx) {

        // Mirrors moveStartBar: right edge inset first, then maximum span, minimum span, and
        // finally the end bar may not pass the start bar's right edge.
        int viewWidth = getWidth();
        Rect endRect = getViewRect(endBar);

        if (endRect.right + dx >= viewWidth - edgePadding) dx = viewWidth - edgePadding - endRect.right;


        Rect startRect = getViewRect(startBar);
        endRect = getViewRect(endBar);
        if (endRect.left + dx - maxTrimWidth >= startRect.right)
            dx = (int) (startRect.right + maxTrimWidth - endRect.left);
        // Applied after the maximum clamp, so when both match, the minimum gap wins.
        if (endRect.left + dx - minTrimWidth <= startRect.right)
            dx = (int) (startRect.right + minTrimWidth - endRect.left);
        if (endRect.left + dx < startRect.right)
            dx = (startRect.right - endRect.left);

        endRect.left = endRect.left + dx;
        endRect.right += dx;
        setViewRect(endBar, endRect);

        Rect touchRect = getViewRect(endBarTouchArea);
        touchRect.left = touchRect.left + dx;
        touchRect.right += dx;
        setViewRect(endBarTouchArea, touchRect);


        Rect maskRectRight = getViewRect(rightMask);
        // The right mask starts at the end bar's right edge; updateMasks then sets both mask ends
        // against the scroll.
        maskRectRight.left = endRect.right;
        setViewRect(rightMask, maskRectRight);

        // Stored for later layouts, as in moveStartBar.
        rightTrimBarLeft = endRect.left;
        updateDurationText();
        updateMasks();
    }


    /**
     * Returns a new Rect, so callers can edit it without touching the view until setViewRect.
     */
    private Rect getViewRect(View v) {
        Rect r = new Rect();
        r.left = v.getLeft();
        r.top = v.getTop();
        r.right = v.getRight();
        r.bottom = v.getBottom();
        return r;
    }

    /**
     * Skips layout when the bounds are unchanged, which avoids extra layout work during drags and
     * scrolls.
     */
    private void setViewRect(View v, Rect r) {
        if (v == null || r == null) return;
        Rect c = getViewRect(v);
        if (c.equals(r)) return;
        v.layout(r.left, r.top, r.right, r.bottom);
    }

    /**
     * Rounds to nearest; e.g. 12 dp at density 2.75 is 33 px.
     */
    public static int dp2pixel(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pixle2dp(Context context, int pixel) {
        return (int) (pixel / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Maps a view x to media time: add the scroll and subtract the inset to get a strip offset,
     * then scale by duration over totalThumbWidth. With inset 60, scroll 0, total 2250 and 150000
     * ms, x=510 gives 30000 ms. The boolean does not enter the computation.
     */
    private int pointToTime(int x, boolean minusThumbOffset) {
        float px = x + thumbScrollView.getScrollX() - thumbStartOffset;
        float i = px / (float) totalThumbWidth;
        int time = (int) (mediaInfo.mDuration * i);
        return time;
    }

    /**
     * The inverse of pointToTime without the inset, which callers add; 30000 ms on the example
     * gives 450 minus the scroll. Null mediaInfo gives 0.
     */
    public int time2point(int time) {
        if (mediaInfo != null) {
            float i = time / (float) mediaInfo.mDuration;
            return (int) (i * totalThumbWidth) - thumbScrollView.getScrollX();
        }
        return 0;
    }

    public int getThumbnailScrollX() {
        if (thumbScrollView != null)
            return thumbScrollView.getScrollX();
        return 0;
    }

    /**
     * The shown length never exceeds maxTrimDuration, even if the pixel span rounds slightly above
     * it.
     */
    private void updateDurationText() {
        int start = pointToTime(startBar.getRight(), false);
        int end = pointToTime(endBar.getLeft(), true);
        int length = end - start;
        length = length <= maxTrimDuration ? length : maxTrimDuration;
        String text = timeParse(length);
        // Only a new text: setText on this wrap_content view requests a layout, which runs this again.
        if (!text.contentEquals(durationText.getText())) {
            durationText.setText(text);
        }
    }

    /**
     * Formats milliseconds as m:ss, truncating partial seconds, with unpadded minutes; 75500 gives
     * "1:15" and 5000 gives "0:05".
     */
    public static String timeParse(long duration) {
        String time = "";

        long minute = duration / 60000;
        long seconds = duration % 60000;
        long second = seconds / 1000;

        time += minute + ":";

        if (second < 10) {
            time += "0";
        }
        time += second;
        return time;

    }

    /**
     * Each mask covers the dimmed region between the visible edge of the thumbnails and a bar, so
     * its outer edge depends on the scroll position.
     */
    private void updateMasks() {
        int shift = thumbScrollView.getScrollX();
        Rect rect = getViewRect(leftMask);
        // While the left spacer is still in view, the mask begins where the thumbnails start
        // (inset minus scroll); once scrolled past it, it begins at 0.
        rect.left = shift >= thumbStartOffset ? 0 : (thumbStartOffset - shift);
        rect.right = startBar.getLeft();
        setViewRect(leftMask, rect);

        rect = getViewRect(rightMask);
        rect.left = endBar.getRight();

        // offsetRight is how much content lies past the viewport's right edge. When it is no more
        // than the inset, the mask stops where the thumbnails end; e.g. width 1000, inset 60 and
        // offsetRight 0 gives 940.
        int offsetRight = (thumbContainer.getWidth() - shift - thumbScrollView.getWidth());
        rect.right = offsetRight > thumbStartOffset ? thumbScrollView.getWidth()
                : (thumbScrollView.getWidth() - (thumbStartOffset - offsetRight));

        setViewRect(rightMask, rect);
    }

    /**
     * Playing always shows the handle. When stopped, the handle is hidden unless a clickable stop
     * follows a progress drag, or a non-clickable stop follows a click that set playClick.
     */
    public void setPlayState(boolean playState, boolean clickable) {
        if (playState) {
            playButton.setImageDrawable(stopDrawable);
            showProgressView(true);

        } else {
            playButton.setImageDrawable(playDrawable);
            if (clickable) {
                if (!progressDragged) {
                    showProgressView(false);
                }
            } else if (!playClick) {
                showProgressView(false);
            }
        }
    }

    /**
     * Touch anchors in the touch areas' local coordinates; both bar handlers share touchStartX.
     */
    private int touchStartX, progressTouchStartX;

    /**
     * Reports the time at the start bar's right edge. After any callback firstScroll is true, so
     * with a restored scroll offset only the first callback goes out with first=false; later ones
     * also mark hasClipped and hide the handle.
     */
    @Override
    public void onScroll(int l, int t) {
        int value = pointToTime(startBar.getRight(), false);
        if (firstScroll) {
            if (trimListener != null) {
                hasClipped = true;
                trimListener.onScroll(value, true);
            }
            showProgressView(false);
        } else {
            trimListener.onScroll(value, false);
        }
        firstScroll = true;
        updateMasks();
    }

    /**
     * Repeated calls return at once. Setting destroyed first makes ThumbnailHandler drop any
     * frames still in flight, and the generator is cancelled and released on a BTExecutorService
     * thread.
     */
    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (thumbGenerator == null) {
                    return;
                }
                thumbGenerator.cancel();
                thumbGenerator.uninit();
                thumbGenerator = null;
            }
        });
    }

    /**
     * Bar callbacks use startBar=true for the start bar and false for the end bar; values are
     * media times in ms.
     */
    public interface TrimListener {
        public void onScroll(int value, boolean first);

        public void changePlayState();

        public void trimBarMove(boolean startBar, int value);

        public void trimBarStart(boolean startBar);

        public void trimBarEnd(boolean startBar, int value);

        public void onDeleteClick();
    }

    enum TrimLocation {
        Location_none,
        Location_leftbar,
        location_rightbar
    }

    /**
     * Holds the view weakly, so queued thumbnail messages do not keep a discarded view alive. The
     * Handler binds to the looper of the thread that constructs it, the one that built the view.
     */
    static class ThumbnailHandler extends Handler {
        private WeakReference<TrimView> viewRef;

        public ThumbnailHandler(TrimView view) {
            this.viewRef = new WeakReference<TrimView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TrimView view = viewRef.get();
            if (view == null)
                return;
            // Frames arriving after destroy are dropped.
            if (view.destroyed)
                return;
            view.setThumbnail(msg.arg1, (Bitmap) msg.obj);
        }
    }

    private long[] thumbTimes;
    private int thumbCount;
    private int thumbWidth;
    private int thumbHeight;

    /**
     * ********************************************* Media Tools
     **********************************************/

    @Override
    public void thumbnail(TThumbGenerator generator, String path, Bitmap bitmap, long time,
                          boolean status) {
        // Frames are matched to slots by the exact requested time; failed frames and times not in
        // thumbTimes are dropped. The bitmap is handed to the handler so that setThumbnail runs on
        // the handler's thread.
        if (status) {
            int idx = -1;
            for (int i = 0; i < thumbCount; i++) {
                if (time == thumbTimes[i]) {
                    idx = i;
                    break;
                }
            }
            if (idx != -1) {
                Message msg = thumbHandler.obtainMessage();
                // Offset by one to skip the left spacer at child index 0.
                msg.arg1 = idx + 1;
                msg.obj = bitmap;
                thumbHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Rotates the frame by the video rotation, then translates it back into positive coordinates.
     * A 90° turn maps a w×h bitmap to x in [-h,0], so it shifts by (h,0); 180° shifts by (w,h) and
     * 270° by (0,w). Null bitmaps are ignored.
     */
    private void setThumbnail(int idx, Bitmap bitmap) {
        if (bitmap != null) {
            Matrix ma = new Matrix();
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int rotation = mediaInfo == null ? 0 : mediaInfo.mVideoRotation;
            ma.postRotate(rotation);
            if (rotation != 0) {
                if (rotation == 90) {
                    ma.postTranslate(h, 0);
                } else if (rotation == 180) {
                    ma.postTranslate(w, h);
                } else if (rotation == 270) {
                    ma.postTranslate(0, w);
                }
            }
            // idx is the child index, already offset for the left spacer.
            ImageView bmpview = (ImageView) thumbContainer.getChildAt(idx);
            bmpview.setImageBitmap(bitmap);
            bmpview.setImageMatrix(ma);
        }
    }

    public void setPlayClick(boolean play) {
        this.playClick = play;
    }

    /**
     * Fades over 100 ms and changes visibility only on a real transition: hiding only acts when
     * the view is VISIBLE and showing only when it is GONE. clearAnimation stops any fade still
     * running.
     */
    public void startAlphaAnimation(final ImageView photoView, boolean isHide) {

        if (isHide) {
            if (photoView.getVisibility() == VISIBLE) {
                photoView.clearAnimation();
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(100);
                photoView.startAnimation(alphaAnimation);
                photoView.setVisibility(GONE);
            }
        } else {
            if (photoView.getVisibility() == GONE) {
                photoView.clearAnimation();
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(100);
                photoView.startAnimation(alphaAnimation);
                photoView.setVisibility(VISIBLE);
            }
        }
    }
}
