/*
 * Shows one baby's profile (nickname, birthday, due date, birth time, blood type, gender, avatar
 * and cover) and lets a user whose right is RELATIVE_RIGHT_ALL edit it, while any other user only
 * views it. The record comes from BabyMgr, or from the temp manager's selected object when the
 * screen is opened from the add-baby flow. Each edit copies babyData through Gson, changes one
 * field and sends updateBabyData with a type code. The "/baby/info/update" reply is matched
 * against mRequestId, and that code picks which views to refresh. New avatar and cover images are
 * uploaded first, and the returned FileData JSON is then written into the record. A LargeView
 * overlay shows full-size images, and the title-bar menu can reset the invite code or remove the
 * current user from the baby.
 */
package com.dw.babytime.babylist;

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
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.album.AlbumActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDatePickerDialog;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.dialog.BTTimePickerDialog;
import com.dw.babytime.dialog.IListDialogConst;
import com.dw.babytime.dialog.ListDialogConfig;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.BabyMgr;
import com.dw.babytime.engine.ErrorCode;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.timeline.view.LargeView;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTStatusBarUtil;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.BabyAgeCalculateUtils;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.btime.dto.baby.IBaby;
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
 * Besides the profile form, the activity listens to the LargeView overlay: a tap hides it and a
 * long press offers to save the image. It is also the AnimationListener of the overlay's slide-out
 * animations, whose end stops the LargeView.
 */
public class BabyInfoActivity extends BabyInfoBaseActivity implements View.OnTouchListener, Animation.AnimationListener,
        LargeView.Listener {
    /**
     * Edit modes sent to BabyInfoEditActivity in the "babyinfo_edit_type" extra;
     * MODE_EDIT_NICKNAME is the one the click listener in onCreate reaches.
     */
    public static final int MODE_EDIT_NICKNAME = 0;
    public static final int MODE_EDIT_BLOOD = 1;

    private ViewGroup babyInfoContainer;
    private View uploadPromptView;

    private EditText birthdayEdit = null;
    private MonitorTextView nicknameView = null;
    private EditText genderEdit = null;
    private EditText prebirthEdit = null;
    private EditText birthTimeEdit = null;
    private EditText bloodTypeEdit = null;
    private TextView ageView = null;
    private MonitorTextView coverTipView;

    private String gender;
    /**
     * Copy of babyData's blood value, set by updateBloodTypeText and read by showBloodTypeDialog
     * to preselect the current entry; it stays 0 while the record has no blood value.
     */
    private int bloodType = 0;
    private BabyData babyData = null;
    private Date birthday = null;
    /**
     * Baby id from the "bid" extra (0 when absent); the pickers, the upload reply and the edit
     * result all re-read babyData from BabyMgr with it.
     */
    private long babyId = 0;

    private BTDatePickerDialog datePickerDialog;
    private BTTimePickerDialog timePickerDialog;

    private ProgressBar downloadProgressBar;
    /**
     * Load state of the cover image as the code sets it: 1 while a load is running, 2 once shown,
     * 3 after a failure, 0 when a load ended with no bitmap and error code 0. The loaded callbacks
     * act only while the state is 1.
     */
    private int coverState = 0;
    /**
     * Same states as coverState, for the avatar; loadAvatarImage also refuses to start a second
     * network load while it is 1.
     */
    private int avatarState = 0;
    /**
     * Tags from Request.generateRequestTag for the latest cover and avatar loads; avatarRequestTag
     * is set back to 0 when a local avatar file replaces a load that is still running.
     */
    private int coverRequestTag = 0;
    private int avatarRequestTag = 0;
    /**
     * Cache file paths of the running large or cover loads, handed back to the image targets so
     * that a finished large load can show the file in the LargeView.
     */
    private String coverFilePath;
    private String avatarFilePath;
    /**
     * Despite the names, these hold local cache file paths from ImageUrlUtil, not URLs;
     * animateLargeView shows them as a placeholder, and the upload callbacks clear them once a new
     * image has been uploaded.
     */
    private String pendingAvatarUrl;
    private String pendingCoverUrl;

    /**
     * Index 0 holds the regular text color and size; index 1 holds the textcolor_xingzuo color and
     * the babyinfo_textsize_xingzuo size.
     */
    private ForegroundColorSpan[] colorSpans = new ForegroundColorSpan[2];
    private AbsoluteSizeSpan[] sizeSpans = new AbsoluteSizeSpan[2];
    /**
     * Set when any edit succeeds; exitActivity then returns RESULT_OK so the caller knows to
     * reload.
     */
    private boolean dataChanged = false;
    /**
     * True between onPause and onResume; while it is set, server errors from the message handlers
     * are not shown.
     */
    private boolean isPaused = false;

    private View largeViewContainer;
    private LargeView largeView;
    private Animation avatarInAnimation;
    private Animation avatarOutAnimation;
    private Animation coverInAnimation;
    private Animation coverOutAnimation;
    /**
     * Remembers which image the overlay shows, so hideLargeView plays the matching slide-out
     * animation.
     */
    private boolean showingAvatar;

    /**
     * Id of the pending removeRelativeWithBaby request; the "/baby/relative/remove/check" handler
     * compares it to decide whether the reply is this screen's own, and then sets it back to 0.
     */
    public int mRelativeRemoveRequestId = 0;

    /**
     * Builds the whole form in onCreate: it resolves babyData, wires the title bar and the large
     * view, inflates the field layout and then either enables editing or disables every field
     * according to the user's right. Finally it fills in the current values and starts the cover
     * and avatar loads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        babyId = intent.getLongExtra("bid", 0);

        // From the add-baby flow the baby is not yet in BabyMgr, so the selected object in the
        // temp manager is cast to BabyData instead.
        boolean fromAddBaby = intent.getBooleanExtra("from_apply_baby_list", false);
        if (fromAddBaby) {
            Object object = BTEngine.singleton().getTempMgr().getSelObject();
            babyData = (BabyData) object;
        } else {
            BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
            babyData = babyMgr.getBaby(babyId);
        }

        // Everything below dereferences babyData, so a missing baby ends the screen before any
        // layout is set.
        if (babyData == null) {
            finish();
            return;
        }
        // The right is read once here and captured by the click listeners, so a later change to
        // the user's right has no effect until the screen is reopened.
        final int right = Utils.getBabyRight(babyData);

        setContentView(R.layout.babyinfo);
        uploadPromptView = findViewById(R.id.upload_prompt);
        TextView uploading = (TextView) findViewById(R.id.tv_favorite_state);
        uploading.setText(R.string.uploading);

        colorSpans[0] = new ForegroundColorSpan(getResources().getColor(R.color.text_color));
        colorSpans[1] = new ForegroundColorSpan(getResources().getColor(R.color.textcolor_xingzuo));
        sizeSpans[0] = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.babyinfo_textsize));
        sizeSpans[1] = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.babyinfo_textsize_xingzuo));

        babyInfoContainer = (ViewGroup) findViewById(R.id.baby_info);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        // The title bar is transparent with white icons and is drawn over the cover image, so its
        // position is adjusted for the status bar.
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitle(R.string.str_title_bar_title_babyinfo);
        titleBar.setTitleColor(Color.WHITE);
        TextView tvBack = (TextView) titleBar.setLeftTool(1);
        titleBar.setLeftTv(tvBack);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.ic_titlebar_back_white), null, null, null);
        BTViewUtils.setViewInVisible(titleBar.getBtLine());
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                exitActivity();
            }
        });

        ImageView ivMore = (ImageView) titleBar.setRightTool(9);
        ivMore.setImageResource(R.drawable.ic_titlebar_more_white);
        titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
            @Override
            public void onMore(View view) {
                showOperationDialog(right);
            }
        });


        largeViewContainer = findViewById(R.id.fl_avatar_large);
        largeView = (LargeView) findViewById(R.id.large_view);
        largeView.setListener(this);
        downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);

        // The nickname layout holds every field of the form, including the cover and avatar views;
        // it is inflated without a parent and then added to the container.
        View nicknameContainer = LayoutInflater.from(this).inflate(R.layout.babyinfo_nick, null);
        babyInfoContainer.addView(nicknameContainer);

        // One listener serves all six fields and dispatches on the view id. The date picker types
        // 3 and 4 are the same codes that updateBirthday uses for the birthday and the due date.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.et_nickname) {
                    startEditActivity(v.getId());
                } else if (v.getId() == R.id.et_blood_type) {
                    showBloodTypeDialog();
                } else if (v.getId() == R.id.et_gender) {
                    showGenderDialog();
                } else if (v.getId() == R.id.et_birthday) {
                    showDatePicker(3);
                } else if (v.getId() == R.id.et_prebirth) {
                    showDatePicker(4);
                } else if (v.getId() == R.id.et_birth_time) {
                    showTimePicker();
                }
            }
        };

        nicknameView = (MonitorTextView) nicknameContainer.findViewById(R.id.et_nickname);
        birthdayEdit = (EditText) nicknameContainer.findViewById(R.id.et_birthday);
        prebirthEdit = (EditText) nicknameContainer.findViewById(R.id.et_prebirth);
        birthTimeEdit = (EditText) nicknameContainer.findViewById(R.id.et_birth_time);
        bloodTypeEdit = (EditText) nicknameContainer.findViewById(R.id.et_blood_type);
        genderEdit = (EditText) nicknameContainer.findViewById(R.id.et_gender);

        // With full rights each field opens its editor; otherwise the trailing arrow drawables are
        // removed and the fields are disabled, so they are plain text.
        if (right == IBaby.RELATIVE_RIGHT_ALL) {

            nicknameView.setOnClickListener(clickListener);
            birthdayEdit.setOnClickListener(clickListener);
            prebirthEdit.setOnClickListener(clickListener);
            genderEdit.setOnClickListener(clickListener);
            birthTimeEdit.setOnClickListener(clickListener);
            bloodTypeEdit.setOnClickListener(clickListener);
        } else {
            // Passing 0 for all four drawable ids removes the compound drawables.
            nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            nicknameView.setEnabled(false);
            birthdayEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            birthdayEdit.setEnabled(false);
            prebirthEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            prebirthEdit.setEnabled(false);
            genderEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            genderEdit.setEnabled(false);
            birthTimeEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            birthTimeEdit.setEnabled(false);
            bloodTypeEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            bloodTypeEdit.setEnabled(false);
        }
        coverTipView = (MonitorTextView) nicknameContainer.findViewById(R.id.iv_set_cover_tip);
        // This has to run once, after coverTipView is found; each call adds the status bar height
        // to the margin again.
        offsetCoverTip();
        ageView = (TextView) nicknameContainer.findViewById(R.id.tv_age);

        mCoverView = (ImageView) nicknameContainer.findViewById(R.id.iv_cover);
        // A user without full rights can still open an existing cover full size, but gets no
        // selection dialog.
        mCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (right == IBaby.RELATIVE_RIGHT_ALL) {
                    showCoverSelectionDlg();
                } else {
                    if (babyData != null && !TextUtils.isEmpty(babyData.getCover())) {
                        animateLargeView(false);
                    }
                }
            }
        });

        // The age-based default cover is shown first; loadCover later replaces it when the record
        // has a cover.
        updateDefaultCover();

        mAvatarView = (ImageView) nicknameContainer.findViewById(R.id.avatar);
        mAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (right == IBaby.RELATIVE_RIGHT_ALL) {
                    showAvatarSelectionDlg();
                } else {
                    if (babyData != null && !TextUtils.isEmpty(babyData.getAvatar())) {
                        animateLargeView(true);
                    }
                }
            }
        });
        // Placeholder avatar until loadAvatarImage supplies the real one.
        mAvatarView.setImageResource(R.drawable.ic_default_avatar);

        if (!TextUtils.isEmpty(babyData.getNickName())) {
            nicknameView.setText(babyData.getNickName());
        }
        birthday = babyData.getBirthday();

        // data_format_3 is the date-only format that is also used when comparing picker results
        // with the text in birthdayEdit.
        SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_3));
        if (birthday != null) {
            String birthdayStr = sdf.format(birthday);
            birthdayEdit.setText(birthdayStr);
            birthdayEdit.setSelection(birthdayStr.length());

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(birthday);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            int sec = calendar.get(Calendar.SECOND);
            int msec = calendar.get(Calendar.MILLISECOND);

            // A birthday later than now leaves the age blank instead of giving an age for an
            // unborn child.
            if (birthday.getTime() > System.currentTimeMillis()) {
                ageView.setText("");
            } else {
                String age = BabyAgeCalculateUtils.getBornBabyAge(this, new Date(), birthday, false);
                ageView.setText(age);
            }

            // A birth time is shown only when the birthday is not exactly midnight: 08:30:00.000
            // fills the field, while 00:00:00.000 leaves it empty. This is why showTimePicker
            // stores a chosen midnight as 00:00:01.001.
            if (msec != 0 || sec != 0 || min != 0 || hour != 0) {
                sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_10));
                String birthTime = sdf.format(birthday);
                birthTimeEdit.setText(birthTime);
            }
        }
        updateGenderText();
        updateBloodTypeText();

        loadCover();
        loadAvatarImage(false);
        boolean needCoverTip;
        // The "set cover" tip is shown only to users who can change the cover, and only while the
        // record has none.
        if (right == IBaby.RELATIVE_RIGHT_ALL) {
            needCoverTip = TextUtils.isEmpty(babyData.getCover());
            if (needCoverTip) {
                setCoverTipVisible(true);
            } else {
                setCoverTipVisible(false);
            }
        } else {
            setCoverTipVisible(false);
        }

        // Both pickers are built up front; showDatePicker and showTimePicker do nothing while
        // their dialog is null.
        ensureDatePicker();
        ensureTimePicker();
    }

    /**
     * On Lollipop and later the title bar is laid out under the status bar, so the tip's top
     * margin is pushed down by the status bar height to stay clear of it. Older versions keep the
     * layout margin.
     */
    private void offsetCoverTip() {
        if (coverTipView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int statusHeight = ScreenUtils.getStatusBarHeight(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverTipView.getLayoutParams();
        layoutParams.topMargin += statusHeight;
        coverTipView.setLayoutParams(layoutParams);
    }

    /**
     * Hook for the base class; it opens the overlay with the same animation as a direct tap.
     */
    @Override
    protected void showLargeView(boolean avatar) {
        animateLargeView(avatar);
    }

    /**
     * Fills the base class's mDlgItems and mDlgTypes, which must stay parallel index for index,
     * before delegating. The "view large" entry is offered only when the record already has an
     * avatar.
     */
    @Override
    protected void showAvatarSelectionDlg() {
        if (babyData != null && !TextUtils.isEmpty(babyData.getAvatar())) {
            mDlgItems = new String[]{getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_baby_album),
                    getString(R.string.str_babyinfo_view_large_view)};
            mDlgTypes = new int[]{IListDialogConst.S_TYPE_TAKE_PHOTO, IListDialogConst.S_TYPE_LOCAL_ALBUM, IListDialogConst.S_TYPE_ClOUD_ALBUM, IListDialogConst.S_TYPE_LARGE_VIEW};
        } else {
            mDlgItems = new String[]{getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_baby_album)};
            mDlgTypes = new int[]{IListDialogConst.S_TYPE_TAKE_PHOTO, IListDialogConst.S_TYPE_LOCAL_ALBUM, IListDialogConst.S_TYPE_ClOUD_ALBUM};
        }
        super.showAvatarSelectionDlg();
    }

    /**
     * Same as showAvatarSelectionDlg, but the "view large" entry depends on the record having a
     * cover.
     */
    @Override
    protected void showCoverSelectionDlg() {
        if (babyData != null && !TextUtils.isEmpty(babyData.getCover())) {
            mDlgItems = new String[]{getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_baby_album),
                    getString(R.string.str_babyinfo_view_large_view)};
            mDlgTypes = new int[]{IListDialogConst.S_TYPE_TAKE_PHOTO, IListDialogConst.S_TYPE_LOCAL_ALBUM, IListDialogConst.S_TYPE_ClOUD_ALBUM, IListDialogConst.S_TYPE_LARGE_VIEW};
        } else {
            mDlgItems = new String[]{getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_baby_album)};
            mDlgTypes = new int[]{IListDialogConst.S_TYPE_TAKE_PHOTO, IListDialogConst.S_TYPE_LOCAL_ALBUM, IListDialogConst.S_TYPE_ClOUD_ALBUM};
        }
        super.showCoverSelectionDlg();
    }

    /**
     * Opened by a long press on the LargeView; only the save entry acts, and it saves the file
     * that the overlay currently shows.
     */
    private void showPhotoSaveDialog() {
        String save = getResources().getString(R.string.str_save_to_phone);
        String cancel = getResources().getString(R.string.str_cancel);
        String[] items = {save, cancel};
        BTDialogV2.showListDialogV2(this, new ListDialogConfig.Builder()
                        .withCanCancel(true)
                        .withTitle(getString(R.string.str_operation))
                        .withTypes(IListDialogConst.S_TYPE_SAVE_TO_PHONE, IListDialogConst.S_TYPE_CANCEL).withValues(items).build(),
                new BTDialogV2.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        if (type == IListDialogConst.S_TYPE_SAVE_TO_PHONE) {
                            if (largeView != null) {
                                // 保存已经下载好的大图片到文件
                                savePhoto(largeView.getCurrentFilePath());
                            }
                        }
                    }
                });
    }

    /**
     * The picker is built once and reused; releaseDialogs destroys it in onDestroy.
     */
    private void ensureDatePicker() {
        if (null == datePickerDialog) {
            datePickerDialog = new BTDatePickerDialog(this, true, 0, System.currentTimeMillis());
        }
    }

    /**
     * Re-reads the baby from BabyMgr so the picker starts from the stored value rather than from a
     * copy that may be stale. Type 3 starts from the birthday; type 4 always starts from today.
     */
    private void showDatePicker(final int type) {
        if (datePickerDialog != null) {
            babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            birthday = babyData.getBirthday();
            final Calendar calendar = Calendar.getInstance();
            if (type == 3) {
                if (birthday != null) {
                    calendar.setTime(birthday);
                }
            }

            // Calendar months count from 0, so the month is shifted by one for the dialog. The
            // listener's month goes back into Calendar.set unchanged.
            datePickerDialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month, int day) {
                    // The new day keeps the hour, minute, second and millisecond of the starting
                    // calendar, so picking another birthday date does not lose a stored birth time
                    // such as 08:30.
                    Calendar c = Calendar.getInstance();
                    c.set(year, month, day, calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                    c.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));

                    Date date = c.getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(
                            R.string.data_format_3));
                    String text = sdf.format(date);

                    // A request is sent only when the formatted date differs from what the field
                    // already shows; picking the same day sends nothing.
                    if (type == 3 && birthdayEdit != null) {
                        if (birthdayEdit.getText() == null || !text.equals(birthdayEdit.getText().toString())) {
                            updateBirthday(3, date);
                        }
                    } else if (type == 4 && prebirthEdit != null) {
                        if (prebirthEdit.getText() == null || !text.equals(prebirthEdit.getText().toString())) {
                            updateBirthday(4, date);
                        }
                    }
                }
            });
            datePickerDialog.show();
        }
    }

    private void ensureTimePicker() {
        if (null == timePickerDialog) {
            timePickerDialog = new BTTimePickerDialog(this, true);
        }
    }

    /**
     * A birthday that BTDateUtils treats as a due date cannot have a birth time, so a prompt is
     * shown instead of the picker.
     */
    private void showTimePicker() {
        if (timePickerDialog != null) {
            babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            birthday = babyData.getBirthday();

            if (BTDateUtils.isDueDate(birthday)) {
                showDueDateDialog();
            } else {
                final Calendar calendar = Calendar.getInstance();
                // A missing birthday, or one at or before the epoch, leaves the calendar at today,
                // and the chosen time is attached to today's date.
                if (birthday != null && birthday.getTime() > 0) {
                    calendar.setTime(birthday);
                }

                timePickerDialog.setTime(calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE));
                timePickerDialog.setOnBTTimeSelectedListener(new BTTimePickerDialog.OnBTTimeSelectedListener() {

                    @Override
                    public void onTimeSeted(int hourOfDay, int minute) {
                        if (birthTimeEdit != null) {
                            Calendar c = Calendar.getInstance();
                            // The date part comes from the stored birthday and the hour and minute
                            // from the picker. Seconds and milliseconds keep the current clock's
                            // values unless the next branch overrides them.
                            c.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                    calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                            // A chosen midnight becomes 00:00:01.001, so onCreate's midnight test
                            // still shows a birth time for it. Otherwise 00:00 could not be told
                            // apart from "no time set".
                            if (hourOfDay == 0 && minute == 0) {
                                c.set(Calendar.SECOND, 1);
                                c.set(Calendar.MILLISECOND, 1);
                            }
                            Date date = c.getTime();
                            SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(
                                    R.string.data_format_10));
                            String text = sdf.format(date);

                            if (birthTimeEdit.getText() == null
                                    || !text.equals(birthTimeEdit.getText().toString())) {
                                // Type 5 writes the birthday as type 3 does, but the reply
                                // refreshes only the birth time field.
                                updateBirthday(5, date);
                            }
                        }
                    }
                });
                timePickerDialog.show();
            }
        }
    }

    /**
     * Visibility is changed only when it actually differs, so repeated calls are cheap.
     */
    private void setCoverTipVisible(boolean visibility) {
        if (coverTipView != null) {
            if (visibility) {
                if (coverTipView.getVisibility() == View.GONE || coverTipView.getVisibility() == View.INVISIBLE) {
                    coverTipView.setVisibility(View.VISIBLE);
                }
            } else {
                if (coverTipView.getVisibility() == View.VISIBLE) {
                    coverTipView.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * The fade animation runs only on a real change, so repeated calls from the upload and reply
     * paths do not restart it. Hiding uses INVISIBLE, which keeps the prompt's layout space.
     */
    private void setUploadPromptVisible(boolean visibility) {
        if (uploadPromptView != null) {
            if (visibility) {
                if (uploadPromptView.getVisibility() == View.INVISIBLE || uploadPromptView.getVisibility() == View.GONE) {
                    uploadPromptView.setVisibility(View.VISIBLE);
                    uploadPromptView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                }
            } else {
                if (uploadPromptView.getVisibility() == View.VISIBLE) {
                    uploadPromptView.setVisibility(View.INVISIBLE);
                    uploadPromptView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                }
            }
        }
    }

    /**
     * Uses the birthday field that showTimePicker has just refreshed; birthday must not be null
     * here.
     */
    private void showDueDateDialog() {
        SimpleDateFormat sdf = new SimpleDateFormat(CommonUI.getDataFormat(this));
        String message = getString(R.string.str_baby_due_date, sdf.format(birthday));
        BTDialogV2.showCommonDialog(this, getString(R.string.str_prompt),
                message, R.layout.bt_custom_hdialog, true, getString(R.string.str_ok), null, null);
    }

    /**
     * The menu arrays differ by right. With full rights, index 0 resets the invite code and index
     * 1 removes the baby; otherwise index 0 removes it. The string arrays must keep this order.
     */
    private void showOperationDialog(int right) {
        String[] items;
        if (right == IBaby.RELATIVE_RIGHT_ALL) {
            items = getResources().getStringArray(R.array.babyinfo_operation);
        } else {
            items = getResources().getStringArray(R.array.babyinfo_operation_delete_only);
        }
        final String[] op_items = items;
        final int opRight = right;
        BTDialogV2.showListDialog(this, null, items, true, new BTDialogV2.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                if (which < 0 && which > op_items.length) {
                    return;
                }
                if (opRight == IBaby.RELATIVE_RIGHT_ALL) {
                    if (which == 0) {
                        showResetInviteCodeDialog();
                    } else if (which == 1) {
                        showDeleteBabyDialog();
                    }
                } else {
                    if (which == 0) {
                        showDeleteBabyDialog();
                    }
                }
            }
        });
    }

    /**
     * The reset request's id is not stored; its reply on "/baby/invitation/code/reset" hides the
     * wait dialog and shows the new code.
     */
    private void showResetInviteCodeDialog() {
        BTDialogV2.showCommonDialog(this,
                R.string.str_prompt,
                R.string.str_babyinfo_invite_reset_pre_prompt,
                R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel, new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BabyMgr mgr = BTEngine.singleton().getBabyMgr();
                        mgr.resetInviteCode(babyId);
                        showWaitDialog();

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Shown after a reset, using the babyData that the reset reply has just supplied; the code is
     * built from the baby's BID and secret.
     */
    private void showInviteCodeDialog() {
        if (babyData != null) {
            BTDialogV2.showCommonDialog(this, getString(R.string.str_prompt),
                    getString(R.string.str_babyinfo_invite_reset_after_prompt, babyData.getBID() + babyData.getSecret()),
                    R.layout.bt_custom_hdialog, true,
                    getString(R.string.str_ok), null, null);
        }
    }

    /**
     * Request code 64 is the one onActivityResult handles. An id other than the nickname or blood
     * field starts the editor with no edit type.
     */
    private void startEditActivity(int id) {
        Intent modifyInfo = new Intent(this, BabyInfoEditActivity.class);
        modifyInfo.putExtra("bid", babyId);
        if (id == R.id.et_nickname) {
            modifyInfo.putExtra("babyinfo_edit_type", MODE_EDIT_NICKNAME);
        } else if (id == R.id.et_blood_type) {
            modifyInfo.putExtra("babyinfo_edit_type", MODE_EDIT_BLOOD);
        }
        startActivityForResult(modifyInfo, 64);
    }

    /**
     * The confirmation names the baby. Confirming asks BabyMgr to remove the current user from
     * this baby with the user's right, and stores the request id that the remove/check handler
     * matches.
     */
    private void showDeleteBabyDialog() {
        BTDialogV2.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_babylist_delete, babyData.getNickName()),
                R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                        long uid = BTEngine.singleton().getUserMgr().getUID();
                        int right = Utils.getBabyRight(babyData);
                        mRelativeRemoveRequestId = babyMgr.removeRelativeWithBaby(babyId, uid, right);
                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    // 被系统杀掉之前保存的状态 启动的时候会传入到Bundle中
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Every update waits behind this dialog, and it is hidden by the first "/baby/info/update"
     * reply that arrives.
     */
    @Override
    public void showWaitDialog() {
        // Cancelling cancels the pending update; its late reply no longer matches mRequestId.
        BTWaittingDialog.OnBTCancelListener l = new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                hideWaitDialog();
                BabyMgr mgr = BTEngine.singleton().getBabyMgr();
                mgr.cancelRequest(mRequestId);
                mRequestId = 0;
            }
        };
        // 提供取消动作
        setOnBTWaittingDialogCancelListener(l);
        // 不能提供取消
        showBTWaittingDialog(false);
    }

    /**
     * Only the nickname editor's request code 64 is handled here. The baby is reloaded from
     * BabyMgr, but only the nickname view is refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 64) {
            dataChanged = true;
            // 刷新昵称
            BabyMgr mgr = BTEngine.singleton().getBabyMgr();
            babyData = mgr.getBaby(babyId);
            if (!TextUtils.isEmpty(babyData.getNickName())) {
                nicknameView.setText(babyData.getNickName());
            }
        }
    }

    /**
     * A null blood value leaves the field and bloodType unchanged; a value outside the five known
     * types updates bloodType but leaves the text as it was.
     */
    private void updateBloodTypeText() {
        if (babyData.getBlood() != null) {
            bloodType = babyData.getBlood();
            if (bloodType == IBaby.BLOOD_TYPE_O) {
                bloodTypeEdit.setText(getResources().getString(R.string.str_babyinfo_blood_o));
            } else if (bloodType == IBaby.BLOOD_TYPE_A) {
                bloodTypeEdit.setText(getResources().getString(R.string.str_babyinfo_blood_a));
            } else if (bloodType == IBaby.BLOOD_TYPE_B) {
                bloodTypeEdit.setText(getResources().getString(R.string.str_babyinfo_blood_b));
            } else if (bloodType == IBaby.BLOOD_TYPE_AB) {
                bloodTypeEdit.setText(getResources().getString(R.string.str_babyinfo_blood_ab));
            } else if (bloodType == IBaby.BLOOD_TYPE_NONE) {
                bloodTypeEdit.setText(getResources().getString(R.string.str_babyinfo_blood_unknow));
            }
        }
    }

    /**
     * Blood type changes use update type 0, which the reply handler maps back to
     * updateBloodTypeText.
     */
    private void updateBloodType(int type) {
        BabyData babyData = copyBabyData();
        if (babyData == null) {
            return;
        }
        babyData.setBlood(type);
        showWaitDialog();
        mRequestId = BTEngine.singleton().getBabyMgr().updateBabyData(babyData, 0);
    }

    /**
     * Starts an avatar upload only when a local avatar file exists and no avatar upload is
     * running. mCancelled is cleared only when no cover upload is running either, so a failure of
     * the paired upload still blocks the record update.
     */
    private void uploadAvatarFile() {
        if (existAvatar() && mUploadAvatarId == 0) {
            if (mUploadCoverId == 0) {
                mCancelled = false;
            }
            setUploadPromptVisible(true);
            BabyMgr mgr = BTEngine.singleton().getBabyMgr();
            mUploadAvatarId = mgr.uploadAvatar(mAvatarFile, new BabyMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int errorCode, final int requestId, final FileData fileData) {
                    // The upload listener may run off the UI thread, so the result is handed to
                    // the UI thread. The cached path is cleared first because it no longer matches
                    // the new image.
                    pendingAvatarUrl = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onAvatarUploaded(errorCode, requestId, fileData);
                        }
                    });
                }
            });
        }
    }

    /**
     * Mirror of uploadAvatarFile for the cover; each of the two uploads clears mCancelled only
     * when the other is idle.
     */
    private void uploadCoverFile() {
        if (existCover() && mUploadCoverId == 0) {
            if (mUploadAvatarId == 0) {
                mCancelled = false;
            }
            setUploadPromptVisible(true);
            BabyMgr mgr = BTEngine.singleton().getBabyMgr();
            mUploadCoverId = mgr.uploadCover(mCoverFile, new BabyMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int errorCode, final int requestId, final FileData fileData) {
                    pendingCoverUrl = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onCoverUploaded(errorCode, requestId, fileData);
                        }
                    });
                }
            });
        }
    }

    /**
     * The caller owns the date. Types 3 and 5 write the birthday and type 4 the due date. The type
     * is sent with the request and comes back as "update_babyinfo_type", which
     * refreshBirthdayFields uses.
     */
    private void updateBirthday(int type, Date birthday) {
        BabyData babyData = copyBabyData();

        if (babyData == null) {
            return;
        }

        boolean update = false;
        // Type 3 writes the birthday and type 4 the due date (EDC time); a null date leaves update
        // false, so no request is sent.
        switch (type) {
            case 3:
                if (birthday != null) {
                    babyData.setBirthday(birthday);
                    update = true;
                }
                break;
            case 4:
                if (birthday != null) {
                    babyData.setEdcTime(birthday);
                    update = true;
                }
                break;
        }
        // Type 5, the birth time, also goes through setBirthday, because the time is stored inside
        // the birthday value.
        if (5 == type) {
            if (birthday != null) {
                babyData.setBirthday(birthday);
                update = true;
            }
        }

        if (update) {
            showWaitDialog();
            mRequestId = BTEngine.singleton().getBabyMgr().updateBabyData(babyData, type);
        }
    }

    /**
     * Field 1 writes the uploaded avatar JSON and field 2 the cover JSON; the same numbers return
     * as the update type. No wait dialog is shown here: the upload prompt stays visible until the
     * reply arrives, and it is hidden at once when there is nothing to write.
     */
    private void updateBabyField(int field) {
        BabyData babyData = copyBabyData();
        if (babyData == null) {
            return;
        }
        boolean update = false;
        if (field == 1) {
            if (mAvatar != null) {
                babyData.setAvatar(mAvatar);
                update = true;
            }
        } else if (field == 2) {
            if (mCover != null) {
                babyData.setCover(mCover);
                update = true;
            }
        }
        if (update) {
            mRequestId = BTEngine.singleton().getBabyMgr().updateBabyData(babyData, field);
        } else {
            setUploadPromptVisible(false);
        }
    }

    /**
     * An empty gender sends nothing; a change uses update type 6, which the reply handler maps to
     * updateGenderText.
     */
    private void updateGender(String gender) {
        BabyData babyData = copyBabyData();

        if (babyData == null) {
            return;
        }

        boolean update = false;
        if (!TextUtils.isEmpty(gender)) {
            babyData.setGender(gender);
            update = true;
        }

        if (update) {
            showWaitDialog();
            mRequestId = BTEngine.singleton().getBabyMgr().updateBabyData(babyData, 6);
        }
    }

    /**
     * Deep copy through a Gson round trip, so an edit never touches babyData itself; babyData is
     * replaced only when the reply reloads it from BabyMgr. Any failure returns null, and every
     * caller then sends nothing.
     */
    private BabyData copyBabyData() {
        try {
            Gson gson = GsonUtil.createGson();
            String jsonString = gson.toJson(babyData);
            return gson.fromJson(jsonString, BabyData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Drops replies for an older upload, and any reply after the id has been reset to 0. On
     * success the FileData is stored as JSON in mCover.
     */
    private void onCoverUploaded(int errorCode, int requestId, FileData fileData) {
        if (requestId != mUploadCoverId || mUploadCoverId == 0) {
            return;
        }
        mUploadCoverId = 0;
        if (ErrorCode.isOK(errorCode)) {
            if (fileData != null) {
                Gson gson = GsonUtil.createGson();
                mCover = gson.toJson(fileData);
            }
            // The baby record is updated only once no avatar upload is still pending and the paired
            // upload has not failed. A concurrent avatar upload defers this cover update.
            if (mUploadAvatarId == 0 && !mCancelled) {
                updateBabyField(2);
            }
        } else {
            setUploadPromptVisible(false);
            if (ErrorCode.isError(errorCode) && !mCancelled) {
                CommonUI.showError(this, errorCode);
                mCancelled = true;
            }
        }
    }

    /**
     * Mirror of onCoverUploaded: the avatar JSON is written to the record only once no cover
     * upload is running and neither upload has failed.
     */
    private void onAvatarUploaded(int errorCode, int requestId, FileData fileData) {
        if (requestId != mUploadAvatarId || mUploadAvatarId == 0) {
            return;
        }
        mUploadAvatarId = 0;
        if (ErrorCode.isOK(errorCode)) {
            if (fileData != null) {
                Gson gson = GsonUtil.createGson();
                mAvatar = gson.toJson(fileData);
            }
            if (mUploadCoverId == 0 && !mCancelled) {
                updateBabyField(1);
            }
        } else {
            setUploadPromptVisible(false);
            if (ErrorCode.isError(errorCode) && !mCancelled) {
                CommonUI.showError(this, errorCode);
                mCancelled = true;
            }
        }
    }

    /**
     * Registers the four message paths this screen reacts to: field updates, relative removal,
     * removal with manager transfer, and invite code reset.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/baby/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog is hidden before the id check, so any update reply closes it,
                // including one for an older request.
                hideWaitDialog();
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // A missing type gives -1, which matches no branch; the reply then only reloads
                // data and shows the success tip.
                int cmd = bundle.getInt("update_babyinfo_type", -1);
                if (requestId != mRequestId) {
                    return;
                }
                // 隐藏正在上传的提示
                setUploadPromptVisible(false);
                // On success babyData is reloaded from BabyMgr, so every refresh below reads the
                // server's saved values.
                if (isMessageOK(msg)) {
                    babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                    dataChanged = true;
                    if (cmd == 1) {
                        if (babyData != null) {
                            // The new avatar is fetched into the cache at the small avatar size,
                            // and the view reloads 200 ms later from whatever the cache then
                            // holds.
                            FileData fileData = FileDataUtils.createFileData(babyData.getAvatar());
                            FileDataUtils.downloadFileData(fileData, mAvatarWidth, mAvatarHeight, true);
                        }
                        MyApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadAvatarImage(false);
                            }
                        }, 200);
                    } else if (cmd == 2) {
                        // Same for the cover; the tip is hidden because the record now has a
                        // cover.
                        if (babyData != null) {
                            FileData fileData = FileDataUtils.createFileData(babyData.getCover());
                            FileDataUtils.downloadFileData(fileData, mCoverWidth, mCoverHeight, false);
                        }
                        MyApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadCover();
                                setCoverTipVisible(false);
                            }
                        }, 200);
                    } else if (cmd == 3 || cmd == 4 || cmd == 5) {
                        refreshBirthdayFields(cmd);
                    } else if (cmd == 6) {
                        updateGenderText();
                    } else if (cmd == 0) {
                        updateBloodTypeText();
                    }

                    CommonUI.showTipInfo(BabyInfoActivity.this, R.string.str_add_relationship_update_succeed);
                } else {
                    // Errors are shown only while the screen is in the foreground.
                    if (!isPaused) {
                        CommonUI.showError(BabyInfoActivity.this, msg.arg1);
                    }
                }
            }
        });

        // The reply to removeRelativeWithBaby. The wait dialog and the request id are handled only
        // for this screen's own request.
        registerMessageReceiver("/baby/relative/remove/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId");
                if (requestId == mRelativeRemoveRequestId) {
                    hideWaitDialog();
                }
                if (isMessageOK(msg)) {
                    if (msg.obj != null) {
                        // A full-rights user who still has other relatives on the baby is sent to
                        // RelativeTransferListActivity to hand the baby over. In every other case
                        // the removal is complete: with no babies left the app returns to the main
                        // tab in its no-baby state, and otherwise this screen closes with
                        // RESULT_OK.
                        int right = bundle.getInt("right", 0);
                        BabyDataRes data = (BabyDataRes) msg.obj;
                        if (right == IBaby.RELATIVE_RIGHT_ALL && data.getRelatives() != null
                                && !data.getRelatives().isEmpty()
                                && requestId == mRelativeRemoveRequestId) {
                            Intent intent = new Intent(BabyInfoActivity.this, RelativeTransferListActivity.class);
                            intent.putExtra("bid", babyId);
                            startActivity(intent);
                        } else {
                            BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                            List<BabyData> babyDataList = babyMgr.getBabyList();
                            if (babyDataList == null || babyDataList.isEmpty()) {
                                // 跳转到没有宝宝的框架
                                goToMainTab();
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }
                } else {
                    if (!isPaused) {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(BabyInfoActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(BabyInfoActivity.this, msg.arg1);
                        }
                    }
                }
                // Cleared last, so the checks above still see the id of the request that was just
                // answered.
                if (requestId == mRelativeRemoveRequestId) {
                    mRelativeRemoveRequestId = 0;
                }
            }
        });
        // The final step of the hand-over flow; on success this screen closes with RESULT_OK so
        // the list can reload.
        registerMessageReceiver("/baby/relative/remove/and/transfer/manager", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (!isPaused) {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(BabyInfoActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(BabyInfoActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
        // The reply carries the updated record with the new secret; babyData is replaced from it
        // before the code dialog reads it.
        registerMessageReceiver("/baby/invitation/code/reset", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    BabyDataRes res = (BabyDataRes) msg.obj;
                    if (res != null) {
                        babyData = res.getBabyData();
                        showInviteCodeDialog();
                    }
                } else {
                    if (!isPaused) {
                        CommonUI.showError(BabyInfoActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    /**
     * Back first closes an open large view and only then leaves the screen, going through
     * exitActivity so dataChanged is reported. Returning false leaves the key event unconsumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (largeViewContainer != null && largeViewContainer.getVisibility() == View.VISIBLE) {
                hideLargeView();
            } else {
                exitActivity();
            }
        }
        return false;
    }

    /**
     * Releases the LargeView's images and both picker dialogs when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (largeView != null) {
            largeView.recycle();
        }
        releaseDialogs();
    }

    private void releaseDialogs() {
        if (datePickerDialog != null) {
            datePickerDialog.destory();
        }
        if (timePickerDialog != null) {
            timePickerDialog.destory();
        }
    }

    /**
     * Returns false so touches always reach the view's normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                v.getId();
                break;
        }
        return false;
    }

    /**
     * Target for the full-size cover. It reports file=true, so onCoverImageLoaded shows the cached
     * file in the LargeView; a load error passes a non-zero code and no bitmap.
     */
    private ITarget<Bitmap> largeCoverTarget = new ITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap bitmap, int tag) {
            onCoverImageLoaded(0, bitmap, coverFilePath, true);
        }

        @Override
        public void loadError(Drawable default_drawable, int tag) {
            onCoverImageLoaded(200, null, coverFilePath, true);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int tag) {
        }
    };

    /**
     * Target for the small cover. The non-file branch of onCoverImageLoaded uses only the bitmap,
     * so the path passed here is not read.
     */
    private ITarget<Bitmap> coverTarget = new ITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap bitmap, int tag) {
            onCoverImageLoaded(0, bitmap, pendingCoverUrl, false);
        }

        @Override
        public void loadError(Drawable default_drawable, int tag) {
            onCoverImageLoaded(200, null, pendingCoverUrl, false);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int tag) {
        }
    };

    /**
     * Both avatar targets pass 200 on success and on error alike. onAvatarImageLoaded does not
     * look at the error code, only at the file flag, the path and the bitmap.
     */
    private ITarget<Bitmap> largeAvatarTarget = new ITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap bitmap, int tag) {
            onAvatarImageLoaded(200, bitmap, avatarFilePath, true);
        }

        @Override
        public void loadError(Drawable default_drawable, int tag) {
            onAvatarImageLoaded(200, null, avatarFilePath, true);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int tag) {
        }
    };

    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap bitmap, int tag) {
            onAvatarImageLoaded(200, bitmap, avatarFilePath, false);
        }

        @Override
        public void loadError(Drawable default_drawable, int tag) {
            onAvatarImageLoaded(200, null, avatarFilePath, false);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int tag) {
        }
    };

    /**
     * Loads the full-size cover for the overlay. The info array from getFitinImageUrl holds the
     * URL at 0, the cache path at 1 and a kind at 2; when the kind is "larger", index 4 is the
     * error drawable and index 5 a size, which must parse as an int. A cached file is shown at
     * once; otherwise the spinner shows, the state becomes 1 and the loader fills
     * largeCoverTarget.
     */
    private void loadLargeCover() {
        coverRequestTag = Request.generateRequestTag();
        if (babyData.getCover() == null) {
            return;
        }

        FileData fileData = FileDataUtils.createFileData(babyData.getCover());
        if (fileData == null) {
            return;
        }
        long fid = fileData.getFid();
        String imageUrl = null;
        String filePath = null;
        String errorDrawable = null;
        int size = 0;
        String[] imageInfo = ImageUrlUtil.getFitinImageUrl(fileData, mCoverWidth, mCoverHeight, true);
        if (imageInfo != null) {
            imageUrl = imageInfo[0];
            filePath = imageInfo[1];
            if ("larger".equals(imageInfo[2])) {
                errorDrawable = imageInfo[4];
                size = Integer.parseInt(imageInfo[5]);
            }
        }

        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        //检查是否有本地缓存文件
        File tempFile = new File(filePath);
        if (tempFile.exists()) {
            setProgressVisible(false);
            showLocalLargeImage(filePath);
            return;
        }
        setProgressVisible(true);
        coverFilePath = filePath;
        coverState = 1;
        BTImageLoader.loadImage(this, imageUrl, errorDrawable, filePath, 1, size, size, size,
                largeCoverTarget, coverRequestTag);
    }

    /**
     * A locally captured cover wins and is handed to the base class. Otherwise the cover's
     * FileData is resolved to a cache path, and the cached file is decoded to fit the cover view
     * right here; an OutOfMemoryError during decoding falls through to a network load.
     */
    @Override
    protected void loadCover() {
        if (existCover()) {
            super.loadCover();
            coverState = 2;
            return;
        }
        if (babyData.getCover() == null) {
            return;
        }

        FileData fileData = FileDataUtils.createFileData(babyData.getCover());
        if (fileData == null) {
            return;
        }
        long fid = fileData.getFid();
        String imageUrl = null;
        String filePath = null;
        int size = 0;
        String errorDrawable = null;
        String[] imageInfo = ImageUrlUtil.getFitinImageUrl(fileData, mCoverWidth, mCoverHeight, true);
        if (imageInfo != null) {
            imageUrl = imageInfo[0];
            filePath = imageInfo[1];
            if ("larger".equals(imageInfo[2])) {
                size = Integer.parseInt(imageInfo[5]);
                errorDrawable = imageInfo[4];
            }
        }

        if (filePath == null) {
            return;
        }

        // State 1 must be set before the synchronous decode below, because onCoverImageLoaded
        // ignores callbacks in any other state.
        pendingCoverUrl = filePath;
        coverFilePath = filePath;
        coverState = 1;

        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            Bitmap bitmap = null;
            try {
                bitmap = BTBitmapUtils.loadFitInBitmap(filePath, mCoverWidth, mCoverHeight);
                onCoverImageLoaded(0, bitmap, null, false);
                return;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        coverRequestTag = Request.generateRequestTag();
        BTImageLoader.loadImage(this, imageUrl, errorDrawable, filePath, 1, size, size, size,
                coverTarget, coverRequestTag);
    }

    /**
     * The small view prefers the locally captured avatar; the large view always uses the record's
     * avatar. While a load is running (state 1) no second load starts, and this also blocks a
     * large request behind a small one.
     */
    private void loadAvatarImage(boolean large) {
        String avatar;
        if (existAvatar() && !large) {
            if (avatarState == 1) {
                avatarRequestTag = 0;
            }
            super.loadAvatar();
            avatarState = 2;
            return;
        } else {
            avatar = babyData.getAvatar();
        }

        if (TextUtils.isEmpty(avatar)) {
            return;
        }
        if (avatarState == 1) {
            return;
        }

        FileData fileData = FileDataUtils.createFileData(avatar);
        if (fileData == null) {
            return;
        }
        if (fileData.getFid() != null) {
            fileData.getFid();
        }
        String[] imageInfo = null;
        // The large view asks for a 640 by 640 fit-in image; the small view asks at the avatar
        // view's own size.
        if (large) {
            imageInfo = ImageUrlUtil.getFitinImageUrl(fileData, 640, 640, true);
        } else {
            imageInfo = ImageUrlUtil.getFitInImageUrl(fileData, mAvatarWidth, mAvatarHeight, true, true);
        }
        String imageUrl = null;
        String filePath = null;
        if (imageInfo != null) {
            imageUrl = imageInfo[0];
            filePath = imageInfo[1];
        }

        if (filePath == null) {
            return;
        }
        if (!large) {
            pendingAvatarUrl = filePath;
        }

        // 检查是否有本地缓存文件
        File tempFile = new File(filePath);
        // A cached file goes straight to the overlay for the large view. For the small view it
        // still goes through the loader below with the same cache path.
        if (tempFile.exists()) {
            setProgressVisible(false);
            if (large) {
                showLocalLargeImage(filePath);
                return;
            }
        }
        if (large) {
            setProgressVisible(true);
        }
        avatarFilePath = filePath;
        avatarState = 1;
        if (large) {
            BTImageLoader.loadImage(this, imageUrl, filePath, 2, mAvatarWidth, mAvatarHeight,
                    largeAvatarTarget, Request.generateRequestTag());
        } else {
            avatarRequestTag = Request.generateRequestTag();
            BTImageLoader.loadImage(this, imageUrl, filePath, 2, mAvatarWidth, mAvatarHeight,
                    avatarTarget, avatarRequestTag);
        }
    }

    /**
     * Handles the result of every cover load, dispatching on the file flag: a large load shows the
     * cached file in the overlay and hides the spinner. Otherwise a bitmap fills the cover view,
     * while no bitmap gives state 0 for error code 0 and state 3 for any other code. For example,
     * coverTarget.loadError passes 200, so a failed small cover ends in state 3.
     */
    private void onCoverImageLoaded(int errorCode, Bitmap bitmap, String filePath, boolean file) {
        if (coverState != 1) {
            return;
        }
        if (file) {
            if (!TextUtils.isEmpty(filePath)) {
                if (BTFileUtils.isFileExist(filePath)) {
                    showLocalLargeImage(filePath);
                }
                coverState = 2;
            } else {
                coverState = 3;
            }
            setProgressVisible(false);
        } else if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            mCoverView.setImageDrawable(drawable);
            coverState = 2;
        } else if (errorCode == 0) {
            coverState = 0;
        } else {
            coverState = 3;
        }
    }

    /**
     * For the small avatar the bitmap is cut round before it is shown. If that throws
     * OutOfMemoryException the previous image stays, but the state is still set to 2.
     */
    private void onAvatarImageLoaded(int errorCode, Bitmap bitmap, String filePath, boolean file) {
        if (avatarState != 1) {
            return;
        }
        if (file) {
            if (!TextUtils.isEmpty(filePath)) {
                if (BTFileUtils.isFileExist(filePath)) {
                    showLocalLargeImage(filePath);
                }
                avatarState = 2;
            } else {
                avatarState = 3;
            }
            setProgressVisible(false);
        } else if (bitmap != null) {
            try {
                bitmap = BTBitmapUtils.getCircleCornerBitmap(bitmap, 0);
                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                mAvatarView.setImageDrawable(drawable);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
            avatarState = 2;
        } else {
            avatarState = 3;
        }
    }

    /**
     * The old upload id and cover JSON are cleared before the new upload, so uploadCoverFile's "no
     * upload running" check passes and a late reply for the old upload is dropped.
     */
    @Override
    protected void takeCoverDone() {
        mUploadCoverId = 0;
        mCover = null;
        uploadCoverFile();
    }

    /**
     * Same reset for the avatar before its upload starts.
     */
    @Override
    protected void takeAvatarDone() {
        mUploadAvatarId = 0;
        mAvatar = null;
        uploadAvatarFile();
    }

    /**
     * Reports RESULT_OK only when something changed, and deletes the avatar.jpg and cover.jpg
     * capture files from the capture temp folder before closing.
     */
    private void exitActivity() {
        if (dataChanged) {
            setResult(RESULT_OK);
        }
        File avatar = new File(FileConfig.getCaptureTempPath(), "avatar.jpg");
        if (avatar.exists()) {
            avatar.delete();
        }
        File cover = new File(FileConfig.getCaptureTempPath(), "cover.jpg");
        if (cover.exists()) {
            cover.delete();
        }
        finish();
    }

    /**
     * Fills the fields from the reloaded babyData. Type 3 rewrites the date and recomputes the
     * age, blanking it for a future date; type 5 rewrites only the time; type 4 changes no view
     * here. birthday must not be null for types 3 and 5.
     */
    private void refreshBirthdayFields(int cmd) {
        dataChanged = true;
        if (cmd == 3) {
            birthday = babyData.getBirthday();
            SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(
                    R.string.data_format_3));
            String birthdayStr = sdf.format(birthday);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(birthday);

            if (birthday.getTime() > System.currentTimeMillis()) {
                ageView.setText("");
            } else {
                String age = BabyAgeCalculateUtils.getBornBabyAge(this, new Date(), birthday, false);
                ageView.setText(age);
            }

            birthdayEdit.setText(birthdayStr);
            birthdayEdit.setSelection(birthdayStr.length());
        } else if (cmd == 4) {
        } else if (cmd == 5) {
            birthday = babyData.getBirthday();
            SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(
                    R.string.data_format_10));
            String birthTime = sdf.format(birthday);
            birthTimeEdit.setText(birthTime);
            birthTimeEdit.setSelection(birthTime.length());
        }
    }

    /**
     * Maps the stored code "m", "f" or "n" to its label; an empty or unknown code leaves the field
     * as it was.
     */
    private void updateGenderText() {
        gender = babyData.getGender();
        if (!TextUtils.isEmpty(gender)) {
            if ("m".equals(gender)) {
                genderEdit.setText(R.string.str_babyinfo_boy);
            } else if ("f".equals(gender)) {
                genderEdit.setText(R.string.str_babyinfo_girl);
            } else if ("n".equals(gender)) {
                genderEdit.setText(R.string.str_babyinfo_blood_unknow);
            }
        }
    }

    /**
     * The third choice, "n", is offered only when the baby already has it, so a record can keep
     * "n" but can never be switched to it here. Index 0 maps to "m", 1 to "f" and 2 to "n"; any
     * other index sends nothing.
     */
    private void showGenderDialog() {
        int selectedIndex = -1;
        boolean unknow = false;
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals("m")) {
                selectedIndex = 0;
            } else if (gender.equals("f")) {
                selectedIndex = 1;
            } else if (gender.equals("n")) {
                selectedIndex = 2;
                unknow = true;
            }
        }
        String boy = getResources().getString(R.string.str_babyinfo_boy);
        String girl = getResources().getString(R.string.str_babyinfo_girl);
        String other = getResources().getString(R.string.str_babyinfo_blood_unknow);
        String[] items;
        if (unknow) {
            items = new String[]{boy, girl, other};
        } else {
            items = new String[]{boy, girl};
        }
        final String[] op_items = items;
        BTDialogV2.showSingleChoiceDialog(this, R.string.str_person_info_gender, items, selectedIndex, true,
                new BTDialogV2.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        String gender = null;
                        if (which >= 0 && which < op_items.length) {
                            if (which == 0) {
                                gender = "m";
                            } else if (which == 1) {
                                gender = "f";
                            } else if (which == 2) {
                                gender = "n";
                            }
                        }
                        if (!TextUtils.isEmpty(gender)) {
                            updateGender(gender);
                        }
                    }
                });
    }

    /**
     * The item order O, A, B, AB, unknown must match both the preselection above and the index
     * mapping below. An index outside the list leaves bloodType at 0, which is still sent.
     */
    private void showBloodTypeDialog() {
        int selectedIndex = -1;
        if (bloodType == IBaby.BLOOD_TYPE_O) {
            selectedIndex = 0;
        } else if (bloodType == IBaby.BLOOD_TYPE_A) {
            selectedIndex = 1;
        } else if (bloodType == IBaby.BLOOD_TYPE_B) {
            selectedIndex = 2;
        } else if (bloodType == IBaby.BLOOD_TYPE_AB) {
            selectedIndex = 3;
        } else if (bloodType == IBaby.BLOOD_TYPE_NONE) {
            selectedIndex = 4;
        }

        String[] items = new String[]{
                getResources().getString(R.string.str_babyinfo_blood_o),
                getResources().getString(R.string.str_babyinfo_blood_a),
                getResources().getString(R.string.str_babyinfo_blood_b),
                getResources().getString(R.string.str_babyinfo_blood_ab),
                getResources().getString(R.string.str_babyinfo_blood_unknow)
        };

        final String[] op_items = items;

        BTDialogV2.showSingleChoiceDialog(this, R.string.str_babyinfo_title_blood_type, items, selectedIndex, true,
                new BTDialogV2.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        int bloodType = 0;
                        if (which >= 0 && which < op_items.length) {
                            if (which == 0) {
                                bloodType = IBaby.BLOOD_TYPE_O;
                            } else if (which == 1) {
                                bloodType = IBaby.BLOOD_TYPE_A;
                            } else if (which == 2) {
                                bloodType = IBaby.BLOOD_TYPE_B;
                            } else if (which == 3) {
                                bloodType = IBaby.BLOOD_TYPE_AB;
                            } else if (which == 4) {
                                bloodType = IBaby.BLOOD_TYPE_NONE;
                            }
                        }
                        updateBloodType(bloodType);
                    }
                });
    }

    /**
     * The default cover depends on whether BTDateUtils counts the baby as over one year old.
     */
    private void updateDefaultCover() {
        if (BTDateUtils.overOneYearsOld(babyData)) {
            mCoverView.setImageResource(R.drawable.cover_default_over_one_years_old);
        } else {
            mCoverView.setImageResource(R.drawable.cover_default);
        }
    }

    /**
     * The overlay always gets a one-element list and is restarted; an empty path or a missing view
     * leaves it unchanged.
     */
    private void showLocalLargeImage(String path) {
        if (!TextUtils.isEmpty(path) && largeView != null) {
            final List<String> filePaths = new ArrayList<>();
            filePaths.add(path);
            largeView.setLocalFiles(filePaths);
            largeView.start();
        }
    }

    /**
     * The container is hidden before the slide-out starts. The out animations are loaded once,
     * with this activity as their listener, so their end stops the LargeView.
     */
    private void hideLargeView() {
        if (largeViewContainer != null) {
            largeViewContainer.setVisibility(View.GONE);
            if (showingAvatar) {
                if (avatarOutAnimation == null) {
                    avatarOutAnimation = AnimationUtils.loadAnimation(this,
                            R.anim.baby_avatar_animation_right_out);
                    avatarOutAnimation.setAnimationListener(this);
                }
            } else {
                if (coverOutAnimation == null) {
                    coverOutAnimation = AnimationUtils.loadAnimation(this,
                            R.anim.baby_cover_anim_right_out);
                    coverOutAnimation.setAnimationListener(this);
                }
            }
            largeViewContainer.startAnimation(showingAvatar ? avatarOutAnimation : coverOutAnimation);
        }
    }

    /**
     * Visibility is changed only when it differs from the current one.
     */
    private void setProgressVisible(boolean visible) {
        if (downloadProgressBar == null) {
            return;
        }
        if (visible) {
            if (downloadProgressBar.getVisibility() == View.GONE
                    || downloadProgressBar.getVisibility() == View.INVISIBLE) {
                downloadProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (downloadProgressBar.getVisibility() == View.VISIBLE) {
                downloadProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Prefers the freshly captured local file. Otherwise the cached small image is shown at once
     * as a placeholder while the full-size version loads. The in-animations get no listener, so
     * only the slide-out animations stop the LargeView.
     */
    private void animateLargeView(boolean avatar) {
        if (largeViewContainer != null) {
            if (avatar) {
                if (avatarInAnimation == null) {
                    avatarInAnimation = AnimationUtils.loadAnimation(this,
                            R.anim.baby_avatar_animation_right_in);
                }
                if (BTFileUtils.isFileExist(mAvatarFile)) {
                    showLocalLargeImage(mAvatarFile);
                } else {
                    showLocalLargeImage(pendingAvatarUrl);
                    loadAvatarImage(true);
                }
                largeViewContainer.setVisibility(View.VISIBLE);
                largeViewContainer.startAnimation(avatarInAnimation);
                showingAvatar = true;
            } else {
                if (coverInAnimation == null) {
                    coverInAnimation = AnimationUtils.loadAnimation(this,
                            R.anim.baby_cover_anim_right_in);
                }
                if (BTFileUtils.isFileExist(mCoverFile)) {
                    showLocalLargeImage(mCoverFile);
                } else {
                    showLocalLargeImage(pendingCoverUrl);
                    loadLargeCover();
                }
                largeViewContainer.setVisibility(View.VISIBLE);
                largeViewContainer.startAnimation(coverInAnimation);
                showingAvatar = false;
            }
        }
    }


    /**
     * Any tap on the overlay closes it.
     */
    @Override
    public void onClick(int position, boolean moved) {
        hideLargeView();
    }

    @Override
    public void onLayoutComplete(boolean left) {

    }

    @Override
    public void startScroll() {

    }

    @Override
    public void onLongClick() {
        showPhotoSaveDialog();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onProgress(String url, int progress, int max) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (largeView != null) {
            largeView.stop();
        }
    }

    @Override
    public void onPhotoChanged(int index) {

    }

    @Override
    public void onLoad(String url) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Returns to the main tab with the "have_no_baby" flag after the last baby is gone; CLEAR_TOP
     * removes the screens above it.
     */
    private void goToMainTab() {
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.putExtra("have_no_baby", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Opens the in-app album in single-photo mode. The cover is cropped to the cover view's size
     * and the avatar to the screen size; request code 4007 means cover and 4008 means avatar. If
     * the album activity cannot be started, a tip is shown instead.
     */
    @Override
    protected void takePhotoFromAlbum(boolean cover) {
        try {
            Intent intent = new Intent(this, AlbumActivity.class);
            intent.putExtra("from_choose_avatar", true);
            intent.putExtra("media_picker", false);
            intent.putExtra("bid", babyId);
            intent.putExtra("multi_sel", false);
            intent.putExtra("max_photos", 1);
            intent.putExtra("min_photos", 1);
            intent.putExtra("media_type", 1);
            if (cover) {
                intent.putExtra("display_width", mCoverWidth);
                intent.putExtra("display_height", mCoverHeight);
            } else {
                intent.putExtra("display_width", mScreenWidth);
                intent.putExtra("display_height", mScreenHeight);
            }
            startActivityForResult(intent, cover ? 4007 : 4008);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        }
    }

}
