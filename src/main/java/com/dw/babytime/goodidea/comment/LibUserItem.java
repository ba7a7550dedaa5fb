/*
 * Builds a user display item from any of three user DTO types. It copies uid, display name,
 * location, gender, baby birthday and baby type, but the commons UserData variant copies only uid,
 * name and avatar. Each constructor derives the inherited key from the uid and turns a non-empty
 * avatar string into an avatar FileItem carrying that key. The update methods refresh the same
 * fields but keep the key, and they replace avatarItem only when the avatar string has changed.
 * updateKey keeps the avatar's key in step with the item's key.
 */
package com.dw.babytime.goodidea.comment;

import android.text.TextUtils;

import com.dw.babytime.base.BaseItem;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.Date;

public class LibUserItem extends BaseItem {
    public long uid;
    public String local;
    public String screenName;
    public String avatar;
    public String gender;
    public Date babyBirth;
    public int babyType;

    public LibUserItem(int index, UserData userData) {
        super(index);
        if (userData != null) {
            // A null uid leaves it at 0, so the key is then created from 0.
            if (userData.getUID() != null) {
                this.uid = userData.getUID();
            }
            // Only the constructors set the key; later updates of uid do not change it.
            key = createKey(uid);
            if (userData.getBabyBirthday() != null) {
                this.babyBirth = userData.getBabyBirthday();
            }
            if (userData.getBabyType() != null) {
                this.babyType = userData.getBabyType();
            }
            this.screenName = userData.getScreenName();
            this.local = userData.getLocation();
            this.gender = userData.getGender();
            this.avatar = userData.getAvatar();
            // An empty or null avatar creates no FileItem here.
            if (!TextUtils.isEmpty(this.avatar)) {
                avatarItem = new FileItem(index, 0, 2, key);
                avatarItem.isAvatar = true;
                // Any value containing "http", including "https", is used as a URL; anything else
                // is kept as gsonData for later parsing.
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }
        }
    }

    /**
     * Boxed fields that are null keep their old values, while screenName, location and gender are
     * overwritten even with null.
     */
    public void update(UserData userData) {
        if (userData != null) {
            if (userData.getUID() != null) {
                this.uid = userData.getUID();
            }
            if (userData.getBabyBirthday() != null) {
                this.babyBirth = userData.getBabyBirthday();
            }
            if (userData.getBabyType() != null) {
                this.babyType = userData.getBabyType();
            }
            this.screenName = userData.getScreenName();
            this.local = userData.getLocation();
            this.gender = userData.getGender();

            // The avatar FileItem is rebuilt only on a change, so an unchanged avatar keeps its
            // existing item and any state on it.
            if (!TextUtils.equals(this.avatar, userData.getAvatar())) {
                this.avatar = userData.getAvatar();
                this.avatarItem = new FileItem(itemType, 0, 2, key);
                this.avatarItem.isAvatar = true;
                // A null new avatar ends up as null gsonData, because the branch is entered
                // whenever the value differs.
                if (avatar != null && avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }
        }
    }

    /**
     * Same mapping as the UserData constructor, except that the name comes from getDisplayName and
     * the birthday from getBabyBirth.
     */
    public LibUserItem(int index, User userData) {
        super(index);
        if (userData != null) {
            if (userData.getUid() != null) {
                this.uid = userData.getUid();
            }
            key = createKey(uid);
            if (userData.getBabyBirth() != null) {
                this.babyBirth = userData.getBabyBirth();
            }
            if (userData.getBabyType() != null) {
                this.babyType = userData.getBabyType();
            }
            this.screenName = userData.getDisplayName();
            this.local = userData.getLocation();
            this.gender = userData.getGender();
            this.avatar = userData.getAvatar();
            if (!TextUtils.isEmpty(this.avatar)) {
                avatarItem = new FileItem(index, 0, 2, key);
                avatarItem.isAvatar = true;
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }
        }
    }

    /**
     * Same update rules as the UserData version: non-null boxed values replace the old ones, and
     * name, location and gender are always overwritten.
     */
    public void update(User userData) {
        if (userData != null) {
            if (userData.getUid() != null) {
                this.uid = userData.getUid();
            }
            if (userData.getBabyBirth() != null) {
                this.babyBirth = userData.getBabyBirth();
            }
            if (userData.getBabyType() != null) {
                this.babyType = userData.getBabyType();
            }
            this.screenName = userData.getDisplayName();
            this.local = userData.getLocation();
            this.gender = userData.getGender();

            if (!TextUtils.equals(this.avatar, userData.getAvatar())) {
                this.avatar = userData.getAvatar();
                this.avatarItem = new FileItem(itemType, 0, 2, key);
                this.avatarItem.isAvatar = true;
                if (avatar != null && avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }
        }
    }

    /**
     * This DTO supplies only uid, name and avatar, so baby fields, gender and location keep their
     * defaults.
     */
    public LibUserItem(int index, com.dw.btime.dto.commons.UserData userData) {
        super(index);
        if (userData != null) {
            if (userData.getUid() != null) {
                this.uid = userData.getUid();
            }
            key = createKey(uid);
            this.screenName = userData.getScreenName();
            this.avatar = userData.getAvatar();
            if (!TextUtils.isEmpty(this.avatar)) {
                avatarItem = new FileItem(index, 0, 2, key);
                avatarItem.isAvatar = true;
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }
        }
    }


    /**
     * Leaves location, gender and baby fields as they are, since this source does not provide
     * them.
     */
    public void update(com.dw.btime.dto.commons.UserData userData) {
        if (userData != null) {
            if (userData.getUid() != null) {
                this.uid = userData.getUid();
            }
            this.screenName = userData.getScreenName();

            if (!TextUtils.equals(this.avatar, userData.getAvatar())) {
                this.avatar = userData.getAvatar();
                this.avatarItem = new FileItem(itemType, 0, 2, key);
                this.avatarItem.isAvatar = true;
                if (avatar != null && avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }
        }
    }

    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if (this.avatarItem != null) {
            avatarItem.key = key;
        }
    }
}
