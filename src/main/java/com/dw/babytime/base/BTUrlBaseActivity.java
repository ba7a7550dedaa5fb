/*
 * Base activity that adds web page and app-link handling to the list base. A Handler forwards each
 * message to onHandleMsg, where a self-repeating MSG_PROGRESS message moves the page progress bar
 * toward 110 and MSG_DIMISS_DLG hides the wait dialog and passes a share map to share. Links go
 * through onQbb6Click: text that BTUrl.parser accepts is routed through the BTUrlHelper created in
 * onCreate, and any other text opens the Help page with the link. A per-URL title cache and a
 * title-bar font tool controlled by initFontSize are also kept. onDestroy drops pending messages
 * and nulls the handler, which is why every send checks it for null.
 */
package com.dw.babytime.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.dw.babytime.R;
import com.dw.babytime.bturl.BTUrl;
import com.dw.babytime.bturl.BTUrlHelper;
import com.dw.babytime.bturl.OnBTUrlListener;
import com.dw.babytime.common.BTWebFileChooser;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.BabyMgr;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.babytime.webview.Help;
import com.dw.babytime.webview.WebViewEx;
import com.dw.babytime.webview.WebViewProgressBar;
import com.dw.btime.dto.ad.AdOverlayRectUrl;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.IBaby;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BTUrlBaseActivity extends BTListBaseActivity implements BTUrlHelper.OnHelperUrlResultListener {
    /**
     * Message codes for mHandler. The values are all distinct, and only MSG_PROGRESS and
     * MSG_DIMISS_DLG are handled by onHandleMsg here.
     */
    protected static final int MSG_DIMISS_AD = 1;
    protected static final int MSG_DIMISS_DLG = 2;
    protected static final int MSG_RECEIVE_SHARE_BROADCAST = 3;
    protected static final int MSG_RECEIVE_SHARE_BROADCAST_SINA = 4;
    protected static final int MSG_PROGRESS = 5;
    protected static final int MSG_SDK_PAY_ALI = 6;
    protected static final int MSG_DELAYED_SIGNAL = 7;
    protected static final int MSG_TIME_UPDATE = 8;
    public static final int MSG_MAIN_RADIO_SHOW = 9;
    protected static final int MSG_QBBURL_SDK_PAY_ALI = 18;
    protected static final int MSG_SDK_PAY_WECHAT = 19;
    protected static final int MSG_QBBURL_SDK_PAY_WECHAT = 20;
    protected static final int MSG_HIDE_HANDSET_TIPS = 24;
    protected static final int MSG_HELP_DELAYED = 16;

    protected static final int MSG_PREVIEW_GONE = 21;
    protected static final int MSG_PREVIEW_COUNT = 22; // update for preview count
    protected static final int MSG_UPDATE_AUDIO_COUNT = 23;
    protected static final int GET_PARENT_COUNT_DONE = 32;
    protected static final int GET_LEVEL = 33;
    protected static final int MSG_NEWS_COUNT = 25;

    protected static final int TYPE_WECHAT = 3;
    protected static final int TYPE_WECHAT_TIMELINE = 4;
    protected static final int TYPE_SINA = 5;
    protected static final int TYPE_COMMUNITY = 6;
    public static final String SHOW_AUDIO_STOP_DLG_ACTION = "show_audio_stop_dlg_action";

    protected static final int INVALID_TOKEN = 34;

    protected int mType = -1;
    protected FrameLayout mWebLayout;
    public WebViewEx mWebView;
    protected String mJSCallback;
    protected String mSelectJSCallback;
    protected WebViewProgressBar mWebViewProgressBar;
    protected boolean mAvaliableFontChange = false;

    private BTUrlHelper mBTUrlHelper;
    protected int requestId = 0;
    protected BTWebFileChooser mBTWebFileChooser;
    /**
     * Maps a page URL to its title. It is created on the first addWebTitles call and cleared and
     * nulled in onDestroy.
     */
    private HashMap<String, String> webTitles; //webView所用url对应的title
    protected List<AdOverlayRectUrl> mTouchRect;
    protected int mScrollShareDefaultWidth;
    protected int mShowDuration;

    public TitleBar mTitleBar;
    /**
     * Created at construction, so it is bound to the thread that builds the activity. Subclasses
     * handle messages by overriding onHandleMsg, not this method.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onHandleMsg(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is passed both as the context and as the listener that receives the
        // helper's results.
        mBTUrlHelper = new BTUrlHelper(this, this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Removes all pending messages, including a running MSG_PROGRESS loop, so none reach
            // onHandleMsg after destruction.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (webTitles != null) {
            webTitles.clear();
            webTitles = null;
        }
        if(mBTUrlHelper != null){
            mBTUrlHelper.unInitHelper();
        }
        if (mBTWebFileChooser != null) {
            mBTWebFileChooser.unInitBTWebFileChooser();
            mBTWebFileChooser = null;
        }
    }

    protected void fadeOut(boolean canFadeOut) {
        if (!canFadeOut) {
            return;
        }
        // The exit transition is set right after finish so that this closing uses the fade-out
        // animation.
        finish();
        overridePendingTransition(0, R.anim.ad_screen_fadeout);
    }

    /**
     * Starts the progress loop only while the bar is below 110; each tick re-posts itself through
     * onHandleMsg.
     */
    public void sendProgressMsgIfNeed() {
        if (mWebViewProgressBar != null && mWebViewProgressBar.getProgress() < 110) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_PROGRESS);
            }
        }
    }

    protected void onHandleMsg(Message msg) {
        if (msg.what == MSG_PROGRESS) {
            // Repeats every 20 ms, adding 1 per tick, until advanceWebViewProgress reports 110 was
            // reached.
            if (advanceWebViewProgress()) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 20);
                }
            }
        }else if (msg.what == MSG_DIMISS_DLG) {
            hideWaitDialog();
            Map<String, String> shareData = null;
            try {
                // The cast is unchecked for the map's generic types. If obj is not a Map, the
                // exception is caught and share receives null.
                shareData = (Map<String, String>) msg.obj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            share(shareData, false);
        }
    }

    protected void shareItem(int shareType) {
    }

    public void setWebViewProgress(int progress) {
        if (mWebViewProgressBar != null) {
            mWebViewProgressBar.setProgress(progress);
        }
    }

    /**
     * Visibility is changed only when it differs; both INVISIBLE and GONE count as hidden, and
     * hiding always sets GONE.
     */
    protected void setWebViewProgressVisible(boolean visible) {
        if (mWebViewProgressBar != null) {
            if (visible) {
                if (mWebViewProgressBar.getVisibility() == View.INVISIBLE || mWebViewProgressBar.getVisibility() == View.GONE) {
                    mWebViewProgressBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (mWebViewProgressBar.getVisibility() == View.VISIBLE) {
                    mWebViewProgressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns true after adding 1 while the bar is below 110, which keeps the loop going. At 110
     * or more it hides the bar and removes queued ticks. Example: from 100, ten ticks of 20 ms,
     * about 200 ms, reach 110. A null bar returns false, so the loop stops.
     */
    private boolean advanceWebViewProgress() {
        boolean result = false;
        if (mWebViewProgressBar != null) {
            if (mWebViewProgressBar.getProgress() < 110) {
                result = true;
                mWebViewProgressBar.increaseAuto(1);
            } else {
                setWebViewProgressVisible(false);
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_PROGRESS);
                }
            }
        }
        return result;
    }

    @Override
    public void onPayLoaded(String type, String sn, String appUrl) {

    }

    @Override
    public void onSelected(String callback) {
        // The JS callback name is kept so a later selection result can be sent back to the page.
        mSelectJSCallback = callback;
    }

    /**
     * 分享
     */
    @Override
    public void share(Map<String, String> shareData, boolean noDelay) {

    }

    @Override
    public void onRegisterMessageReceiver() {
    }

    public void onQbb6Click(String url, int requestCode) {
        // A null activity is passed on to the helper unchanged.
        onQbb6Click(null, url, requestCode);
    }

    public void onQbb6Click(Activity activity, String url, int requestCode) {
        // Null or empty text is ignored. Text that BTUrl.parser rejects is opened as a plain page
        // in Help with title type 0.
        if (!TextUtils.isEmpty(url)) {
            BTUrl btUrl = BTUrl.parser(url);
            if (btUrl != null) {
                loadBTUrl(btUrl, null, 0, getPageName(), activity, requestCode);
            } else {
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_title_type", 0);
                this.startActivity(intent);
            }
        }
    }


    public void onQbb6Click(String url) {
        if (!TextUtils.isEmpty(url)) {
            BTUrl btUrl = BTUrl.parser(url);
            if (btUrl != null) {
                // Uses this activity and Integer.MIN_VALUE as the request code, through the
                // overload chain below.
                loadBTUrl(btUrl, null, 0, getPageName());
            } else {
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_title_type", 0);
                this.startActivity(intent);
            }
        }
    }

    public boolean loadBTUrl(BTUrl url, OnBTUrlListener listener, int from, String pageName) {
        return loadBTUrl(url, listener, from, pageName, this, Integer.MIN_VALUE);
    }

    public boolean loadBTUrl(BTUrl url, OnBTUrlListener listener, int from, String pageName, Activity activity, int requestCode) {
        return loadBTUrl(url, listener, from, pageName, activity, requestCode, false);
    }

    public boolean loadBTUrl(BTUrl url, OnBTUrlListener listener, int from, String pageName, Activity activity, int requestCode, boolean noAnim) {
        // mBTUrlHelper is assigned in onCreate, so links can be loaded only after onCreate has
        // run.
        return mBTUrlHelper.loadBTUrl(activity, url, listener, from, pageName, requestCode, noAnim);
    }

    @Override
    public void closeWebview() {

    }

    public void addWebTitles(String url, String title) {
        // An empty URL or title is ignored. A repeated URL keeps only its latest title.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
            if (webTitles == null) {
                webTitles = new HashMap<>();
            }
            if (webTitles.containsKey(url)) {
                webTitles.remove(url);
            }
            webTitles.put(url, title);
        }
    }

    /**
     * Returns "" for an empty URL, before any title is stored or for an unknown URL. Otherwise it
     * returns the stored title, which addWebTitles never lets be empty.
     */
    public String getWebTitle(String url) {
        String title = "";
        if (TextUtils.isEmpty(url)) {
            return title;
        }

        if (null == webTitles || !webTitles.containsKey(url)) {
            return title;
        }
        return webTitles.get(url);
    }

    /**
     * Serializes the list as a JSON string array through the explicit list type; any exception is
     * printed and "" is returned.
     */
    protected String list2json(List<String> urls) {
        String json = "";
        try {
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            json = GsonUtil.createGson().toJson(urls, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Returns the last viewed baby's id when getBabyRight gives 1 for it. Otherwise it returns the
     * id of the first listed baby with a non-null id and RELATIVE_RIGHT_ALL, and 0 when none
     * qualifies. Example: last viewed fails the check, and the list holds A with another right and
     * then B with RELATIVE_RIGHT_ALL, so B's id is returned.
     */
    protected long getLastViewBaby() {
        BabyMgr mgr = BTEngine.singleton().getBabyMgr();
        long lastViewBID = BTEngine.singleton().getSpMgr().getCommonSp().getLastViewBaby();
        if (Utils.getBabyRight(mgr.getBaby(lastViewBID)) == 1)
            return lastViewBID;

        List<BabyData> babies = mgr.getBabyList();
        if (babies != null && !babies.isEmpty()) {
            for (int i = 0; i < babies.size(); i++) {
                BabyData babyData = babies.get(i);
                if (babyData != null && babyData.getBID() != null
                        && Utils.getBabyRight(babyData) == IBaby.RELATIVE_RIGHT_ALL) {
                    return babyData.getBID();
                }
            }

        }
        return 0;
    }

    protected boolean needFontChange() {
        // 设置是否需要字号调整 ，分享等按钮
        return false;
    }

    protected void setWebViewFontChanged(int fontSize) {
    }

    @Override
    public void initFontSize(Map<String, String> jsonStr) {
        if (jsonStr == null) {
            return;
        }
        String enable = null;

        try {
            enable = jsonStr.get("enable");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the exact strings "true" and "false" change the flag; a missing or different value
        // keeps the current one. The title bar is then always resynced by updateFontTool.
        if ("true".equals(enable)) {
            mAvaliableFontChange = true;
        } else if ("false".equals(enable)) {
            mAvaliableFontChange = false;
        }
        updateFontTool();
    }


    @Override
    public void initShare(Map<String, String> jsonStr) {

    }

    /**
     * Sets the title bar's right tool to -1 when font change is off and to 9 when it is on, and
     * installs the click listener only in the second case.
     */
    private void updateFontTool() {
        if (!mAvaliableFontChange) {
            if (mTitleBar != null) {
                mTitleBar.setRightTool(-1);
            }
        } else {
            if (mTitleBar != null) {
                mTitleBar.setRightTool(9);
                mTitleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                    @Override
                    public void onMore(View v) {
                        // The flag is read again at click time because initFontSize can change it
                        // after the listener is installed.
                        if (mAvaliableFontChange) {
                            showWebViewFontScaleBar();
                        } else {
                            showShareWebViewFontScaleBar();
                        }
                    }
                });
            }
        }
    }

    protected void showWebViewFontScaleBar(View v) {
    }

    protected void showWebViewFontScaleBar() {

    }

    protected void showShareWebViewFontScaleBar() {
    }

    /**
     * The zoom value is converted by zoomToSize, which returns 0 unless a subclass overrides it,
     * and the result is passed to setWebViewFontChanged.
     */
    protected void setWebViewZoomSize(int zoom) {
        int size = zoomToSize(zoom);
        setWebViewFontChanged(size);
    }


    protected int zoomToSize(int zoom) {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mBTWebFileChooser != null) {
            // Each result is also given to the file chooser, if one exists, so a page's file
            // selection gets the picked data.
            mBTWebFileChooser.OnResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getBTCacheDirName() {
        // List caches for these screens use the path from FileConfig.getSnsFilePath instead of the
        // base's null.
        return FileConfig.getSnsFilePath();
    }
}
