/*
 * Builds the display state for one answer from AnswerData. Counts, like flag and baby type are
 * read straight from the Answer; text and pictures come from its content list. User name, avatar
 * and question title are looked up in the quora manager by uid and qid. Picture and avatar data
 * that contains "http" is stored as url, and anything else as gsonData, which the adapter later
 * parses for the image size. A null AnswerData or Answer leaves every field at its default.
 */
package com.dw.babytime.goodidea.answer;

import android.text.TextUtils;

import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.btime.dto.commons.UserData;
import com.dw.btime.dto.quora.Answer;
import com.dw.btime.dto.quora.AnswerData;
import com.dw.btime.dto.quora.ContentData;
import com.dw.btime.dto.quora.IQuora;
import com.dw.btime.dto.quora.Question;
import com.dw.btime.dto.quora.QuestionData;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnswerDetailContentItem extends BaseItem{
    public boolean needMinHeight;
    /**用户名*/
    public String username;
    /**用户uid*/
    public long uid;
    /**宝宝类型*/
    public int babyType;
    /**宝宝生日*/
    public Date babyBirthday;
    /**回答的问题标题*/
    public String questionTitle;
    /**问题提问uid*/
    public long quid;
    /**创建时间*/
    public Date createTimeDate;
    /**回答图片*/
    public FileItem answerPhoto;
    /**
     * Count of PICTURE entries in the content list. The holder hides the image area when it is 0
     * and shows a count from 2 upward.
     */
    public int imgNum = 0;
    /** 评论数 */
    public long commentNum;
    /** 赞数 */
    public long likeNum;
    /** asecret */
    public String asecret;
    /** 是否喜欢 */
    public boolean isLike;
    /** 点赞动画是否播放 */
    public boolean zaning = false;

    public List<ContentData> contentList;
    public String contentDes;

    public AnswerDetailContentItem(int itemType, AnswerData answerData){
        super(itemType);
        if(answerData != null && answerData.getAnswer() != null){
            Answer answer = answerData.getAnswer();
            asecret = answer.getSecret();
            // Null counts become 0; the values are read through intValue before widening to long.
            commentNum = (answer.getCommentNum() == null) ? 0 : answer.getCommentNum().intValue();
            likeNum = (answer.getLikeNum() == null) ? 0 : answer.getLikeNum().intValue();
            // Only an explicit TRUE counts as liked; null becomes false.
            isLike = Boolean.TRUE.equals(answer.getLiked());
            babyType = (answer.getBabyType() == null) ? 0 : answer.getBabyType();
            if (answer.getAnswerDataList() != null) {
                try {
                    contentList = answer.getAnswerDataList();
                    //文字内容
                    StringBuilder contentBuilder = new StringBuilder("");
                    // Walks the content list in order. Pictures become FileItems, and the first
                    // one is also kept as answerPhoto. VIDEO entries and entries with a null type
                    // are skipped. Any other entry with data is appended to contentDes with no
                    // separator; for example, text "a", a picture, then text "b" gives contentDes
                    // "ab" and imgNum 1.
                    for (int i = 0; contentList != null && i < contentList.size(); i++) {
                        ContentData contentData = contentList.get(i);
                        if(contentData.getType() != null){
                            if (contentData.getType() == IQuora.ContentDataType.PICTURE) {
                                //图片内容
                                FileItem fileItem = new FileItem(itemType, 0, 2, key);
                                String data = contentData.getData();
                                if (!TextUtils.isEmpty(data)) {
                                    if(data.contains("http")){
                                        fileItem.url = data;
                                    }else{
                                        fileItem.gsonData = data;
                                    }
                                }
                                if (answerPhoto == null) {
                                    answerPhoto = fileItem;
                                }
                                if (fileItemList == null) {
                                    fileItemList = new ArrayList<>();
                                }
                                fileItemList.add(fileItem);
                                imgNum++;
                            }else if(contentData.getType() != IQuora.ContentDataType.VIDEO){
                                if(contentData.getData() != null){
                                    contentBuilder.append(contentData.getData());
                                }
                            }
                        }
                    }
                    contentDes = contentBuilder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 用户头像
            uid = answer.getUid() == null ? -1 : answer.getUid();
            // A null uid becomes -1 and skips the lookup, leaving username and avatarItem unset.
            // The same happens when the manager has no user data for the uid.
            if (uid >= 0) {
                UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                if (userData != null) {
                    username = userData.getScreenName();
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    String data = userData.getAvatar();
                    if (!TextUtils.isEmpty(data)) {
                        if (data.contains("http")) {
                            avatarItem.url = data;
                        } else {
                            avatarItem.gsonData = data;
                        }
                    }
                }
            }
            long qid = answer.getQid() == null ? -1 : answer.getQid();
            // A null qid skips the question lookup; a question with a null uid sets quid to -1.
            if(qid >= 0){
                QuestionData questionData = BTEngine.singleton().getQuoraMgr().getQuestionData(qid);
                if(questionData != null && questionData.getQuestion() != null){
                    Question question = questionData.getQuestion();
                    quid = (question.getUid() == null) ? -1 : question.getUid();
                    questionTitle = question.getTitle();
                }
            }

            createTimeDate = answer.getCreateTime();
            babyBirthday = answer.getBabyBirthday();
        }

    }
}
