/*
 * Base for the timeline's add-action overlays. Subclasses bind the item views and load the
 * entrance animations; this class loads the shared animations and turns the end of an exit
 * animation into a listener callback. A subclass touch sets mZoomType and starts either
 * mItemZoomOut on the chosen item or mAnimationOut during a dismissal. When either ends, the
 * background hides with mBgAnimationOut, the items are hidden and dispatchActionClick runs. When
 * mBgAnimationOut ends, the view goes GONE and mIsShow is cleared.
 */
package com.dw.babytime.timeline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.BabyAgeCalculateUtils;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.baby.BabyData;

import java.util.Date;

public class AddActiActionBaseView extends FrameLayout{
	protected View mRecordView;
	protected View mPhotoView;
	protected View mVideoView;
	protected TextView mLeftTv;
	protected TextView mRightTv;
	protected ImageView mBgIv;
	protected ImageView mTakePhotosIv;
	protected ImageView mRecordIv;
	protected ImageView mPhotoIv;
	protected ImageView mVideoIv;
	protected ImageView mPhotoVideoIv;
	protected TextView mRecordTv;
	protected AddActGGView addActAdView;
	protected Animation mItemZoomOut;
	protected Animation mItemZoomIn;
	protected Animation mBgAnimationIn;
	protected Animation mBgAnimationOut;
	protected Animation mAnimationIn;
	protected Animation mAnimationOut;
	protected Animation mAnimationIn2;
	protected Animation mAnimationOut2;
	protected Animation mAnimationIn3;
	protected Animation mAnimationOut3;
	protected Animation mAnimationOut4;

	protected Animation mHeadInAnimation;
	protected Animation mHeadOutAnimation;
	protected AdBanner mAdBanner;
	protected View mTakePhotosView;
	protected View mPhotoVideoView;
	/**
	 * Set true by a subclass's showActionBar. It is cleared only when the background hide
	 * animation ends, so it stays true through the whole dismissal.
	 */
	protected boolean mIsShow = false;
	/**
	 * True from the start of mItemZoomOut or mAnimationOut until that animation ends.
	 */
	protected boolean mIsShowAnimation = false;
	/**
	 * Records which item was touched. While the overlay accepts touches it must be ANIM_TYPE_NONE,
	 * and dispatchActionClick reads it once the exit animation is over.
	 */
	protected int mZoomType = AnimType.ANIM_TYPE_NONE;
	protected static final int START_OFFSET = 50;
	public static final class ActionType {
		public static final int ACTION_TAKE_PHOTO = 0;
		public static final int ACTION_VIDEO = 1;
		public static final int ACTION_AUDIO = 2;
		public static final int ACTION_ADD_PHOTO = 3;
		public static final int ACTION_RANDOM = 4;
		public static final int ACTION_WEIGHT_HEIGHT = 5;
		public static final int ACTION_TEXT = 6;
		public static final int ACTION_EXPRESSION = 7;
		public static final int ACTION_FIRST_TIME = 8;
		public static final int ACTION_RECOD_PGNT = 9;
		public static final int ACTION_BBSTORY = 10;
	}
	/**
	 * These values are compared one by one in dispatchActionClick and in the subclass touch
	 * handlers, so each must stay distinct. They need not be in order, as ANIM_TYPE_PGNT_WEIGHT
	 * shows.
	 */
	public class AnimType {
		public static final int ANIM_TYPE_NONE = 0;
		public static final int ANIM_TYPE_PHOTO = 1;
		public static final int ANIM_TYPE_VIDEO = 2;
		public static final int ANIM_TYPE_PHOTO_VIDEO = 3;
		public static final int ANIM_TYPE_SHOT = 4;
		public static final int ANIM_TYPE_TEXT = 5;
		public static final int ANIM_TYPE_BG = 6;
		public static final int ANIM_TYPE_AUDIO = 7;
		public static final int ANIM_TYPE_FIRST = 8;
		public static final int ANIM_TYPE_GROUTH = 9;
		public static final int ANIM_TYPE_PGNT_WEIGHT = 14;
		public static final int ANIM_TYPE_BBSTORY = 10;
		public static final int ANIM_TYPE_NOTICE = 11;
		public static final int ANIM_TYPE_PRAISE = 12;
		public static final int ANIM_TYPE_WORK = 13;
	}
	/**
	 * dispatchActionClick calls these, and it runs only from the end of mItemZoomOut or
	 * mAnimationOut.
	 */
	public interface OnAddActiActionListener{
		void onClickPhoto();
		void onClickVideo();
		void onClickPhotoVideo();
		void onClickTakePhotos();
		void onClickText();
		void onClickFirst();
		void onClickGrowth();
		void onClickPgntWeight();
	}
	OnAddActiActionListener actionListener;
	public void setOnAddActActionListener(OnAddActiActionListener listener){
		actionListener = listener;
	}
	/**
	 * initAnimations runs here, so a subclass's initInAnim override runs inside this constructor,
	 * before the subclass constructor body and before any layout is inflated.
	 */
	public AddActiActionBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimations(context);
	}

	public boolean isShow(){
		return mIsShow;
	}
	public boolean isShowAnimation(){
		return mIsShowAnimation;
	}
	private void initAnimations(Context context){
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				mIsShowAnimation = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			// Ends the selection. clearAnimation stops any animation on the overlay itself before
			// mBgAnimationOut starts; the items are hidden next, and the callback comes last, so
			// the listener runs with the items already gone.
			@Override
			public void onAnimationEnd(Animation arg0) {
				mIsShowAnimation = false;
				clearAnimation();

				AddActiActionBaseView.this.startAnimation(mBgAnimationOut);
				setItemVisible(false);
				dispatchActionClick();
			}
		};
		Animation.AnimationListener onDismissListener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			// Only mBgAnimationOut carries this listener, so the overlay turns GONE and reports
			// not shown only when the hide animation completes.
			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(GONE);
				mIsShow = false;
			}
		};
		// Only mItemZoomOut and mAnimationOut carry animationListener, so only those two
		// animations can finish a selection.
		mItemZoomOut = AnimationUtils.loadAnimation(context, R.anim.timeline_actionbar_item_scale_out);
		mItemZoomOut.setAnimationListener(animationListener);

		mItemZoomIn = AnimationUtils.loadAnimation(context, R.anim.timeline_actionbar_item_scale_in);

		mBgAnimationIn = AnimationUtils.loadAnimation(context, R.anim.timeline_actionbar_show);
		mBgAnimationOut = AnimationUtils.loadAnimation(context, R.anim.timeline_actionbar_hide);
		mBgAnimationOut.setAnimationListener(onDismissListener);
		initInAnim(context);

		// These are four separate instances of one resource. Only mAnimationOut gets the listener,
		// so a subclass must start it on one of the views it dismisses.
		mAnimationOut = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_out_animset);
		mAnimationOut2 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_out_animset);
		mAnimationOut3 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_out_animset);
		mAnimationOut4 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_out_animset);
		mAnimationOut.setAnimationListener(animationListener);

		mHeadInAnimation = AnimationUtils.loadAnimation(context, R.anim.head_in_animation);
		mHeadInAnimation.setFillEnabled(true);
		mHeadInAnimation.setFillAfter(true);
		mHeadOutAnimation = AnimationUtils.loadAnimation(context, R.anim.head_out_animation);
		mHeadOutAnimation.setFillEnabled(true);
		mHeadOutAnimation.setFillAfter(true);
	}
	/**
	 * Subclasses load mAnimationIn, mAnimationIn2 and mAnimationIn3 here. Because it runs from the
	 * base constructor, it can use the context but not the inflated views.
	 */
	protected void initInAnim(Context context){
		
	}
	/**
	 * Maps mZoomType to a single callback. ANIM_TYPE_NONE, ANIM_TYPE_BG and any type without a
	 * branch call nothing, and a null listener turns every branch into a no-op. Example: a tap on
	 * the text item sets ANIM_TYPE_TEXT and ends in onClickText.
	 */
	private void dispatchActionClick(){
		if(mZoomType == AnimType.ANIM_TYPE_PHOTO){
			if(actionListener != null){
				actionListener.onClickPhoto();
			}
		}
		else if(mZoomType == AnimType.ANIM_TYPE_VIDEO){
			if(actionListener != null){
				actionListener.onClickVideo();
			}
		}
		else if(mZoomType == AnimType.ANIM_TYPE_PHOTO_VIDEO){
			if(actionListener != null){
				actionListener.onClickPhotoVideo();
			}
		}
		else if(mZoomType == AnimType.ANIM_TYPE_SHOT){
			if(actionListener != null){
				actionListener.onClickTakePhotos();
			}
		}
		else if(mZoomType == AnimType.ANIM_TYPE_TEXT){
			if(actionListener != null){
				actionListener.onClickText();
			}
		}
		else if(mZoomType == AnimType.ANIM_TYPE_FIRST){
			if(actionListener != null){
				actionListener.onClickFirst();
			}
		}
		else if(mZoomType == AnimType.ANIM_TYPE_GROUTH){
			if(actionListener != null){
				actionListener.onClickGrowth();
			}
		}
		else if(mZoomType == AnimType.ANIM_TYPE_PGNT_WEIGHT){
			if(actionListener != null){
				actionListener.onClickPgntWeight();
			}
		}
	}
	/**
	 * Does anything only after a subclass has bound addActAdView; the date shown is today. A
	 * pregnancy's age is computed from the due-date time, and a born baby's age from its birthday.
	 * A born baby without a birthday leaves the previous age text unchanged, and an unknown baby
	 * id clears it.
	 */
	public void setBabyInfo(long babyId){
		if (addActAdView != null) {
			Date now = new Date();
			addActAdView.setDate(now);
			BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
			if (baby != null) {
				if (Utils.isPregnancy(baby)) {
					String age = BabyAgeCalculateUtils
							.getPregnancyAge(getContext(), new Date(),
									baby.getEdcTime(), false);
					addActAdView.setAge(age);
				} else {
					if (baby.getBirthday() != null) {
						String age = BabyAgeCalculateUtils
								.getBornBabyAge(getContext(), new Date(),
										baby.getBirthday(), false);
						addActAdView.setAge(age);
					}
				}
			} else {
				addActAdView.setAge("");
			}
		}
	}
	protected void setItemVisible(boolean isVisible){
		
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	public interface OnDismissListener{
		void onDismiss();
	}
	/**
	 * Skips null or detached views. Clearing first makes the zoom start from the item's normal
	 * state, even if its entrance animation is still running.
	 */
	protected void startZoomOut(View view){
		if (view == null || view.getParent() == null){
			return;
		}
		view.clearAnimation();
		view.startAnimation(mItemZoomOut);
	}
	/**
	 * Also skips views that are not VISIBLE.
	 */
	protected void startZoomIn(View view){
		if (view == null ||view.getVisibility() != View.VISIBLE || view.getParent() == null){
			return;
		}
		view.clearAnimation();
		view.startAnimation(mItemZoomIn);
	}

}
