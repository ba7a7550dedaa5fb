/*
 * Holds one album statistics cell: the numeric date split into year and month, photo and video
 * counts, update time, and an optional thumbnail FileItem built from the activity item's data
 * string. The constructor and update() fill these fields the same way. The constructor also
 * derives key from date. update() keeps the existing key and rebuilds the thumbnail only when the
 * data string is non-empty and differs from itemData, so repeated updates with the same data reuse
 * the FileItem already built.
 */
package com.dw.babytime.album.help;

import android.content.Context;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;

public class CellItem extends BaseItem {
    /**
     * Refreshes an existing cell in place from new statistics, and a null statis leaves every
     * field unchanged. Unlike the constructor, it does not recompute key, so a rebuilt FileItem is
     * keyed with the key set at construction.
     */
    public void update(ActivityStatis statis, ActivityItem item, Context context) {
        if (null == statis) return;
        date = statis.getDate() == null ? 0 : statis.getDate();
        updateTime = statis.getUpdateTime() == null ? 0 : statis.getUpdateTime().getTime();
        year = date / 100;
        // month is the last two decimal digits and year is the rest: a date of 123406 gives year
        // 1234 and month 6 (123406 - 123400).
        month = date - date / 100 * 100;
        photoNum = statis.getPhotoNum() == null ? 0 : statis.getPhotoNum();
        videoNum = statis.getVideoNum() == null ? 0 : statis.getVideoNum();
        if (item != null) {
            itemId = item.getItemid() == null ? 0 : item.getItemid();
            actId = item.getActid() == null ? 0 : item.getActid();
            // Comparing with itemData skips rebuilding the FileItem when the thumbnail source is
            // unchanged. An empty data string leaves the previous avatarItem and itemData in
            // place.
            if (!TextUtils.isEmpty(item.getData()) && !TextUtils.equals(item.getData(), itemData)) {
                itemData = item.getData();
                avatarItem = new FileItem(itemType, 0, 1, key);
                avatarItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.album_statis_thumbnial_width);
                avatarItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.album_statis_thumbnial_height);
                // Data containing "http" is stored as the url; anything else is stored as
                // gsonData.
                if (itemData.contains("http")) {
                    avatarItem.url = itemData;
                } else {
                    avatarItem.gsonData = itemData;
                }
                avatarItem.local = ActivityMgr.isLocal(item);
                avatarItem.id = itemId;
                // Parsing and the casts below can throw, and any exception is only printed.
                // avatarItem then keeps the fields set before the failure, and duration keeps its
                // previous value.
                try {
                    // Local items are parsed as LocalFileData and others as FileData, so each cast
                    // matches its branch. duration is copied only for videos whose duration is
                    // non-null.
                    if (avatarItem.local) {
                        avatarItem.fileData = FileDataUtils.createLocalFileData(itemData);
                        if (avatarItem.fileData != null) {
                            avatarItem.isVideo = FileDataUtils.isVideo((LocalFileData) avatarItem.fileData);
                            if (avatarItem.isVideo) {
                                LocalFileData lfd = (LocalFileData) avatarItem.fileData;
                                if (null != lfd.getDuration())
                                    duration = lfd.getDuration();
                            }
                        }
                    } else {
                        avatarItem.fileData = FileDataUtils.createFileData(itemData);
                        if (avatarItem.fileData != null) {
                            avatarItem.isVideo = FileDataUtils.isVideo((com.dw.btime.dto.file.FileData) avatarItem.fileData);
                            if (avatarItem.isVideo) {
                                com.dw.btime.dto.file.FileData lfd = (com.dw.btime.dto.file.FileData) avatarItem.fileData;
                                if (null != lfd.getDuration())
                                    duration = lfd.getDuration();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs outside the try block, so it is evaluated even when parsing failed. It
                // checks gsonData, which this code assigns only for data without "http".
                if (FileDataUtils.isLongImage(avatarItem.gsonData, avatarItem.local)) {
                    avatarItem.fitType = 2;
                }
            }
        }
    }

    public CellItem(int viewType) {
        super(viewType);
    }

    public CellItem(ActivityStatis statis, ActivityItem item, int viewType, Context context) {
        super(viewType);
        if (null == statis) return;
        date = statis.getDate() == null ? 0 : statis.getDate();
        // key must be set before the FileItem below is created, because it is passed to the
        // FileItem constructor.
        key = createKey(date);
        updateTime = statis.getUpdateTime() == null ? 0 : statis.getUpdateTime().getTime();
        year = date / 100;
        month = date - date / 100 * 100;
        photoNum = statis.getPhotoNum() == null ? 0 : statis.getPhotoNum();
        videoNum = statis.getVideoNum() == null ? 0 : statis.getVideoNum();
        if (item != null) {
            itemId = item.getItemid() == null ? 0 : item.getItemid();
            actId = item.getActid() == null ? 0 : item.getActid();
            itemData = item.getData();
            // Unlike update(), itemData is stored even when empty, and the thumbnail is built only
            // for non-empty data.
            if (!TextUtils.isEmpty(itemData)) {
                avatarItem = new FileItem(itemType, 0, 1, key);
                avatarItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.album_statis_thumbnial_width);
                avatarItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.album_statis_thumbnial_height);
                if (itemData.contains("http")) {
                    avatarItem.url = itemData;
                } else {
                    avatarItem.gsonData = itemData;
                }
                avatarItem.local = ActivityMgr.isLocal(item);
                avatarItem.id = itemId;
                try {
                    if (avatarItem.local) {
                        avatarItem.fileData = FileDataUtils.createLocalFileData(itemData);
                        if (avatarItem.fileData != null) {
                            avatarItem.isVideo = FileDataUtils.isVideo((LocalFileData) avatarItem.fileData);
                            if (avatarItem.isVideo) {
                                LocalFileData lfd = (LocalFileData) avatarItem.fileData;
                                if (null != lfd.getDuration())
                                    duration = lfd.getDuration();
                            }
                        }
                    } else {
                        avatarItem.fileData = FileDataUtils.createFileData(itemData);
                        if (avatarItem.fileData != null) {
                            avatarItem.isVideo = FileDataUtils.isVideo((com.dw.btime.dto.file.FileData) avatarItem.fileData);
                            if (avatarItem.isVideo) {
                                com.dw.btime.dto.file.FileData lfd = (com.dw.btime.dto.file.FileData) avatarItem.fileData;
                                if (null != lfd.getDuration())
                                    duration = lfd.getDuration();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (FileDataUtils.isLongImage(avatarItem.gsonData, avatarItem.local)) {
                    avatarItem.fitType = 2;
                }
            }
        }
    }

    /**
     * Year and month packed in decimal as year times 100 plus month, or 0 when statis has no date.
     */
    public int date;
    public int year;
    public int month;
    public int photoNum;
    public int videoNum;
    public int selectPhotoNum;
    public String itemData;
    public long itemId;
    public long actId;
    /**
     * Video length copied from the parsed file data. It keeps its previous value when the item is
     * not a video or has no duration.
     */
    public long duration;
    public boolean isLast;
    /**
     * Taken from getTime() of the statis update time, or 0 when that is absent.
     */
    public long updateTime;
}
