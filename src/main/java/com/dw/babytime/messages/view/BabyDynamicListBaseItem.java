/*
 * Holds the shared state for a message list entry tied to an activity: message metadata from a
 * UserMsg, the owner's avatar, file items for the activity's media, the audio data, comments,
 * likes, and whether the current user liked it. Subclasses fill activity, ownId, commentList and
 * likeList, then call setBaseData for the first build or updateBaseData on refresh. A refresh
 * rebuilds the file items into a new list and reuses an old item's cached file when its data
 * string is unchanged. The owner's profile comes from the user manager for the current user and
 * from the message manager for anyone else.
 */
package com.dw.babytime.messages.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BabyDynamicListBaseItem extends BaseItem {
    public String title;
    public String content;


    public long uid;
    public long ownId;
    public long actId;
    public long bid;


    public Date createtime;
    public int status;//消息状态
    public int msgType;//消息类型
    public long nid;
    public int actType;

    //对应的活动信息
    public Activity activity;
    /**
     * Set only when a like by the current user is found in likeList.
     */
    public int curUserLikeType;
    public String avatar;
    public String ownerName;
    public boolean isLiked;
    public boolean needTop = false;
    public int commentNum;
    public List<ActiListItem.ActCommentItem> commentList;

    public boolean needBottom = true;
    public List<ActiListItem.QuickLikeItem> likeList;

    public boolean isUnSupportActivity = false;

    /**
     * Built from a type-2 item; if there are several, the last one wins.
     */
    public Object audioData;
    public int audioProgress;
    public boolean localAudio;

    public String logTrackInfo;

    public Relative relative;

    /**
     * With a null msg every field keeps its default, including actType at 0.
     */
    public BabyDynamicListBaseItem(UserMsg msg, int itemType) {
        super(itemType);

        if (msg != null) {
            this.logTrackInfo = msg.getLogTrackInfo();
            if (msg.getMid() != null) {
                this.nid = msg.getMid();
            }
            // key is derived from nid, so nid must be read before this line.
            this.key = createKey(nid);
            if (msg.getUid() != null) {
                this.uid = msg.getUid();
            }

            if (msg.getCreateDate() != null) {
                this.createtime = msg.getCreateDate();
            }
            if (msg.getStatus() != null) {
                this.status = msg.getStatus();
            }
            if (msg.getMsgType() != null) {
                this.msgType = msg.getMsgType();
            }
            // -1 means no media type has been chosen yet; the subclasses' type checks overwrite it
            // only when they find a match.
            actType = -1;

        }
    }

    /**
     * Performs the first build. It resolves the avatar, appends one file item per media item to
     * fileItemList, records the audio data, and finally scans likeList for the current user.
     */
    public void setBaseData() {
        isLiked = false;
        UserData ownerUserData;
        // An ownId of 0 or less is never treated as the current user, so it goes to the message
        // manager lookup.
        if (ownId > 0 && (ownId == BTEngine.singleton().getUserMgr().getUID())) {
            ownerUserData = BTEngine.singleton().getUserMgr().getMyUserData();
        } else {
            ownerUserData = BTEngine.singleton().getMsgMgr().getMsgUserData(ownId);
        }
        if (ownerUserData != null) {
            if (ownerUserData.getAvatar() != null) {
                this.avatar = ownerUserData.getAvatar();
            }
        }

        if (!TextUtils.isEmpty(avatar)) {
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            // A string containing "http" is used as a URL; anything else is treated as serialized
            // file data.
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }

        if (activity != null) {
            int fileIndex = 0;
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            GsonUtil.createGson();

            if (activity.getItemList() != null && !activity.getItemList().isEmpty()) {
                List<ActivityItem> itemList = activity.getItemList();
                String data = "";
                ActivityItem item;
                long tempId = -100;
                long id;
                for (int i = 0; i < itemList.size(); i++) {
                    item = itemList.get(i);
                    // An audio item only sets audioData; it is not a media item, so the check
                    // below skips it.
                    if (item.getType() != null && item.getType() == 2 && item.getData() != null) {
                        data = item.getData();
                        localAudio = ActivityMgr.isLocal(item);
                        if (localAudio) {
                            audioData = FileDataUtils.createLocalFileData(data);
                        } else {
                            audioData = FileDataUtils.createFileData(data);
                        }
                    }

                    if (!isMediaItem(item)) {
                        continue;
                    }
                    if (item.getData() != null) {
                        data = item.getData();
                    }

                    if (!TextUtils.isEmpty(data)) {

                        // fileIndex is the item's position among media items and is incremented
                        // for every media item, including those skipped for empty data.
                        FileItem temp = new FileItem(itemType, fileIndex, key);
                        temp.local = ActivityMgr.isLocal(item);
                        temp.fitType = 1;
                        if (data.contains("http")) {
                            temp.url = data;
                        } else {
                            temp.gsonData = data;
                        }
                        if (item.getItemid() != null) {
                            id = item.getItemid();
                        } else {
                            // Items without an itemid get -100, -101 and so on in order, so they
                            // stay distinct within this activity.
                            id = tempId;
                            tempId--;
                        }
                        temp.id = id;
                        // fitType is 1 by default and becomes 2 when the file data describes a
                        // long image.
                        if (FileDataUtils.isLongImage(temp.gsonData, temp.local)) {
                            temp.fitType = 2;
                        }
                        fileItemList.add(temp);
                    }
                    fileIndex++;
                }
            }


            if (likeList != null) {
                for (ActiListItem.QuickLikeItem item : likeList) {
                    if (item == null) {
                        continue;
                    }
                    // Stops at the first like by the current user and records its like type.
                    if (item.owner == BTEngine.singleton().getUserMgr().getUID()) {
                        isLiked = true;
                        curUserLikeType = item.likeType;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only the non-null message fields are overwritten; nid, uid and key stay as the constructor
     * set them.
     */
    public void updateBaseData(UserMsg msg) {
        if (msg != null) {
            if (msg.getCreateDate() != null) {
                this.createtime = msg.getCreateDate();
            }
            if (msg.getStatus() != null) {
                this.status = msg.getStatus();
            }
            if (msg.getMsgType() != null) {
                this.msgType = msg.getMsgType();
            }
        }
        refreshAvatarAndItems();
    }

    /**
     * The avatar item is rebuilt only when the new avatar is non-empty and differs, so an
     * unchanged avatar keeps its existing FileItem.
     */
    private void refreshAvatarAndItems() {
        isLiked = false;
        UserData ownerUserData;
        if (ownId > 0 && (ownId == BTEngine.singleton().getUserMgr().getUID())) {
            ownerUserData = BTEngine.singleton().getUserMgr().getMyUserData();
        } else {
            ownerUserData = BTEngine.singleton().getMsgMgr().getMsgUserData(ownId);
        }
        if (ownerUserData != null) {
            String tempAvatar = ownerUserData.getAvatar();
            if (!TextUtils.isEmpty(tempAvatar) && !TextUtils.equals(avatar, tempAvatar)) {
                this.avatar = tempAvatar;
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }

        }
        updateActivityItems();
    }

    //更新公有部分
    protected void updateActivityItems() {
        // Builds a fresh file item list from the activity's current items. The new list replaces
        // the old one only at the end, so the old items can still be read for cache reuse during
        // the loop.
        if (activity != null) {
            int fileIndex = 0;
            List<FileItem> updateFileItemList = new ArrayList<>();

            List<ActivityItem> itemList = activity.getItemList();
            if (itemList != null && !itemList.isEmpty()) {
                ActivityItem item;
                long tempId = -100;
                long id;
                for (int i = 0; i < itemList.size(); i++) {
                    item = itemList.get(i);

                    if (item.getType() != null && item.getType() == 2 && item.getData() != null) {
                        String data = item.getData();
                        localAudio = ActivityMgr.isLocal(item);
                        if (localAudio) {
                            audioData = FileDataUtils.createLocalFileData(data);
                        } else {
                            audioData = FileDataUtils.createFileData(data);
                        }
                    }

                    if (!isMediaItem(item)) {
                        continue;
                    }
                    FileItem oldItem;
                    // The old item is picked by the item's position in itemList, and is null when
                    // the old list is shorter.
                    if (fileItemList != null && i < fileItemList.size()) {
                        oldItem = fileItemList.get(i);
                    } else {
                        oldItem = null;
                    }

                    // The old data string prefers gsonData and falls back to url, matching how the
                    // new item stores data.
                    String oldData = "";
                    if (oldItem != null) {
                        if (!TextUtils.isEmpty(oldItem.gsonData)) {
                            oldData = oldItem.gsonData;
                        } else if (!TextUtils.isEmpty(oldItem.url)) {
                            oldData = oldItem.url;
                        }
                    }


                    FileItem temp = new FileItem(itemType, fileIndex, key);

                    temp.fitType = 1;
                    temp.local = ActivityMgr.isLocal(item);
                    String data = "";
                    if (item.getData() != null) {
                        data = item.getData();
                    }
                    if (data.contains("http")) {
                        temp.url = data;
                    } else {
                        temp.gsonData = data;

                    }
                    // 数据未变时沿用旧条目的缓存文件
                    if (!TextUtils.isEmpty(data) && data.equals(oldData) && oldItem != null) {
                        temp.cachedFile = oldItem.cachedFile;
                    }
                    if (item.getItemid() != null) {
                        id = item.getItemid();
                    } else {
                        id = tempId;
                        tempId--;
                    }
                    temp.id = id;
                    if (FileDataUtils.isLongImage(temp.gsonData, temp.local)) {
                        temp.fitType = 2;
                    }
                    updateFileItemList.add(temp);
                    fileIndex++;
                }
            }
            // Swapping the whole list means media removed from the activity drops out of
            // fileItemList.
            fileItemList = updateFileItemList;

            if (likeList != null) {
                for (ActiListItem.QuickLikeItem item1 : likeList) {
                    if (item1 == null) {
                        continue;
                    }
                    if (item1.owner == BTEngine.singleton().getUserMgr().getUID()) {
                        isLiked = true;
                        curUserLikeType = item1.likeType;
                        break;
                    }
                }
            }

        }
    }

    /**
     * Returns the first comment item whose cid matches, or null when none does or the list is
     * unset.
     */
    public ActiListItem.ActCommentItem getCommentItem(long cid) {
        if (commentList != null) {
            for (ActiListItem.ActCommentItem item : commentList) {
                if (item == null) {
                    continue;
                }
                if (item.cid == cid) {
                    return item;
                }
            }
        }

        return null;
    }

    public void removeCommentItem(ActiListItem.ActCommentItem commentItem) {
        if (commentList != null && commentItem != null) {
            commentList.remove(commentItem);
        }
    }

    /**
     * Only item types 0 and 1 count as media and get a FileItem.
     */
    private boolean isMediaItem(ActivityItem itemType) {
        return itemType != null && itemType.getType() != null && (itemType.getType() == 0 || itemType.getType() == 1);
    }

    @Override
    public List<FileItem> getAllFileList(){
        List<FileItem> fileList = new ArrayList<>();
        if (fileItemList != null) {
            fileList.addAll(fileItemList);
        }
        if (avatarItem != null) {
            fileList.add(avatarItem);
        }
        return fileList;
    }

    public int singleLineHeight;//ui测量值
    public boolean hasMoreText;
    public boolean hasMoreTextInited;

    public void checkTextHeight(int lineCount, Context context){//文字总高度除以行数，超过阈值则显示查看更多
        // A lineCount of 0 or less leaves both flags unchanged and avoids dividing by zero.
        if(lineCount>0) {
            // The text is measured at size 14 across the full screen width.
            int maxLineHeight =
                    BTViewUtils.measureTextViewHeight(context,
                            content,
                            14f,
                            ScreenUtils.getScreenWidth(context));
            // For example, a measured height of 280 with lineCount 4 gives 70, which is above 5,
            // so hasMoreText becomes true.
            float sigleTextHeight=(float) maxLineHeight/lineCount;
            if(sigleTextHeight > 5) {
                hasMoreText = true;
            } else {
                hasMoreText = false;
            }
            hasMoreTextInited = true;
        }
    }
}
