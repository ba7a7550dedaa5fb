/*
 * Row models for a relatives list: a placeholder row carrying two Relative objects, and a relative
 * row whose constructor copies the relative's ids and prepares its avatar.
 */
package com.dw.babytime.babylist.view;

import android.text.TextUtils;

import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.module.qbb_fun.FileItem;

public class RelaListItem {
    public static class RelaListNullItem extends BaseItem{
        public Relative relative1, relative2;

        public RelaListNullItem(int itemType) {
            super(itemType);
        }
    }

    public static class RelaListRelItem extends BaseItem{
        public Relative relative;
        public String avatar;
        public long uid;
        public long relativeId;
        /**
         * These flags and state are not set by the constructor; they start false and 0.
         */
        public boolean transfer = false;
        public boolean isDad = false;
        public boolean isMom = false;
        public boolean isSelected = false;
        public boolean isRightAll = false;
        public int state;
        /**
         * With a null relative every field keeps its default. A missing UID leaves uid at 0, and
         * the key is derived from uid in both cases.
         */
        public RelaListRelItem(int itemType, Relative relative) {
            super(itemType);
            if(relative != null) {
                this.relative = relative;
                if (relative.getUID() != null) {
                    uid = relative.getUID();
                }

                key = createKey(uid);

                // the current user's own avatar comes from the local user data
                if(uid == BTEngine.singleton().getUserMgr().getUID()) {
                    UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
                    if (userData != null) {
                        avatar = userData.getAvatar();
                    }
                }else{
                    avatar = relative.getAvatar();
                }
                // A non-empty avatar becomes a FileItem with the row's key: a value containing
                // "http" is stored as a url, anything else as gsonData.
                if(!TextUtils.isEmpty((avatar))){
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    if(avatar.contains("http")){
                        avatarItem.url = avatar;
                    }else{
                        avatarItem.gsonData = avatar;
                    }
                }

                if (relative.getID() != null) {
                    relativeId = relative.getID();
                }
            }
        }
    }
}
