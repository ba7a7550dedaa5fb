/*
 * Shows one user's profile: avatar, screen name, gender, birthday and signature. When the user is
 * the signed-in owner, it also lets them edit each field. onCreate shows any cached UserData
 * straight away and always asks UserMgr for a fresh profile; the "/user/profile/get" receiver
 * rebinds the views when that answer arrives. Gender and birthday edits, and an uploaded avatar,
 * go to updateProFile with a type code (0 avatar, 2 gender, 3 birthday); the
 * "/user/profile/update" receiver reads that code back to decide which view to refresh. Name and
 * signature are edited in PersonInfoInput under request code 44. The avatar is loaded through
 * loadUserAvatar, whose loader targets report back into applyLoadedAvatar, which is gated by the
 * shared mLoadState.
 */
package com.dw.babytime.btmore;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.album.AlbumActivity;
import com.dw.babytime.babylist.BabyInfoBaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDatePickerDialog;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.dialog.IListDialogConst;
import com.dw.babytime.dialog.ListDialogConfig;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.BabyMgr;
import com.dw.babytime.engine.ErrorCode;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.engine.UserMgr;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.timeline.view.LargeView;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTStatusBarUtil;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.MD5Digest;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PersonInfo extends BabyInfoBaseActivity implements View.OnClickListener,
 LargeView.Listener, ITarget<Bitmap> {

  /**
   * Values of the edit_person_info_type extra, sent to PersonInfoInput and read back in
   * onActivityResult to tell which text view gets the returned value.
   */
  public static final int	  EDIT_NAME	    = 0;
  public static final int	  EDIT_SIGN	    = 1;
  
  private ImageView	          mHeadIv;
  private ImageView	          mHeadArrowIv;
  private ImageView	          mNameArrowIv;
  private ImageView	          mGenderArrowIv;
  private ImageView	          mBirthArrowIv;
  private ImageView	          mSignArrowIv;
  private TextView	          mHeadTitleTv;
  private TextView	          mGenderTitleTv;
  private TextView	          mNameTitleTv;
  private TextView	          mBirthTitleTv;
  private TextView	          mSignTitleTv;
  private MonitorTextView	  mNameTv;
  private TextView	          mGenderTv;
  private TextView	          mBirthTv;
  private TextView	          mSignTv;
  private View	              mUploadPrompt;
  /**
   * Set in onPause and cleared in onResume; while true, the update and upload callbacks still
   * change state but show no tips or errors.
   */
  private boolean	          mPaused	            = false;
  /**
   * Avatar load state shared by the small and the large load: 0 before any load, 1 while a request
   * is pending, 2 once an image was shown, 3 once the default icon was used. applyLoadedAvatar
   * acts only in state 1.
   */
  private int	              mLoadState	            = 0;
  /**
   * Tag of the most recent loader request, set when a network load starts and cleared when a
   * cached file answers a pending load.
   */
  private int	              mRequestTag             = 0;
  /**
   * Turned on by any successful profile update; finishWithResult then returns RESULT_OK to the
   * caller.
   */
  private boolean	          mUpdated	            = false;
  private UserData	          mUserData	            = null;
  /**
   * JSON of the FileData returned by the last successful avatar upload. It is sent as the new
   * avatar, reloaded once the update succeeds, and preferred over mUserData's avatar when the
   * large view opens.
   */
  private String	          mAvatarJson	            = null;
  private String              mEditedName             = null;//昵称
  /**
   * Gender code "m" or "f" from the last choice in the gender dialog. It is set before the server
   * answers, so the next dialog preselects it even if that update failed.
   */
  private String              mEditedGender             = null;//性别    
  /**
   * Localized label of the chosen gender, shown in mGenderTv only when the type 2 update succeeds.
   */
  private String              mEditedGenderText             = null;//性别    
  /**
   * Formatted birthday picked in the date dialog, shown in mBirthTv only when the type 3 update
   * succeeds.
   */
  private String              mEditedBirthText             = null;//出生日期    
  /**
   * -100 is the "not edited" sentinel; onClick and showBirthDialog both test for it.
   */
  private long                mEditedBirth             = -100;//出生日期
  private String              mEditedSign             = null;//签名
  private long	              mUid;
  private View	              mProgress;
  private View	              mLargeAvatarLayout;
  private LargeView	          mLargeView;
  private ProgressBar	      mDownloadProgress;
  /**
   * Local cache path of the small avatar, set by loadUserAvatar for non-large loads.
   * showLargeAvatar shows it first, and the small target's error path uses it.
   */
  private String	          mAvatarPath;
  private Animation	          mAnimIn;
  private Animation	          mAnimOut;
  
  /**
   * True when the shown uid is the signed-in user. It decides whether the rows get click listeners
   * and whether arrows and enabled title colors stay visible.
   */
  private boolean             mIsSelf             = false;
  private boolean             mFromForumUser             = false;
  private boolean             mFromRelativeAssist             = false;
  private BTDatePickerDialog  mBirthDialog;
  /**
   * Pending delayed avatar reload posted on MyApplication.mHandler. A newer post replaces it, and
   * onDestroy removes it so it cannot run after the activity is gone.
   */
  private Runnable            mAvatarRefreshTask;
  /**
   * Local path of the large avatar being downloaded; mLargeAvatarTarget hands it to the viewer
   * whatever the outcome.
   */
  private String                mLargeAvatarPath           = null;
  /**
   * Pending FileItem loads matched by request tag in this activity's own loadResult.
   */
  private java.util.ArrayList<FileItem> mFileItems;
  /**
   * Loader target for the small header avatar. A result shows the bitmap, and an error falls back
   * to the default icon, because applyLoadedAvatar gets a null bitmap.
   */
  private ITarget<Bitmap>     mAvatarTarget            = new ITarget<Bitmap>() {
                                                @Override
                                                public void loadResult(Bitmap bitmap, int requestTag) {
                                                    applyResult(bitmap, requestTag);
                                                }

                                                @Override
                                                public void loadError(Drawable drawable, int errorCode) {
                                                    applyLoadedAvatar(mAvatarPath, null, false);
                                                }

                                                @Override
                                                public void loadPlaceholder(Drawable drawable, int errorCode){
                                                }

                                                public void applyResult(Bitmap bitmap, int requestTag) {
                                                    applyLoadedAvatar(mAvatarPath, bitmap, false);
                                                }
                                                
                                            };
  /**
   * Loader target for the full-screen avatar. Both result and error pass mLargeAvatarLatePath's
   * value, mLargeAvatarPath, to the viewer, which reads the image from that file, so the bitmap
   * argument is not used.
   */
  private ITarget<Bitmap>     mLargeAvatarTarget            = new ITarget<Bitmap>() {
                                                @Override
                                                public void loadResult(Bitmap bitmap, int requestTag) {
                                                    applyResult(bitmap, requestTag);
                                                }

                                                @Override
                                                public void loadError(Drawable drawable, int errorCode) {
                                                    applyLoadedAvatar(mLargeAvatarPath, null, true);
                                                }

                                                @Override
                                                public void loadPlaceholder(Drawable drawable, int errorCode) {
                                                }

                                                public void applyResult(Bitmap bitmap, int requestTag) {
                                                    applyLoadedAvatar(mLargeAvatarPath, bitmap, true);
                                                }

                                            };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // The relative-assist branch below passes this same uid extra for both arguments of
    // getRelaRecUserData.
    mUid = intent.getLongExtra("uid", -1L);
    long uid = getIntent().getLongExtra("uid", -1);
    mFromForumUser = getIntent().getBooleanExtra("from_forum_user", false);
    mFromRelativeAssist = getIntent().getBooleanExtra("from_relative_assist", false);
    // From the relative-assist screen, user data comes from BabyMgr's relative record instead of
    // UserMgr; in both branches mIsSelf compares against the signed-in uid.
    if (mFromRelativeAssist) {
      mIsSelf = mUid == BTEngine.singleton().getUserMgr()
          .getUID();
        mUserData = BTEngine.singleton().getBabyMgr().getRelaRecUserData(uid, mUid);
    } else {

      if (mUid == BTEngine.singleton().getUserMgr()
          .getUID()) {
        mIsSelf = true;
        mUserData = BTEngine.singleton().getUserMgr().getMyUserData();
      } else {
        mIsSelf = false;
        mUserData = BTEngine.singleton().getUserMgr()
            .getUserDataByUID(mUid);
      }
    }
    
    // mDlgItems and mDlgTypes are parallel arrays for the avatar source dialog, so entry i of each
    // must describe the same option: take photo, local album, cloud album.
    mDlgItems = new String[]{getString(R.string.str_babyinfo_dialog_take),
        getString(R.string.str_babyinfo_dialog_choose),
        getString(R.string.str_baby_album)};
    mDlgTypes = new int[]{IListDialogConst.S_TYPE_TAKE_PHOTO, IListDialogConst.S_TYPE_LOCAL_ALBUM,
        IListDialogConst.S_TYPE_ClOUD_ALBUM};

    setContentView(R.layout.person_info);
    TitleBar titleBar = ((TitleBar) findViewById(R.id.title_bar));
    BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
    titleBar.setTitle(R.string.str_settings_person_info);
    titleBar.setLeftTool(1);
    titleBar.setOnBackListener(new TitleBar.OnBackListener() {
      @Override
      public void onBack(View v) {
        finishWithResult();
      }
    });
    
    mProgress = findViewById(R.id.progress);
    mLargeAvatarLayout = findViewById(R.id.fl_avatar_large);
    mLargeAvatarLayout.setOnClickListener(this);
    // With no cached data the large-avatar layer stays disabled until the "/user/profile/get"
    // receiver enables it.
    if (mUserData == null) {
      mLargeAvatarLayout.setEnabled(false);
    }
    mLargeView = (LargeView) findViewById(R.id.large_view);
    mLargeView.setListener(this);
    mDownloadProgress = (ProgressBar) findViewById(R.id.download_progress);

    mHeadIv = (ImageView) findViewById(R.id.iv_person_head);
    mHeadIv.setOnClickListener(this);
    View view = findViewById(R.id.person_head);
    // Editable rows get listeners only for the owner; for anyone else tapping them does nothing,
    // while the avatar image itself stays clickable.
    if (mIsSelf) {
      view.setOnClickListener(this);
    }
    view = findViewById(R.id.person_name);
    if (mIsSelf) {
      view.setOnClickListener(this); 
    }
    view = findViewById(R.id.person_gender);
    if (mIsSelf) {
      view.setOnClickListener(this); 
    }
    view = findViewById(R.id.person_birth);
    if (mIsSelf) {
      view.setOnClickListener(this); 
    }
    view = findViewById(R.id.person_sign);
    if (mIsSelf) {
      view.setOnClickListener(this); 
    }
    mNameTv = (MonitorTextView) findViewById(R.id.iv_person_name);
    mGenderTv = (TextView) findViewById(R.id.iv_person_gender);
    mBirthTv = (TextView) findViewById(R.id.iv_person_birth);
    mSignTv = (TextView) findViewById(R.id.iv_person_sign);
    mHeadArrowIv = (ImageView) findViewById(R.id.iv_person_head_arrow);
    mNameArrowIv = (ImageView) findViewById(R.id.iv_person_name_arrow);
    mGenderArrowIv = (ImageView) findViewById(R.id.iv_person_gender_arrow);
    mBirthArrowIv = (ImageView) findViewById(R.id.iv_person_birth_arrow);
    mSignArrowIv = (ImageView) findViewById(R.id.iv_person_sign_arrow);
    mHeadTitleTv = (TextView) findViewById(R.id.tv_person_head_title);
    mNameTitleTv = (TextView) findViewById(R.id.tv_person_name_title);
    mGenderTitleTv = (TextView) findViewById(R.id.tv_person_gender_title);
    mBirthTitleTv = (TextView) findViewById(R.id.tv_person_birth_title);
    mSignTitleTv = (TextView) findViewById(R.id.tv_person_sign_title); 

    mUploadPrompt = findViewById(R.id.upload_prompt);
    TextView textView = (TextView) findViewById(R.id.tv_favorite_state);
    textView.setText(R.string.str_person_info_uploading);
    // Cached data is bound and shown at once without the spinner; otherwise the spinner stays
    // until the profile answer arrives.
    if (mUserData != null) {
      bindUserData(mUserData);
      if (mUserData.getUID() != null) {
        loadUserAvatar(mUserData.getAvatar(), mUserData.getUID().longValue(), false);
      }
      setProgressVisible(false);
    } else {
      setProgressVisible(true);
    }
    // Sent in every case, so even cached data is refreshed by the "/user/profile/get" receiver.
    BTEngine.singleton().getUserMgr().getProfile(mUid, false);
    mAnimIn = AnimationUtils.loadAnimation(this, R.anim.avatar_animation_right_in);
    mAnimOut = AnimationUtils.loadAnimation(this, R.anim.avatar_animation_right_out);
    // The viewer keeps running during the fade-out and is stopped only when that animation ends,
    // so hideLargeAvatar can start the animation right after hiding the layout.
    mAnimOut.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        if (mLargeView != null) {
          mLargeView.stop();
        }
      }
    });
    // Other users' profiles are read-only, so the edit arrows are hidden and the row titles use
    // the disabled color.
    if(!mIsSelf){
        setArrowsVisible(false);
        setTitleColors(false);
    }
    initBirthDialog();
  }
  /**
   * Builds the date dialog once; showBirthDialog reuses it, and onDestroy releases it.
   */
  private void initBirthDialog() {
      if (mBirthDialog == null) {
        mBirthDialog = new BTDatePickerDialog(this, true, 0L, 0L);
      }
    }
    /**
     * Opens the birthday picker at the given time in milliseconds, or at today when it is the -100
     * sentinel. A picked date is sent at once as a type 3 profile update.
     */
    private void showBirthDialog(long birth) {
      if (mBirthDialog != null) {
        Calendar calendar = Calendar.getInstance();
        long now;
        if (birth == -100) {
          now = System.currentTimeMillis();
          calendar.setTime(new Date(now));
        } else {
          calendar.setTime(new Date(birth));
        }
        // Calendar months start at 0, so one is added: a March date has MONTH 2 and is passed as
        // 3.
        mBirthDialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        mBirthDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {

          @Override
          public void onBTDateSet(int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance(); 
            // Calendar.getInstance keeps the current time of day, so the stored millisecond value
            // carries that time on the picked day.
            calendar.set( year, monthOfYear,  dayOfMonth); 
            Date date= calendar.getTime(); 
            SimpleDateFormat fmt = new SimpleDateFormat(getResources().getString(R.string.data_format_3));
            // The text and millisecond value are stored before the update is sent; the text
            // reaches mBirthTv only in the type 3 success branch of the update receiver.
            mEditedBirthText = fmt.format(date);  
            mEditedBirth = date.getTime();
            UserData u = new UserData();
            u.setBirthday(date);
            u.setUID(BTEngine.singleton().getUserMgr().getUID());
            showBTWaittingDialog();
            // Only the birthday and uid are set on this UserData, and the type 3 code comes back
            // in the update message.
            BTEngine.singleton().getUserMgr()
                .updateProFile(u, false, 3);
          
          }
        });
        mBirthDialog.show();
      }
    }
  /**
   * Changes visibility only when the state differs: showing turns GONE or INVISIBLE into VISIBLE,
   * and hiding turns VISIBLE into GONE.
   */
  private void setProgressVisible(boolean visible) {
    if (mProgress != null) {
      if (visible) {
        if (mProgress.getVisibility() == View.GONE || mProgress.getVisibility() == View.INVISIBLE) {
          mProgress.setVisibility(View.VISIBLE);
        }
      } else {
        if (mProgress.getVisibility() == View.VISIBLE) {
          mProgress.setVisibility(View.GONE);
        }
      }
    }
  }
  
  private void setDownloadProgressVisible(boolean visible) {
    if (mDownloadProgress != null) {
      if (visible) {
        if (mDownloadProgress.getVisibility() == View.GONE || mDownloadProgress.getVisibility() == View.INVISIBLE) {
          mDownloadProgress.setVisibility(View.VISIBLE);
        }
      } else {
        if (mDownloadProgress.getVisibility() == View.VISIBLE) {
          mDownloadProgress.setVisibility(View.GONE);
        }
      }
    }
  }
 
  
  /**
   * Fills the name, gender, birthday and signature views from one UserData, using an empty string
   * wherever a value is missing so no stale text stays. A null user leaves the views unchanged.
   */
  private void bindUserData(UserData user) {
    if (user == null) {
      return;
    }
    
    String name = user.getScreenName();
    String sex = null;
    String birth = null;
    String sign = null;
    if(TextUtils.isEmpty(name)){
        name = "";
    }
    mNameTv.setBTTextSmall(name);
    sex = user.getGender();
    if(!TextUtils.isEmpty(sex)){
       // Codes map to labels: "f" to the woman string, "m" to the man string, "n" to empty; any
       // other non-empty code, for example "x", is shown as it stands.
       if ("f".equals(sex)) {
            sex = getResources().getString(R.string.str_person_info_woman);
       } else if ("m".equals(sex)) {
           sex = getResources().getString(R.string.str_person_info_man);
       } else if ("n".equals(sex)) {
           sex = "";
       }      
    }else{
        sex = "";
    }
    mGenderTv.setText(sex);
    if(user.getBirthday() != null){
        // Birthday uses the same data_format_3 pattern as the date dialog, so edited and loaded
        // dates read alike.
        SimpleDateFormat fmt= new SimpleDateFormat(getResources().getString(R.string.data_format_3));
        birth =  fmt.format(user.getBirthday()); 
    }else{
        birth = "";
    }
    mBirthTv.setText(birth);
    if(!TextUtils.isEmpty(user.getDes())){
        sign = user.getDes();
    }else{
        sign = "";
    }
    mSignTv.setText(sign);
  }
  
  /**
   * Applies one visibility to all five row arrows, GONE when false; null checks let it run before
   * the views are found.
   */
  private void setArrowsVisible(boolean visible){
      int res = View.GONE;
      if(visible){
          res = View.VISIBLE;
      }
      if(mHeadArrowIv != null){
          mHeadArrowIv.setVisibility(res);
      }
      if(mNameArrowIv != null){
          mNameArrowIv.setVisibility(res);
      }
      if(mGenderArrowIv != null){
          mGenderArrowIv.setVisibility(res);
      }
      if(mBirthArrowIv != null){
          mBirthArrowIv.setVisibility(res);
      }
      if(mSignArrowIv != null){
          mSignArrowIv.setVisibility(res);
      }
  
  }
  /**
   * Sets the five row titles to the enabled or disabled text color in one pass; the flag picks the
   * color, not visibility.
   */
  private void setTitleColors(boolean visible){
      int color;
      if(visible){
         color = getResources().getColor(R.color.textcolor_person_info_enable);
      }else{
         color = getResources().getColor(R.color.textcolor_person_info_unenable);
      }
      if(mHeadTitleTv != null){
         mHeadTitleTv.setTextColor(color);
      }
      if(mNameTitleTv != null){
          mNameTitleTv.setTextColor(color);
      }
      if(mGenderTitleTv != null){
          mGenderTitleTv.setTextColor(color);
      }
      if(mBirthTitleTv != null){
          mBirthTitleTv.setTextColor(color);
      }
      if(mSignTitleTv != null){
          mSignTitleTv.setTextColor(color);
      }
  }

 
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }
  
  @Override
  public void onRegisterMessageReceiver() {
    // Handles every profile update answer. The user_update_type value from the message bundle, -1
    // when absent, selects the branch: 0 for avatar, 2 for gender, 3 for birthday, anything else
    // only for the generic tip.
    BTMessageLooper.OnMessageListener messageProc = new BTMessageLooper.OnMessageListener() {
      @Override
      public void onMessage(Message msg) {
        Bundle bundle = msg.getData();
        int type = -1;
        if(bundle != null){
            type = bundle.getInt("user_update_type",-1);
        }
        // An avatar update showed the upload prompt, and the others showed the wait dialog; each
        // is taken down whether the update succeeded or not.
        if(type == 0){
            setUploadPromptVisible(false);
        }else{
            PersonInfo.this.hideBTWaittingDialog();
        }
        
        if (isMessageOK(msg)) {
          mUpdated = true;
          // The avatar is reloaded from mAvatarJson, not from mUserData, because mUserData is not
          // updated with the new avatar here.
          if(type == 0){
           if (mUserData != null) {
            // Only one reload stays pending: an earlier one is removed before the new one is
            // posted 200 ms later on the application handler.
            if (mAvatarRefreshTask != null) {
              MyApplication.mHandler.removeCallbacks(mAvatarRefreshTask);
            }
            mAvatarRefreshTask = new Runnable() {
              @Override
              public void run() {
                loadUserAvatar(mAvatarJson, mUserData.getUID().longValue(), false);
                mAvatarRefreshTask = null;
              }
            };
            MyApplication.mHandler.postDelayed(mAvatarRefreshTask, 200); 
           }
          }else{
              // Gender and birthday labels were saved before sending and are applied only here,
              // after success; name and signature are not refreshed by this receiver.
              if(type == 2){
               if(mGenderTv != null){
                  mGenderTv.setText(mEditedGenderText);
               }
              }else if(type == 3){
                  if(mBirthTv != null)
                  mBirthTv.setText(mEditedBirthText);
              }
          }
          if (!mPaused) {
            if(type == 0){
                CommonUI.showTipInfo(PersonInfo.this, R.string.uploading_succeed);
            }else{
                CommonUI.showTipInfo(PersonInfo.this, R.string.str_add_relationship_update_succeed);
            }
          }
        } else if (!mPaused) {
          // Network failures are shown from the raw code in arg1, and other failures from the text
          // getErrorInfo extracts from the message.
          if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
            CommonUI.showError(PersonInfo.this, (msg.arg1));
          } else {
            CommonUI.showError(PersonInfo.this, getErrorInfo(msg));
          }
        }
      }
    };
    registerMessageReceiver("/user/profile/update", messageProc);

    // Answers the profile fetch sent in onCreate. It hides the spinner and enables the
    // large-avatar layer even on failure, and rebinds only on success.
    BTMessageLooper.OnMessageListener getUserProc = new BTMessageLooper.OnMessageListener() {
      @Override
      public void onMessage(Message message) {
        setProgressVisible(false);
        if(mLargeAvatarLayout != null){
            mLargeAvatarLayout.setEnabled(true);
        }
        if (isMessageOK(message)) {
          // The bind and avatar load are posted with runOnUiThread because they touch views.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              UserData userData = null;
              // Fresh data is read back from UserMgr on every path, including the relative-assist
              // case, where onCreate had read BabyMgr; when UserMgr returns null the earlier data
              // stays.
              if (mUid == BTEngine.singleton().getUserMgr()
                  .getUID()) {
                userData = BTEngine.singleton().getUserMgr().getMyUserData();
              } else {
                userData = BTEngine.singleton().getUserMgr()
                    .getUserDataByUID(mUid);
              }
              if (userData != null) {
                mUserData = userData;
                bindUserData(userData);
                loadUserAvatar(userData.getAvatar(), mUid, false);
              }
            }
          });
        }
      }
    };
    registerMessageReceiver("/user/profile/get", getUserProc);
  }
  /**
   * Used by both the title-bar back button and the hardware back key, so the caller sees RESULT_OK
   * after any successful edit, even if later ones failed.
   */
  private void finishWithResult() {
    if (mUpdated) {
      setResult(RESULT_OK);
    }
    finish();
  }
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Back first closes an open large avatar and keeps the screen; only a second back leaves
    // through finishWithResult. The method returns false on every path.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (mLargeAvatarLayout != null && mLargeAvatarLayout.getVisibility() == View.VISIBLE) {
          hideLargeAvatar();
          return false;
      }
      finishWithResult();
    }
    return false;
  }

  /**
   * Frees the viewer, the date dialog and any pending delayed avatar reload, which would otherwise
   * call loadUserAvatar on a destroyed activity.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mLargeView != null) {
      mLargeView.recycle();
    }
    this.destroyBirthDialog();
    if(mAvatarRefreshTask != null){
        MyApplication.mHandler.removeCallbacks(mAvatarRefreshTask);
    }
  }
  private void destroyBirthDialog() {
    if (mBirthDialog != null) {
        mBirthDialog.destory();
    }
  }
  @Override
  public void onPause() {
    super.onPause();
    mPaused = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    mPaused = false;
  }

  /**
   * Handles taps on the avatar image, the large-avatar layer and the editable rows; the row ids
   * only arrive for the owner, since onCreate registered those listeners only then.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.iv_person_head:
      // An existing avatar opens full screen for anyone; with no avatar, only the owner gets the
      // source chooser.
      if (mUserData != null && !TextUtils.isEmpty(mUserData.getAvatar())) {
        showLargeAvatar();
        break;
      } else {
        if (mIsSelf) {
            showAvatarSelectionDlg();
        }
      }
    break;
    case R.id.fl_avatar_large:
      hideLargeAvatar();
      return;
    case R.id.person_head:
        showAvatarSelectionDlg();
    break;
    case R.id.person_name:
        // The editor is seeded with the last edited name when non-empty, otherwise the profile
        // name, so reopening it shows what was saved in this session.
        Intent intentname = new Intent(this, PersonInfoInput.class);
        intentname.putExtra("edit_person_info_type", EDIT_NAME);
        String name = null;
        if(!TextUtils.isEmpty(mEditedName)){
          name = mEditedName;
        }else{
          if(mUserData != null){
             name = mUserData.getScreenName();
          }
        }
        intentname.putExtra("last_edit_person_info",name);
        startActivityForResult(intentname, 44);
    break;
    case R.id.person_gender:
        String sex = "";
          if(!TextUtils.isEmpty(mEditedGender)){
            sex = mEditedGender;
          }else{
            // This path runs only for the owner, and mUserData may still be null until the
            // profile fetch answers, as in the birth and sign branches.
            sex = mUserData != null ? mUserData.getGender() : "";
          }
          showGenderDialog(sex);
    break;
    case R.id.person_birth:
       long birth = -100L ;
          if(mEditedBirth == birth){
            //如果出生日期没有修改则使用用户资料中的日期，否则使用上次选择的日期。
            if(mUserData != null && mUserData.getBirthday() != null){
                birth  = mUserData.getBirthday().getTime();
            }
          }else{
            birth = mEditedBirth;
          }
          showBirthDialog(birth);
    break;
    case R.id.person_sign:
        // Unlike the name, the signature uses a null check, so an edited empty signature is kept
        // and not replaced by the profile value.
        String sign = mEditedSign;
        if(sign == null && mUserData != null){
            sign = mUserData.getDes();
        }
        Intent inputintentsign = new Intent(this, PersonInfoInput.class);
        inputintentsign.putExtra("edit_person_info_type", EDIT_SIGN);
        inputintentsign.putExtra("last_edit_person_info", sign);
        startActivityForResult(inputintentsign, 44);
    break;
    default:
      break;
    }
  }
  /**
   * Offers man and woman as a single choice; -1 preselects nothing when the code is neither "m"
   * nor "f". A pick is sent at once as a type 2 update.
   */
  private void showGenderDialog(String sex) {
    Resources res = getResources();
    final String manChoice = res.getString(R.string.str_person_info_man);
    final String womanChoice = res.getString(R.string.str_person_info_woman);
    final String[] items = new String[2];
    items[0] = manChoice;
    items[1] = womanChoice;
    int selected = -1;
    if(!TextUtils.isEmpty(sex)){
      if(sex.equals("m")){
        selected = 0;
      }else if(sex.equals("f")){
        selected = 1;
      }
    }
    BTDialogV2.showSingleChoiceDialog(this, R.string.str_person_info_gender,
            items, selected, true,
        new BTDialogV2.OnDlgListItemClickListener() {
          @Override
          public void onListItemClick(int index) {
            // An index outside the two items returns with no update sent.
            if (index < 0 || index >= items.length) {
              return;
            }
            String choosed = items[index];
            // The chosen label is mapped back to its code by comparing it with the two localized
            // strings.
            if (manChoice.equals(choosed)) {//m
               mEditedGender = "m";
            }else if(womanChoice.equals(choosed)){
               mEditedGender = "f";
            }
            mEditedGenderText = choosed;
            UserData u = new UserData();
            u.setUID(BTEngine.singleton().getUserMgr().getUID());
            u.setGender(mEditedGender);
            showBTWaittingDialog();
            BTEngine.singleton().getUserMgr().updateProFile(u, false, 2);
          }
      });
  }
  /**
   * Takes the name or signature returned by PersonInfoInput under request code 44 and shows it at
   * once. A non-OK result or missing data changes nothing, and super still sees every result.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode != RESULT_OK) {
      return;
    }
    if (requestCode == 44 && data != null) {
        int type = data.getIntExtra("edit_person_info_type", -1);
        String newinfo = data.getStringExtra("last_edit_person_info");
        if(type == EDIT_NAME){
            mEditedName = newinfo;
            if(mNameTv != null)
            mNameTv.setBTTextSmall(newinfo);
            
        }else if(type == EDIT_SIGN){
            mEditedSign = newinfo;
            if(mSignTv != null)
            mSignTv.setText(newinfo);
        }
    }
  }

  /**
   * Uploads the avatar file prepared by the base activity. On success, the returned FileData,
   * serialized as JSON, becomes the new avatar through a type 0 profile update. A failure or empty
   * FileData hides the prompt and shows a failure tip.
   */
  @Override
  public void takeAvatarDone() {
      BTEngine.singleton().getUserMgr()
          .uploadHead(mAvatarFile, new UserMgr.FileUploadListener() {
            @Override
            public void onFileUpload(final int err, int reqId, final FileData fileData) {
              // The upload callback is moved to the UI thread because it updates views and sends
              // the follow-up request.
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  if (ErrorCode.isOK(err)) {
                    if (fileData != null) {
                      mAvatarJson = GsonUtil.createGson().toJson(fileData);
                      UserData user = new UserData();
                      user.setUID(BTEngine.singleton().getUserMgr().getUID());
                      user.setAvatar(mAvatarJson);
                      BTEngine.singleton().getUserMgr()
                          .updateProFile(user, false, 0);
                    } else {
                      setUploadPromptVisible(false);
                      if (!mPaused) {
                        CommonUI.showTipInfo(PersonInfo.this,
                            R.string.str_person_info_uploading_falied);
                      }
                    }
                  } else {
                    setUploadPromptVisible(false);
                    if (!mPaused) {
                      CommonUI.showTipInfo(PersonInfo.this, R.string.str_person_info_uploading_falied);
                    }
                  }
                }
              });
            }
          });

      // The prompt is shown once the upload has started; the update receiver or the failure
      // branches above hide it.
      setUploadPromptVisible(true);
  }

  /**
   * Hide uses INVISIBLE, not GONE, so the prompt keeps its space. The fade animations run only
   * when the visibility changes.
   */
  private void setUploadPromptVisible(boolean visible) {
    if (mUploadPrompt != null) {
      if (visible) {
        if (mUploadPrompt.getVisibility() == View.INVISIBLE || mUploadPrompt.getVisibility() == View.GONE) {
          mUploadPrompt.setVisibility(View.VISIBLE);
          mUploadPrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        }
      } else {
        if (mUploadPrompt.getVisibility() == View.VISIBLE) {
          mUploadPrompt.setVisibility(View.INVISIBLE);
          mUploadPrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        }
      }
    }
  }

  /**
   * Resolves an avatar reference to a remote URL and a local cache path. A cached file is shown at
   * once; otherwise a tagged loader request runs, and its target calls applyLoadedAvatar. An empty
   * reference goes straight to the default icon.
   */
  private void loadUserAvatar(String file, long uid, boolean large) {
    if (!TextUtils.isEmpty(file)) {
      Resources res = getResources();
      int headWidth = res.getDimensionPixelSize(R.dimen.settings_person_head_width);
      // The SNS folder is created up front because the http branch places its cache file there.
      File dir = new File(FileConfig.getSnsFilePath());
      if (!dir.exists()) {
        dir.mkdirs();
      }
      String url = file;
      String originalUrl = null;
      int originalSize = 0;
      String localPath = null;

      // A reference containing "http" is fetched as is and cached under a name built from the MD5
      // of the uid and the URL; anything else is parsed as FileData JSON.
      if (file.contains("http")) { // file path eg: http://...
        MD5Digest md5;
        String md5Str = null;
        try {
          md5 = new MD5Digest();
          md5Str = md5.md5crypt(uid + file) ;
        } catch (NoSuchAlgorithmException e) {
          e.printStackTrace();
        }
        // If no digest was produced, the cache name falls back to the uid, so every http avatar of
        // that user then shares one file.
        if(TextUtils.isEmpty(md5Str)){
            localPath = FileConfig.getSnsFilePath() + File.separator + uid +".jpg";
        }else{
            localPath = FileConfig.getSnsFilePath() + File.separator + md5Str +".jpg";  
        }
      } else {// file path eg: profile.xx.jpg
        // A reference that does not parse as FileData ends the load with no image change and no
        // state change.
        FileData fileData = FileDataUtils.createFileData(file);
        if (fileData == null) {
          return;
        }
        long fid = 0;
        if (fileData.getFid() != null) {
          fid = fileData.getFid().longValue();
        }
        String[] pathDef = null;
        // The large view asks for a 640 by 640 fit-in image and the header for a square of the
        // settings head width; both return the remote URL at index 0 and the local path at index
        // 1.
        if (large) {
          pathDef = ImageUrlUtil.getFitinImageUrl(
              fileData, 640, 640, true);
        } else {
          pathDef = ImageUrlUtil.getFitInImageUrl(fileData, headWidth, headWidth, true, true);
        }

        if (pathDef == null) {
          return;
        }
        url = pathDef[0];
        localPath = pathDef[1];
        // When index 2 is "larger", index 4 holds an original URL and index 5 its size; the loader
        // gets these, otherwise null and 0.
        if (TextUtils.equals("larger", pathDef[2])) {
          originalUrl = pathDef[4];
          originalSize = Integer.parseInt(pathDef[5]);
        }
      }

      if (!TextUtils.isEmpty(localPath)) {
        if (!large) {
          // Only the small path is remembered, so showLargeAvatar can show it while the large
          // image loads.
          mAvatarPath = localPath;
        }
        if (new File(localPath).exists()) {
          setDownloadProgressVisible(false);
          // A cached file answers a pending load, so the pending request tag is dropped;
          // mLoadState itself is left as it was.
          if (mLoadState == 1) {
            mRequestTag = 0;
          }
          try {
            if (large) {
              showLargeImage(localPath);
            } else {
              if (mHeadIv != null) {
                // The cached file is decoded to fit the head size; a failed decode shows the same
                // gender default icon that applyLoadedAvatar uses.
                Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(localPath,
                    headWidth, headWidth, true);
                if (bitmap != null) {
                  mHeadIv.setImageBitmap(bitmap);
                } else {
                  if(mUserData != null){
                    String gender = mUserData.getGender();
                    if(!TextUtils.isEmpty(gender)){
                      if(Utils.isMan(gender)){
                          mHeadIv.setImageResource(R.drawable.ic_relative_default_m);
                      }else{
                          mHeadIv.setImageResource(R.drawable.ic_relative_default_f);
                      }
                    }else{
                        mHeadIv.setImageResource(R.drawable.ic_relative_default_f);
                    }
                  }else{
                     mHeadIv.setImageResource(R.drawable.ic_relative_default_f);
                  }
                  
                }
              }
            }
          } catch (OutOfMemoryError e) {
            e.printStackTrace();
          }
          return;
        }
      }

      // Reached only when no cached file exists. The large load shows the download spinner and
      // remembers its path for the target callbacks.
      if (!TextUtils.isEmpty(localPath)) {
        if (large) {
          mLargeAvatarPath = localPath;
          setDownloadProgressVisible(true);
        }
        // Each request gets a fresh tag, and mLoadState becomes 1, so the matching target callback
        // is allowed through applyLoadedAvatar.
        final int reqId = Request.generateRequestTag();
        mRequestTag = reqId;
        mLoadState = 1;
        if(large){
          BTImageLoader.loadImageWithLevelFile(
              SimpleImageLoader.with(this), url, originalUrl, localPath, 2, originalSize, originalSize, mLargeAvatarTarget,
              reqId);
        }else{
          BTImageLoader.loadImageWithLevelFile(SimpleImageLoader.with(this), url, originalUrl, localPath, 2, originalSize, originalSize,
               mAvatarTarget,reqId);
        }
        
      }
    } else {
      // With no avatar at all the state is forced to 1, so applyLoadedAvatar shows the default
      // icon and ends in state 3.
      mLoadState = 1;
      applyLoadedAvatar(null, null, false);
    }
  }
  
  /**
   * Applies the result of a pending avatar load and records the outcome in mLoadState; outside
   * state 1 it does nothing, so a result arriving after another load has finished is dropped.
   */
  private void applyLoadedAvatar(String file, Bitmap bitmap, boolean large) {
    if (mLoadState != 1) {
      return;
    }
    // For the large view, a non-empty path is shown and counted as loaded (2), an empty one as
    // failed (3), and the download spinner is hidden in both cases.
    if (large) {
      if (!TextUtils.isEmpty(file)) {
        showLargeImage(file);
        mLoadState = 2;
      } else {
        mLoadState = 3;
      }
      setDownloadProgressVisible(false);
    } else {
      // For the header, a bitmap gives state 2; a null bitmap gives the default icon and state 3.
      if (bitmap != null) {
        if (mHeadIv != null) {
            mHeadIv.setImageBitmap(bitmap);
        }
        mLoadState = 2;
      } else {
        if (mHeadIv != null) {
          if(mUserData != null){
              //男女显示默认头像不一样。
              String gender = mUserData.getGender();
              if(!TextUtils.isEmpty(gender)){
                  if(Utils.isMan(gender)){
                     mHeadIv.setImageResource(R.drawable.ic_relative_default_m);
                  }else{
                    mHeadIv.setImageResource(R.drawable.ic_relative_default_f);
                  }
              }else{
                mHeadIv.setImageResource(R.drawable.ic_relative_default_f);
              }
          }else{
             mHeadIv.setImageResource(R.drawable.ic_relative_default_f);
          }
        }
        mLoadState = 3;
      }
    }
  }
  /**
   * Opens the full-screen layer with the small cached avatar first, then starts a 640-size load
   * that replaces it once the large file is ready.
   */
  private void showLargeAvatar() {
    if (mLargeAvatarLayout != null) {
      showLargeImage(mAvatarPath);
      mLargeAvatarLayout.setVisibility(View.VISIBLE);
      mLargeAvatarLayout.startAnimation(mAnimIn);
      String url = "";
      // The uploaded avatar JSON wins over the profile avatar, so a picture uploaded in this
      // session opens at full size.
      if (!TextUtils.isEmpty(mAvatarJson)) {
        url = mAvatarJson;
      } else if (mUserData != null) {
        url = mUserData.getAvatar();
      }
      // Without a uid, 0 is used, which only changes the MD5 cache name of http avatars.
      long uid = 0L;
      if (mUserData != null && mUserData.getUID() != null) {
        uid = mUserData.getUID().longValue();
      }
      loadUserAvatar(url, uid, true);
    }
  }

  /**
   * Gives the viewer a one-item list with this local file and starts it; an empty path or missing
   * viewer does nothing.
   */
  private void showLargeImage(String path) {
    if (!TextUtils.isEmpty(path)) {
      if (mLargeView != null) {
        List<String> localPaths = new ArrayList<String>();
        localPaths.add(path);
        mLargeView.setLocalFiles(localPaths);
        mLargeView.start();
      }
    }
  }

  /**
   * Sets the layer to GONE first, then plays the out animation, whose end listener stops the
   * viewer.
   */
  private void hideLargeAvatar() {
    if (mLargeAvatarLayout != null) {
      mLargeAvatarLayout.setVisibility(View.GONE);
      mLargeAvatarLayout.startAnimation(mAnimOut);
    }
  }

  @Override  
  public void startScroll() {
  }
  
  @Override
  public void onLoad(String localPath) {
  }

  @Override
  public void onLayoutComplete(boolean isPortrait) {
  }
  
  @Override
  public void onProgress(String url, int done, int total) {
  }
  
  /**
   * Any tap in the viewer closes it, the same as tapping the layer or pressing back.
   */
  @Override
  public void onClick(int event, boolean longClick) {
    hideLargeAvatar();
  }
  
  @Override
  public void onPhotoChanged(int index) {
    
  }
  
  /**
   * A long press offers to save the currently shown file to the phone.
   */
  @Override
  public void onLongClick() {
    showPhotoOperations();
  }
  
  /**
   * Builds a two-entry dialog whose types and labels are given in matching order: save to phone,
   * then cancel.
   */
  private void showPhotoOperations() {
    Resources res = getResources();
    final String saveStr = res.getString(R.string.str_save_to_phone);
    final String cacelStr = res.getString(R.string.str_cancel);
    ListDialogConfig config = new ListDialogConfig.Builder()
        .withCanCancel(true)
        .withTitle(getString(R.string.str_operation))
        .withTypes(IListDialogConst.S_TYPE_SAVE_TO_PHONE,
            IListDialogConst.S_TYPE_CANCEL)
        .withValues(saveStr,
            cacelStr)
        .build();
    BTDialogV2.showListDialogV2(this, config,
        new BTDialogV2.OnDlgListItemClickListenerV2() {
          @Override
          public void onListItemClickWithType(int type) {
            // Only S_TYPE_SAVE_TO_PHONE acts. S_TYPE_CANCEL is cancel.
            if (type == IListDialogConst.S_TYPE_SAVE_TO_PHONE && mLargeView != null) {
              savePhoto(mLargeView.getCurrentFilePath());
            }
          }
        });
  }

  /**
   * Opens the album picker for exactly one photo from the baby chosen by pickBabyId, with the
   * from_person_info and from_choose_avatar flags set, under request code 4008; without a handling
   * activity, a tip is shown.
   */
  @Override
  public void takePhotoFromAlbum(boolean withItemDeleteFunction) {
    long pickBabyId = pickBabyId();
    try {
      Intent intent = new Intent(this, AlbumActivity.class);
      intent.putExtra("from_person_info", true);
      intent.putExtra("from_choose_avatar", true);
      intent.putExtra("media_picker", false);
      intent.putExtra("bid", pickBabyId);
      intent.putExtra("multi_sel", false);
      intent.putExtra("max_photos", 1);
      intent.putExtra("min_photos", 1);
      intent.putExtra("media_type", 1);
      startActivityForResult(intent, 4008);
    } catch (ActivityNotFoundException e) {
      CommonUI.showTipInfo(this, getString(R.string.no_app));
    }
  }
  
  /**
   * Picks the last viewed baby if it passes Utils.closeRelative, otherwise the first baby in the
   * list that has a BID and passes it, otherwise 0; an empty or null list also gives 0.
   */
  private long pickBabyId() {
    BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
    long lastViewBid = BTEngine.singleton().getSpMgr()
        .getCommonSp().getLastViewBaby();
    if (Utils.closeRelative(babyMgr.getBaby(lastViewBid))) {
      return lastViewBid;
    }
    
    List<BabyData> babyList = babyMgr.getBabyList();
    if (babyList == null || babyList.isEmpty()) {
      return 0;
    }
    
    for (int i = 0; i < babyList.size(); i++) {
      BabyData baby = babyList.get(i);
      if (baby != null && baby.getBID() != null) {
        if (Utils.closeRelative(baby)) {
          return baby.getBID();
        }
      }
    }
    
    return 0;
  }
  /**
   * Matches a finished load to the FileItem with the same request tag and passes its index to
   * onItemLoaded. Only the first match is used, and a result with no matching item, or with no
   * items, is ignored.
   */
  @Override
  public void loadResult(Bitmap bitmap, int requestTag) {
      if(mFileItems != null && !mFileItems.isEmpty()){
          Iterator<FileItem> iterator = this.mFileItems.iterator();
          while (iterator.hasNext()) {
              FileItem item = iterator.next();
              if (item.requestTag == requestTag) {
                  onItemLoaded(item.index, bitmap, item.isVideo);
                  return;
              }
          }
      }
  }
  @Override
  public void loadError(Drawable drawable, int requestTag) {
  }
  @Override
  public void loadPlaceholder(Drawable drawable, int requestTag) {
      
  }
  private void onItemLoaded(int index, Bitmap bitmap, boolean isVideo) {
  }
}
