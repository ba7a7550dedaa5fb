/*
 * Builds a list item for a notice that someone commented on an idea answer, flattening a
 * MsgIdeaComment into display fields. The comment's body is a JSON string that is parsed with Gson
 * into ContentData entries. Its text is concatenated and only its first picture becomes
 * commentPhoto. The answer's content is read as structured data: text is joined with blank lines,
 * and every picture goes into fileItemList, with the first kept as answerPhoto. User names and
 * avatars are looked up by uid through BTEngine's QuoraMgr. update repeats the constructor's steps
 * on a newer message, and getAllFileList adds the two photos to BaseItem's list.
 */
package com.dw.babytime.goodidea.msg;

import android.text.TextUtils;

import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.IDeaMgr;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.commons.UserData;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.IIdea;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.msg.MsgIdeaComment;
import com.dw.btime.module.qbb_fun.FileItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgIdeaCommentItem extends BaseItem {
    /**
     * Comment id; it stays 0 when the comment or its id is missing.
     */
    public long cid;
    /**
     * Comment secret, normalized to "" when it is null or empty.
     */
    public String cSecret;
    public long aid;
    public long qid;
    public long nid;// 通知id
    public String commentContent;
    public String answerContent;
    /**
     * Defaults to "" so the display name is never null unless the looked-up screen name is null.
     */
    public String answerUserName = "";// answer user dispname
    public long answerUid;
    public long commentUserId;
    public long commentUserLevel = -1;// 等级 comment user
    public FileItem commentPhoto; // 评论取第一张图片显示
    public FileItem answerPhoto;//如果answer有图片取其中 一个图片显示
    public String qSecret;
    public Date createTime;
    public String questionTitle;// 问题标题
    /**
     * Set by IDeaMgr.isCommentDeleted, and only when the comment carries a status; otherwise it
     * keeps its earlier value (false at first).
     */
    public boolean isDelete = false;
    /**
     * Raw answer status; it changes only when Answer.getStatus() is non-null.
     */
    public int answerStatus;
    /**
     * Uid of the question's author; the constructor sets -1 when the question has no uid, and
     * update does not change it.
     */
    public long quid;
    public String commentUserName;
    public Date babyBirthday;//评论用户宝宝出生日期
    public int babyType;//评论用户宝宝类型
    public String logTrackInfo;

    /**
     * Reads the comment, then the question, then the answer. A null message leaves only nid set
     * and fileItemList untouched.
     */
    public MsgIdeaCommentItem(MsgIdeaComment msgIdeaComment, int itemType, long nid) {
        super(itemType);
        this.nid = nid;
        if (msgIdeaComment != null) {
            // A fresh list is created here, even if BaseItem already made one, so the comment and
            // answer pictures start from empty.
            fileItemList = new ArrayList<>();
            Comment comment = msgIdeaComment.getComment();
            if (comment != null) {
                if (comment.getCid() != null) {
                    cid = comment.getCid();
                }
                if (comment.getStatus() != null) {
                    isDelete = IDeaMgr.isCommentDeleted(comment);
                }
                cSecret = (TextUtils.isEmpty(comment.getSecret()) ? "" : comment.getSecret());
                babyBirthday = comment.getBabyBirthday();
                if (comment.getBabyType() != null) {
                    babyType = comment.getBabyType();
                }
                createTime = comment.getCreateTime();
                Long uid = comment.getUid();
                if (uid != null) {
                    commentUserId = uid;
                    // Avatar and screen name come from QuoraMgr's cached user data for the
                    // commenter; if no data is found, both stay unset.
                    UserData udata = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                    if (udata != null) {
                        String avatar = udata.getAvatar();
                        if (!TextUtils.isEmpty(avatar)) {
                            // The avatar item is created only when the avatar string is non-empty,
                            // so avatarItem may stay as BaseItem left it.
                            avatarItem = new FileItem(itemType, 170, 2, key);
                            // A string containing "http" is used as a URL; any other string is
                            // kept as gsonData.
                            if (avatar.contains("http")) {
                                avatarItem.url = avatar;
                            } else {
                                avatarItem.gsonData = avatar;
                            }
                            avatarItem.isAvatar = true;
                        }
                        commentUserName = udata.getScreenName();
                    }
                }
                // The comment body is a JSON array of content entries stored as one string, not as
                // a list on the DTO.
                String data = comment.getData();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        Gson gson = GsonUtil.createGson();
                        // An anonymous TypeToken subclass keeps the List<ContentData> element type
                        // at runtime, so Gson builds ContentData objects and not plain maps.
                        List<ContentData> content = gson.fromJson(data, new TypeToken<List<ContentData>>() {
                        }.getType());
                        if (content != null) {
                            StringBuilder allContent = new StringBuilder("");
                            int indexPic = 0;
                            for (ContentData contentItem : content) {
                                // Entries that are null, untyped or have empty data are skipped,
                                // so they add neither text nor a picture.
                                if (contentItem != null && contentItem.getType() != null && !TextUtils.isEmpty(contentItem.getData())) {
                                    // 0: text, 1: image
                                    if (contentItem.getType() == IIdea.ContentDataType.TEXT) {
                                        // Comment text pieces are appended with no separator.
                                        // Example: [TEXT "Hi ", PICTURE p, TEXT "all"] gives "Hi
                                        // all", and p becomes commentPhoto.
                                        allContent.append(contentItem.getData());
                                    } else if (contentItem.getType() == IIdea.ContentDataType.PICTURE && indexPic <= 0) {
                                        commentPhoto = (new FileItem(itemType, indexPic, key));
                                        commentPhoto.fitType = 2;
                                        if (contentItem.getData().contains("http")) {
                                            commentPhoto.url = contentItem.getData();
                                        } else {
                                            commentPhoto.gsonData = (contentItem.getData());
                                        }
                                        // The comment photo is also placed in fileItemList;
                                        // getAllFileList adds it once more to BaseItem's result.
                                        fileItemList.add(commentPhoto);
                                        indexPic++;
                                    }
                                }
                            }
                            // Set only when parsing yields a list; malformed JSON throws into the
                            // catch below, which leaves commentContent null or at its earlier
                            // value.
                            commentContent = allContent.toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Question question = msgIdeaComment.getQuestion();
            if (question != null) {
                // Unlike cSecret, the question secret is stored as given and may be null.
                qSecret = question.getSecret();
                questionTitle = question.getTitle();
                if (question.getQid() != null) {
                    qid = question.getQid();
                }
                quid = question.getUid() != null ? question.getUid() : -1;
            }
            Answer answer = msgIdeaComment.getAnswer();
            if (answer != null) {
                if (answer.getAid() != null) {
                    aid = answer.getAid();
                }
                if (answer.getStatus() != null) {
                    answerStatus = answer.getStatus();
                }
                Long uid = answer.getUid();
                if (uid != null) {
                    answerUid = uid;
                    UserData udata = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                    if (udata != null) {
                        // If the answerer is not found, answerUserName keeps its default "".
                        answerUserName = udata.getScreenName();
                    }
                }
                // Answer content is parsed as in MsgIdeaAnswerItem: text is joined with "\n\n",
                // video is skipped, and each picture becomes a FileItem, with the first kept as
                // answerPhoto.
                if (answer.getContentDatas() != null) {
                    try {
                        List<ContentData> contentDatas = answer.getContentDatas();
                        StringBuilder allContent = new StringBuilder("");
                        boolean isFirst = true;
                        // isFirst flips only after a non-null entry, so the first written
                        // paragraph gets no leading separator; e.g. [TEXT null, TEXT "a", TEXT
                        // "b"] gives "a\n\nb".
                        for (int index = 0; contentDatas != null && index < contentDatas.size(); index++) {
                            ContentData item = contentDatas.get(index);
                            if (item.getType() != null) {
                                if (item.getType() == IIdea.ContentDataType.PICTURE) {
                                    FileItem fileItem = new FileItem(itemType, 0, 2, key);
                                    String url = item.getData();
                                    // A picture with an empty string still adds a FileItem without
                                    // url or gsonData.
                                    if (!TextUtils.isEmpty(url)) {
                                        if (url.contains("http")) {
                                            fileItem.url = url;
                                        } else {
                                            fileItem.gsonData = url;
                                        }
                                    }
                                    fileItemList.add(fileItem);
                                    if (answerPhoto == null) {
                                        answerPhoto = fileItem;
                                    }
                                } else if (item.getType() != IIdea.ContentDataType.VIDEO){
                                    if (!isFirst) {
                                        if (item.getData() != null) {
                                            allContent.append("\n\n");
                                            allContent.append(item.getData());
                                        }
                                    } else {
                                        if (item.getData() != null) {
                                            allContent.append(item.getData());
                                            isFirst = false;
                                        }
                                    }
                                }
                            }
                        }
                        answerContent = allContent.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Refreshes this item from a newer message. A null message changes nothing, not even the file
     * list.
     */
    public void update(MsgIdeaComment msgIdeaComment) {
        if (msgIdeaComment != null) {
            // Cleared before parsing, because both the comment and the answer append pictures;
            // otherwise each update would add them again.
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            } else {
                fileItemList.clear();
            }
            Comment comment = msgIdeaComment.getComment();
            if (comment != null) {
                // isDelete is recomputed only when the new comment has a status.
                if (comment.getStatus() != null) {
                    isDelete = IDeaMgr.isCommentDeleted(comment);
                }
                if (comment.getCid() != null) {
                    cid = comment.getCid();
                }
                cSecret = (TextUtils.isEmpty(comment.getSecret()) ? "" : comment.getSecret());
                createTime = comment.getCreateTime();
                babyBirthday = comment.getBabyBirthday();
                if (comment.getBabyType() != null) {
                    babyType = comment.getBabyType();
                }
                Long uid = comment.getUid();
                if (uid != null) {
                    commentUserId = uid;
                    UserData udata = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                    if (udata != null) {
                        String avatar = udata.getAvatar();
                        if (!TextUtils.isEmpty(avatar)) {
                            avatarItem = new FileItem(itemType, 170, 2, key);
                            if (avatar.contains("http")) {
                                avatarItem.url = avatar;
                            } else {
                                avatarItem.gsonData = avatar;
                            }
                            avatarItem.isAvatar = true;
                        }
                        commentUserName = udata.getScreenName();
                    }
                }
                String data = comment.getData();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        Gson gson = GsonUtil.createGson();
                        List<ContentData> content = gson.fromJson(data, new TypeToken<List<ContentData>>() {
                        }.getType());
                        if (content != null) {
                            StringBuilder allContent = new StringBuilder("");
                            int indexPic = 0;
                            for (ContentData contentItem : content) {
                                if (contentItem != null && contentItem.getType() != null && !TextUtils.isEmpty(contentItem.getData())) {
                                    if (contentItem.getType() == IIdea.ContentDataType.TEXT) {
                                        allContent.append(contentItem.getData());
                                    } else if (contentItem.getType() == IIdea.ContentDataType.PICTURE && indexPic <= 0) {
                                        commentPhoto = (new FileItem(itemType, indexPic, key));
                                        commentPhoto.fitType = 2;
                                        if (contentItem.getData().contains("http")) {
                                            commentPhoto.url = contentItem.getData();
                                        } else {
                                            commentPhoto.gsonData = (contentItem.getData());
                                        }
                                        fileItemList.add(commentPhoto);
                                        indexPic++;
                                    }
                                }
                            }
                            commentContent = allContent.toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // update refreshes the question's secret, title and id, but not quid.
            Question question = msgIdeaComment.getQuestion();
            if (question != null) {
                qSecret = question.getSecret();
                questionTitle = question.getTitle();
                if (question.getQid() != null) {
                    qid = question.getQid();
                }

            }
            Answer answer = msgIdeaComment.getAnswer();
            // Reset before the answer check, so a message without an answer, or without answer
            // pictures, leaves answerPhoto null and not the old picture.
            answerPhoto = null;
            if (answer != null) {

                if (answer.getAid() != null) {
                    aid = answer.getAid();
                }
                if (answer.getStatus() != null) {
                    answerStatus = answer.getStatus();
                }
                Long uid = answer.getUid();
                if (uid != null) {
                    answerUid = uid;
                    UserData udata = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                    if (udata != null) {
                        answerUserName = udata.getScreenName();
                    }
                }
                // The same text-and-picture split as in the constructor, so answerContent and the
                // answer pictures match what the constructor would produce.
                if (answer.getContentDatas() != null) {
                    try {
                        List<ContentData> contentDatas = answer.getContentDatas();
                        StringBuilder allContent = new StringBuilder("");
                        boolean isFirst = true;
                        for (int index = 0; contentDatas != null && index < contentDatas.size(); index++) {
                            ContentData item = contentDatas.get(index);
                            if (item.getType() != null) {
                                if (item.getType() == IIdea.ContentDataType.PICTURE) {
                                    FileItem fileItem = new FileItem(itemType, 0, 2, key);
                                    String url = item.getData();
                                    if (!TextUtils.isEmpty(url)) {
                                        if (url.contains("htt")) {
                                            fileItem.url = url;
                                        } else {
                                            fileItem.gsonData = url;
                                        }
                                    }
                                    fileItemList.add(fileItem);
                                    if (answerPhoto == null) {
                                        answerPhoto = fileItem;
                                    }
                                } else if (item.getType() != IIdea.ContentDataType.VIDEO){
                                    if (!isFirst) {
                                        if (item.getData() != null) {
                                            allContent.append("\n\n");
                                            allContent.append(item.getData());
                                        }
                                    } else {
                                        if (item.getData() != null) {
                                            allContent.append(item.getData());
                                            isFirst = false;
                                        }
                                    }
                                }
                            }
                        }
                        answerContent = allContent.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Adds answerPhoto and commentPhoto, when set, to BaseItem's list; both are also in
     * fileItemList.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> itemList = super.getAllFileList();
        if (answerPhoto != null) {
            itemList.add(answerPhoto);
        }
        if (commentPhoto != null) {
            itemList.add(commentPhoto);
        }
        return itemList;
    }
}
