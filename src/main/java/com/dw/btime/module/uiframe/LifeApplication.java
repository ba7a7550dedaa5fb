/*
 * Application that feeds ActivityStack: it registers itself for activity lifecycle callbacks at
 * startup, pushes each activity when created and pops it when destroyed, leaving the other
 * callbacks empty. It also offers a static check of whether this app is currently in front of the
 * user, which LifeProcessorActivity consults in onStop to decide whether the whole app has gone to
 * the background.
 */
package com.dw.btime.module.uiframe;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

public class LifeApplication extends Application implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onCreate() {
        super.onCreate();
        // Registration happens here, so only activities created after this point reach the stack.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityStack.push(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStack.pop(activity);
    }

    /**
     * Returns true when the app is in the foreground or visible. From Ice Cream Sandwich on it
     * walks the running processes and keeps the verdict of the last one named after this package;
     * earlier versions check whether the front task's top activity belongs to this package. A
     * missing ActivityManager counts as true, any exception as false, and no matching process
     * leaves the result false.
     */
    public static boolean isAppResume(Context context){
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean result = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if(manager == null){
                return true;
            }
            try{
                List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = manager.getRunningAppProcesses();
                // Any exception thrown here, including one from iterating a null list, makes the
                // method return false.
                for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfos) {
                    if ((info != null) && (info.processName.equals(context.getPackageName()))) {
                        if ((info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                                || (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                }
            }catch (Exception e){
                return false;
            }
        } else {
            if(manager == null){
                return true;
            }
            try{
                // Up to 100 tasks are requested, but only the first, the front task, is examined.
                List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(100);
                if(tasks == null || tasks.size() <= 0){
                    return false;
                }
                ActivityManager.RunningTaskInfo info = tasks.get(0);
                if(info == null){
                    return false;
                }
                if (tasks.get(0) != null) {
                    if (info.topActivity.getPackageName().equals(context.getPackageName())) {
                        result = true;
                    }
                }
            }catch (Exception e){
                return false;
            }
        }
        return result;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
}
