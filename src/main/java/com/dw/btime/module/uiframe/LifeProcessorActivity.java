/*
 * Base activity that runs creation as a fixed sequence of overridable steps, tracks whether the
 * app is in the foreground, and offers a lazily built waiting dialog. onCreate drives the
 * ILifeProcessor hooks in order. onStop and onResume pair up to broadcast background and
 * foreground changes through ActivityStack to every stacked activity, and each one then calls
 * addBackLog or resets its back-duration clock. onDestroy logs, dismisses the dialog, unregisters
 * receivers and releases caches.
 */
package com.dw.btime.module.uiframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.core.utils.BTMessageLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public abstract class LifeProcessorActivity extends AppCompatActivity
        implements ILifeProcessor, ActivityStack.OnApplicationResumeListener {
    public String mLogTrack;
    protected HashMap<String, String> mLogExt;
    protected long mPageStartTime;
    /**
     * Start point for getBackDuration; set in onCreate and moved forward on each return to the
     * foreground.
     */
    protected long mCreateTime;

    /**
     * Per-instance flag: cleared in onStop only when the whole app has left the foreground, and
     * checked in onResume to decide whether to announce a return.
     */
    protected boolean mIsAppActive = true;
    private BTWaittingDialog waittingDialog;

    /**
     * Reads the platform's hidden Window styleable and calls the hidden
     * ActivityInfo.isTranslucentOrFloating through reflection; any failure is printed and treated
     * as not translucent.
     */
    private static boolean isActivityTranslucent(Activity activity) {
        boolean result = false;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$styleable");
            Field field = clazz.getDeclaredField("Window");
            field.setAccessible(true);
            int[] windowStyleable = (int[]) field.get(null);
            TypedArray typedArray = activity.obtainStyledAttributes(windowStyleable);
            Method method = ActivityInfo.class.getDeclaredMethod("isTranslucentOrFloating", TypedArray.class);
            method.setAccessible(true);
            result = (boolean) method.invoke(null, typedArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Overwrites the orientation in the activity's private ActivityInfo with UNSPECIFIED; failures
     * are printed and ignored.
     */
    private static void resetScreenOrientation(Activity activity) {
        try {
            Field mInfoFiled = Activity.class.getDeclaredField("mActivityInfo");
            mInfoFiled.setAccessible(true);
            ActivityInfo info = (ActivityInfo) mInfoFiled.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Limited to API 26 and 27 and done before super.onCreate, so the orientation is already
        // changed when the base class runs.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1){
            if (isActivityTranslucent(this)){
                resetScreenOrientation(this);
            }
        }
        super.onCreate(savedInstanceState);
        mCreateTime = SystemClock.elapsedRealtime();
        // Window setup first, then intent, helpers and saved state, then receivers, the content
        // view, and finally UI parameters, views and data, so each step can rely on the ones
        // before it.
        initWindow();
        initIntent(getIntent());
        initHelper();
        initSavedBundle(savedInstanceState);
        onRegisterMessageReceiver();
        // A positive layout id wins over a view, and if neither is given no content view is set.
        // Each generator is called a second time for the value actually used, so it must return
        // the same result on both calls.
        if (generateIdLayout() > 0) {
            setContentView(generateIdLayout());
        } else if (generateViewLayout() != null){
            setContentView(generateViewLayout());
        }
        initUIParams();
        initViewsV1();
        initDataV1();


    }

    /**
     * Abstract, so every subclass must supply window setup; it runs after super.onCreate and
     * before the content view is set.
     */
    public abstract void initWindow();

    @Override
    public int generateIdLayout() {
        return 0;
    }

    @Override
    public View generateViewLayout() {
        return null;
    }

    @Override
    public void initIntent(Intent intent) {

    }

    @Override
    public void initHelper() {

    }

    @Override
    public void initSavedBundle(Bundle savedInstanceState) {

    }

    @Override
    public void initUIParams() {

    }

    @Override
    public void initViewsV1() {

    }

    @Override
    public void initDataV1() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the page timer on every resume. Only an instance that itself saw the app leave
        // marks it active again and tells all stacked activities the app is in front.
        mPageStartTime = SystemClock.elapsedRealtime();
        if (!mIsAppActive){
            mIsAppActive = true;
            ActivityStack.callOnForeground();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping one activity while another screen of the app is shown changes nothing; only
        // when the app is no longer in front does this instance mark itself inactive and broadcast
        // onBackground.
        if (!LifeApplication.isAppResume(this)){
            mIsAppActive = false;
            ActivityStack.callOnBackground();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logs the page if needPageLog allows, then dismisses and drops the waiting dialog,
        // unregisters receivers and releases caches, in that order.
        if (needPageLog()){
            addBackLog();
        }
        if (waittingDialog != null) {
            waittingDialog.hideWaittingDialog();
            waittingDialog = null;
        }
        onUnregisterMessageReceiver();
        releaseCache();
    }

    /**
     * 注册message回调
     */
    @Override
    public void onRegisterMessageReceiver() {

    }

    /**
     * The default removes this activity's registrations through BTListenerMgr; an override that
     * skips super loses that call.
     */
    @Override
    public void onUnregisterMessageReceiver() {
        BTListenerMgr.onUnregisterMessageReceiver(this);
    }

    @Override
    public void releaseCache() {

    }

    /*--------------Life cycle track------------*/
    protected boolean needPageLog() {
        return true;
    }

    protected void addBackLog() {

    }

    public String getPageName() {
        return null;
    }

    protected void logEvent(String id, String label, String str, String me, HashMap<String, String> lambda) {

    }

    @Override
    public void onForeground() {
        // Restarts the back-duration clock so getBackDuration counts from the return to the
        // foreground.
        resetBackTime();
    }

    @Override
    public void onBackground() {
        // Logs only for activities that are neither finishing nor destroyed; isDestroyed exists
        // from API 17, so older versions skip that check.
        if (!isFinishing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!isDestroyed()) {
                    addBackLog();
                }
            } else {
                addBackLog();
            }
        }
    }

    /*-------WaittingDialog------*/
    private void ensureWaittingDialog() {
        // Creates the dialog on first use; it is kept until onDestroy drops it.
        if (waittingDialog == null) {
            waittingDialog = new BTWaittingDialog(this, true);
        }
    }

    /**
     * Builds the dialog if needed but shows it only while the activity is not finishing.
     */
    protected void showBTWaittingDialog(String message, boolean cancelable) {
        ensureWaittingDialog();
        if (waittingDialog != null && !isFinishing()) {
            waittingDialog.showWaittingDialog(message, cancelable);
        }
    }

    public void showBTWaittingDialog(boolean cancelable) {
        ensureWaittingDialog();
        if (waittingDialog != null && !isFinishing()) {
            waittingDialog.showWaittingDialog(cancelable);
        }
    }

    public void showBTWaittingDialog() {
        ensureWaittingDialog();
        if (waittingDialog != null && !isFinishing()) {
            waittingDialog.showWaittingDialog();
        }
    }

    /**
     * Does nothing once the activity is finishing; onDestroy still dismisses the dialog.
     */
    public void hideBTWaittingDialog() {
        if (waittingDialog != null && !isFinishing()) {
            waittingDialog.hideWaittingDialog();
        }
    }

    public void hideBTWaittingDialog(boolean becauseDismiss) {
        if (waittingDialog != null && !isFinishing()) {
            waittingDialog.hideWaittingDialog(becauseDismiss);
        }
    }

    /**
     * Does not create the dialog, so it has no effect before a show or listener call.
     */
    public void updateBTWaittingDialogTitle(String title) {
        if (waittingDialog != null) {
            waittingDialog.updateTitle(title);
        }
    }

    protected void setOnBTWaittingDialogCancelListener(BTWaittingDialog.OnBTCancelListener listener) {
        ensureWaittingDialog();
        if (waittingDialog != null) {
            waittingDialog.setOnBTCancelListener(listener);
        }
    }

    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    /**
     * Shorthand for a non-cancelable waiting dialog.
     */
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }
    /*---------------MessageLooper message---------------------*/
    public final void registerMessageReceiver(final String action, final BTMessageLooper.OnMessageListener receiver) {
        BTListenerMgr.registerMessageReceiver(this, action, receiver);
    }

    public final void unregisterMessageReceiver(final BTMessageLooper.OnMessageListener receiver) {
        BTListenerMgr.onUnregisterMessageReceiver(this, receiver);
    }

    /**
     * Milliseconds since creation or the last return to the foreground; for example, clock set at
     * 10000 and now 25000 gives 15000.
     */
    public long getBackDuration() {
        return SystemClock.elapsedRealtime() - mCreateTime;
    }

    public void resetBackTime() {
        mCreateTime = SystemClock.elapsedRealtime();
    }

    public static void startActivity(Context context, Class<?> activity) {
        context.startActivity(new Intent(context, activity));
    }
}
