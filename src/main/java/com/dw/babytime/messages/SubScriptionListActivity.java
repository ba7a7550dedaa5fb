/*
 * Shows the message history of one subscription, picked by the id and type read from the launching
 * intent, as a chat-style list whose newest messages sit at the bottom. onCreate renders the
 * cached server and local messages at once and then asks MsgMgr for a fresh first page. Results
 * come back through the "/msg/get" receiver: a reply whose requestId equals pendingRequestId
 * carries an older page and goes to prependMsgs, and any other reply goes to appendMsgs. Older
 * pages are requested by onBTUpMore, using startId as the cursor. Every builder writes into the
 * shared mItems list, where message rows are interleaved with spacer, time and loading rows.
 * ItemAdapter maps each row's itemType to a view, and taps on cards or links go through BTUrl
 * parsing or the Help web view.
 */
package com.dw.babytime.messages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.base.BTUrlBaseActivity;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.bturl.BTUrl;
import com.dw.babytime.common.Common;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.engine.MsgMgr;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.messages.view.ScriptionB1ItemView;
import com.dw.babytime.messages.view.ScriptionB2ItemView;
import com.dw.babytime.messages.view.ScriptionItem;
import com.dw.babytime.messages.view.TimeItem;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.MsgUtils;
import com.dw.babytime.util.RegexUtils;
import com.dw.babytime.views.BTMovementMethod;
import com.dw.babytime.views.BtBottomLineHelper;
import com.dw.babytime.views.TitleBar;
import com.dw.babytime.webview.Help;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.msg.MsgData;
import com.dw.btime.dto.msg.UserMsgListRes;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SubScriptionListActivity extends BTUrlBaseActivity implements OnQbbUrlJumpListener {

    private GridView gridView;
    /**
     * Non-zero only while an older-page request is outstanding. The receiver compares it with the
     * reply's requestId to choose between prepend and append, onBTUpMore sends nothing until it is
     * 0 again, and every matching reply resets it to 0.
     */
    private int pendingRequestId = 0;
    private int pageIndex = 0;

    private ItemAdapter adapter;
    /**
     * Together with subscriptionId, this decides which "/msg/get" broadcasts the activity accepts;
     * replies for any other id or type are ignored.
     */
    private int type;
    /**
     * Set to true by ACTION_DOWN and back to false by ACTION_UP in the list's touch listener.
     */
    private boolean isTouching;
    private long subscriptionId;
    /**
     * Copied onto every ScriptionItem this activity creates, so each message row shows the
     * subscription's avatar.
     */
    private String avatarUrl;
    private ImageView titleBottomLine;

    /**
     * The one listener this activity has registered on the shared BTMovementMethod singleton. It
     * is replaced each time a text row is bound and removed in onDestroy.
     */
    private LinkClickListener linkListener;

    /**
     * Cursor for the next older page. It comes from the server reply's startId or, in replaceMsgs,
     * from the mid of the last message in the list, and onBTUpMore sends a request only while it
     * is positive.
     */
    private long startId;
    private int anchorIndex = 0;
    private boolean isLoadingMore = false;
    private int pageState = 1;
    private boolean autoScroll = true;
    private int initialCount = 0;
    private int lastCount = 0;
    private int retryCount = 0;

    private boolean isResumed = false;
    /**
     * Remembers that the back key went down in this activity, so that onKeyUp acts only on a
     * complete press that started here.
     */
    private boolean backKeyDown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // type is read before super.onCreate, so the value is already set while the base class's
        // onCreate runs.
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
        }
        super.onCreate(savedInstanceState);
        String title = null;
        if (intent != null) {
            title = intent.getStringExtra("title");
            avatarUrl = intent.getStringExtra("sub_scription_avatar");
            subscriptionId = intent.getLongExtra("id", 0);
            // Stored in the inherited mLogTrack field.
            mLogTrack = intent.getStringExtra("logTrackInfo");
        }
        setContentView(R.layout.sub_scription_list);
        mListView = (ListView) findViewById(R.id.list);
        // Pauses image loading while the list scrolls and passes this activity in as a further
        // scroll listener.
        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(this), true, this));
        // A ColorDrawable of colour 0 is fully transparent, so pressed rows show no selector
        // highlight.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                             long id) {
                handleItemClick(position - mListView.getHeaderViewsCount());
            }
        });

        // The listener only records whether a finger is on the list and returns false, so
        // scrolling and item clicks still go ahead as usual.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouching = true;
                }else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                }else if(event.getAction() == MotionEvent.ACTION_UP) {
                    isTouching = false;
                }
                return false;
            }
        });
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBottomLine = mTitleBar.getBtLine();
        // The title bar line starts hidden; onScroll shows or hides it depending on the list's
        // scroll position.
        BtBottomLineHelper.initTitleBarBottomLineGone(titleBottomLine);
        mTitleBar.setTitle(title);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                goBack();
            }
        });

        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mEmpty = findViewById(R.id.empty);
        // The empty view takes every touch, so nothing behind it reacts while it is visible.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);

        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        // Cached server messages and local messages are combined and sorted newest first before
        // any rows are built.
        List<UserMsg> list = mergeMsgLists(msgMgr.getUserMsgList(subscriptionId, type), msgMgr.getLocalMsgList(subscriptionId, type));
        // When cached messages exist they are drawn at once in state 0; otherwise the activity
        // enters state 1 and asks for the first page.
        if(list != null && !list.isEmpty()) {
            setState(0, false, false, false);
            replaceMsgs(list);
        }else {
            setState(1, false, false, false);
            msgMgr.requestMsgList(subscriptionId, type, 0, true, false);
        }

        // Whatever the cache held, the unread count and a fresh first page (start id 0) are always
        // requested, and that reply goes through appendMsgs.
        msgMgr.getUnReadCount(type, subscriptionId);
        msgMgr.requestMsgList(subscriptionId, type, 0, true, false);

        long time = msgMgr.getLastMenuRefreshTime(type, subscriptionId);
        // The menu group is refetched only when the last refresh is more than 30 * 60 * 1000 =
        // 1,800,000 ms old, that is 30 minutes.
        if (System.currentTimeMillis() - time > 30 * 60 * 1000){
            msgMgr.requestMsgGroupById(type, subscriptionId);
        }
        // Clearing this subscription's messages is broadcast 100 ms later through the
        // application's main handler.
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanSubscriptionMsg();
            }
        }, 100);
    }
    /**
     * 把两个列表合并
     */
    private List<UserMsg>mergeMsgLists(List<UserMsg> serverMsgList, List<UserMsg> localMsgList){
        // There are three outcomes. If both lists have items, a new list holds them all. If only
        // the server list has items, that list itself is sorted in place and returned. Otherwise
        // the local list is returned as it came, possibly null or empty. Duplicates are never
        // removed.
        List<UserMsg>list =null;
        if(serverMsgList !=null &&!serverMsgList.isEmpty()){
            if(localMsgList != null && !localMsgList.isEmpty()){
                list =new ArrayList<UserMsg>();
                list.addAll(serverMsgList);
                list.addAll(localMsgList);
                sortByCreateDate(list);
            }
            else{
                list =serverMsgList;
                sortByCreateDate(list);
            }
        }
        else{
            list =localMsgList;
            sortByCreateDate(list);
        }
        return list;
    }
    /**
     *在列表中按照时间排序
     */
    private void sortByCreateDate(List<UserMsg> list){
        if(list == null || list.isEmpty()){
            return;
        }
        // Sorts in descending time order, and a missing date counts as 0, so it sorts last. For
        // example, dates 3000, null and 1000 end up as 3000, 1000, null. Collections.sort is
        // stable, so equal times keep their input order.
        Collections.sort(list, new Comparator<UserMsg>() {
            @Override
            public int compare(UserMsg lhs, UserMsg rhs) {
                long v1 = 0;
                long v2 = 0;
                if(lhs.getCreateDate() == null){
                    v1 = 0;
                }
                else{
                    v1 = lhs.getCreateDate().getTime();
                }
                if(rhs.getCreateDate() == null){
                    v2 = 0;
                }
                else{
                    v2 = rhs.getCreateDate().getTime();
                }
                if(v1 > v2){
                    return - 1;
                }
                else if(v1 < v2){
                    return 1;
                }
                return 0;
            }
        });
    }

    private void updateListAdapter() {
        // The adapter is made and attached the first time it is needed; after that, only a change
        // notification is sent.
        if (adapter == null) {
            adapter = new ItemAdapter();
            mListView.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
    }
    @Override
    public void onJump(final String url){
        // Jump requests coming through OnQbbUrlJumpListener take the same route as a tapped card.
        openUrl(url);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        return super.dispatchTouchEvent(ev);
    }

    private void cleanSubscriptionMsg() {
        // Tells the broadcast manager to clear the messages for this subscription id and type.
        BTEngine.singleton().getBroadcastMgr().sendCleanSubscriptionMsg(subscriptionId, type);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gridView != null) {
            gridView.setAdapter(null);
            gridView = null;
        }
        // The singleton movement method would otherwise keep the inner-class listener, and through
        // it this activity, after destruction.
        if (linkListener != null){
            BTMovementMethod.getInstance().removeOnBTMovementListener(linkListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            backKeyDown = true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A back key-up is consumed, and closes the activity, only when the matching key-down was
        // seen here; the flag is cleared first so that one press closes it only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            backKeyDown = false;
            goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void handleItemClick(int position) {
        if (mListView == null || adapter == null)
            return;
        int dataIdx = position - mListView.getHeaderViewsCount();
        // Indexes outside the adapter's range are ignored, so header rows or stale positions never
        // reach getItem.
        if (dataIdx < 0 || dataIdx >= adapter.getCount()) {
            return;
        }
        BaseItem baseItem = (BaseItem) adapter.getItem(dataIdx);
        if(baseItem == null){
            return ;
        }else {
            // Only the card rows (types 7 and 8) react to a tap. Each such tap opens the card's
            // url and logs a click event with the card's title, content, detail, url and item
            // type.
            if (baseItem.itemType == 7 || baseItem.itemType == 8) {
                ScriptionItem item = (ScriptionItem) baseItem;
                openUrl(item.url);
                LogEngine.singleton().logEventClickNoticeDetail("Click_Notice_Detail", item.title, item.content, item.detail,
                        item.url, String.valueOf(baseItem.itemType));
            }
        }
    }

    /**
     * This method only opens the URL. A BTUrl it can parse is loaded in the app,
     * any other URL opens in the Help web view, and an empty URL does nothing.
     */
    private void openUrl(final String url) {
        if(!TextUtils.isEmpty(url)){
            BTUrl btUrl = BTUrl.parser(url);
            if (btUrl != null) {
                loadBTUrl(btUrl, null, 0, getPageName());
            }else{
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_title_type", 0);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // File loading is restarted on resume unless the list is currently scrolling, as tracked
        // in the inherited mIsScroll flag.
        if (!mIsScroll)
            startFileLoad();
        if (mListView != null) {
            autoScroll = true;
        }
    }
    @Override
    public void onRegisterMessageReceiver() {
        // The broadcast carries replies for every subscription, so the id and type checks below
        // make sure only this list's data is processed.
        registerMessageReceiver("/msg/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long id = bundle.getLong("id", 0);
                int type = bundle.getInt("type", 0);
                if (subscriptionId != id || SubScriptionListActivity.this.type != type)
                    return;
                int rid = bundle.getInt("requestId", 0);
                // from_red_count becomes appendMsgs' beDeleted flag, which limits auto-scrolling
                // to when the user is already near the bottom.
                boolean beDeleted = bundle.getBoolean("from_red_count", false);
                boolean isNextLevel = false;
                boolean more = false;
                // A reply counts as an older page only when a request is outstanding and the ids
                // match; every other reply is treated as new messages.
                if (pendingRequestId != 0 && pendingRequestId == rid) {
                    isNextLevel = true;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    BTEngine.singleton().getMsgMgr().updateMsgUnreadNum(type, id);
                    UserMsgListRes res = (UserMsgListRes)msg.obj;
                    List<UserMsg> msgs = null;
                    if (res != null) {
                        // Each successful reply that includes a startId moves the cursor, so the
                        // next onBTUpMore continues from there.
                        if (res.getStartId() != null)
                            startId = res.getStartId();
                        msgs = res.getMsgList();
                        if (isNextLevel && msgs != null) {

                            // For older pages, unsupported types are dropped before counting. If
                            // 20 or more remain, the loading row is kept: for example, 20 returned
                            // with 2 unsupported leaves 18, so more stays false.
                            msgs = filterSupportedMsgs(msgs);

                            if (msgs.size() >= 20)
                                more = true;
                        }
                    }
                    if(isNextLevel){
                        prependMsgs(msgs, more);
                    }else{
                        appendMsgs(msgs,beDeleted);
                        // After a fresh page has been shown, the unread count for this
                        // subscription is reset to 0.
                        BTEngine.singleton().getMsgMgr().setUnReadCount(SubScriptionListActivity.this.type, subscriptionId, 0);
                    }
                }else {
                    // On failure, an empty list shows the empty view in its error form. If an
                    // older-page request failed, prependMsgs(null, false) still removes the
                    // loading row and puts the top-of-history header in its place.
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }else {
                        if (isNextLevel) {
                            prependMsgs(null, false);
                        }
                    }
                }

                // Every matching reply, whether it succeeded or failed, clears the pending id and
                // returns to state 0, so onBTUpMore can fire again.
                pendingRequestId = 0;
                setState(0, false, false, false);
            }
        });
    }
    /**
     * 向列表尾部添加项
     * @param msgs  添加的项
     * @param beDeleted 为 true 时仅在接近底部时滚动到底部
     */
    private void appendMsgs(List<UserMsg> msgs, boolean beDeleted) {
        // Only messages whose mid is above the newest server row already shown are kept. If no
        // such row exists the threshold is -1, so every message passes, even one with a null mid,
        // which counts as 0.
        long mid = getLastMid();
        final List<UserMsg> appendMsgs = new ArrayList<UserMsg>();
        if (msgs != null && !msgs.isEmpty()) {
            for (int i = 0; i < msgs.size(); i++) {
                UserMsg userMsg = msgs.get(i);
                if (userMsg != null) {
                    long id = 0;
                    if (userMsg.getMid() != null)
                        id = userMsg.getMid();
                    if (id > mid)
                        appendMsgs.add(userMsg);
                }
            }
        }
        // With nothing on screen yet, the whole list is built by replaceMsgs instead of being
        // extended.
        if (mItems == null || mItems.isEmpty()) {
            replaceMsgs(appendMsgs);
        } else {
            Gson gson = GsonUtil.createGson();
            Date lastTime = getLastCreateDate();
            // Walks from the last element to the first; for a list sorted newest first, this
            // appends rows from oldest to newest.
            for (int i = appendMsgs.size() - 1; i >= 0; i--) {
                UserMsg userMsg = appendMsgs.get(i);
                if (userMsg == null) {
                    continue;
                }
                if (userMsg != null) {
                    if (TextUtils.isEmpty(userMsg.getData())) {
                        continue;
                    }
                    int msgType = -1;
                    if (userMsg.getMsgType() != null) {
                        msgType = userMsg.getMsgType();
                    }
                    long uid = 0;
                    if (userMsg.getMid() != null)
                        uid = userMsg.getMid();
                    int itemType = -1;
                    int style = -1;
                    if (userMsg.getStyle() != null) {
                        style = userMsg.getStyle();
                    }
                    itemType = mapStyleToItemType(style);
                    // This method builds rows inline without calling filterSupportedMsgs, so this
                    // check alone keeps out unknown styles and any message type other than
                    // EntSystem.
                    if (itemType >= 0 && isSupportedMsgType(msgType)) {
                        {
                            MsgData msgData = null;
                            try {
                                // When the JSON payload cannot be parsed, the exception is printed
                                // and the message is skipped, since msgData stays null.
                                msgData = gson.fromJson(userMsg.getData(), MsgData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (msgData != null) {
                                Date date = msgData.getCreateDate();
                                ScriptionItem item = new ScriptionItem(itemType, uid, msgData, msgType,
                                        userMsg.getLocal() == null ? 0 : userMsg.getLocal());
                                item.logTrackInfo = userMsg.getLogTrackInfo();
                                item.addAvatar(avatarUrl);
                                // A time row framed by spacers 11 and 13 goes in when the new
                                // message is more than 5 minutes from the previous one; otherwise
                                // a small 14 spacer does. For example, previous 10:00 and new
                                // 10:04 gives a 14 spacer, while 10:06 gives the time block.
                                if (isTimeGap(lastTime, date)) {
                                    mItems.add(new BaseItem(11));
                                    mItems.add(new TimeItem(1, date, this));
                                    mItems.add(new BaseItem(13));
                                }else {
                                    mItems.add(new BaseItem(14));
                                }
                                mItems.add(item);
                                if (date != null) {
                                    // A message without a date leaves lastTime as it was, so the
                                    // next message is compared with the last dated one.
                                    lastTime = date;
                                }
                            }
                        }
                    }
                }
            }
            updateListAdapter();
            if(beDeleted){
                // With beDeleted set, the list scrolls only when the last visible row is within 12
                // rows of the end. For example, with a count of 50, a last visible row of 40
                // scrolls (10 ≤ 12), but 30 does not (20).
                int last = mListView.getLastVisiblePosition();
                if(adapter.getCount()-last<=12){
                    scrollToBottom();
                }
            }
            else{
                scrollToBottom();
            }
        }
    }
    /**
     * 获取列表中最后一项的UserMsg mid
     */
    private long getLastMid() {
        // Scans backwards for the newest message row whose local value is not positive, so rows
        // with a positive local value never serve as the cursor. Returns -1 if there is no such
        // row.
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem == null)
                    continue;
                if (isScriptionItemType(baseItem.itemType)) {
                    ScriptionItem item = (ScriptionItem) baseItem;
                    if (item.local <= 0) {
                        return item.mid;
                    }
                }
            }
        }
        return -1;
    }
    /**
     * 获取列表中第一项的UserMsg mid
     */
    private long getFirstMid() {
        // Mirror of getLastMid: the first message row from the top whose local value is not
        // positive, or -1.
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem == null)
                    continue;
                if (isScriptionItemType(baseItem.itemType)) {
                    ScriptionItem item = (ScriptionItem) baseItem;
                    if (item.local <= 0) {
                        return item.mid;
                    }
                }
            }
        }
        return -1;
    }
    /**
     * 向列表顶部添加项
     * @param hasMore 是否有更多数据
     */
    private void prependMsgs(List<UserMsg> msgs, boolean hasMore) {
        // Keeps only messages older than the first server row shown. With no such row, firstMid is
        // -1 and nothing passes, since a null mid counts as 0.
        long firstMid = getFirstMid();
        final List<UserMsg> prependMsgs = new ArrayList<UserMsg>();
        if (msgs != null && !msgs.isEmpty()) {
            for (int i = 0; i < msgs.size(); i++) {
                UserMsg userMsg = msgs.get(i);
                if (userMsg != null) {
                    long id = 0;
                    if (userMsg.getMid() != null)
                        id = userMsg.getMid();
                    if (id < firstMid)
                        prependMsgs.add(userMsg);
                }
            }
        }
        // Removes the first loading row (type 0) found, so the list never holds two after a new
        // one is inserted at the top below.
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        }
        else if (mItems.size() > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        // Date of the current first message row, used to decide whether a time row must separate
        // the new block from the existing one.
        Date firstTime = getFirstCreateDate();
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (!prependMsgs.isEmpty()) {
            Gson gson = GsonUtil.createGson();
            Date lastTime = null;
            for (int i = prependMsgs.size() - 1; i >= 0; i--) {
                UserMsg userMsg = prependMsgs.get(i);
                if (userMsg == null) {
                    continue;
                }
                if (TextUtils.isEmpty(userMsg.getData())) {
                    continue;
                }
                int msgType = -1;
                if (userMsg.getMsgType() != null) {
                    msgType = userMsg.getMsgType();
                }
                long uid = 0;
                if (userMsg.getMid() != null)
                    uid = userMsg.getMid();
                int style = -1;
                if (userMsg.getStyle() != null) {
                    style = userMsg.getStyle();
                }
                int itemType = mapStyleToItemType(style);

                if (itemType < 0 || !isSupportedMsgType(msgType)) {
                    continue;
                }
                {
                    MsgData msgData = null;
                    try {
                        msgData = gson.fromJson(userMsg.getData(), MsgData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (msgData != null) {
                        Date date = msgData.getCreateDate();
                        ScriptionItem item = new ScriptionItem(itemType, uid, msgData, msgType,
                                userMsg.getLocal() == null ? 0 : userMsg.getLocal());
                        item.logTrackInfo = userMsg.getLogTrackInfo();
                        item.addAvatar(avatarUrl);
                        // The first element visited is the oldest of the block, and lastTime is
                        // still null there. With no further pages it gets the top spacer 10 and
                        // always a time row; with more pages it gets no header, because the
                        // loading row will precede it.
                        if(i== prependMsgs.size() -1){
                            if(!hasMore){
                                items.add(new BaseItem(10));
                                if(lastTime == null || isTimeGap(lastTime, date)){
                                    items.add(new TimeItem(1, date, this));
                                    items.add(new BaseItem(13));
                                }
                            }

                        }
                        else{
                            if(lastTime == null || isTimeGap(lastTime, date)){
                                items.add(new BaseItem(11));
                                items.add(new TimeItem(1, date, this));
                                items.add(new BaseItem(13));
                            }else {
                                items.add(new BaseItem(14));
                            }

                        }
                        items.add(item);
                        if (date != null) {
                            lastTime = date;
                        }
                        // After the block's newest message, a time row for the existing first
                        // message is added when the two are more than 5 minutes apart. If that
                        // message was skipped, no bridging row is added.
                        if (i == 0) {
                            if(isTimeGap(lastTime, firstTime)){
                                items.add(new TimeItem(1, firstTime, this));
                                items.add(new BaseItem(13));
                            }
                        }
                    }
                }
            }
            // The loading row goes at index 0, above the oldest message, so scrolling to the top
            // asks for the next page.
            if (hasMore) {
                items.add(0, new BaseItem(0));
            }
        }
        // When nothing could be prepended, a top spacer, a time row for the current first date and
        // a spacer are inserted to mark the start of the history.
        if (items.isEmpty()) {
            items.add(new BaseItem(10));
            items.add(new TimeItem(1, firstTime, this));
            items.add(new BaseItem(13));
        }
        mItems.addAll(0, items);
        stopFileLoad();

        if(adapter == null){
            adapter = new ItemAdapter();
            mListView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }

        // Selecting index items.size() keeps the row that used to be first at the top of the
        // screen. For example, after 7 rows are inserted, position 7 is selected, which is the old
        // row 0.
        scrollToPosition(items.size());
    }

    /**
     * Returns null for null input; otherwise a new list without null messages, messages with no
     * type and types other than EntSystem. The input list is not changed.
     */
    private List<UserMsg> filterSupportedMsgs(List<UserMsg> msgs) {
        if (msgs == null) {
            return null;
        }
        List<UserMsg> supportedMsgs = new ArrayList<UserMsg>();
        for (UserMsg msg : msgs) {
            if (msg == null || msg.getMsgType() == null || !isSupportedMsgType(msg.getMsgType())) {
                continue;
            }
            supportedMsgs.add(msg);
        }
        return supportedMsgs;
    }

    private void replaceMsgs(List<UserMsg> msgs) {
        // hasMore is decided after filtering, so the loading row appears only when at least 20
        // supported messages came in.
        boolean hasMore=  false;
        ArrayList<BaseItem> items = new ArrayList<BaseItem>();
        msgs = filterSupportedMsgs(msgs);
        if (msgs != null) {
            if(msgs.size() >= 20)
                hasMore = true;
            Gson gson = GsonUtil.createGson();
            Date lastTime = null;
            for (int i = msgs.size() - 1; i >= 0; i--) {
                UserMsg userMsg = msgs.get(i);
                if (userMsg == null) {
                    continue;
                }
                if (TextUtils.isEmpty(userMsg.getData())) {
                    continue;
                }
                int msgType = -1;
                if (userMsg.getMsgType() != null) {
                    msgType = userMsg.getMsgType();
                }
                long uid = 0;
                if (userMsg.getMid() != null)
                    uid = userMsg.getMid();
                // startId takes the mid of the list's last element, which is the oldest for a
                // newest-first list. This happens before the style check, so it is set even if
                // that message gets no row. An empty list leaves startId unchanged.
                if (i == msgs.size() - 1)
                    startId = uid;
                int style = -1;
                if (userMsg.getStyle() != null) {
                    style = userMsg.getStyle();
                }
                int itemType = mapStyleToItemType(style);
                if (itemType < 0 || !isSupportedMsgType(msgType)) {
                    continue;
                }
                {
                    MsgData msgData = null;
                    try {
                        msgData = gson.fromJson(userMsg.getData(), MsgData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (msgData != null) {
                        Date date = msgData.getCreateDate();
                        ScriptionItem item = null;
                        // An existing row with the same item type and mid is reused and updated
                        // with the new data. It is removed from the old list so it cannot match
                        // twice; the old list is replaced as a whole afterwards anyway.
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem oldItem = mItems.get(j);
                                if (oldItem == null) {
                                    continue;
                                }
                                if (oldItem.itemType != itemType) {
                                    continue;
                                }
                                ScriptionItem scriptionItem = (ScriptionItem) oldItem;
                                if (scriptionItem.mid == uid) {
                                    item = scriptionItem;
                                    item.update(msgData);
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                        if (item == null) {
                            item = new ScriptionItem(itemType, uid, msgData, msgType,
                                    userMsg.getLocal() == null ? 0 : userMsg.getLocal());
                            // Only newly created rows get the avatar here; reused rows keep the
                            // one they already had.
                            item.addAvatar(avatarUrl);
                        }
                        item.logTrackInfo = userMsg.getLogTrackInfo();
                        // The oldest message gets the same top header rules as in prependMsgs: a
                        // top spacer and a time row when no more pages exist, and nothing when the
                        // loading row will sit above it.
                        if (i == msgs.size() - 1){
                            if(!hasMore){
                                items.add(new BaseItem(10));
                                if(lastTime == null || isTimeGap(lastTime, date)){
                                    items.add(new TimeItem(1, date, this));
                                    items.add(new BaseItem(13));
                                }
                            }
                        }else {

                            // lastTime is null until a message has been placed, so the first row
                            // handled here always gets a time block.
                            if(isTimeGap(lastTime, date)){
                                items.add(new BaseItem(11));
                                items.add(new TimeItem(1, date, this));
                                items.add(new BaseItem(13));
                            }else {
                                items.add(new BaseItem(14));
                            }

                        }
                            items.add(item);
                        if (date != null) {
                            lastTime = date;
                        }
                        // A trailing 13 spacer follows the newest message, leaving a gap at the
                        // bottom of the list.
                        if (i == 0) {
                            items.add(new BaseItem(13));
                        }
                    }
                }
            }
            if (hasMore) {
                items.add(0, new BaseItem(0));
            }
        }
        // mItems is replaced as a whole. Rows from the old list that were not reused are dropped.
        mItems = items;
        stopFileLoad();
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }

        if(adapter == null){
            adapter = new ItemAdapter();
            mListView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }

        // After a full rebuild, the view jumps to the newest message at the bottom.
        scrollToBottom();
    }
    /**
     * Unlike getFirstMid, this does not skip rows with a positive local value; it returns the date
     * of the very first message row, or null.
     */
    private Date getFirstCreateDate() {
        if (mItems != null) {
            BaseItem baseItem;
            for (int i = 0; i < mItems.size(); i++) {
                baseItem = mItems.get(i);
                if (baseItem == null)
                    continue;
                if (isScriptionItemType(baseItem.itemType)) {
                    ScriptionItem item = (ScriptionItem) baseItem;
                    return item.createDate;
                }
            }
        }
        return null;
    }
    /**
     * Date of the last message row, or null; appendMsgs compares incoming messages against it for
     * time rows.
     */
    private Date getLastCreateDate() {
        if (mItems != null) {
            BaseItem baseItem;
            for (int i = mItems.size() -1; i >= 0; i--) {
                baseItem = mItems.get(i);
                if (baseItem == null)
                    continue;
                if (isScriptionItemType(baseItem.itemType)) {
                    ScriptionItem item = (ScriptionItem) baseItem;
                    return item.createDate;
                }
            }
        }
        return null;
    }
    private void scrollToBottom() {
        if (adapter == null)
            return;
        // When the adapter is empty this asks for position -1, which scrollToPosition ignores.
        scrollToPosition(adapter.getCount() - 1);
    }

    private void scrollToPosition(int position) {
        if (adapter == null || mListView == null)
            return;
        // Positions outside 0 to count - 1 are ignored, so callers need no bounds checks of their
        // own.
        if (position >= 0 && position < adapter.getCount()) {
            mListView.setSelection(position);
        }
    }
    /**
     * Null lastTime counts as a gap and null curTime as no gap. Otherwise the times must differ by
     * more than 5 * 60 * 1000 = 300,000 ms in either direction, so exactly 5 minutes is not a gap.
     */
    private boolean isTimeGap(Date lastTime, Date curTime) {
        if (lastTime == null)
            return true;
        if (curTime == null)
            return false;
        long t1 = lastTime.getTime();
        long t2 = curTime.getTime();
        if (Math.abs(t2 - t1) > 5 * 60 * 1000)
            return true;
        return false;
    }

    @Override
    public String getBTCacheDirName() {
        // Files for this screen are cached in the user-message files directory.
        return FileConfig.USER_MSG_FILES_DIR;
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }
    @Override
    public void onBTUpMore() {
        // An older page is requested only when there is a cursor, no request is outstanding and
        // the state is 0. State 3 is set while it loads, and the returned request id is stored to
        // mark the reply as an older page.
        if (startId > 0 && pendingRequestId == 0 && mState == 0) {
            setState(3, false, false, false);
            pendingRequestId = BTEngine.singleton().getMsgMgr().requestMsgList(subscriptionId, type, startId, false, false);
        }
    }

    @Override
    public void onBTMore() {

    }

    @Override
    public boolean isUpLoadMore() {
        return true;
    }

    @Override
    public void setIsGetMore(boolean isGetMore) {

    }
    @Override
    public void putCustomExtras(Intent intent) {
        // Adds from_im = true to every intent passed through this hook.
        intent.putExtra("from_im", true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The base class handles the scroll first; then the title bar's bottom line is shown or
        // hidden to match the list's position.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        BtBottomLineHelper.displayTitleBarBottomLine(view, titleBottomLine);
    }

    /**
     * Serves both as the view holder of text rows and as the image-loader target for their avatar.
     * Placeholder and error results both fall back to the default avatar drawable.
     */
    static class AvatarTarget implements ITarget {

        public ImageView headImage;
        public MonitorTextView contentView;
        public MonitorTextView nameView;

        private AvatarTarget() {
        }

        @Override
        public void loadResult(Object result, int loadedFrom) {
            Bitmap bitmap = (Bitmap) result;
            showBitmap(bitmap, loadedFrom);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int from) {
            showBitmap(null, from);
        }

        @Override
        public void loadError(Drawable errorDrawable, int from) {
            showBitmap(null, from);
        }

        public void showBitmap(Bitmap bitmap, int loadFrom) {
            if (headImage != null) {
                if (bitmap == null)  {
                    headImage.setImageResource(R.drawable.ic_relative_default_f);
                } else {
                    headImage.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Only the EntSystem message type is shown; every other type is filtered out or skipped.
     */
    private boolean isSupportedMsgType(int msgType) {
        return msgType == IMsg.MsgType.EntSystem;
    }

    // 101 -> text item (2), 201 -> b1 item (7), 202 -> b2 item (8)
    private int mapStyleToItemType(int style) {
        // Any other style returns -1, and every caller skips a message whose style maps to a
        // negative value.
        switch (style) {
            case IMsg.MsgStyle.A1:
                return 2;
            case IMsg.MsgStyle.B1:
                return 7;
            case IMsg.MsgStyle.B2:
                return 8;
            default:
                return -1;
        }
    }

    /**
     * The three item types that are ScriptionItem message rows. All other types are loading, time
     * or spacer rows, which must never be cast to ScriptionItem.
     */
    private boolean isScriptionItemType(int itemType) {
        return itemType == 7
                || itemType == 8
                || itemType == 2;
    }

    /**
     * Row types seen here are 0 for loading, 1 for time, 2 for text, 7 and 8 for cards, and 10 to
     * 14 for transparent spacers of different heights.
     */
    class ItemAdapter extends BaseAdapter {
        private ItemAdapter() {
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }
        @Override
        public int getItemViewType(int position) {
            BaseItem baseViewItem = (BaseItem)getItem(position);
            // The item type itself is the view type, so every itemType must stay below
            // getViewTypeCount for ListView to recycle views.
            return baseViewItem.itemType;
        }
        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the adapter gives no meaningful item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            View view = convertView;
            // ListView passes back only views of the same view type, so a recycled convertView
            // already holds the tag set up for this itemType.
            if(view == null){
                if (item.itemType == 0) {
                    view = LayoutInflater.from(SubScriptionListActivity.this).inflate(R.layout.usermag_loading, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                }else if( item.itemType == 1){
                    view = LayoutInflater.from(SubScriptionListActivity.this).inflate(R.layout.scription_time_item_view, parent, false);
                    TimeViewHolder holder = new TimeViewHolder();
                    holder.tipView = (MonitorTextView)view.findViewById(R.id.tip_tv);
                    view.setTag(holder);
                }
                else if( item.itemType == 2){
                    view = LayoutInflater.from(SubScriptionListActivity.this).inflate(R.layout.scription_a1_item_view, parent, false);
                    AvatarTarget holder = new AvatarTarget();
                    holder.headImage  = (ImageView)view.findViewById(R.id.head_iv);
                    holder.contentView = (MonitorTextView)view.findViewById(R.id.content_tv);
                    holder.nameView = (MonitorTextView)view.findViewById(R.id.name_tv);
                    view.setTag(holder);
                }
                else if(item.itemType == 7){
                    view = LayoutInflater.from(SubScriptionListActivity.this).inflate(R.layout.scription_b1_item_view, parent, false);
                }
                else if(item.itemType == 8){
                    view = LayoutInflater.from(SubScriptionListActivity.this).inflate(R.layout.scription_b2_item_view, parent, false);
                }
                else if(item.itemType == 12){
                    // Spacer rows are transparent ImageViews whose only role is height, which
                    // comes from a dimension resource that differs per spacer type.
                    view = new ImageView(SubScriptionListActivity.this);
                    ((ImageView) view).setImageDrawable(new ColorDrawable(0));
                    ((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_20px_div)));
                }
                else if(item.itemType == 13){
                    view = new ImageView(SubScriptionListActivity.this);
                    ((ImageView) view).setImageDrawable(new ColorDrawable(0));
                    ((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_10px_div)));
                }
                else if(item.itemType == 14){
                    view = new ImageView(SubScriptionListActivity.this);
                    ((ImageView) view).setImageDrawable(new ColorDrawable(0));
                    ((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.list_divider_6px)));
                }
                else if(item.itemType == 10){
                    view = new ImageView(SubScriptionListActivity.this);
                    ((ImageView) view).setImageDrawable(new ColorDrawable(0));
                    ((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_30px_div)));
                }
                else if(item.itemType == 11){
                    view = new ImageView(SubScriptionListActivity.this);
                    ((ImageView) view).setImageDrawable(new ColorDrawable(0));
                    ((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.list_divider_26px)));
                }
            }
            if (item.itemType == 0) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                if(holder != null){
                    // The loading row always shows its progress spinner while it is on screen.
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
            else if( item.itemType == 1){
                TimeItem timeItem = (TimeItem) item;
                TimeViewHolder holder = (TimeViewHolder) view.getTag();
                if(holder != null){
                    holder.tipView.setText(timeItem.time);
                }
            }
            else if( item.itemType == 2){
                AvatarTarget holder = (AvatarTarget)view.getTag();
                if(holder != null){
                    ScriptionItem msgItem = (ScriptionItem) item;
                    if (!TextUtils.isEmpty(msgItem.content)){
                        // Content holding both "<a" and "</a>" is parsed as HTML so its anchors
                        // become links. Other content is linkified for emails, web URLs (skipping
                        // any match that contains Chinese characters) and IP addresses, and the
                        // spans are then replaced with clickable ones.
                        if (msgItem.content.contains("<a") && msgItem.content.contains("</a>")){
                            holder.contentView.setBTText(Html.fromHtml(msgItem.content));
                            MsgUtils.replaceWithBTURLSpan(holder.contentView);
                        }else {
                            holder.contentView.setBTText(msgItem.content);
                            holder.contentView.setHighlightColor(Color.TRANSPARENT);
                            Linkify.addLinks(holder.contentView, RegexUtils.EMAIL_ADDRESS, null, null, null);
                            Linkify.addLinks(holder.contentView, RegexUtils.WEB_URL, null, new Linkify.MatchFilter() {
                                @Override
                                public boolean acceptMatch(CharSequence cs, int start, int end) {
                                    return !RegexUtils.isContainChinese(cs.subSequence(start, end).toString());
                                }
                            }, null);
                            Linkify.addLinks(holder.contentView, RegexUtils.IP_ADDRESS, null, null, null);
                            MsgUtils.replaceWithBTClickableSpan(holder.contentView);
                        }
                        BTMovementMethod btMovementMethod = BTMovementMethod.getInstance();
                        // Each bind swaps the single registered listener for one tied to this
                        // row's item, so this activity adds at most one listener to the shared
                        // movement method.
                        if (linkListener != null){
                            btMovementMethod.removeOnBTMovementListener(linkListener);
                        }
                        linkListener = new LinkClickListener(msgItem);
                        btMovementMethod.addOnBTMovementListener(linkListener);
                        holder.contentView.setMovementMethod(btMovementMethod);
                    }else {
                        holder.contentView.setBTText("");
                    }
                    if(msgItem.avatarItem!= null){
                        // The avatar's display size is taken from dimension resources before
                        // loading, so the loader knows the target size.
                        msgItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                        msgItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
                    }
                    // The default avatar is set first, so a recycled row does not show the
                    // previous message's avatar while the new one loads.
                    holder.headImage.setImageResource(R.drawable.ic_relative_default_f);
                    BTImageLoader.loadImage(SubScriptionListActivity.this, msgItem.avatarItem, holder);
                }
            }
            else if(item.itemType == 7){
                // B1 cards are expected to have a ScriptionB1ItemView as their layout root. The
                // thumbnail is cleared and then loaded from the first file item, or with a null
                // item when there is none.
                if(view instanceof ScriptionB1ItemView){
                    ScriptionItem msgItem = (ScriptionItem) item;
                    ((ScriptionB1ItemView)view).setInfo(msgItem);
                    FileItem fileItem = null;
                    if(msgItem.fileItemList !=null && !msgItem.fileItemList.isEmpty()){
                        fileItem = msgItem.fileItemList.get(0);
                    }
                    ((ScriptionB1ItemView) view).setThumb(null);
                    BTImageLoader.loadImage(SubScriptionListActivity.this, fileItem, ((ScriptionB1ItemView) view).getThumb());
                }
            }
            else if(item.itemType == 8){
                // Same handling as B1 cards, using the B2 view class and layout.
                if(view instanceof ScriptionB2ItemView){
                    ScriptionItem msgItem = (ScriptionItem) item;
                    ((ScriptionB2ItemView)view).setInfo(msgItem);
                    FileItem fileItem = null;
                    if(msgItem.fileItemList !=null && !msgItem.fileItemList.isEmpty()){
                        fileItem = msgItem.fileItemList.get(0);
                    }
                    ((ScriptionB2ItemView) view).setThumb(null);
                    BTImageLoader.loadImage(SubScriptionListActivity.this, fileItem, ((ScriptionB2ItemView)view).getThumb());
                }
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Must be larger than the highest itemType in use (14), since ListView requires every
            // view type to be below this count.
            return 19;
        }
    }
    /**
     * View holder for time rows, whose single text view shows the TimeItem's time.
     */
    static class TimeViewHolder {
        MonitorTextView tipView;

        private TimeViewHolder() {
        }
    }
    /**
     * A link that produced a btLink is opened in the app when BTUrl can parse it and in the Help
     * web view otherwise, and only text rows (type 2) log the click. A tap without a btLink is
     * handed to MsgUtils.operLink with the original text and link type.
     */
    class LinkClickListener implements BTMovementMethod.OnBTMovementListener{
        private ScriptionItem scriptionItem;
        public LinkClickListener(ScriptionItem item) {
            this.scriptionItem = item;
        }
        @Override
        public void onLinkClicked(String originalText, BTMovementMethod.LinkType linkType, String btLink) {
            if (!TextUtils.isEmpty(btLink)) {
                BTUrl btUrl = BTUrl.parser(btLink);
                if (btUrl != null) {
                    loadBTUrl(btUrl, null, 0, getPageName());
                }else{
                    Intent intent = new Intent(SubScriptionListActivity.this, Help.class);
                    intent.putExtra("webview_url", btLink);
                    intent.putExtra("webview_title_type", 0);
                    startActivity(intent);
                }
                if(scriptionItem != null && scriptionItem.itemType == 2){
                    LogEngine.singleton().logEventClickNoticeDetail("Click_Notice_Detail", scriptionItem.title, scriptionItem.content, scriptionItem.detail,
                            btLink, String.valueOf(scriptionItem.itemType));
                }
            }else {
                MsgUtils.operLink(SubScriptionListActivity.this, originalText, linkType);
            }
        }
    }
}
