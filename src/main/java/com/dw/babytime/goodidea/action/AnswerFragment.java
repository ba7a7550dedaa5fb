/*
 * Runs the screen for writing an answer to a question: text with inline smiley tags, up to
 * MAX_PHOTO_COUNT photos from the camera, the gallery or a baby's cloud album, and an optional
 * watermark. Picker callbacks and the large-view result all write into photoItems, and
 * refreshPhotoViews then syncs photoCount, the thumbnail strip and the watermark toggle from that
 * list. The smiley bar and the soft keyboard share one input area, and expressionShown records
 * which one is active. On publish, saveAnswer turns the trimmed text and every usable photo into
 * an ordered ContentData list and hands the resulting AnswerData to the quora manager's upload
 * queue. Views must be bound in initViews before initData builds the smiley pages, and the
 * arguments are read later, in onActivityCreated.
 */
package com.dw.babytime.goodidea.action;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseFragment;
import com.dw.babytime.common.AddPhotoHelper;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.community.CommunityFixedThumbView;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.dialog.IListDialogConst;
import com.dw.babytime.dialog.ListDialogConfig;
import com.dw.babytime.emoji.SmileyParser;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.dao.QuoraQuestionDao;
import com.dw.babytime.goodidea.IdeaContainerActivity;
import com.dw.babytime.media.largeview.DeleteLargeViewActivity;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.SoftKeyInputHelper;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.AutoFixedThumbBaseView;
import com.dw.babytime.views.ExpressionAdapter;
import com.dw.babytime.views.Indicator;
import com.dw.babytime.views.ScrollLayout;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.quora.Answer;
import com.dw.btime.dto.quora.AnswerData;
import com.dw.btime.dto.quora.ContentData;
import com.dw.btime.dto.quora.IQuora;
import com.dw.btime.dto.quora.Question;
import com.dw.btime.dto.quora.QuestionData;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.utils.BTBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.ScreenUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the answer being composed. photoItems is the source of truth for the photos; photoCount is
 * a cached size that only refreshPhotoViews updates.
 */
public class AnswerFragment extends BaseFragment {
    /**
     * Caps the thumbnail strip and sets how many slots remain for each picker, e.g. with 3 photos
     * attached the pickers are asked for at most 9 - 3 = 6 more.
     */
    protected int MAX_PHOTO_COUNT = 9;
    /**
     * Delay in milliseconds between hiding the keyboard and the handler making the smiley bar
     * visible.
     */
    protected static final int SHOW_EXPRESS_DELAY = 250;
    /**
     * Static, so one value is shared by every instance and outlives this fragment. This class only
     * reads it: in onNext for the question secret, and in saveAnswer to store the question
     * alongside the upload.
     */
    public static QuestionData mQuestionData;
    private long userId;

    /**
     * Kept equal to photoItems.size() by refreshPhotoViews; while photoItems is null it keeps its
     * previous value, starting at 0.
     */
    private int photoCount;
    /**
     * Id returned when the answer is queued for upload; saveAnswer reports failure when it is
     * negative.
     */
    private long answerId;
    /**
     * Read from the "key_qid" argument in onActivityCreated and stays 0 when there are no
     * arguments.
     */
    private long questionId;
    private TitleBar titleBar;
    private EditText contentEditText;
    private ImageView addPhotoView;
    private ImageView expressionButton;
    private ImageView keyboardButton;
    private TextView watermarkView;
    private CommunityFixedThumbView photoZone;
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected int mItemWidth;
    protected int mItemHeight;

    private AddPhotoHelper addPhotoHelper;
    /**
     * Created lazily on the first pick, so it may be null. Local items carry only a path; cloud
     * items carry a FileData plus a path used for the thumbnail.
     */
    private List<CommunityFixedThumbView.CommunityImgItem> photoItems;
    /**
     * True while the smiley bar is the active input. The click handler sets it at once, even
     * though the bar appears only after SHOW_EXPRESS_DELAY.
     */
    private boolean expressionShown = false;
    /**
     * refreshPhotoViews forces this back to true whenever the list holds a photo that can be
     * watermarked, so a user's "off" choice is overwritten by every change to the photo list.
     */
    private boolean watermarkEnabled;
    private String logTrackInfo;
    /**
     * When false, publishing also opens the question detail screen.
     */
    private boolean fromQuestionDetail;
    private TextView publishView;

    protected SoftKeyInputHelper softKeyInputHelper;
    protected ScrollLayout mScrollView;
    protected android.view.View mExpression;

    protected SmileyParser mSmileyParser;
    protected static final int SHOW_EXPRESS = 0;
    /**
     * Text longer than MAX_CONTENT_COUNT is cut back by the text watcher. Publishing needs at
     * least MIN_CONTENT_COUNT characters after trimming.
     */
    protected int MAX_CONTENT_COUNT = 2000;
    protected int MIN_CONTENT_COUNT = 4;
    /**
     * Delivers the delayed "show smiley bar" message; the handler holds the fragment only weakly.
     */
    protected AnswerFragment.ExpressionHandler mHandler = new AnswerFragment.ExpressionHandler(this);


    /**
     * Packs the question id, title, tracking string and origin flag under the keys that
     * onActivityCreated reads back.
     */
    public static AnswerFragment newInstance(long qid, String title, String logTrackInfo, boolean fromDetail) {
        Bundle args = new Bundle();
        AnswerFragment fragment = new AnswerFragment();
        args.putLong("key_qid", qid);
        args.putString("key_question_title", title);
        args.putString("logTrackInfo", logTrackInfo);
        args.putBoolean("key_from_question_detail", fromDetail);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only inflates the layout; every view lookup happens in onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_idea_answer, container, false);
        return view;
    }

    /**
     * initViews must run first because initData calls initSmiley and updateSwitchIcons, and both
     * use the views bound there; the photo helper is set up between the two.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        addPhotoHelper = new AddPhotoHelper();
        addPhotoHelper.initHelper(this, false, this);
        initData();
    }


    /**
     * Binds the title bar, editor, photo strip, smiley, keyboard, watermark and add-photo
     * controls, and wires how they switch between keyboard and smiley input.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // Limits the title width so a long question title cannot crowd out the title bar's tools.
        titleBar.getTitleView().setMaxWidth(getResources().getDimensionPixelOffset(R.dimen.quora_add_answer_title_width));
        View leftToolView = titleBar.setLeftTool(5);
        if (leftToolView instanceof TextView) {
            TextView leftView = (TextView) leftToolView;
            leftView.setTextColor(getResources().getColor(R.color.color_333));
            BTViewUtils.setTitleBarLeftBg(leftView);
        }
        // Cancel takes the same path as the back key, so unsaved text or photos trigger a
        // confirmation.
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                handleCancel();
            }
        });
        View rightView = titleBar.setRightTool(2);
        if (rightView instanceof TextView) {
            TextView textView = (TextView) rightView;
            publishView = textView;
            BTViewUtils.setTitleBarRightBg(textView);
            textView.setText(R.string.publish_question);
        }
        // Publishing validates first. saveAnswer builds and queues the answer, and finish() is
        // called only if queueing succeeded. When the screen was not opened from the question
        // detail, that detail is then opened for questionId.
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                if (isContentValid()) {
                    if (saveAnswer()) {
                        finish();
                    }
                    if (!fromQuestionDetail) {
                        // Uses the question's secret when the shared question data is available,
                        // otherwise an empty string.
                        String secret = mQuestionData != null && mQuestionData.getQuestion() != null ? mQuestionData.getQuestion().getSecret() : "";
                        Intent i = IdeaContainerActivity.buildIntentToQuestionDetail(getContext(), questionId, secret, null, true);
                        startActivity(i);
                    }
                } else {
                    showContentTooShort();
                }
            }

            // Same rule as saveAnswer: the trimmed text must not be empty and must reach
            // MIN_CONTENT_COUNT, e.g. "  ab  " trims to "ab", length 2 < 4, so it is rejected.
            private boolean isContentValid() {
                String content = null;
                if (contentEditText != null && contentEditText.getEditableText() != null) {
                    content = contentEditText.getEditableText().toString().trim();
                }
                return !TextUtils.isEmpty(content) && content.length() >= MIN_CONTENT_COUNT;
            }
        });
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        mScreenHeight = ScreenUtils.getScreenHeight(getContext());
        contentEditText = (EditText) findViewById(R.id.content_et);
        photoZone = (CommunityFixedThumbView) findViewById(R.id.photo_zone);
        photoZone.setMaxPhotoCount(MAX_PHOTO_COUNT);
        // Thumbnail events: the add cell opens the source chooser, and tapping a thumbnail opens
        // the full-size viewer.
        photoZone.setListener(new AutoFixedThumbBaseView.OnThumbClickListener() {
            @Override
            public void onAdd() {
                showPhotoChooser();
            }

            // Sends the viewer one string per non-null item, in list order: the FileData as JSON
            // for cloud items that have one, otherwise the path. The viewer returns the kept
            // strings under request code 40, and restorePhotos matches them back to items through
            // findPhotoItem with the same Gson serialization.
            @Override
            public void onThumbClick(int position) {
                if (photoItems != null && photoItems.size() > 0) {
                    Gson gson = GsonUtil.createGson();
                    Intent intent = new Intent(getContext(), DeleteLargeViewActivity.class);
                    ArrayList<String> gsonList = new ArrayList<>();
                    for (int i = 0; i < photoItems.size(); i++) {
                        CommunityFixedThumbView.CommunityImgItem item = photoItems.get(i);
                        if (item != null) {
                            if (item.isCloud) {
                                if (item.fileData != null) {
                                    gsonList.add(gson.toJson(item.fileData));
                                } else {
                                    gsonList.add(item.path);
                                }
                            } else {
                                gsonList.add(item.path);
                            }
                        }
                    }
                    intent.putExtra("view_local_file", true);
                    intent.putExtra("position", position);
                    intent.putExtra("from_edit", false);
                    intent.putExtra("edit_show", true);
                    intent.putStringArrayListExtra("gson_list", gsonList);
                    startActivityForResult(intent, 40);
                }
            }

            @Override
            public boolean onAddTouch() {
                return false;
            }
        });
        // Hidden until a photo is present; refreshPhotoViews toggles it from photoCount.
        photoZone.setVisibility(View.GONE);
        // Thumbnail cell size, later passed to getFitinImageUrl so cloud thumbnails are fetched at
        // this size.
        int size[] = photoZone.getSize();
        mItemWidth = size[0];
        mItemHeight = size[1];
        // Attached here and detached in onDetach.
        softKeyInputHelper = new SoftKeyInputHelper(getActivity());
        softKeyInputHelper.attach(false, null);
        expressionButton = (ImageView) findViewById(R.id.expression);
        // Switching to smileys hides the keyboard first and posts the show request with a delay,
        // so the keyboard dismissal is requested before the bar becomes visible.
        expressionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!expressionShown) {
                    hideSoftKeyBoard(contentEditText);
                    if (mHandler != null) {
                        // obtainMessage(what) sets only what; arg1 stays 0, which equals
                        // SHOW_EXPRESS, the value ExpressionHandler switches on.
                        Message msg = mHandler.obtainMessage(SHOW_EXPRESS);
                        mHandler.sendMessageDelayed(msg, SHOW_EXPRESS_DELAY);
                    }
                    expressionShown = true;
                    updateSwitchIcons();
                }
            }
        });
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When the text grows past MAX_CONTENT_COUNT, it is cut using the cursor position
                // and re-rendered with smiley spans, the cursor moves to the end, and a limit tip
                // is shown. setText re-enters this watcher with the shortened text.
                if (editable.length() > MAX_CONTENT_COUNT) {
                    String editStr = Utils.afterBeyondMaxText(contentEditText.getSelectionStart(), MAX_CONTENT_COUNT, editable.toString());
                    contentEditText.setText(mSmileyParser.addSmileySpans(getContext(), editStr, false));
                    contentEditText.setSelection(editStr.length());
                    CommonUI.showTipInfo(getContext(), R.string.str_comment_text_count_limit);
                }
            }
        });
        keyboardButton = (ImageView) findViewById(R.id.key_board);
        // Only acts while smileys are active: it brings the keyboard back, hides the bar and flips
        // the icons.
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expressionShown) {
                    showSoftKeyBoard(contentEditText);
                    setExpressionVisible(false);
                    expressionShown = false;
                    updateSwitchIcons();
                }
            }
        });
        watermarkView = (TextView) findViewById(R.id.tv_watermark);
        watermarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag; the icon changes only while the toggle is visible (see
                // updateWatermarkIcon).
                watermarkEnabled = !watermarkEnabled;
                updateWatermarkIcon();
            }
        });
        addPhotoView = (ImageView) findViewById(R.id.add_photo);
        addPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chooser only while a slot remains; otherwise it shows a plural tip
                // built from MAX_PHOTO_COUNT.
                if (photoCount < MAX_PHOTO_COUNT) {
                    hideSoftKeyBoard(contentEditText);
                    showPhotoChooser();
                } else {
                    CommonUI.showTipInfo(getContext(), getResources().getQuantityString(R.plurals.str_forum_create_topic_add_tip_2, MAX_PHOTO_COUNT, MAX_PHOTO_COUNT));
                }
            }
        });
        // Touching the editor always returns to keyboard input. Returning false leaves the event
        // to the EditText, so focus and cursor placement still work.
        contentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        //隐藏表情
                        setExpressionVisible(false);
                        KeyBoardUtils.showSoftKeyBoard(v);
                        expressionShown = false;
                        updateSwitchIcons();
                    }
                    break;
                }
                return false;
            }
        });
    }

    /**
     * Starts in keyboard mode, builds the smiley pages and caches the current user id.
     */
    private void initData() {
        expressionShown = false;
        updateSwitchIcons();
        initSmiley();
        userId = BTEngine.singleton().getUserMgr().getUID();
    }

    /**
     * Shows a list dialog whose types and labels are parallel arrays, so index i of itemIds pairs
     * with index i of itemNames. Every picker is asked for MAX_PHOTO_COUNT - photoCount photos.
     */
    private void showPhotoChooser() {
        long firstBabyBid = BTEngine.singleton().getSpMgr().getCommonSp().getLastViewBaby();
        String[] itemNames = null;
        int itemIds[] = null;
        // A non-zero last-viewed baby id adds the cloud album option, and that id is passed on to
        // select from that baby's album.
        if (firstBabyBid != 0) {
            itemNames = new String[3];
            itemIds = new int[3];
            itemNames[2] = getString(R.string.str_babyinfo_dialog_choose);
            itemNames[1] = getString(R.string.album_for_baby);
            itemNames[0] = getString(R.string.str_babyinfo_dialog_take);
            itemIds[2] = IListDialogConst.S_TYPE_LOCAL_ALBUM;
            itemIds[1] = IListDialogConst.S_TYPE_ClOUD_ALBUM;
            itemIds[0] = IListDialogConst.S_TYPE_TAKE_PHOTO;

            BTDialogV2.showListDialogV2(this, new ListDialogConfig.Builder()
                            .withCanCancel(true)
                            .withTitle(getString(R.string.str_operation))
                            .withTypes(itemIds)
                            .withValues(itemNames)
                            .build(),
                    new BTDialogV2.OnDlgListItemClickListenerV2() {
                        @Override
                        public void onListItemClickWithType(int id) {
                            switch (id) {
                                case IListDialogConst.S_TYPE_TAKE_PHOTO:
                                    addPhotoHelper.selectPhotoFromCamera(MAX_PHOTO_COUNT - photoCount, true, 0, false, false);
                                    break;
                                case IListDialogConst.S_TYPE_LOCAL_ALBUM:
                                    addPhotoHelper.selectPhotoFromGallery(MAX_PHOTO_COUNT - photoCount, true, 0, false, false);
                                    break;
                                case IListDialogConst.S_TYPE_ClOUD_ALBUM:
                                    // Applies the media-type setting before the cloud album
                                    // selection is started.
                                    addPhotoHelper.setAllMediaType(false);
                                    addPhotoHelper.selectPhotoFromCloudAlbum(firstBabyBid, MAX_PHOTO_COUNT - photoCount, false, true, true, true);
                                    break;
                            }
                        }
                    }
            );
        } else {
            // With no last-viewed baby, only the camera and the gallery are offered.
            itemNames = new String[2];
            itemIds = new int[2];
            itemNames[1] = getString(R.string.str_babyinfo_dialog_choose);
            itemNames[0] = getString(R.string.str_babyinfo_dialog_take);
            itemIds[1] = IListDialogConst.S_TYPE_LOCAL_ALBUM;
            itemIds[0] = IListDialogConst.S_TYPE_TAKE_PHOTO;
            BTDialogV2.showListDialogV2(this, new ListDialogConfig.Builder()
                            .withCanCancel(true)
                            .withTitle(getString(R.string.str_operation))
                            .withTypes(itemIds)
                            .withValues(itemNames)
                            .build(),
                    new BTDialogV2.OnDlgListItemClickListenerV2() {
                        @Override
                        public void onListItemClickWithType(int id) {
                            switch (id) {
                                case IListDialogConst.S_TYPE_TAKE_PHOTO:
                                    addPhotoHelper.selectPhotoFromCamera(MAX_PHOTO_COUNT - photoCount, true, 0, false, false);
                                    break;
                                case IListDialogConst.S_TYPE_LOCAL_ALBUM:
                                    addPhotoHelper.selectPhotoFromGallery(MAX_PHOTO_COUNT - photoCount, true, 0, false, false);
                                    break;
                            }
                        }
                    }
            );
        }
    }

    /**
     * Restores the photo helper's saved state, then reads the arguments: the question id, the
     * title (set only when non-empty), the tracking info and the origin flag.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (addPhotoHelper != null) {
            addPhotoHelper.onRestoreInstanceState(savedInstanceState);
        }
        if (getArguments() != null) {
            questionId = getArguments().getLong("key_qid");
            String title = getArguments().getString("key_question_title");
            if (!TextUtils.isEmpty(title)) {
                titleBar.setTitle(title);
            }
            logTrackInfo = getArguments().getString("logTrackInfo");
            fromQuestionDetail = getArguments().getBoolean("key_from_question_detail");
        }
        // Runs deleteDoneAnswers on BTExecutorService instead of the calling thread.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                BTEngine.singleton().getQuoraMgr().deleteDoneAnswers();
            }
        });
    }

    /**
     * Saves the photo helper's state so onActivityCreated can restore it after the fragment is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (addPhotoHelper != null) {
            addPhotoHelper.onSaveInstanceState(outState);
        }
    }

    /**
     * Releases the photo helper and detaches the keyboard helper. Nulling the keyboard helper
     * stops a second detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (addPhotoHelper != null) {
            addPhotoHelper.unInitHelper();
        }
        if (softKeyInputHelper != null) {
            softKeyInputHelper.detach();
            softKeyInputHelper = null;
        }
    }

    /**
     * Always consumes the back key; leaving happens through showCancelDialog.
     */
    @Override
    public boolean onBackPressed() {
        handleCancel();
        return true;
    }

    /**
     * Every result goes to the photo helper first. Request code 40 comes back from the large-view
     * viewer: its gson_list replaces the photo list, and the strip is refreshed even when no data
     * came back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (addPhotoHelper != null) {
            addPhotoHelper.onResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case 40:
                if (data != null) {
                    ArrayList<String> gsonList = data.getStringArrayListExtra(
                            "gson_list");
                    boolean isEdited = data.getBooleanExtra(
                            "is_edited", false);
                    String filePath = null;
                    if (gsonList != null && !gsonList.isEmpty()) {
                        filePath = gsonList.get(0);
                    }
                    // restorePhotos only rebuilds photoItems, so the refreshPhotoViews call that
                    // follows is what updates the count and the views.
                    restorePhotos(gsonList);
                }
                refreshPhotoViews();
            default:
                break;
        }
    }

    /**
     * A press outside the editor, smiley bar, photos, title bar and watermark toggle refocuses the
     * editor and switches to the keyboard. The event is still passed to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!BTViewUtils.isTouchInView(event, contentEditText)
                        && !BTViewUtils.isTouchInView(event, mExpression)
                        && !BTViewUtils.isTouchInView(event, photoZone)
                        && !BTViewUtils.isTouchInView(event, titleBar)
                        && !BTViewUtils.isTouchInView(event, watermarkView)) {
                    contentEditText.requestFocus();
                    setExpressionVisible(false);
                    KeyBoardUtils.showSoftKeyBoard(contentEditText);
                    expressionShown = false;
                    updateSwitchIcons();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Asks for confirmation if needed and hides the keyboard whether or not the screen closes.
     */
    private void handleCancel() {
        showCancelDialog();
        hideSoftKeyBoard(contentEditText);
    }

    /**
     * Leaves at once when the editor is empty and no photos are attached. The text is not trimmed
     * here, so a single space still brings up the discard dialog.
     */
    private void showCancelDialog() {
        String content = contentEditText != null ? contentEditText.getText().toString() : null;
        if (TextUtils.isEmpty(content)
                && (photoItems == null || photoItems.isEmpty())) {
            finish();
        } else {
            // Confirming closes the screen; declining leaves the draft untouched.
            BTDialogV2.showCommonDialog(getBTActivity(),
                    R.string.str_prompt,
                    R.string.idea_have_content_cancel,
                    R.layout.bt_custom_hdialog, true,
                    R.string.str_ok,
                    R.string.str_cancel, new BTDialogV2.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        }
    }

    /**
     * The selected-style icon marks the active input: the smiley icon while the bar is up, the
     * keyboard icon otherwise.
     */
    private void updateSwitchIcons() {
        if (expressionButton != null && keyboardButton != null) {
            if (expressionShown) {
                expressionButton.setImageResource(R.drawable.ic_community_emoji_sel);
                keyboardButton.setImageResource(R.drawable.ic_community_key_board);
            } else {
                expressionButton.setImageResource(R.drawable.ic_community_emoji);
                keyboardButton.setImageResource(R.drawable.ic_community_key_board_sel);
            }
        }
    }

    /****************表情**********************/
    static class ExpressionHandler extends Handler {
        /**
         * Weak, so a pending delayed message does not keep the fragment alive; if the fragment is
         * gone, the message is ignored.
         */
        private WeakReference<AnswerFragment> fragmentRef;

        ExpressionHandler(AnswerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Shows the smiley bar for a SHOW_EXPRESS message, while the fragment is still reachable.
         */
        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                switch (msg.arg1) {
                    case SHOW_EXPRESS:
                        fragmentRef.get().setExpressionVisible(true);
                        break;
                }
            }
        }
    }

    /**
     * Builds one GridView page per block of 31 smiley ids, e.g. 70 ids give ceil(70 / 31.0) = 3
     * pages. Each adapter gets its page index, the pager and indicator get the same count, and
     * page changes move the indicator.
     */
    protected void initSmiley() {
        mSmileyParser = SmileyParser.getInstance();
        mExpression = findViewById(R.id.expression_bar);
        final Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);
        ImageView divider = (ImageView) mExpression.findViewById(R.id.divider);
        divider.setVisibility(android.view.View.INVISIBLE);
        mScrollView = (ScrollLayout) findViewById(R.id.sv_expression);
        final int pageCount = (int) Math.ceil(SmileyParser.DEFAULT_SMILEY_RES_IDS_V2.length / 31.0);
        for (int i = 0; i < pageCount; i++) {
            final GridView appPagerView = (GridView) LayoutInflater.from(getContext())
                    .inflate(R.layout.expression_grid, null);
            appPagerView.setAdapter(new ExpressionAdapter(getContext(), SmileyParser.DEFAULT_SMILEY_RES_IDS_V2, i));
            // click the events of grid items
            appPagerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Grid taps edit the text only while the editor has focus; otherwise they are
                    // dropped.
                    if (contentEditText != null && contentEditText.isFocused())
                        onGridItemClick(contentEditText, position, MAX_CONTENT_COUNT);
                }

            });
            mScrollView.addView(appPagerView);
        }
        mScrollView.setPageCount(pageCount);

        indicator.setPageCount(pageCount,
                R.drawable.page_exp_indicator_focused,
                R.drawable.page_exp_indicator_unfocused,
                getResources().getDimensionPixelSize(R.dimen.indicator_left_margin));

        // 监听滚动条
        mScrollView
                .setPageSelectListener(new ScrollLayout.OnPageSelectedListener() {

                    @Override
                    public void onPageSelected(int currentPage) {
                        indicator.setCurrentPage(
                                currentPage,
                                R.drawable.page_exp_indicator_focused,
                                R.drawable.page_exp_indicator_unfocused);
                    }
                });
    }

    /**
     * Checks the same length rule as isContentValid, then builds the Answer: a TEXT entry first,
     * then one PICTURE entry per usable photo in list order, plus the creation time and baby
     * fields. It stores the question for upload if absent and queues the answer, returning true
     * when the queue gives back a non-negative id.
     */
    private boolean saveAnswer() {
        String content = null;
        if (contentEditText != null && contentEditText.getEditableText() != null) {
            content = contentEditText.getEditableText().toString().trim();
        }
        if (!TextUtils.isEmpty(content) && content.length() >= MIN_CONTENT_COUNT) {
            AnswerData answerData = new AnswerData();
            Answer answer = new Answer();
            answer.setUid(BTEngine.singleton().getUserMgr().getUID());
            answer.setQid(questionId);
            if (!TextUtils.isEmpty(content)) {
                List<ContentData> contentDataList = new ArrayList<>();
                ContentData textData = new ContentData();
                textData.setType(IQuora.ContentDataType.TEXT);
                textData.setData(content);
                contentDataList.add(textData);
                Gson gson = GsonUtil.createGson();
                if (photoItems != null && !photoItems.isEmpty()) {
                    for (CommunityFixedThumbView.CommunityImgItem item : photoItems) {
                        if (item == null) {
                            continue;
                        }
                        ContentData photoData = new ContentData();
                        photoData.setType(IQuora.ContentDataType.PICTURE);
                        if (item.isCloud) {
                            // A cloud item with neither a FileData nor a url contributes nothing.
                            if (item.fileData == null && TextUtils.isEmpty(item.url)) {
                                continue;
                            }
                            if (item.fileData != null) {
                                // file types 1004 and 2001 are uploaded as-is, without a watermark
                                boolean noWatermarkType = item.fileData.getFileType() != null && (item.fileData.getFileType() == 1004 || item.fileData.getFileType() == 2001);
                                // Shared items, the two listed file types, or a disabled watermark
                                // keep the original cloud FileData JSON, marked local 0 so it is
                                // not uploaded again.
                                if (item.isShare || noWatermarkType || !watermarkEnabled) {
                                    photoData.setData(gson.toJson(item.fileData));
                                    photoData.setLocal(0);
                                } else {
                                    // Watermarked cloud photos are wrapped as a new local upload.
                                    // Long images keep their own size (1280 when a dimension is
                                    // missing) and request the fit URL with 0, 0; others use a
                                    // 1280 by 1280 box. For example, a long 800x6000 image records
                                    // width 800 and height 6000.
                                    String fitUrl[] = null;
                                    String url = "";
                                    boolean isLongImage = FileDataUtils.isLongImage(item.fileData);
                                    int tempWidth = 1280;
                                    int tempHeight = 1280;
                                    if (isLongImage) {
                                        tempWidth = item.fileData.getWidth() != null ? item.fileData.getWidth() : 1280;
                                        tempHeight = item.fileData.getHeight() != null ? item.fileData.getHeight() : 1280;
                                        fitUrl = ImageUrlUtil.getFitinImageUrl(item.fileData, 0, 0, false);
                                    } else {
                                        fitUrl = ImageUrlUtil.getFitinImageUrl(item.fileData, 1280, 1280, false);
                                    }
                                    String localFile = "";
                                    // Index 0 of the fit result is the cloud URL and index 1 the
                                    // local file; a null result leaves both empty.
                                    if (fitUrl != null) {
                                        url = fitUrl[0];
                                        localFile = fitUrl[1];
                                    }
                                    LocalFileData localFileData = new LocalFileData();
                                    String extName = BTFileUtils.getFileType(localFile);
                                    localFileData.setNeedwatermark(watermarkEnabled);
                                    localFileData.setFileType(FarmMgr.getInstance().getFileTypeByExt(extName));
                                    localFileData.setSrcFilePath(localFile);
                                    localFileData.setCloudUrl(url);
                                    localFileData.setFarm("forum");
                                    localFileData.setWidth(tempWidth);
                                    localFileData.setHeight(tempHeight);
                                    // The original FileData is kept as JSON next to the upload
                                    // description.
                                    localFileData.setOriFiledata(gson.toJson(item.fileData));
                                    photoData.setData(gson.toJson(localFileData));
                                    photoData.setLocal(1);
                                }
                            } else {
                                photoData.setData(item.url);
                                photoData.setLocal(0);
                            }
                        } else {
                            // Local photos need a path; items without one are skipped.
                            if (TextUtils.isEmpty(item.path)) {
                                continue;
                            }
                            LocalFileData localFileData = new LocalFileData();
                            String extName = BTFileUtils.getFileType(item.path);
                            // Shared local photos are never watermarked, even when the toggle is
                            // on.
                            localFileData.setNeedwatermark(!item.isShare && watermarkEnabled);
                            localFileData.setFileType(FarmMgr.getInstance().getFileTypeByExt(extName));
                            localFileData.setSrcFilePath(item.path);
                            localFileData.setFarm("forum");
                            // Dimensions are read from the file itself, width at index 0 and
                            // height at index 1.
                            int imgWH[] = BTBitmapUtils.getImageSize(item.path, true);
                            localFileData.setWidth(imgWH[0]);
                            localFileData.setHeight(imgWH[1]);
                            photoData.setData(gson.toJson(localFileData));
                            photoData.setLocal(1);
                        }
                        contentDataList.add(photoData);
                    }
                }
                answer.setAnswerDataList(contentDataList);
                answer.setCreateTime(new Date());

                // Baby birthday and type are copied only when the user's data is available.
                UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
                if (userData != null) {
                    answer.setBabyBirthday(userData.getBabyBirthday());
                    answer.setBabyType(userData.getBabyType());
                }
                answerData.setAnswer(answer);
                answerData.setLocal(1);
            }
            // The shared question is inserted into the upload table only when no row with its qid
            // exists yet, so repeated answers do not insert it twice.
            if (mQuestionData != null && mQuestionData.getQuestion() != null && mQuestionData.getQuestion().getQid() != null) {
                Question questionEntity = mQuestionData.getQuestion();
                QuestionData questionData = QuoraQuestionDao.Instance().queryQuestionWithUpload(questionEntity.getQid());
                if (questionData == null) {
                    QuoraQuestionDao.Instance().insertQuestionWithUpload(mQuestionData);
                }
            }
            answerId = BTEngine.singleton().getQuoraMgr().addIdeaAnswerToUploadTask(answerData);
            return answerId >= 0;
        }
        return false;
    }

    /**
     * Shows an OK-only notice and hides the keyboard, but only when the raw, untrimmed text is
     * shorter than MIN_CONTENT_COUNT.
     */
    private void showContentTooShort() {
        if (contentEditText != null && contentEditText.getEditableText() != null) {
            if (contentEditText.getEditableText().toString().length() < MIN_CONTENT_COUNT) {
                BTDialogV2.showCommonDialog(getContext(),
                        getString(R.string.str_prompt),
                        getString(R.string.str_content_too_short),
                        R.layout.bt_custom_hdialog,
                        false,
                        getResources().getString(R.string.str_ok),
                        null,
                        new BTDialogV2.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {

                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                KeyBoardUtils.hideSoftKeyBoard(getContext(), contentEditText);
            }
        }
    }

    /**
     * Showing the bar also hides the keyboard; hiding uses GONE. Each branch does nothing when the
     * bar is already in the requested state.
     */
    protected void setExpressionVisible(boolean visible) {
        if (mExpression != null) {
            if (visible) {
                if (mExpression.getVisibility() == android.view.View.INVISIBLE
                        || mExpression.getVisibility() == android.view.View.GONE) {
                    hideSoftKeyBoard(contentEditText);
                    mExpression
                            .setVisibility(android.view.View.VISIBLE);
                }
            } else {
                if (mExpression.getVisibility() == android.view.View.VISIBLE) {
                    mExpression.setVisibility(android.view.View.GONE);
                }
            }
        }
    }

    /** 隐藏软键盘 */
    protected void hideSoftKeyBoard(EditText edittext) {
        KeyBoardUtils.hideSoftKeyBoard(getContext(), edittext);
    }

    /** 显示软键盘 */
    protected void showSoftKeyBoard(EditText edittext) {
        KeyBoardUtils.showSoftKeyBoard(edittext);
    }

    /**
     * Builds a smiley tag padded to three digits, e.g. 7 gives "[img007]" and 42 gives "[img042]";
     * negative values and values of 1000 or more give "".
     */
    protected String getImgString(int i) {
        if (i >= 0 && i < 10) {
            return "[img00" + i + "]";
        } else if (i >= 10 && i < 100) {
            return "[img0" + i + "]";
        } else if (i >= 100 && i < 1000) {
            return "[img" + i + "]";
        }
        return "";
    }

    /**
     * Handles a smiley-grid tap: the page's delete key removes a whole tag or one character before
     * the cursor, and any other key inserts a tag at the cursor. The text is then rebuilt with
     * spans and the cursor restored. The MAX_CONTENT_COUNT parameter hides the field of the same
     * name.
     */
    protected void onGridItemClick(EditText edittext, int position, int MAX_CONTENT_COUNT) {
        if (edittext == null) {
            return;
        }
        int curScreen = mScrollView.getCurScreen();
        String temp = null;
        int cursor = 0;
        if (SmileyParser.isDelete(position, curScreen, mScrollView.getPageCount())) {// 如果是删除键,如果删除的字符串是对应的所有表情字符串，就删除所有的表情字符，否则按一个删除字符处理
            temp = edittext.getText().toString();
            if (TextUtils.isEmpty(temp)) {
                return;
            }

            // Tag length, taken from getImgString(0): "[img000]" is 8 characters.
            int length = getImgString(0).length();
            cursor = edittext.getSelectionStart();
            int expressionlenth = 0;
            if (cursor == 0) {
                return;
            }
            // With the cursor after the first character, that character is cut by substring rather
            // than through the Editable.
            if (cursor == 1) {
                temp = temp.substring(cursor, temp.length());
                cursor -= 1;
            } else if (cursor > 1 && cursor < length) {
                expressionlenth = Utils.checkExpression(cursor, temp);
                if (expressionlenth <= 0) {
                    Editable el = edittext.getEditableText();
                    temp = el.delete(cursor - 1, cursor).toString();
                    cursor -= 1;
                } else {
                    Editable el = edittext.getEditableText();
                    temp = el.delete(cursor - expressionlenth, cursor).toString();
                    cursor -= expressionlenth;
                }
            } else if (cursor >= length) {
                // If the 8 characters before the cursor form a "[img...]" tag, the whole tag is
                // removed, e.g. "hi[img012]" with the cursor at 10 becomes "hi" with the cursor at
                // 2.
                String endStr = temp.substring(cursor - length, cursor);
                if (!TextUtils.isEmpty(endStr) && endStr.startsWith("[img") && endStr.endsWith("]")) {
                    Editable el = edittext.getEditableText();
                    temp = el.delete(cursor - length, cursor).toString();
                    cursor -= length;
                } else {
                    expressionlenth = Utils.checkExpression(cursor, temp);
                    if (expressionlenth <= 0) {
                        Editable el = edittext.getEditableText();
                        temp = el.delete(cursor - 1, cursor).toString();
                        cursor -= 1;
                    } else {
                        Editable el = edittext.getEditableText();
                        temp = el.delete(cursor - expressionlenth, cursor).toString();
                        cursor -= expressionlenth;
                    }
                }
            }

        } else {
            // Inserting looks up the tag text by page and position. An insert that would bring
            // cursor plus tag length to MAX_CONTENT_COUNT or beyond is refused, e.g. cursor 1995 +
            // 8 = 2003 shows the limit tip.
            cursor = edittext.getSelectionStart(); // 光标的位置
            int key = gridPositionKey(curScreen, position);
            String imgString = mSmileyParser.getText(key).toString();
            int length = 0;
            if (!TextUtils.isEmpty(imgString)) {
                length = imgString.length();
            }
            if (cursor + length >= MAX_CONTENT_COUNT) {
                CommonUI.showTipInfo(getContext(), R.string.str_comment_text_count_limit);
                return;
            }
            temp = edittext.getText().toString();

            // A cursor of -1 (no selection) or at the end appends; otherwise the tag is spliced in
            // at the cursor.
            if (cursor < 0 || cursor == temp.length()) {
                temp += imgString;
            } else {
                temp = temp.substring(0, cursor) + imgString
                        + temp.substring(cursor, temp.length());
            }
            if (TextUtils.isEmpty(temp)) {
                return;
            }
            cursor += length;
        }
        // Reads the private mMax of the editor's first LengthFilter by reflection and aborts when
        // the new cursor would pass it. If the field cannot be read, the error is printed and the
        // filter is ignored.
        int mExtraLength = -1;
        InputFilter[] filters = edittext.getFilters();
        if (filters != null) {
            for (InputFilter inputFilter : filters) {
                if (inputFilter instanceof InputFilter.LengthFilter) {
                    InputFilter.LengthFilter lengthFilter = (InputFilter.LengthFilter) inputFilter;
                    Class<? extends InputFilter.LengthFilter> aClass = lengthFilter.getClass();
                    try {
                        Field declaredField = aClass.getDeclaredField("mMax");
                        declaredField.setAccessible(true);
                        mExtraLength = declaredField.getInt(lengthFilter);
                        if (cursor > mExtraLength) {
                            return;
                        }
                    } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        // Renders the tags as smiley spans; an empty result clears the editor instead.
        CharSequence cont = mSmileyParser.addSmileySpans(getContext(), temp, false);
        if (cont == null || TextUtils.isEmpty(cont.toString())) {
            edittext.setText("");
            return;
        }

        // setSelection throws when the position is past the new text's end, so the call is guarded
        // and failures are only printed.
        try {
            edittext.setText(cont);
            edittext.requestFocus();
            if (cursor >= 0)
                edittext.setSelection(cursor);
            else
                edittext.setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a page and a grid position to a smiley key at 31 per page, e.g. page 1, position 4
     * gives 35.
     */
    private int gridPositionKey(int screen, int position) {
        return screen * 31 + position;
    }

    /**
     * Appends each non-empty path as a local item, creating the list if needed, then refreshes the
     * strip.
     */
    private void addPhotoPaths(ArrayList<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            if (photoItems == null) {
                photoItems = new ArrayList<>();
            }
            CommunityFixedThumbView.CommunityImgItem item = new CommunityFixedThumbView.CommunityImgItem();
            item.isCloud = false;
            item.path = path;
            photoItems.add(item);
        }
        refreshPhotoViews();
    }

    /**
     * Syncs photoCount and the strip. The watermark toggle is shown and switched on when at least
     * one photo is neither a GIF nor shared; otherwise it is hidden and switched off.
     */
    private void refreshPhotoViews() {
        if (photoZone == null) {
            return;
        }
        if (photoItems != null) {
            photoCount = photoItems.size();
        }
        photoZone.setItems(photoItems);
        photoZone.setVisibility(photoCount > 0 ? View.VISIBLE : View.GONE);
        if (photoCount > 0 && !allPhotosGifOrShared()) {
            watermarkView.setVisibility(View.VISIBLE);
            watermarkEnabled = true;
            updateWatermarkIcon();
        } else {
            watermarkEnabled = false;
            watermarkView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the list from the strings the viewer kept. Existing items are reused when they
     * match; otherwise a string that yields a FileData becomes a cloud item, and one that throws
     * becomes a local path. A null or empty list clears the photos. The views are not refreshed
     * here.
     */
    private void restorePhotos(ArrayList<String> paths) {
        if (paths == null || paths.isEmpty()) {
            if (photoItems != null) {
                photoItems.clear();
            }
            return;
        }
        List<CommunityFixedThumbView.CommunityImgItem> items = new ArrayList<>();
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            CommunityFixedThumbView.CommunityImgItem existItem = findPhotoItem(path);
            if (existItem != null) {
                items.add(existItem);
                continue;
            }
            boolean isLocal = false;
            try {
                FileData fileData = FileDataUtils.createFileDataThrowEx(path);
                if (fileData == null) {
                    continue;
                }
                // The thumbnail is fetched at cell size. The cached file at index 1 is used when
                // it exists, otherwise index 4 of the same array.
                String itemLinkInfo[] = ImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
                if (itemLinkInfo == null) {
                    continue;
                }
                CommunityFixedThumbView.CommunityImgItem item = new CommunityFixedThumbView.CommunityImgItem();
                item.fileData = fileData;
                item.isCloud = true;
                if (BTFileUtils.isFileExist(itemLinkInfo[1])) {
                    item.path = itemLinkInfo[1];
                } else {
                    item.path = itemLinkInfo[4];
                }
                items.add(item);
            } catch (Exception e) {
                e.printStackTrace();
                isLocal = true;
            }
            if (isLocal) {
                CommunityFixedThumbView.CommunityImgItem item = new CommunityFixedThumbView.CommunityImgItem();
                item.isCloud = false;
                item.path = path;
                items.add(item);
            }
        }
        // Replaced as a whole, so photos removed in the viewer drop out.
        photoItems = items;
    }

    /**
     * Cloud items match on their FileData serialized by GsonUtil, the same form onThumbClick sent,
     * or on their path; local items match on path only.
     */
    private CommunityFixedThumbView.CommunityImgItem findPhotoItem(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (photoItems == null || photoItems.isEmpty()) {
            return null;
        }

        for (CommunityFixedThumbView.CommunityImgItem item : photoItems) {
            if (item == null) {
                continue;
            }
            if (item.isCloud) {
                if (content.equals(GsonUtil.createGson().toJson(item.fileData))
                        || content.equals(item.path)) {
                    return item;
                }
            } else if (content.equals(item.path)){
                return item;
            }
        }
        return null;
    }

    /**
     * True when the list is null or empty, or when every item is null, a GIF by FileData or path,
     * or shared, e.g. one shared JPEG plus one GIF gives true.
     */
    private boolean allPhotosGifOrShared() {
        if (photoItems != null) {
            for (CommunityFixedThumbView.CommunityImgItem item : photoItems) {
                if (item == null
                        || FileDataUtils.isGIF(item.fileData)
                        || FileDataUtils.isGIF(item.path)
                        || item.isShare) {
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the left compound drawable to the show or hide icon, and only while the toggle is
     * visible.
     */
    private void updateWatermarkIcon() {
        if (watermarkView != null && watermarkView.getVisibility() == View.VISIBLE) {
            Drawable watermarkShow = getResources().getDrawable(R.drawable.ic_watermark_show);
            Drawable watermarkHide = getResources().getDrawable(R.drawable.ic_watermark_hide);
            if (watermarkEnabled) {
                watermarkView.setCompoundDrawablesWithIntrinsicBounds(watermarkShow, null, null, null);
            } else {
                watermarkView.setCompoundDrawablesWithIntrinsicBounds(watermarkHide, null, null, null);
            }
        }
    }

    /**
     * Local picker results: only the paths are used, and they are appended through addPhotoPaths.
     */
    @Override
    public void onSelectPhotoList(ArrayList<String> paths, long[] crops, int[] existIndex, int[] deletedIndex, boolean addTotal, int captureAdded) {
        addPhotoPaths(paths);
    }

    /**
     * Cloud picker results: each id is parsed into a FileData and given a thumbnail path the same
     * way as in restorePhotos. Ids that fail or yield nothing are skipped, and the strip refreshes
     * only when the id list was non-empty.
     */
    @Override
    public void onSelectCloudPhotos(List<String> cloundIds, ArrayList<String> selectedIds) {
        if (cloundIds != null && cloundIds.size() > 0) {
            if (photoItems == null) {
                photoItems = new ArrayList<CommunityFixedThumbView.CommunityImgItem>();
            }
            for (String id : cloundIds) {
                try {
                    FileData fileData = FileDataUtils.createFileData(id);
                    if (fileData == null) {
                        continue;
                    }
                    String itemLinkInfo[] = ImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
                    if (itemLinkInfo == null) {
                        continue;
                    }
                    CommunityFixedThumbView.CommunityImgItem item = new CommunityFixedThumbView.CommunityImgItem();
                    item.fileData = fileData;
                    item.isCloud = true;
                    if (BTFileUtils.isFileExist(itemLinkInfo[1])) {
                        item.path = itemLinkInfo[1];
                    } else {
                        item.path = itemLinkInfo[4];
                    }
                    photoItems.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            refreshPhotoViews();
        }
    }
}
