/*
 * Builds a list item for a relative recommendation by copying ids, status and type from a
 * RelativeRecommend and parsing its JSON data into a Relative. It then looks up the recommended
 * user's UserData by bid and recUid to fill the screen name and an avatar FileItem. update repeats
 * the copy on the same item but rebuilds the avatar item only when the avatar string changes.
 */
package com.dw.babytime.babylist.view;

import android.text.TextUtils;

import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.baby.RelativeRecommend;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.Date;

public class RelativeRecItem extends BaseItem {
    public long bid;
    public long recUid;
    /**
     * Status read by RelaListItemView.setAstInfo: 1 and 2 show a disabled added or already-invited
     * button, other values an enabled invite button.
     */
    public int status;
    public int state;
    public int recType;
    public String recNickName;
    public String data;
    public Date addTime;
    public Relative relative;
    public String avatar;
    public String screenName;

    public RelativeRecItem(RelativeRecommend ast, int viewType){
        super(viewType);
        if(ast != null){
            if(ast.getBid() != null)
                bid = ast.getBid();
            if(ast.getStatus() != null)
                status = ast.getStatus();
            if(ast.getRecUid() != null){
                recUid = ast.getRecUid();
            }
            // The key is derived from recUid after it is copied; update never recomputes it.
            key = createKey(recUid);
            if(ast.getType() != null)
                recType = ast.getType();
            recNickName = ast.getRecNickName();
            addTime = ast.getAddTime();
            data = ast.getData();
            // A parse failure is printed and leaves relative null here; in update the previous
            // value is kept.
            try{
                relative = GsonUtil.createGson().fromJson(ast.getData(),Relative.class);
            }catch (Exception e){
                e.printStackTrace();
            }
            // The lookup uses the bid and recUid copied above, so it must come after those copies.
            UserData userData = BTEngine.singleton().getBabyMgr().getRelaRecUserData(bid, recUid);
            if(userData != null){
                avatar = userData.getAvatar();
                screenName = userData.getScreenName();
                if(!TextUtils.isEmpty(avatar)){
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    // An avatar string containing "http" is treated as a URL; anything else is
                    // kept as gsonData.
                    if(avatar.contains("http"))
                        avatarItem.url = avatar;
                    else
                        avatarItem.gsonData = avatar;
                }
            }
        }
    }

    public void update(RelativeRecommend ast){
        if(ast != null){
            if(ast.getBid() != null)
                bid = ast.getBid();
            if(ast.getStatus() != null)
                status = ast.getStatus();
            if(ast.getRecUid() != null)
                recUid = ast.getRecUid();
            if(ast.getType() != null)
                recType = ast.getType();
            recNickName = ast.getRecNickName();
            addTime = ast.getAddTime();
            data = ast.getData();
            try{
                relative = GsonUtil.createGson().fromJson(ast.getData(),Relative.class);
            }catch (Exception e){
                e.printStackTrace();
            }
            UserData userData = BTEngine.singleton().getBabyMgr().getRelaRecUserData(bid, recUid);
            if(userData != null){
                screenName = userData.getScreenName();
                if(!TextUtils.isEmpty(userData.getAvatar())){
                    // Only a non-empty avatar that differs from the current one replaces avatar
                    // and avatarItem, while screenName is overwritten whenever user data exists,
                    // even with null.
                    if(!TextUtils.equals(avatar, userData.getAvatar())) {
                        avatar = userData.getAvatar();
                        avatarItem = new FileItem(itemType, 0, 2, key);
                        avatarItem.isAvatar = true;
                        if (avatar.contains("http"))
                            avatarItem.url = avatar;
                        else
                            avatarItem.gsonData = avatar;
                    }
                }
            }
        }
    }
}
