/*
 * Turns a message group record into the fields a message list row shows. The constructor and
 * update read the same group data, setting missing numbers to 0 and a missing update time to the
 * current time. update differs only in keeping the current avatar descriptor unless a new,
 * different avatar string arrives. When the group has no description, one is composed from the
 * first message the message manager lists for that group, according to that message's type, and
 * updateGroupDes can replace it later.
 */
package com.dw.babytime.messages.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.msg.MsgActivityComment;
import com.dw.btime.dto.msg.MsgActivityQuickLike;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.SimpleImageLoader;
import com.google.gson.Gson;

import java.util.List;

public class IMRecordItem  extends BaseItem {
    public long bid;
    public long fromUid;
    public long toUid;
    public long gid;
    public long cid;
    public int status;
    public int contentType;
    public int size;
    public String description;
    public int subType;
    public int unReadNum;
    public String title;
    public String logTrackInfo;
    /**
     * Raw avatar string last accepted; update compares against it to decide whether to rebuild
     * avatarItem.
     */
    public String avatar;
    public long updateTime;
    public long roomId;
    public int local;
    public String location;
    public String gender;
    public boolean last;

    /**
     * A null context falls back to the image loader's application context, which
     * buildGroupDescription needs for string resources. A null msgInfo leaves every field at its
     * default.
     */
    public IMRecordItem(UserMsgGroupInfo msgInfo, int type, Context mContext) {
        super(type);
        if (mContext == null) {
            mContext = SimpleImageLoader.getApplicationContext();
        }
        if (msgInfo != null) {
            logTrackInfo = msgInfo.getLogTrackInfo();
            // Each boxed id may be absent, and a missing one becomes 0.
            gid = (msgInfo.getGid() == null) ? (long)0 : msgInfo.getGid().longValue();
            bid = (msgInfo.getBid() == null) ? (long)0 : msgInfo.getBid().longValue();
            cid = (msgInfo.getCid() == null) ? (long)0 : msgInfo.getCid().longValue();
            subType = (msgInfo.getGroupType() == null) ? 0 : msgInfo.getGroupType();
            title = msgInfo.getName();
            // An empty server description is replaced by one built from the group's stored
            // messages, and that result may itself be empty.
            if (TextUtils.isEmpty(msgInfo.getDes())) {
                description = buildGroupDescription(gid, subType, mContext);
            } else {
                description = msgInfo.getDes();
            }

            // With no server time, the row is stamped with the current time.
            updateTime = (msgInfo.getUpdateTime() == null)
                    ? System.currentTimeMillis() : msgInfo.getUpdateTime().longValue();
            unReadNum = (msgInfo.getUnReadNum() == null) ? 0 : msgInfo.getUnReadNum().intValue();

            // For the reserved event and news subscription groups, the time is raised to the
            // user's registration time when it is earlier. For example, registration at 5000 ms
            // and update time 3000 gives 5000, while 8000 stays 8000. With no user data or
            // registration time the floor is 0 and nothing changes.
            if (subType == IMsg.GroupType.Subscription && (gid == IMsg.ReservedMsgGroup.EVENT || gid == IMsg.ReservedMsgGroup.NEWS)) {
                UserData userData = BTEngine.singleton().getUserMgr().getUserData();
                long time = 0;
                if (userData != null && userData.getRegTime() != null) {
                    time = userData.getRegTime().getTime();
                }
                if (updateTime < time) {
                    updateTime = time;
                }
            }

            status = (msgInfo.getStatus() == null) ? 0 : msgInfo.getStatus().intValue();

            avatar = msgInfo.getAvatar();
            // The descriptor takes this item's itemType and key. An avatar string containing
            // "http" is stored as a URL and any other value as gsonData. No avatar leaves
            // avatarItem as the base class set it.
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType,  0, 2, key);
                avatarItem.isAvatar = true;

                if (msgInfo.getAvatar().contains("http")) {
                    avatarItem.url = msgInfo.getAvatar();
                } else {
                    avatarItem.gsonData = msgInfo.getAvatar();
                }
            }
        }
    }

    /**
     * Refreshes an existing row in place with the same rules as the constructor.
     */
    public void update(UserMsgGroupInfo msgInfo, Context mContext) {
        if (mContext == null) {
            mContext = SimpleImageLoader.getApplicationContext();
        }
        if (msgInfo != null) {
            logTrackInfo = msgInfo.getLogTrackInfo();
            gid = (msgInfo.getGid() == null) ? (long)0 : msgInfo.getGid().longValue();
            bid = (msgInfo.getBid() == null) ? (long)0 : msgInfo.getBid().longValue();
            cid = (msgInfo.getCid() == null) ? (long)0 : msgInfo.getCid().longValue();
            subType = (msgInfo.getGroupType() == null) ? 0 : msgInfo.getGroupType();
            title = msgInfo.getName();
            if (TextUtils.isEmpty(msgInfo.getDes())) {
                description = buildGroupDescription(gid, subType, mContext);
            } else {
                description = msgInfo.getDes();
            }
            updateTime = (msgInfo.getUpdateTime() == null)
                    ? System.currentTimeMillis() : msgInfo.getUpdateTime().longValue();

            unReadNum = (msgInfo.getUnReadNum() == null) ? 0 : msgInfo.getUnReadNum().intValue();

            if (subType == IMsg.GroupType.Subscription && (gid == IMsg.ReservedMsgGroup.EVENT || gid == IMsg.ReservedMsgGroup.NEWS)) {
                UserData userData = BTEngine.singleton().getUserMgr().getUserData();
                long time = 0;
                if (userData != null && userData.getRegTime() != null) {
                    time = userData.getRegTime().getTime();
                }
                if (updateTime < time) {
                    updateTime = time;
                }
            }

            status = (msgInfo.getStatus() == null) ? 0 : msgInfo.getStatus().intValue();

            // The descriptor is rebuilt only for a non-empty avatar that differs from the stored
            // string. An unchanged avatar keeps its existing FileItem and request tag, and an
            // empty one leaves the old avatar in place.
            if (!TextUtils.isEmpty(msgInfo.getAvatar()) && !TextUtils.equals(avatar, msgInfo.getAvatar())) {
                avatar = msgInfo.getAvatar();
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;

                if (msgInfo.getAvatar().contains("http")) {
                    avatarItem.url = msgInfo.getAvatar();
                } else {
                    avatarItem.gsonData = msgInfo.getAvatar();
                }
            }
        }
    }

    /**
     * Empty input is ignored, leaving both description and local unchanged.
     */
    public void updateGroupDes(String groupDes, int local) {
        if (!TextUtils.isEmpty(groupDes)) {
            this.description = groupDes;
            this.local = local;
        }
    }

    /**
     * Reads the first message of the group's list and renders a one-line summary for four message
     * types. Any other type, an empty list or empty data gives an empty string. A JSON parse
     * failure is swallowed and treated as a missing object.
     */
    private String buildGroupDescription(long gid, int subType, Context mContext) {
        StringBuilder description = new StringBuilder();
        List<UserMsg> msgs = BTEngine.singleton().getMsgMgr().getUserMsgList(gid, subType);
        if (msgs != null && !msgs.isEmpty()) {
            UserMsg msg = msgs.get(0);
            if (msg != null && !TextUtils.isEmpty(msg.getData())) {
                int msgType = msg.getMsgType() == null ? 0 : msg.getMsgType();
                Gson gson = GsonUtil.createGson();
                // New activity: the video update text beats the photo text, which beats the plain
                // record text, depending on which item kinds getActiItem finds. An unparsable
                // activity falls back to the record text. When an owner name is present it is
                // prefixed with a space between.
                if (msgType == IMsg.MsgType.ActiNew) {
                    Activity activity = null;
                    try {
                        activity = gson.fromJson(msg.getData(), Activity.class);
                    } catch (Exception e) {
                    }
                    String str = null;
                    String ownerName = null;
                    if (activity != null) {
                        ownerName = activity.getOwnerName();
                        boolean isV = false;
                        boolean isObv = false;
                        List<ActivityItem> actiList = activity.getItemList();
                        ActivityItem video = Utils.getActiItem(actiList, 1);
                        if (video != null) {
                            isV = true;
                        }
                        ActivityItem image = Utils.getActiItem(actiList, 0);
                        if (image != null) {
                            isObv = true;
                        }
                        if (isV) {
                            str = mContext.getResources().getString(R.string.str_baby_dynamic_video_update);
                        } else if (isObv) {
                            str = mContext.getResources().getString(R.string.str_baby_dynamic_photo_update);
                        } else {
                            str = mContext.getResources().getString(R.string.str_baby_dynamic_record_update);
                        }
                    } else {
                        str = mContext.getResources().getString(R.string.str_baby_dynamic_record_update);
                    }

                    if (TextUtils.isEmpty(ownerName)) {
                        description.append(str);
                    } else {
                        description.append(ownerName).append(" ").append(str);
                    }
                } else if (msgType == IMsg.MsgType.ActiComment) {
                    MsgActivityComment msgComment = null;
                    try {
                        msgComment = gson.fromJson(msg.getData(), MsgActivityComment.class);
                    } catch (Exception e) {
                    }

                    // A reply name is formatted together with its reply target through Utils;
                    // without one, the plain comment title is used. An empty owner name becomes a
                    // single space, so the format argument is never empty.
                    if (msgComment != null) {
                        Comment comment = msgComment.getComment();
                        if (comment != null) {
                            String replyTo = "";
                            String replyToName = "";
                            replyToName = comment.getReplytoName();
                            replyTo = comment.getReplyto();
                            if (!TextUtils.isEmpty(replyToName)) {
                                replyToName = Utils.getReplyNameString(mContext, replyToName, replyTo);
                            } else {
                                replyToName = "";
                            }

                            String ownerName = "";
                            if (!TextUtils.isEmpty(comment.getOwnerName())) {
                                ownerName = comment.getOwnerName();
                            } else {
                                ownerName = " ";
                            }
                            if (TextUtils.isEmpty(replyToName)) {
                                description.append(mContext.getResources().getString(R.string.str_baby_dynamic_comment_title, ownerName));
                            } else {
                                description.append(mContext.getResources().getString(R.string.str_baby_dynamic_reply, ownerName, replyToName));
                            }
                        }
                    }
                } else if (msgType == IMsg.MsgType.ActiQuicklike) {
                    MsgActivityQuickLike msgQuickLike = null;
                    try {
                        msgQuickLike = gson.fromJson(msg.getData(), MsgActivityQuickLike.class);
                    } catch (Exception e) {
                    }

                    if (msgQuickLike != null) {
                        QuickLike quickLike = msgQuickLike.getQuickLike();
                        if (quickLike != null) {
                            String ownerName = "";
                            if (!TextUtils.isEmpty(quickLike.getOwnerName())) {
                                ownerName = quickLike.getOwnerName();
                            }

                            // A missing type is 0, which falls to the love label like any unknown
                            // type. An empty owner name still gets the separating space, so the
                            // text then starts with a space.
                            int type = 0;
                            if (quickLike.getType() != null) {
                                type = quickLike.getType();
                            }

                            String str = "";
                            if (type == 2) {
                                str = mContext.getResources().getString(R.string.str_quicklike_love);
                            } else if (type == 4) {
                                str = mContext.getResources().getString(R.string.str_quicklike_risus);
                            } else if (type == 5) {
                                str = mContext.getResources().getString(R.string.str_quicklike_amaze);
                            } else if (type == 3) {
                                str = mContext.getResources().getString(R.string.str_quicklike_emb);
                            } else if (type == 1) {
                                str = mContext.getResources().getString(R.string.str_quicklike_cute);
                            } else {
                                str = mContext.getResources().getString(R.string.str_quicklike_love);
                            }

                            description.append(ownerName).append(" ").append(str);
                        }
                    }
                } else if (msgType == IMsg.MsgType.NEW_RELATIVE_BINDED) {
                    // Relative binding: the baby is looked up by the relative's baby id. If no
                    // baby is found there is no role text and nothing is appended, even when a
                    // title is present.
                    Relative relative = null;
                    try {
                        relative = gson.fromJson(msg.getData(), Relative.class);
                    } catch (Exception e) {
                    }

                    if (relative != null) {
                        String ownerName = "";
                        String role = "";
                        if(!TextUtils.isEmpty(relative.getTitle())){
                            ownerName = relative.getTitle();
                        }
                        if(relative.getBID() != null){
                            BabyData  babyData = BTEngine.singleton().getBabyMgr().getBaby(relative.getBID());
                            if(babyData != null){
                                role = mContext.getResources().getString(R.string.str_baby_dynamic_relative_bind, babyData.getNickName());
                            }
                        }
                        if(!TextUtils.isEmpty(role)){
                            description.append(ownerName).append(" ").append(role);
                        }
                    }
                }
            }
        }
        return description.toString();
    }
}
