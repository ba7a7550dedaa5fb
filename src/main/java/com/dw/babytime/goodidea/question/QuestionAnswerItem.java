/*
 * Turns one quora AnswerData into the flat fields a list row reads. These are ids, counts, like
 * state, creation time, a text summary, picture FileItems with the first kept as answerPhoto, and
 * the author's name and avatar looked up in the QuoraMgr user cache. The constructor and update()
 * parse in the same way, so a row can be refreshed in place when newer data arrives.
 * updateAnswerLikeStatus() then adjusts the count locally after a like or unlike, keeping
 * praiseNum and isLiked in step.
 */
package com.dw.babytime.goodidea.question;

import android.text.TextUtils;

import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.QuoraMgr;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.commons.UserData;
import com.dw.btime.dto.quora.Answer;
import com.dw.btime.dto.quora.AnswerData;
import com.dw.btime.dto.quora.ContentData;
import com.dw.btime.dto.quora.IQuora;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * List-row model for one answer, built from an AnswerData; every numeric and text field gets a
 * default so the view never has to null-check them, except mBabyBirthday.
 */
public class QuestionAnswerItem extends BaseItem {
    public String logTrackInfo; // 日志追踪
    public long aid; // 回答ID
    public long qid; // 提问ID
    public long uid; // 回答用户ID
    public Date mCreateTime; //创建时间
    public Date mBabyBirthday; //宝宝生日
    public int mBabyType; //宝宝类型
    public int commentNum; // 回复条数
    public int praiseNum; // 赞数量
    public boolean isLiked; // 是否赞过
    /**
     * Set only while still null, so a later update() keeps the first picture found by an earlier
     * parse even if the content list changed.
     */
    public FileItem answerPhoto; // 回答首图
    public int answerLocalStatus; //本地状态
    public List<ContentData> contentList; // 内容列表
    public String contentDes; //内容描述
    public String userName; //用户名
    public List<AdTrackApi> trackApiList;


    public QuestionAnswerItem(int itemType, AnswerData answerData) {
        super(itemType);
        // Assigned before the null checks, so contentDes is "" rather than null when answerData,
        // its answer or its content list is missing, or when parsing throws before the summary is
        // assigned.
        contentDes = "";
        if (answerData != null && answerData.getAnswer() != null) {
            Answer answer = answerData.getAnswer();
            logTrackInfo = answer.getLogTrackInfo() == null ? "" : answer.getLogTrackInfo();
            aid = answer.getAid() == null ? 0 : answer.getAid();
            qid = answer.getQid() == null ? 0 : answer.getQid();
            mCreateTime = answer.getCreateTime() == null ? new Date() : answer.getCreateTime();
            // As in update(), a null birthday is kept here, and the view then shows no baby age.
            mBabyBirthday = answer.getBabyBirthday();
            mBabyType = answer.getBabyType() == null ? 0 : answer.getBabyType();
            commentNum = answer.getCommentNum() == null ? 0 : answer.getCommentNum();
            praiseNum = answer.getLikeNum() == null ? 0 : answer.getLikeNum();
            isLiked = answer.getLiked() == null ? false : answer.getLiked();
            answerLocalStatus = answerData.getLocal() == null ? 0 : answerData.getLocal();

            // Only a non-null content list replaces contentList, the picture items and contentDes;
            // otherwise they keep their earlier values.
            if (answer.getAnswerDataList() != null) {
                try {
                    contentList = answer.getAnswerDataList();

                    StringBuilder stringBuilder = new StringBuilder("");
                    // Cleared first so that pictures from an earlier parse of this same item are
                    // not added a second time.
                    if (fileItemList != null)  {
                        fileItemList.clear();
                    }

                    // Walks the blocks in order: pictures become FileItems, video blocks are
                    // skipped, and every other block with a type and data is appended with no
                    // separator. For example, text "Hi", a picture, then text "there" give
                    // contentDes "Hithere", one FileItem and answerPhoto pointing to it. Blocks
                    // with a null type are ignored entirely.
                    for (int i = 0; contentList != null && i < contentList.size(); i++) {
                        ContentData contentData = contentList.get(i);
                        if (contentData.getType() == null) {
                            continue;
                        }
                        if (contentData.getType() == IQuora.ContentDataType.PICTURE) {
                            FileItem fileItem = new FileItem(itemType,
                                    0, 2, key);
                            String data = contentData.getData();
                            if (!TextUtils.isEmpty(data)) {
                                // A value containing "http" is stored as the item's url; any other
                                // non-empty value goes into gsonData instead, and an empty value
                                // sets neither.
                                if (data.contains("http")) {
                                    fileItem.url = data;
                                } else {
                                    fileItem.gsonData = data;
                                }
                            }
                            // The local flag is touched only when the block carries a local value,
                            // which QuoraMgr.isLocal converts.
                            if (contentData.getLocal() != null) {
                                fileItem.local = QuoraMgr.isLocal(contentData.getLocal());
                            }
                            if (fileItemList == null) {
                                fileItemList = new ArrayList<>();
                            }
                            fileItemList.add(fileItem);

                            if (answerPhoto == null) {
                                answerPhoto = fileItem;
                            }
                        } else if (contentData.getType() == IQuora.ContentDataType.VIDEO) {
                            // 类型2不计入文字描述
                        } else if (contentData.getData() != null) {
                            stringBuilder.append(contentData.getData());
                        }
                    }
                    contentDes = stringBuilder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A missing uid becomes -1 so the check below skips the user lookup; a uid of 0 is
            // still looked up.
            uid = answer.getUid() == null ? -1 : answer.getUid();
            if (uid >= 0) {
                // Name and avatar come only from the QuoraMgr cache; when no UserData is found,
                // userName and avatarItem stay unassigned, so userName can remain null.
                UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                if (userData != null) {
                    // The avatar string follows the same rule as picture blocks: "http" means url,
                    // anything else non-empty means gsonData.
                    avatarItem = new FileItem(itemType, 0, 2,
                            key);
                    String data = userData.getAvatar();
                    if (!TextUtils.isEmpty(data)) {
                        if (data.contains("http")) {
                            avatarItem.url = data;
                        } else {
                            avatarItem.gsonData = data;
                        }
                    }
                    if (userData.getScreenName() != null) {
                        userName = userData.getScreenName();
                    } else {
                        userName = "";
                    }
                }
            }
        }
    }

    /**
     * Re-parses answerData onto this existing item with the constructor's rules, except that qid
     * and the uid field keep their constructor values and contentDes is not reset first. A null
     * answerData or answer changes nothing.
     */
    public void update(AnswerData answerData) {
        if (answerData != null && answerData.getAnswer() != null) {
            Answer answer = answerData.getAnswer();
            logTrackInfo = answer.getLogTrackInfo() == null ? "" : answer.getLogTrackInfo();
            aid = answer.getAid() == null ? 0 : answer.getAid();
            mCreateTime = answer.getCreateTime() == null ? new Date() : answer.getCreateTime();
            // As in the constructor, a null birthday is kept, and the view then shows no baby age.
            mBabyBirthday = answer.getBabyBirthday();
            mBabyType = answer.getBabyType() == null ? 0 : answer.getBabyType();
            commentNum = answer.getCommentNum() == null ? 0 : answer.getCommentNum();
            praiseNum = answer.getLikeNum() == null ? 0 : answer.getLikeNum();
            isLiked = answer.getLiked() == null ? false : answer.getLiked();
            answerLocalStatus = answerData.getLocal() == null ? 0 : answerData.getLocal();

            if (answer.getAnswerDataList() != null) {
                try {
                    contentList = answer.getAnswerDataList();

                    StringBuilder stringBuilder = new StringBuilder("");
                    if (fileItemList != null)  {
                        fileItemList.clear();
                    }

                    for (int i = 0; contentList != null && i < contentList.size(); i++) {
                        ContentData contentData = contentList.get(i);
                        if (contentData.getType() == null) {
                            continue;
                        }
                        if (contentData.getType() == IQuora.ContentDataType.PICTURE) {
                            FileItem fileItem = new FileItem(itemType,
                                    0, 2, key);
                            String data = contentData.getData();
                            if (!TextUtils.isEmpty(data)) {
                                if (data.contains("http")) {
                                    fileItem.url = data;
                                } else {
                                    fileItem.gsonData = data;
                                }
                            }
                            if (contentData.getLocal() != null) {
                                fileItem.local = QuoraMgr.isLocal(contentData.getLocal());
                            }
                            if (fileItemList == null) {
                                fileItemList = new ArrayList<>();
                            }
                            fileItemList.add(fileItem);

                            if (answerPhoto == null) {
                                answerPhoto = fileItem;
                            }
                        } else if (contentData.getType() == IQuora.ContentDataType.VIDEO) {
                            // 类型2不计入文字描述
                        } else if (contentData.getData() != null) {
                            stringBuilder.append(contentData.getData());
                        }
                    }
                    contentDes = stringBuilder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The lookup uses the answer's uid directly: a null uid skips it, while any non-null
            // value, even a negative one, is passed to findUserData.
            Long theUid = answer.getUid();
            if (theUid != null) {
                UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(theUid);
                if (userData != null) {
                    avatarItem = new FileItem(itemType, 0, 2,
                            key);
                    String data = userData.getAvatar();
                    if (!TextUtils.isEmpty(data)) {
                        if (data.contains("http")) {
                            avatarItem.url = data;
                        } else {
                            avatarItem.gsonData = data;
                        }
                    }
                    if (userData.getScreenName() != null) {
                        userName = userData.getScreenName();
                    } else {
                        userName = "";
                    }
                }

            }
        }
    }

    /**
     * Applies a like (1) or unlike (0) locally; any other status is ignored. The count moves only
     * when the state actually flips, so repeated calls are harmless: with praiseNum 5 and isLiked
     * false, status 1 gives 6 and true, and a second status 1 leaves 6.
     */
    public void updateAnswerLikeStatus(int status) {
        if (status == 0) {
            if (isLiked) {
                // Clamped so an unlike never drives the count below 0.
                praiseNum = praiseNum <= 0 ? 0 : praiseNum - 1;
            }
            isLiked = false;
        } else if (status == 1){
            if (!isLiked) {
                // A count at or below 0 becomes 1 instead of being incremented, so a liked answer
                // shows at least one like.
                praiseNum = praiseNum <= 0 ? 1 : praiseNum + 1;
            }
            isLiked = true;
        }
    }
}
