/*
 * Puts a trim control over a playing video and sends the user's actions to two callbacks: a
 * Listener that drives playback and an OnClipListener that receives the chosen clip. It stacks a
 * shade, an inflated top bar (title bar and volume indicator), a loading indicator, a message text
 * and a TrimView. The show* methods record a PlayState and pass play or end flags to the TrimView,
 * while drags and scrolls on the TrimView go back out as Listener seek calls. Layout is done by
 * hand: the TrimView sits on the bottom edge inside the system insets, the top bar at the top, and
 * the loading or message view in the centre.
 */
package com.dw.babytime.media.clipper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.util.BTStatusBarUtil;
import com.dw.babytime.views.TitleBar;
import com.dw.ffwrapper.TMediaInfo;

@SuppressLint("ClickableViewAccessibility")
public class MovieControllerOverlay extends FrameLayout implements
		View.OnClickListener, Animation.AnimationListener, ControllerOverlay,
		TrimView.TrimListener {
	/**
	 * Filled by fitSystemWindows; onLayout reads its left, right and bottom so the trim view stays
	 * clear of the system bars.
	 */
	private final Rect systemInsets = new Rect();

	private Listener listener;

	private final View topShade;
	private View topBar;
	private View volumeBar;
	private ProgressBar progressBar;
	private ImageView volumeIcon;
	private TitleBar titleBar;
	private final LinearLayout loadingLayout;
	private final TextView messageView;
	private TrimView trimView;

	private final Animation hideAnimation;
	private View currentView;
	/**
	 * Only lets changePlayState restart playback from the ENDED state; PLAYING and PAUSED ignore
	 * it.
	 */
	private boolean canReplay = true;
	private OnClipListener clipListener;
	/**
	 * index is zero-based and total is the number of clips in the batch; with index 0 and total 3
	 * the title shows clip 1 of 3 and the right button reads as next.
	 */
	private int index = 0;
	private int total = 1;

	/**
	 * Set when a trim bar drag begins and cleared by showPlaying and showLoading; while set,
	 * changePlayState asks for a replay instead of a plain play/pause toggle.
	 */
	private boolean seeking = false;

	private HideVolumeTask hideVolumeTask;
	/**
	 * hideControls sets this to true and showControls sets it to false; updateControls does
	 * nothing while it is true, and each transition fires onHidden or onShown only when the value
	 * actually changes.
	 */
	private boolean visible;

	private PlayState state = PlayState.LOADING;

	private enum PlayState {
		PLAYING, PAUSED, ENDED, ERROR, LOADING
	}

	public static interface OnClipListener {
		public void onClip(int beginTime, int endTime,
				boolean startClipImmediately);

		public void onDelete();

		public void onCancel();
	}

	/**
	 * dragLeft decides whether the trim view starts visible, bCrop picks its hint text, and total
	 * chooses between single-clip and list titles.
	 */
	public MovieControllerOverlay(Context context, String Path, int videoWidth,
			int videoHeight, int clipDuration, boolean dragLeft, int total,
			int index, boolean bCrop, TMediaInfo mMediaInfo, boolean delete) {
		super(context);
		this.index = index;
		this.total = total;

		LayoutParams wrapContent = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		LayoutParams fillScreen = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		topShade = new View(context);
		topShade.setBackgroundColor(0x80000000);
		addView(topShade, fillScreen);

		topBar = LayoutInflater.from(context).inflate(
				R.layout.clipper_top_bar, this, false);
		addView(topBar);
		// The context is cast to Activity here; any failure, such as a non-Activity context, is
		// caught and printed so the overlay is still built.
		try {
			BTStatusBarUtil.layoutTopbarForOppo((Activity) context, topBar);

		} catch (Exception e) {
			e.printStackTrace();
		}
		volumeBar = topBar.findViewById(R.id.voluembar);
		progressBar = (ProgressBar) volumeBar.findViewById(R.id.progressbar);
		volumeIcon = (ImageView) volumeBar.findViewById(R.id.volume_iv);
		titleBar = (TitleBar) topBar.findViewById(R.id.title_bar);
		titleBar.setBackgroundColor(0);

		TextView rightBtn = (TextView) titleBar.setRightTool(5).findViewById(
				R.id.btn_back);
		if (this.total == 1) {
			titleBar.setTitle(R.string.video_cut);
			rightBtn.setText(R.string.str_clip_video_complete);
		} else {
			titleBar.setTitle(getResources().getString(R.string.video_cut_list,
					index + 1, total));
			rightBtn.setText(R.string.str_title_bar_rbtn_next);
		}
		// The right button confirms the clip only when the trim range is set (start at least 0,
		// end above 0); it first stops playback through the Listener, so the Listener must already
		// be set, then passes the range and the trim view's hasClipped flag.
		titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {

			@Override
			public void onCancel(View view) {
				if (clipListener != null && trimView.getTrimStartTime() >= 0
						&& trimView.getTrimEndTime() > 0) {
					listener.onStop();
					int endTime = trimView.getTrimEndTime();
					clipListener.onClip(trimView.getTrimStartTime(), endTime,
							trimView.hasClipped);
				}
			}
		});
		titleBar.setTitleColor(Color.WHITE);
		TextView leftBtn = (TextView) titleBar.setLeftTool(25).findViewById(
				R.id.btn_back);
		if (leftBtn instanceof MonitorTextView) {
			((MonitorTextView) leftBtn).setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ic_titlebar_back_white),
					null, null, null);
		}
		titleBar.setLeftTv(leftBtn);
		// Destroying first stops the trim view and the pending volume hide before the cancel is
		// reported.
		titleBar.setmOnReturnListener(new TitleBar.OnReturnListener() {

			@Override
			public void onReturn(View view) {
				MovieControllerOverlay.this.destroy();
				if (clipListener != null) {
					clipListener.onCancel();
				}
			}
		});
		titleBar.setBtLineVisible(false);

		loadingLayout = new LinearLayout(context);
		loadingLayout.setOrientation(LinearLayout.VERTICAL);
		loadingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		loadingLayout.addView(progressBar, wrapContent);
		TextView loadingText = createMessageView(context);
		loadingText.setText(R.string.loading_video);
		loadingLayout.addView(loadingText, wrapContent);
		addView(loadingLayout, wrapContent);

		messageView = createMessageView(context);
		addView(messageView, fillScreen);

		hideAnimation = AnimationUtils.loadAnimation(context, R.anim.player_out);
		hideAnimation.setAnimationListener(this);

		setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		// Runs before setListener can have been called, so no onHidden is fired here; it only
		// marks the state and takes focus.
		hideControls();
		trimView = new TrimView(context, Path, videoWidth, videoHeight,
				clipDuration, mMediaInfo, delete);
		trimView.setTrimListener(this);
		if (bCrop) {
			trimView.setTrimTip(R.string.clipper_trim_three_minute_tip);
		} else {
			trimView.setTrimTip(R.string.clipper_trim_tip);
		}
		addView(trimView, wrapContent);
		// INVISIBLE rather than GONE, so the trim view is still measured and laid out at the
		// bottom even while hidden.
		trimView.setVisibility(dragLeft ? View.VISIBLE : View.INVISIBLE);
	}

	public int getLeftTrimBarLeft() {
		return trimView.getLeftTrimBarLeft();
	}

	public int getRightTrimBarLeft() {
		return trimView.getRightTrimBarLeft();
	}

	public int getThumbnailScrollX() {
		return trimView.getThumbnailScrollX();
	}

	private TextView createMessageView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.WHITE);
		view.setPadding(0, 15, 0, 15);
		return view;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setOnClipListener(OnClipListener clipListener) {
		this.clipListener = clipListener;
	}

	public void setCanReplay(boolean canReplay) {
		this.canReplay = canReplay;
	}

	@Override
	public void showPlaying() {
		state = PlayState.PLAYING;
		trimView.setPlayState(true, false);
		seeking = false;
	}

	@Override
	public void showPaused() {
		state = PlayState.PAUSED;
		trimView.setPlayState(false, false);
	}

	@Override
	public void showEnded() {
		state = PlayState.ENDED;
		trimView.setPlayState(false, true);
	}

	@Override
	public void showLoading() {
		state = PlayState.LOADING;
		setCurrentView(loadingLayout);
		seeking = false;
	}

	/**
	 * Side padding is one sixth of the measured width: with 720 px each side gets 120 px, leaving
	 * 480 px for text. The compound *= truncates back to int, and before the first measure the
	 * width is 0, so no padding is added.
	 */
	@Override
	public void showErrorMessage(String message) {
		state = PlayState.ERROR;
		int width = getMeasuredWidth();
		width *= (1.0f / 6);
		messageView.setPadding(width, messageView.getPaddingTop(), width,
				messageView.getPaddingBottom());
		messageView.setText(message);
		setCurrentView(messageView);
	}

	public void setMaxClipDuration(int maxDuration) {
		trimView.setMaxTrimDuration(maxDuration);
	}

	public void setMinClipDuration(int minDuration) {
		trimView.setMinTrimDuration(minDuration);
	}

	@Override
	public void setTimes(int currentTime, int totalTime, boolean showProgress) {
		if (showProgress)
			trimView.updateProgress(currentTime);
	}

	public int getClipBeginTime() {
		return trimView.getTrimStartTime();
	}

	public int getClipEndTime() {
		return trimView.getTrimEndTime();
	}

	private void hideControls() {
		boolean visEvent = visible;
		visible = true;

		setFocusable(true);
		requestFocus();
		if (listener != null && visEvent != visible) {
			listener.onHidden();
		}
	}

	/**
	 * Makes whichever of the message and loading views is passed the only one visible (neither,
	 * for any other view), and onLayout centres it.
	 */
	private void setCurrentView(View view) {
		currentView = view;
		messageView.setVisibility(currentView == messageView ? View.VISIBLE
				: View.INVISIBLE);
		loadingLayout.setVisibility(currentView == loadingLayout ? View.VISIBLE
				: View.INVISIBLE);
		showControls();
	}

	private void showControls() {
		boolean visEvent = visible;
		visible = false;

		updateControls();
		setVisibility(View.VISIBLE);

		setFocusable(false);
		if (listener != null && visEvent != visible) {
			listener.onShown();
		}
	}

	private void stopAnimation() {
		cancelAnimation();
	}

	private void cancelAnimation() {
		hideAnimation.cancel();
	}

	/**
	 * Hides the controls only when the hide animation ends while the state is PLAYING.
	 */
	public void onAnimationEnd(Animation animation) {
		if (animation == hideAnimation && state == PlayState.PLAYING) {
			hideControls();
		}
	}

	public void onAnimationRepeat(Animation animation) {
		// Do nothing.
	}

	public void onAnimationStart(Animation animation) {
		// Do nothing.
	}

	public void onClick(View view) {
	}

	/**
	 * Returning true consumes the insets, so they are kept here for onLayout rather than passed on
	 * to children.
	 */
	@Override
	protected boolean fitSystemWindows(Rect insets) {
		systemInsets.set(insets);
		return true;
	}

	/**
	 * bvh is the bottom edge minus the bottom inset: with t=0, b=1920 and a 126 px inset it is
	 * 1794, so a trim view measured at 300 px spans 1494 to 1794, narrowed by the left and right
	 * insets.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int s = systemInsets.left;
		int tab = systemInsets.right;
		int h = systemInsets.bottom;
		int w = r - l;
		int bvh = b - t - h;

		topShade.layout(0, bvh, w, bvh);

		trimView.layout(s, bvh - trimView.getMeasuredHeight(), w - tab, bvh);

		topBar.layout(0, 0, w, topBar.getMeasuredHeight());

		if (currentView != null) {
			layoutCentered(currentView, l, t, r, b);
		}
	}

	/**
	 * Centres within the given bounds: with l=0, r=1080 and a 200 px wide view, the left edge is
	 * (1080-200)/2 = 440.
	 */
	private void layoutCentered(View view, int l, int t, int r, int b) {
		int w = view.getMeasuredWidth();
		int h = view.getMeasuredHeight();
		int cw = (r + l - w) / 2;
		int ch = (b + t - h) / 2;
		view.layout(cw, ch, cw + w, ch + h);
	}

	/**
	 * Each child must be measured here because onLayout places them by hand using getMeasuredWidth
	 * and getMeasuredHeight.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	private void updateControls() {
		if (visible) {
			return;
		}

		topShade.setVisibility(VISIBLE);
		topBar.setVisibility(VISIBLE);
		if ((state == PlayState.PAUSED || state == PlayState.ENDED)
				&& canReplay) {
			cancelAnimation();
		} else {
			stopAnimation();
		}
		requestLayout();
	}

	private void hideVolume() {
		if (volumeBar == null) {
			return;
		}
		volumeBar.setVisibility(View.INVISIBLE);
	}

	private void showVolume() {
		if (volumeBar == null) {
			return;
		}
		volumeBar.setVisibility(View.VISIBLE);
		scheduleVolumeHide();
	}

	/**
	 * Removing the pending task before posting means a burst of volume changes hides the bar 1500
	 * ms after the last one.
	 */
	private void scheduleVolumeHide() {
		if (hideVolumeTask == null) {
			hideVolumeTask = new HideVolumeTask();
		}
		removeCallbacks(hideVolumeTask);
		postDelayed(hideVolumeTask, 1500);
	}

	/**
	 * A volume of 0 or below switches to the muted icon; the value goes straight into the progress
	 * bar, so it must fit that bar's range.
	 */
	@Override
	public void onVolume(int volume) {
		if (progressBar == null || volumeIcon == null)
			return;
		if (volume <= 0) {
			volumeIcon.setImageResource(R.drawable.ic_audio_play_voice_disable);
		} else {
			volumeIcon.setImageResource(R.drawable.ic_audio_play_voice);
		}
		progressBar.setProgress(volume);
		showVolume();
	}

	class HideVolumeTask implements Runnable {
		public void run() {
			hideVolume();
		}
	}

	@Override
	public View getView() {
		return this;
	}

	public void destroy() {
		if (trimView != null) {
			trimView.destroy();
		}
		removeCallbacks(hideVolumeTask);
	}

	/**
	 * These trim callbacks call listener with no null check, so setListener must come before the
	 * user can drag or scroll.
	 */
	@Override
	public void trimBarStart(boolean startTrim) {
		listener.onSeekStart();
		seeking = true;
	}

	@Override
	public void trimBarMove(boolean startTrim, int progess) {
		listener.onSeekMove(progess);
	}

	@Override
	public void trimBarEnd(boolean startTrim, int progess) {
		listener.onSeekEnd(progess);
	}

	@Override
	public void onScroll(int value, boolean byFiner) {
		listener.onScroll(value, byFiner);
	}

	/**
	 * PLAYING or PAUSED toggles, or replays if a trim drag is in progress; ENDED replays only when
	 * canReplay is set; LOADING and ERROR do nothing.
	 */
	@Override
	public void changePlayState() {
		if (state == PlayState.PAUSED || state == PlayState.PLAYING) {
			if (!seeking) {
				listener.onPlayPause();
			} else {
				listener.onReplay();
			}
		} else if (state == PlayState.ENDED && canReplay) {
			listener.onReplay();
		}
	}

	public void setPlayClick(boolean bClicked) {
		trimView.setPlayClick(bClicked);
	}

	/**
	 * Height the bottom controls need: the trim view's preferred height plus 44 dp, or 0 without a
	 * trim view; MoviePlayer subtracts it from the height left for the video.
	 */
	public int calculateSpace() {
		if (trimView != null) {
			return trimView.getPreferredHeight()
					+ TrimView.dp2pixel(getContext(), 44);
		}
		return 0;
	}

	@Override
	public void onDeleteClick() {
		if (clipListener != null) {
			clipListener.onDelete();
		}
	}
}
