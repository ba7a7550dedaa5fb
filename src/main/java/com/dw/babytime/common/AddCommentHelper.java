/*
 * Drives the comment input bar, the emoji panel, the quick-reaction operation bar and the share
 * bar inside a host activity's layout, and reports user actions to an AddCommentHelperListener.
 * Views are looked up under a parent view by the init methods, which run from the anchor
 * constructor or from setUpParent. The two other constructors bind no views, so setUpParent must
 * be called before any bar can work. The reply target fields (replyActId, replyTo, replyCid,
 * replyName) are shared by the operation bar, the comment menu and submitComment. expressionShown
 * and keyboardHeight together decide whether the soft keyboard or the emoji panel is shown. A
 * single comment draft is kept in ActivitySp's draft box, keyed by activity id, and saved,
 * restored or cleared as the comment bar closes and opens.
 */
package com.dw.babytime.common;

import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.dialog.IListDialogConst;
import com.dw.babytime.dialog.ListDialogConfig;
import com.dw.babytime.emoji.SmileyParser;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.engine.handler.BTHandler;
import com.dw.babytime.engine.handler.BTMessage;
import com.dw.babytime.engine.handler.HandlerCallback;
import com.dw.babytime.sp.ActivitySp;
import com.dw.babytime.sp.CommonSp;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.ExpressionAdapter;
import com.dw.babytime.views.Indicator;
import com.dw.babytime.views.ScrollLayout;
import com.dw.babytime.views.share.QbbShareBar;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.baby.IBaby;
import com.dw.core.utils.ClipboardUtils;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.ScreenUtils;
import com.facebook.CallbackManager;

/**
 * Implements OnItemClickListener so one instance can serve as the click listener for every emoji
 * grid page built in initExpression.
 */
public class AddCommentHelper implements android.widget.AdapterView.OnItemClickListener {
    private AddCommentHelperListener listener;
    private QbbShareBar shareBar;
    private CallbackManager callbackManager;
    private View operBg;
    private View operBar;
    private ImageButton btnAmaze, btnLol, btnHappy, btnBud, btnLike, btnShare;
    private TextView tvComment;
    private ImageView ivCommentHide;
    private TextView tvEdit;
    private ImageView operArrow;
    private View commentBg;
    private View commentBar;
    private EditText commentEt;
    private View sendBtn;
    private ImageView ivKeyboard;
    private View expressionBar;
    private SmileyParser smileyParser;
    private ScrollLayout expressionScroll;


    /**
     * Baby id used for the rights lookup in showShareBar when the helper is not in timeline or
     * dynamic mode.
     */
    private long curBid;
    /**
     * Reply target: replyCid and replyTo identify the comment and its owner being replied to, and
     * both are 0 for a plain comment. replyActId is the activity the comment goes to. replyName
     * feeds the input hint and is null for a plain comment.
     */
    private long replyCid;
    private long replyActId;
    private String replyName;
    private long replyTo;
    private Activity babyActivity;
    /**
     * Screen height minus the parent's current height, recomputed on every global layout pass.
     * Values of 100 or less are treated as "no soft keyboard". It stays 0 when the helper is built
     * with an anchor and setUpParent is never called.
     */
    private int keyboardHeight = 0;
    /**
     * True while the emoji panel is open, or while it is waiting to open once the keyboard has
     * finished closing (see the keyboard toggle in initCommentBar).
     */
    private boolean expressionShown = false;
    private boolean fromTimeline;
    private boolean fromPregnant;
    private boolean fromDynamic;
    private boolean moduleSkip;
    private boolean creating = false;
    /**
     * year and month are passed through to ActivityMgr.deleteComment when a comment is deleted
     * from the menu.
     */
    private int year = 0;
    private int month = 0;
    private View parent;
    private BaseActivity activity;
    /**
     * Message 9 is the one posted by setCommentBarVisible(false). It re-shows the host's main
     * bottom bar 100 ms after the comment bar hides. onDestroy nulls this handler.
     */
    private BTHandler handler = new BTHandler(this, new HandlerCallback() {
        @Override
        public boolean handleCallback(BTMessage msg) {
            switch (msg.what) {
                case 9: {
                    notifyMainBottomBarVisible(true);
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    });

    private String imagePath;
    private String imageUrl;
    private String imImageUrl;
    /**
     * A single Animation instance shared by all reaction buttons. Each click replaces its
     * listener, so only the most recently clicked button's end callback runs.
     */
    private Animation disappearAnim;
    /**
     * Height of the floating search box, subtracted from the operation bar's top margin in
     * showOperBar.
     */
    private int searchViewH;//悬浮搜索框高度

    /**
     * When true, the status bar height is subtracted from the operation bar position only below
     * API 21 (see showOperBar).
     */
    private boolean fullScreen;

    /**
     * Binds no views and starts no keyboard tracking; setUpParent has to be called before the bars
     * respond.
     */
    public AddCommentHelper(BaseActivity activity) {
        this(activity, false);
    }

    public AddCommentHelper(BaseActivity activity, boolean fullScreen) {
        this.activity = activity;
        this.fullScreen = fullScreen;
    }

    /**
     * Binds views from the anchor at once but registers no layout listener. keyboardHeight
     * therefore stays 0, and the keyboard toggle always takes the "keyboard hidden" path.
     */
    public AddCommentHelper(BaseActivity activity, View anchor) {
        this.activity = activity;
        this.parent = anchor;
        initCommentBar();
        initShareBar();
        initOperBar();
        initExpression();
    }

    public void setAddCommentHelperListener(AddCommentHelperListener listener) {
        this.listener = listener;
    }

    public void updateImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void updateImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void updateImImageUrl(String imImageUrl) {
        this.imImageUrl = imImageUrl;
    }

    public void updateBabyActivity(Activity babyActivity) {
        this.babyActivity = babyActivity;
    }

    public boolean isCreating() {
        return creating;
    }

    public void setCreating(boolean creating) {
        this.creating = creating;
    }

    //监听parent在键盘弹出、隐藏时的变化
    public void setUpParent(View parent) {
        this.parent = parent;
        // Whenever the parent shrinks or grows with the soft keyboard, keyboardHeight is
        // refreshed. Once the keyboard is gone, a pending emoji panel request is honoured.
        parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: with a screen height of 1920 and a parent height of 1100,
                // keyboardHeight is 820, meaning the keyboard is up. When the parent grows back to
                // 1880, the value drops to 40, which is at most 100, so it counts as closed.
                keyboardHeight = ScreenUtils.getScreenHeight(activity) - AddCommentHelper.this.parent.getHeight();
                if (keyboardHeight <= 100) {
                    if (expressionShown) {
                        setExpressionVisible(true);
                    }
                }
            }
        });
        // The views are bound only after this.parent is set, because every init method reads views
        // from parent.
        initCommentBar();
        initShareBar();
        initOperBar();
        initExpression();
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    public void setSearchViewH(int searchViewH){
        this.searchViewH = searchViewH;
    }

    public long getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(long replyTo) {
        this.replyTo = replyTo;
    }

    public long getReplyActId() {
        return replyActId;
    }

    public void setReplyActId(long replyActId) {
        this.replyActId = replyActId;
    }

    public long getReplyCid() {
        return replyCid;
    }

    public void setReplyCid(long replyCid) {
        this.replyCid = replyCid;
    }

    public void setCurBid(long curBid) {
        this.curBid = curBid;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public boolean isFromPregnant() {
        return fromPregnant;
    }

    public void setFromPregnant(boolean fromPregnant) {
        this.fromPregnant = fromPregnant;
    }

    public void setTimeline(boolean fromTimeline) {
        this.fromTimeline = fromTimeline;
    }

    public void setDynamic(boolean fromDynamic) {
        this.fromDynamic = fromDynamic;
    }

    public void setModuleSkip(boolean moduleSkip) {
        this.moduleSkip = moduleSkip;
    }

    public EditText getCommentEt() {
        return commentEt;
    }

    @SuppressWarnings("UnusedDeclaration")
    public View getCommentBar() {
        return commentBar;
    }

    /**
     * After this runs, every notify helper is a no-op. setCommentBarVisible(false) also falls back
     * to notifying directly, which does nothing because listener is null.
     */
    public void onDestroy() {
        listener = null;

        if (handler != null) {
            handler.removeCallbacksAndMessages();
            handler = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        BTLog.e("test", "testtesttest");
    }

    public void hideSoftKeyBoard() {
        KeyBoardUtils.hideSoftKeyBoard(commentEt);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void showSoftKeyBoard(){
        if (commentEt != null) {
            commentEt.requestFocus();
        }
        KeyBoardUtils.showSoftKeyBoard(commentEt);
    }

    public void onResume() {

    }

    /**
     * Returns {left, top, width, height} of the send button, with left and top in screen
     * coordinates. For example, {900, 1700, 120, 80} describes a button spanning x 900 to 1020.
     * Returns null when the layout has no send button.
     */
    public int[] getSendConfig() {
        if (sendBtn == null) return null;
        int[] locations = new int[4];
        int[] slocation = new int[2];
        sendBtn.getLocationOnScreen(slocation);
        locations[0] = slocation[0];
        locations[1] = slocation[1];
        locations[2] = sendBtn.getWidth();
        locations[3] = sendBtn.getHeight();
        return locations;
    }

    /**
     * Returns early when the layout has no comment bar. commentEt, sendBtn and ivKeyboard then
     * stay null, and the methods that check commentEt for null skip their work.
     */
    private void initCommentBar() {
        commentBar = parent.findViewById(R.id.comment_bar);
        if (commentBar == null) return;
        commentBg = parent.findViewById(R.id.comment_bg);

        sendBtn = commentBar.findViewById(R.id.send);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });

        ivKeyboard = (ImageView) commentBar.findViewById(R.id.iv_keyboard);
        // Toggles between keyboard and emoji panel. With the panel open, it closes the panel and
        // shows the keyboard. Otherwise it opens the panel directly if no keyboard is up. If a
        // keyboard is up, it only hides the keyboard and sets expressionShown, and the parent's
        // layout listener opens the panel once keyboardHeight falls to 100 or below.
        ivKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expressionShown) {
                    setExpressionVisible(false);
                    showSoftKeyBoard();
                } else {
                    if (keyboardHeight <= 100) {
                        //若keyboard为0，切换键盘、表情，
                        setExpressionVisible(true);
                    } else {
                        //隐藏键盘
                        hideSoftKeyBoard();
                    }
                    expressionShown = true;
                }
            }
        });
        commentEt = (EditText) commentBar.findViewById(R.id.comment);
        commentEt.setHint(R.string.input_comment);

        // The cursor starts hidden and is shown only through setEditCursorVisible(true).
        setEditCursorVisible(false);

        // The send button starts disabled with the empty background, because the watcher below
        // only fires on later edits.
        if (TextUtils.isEmpty(commentEt.getText().toString())) {
            sendBtn.setBackgroundResource(R.drawable.comment_send_empty_bg);
            sendBtn.setEnabled(false);
        }

        //根据文字输入进行判断，是否改变“发送”按钮显示的背景颜色
        commentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Limits the comment to 140 characters, or 2000 for the two UIDs listed. Longer text
            // is cut by Utils.afterBeyondMaxText around the cursor, re-rendered with smiley spans,
            // and set back. That setText re-enters this watcher with the shortened text before the
            // tip is shown. The send button is then enabled only when text remains.
            @Override
            public void afterTextChanged(Editable s) {
                int maxCount;
                long uid = BTEngine.singleton().getUserMgr().getUID();
                if (uid == 201602774L || uid == 202826558L) {
                    maxCount = 2000;
                } else {
                    maxCount = 140;
                }
                if (s.length() > maxCount) {
                    String limitString = Utils.afterBeyondMaxText(commentEt.getSelectionStart(), maxCount, s.toString());
                    CharSequence span = SmileyParser.getInstance().addSmileySpans(activity, limitString, false);
                    commentEt.setText(span);
                    // The cursor is placed at the end of the shortened string, not at the original
                    // cursor position.
                    commentEt.setSelection(limitString.length());
                    CommonUI.showTipInfo(activity, R.string.str_comment_text_count_limit);
                }
                if (TextUtils.isEmpty(s)) {
                    sendBtn.setBackgroundResource(R.drawable.comment_send_empty_bg);
                    sendBtn.setEnabled(false);
                } else {
                    sendBtn.setBackgroundResource(R.drawable.comment_send_bg);
                    sendBtn.setEnabled(true);
                }
            }
        });

        // On press, the emoji panel closes and the comment bar and keyboard open. Returning false
        // leaves the EditText's own touch handling (focus, cursor placement) intact.
        commentEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (v.getId() == R.id.comment) {
                            notifyCommentEtTouch();
                            setExpressionVisible(false);
                            setCommentBarVisible(true);
                            showSoftKeyBoard();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });

        if (commentBg != null) {
            // A press on the dimmed background closes keyboard, panel and bar. In timeline and
            // dynamic modes the typed text is saved as a draft for replyActId. Returning true
            // keeps the touch from reaching views behind it.
            commentBg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            hideSoftKeyBoard();
                            setExpressionVisible(false);
                            if (fromTimeline || fromDynamic) {
                                hideCommentBarSaveComment(true, replyActId);
                            } else {
                                setCommentBarVisible(false);
                            }
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Does nothing when the background exists but is already hidden, so a repeated close cannot
     * overwrite the draft. With transferTo, non-empty text is saved under actId and empty text
     * leaves any earlier draft untouched. Without transferTo, the draft is cleared.
     */
    public void hideCommentBarSaveComment(boolean transferTo, long actId) {
        if (commentBg != null) {
            if (commentBg.getVisibility() != View.VISIBLE) {
                return;
            }
        }
        setCommentBarVisible(false);
        if (transferTo) {
            String content = commentEt.getText().toString();
            if (content.length() > 0) {
                saveComment(actId, content);
            }
        } else {
            resetSavedComment();
        }
    }

    public void setEditCursorVisible(boolean visible) {
        if (commentEt != null) {
            if (visible) {
                commentEt.setCursorVisible(true);
            } else {
                commentEt.setCursorVisible(false);
            }
        }
    }

    /**
     * The background follows visible in every mode, but the bar itself is shown or hidden only in
     * timeline and dynamic modes. Opening a hidden bar clears the text, so any draft has to be
     * restored after this call. Closing the bar resets the hint left over from a reply. The host's
     * bottom bar is hidden at once when the comment bar opens and re-shown 100 ms after it closes.
     */
    public void setCommentBarVisible(boolean visible) {
        if (commentBg != null) {
            if (visible) {
                BTViewUtils.setViewVisible(commentBg);
            } else {
                BTViewUtils.setViewGone(commentBg);
            }
        }
        if (!fromTimeline && !fromDynamic) {
            //非时间轴初始化后commentBar一直不可见
            return;
        }
        if (commentBar != null) {
            if (visible) {
                if ((commentBar.getVisibility() == View.INVISIBLE) ||
                        (commentBar.getVisibility() == View.GONE)) {
                    if (commentEt != null) {
                        commentEt.setText("");
                    }
                    BTViewUtils.setViewVisible(commentBar);
                    //切换后默认显示游标
                    notifyTimelineCommentCursor();
                }
            } else {
                if (commentBar.getVisibility() == View.VISIBLE) {
                    if (commentEt != null) {
                        commentEt.setHint(R.string.input_comment);
                    }
                    BTViewUtils.setViewGone(commentBar);
                }
            }
        }
        // If the handler is already gone after onDestroy, the bottom bar is notified immediately
        // instead of after the delay.
        if (visible) {
            notifyMainBottomBarVisible(false);
        } else {
            if (handler != null) {
                BTMessage msg = handler.obtainMessage(9);
                handler.sendMessageDelayed(msg, 100);//延时100毫秒
            } else {
                notifyMainBottomBarVisible(true);
            }
        }
    }

    /**
     * The share bar is built with 6, and the same value is passed to showShareBar. Share types 0,
     * 1 and 2 map to the three share methods, and any other type is ignored.
     */
    private void initShareBar() {
        shareBar = new QbbShareBar(activity, 6);
        shareBar.setOnShareBarListener(new QbbShareBar.OnQbbShareBarListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }

            @Override
            public void onShare(int type) {
                switch (type) {
                    case 0: {
                        //分享到facebook
                        shareToFacebook();
                        break;
                    }
                    case 1: {
                        //分享到whatsapp
                        shareToWhatsApp();
                        break;
                    }
                    case 2: {
                        shareToMessenger();
                        break;
                    }
                }
            }
        });
    }

    //分享到facebook
    private void shareToFacebook(){
        // Needs both an activity and a CallbackManager; without either, nothing is shared or
        // logged. The WhatsApp path below needs only the activity.
        if (babyActivity != null && callbackManager != null){
            String actiUrl = Utils.getActiUrl(babyActivity);
            BTEngine.singleton().getAgencySNS().shareLinkToFacebook(activity, actiUrl, callbackManager);
            LogEngine.singleton().logEvent("Click Share Acti Facebook");
        }
    }

    //分享到whatsapp
    private void shareToWhatsApp(){
        if (babyActivity != null){
            String actiUrl = Utils.getActiUrl(babyActivity);
            BTEngine.singleton().getAgencySNS().shareLinkToWhatsApp(activity, babyActivity, actiUrl);
            LogEngine.singleton().logEvent("Click Share Acti WhatsApp");
        }
    }

    //分享到messenger
    private void shareToMessenger(){
        if (babyActivity != null){
            String actiUrl = Utils.getActiUrl(babyActivity);
            BTEngine.singleton().getAgencySNS().shareLinkToMessenger(activity, actiUrl, callbackManager);
            LogEngine.singleton().logEvent("Click Share Acti Messenger");
        }
    }

    /**
     * Returns 0 when there is no current activity or its actid is null.
     */
    private long getActivityId(){
        long actId = 0;
        if (babyActivity != null && babyActivity.getActid() != null){
            actId = babyActivity.getActid();
        }
        return actId;
    }

    /**
     * The listener gets the activity id before the bar shows. The rights lookup uses the
     * activity's own baby id in timeline and dynamic modes, and curBid otherwise. Calling this
     * while the bar is already showing only notifies the listener.
     */
    public void showShareBar() {
        if (listener != null){
            listener.initShareUrl(getActivityId());
        }
        if (shareBar != null && !shareBar.isShareBarShow()) {
            if (fromTimeline || fromDynamic) {
                if (babyActivity != null && babyActivity.getBID() != null) {
                    long bid = babyActivity.getBID();
                    Utils.getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(bid));
                }
                shareBar.showShareBar(6);
            } else {
                Utils.getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(curBid));
                shareBar.showShareBar(6);
            }
        }
    }

    public void hideShareBar() {
        if (shareBar != null) {
            if (shareBar.isShareBarShow()) {
                shareBar.hideShareBar();
            }
        }
    }

    /**
     * Places the operation bar so that its vertical centre lines up with the reply icon. Example:
     * rightImageY 800, bar 120, icon 40, search box 0 and status bar 60 give 800 - (120 - 40) / 2
     * - 0 - 60 = 700. The status bar is subtracted unless fullScreen is set on API 21 or later.
     */
    public void showOperBar(long actId, long replyTo, int rightImageX, int rightImageY) {
        if (operBar != null) {
            final int opBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.time_line_oper_bar_height);
            final int rightIconH = activity.getResources().getDimensionPixelSize(R.dimen.time_line_item_reply_height);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) operBar.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, opBarHeight);
                lp.topMargin = rightImageY - (opBarHeight - rightIconH) / 2 - searchViewH;
                if (fullScreen) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        lp.topMargin -= ScreenUtils.getStatusBarHeight(activity);
                    }
                } else {
                    lp.topMargin -= ScreenUtils.getStatusBarHeight(activity);
                }
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = opBarHeight;
                lp.topMargin = rightImageY - (opBarHeight - rightIconH) / 2 - searchViewH;
                if (fullScreen) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        lp.topMargin -= ScreenUtils.getStatusBarHeight(activity);
                    }
                } else {
                    lp.topMargin -= ScreenUtils.getStatusBarHeight(activity);
                }
            }
            operBar.setLayoutParams(lp);

            // Edit and comment entries are hidden for unsupported activities, when moduleSkip is
            // set, or when Utils.isActiEditable says no. Hiding them shows ivCommentHide in their
            // place.
            if (ActiListItem.isUnSupportActivity(babyActivity)) {
                setEditAndCommentVisible(false);
            } else {
                if (moduleSkip) {
                    setEditAndCommentVisible(false);
                } else {
                    if (Utils.isActiEditable(babyActivity)) {
                        setEditAndCommentVisible(true);
                    } else {
                        setEditAndCommentVisible(false);
                    }
                }
            }
            setOperBarVisible(true, true);
        }
    }

    /**
     * Unlike showOperBar, this places the bar entirely above the icon: topMargin = rightImageY -
     * barHeight - statusBar. For example, 900 - 100 - 60 = 740. It always subtracts the status bar
     * and plays the dynamic-style show animation.
     */
    public void showBabyDynamicOperBar(long actId, long repliedTo, int rightImageX, int rightImageY) {
        if (operBar != null) {
            final int opBarHeight = operBar.getResources().getDimensionPixelSize(R.dimen.baby_dynamic_oper_bar_height);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) operBar.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, opBarHeight);
                lp.topMargin = rightImageY - opBarHeight - ScreenUtils.getStatusBarHeight(activity);
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = opBarHeight;
                lp.topMargin = rightImageY - opBarHeight - ScreenUtils.getStatusBarHeight(activity);
            }
            operBar.setLayoutParams(lp);

            if (ActiListItem.isUnSupportActivity(babyActivity)) {
                setEditAndCommentVisible(false);
            } else {
                if (this.moduleSkip) {
                    setEditAndCommentVisible(false);
                } else {
                    if (Utils.isActiEditable(babyActivity)) {
                        setEditAndCommentVisible(true);
                    } else {
                        setEditAndCommentVisible(false);
                    }
                }
            }

            if (operArrow != null && activity != null) {
                int screenWidth = ScreenUtils.getScreenWidth(activity);
                // Example: on a 1080-pixel-wide screen the arrow sits at 1080 / 6 = 180, minus
                // acti_content_left_padding (say 30), giving a left margin of 150.
                int arrowPadding = screenWidth / 6;
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) operArrow.getLayoutParams();
                if (param == null) {
                    param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    param.leftMargin = arrowPadding - activity.getResources().getDimensionPixelSize(R.dimen.acti_content_left_padding);
                } else {
                    param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    param.leftMargin = arrowPadding - activity.getResources().getDimensionPixelSize(R.dimen.acti_content_left_padding);
                }
                operArrow.setLayoutParams(param);
            }

            setOperBarVisible(true, true, true);
        }
    }


    private void initOperBar() {
        // operBg is looked up before the null check, so the background can still be toggled by
        // setOperBarVisible when the layout has no operation bar.
        operBar = parent.findViewById(R.id.oper_bar);
        operBg = parent.findViewById(R.id.oper_bg);
        if (operBar == null) return;

        btnAmaze = (ImageButton) operBar.findViewById(R.id.btn_amaze);
        btnLol = (ImageButton) operBar.findViewById(R.id.btn_lol);
        btnHappy = (ImageButton) operBar.findViewById(R.id.btn_happy);
        btnBud = (ImageButton) operBar.findViewById(R.id.btn_bud);
        btnLike = (ImageButton) operBar.findViewById(R.id.btn_like);
        btnShare = (ImageButton) operBar.findViewById(R.id.btn_share);
        tvComment = (TextView) operBar.findViewById(R.id.tv_comment);
        tvEdit = (TextView) operBar.findViewById(R.id.tv_edit);
        ivCommentHide = (ImageView) operBar.findViewById(R.id.iv_comment_hide);
        operArrow = (ImageView) operBar.findViewById(R.id.iv_oper_arrow);
        // If the disappear animation fails to load, disappearAnim stays null.
        try {
            disappearAnim = AnimationUtils.loadAnimation(activity, R.anim.timeline_disappear_anim);
        } catch (Exception e) {
            //加载失败时不播放消失动画
        }

        // Each reaction button fades the whole bar, plays the shared disappear animation on
        // itself, and only reports at the end of the animation. The listener values used are 5
        // (amaze), 3 (lol), 4 (happy), 1 (bud) and 2 (like).
        if (btnAmaze != null) {
            btnAmaze.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeOutOperBar();
                    if (disappearAnim != null) {
                        disappearAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The reaction is reported before the hide, so replyActId is still
                                // set during the listener call. setOperBarVisible(false, true)
                                // then clears it.
                                notifyQuickLike(5);
                                setOperBarVisible(false, true);
                            }
                        });
                        btnAmaze.startAnimation(disappearAnim);
                    }
                }
            });
        }
        if (btnLol != null) {
            btnLol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeOutOperBar();
                    if (disappearAnim != null) {
                        disappearAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                notifyQuickLike(3);
                                setOperBarVisible(false, true);
                            }
                        });
                        btnLol.startAnimation(disappearAnim);
                    }
                }
            });
        }
        if (btnHappy != null) {
            btnHappy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeOutOperBar();
                    if (disappearAnim != null) {
                        disappearAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                notifyQuickLike(4);
                                setOperBarVisible(false, true);
                            }
                        });
                        btnHappy.startAnimation(disappearAnim);
                    }
                }
            });
        }
        if (btnBud != null) {
            btnBud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeOutOperBar();
                    if (disappearAnim != null) {
                        disappearAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                notifyQuickLike(1);
                                setOperBarVisible(false, true);
                            }
                        });
                        btnBud.startAnimation(disappearAnim);
                    }
                }
            });
        }
        if (btnLike != null) {
            btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeOutOperBar();
                    if (disappearAnim != null) {
                        disappearAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                notifyQuickLike(2);
                                setOperBarVisible(false, true);
                            }
                        });
                        btnLike.startAnimation(disappearAnim);
                    }
                }
            });
        }
        if (btnShare != null) {
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeOutOperBar();
                    if (disappearAnim != null) {
                        disappearAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Hiding with animate false keeps replyActId, because showShareBar
                                // and the later share flow still work on this activity. Local
                                // activities that have not been uploaded get a tip instead of the
                                // share bar.
                                setOperBarVisible(false, false);
                                //本地未上传的动态，显示文案提示
                                if (isLocalActivity()) {
                                    CommonUI.showTipInfo(activity, R.string.str_act_share_dis_tip);
                                    return;
                                }
                                showShareBar();
                            }
                        });
                        btnShare.startAnimation(disappearAnim);
                    }
                }
            });
        }
        // Both the comment text and the hidden-state comment icon start a plain comment on the
        // current activity.
        if (tvComment != null) {
            tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prepareNewComment();
                }
            });
        }
        if (ivCommentHide != null) {
            ivCommentHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prepareNewComment();
                }
            });
        }
        if (tvEdit != null) {
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit request is sent while replyActId is still set; the hide that
                    // follows clears it.
                    notifyEditActivity(replyActId);
                    setOperBarVisible(false, true);
                }
            });
        }
        if (operBg != null) {
            // Pressing outside the operation bar dismisses it and clears replyActId. Returning
            // true consumes the touch.
            operBg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            setOperBarVisible(false, true);
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }
    }

    private boolean isLocalActivity() {
        return babyActivity != null && ActivityMgr.isLocal(babyActivity);
    }

    /**
     * Fades the bar from opaque to transparent over 300 ms after a 200 ms delay, ending 500 ms
     * after the click. The bar's visibility is not changed here.
     */
    private void fadeOutOperBar() {
        if (operBar != null) {
            AlphaAnimation aa = new AlphaAnimation(1f, 0f);
            aa.setStartOffset(200l);
            aa.setDuration(300l);
            operBar.startAnimation(aa);
        }
    }

    /**
     * Drops any person being replied to but keeps replyActId, so the comment goes to the activity
     * itself. In timeline mode the draft saved for that activity is restored. The operation bar is
     * hidden with animate false so that replyActId survives.
     */
    private void prepareNewComment() {
        replyName = null;
        if (commentEt != null) {
            commentEt.setHint(R.string.input_comment);
            commentEt.requestFocus();
        }
        clearReplyTo();
        showSoftKeyBoard();
        if (fromTimeline) {
            showCommentBarRestoreComment(replyActId);
        } else {
            setCommentBarVisible(true);
        }
        setOperBarVisible(false, false);
    }

    /**
     * Order matters: showing the bar clears the text, so the draft is restored only afterwards.
     * Swapping the two calls would wipe the restored draft.
     */
    public void showCommentBarRestoreComment(long savedActId) {
        setCommentBarVisible(true);
        restoreComment(savedActId);
    }

    /**
     * The draft box holds a single (actId, content) pair. Content is restored only when the stored
     * id matches; a different id clears the draft. A matching id with null content leaves the
     * field empty. The selection is moved to the end of the restored text.
     */
    public void restoreComment(long savedActId) {
        ActivitySp activitySp = BTEngine.singleton().getSpMgr().getActivitySp();
        if (activitySp.getLastCommentActIdFromDraftBox() == savedActId) {
            String restored = activitySp.getLastCommentContentFromDraftBox();
            if (restored == null)
                return;
            CharSequence span = SmileyParser.getInstance().addSmileySpans(activity, restored, false);
            commentEt.setText(span);
            Editable text = commentEt.getText();
            if (text != null && text instanceof Spannable) {
                Spannable spannable = (Spannable) text;
                Selection.setSelection(spannable, text.length());
            }
        } else {
            resetSavedComment();
        }
    }

    /**
     * An id of 0 marks the draft box as empty. The box is rewritten only when it holds something,
     * which avoids a needless preferences write.
     */
    public void resetSavedComment() {
        ActivitySp activitySp = BTEngine.singleton().getSpMgr().getActivitySp();
        if (0 != activitySp.getLastCommentActIdFromDraftBox()) {
            saveComment(0, null);
        }
    }

    /**
     * Stores the id and the content as two separate values. Passing (0, null) is how the draft is
     * cleared.
     */
    public void saveComment(long actId, String content) {
        ActivitySp activitySp = BTEngine.singleton().getSpMgr().getActivitySp();
        activitySp.saveLastCommentActIdToDraftBox(actId);
        activitySp.saveLastCommentContentToDraftBox(content);
    }

    /**
     * Plays the timeline show animation on the bar and a per-button animation on each reaction
     * button. startDynamicOperBarAnim differs only in the bar's animation resource.
     */
    private void startOperBarAnim() {
        if (operBar != null) {
            operBar.startAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_oper_bar_show_anim));
        }
        if (btnLol != null) {
            btnLol.startAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_lol_anim));
        }
        if (btnHappy != null) {
            btnHappy.startAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_happy_anim));
        }
        if (btnBud != null) {
            btnBud.startAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_bud_anim));
        }
        if (btnLike != null) {
            btnLike.startAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_like_anim));
        }
        if (btnShare != null) {
            btnShare.startAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_share_anim));
        }
    }

    private void startDynamicOperBarAnim() {
        if (operBar != null) {
            operBar.startAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.baby_dynamic_oper_bar_show_animate));
        }
        if (btnLol != null) {
            btnLol.startAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_lol_anim));
        }
        if (btnHappy != null) {
            btnHappy.startAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_happy_anim));
        }
        if (btnBud != null) {
            btnBud.startAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_bud_anim));
        }
        if (btnLike != null) {
            btnLike.startAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_like_anim));
        }
        if (btnShare != null) {
            btnShare.startAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_share_anim));
        }
    }

    /**
     * Two-argument form for the timeline style. The animate flag does not control any animation;
     * it only decides whether hiding clears replyActId.
     */
    public void setOperBarVisible(boolean visible, boolean animate) {
        setOperBarVisible(visible, animate, false);
    }

    /**
     * Showing from a hidden state records in CommonSp that the like bar has been opened, then
     * makes the background visible. Show animations start only when the bar goes from hidden to
     * visible, so repeated calls do not replay them. Hiding with animate true clears replyActId.
     */
    public void setOperBarVisible(boolean visible, boolean animate, boolean dynamicType) {
        if (operBg != null) {
            if (visible) {
                if ((operBg.getVisibility() == View.GONE) ||
                        (operBg.getVisibility() == View.INVISIBLE)) {
                    //点击点赞按钮时标记一下
                    CommonSp commonSp = BTEngine.singleton().getSpMgr().getCommonSp();
                    if (!commonSp.isLikeBarClicked()) {
                        commonSp.setIsLikeBarClicked(true);
                    }
                    operBg.setVisibility(View.VISIBLE);
                }
            } else {
                if (operBg.getVisibility() == View.VISIBLE) {
                    operBg.setVisibility(View.GONE);
                }
            }
        }
        if (operBar != null) {
            if (visible) {
                if ((operBar.getVisibility() == View.GONE) ||
                        (operBar.getVisibility() == View.INVISIBLE)) {
                    if (dynamicType) {
                        startDynamicOperBarAnim();
                    } else {
                        startOperBarAnim();
                    }
                    operBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (operBar.getVisibility() == View.VISIBLE) {
                    if (animate) {
                        clearReplyActId();
                    }
                    operBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Resets only the reply-to-person ids. replyActId and replyName are left as they are.
     */
    public void clearReplyTo() {
        replyTo = 0;
        replyCid = 0;
    }

    private void clearReplyActId() {
        replyActId = 0;
    }

    /**
     * tvEdit follows visible while ivCommentHide does the opposite. When editing is unavailable,
     * the icon appears as the only way to start a comment.
     */
    private void setEditAndCommentVisible(boolean visible) {
        if (tvEdit != null) {
            if (visible) {
                if ((tvEdit.getVisibility() == View.GONE) ||
                        (tvEdit.getVisibility() == View.INVISIBLE)) {
                    tvEdit.setVisibility(View.VISIBLE);
                }
            } else {
                if (tvEdit.getVisibility() == View.VISIBLE) {
                    tvEdit.setVisibility(View.GONE);
                }
            }
        }
        if (ivCommentHide != null) {
            if (!visible){
                if ((ivCommentHide.getVisibility() == View.GONE) ||
                        (ivCommentHide.getVisibility() == View.INVISIBLE)) {
                    ivCommentHide.setVisibility(View.VISIBLE);
                }
            } else {
                if (ivCommentHide.getVisibility() == View.VISIBLE){
                    ivCommentHide.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Opening hides the keyboard first and sets expressionShown only when the panel was actually
     * hidden. Closing always clears the flag, even if the panel was already gone, which cancels a
     * pending open from the keyboard toggle. Nothing happens when the layout has no emoji panel.
     */
    public void setExpressionVisible(boolean visible) {
        if (expressionBar != null) {
            if (visible) {
                if ((expressionBar.getVisibility() == View.INVISIBLE) ||
                        (expressionBar.getVisibility() == View.GONE)) {
                    //隐藏键盘
                    hideSoftKeyBoard();
                    expressionBar.setVisibility(View.VISIBLE);
                    expressionShown = true;
                }
            } else {
                if (expressionBar.getVisibility() == View.VISIBLE) {
                    expressionBar.setVisibility(View.GONE);
                }
                expressionShown = false;
            }
            updateExpressionIcon();
        }
    }

    /**
     * While the panel is open the button shows the keyboard icon, so a tap switches back to
     * typing; otherwise it shows the emoji icon.
     */
    private void updateExpressionIcon() {
        if (ivKeyboard != null) {
            if (expressionShown) {
                ivKeyboard.setImageResource(R.drawable.ic_im_keyboard);
            } else {
                ivKeyboard.setImageResource(R.drawable.ic_im_expression_emoji);
            }
        }
    }

    /**
     * Builds one grid per page of 31 emoji. The page count is the ceiling of the resource count
     * over 31; for example, 100 resources give ceil(3.23) = 4 pages, the last one partly filled.
     * The indicator and scroll container are found under parent, not under expressionBar. Returns
     * early when the layout has no emoji panel.
     */
    private void initExpression() {
        smileyParser = SmileyParser.getInstance();
        expressionBar = parent.findViewById(R.id.expression_bar);
        if (expressionBar == null) return;
        final Indicator indi = (Indicator)parent.findViewById(R.id.exp_indicator);
        ImageView divider = (ImageView)expressionBar.findViewById(R.id.divider);
        divider.setVisibility(View.INVISIBLE);
        expressionScroll = (ScrollLayout)parent.findViewById(R.id.sv_expression);
        int page = (int)Math.ceil(SmileyParser.DEFAULT_SMILEY_RES_IDS_V2.length / 31d);
        for(int i=0; i < page; i++) {
            GridView expressionGV = (GridView) LayoutInflater.from(activity).inflate(
                    R.layout.expression_grid, null);
            // Each adapter gets the full resource array plus its page index and picks its own
            // slice.
            expressionGV.setAdapter(new ExpressionAdapter(activity, SmileyParser.DEFAULT_SMILEY_RES_IDS_V2, i));
            expressionGV.setOnItemClickListener(this);
            expressionScroll.addView(expressionGV);
        }
        expressionScroll.setPageCount(page);
        expressionScroll.setPageSelectListener(new ScrollLayout.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int cur) {
                indi.setCurrentPage(cur, R.drawable.page_exp_indicator_focused, R.drawable.page_exp_indicator_unfocused);
            }
        });
        indi.setPageCount(page, R.drawable.page_exp_indicator_focused, R.drawable.page_exp_indicator_unfocused, activity.getResources()
        .getDimensionPixelSize(R.dimen.indicator_left_margin));
    }

    /**
     * Called for a tap in any emoji grid page; the current page is read from the scroll container,
     * not from adapterView.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        onExpressionSelected(adapterView, view, position, id);

    }

    /**
     * Handles both the delete key and emoji insertion, then rebuilds the whole text with smiley
     * spans and places the cursor. Delete removes a whole emoji token ending at the cursor when
     * Utils.checkExpression reports its length, otherwise one character. Insertion is rejected
     * with a tip when the cursor position plus the token length reaches the limit.
     */
    private void onExpressionSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (commentEt == null) return;

        int curScreen = expressionScroll.getCurScreen();
        String commentstr;
        int newCursor = -1;
        if (SmileyParser.isDelete(position, curScreen, expressionScroll.getPageCount())) {
            commentstr = commentEt.getText().toString();
            if (commentstr.length() == 0) return;
            int curCursor = commentEt.getSelectionStart();
            if (curCursor == 0) return;

            // With the cursor after the first character there is nothing to match as a token, so
            // only that character is dropped. The cursor then moves to 0.
            if (curCursor == 1) {
                commentstr = commentstr.substring(curCursor,
                        commentstr.length());
                newCursor = curCursor - 1;
            } else if (curCursor > 1) {
                int mark = Utils.checkExpression(curCursor, commentstr);
                if (mark > 0) {
                    Editable edit = commentEt.getEditableText();
                    // The Editable is edited in place and then read back. The text is set again
                    // below so that smiley spans are rebuilt for what remains.
                    edit.delete(curCursor - mark, curCursor);
                    commentstr = edit.toString();
                    newCursor = curCursor - mark;
                } else {
                    Editable edit = commentEt.getEditableText();
                    edit.delete(curCursor - 1, curCursor);
                    commentstr = edit.toString();
                    newCursor = curCursor - 1;
                }
            }
        } else {
            int curCursor = commentEt.getSelectionStart();
            int index = computeSmileyIndex(curScreen, position);
            CharSequence sequence = smileyParser.getText(index);
            String sText = sequence.toString();
            int sTextLength=0;
            if(!TextUtils.isEmpty(sText)){
                sTextLength=sText.length();
            }
            int maxCount;
            long uid = BTEngine.singleton().getUserMgr().getUID();
            if (uid == 201602774L || uid == 202826558L) {
                maxCount = 2000;
            } else {
                maxCount = 140;
            }
            // The check uses the cursor position, not the total length. Example: cursor 135 and a
            // 6-character token give 141, which is at least 140, so the insertion is rejected even
            // if the text after the cursor is short.
            if(curCursor + sTextLength >= maxCount){
                CommonUI.showTipInfo(activity, R.string.str_comment_text_count_limit);
                return;
            }
            String orginContent = commentEt.getText().toString();
            // A negative cursor or one at the end appends the token; any other cursor splits the
            // text and inserts between the two parts.
            if (curCursor < 0 || curCursor == orginContent.length()) {
                commentstr = orginContent + sText;
            } else {
                commentstr = orginContent.substring(0, curCursor)
                        + sText + orginContent.substring(curCursor, orginContent.length());
            }
            if (commentstr.length() == 0) return;
            newCursor = curCursor + sText.length();
        }

        // Both branches end here. A negative newCursor (nothing computed) puts the cursor at the
        // start. Exceptions from setText or setSelection are swallowed, leaving whatever text was
        // already applied.
        CharSequence span = smileyParser.addSmileySpans(activity, commentstr, false);
        if (span != null) {
            try {
                commentEt.setText(span);
                commentEt.requestFocus();
                if (newCursor >= 0) {
                    commentEt.setSelection(newCursor);
                } else {
                    commentEt.setSelection(0);
                }
            } catch (Exception e) {
            }

        }
    }

    //每页31个表情
    private int computeSmileyIndex(int screen, int pos) {
        return screen * 31 + pos;
    }

    /**
     * The draft is cleared before the listener is told to send, so the submitted text will not be
     * offered again when the bar reopens.
     */
    private void submitComment() {
        resetSavedComment();
        if (listener != null){
            listener.addComment(replyActId, replyTo, replyName);
        }
    }

    private void notifyEditActivity(long actId) {
        if (listener != null) {
            listener.editActivity(actId);
        }
    }

    private void notifyQuickLike(int quickLikeType) {
        if (listener != null) {
            listener.addQuickLike(quickLikeType);
        }
    }

    /**
     * The notify helpers all do nothing once the listener is null, for example after onDestroy.
     */
    private void notifyMainBottomBarVisible(boolean visible) {
        if (listener != null) {
            listener.setMainBottomBarVisible(visible);
        }
    }

    private void notifyTimelineCommentCursor() {
        if (listener != null) {
            listener.setTimelineSearchCommentEtCursorVisible();
        }
    }

    private void notifyCommentEtTouch() {
        if (listener != null) {
            listener.onCommentActivityCommentEtTouch();
        }
    }

    private void notifyCommentOverlayVisible(boolean isVisible, String comment) {
        if (listener != null) {
            listener.setCommentOverlayVisible(isVisible, comment);
        }
    }

    /**
     * Returns 0 when there is no comment bar, or before the bar has been measured.
     */
    public int getCommentBarHeight() {
        return commentBar == null ? 0 : commentBar.getMeasuredHeight();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * When the keyboard closes, the comment bar stays only if the emoji panel is taking its place;
     * the cursor is hidden either way.
     */
    public void onKeyboardHidden() {
        if (expressionShown) {
            setCommentBarVisible(true);
        } else {
            setCommentBarVisible(false);
        }
        setEditCursorVisible(false);
    }

    /**
     * Returns true only when it actually closed the open emoji panel, telling the caller that the
     * event was handled.
     */
    public boolean checkExpression() {
        if (expressionBar != null && expressionBar.getVisibility() == View.VISIBLE) {
            setExpressionVisible(false);
            return true;
        }
        return false;
    }

    /**
     * With no item, starts a plain comment on currActId. For the user's own comment it builds a
     * menu. For someone else's comment with needEsp it switches straight into reply mode and
     * returns. Otherwise it builds a menu for text comments, where delete depends on the baby
     * rights. The menu text, ids and original text are captured in finals for the dialog callback.
     */
    public void showCommentOper(final ActiListItem.ActCommentItem item, long currActId, long bid, boolean needEsp) {
        String[] items = null;
        int[] types = null;
        final CharSequence text;
        final long cid;
        final long actid;
        final String oriText;
        if (item != null) {
            int right = Utils.getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(bid));
            String deleteText = activity.getResources().getString(R.string.str_add_new_delete);
            String copyStr = activity.getResources().getString(R.string.str_copy);
            String textcontent = activity.getResources().getString(R.string.full_text);
            // The user's own comments offer copy and delete, plus full text when the comment is
            // too long. Voice comments (COMMENT_TYPE_VOICE) get no menu items.
            if (item.owner == BTEngine.singleton().getUserMgr().getUID()) {
                if (item.commentType != IActivity.COMMENT_TYPE_VOICE) {
                    if (item.isToolong) {
                        items = new String[3];
                        items[0] = copyStr;
                        items[1] = deleteText;
                        items[2] = textcontent;
                        types = new int[3];
                        types[0] = IListDialogConst.S_TYPE_COPY;
                        types[1] = IListDialogConst.S_TYPE_DELETE;
                        types[2] = IListDialogConst.S_TYPE_VIEW_ALL;
                    } else {
                        items = new String[2];
                        items[0] = copyStr;
                        items[1] = deleteText;
                        types = new int[2];
                        types[0] = IListDialogConst.S_TYPE_COPY;
                        types[1] = IListDialogConst.S_TYPE_DELETE;
                    }
                }
            } else {
                if (needEsp) {
                    if (commentEt != null) {
                        commentEt.requestFocus();
                    }
                    // The draft for the item's activity is restored before the reply fields are
                    // set. The hint becomes the submit prefix plus the owner's name and a colon.
                    // Without an owner name, the reply fields keep their earlier values.
                    showSoftKeyBoard();
                    showCommentBarRestoreComment(item.actid);
                    setOperBarVisible(false, false);
                    if (!TextUtils.isEmpty(item.ownerName)) {
                        commentEt.setHint(activity.getResources().getString(R.string.str_comment_submit) + item.ownerName + ":");
                        replyTo = item.owner;
                        replyCid = item.cid;
                        replyActId = item.actid;
                        replyName = item.ownerName;
                    }
                    return;
                }

                // The delete option appears for other people's comments only when getBabyRight
                // returns RELATIVE_RIGHT_ALL. Only text comments (COMMENT_TYPE_TEXT) get menu
                // items.
                if (item.commentType == IActivity.COMMENT_TYPE_TEXT) {
                    if (right == IBaby.RELATIVE_RIGHT_ALL) {
                        if (item.isToolong) {
                            items = new String[3];
                            items[0] = copyStr;
                            items[1] = deleteText;
                            items[2] = textcontent;
                            types = new int[3];
                            types[0] = IListDialogConst.S_TYPE_COPY;
                            types[1] = IListDialogConst.S_TYPE_DELETE;
                            types[2] = IListDialogConst.S_TYPE_VIEW_ALL;
                        } else {
                            items = new String[2];
                            items[0] = copyStr;
                            items[1] = deleteText;
                            types = new int[2];
                            types[0] = IListDialogConst.S_TYPE_COPY;
                            types[1] = IListDialogConst.S_TYPE_DELETE;
                        }
                    } else {
                        if (item.isToolong) {
                            items = new String[2];
                            items[0] = copyStr;
                            items[1] = textcontent;
                            types = new int[2];
                            types[0] = IListDialogConst.S_TYPE_COPY;
                            types[1] = IListDialogConst.S_TYPE_VIEW_ALL;
                        } else {
                            items = new String[1];
                            items[0] = copyStr;
                            types = new int[1];
                            types[0] = IListDialogConst.S_TYPE_COPY;
                        }
                    }
                }
            }
            text = item.text;
            cid = item.cid;
            actid = item.actid;
            oriText = item.oriText;
            // Option codes are S_TYPE_COPY for copy, S_TYPE_DELETE for delete and S_TYPE_VIEW_ALL
            // for full text. types and values must stay index-aligned.
            ListDialogConfig ld = new ListDialogConfig.Builder()
                    .withCanCancel(true)
                    .withTypes(types)
                    .withValues(items)
                    .build();
            // Delete uses the helper's current babyActivity, not the item's actid, and shows a
            // wait dialog while ActivityMgr works. Copy puts the displayed text on the clipboard
            // and shows a tip only on success. Full text passes the original text to the
            // listener's overlay.
            BTDialogV2.showListDialogV2(activity, ld, new BTDialogV2.OnDlgListItemClickListenerV2() {
                @Override
                public void onListItemClickWithType(int type) {
                    switch (type) {
                        case IListDialogConst.S_TYPE_DELETE: {
                            Activity a = babyActivity;
                            if (a != null) {
                                activity.showWaitDialog();
                                BTEngine.singleton().getActivityMgr().deleteComment(a, cid, year, month, fromTimeline, fromDynamic);
                            }
                            break;
                        }
                        case IListDialogConst.S_TYPE_COPY: {
                            if (ClipboardUtils.setText(activity, text)){
                                CommonUI.showTipInfo(activity, R.string.str_article_copy);
                            }
                            break;
                        }
                        case IListDialogConst.S_TYPE_VIEW_ALL: {
                            notifyCommentOverlayVisible(true, oriText);
                            break;
                        }
                        default:
                            break;
                    }

                }
            });
        } else {
            // A plain comment on the given activity: the hint is reset, the keyboard opens, and
            // any draft saved for that activity is restored before the operation bar is hidden.
            replyActId = currActId;
            replyName = null;

            if (commentEt != null) {
                commentEt.setHint(R.string.input_comment);
                commentEt.requestFocus();
            }
            showSoftKeyBoard();
            showCommentBarRestoreComment(replyActId);
            setOperBarVisible(false, false);
        }
    }
}
