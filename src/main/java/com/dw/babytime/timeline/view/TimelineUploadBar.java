/*
 * A status strip for timeline uploads: it shows a waiting, uploading, done or failed icon with a
 * matching message, and drives a progress bar. Progress changes are not applied directly. Each
 * rise in progress becomes a 16 ms animation, added to a queue and played one at a time. The
 * shared listener starts the next animation when one ends. After a done or failed call, the bar is
 * reset to 1 and hidden once no animation is left to play. Child views are looked up in
 * onFinishInflate, so the bar must be inflated from a layout that contains them.
 */
package com.dw.babytime.timeline.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dw.babytime.R;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.util.BTViewUtils;

import java.util.ArrayList;

public class TimelineUploadBar extends LinearLayout {
    private ImageView statusImage;
    private MonitorTextView statusText;
    private ProgressBar progressBar;
    /**
     * Holds the end value of the most recently queued animation, not the value currently drawn,
     * and is kept between 1 and 100.
     */
    private int currentProgress = 0;
    /**
     * 0 while waiting or uploading, 1 after uploadDone, 2 after uploadFail; any non-zero value
     * means the bar is to be reset and hidden once the animations have drained.
     */
    private int uploadState = 0;
    private int normalColor;
    private int failColor;

    /**
     * FIFO queue: startNextAnimator removes index 0, so increments play in the order
     * setUploadProgress queued them.
     */
    private ArrayList<ValueAnimator> pendingAnimators = new ArrayList<>();
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            runningAnimator = null;
            startNextAnimator();
            // Only the queue is checked here, after startNextAnimator may already have taken its
            // last entry, so the reset can happen while that final animation is still playing.
            if (pendingAnimators.isEmpty() && uploadState > 0) {
                uploadState = 0;
                if (progressBar != null) {
                    progressBar.setProgress(1);
                    currentProgress = 1;
                }
                BTViewUtils.setViewInVisible(progressBar);
            }
        }
    };
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The cast holds because every animator is built with ValueAnimator.ofInt.
            int value = (int) animation.getAnimatedValue();
            if (progressBar != null) {
                progressBar.setProgress(value);
            }
        }
    };
    private ValueAnimator runningAnimator = null;

    public TimelineUploadBar(Context context) {
        super(context);
    }

    public TimelineUploadBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineUploadBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // statusImage is dereferenced without a null check in the public methods, so the inflated
        // layout has to contain this id before any of them is called.
        statusImage = (ImageView) findViewById(R.id.img_timeline_upload_status);
        statusText = (MonitorTextView) findViewById(R.id.tv_timeline_upload_status);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_timeline_upload);
        normalColor = Color.parseColor("#666666");
        failColor = Color.parseColor("#FD5134");
    }

    public void uploadWaiting(int uploadCount) {
        BTViewUtils.setViewInVisible(progressBar);
        statusImage.setImageResource(R.drawable.ic_timeline_upload_tips_wait);
        setUploadWaiting(uploadCount);
        if (progressBar != null) {
            progressBar.setProgress(1);
            currentProgress = 1;
        }
    }

    public void uploading(int progress) {
        // A hidden bar is restarted from 1, so a new upload animates up from the bottom instead of
        // from the last run's value.
        if (progressBar != null && progressBar.getVisibility() == INVISIBLE) {
            progressBar.setProgress(1);
            currentProgress = 1;
        }
        BTViewUtils.setViewVisible(progressBar);
        statusImage.setImageResource(R.drawable.ic_timeline_upload_tips_upload);
        setUploadProgress(progress);
    }

    public void uploadDone(int count) {
        // Set before setUploadProgress so that its tail, or the animation end listener, sees a
        // finished state and hides the bar.
        uploadState = 1;
        statusImage.setImageResource(R.drawable.ic_timeline_upload_tips_success);
        setUploadProgress(100);
        setUploadSuccess(count);
    }

    public void uploadFail(int failCount) {
        uploadState = 2;
        statusImage.setImageResource(R.drawable.ic_timeline_upload_tips_error);
        setUploadProgress(100);
        setUploadFailText(failCount);
        setUploadFailText(failCount);
    }

    private void setUploadProgress(int progress) {
        // Clamps to 1..100; for example 150 becomes 100 and 0 becomes 1, matching the floor used
        // for currentProgress.
        if (progress > 100) {
            progress = 100;
        } else if (progress < 1) {
            progress = 1;
        }
        setUploading(progress);

        // queue a short animation from the last shown progress to the new one
        if (progress > currentProgress) {
            // Example: with currentProgress 1 and progress 40 this queues an animation from 1 to
            // 40 and stores 40; a later call with 30 queues nothing, but the text still shows 30.
            ValueAnimator animator = ValueAnimator.ofInt(currentProgress, progress);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(16);
            animator.addListener(animatorListener);
            animator.addUpdateListener(animatorUpdateListener);
            pendingAnimators.add(animator);
            currentProgress = progress;
        }
        startNextAnimator();
        // Nothing was queued or running (progress was already shown), so reset and hide here.
        if (runningAnimator == null && uploadState > 0) {
            uploadState = 0;
            if (progressBar != null) {
                progressBar.setProgress(1);
                currentProgress = 1;
            }
            BTViewUtils.setViewInVisible(progressBar);
        }
    }

    private void startNextAnimator() {
        // Only one animator runs at a time; the next one is started from onAnimationEnd.
        if (runningAnimator != null) {
            return;
        }
        if (!pendingAnimators.isEmpty()) {
            runningAnimator = pendingAnimators.remove(0);
            runningAnimator.start();
        }
    }

    private void setUploadFailText(int count) {
        if (statusText != null) {
            statusText.setTextColor(failColor);
            statusText.setText(getResources().getQuantityString(R.plurals.uploading_fail, count, count));
        }
    }

    private void setUploadWaiting(int uploadCount) {
        if (statusText != null) {
            statusText.setTextColor(normalColor);
            statusText.setText(getResources().getQuantityString(R.plurals.uploading_waitting, uploadCount, uploadCount));
        }
    }

    private void setUploadSuccess(int count) {
        if (statusText != null) {
            statusText.setTextColor(normalColor);
            statusText.setText(getResources().getQuantityString(R.plurals.uploading_activity_succeed, count, count));
        }
    }

    private void setUploading(int progress) {
        if (progress > 100) {
            progress = 100;
        }
        if (progress < 1) {
            progress = 1;
        }
        if (statusText != null) {
            statusText.setTextColor(normalColor);
            // The progress number is formatted into the string resource, and the percent sign is
            // appended outside it.
            statusText.setText(getResources().getString(R.string.uploading_progress, progress) + "%");
        }
    }
}
