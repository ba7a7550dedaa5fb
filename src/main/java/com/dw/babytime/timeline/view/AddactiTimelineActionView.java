/*
 * Timeline variant of the add-action overlay, with photo-and-video, take-photos, text and growth
 * items plus an ad header that may be absent. It binds its views after inflation, staggers their
 * entrance in showActionBar, and lets a single touch pick an item or the background. The base
 * class turns the end of the exit animation into a callback.
 */
package com.dw.babytime.timeline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.btime.dto.ad.AdBanner;

public class AddactiTimelineActionView extends AddActiActionBaseView implements View.OnTouchListener {
    private OnDismissListener dismissListener;
	private ImageView growthIv;
	private View growthView;
	private Animation growthAnimationIn;
	public void setOnDismissListener(OnDismissListener listener) {
		this.dismissListener = listener;
	}
	public AddactiTimelineActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
    }
	
    /**
     * The background and each icon get this view as their touch listener, while mRecordTv is only
     * bound. addActAdView may come back null here, and the methods below check it before
     * animating.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mBgIv = (ImageView) findViewById(R.id.iv_bg);
        mBgIv.setOnTouchListener(this);

        mPhotoVideoView = findViewById(R.id.view_photo_and_video);
        mPhotoVideoIv = (ImageView) mPhotoVideoView.findViewById(R.id.iv_photo_and_video);
        mPhotoVideoIv.setOnTouchListener(this);

        mTakePhotosView = findViewById(R.id.view_take_photos);
        mTakePhotosIv = (ImageView) mTakePhotosView.findViewById(R.id.iv_take_photos);
        mTakePhotosIv.setOnTouchListener(this);

        mRecordView = findViewById(R.id.view_text);
        mRecordIv = (ImageView) mRecordView.findViewById(R.id.iv_text);
        mRecordTv = (TextView) mRecordView.findViewById(R.id.tv_text);
        mRecordIv.setOnTouchListener(this);
        
        growthView = findViewById(R.id.view_grouth);
        growthIv = (ImageView) growthView.findViewById(R.id.iv_grouth);
        growthIv.setOnTouchListener(this);
        
        addActAdView = (AddActGGView) findViewById(R.id.view_add_act_ad);
    }
    /**
     * Uses the six-item entrance set with offsets of 0, 50, 100 and 150 ms.
     */
    @Override
	protected void initInAnim(Context context){
		mAnimationIn = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_six_animset);
		mAnimationIn2 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_six_animset);
		mAnimationIn2.setStartOffset(START_OFFSET);
		mAnimationIn3 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_six_animset);
		mAnimationIn3.setStartOffset(100);
		growthAnimationIn = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_six_animset);
		growthAnimationIn.setStartOffset(150);
	}
    /**
     * Call only after inflation. Resetting mZoomType re-enables onTouch, and clearAnimation drops
     * a leftover background animation before mBgAnimationIn starts. growthView shares
     * mAnimationIn2 with the take-photos item, so both start 50 ms in.
     */
    public void showActionBar() {
        mZoomType = AnimType.ANIM_TYPE_NONE;

        setVisibility(View.VISIBLE);
        mIsShow = true;
        setItemVisible(true);
        clearAnimation();
        this.startAnimation(mBgAnimationIn);

        mPhotoVideoView.startAnimation(mAnimationIn);
        AdBanner banner = mAdBanner;
        if(addActAdView != null){
            addActAdView.startAnimation(mHeadInAnimation);
        }
        mTakePhotosView.startAnimation(mAnimationIn2);
        mRecordView.startAnimation(mAnimationIn3);
        growthView.startAnimation(mAnimationIn2);
    }

	/**
	 * mAnimationOut, started here on mPhotoVideoView and growthView, carries the base listener, so
	 * its end hides the overlay. The dismiss listener is called right away, not at that end.
	 */
	public void startFadeAndDown(){
		mPhotoVideoView.startAnimation(mAnimationOut);
		mTakePhotosView.startAnimation(mAnimationOut2);
		mRecordView.startAnimation(mAnimationOut3);
		growthView.startAnimation(mAnimationOut);
		if (addActAdView != null) {
			addActAdView.startAnimation(mHeadOutAnimation);
		}
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	/**
	 * Only ACTION_DOWN is handled, and true is returned for every event. A down while mZoomType is
	 * already set is swallowed, so one selection holds until showActionBar runs again. The touched
	 * item zooms out and drives the callback; the others zoom in if visible. Example: touching
	 * growthIv sets ANIM_TYPE_GROUTH and ends in onClickGrowth after the background hides.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (MotionEvent.ACTION_DOWN == event.getAction()) {
            if (mZoomType != AnimType.ANIM_TYPE_NONE) {
                return true;
            }
            if (v.equals(mBgIv)) {
                mZoomType = AnimType.ANIM_TYPE_BG;
                startFadeAndDown();
            }
            else if (v.equals(mPhotoVideoIv)) {
                mZoomType = AnimType.ANIM_TYPE_PHOTO_VIDEO;
                startZoomOut(mPhotoVideoView);
                startZoomIn(mTakePhotosView);
                startZoomIn(mRecordView);
                startZoomIn(growthView);
            }
            else if (v.equals(mTakePhotosIv)) {
                mZoomType = AnimType.ANIM_TYPE_SHOT;
                startZoomOut(mTakePhotosView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(mRecordView);
                startZoomIn(growthView);
            }
            else if (v.equals(mRecordIv)) {
                mZoomType = AnimType.ANIM_TYPE_TEXT;
                startZoomOut(mRecordView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(mTakePhotosView);
                startZoomIn(growthView);
            }
            else if (v.equals(growthIv)) {
                mZoomType = AnimType.ANIM_TYPE_GROUTH;
                startZoomOut(growthView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(mTakePhotosView);
                startZoomIn(mRecordView);
            }
        }
        return true;
    }

    /**
     * The null checks cover the three base item views; growthView follows the same flag.
     */
    @Override
    protected void setItemVisible(boolean isVisible){
        if(mPhotoVideoView == null || mTakePhotosView == null || mRecordView == null) 
            return;
        int visibility = isVisible ? VISIBLE : GONE; 
        mPhotoVideoView.setVisibility(visibility);
        mTakePhotosView.setVisibility(visibility);
        mRecordView.setVisibility(visibility);
        growthView.setVisibility(isVisible ? VISIBLE : GONE);
    }
}
