/*
 * Keeps one static list of weak references to activities in creation order, newest at the end, so
 * other code can find the top live activity, finish them all, or broadcast foreground and
 * background events. Weak references let a destroyed activity be collected even if its entry is
 * never removed. pop(Activity) prunes cleared entries as it scans, and getTopActivity prunes those
 * above the first live activity. push and pop(Activity) are driven by the application's create and
 * destroy callbacks. No locking is done; every method reads and writes the shared list directly.
 */
package com.dw.btime.module.uiframe;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActivityStack {
    /**
     * Newest entry last; each element holds its activity weakly, so an entry can outlive its
     * activity and then read as null.
     */
    private static ArrayList<WeakReference<Activity>> activities = new ArrayList<>();

    /**
     * Counts entries, including ones whose activity has already been collected, so it can exceed
     * the number of live activities.
     */
    public static int getStackSize() {
        if (activities == null) {
            return 0;
        }
        return activities.size();
    }

    /**
     * Appends, so the most recently pushed activity is treated as the top; pushing the same
     * activity twice gives two entries, both later removed by pop(Activity).
     */
    public static void push(Activity activity) {
        if (activities == null) {
            activities = new ArrayList<>();
        }
        activities.add(new WeakReference<Activity>(activity));
    }

    /**
     * Removes every entry that refers to this activity plus every entry whose activity is gone, in
     * one pass from the top down. Matches are gathered first and removed afterwards with
     * removeAll, so the index loop is not disturbed by removal.
     */
    public static void pop(@NonNull Activity activity) {
        if (activities == null || activities.isEmpty()) {
            return;
        }
        ArrayList<WeakReference<Activity>> deprecated = new ArrayList<>();
        WeakReference<Activity> activityWeakRef;
        for (int i = activities.size() - 1; i >= 0; i--) {
            activityWeakRef = activities.get(i);
            if (activityWeakRef != null && activityWeakRef.get() == null) {
                deprecated.add(activityWeakRef);
            } else {
                if (activityWeakRef != null && activityWeakRef.get() == activity) {
                    deprecated.add(activityWeakRef);
                }
            }
        }
        activities.removeAll(deprecated);
    }

    /**
     * Returns the newest entry's activity without removing it; the result is null when the list is
     * empty or that entry's activity was collected, even if older live entries remain.
     */
    @Nullable
    public static Activity pop() {
        if (activities == null || activities.isEmpty()) {
            return null;
        }

        WeakReference<Activity> result = activities.get(activities.size() - 1);
        if (result != null) {
            return result.get();
        }

        return null;
    }

    /**
     * Scans from the top down and returns the first live activity. Cleared entries passed on the
     * way are removed only once a live one is found; if none is live, null is returned and nothing
     * is pruned. Example: [A, B cleared, C cleared] with C newest returns A and leaves [A].
     */
    @Nullable
    public static Activity getTopActivity() {
        if (activities == null || activities.isEmpty()) {
            return null;
        }

        ArrayList<WeakReference<Activity>> deprecated = new ArrayList<>();
        WeakReference<Activity> activityWeakRef;
        for (int i = activities.size() - 1; i >= 0; i--) {
            activityWeakRef = activities.get(i);
            if (activityWeakRef != null) {
                if (activityWeakRef.get() == null) {
                    deprecated.add(activityWeakRef);
                } else {
                    activities.removeAll(deprecated);
                    return activityWeakRef.get();
                }
            }
        }
        return null;
    }

    /**
     * Finishes every live activity from newest to oldest, then empties the list right away instead
     * of waiting for each destroy callback to pop it.
     */
    public static void clearActivity() {
        if (activities == null || activities.isEmpty()) {
            return;
        }
        WeakReference<Activity> activityWeakRef;
        for (int i = activities.size() - 1; i >= 0; i--) {
            activityWeakRef = activities.get(i);
            if (activityWeakRef != null && activityWeakRef.get() != null) {
                activityWeakRef.get().finish();
            }
        }
        activities.clear();
    }

    /**
     * Notifies every live activity that implements the listener, newest first; cleared entries are
     * skipped but left in place.
     */
    public static void callOnForeground() {
        if (activities == null || activities.isEmpty()) {
            return;
        }

        WeakReference<Activity> activityWeakRef;
        for (int i = activities.size() - 1; i >= 0; i--) {
            activityWeakRef = activities.get(i);
            if (activityWeakRef != null && activityWeakRef.get() != null) {
                Activity activity = activityWeakRef.get();
                if (activity instanceof OnApplicationResumeListener) {
                    ((OnApplicationResumeListener)activity).onForeground();
                }
            }
        }
    }

    /**
     * Same walk as callOnForeground, delivering onBackground instead.
     */
    public static void callOnBackground() {
        if (activities == null || activities.isEmpty()) {
            return;
        }

        WeakReference<Activity> activityWeakRef;
        for (int i = activities.size() - 1; i >= 0; i--) {
            activityWeakRef = activities.get(i);
            if (activityWeakRef != null && activityWeakRef.get() != null) {
                Activity activity = activityWeakRef.get();
                if (activity instanceof OnApplicationResumeListener) {
                    ((OnApplicationResumeListener)activity).onBackground();
                }
            }
        }
    }

    /**
     * Implemented by activities that want to hear when the app as a whole moves between foreground
     * and background.
     */
    public interface OnApplicationResumeListener {
        void onForeground();
        void onBackground();
    }
}
