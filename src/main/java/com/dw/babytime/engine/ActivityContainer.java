/*
 * Caches activities in memory for paged display. Each Activity is stored once in activityMap by
 * id. Ordered id lists point into that map: one list per year/month/category key, one first-time
 * list and one search list. Getters turn ids back into activities and drop any id the map no
 * longer holds. Statistics lists are kept by year/month and media statistics by category. Each
 * list has a hasMore flag that tells whether more data is still to be loaded from the cloud.
 * addNewActivity, deleteActivity and updateActivity keep the lists and the map in step.
 */
package com.dw.babytime.engine;

import com.dw.babytime.util.DateUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityStatis;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ActivityContainer {
    /**
     * Pairs an ordered id list with its hasMore flag. activityIds stays null until ids are first
     * stored, so "never loaded" (getters return null) is kept apart from "loaded but empty"
     * (getters return an empty list).
     */
    static class ActivityIdList{
        boolean hasMore;
        List<Long> activityIds;
        private ActivityIdList(){
            hasMore = false;
            activityIds = null;
        }
    }
    
    /**
     * Only stored and returned here; nothing else in the class reads it.
     */
    private Long bid;
    private boolean moreMediaStatisOnCloud = false;
    
    private HashMap<Integer, List<ActivityStatis>> mediaStatisMap;
    /**
     * Values are stored as Object and cast back to List<ActivityStatis> in getStatisList.
     */
    private HashMap<String, Object> statisMap;
    /**
     * Keyed by activityKey strings. Containers can also be created by setMoreActivityOnCloudFlag,
     * so an entry may hold a flag but null ids.
     */
    private HashMap<String, ActivityIdList> activityIdLists;
    /**
     * The single owner of Activity objects. Every id list only references entries here, so
     * replacing an entry here changes what every list that holds its id returns.
     */
    private HashMap<Long, Activity> activityMap;
    private ActivityIdList firstTimeList;
    private ActivityIdList searchList;
    
    
    public ActivityContainer(){
        mediaStatisMap = new HashMap<Integer, List<ActivityStatis>>();
    	statisMap = new HashMap<String, Object>();
        activityIdLists = new HashMap<String, ActivityIdList>();
        activityMap = new HashMap<Long, Activity>();
        firstTimeList =  new ActivityIdList();
        searchList =  new ActivityIdList();
    }
    
    public Long getBid() {
		return bid;
	}
    
    public void setBid(Long bid) {
		this.bid = bid;
	}
    
    public Activity findActivity(long actid){
        if (activityMap == null)
            return null;
        // The long argument is boxed to Long, so it matches the Long keys that were put in.
        return activityMap.get(actid);
    }
    
    /**
     * Appends ids in the order given and skips ids already in this container. The map entry is
     * replaced even for an id that is already listed, so a re-fetched page refreshes the stored
     * objects without reordering them. A null list is ignored, and null entries or entries without
     * an id are skipped.
     */
    public void addActivityList(int year, int month, int category, List<Activity> list){
        
        if (list == null)
            return;
         
        String key = activityKey(year, month, category);
        ActivityIdList container = activityIdLists.get(key);
        if (container == null) {
            container = new ActivityIdList();
            activityIdLists.put(key, container);
        }
        
        // Needed when the container was created earlier only to hold a hasMore flag.
        if (container.activityIds == null)
            container.activityIds = new ArrayList<Long>(list.size());
        
        for (int i = 0; i < list.size(); i++) {
            Activity activity = list.get(i);
            if (activity == null || activity.getActid() == null)
                continue;
            if (!containsActivityId(container.activityIds, activity.getActid())) {
                container.activityIds.add(activity.getActid());
            }
            activityMap.put(activity.getActid(), activity);
         }
    }
    
    /**
     * Linear scan, so each add costs O(n) and filling a list of n ids is O(n²). Null entries never
     * match.
     */
    private boolean containsActivityId(List<Long> ids, long actId) {
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                Long id = ids.get(i);
                if (id != null && id.longValue() == actId) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Same merge rule as addActivityList, for the single first-time list. The list must be
     * non-null, because its size is read before any check.
     */
    public void addFirstTimeList(List<Activity> list){
        if (firstTimeList.activityIds == null)
            firstTimeList.activityIds = new ArrayList<Long>(list.size());
        for (int i = 0; i < list.size(); i++) {
            Activity activity = list.get(i);
            if (activity == null)
                continue;
            if (!containsActivityId(firstTimeList.activityIds, activity.getActid())) {
                firstTimeList.activityIds.add(activity.getActid());
            }
            activityMap.put(activity.getActid(), activity);
        }
    }
    
    /**
     * Same merge rule for the search list. The list must be non-null.
     */
    public void addSearchList(List<Activity> list) {
        if (searchList.activityIds == null)
            searchList.activityIds = new ArrayList<Long>(list.size());
        for (int i = 0; i < list.size(); i++) {
            Activity activity = list.get(i);
            if (activity == null)
                continue;
            if (!containsActivityId(searchList.activityIds, activity.getActid())) {
                searchList.activityIds.add(activity.getActid());
            }
            activityMap.put(activity.getActid(), activity);
        }
    }
    
    public void addStatisList(int year, int month, List<ActivityStatis> list){
        String key = statisKey(year, month);
        // Replaces any earlier list for that month. A null list is stored as a null value.
        statisMap.put(key, list);
    }
    
    public void addMediaStatisList(int category, List<ActivityStatis> list){
        if (mediaStatisMap == null)
            mediaStatisMap = new HashMap<Integer, List<ActivityStatis>>();
        mediaStatisMap.put(category, list);
    }
    
    public void removeActivityList(int year, int month, int category){
        String key = activityKey(year, month, category);
        // Removes the whole container, hasMore flag included, so hasMoreActivityOnCloud reports
        // true for this key again afterwards.
        activityIdLists.remove(key);
    }
    
    public void removeFirstTimeList(){
        // Resets to the "never loaded" state, so getFirstTimeList returns null. removeSearchList
        // empties its list instead, so getSearchList returns an empty list.
        firstTimeList.activityIds = null;
        firstTimeList.hasMore = false;
    }
    
    public void removeSearchList(){
        if (searchList != null) {
            if (searchList.activityIds != null) {
                searchList.activityIds.clear();
            }
            searchList.hasMore = false;
        }
    }
    
    public void removeStatisList(int year, int month){
        String key = statisKey(year, month);
        statisMap.remove(key);
    }
    
    /**
     * Builds a new list on each call, in id order. Ids whose activity is no longer in activityMap
     * are silently dropped.
     */
    private List<Activity> toActivityList(ActivityIdList idList) {
        if (idList == null || idList.activityIds == null)
            return null;
        List<Activity> list = new ArrayList<Activity>(idList.activityIds.size());
        for (int i = 0; i < idList.activityIds.size(); i++) {
            Activity activity = activityMap.get(idList.activityIds.get(i));
            if (activity != null) {
                list.add(activity);
            }
        }
        return list;
    }
    
    @SuppressWarnings("unchecked")
    public List<Activity> getActivityList(int year, int month, int category){
        String key = activityKey(year, month, category);
        return toActivityList(activityIdLists.get(key));
    }
    
    @SuppressWarnings("unchecked")
    public List<Activity> getFirstTimeList(){
        return toActivityList(firstTimeList);
    }
    
    @SuppressWarnings("unchecked")
    public List<Activity> getSearchList(){
        return toActivityList(searchList);
    }
    
    @SuppressWarnings("unchecked")
    public List<ActivityStatis> getStatisList(int year, int month){
        String key = statisKey(year, month);
        // Unchecked cast back from Object. It holds because addStatisList is the only place that
        // stores into statisMap.
        return (List<ActivityStatis>)statisMap.get(key);
    }    
    
    public List<ActivityStatis> getMediaStatisList(int category){
        if (mediaStatisMap != null)
            return mediaStatisMap.get(category);
        return null;
    }    
    
    /**
     * The search list's ids and the moreMediaStatisOnCloud flag are left as they are. Because
     * activityMap is emptied, getSearchList returns an empty list until its activities are added
     * again.
     */
    public void cleanAll(){
        cleanActivity();
        cleanStatis();
        removeFirstTimeList();
        mediaStatisMap.clear();
    }
    
    /**
     * The first-time and search id lists keep their ids. Those ids resolve to nothing until their
     * activities are re-added.
     */
    public void cleanActivity(){
        activityIdLists.clear();
        activityMap.clear();
    }
    
    public void cleanActivity(int year, int month, int category){
        // Only the id list for that key goes. Its Activity objects stay in activityMap, where
        // other lists may still reference them.
        removeActivityList(year, month, category);
    }
    
    public void cleanStatis(){
        statisMap.clear();
    }
    
    public void cleanStatis(int year, int month){
        String key = statisKey(year, month);
        statisMap.remove(key);
    }
    
    public void cleanMediaStatis(){
        mediaStatisMap.clear();
    }
    
    private String statisKey(int year, int month){
        // Example: year 2024, month 5 gives (3024)*100+5 = 302405, so the key is "302405".
        return String.format("%d", (year+1000)*100 + month);
    }
    
    private String activityKey(int year, int month, int category){
        // category 7 shares the plain year/month key
        if (category == 7)
            return statisKey(year, month);
        // Example: 2024, 5, category 3 gives 302405*100+3 = "30240503". Keys stay distinct only
        // while category is within 0..99. Category 7 gives "302405", the same string statisKey
        // uses, but statisMap is a separate map, so the two never collide.
        return String.format("%d", ((year+1000)*100+month)*100 + category);
    }
    
    public boolean hasMoreActivityOnCloud(int year, int month, int category){
        String key = activityKey(year, month, category);
        ActivityIdList container = activityIdLists.get(key);
        if (container != null)
            return container.hasMore;
        // A key with no container counts as having more to load, so lists that were never fetched
        // still ask the cloud.
        return true;
    }

    public boolean hasMoreFirstTimeOnCloud(){
        return firstTimeList.hasMore;
    }
    
    public boolean hasMoreSearchOnCloud(){
        return searchList.hasMore;
    }

    public boolean hasMoreMediaStatisOnCloudFlag(){
        return moreMediaStatisOnCloud;
    }
    
    public void setMoreActivityOnCloudFlag(int year, int month, int category, boolean hasMore){
        String key = activityKey(year, month, category);
        ActivityIdList container = activityIdLists.get(key);
        // Creates an empty container (null ids) if needed, so the flag can be recorded before any
        // page of data arrives.
        if (container == null) {
            container = new ActivityIdList();
            activityIdLists.put(key, container);
        }
        container.hasMore = hasMore;
    }
    
    public void setMoreFirstTimeOnCloudFlag(boolean value){
        firstTimeList.hasMore = value;
    }
    
    public void setMoreSearchOnCloudFlag(boolean value){
        searchList.hasMore = value;
    }
    
    public void setMoreMediaStatisOnCloudFlag(boolean value){
        moreMediaStatisOnCloud = value;
    }
    
    /**
     * Returns the live container, not a copy. Deletes and updates in this class mutate its ids
     * through this reference.
     */
    public ActivityIdList getActivityIds(int year, int month, int category){
        String key = activityKey(year, month, category);
        return activityIdLists.get(key);
    }
    
    /**
     * Keeps the list newest-first. The new id goes before the first entry whose time is smaller,
     * and otherwise at the end. Example: times [500, 300, 100] and a new time of 400 give [500,
     * 400, 300, 100]. An id already in the list is never added again.
     */
    private void insertActivitySorted(ActivityIdList idList, Activity activity) {
        // A missing time counts as 0, so such an activity only ever passes the tail append.
        long time = activity.getActiTime() != null ? activity.getActiTime().getTime() : 0;
        boolean inserted = false;
        long t = 0;
        for (int i = 0; i < idList.activityIds.size(); i++) {
            Activity a = activityMap.get(idList.activityIds.get(i));
            if (a != null && a.getActiTime() != null) {
                // t is not reset for each entry, so an entry without a time is compared using the
                // time of the last timed entry before it. Leading entries without a time are
                // skipped.
                t = a.getActiTime().getTime();
            }
            
            if (t == 0)
                continue;
            
            if (time > t &&
                !containsActivityId(idList.activityIds, activity.getActid())) {
                idList.activityIds.add(i, activity.getActid());
                inserted = true;
                break;
            }
        }
        if (!inserted && !containsActivityId(idList.activityIds, activity.getActid())) {
            idList.activityIds.add(activity.getActid());
        }
    }
    
    /**
     * New activities go to the list under key (0,0,7) and, when ActivityMgr.isFirstTime accepts
     * them, also to the first-time list. Both are sorted inserts. The map is updated last; the
     * insert only reads map entries for activities already listed.
     */
    public void addNewActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        
        // Resolves to statisKey(0,0) = (1000*100+0) = "100000".
        String key = activityKey(0, 0, 7);
        ActivityIdList container = activityIdLists.get(key);
        if (container == null) {
            container = new ActivityIdList();
            activityIdLists.put(key, container);
        }
        if (container.activityIds == null)
            container.activityIds = new ArrayList<Long>(1);
        insertActivitySorted(container, activity);
        
        if (ActivityMgr.isFirstTime(activity)) {
            if (firstTimeList.activityIds == null)
                firstTimeList.activityIds = new ArrayList<Long>(1);
            insertActivitySorted(firstTimeList, activity);
        }
        
        activityMap.put(activity.getActid(), activity);
    }
    
    /**
     * Matches on the id of the mapped Activity, not on the stored id itself, so an id whose
     * activity is missing from activityMap cannot be removed here. Only the first match is
     * removed. The activity must have a non-null id, because it is unboxed on the first line.
     */
    private boolean removeActivityId(ActivityIdList idList, Activity activity) {
        long actid = activity.getActid();
        long lid;
        for (int i = 0; i < idList.activityIds.size(); i++) {
            Activity a = activityMap.get(idList.activityIds.get(i));
            if (a != null) {
                if (a.getActid() == null)
                    continue;
                lid = a.getActid();
                 if (lid == actid) {
                     idList.activityIds.remove(i);
                     return true;
                 }
            }
        }
        return false;
    }
    
    
    /**
     * Removes the id from the (0,0,7) list, that month's category-7 list, the first-time list and
     * the search list, and only then from activityMap. It must go in that order, because
     * removeActivityId finds entries through activityMap and would no longer see this one.
     */
    public void deleteActivity(Activity activity, int year, int month) {
        if (activity == null) {
            return;
        }
        
        if (activity.getActid() == null)
            return;
        
        ActivityIdList container = null;
        
        container = getActivityIds(0, 0, 7);
        if (container != null && container.activityIds != null) {
            removeActivityId(container, activity);
        }
        
        // Derives the month from the activity's time when the caller passes 0. Calendar.MONTH is
        // zero-based, so a May time gives 4 and month becomes 5. With no time, the month list is
        // left untouched.
        if (year == 0 || month == 0) {
            if (activity.getActiTime() != null) {
                Calendar calendar = DateUtils.calendarInstance();
                calendar.setTime(activity.getActiTime());
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
            }
        }
        if (year != 0 && month != 0) {
            container = getActivityIds(year, month, 7);
            if (container != null && container.activityIds != null) {
                removeActivityId(container, activity);
            }
        }
        
        if (ActivityMgr.isFirstTime(activity)) {
            if (firstTimeList.activityIds != null) {
                removeActivityId(firstTimeList, activity);
            }
        }
        
        if (searchList.activityIds != null) {
            removeActivityId(searchList, activity);
        }
        
        activityMap.remove(activity.getActid());
    }
    
    /**
     * Swaps oldActivity's id for newActivity's id in place in the (0,0,7), month and search lists,
     * so positions are kept. The first-time list is instead rebuilt by removal and sorted insert.
     * Matching compares the stored ids directly. oldActivity needs a non-null id and, when year or
     * month is 0, a non-null time.
     */
    public void updateActivity(Activity oldActivity, Activity newActivity, int year, int month) {
        ActivityIdList container = null;
        int index;
        boolean first = false;
        boolean second = false;
        long lid;
        long actid = oldActivity.getActid();
        
        container = getActivityIds(0, 0, 7);
        if (container != null && container.activityIds != null) {
            value:
            for (int i = 0; i < container.activityIds.size(); i++) {
                if (container.activityIds.get(i) == null)
                    continue;
                lid = container.activityIds.get(i);
                if (lid == actid) {
                    container.activityIds.set(i, newActivity.getActid());
                    break value;
                }
            }
        }
        
        if (year == 0 || month == 0) {
            Calendar calendar = DateUtils.calendarInstance();
            calendar.setTime(oldActivity.getActiTime());
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
        }
        if (year != 0 && month != 0) {
            container = getActivityIds(year, month, 7);
            if (container != null && container.activityIds != null) {
                for (int i = 0; i < container.activityIds.size(); i++) {
                    if (container.activityIds.get(i) == null)
                        continue;
                    lid = container.activityIds.get(i);
                    if (lid == actid) {
                        container.activityIds.set(i, newActivity.getActid());
                        break;
                    }
                }
            }
        }
        
        // First-time membership may change with the edit, so the old and new states are checked
        // separately.
        first = ActivityMgr.isFirstTime(oldActivity);
        second = ActivityMgr.isFirstTime(newActivity);
        if (first) {
            if (firstTimeList.activityIds != null) {
                for (int i = 0; i < firstTimeList.activityIds.size(); i++) {
                    if (firstTimeList.activityIds.get(i) == null)
                        continue;
                    lid = firstTimeList.activityIds.get(i);
                    if (lid == actid) {
                        firstTimeList.activityIds.remove(i);
                        break;
                    }
                }
            }
        }
        if (second) {
            if (firstTimeList.activityIds == null) {
                firstTimeList.activityIds = new ArrayList<Long>(1);
            }
            insertActivitySorted(firstTimeList, newActivity);
        }
        
        if (searchList != null && searchList.activityIds != null) {
            for (index = 0; index < searchList.activityIds.size(); index++) {
                if (searchList.activityIds.get(index) == null)
                    continue;
                lid = searchList.activityIds.get(index);
                if (lid == actid) {
                    searchList.activityIds.set(index, newActivity.getActid());
                    break;
                }
            }
        }
        
        // Remove comes before put, so when both activities share an id, the new object is what
        // remains.
        activityMap.remove(oldActivity.getActid());
        activityMap.put(newActivity.getActid(), newActivity);
    }
    
    /**
     * Re-sorts only the first-time list, by removing the id and inserting it again, because that
     * list's membership and order depend on the activity's content. The other lists hold just the
     * id, so they pick up the new object through activityMap.
     */
    public void updateActivity(Activity activity) {
        if (activity.getActid() == null) {
            return;
        }
        
        long lid;
        long actid = activity.getActid();
        
        if (firstTimeList.activityIds != null) {
            for (int i = 0; i < firstTimeList.activityIds.size(); i++) {
                if (firstTimeList.activityIds.get(i) == null)
                    continue;
                lid = firstTimeList.activityIds.get(i);
                if (lid == actid) {
                    firstTimeList.activityIds.remove(i);
                    break;
                }
            }
        }
        if (ActivityMgr.isFirstTime(activity)) {
            if (firstTimeList.activityIds == null) {
                firstTimeList.activityIds = new ArrayList<Long>(1);
            }
            insertActivitySorted(firstTimeList, activity);
        }
        
        Activity a = activityMap.get(activity.getActid());
        // The map is only refreshed for an id it already holds, so this never adds an activity
        // that no list tracks. The first-time list may still have gained the id above.
        if (a != null) {
            activityMap.put(activity.getActid(), activity);
        }
    }
}
