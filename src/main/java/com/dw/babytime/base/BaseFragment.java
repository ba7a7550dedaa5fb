/*
 * Base class for the app's fragments that routes clicked links, tracks whether the fragment is
 * paused, and owns a list-view helper for the fragment's lifetime. onCreate builds a BTUrlHelper
 * bound to this fragment and a BTListViewHelper, and onDestroy releases both. The helper field is
 * nulled there, so later calls from subclasses fall through their null checks. onQbb6Click sends
 * links that parse as BTUrl down the loadBTUrl overloads to the URL helper, and opens any other
 * link in the Help web page activity. The many listener callbacks are left empty for subclasses to
 * fill in.
 */
package com.dw.babytime.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dw.babytime.bturl.BTUrl;
import com.dw.babytime.bturl.BTUrlHelper;
import com.dw.babytime.bturl.OnBTUrlListener;
import com.dw.babytime.common.AddPhotoHelper;
import com.dw.babytime.common.BTListViewHelper;
import com.dw.babytime.engine.ErrorCode;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.util.BTVideoUtils;
import com.dw.babytime.webview.Help;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.module.uiframe.LifeProcessorFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseFragment extends LifeProcessorFragment implements BTUrlHelper.OnHelperUrlResultListener, AddPhotoHelper.OnHelperResultListener, BTVideoUtils.OnPlayVideoCustomIntent{
    /**
     * Equals the platform's Activity.RESULT_OK value of -1.
     */
    public static final int RESULT_OK             = -1;

    /**
     * Created in onCreate and released in onDestroy; every loadBTUrl overload ends in a call on
     * it, so links can only be loaded once onCreate has run.
     */
    private BTUrlHelper urlHelper;

    /**
     * True from onPause until the next onResume; onHiddenChanged also drives these calls, so a
     * hidden fragment reads as paused.
     */
    protected boolean mPause;
    /**
     * Set to null in onDestroy, so code that runs later must check it first, as the wrappers in
     * BaseListFragment do.
     */
    public BTListViewHelper mBTListViewHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment is passed for both constructor arguments; it implements
        // BTUrlHelper.OnHelperUrlResultListener.
        urlHelper = new BTUrlHelper(this, this);
        mBTListViewHelper = new BTListViewHelper();
        // The helper's own onCreate runs at once and pairs with its onDestroy call in onDestroy
        // below.
        mBTListViewHelper.onCreate();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(urlHelper != null){
            urlHelper.unInitHelper();
        }
        if (mBTListViewHelper != null) {
            mBTListViewHelper.onDestroy();
            // After this, BaseListFragment's wrappers such as setState and isScroll do nothing or
            // return false.
            mBTListViewHelper = null;
        }
    }

    /**
     * Returns the hosting context only when it is a BaseActivity; returns null when detached or
     * when hosted by any other activity.
     */
    public BaseActivity getBTActivity() {
        Context context = getContext();
        if (context == null) return null;

        if (context instanceof BaseActivity) {
            return (BaseActivity)context;
        }

        return null;
    }

    /**
     * Same check as getBTActivity, but for the main tab activity.
     */
    public MainTabActivity getTabActivity() {
        Context context = getContext();
        if (context == null) return null;

        if (context instanceof MainTabActivity) {
            return (MainTabActivity)context;
        }

        return null;
    }

    /**
     * The message's arg1 carries the result code that ErrorCode judges.
     */
    public static boolean isMessageOK(Message msg) {
        return ErrorCode.isOK(msg.arg1);
    }

    public static boolean isMessageError(Message msg) {
        return ErrorCode.isError(msg.arg1);
    }

    /**
     * Returns the server error text only when msg.obj is a CommonRes; a null or other payload, or
     * an exception while reading it, yields null.
     */
    public static String getErrorInfo(Message msg) {
        String errInfo = null;
        try {
            Object res = msg.obj;
            if ((res != null) && (res instanceof CommonRes)) {
                errInfo = ((CommonRes)res).getErrorInfo();
            }
        } catch (Exception e) {
        }
        return errInfo;
    }

    /***
     * 解析url操作入口，不传入activity
     * @param urlSource 为url被点击的位置
     */
    public void onQbb6Click(String url, int urlSource){
        // Passes a null activity but keeps the click position, unlike the single-argument
        // overload.
        onQbb6Click(null, url, urlSource);
    }

    /***
     * 解析url操作入口
     * @param context  上下文
     * @param urlSource  为url被点击的位置
     */
    public void onQbb6Click(Activity context, String url, int urlSource){
        if(TextUtils.isEmpty(url)){
            return;
        }
        //这里先处理BTAction相关业务
        BTUrl btUrl = BTUrl.parser(url);
        // A null parse result means the string is not an app action link, so it is shown as a web
        // page instead.
        if(btUrl != null){
            // Uses no listener, event id 0 and this page's name as the source.
            loadBTUrl(btUrl, null, 0, getPageName(), context, urlSource);
        }else{
            //网页打开
            Intent toHelpIT = new Intent(getContext(), Help.class);
            toHelpIT.putExtra("webview_url", url);
            toHelpIT.putExtra("webview_title_type", 0);
            startActivity(toHelpIT);
        }
    }

    /**
     * 解析url操作入口
     */
    public void onQbb6Click(String url){
        if(TextUtils.isEmpty(url)){
            return;
        }
        //这里先处理BTAction相关业务
        BTUrl btUrl = BTUrl.parser(url);
        if(btUrl != null){
            // Goes through the four-argument loadBTUrl, which supplies getActivity() and
            // Integer.MIN_VALUE as the click position.
            loadBTUrl(btUrl, null, 0, getPageName());
        }else{
            //网页打开
            Intent toHelpIT = new Intent(getContext(), Help.class);
            toHelpIT.putExtra("webview_url", url);
            toHelpIT.putExtra("webview_title_type", 0);
            startActivity(toHelpIT);
        }
    }

    /**
     * Load BTurl
     * @param listener 若无listener传入null
     * @param sourcePager 事件发生地pageName
     */
    public boolean loadBTUrl(BTUrl url, OnBTUrlListener listener, int eventId, String sourcePager) {
        // Fills in the host activity from getActivity() and Integer.MIN_VALUE as urlSource.
        return loadBTUrl(url, listener, eventId, sourcePager, getActivity(), Integer.MIN_VALUE);
    }

    /**
     * Load BTurl
     * @param listener 若无listener传入null
     * @param sourcePager 事件发生地pageName
     * @param context  为fragment的宿主Activity
     * @param urlSource 为url被点击的位置
     */
    protected boolean loadBTUrl(BTUrl url, OnBTUrlListener listener, int eventId, String sourcePager , Activity context, int urlSource) {
        // Defaults onNewTask to false.
        return loadBTUrl(url, listener, eventId, sourcePager, context, urlSource, false);
    }

    /**
     * Load BTurl
     * @param listener 若无listener传入null
     * @param sourcePager 事件发生地pageName
     * @param context  为fragment的宿主Activity
     * @param urlSource 为url被点击的位置
     */
    protected boolean loadBTUrl(BTUrl url, OnBTUrlListener listener, int eventId, String sourcePager , Activity context, int urlSource, boolean onNewTask) {
        // Every overload ends here; context can be null when reached from onQbb6Click(String,
        // int).
        return urlHelper.loadBTUrl(context, url, listener, eventId, sourcePager, urlSource, onNewTask);
    }

    /**
     * The base versions of back, key and touch handling all return false and leave the event
     * unhandled; subclasses override the ones they need.
     */
    public boolean onBackPressed(){
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent ev){
        return false;
    }

    protected boolean isIM() {
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing or hiding through a fragment transaction does not run the lifecycle pause and
        // resume callbacks, so they are called here to keep mPause and subclass work in step with
        // visibility.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * These interface callbacks, through putCustomExtras, are empty defaults; a subclass overrides
     * only the ones its screens use.
     */
    @Override
    public void closeWebview() {

    }

    @Override
    public void onPayLoaded(String requestId, String sign, String response) {

    }

    @Override
    public void initShare(Map<String, String> param) {

    }

    @Override
    public void initFontSize(Map<String, String> param) {

    }

    @Override
    public void share(Map<String, String> param, boolean onlyWX) {

    }

    @Override
    public void onEditPhoto(String path, String type) {

    }

    @Override
    public void onSelectPhoto(String path, long views, boolean giftfilter) {

    }

    @Override
    public void onSelectPhotoList(ArrayList<String> list, long[] views, int[] zooms, int[] hs, boolean isGif, int from) {

    }

    @Override
    public void onSelectCloudPhotos(List<String> list, ArrayList<String> stringArrayList) {

    }

    @Override
    public void onSelected(String key) {

    }

    @Override
    public void onCaptureVideo(String file, Uri fileUri, int from, int videoW, long videoDuration, int clipDuration, int clipZoom, int clipRotate, int clipStart, int degreeSlide, int speedType, int effectType) {

    }

    @Override
    public void onEditVideo(String filePath, int clipZoom, int clipZoomHeight, long duration, int clipRotate, String coverName) {

    }

    @Override
    public void onSelectCloudVideo(String cloudId) {

    }

    @Override
    public void onSelectVideoList(ArrayList<String> wid, long[] duration, int[] effectType, int[] speedType, long[] views) {

    }

    @Override
    public void putCustomExtras(Intent it) {

    }

    /**
     * Empty hooks for subclasses to react to font and user-reminder changes.
     */
    public void onFontChanged(){
    }

    public void onUserRemindChanged() {

    }
}
