/*
 * Builds a full-screen video control overlay in code: a top bar inflated from one of two layouts,
 * a bottom shadow, a dimmer, a time bar, a loading spinner, a play/pause button, an error text and
 * a replay label, all children of this frame. Callers drive it through the show* methods, which
 * record a PlayState and pass one view to setActiveView. That calls show, which sets the controls
 * for the state in showControls and, only while playing, posts a 2.5 second auto-hide that fades
 * views out and ends in hide. Touches switch between show and hideOnTouch, and time bar scrubbing
 * is passed on to the Listener. Orientation changes remove and rebuild the top bar, shadow and
 * dimmer, then reapply the stored more, delete and rotation flags.
 */
package com.dw.babytime.media;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.core.utils.ScreenUtils;

public class VideoControllerOverlay  extends FrameLayout
        implements View.OnClickListener, Animation.AnimationListener, ControllerOverlay,
        TimeBar.Listener {

    /**
     * Milliseconds before the volume bar hides after the last volume change; each new change
     * reposts the timer, so the bar stays up while changes keep arriving.
     */
    private static final int VOL_BAR_HIDE_DELAY_TIMEOUT = 1500;

    /**
     * Decides which icon, center view and replay/dimmer visibility showControls picks, and which
     * clicks onClick passes on.
     */
    enum PlayState {
        PLAYING,
        PAUSED,
        ENDED,
        ERROR,
        LOADING
    }

    private Listener listener;
    /**
     * Starts as LOADING in the constructor; only the show* methods change it.
     */
    private PlayState state;
    private TimeBar timeBar;
    private LinearLayout loadingView;
    private ImageView playPauseButton;
    private TextView errorView;
    private TextView replayView;
    private Handler handler;
    /**
     * Posted by scheduleAutoHide only while PLAYING; it runs animateOut, and the end of that
     * animation calls hide.
     */
    private Runnable hideRunnable;
    /**
     * One animation object shared by every view in animateOut; onAnimationEnd matches it by
     * identity and then calls hide.
     */
    private Animation hideAnimation;
    private boolean canReplay = true;
    /**
     * Used by startHideTimeBarAnimation; when it ends, the stored action bar is asked to show
     * itself instead of the overlay being hidden.
     */
    private Animation fadeAnimation;

    /**
     * Selects both the top bar layout and the top height used in onLayout; it changes on rotate
     * clicks and configuration changes, each followed by rebuildViews.
     */
    private boolean portrait = true;

    /**
     * These flags keep the requested state so rebuildViews can apply it again to freshly inflated
     * top bar views.
     */
    private boolean moreButtonAllowed = true;
    private boolean deleteAllowed = false;
    private boolean autoRotationEnabled = false;
    private View rotateButton;
    private ImageView deleteButton;
    private ImageView topBarBackground;
    private HideControlsTask hideTask;
    /**
     * Set by startHideTimeBarAnimation; while its action bar is showing, showControls keeps the
     * time bar and play/pause button hidden.
     */
    private VideoActionBar actionBar;

    private View topBar;
    private View topBarView;
    private View moreButton;

    private boolean dragging = false;

    /**
     * True while controls are out of view; show and hide compare old and new values so
     * onShown/onHidden fire only on a real change.
     */
    private boolean hidden;

    private OnActionListener actionListener;

    /**
     * Pixel heights read once from resources; onLayout picks one by orientation to size the bottom
     * shadow.
     */
    private int portraitTopHeight;
    private int landscapeTopHeight;

    public VideoControllerOverlay(Context context) {
        super(context);
        // The orientation must be known before buildTopBar chooses the portrait or landscape top
        // bar layout.
        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        state = PlayState.LOADING;

        portraitTopHeight = getResources().getDimensionPixelSize(R.dimen.video_por_top_height);
        landscapeTopHeight = getResources().getDimensionPixelSize(R.dimen.video_lan_top_height);

        LayoutParams params =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutParams fill =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The top bar comes first because buildTopBar inserts the dimmer and shadow at index 0,
        // putting them beneath every child added after it.
        buildTopBar();

        timeBar = new TimeBar(context);
        timeBar.setListener(this);
        addView(timeBar, params);

        loadingView = new LinearLayout(context);
        loadingView.setOrientation(LinearLayout.VERTICAL);
        loadingView.setGravity(Gravity.CENTER_HORIZONTAL);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        loadingView.addView(progressBar, params);
        addView(loadingView, params);

        playPauseButton = new ImageView(context);
        playPauseButton.setImageResource(R.drawable.ic_vidcontrol_play);
        // 10dp converted to pixels; vertical padding is doubled, so with 10dp the button gets 10dp
        // on each side and 20dp above and below.
        int padding = ScreenUtils.dp2px(getContext(), 10.0F);
        playPauseButton.setPadding(padding, padding * 2, padding, padding * 2);
        playPauseButton.setScaleType( ImageView.ScaleType.CENTER );
        playPauseButton.setFocusable(true);
        playPauseButton.setClickable(true);
        playPauseButton.setOnClickListener(this);
        addView(playPauseButton, params);

        errorView = new TextView(context);
        errorView.setGravity(Gravity.CENTER);
        // Black with alpha 0xCC (about 80% opaque) so the video shows faintly behind the message.
        errorView.setBackgroundColor(0xCC000000);
        errorView.setTextColor(Color.WHITE);
        addView(errorView, fill);

        replayView = new TextView(context);
        replayView.setText(R.string.str_video_replay);
        replayView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_video_replay, 0, 0, 0);
        replayView.setCompoundDrawablePadding(getResources()
                .getDimensionPixelSize(R.dimen.video_replay_drawable_padding));
        replayView.setGravity(Gravity.CENTER);
        replayView.setBackgroundColor(Color.TRANSPARENT);
        replayView.setTextColor(Color.WHITE);
        replayView.setOnClickListener(this);
        addView(replayView, params);

        // The no-argument Handler binds to the looper of the constructing thread, so hideRunnable
        // runs there.
        handler = new Handler();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                animateOut();
            }
        };

        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.player_out);
        hideAnimation.setAnimationListener(this);

        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.timebar_translate_alpha_fade);
        fadeAnimation.setAnimationListener(this);

        // -1 is MATCH_PARENT for both width and height.
        setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        // Starts hidden; hide also takes focus, so the first key press reaches onKeyDown and
        // brings the controls back.
        hide();
    }

    /**
     * Switches only between VISIBLE and INVISIBLE, never to GONE, and ignores null views.
     */
    private void setViewShown(View view, boolean visible) {
        if (view == null)
            return;
        int visibility = view.getVisibility();
        if ( visible) {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else if (visibility == View.VISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates the bottom shadow and dimmer, inflates the top bar for the current orientation and
     * wires its buttons to the action listener. It is called from the constructor and from
     * rebuildViews, which removes the old views first so that rebuilding does not stack
     * duplicates.
     */
    private void buildTopBar() {
        LayoutParams fill = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bottomShadow = new View(getContext());
        bottomShadow.setBackgroundResource(R.drawable.video_shadow_bg_bottom);
        addView(bottomShadow, 0, fill);

        dimmer = new View(getContext());
        dimmer.setBackgroundColor(0x4C000000);
        addView(dimmer, 0, fill);
        // The dimmer starts visible only for an ended video that may be replayed.
        setViewShown(dimmer, state == PlayState.ENDED && canReplay);

        Context context = getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        int layout = portrait ? R.layout.video_player_top_bar : R.layout.video_player_lan_top_bar;
        // Inflating with attachToRoot false gives it layout params from this parent; addView then
        // appends it above the existing children.
        topBarView = inflater.inflate(layout, this, false);
        addView(topBarView);
        topBar = topBarView.findViewById(R.id.bar);
        topBarBackground = (ImageView) topBarView.findViewById(R.id.iv_bg);

        deleteButton = (ImageView) topBarView.findViewById(R.id.btn_del);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (actionListener != null) {
                    actionListener.onDelete();
                }
            }
        });

        // 音量条相关的view
        volumeBar = topBarView.findViewById(R.id.voluembar);
        volumeProgress = (ProgressBar) volumeBar.findViewById(R.id.progressbar);
        volumeIcon = (ImageView) volumeBar.findViewById(R.id.volume_iv);

        // 返回按钮
        View backButton = topBarView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (actionListener != null) {
                    actionListener.onBack();
                }
            }
        });

        // 更多按钮
        moreButton = topBarView.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (actionListener != null) {
                    actionListener.onMore();
                }
            }
        });

        // 旋转
        rotateButton = topBarView.findViewById(R.id.btn_rotate);
        // A rotate click notifies the listener, then flips the local orientation and rebuilds at
        // once, without waiting for a configuration change.
        rotateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onRotate();
                }
                toggleOrientation();
            }
        });

        // Applies the stored flag to the new rotate button, hiding it while auto rotation is on.
        autoRotation(autoRotationEnabled);
    }

    private void toggleOrientation() {
        portrait = !portrait;
        rebuildViews();
    }

    /**
     * Removes the three orientation-dependent views before buildTopBar creates them again, then
     * restores more/delete visibility and the previously active center view. With no active view
     * yet, the play/pause button becomes active, and because setActiveView calls show, every
     * rebuild shows the controls.
     */
    private void rebuildViews() {
        removeView(bottomShadow);
        removeView(topBarView);
        removeView(dimmer);

        buildTopBar();
        setMoreBtnVisible(moreButtonAllowed);
        allowDelete(deleteAllowed);
        requestLayout();
        setActiveView(activeView != null ? activeView : playPauseButton);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any orientation other than portrait, including undefined, is treated as landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        } else {
            portrait = false;
        }

        rebuildViews();
    }

    @Override
    public void autoRotation(boolean enable) {
        // Enabled makes the rotate button GONE and disabled makes it VISIBLE; before buildTopBar
        // runs, only the flag is stored.
        autoRotationEnabled = enable;
        if (rotateButton != null) {
            rotateButton.setVisibility(enable ? GONE : VISIBLE);
        }
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setActionListener(OnActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void setCanReplay(boolean canReplay) {
        // Read by showControls, onClick and the dimmer setup in buildTopBar.
        this.canReplay = canReplay;
    }

    @Override
    public void showPlaying() {
        state = PlayState.PLAYING;
        setActiveView(playPauseButton);
    }

    @Override
    public void showPaused() {
        state = PlayState.PAUSED;
        setActiveView(playPauseButton);
    }

    @Override
    public void showEnded() {
        state = PlayState.ENDED;
        setActiveView(replayView);
    }

    @Override
    public void showLoading() {
        state = PlayState.LOADING;
        setActiveView(loadingView);
    }

    @Override
    public void showErrorMessage(String message) {
        state = PlayState.ERROR;
        // 0.16666667 is one sixth, so each side gets a sixth of the measured width: 1080px wide
        // gives 180px per side and leaves 720px for text. Before the first measure the width is 0,
        // so the padding is 0.
        final int padding = (int)(getMeasuredWidth() * 0.16666667f);
        errorView.setPadding(padding, 10, padding, 10);
        errorView.setText(message);
        setActiveView(errorView);
    }

    @Override
    public void resetTime() {
        if(timeBar != null) {
            timeBar.resetTime();
        }
    }

    @Override
    public void setTimes(int currentTime, int totalTime) {
        if(timeBar != null) {
            timeBar.setTime(currentTime, totalTime);
        }
    }

    @Override
    public void setFile(long start,long end) {
        if(timeBar != null) {
            timeBar.setFile(start,end);
        }
    }

    /**
     * The current time is narrowed to int, so it must fit in int range; the total is passed on as
     * a long.
     */
    @Override
    public void setLollipopTimes(long currentTimeMillis, long totalTimeMillis) {
        if( timeBar != null ) {
            timeBar.setTime( (int)currentTimeMillis     ,
                             totalTimeMillis            );
        }
    }

    @Override
    public void setLollipopFile(long start, long end) {
        if(timeBar != null) {
            timeBar.setFile(start,end);
        }
    }

    /**
     * Hides the controls, takes focus so the next key press reaches onKeyDown, and notifies the
     * listener only on a visible-to-hidden change.
     */
    @Override
    public void hide() {
        boolean oldHidden = hidden;
        hidden = true;

        // errorView and the volume bar are not touched, so an error message or volume bar stays on
        // screen while hidden.
        playPauseButton.setVisibility(INVISIBLE);
        loadingView.setVisibility(INVISIBLE);
        bottomShadow.setVisibility(INVISIBLE);
        timeBar.setVisibility(INVISIBLE);
        topBar.setVisibility(INVISIBLE);
        setViewShown(topBarBackground, false);
        hideReplayView();
        setViewShown(dimmer, false);
        setFocusable(true);
        requestFocus();
        if (listener != null && oldHidden != hidden) {
            listener.onHidden();
        }
    }

    /**
     * Makes the given view the only visible one among error, loading and play/pause, then calls
     * show; onLayout centers the active view unless it is the play/pause button.
     */
    private void setActiveView(View view) {
        activeView = view;
        errorView.setVisibility(activeView == errorView ? VISIBLE : INVISIBLE);
        loadingView.setVisibility(activeView == loadingView ? VISIBLE : INVISIBLE);
        playPauseButton.setVisibility(activeView == playPauseButton ? VISIBLE : INVISIBLE);
        replayView.setVisibility(activeView == playPauseButton ? VISIBLE : INVISIBLE);
        show();
    }

    @Override
    public void show() {
        boolean oldHidden = hidden;
        hidden = false;

        showControls();
        setFocusable(false);
        if (listener != null && oldHidden != hidden) {
            listener.onShown();
        }
        scheduleAutoHide();
    }

    /**
     * Always removes a pending hide first, so repeated show calls restart the 2500ms wait instead
     * of stacking. Only PLAYING posts a timer, so paused, ended, loading and error controls stay
     * until touched.
     */
    private void scheduleAutoHide() {
        cancelAutoHide();
        if (state == PlayState.PLAYING) {
            handler.postDelayed(hideRunnable, 2500);
        }
    }

    private void animateOut() {
        fadeOutView(timeBar);
        fadeOutView(playPauseButton);
        fadeOutView(topBar);
    }

    /**
     * Views already hidden are skipped and get no animation.
     */
    private void fadeOutView(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(hideAnimation);
        }
    }

    /**
     * Starts the fade on the time bar and play/pause button and sets them INVISIBLE right away,
     * then marks the overlay hidden without calling onHidden. When the fade ends, onAnimationEnd
     * shows the given action bar.
     */
    public void startHideTimeBarAnimation(VideoActionBar actionBar) {
        this.actionBar = actionBar;
        if (timeBar != null && timeBar.getVisibility() == View.VISIBLE) {
            timeBar.startAnimation(fadeAnimation);
            timeBar.setVisibility(INVISIBLE);
        }
        if (playPauseButton != null && playPauseButton.getVisibility() == View.VISIBLE) {
            playPauseButton.startAnimation(fadeAnimation);
            playPauseButton.setVisibility(INVISIBLE);
        }
        if (bottomShadow != null) {
            bottomShadow.setVisibility(INVISIBLE);
        }

        hidden = true;
    }

    public boolean isTimeBarVisible() {
        return (timeBar != null && timeBar.getVisibility() == View.VISIBLE);
    }

    /**
     * Besides removing the pending hide, detaches any animation from the four views so a running
     * fade-out no longer applies to them.
     */
    private void cancelAutoHide() {
        handler.removeCallbacks(hideRunnable);
        bottomShadow.setAnimation(null);
        timeBar.setAnimation(null);
        playPauseButton.setAnimation(null);
        topBar.setAnimation(null);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * The two animations are told apart by reference, since this overlay listens to both.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == hideAnimation) {
            hide();
        } else if (animation == fadeAnimation) {
            if (actionBar != null) {
                actionBar.showActionBar();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            if (view == playPauseButton) {
                if (state == PlayState.ENDED) {
                    if (canReplay) {
                        listener.onReplay();
                    }
                } else if (state == PlayState.PAUSED || state == PlayState.PLAYING) {
                    listener.onPlayPause();
                }
            } else if (view == replayView) {
                if (state == PlayState.ENDED && canReplay) {
                    listener.onReplay();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key press while hidden shows the controls, but the key still goes to super, so this
        // method does not consume it by itself.
        if (hidden) {
            show();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If the view's own handling consumes the event, none of the show/hide logic runs.
        if (super.onTouchEvent(event)) {
            return true;
        }

        try {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Returning true for DOWN keeps the matching UP coming here; touches the listener
            // reports as inside an edit area return false before anything changes.
            if (action == MotionEvent.ACTION_DOWN) {
                // Don't consume touches inside an area being edited
                if (listener != null && listener.isPointerInEdit(x,y)) {
                    return false;
                }
                // Stops auto-hide for the length of the touch so the controls cannot vanish under
                // the finger.
                cancelAutoHide();
            } else if (action == MotionEvent.ACTION_UP) {
                // Don't consume touches inside an area being edited
                if (listener != null && listener.isPointerInEdit(x,y)) {
                    return false;
                }

                // UP switches visibility, then schedules auto-hide again, which only posts while
                // PLAYING.
                if (hidden) {
                    show();
                } else {
                    hideOnTouch();
                }
                scheduleAutoHide();
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected void onLayout( boolean changed, int left, int top,
                             int right, int bottom) {
        final int w = right - left;
        final int h = bottom - top;

        final int playPauseWidth = playPauseButton.getMeasuredWidth();

        final int barHeight = timeBar.getBarHeight();

        // The shadow is as tall as the top bar for the current orientation.
        int topBarHeight = portrait ? portraitTopHeight : landscapeTopHeight;

        // Despite its name this is the shadow's top edge: with bottom 1920 and a top height of 150
        // the shadow spans 1770 to 1920.
        int shadowHeight = bottom - topBarHeight;

        bottomShadow.layout(left, shadowHeight, right, bottom);

        dimmer.layout(left, top, right, bottom);
        // Put the top bar on the top of the parent.
        topBarView.layout(0, 0, w, topBarView.getMeasuredHeight());

        // Fixed pixel margins, not scaled by screen density.
        final int margin = 20;
        final int timeBarMargin = 40;

        // The time bar starts right of the play button: with left 0 and a 120px button it begins
        // at 0+120+40+20=180, ends 40px short of right and sits on the bottom edge.
        timeBar.layout(left + playPauseWidth + timeBarMargin + margin,
                bottom - timeBar.getPreferredHeight(),
                right - timeBarMargin,
                bottom);

        int centerX = w / 2;
        int centerY = h / 2;

        final int playPauseHeight = playPauseButton.getMeasuredHeight();
        // Centers the button within the bar height above the bottom: bar 100 and button 80 give
        // offsets 10 and 90, so the button spans bottom-90 to bottom-10.
        int playPauseTop = (timeBar.getBarHeight() - playPauseHeight) / 2;
        int playPauseBottom = (timeBar.getBarHeight() + playPauseHeight) / 2;
        playPauseButton.layout(left + timeBarMargin, bottom - playPauseBottom,
                               timeBarMargin + left + playPauseWidth, bottom - playPauseTop);
        if (activeView != null && activeView != playPauseButton) {
            layoutCentered(activeView, left, top, right, bottom);
        }
        // The replay label is always centered, whether or not it is the active view.
        layoutCentered(replayView,left,top,right,bottom);
    }

    /**
     * Offsets are relative to this view: width 1080 and a 300px view give a left edge of 390.
     */
    private void layoutCentered(View view, int left, int top, int right, int bottom) {
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        int l = (right - left - w) / 2;
        int t = (bottom - top - h) / 2;
        view.layout(l, t, l + w, t + h);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Measures each child with the overlay's own specs so onLayout can read their measured
        // sizes.
        measureChildren(widthSpec, heightSpec);
    }

    /**
     * Shows the controls that fit the current play state.
     */
    private void showControls() {
        // Only works when reached through show, which clears hidden before calling it.
        if (hidden) {
            return;
        }

        bottomShadow.setVisibility(View.VISIBLE);
        timeBar.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        setViewShown(topBarBackground, true);

        // The pause icon appears only while PLAYING; every other state shows the play icon.
        int imageResId = (state == PlayState.PAUSED)
                ? R.drawable.ic_vidcontrol_play
                : (state == PlayState.PLAYING)
                        ? R.drawable.ic_vidcontrol_pause
                        : R.drawable.ic_vidcontrol_play;
        playPauseButton.setImageResource(imageResId);
        // GONE on ERROR, and on ENDED when replay is off, otherwise VISIBLE. This overrides the
        // choice setActiveView made, so in LOADING the button shows next to the spinner.
        playPauseButton.setVisibility((state != PlayState.ERROR && (state != PlayState.ENDED || canReplay)) ?
                View.VISIBLE : View.GONE);
        if (state == PlayState.ENDED) {
            showReplayView();
            setViewShown(dimmer, true);
        } else {
            hideReplayView();
            setViewShown(dimmer, false);
        }

        // A visible action bar wins: the time bar and play/pause button stay hidden.
        if (actionBar != null && actionBar.isActionBarShow()) {
            timeBar.setVisibility(View.INVISIBLE);
            playPauseButton.setVisibility(View.GONE);
        }

        requestLayout();
    }


    /**
     * Unlike hide, leaves the loading view, replay label, dimmer and focus untouched and never
     * calls onHidden.
     */
    public void hideOnTouch() {
        bottomShadow.setVisibility(View.INVISIBLE);
        timeBar.setVisibility(View.INVISIBLE);
        topBar.setVisibility(View.INVISIBLE);
        setViewShown(topBarBackground, false);
        playPauseButton.setVisibility(View.INVISIBLE);
        hidden = true;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // TimeBar listener

    @Override
    public void onScrubbingStart() {
        // The scrub callbacks call the listener directly, so one must be set before the time bar
        // can be dragged. Auto-hide pauses during a drag and resumes at its end.
        cancelAutoHide();
        listener.onSeekStart();
        dragging = true;
    }

    @Override
    public void onScrubbingMove(int time) {
        cancelAutoHide();
        // Each position goes to both the regular and the Lollipop seek callbacks.
        listener.onSeekMove( time );
        listener.onLollipopSeekMove( time );
    }

    @Override
    public void onScrubbingEnd(int time) {
        scheduleAutoHide();
        listener.onSeekEnd( time );
        listener.onLollipopSeekEnd( time );
        dragging = false;
    }

    public boolean isDragging() {
        return this.dragging;
    }

    /**
     * Like setViewShown, but hides with GONE so the button gives up its space in the bar; the flag
     * is kept for rebuilds.
     */
    public void setMoreBtnVisible(boolean visible) {
        moreButtonAllowed = visible;
        if (moreButton != null) {
            if (visible) {
                if (moreButton.getVisibility() == INVISIBLE || moreButton.getVisibility() == GONE) {
                    moreButton.setVisibility(VISIBLE);
                }
            } else if (moreButton.getVisibility() == VISIBLE) {
                moreButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Stored for rebuildViews; before the top bar exists, the null button is ignored by
     * setViewShown.
     */
    public void allowDelete(boolean allow) {
        deleteAllowed = allow;
        setViewShown(deleteButton, deleteAllowed);
    }

    @Override
    public void setLoadWhilePlaying(boolean flag) {
        if (timeBar != null) {
            timeBar.setShowLoadedBar(flag);
        }
    }

    /**
     * Returns 0 when there is no time bar.
     */
    public int getTimeBarHeight() {
        if (timeBar != null) {
            return timeBar.getBarHeight();
        }
        return 0;
    }



    /**
     * Declared here but created in buildTopBar; the shadow and dimmer are replaced on every
     * rebuild.
     */
    private View bottomShadow;
    private View dimmer;
    /**
     * The center view last passed to setActiveView; rebuildViews restores it and onLayout centers
     * it.
     */
    private View activeView;

    private View volumeBar;
    private ProgressBar volumeProgress;
    private ImageView volumeIcon;

    @Override
    public void onVolume(int percent) {
        // Needs the top bar lookups to have found the bar's views. A percent of 0 or less shows
        // the muted icon, and the value goes straight to the progress bar.
        if (volumeProgress != null && volumeIcon != null) {
            if (percent <= 0) {
                volumeIcon.setImageResource(R.drawable.ic_audio_play_voice_disable);
            } else {
                volumeIcon.setImageResource(R.drawable.ic_audio_play_voice);
            }
            volumeProgress.setProgress(percent);
            showVolumeBar();
        }
    }

    private void hideVolumeBar() {
        if (volumeBar == null) {
            return;
        }
        volumeBar.setVisibility(View.INVISIBLE);
    }

    private void showVolumeBar() {
        if (volumeBar == null) {
            return;
        }
        volumeBar.setVisibility(View.VISIBLE);
        setViewShown(topBarBackground,true);
        scheduleVolumeHide();
    }

    private void hideReplayView() {
        if (replayView == null) {
            return;
        }
        replayView.setVisibility(INVISIBLE);
    }

    private void showReplayView() {
        if (replayView == null) {
            return;
        }
        replayView.setVisibility(VISIBLE);
    }

    private boolean isTopBarVisible() {
        return (topBar != null && topBar.getVisibility() == VISIBLE);
    }

    /**
     * One task is created lazily and reposted, so only the timer from the latest change runs; it
     * uses this view's own queue, separate from the auto-hide handler.
     */
    private void scheduleVolumeHide() {
        if (hideTask == null) {
            hideTask = new HideControlsTask();
        }
        removeCallbacks(hideTask);
        postDelayed(hideTask, VOL_BAR_HIDE_DELAY_TIMEOUT);
    }

    /**
     * Hides the volume bar and keeps the top bar background only while the top bar itself is
     * visible.
     */
    class HideControlsTask implements Runnable {
        private HideControlsTask() {
        }

        @Override
        public void run() {
            hideVolumeBar();
            setViewShown(topBarBackground,isTopBarVisible());
        }
    }



    @Override
    public void showTimeBar() {
        // After 500ms makes the play/pause button active and shows the controls; the play state is
        // unchanged, so auto-hide follows it as usual.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setActiveView(playPauseButton);
            }
        },500);
    }

    @Override
    public View getView() {
        return this;
    }
}
