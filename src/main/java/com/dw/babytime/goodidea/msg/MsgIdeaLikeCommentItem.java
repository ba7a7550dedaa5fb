/*
 * Turns a MsgIdeaLikeComment message, in which a user likes a comment under an answer, into a
 * display item with the liker, comment, question and answer flattened into plain fields. The
 * constructor and update both look up screen names and the liker's avatar in the quora manager's
 * user cache. Both parse the comment's data from a JSON list of ContentData with Gson and flatten
 * the answer's content list into a string and picture FileItems. Comment and answer pictures share
 * the inherited fileItemList, which update clears before refilling. commentPhoto keeps the first
 * comment picture, answerPhoto the first answer picture, and getAllFileList adds both to the files
 * the base class reports.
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
import com.dw.btime.dto.msg.MsgIdeaLikeComment;
import com.dw.btime.module.qbb_fun.FileItem;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgIdeaLikeCommentItem extends BaseItem {

    /**
     * Comment id; unchanged when the message has no comment or the comment has no cid.
     */
    public long cid;
    public long qid;
    /**
     * Asker uid; the constructor stores 0 when the question has none, and update leaves it as it
     * was.
     */
    public long quid;
    /**
     * 0 when the answer has no aid; unchanged when the message has no answer.
     */
    public long aid;
    // 喜欢评论的人id
    public long likeUid;
    // 喜欢评论人的screen name
    public String likeUserName;
    public String commentUserName;
    // 喜欢评论的人等级
    public long likeUserLevel = -1;
    /**
     * Copied as is from the question, so it may be null.
     */
    public String questionTitle;
    /**
     * Copied without the empty-string normalisation applied to cSecret.
     */
    public String qSecret;
    /**
     * Empty string when the comment's secret is null or empty.
     */
    public String cSecret;
    // 评论的内容
    public String commentContent;
    //回答者昵称
    public String answerUserName = "";
    /**
     * Answer author's uid; unchanged when the answer has no uid.
     */
    public long answerUid;
    //回答内容
    public String answerContent;
    //回复图片
    public FileItem answerPhoto;
    /**
     * Time of the like, from getLikeTime.
     */
    public Date createTime;
    public Date babyBirthday;
    public int babyType = 0;
    // 发布评论人的id
    public long commentUid;
    // 评论图片
    public FileItem commentPhoto;
    /**
     * Decided by IDeaMgr.isCommentDeleted from the comment; stays false in the constructor when
     * the message has no comment.
     */
    public boolean isCommentDeleted = false;

    /**
     * Raw status copied from the answer; unchanged when the answer or its status is null.
     */
    public int answerStatus;


    /**
     * Given by the caller to the constructor; update never changes it.
     */
    public long nid;

    /**
     * A null obj leaves only the item type and nid set, with every other field at its declared
     * default.
     */
    public MsgIdeaLikeCommentItem(MsgIdeaLikeComment obj, int type, long nid) {
        super(type);
        this.nid = nid;
        if (obj != null) {
            babyBirthday = obj.getBabyBirthday();
            if(obj.getBabyType() != null){
                babyType = obj.getBabyType();
            }
            createTime = obj.getLikeTime();
            // A fresh list here, so comment pictures are added first and answer pictures after
            // them.
            fileItemList = new ArrayList<FileItem>();
            Long tmpLong = obj.getLikeUid();
            // Liker name and avatar are filled only when the like carries a uid and the user cache
            // has it.
            if (tmpLong != null) {
                likeUid = tmpLong;
                UserData likeUser = BTEngine.singleton().getQuoraMgr().findUserData(tmpLong);
                if (likeUser != null) {
                    String avatar = likeUser.getAvatar();
                    // No avatarItem is made when the avatar is empty; a value containing "http" is
                    // used as a URL, anything else as gsonData.
                    if(!TextUtils.isEmpty(avatar)){
                        avatarItem = new FileItem(type, 170, 2, key);
                        if(avatar.contains("http")) {
                            avatarItem.url = avatar;
                        } else {
                            avatarItem.gsonData = avatar;
                        }
                        avatarItem.isAvatar = true;
                    }
                    likeUserName = likeUser.getScreenName();
                }
            }
            Comment comment = obj.getComment();
            if (comment != null) {
                this.cSecret = TextUtils.isEmpty(comment.getSecret())? "" : comment.getSecret();
                isCommentDeleted = IDeaMgr.isCommentDeleted(comment);
                // tmpLong is reused here for the commenter's uid.
                tmpLong = comment.getUid();

                if (tmpLong != null) {
                    commentUid = tmpLong;
                    UserData commentUser = BTEngine.singleton().getQuoraMgr().findUserData(tmpLong);
                    if (commentUser != null) {
                        commentUserName = commentUser.getScreenName();
                    }
                }
                String commentData = comment.getData();
                if (comment.getCid() != null) {
                    cid = comment.getCid();
                }

                // The comment's data holds a JSON array of ContentData; the anonymous TypeToken
                // subclass keeps the generic List<ContentData> type so Gson builds ContentData
                // elements.
                if (!TextUtils.isEmpty(commentData)) {
                    try {
                        Type listType = new TypeToken<List<ContentData>>() {
                        }.getType();
                        List<ContentData> dataList = GsonUtil.createGson().fromJson(commentData, listType);
                        if (dataList != null) {
                            int photoId = 0;
                            StringBuilder sb = new StringBuilder("");
                            // Entries that are null, untyped or have empty data are skipped. TEXT
                            // pieces are joined with no separator, unlike the blank line used for
                            // answer text. Only the first PICTURE becomes commentPhoto, since
                            // photoId goes from 0 to 1 after it. E.g. TEXT "hi", PICTURE p1, TEXT
                            // "!", PICTURE p2 gives commentContent "hi!" and commentPhoto built
                            // from p1.
                            for (ContentData cd : dataList) {
                                if (cd != null && cd.getType() != null && !TextUtils.isEmpty(cd.getData())) {
                                    if (cd.getType() == IIdea.ContentDataType.TEXT) {//文本内容
                                            sb.append(cd.getData());
                                    } else if (cd.getType() == IIdea.ContentDataType.PICTURE) {
                                        if (photoId <= 0) {
                                            // Uses the three-argument FileItem constructor with
                                            // photoId (always 0 at this point) and sets fitType
                                            // separately.
                                            commentPhoto = new FileItem(type, photoId, key);
                                            commentPhoto.fitType=2;
                                            if (cd.getData().contains("http")) {
                                                commentPhoto.url = cd.getData();
                                            } else {
                                                commentPhoto.gsonData = cd.getData();
                                            }
                                            fileItemList.add(commentPhoto);
                                            photoId++;
                                        }

                                    }
                                }
                            }
                            commentContent = sb.toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Question question = obj.getQuestion();
            if (question != null) {
                this.questionTitle = question.getTitle();
                this.qSecret = question.getSecret();
                if(question.getQid() != null){
                    this.qid = question.getQid();
                }
                // A missing asker uid is stored as 0.
                if (question.getUid() != null) {
                    quid = question.getUid();
                }else {
                    quid = 0;
                }
            }

            Answer answer = obj.getAnswer();
            if(answer!=null){
                Long answerUserId = answer.getUid();
                if(answer.getStatus() != null){
                    answerStatus = answer.getStatus();
                }
                if (answerUserId != null) {
                    answerUid = answerUserId;
                    UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(answerUserId);
                    if(userData != null){
                        answerUserName = userData.getScreenName();
                    }
                }
                this.aid =  answer.getAid() != null ? answer.getAid() : 0;
                // Flattens the answer in order: each PICTURE becomes a FileItem in fileItemList,
                // the first also kept as answerPhoto; VIDEO and untyped entries are skipped; other
                // entries with non-null data are joined by blank lines. E.g. TEXT "a", TEXT null,
                // TEXT "b" gives answerContent "a\n\nb".
                if(answer.getContentDatas() != null) {
                    try {
                        List<ContentData> datas = answer.getContentDatas();
                        StringBuilder sbContent = new StringBuilder("");
                        boolean isFrist = true;
                        for (int index = 0; datas != null && index < datas.size(); index++) {
                            ContentData data = datas.get(index);
                            if (data.getType() != null) {
                                if (data.getType() == IIdea.ContentDataType.PICTURE) {
                                    FileItem fileItem = new FileItem(type, 0, 2, key);
                                    String url = data.getData();
                                    if (!TextUtils.isEmpty(url)) {
                                        if (url.contains("http")) {
                                            fileItem.url = url;
                                        } else {
                                            fileItem.gsonData = url;
                                        }
                                    }
                                    // Goes after any comment picture in the same list; a picture
                                    // with empty data is still added, with neither url nor
                                    // gsonData set.
                                    fileItemList.add(fileItem);
                                    if (answerPhoto == null) {
                                        answerPhoto = fileItem;
                                    }
                                } else if (data.getType() != IIdea.ContentDataType.VIDEO) {
                                    // isFrist stays true until the first non-null text, so no
                                    // leading blank line appears.
                                    if (!isFrist) {//换行
                                        if (data.getData() != null) {
                                            sbContent.append("\n");
                                            sbContent.append("\n");
                                            sbContent.append(data.getData());
                                        }
                                    } else {
                                        if (data.getData() != null) {
                                            sbContent.append(data.getData());
                                            isFrist = false;
                                        }
                                    }
                                }
                            }
                        }
                        answerContent = sbContent.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Refreshes this item in place from a newer message; a null obj changes nothing. New FileItems
     * use the inherited itemType, and nid and quid stay as they were.
     */
    public void update(MsgIdeaLikeComment obj) {
        if (obj != null) {
            babyBirthday = obj.getBabyBirthday();
            if(obj.getBabyType() != null){
                babyType = obj.getBabyType();
            }
            // Cleared so the pictures of the previous comment and answer do not remain in the
            // list.
            if(fileItemList == null){
                fileItemList = new ArrayList<FileItem>();
            }else{
                fileItemList.clear();
            }
            createTime = obj.getLikeTime();
            Long tmpLong = obj.getLikeUid();
            if (tmpLong != null) {
                likeUid = tmpLong;
                UserData likeUser = BTEngine.singleton().getQuoraMgr().findUserData(tmpLong);
                // When the liker is not in the cache, the previous name and avatarItem stay; when
                // only the avatar is empty, the name is updated but the old avatarItem stays.
                if (likeUser != null) {
                    String avatar = likeUser.getAvatar();
                    if(!TextUtils.isEmpty(avatar)){
                        avatarItem = new FileItem(itemType, 170, 2, key);
                        if(avatar.contains("http")) {
                            avatarItem.url = avatar;
                        } else {
                            avatarItem.gsonData = avatar;
                        }
                        avatarItem.isAvatar = true;
                    }
                    likeUserName = likeUser.getScreenName();
                }
            }
            Comment comment = obj.getComment();
            // With no comment in the message, cid, cSecret, isCommentDeleted, the commenter
            // fields, commentContent and commentPhoto all keep their previous values.
            if (comment != null) {
                this.cSecret = TextUtils.isEmpty(comment.getSecret())? "" : comment.getSecret();
                if(comment.getCid() != null){
                    cid = comment.getCid();
                }
                isCommentDeleted = IDeaMgr.isCommentDeleted(comment);
                tmpLong = comment.getUid();
                if (tmpLong != null) {
                    commentUid = tmpLong;
                    UserData commentUser = BTEngine.singleton().getQuoraMgr().findUserData(tmpLong);
                    if (commentUser != null) {
                        commentUserName = commentUser.getScreenName();
                    }
                }
                String commentData = comment.getData();
                if (!TextUtils.isEmpty(commentData)) {
                    try {
                        Type listType = new TypeToken<List<ContentData>>() {
                        }.getType();
                        List<ContentData> dataList = GsonUtil.createGson().fromJson(commentData, listType);
                        if (dataList != null) {
                            // photoId restarts at 0 on each call, so the first picture of this
                            // comment replaces commentPhoto.
                            int photoId = 0;
                            StringBuilder sb = new StringBuilder("");
                            for (ContentData cd : dataList) {
                                if (cd != null && cd.getType() != null && !TextUtils.isEmpty(cd.getData())) {
                                    if (cd.getType() == IIdea.ContentDataType.TEXT) {//文本内容
                                            sb.append(cd.getData());
                                    } else if (cd.getType() == IIdea.ContentDataType.PICTURE) {
                                        if (photoId <= 0) {
                                            commentPhoto = new FileItem(itemType, photoId, key);
                                            commentPhoto.fitType=2;
                                            if (cd.getData().contains("http")) {
                                                commentPhoto.url = cd.getData();
                                            } else {
                                                commentPhoto.gsonData = cd.getData();
                                            }
                                            fileItemList.add(commentPhoto);
                                            photoId++;
                                        }
                                    }
                                }
                            }
                            commentContent = sb.toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Question question = obj.getQuestion();
            if (question != null) {
                this.qSecret = question.getSecret();
                this.questionTitle = question.getTitle();
                if(question.getQid() != null){
                    this.qid = question.getQid();
                }
            }
            // Reset so answerPhoto takes the first picture of the new answer rather than the old
            // one.
            answerPhoto =null;
            Answer answer = obj.getAnswer();
            if(answer!=null){
                if(answer.getStatus() != null){
                    answerStatus = answer.getStatus();
                }
                Long answerUserId = answer.getUid();
                if (answerUserId != null) {
                    answerUid = answerUserId;
                    UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(answerUserId);
                    if(userData != null){
                        answerUserName = userData.getScreenName();
                    }
                }
                this.aid =  answer.getAid() != null ? answer.getAid() : 0;
                // Same flattening as in the constructor: pictures go to fileItemList with the
                // first kept as answerPhoto, VIDEO and untyped entries are skipped, and other
                // non-null data is joined by blank lines.
                if(answer.getContentDatas() != null) {
                    try {
                        List<ContentData> datas = answer.getContentDatas();
                        StringBuilder sbContent = new StringBuilder("");
                        boolean isFrist = true;
                        for (int index = 0; datas != null && index < datas.size(); index++) {
                            ContentData data = datas.get(index);
                            if (data.getType() != null) {
                                if (data.getType() == IIdea.ContentDataType.PICTURE) {
                                    FileItem fileItem = new FileItem(itemType, 0, 2, key);
                                    String url = data.getData();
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
                                } else if (data.getType() != IIdea.ContentDataType.VIDEO) {
                                    if (!isFrist) {//换行
                                        if (data.getData() != null) {
                                            sbContent.append("\n");
                                            sbContent.append("\n");
                                            sbContent.append(data.getData());
                                        }
                                    } else {
                                        if (data.getData() != null) {
                                            sbContent.append(data.getData());
                                            isFrist = false;
                                        }
                                    }
                                }
                            }
                        }
                        answerContent = sbContent.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Appends answerPhoto, then commentPhoto, to the base class's list whenever each is set.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileItemsList = super.getAllFileList();
        if(answerPhoto != null){
            fileItemsList.add(answerPhoto);
        }
        if(commentPhoto != null){
            fileItemsList.add(commentPhoto);
        }
        return fileItemsList;
    }
}
