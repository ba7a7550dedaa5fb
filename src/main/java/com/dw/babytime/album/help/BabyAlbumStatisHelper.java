/*
 * Builds the flat row list of the statistics view from ActivityStatis entries, each being one
 * month's counts plus a sample of its activities. makeupList builds a fresh list: the total rows
 * come first, then addMonths adds year headers and month rows. setupList appends later pages
 * through the same addMonths. The media type bits stored by init filter every count, cover and
 * month. updateSelectPhotoNum later matches each month row's year and month against selected file
 * times.
 */
package com.dw.babytime.album.help;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.dw.babytime.album.AlbumStatisListView;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityStatis;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Builds the rows of the album statistics list: the last-upload, all-photos, all-videos and
 * favourites totals, then a year header before the months of each year (newest first, as the
 * statistics come).
 */
public class BabyAlbumStatisHelper {
    private static final int ITEM_TYPE_PHOTO = 0;
    private static final int ITEM_TYPE_VIDEO = 1;

    /**
     * State set by init and read by every builder. A zero mediaType hides every total and month
     * row, because neither include check passes.
     */
    private long babyId;
    private boolean showLastUpload;
    private int mediaType;
    private Context context;

    /**
     * mediaType: bit 1 photos, bit 2 videos.
     */
    public void init(long babyId, boolean showLastUpload, int lastSelectPos, int mediaType, Context context) {
        this.babyId = babyId;
        this.showLastUpload = showLastUpload;
        this.mediaType = mediaType;
        this.context = context;
    }

    private boolean includePhoto() {
        // Bit tests on mediaType: for example, 3 includes both photos and videos, 1 only photos
        // and 2 only videos.
        return (mediaType & 1) == 1;
    }

    private boolean includeVideo() {
        return (mediaType & 2) == 2;
    }

    /**
     * A whole new list from the statistics. Month rows of oldItems with the same date are updated
     * and reused, so their loaded covers stay.
     */
    public List<BaseItem> makeupList(List<ActivityStatis> list, List<BaseItem> oldItems) {
        List<BaseItem> items = new ArrayList<>();
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        if (showLastUpload) {
            // The last-upload row counts this list's items of the selected types, with no
            // favourite check.
            List<Activity> acts = mgr.getLocalAndLastUploadActivityList(babyId, mediaType);
            addTotalRow(items, AlbumStatisListView.TYPE_TOTAL_LAST_UPLOAD, acts, false);
        }
        int photoNum = 0;
        int videoNum = 0;
        ActivityItem photoCover = null;
        ActivityItem videoCover = null;
        if (list != null) {
            for (ActivityStatis statis : list) {
                // ActivityMgr puts the latest photo, video and liked summaries (counts -1..-3) first.
                if (statis == null || (statis.getCount() != null && statis.getCount() < 0)) {
                    continue;
                }
                // The sums take every month entry's counts without the mediaType filter; the
                // filter only decides below whether each total row is added.
                photoNum += statis.getPhotoNum() != null ? statis.getPhotoNum() : 0;
                videoNum += statis.getVideoNum() != null ? statis.getVideoNum() : 0;
                // Each cover is the first matching item with data in the earliest month entry, in
                // list order, that has one.
                if (photoCover == null) {
                    photoCover = findCover(statis.getActList(), true, false);
                }
                if (videoCover == null) {
                    videoCover = findCover(statis.getActList(), false, true);
                }
            }
        }
        if (includePhoto() && photoNum > 0) {
            items.add(makeTotal(AlbumStatisListView.TYPE_TOTAL_PHOTO, photoNum, 0, photoCover));
        }
        if (includeVideo() && videoNum > 0) {
            items.add(makeTotal(AlbumStatisListView.TYPE_TOTAL_VIDEO, 0, videoNum, videoCover));
        }
        // Counted with favOnly on, so only items that isFavor accepts count, even if the returned
        // activities hold other items.
        addTotalRow(items, AlbumStatisListView.TYPE_TOTAL_FAV, mgr.getFavActivityList(babyId), true);

        // Only month rows are collected for reuse; total and year rows are always rebuilt.
        List<CellItem> oldMonths = new ArrayList<>();
        if (oldItems != null) {
            for (BaseItem item : oldItems) {
                if (item != null && item.itemType == AlbumStatisListView.TYPE_MONTH) {
                    oldMonths.add((CellItem) item);
                }
            }
        }
        // lastYear 0 gives the first month a year header unless its year is 0. Only total rows are
        // in items at this point, so no earlier month row is found.
        addMonths(list, items, 0, oldMonths);
        return items;
    }

    /**
     * Appends the months of a further page. A year header is added only where the year differs
     * from lastYear, the year of the last month row already shown.
     */
    public void setupList(List<ActivityStatis> list, List<BaseItem> items, int lastYear) {
        // With no old rows to match, every month row here is newly built.
        addMonths(list, items, lastYear, null);
    }

    /**
     * Sets each month row's selected count: the selected files (file id to time in
     * milliseconds) whose time falls in that month.
     */
    public void updateSelectPhotoNum(List<BaseItem> items, LongSparseArray<Long> selectPhotoNums) {
        if (items == null) {
            return;
        }
        // One Calendar is reused for every time, and the comparison uses the default time zone.
        Calendar calendar = Calendar.getInstance();
        for (BaseItem item : items) {
            if (item == null || item.itemType != AlbumStatisListView.TYPE_MONTH) {
                continue;
            }
            CellItem cellItem = (CellItem) item;
            // A row with no matching selection is reset to 0, which clears a count left from an
            // earlier call.
            int num = 0;
            if (selectPhotoNums != null) {
                for (int i = 0; i < selectPhotoNums.size(); i++) {
                    Long time = selectPhotoNums.valueAt(i);
                    if (time == null) {
                        continue;
                    }
                    calendar.setTimeInMillis(time);
                    // Calendar.MONTH counts from 0, so the +1 lines it up with the row's month;
                    // for example, a file from March gives MONTH 2 and matches month 3.
                    if (calendar.get(Calendar.YEAR) == cellItem.year
                            && calendar.get(Calendar.MONTH) + 1 == cellItem.month) {
                        num++;
                    }
                }
            }
            cellItem.selectPhotoNum = num;
        }
    }

    private void addMonths(List<ActivityStatis> list, List<BaseItem> items, int lastYear, List<CellItem> oldMonths) {
        if (list == null || items == null) {
            return;
        }
        // Finding the last month row already in items lets isLast be set on it when this page
        // opens a new year.
        CellItem lastMonth = null;
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseItem item = items.get(i);
            if (item != null && item.itemType == AlbumStatisListView.TYPE_MONTH) {
                lastMonth = (CellItem) item;
                break;
            }
        }
        // year holds the year of the latest header; a month from any other year gets a new header
        // first.
        int year = lastYear;
        for (ActivityStatis statis : list) {
            if (statis == null || statis.getDate() == null || (statis.getCount() != null && statis.getCount() < 0)) {
                continue;
            }
            int photoNum = statis.getPhotoNum() != null ? statis.getPhotoNum() : 0;
            int videoNum = statis.getVideoNum() != null ? statis.getVideoNum() : 0;
            // A month with nothing of the selected types is skipped. For example, with mediaType
            // 2, a month of only photos gives 0 + 0 and adds no row.
            if ((includePhoto() ? photoNum : 0) + (includeVideo() ? videoNum : 0) <= 0) {
                continue;
            }
            ActivityItem cover = findCover(statis.getActList(), includePhoto(), includeVideo());
            CellItem month = null;
            if (oldMonths != null) {
                for (CellItem old : oldMonths) {
                    // A reused row is the same object as before, so its loaded cover stays. Its
                    // isLast is cleared because its place in the new list may differ.
                    if (old.date == statis.getDate()) {
                        month = old;
                        break;
                    }
                }
            }
            if (month != null) {
                month.update(statis, cover, context);
                month.isLast = false;
            } else {
                month = new CellItem(statis, cover, AlbumStatisListView.TYPE_MONTH, context);
            }
            // Before a year header is added, the previous month row is marked isLast, closing its
            // year's block.
            if (month.year != year) {
                if (lastMonth != null) {
                    lastMonth.isLast = true;
                }
                CellItem yearItem = new CellItem(AlbumStatisListView.TYPE_YEAR);
                yearItem.year = month.year;
                items.add(yearItem);
                year = month.year;
            }
            items.add(month);
            lastMonth = month;
        }
        // The final month added ends the last year's block.
        if (lastMonth != null) {
            lastMonth.isLast = true;
        }
    }

    /**
     * Adds a total row counting the photo and video items of the activities, if there are any.
     */
    private void addTotalRow(List<BaseItem> items, int viewType, List<Activity> acts, boolean favOnly) {
        if (acts == null) {
            return;
        }
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        int photoNum = 0;
        int videoNum = 0;
        ActivityItem cover = null;
        for (Activity act : acts) {
            if (act == null || act.getItemList() == null) {
                continue;
            }
            for (ActivityItem item : act.getItemList()) {
                if (item == null || item.getType() == null) {
                    continue;
                }
                // In favourite mode, items that isFavor rejects are skipped before counting, with
                // babyId passed as the bid.
                if (favOnly) {
                    long actId = act.getActid() != null ? act.getActid() : 0;
                    long itemId = item.getItemid() != null ? item.getItemid() : 0;
                    if (!mgr.isFavor(babyId, actId, itemId)) {
                        continue;
                    }
                }
                int type = item.getType();
                // Items of unselected or other types are skipped here, so they are neither counted
                // nor used as the cover.
                if (type == ITEM_TYPE_PHOTO && includePhoto()) {
                    photoNum++;
                } else if (type == ITEM_TYPE_VIDEO && includeVideo()) {
                    videoNum++;
                } else {
                    continue;
                }
                // The cover is the first counted item; unlike findCover, this does not require the
                // item to have data.
                if (cover == null) {
                    cover = item;
                }
            }
        }
        if (photoNum > 0 || videoNum > 0) {
            items.add(makeTotal(viewType, photoNum, videoNum, cover));
        }
    }

    private CellItem makeTotal(int viewType, int photoNum, int videoNum, ActivityItem cover) {
        // The ActivityStatis holds only the two counts, so total rows go through the same CellItem
        // constructor as month rows.
        ActivityStatis statis = new ActivityStatis();
        statis.setPhotoNum(photoNum);
        statis.setVideoNum(videoNum);
        return new CellItem(statis, cover, viewType, context);
    }

    /**
     * Scans activities and then their items in list order and returns the first item with data
     * whose type is allowed, or null if none is found.
     */
    private ActivityItem findCover(List<Activity> acts, boolean photo, boolean video) {
        if (acts == null) {
            return null;
        }
        for (Activity act : acts) {
            if (act == null || act.getItemList() == null) {
                continue;
            }
            for (ActivityItem item : act.getItemList()) {
                if (item == null || item.getType() == null || item.getData() == null) {
                    continue;
                }
                if ((photo && item.getType() == ITEM_TYPE_PHOTO) || (video && item.getType() == ITEM_TYPE_VIDEO)) {
                    return item;
                }
            }
        }
        return null;
    }
}
