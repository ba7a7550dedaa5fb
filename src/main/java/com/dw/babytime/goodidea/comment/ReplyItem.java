/*
 * Builds a display model for one reply from either of two reply DTO families: idea replies and
 * quora replies. Both constructors and both update methods run the same sequence. They copy each
 * non-null scalar field, then look up the author in the matching manager (IdeaMgr or QuoraMgr) to
 * build or refresh a LibUserItem. They join the non-picture, non-video text parts into data, then
 * fill userName and userToName from the manager's cached users when the DTO leaves them empty.
 * updateKey and getAvatarItem forward to the nested user item, so its key and avatar stay tied to
 * this reply.
 */
package com.dw.babytime.goodidea.comment;

import android.text.TextUtils;

import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.commons.UserData;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.IIdea;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.dto.quora.IQuora;
import com.dw.btime.module.qbb_fun.FileItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

/**
 * Any value the source reply leaves null keeps its Java default, so a reply without rid has
 * replyId 0 and counters read 0 rather than failing.
 */
public class ReplyItem extends BaseItem {
    public long replyId;
    public int status;
    public long commentId;
    public long uid;
    public long uidTo;
    public long replyTo;
    /**
     * Plain text of the reply: the text parts of its content concatenated with no separator, with
     * media parts dropped.
     */
    public String data;
    public String userName;
    public String userToName;
    public int libType;
    public Date createTime;
    /**
     * Author profile item; it stays null when the manager has no cached user for uid.
     */
    public LibUserItem libUserItem;
    public int itemId;
    public String logTrackInfo;
    /**
     * Set only by the quora constructor and quora update, and only when that reply's secret is
     * non-empty.
     */
    public String rsecret;

    /**
     * Idea-reply constructor; a null reply leaves every field declared here at its default.
     */
    public ReplyItem(int itemType, Reply reply) {
        super(itemType);
        if (reply != null) {
            logTrackInfo = reply.getLogTrackInfo();
            if (reply.getRid() != null) {
                replyId = reply.getRid();
            }
            // The key is derived only after replyId is read, so this line must stay below the rid
            // copy; without a rid the key is built from 0.
            key = createKey(replyId);
            if (reply.getStatus() != null) {
                status = reply.getStatus();
            }
            if (reply.getCid() != null) {
                commentId = reply.getCid();
            }
            if (reply.getUid() != null) {
                uid = reply.getUid();
            }
            if (reply.getUidTo() != null) {
                uidTo = reply.getUidTo();
            }
            if (reply.getReplyTo() != null) {
                replyTo = reply.getReplyTo();
            }
            if (reply.getCreateTime() != null) {
                createTime = reply.getCreateTime();
            }
            // The lookup uses uid, so it must follow the uid copy above; a reply without uid is
            // looked up as user 0.
            User user = BTEngine.singleton().getIdeaMgr().findUserData(uid);
            if (user != null) {
                libUserItem = new LibUserItem(itemType, user);
            }
            // Idea replies carry content as a JSON string that holds a list of ContentData, so it
            // is parsed here rather than read as a list.
            String data = reply.getData();
            if (!TextUtils.isEmpty(data)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    List<ContentData> contentList = gson.fromJson(data, new TypeToken<List<ContentData>>() {}.getType());
                    StringBuilder str = new StringBuilder("");
                    // Parts with a null type are skipped along with pictures and videos. Example:
                    // [text "Hi ", picture, text "there"] gives "Hi there".
                    for (int i = 0; contentList != null && i < contentList.size(); i++) {
                        ContentData ele = contentList.get(i);
                        if (ele.getType() != null && ele.getType() != IIdea.ContentDataType.PICTURE
                                && ele.getType() != IIdea.ContentDataType.VIDEO) {
                            if (ele.getData() != null) {
                                str.append(ele.getData());
                            }
                        }
                    }
                    // Assigned only after a full parse; malformed JSON is logged, and data keeps
                    // its previous value, which is null in the constructor.
                    this.data = str.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            userName = reply.getUserName();
            userToName = reply.getUserToName();
            // A name supplied by the DTO wins; the cached user's display name is used only when
            // the DTO name is empty or null.
            if (TextUtils.isEmpty(userName)) {
                if (user != null) {
                    userName = user.getDisplayName();
                }
            }
            if (TextUtils.isEmpty(userToName)) {
                // The replied-to user is looked up separately by uidTo, which is 0 when the reply
                // had none.
                User userTo = BTEngine.singleton().getIdeaMgr().findUserData(uidTo);
                if (userTo != null) {
                    userToName = userTo.getDisplayName();
                }
            }
        }
    }

    /**
     * Quora-reply constructor. It follows the same steps as the idea version, but users come from
     * the quora manager as UserData, content arrives as an already-built list, and the secret is
     * kept.
     */
    public ReplyItem(int itemType, com.dw.btime.dto.quora.Reply reply) {
        super(itemType);
        if (reply != null) {
            logTrackInfo = reply.getLogTrackInfo();
            if (reply.getRid() != null) {
                replyId = reply.getRid();
            }
            key = createKey(replyId);
            if (reply.getStatus() != null) {
                status = reply.getStatus();
            }
            if (!TextUtils.isEmpty(reply.getSecret())) {
                rsecret = reply.getSecret();
            }
            if (reply.getCid() != null) {
                commentId = reply.getCid();
            }
            if (reply.getUid() != null) {
                uid = reply.getUid();
            }
            if (reply.getUidTo() != null) {
                uidTo = reply.getUidTo();
            }
            if (reply.getReplyTo() != null) {
                replyTo = reply.getReplyTo();
            }
            if (reply.getCreateTime() != null) {
                createTime = reply.getCreateTime();
            }
            UserData user = BTEngine.singleton().getQuoraMgr().findUserData(uid);
            if (user != null) {
                libUserItem = new LibUserItem(itemType, user);
            }
            // A null or empty content list leaves data untouched, so in the constructor it stays
            // null rather than becoming an empty string.
            if (reply.getReplyDataList() != null && !reply.getReplyDataList().isEmpty()) {
                List<com.dw.btime.dto.quora.ContentData> contentList = reply.getReplyDataList();
                StringBuilder str = new StringBuilder("");
                for (int i = 0; contentList != null && i < contentList.size(); i++) {
                    com.dw.btime.dto.quora.ContentData ele = contentList.get(i);
                    if (ele.getType() != null && ele.getType() != IQuora.ContentDataType.PICTURE
                            && ele.getType() != IQuora.ContentDataType.VIDEO) {
                        if (ele.getData() != null) {
                            str.append(ele.getData());
                        }
                    }
                }
                this.data = str.toString();
            }
            userName = reply.getUserName();
            userToName = reply.getUserToName();
            if (TextUtils.isEmpty(userName)) {
                if (user != null) {
                    // The quora fallback uses the user's screen name.
                    userName = user.getScreenName();
                }
            }
            if (TextUtils.isEmpty(userToName)) {
                UserData userTo = BTEngine.singleton().getQuoraMgr().findUserData(uidTo);
                if (userTo != null) {
                    userToName = userTo.getScreenName();
                }
            }
        }
    }

    /**
     * Refreshes this item in place from a newer idea reply. Unlike the constructor it does not
     * rebuild key, so key keeps the value made from the original replyId.
     */
    public void update(Reply reply) {
        if (reply != null) {
            logTrackInfo = reply.getLogTrackInfo();
            if (reply.getRid() != null) {
                replyId = reply.getRid();
            }
            if (reply.getStatus() != null) {
                status = reply.getStatus();
            }
            if (reply.getCid() != null) {
                commentId = reply.getCid();
            }
            if (reply.getUid() != null) {
                uid = reply.getUid();
            }
            if (reply.getUidTo() != null) {
                uidTo = reply.getUidTo();
            }
            if (reply.getReplyTo() != null) {
                replyTo = reply.getReplyTo();
            }
            if (reply.getCreateTime() != null) {
                createTime = reply.getCreateTime();
            }
            User user = BTEngine.singleton().getIdeaMgr().findUserData(uid);
            if (user != null) {
                // The existing user item is reused only when it belongs to the same uid; if the
                // author changed, a fresh LibUserItem replaces it. When the lookup misses, the old
                // item is kept as is.
                if (libUserItem != null && libUserItem.uid == uid) {
                    libUserItem.update(user);
                } else {
                    libUserItem = new LibUserItem(itemType, user);
                }
            }
            String data = reply.getData();
            if (!TextUtils.isEmpty(data)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    List<ContentData> contentList = gson.fromJson(data, new TypeToken<List<ContentData>>() {}.getType());
                    StringBuilder str = new StringBuilder("");
                    for (int i = 0; contentList != null && i < contentList.size(); i++) {
                        ContentData ele = contentList.get(i);
                        if (ele.getType() != null && ele.getType() != IIdea.ContentDataType.PICTURE
                                && ele.getType() != IIdea.ContentDataType.VIDEO) {
                            if (ele.getData() != null) {
                                str.append(ele.getData());
                            }
                        }
                    }
                    this.data = str.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Both names are overwritten from the DTO each time, even with null, before the
            // fallback lookups below run.
            userName = reply.getUserName();
            userToName = reply.getUserToName();
            if (TextUtils.isEmpty(userName)) {
                if (user != null) {
                    userName = user.getDisplayName();
                }
            }
            if (TextUtils.isEmpty(userToName)) {
                User userTo = BTEngine.singleton().getIdeaMgr().findUserData(uidTo);
                if (userTo != null) {
                    userToName = userTo.getDisplayName();
                }
            }
        }
    }

    /**
     * Quora counterpart of update; a newer reply with an empty secret leaves the stored rsecret
     * unchanged.
     */
    public void update(com.dw.btime.dto.quora.Reply reply) {
        if (reply != null) {
            logTrackInfo = reply.getLogTrackInfo();
            if (reply.getRid() != null) {
                replyId = reply.getRid();
            }
            if (reply.getStatus() != null) {
                status = reply.getStatus();
            }
            if (!TextUtils.isEmpty(reply.getSecret())) {
                rsecret = reply.getSecret();
            }
            if (reply.getCid() != null) {
                commentId = reply.getCid();
            }
            if (reply.getUid() != null) {
                uid = reply.getUid();
            }
            if (reply.getUidTo() != null) {
                uidTo = reply.getUidTo();
            }
            if (reply.getReplyTo() != null) {
                replyTo = reply.getReplyTo();
            }
            if (reply.getCreateTime() != null) {
                createTime = reply.getCreateTime();
            }
            UserData user = BTEngine.singleton().getQuoraMgr().findUserData(uid);
            if (user != null) {
                if (libUserItem != null && libUserItem.uid == uid) {
                    libUserItem.update(user);
                } else {
                    libUserItem = new LibUserItem(itemType, user);
                }
            }
            if (reply.getReplyDataList() != null && !reply.getReplyDataList().isEmpty()) {
                List<com.dw.btime.dto.quora.ContentData> contentList = reply.getReplyDataList();
                StringBuilder str = new StringBuilder("");
                for (int i = 0; contentList != null && i < contentList.size(); i++) {
                    com.dw.btime.dto.quora.ContentData ele = contentList.get(i);
                    if (ele.getType() != null && ele.getType() != IQuora.ContentDataType.PICTURE
                            && ele.getType() != IQuora.ContentDataType.VIDEO) {
                        if (ele.getData() != null) {
                            str.append(ele.getData());
                        }
                    }
                }
                this.data = str.toString();
            }
            userName = reply.getUserName();
            userToName = reply.getUserToName();
            if (TextUtils.isEmpty(userName)) {
                if (user != null) {
                    userName = user.getScreenName();
                }
            }
            if (TextUtils.isEmpty(userToName)) {
                UserData userTo = BTEngine.singleton().getQuoraMgr().findUserData(uidTo);
                if (userTo != null) {
                    userToName = userTo.getScreenName();
                }
            }
        }
    }
    /**
     * Keeps the nested author item's key in step with this reply's key.
     */
    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if (libUserItem != null) {
            libUserItem.updateKey(key);
        }
    }

    /**
     * Delegates to the author item; returns null when no author profile was found.
     */
    @Override
    public FileItem getAvatarItem() {
        if (libUserItem != null) {
            return libUserItem.getAvatarItem();
        }
        return null;
    }
}
