/*
 * Pregnancy variant of the add-action overlay, with photo-and-video, take-photos, text and
 * pregnancy-weight items plus the ad header. onFinishInflate binds the views and makes this class
 * the touch listener of the background and of each item icon. showActionBar plays the staggered
 * entrance. A touch then fixes mZoomType and starts an exit, which the base class turns into a
 * callback.
 */
package com.dw.babytime.timeline.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.btime.dto.ad.AdBanner;

@SuppressLint("ClickableViewAccessibility")
public class AddActiPgntActionView extends AddActiActionBaseView implements View.OnTouchListener{
	private OnDismissListener dismissListener;
	private View pgntWeightView;
	private ImageView pgntWeightIv;
	public void setOnDismissListener(OnDismissListener listener) {
		this.dismissListener = listener;
	}
	public AddActiPgntActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * The layout must contain every id used here. The icons get the touch listener, not their
	 * containers, and initItemLayout runs last because it reads the views bound above.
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
		mRecordIv.setOnTouchListener(this);
		pgntWeightView = findViewById(R.id.view_pgnt_weight);
		pgntWeightIv = (ImageView) findViewById(R.id.iv_pgnt_weight);
		pgntWeightIv.setOnTouchListener(this);
		mLeftTv = (TextView) findViewById(R.id.tv_left);
		mRightTv = (TextView) findViewById(R.id.tv_right);
		addActAdView = (AddActGGView) findViewById(R.id.view_add_act_ad);
		initItemLayout();
	}
	/**
	 * The entrance animations start at 0, 50 and 100 ms. showActionBar gives mAnimationIn to two
	 * items, so those two start together.
	 */
	@Override
	protected void initInAnim(Context context) {
		mAnimationIn = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_animset);
		mAnimationIn2 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_animset);
		mAnimationIn2.setStartOffset(START_OFFSET);
		mAnimationIn3 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_animset);
		mAnimationIn3.setStartOffset(100);
	}
	private void initItemLayout(){
		// INVISIBLE, unlike GONE, keeps both labels in the layout as anchors for the LEFT_OF and
		// RIGHT_OF rules set in adjustLayoutParams.
		mLeftTv.setVisibility(View.INVISIBLE);
		mRightTv.setVisibility(View.INVISIBLE);
		mTakePhotosView.setVisibility(View.VISIBLE);
		adjustLayoutParams();
	}
	/**
	 * The cast requires the item containers to sit in a RelativeLayout. A container with no params
	 * yet gets new WRAP_CONTENT params with the next-row bottom margin; existing params keep their
	 * own margins. Photo-and-video is placed left of mLeftTv, and text right of mRightTv.
	 */
	private void adjustLayoutParams(){
		if (mPhotoVideoView == null || mRecordView == null || mTakePhotosView == null ||
				mLeftTv == null || mRightTv == null) {
			return;
		}
		int margin = getResources().getDimensionPixelSize(R.dimen.add_act_action_margin_next_row);
		getResources().getDimensionPixelSize(R.dimen.add_act_action_margin_bottom);

		RelativeLayout.LayoutParams takePhotosParams = (RelativeLayout.LayoutParams) mPhotoVideoView.getLayoutParams();
		if (takePhotosParams == null) {
			takePhotosParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			takePhotosParams.bottomMargin = margin;
		}
		RelativeLayout.LayoutParams recordParams = (RelativeLayout.LayoutParams) mRecordView.getLayoutParams();
		if (recordParams == null) {
			recordParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			recordParams.bottomMargin = margin;
		}
		takePhotosParams.addRule(RelativeLayout.LEFT_OF, mLeftTv.getId());
		recordParams.addRule(RelativeLayout.RIGHT_OF, mRightTv.getId());
		mPhotoVideoView.setLayoutParams(takePhotosParams);
		mRecordView.setLayoutParams(recordParams);
	}
	@Override
	protected void setItemVisible(boolean isVisible){
		if (mPhotoVideoView == null || mTakePhotosView == null || mRecordView == null) {
			return;
		}
		// GONE also frees the items' space once the overlay has closed; pgntWeightView follows the
		// same flag.
		int visibility = isVisible ? VISIBLE : GONE;
		mPhotoVideoView.setVisibility(visibility);
		mTakePhotosView.setVisibility(visibility);
		mRecordView.setVisibility(visibility);
		pgntWeightView.setVisibility(isVisible ? VISIBLE : GONE);
	}
	/**
	 * Call only after inflation. Resetting mZoomType to ANIM_TYPE_NONE is what lets onTouch accept
	 * a new selection. clearAnimation removes a background animation left over from the last
	 * dismissal before mBgAnimationIn starts.
	 */
	public void showActionBar() {
		mZoomType = AnimType.ANIM_TYPE_NONE;

		mIsShow = true;
		setVisibility(View.VISIBLE);
		setItemVisible(true);
		clearAnimation();
		this.startAnimation(mBgAnimationIn);

		mPhotoVideoView.startAnimation(mAnimationIn);
		AdBanner banner = mAdBanner;
		addActAdView.startAnimation(mHeadInAnimation);
		mTakePhotosView.startAnimation(mAnimationIn2);
		mRecordView.startAnimation(mAnimationIn3);
		pgntWeightView.startAnimation(mAnimationIn);
	}

	/**
	 * The dismiss listener is told at once, before the exit animations finish. Completion comes
	 * through mAnimationOut on mRecordView, whose end triggers the base class's hide-and-dispatch.
	 */
	public void startFadeAndDown(){
		mPhotoVideoView.startAnimation(mAnimationOut3);
		mTakePhotosView.startAnimation(mAnimationOut2);
		mRecordView.startAnimation(mAnimationOut);
		addActAdView.startAnimation(mHeadOutAnimation);
		pgntWeightView.startAnimation(mAnimationOut3);
		if(dismissListener != null){
			dismissListener.onDismiss();
		}
	}
	/**
	 * Only ACTION_DOWN is handled, and true is returned for every event, so these views consume
	 * their gestures. The first down fixes mZoomType, and later downs are ignored until
	 * showActionBar resets it. The touched item zooms out, which drives the callback, while the
	 * others zoom in. Example: touching pgntWeightIv sets ANIM_TYPE_PGNT_WEIGHT, and when the
	 * zoom-out ends the overlay hides and calls onClickPgntWeight.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(MotionEvent.ACTION_DOWN == event.getAction()){
			if(mZoomType != AnimType.ANIM_TYPE_NONE){
				return true;
			}
			if(v.equals(mBgIv)){
				mZoomType = AnimType.ANIM_TYPE_BG;
				startFadeAndDown();
			}
			else if(v.equals(mPhotoVideoIv)){
				mZoomType = AnimType.ANIM_TYPE_PHOTO_VIDEO;
				startZoomOut(mPhotoVideoView);
				startZoomIn(mRecordView);
				startZoomIn(mTakePhotosView);
				startZoomIn(pgntWeightView);
			}
			else if(v.equals(mTakePhotosIv)){
				mZoomType = AnimType.ANIM_TYPE_SHOT;
				startZoomOut(mTakePhotosView);
				startZoomIn(mPhotoVideoView);
				startZoomIn(mRecordView);
				startZoomIn(pgntWeightView);
			}
			else if(v.equals(mRecordIv)){
				mZoomType = AnimType.ANIM_TYPE_TEXT;
				startZoomOut(mRecordView);
				startZoomIn(mPhotoVideoView);
				startZoomIn(mTakePhotosView);
				startZoomIn(pgntWeightView);
			}
			else if(v.equals(pgntWeightIv)){
				mZoomType = AnimType.ANIM_TYPE_PGNT_WEIGHT;
				startZoomOut(pgntWeightView);
				startZoomIn(mPhotoVideoView);
				startZoomIn(mRecordView);
				startZoomIn(mTakePhotosView);
			}
		}
		return true;
	}

}
