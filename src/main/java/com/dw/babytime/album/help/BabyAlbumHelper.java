/*
 * Both public methods send each activity through acceptActivity and each item through acceptItem,
 * so getMediaNum returns exactly the number of cells setupList would add for the same activities.
 * setup stores the filter settings that both checks read. Before setup runs, type 0 and a null
 * babySource let photos and videos through with no favourite check, and local activities are left
 * out. setupList can be called page after page on the same items list, because it picks up the
 * trailing date group and keeps filling it.
 */
package com.dw.babytime.album.help;

import com.dw.babytime.album.AlbumListView;
import com.dw.babytime.common.Common;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;

import java.util.Calendar;
import java.util.List;

/**
 * Turns a baby's activities into the date groups of the album list. Every photo or video item
 * becomes one Cell; cells go into the last group until it holds MAX_CELL_NUM cells, the month
 * changes, or the day changes once the group holds at least MIN_CELL_NUM cells.
 */
public class BabyAlbumHelper {
    /**
     * Values of ActivityItem.getType(); acceptItem rejects every other type, so a cell is always
     * one of these two.
     */
    private static final int ITEM_TYPE_PHOTO = 0;
    private static final int ITEM_TYPE_VIDEO = 1;

    private boolean showLocalMedia;
    private int type;
    private String babySource;

    /**
     * type is the album's media type: 1 photos only, 2 videos only, anything else both.
     * Local activities are left out unless showLocalMedia; "babyLiked" keeps only favourite items.
     */
    public void setup(boolean showLocalMedia, int type, String babySource) {
        this.showLocalMedia = showLocalMedia;
        this.type = type;
        this.babySource = babySource;
    }

    /**
     * Number of cells the activities give under the current settings.
     */
    public int getMediaNum(List<Activity> activities) {
        int num = 0;
        if (activities == null) {
            return 0;
        }
        for (Activity activity : activities) {
            if (!acceptActivity(activity)) {
                continue;
            }
            List<ActivityItem> itemList = activity.getItemList();
            if (itemList == null) {
                continue;
            }
            for (ActivityItem item : itemList) {
                if (acceptItem(activity, item)) {
                    num++;
                }
            }
        }
        return num;
    }

    /**
     * Appends the activities' cells to items, continuing the last group of items when it is a
     * date group.
     */
    public void setupList(List<Activity> activities, List<Common.Item> items) {
        if (activities == null || items == null) {
            return;
        }
        AlbumListItem group = null;
        // Resuming the trailing group lets the first cells of a further page join the group the
        // previous page ended with, instead of always opening a new one.
        if (!items.isEmpty() && items.get(items.size() - 1) instanceof AlbumListItem) {
            group = (AlbumListItem) items.get(items.size() - 1);
        }
        for (Activity activity : activities) {
            if (!acceptActivity(activity)) {
                continue;
            }
            List<ActivityItem> itemList = activity.getItemList();
            if (itemList == null) {
                continue;
            }
            // A missing time, id or local state falls back to 0. Every item of the activity shares
            // these values, so they are read once per activity.
            long actTime = activity.getActiTime() != null ? activity.getActiTime().getTime() : 0;
            long actId = activity.getActid() != null ? activity.getActid() : 0;
            int status = activity.getLocal() != null ? activity.getLocal() : 0;
            for (ActivityItem item : itemList) {
                if (!acceptItem(activity, item)) {
                    continue;
                }
                // A new group starts with this activity's time as its span, so the min/max updates
                // below never mix in a default 0.
                if (group == null || !fitsGroup(group, actTime)) {
                    group = new AlbumListItem();
                    group.startTime = actTime;
                    group.endTime = actTime;
                    items.add(group);
                }
                Cell cell = new Cell();
                cell.actId = actId;
                cell.itemId = item.getItemid() != null ? item.getItemid() : 0;
                cell.status = status;
                // Only types 0 and 1 get this far, so the cell's type is 1 for a video and 0 for a
                // photo.
                cell.type = item.getType() != null && item.getType() == ITEM_TYPE_VIDEO ? 1 : 0;
                cell.isLocal = ActivityMgr.isLocal(item);
                cell.gsonData = item.getData();
                cell.actTime = actTime;
                group.cells.add(cell);
                group.startTime = Math.min(group.startTime, actTime);
                group.endTime = Math.max(group.endTime, actTime);
            }
        }
    }

    /**
     * The new time is compared with the last cell added, not with startTime, using the default
     * time zone. Example: if the group's last cell is from the 3rd of a month, a cell from the 4th
     * joins only while the group has fewer than MIN_CELL_NUM cells, while a cell from the next
     * month always opens a new group.
     */
    private boolean fitsGroup(AlbumListItem group, long actTime) {
        int size = group.cells.size();
        if (size == 0) {
            return true;
        }
        if (size >= AlbumListView.MAX_CELL_NUM) {
            return false;
        }
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(group.cells.get(size - 1).actTime);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(actTime);
        if (last.get(Calendar.YEAR) != now.get(Calendar.YEAR)
                || last.get(Calendar.MONTH) != now.get(Calendar.MONTH)) {
            return false;
        }
        boolean sameDay = last.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH);
        return sameDay || size < AlbumListView.MIN_CELL_NUM;
    }

    private boolean acceptActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        // A local activity, as ActivityMgr.isLocal judges it, passes only when showLocalMedia is
        // set.
        return showLocalMedia || !ActivityMgr.isLocal(activity);
    }

    private boolean acceptItem(Activity activity, ActivityItem item) {
        // Items without a type or data are dropped, so every cell's gsonData has something to
        // parse.
        if (item == null || item.getType() == null || item.getData() == null) {
            return false;
        }
        int itemType = item.getType();
        boolean photo = itemType == ITEM_TYPE_PHOTO;
        boolean video = itemType == ITEM_TYPE_VIDEO;
        // type 1 clears video and type 2 clears photo; any other value keeps both.
        if (type == 1) {
            video = false;
        } else if (type == 2) {
            photo = false;
        }
        if (!photo && !video) {
            return false;
        }
        // In the favourites source, each item is checked with ActivityMgr.isFavor using the
        // activity's BID, its id and the item id, with missing ids counting as 0.
        if ("babyLiked".equals(babySource)) {
            long bid = activity.getBID() != null ? activity.getBID() : 0;
            long actId = activity.getActid() != null ? activity.getActid() : 0;
            long itemId = item.getItemid() != null ? item.getItemid() : 0;
            return BTEngine.singleton().getActivityMgr().isFavor(bid, actId, itemId);
        }
        return true;
    }
}
