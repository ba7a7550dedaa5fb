/*
 * Chooses the RequestManager a load should use. For a live Activity or Fragment it keeps one
 * manager per host inside a view-less holder fragment tagged "lifeCycle_fragment_tag", so the
 * holder's lifecycle pauses, resumes and stops that host's requests. A null, finishing or
 * destroyed host gets the single application-wide manager instead. Each lookup first asks the
 * FragmentManager for the tagged holder, then checks the static pending map for holders whose add
 * has not run yet, and only then creates, commits and records a new holder. Holders remove their
 * own map entries on attach and on destroy.
 */
package com.dw.core.imageloader.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.view.View;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.engine.LoadEngine;
import com.dw.core.imageloader.request.IRequestManager;
import com.dw.core.imageloader.request.RequestManager;

import java.util.HashMap;

public class LifeCycleManager {

    /**
     * Holders that are committed but possibly not yet attached, keyed by
     * String.valueOf(host.hashCode()). The map is static and shared by all instances, yet each
     * constructor call replaces it with an empty map, dropping pending entries made earlier.
     */
    private static HashMap<String, IRequestManager> unattachedManagers;

    /**
     * Lazily created fallback manager that is not tied to any host lifecycle; there is one per
     * LifeCycleManager instance.
     */
    private RequestManager applicationRequestManager;

    public LifeCycleManager() {
        unattachedManagers = new HashMap<>();
    }

    public RequestManager getComponentRequestManager(LoadEngine loadEngine, View view) {
        // Only a context that is itself an Activity is used; a null view or any other context,
        // including a wrapper around an Activity, falls back to the application manager.
        if(view==null || view.getContext()==null || !(view.getContext() instanceof Activity)){
            return getApplicationRequestManager(loadEngine);
        }
        return getComponentRequestManager(loadEngine, (Activity)view.getContext());
    }

    public RequestManager getComponentRequestManager(LoadEngine loadEngine, Activity activity){
        //判断activity是否合法
        boolean isValid = activity != null && !activity.isFinishing();
        // isDestroyed exists only from API 17, so older devices rely on the isFinishing check
        // alone.
        if (Build.VERSION.SDK_INT >= 17 && isValid && activity.isDestroyed()) {
            isValid = false;
        }
        if(!isValid)
            return getApplicationRequestManager(loadEngine);

        FragmentManager fragmentManager = activity.getFragmentManager();
        //已创建的fragment
        Fragment f = fragmentManager.findFragmentByTag("lifeCycle_fragment_tag");
        // A tagged fragment of some other type counts as absent.
        if (f == null || !(f instanceof IRequestManager)) {

            //如果未创建，先从HashMap中寻找是否已有新建的Fragment，有的话，使用之前新建的
            RequestManager requestManager;
            if(unattachedManagers!=null){
                // commitAllowingStateLoss only schedules the add, so findFragmentByTag cannot see
                // a holder until the transaction runs; this map lets repeated calls in that gap
                // reuse the same manager instead of adding a second holder.
                IRequestManager iRequestManager = unattachedManagers.get(String.valueOf(activity.hashCode()));
                if(iRequestManager!=null && iRequestManager.getRequestManager()!=null){
                    Logger.d("find unAttached LifeCycleFragment in "+activity.getClass().getSimpleName());
                    requestManager = iRequestManager.getRequestManager();
                    return requestManager;
                }
            }

            //找不到已缓存的Fragment，新建一个fragment添加到 FragmentManager
            Logger.d("new LifeCycleFragment to "+activity.getClass().getSimpleName());
            LifeCycleFragment holder = new LifeCycleFragment();
            requestManager = new RequestManager(loadEngine);
            holder.setRequestManager(requestManager);
            // Allowing state loss lets the add go through even after the activity has saved its
            // state; a holder added this way may not be restored with that state.
            fragmentManager.beginTransaction().add(holder, "lifeCycle_fragment_tag").commitAllowingStateLoss();


            if(unattachedManagers!=null){
                //记录在缓存的HashMap中
                holder.setMapKey(String.valueOf(activity.hashCode()));
                // Recorded only after the commit call; the holder's onAttach removes the entry
                // again once the transaction runs.
                unattachedManagers.put(String.valueOf(activity.hashCode()), holder);
            }

            return requestManager;

        } else {

            IRequestManager requestManagerHolder = (IRequestManager) f;
            RequestManager requestManager = requestManagerHolder.getRequestManager();
            // A found holder has no manager when none was ever set or onDetach cleared it, so a
            // new one is created and handed to it.
            if (requestManager == null) {
                requestManager = new RequestManager(loadEngine);
                requestManagerHolder.setRequestManager(requestManager);
                Logger.d("new a requestManager in "+activity.getClass().getSimpleName());
            }else {
                Logger.d("find a requestManager in "+activity.getClass().getSimpleName());
            }
            return requestManager;
        }
    }

    public RequestManager getComponentRequestManager(LoadEngine loadEngine, Fragment fragment){
        //判断fragment是否合法
        boolean isValid = fragment != null && fragment.getActivity()!=null && !fragment.getActivity().isFinishing();
        if (Build.VERSION.SDK_INT >= 17 && isValid && fragment.getActivity().isDestroyed()) {
            isValid = false;
        }
        if(!isValid)
            return getApplicationRequestManager(loadEngine);

        //找到用于添加 Fragment 的 FragmentManager
        FragmentManager fragmentManager;
        // getChildFragmentManager needs API 17; below that the holder goes into the activity's
        // manager, where any tagged holder from the activity overload is found and shared by the
        // fragment, while map keys still use the fragment's hash.
        if(Build.VERSION.SDK_INT >= 17 ){
            fragmentManager = fragment.getChildFragmentManager();
        }else{
            fragmentManager = fragment.getActivity().getFragmentManager();
        }

        //已创建的fragment
        Fragment f = fragmentManager.findFragmentByTag("lifeCycle_fragment_tag");
        if (f == null || !(f instanceof IRequestManager)) {

            //如果未创建，先从HashMap中寻找是否已有新建的Fragment，有的话，使用之前新建的
            RequestManager requestManager;
            if(unattachedManagers!=null){
                // Keyed by the fragment's hash, so each fragment gets its own pending holder even
                // within the same activity.
                IRequestManager iRequestManager = unattachedManagers.get(String.valueOf(fragment.hashCode()));
                if(iRequestManager!=null && iRequestManager.getRequestManager()!=null){
                    Logger.d("find unAttached LifeCycleFragment in "+fragment.getClass().getSimpleName());
                    requestManager = iRequestManager.getRequestManager();
                    return requestManager;
                }
            }

            //找不到已缓存的Fragment，新建一个fragment添加到 FragmentManager
            Logger.d("new LifeCycleFragment to "+fragment.getClass().getSimpleName());
            LifeCycleFragment holder = new LifeCycleFragment();
            requestManager = new RequestManager(loadEngine);
            holder.setRequestManager(requestManager);
            fragmentManager.beginTransaction().add(holder, "lifeCycle_fragment_tag").commitAllowingStateLoss();


            if(unattachedManagers!=null){
                //记录在缓存的HashMap中
                holder.setMapKey(String.valueOf(fragment.hashCode()));
                unattachedManagers.put(String.valueOf(fragment.hashCode()), holder);
            }

            return requestManager;

        } else {

            IRequestManager requestManagerHolder = (IRequestManager) f;
            RequestManager requestManager = requestManagerHolder.getRequestManager();
            if (requestManager == null) {
                requestManager = new RequestManager(loadEngine);
                requestManagerHolder.setRequestManager(requestManager);
                Logger.d("new a requestManager in "+fragment.getClass().getSimpleName());
            }else {
                Logger.d("find a requestManager in "+fragment.getClass().getSimpleName());
            }
            return requestManager;
        }
    }

    /**
     * Support-library variant: it uses the child fragment manager on every API level and a
     * LifeCycleFragmentV4 holder, while lookup, map use and fallbacks match the platform version.
     */
    public RequestManager getComponentRequestManager(LoadEngine loadEngine, android.support.v4.app.Fragment fragment){
        //判断fragment是否合法
        boolean isValid = fragment != null && fragment.getActivity()!=null && !fragment.getActivity().isFinishing();
        if (Build.VERSION.SDK_INT >= 17 && isValid && fragment.getActivity().isDestroyed()) {
            isValid = false;
        }
        if(!isValid)
            return getApplicationRequestManager(loadEngine);

        //找到子 FragmentManager
        android.support.v4.app.FragmentManager fragmentManager;
        fragmentManager = fragment.getChildFragmentManager();

        //已创建的fragment
        android.support.v4.app.Fragment f = fragmentManager.findFragmentByTag("lifeCycle_fragment_tag");
        if (f == null || !(f instanceof IRequestManager)) {

            //如果未创建，先从HashMap中寻找是否已有新建的Fragment，有的话，使用之前新建的
            RequestManager requestManager;
            if(unattachedManagers!=null){
                IRequestManager iRequestManager = unattachedManagers.get(String.valueOf(fragment.hashCode()));
                if(iRequestManager!=null && iRequestManager.getRequestManager()!=null){
                    Logger.d("find unAttached LifeCycleFragment in "+fragment.getClass().getSimpleName());
                    requestManager = iRequestManager.getRequestManager();
                    return requestManager;
                }
            }

            //找不到已缓存的Fragment，新建一个fragment添加到 FragmentManager
            Logger.d("new LifeCycleFragment to "+fragment.getClass().getSimpleName());
            LifeCycleFragmentV4 holder = new LifeCycleFragmentV4();
            requestManager = new RequestManager(loadEngine);
            holder.setRequestManager(requestManager);
            // Added to the child manager, so the holder follows this fragment's lifecycle rather
            // than the activity's.
            fragmentManager.beginTransaction().add(holder, "lifeCycle_fragment_tag").commitAllowingStateLoss();

            if(unattachedManagers!=null){
                //记录在缓存的HashMap中
                holder.setMapKey(String.valueOf(fragment.hashCode()));
                unattachedManagers.put(String.valueOf(fragment.hashCode()), holder);
            }

            return requestManager;

        } else {

            IRequestManager requestManagerHolder = (IRequestManager) f;
            RequestManager requestManager = requestManagerHolder.getRequestManager();
            if (requestManager == null) {
                requestManager = new RequestManager(loadEngine);
                requestManagerHolder.setRequestManager(requestManager);
                Logger.d("new a requestManager in "+fragment.getClass().getSimpleName());
            }else {
                Logger.d("find a requestManager in "+fragment.getClass().getSimpleName());
            }
            return requestManager;
        }
    }

    /**
     * Called by holders on attach and on destroy; it skips a null map, an empty map or a null
     * holder, and a holder whose key was never set removes nothing.
     */
    static void removeFromMap(IRequestManager fragment) {
        if(unattachedManagers!=null && !unattachedManagers.isEmpty() && fragment != null){
            unattachedManagers.remove(fragment.getMapKey());
        }
    }

    /**
     * Synchronized so concurrent callers share one instance; the first loadEngine passed wins and
     * later ones are ignored.
     */
    private synchronized RequestManager getApplicationRequestManager(LoadEngine loadEngine){
        Logger.d("getApplicationRequestManager()");
        if(applicationRequestManager ==null){
            applicationRequestManager = new RequestManager(loadEngine);
        }
        return applicationRequestManager;
    }
}
