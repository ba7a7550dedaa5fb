/*
 * Builds a list-row model for one comment from either of two comment DTO families, the idea type
 * and the quora type, copying ids, counts, dates and flags into public fields. Each constructor
 * first derives the item key from the comment id. It then looks up the author and the question
 * owner through the engine's managers and hands the key to the author and image items it creates.
 * Replies become ReplyItem children, text parts go to contents, and at most one picture part
 * becomes a FileItem. The update methods rework the same fields in place from a newer DTO, and
 * updateKey and the file getters keep the author avatar and image items tied to this item.
 */
package com.dw.babytime.goodidea.comment;

import android.text.TextUtils;

import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.commons.UserData;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.dto.quora.ContentData;
import com.dw.btime.dto.quora.IQuora;
import com.dw.btime.dto.quora.QuestionData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fields are public and are filled only by the constructors and update methods below; ids and
 * counts stay at 0 when the DTO leaves them null.
 */
public class CommentItem extends BaseItem {
    /**
     * Raw JSON of the idea comment's content parts, kept so the idea update can skip reparsing
     * when the new string is equal; the quora path never sets it.
     */
    public String data;
    /**
     * Text parts in source order; stays null when none were seen, but after an update that
     * reparses it may be an empty list instead.
     */
    public List<String> contents;

    public Date createTime;
    public Date mBirthday;
    /**
     * Built lazily on the first non-null reply, so it is null when a comment carries no replies;
     * callers must check for null as well as for empty.
     */
    public List<ReplyItem> replyItemList;

    public int status;
    public int mBabyType;//孩子的类型
    public int likeNum;//是否喜欢的人数
    public int replyNum;//回复的数量
    /**
     * Counts the ReplyItems actually built, so it can differ from replyNum, which is copied
     * straight from the DTO; null reply entries are not counted.
     */
    public int replyListSize;//replyItemList的size
    public int libType;

    public long aid;
    public long qid;
    /**
     * Uid of the question's author, looked up only at construction: -1 when the question is found
     * but has no uid, 0 when the question is not found.
     */
    public long quid;
    public long uid;
    /**
     * Zero when the DTO has no cid; the constructors derive the item key from it.
     */
    public long commentId;
    public long answerUid;

    public boolean liked;
    /**
     * Author row item, made only when the manager knows the uid; its key follows this item's key.
     */
    public LibUserItem libUserItem;
    public boolean isBottom;
    /**
     * Reset to false by both constructors and both comment updates, so the flag is dropped
     * whenever a fresh comment DTO is applied.
     */
    public boolean zaning;
    /**
     * Copied only from the quora comment and only when non-empty, so a later update with an empty
     * secret keeps the earlier one.
     */
    public String csecret;
    /**
     * Content parts of a quora comment as received; the idea path uses data instead.
     */
    public List<ContentData> mContentDataList;
    public String logTrackInfo;
    public CommentItem(int type, Comment comment) {
        super(type);
        zaning = false;
        if (comment != null) {
            logTrackInfo = comment.getLogTrackInfo();
            // A null cid leaves commentId at 0, so the key is then built from 0; the key must
            // exist before the LibUserItem and FileItem objects are made, since they take it.
            if (comment.getCid() != null) {
                commentId = comment.getCid();
            }
            this.key = createKey(commentId);
            if (comment.getAid() != null) {
                aid = comment.getAid();
            }
            if (comment.getQid() != null) {
                qid = comment.getQid();
            }
            if (comment.getStatus() != null) {
                status = comment.getStatus();
            }
            if (comment.getUid() != null) {
                uid = comment.getUid();
            }
            // Looked up after uid is set; with a null uid the lookup runs for 0, and no author
            // item is made when the manager has no such user.
            User user = BTEngine.singleton().getIdeaMgr().findUserData(uid);
            if (user != null) {
                libUserItem = new LibUserItem(type, user);
                libUserItem.updateKey(this.key);
            }
            // qid is 0 when the DTO lacks one, so this check still passes and a lookup for
            // question 0 is made.
            if (qid >= 0) {
                Question ques = BTEngine.singleton().getIdeaMgr().getQuestion(qid);
                if (ques != null) {
                    quid = ques.getUid() == null ? -1 : ques.getUid();
                }
            }
            // Birthday is copied even when null, while the other fields keep their defaults when
            // the DTO value is null.
            mBirthday = comment.getBabyBirthday();
            if (comment.getBabyType() != null) {
                mBabyType = comment.getBabyType();
            }
            if (comment.getLikeNum() != null) {
                likeNum = comment.getLikeNum();
            }
            // Negative counts are clamped, e.g. a likeNum of -3 becomes 0.
            if (likeNum < 0)
                likeNum = 0;
            if (comment.getReplyNum() != null) {
                replyNum = comment.getReplyNum();
            }
            if (comment.getCreateTime() != null) {
                createTime = comment.getCreateTime();
            }
            if (comment.getLiked() != null) {
                liked = comment.getLiked();
            }
            // Null entries in the reply list are skipped.
            List<Reply> replyList = comment.getReplyList();
            if (replyList != null) {
                for (Reply reply : replyList) {
                    if (reply == null)
                        continue;
                    ReplyItem item = new ReplyItem(type, reply);
                    if (replyItemList == null) {
                        replyItemList = new ArrayList<ReplyItem>();
                    }
                    replyItemList.add(item);
                }
            }
            if (replyItemList != null) {
                replyListSize = replyItemList.size();
            }
            this.data = comment.getData();
            // Only the idea comment packs its parts as a JSON string; a null or empty string
            // leaves contents and fileItemList untouched.
            if (!TextUtils.isEmpty(data)) {
                //解析data
                try {
                    int fileIndex = 0;
                    Gson gson = GsonUtil.createGson();
                    Type typeOfT = new TypeToken<List<com.dw.btime.dto.idea.ContentData>>() {
                    }.getType();
                    // Gson builds a list of idea ContentData; malformed JSON throws here and lands
                    // in the catch with no parts added.
                    List<com.dw.btime.dto.idea.ContentData> dataList = gson.fromJson(data, typeOfT);
                    if (dataList != null) {
                        for (com.dw.btime.dto.idea.ContentData contentData : dataList) {
                            // Parts with no type or with empty data are skipped.
                            if (contentData != null && contentData.getType() != null &&
                                    !TextUtils.isEmpty(contentData.getData())) {
                                int index = contentData.getType();
                                if (index == 0) {//文字类型
                                    if (contents == null) {
                                        contents = new ArrayList<String>();
                                    }
                                    contents.add(contentData.getData());
                                } else if (index == 1) {//图片类型
                                    // fileIndex starts at 0 and becomes 1 after the first picture,
                                    // so only the first picture part is kept: three picture parts
                                    // give one FileItem with index 0.
                                    if (fileIndex <= 0) {
                                        if (fileItemList == null) {
                                            fileItemList = new ArrayList<>();
                                        }
                                        FileItem fileItem = new FileItem(type, fileIndex, this.key);
                                        fileItem.fitType = 2;
                                        // Data containing "http" anywhere is taken as a URL; any
                                        // other text is kept in gsonData.
                                        if (contentData.getData().contains("http")) {//网络图片
                                            fileItem.url = contentData.getData();
                                        } else {
                                            fileItem.gsonData = contentData.getData();
                                        }
                                        fileItemList.add(fileItem);
                                        fileIndex += 1;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public CommentItem(int type, com.dw.btime.dto.quora.Comment comment) {
        super(type);
        zaning = false;
        if (comment != null) {
            logTrackInfo = comment.getLogTrackInfo();
            if (comment.getCid() != null) {
                commentId = comment.getCid();
            }
            // Key derived from commentId before any child item is made, as in the idea
            // constructor.
            this.key = createKey(commentId);
            if (comment.getAid() != null) {
                aid = comment.getAid();
            }
            if (comment.getQid() != null) {
                qid = comment.getQid();
            }
            if (!TextUtils.isEmpty(comment.getSecret())) {
                csecret = comment.getSecret();
            }
            if (comment.getStatus() != null) {
                status = comment.getStatus();
            }
            if (comment.getUid() != null) {
                uid = comment.getUid();
            }
            // Same author lookup as above, but through the quora manager, which yields a UserData.
            UserData user = BTEngine.singleton().getQuoraMgr().findUserData(uid);
            if (user != null) {
                libUserItem = new LibUserItem(type, user);
                libUserItem.updateKey(this.key);
            }
            if (qid >= 0) {
                QuestionData ques = BTEngine.singleton().getQuoraMgr().getQuestionData(qid);
                // The quora manager returns a wrapper; the owner uid comes from its inner
                // Question, and quid stays 0 if either one is missing.
                if (ques != null && ques.getQuestion() != null) {
                    com.dw.btime.dto.quora.Question question = ques.getQuestion();
                    quid = question.getUid() == null ? -1 : question.getUid();
                }
            }
            mBirthday = comment.getBabyBirthday();
            if (comment.getBabyType() != null) {
                mBabyType = comment.getBabyType();
            }
            if (comment.getLikeNum() != null) {
                likeNum = comment.getLikeNum();
            }
            if (likeNum < 0)
                likeNum = 0;
            if (comment.getReplyNum() != null) {
                replyNum = comment.getReplyNum();
            }
            if (comment.getCreateTime() != null) {
                createTime = comment.getCreateTime();
            }
            if (comment.getLiked() != null) {
                liked = comment.getLiked();
            }
            List<com.dw.btime.dto.quora.Reply> replyList = comment.getReplyList();
            if (replyList != null) {
                for (com.dw.btime.dto.quora.Reply reply : replyList) {
                    if (reply == null)
                        continue;
                    ReplyItem item = new ReplyItem(type, reply);
                    if (replyItemList == null) {
                        replyItemList = new ArrayList<ReplyItem>();
                    }
                    replyItemList.add(item);
                }
            }
            if (replyItemList != null) {
                replyListSize = replyItemList.size();
            }
            // Parts arrive as typed objects rather than JSON, so no parsing or catch is needed on
            // this path.
            if (comment.getCommentDataList() != null) {
                mContentDataList = comment.getCommentDataList();
                if(mContentDataList != null && !mContentDataList.isEmpty()) {
                    int fileIndex = 0;
                    for(ContentData contentData : mContentDataList) {
                        // Parts with a null type are skipped; unlike the idea path, text parts are
                        // added even when their data is empty or null.
                        if(contentData.getType() == null)
                            continue;
                        int contentType = contentData.getType();
                        if (contentType == IQuora.ContentDataType.TEXT) {//文字类型
                            if (contents == null) {
                                contents = new ArrayList<>();
                            }
                            contents.add(contentData.getData());
                        } else if (contentType == IQuora.ContentDataType.PICTURE) {//图片类型
                            // Same first-picture-only rule as the idea constructor: the fileIndex
                            // check passes only while it is 0.
                            if (fileIndex <= 0) {
                                if (fileItemList == null) {
                                    fileItemList = new ArrayList<>();
                                }
                                FileItem fileItem = new FileItem(type, fileIndex, this.key);
                                fileItem.fitType = 2;
                                if (contentData.getData().contains("http")) {//网络图片
                                    fileItem.url = contentData.getData();
                                } else {
                                    fileItem.gsonData = contentData.getData();
                                }
                                fileItemList.add(fileItem);
                                fileIndex += 1;
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Refreshes the item in place from an idea comment; the key is not rebuilt, so it stays
     * derived from the commentId seen at construction, and qid and quid are not touched.
     */
    public void update(Comment comment) {
        if (comment != null) {
            logTrackInfo = comment.getLogTrackInfo();
            zaning = false;
            // Replies are cleared first and rebuilt from the DTO, so a DTO without a reply list
            // leaves the item with none.
            if (replyItemList != null) {
                replyItemList.clear();
            }
            if (comment.getCid() != null) {
                commentId = comment.getCid();
            }
            if (comment.getAid() != null) {
                aid = comment.getAid();
            }
            if (comment.getStatus() != null) {
                status = comment.getStatus();
            }
            if (comment.getUid() != null) {
                uid = comment.getUid();
            }
            User user = BTEngine.singleton().getIdeaMgr().findUserData(uid);
            if (user != null) {
                // Keeps the existing author item when the uid is unchanged, so its state survives;
                // a new uid gets a fresh item keyed to this item. When the manager has no user,
                // the old author item stays even if the uid changed.
                if (libUserItem == null || libUserItem.uid != uid) {
                    libUserItem = new LibUserItem(itemType, user);
                    libUserItem.updateKey(this.key);
                } else {
                    libUserItem.update(user);
                }
            }
            // A null birthday overwrites the earlier one here, while null ids and counts keep
            // their old values.
            mBirthday = comment.getBabyBirthday();
            if (comment.getBabyType() != null) {
                mBabyType = comment.getBabyType();
            }
            if (comment.getLikeNum() != null) {
                likeNum = comment.getLikeNum();
            }
            if (likeNum < 0)
                likeNum = 0;
            if (comment.getReplyNum() != null) {
                replyNum = comment.getReplyNum();
            }
            if (comment.getCreateTime() != null) {
                createTime = comment.getCreateTime();
            }
            if (comment.getLiked() != null) {
                liked = comment.getLiked();
            }
            List<Reply> replyList = comment.getReplyList();
            if (replyList != null) {
                for (Reply reply : replyList) {
                    if (reply == null)
                        continue;
                    ReplyItem item = new ReplyItem(itemType, reply);
                    if (replyItemList == null) {
                        replyItemList = new ArrayList<ReplyItem>();
                    }
                    replyItemList.add(item);
                }
            }
            // Unlike the constructor, this resets the count to 0 when no reply list was ever
            // built.
            if (replyItemList != null) {
                replyListSize = replyItemList.size();
            } else {
                replyListSize = 0;
            }
            // Reparses only when the JSON changed; TextUtils.equals treats two nulls as equal. The
            // old parts are cleared first so that repeated updates do not append duplicates.
            if (!TextUtils.equals(comment.getData(), data)) {
                this.data = comment.getData();
                if (fileItemList != null) {
                    fileItemList.clear();
                }
                if (contents != null) {
                    contents.clear();
                }
                try {
                    int fileIndex = 0;
                    Gson gson = GsonUtil.createGson();
                    Type typeOfT = new TypeToken<List<com.dw.btime.dto.idea.ContentData>>() {
                    }.getType();
                    // When the new data is null, Gson returns null here, and the item ends with
                    // its content lists cleared.
                    List<com.dw.btime.dto.idea.ContentData> dataList = gson.fromJson(data, typeOfT);
                    if (dataList != null) {
                        for (com.dw.btime.dto.idea.ContentData contentData : dataList) {
                            if (contentData != null && contentData.getType() != null &&
                                    !TextUtils.isEmpty(contentData.getData())) {
                                int index = contentData.getType();
                                if (index == 0) {//文字类型
                                    if (contents == null) {
                                        contents = new ArrayList<>();
                                    }
                                    contents.add(contentData.getData());
                                } else if (index == 1) {//图片类型
                                    // Again, only the first picture part becomes a FileItem, with
                                    // index 0.
                                    if (fileIndex <= 0) {
                                        if (fileItemList == null) {
                                            fileItemList = new ArrayList<>();
                                        }
                                        FileItem fileItem = new FileItem(itemType, fileIndex, this.key);
                                        fileItem.fitType = 2;
                                        if (contentData.getData().contains("http")) {//网络图片
                                            fileItem.url = contentData.getData();
                                        } else {
                                            fileItem.gsonData = contentData.getData();
                                        }
                                        fileItemList.add(fileItem);
                                        fileIndex += 1;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Quora counterpart of the update above, with the same handling of key, qid, author and
     * replies, plus the secret rule of the quora constructor.
     */
    public void update(com.dw.btime.dto.quora.Comment comment) {
        if (comment != null) {
            logTrackInfo = comment.getLogTrackInfo();
            zaning = false;
            if (replyItemList != null) {
                replyItemList.clear();
            }
            if (comment.getCid() != null) {
                commentId = comment.getCid();
            }
            if (comment.getAid() != null) {
                aid = comment.getAid();
            }
            if (!TextUtils.isEmpty(comment.getSecret())) {
                csecret = comment.getSecret();
            }
            if (comment.getStatus() != null) {
                status = comment.getStatus();
            }
            if (comment.getUid() != null) {
                uid = comment.getUid();
            }
            UserData user = BTEngine.singleton().getQuoraMgr().findUserData(uid);
            if (user != null) {
                if (libUserItem == null || libUserItem.uid != uid) {
                    libUserItem = new LibUserItem(itemType, user);
                    libUserItem.updateKey(this.key);
                } else {
                    libUserItem.update(user);
                }
            }
            mBirthday = comment.getBabyBirthday();
            if (comment.getBabyType() != null) {
                mBabyType = comment.getBabyType();
            }
            if (comment.getLikeNum() != null) {
                likeNum = comment.getLikeNum();
            }
            if (likeNum < 0)
                likeNum = 0;
            if (comment.getReplyNum() != null) {
                replyNum = comment.getReplyNum();
            }
            if (comment.getCreateTime() != null) {
                createTime = comment.getCreateTime();
            }
            if (comment.getLiked() != null) {
                liked = comment.getLiked();
            }
            List<com.dw.btime.dto.quora.Reply> replyList = comment.getReplyList();
            if (replyList != null) {
                for (com.dw.btime.dto.quora.Reply reply : replyList) {
                    if (reply == null)
                        continue;
                    ReplyItem item = new ReplyItem(itemType, reply);
                    if (replyItemList == null) {
                        replyItemList = new ArrayList<ReplyItem>();
                    }
                    replyItemList.add(item);
                }
            }
            if (replyItemList != null) {
                replyListSize = replyItemList.size();
            } else {
                replyListSize = 0;
            }
            // A new non-empty list replaces the text and image items the item already held; a
            // null or empty list keeps the previous content.
            if (comment.getCommentDataList() != null) {
                mContentDataList = comment.getCommentDataList();
                if(mContentDataList != null && !mContentDataList.isEmpty()) {
                    if (fileItemList != null) {
                        fileItemList.clear();
                    }
                    if (contents != null) {
                        contents.clear();
                    }
                    int fileIndex = 0;
                    for(ContentData contentData : mContentDataList) {
                        // Null-typed parts are skipped, and picture handling matches the
                        // constructor, keeping only the first picture.
                        if(contentData.getType() == null)
                            continue;
                        int contentType = contentData.getType();
                        if (contentType == IQuora.ContentDataType.TEXT) {//文字类型
                            if (contents == null) {
                                contents = new ArrayList<>();
                            }
                            contents.add(contentData.getData());
                        } else if (contentType == IQuora.ContentDataType.PICTURE) {//图片类型
                            if (fileIndex <= 0) {
                                if (fileItemList == null) {
                                    fileItemList = new ArrayList<>();
                                }
                                FileItem fileItem = new FileItem(itemType, fileIndex, this.key);
                                fileItem.fitType = 2;
                                if (contentData.getData().contains("http")) {//网络图片
                                    fileItem.url = contentData.getData();
                                } else {
                                    fileItem.gsonData = contentData.getData();
                                }
                                fileItemList.add(fileItem);
                                fileIndex += 1;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces only the reply children from an idea reply list and leaves replyNum and all other
     * fields alone. replyListSize is refreshed only when a list exists, so if none was ever built
     * the previous count stays.
     */
    public void update(List<Reply> replyList) {
        if (replyItemList != null) {
            replyItemList.clear();
        }
        if (replyList != null) {
            for (int i = 0; i < replyList.size(); i++) {
                Reply reply = replyList.get(i);
                if (reply == null)
                    continue;
                ReplyItem item = new ReplyItem(itemType, reply);
                if (replyItemList == null) {
                    replyItemList = new ArrayList<ReplyItem>();
                }
                replyItemList.add(item);
            }
        }
        if (replyItemList != null) {
            replyListSize = replyItemList.size();
        }
    }
    /**
     * Quora twin of the method above with the same rules: a null or all-null input leaves an empty
     * list, or null if no list was ever built.
     */
    public void updateReply(List<com.dw.btime.dto.quora.Reply> replies) {
        if (replyItemList != null) {
            replyItemList.clear();
        }
        if (replies != null) {
            for (int i = 0; i < replies.size(); i++) {
                com.dw.btime.dto.quora.Reply reply = replies.get(i);
                if (reply == null)
                    continue;
                ReplyItem item = new ReplyItem(itemType, reply);
                if (replyItemList == null) {
                    replyItemList = new ArrayList<ReplyItem>();
                }
                replyItemList.add(item);
            }
        }
        if (replyItemList != null) {
            replyListSize = replyItemList.size();
        }
    }


    @Override
    public void updateKey(String newKey) {
        // After the base update, the author item and each non-null image item get the same key, so
        // they stay matched to this row.
        super.updateKey(newKey);
        if (null != libUserItem) {
            libUserItem.updateKey(newKey);
        }
        if (fileItemList != null) {
            for (FileItem fileItem : fileItemList) {
                if (fileItem == null)
                    continue;
                fileItem.key = newKey;
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        // Returns a new list on each call, with image items first and the author avatar last, so
        // callers may change it without touching fileItemList; the FileItem objects themselves are
        // shared.
        List<FileItem> list = new ArrayList<>();
        if (fileItemList != null) {
            list.addAll(fileItemList);
        }
        if (null != libUserItem && libUserItem.getAvatarItem() != null) {
            list.add(libUserItem.getAvatarItem());
        }
        return list;
    }

    @Override
    public FileItem getAvatarItem() {
        // Delegates to the author item; null when the manager did not know the author.
        if (libUserItem != null) {
            return libUserItem.getAvatarItem();
        }
        return null;
    }

}
