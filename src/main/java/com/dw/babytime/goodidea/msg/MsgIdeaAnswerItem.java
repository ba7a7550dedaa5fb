/*
 * Builds a list item for a notice that someone answered an idea question, flattening a
 * MsgIdeaAnswer into ready-to-show fields. The constructor and update read the same parts in the
 * same order: question id, secret, title and joined text; then the answer's ids, dates, status and
 * baby data; then the answerer's name, avatar and baby data, looked up by uid through BTEngine's
 * QuoraMgr; last, the answer's text and pictures. Answer pictures are appended to the inherited
 * fileItemList, and the first one is also kept as answerPhoto, which getAllFileList adds to the
 * list that BaseItem returns.
 */
package com.dw.babytime.goodidea.msg;

import android.text.TextUtils;

import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.btime.dto.commons.BabyInfo;
import com.dw.btime.dto.commons.UserData;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.IIdea;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.msg.MsgIdeaAnswer;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgIdeaAnswerItem extends BaseItem {
    /**
     * Question id, read from Question.getQid(); a null id becomes 0.
     */
    public long qid;
    /**
     * Question secret; a null or empty value is stored as "", so this is never null once a
     * question has been read.
     */
    public String qSecret;
    public long aid;
    public String aSecret;
    public long answerUserId;
    public long nid;// 通知id
    /**
     * Copied from the answer only when the answer's status is non-null, so a missing status keeps
     * the earlier value (0 at first).
     */
    public int status;
    /**
     * Starts as "", but it is overwritten with question.getTitle() as given, which may be null.
     */
    public String questionTitle = "";
    /**
     * Text entries of the question joined with blank lines; stays "" when the question has no
     * content list or parsing throws.
     */
    public String questionDes = "";
    public String answerUserName;
    public String answerContent;
    public FileItem answerPhoto;//如果answer有图片取其中 一个图片显示
    public Date createTime;
    public Date mAnswerBabyBirthday;
    public long answerLevel = -1;//回答者等级
    /**
     * Baby type of the answerer's own account, from the looked-up UserData's BabyInfo, not from
     * the answer.
     */
    public int mUserBabyType = 0;
    /**
     * Baby type recorded on the answer itself; it changes only when Answer.getBabyType() is
     * non-null.
     */
    public int mAnswerBabyType = 0;
    public Date mUserBabyBirthday;
    public String logTrackInfo;
    public FileItem questionPhoto;

    /**
     * Fills every field from the message once; a null answer leaves the defaults and sets only
     * nid. The question and the answer are read on their own, so either may be missing.
     */
    public MsgIdeaAnswerItem(MsgIdeaAnswer answer, int itemType, long nid) {
        super(itemType);
        this.nid = nid;
        if (answer != null) {
            // fileItemList comes from BaseItem; it must exist before the answer loop appends
            // picture items to it.
            if (fileItemList == null)
                fileItemList = new ArrayList<>();
            Question question = answer.getQuestion();
            Answer iAnswer = answer.getAnswer();
            if (question != null) {
                qid = question.getQid() != null ? question.getQid() : 0;
                questionTitle = question.getTitle();
                // TextUtils.isEmpty covers both null and "", so both become "".
                qSecret = (TextUtils.isEmpty(question.getSecret()) ? "" : question.getSecret());
                if (question.getContentDatas() != null) {
                    try {
                        List<ContentData> contentDatas = question.getContentDatas();
                        // isFirst changes only after a non-null entry has been written, so no
                        // separator comes before the first real text. Example: [TEXT null, TEXT
                        // "a", PICTURE x, TEXT "b"] gives "a\n\nb".
                        StringBuilder allContent = new StringBuilder("");
                        boolean isFirst = true;
                        // The null check in the loop condition repeats the outer check, so a null
                        // list simply yields an empty string.
                        for (int index = 0; contentDatas != null && index < contentDatas.size(); index++) {
                            ContentData item = contentDatas.get(index);
                            // 1: image, 2: file; only text is joined
                            if (item.getType() != null && item.getType() != IIdea.ContentDataType.PICTURE && item.getType() != IIdea.ContentDataType.VIDEO) {
                                // Later non-null entries are preceded by "\n\n", which leaves one
                                // blank line between paragraphs.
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
                        questionDes = allContent.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (iAnswer != null) {
                // A null answer id becomes 0; aSecret below is normalized to "" in the same way as
                // qSecret.
                aid = iAnswer.getAid() != null ? iAnswer.getAid() : 0;
                aSecret = (TextUtils.isEmpty(iAnswer.getSecret()) ? "" : iAnswer.getSecret());
                createTime = iAnswer.getCreateTime();
                mAnswerBabyBirthday = iAnswer.getBabyBirthday();
                if (iAnswer.getStatus() != null) {
                    status = iAnswer.getStatus();
                }
                if (iAnswer.getBabyType() != null) {
                    mAnswerBabyType = iAnswer.getBabyType();
                }
                Long uid = iAnswer.getUid();
                if (uid != null) {
                    answerUserId = uid;
                    // The answerer's profile comes from QuoraMgr's user data; if it is not found,
                    // the name, avatar and user baby fields stay unset.
                    UserData udata = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                    if (udata != null) {
                        BabyInfo baby = udata.getBabyInfo();
                        if (baby != null) {
                            mUserBabyBirthday = baby.getBirthday();
                            if (baby.getBabyType() != null) {
                                mUserBabyType = baby.getBabyType();
                            }
                        }
                        answerUserName = udata.getScreenName();
                        // The avatar item is created whenever the user data is found, even when
                        // the avatar string is empty; then it has no url or gsonData and isAvatar
                        // stays false.
                        avatarItem = new FileItem(itemType, 170, 2, key);
                        String avatar = udata.getAvatar();
                        if (!TextUtils.isEmpty(avatar)) {
                            // Any avatar string that contains "http" is treated as a URL; any
                            // other string is kept as gsonData for FileItem to read.
                            if (avatar.contains("http")) {
                                avatarItem.url = avatar;
                            } else {
                                avatarItem.gsonData = avatar;
                            }
                            avatarItem.isAvatar = true;
                        }
                    }
                }

                if (iAnswer.getContentDatas() != null) {
                    try {
                        List<ContentData> contentDatas = iAnswer.getContentDatas();
                        StringBuilder allContent = new StringBuilder("");
                        boolean isFirst = true;
                        for (int index = 0; contentDatas != null && index < contentDatas.size(); index++) {
                            ContentData item = contentDatas.get(index);
                            if (item.getType() != null) {
                                // Each picture becomes its own FileItem, in list order, and only
                                // the first is also kept as answerPhoto. Example: [TEXT "a",
                                // PICTURE p1, PICTURE p2, TEXT "b"] gives fileItemList [p1, p2],
                                // answerPhoto p1 and answerContent "a\n\nb".
                                if (item.getType() == IIdea.ContentDataType.PICTURE) {
                                    FileItem fileItem = new FileItem(itemType, 0, 2, key);
                                    String url = item.getData();
                                    // An empty picture string still adds a FileItem, but one with
                                    // neither url nor gsonData.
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
                        // Left unchanged (null at first) when the answer has no content list or
                        // the loop throws.
                        answerContent = allContent.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Re-reads a newer copy of the message into this same item. The picture list and answerPhoto
     * are reset first so that the new answer's pictures replace the old ones. A null message
     * clears only the fields set in the last branch.
     */
    public void update(MsgIdeaAnswer answer) {
        // Pictures are appended in the loop below, so without clearing, each update would add the
        // same pictures again.
        if (fileItemList != null) {
            fileItemList.clear();
        } else {
            fileItemList = new ArrayList<>();
        }
        // Reset so that the null check in the picture loop picks the first picture of the new
        // answer, not one kept from before.
        answerPhoto = null;
        if (answer != null) {
            Question question = answer.getQuestion();
            Answer iAnswer = answer.getAnswer();
            if (question != null) {
                qid = question.getQid() != null ? question.getQid() : 0;
                qSecret = (TextUtils.isEmpty(question.getSecret()) ? "" : question.getSecret());
                questionTitle = question.getTitle();
                if (question.getContentDatas() != null) {
                    try {
                        List<ContentData> contentDatas = question.getContentDatas();
                        StringBuilder allContent = new StringBuilder("");
                        boolean isFirst = true;
                        for (int index = 0; contentDatas != null && index < contentDatas.size(); index++) {
                            ContentData item = contentDatas.get(index);
                            if (item.getType() != null && item.getType() != IIdea.ContentDataType.PICTURE && item.getType() != IIdea.ContentDataType.VIDEO) {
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
                        questionDes = allContent.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (iAnswer != null) {
                // In update the status is read before the ids, but each field is still set only
                // from its own getter, so the order changes nothing.
                if (iAnswer.getStatus() != null) {
                    status = iAnswer.getStatus();
                }
                aid = iAnswer.getAid() != null ? iAnswer.getAid() : 0;
                aSecret = (TextUtils.isEmpty(iAnswer.getSecret()) ? "" : iAnswer.getSecret());
                createTime = iAnswer.getCreateTime();
                mAnswerBabyBirthday = iAnswer.getBabyBirthday();
                if (iAnswer.getBabyType() != null) {
                    mAnswerBabyType = iAnswer.getBabyType();
                }
                Long uid = iAnswer.getUid();
                if (uid != null) {
                    answerUserId = uid;
                    UserData udata = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                    if (udata != null) {
                        answerUserName = udata.getScreenName();
                        BabyInfo baby = udata.getBabyInfo();
                        if (baby != null) {
                            mUserBabyBirthday = baby.getBirthday();
                            if (baby.getBabyType() != null) {
                                mUserBabyType = baby.getBabyType();
                            }
                        }
                        // Like the constructor, this replaces avatarItem with a fresh item
                        // whenever the user data is found.
                        avatarItem = new FileItem(itemType, 170, 2, key);
                        String avatar = udata.getAvatar();
                        if (!TextUtils.isEmpty(avatar)) {
                            if (avatar.contains("http")) {
                                avatarItem.url = avatar;
                            } else {
                                avatarItem.gsonData = avatar;
                            }
                            avatarItem.isAvatar = true;
                        }
                    }
                }

                if (iAnswer.getContentDatas() != null) {
                    try {
                        List<ContentData> contentDatas = iAnswer.getContentDatas();
                        StringBuilder allContent = new StringBuilder("");
                        boolean isFirst = true;
                        for (int index = 0; contentDatas != null && index < contentDatas.size(); index++) {
                            ContentData item = contentDatas.get(index);
                            if (item.getType() != null) {
                                if (item.getType() == IIdea.ContentDataType.PICTURE) {
                                    FileItem fileItem = new FileItem(itemType, 0, 2, key);
                                    String url = item.getData();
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
        } else {
            qid = 0;
            questionTitle = "";
            questionDes = "";
            aid = 0;
            answerUserName = "";
            answerContent = "";
            createTime = null;
            mAnswerBabyBirthday = null;
        }

    }

    /**
     * Adds answerPhoto and questionPhoto, when set, to whatever list BaseItem returns, so
     * answerPhoto appears both there and in fileItemList.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> itemList = super.getAllFileList();
        if (answerPhoto != null) {
            itemList.add(answerPhoto);
        }
        if (questionPhoto != null) {
            itemList.add(questionPhoto);
        }
        return itemList;
    }
}
