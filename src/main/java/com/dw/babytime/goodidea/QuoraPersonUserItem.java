/*
 * Row model for a user, built from a UserData that supplies the uid, screen name and avatar. A
 * non-empty avatar also prepares the inherited avatarItem as a square avatar image, keyed by the
 * inherited key. That value is set as url when it contains "http" and as gsonData otherwise.
 * Neither constructor fills babyBirthday, babyType or babyGender.
 */
package com.dw.babytime.goodidea;

import android.text.TextUtils;

import com.dw.babytime.base.BaseItem;
import com.dw.btime.dto.commons.UserData;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.Date;

public class QuoraPersonUserItem extends BaseItem {
    public long uid;
    public String screenName;
    public String avatar;
    public Date babyBirthday;
    public int babyType;
    public String babyGender;

    public QuoraPersonUserItem(int type) {
        super(type);
    }

    public QuoraPersonUserItem(int type, UserData userData) {
        super(type);
        if (userData != null) {
            uid = userData.getUid();
            screenName = userData.getScreenName();
            avatar = userData.getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(type, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.isSquare = true;
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }
        }
    }
}
