/*
 * Shows a web page in a WebViewEx inside an activity, setting the title bar from an integer action
 * read from the launching Intent. For action 1012 it first asks the server for web info, and the
 * reply handler calls loadPage; for every other action onCreate calls loadPage directly. The
 * goingBack, backPressed and needReload flags are shared by the key handlers, the WebView listener
 * and pull-to-refresh, so the order of those callbacks decides what each flag holds. Photos and
 * videos chosen through AddPhotoHelper go back to the page by calling the JavaScript function
 * named in mSelectJSCallback.
 */
package com.dw.babytime.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BTUrlBaseActivity;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.bturl.BTUrl;
import com.dw.babytime.common.AddPhotoHelper;
import com.dw.babytime.common.BTWebFileChooser;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.BtBottomLineHelper;
import com.dw.babytime.views.RefreshableView;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.commons.WebViewInfo;
import com.dw.btime.dto.commons.WebViewInfoRes;
import com.dw.btime.dto.integral.IntegralWebInfo;
import com.dw.btime.dto.integral.IntegralWebInfoRes;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

import java.util.ArrayList;
import java.util.List;

public class Help extends BTUrlBaseActivity implements AddPhotoHelper.OnHelperResultListener {
    public static final String UPDATE_ORDER = "UPDATE_ORDER";
    private String            url;
    private View              emptyView;
    private View              progressView;
    /**
     * Set in onDestroy; onPageStarted checks it and does nothing once the activity is torn down.
     */
    private boolean           destroyed             = false;
    /**
     * Stays -1 when the Intent is missing or has no "webview_action" extra; no title branch
     * matches -1, so the page title is used.
     */
    private int webViewAction = -1;
    /**
     * Defaults to 0 and is only passed to BTUrl.isSupportPullRefresh to decide whether
     * pull-to-refresh is enabled.
     */
    private int pullRefresh;
    /**
     * Payload for requestWebInfo, used only when the action is 1012.
     */
    private String webInfo;
    private AddPhotoHelper photoHelper;
    /**
     * Reported to WebViewEx through isResumed. It starts true, becomes false in onStop and true
     * again in onResume, so it is still true while the activity is only paused.
     */
    private boolean resumed = true;
    /**
     * Set by onKeyDown and consumed by onKeyUp, so a BACK key-up is handled only when its key-down
     * also reached this activity.
     */
    private boolean backPressed = false;
    /**
     * Set right after goBack and cleared by the next shouldOverrideUrlLoading, onPageStarted or
     * onPageFinished. While it is set, the openbrowser check is skipped and actions 1004 and 1012
     * restore the cached title.
     */
    private boolean goingBack = false;
    /**
     * Gates onDoRefresh. It becomes true when a load reaches 100%, finishes, or fails while
     * offline, and onDoRefresh clears it before reloading, so a second pull during that reload
     * does nothing.
     */
    private boolean needReload = false;
    private long pageStartTime;
    private ImageView titleBarLine;
    /**
     * Zero means no web-info request is pending. It is reset to 0 after the matching reply.
     */
    private int                         webInfoRequestId;
    /**
     * Container passed to showWebViewFontScaleBar.
     */
    private View parentView;

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void onCreate(Bundle savedInstanceState) {
        // The base class runs first, so its fields (mLogTrack, mTitleBar, mWebView and so on) are
        // available to fill in below.
        super.onCreate(savedInstanceState);
        photoHelper = new AddPhotoHelper();
        // The helper reports picks back through this activity's OnHelperResultListener methods
        // further down.
        photoHelper.initHelper(this, false, this);
        destroyed = false;
        // With no Intent, url stays null and every extra keeps its default.
        Intent intent = getIntent();
        if (intent != null) {
            mLogTrack = intent.getStringExtra("logTrackInfo");
            url = intent.getStringExtra("webview_url");
            webViewAction = intent.getIntExtra("webview_action", -1);
            pullRefresh = intent.getIntExtra("pull_refresh", 0);
            webInfo = intent.getStringExtra("web_info");
        }
        // Final copy captured by the anonymous listeners. Their 1004 checks use this copy; the
        // other action checks read the field.
        final int initialAction = webViewAction;
        setContentView(R.layout.help);
        mWebViewProgressBar = (WebViewProgressBar) findViewById(R.id.webview_progress);
        emptyView = findViewById(R.id.empty);
        // The empty view consumes every touch, so taps on it don't reach the views beneath.
        BTViewUtils.setOnTouchListenerReturnTrue(emptyView);
        progressView = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mUpdateBar.setRefreshEnabled(BTUrl.isSupportPullRefresh(pullRefresh));
        // The progress view starts hidden; only the 1012 branch shows it before the web-info reply
        // arrives.
        progressView.setVisibility(View.GONE);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBarLine = mTitleBar.getBtLine();
        // The line under the title bar starts hidden; the scroll listener below shows or hides it
        // as the page scrolls.
        BtBottomLineHelper.initTitleBarBottomLineGone(titleBarLine);
        // A fixed title is set only for the actions listed. Any other action leaves the title
        // empty, so onReceivedTitle fills it from the page.
        if (webViewAction == 1000) {
            mTitleBar.setTitle(R.string.str_settings_help);
        } else if (webViewAction == 1016) {
            mTitleBar.setTitle(R.string.str_settings_contact);
        } else if(webViewAction == 1001){
            //成长曲线帮助页
            mTitleBar.setTitle(R.string.growth_graph_help_web_title);
        } else if(webViewAction == 1005){
            //话题详情
            mTitleBar.setTitle(R.string.str_event_topic_detail);
        }else if(webViewAction == 1006){
            //话题发起人详情
            mTitleBar.setTitle(R.string.str_event_topic_sponsor);
        }else if(webViewAction == 1007){
            mTitleBar.setTitle(R.string.str_more_backup);
        } else if(webViewAction == 1011){
            // title is taken from the page
        } else if(webViewAction == 1013){
            // title is taken from the page
        } else if (webViewAction == 1012) {
            //处理bturl web 页面。
            setProgressVisible(true);
            // Action 1012 defers loading until the server answers. The id is kept so the
            // "/web/url/info/get" receiver can ignore replies to other requests, and
            // loadPage is skipped at the end of onCreate.
            webInfoRequestId = BTEngine.singleton().getCommonMgr().requestWebInfo(webInfo);
        }
        parentView = findViewById(R.id.parent);
        mWebView = (WebViewEx) findViewById(R.id.webview);
        // WebViewEx asks this callback for the resumed flag rather than tracking the lifecycle
        // itself.
        mWebView.setOnWebViewStateCallBack(new WebViewEx.OnWebViewStateCallBack() {
            @Override
            public boolean isResumed() {
                return resumed;
            }
        });
        mWebView.setOnScrollChangedListener(new WebViewEx.OnScrollChangedListener() {
            @Override
            public void OnScrollChanged(int x, int y, int oldx, int oldy) {
                BtBottomLineHelper.displayTitleBarBottomLine(x, y, oldx, oldy, titleBarLine);
            }
        });
        // Handles file-input requests from pages shown in this web view.
        mBTWebFileChooser = new BTWebFileChooser(this, mWebView);
        mWebView.setPageName(getPageName());
        mWebView.setBTWebViewListener(new WebViewEx.BTWebViewListener() {
            @Override
            public boolean shouldOverrideUrlLoading(WebViewEx view,
                                                    String url) {
                // Only action 1009 blocks these links. The match is a plain substring test on the
                // url.
                if(webViewAction == 1009
                        && (url.contains("//_?")
                        || url.contains("tel:"))
                ){
                    // swallow these links instead of loading them
                    return true;
                }
                // Any url containing "openbrowser=1" opens in the external browser, and returning
                // true stops the web view from loading it. The test is skipped during back
                // navigation so history entries still load here.
                if (!goingBack && url.contains("openbrowser=1")) {
                    Utils.openBrowser(Help.this, url);
                    return true;
                }
                if (goingBack && (initialAction == 1004 ||
                        webViewAction == 1012)) {
                    // after going back, restore the cached title of this page
                    mTitleBar.setTitle(getWebTitle(url));
                }
                // Returning false lets the web view load the url itself.
                goingBack = false;
                return false;
            }

            @Override
            public boolean shouldLoadingBTUrl(WebViewEx view,
                                              BTUrl btUrl) {
                // URLs that WebViewEx recognises as BTUrl are handled by the base class's
                // loadBTUrl, whose result is returned to the web view.
                return loadBTUrl(btUrl, null, 0, getPageName());
            }

            @Override
            public void onReceivedTitle(WebViewEx view,
                                        String title) {
                // For these actions the page title always replaces the bar title. It is also
                // cached by url through addWebTitles so getWebTitle can restore it after going
                // back.
                if (initialAction == 1004 ||
                        webViewAction == 1012 || webViewAction == 1017
                            || webViewAction == 1000) {
                    mTitleBar.setTitle(title);
                    addWebTitles(view.getUrl(), title);
                } else {
                    // For other actions a title from onCreate is kept and the page title is used
                    // only if the bar is still empty.
                    if (TextUtils.isEmpty(mTitleBar.getTitle())) {
                        mTitleBar.setTitle(title);
                    }
                }
            }

            @Override
            public void onProgressChanged(WebViewEx view, int newProgress) {
                setWebViewProgress(newProgress);
                // At 100% a delayed MSG_HELP_DELAYED is posted only when the page took 500 ms or less.
                // For example, a start 300 ms ago posts it; one 800 ms ago does not. In both cases
                // the progress view is hidden right away a few lines further down.
                if (newProgress == 100) {
                    long pageTime = System.currentTimeMillis() - pageStartTime;
                    if (pageTime > 500) {
                        setProgressVisible(false);
                    } else {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(MSG_HELP_DELAYED, 500);
                        }
                    }
                    // Allows the next pull-to-refresh to reload the page.
                    needReload = true;
                    setProgressVisible(false);
                    if (mUpdateBar != null) {
                        mUpdateBar.finishRefresh();
                    }
                }
            }

            @Override
            public void onPageStarted(WebViewEx view, String url, Bitmap icon) {
                // Web view callbacks can still arrive after onDestroy; this guard ignores them.
                if (destroyed) {
                    return;
                }
                // Start time used by onProgressChanged to measure how long the load took.
                pageStartTime = System.currentTimeMillis();
                if(!goingBack) {
                    // The same openbrowser test is also applied here, so such a url is opened in
                    // the external browser when its load starts.
                    if (url.contains("openbrowser=1")) {
                        Utils.openBrowser(Help.this, url);
                    } else {
                        // Online, the empty view is hidden. Offline, the progress view is hidden
                        // and the empty view shows its network state.
                        if (BTNetWorkUtils.networkIsAvailable(Help.this)) {
                            showEmptyView(false, false);
                        } else {
                            setProgressVisible(false);
                            showEmptyView(true, true);
                        }
                    }
                }
                // Same title restore as in shouldOverrideUrlLoading, so it happens whichever
                // callback sees the back navigation first.
                if (goingBack && (initialAction == 1004 ||
                        webViewAction == 1012)) {
                    // after going back, restore the cached title of this page
                    mTitleBar.setTitle(getWebTitle(url));
                }
                goingBack = false;
            }

            @Override
            public void onPageFinished(WebViewEx view, String url) {
                sendProgressMsgIfNeed();
                goingBack = false;
                // The left button reflects whether the page now has history; see updateLeftTool.
                updateLeftTool(view.canGoBack());
                needReload = true;
                setProgressVisible(false);
                if (mUpdateBar != null) {
                    mUpdateBar.finishRefresh();
                }
            }

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not saved here; the url is handed to another app through an
                // ACTION_VIEW intent.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors are handled only while offline. The page becomes refreshable and the
                // network empty view is shown; other errors leave the web view's own error
                // display.
                if(!BTNetWorkUtils.networkIsAvailable(Help.this)) {
                    needReload = true;
                    showEmptyView(true, true);
                    setProgressVisible(false);
                }
            }
        });
        // For 1012, loadPage runs from the web-info receiver after the response arrives,
        // whether or not it changed url.
        if (webViewAction != 1012) {
            loadPage();
        }
    }

    private void loadPage() {
        // The track id is added each time loadPage runs, and url is overwritten with the result.
        url = Utils.addTrackIdToURL(this, url);
        if (mWebView != null) {
            updateLeftTool(mWebView.canGoBack());
            // Double-tapping the title calls flingScroll with zero velocity, then scrollTo(0, 0),
            // returning the page to the top.
            mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
                @Override
                public void onDoubleClickTitle(View v) {
                    mWebView.flingScroll(0, 0);
                    mWebView.scrollTo(0, 0);
                }
            });
        }
        if (BTNetWorkUtils.networkIsAvailable(this)) {
            if (mWebView != null) {
                mWebView.loadUrl(url);
            }
            showEmptyView(false, false);
        } else {
            // Offline, no load is started. needReload is set so a later pull-to-refresh can retry
            // through onDoRefresh.
            needReload = true;
            setProgressVisible(false);
            showEmptyView(true, true);
        }
    }

    @Override
    public void showWebViewFontScaleBar() {
        showWebViewFontScaleBar(parentView);
    }

    @Override
    public void closeWebview() {
        closePage();
    }

    private void showEmptyView(boolean show, boolean network) {
        // show toggles the empty view, and network selects its network-error form.
        BTViewUtils.setEmptyViewVisible(emptyView, this, show, network, null);
    }

    /**
     * When the page has history, the left tool becomes type 5 with a "close" label; otherwise it
     * becomes type 1 with a back listener. Both close the activity, so only the hardware BACK key
     * steps back through web history.
     */
    private void updateLeftTool(boolean goBack) {
        if (goBack) {
            TextView tv = (TextView) mTitleBar.setLeftTool(5);
            if(tv != null) {
                tv.setText(R.string.str_close);
                tv.setTextColor(getResources().getColor(R.color.textcolor_323232));
            }
            mTitleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View v) {
                    closePage();
                }
            });
        } else {
            mTitleBar.setLeftTool(1);
            mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View v) {
                    closePage();
                }
            });
        }
    }

    private void setProgressVisible(boolean show) {
        if (progressView != null) {
            if (show) {
                // Both GONE and INVISIBLE count as hidden, so show always ends with the view
                // VISIBLE.
                if (progressView.getVisibility() == View.GONE ||
                        progressView.getVisibility() == View.INVISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                }
            } else {
                // Hiding the progress also resets the base class's mState to 0, even when the view
                // was already hidden.
                mState = 0;
                if (progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Without a matching key-down (backPressed false), the key-up returns false and is not
            // handled here.
            if(backPressed) {
                backPressed = false;
            } else {
                return false;
            }
            // With web history, BACK goes back one page and marks goingBack for the listener
            // callbacks; otherwise it finishes the activity.
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                goingBack = true;
            } else {
                closePage();
            }
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        // BACK key-down is only recorded; the super call still runs for every key.
        return super.onKeyDown(keyCode, event);
    }

    private void closePage() {
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        // This reply is not matched against a request id. On success, loadPage runs even when the
        // response has no url, using the current one; on failure, the empty view and the plain
        // back tool are shown.
        registerMessageReceiver("/qbean/url/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setProgressVisible(false);
                if (BaseActivity.isMessageOK(msg)) {
                    IntegralWebInfoRes res = (IntegralWebInfoRes) msg.obj;
                    if (res != null) {
                        IntegralWebInfo webInfo = res.getInfo();
                        if (webInfo != null) {
                            if (!TextUtils.isEmpty(webInfo.getUrl())) {
                                url = webInfo.getUrl();
                            }
                            if (!TextUtils.isEmpty(webInfo.getLogTrackInfo())) {
                                mLogTrack = webInfo.getLogTrackInfo();
                            }
                        }
                    }
                    loadPage();
                } else {
                    updateLeftTool(false);
                    showEmptyView(true, true);
                }
            }
        });
        registerMessageReceiver("/web/url/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies without "requestId" read as 0 and are ignored, as are replies meant for
                // other requests.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == webInfoRequestId) {
                    setProgressVisible(false);
                    if (BaseActivity.isMessageOK(msg)) {
                        WebViewInfoRes res = (WebViewInfoRes) msg.obj;
                        if (res != null) {
                            WebViewInfo webInfo = res.getWeb();
                            if (webInfo != null) {
                                if (!TextUtils.isEmpty(webInfo.getUrl())) {
                                    url = webInfo.getUrl();
                                }
                                if (!TextUtils.isEmpty(webInfo.getLogTrackInfo())) {
                                    mLogTrack = webInfo.getLogTrackInfo();
                                }
                            }
                            // Each non-empty entry is parsed and handed to loadBTUrl before the
                            // page itself is loaded; empty entries are skipped.
                            List<String> urlList = res.getUrlList();
                            if (urlList != null) {
                                for (String bturl : urlList) {
                                    if (TextUtils.isEmpty(bturl)) {
                                        continue;
                                    }
                                    BTUrl btUrl = BTUrl.parser(bturl);
                                    loadBTUrl(btUrl, null, 0, getPageName());
                                }
                            }
                        }
                        loadPage();
                    } else {
                        updateLeftTool(false);
                        showEmptyView(true, true);
                        // The error text is shown only when getErrorInfo returns something
                        // non-empty.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(Help.this, getErrorInfo(msg));
                        }
                    }
                    // Cleared after handling, so a later reply carrying the same id is ignored.
                    webInfoRequestId = 0;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The photo helper is released before the base teardown.
        if (photoHelper != null) {
            photoHelper.unInitHelper();
        }
        super.onDestroy();
        // Set after super.onDestroy, so onPageStarted ignores any later callbacks.
        destroyed = true;
        // Broadcasts "event_ui_change" whenever this screen is destroyed.
        sendBroadcast(new Intent("event_ui_change"));
        if (mWebView != null) {
            // The web view is destroyed last, after the flags and broadcast above.
            mWebView.onDestroy();
        }
    }

    @Override
    public void onCaptureVideo(String filePath, Uri fileUri, int width, int height, long size, int videoBps, int audioBps, int degree, int frameRate, int duration, int audioSampleRate, int audioChannelCount) {

    }

    @Override
    public void onSelectCloudPhotos(List<String> filePaths, ArrayList<String> pathList) {
        // Nothing is sent unless a page is waiting for a pick and at least one path came back.
        if (TextUtils.isEmpty(mSelectJSCallback)) {
            return;
        }
        if (filePaths == null || filePaths.isEmpty()) {
            return;
        }
        String json = list2json(filePaths);
        mWebView.callJSFunction(mSelectJSCallback, json);
        // Cleared after one use, so later picks aren't delivered to the same callback.
        mSelectJSCallback = null;
    }


    @Override
    public void onSelectPhoto(String filePath, long createTime, boolean fromCamera) {

    }

    @Override
    public void onEditVideo(String filePath, int width, int height, long duration, int videieSampleRate, String maxPhotoPath) {

    }

    @Override
    public void onEditPhoto(String filePath, String maxPhotoPath) {

    }

    @Override
    public void onSelectPhotoList(ArrayList<String> filePaths, long[] times, int[] widths, int[] heights, boolean isOrigin, int type) {

    }

    @Override
    public void onSelectVideoList(ArrayList<String> selectedVideos, long[] selectedDurations, int[] selectedWidths, int[] selectedHeights, long[] selectedSizes) {

    }


    @Override
    public void onSelectCloudVideo(String filePath) {
        if (TextUtils.isEmpty(mSelectJSCallback)) {
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // The single path is wrapped in a list so the page gets the same list2json form as the
        // photo case.
        ArrayList<String> filePaths = new ArrayList<>();
        filePaths.add(filePath);
        String json = list2json(filePaths);
        mWebView.callJSFunction(mSelectJSCallback, json);
        mSelectJSCallback = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees the result first; then the photo helper gets it to report picks
        // through the listener methods above.
        super.onActivityResult(requestCode, resultCode, data);
        if (photoHelper != null) {
            photoHelper.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Ignored while needReload is false, for example during the reload a previous pull
        // started. The refresh bar is finished by onProgressChanged or onPageFinished when the
        // load ends.
        if (needReload) {
            needReload = false;
            if (mWebView != null) {
                mWebView.reload();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (mWebView != null) {
            // Resuming calls toggleWebViewState(false) and then pushes the new resumed state to
            // the web view. onPause calls it with true, and onStop sends the paused state.
            mWebView.toggleWebViewState(false);
            mWebView.notifyWebViewState();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The soft keyboard is hidden before the web view is toggled for the pause.
        KeyBoardUtils.hideSoftKeyBoard(mWebView);
        if (mWebView != null) {
            mWebView.toggleWebViewState(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // resumed turns false only at stop, and WebViewEx is told so through notifyWebViewState.
        resumed = false;
        if (mWebView != null) {
            mWebView.notifyWebViewState();
        }
    }

}
