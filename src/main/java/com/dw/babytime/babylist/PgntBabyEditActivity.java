/*
 * Shows and edits a baby record that is still in the pregnancy stage, or creates a new one from a
 * chosen due date and parent relation. In create mode the due date and relation stay local until
 * Next sends a single create request; in edit mode each change to the due date, gender, avatar or
 * cover is sent at once as an update on a Gson copy of the cached BabyData. Every server call
 * returns a request id that is stored in a field, and the message receivers act only on replies
 * whose id matches. Cover and avatar images go through a small load-state machine, and a
 * full-screen LargeView overlay opens over the page. The caller learns of changes through
 * setResult before each finish.
 */
package com.dw.babytime.babylist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.album.AlbumActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDatePickerDialog;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.dialog.IListDialogConst;
import com.dw.babytime.dialog.ListDialogConfig;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.BabyMgr;
import com.dw.babytime.engine.ErrorCode;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.timeline.view.LargeView;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTStatusBarUtil;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.BabyAgeCalculateUtils;
import com.dw.babytime.util.DateUtils;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.RelationShipUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.baby.NewBabyRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own listener for the overlay's out-animations and for LargeView taps, long
 * presses and other viewer events; most of those callbacks are empty at the end of the class.
 */
@SuppressLint("SimpleDateFormat")
public class PgntBabyEditActivity extends BabyInfoBaseActivity implements Animation.AnimationListener, LargeView.Listener {
    private RelativeLayout topView;
    private TitleBar titleBar;
    private LargeView largeView;
    private View largeViewContainer;
    private ProgressBar progressBar;
    private ImageView dividerView;
    private View nameGenderLayout;
    private View calDueDateView;
    private TextView birthView;
    private TextView nickView;
    private TextView genderView;
    private MonitorTextView reloadButton;
    private TextView changeModeButton;
    private MonitorTextView birthPgntView;

    private MonitorTextView pregnancyDateView;
    private BTDatePickerDialog datePickerDialog;
    private SimpleDateFormat dateFormat;

    private Animation avatarAnimIn;
    private Animation avatarAnimOut;
    private Animation coverAnimIn;
    private Animation coverAnimOut;

    private MonitorTextView setCoverTip;

    private String coverFilePath;
    private String avatarFilePath;

    private BabyData babyData;
    private String nickName;
    private String gender;
    private View uploadPrompt;
    /**
     * Due date in epoch milliseconds. -100 is the "not chosen" sentinel that the Next handler
     * tests; create mode replaces it with the current time in init.
     */
    private long edcTime = -100L;
    /**
     * Last menstrual date as stored per baby in the common shared preferences. -100 means unknown
     * locally; after a due-date change the stored value is reset to -1.
     */
    private long lastMenstrualTime = -100L;
    /**
     * Baby id from the "bid" extra. In create mode it stays 0 until the create reply supplies the
     * new id, which finishWithBabyId then returns.
     */
    private long babyId = 0L;

    /**
     * Read from the "from_edit" extra. It chooses between the read/update screen and the create
     * screen, and it decides whether date changes are sent to the server right away.
     */
    private boolean isEditMode;

    /**
     * Set after any confirmed update or nickname edit. finishWithResultIfChanged then reports
     * RESULT_OK so the caller can reload.
     */
    private boolean isDataChanged;
    /**
     * Id of the pending create request. The "/baby/new" receiver ignores replies with any other
     * id, and a cancel of the wait dialog resets it to 0.
     */
    private int createRequestId;
    /**
     * Shared by the create flow and the avatar/cover uploads. When set, a late create reply is
     * dropped and a finished upload neither saves nor shows a second error.
     */
    private boolean isCancelled;
    /**
     * Id of the latest updateBabyData call, whether for date, gender, avatar or cover. Only the
     * reply with this id is applied by the "/baby/info/update" receiver.
     */
    private int updateRequestId;
    private View progressView;
    private View emptyView;
    /**
     * Remembers which image the overlay shows, so hideLargeView plays the matching out-animation.
     */
    private boolean isLargeAvatar;
    private boolean showCover;

    /**
     * Matched against replies on "/baby/relative/remove/check"; it is cleared back to 0 once its
     * reply has been handled.
     */
    public int mRelativeRemoveRequestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The date pattern comes from a string resource, so the due-date text follows the app's
        // localized format.
        dateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_3));
        Intent intent = getIntent();
        isEditMode = intent.getBooleanExtra("from_edit", false);
        showCover = getIntent().getBooleanExtra("pgnt_show_cover", false);
        babyId = getIntent().getLongExtra("bid", 0L);
        if (isEditMode) {
            // The baby is read from the BabyMgr cache and may be null. The progress view below
            // stays visible in that case.
            babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            if (babyData != null) {
                gender = babyData.getGender();
                nickName = babyData.getNickName();
                // edcTime is overwritten only when the baby has a due date; otherwise it keeps the
                // -100 sentinel.
                if(babyData.getEdcTime() != null){
                    edcTime = babyData.getEdcTime().getTime();
                }
            }
        }
        // Read before init because the date-picker bounds and the due-date calculator launched
        // from init use these values.
        lastMenstrualTime = BTEngine.singleton().getSpMgr().getCommonSp().getPgntLastMenstrualTime(babyId);
        init();
        // In edit mode a missing cached baby leaves the loading view up; a loaded one hides it.
        if(isEditMode && progressView!=null){
            progressView.setVisibility(babyData == null?View.VISIBLE:View.GONE);
        }
        if(isEditMode && reloadButton!=null){
            // Reload only swaps the empty view back to the progress view; it sends no request of
            // its own.
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Builds the whole screen in one pass. It finds every view and then configures the title bar
     * and header for one of three layouts: edit with cover, edit without cover, or create. After
     * that it sets click rules by the user's rights and finally sets up the relation check boxes
     * and the date picker. It relies on babyData, edcTime and the mode flags that onCreate has
     * already set.
     */
    public void init() {
        BTStatusBarUtil.setSystemUiFullScreenForNormal(this);
        setContentView(R.layout.pgnt_babyinfo);
        titleBar = (TitleBar) this.findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_title_bar_title_babyinfo);
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        reloadButton = (MonitorTextView) findViewById(R.id.reload_btn) ;
        nameGenderLayout = (View) findViewById(R.id.ll_name_gender);
        // relativeLayout, momCheckBox and dadCheckBox are fields declared further down in the
        // class, next to the relation listener.
        relativeLayout = (View) findViewById(R.id.ll_relative);
        calDueDateView = (View) findViewById(R.id.tv_cal_pgnt);
        topView = (RelativeLayout) findViewById(R.id.top_view);
        changeModeButton = (TextView) findViewById(R.id.change_mode_btn);
        largeViewContainer = (View) findViewById(R.id.fl_avatar_large);
        largeView = (LargeView) findViewById(R.id.large_view);
        uploadPrompt = (View) findViewById(R.id.upload_prompt);
        progressBar = (ProgressBar) findViewById(R.id.download_progress);

        setCoverTip = (MonitorTextView) findViewById(R.id.iv_set_cover_tip);
        mCoverView = (ImageView) findViewById(R.id.iv_cover);
        pregnancyDateView = (MonitorTextView) findViewById(R.id.pregdate_tv);
        birthPgntView = (MonitorTextView) findViewById(R.id.birth_pgnt_tv);
        mAvatarView = (ImageView) findViewById(R.id.avatar);
        dividerView = (ImageView) findViewById(R.id.iv_divider);
        birthView = (TextView) findViewById(R.id.tv_birth);
        nickView = (TextView) findViewById(R.id.tv_nick);

        genderView = (TextView) findViewById(R.id.tv_gender);
        momCheckBox = (CheckBox) findViewById(R.id.cb_relative_mom);
        dadCheckBox = (CheckBox) findViewById(R.id.cb_relative_dad);

        // Switching to born mode opens BabyCreateActivity for this baby. Its RESULT_OK is handled
        // under request code 224 in onActivityResult.
        changeModeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PgntBabyEditActivity.this, BabyCreateActivity.class);
                intent.putExtra("bid", babyId);
                intent.putExtra("pgnt_need_dialog", true);
                intent.putExtra("is_from_pgnt_main", true);
                // Result 224 means the baby has been switched to born mode. onActivityResult then
                // finishes with "born_flag" so the caller (the babies list) reloads.
                startActivityForResult(intent, 224);
            }
        });

        // The cover header appears only in edit mode with "pgnt_show_cover". There the title bar
        // turns transparent over the cover and uses white icons.
        if(isEditMode) {
            if(showCover){
                topView.setVisibility(View.VISIBLE);
                BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
                titleBar.setTitleColor(Color.WHITE);
                // setLeftTool and setRightTool return the created tool view, so their results are
                // cast here to TextView and ImageView to restyle the icons.
                TextView textView = (TextView)titleBar.setLeftTool(1);
                titleBar.setLeftTv(textView);
                titleBar.setBackgroundColor(Color.TRANSPARENT);
                textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_titlebar_back_white), null,
                        null, null);

                BTViewUtils.setViewInVisible(titleBar.getBtLine());
                titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                    @Override
                    public void onBack(View v) {
                        finishWithResultIfChanged();
                    }
                });
                ImageView ivMore = (ImageView) titleBar.setRightTool(9);
                ivMore.setImageResource(R.drawable.ic_titlebar_more_white);
                titleBar.setOnMoreListener(
                        new TitleBar.OnMoreListener() {
                            @Override
                            public void onMore(View v) {
                                showOperationDialog();
                            }

                        });

                TextView favoriteUploadingTxt = (TextView)findViewById(R.id.tv_favorite_state);
                favoriteUploadingTxt.setText(R.string.uploading);
                // Must run once only: each call adds the status-bar height to the tip's top margin
                // again.
                adjustCoverTipForStatusBar();
                largeView.setListener(this);


                // The right is captured once at init. The avatar and cover click handlers keep
                // using this value even after babyData is replaced later.
                final int babyRight = Utils.getBabyRight(babyData);
                // Users with full rights get the picture-source dialog. Other users can only open
                // the cover full screen, and only if a cover is set.
                mCoverView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (babyRight == IBaby.RELATIVE_RIGHT_ALL) {
                            showCoverSelectionDlg();
                        } else {
                            if (babyData != null && !TextUtils.isEmpty(babyData.getCover())) {
                                openLargeView(false);
                            }
                        }
                    }
                });
                // The default cover shows first; loadCover replaces it once a local or downloaded
                // bitmap arrives.
                showDefaultCover();

                // Same rule as the cover: full rights open the selection dialog, otherwise a set
                // avatar opens full screen.
                mAvatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (babyRight == IBaby.RELATIVE_RIGHT_ALL) {
                            showAvatarSelectionDlg();
                        } else {
                            if (babyData != null && !TextUtils.isEmpty(babyData.getAvatar())) {
                                openLargeView(true);
                            }
                        }
                    }
                });
                mAvatarView.setImageResource(R.drawable.pic_pgnt_head_baby_bg);
                loadCover();
                refreshAvatar(false);
                // The "set cover" tip shows only to full-rights users when the baby has no cover.
                // A successful cover update hides it again in the update receiver.
                if (babyRight == IBaby.RELATIVE_RIGHT_ALL) {
                    if (TextUtils.isEmpty(babyData.getCover())) {
                        setCoverTipVisible(true);
                    } else {
                        setCoverTipVisible(false);
                    }
                } else {
                    setCoverTipVisible(false);
                }
                // Both header texts derive from babyData's due date: the predicted date, and the
                // pregnancy age counted from today.
                if(birthPgntView!=null && babyData!=null){
                    birthPgntView.setText(BTDateUtils.getPreDate(this, babyData.getEdcTime()));
                }
                if(pregnancyDateView!=null && babyData!=null){
                    pregnancyDateView.setText(BabyAgeCalculateUtils.getPregnancyAge(this, new Date(), babyData.getEdcTime(), false));
                }
            }else{
                BTStatusBarUtil.setDefaultStatusBarColor(this);
                topView.setVisibility(View.GONE);
                // With the header gone, the divider's top margin becomes the base spacing plus the
                // title-bar height, so the content starts below the title bar.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.pgnt_baby_info_divider_top)
                        + getResources().getDimensionPixelSize(R.dimen.title_bar_height);
                titleBar.setBackgroundColor(Color.WHITE);
                titleBar.setRightTool(9);
                titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                    @Override
                    public void onMore(View v) {
                        showOperationDialog();
                    }

                });
                titleBar.setLeftTool(1);
                titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                    @Override
                    public void onBack(View v) {
                        finishWithResultIfChanged();
                    }
                });
                BTViewUtils.setViewVisible(titleBar.getBtLine());
            }

        }else{
            // Create mode has no header or "more" menu, only Cancel (plain finish, no result) and
            // Next.
            BTStatusBarUtil.setDefaultStatusBarColor(this);
            topView.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.pgnt_baby_info_divider_top)
                    + getResources().getDimensionPixelSize(R.dimen.title_bar_height);
            titleBar.setBackgroundColor(Color.WHITE);
            titleBar.setLeftTool(5);
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View v) {
                    finish();
                }
            });
            // Next needs a chosen due date. It then shows the cancellable wait dialog before
            // sending the create request, so a cancel can call that request off.
            titleBar.setRightTool(2);
            titleBar.setOnNextListener(new TitleBar.OnNextListener() {
                @Override
                public void onNext(View v) {
                    if(edcTime == -100L){
                        CommonUI.showTipInfo(PgntBabyEditActivity.this, R.string.str_pgnt_create_baby_no_edctime_tip);
                        return;
                    }
                    showWaitDialog();
                    createBabyFromPregnancy();
                }
            });
            BTViewUtils.setViewVisible(titleBar.getBtLine());
        }

        birthView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDatePickerDialog();
            }
        });

        nickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openBabyInfoEdit();
            }
        });

        genderView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showGenderDialog();
            }
        });

        // The calculator link reuses its layout params if it has any, otherwise it gets new
        // wrap_content params. It is centered in edit mode and right-aligned in create mode.
        ViewGroup.LayoutParams params = calDueDateView.getLayoutParams();
        LinearLayout.LayoutParams llp;
        if(params == null){
            llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }else{
            llp = (LinearLayout.LayoutParams) params;
        }
        if(isEditMode){
            llp.gravity = Gravity.CENTER_HORIZONTAL;
        }else{
            llp.gravity = Gravity.RIGHT;
        }

        calDueDateView.setVisibility(View.VISIBLE);
        calDueDateView.setLayoutParams(llp);

        calDueDateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current due date and last menstrual date seed the calculator. Its "due_date"
                // and "last_menstrual" results are read under request code 151.
                Intent intent = CalDueDateActivity.makeIntent(PgntBabyEditActivity.this, edcTime, lastMenstrualTime);
                startActivityForResult(intent, 151);
            }
        });

        // In edit mode the name/gender row shows and the relation row hides, since a relation is
        // only chosen when creating.
        if (isEditMode) {
            refreshInfoViews();
            nameGenderLayout.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.GONE);
            // For full-rights users, the switch-to-born button appears only once BTDateUtils
            // reports the pregnancy at 28 weeks.
            if (Utils.getBabyRight(babyData) == IBaby.RELATIVE_RIGHT_ALL) {
                if(BTDateUtils.isPregnant28Weeks(babyData)){
                    BTViewUtils.setViewVisible(changeModeButton);
                }else{
                    BTViewUtils.setViewGone(changeModeButton);
                }
            } else {
                // Without full rights the fields become read-only: edit arrows are removed, click
                // listeners cleared, and the calculator hidden.
                birthView.setCompoundDrawables(null, null, null, null);
                nickView.setCompoundDrawables(null, null, null, null);
                genderView.setCompoundDrawables(null, null, null, null);
                birthView.setOnClickListener(null);
                nickView.setOnClickListener(null);
                genderView.setOnClickListener(null);
                calDueDateView.setVisibility(View.GONE);
                BTViewUtils.setViewGone(changeModeButton);
            }
        } else {
            // Create mode starts with today as the due date, so edcTime leaves the -100 sentinel
            // before the user picks anything.
            edcTime = System.currentTimeMillis();
            String defBirthday = dateFormat.format(new Date());
            birthView.setText(defBirthday);
            nameGenderLayout.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.VISIBLE);
            BTViewUtils.setViewGone(changeModeButton);
        }

        // Both boxes share one listener, so the relation works as a radio pair.
        momCheckBox.setOnCheckedChangeListener(relativeCheckListener);
        dadCheckBox.setOnCheckedChangeListener(relativeCheckListener);

        // Checking mom after the listener is attached makes it fire, so mom's title and
        // relationship id are set even if the user never taps. Disabling the box stops it from
        // being unchecked by a tap.
        momCheckBox.setChecked(true);
        momCheckBox.setEnabled(false);
        initDatePickerDialog();
    }

    /**
     * Changes visibility only when it would differ; INVISIBLE is treated like GONE when showing.
     */
    private void setCoverTipVisible(boolean visible) {
        if (setCoverTip != null) {
            if (visible) {
                if (setCoverTip.getVisibility() == View.GONE
                        || setCoverTip.getVisibility() == View.INVISIBLE) {
                    setCoverTip.setVisibility(View.VISIBLE);
                }
            } else if (setCoverTip.getVisibility() == View.VISIBLE) {
                setCoverTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Built once and reused. It needs edcTime to be final, which is why it is called at the end of
     * init.
     */
    private void initDatePickerDialog() {
        if (datePickerDialog == null) {
            long today = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
            long minTime;
            // In edit mode the lower bound is the earlier of today and the saved due date, so a
            // due date already in the past still falls in the selectable range.
            if(isEditMode){
                minTime = Math.min(today, edcTime);
            }else{
                minTime = today;
            }
            // latest selectable date is 279 days from today
            datePickerDialog = new BTDatePickerDialog(this,
                    true, minTime, today + 24105600000L);
        }
    }

    /**
     * Opens the picker on the current due date, or on today while edcTime is still the sentinel,
     * and applies the picked day to both the local state and the server.
     */
    private void showDatePickerDialog() {
        if (datePickerDialog != null) {
            Calendar calendar = Calendar.getInstance();
            if(edcTime != -100L){
                calendar.setTimeInMillis(edcTime);
            }else{
                calendar.setTime(new Date());
            }
            // Calendar.MONTH is 0-based, so one is added before handing the month to the dialog.
            datePickerDialog.setDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {

                @Override
                public void onBTDateSet(int year, int monthOfYear, int dayOfMonth) {
                    if (birthView != null) {
                        Calendar calendar = Calendar.getInstance();
                        // monthOfYear is passed straight to Calendar.set, which expects a 0-based
                        // month.
                        calendar.set(year, monthOfYear,
                                dayOfMonth);
                        // The time of day is cleared, so a stored due date is always midnight of
                        // the picked day.
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        Date date = calendar.getTime();
                        long oldTime = edcTime;
                        long dateTime = date.getTime();

                        String chooseDate = dateFormat.format(date);
                        // A different day makes the stored last menstrual date stale. It is set to
                        // -1 in preferences and to -100 locally, so the calculator starts without
                        // it.
                        if(!DateUtils.isTheSameDay(oldTime, dateTime)){
                            BTEngine.singleton().getSpMgr().getCommonSp().setPgntLastMenstrualTime(babyId, -1L);
                            lastMenstrualTime = -100L;
                        }
                        edcTime = dateTime;
                        // Edit mode sends the update at once. Create mode keeps the date until
                        // Next builds the new baby from edcTime.
                        if(isEditMode) {
                            updateEdcTime(date);
                        }
                        birthView.setText(chooseDate);
                    }
                }
            });
            datePickerDialog.show();
        }
    }

    private View relativeLayout;

    private CheckBox momCheckBox;
    private CheckBox dadCheckBox;
    /**
     * Chosen relation for the new baby. relationshipId stays -1 until the listener runs; an empty
     * title falls back to the mom string in createBabyFromPregnancy.
     */
    private String relationTitle;
    private int relationshipId = -1;
    /**
     * Clears and re-enables both boxes first, then re-checks and disables the one just turned on.
     * That box's relation code (0 for mom, 1 for dad) sets the title and id.
     */
    private CompoundButton.OnCheckedChangeListener relativeCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            momCheckBox.setChecked(false);
            momCheckBox.setEnabled(true);
            dadCheckBox.setChecked(false);
            dadCheckBox.setEnabled(true);
            if (arg1) {
                if (arg0.getId() == R.id.cb_relative_mom) {
                    momCheckBox.setChecked(true);
                    momCheckBox.setEnabled(false);
                    relationTitle = RelationShipUtils.getTitleByRsCode(0);
                    relationshipId = RelationShipUtils.getRelationshipIdByCode(0);
                } else if (arg0.getId() == R.id.cb_relative_dad) {
                    dadCheckBox.setChecked(true);
                    dadCheckBox.setEnabled(false);
                    relationTitle = RelationShipUtils.getTitleByRsCode(1);
                    relationshipId = RelationShipUtils.getRelationshipIdByCode(1);
                }
            }
        }
    };

    /**
     * Full-rights users see reset-invite-code and delete. Others see only delete, so the meaning
     * of each index depends on editable.
     */
    private void showOperationDialog() {
        if (babyData != null) {
            final boolean editable = Utils.getBabyRight(babyData) == IBaby.RELATIVE_RIGHT_ALL;
            final String[] items =
                    editable ? getResources().getStringArray(R.array.babyinfo_operation) :
                            getResources().getStringArray(R.array.babyinfo_operation_delete_only);

            BTDialogV2.showListDialog(this, null, items, true, new BTDialogV2.OnDlgListItemClickListener() {
                @Override
                public void onListItemClick(int which) {
                    if (items == null || (which < 0 && which > items.length)) {
                        return;
                    }
                    // Editable: index 0 resets the invite code and 1 deletes. Otherwise index 0
                    // deletes and 1 does nothing.
                    if (which == 0) {
                        if (editable) {
                            showResetInviteCodeDialog();
                        } else {
                            showDeleteBabyDialog();
                        }
                    } else if (which == 1) {
                        if (editable) {
                            showDeleteBabyDialog();
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks for confirmation, then sends the reset. The "/baby/invitation/code/reset" receiver
     * hides the wait dialog and shows the new code.
     */
    private void showResetInviteCodeDialog() {
        BTDialogV2.showCommonDialog(this,
                R.string.str_prompt,R.string.str_babyinfo_invite_reset_pre_prompt,
                R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel, new BTDialogV2.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                babyMgr.resetInviteCode(babyId);
                showWaitDialog();
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    /**
     * The prompt names the baby with nickName, which is null in create mode but this menu exists
     * only in edit mode.
     */
    private void showDeleteBabyDialog() {
        BTDialogV2.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_babylist_delete, nickName),
                R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok), getResources().getString(R.string.str_cancel),
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                        long uid = BTEngine.singleton().getUserMgr().getUID();
                        // The baby is removed for the current user, passing that user's right. The
                        // reply on "/baby/relative/remove/check" decides between finishing and
                        // transferring management.
                        mRelativeRemoveRequestId = babyMgr.removeRelativeWithBaby(babyId, uid, Utils.getBabyRight(babyData));
                        showWaitDialog();
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Nickname edits go to BabyInfoEditActivity. Its RESULT_OK under code 64 re-reads the baby and
     * refreshes the nickname.
     */
    private void openBabyInfoEdit() {
        Intent intent = new Intent(PgntBabyEditActivity.this, BabyInfoEditActivity.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("babyinfo_edit_type", BabyInfoActivity.MODE_EDIT_NICKNAME);
        startActivityForResult(intent, 64);
    }

    /**
     * Fills the due date, nickname and gender rows from edcTime, nickName and gender. An empty
     * nickname shows the default pregnancy label.
     */
    private void refreshInfoViews() {
        String birthday = dateFormat.format(new Date(edcTime));
        birthView.setText(birthday);
        if(!TextUtils.isEmpty(nickName)){
            nickView.setText(nickName);
        }else{
            nickView.setText(R.string.str_pgnt_baby);
        }

        String boyStr = getResources().getString(R.string.str_babyinfo_boy);
        String girlStr = getResources().getString(R.string.str_babyinfo_girl);
        String noStr = getResources().getString(R.string.str_babyinfo_blood_unknow);
        // Gender codes are "m", "f" and "n". An empty gender shows "unknown", while any other
        // non-empty code leaves the previous text in place.
        if(!TextUtils.isEmpty(gender)){
            if (gender.equals("m")) {
                genderView.setText(boyStr);
            } else if (gender.equals("f")) {
                genderView.setText(girlStr);
            } else if (gender.equals("n")) {
                genderView.setText(noStr);
            }
        }else{
            genderView.setText(noStr);
        }
    }

    private void showGenderDialog() {
        final String[] items = new String[3];
        items[0] = getResources().getString(R.string.str_babyinfo_boy);
        items[1] = getResources().getString(R.string.str_babyinfo_girl);
        items[2] = getResources().getString(R.string.str_babyinfo_blood_unknow);
        // -1 preselects nothing when the stored gender is empty or not one of the three codes.
        int checkedItem = -1;
        if(!TextUtils.isEmpty(gender)){
            if (gender.equals("m")) {
                checkedItem = 0;
            } else if (gender.equals("f")) {
                checkedItem = 1;
            } else if (gender.equals("n")) {
                checkedItem = 2;
            }
        }
        BTDialogV2.showSingleChoiceDialog(this, R.string.str_person_info_gender, items, checkedItem, true,
                new BTDialogV2.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        String genderStr = null;
                        if (which >= 0 && which < items.length) {
                            if (which == 0) {
                                genderStr = "m";
                            } else if (which == 1) {
                                genderStr = "f";
                            } else if (which == 2) {
                                genderStr = "n";
                            }
                        }
                        // The view keeps the old gender until the server confirms;
                        // applyBabyInfoUpdate(2) then copies it from the refreshed cache.
                        if (!TextUtils.isEmpty(genderStr)) {
                            saveBaby(genderStr);
                        }
                    }
                });
    }

    /**
     * Makes a deep copy with a Gson round trip, so pending edits never change the cached babyData.
     * It returns null when babyData is null or when serialization throws; callers then skip the
     * update.
     */
    private BabyData cloneBabyData() {
        BabyData babyData = null;
        try {
            Gson gson = GsonUtil.createGson();
            String babyStr = gson.toJson(this.babyData);
            babyData = gson.fromJson(babyStr,
                    BabyData.class);
        } catch (Exception e) {
        }
        return babyData;
    }

    /**
     * Sends update type 0 with both the due date and the birthday set to the picked day. A null
     * date sends nothing.
     */
    private void updateEdcTime(Date time) {
        BabyData newBabyInfo = cloneBabyData();
        if (newBabyInfo == null)
            return;
        boolean isChanged = false;
        if (time != null) {
            newBabyInfo.setEdcTime(time);
            newBabyInfo.setBirthday(time);
            isChanged = true;
        }
        if (isChanged) {
            showWaitDialog();
            updateRequestId = BTEngine.singleton().getBabyMgr()
                    .updateBabyData(newBabyInfo, 0);
        }
    }

    /**
     * Sends update type 2. Any later reply with updateRequestId then runs applyBabyInfoUpdate(2).
     */
    private void saveBaby(String gender) {
        BabyData newBabyInfo = cloneBabyData();
        if (newBabyInfo == null)
            return;
        boolean isChanged = false;
        if (!TextUtils.isEmpty(gender)) {
            newBabyInfo.setGender(gender);
            isChanged = true;
        }
        if (isChanged) {
            showWaitDialog();
            updateRequestId = BTEngine.singleton().getBabyMgr()
                    .updateBabyData(newBabyInfo, 2);
        }
    }

    /**
     * Without a confirmed change the activity finishes with the default result, so the caller does
     * not reload.
     */
    private void finishWithResultIfChanged() {
        if (isDataChanged) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    /**
     * Builds the new baby entirely from local choices: edcTime as both due date and birthday,
     * unknown gender "n", full rights and the default nickname.
     */
    private void createBabyFromPregnancy() {
        BabyData newBaby = new BabyData();
        newBaby.setEdcTime(new Date(edcTime));
        newBaby.setBirthday(new Date(edcTime));
        newBaby.setRelationship(relationshipId);
        newBaby.setGender("n");
        newBaby.setRight(IBaby.RELATIVE_RIGHT_ALL);
        newBaby.setNickName(getResources().getString(R.string.str_pgnt_baby));
        if(TextUtils.isEmpty(relationTitle)){
            relationTitle = getResources().getString(R.string.str_mom);
        }
        // Cleared before the request so a cancel from an earlier attempt does not make the new
        // reply be ignored.
        isCancelled = false;
        createRequestId = BTEngine.singleton().getBabyMgr().createBaby(newBaby, relationTitle);
    }

    /**
     * Returns the baby id, which for a create is the id from the server reply, to the caller with
     * RESULT_OK.
     */
    private void finishWithBabyId() {
        Intent intent = new Intent();
        intent.putExtra("bid", babyId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Releases the overlay's images and the date picker's resources after the base class has torn
     * down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (largeView != null) {
            largeView.recycle();
        }
        destroyDatePicker();
    }

    private void destroyDatePicker(){
        if (datePickerDialog != null) {
            datePickerDialog.destory();
        }
    }

    /**
     * Cancelling the wait dialog cancels the pending create or update request. isCancelled is set
     * only for a cancelled create, so its late response is ignored.
     */
    @Override
    public void showWaitDialog() {
        setOnBTWaittingDialogCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                hideWaitDialog();
                if (createRequestId != 0) {
                    isCancelled = true;
                    BTEngine.singleton().getBabyMgr().cancelRequest(createRequestId);
                    createRequestId = 0;
                }
                if (updateRequestId != 0) {
                    BTEngine.singleton().getBabyMgr().cancelRequest(updateRequestId);
                    updateRequestId = 0;
                    setUploadPromptVisible(false);
                }

            }
        });
        showBTWaittingDialog(false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // The wait dialog is hidden for every create reply, even one whose id does not match.
        registerMessageReceiver("/baby/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                if (requestId == createRequestId) {
                    // A create the user cancelled is dropped, even if the server did create the
                    // baby.
                    if (isCancelled) {
                        return;
                    }
                    if (isMessageOK(msg)) {
                        NewBabyRes res = (NewBabyRes) msg.obj;
                        if (res != null) {
                            // The reply's BID, when present, replaces babyId before finishing, so
                            // the caller gets the id of the new baby.
                            if (res.getBID() != null) {
                                babyId = res.getBID();
                            }
                            finishWithBabyId();
                        }
                        // The baby list is refreshed on any successful reply, even when res is
                        // null and the screen stays open.
                        BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
                    } else if (isMessageError(msg)) {
                        CommonUI.showError(PgntBabyEditActivity.this, msg.arg1);
                    }
                }
            }
        });

        // Handles replies to every updateBabyData call. The "update_babyinfo_type" extra picks
        // avatar (3), cover (4), or the other field refreshes done in applyBabyInfoUpdate.
        registerMessageReceiver("/baby/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                if (requestId == updateRequestId) {
                    int updateBabyinfoType = data.getInt("update_babyinfo_type", -1);
                    setUploadPromptVisible(false);
                    if (isMessageOK(msg)) {
                        // babyData is re-read from the BabyMgr cache. Only defAvatar is copied
                        // over from the reply's BabyData.
                        babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                        BabyDataRes res = (BabyDataRes) msg.obj;
                        if (res != null) {
                            BabyData newData = res.getBabyData();
                            if (newData != null && babyData != null) {
                                babyData.setDefAvatar(newData.getDefAvatar());
                            }
                        }
                        isDataChanged = true;
                        // For an avatar update the new file is downloaded at avatar size, and the
                        // view refreshes 200 ms later on the app handler.
                        if (updateBabyinfoType == 3) {
                            if (babyData != null) {
                                FileData fileData = FileDataUtils.createFileData(babyData.getAvatar());
                                FileDataUtils.downloadFileData(fileData,
                                        mAvatarWidth, mAvatarHeight, true);
                            }
                            MyApplication.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshAvatar(false);
                                }
                            }, 200L);
                        } else if (updateBabyinfoType == 4) {
                            // Cover updates download at cover size, then reload the cover view and
                            // hide the "set cover" tip after the same 200 ms delay.
                            if (babyData != null) {
                                FileData fileData = FileDataUtils.createFileData(babyData.getCover());
                                FileDataUtils.downloadFileData(fileData,
                                        mCoverWidth, mCoverHeight, false);
                            }
                            MyApplication.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadCover();
                                    setCoverTipVisible(false);
                                }
                            }, 200L);
                        } else {
                            applyBabyInfoUpdate(updateBabyinfoType);
                        }
                    } else {
                        CommonUI.showError(PgntBabyEditActivity.this, msg.arg1);
                    }
                }
            }
        });

        // Removal replies are matched against mRelativeRemoveRequestId for hiding the wait dialog
        // and for opening the transfer list.
        registerMessageReceiver("/baby/relative/remove/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId");
                if (mRelativeRemoveRequestId == requestId) {
                    hideWaitDialog();
                }
                if (isMessageOK(msg)) {
                    int right = data.getInt("right", 0);
                    if (msg.obj != null
                            && msg.obj instanceof BabyDataRes) {
                        BabyDataRes res = (BabyDataRes) msg.obj;
                        // A full-rights user whose baby still has relatives is sent to
                        // RelativeTransferListActivity and the screen stays open. Any other
                        // success finishes with RESULT_OK.
                        if (right == IBaby.RELATIVE_RIGHT_ALL && res.getRelatives() != null
                                && !res.getRelatives().isEmpty()
                                && mRelativeRemoveRequestId == requestId) {
                            Intent intent = new Intent(PgntBabyEditActivity.this,
                                    RelativeTransferListActivity.class);
                            intent.putExtra("bid", babyId);
                            startActivity(intent);
                        } else {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    } else {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(PgntBabyEditActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(PgntBabyEditActivity.this, msg.arg1);
                    }
                }
                // Cleared only when the reply is ours, so a later unrelated reply cannot match.
                if (mRelativeRemoveRequestId == requestId) {
                    mRelativeRemoveRequestId = 0;
                }
            }
        });

        // Success on transfer-then-remove finishes with RESULT_OK. A failure shows the server's
        // message, or the error code when there is no message.
        registerMessageReceiver("/baby/relative/remove/and/transfer/manager", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(PgntBabyEditActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(PgntBabyEditActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/baby/invitation/code/reset", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    BabyDataRes res = (BabyDataRes) msg.obj;
                    if (res != null) {
                        // The reply's BabyData replaces the cached copy, so the dialog shows the
                        // new invite code.
                        babyData = res.getBabyData();
                        showResetInviteCodeResult();
                    }
                } else {
                    CommonUI.showError(PgntBabyEditActivity.this, msg.arg1);
                }
            }
        });
    }

    /**
     * The back key is consumed on key down and acted on at key up, and only when the down was seen
     * by this activity.
     */
    boolean isBackKeyDown = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isBackKeyDown = true;
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Back first closes an open overlay. Otherwise edit mode returns a result when data changed,
     * and create mode just finishes.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && isBackKeyDown) {
            isBackKeyDown = false;
            if (largeViewContainer != null && largeViewContainer.getVisibility() == View.VISIBLE) {
                hideLargeView();
            } else {
                if (isEditMode) {
                    finishWithResultIfChanged();
                } else {
                    finish();
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The dialog text is formatted with the baby id directly followed by its secret string.
     */
    private void showResetInviteCodeResult() {
        if (babyData != null) {
            BTDialogV2.showCommonDialog(this, getString(R.string.str_prompt),
                    getString(R.string.str_babyinfo_invite_reset_after_prompt, babyData.getBID() + babyData.getSecret()),
                    R.layout.bt_custom_hdialog, true, getString(R.string.str_ok), null, null);
        }
    }

    /**
     * Applies a confirmed update from babyData. Type 0 re-reads the due date and refreshes the
     * header texts and avatar, 1 copies the nickname, 2 the gender. Every type ends with
     * refreshInfoViews.
     */
    private void applyBabyInfoUpdate(int updateType) {
        if (babyData != null) {
            if (updateType == 0) {
                if(babyData.getEdcTime() != null){
                    edcTime = babyData.getEdcTime().getTime();
                    if(birthPgntView!=null && babyData!=null){
                        birthPgntView.setText(BTDateUtils.getPreDate(this, babyData.getEdcTime()));
                    }
                    if(pregnancyDateView!=null && babyData!=null){
                        pregnancyDateView.setText(BabyAgeCalculateUtils.getPregnancyAge(this, new Date(), babyData.getEdcTime(), false));
                    }
                }
                refreshAvatar(false);
            } else if (updateType == 1) {
                nickName = babyData.getNickName();
            } else if (updateType == 2) {
                gender = babyData.getGender();
            }
            refreshInfoViews();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed child screens change nothing here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 64) {
            isDataChanged = true;
            babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            applyBabyInfoUpdate(1);
        } else if (requestCode == 151) {
            if(data!=null){
                // A due date of 0 or less is ignored, so the calculator can return without
                // choosing one.
                long edcTimeNew = data.getLongExtra("due_date", 0L);
                if(edcTimeNew>0L && birthView!=null){
                    Date date = new Date(edcTimeNew);
                    String edcTimeStr = dateFormat.format(date);
                    edcTime = edcTimeNew;
                    // As with the picker, edit mode sends the new date at once.
                    if(isEditMode) {
                        updateEdcTime(date);
                    }
                    birthView.setText(edcTimeStr);
                }

                // A positive last menstrual date is kept locally and stored per baby in the common
                // preferences for the next calculator launch.
                long lastMenstrualTimeNew = data.getLongExtra("last_menstrual", 0L);
                if(lastMenstrualTimeNew>0L){
                    lastMenstrualTime = lastMenstrualTimeNew;
                    BTEngine.singleton().getSpMgr().getCommonSp().setPgntLastMenstrualTime(babyId, lastMenstrualTimeNew);
                }
            }
        }else if (requestCode == 224) {
            Intent intent = new Intent();
            intent.putExtra("born_flag", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Pushes the cover tip down by the status-bar height on API 21 and later, where the
     * transparent title bar draws under the status bar.
     */
    private void adjustCoverTipForStatusBar() {
        if (setCoverTip == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) setCoverTip.getLayoutParams();
        relParams.topMargin = relParams.topMargin + statusBarHeight;
        setCoverTip.setLayoutParams(relParams);
    }

    /**
     * Request tags tie image-loader callbacks to a request. They are set to 0 in several places
     * when a load is already in progress.
     */
    private int coverRequestTag = 0;
    private int avatarRequestTag = 0;
    /**
     * Both image states follow STATE_NONE → STATE_LOADING → STATE_SUCCESS or STATE_FAILURE. The
     * load callbacks act only while LOADING.
     */
    private int coverState = STATE_NONE;
    private int avatarState = STATE_NONE;
    /**
     * Local cache paths of the image being fetched. The large-view targets show the file found at
     * these paths.
     */
    private String pendingCoverPath;
    private String pendingAvatarPath;

    private final static int STATE_NONE = 0;
    private final static int STATE_LOADING = 1;
    private final static int STATE_SUCCESS = 2;
    private final static int STATE_FAILURE = 3;

    /**
     * Target for the full-size cover. Its bitmap is ignored; onCoverLoaded shows the cached file
     * at pendingCoverPath in the overlay. 0 marks success and 200 failure.
     */
    private ITarget<Bitmap> largeCoverTarget = new ITarget<Bitmap>() {

        public void setBitmap(Bitmap bitmap, int requestTag) {
            onCoverLoaded(0, bitmap, pendingCoverPath, true);
        }

        @Override
        public void loadResult(Bitmap result, int requestTag) {
            setBitmap(result, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable errorResource, int requestTag) {
        }

        @Override
        public void loadError(Drawable errorResource, int requestTag) {
            onCoverLoaded(200, null, pendingCoverPath, true);
        }
    };

    /**
     * Target for the cover thumbnail in the header. The decoded bitmap is applied directly, with
     * coverFilePath as its path.
     */
    private ITarget<Bitmap> coverTarget = new ITarget<Bitmap>() {

        public void setBitmap(Bitmap bitmap, int requestTag) {
            onCoverLoaded(0, bitmap, coverFilePath, false);
        }

        @Override
        public void loadResult(Bitmap result, int requestTag) {
            setBitmap(result, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable errorResource, int requestTag) {
        }

        @Override
        public void loadError(Drawable errorResource, int requestTag) {
            onCoverLoaded(200, null, coverFilePath, false);
        }
    };

    /**
     * Both avatar targets pass 200 on success too. onAvatarLoaded decides by the bitmap or the
     * path, not by the error value.
     */
    private ITarget<Bitmap> largeAvatarTarget = new ITarget<Bitmap>() {

        public void setBitmap(Bitmap bitmap, int requestTag) {
            onAvatarLoaded(200, bitmap, pendingAvatarPath, true);
        }

        @Override
        public void loadResult(Bitmap result, int requestTag) {
            setBitmap(result, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable errorResource, int requestTag) {
        }

        @Override
        public void loadError(Drawable errorResource, int requestTag) {
            onAvatarLoaded(200, null, pendingAvatarPath, true);
        }
    };

    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {

        public void setBitmap(Bitmap bitmap, int requestTag) {
            onAvatarLoaded(200, bitmap, pendingAvatarPath, false);
        }

        @Override
        public void loadResult(Bitmap result, int requestTag) {
            setBitmap(result, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable errorResource, int requestTag) {
        }

        @Override
        public void loadError(Drawable errorResource, int requestTag) {
            onAvatarLoaded(200, null, pendingAvatarPath, false);
        }
    };

    /**
     * Used when the overlay opens on the cover. A cached full-size file is shown at once;
     * otherwise the progress bar appears and largeCoverTarget receives the download.
     */
    private void loadRemoteCover() {
        if (babyData == null) {
            return;
        }
        coverRequestTag = Request.generateRequestTag();
        String coverStr = babyData.getCover();
        if (coverStr == null) {
            return;
        }
        if (coverState == STATE_LOADING) {
            coverRequestTag = 0;
        }
        FileData fd = FileDataUtils.createFileData(coverStr);
        if (fd == null) {
            return;
        }
        long fid = fd.getFid();
        // The result array holds the url at 0 and the local cache path at 1. When index 2 is
        // "larger", index 4 holds the larger url and index 5 the orientation.
        String[] cUrl = ImageUrlUtil.getFitinImageUrl(fd, mCoverWidth, mCoverHeight, true);
        String cUrls = null;
        String cPath = null;
        String largeCUrl = null;
        int orientation = 0;
        if (cUrl != null) {
            cUrls = cUrl[0];
            cPath = cUrl[1];
            if ("larger".equals(cUrl[2])) {
                largeCUrl = cUrl[4];
                orientation = Integer.parseInt(cUrl[5]);
            }
        }
        if (!TextUtils.isEmpty(cPath)) {
            File file = new File(cPath);
            if (file.exists()) {
                setCoverProgressVisible(false);
                showLargeImage(cPath);
            } else {
                setCoverProgressVisible(true);
                pendingCoverPath = cPath;
                coverState = STATE_LOADING;
                BTImageLoader.loadImage(this, cUrls,
                        largeCUrl, cPath, 1, orientation,
                        orientation, orientation,
                        largeCoverTarget, coverRequestTag);
            }
        }
    }

    /**
     * A locally picked cover file is left to the base class. Otherwise the server cover is decoded
     * from cache when possible, or downloaded into the header.
     */
    @Override
    protected void loadCover() {
        if (existCover()) {
            if (coverState == STATE_LOADING) {
                coverRequestTag = 0;
            }
            super.loadCover();
            coverState = STATE_SUCCESS;
        } else {
            if (babyData == null) {
                return;
            }
            String coverStr = babyData.getCover();
            if (coverStr == null) {
                return;
            }
            if (coverState == STATE_LOADING) {
                coverRequestTag = 0;
            }
            FileData fd = FileDataUtils.createFileData(coverStr);
            if (fd == null) {
                return;
            }
            long fid = fd.getFid();
            String[] cUrl = ImageUrlUtil.getFitinImageUrl(fd, mCoverWidth, mCoverHeight, true);
            String cPath = null;
            String cUrls = null;
            String largeCUrl = null;
            int orientation = 0;
            if (cUrl != null) {
                cUrls = cUrl[0];
                cPath = cUrl[1];
                if ("larger".equals(cUrl[2])) {
                    largeCUrl = cUrl[4];
                    orientation = Integer.parseInt(cUrl[5]);
                }
            }

            // The state goes to LOADING before the synchronous decode, so the onCoverLoaded call
            // right after is accepted.
            if (cPath != null) {
                coverFilePath = cPath;
                pendingCoverPath = cPath;
                coverState = STATE_LOADING;
                File file = new File(cPath);
                // A cached file is decoded here at cover size. If that runs out of memory, it
                // falls through to the loader instead.
                if (file.exists() && file.isFile()) {
                    try {
                        Bitmap bitmap = BTBitmapUtils.loadFitInBitmap(
                                cPath, mCoverWidth, mCoverHeight);
                        onCoverLoaded(0, bitmap, null, false);
                        return;
                    } catch (OutOfMemoryError oom) {
                        oom.printStackTrace();
                    }
                }
                // A fresh tag is generated for each network cover load, so the loader can tell
                // this request apart.
                coverRequestTag = Request.generateRequestTag();
                BTImageLoader.loadImage(this, cUrls, largeCUrl,
                        cPath, 1, mCoverWidth, mCoverHeight, orientation,
                        coverTarget, coverRequestTag);
            }
        }
    }

    /**
     * large=false loads the header thumbnail at avatar size; large=true fetches a 640×640 copy for
     * the overlay. A local picked avatar is used only for the thumbnail.
     */
    private void refreshAvatar(boolean large) {
        if (existAvatar() && !large) {
            if (avatarState == STATE_LOADING) {
                avatarRequestTag = 0;
            }
            super.loadAvatar();
            avatarState = STATE_SUCCESS;
        } else {
            if (babyData == null) {
                return;
            }
            String avatarStr = babyData.getAvatar();
            // With no avatar set, the server's default avatar is shown; with neither, nothing
            // loads.
            if (TextUtils.isEmpty(avatarStr)) {
                avatarStr = babyData.getDefAvatar();
                if (TextUtils.isEmpty(avatarStr)) {
                    return;
                }
            }
            // An avatar load in progress blocks a second one, whether thumbnail or large.
            if (avatarState == STATE_LOADING) {
                return;
            }
            FileData fd = FileDataUtils.createFileData(avatarStr);
            if (fd == null) {
                return;
            }
            long fid = 0;
            if (fd.getFid() != null) {
                fid = fd.getFid();
            }
            String[] aUrl;
            if (large) {
                aUrl = ImageUrlUtil.getFitinImageUrl(fd, 640, 640, true);
            } else {
                aUrl = ImageUrlUtil.getFitInImageUrl(fd, mAvatarWidth, mAvatarHeight, true, true);
            }
            String aUrls = null;
            String aPaths = null;
            if (aUrl != null) {
                aUrls = aUrl[0];
                aPaths = aUrl[1];
            }

            if (aPaths != null) {
                // Only the thumbnail path is remembered in avatarFilePath, which the overlay shows
                // while the large copy loads.
                if (!large) {
                    avatarFilePath = aPaths;
                }
                File file = new File(aPaths);
                // A cached large file is shown at once. A cached thumbnail still goes through the
                // loader, which delivers the bitmap to avatarTarget.
                if (file.exists()) {
                    setCoverProgressVisible(false);
                    if (large) {
                        showLargeImage(aPaths);
                        return;
                    }
                }
                if (large) {
                    setCoverProgressVisible(true);
                }

                // The large request's tag is not stored; only the thumbnail request updates
                // avatarRequestTag.
                pendingAvatarPath = aPaths;
                avatarState = STATE_LOADING;
                if (large) {
                    BTImageLoader.loadImage(this, aUrls, aPaths, 2, mAvatarWidth, mAvatarHeight, largeAvatarTarget, Request.generateRequestTag());
                } else {
                    avatarRequestTag = Request.generateRequestTag();
                    BTImageLoader.loadImage(this, aUrls, aPaths, 2, mAvatarWidth, mAvatarHeight, avatarTarget, avatarRequestTag);
                }
            }
        }
    }

    /**
     * Callbacks outside LOADING are ignored, so a result that arrives after the state changed does
     * nothing.
     */
    private void onCoverLoaded(int error, Bitmap cover, String filePath, boolean large) {
        if (coverState != STATE_LOADING) {
            return;
        }
        // For the overlay, a non-empty path counts as success even if the file is missing; the
        // file is shown only when it exists. The progress bar is hidden either way.
        if (large) {
            if (!TextUtils.isEmpty(filePath)) {
                if (BTFileUtils.isFileExist(filePath)) {
                    showLargeImage(filePath);
                }
                coverState = STATE_SUCCESS;
            } else {
                coverState = STATE_FAILURE;
            }

            setCoverProgressVisible(false);
        } else {
            if (cover != null) {
                if (mCoverView != null) {
                    Drawable drawable = new BitmapDrawable(getResources(), cover);
                    mCoverView.setImageDrawable(drawable);
                }
                coverState = STATE_SUCCESS;
            } else {
                // A null bitmap with error 0 (a failed local decode) goes back to NONE so a later
                // call can retry. Any other error becomes FAILURE.
                if (error == 0) {
                    coverState = STATE_NONE;
                } else {
                    coverState = STATE_FAILURE;
                }
            }
        }
    }

    /**
     * Same flow as onCoverLoaded. The thumbnail is cropped to a circle before display.
     */
    private void onAvatarLoaded(int error, Bitmap avatar, String filePath, boolean large) {
        if (avatarState != STATE_LOADING) {
            return;
        }
        if (large) {
            if (!TextUtils.isEmpty(filePath)) {
                if (BTFileUtils.isFileExist(filePath)) {
                    showLargeImage(filePath);
                }
                avatarState = STATE_SUCCESS;
            } else {
                avatarState = STATE_FAILURE;
            }
            setCoverProgressVisible(false);
        } else {
            if (avatar != null) {
                // If cropping runs out of memory, the error is caught and the old image stays. The
                // state still becomes SUCCESS.
                try {
                    if (mAvatarView != null) {
                        Drawable drawable = new BitmapDrawable(getResources(),
                                BTBitmapUtils.getCircleCornerBitmap(avatar, 0));
                        mAvatarView.setImageDrawable(drawable);
                    }
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                avatarState = STATE_SUCCESS;
            } else {
                avatarState = STATE_FAILURE;
            }

        }
    }

    /**
     * A newly taken cover drops any earlier upload id and uploaded cover JSON before starting a
     * new upload.
     */
    @Override
    protected void takeCoverDone() {
        mUploadCoverId = 0;
        mCover = null;
        uploadCoverFile();
    }

    /**
     * Uploads the picked avatar file unless an avatar upload is already in flight; the id it
     * returns marks the current upload.
     */
    private void uploadAvatarFile() {
        if (existAvatar() && mUploadAvatarId == 0) {
            // isCancelled is reset only when no cover upload runs, so a failure already flagged
            // for a parallel upload still blocks saving.
            if (mUploadCoverId == 0) {
                isCancelled = false;
            }
            setUploadPromptVisible(true);
            mUploadAvatarId = BTEngine.singleton().getBabyMgr().uploadAvatar(mAvatarFile, new BabyMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int error, final int requestId, final FileData fileData) {
                    // The upload listener may run off the UI thread, so the result handling is
                    // posted to the UI thread.
                    avatarFilePath = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onAvatarUploaded(error, requestId, fileData);
                        }
                    });
                }
            });
        }
    }

    /**
     * The cover counterpart of uploadAvatarFile, with the same in-flight and cancel rules.
     */
    private void uploadCoverFile() {
        if (existCover() && mUploadCoverId == 0) {
            if (mUploadAvatarId == 0) {
                isCancelled = false;
            }
            setUploadPromptVisible(true);
            mUploadCoverId = BTEngine.singleton().getBabyMgr().uploadCover(mCoverFile, new BabyMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int error, final int requestId, final FileData fileData) {
                    coverFilePath = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onCoverUploaded(error, requestId, fileData);
                        }
                    });
                }
            });
        }
    }

    /**
     * Ignores results for an upload that was replaced or already handled.
     */
    private void onCoverUploaded(int error, int requestId, FileData fileData) {
        if (requestId != mUploadCoverId || mUploadCoverId == 0) {
            return;
        }
        mUploadCoverId = 0;
        if (ErrorCode.isOK(error)) {
            if (fileData != null) {
                mCover = GsonUtil.createGson().toJson(fileData);
            }
            // The uploaded FileData is kept as JSON in mCover. The record is saved only when no
            // avatar upload is pending and nothing was cancelled.
            if (mUploadAvatarId == 0 && !isCancelled) {
                saveBabyImage(4);
            }
        } else {
            setUploadPromptVisible(false);
            // The first failure shows its error and sets isCancelled, so the other upload neither
            // saves nor shows a second error.
            if (ErrorCode.isError(error) && !isCancelled) {
                CommonUI.showError(this, error);
                isCancelled = true;
            }
        }
    }

    // type 3 updates the avatar, type 4 the cover
    private void saveBabyImage(int type) {
        boolean isChanged = false;
        BabyData newBabyInfo = cloneBabyData();
        if (newBabyInfo == null) {
            return;
        }
        if (type == 3) {
            if (mAvatar != null) {
                newBabyInfo.setAvatar(mAvatar);
                isChanged = true;
            }
        } else if (type == 4) {
            if (mCover != null) {
                newBabyInfo.setCover(mCover);
                isChanged = true;
            }
        }

        // The update reply clears the upload prompt. If there is nothing to save, it is cleared
        // here instead.
        if (isChanged) {
            updateRequestId = BTEngine.singleton().getBabyMgr()
                    .updateBabyData(newBabyInfo, type);
        } else {
            setUploadPromptVisible(false);
        }
    }

    /**
     * Mirror of onCoverUploaded for the avatar, keeping the JSON in mAvatar and saving as type 3.
     */
    private void onAvatarUploaded(int error, int requestId, FileData fileData) {
        if (requestId != mUploadAvatarId || mUploadAvatarId == 0) {
            return;
        }
        mUploadAvatarId = 0;
        if (ErrorCode.isOK(error)) {
            if (fileData != null) {
                mAvatar = GsonUtil.createGson().toJson(fileData);
            }
            if (mUploadCoverId == 0 && !isCancelled) {
                saveBabyImage(3);
            }
        } else {
            setUploadPromptVisible(false);
            if (ErrorCode.isError(error) && !isCancelled) {
                CommonUI.showError(this, error);
                isCancelled = true;
            }
        }
    }

    /**
     * The prompt fades in and out. Hiding uses INVISIBLE, so the layout around it does not shift.
     */
    private void setUploadPromptVisible(boolean visible) {
        if (uploadPrompt != null) {
            if (visible) {
                if (uploadPrompt.getVisibility() == View.INVISIBLE
                        || uploadPrompt.getVisibility() == View.GONE) {
                    uploadPrompt.setVisibility(View.VISIBLE);
                    uploadPrompt.startAnimation(AnimationUtils.loadAnimation(this,
                            android.R.anim.fade_in));
                }
            } else if (uploadPrompt.getVisibility() == View.VISIBLE) {
                uploadPrompt.setVisibility(View.INVISIBLE);
                uploadPrompt.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_out));
            }
        }
    }

    /**
     * A newly taken avatar drops any earlier upload id and uploaded avatar JSON before starting a
     * new upload.
     */
    @Override
    protected void takeAvatarDone() {
        mUploadAvatarId = 0;
        mAvatar = null;
        uploadAvatarFile();
    }

    /**
     * Fills the parallel item and type arrays that the base dialog reads. The large-view option is
     * added only when an avatar is set.
     */
    @Override
    protected void showAvatarSelectionDlg() {
        if (babyData != null && !TextUtils.isEmpty(babyData.getAvatar())) {
            mDlgItems = new String[4];
            mDlgTypes = new int[4];
            mDlgItems[0] = getString(R.string.str_babyinfo_dialog_take);
            mDlgTypes[0] = IListDialogConst.S_TYPE_TAKE_PHOTO;
            mDlgItems[1] = getString(R.string.str_babyinfo_dialog_choose);
            mDlgTypes[1] = IListDialogConst.S_TYPE_LOCAL_ALBUM;
            mDlgItems[2] = getString(R.string.str_baby_album);
            mDlgTypes[2] = IListDialogConst.S_TYPE_ClOUD_ALBUM;
            mDlgItems[3] = getString(R.string.str_babyinfo_view_large_view);
            mDlgTypes[3] = IListDialogConst.S_TYPE_LARGE_VIEW;
        } else {
            mDlgItems = new String[3];
            mDlgTypes = new int[3];
            mDlgItems[0] = getString(R.string.str_babyinfo_dialog_take);
            mDlgTypes[0] = IListDialogConst.S_TYPE_TAKE_PHOTO;
            mDlgItems[1] = getString(R.string.str_babyinfo_dialog_choose);
            mDlgTypes[1] = IListDialogConst.S_TYPE_LOCAL_ALBUM;
            mDlgItems[2] = getString(R.string.str_baby_album);
            mDlgTypes[2] = IListDialogConst.S_TYPE_ClOUD_ALBUM;
        }
        super.showAvatarSelectionDlg();
    }

    /**
     * Same choices for the cover, with large view offered only when a cover is set.
     */
    @Override
    protected void showCoverSelectionDlg() {
        if (babyData != null && !TextUtils.isEmpty(babyData.getCover())) {
            mDlgItems = new String[4];
            mDlgTypes = new int[4];
            mDlgItems[0] = getString(R.string.str_babyinfo_dialog_take);
            mDlgTypes[0] = IListDialogConst.S_TYPE_TAKE_PHOTO;
            mDlgItems[1] = getString(R.string.str_babyinfo_dialog_choose);
            mDlgTypes[1] = IListDialogConst.S_TYPE_LOCAL_ALBUM;
            mDlgItems[2] = getString(R.string.str_baby_album);
            mDlgTypes[2] = IListDialogConst.S_TYPE_ClOUD_ALBUM;
            mDlgItems[3] = getString(R.string.str_babyinfo_view_large_view);
            mDlgTypes[3] = IListDialogConst.S_TYPE_LARGE_VIEW;
        } else {
            mDlgItems = new String[3];
            mDlgTypes = new int[3];
            mDlgItems[0] = getString(R.string.str_babyinfo_dialog_take);
            mDlgTypes[0] = IListDialogConst.S_TYPE_TAKE_PHOTO;
            mDlgItems[1] = getString(R.string.str_babyinfo_dialog_choose);
            mDlgTypes[1] = IListDialogConst.S_TYPE_LOCAL_ALBUM;
            mDlgItems[2] = getString(R.string.str_baby_album);
            mDlgTypes[2] = IListDialogConst.S_TYPE_ClOUD_ALBUM;
        }
        super.showCoverSelectionDlg();
    }

    /**
     * Long press in the overlay offers to save the image that LargeView currently shows.
     */
    private void showPhotoSaveDialog() {
        String[] items = new String[2];
        items[0] = getResources().getString(R.string.str_save_to_phone);
        items[1] = getResources().getString(R.string.str_cancel);
        ListDialogConfig values = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_operation))
                .withTypes(IListDialogConst.S_TYPE_SAVE_TO_PHONE, IListDialogConst.S_TYPE_CANCEL)
                .withValues(items)
                .build();
        BTDialogV2.showListDialogV2(this, values, new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                // 6: save to phone
                if (type == IListDialogConst.S_TYPE_SAVE_TO_PHONE) {
                    if (largeView != null) {
                        savePhoto(largeView.getCurrentFilePath());
                    }
                }
            }
        });
    }

    private void showDefaultCover() {
        if (mCoverView != null) {
            mCoverView.setImageResource(R.drawable.pgnt_cover_default);
        }
    }

    /**
     * The overlay is given a list with just this one file and starts displaying it.
     */
    private void showLargeImage(String path) {
        if (!TextUtils.isEmpty(path) && largeView != null) {
            List<String> paths = new ArrayList<String>();
            paths.add(path);
            largeView.setLocalFiles(paths);
            largeView.start();
        }
    }

    /**
     * Hides the overlay and plays the out-animation for the image it showed. Out-animations are
     * loaded lazily once, with this activity as their listener.
     */
    private void hideLargeView() {
        if (largeViewContainer != null) {
            largeViewContainer.setVisibility(View.GONE);
            if (isLargeAvatar) {
                if (avatarAnimOut == null) {
                    avatarAnimOut = AnimationUtils.loadAnimation(this,
                            R.anim.baby_avatar_animation_right_out);
                    avatarAnimOut.setAnimationListener(this);
                }
            } else {
                if (coverAnimOut == null) {
                    coverAnimOut = AnimationUtils.loadAnimation(this,
                            R.anim.baby_cover_anim_right_out);
                    coverAnimOut.setAnimationListener(this);
                }
            }
            // The end of this animation reaches onAnimationEnd, which stops the viewer.
            largeViewContainer.startAnimation(isLargeAvatar ? avatarAnimOut : coverAnimOut);
        }
    }

    /**
     * Shared by the cover and avatar large-image loads; it changes visibility only when needed.
     */
    private void setCoverProgressVisible(boolean visible) {
        if (progressBar != null) {
            if (visible) {
                if (progressBar.getVisibility() == View.GONE
                        || progressBar.getVisibility() == View.INVISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void showLargeView(boolean isAvatar) {
        openLargeView(isAvatar);
    }

    /**
     * A locally picked file is shown first. Otherwise the cached thumbnail path shows at once
     * while the large version is fetched, and that version replaces it when it arrives.
     */
    private void openLargeView(boolean isAvatar) {
        if (largeViewContainer != null) {
            if (isAvatar) {
                if (avatarAnimIn == null) {
                    avatarAnimIn = AnimationUtils.loadAnimation(this,
                            R.anim.baby_avatar_animation_right_in);
                }
                // In-animations have no listener, so opening the overlay never triggers
                // onAnimationEnd.
                if (BTFileUtils.isFileExist(mAvatarFile)) {
                    showLargeImage(mAvatarFile);
                } else {
                    showLargeImage(avatarFilePath);
                    refreshAvatar(true);
                }
                largeViewContainer.setVisibility(View.VISIBLE);
                largeViewContainer.startAnimation(avatarAnimIn);
                isLargeAvatar = true;
            } else {
                if (coverAnimIn == null) {
                    coverAnimIn = AnimationUtils.loadAnimation(this,
                            R.anim.baby_cover_anim_right_in);
                }
                if (BTFileUtils.isFileExist(mCoverFile)) {
                    showLargeImage(mCoverFile);
                } else {
                    showLargeImage(coverFilePath);
                    loadRemoteCover();
                }
                largeViewContainer.setVisibility(View.VISIBLE);
                largeViewContainer.startAnimation(coverAnimIn);
                isLargeAvatar = false;
            }
        }
    }

    /**
     * Any tap on the image closes the overlay.
     */
    @Override
    public void onClick(int position, boolean isLarge) {
        hideLargeView();
    }

    @Override
    public void onLongClick() {
        showPhotoSaveDialog();
    }

    /**
     * Only the out-animations report here, so the viewer stops after it has slid away.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (largeView != null) {
            largeView.stop();
        }
    }

    /**
     * Opens the album for exactly one photo. The cover uses cover dimensions and the avatar uses
     * screen dimensions.
     */
    @Override
    protected void takePhotoFromAlbum(boolean isCover) {
        try {
            Intent intent = new Intent(this, AlbumActivity.class);
            intent.putExtra("from_choose_avatar", true);
            intent.putExtra("media_picker", false);
            intent.putExtra("bid", babyId);
            intent.putExtra("multi_sel", false);
            intent.putExtra("max_photos", 1);
            intent.putExtra("min_photos", 1);
            intent.putExtra("media_type", 1);
            if (isCover) {
                intent.putExtra("display_width", mCoverWidth);
                intent.putExtra("display_height", mCoverHeight);
            } else {
                intent.putExtra("display_width", mScreenWidth);
                intent.putExtra("display_height", mScreenHeight);
            }
            // Request codes 4007 and 4008 tell cover picks from avatar picks; onActivityResult
            // here only passes them to super.
            startActivityForResult(intent, isCover ? 4007 : 4008);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        }
    }

    /**
     * Start and repeat of the out-animations need no action; only their end matters.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Layout, load, photo-change, progress and scroll events from LargeView need no handling here.
     */
    @Override
    public void onLayoutComplete(boolean bCanceable) {
    }

    @Override
    public void onLoad(String url) {
    }

    @Override
    public void onPhotoChanged(int count) {
    }

    @Override
    public void onProgress(String url, int progress, int total) {
    }

    @Override
    public void startScroll() {
    }
}
