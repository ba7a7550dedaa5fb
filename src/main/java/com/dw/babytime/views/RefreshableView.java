/*
 * Places a zero-height header as child 0 above the content and grows that header's layout height
 * as the user drags down over content that cannot scroll further up. onInterceptTouchEvent decides
 * when a drag begins. onTouchEvent resizes the header and moves between the pull, release and
 * refreshing states, while setState keeps the header's text and spinner in step with mState. The
 * caller ends each refresh with finishRefresh, which collapses the header and returns to idle.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dw.babytime.R;

/**
 * Pull-to-refresh container: it holds one content view (a list) under a header. Pulling the
 * content down while it is at its top shows the header; letting go past the header height
 * starts a refresh and calls RefreshListener.onDoRefresh. finishRefresh hides the header again.
 */
public class RefreshableView extends LinearLayout {

    public interface RefreshListener {
        void onDoRefresh(RefreshableView view);
    }

    /**
     * mState moves from idle through pull and release to refreshing; while refreshing, no new drag
     * is intercepted.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private LinearLayout mHeader;
    private TextView mHeaderText;
    private ProgressBar mHeaderProgress;
    private int mHeaderHeight;
    private int mState = STATE_IDLE;
    private boolean mRefreshEnabled = true;
    private RefreshListener mRefreshListener;

    /**
     * mDownY is where the gesture began and decides the intercept; mLastY marks how far movement
     * has already been turned into header height.
     */
    private float mDownY;
    private float mLastY;
    /**
     * Set only in onInterceptTouchEvent; it sends later events to the header-resizing branch of
     * onTouchEvent.
     */
    private boolean mDragging;
    private int mTouchSlop;

    public RefreshableView(Context context) {
        this(context, null);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 56dp rounded to the nearest pixel: the height that must be reached to release, and the
        // height held while refreshing.
        mHeaderHeight = (int) (56 * getResources().getDisplayMetrics().density + 0.5f);

        mHeader = new LinearLayout(context);
        mHeader.setOrientation(HORIZONTAL);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(GONE);
        mHeader.addView(mHeaderProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mHeaderText = new TextView(context);
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mHeaderText.setPadding(mHeaderHeight / 6, 0, 0, 0);
        mHeaderText.setText(R.string.str_refresh_pull_down);
        mHeader.addView(mHeaderText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Added at index 0 with height 0 in the constructor, so children added later start at
        // index 1 and the header stays hidden until a pull.
        addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * When off, pulling does nothing; a refresh already showing stays until finishRefresh.
     */
    public void setRefreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
    }

    /**
     * Shows the refreshing header without calling the listener (the caller has started the
     * load itself).
     */
    public void startRefresh() {
        startRefresh(false);
    }

    /**
     * As startRefresh(); with noAnim the header only turns into the refreshing state if it is
     * already showing, so a silent reload doesn't pull the list down.
     */
    public void startRefresh(boolean noAnim) {
        if (noAnim && getHeaderHeight() <= 0) {
            // State is set without setState, so the text and spinner keep their current look while
            // the header stays collapsed.
            mState = STATE_REFRESHING;
            return;
        }
        setState(STATE_REFRESHING);
        setHeaderHeight(mHeaderHeight);
    }

    /**
     * Shows the refreshing header and asks the listener to load, as a pull would.
     */
    public void refresh() {
        // A second call during a refresh neither resets the header nor calls the listener again.
        if (mState == STATE_REFRESHING) {
            return;
        }
        startRefresh(false);
        if (mRefreshListener != null) {
            mRefreshListener.onDoRefresh(this);
        }
    }

    public void finishRefresh() {
        setState(STATE_IDLE);
        setHeaderHeight(0);
    }

    private void setState(int state) {
        mState = state;
        switch (state) {
            case STATE_PULL:
                mHeaderProgress.setVisibility(GONE);
                mHeaderText.setText(R.string.str_refresh_pull_down);
                break;
            case STATE_RELEASE:
                mHeaderProgress.setVisibility(GONE);
                mHeaderText.setText(R.string.str_refresh_release);
                break;
            case STATE_REFRESHING:
                mHeaderProgress.setVisibility(VISIBLE);
                mHeaderText.setText(R.string.str_refresh_loading);
                break;
            default:
                mHeaderProgress.setVisibility(GONE);
                mHeaderText.setText(R.string.str_refresh_pull_down);
                break;
        }
    }

    private int getHeaderHeight() {
        return mHeader.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        // Negative heights from dragging back up are clamped to 0.
        lp.height = Math.max(0, height);
        mHeader.setLayoutParams(lp);
    }

    private View getContentView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private boolean isContentAtTop() {
        View content = getContentView();
        // With no content, or content already at its top, a downward pull may start.
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mRefreshEnabled || mState == STATE_REFRESHING) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // Only a downward move past the touch slop from the down point, with the content
                // at its top, is taken; upward moves and content that can still scroll are left to
                // the child.
                if (dy > mTouchSlop && isContentAtTop()) {
                    mDragging = true;
                    // Header growth counts from here, so the slop distance is not added to it.
                    mLastY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                // The header grows by half the finger movement; advancing mLastY by twice the
                // truncated delta carries the remainder, e.g. a 7px move adds 3px and advances 6,
                // leaving 1px for the next move.
                int delta = (int) ((y - mLastY) / 2);
                int height = getHeaderHeight() + delta;
                mLastY += delta * 2;
                setHeaderHeight(height);
                // At 56dp or more the hint switches to release; going back under it returns to
                // pull.
                setState(height >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // A cancel counts like a lift here: past the threshold it still refreshes,
                // otherwise the header collapses.
                if (mState == STATE_RELEASE) {
                    setState(STATE_REFRESHING);
                    setHeaderHeight(mHeaderHeight);
                    if (mRefreshListener != null) {
                        mRefreshListener.onDoRefresh(this);
                    }
                } else {
                    finishRefresh();
                }
                return true;
            // Other actions, such as extra pointers, are consumed while dragging.
            default:
                return true;
        }
    }
}
