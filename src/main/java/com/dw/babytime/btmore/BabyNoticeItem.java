/*
 * Holds one row of a notice list, built either from a baby record or from a class record
 * (isLitClass set). Each constructor copies the record's fields, computes the row key from the
 * baby or class ID, and prepares an avatar FileItem when an avatar string exists. The update
 * methods refresh the same row in place: they rebuild the avatar item only when the avatar string
 * changed and never recompute the key.
 */
package com.dw.babytime.btmore;

import android.text.TextUtils;

import com.dw.babytime.base.BaseItem;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.module.qbb_fun.FileItem;

public class BabyNoticeItem extends BaseItem {
    public long babyId;
    public String avatar;
    public String nickName;
    public String gender;
    public long creator;
    public int relationship;
    public int order;
    /**
     * For babies it comes from Utils.getBabyRight; for classes it is the class right, or -1 when
     * missing.
     */
    public int right;
    //提醒动态
    public boolean acceptNotice;
    //是否是班级
    public boolean isLitClass;
    /**
     * Class ID, set only for class rows; baby rows use babyId.
     */
    public long cid;

    /**
     * Missing numeric fields keep their default 0; with a null BID the key is built from 0.
     */
    public BabyNoticeItem(int itemType, BabyData babyItem) {
        super(itemType);
        if (babyItem != null) {
            avatar = babyItem.getAvatar();
            // An empty avatar falls back to the default avatar, so a row can still show an image.
            if (TextUtils.isEmpty(avatar)) {
                avatar = babyItem.getDefAvatar();
            }
            if (babyItem.getBID() != null) {
                babyId = babyItem.getBID();
            }
            // The key is fixed here and shared by avatarItem; later updates keep it even when
            // babyId changes.
            key = createKey(babyId);
            if (!TextUtils.isEmpty(avatar)) {
                // A string containing "http" becomes the avatar URL; any other value is stored as
                // gsonData.
                avatarItem = new FileItem(itemType, 0, 2, this.key);
                avatarItem.isAvatar = true;
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }
            gender = babyItem.getGender();
            right = Utils.getBabyRight(babyItem);
            nickName = babyItem.getNickName();
            if (babyItem.getCreator() != null) {
                creator = babyItem.getCreator();
            }
            if (babyItem.getRelationship() != null) {
                relationship = babyItem.getRelationship();
            }
            if (babyItem.getBabyOrder() != null) {
                order = babyItem.getBabyOrder();
            }
        }
    }

    /**
     * Unlike the constructor, a null BID or baby order resets babyId or order to 0, while a null
     * creator or relationship keeps the previous value.
     */
    public void update(BabyData babyItem) {
        if (babyItem != null) {
            String avatar = babyItem.getAvatar();
            if (TextUtils.isEmpty(avatar)) {
                avatar = babyItem.getDefAvatar();
            }
            if (!TextUtils.isEmpty(avatar)) {
                // A new FileItem is made only when the avatar string differs, so an unchanged
                // avatar keeps its existing item; an empty new avatar also keeps the old one.
                if (!TextUtils.equals(this.avatar, avatar)) {
                    this.avatar = avatar;
                    avatarItem = new FileItem(itemType, 0, 2, this.key);
                    avatarItem.isAvatar = true;
                    if (this.avatar.contains("http")) {
                        avatarItem.url = this.avatar;
                    } else {
                        avatarItem.gsonData = this.avatar;
                    }
                }
            }
            if (babyItem.getBID() != null) {
                babyId = babyItem.getBID();
            } else {
                babyId = 0L;
            }
            gender = babyItem.getGender();
            right = Utils.getBabyRight(babyItem);
            nickName = babyItem.getNickName();
            if (babyItem.getCreator() != null) {
                creator = babyItem.getCreator();
            }
            if (babyItem.getRelationship() != null) {
                relationship = babyItem.getRelationship();
            }
            if (babyItem.getBabyOrder() != null) {
                order = babyItem.getBabyOrder();
            } else {
                order = 0;
            }
        }
    }

    /**
     * Missing relationship and right become -1 rather than 0; a null cid builds the key from 0.
     */
    public BabyNoticeItem(int itemType, LitClass litClassItem) {
        super(itemType);
        if (litClassItem != null) {
            avatar = litClassItem.getAvatar();
            isLitClass = true;
            if (litClassItem.getCid() != null) {
                cid = litClassItem.getCid();
            }
            key = createKey(cid);
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, 2, this.key);
                avatarItem.isAvatar = true;
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }
            nickName = litClassItem.getName();
            if (litClassItem.getCreator() != null) {
                creator = litClassItem.getCreator();
            }
            if (litClassItem.getOrder() != null) {
                order = litClassItem.getOrder();
            }
            if (litClassItem.getRelShipWithClass() != null) {
                relationship = litClassItem.getRelShipWithClass();
            } else {
                relationship = -1;
            }
            if (litClassItem.getRight() != null) {
                right = litClassItem.getRight();
            } else {
                right = -1;
            }
        }
    }

    /**
     * Same rules as the class constructor, except that cid and order reset to 0 when missing,
     * creator keeps its old value, and the key stays as first built.
     */
    public void update(LitClass litClassItem) {
        if (litClassItem != null) {
            String avatar = litClassItem.getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                if (!TextUtils.equals(this.avatar, avatar)) {
                    this.avatar = avatar;
                    avatarItem = new FileItem(itemType, 0, 2, this.key);
                    avatarItem.isAvatar = true;
                    if (this.avatar.contains("http")) {
                        avatarItem.url = this.avatar;
                    } else {
                        avatarItem.gsonData = this.avatar;
                    }
                }
            }
            isLitClass = true;
            if (litClassItem.getCid() != null) {
                cid = litClassItem.getCid();
            } else {
                cid = 0L;
            }
            nickName = litClassItem.getName();
            if (litClassItem.getCreator() != null) {
                creator = litClassItem.getCreator();
            }
            if (litClassItem.getOrder() != null) {
                order = litClassItem.getOrder();
            } else {
                order = 0;
            }
            if (litClassItem.getRelShipWithClass() != null) {
                relationship = litClassItem.getRelShipWithClass();
            } else {
                relationship = -1;
            }
            if (litClassItem.getRight() != null) {
                right = litClassItem.getRight();
            } else {
                right = -1;
            }
        }
    }
}
