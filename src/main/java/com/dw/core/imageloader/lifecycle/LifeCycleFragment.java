/*
 * Headless platform fragment that binds a RequestManager to its host's lifecycle: onStart resumes
 * it, onStop pauses it, and onDetach stops all its work and drops it. LifeCycleManager adds it
 * under a tag and also keeps it in a static pending map until the add takes effect. onAttach and
 * onDestroy remove that entry using mapKey, and the other callbacks only log.
 */
package com.dw.core.imageloader.lifecycle;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.core.imageloader.request.IRequestManager;
import com.dw.core.imageloader.request.RequestManager;

public class LifeCycleFragment extends Fragment implements IRequestManager {

    /**
     * Set by LifeCycleManager before the fragment is committed and null after onDetach; each
     * lifecycle hook checks for null.
     */
    private RequestManager requestManager;
    /**
     * {@link LifeCycleManager#unattachedManagers}里key
     */
    private String mapKey;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("LifeCycleFragment", "onAttach: ");
        // Once attached, the tagged fragment is visible to findFragmentByTag, so the pending map
        // entry is no longer needed.
        LifeCycleManager.removeFromMap(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LifeCycleFragment", "onCreate: ");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.d("LifeCycleFragment", "onCreateView: ");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("LifeCycleFragment", "onViewCreated: ");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("LifeCycleFragment", "onActivityCreated: ");
    }

    @Override
    public void onStart() {
        Log.d("LifeCycleFragment", "onStart: ");
        super.onStart();
        if (this.requestManager != null) {
            this.requestManager.resume();
        }
    }

    @Override
    public void onResume() {
        Log.d("LifeCycleFragment", "onResume: ");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d("LifeCycleFragment", "onPause: ");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d("LifeCycleFragment", "onStop: ");
        super.onStop();
        if (this.requestManager != null) {
            this.requestManager.pause();
        }
    }

    @Override
    public void onDestroyView() {
        Log.d("LifeCycleFragment", "onDestroyView: ");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d("LifeCycleFragment", "onDestroy: ");
        super.onDestroy();
        // Removes the entry again in case it is still there; a mapKey that was never set finds no
        // entry.
        LifeCycleManager.removeFromMap(this);
    }

    @Override
    public void onDetach() {
        Log.d("LifeCycleFragment", "onDetach: ");
        super.onDetach();
        if (this.requestManager != null) {
            // All work is stopped before the reference is dropped; LifeCycleManager creates a
            // fresh RequestManager if this fragment is found again with none.
            this.requestManager.stopAll();
        }
        this.requestManager = null;
    }

    @Override
    public RequestManager getRequestManager() {
        return requestManager;
    }

    @Override
    public void setRequestManager(RequestManager requestManager) {
        // From here on this fragment drives pause, resume and stop for the given manager.
        this.requestManager = requestManager;
    }

    @Override
    public void setMapKey(String key) {
        mapKey = key;
    }

    @Override
    public String getMapKey() {
        return mapKey;
    }
}
