/*
 * Dispatches a parsed BTUrl to one action: starting an intent, opening the Help web screen with a
 * URL or a web-info payload, passing close, share, font-size and pay requests to an
 * OnHelperUrlResultListener, or opening AlbumActivity as a photo or video picker. The helper is
 * bound to either an Activity or a Fragment. loadBTUrl picks the Activity to use from the caller's
 * argument first, then the bound Activity, then the Fragment's host or context. Picker launches go
 * through the Fragment when one is bound, so the result arrives in that Fragment's
 * onActivityResult under request code 207 or 208. After unInitHelper, every action that needs the
 * listener is skipped.
 */
package com.dw.babytime.bturl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.album.AlbumActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.BabyMgr;
import com.dw.babytime.util.Utils;
import com.dw.babytime.webview.Help;
import com.dw.btime.dto.baby.BabyData;

import java.util.List;
import java.util.Map;

public class BTUrlHelper {

    /**
     * Receives the actions the page asks for (close, share, init share, font size, pay, picker
     * callback name); every call site checks it for null, so it may be absent.
     */
    private OnHelperUrlResultListener listener;
    private Activity activity;
    private Fragment fragment;

    /**
     * The bound Activity is the fallback target for every launch in loadBTUrl, so a null one is
     * rejected at construction.
     */
    public BTUrlHelper(@NonNull Activity initedActivity, OnHelperUrlResultListener listener) {
        if(initedActivity == null)
            throw new NullPointerException("BTUrlHelper initedActivity could not be null");

        this.activity = initedActivity;
        this.listener = listener;
    }

    /**
     * With a Fragment bound, loadBTUrl looks up the Activity from the Fragment on each call, and
     * picker results are delivered to this Fragment.
     */
    public BTUrlHelper(@NonNull Fragment initedFragment, OnHelperUrlResultListener listener) {
        this.fragment = initedFragment;
        this.listener = listener;
    }

    /**
     * Releases the Activity, Fragment and listener so the helper stops holding the screen; later
     * loadBTUrl calls still run but skip all listener actions.
     */
    public void unInitHelper() {
        activity = null;
        fragment = null;
        listener = null;
    }

    /**
     * Returns false only for a null btUrl; any other url returns true, whether or not a branch
     * matched. Branches are tested in this fixed order, so a url that matches several predicates
     * is handled by the first one.
     */
    public boolean loadBTUrl(Activity requestActivity, BTUrl btUrl, OnBTUrlListener resultListener, int webViewTitleStyle, String requestWebViewTitle,  int defaultRequestCode, boolean isFromAdScreen) {
        if (btUrl == null) {
            return false;
        }
        // Activity resolution order: explicit requestActivity, then the bound Activity, then the
        // Fragment's host.
        Activity focusActivity = requestActivity;
        if(focusActivity == null && activity != null)
            focusActivity = activity;

        if(focusActivity == null && fragment != null) {
            focusActivity = fragment.getActivity();
            // getActivity is null when the Fragment is not attached; the context is then tried
            // directly, and a wrapper is unwrapped exactly one level.
            if(focusActivity == null) {
                Context context = fragment.getContext();
                if(context instanceof Activity) {
                    focusActivity = (Activity)context;
                }else if(context instanceof ContextWrapper) {
                    Context basecontext = ((ContextWrapper) context).getBaseContext();
                    if(basecontext instanceof Activity) {
                        focusActivity = (Activity) basecontext;
                    }
                }
            }

        }

        if (btUrl.isIntentWithNoResult()) {
            // Passes an empty string as the second argument and forwards the caller's title,
            // listener and request code unchanged.
            btUrl.startIntent(focusActivity, "", requestWebViewTitle, resultListener, defaultRequestCode);
        } else if (btUrl.isWebView()) {
            String webViewUrl = btUrl.mParams.get("url");
            String titleBarStyle = btUrl.mParams.get("titleBarStyle");
            String pullRefresh = btUrl.mParams.get("pullRefresh");
            String logTrackInfo = btUrl.mParams.get("logTrackInfo");
            // pullRefresh defaults to 0 when absent or empty; " 1 " is trimmed to 1, and a
            // non-numeric value throws NumberFormatException out of loadBTUrl.
            openWebView(focusActivity, webViewUrl, TextUtils.isEmpty(pullRefresh) ? 0 : Integer.valueOf(pullRefresh.trim()), webViewTitleStyle, titleBarStyle, isFromAdScreen, logTrackInfo);
        } else if (btUrl.isCloseWeb()) {
            if(listener != null) {
                listener.closeWebview();
            }
        } else if (btUrl.isShare()) {
            if(listener != null) {
                // This path always passes true as the second argument.
                listener.share(btUrl.mParams, true);
            }
        } else if (btUrl.isInitShare()) {
            if(listener != null) {
                listener.initShare(btUrl.mParams);
            }
        } else if (btUrl.isInitFontSize()) {
            if(listener != null) {
                listener.initFontSize(btUrl.mParams);
            }
        } else if (btUrl.isPay()) {
            String tid = btUrl.mParams.get("tid");
            String payType = btUrl.mParams.get("payType");
            // The page's callback function name comes from cbfun and is passed as the third
            // argument.
            String payResult = btUrl.mParams.get("cbfun");
            if(listener != null) {
                listener.onPayLoaded(tid, payType, payResult);
            }
        } else if (btUrl.isOpenWebView()) {
            String webInfo = btUrl.mParams.get("webinfo");
            String titleBarStyle = btUrl.mParams.get("titleBarStyle");
            String pullRefresh = btUrl.mParams.get("pullRefresh");
            // Unlike the webview branch, nothing opens when webinfo is missing or empty.
            if(!TextUtils.isEmpty(webInfo))
               openWebInfo(focusActivity, webInfo, TextUtils.isEmpty(pullRefresh) ? 0 : Integer.valueOf(pullRefresh.trim()), webViewTitleStyle,titleBarStyle, isFromAdScreen);
        } else if("module".equals(btUrl.mMode)) {
            Map<String, String> params = btUrl.mParams;
            String module = params.get("module");
            if("photoselect".equals(module)) {
                String callback = params.get("cbfun");
                String countStr = params.get("count");
                countStr = countStr != null ? countStr.trim() : null;
                // count defaults to 1 when absent or blank. For example, count=9 gives a
                // multi-select picker capped at 9, while count=1 gives single selection.
                int count = !TextUtils.isEmpty(countStr) ? Integer.valueOf(countStr) : 1;
                // The callback name reaches the listener before the picker starts, so the host can
                // route the later result to the page's callback.
                if(listener != null)
                    listener.onSelected(callback);
                openPhotoSelect(focusActivity, count);
            }else if("videoselect".equals(module)) {
                String callback = params.get("cbfun");
                if(listener != null)
                    listener.onSelected(callback);
                openVideoSelect(focusActivity);
            }
        }
        return true;
    }

    /**
     * A non-empty titleBarStyle from the url, converted by BTUrl.parserTitleBarStyle, overrides
     * the caller's webViewTitleStyle; logTrackInfo is added only when it is non-empty.
     */
    private void openWebView(Activity activity, String webViewUrl, int pullRefresh, int webViewTitleStyle, String requestTitleStyle, boolean isFromAdScreen, String logTrackInfo) {
        Intent intent = new Intent(activity, Help.class);
        if(!TextUtils.isEmpty(logTrackInfo))
            intent.putExtra("logTrackInfo", logTrackInfo);
        intent.putExtra("webview_url", webViewUrl);
        intent.putExtra("pull_refresh", pullRefresh);
        intent.putExtra("from_adScreen", isFromAdScreen);
        if(!TextUtils.isEmpty(requestTitleStyle))
            intent.putExtra("webview_title_type", BTUrl.parserTitleBarStyle(requestTitleStyle));
        else
            intent.putExtra("webview_title_type", webViewTitleStyle);
        intent.putExtra("webview_action", 1017);
        activity.startActivity(intent);
    }

    /**
     * Works like openWebView but carries the payload under web_info, adds no logTrackInfo and uses
     * a different webview_action value.
     */
    private void openWebInfo(Activity activity, String webInfo, int pullRefresh, int webViewTitleStyle, String requestTitleStyle, boolean isFromAdScreen) {
        Intent intent = new Intent(activity, Help.class);
        intent.putExtra("web_info", webInfo);
        intent.putExtra("pull_refresh", pullRefresh);
        intent.putExtra("from_adScreen", isFromAdScreen);
        if(!TextUtils.isEmpty(requestTitleStyle))
            intent.putExtra("webview_title_type", BTUrl.parserTitleBarStyle(requestTitleStyle));
        else
            intent.putExtra("webview_title_type", webViewTitleStyle);
        intent.putExtra("webview_action", 1012);
        activity.startActivity(intent);
    }

    /**
     * Opens AlbumActivity as a photo picker for the chosen baby. multi_sel is on for any limit
     * other than 1, including 0 or negative values. A failed launch shows the no_app tip instead
     * of throwing.
     */
    private void openPhotoSelect(Activity activity,int countLimit) {
        //目前默认选择用户当前查看baby
        long bid = getSelectedBabyId();
        try {
            Intent intent = new Intent(activity, AlbumActivity.class);
            intent.putExtra("media_picker", true);
            intent.putExtra("bid", bid);
            intent.putExtra("multi_sel", countLimit != 1);
            intent.putExtra("max_photos", countLimit);
            intent.putExtra("media_type", 1);
            // A bound Fragment starts the picker so the result reaches the Fragment's
            // onActivityResult; the Activity launch is only the fallback.
            if(fragment != null) {
                fragment.startActivityForResult(intent, 207);
                return;
            }
            activity.startActivityForResult(intent, 207);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(activity, activity.getString(R.string.no_app));
        }
    }

    /**
     * Video variant: always single selection of one item, with media_type 2 and request code 208.
     */
    private void openVideoSelect(Activity activity) {
        //目前默认选择用户当前查看baby
        long bid = getSelectedBabyId();
        try {
            Intent intent = new Intent(activity, AlbumActivity.class);
            intent.putExtra("media_picker", true);
            intent.putExtra("bid", bid);
            intent.putExtra("multi_sel", false);
            intent.putExtra("max_photos", 1);
            intent.putExtra("media_type", 2);
            if(fragment != null) {
                fragment.startActivityForResult(intent, 208);
                return;
            }
            activity.startActivityForResult(intent, 208);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(activity, activity.getString(R.string.no_app));
        }
    }

    /**
     * Returns the last viewed baby's id when Utils.getBabyRight gives 1 for it. Otherwise it
     * returns the first listed baby with a non-null id and right 1, or 0 if none qualifies. For
     * example, last viewed 5 with right 2 and a list [7 (right 1), 9 (right 1)] gives 7.
     */
    private long getSelectedBabyId() {
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        long lastViewBaby = BTEngine.singleton().getSpMgr().getCommonSp().getLastViewBaby();
        BabyData baby = babyMgr.getBaby(lastViewBaby);
        if (Utils.getBabyRight(baby) == 1) {
            return lastViewBaby;
        } else {
            long bid = 0;
            List<BabyData> babyList = babyMgr.getBabyList();
            if (babyList != null && !babyList.isEmpty()) {
                for (int i = 0; i < babyList.size(); i++) {
                    baby = babyList.get(i);
                    if (baby != null && baby.getBID() != null && Utils.getBabyRight(baby) == 1) {
                        bid = baby.getBID();
                        break;
                    }
                }
            }
            return bid;
        }
    }

    /**
     * Callbacks loadBTUrl makes for url modes that need the hosting screen to act; onSelected
     * carries the page's callback name before a picker opens.
     */
    public interface OnHelperUrlResultListener {
        void initShare(Map<String, String> params);
        void initFontSize(Map<String, String> params);
        void share(Map<String, String> params, boolean checkShare);
        void closeWebview();
        void onPayLoaded(String tid, String payType, String cbfun);
        void onSelected(String cbfun);
    }
}
