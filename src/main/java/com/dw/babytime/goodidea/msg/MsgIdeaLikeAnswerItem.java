/*
 * Turns a MsgIdeaLikeAnswer message, in which a user likes an answer to a question, into a display
 * item with plain fields for the question, the liker, the answer author and the answer's text and
 * pictures. The constructor and update follow nearly the same steps. They copy the baby and like
 * fields, read the question's ids, secret and title, and look up screen names and the liker's
 * avatar in the quora manager's user cache. They then flatten the answer's content list into one
 * string plus picture FileItems. update reuses the object for a newer message, clearing the
 * inherited fileItemList and answerPhoto first, and getAllFileList adds the first answer picture
 * to the files the base class reports.
 */
package com.dw.babytime.goodidea.msg;

import android.text.TextUtils;

import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.btime.dto.commons.UserData;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.IIdea;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.msg.MsgIdeaLikeAnswer;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgIdeaLikeAnswerItem extends BaseItem {
    /**
     * Set first from the like record's answer-like id, then replaced by the answer's aid (0 when
     * that is null) whenever the message carries an answer.
     */
    public long aid;
    /**
     * 0 when the question has no qid; keeps its previous value when the message has no question.
     */
    public long qid;
    //点赞回答的用户id
    public long likeAnswerUserId;
    //点赞回答用户的screenname
    public String likeAnswerUserName;
    //问题标题
    public String questionTitle = "";
    //问题提问人
    public long quid;
    //问题的secret
    public String qSecret;
    /**
     * Time of the like, taken from getLikeTime, not the time of the answer or question.
     */
    public Date createTime;
    public Date babyBirthday;
    /**
     * 0 unless the message supplies a baby type; update keeps the old value when it is null.
     */
    public int babyType;
    //点赞用户等级
    public long likeAnswerUserLevel = -1;
    /**
     * Given by the caller to the constructor; update never changes it.
     */
    public long nid;
    //回答者昵称
    public String answerUserName = "";
    //回答内容
    public String answerContent;
    //回复图片
    public FileItem answerPhoto;
    /**
     * Raw status copied from the answer; unchanged when the answer or its status is null.
     */
    public int answerStatus;

    /**
     * A null obj leaves only the item type, nid and babyType 0 set, with every other field at its
     * declared default.
     */
    public MsgIdeaLikeAnswerItem(MsgIdeaLikeAnswer obj, int type, long nid){
        super(type);
        this.babyType = 0;
        this.nid = nid;
        if(obj != null) {
            babyBirthday = obj.getBabyBirthday();
            if(obj.getBabyType() != null){
                babyType = obj.getBabyType();
            }
            // Created only if still null; picture items from the answer are appended to it below.
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            if(obj.getAnswerLikeId() != null){
                aid = obj.getAnswerLikeId();
            }
            if(obj.getLikeUid() != null){
                likeAnswerUserId = obj.getLikeUid();
            }
            createTime = obj.getLikeTime();
            Question question = obj.getQuestion();
            Answer answer = obj.getAnswer();
            if(question != null){
                this.qid = question.getQid() != null ? question.getQid() : 0;
                // A missing asker uid becomes -1 here, while a missing qid becomes 0.
                this.quid =  question.getUid() != null ? question.getUid() : -1;
                // A null or empty secret is stored as an empty string, so qSecret is never null
                // once a question was read.
                this.qSecret = TextUtils.isEmpty(question.getSecret()) ? "" : question.getSecret();
                this.questionTitle = question.getTitle();
            }
            // When the like carries no liker uid (0), the answer author's uid takes its place, so
            // the lookup below has an id to search.
            if(likeAnswerUserId == 0 && answer != null && answer.getUid() != null){
                likeAnswerUserId = answer.getUid();
            }
            // Name and avatar are filled only when the user cache has this id; otherwise
            // likeAnswerUserName stays null and no avatarItem is created here.
            UserData likeAnswerUserData = BTEngine.singleton().getQuoraMgr().findUserData(likeAnswerUserId);
            if (likeAnswerUserData != null) {
                likeAnswerUserName = likeAnswerUserData.getScreenName();
                avatarItem = new FileItem(type, 170, 2, key);
                String avatar = likeAnswerUserData.getAvatar();
                if(!TextUtils.isEmpty(avatar)){
                    // A value containing "http" anywhere is used as a direct URL; any other
                    // non-empty value is kept as gsonData instead.
                    if(avatar.contains("http")) {
                        avatarItem.url = avatar;
                    } else {
                        avatarItem.gsonData = avatar;
                    }
                }
                avatarItem.isAvatar = true;
            }

            if(answer!=null){
                Long answerUserId = answer.getUid();
                if(answer.getStatus() != null){
                    answerStatus = answer.getStatus();
                }
                if(answerUserId != null){
                    UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(answerUserId);
                    if(userData != null){
                        answerUserName = userData.getScreenName();
                    }
                }
                // Overwrites the answer-like id copied into aid earlier.
                this.aid =  answer.getAid() != null ? answer.getAid() : 0;
                // Walks the content in order: each PICTURE becomes a FileItem in fileItemList, the
                // first also kept as answerPhoto; VIDEO and untyped entries are skipped; every
                // other entry with non-null data is joined by a blank line. E.g. TEXT "a",
                // PICTURE, VIDEO, TEXT "b" gives answerContent "a\n\nb" and one picture.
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
                                    // Added even when its data is empty, in which case neither url
                                    // nor gsonData is set.
                                    fileItemList.add(fileItem);
                                    if (answerPhoto == null) {
                                        answerPhoto = fileItem;
                                    }
                                } else if (data.getType() != IIdea.ContentDataType.VIDEO) {
                                    // isFrist stays true until the first non-null text, so a
                                    // leading null entry does not create a leading blank line.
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
     * Refreshes this item in place from a newer message; a null obj changes nothing. Unlike the
     * constructor it leaves quid alone and builds new FileItems with the inherited itemType.
     */
    public void update(MsgIdeaLikeAnswer obj) {
        if(obj != null) {
            babyBirthday = obj.getBabyBirthday();
            if(obj.getBabyType() != null){
                babyType = obj.getBabyType();
            }
            // Cleared so the previous answer's pictures are dropped before the new ones are
            // appended.
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }else {
                fileItemList.clear();
            }
            if(obj.getAnswerLikeId() != null){
                aid = obj.getAnswerLikeId();
            }
            if(obj.getLikeUid() != null){
                likeAnswerUserId = obj.getLikeUid();
            }
            createTime = obj.getLikeTime();
            Question question = obj.getQuestion();
            Answer answer = obj.getAnswer();
            if(question != null){
                this.qid = question.getQid() != null ? question.getQid() : 0;
                this.qSecret = TextUtils.isEmpty(question.getSecret()) ? "" : question.getSecret();
                this.questionTitle = question.getTitle();
            }
            if(likeAnswerUserId == 0 && answer != null && answer.getUid() != null){
                likeAnswerUserId = answer.getUid();
            }
            UserData likeAnswerUserData = BTEngine.singleton().getQuoraMgr().findUserData(likeAnswerUserId);
            // If the liker is not in the cache, the previous name and avatarItem stay.
            if (likeAnswerUserData != null) {
                likeAnswerUserName = likeAnswerUserData.getScreenName();
                avatarItem = new FileItem(itemType, 170, 2, key);
                String avatar = likeAnswerUserData.getAvatar();
                if(!TextUtils.isEmpty(avatar)){
                    if(avatar.contains("http")) {
                        avatarItem.url = avatar;
                    } else {
                        avatarItem.gsonData = avatar;
                    }
                }
                avatarItem.isAvatar = true;
            }
            // Reset so answerPhoto takes the first picture of the new content; otherwise the old
            // photo would remain and the new first picture would never be chosen.
            answerPhoto = null;
            if(answer!=null){

                if(answer.getStatus() != null){
                    answerStatus = answer.getStatus();
                }
                Long answerUserId = answer.getUid();
                if(answerUserId != null){
                    UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(answerUserId);
                    if(userData != null){
                        answerUserName = userData.getScreenName();
                    }
                }
                this.aid =  answer.getAid() != null ? answer.getAid() : 0;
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
     * Returns the base class's list with answerPhoto appended when one exists.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileItemsList = super.getAllFileList();
        if (answerPhoto != null) {
            fileItemsList.add(answerPhoto);
        }
        return fileItemsList;
    }

}
