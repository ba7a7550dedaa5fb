package com.dw.babytime.messages.view;

import android.text.TextUtils;

import com.dw.babytime.base.BaseItem;
import com.dw.btime.dto.msg.MsgData;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;
import java.util.Date;

/**
 * One subscription message row: a text message (item type 2) or an article with a large (7) or
 * small (8) picture. mid is the message id; local is the UserMsg local flag (0 for a server
 * message).
 */
public class ScriptionItem extends BaseItem {
    /**
     * Message id; refreshes reuse the item for the same mid.
     */
    public long mid;
    public int msgType;
    public int local;
    public String title;
    public String content;
    public String detail;
    public String url;
    public Date createDate;
    public String logTrackInfo;

    public ScriptionItem(int itemType, long mid, MsgData msgData, int msgType, int local) {
        super(itemType);
        this.mid = mid;
        this.msgType = msgType;
        this.local = local;
        update(msgData);
    }

    /**
     * Refills the texts, link, time and picture from msgData; the picture file item is kept when
     * the picture is unchanged, so a loaded thumbnail is not requested again.
     */
    public void update(MsgData msgData) {
        // A null msgData leaves every field as it was, so a row built from null keeps null texts.
        if (msgData == null) {
            return;
        }
        title = msgData.getTitle();
        content = msgData.getContent();
        detail = msgData.getDetail();
        url = msgData.getUrl();
        createDate = msgData.getCreateDate();
        String picture = msgData.getPicture();
        // An empty picture clears the list, so the row shows no picture.
        if (TextUtils.isEmpty(picture)) {
            fileItemList = null;
            return;
        }
        if (fileItemList != null && !fileItemList.isEmpty()) {
            FileItem old = fileItemList.get(0);
            // The old value may be in url or in gsonData, depending on which branch stored it, so
            // both are compared.
            if (picture.equals(old.url) || picture.equals(old.gsonData)) {
                return;
            }
        }
        FileItem fileItem = new FileItem(itemType, 0, key);
        // Values containing "http" are used as URLs; anything else is kept as serialized file data.
        if (picture.contains("http")) {
            fileItem.url = picture;
        } else {
            fileItem.gsonData = picture;
        }
        fileItemList = new ArrayList<>();
        fileItemList.add(fileItem);
    }

    /**
     * The subscription's avatar (a URL or serialized file data), shown beside text messages.
     */
    public void addAvatar(String avatar) {
        // Same rule as the picture: empty clears the avatar; a value containing "http" is a URL.
        if (TextUtils.isEmpty(avatar)) {
            avatarItem = null;
            return;
        }
        avatarItem = new FileItem(itemType, 0, 2, key);
        avatarItem.isAvatar = true;
        if (avatar.contains("http")) {
            avatarItem.url = avatar;
        } else {
            avatarItem.gsonData = avatar;
        }
    }
}
