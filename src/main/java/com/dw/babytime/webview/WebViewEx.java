/*
 * Extends WebView into an app browser that sends device, user and token details in its user agent,
 * sends page navigations through BTUrl parsing, and passes page, progress, title, error, download
 * and file-chooser events to listeners set by the host. The host sets its listeners, activity,
 * page name and ad-screen flag before loading so navigation can use them, and calls onDestroy
 * last. Page scripts are reached by building "javascript:" URLs. Scroll offsets are saved and
 * restored by a query key through WebViewScrollCacheDao. Touch handling shares drags with an
 * enclosing ViewPager, and pictures from pages are saved with a download queue and the media
 * library.
 */
package com.dw.babytime.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.bturl.BTUrl;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.engine.dao.WebViewScrollCacheDao;
import com.dw.babytime.mediapicker.cache.MD5FileNameGenerator;
import com.dw.babytime.util.BTDeviceInfoUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.user.UserData;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements DownloadListener itself so page download requests reach onDownloadStart, which
 * initWebView registers on this same instance.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewEx extends WebView implements DownloadListener {
    public static final String TAG = "WebViewEx";
    private BTWebViewListener btWebViewListener;
    private OnFileChoosedListener fileChoosedListener;
    private OnWebViewStateCallBack stateCallBack;
    private Context context;
    private Activity activity;
    private OnScrollChangedListener scrollChangedListener;
    private OnScrollEndListener scrollEndListener;
    /**
     * Set by onPageStarted and read by callJSWithRequestTimes, which hands both timestamps, in
     * milliseconds, to a page-supplied JS function.
     */
    private long urlReqStart;
    private long urlReqEnd;
    private String pageName;
    /**
     * When true, BTUrls that open a web view are loaded inside this view instead of going to the
     * listener.
     */
    private boolean isAdScreen = false;
    public boolean isLoaded = false;
    /**
     * URLs whose image download is in flight. saveImage adds a URL before it starts the download
     * and the download callback removes it, so a repeated request for the same URL is dropped
     * until the first one ends.
     */
    private List<String> savingImageUrls = new ArrayList<>();

    /**
     * The callback supplies the visibility flag that notifyWebViewState() reports to the page;
     * without it the page is always told it is visible.
     */
    public void setOnWebViewStateCallBack(OnWebViewStateCallBack stateCallBack) {
        this.stateCallBack = stateCallBack;
    }


    public WebViewEx(Context context) {
        super(context);
        // Kept apart from getContext() because shouldOverrideUrlLoading falls back to it for
        // starting intents when no activity has been set.
        this.context = context;
        initWebView();
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initWebView();
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initWebView();
    }

    /**
     * Runs once from each constructor, before any URL can load, so every page sees these clients,
     * settings and the extended user agent.
     */
    @SuppressLint("NewApi")
    private void initWebView() {
        setWebChromeClient(new BTWebChromeClient());
        setWebViewClient(new BTWebViewClient());
        setDownloadListener(this);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setAppCacheEnabled(true);
        if (getContext() != null) {
            getSettings().setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        }
        getSettings().setDisplayZoomControls(false);
        // The platform default user agent is only queried on API 17 and up, and any exception or
        // error from that query is ignored. ua then stays null and becomes empty, so the appended
        // tokens still form a string.
        String ua = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ua = WebSettings.getDefaultUserAgent(getContext());
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
        if (ua == null) {
            ua = "";
        }
        // A ';' is added when missing so the default agent text is cut off from the
        // space-separated "name/value" tokens added next.
        if (!ua.endsWith(";")) {
            ua += ";";
        }
        // Adds the tokens trackinfo, versioncode, env, deviceid and token.
        // appendTrackInfoToUserAgent looks for the text "trackinfo", so it leaves this string
        // alone unless the agent is later replaced.
        ua += " trackinfo/" + BTEngine.singleton().getUserMgr().getTrackInfo();
        ua += " versioncode/20";
        ua += " env/" + Utils.getEnvStr();
        ua += " deviceid/" + BTDeviceInfoUtils.getUniqueDeviceId(getContext());
        ua += " token/" + BTEngine.singleton().getSpMgr().getLauncherSp().getTokenNew();
        try {
            getSettings().setUserAgentString(ua);
        } catch (Exception e) {
        } catch (Error e) {

        }
        // On API 21 and up the view allows mixed content, accepts third-party cookies for itself
        // and enables whole-document drawing. The call to enableSlowWholeDocumentDraw is a static,
        // process-wide setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
            enableSlowWholeDocumentDraw();
        }
        // Only before API 19: if accessibility is enabled, the hidden setState(int) of the
        // AccessibilityManager is invoked by reflection with 0. Any reflection failure is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && context != null) {
            try {
                Context c = context.getApplicationContext();
                AccessibilityManager manager = (AccessibilityManager) c.getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (manager == null || !manager.isEnabled()) {
                    return;
                }
                final String METHOD_NAME = "setState";
                // 获取要设置的 method 对象
                final Method method = manager.getClass().getDeclaredMethod(METHOD_NAME, int.class);
                // 取消访问检查
                method.setAccessible(true);
                // 通过反射将辅助功能状态置为 0
                method.invoke(manager, 0);
            } catch (Exception e) {
            }
        }
        // Removes any JavaScript interfaces bound under these two names, so page scripts cannot
        // call objects by them.
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * 通知网页当前 webview 是否处于可见状态，见 webviewInView
     */
    public void notifyWebViewState() {
        // Defaults to visible when no state callback is set; otherwise the page learns whether the
        // host reports itself as resumed.
        boolean webInView = true;
        if (stateCallBack != null) {
            webInView = stateCallBack.isResumed();
        }
        notifyWebViewState(webInView);
    }

    public void notifyWebViewState(boolean webInView) {
        // Below API 19 evaluateJavascript does not exist, so the call goes through a "javascript:"
        // URL. Either way the page function webviewInView receives true or false, and any return
        // value is dropped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            callJSFunction("webviewInView", String.valueOf(webInView));
        } else {
            evaluateJavascript("javascript:webviewInView(" + webInView + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // 返回值不处理
                }
            });
        }
    }

    public void scrollToLastPosition(String query) {
        // Restores a position written by saveScrollCache under the same key. Zero or missing
        // offsets are skipped.
        if (!TextUtils.isEmpty(query)) {
            WebViewScrollCacheDao.WebScroll scroll = WebViewScrollCacheDao.Instance().query(query);
            if (scroll != null && scroll.scrollY > 0) {
                final int scrollY = scroll.scrollY;
                // Posted 50 ms later instead of applied at once, so the scroll runs after the
                // current message.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollTo(0, scrollY);
                    }
                }, 50);
            }
        }
    }

    /**
     * Makes the view tall enough for the cached offset to be reachable. For example, a cached
     * scrollY of 1200 on a display 1920 pixels high gives a minimum height of 3120.
     */
    public void changeWebMinHeight(String query) {
        if (!TextUtils.isEmpty(query)) {
            WebViewScrollCacheDao.WebScroll scroll = WebViewScrollCacheDao.Instance().query(query);
            if (scroll != null && scroll.scrollY > 0) {
                Point size = ScreenUtils.getDisplaySize(getContext());
                int scrollY = scroll.scrollY;
                setMinimumHeight(scrollY + size.y);
            }
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOnFileChoosedListener(OnFileChoosedListener fileChoosedListener) {
        this.fileChoosedListener = fileChoosedListener;
    }

    public void setIsAdScreen(boolean isAdScreen) {
        this.isAdScreen = isAdScreen;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Per-page state: hasError is cleared on each page start and set by SSL or load errors, and
     * pageParams is cleared when a page from the app's host finishes.
     */
    class BTWebViewClient extends WebViewClient {
        private HashMap<String, String> pageParams = new HashMap<>(2);
        private long pageStartTime;
        private boolean hasError = false;

        private BTWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            BTUrl btUrl = BTUrl.parser(url);
            if (btWebViewListener != null) {
                if (btUrl != null) {
                    // Checks run in this order: fire-and-forget intent, web view link on an ad
                    // screen, page-info request, save-image request. Anything else is left to the
                    // listener.
                    if (btUrl.isIntentWithNoResult()) {
                        // The activity is preferred as launch context; the plain context from the
                        // constructor is used when setActivity was never called.
                        btUrl.startIntent(activity == null ? context : activity, "", pageName, null);
                        return true;
                    } else if (btUrl.isWebView() && isAdScreen) {
                        view.loadUrl(btUrl.mParams.get("url"));
                        return true;
                    } else if (btUrl.isWebPageInfo()) {
                        // The page-info request reads its callback name from key "cbFun", while
                        // the save-image request below reads "cbfun"; the keys differ in case.
                        String function = btUrl.mParams.get("cbFun");
                        callJSWithRequestTimes(function);
                        return true;
                    } else if (btUrl.isSaveImage()) {
                        if (btUrl.mParams != null) {
                            String saveUrl = btUrl.mParams.get("url");
                            String cbFun = btUrl.mParams.get("cbfun");
                            // An empty or invalid image URL is skipped, yet the navigation is
                            // still consumed by returning true.
                            if (!TextUtils.isEmpty(saveUrl) && URLUtil.isValidUrl(saveUrl)) {
                                saveImage(saveUrl, cbFun);
                            }
                        }
                        return true;
                    }
                    return btWebViewListener.shouldLoadingBTUrl(WebViewEx.this, btUrl);
                } else {
                    // Non-web schemes off the app's host are handed to the system. A failed
                    // launch, such as no app for the scheme, is only logged, and the URL is still
                    // consumed.
                    if (isExternalUrl(url)) {
                        try {
                            Intent it = new Intent(Intent.ACTION_VIEW);
                            it.setData(Uri.parse(url));
                            view.getContext().startActivity(it);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    return btWebViewListener.shouldOverrideUrlLoading(WebViewEx.this, url);
                }
            }
            return false;
        }

        /**
         * Defers to the base class. The base WebViewClient forwards this overload to the String
         * overload above, so newer platform versions take the same route.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The start time is taken before anything else so the page-info request measures the
            // whole load.
            setUrlReqStart(System.currentTimeMillis());
            hasError = false;
            super.onPageStarted(view, url, favicon);
            // Only pages whose URL contains the app's host string get the user-agent check and a
            // start time in pageStartTime.
            if (url != null && url.contains("webhost.example")) {
                appendTrackInfoToUserAgent();
                pageStartTime = System.currentTimeMillis();
            }
            if (btWebViewListener != null) {
                btWebViewListener.onPageStarted(WebViewEx.this, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The end time is recorded before the listener runs. Each finished page is then told
            // whether the view is visible, since a new document has not been told yet.
            setUrlReqEnd(System.currentTimeMillis());
            super.onPageFinished(view, url);

            notifyWebViewState();
            if (pageParams != null && url != null && url.contains("webhost.example")) {
                pageParams.clear();
            }
            if (btWebViewListener != null) {
                btWebViewListener.onPageFinished(WebViewEx.this, url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base handler cancels the load, so pages with certificate errors do not display.
            // Only hasError records it.
            hasError = true;
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error goes to the listener with the raw WebView, unlike the other callbacks,
            // which pass this WebViewEx.
            hasError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (btWebViewListener != null) {
                btWebViewListener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }

    class BTWebChromeClient extends WebChromeClient {
        private BTWebChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (btWebViewListener != null) {
                btWebViewListener.onProgressChanged(WebViewEx.this, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (btWebViewListener != null) {
                btWebViewListener.onReceivedTitle(WebViewEx.this, title);
            }
        }

        /**
         * Returning true tells the WebView that the chooser is handled, so whoever receives
         * filePathCallback must call onReceiveValue (null to cancel). Each later chooser depends
         * on that call.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (fileChoosedListener != null) {
                fileChoosedListener.onFileChoose(filePathCallback, fileChooserParams);
            }
            return true;
        }
    }


    /**
     * Builds a "javascript:" URL and loads it. Arguments go in unquoted, so string values must
     * already be JS literals. For example ("cb", "1", "2") yields "javascript:cb(1, 2);".
     */
    public void callJSFunction(String functionName, String... params) {
        if (TextUtils.isEmpty(functionName)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        builder.append(functionName);
        builder.append("(");
        int i = 0;
        if (params != null) {
            // Every argument but the last is appended with a trailing ", ", and empty ones are
            // skipped. The final argument is always appended, so ("cb", "", "2") yields
            // "javascript:cb(2);".
            for (i = 0; i <= params.length - 2; ++i) {
                if (!TextUtils.isEmpty(params[i])) {
                    builder.append(params[i]);
                    builder.append(", ");
                }
            }
            builder.append(params[i]);
        }
        builder.append(");");
        loadUrl(builder.toString());
    }


    /**
     * Text zoom percentages meant for setTextZoom: 100 is the default size, and LARGER means 150
     * percent.
     */
    public static class ZoomSize {
        public final static int SMALL = 75;
        public final static int NORMAL = 100;
        public final static int LARGE = 125;
        public final static int LARGER = 150;
    }

    public interface OnWebViewStateCallBack {
        boolean isResumed();
    }

    private void setUrlReqStart(long curTime) {
        this.urlReqStart = curTime;
    }

    public void setUrlReqEnd(long curTime) {
        this.urlReqEnd = curTime;
    }

    /**
     * The page receives two millisecond timestamps, for example cb(T0, T1), where T0 is the last
     * page start and T1 is the last page finish. Both are 0 if no page has loaded yet.
     */
    private void callJSWithRequestTimes(String functionNames) {
        callJSFunction(functionNames, String.valueOf(urlReqStart), String.valueOf(urlReqEnd));
    }

    private void appendTrackInfoToUserAgent() {
        try {
            String userAgent = getSettings().getUserAgentString();
            // Adds trackinfo only if the agent lacks it, so repeated page starts never stack the
            // token. A missing user record gives an empty value.
            if (!TextUtils.isEmpty(userAgent) && !userAgent.contains("trackinfo")) {
                UserData userData = BTEngine.singleton().getUserMgr().getUserData();
                String trackInfo = "";
                if (userData != null) {
                    trackInfo = userData.getTrackinfo();
                }
                userAgent = userAgent + " trackinfo/" + trackInfo;
                getSettings().setUserAgentString(userAgent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isExternalUrl(String url) {
        boolean isExternalUrl = !TextUtils.isEmpty(url) && !url.contains("webhost.example")
                && !url.startsWith("http:") && !url.startsWith("https:");
        return isExternalUrl;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        try {
            super.onScrollChanged(l, t, oldl, oldt);
            // Content height is scaled to screen pixels and compared with the visible bottom edge.
            // For example, content of 1000 units at scale 2.0 is 2000; a view 1500 pixels high
            // scrolled to 500 also reaches 2000, so the end is reported.
            float contentHeight = getContentHeight() * getScale();
            float webViewHeight = getHeight() + getScrollY();
            // Only vertical movement counts, and a gap under one pixel means the bottom was
            // reached. Exceptions in this method are swallowed, so a listener error never reaches
            // the view system.
            if (t != oldt && Math.abs(contentHeight - webViewHeight) < 1 && scrollEndListener != null) {
                scrollEndListener.onScrollEnd(l, t, oldl, oldt);
            }

            if (scrollChangedListener != null) {
                scrollChangedListener.OnScrollChanged(l, t, oldl, oldt);
            }
        } catch (Exception e) {
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener scrollChangedListener) {
        this.scrollChangedListener = scrollChangedListener;
    }

    public void setOnScrollEndListener(OnScrollEndListener scrollEndListener) {
        this.scrollEndListener = scrollEndListener;
    }

    public void setBTWebViewListener(BTWebViewListener btWebViewListener) {
        this.btWebViewListener = btWebViewListener;
    }

    public interface BTWebViewListener {
        boolean shouldLoadingBTUrl(WebViewEx webView, BTUrl url);

        boolean shouldOverrideUrlLoading(WebViewEx webView, String url);

        void onPageStarted(WebViewEx webView, String url, Bitmap favicon);

        void onPageFinished(WebViewEx webView, String url);

        void onProgressChanged(WebViewEx webView, int newProgress);

        void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

        void onReceivedTitle(WebViewEx webView, String title);

        void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
    }

    public interface OnFileChoosedListener {
        void onFileChoose(ValueCallback<Uri> uploadMsg);

        void onFileChoose(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

        void onFileChoose(ValueCallback<Uri> uploadMsg, String acceptType);

        void onFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture);
    }

    public interface OnScrollChangedListener {
        void OnScrollChanged(int l, int t, int oldl, int oldt);
    }

    public interface OnScrollEndListener {
        void onScrollEnd(int l, int t, int oldl, int oldt);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isInternalViewPager = false;
        try {
            isInternalViewPager = super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
        }
        return isInternalViewPager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Inside a ViewPager the WebView consumes every event. On down it asks its parents not to
        // intercept, so drags go to the page; up or cancel releases that request, giving the pager
        // back its swipes.
        if (isInsideViewPager()) {
            super.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    requestDisallowInterceptTouchEvent(false);
                }
                break;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Walks up the parent chain while parents are Views and stops at the first non-View parent,
     * such as the view root. It returns true on the first ViewPager found at any depth.
     */
    private boolean isInsideViewPager() {
        ViewParent vp = this;
        while (vp.getParent() != null) {
            if (vp.getParent() != null && vp.getParent() instanceof ViewPager) {
                return true;
            }
            if (vp.getParent() instanceof View) {
                vp = vp.getParent();
            } else {
                break;
            }
        }
        return false;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // When the content hits an edge inside a pager, interception is allowed again so a
        // continuing drag can turn the page.
        if (isInsideViewPager()) {
            requestDisallowInterceptTouchEvent(false);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    private void saveImage(String url, final String cbfun) {
        if (TextUtils.isEmpty(url) || !URLUtil.isValidUrl(url)) {
            return;
        }
        // A URL already downloading is ignored, so repeated taps start no second download or
        // second JS callback.
        if (savingImageUrls != null && savingImageUrls.contains(url)) {
            return;
        }
        // The file is named from the URL's generated name plus the detected extension, with ".jpg"
        // when none is found. If the generated name is empty, the current time in milliseconds is
        // used instead. The same URL therefore maps to the same file in FileConfig.SAVE_DIR.
        String format = BTFileUtils.getFileType(url);
        MD5FileNameGenerator generator = new MD5FileNameGenerator();
        String fileName = generator.generator(url);
        if (!TextUtils.isEmpty(fileName)) {
            fileName += (format == null ? ".jpg" : format);
        } else {
            fileName = System.currentTimeMillis() + (format == null ? ".jpg" : format);
        }
        final String finalFileName = fileName;
        final File file = new File(FileConfig.SAVE_DIR, finalFileName);
        if (savingImageUrls == null) {
            savingImageUrls = new ArrayList<>();
        }
        savingImageUrls.add(url);
        DownloadItem task = new DownloadItem(
                url,
                file.getAbsolutePath(),
                false,
                new OnDownloadListener() {
                    @Override
                    public void onDownload(int i, boolean b, Bitmap bitmap, String s) {
                        // A status of 0 means success. The saved path is inserted into the media
                        // library and a media scan is sent, with failures there ignored, and a
                        // success tip is shown. Any other status shows the failure message.
                        if (i == 0) {
                            try {
                                MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
                                        s, null, null);
                                // 发送广播，通知刷新图库的显示
                                Uri uri = Uri.fromFile(file);
                                BTEngine.singleton().getBroadcastMgr().sendSystemMediaScan(uri);
                            } catch (Exception e) {
                            }
                            CommonUI.showTipInfo(getContext(), getContext().getString(R.string.str_save_picture_to_qbb6));
                        } else {
                            CommonUI.showError(getContext(), getContext().getString(R.string.save_failed));
                        }
                        // The URL is released on success and failure alike, so the picture can be
                        // saved again later.
                        if (savingImageUrls != null && savingImageUrls.contains(url)) {
                            savingImageUrls.remove(url);
                        }
                        if (!TextUtils.isEmpty(cbfun)) {
                            // The JS callback is posted through MyApplication.mHandler instead of
                            // run inside the download callback. It receives "0" on success and
                            // "-1" otherwise.
                            MyApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callJSFunction(cbfun, i == 0 ? "0" : "-1");
                                }
                            });
                        }
                    }

                    @Override
                    public void onProgress(String s, int i, int i1) {

                    }

                    @Override
                    public void onError(String s, String s1) {

                    }
                });
        DownloadUtils.downloadAsync(task);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (btWebViewListener != null) {
            btWebViewListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
        }
    }

    /**
     * Maps to the WebView's onPause/onResume, which pause or resume this view's page processing.
     */
    public void toggleWebViewState(boolean pauseIt) {
        if (pauseIt) {
            onPause();
        } else {
            onResume();
        }
    }

    /**
     * Detaches before destroying, because the view should be out of the hierarchy when destroy()
     * runs, and pauses before destroy. The activity and file-chooser references are cleared, while
     * the other listeners stay set. Any exception is swallowed, so calling this twice does not
     * throw.
     */
    public void onDestroy() {
        try {
            this.activity = null;
            setVisibility(View.GONE);
            ViewParent parent = getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(this);
            }
            this.fileChoosedListener = null;
            removeAllViews();
            toggleWebViewState(true);
            destroy();
        } catch (Exception e) {
        }
    }

    /**
     * Uses the WebSettings.TextSize presets; setTextZoom below takes a percentage such as the
     * ZoomSize values.
     */
    public void setTextSize(WebSettings.TextSize textSize) {
        getSettings().setTextSize(textSize);
    }

    public void setTextZoom(int zoom) {
        getSettings().setTextZoom(zoom);
    }

    /**
     * Saves the current vertical offset with a timestamp under the query key. The existing row is
     * updated first, and a row is inserted only when no row was updated, so each key keeps one
     * entry for scrollToLastPosition and changeWebMinHeight.
     */
    public void saveScrollCache(String query) {
        if (!TextUtils.isEmpty(query)) {
            int scrollY = getScrollY();
            long curTime = System.currentTimeMillis();
            WebViewScrollCacheDao.WebScroll webScroll = new WebViewScrollCacheDao.WebScroll(query, scrollY, curTime);
            int update = WebViewScrollCacheDao.Instance().update(webScroll);
            if (update <= 0) {
                WebViewScrollCacheDao.Instance().insert(webScroll);

            }
        }

    }
}
