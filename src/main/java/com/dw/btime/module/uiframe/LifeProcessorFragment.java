/*
 * Base fragment that registers message receivers when created and unregisters them when destroyed,
 * keeps the view passed to onViewCreated for view lookups, and offers a waiting dialog tied to the
 * host activity. It also times each visible period from onResume for page tracking, while the
 * logging hooks are left empty for subclasses.
 */
package com.dw.btime.module.uiframe;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.core.utils.BTMessageLooper;

public abstract class LifeProcessorFragment extends Fragment {
    protected String mLogTrack;
    /**
     * Null until onViewCreated; view lookups and parent removal do nothing before then.
     */
    protected View rootView;
    /**
     * Set on each onResume; base for getDuration.
     */
    protected long mFragmentStartTime;
    private BTWaittingDialog waittingDialog;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration pairs with the unregister in onDestroy, so receivers span the whole
        // fragment lifetime, including any recreation of its view.
        onRegisterMessageReceiver();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragmentStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onUnregisterMessageReceiver();
    }

    /*------LifeCycle-------*/
    public void onRegisterMessageReceiver() {

    }

    public void registerMessageReceiver(final String action, final BTMessageLooper.OnMessageListener receiver) {
        BTListenerMgr.registerMessageReceiver(this, action, receiver);
    }

    public void unRegisterMessageReceiver(final BTMessageLooper.OnMessageListener receiver) {
        BTListenerMgr.onUnregisterMessageReceiver(this, receiver);
    }

    /**
     * The default removes this fragment's registrations through BTListenerMgr; an override that
     * skips super loses that call.
     */
    public void onUnregisterMessageReceiver() {
        BTListenerMgr.onUnregisterMessageReceiver(this);
    }

    /**
     * Finishes the host activity; does nothing when the fragment is detached.
     */
    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /*----------View--------*/
    protected <T extends View> T findViewById(int viewId) {
        // Searches only within rootView, so it returns null before the view exists or when the id
        // is not found there.
        if (rootView != null) {
            return rootView.findViewById(viewId);
        }
        return null;
    }

    /**
     * Detaches rootView from its current parent, if any; the cast assumes that parent is a
     * ViewGroup.
     */
    protected void removeRootViewParent() {
        if (rootView == null) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
    }


    /*----WaittingDialog-----*/
    private void ensureWaittingDialog() {
        // Creates the dialog on first use with the fragment's current context.
        if (waittingDialog == null) {
            waittingDialog = new BTWaittingDialog(getContext(), true);
        }
    }

    /**
     * Shows only while attached to an activity that is not finishing.
     */
    protected void showBTWaittingDialog(String message, boolean cancelable) {
        ensureWaittingDialog();
        if (getActivity() != null && waittingDialog != null && !getActivity().isFinishing()) {
            waittingDialog.showWaittingDialog(message, cancelable);
        }
    }

    public void showBTWaittingDialog(boolean cancelable) {
        ensureWaittingDialog();
        if (getActivity() != null && waittingDialog != null && !getActivity().isFinishing()) {
            waittingDialog.showWaittingDialog(cancelable);
        }
    }

    public void showBTWaittingDialog() {
        ensureWaittingDialog();
        if (getActivity() != null && waittingDialog != null && !getActivity().isFinishing()) {
            waittingDialog.showWaittingDialog();
        }
    }

    /**
     * Skips hiding when detached or when the host activity is finishing.
     */
    public void hideBTWaittingDialog() {
        if (getActivity() != null && waittingDialog != null && !getActivity().isFinishing()) {
            waittingDialog.hideWaittingDialog();
        }
    }

    public void hideBTWaittingDialog(boolean becauseDismiss) {
        if (getActivity() != null && waittingDialog != null && !getActivity().isFinishing()) {
            waittingDialog.hideWaittingDialog(becauseDismiss);
        }
    }

    /**
     * Does not create the dialog; needs an attached activity and an existing dialog.
     */
    protected void updateBTWaittingDialogTitle(String title) {
        if (getActivity() != null && waittingDialog != null) {
            waittingDialog.updateTitle(title);
        }
    }

    /**
     * Unlike the show and hide methods, this does not check the host activity before creating the
     * dialog and setting the listener.
     */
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
    /*--------Page Track------*/

    public String getDuration(){
        // Milliseconds since the last onResume, as a string; for example, resumed at 5000 and now
        // 8200 gives "3200". Before the first onResume the start is 0, so the result is the whole
        // elapsed time since boot.
        return String.valueOf(SystemClock.elapsedRealtime() - mFragmentStartTime);
    }
    public String getLogTrack(){
        return mLogTrack;
    }

    public void addBackLog(long duration){

    }
    public String getPageName(){
        return null;
    }
}
