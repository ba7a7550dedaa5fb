/*
 * Support-library twin of LifeCycleFragment, added by LifeCycleManager inside a support Fragment's
 * child fragment manager. It pauses its RequestManager in onStop, resumes it in onStart and, in
 * onDetach, stops all of its requests and forgets it. Its mapKey names its entry in the manager's
 * static pending map, which onAttach and onDestroy clear; the remaining callbacks only log.
 */
package com.dw.core.imageloader.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.core.imageloader.request.IRequestManager;
import com.dw.core.imageloader.request.RequestManager;

public class LifeCycleFragmentV4 extends Fragment implements IRequestManager {

    /**
     * Null before setRequestManager and after onDetach; onStart, onStop and onDetach skip the call
     * when it is null.
     */
    private RequestManager requestManager;

    /**
     * {@link LifeCycleManager#unattachedManagers}里key
     */
    private String mapKey;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("LifeCycleFragmentV4", "onAttach: ");
        // After attachment findFragmentByTag returns this holder, so the pending map entry keyed
        // by the host's hash is dropped.
        LifeCycleManager.removeFromMap(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LifeCycleFragmentV4", "onCreate: ");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("LifeCycleFragmentV4", "onCreateView: ");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("LifeCycleFragmentV4", "onViewCreated: ");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("LifeCycleFragmentV4", "onActivityCreated: ");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("LifeCycleFragmentV4", "onStart: ");
        if (this.requestManager != null) {
            this.requestManager.resume();
        }
    }

    @Override
    public void onResume() {
        Log.d("LifeCycleFragmentV4", "onResume: ");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d("LifeCycleFragmentV4", "onPause: ");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d("LifeCycleFragmentV4", "onStop: ");
        super.onStop();
        if (this.requestManager != null) {
            // Paused rather than stopped, so the next onStart resumes this same manager.
            this.requestManager.pause();
        }
    }

    @Override
    public void onDestroyView() {
        Log.d("LifeCycleFragmentV4", "onDestroyView: ");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d("LifeCycleFragmentV4", "onDestroy: ");
        super.onDestroy();
        // Second removal for the case where the entry is still present; with no mapKey set it
        // finds nothing.
        LifeCycleManager.removeFromMap(this);
    }

    @Override
    public void onDetach() {
        Log.d("LifeCycleFragmentV4", "onDetach: ");
        super.onDetach();
        if (this.requestManager != null) {
            this.requestManager.stopAll();
        }
        // Cleared after stopAll so that a holder found again gets a new RequestManager from
        // LifeCycleManager instead of a stopped one.
        this.requestManager = null;
    }

    @Override
    public void setMapKey(String key) {
        mapKey = key;
    }

    @Override
    public String getMapKey() {
        return mapKey;
    }

    @Override
    public RequestManager getRequestManager() {
        return requestManager;
    }

    @Override
    public void setRequestManager(RequestManager requestManager) {
        // Called by LifeCycleManager right after construction, or when a found holder has no
        // manager.
        this.requestManager = requestManager;
    }
}
