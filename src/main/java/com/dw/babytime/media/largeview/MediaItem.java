/*
 * Holds one media entry for the large-image viewer, built either from an ActivityItem or from a
 * cached file path alone. The ActivityItem constructor copies ids and type, replacing nulls with 0
 * or TYPE_UNKNOWN, and looks up the owning activity through BTEngine for its time, using the
 * current time if there is none. The path-only constructor sets cachedOnly and leaves every other
 * field at its Java default.
 */
package com.dw.babytime.media.largeview;

import com.dw.babytime.engine.BTEngine;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;

public class MediaItem {
    public static final int TYPE_UNKNOWN = 0;           //类型/子类型未知

    public boolean local;

    public long actId;
    public long itemId;
    public long actTime;

    public int type;
    public int subType;

    public Object fileData;

    Object extra;

    String gsonData;
    String cachedFile;
    String localPath;
    String remoteUrl;
    String thumbPath;

    int state;

    boolean cachedOnly = false;

    MediaItem(boolean local, ActivityItem item, long role) {
        this.local = local;

        if (item.getActid() != null)
            this.actId = item.getActid();
        else
            this.actId = 0;

        // role and actId pick the activity; if it is missing or has no time, actTime falls back to
        // now.
        Activity act = BTEngine.singleton().getActivityMgr().findActivity(role, this.actId);
        if (act != null && act.getActiTime() != null) {
            actTime = act.getActiTime().getTime();
        } else {
            actTime = System.currentTimeMillis();
        }
        if (item.getItemid() != null)
            this.itemId = item.getItemid();
        else
            this.itemId = 0;

        if (item.getType() == null)
            this.type = TYPE_UNKNOWN;
        else
            this.type = item.getType();
        // The subtype is never read from the item, so it always starts as TYPE_UNKNOWN.
        this.subType = TYPE_UNKNOWN;

        gsonData = item.getData();

        cachedFile = null;
        thumbPath = null;
        localPath = null;
        remoteUrl = null;
        //定义状态
        state = 0;
        fileData = null;
        extra = null;
    }

    MediaItem(String cachedFile) {
        // Marks the entry as known only by its cached file, with no ids, type or time.
        cachedOnly = true;
        this.cachedFile = cachedFile;
        thumbPath = null;
    }
}
