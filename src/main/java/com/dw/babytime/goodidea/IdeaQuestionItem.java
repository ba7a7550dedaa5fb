/*
 * Builds the display model for one question card from either of two question DTOs and keeps it up
 * to date. The Question constructor and update take the first entry of the answer list, whose data
 * is a JSON string that Gson parses into an Answer. The QuestionData versions take the first
 * AnswerData object as it is and also store it as JSON in mAnswerDataGson. Both paths wrap the
 * answer in an IdeaAnswerItem and copy its aid. When needUserInfo is set, the asker is looked up
 * in the engine's idea or quora manager to fill the name fields and an avatar FileItem, and
 * getAllFileList puts that avatar ahead of the answer's files.
 */
package com.dw.babytime.goodidea;

import android.text.TextUtils;

import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.commons.UserData;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.AnswerItem;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.quora.AnswerData;
import com.dw.btime.dto.quora.QuestionData;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.Date;
import java.util.List;

public class IdeaQuestionItem extends BaseItem {

    /**
     * Question-level track info; the holder sends it with row and add-answer taps.
     */
    public String logTrackInfo;

    public long qid;
    public String title;
    /**
     * True means the card shows the add-answer button instead of the answer area; the two DTO
     * paths set it from different flags.
     */
    public boolean needAnswer;
    public long aid;

    public IdeaAnswerItem answerItem;
    /**
     * Raw JSON of the first answer, set only on the Question path; the holder reports it on taps.
     */
    public String mAnswer;
    public String gender;
    public long userLevel;
    public boolean needAskButton = false;
    /**
     * Starts true and is cleared only by removeAnswer.
     */
    public boolean needShowAnswerContent = true;
    public Question mQuestion;
    public long qUid;
    /**
     * Fixed at construction; both update methods check it to decide whether to look up the asker
     * again.
     */
    private boolean needUserInfo;
    public boolean needBottomLine = false;
    public int mBabyType;
    public Date mBabyBirthday;
    public int mUserBabyType;
    public Date mUserBabyBirthday;
    public String userName;
    public String mSecret;
    public Date mCreateTime;
    /**
     * On the Question path this is the server's count; on the QuestionData path it is the size of
     * the answer list that arrived.
     */
    public long answerNum;
    public int answerLocalStatus;
    public String cardTrackInfo;

    public QuestionData mQuestionData;
    /**
     * JSON of mAnswerData; the answer list adapter passes it with question taps.
     */
    public String mAnswerDataGson;

    public AnswerData mAnswerData;

    public IdeaQuestionItem(int itemType, Question question) {
        this(itemType, question, false);
    }

    /**
     * When question is null, every field keeps its default.
     */
    public IdeaQuestionItem(int itemType, Question question, boolean needUserInfo) {
        super(itemType);
        this.mQuestion = question;
        this.needUserInfo = needUserInfo;
        if (question != null) {
            mCreateTime = question.getCreateTime();
            logTrackInfo = question.getLogTrackInfo();
            // A null title becomes empty and a null qid becomes 0, so later code can treat both as
            // present.
            title = question.getTitle() == null ? "" : question.getTitle();
            qid = question.getQid() == null ? 0 : question.getQid();
            answerNum = question.getAnswerNum() != null ? question.getAnswerNum() : 0;
            if (question.getNeedAnswer() != null) {
                // A needAnswer value of 0 maps to true; any other value, or null, gives false.
                needAnswer = question.getNeedAnswer() == 0;
            } else {
                needAnswer = false;
            }
            // Only the first answer is used; any later ones are ignored.
            if (question.getAnswerList() != null && !question.getAnswerList().isEmpty()) {
                AnswerItem answerItem = question.getAnswerList().get(0);
                if (answerItem.getData() != null) {
                    Answer answer = null;
                    // A parse failure is printed and leaves answer null, so answerItem, aid and
                    // mAnswer stay unset.
                    try {
                        answer = GsonUtil.createGson().fromJson(answerItem.getData(), Answer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (answer != null) {
                        // Both the raw JSON and the parsed item are kept.
                        mAnswer = answerItem.getData();
                        this.answerItem = new IdeaAnswerItem(itemType, answer);
                        aid = this.answerItem.aid;
                        answerLocalStatus = answer.getLocal() != null ? answer.getLocal() : 0;
                    }
                }
            }

            mBabyBirthday = question.getBabyBirthday();
            if (question.getBabyType() != null) {
                mBabyType = question.getBabyType();
            }
            // If findUserData returns null, the name, gender, level and avatar stay unset.
            if (needUserInfo) {
                if (question.getUid() != null) {
                    qUid = question.getUid();
                    User userData = BTEngine.singleton().getIdeaMgr().findUserData(qUid);
                    if (userData != null) {
                        userName = userData.getDisplayName();
                        gender = userData.getGender();
                        if (userData.getLevel() != null) {
                            userLevel = userData.getLevel();
                        }
                        mUserBabyBirthday = userData.getBabyBirth();
                        if (userData.getBabyType() != null) {
                            mUserBabyType = userData.getBabyType();
                        }
                        String avatar = userData.getAvatar();
                        // An avatar string that contains http is stored as a URL; any other string
                        // is stored as gsonData.
                        if (avatar != null && !TextUtils.isEmpty(avatar)) {
                            avatarItem = new FileItem(itemType, 170, 2, key);
                            if (avatar.contains("http")) {
                                avatarItem.url = avatar;
                            } else {
                                avatarItem.gsonData = avatar;
                            }
                            avatarItem.isAvatar = true;
                        }
                    }
                }
            }
        }
    }

    public IdeaQuestionItem(int itemType, QuestionData question) {
        this(itemType, question, false);
    }

    /**
     * Follows the Question constructor for the quora DTO. The answer arrives as an object, so
     * nothing is parsed, and the asker is found through the quora manager, which supplies only a
     * screen name and avatar.
     */
    public IdeaQuestionItem(int itemType, QuestionData question, boolean needUserInfo) {
        super(itemType);
        this.mQuestionData = question;
        this.needUserInfo = needUserInfo;
        if (question != null && question.getQuestion() != null) {
            com.dw.btime.dto.quora.Question quoraQuestion = question.getQuestion();
            mCreateTime = quoraQuestion.getCreateTime();
            logTrackInfo = quoraQuestion.getLogTrackInfo();
            title = quoraQuestion.getTitle() == null ? "" : quoraQuestion.getTitle();
            qid = quoraQuestion.getQid() == null ? 0 : quoraQuestion.getQid();
            mSecret = quoraQuestion.getSecret();
            answerNum = question.getAnswerList() != null ? question.getAnswerList().size() : 0;
            if (quoraQuestion.getCanAddAnswer() != null) {
                // Here needAnswer is true only when canAddAnswer is 1, unlike the test against 0
                // on the Question path.
                needAnswer = quoraQuestion.getCanAddAnswer() == 1;
            } else {
                needAnswer = false;
            }
            if (question.getAnswerList() != null && !question.getAnswerList().isEmpty()) {
                AnswerData answerData = question.getAnswerList().get(0);
                if (answerData != null) {
                    mAnswerData = answerData;
                    this.answerItem = new IdeaAnswerItem(itemType, mAnswerData);
                    aid = this.answerItem.aid;
                    answerLocalStatus = answerData.getLocal() != null ? answerData.getLocal() : 0;
                    // Serialized so the adapter can pass the answer on as a string with question
                    // taps.
                    mAnswerDataGson = GsonUtil.createGson().toJson(answerData);
                }
            }

            mBabyBirthday = quoraQuestion.getBabyBirthday();
            if (quoraQuestion.getBabyType() != null) {
                mBabyType = quoraQuestion.getBabyType();
            }
            if (needUserInfo) {
                if (quoraQuestion.getUid() != null) {
                    qUid = quoraQuestion.getUid();
                    UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(qUid);
                    if (userData != null) {
                        userName = userData.getScreenName();
                        String avatar = userData.getAvatar();
                        if (avatar != null && !TextUtils.isEmpty(avatar)) {
                            avatarItem = new FileItem(itemType, 170, 2, key);
                            if (avatar.contains("http")) {
                                avatarItem.url = avatar;
                            } else {
                                avatarItem.gsonData = avatar;
                            }
                            avatarItem.isAvatar = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes the item in place from a newer Question. If the first answer has the same aid as
     * the current IdeaAnswerItem, that item is updated; otherwise a new one is built. A missing or
     * empty answer list clears the answer. If the first answer fails to parse, the previous answer
     * fields stay as they were.
     */
    public void update(Question question) {
        this.mQuestion = question;
        if (question != null) {
            logTrackInfo = question.getLogTrackInfo();
            if (question.getTitle() != null) {
                title = question.getTitle();
            } else {
                title = "";
            }
            if (question.getQid() != null) {
                qid = question.getQid();
            } else {
                qid = 0;
            }
            mBabyBirthday = question.getBabyBirthday();
            if (question.getBabyType() != null) {
                mBabyType = question.getBabyType();
            }
            if (question.getAnswerList() != null && question.getAnswerList().size() > 0) {
                AnswerItem answerItem = question.getAnswerList().get(0);
                if (answerItem.getData() != null) {
                    Answer answer = null;
                    try {
                        answer = GsonUtil.createGson().fromJson(answerItem.getData(), Answer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (answer != null) {
                        // When the aid matches, the existing object is updated, so anything
                        // already holding it sees the new values.
                        if (this.answerItem != null && answer.getAid() != null && answer.getAid().equals(this.answerItem.aid)) {
                            this.answerItem.update(itemType, answer);
                        } else {
                            //重新生成新的
                            this.answerItem = new IdeaAnswerItem(itemType, answer);
                        }
                        // answerItem here is the local AnswerItem from the list, not the field, so
                        // mAnswer gets the raw JSON string.
                        mAnswer = answerItem.getData();
                        aid = this.answerItem.aid;
                        answerLocalStatus = answer.getLocal() != null ? answer.getLocal() : 0;
                    }
                }
            } else {
                aid = 0;
                this.answerItem = null;
            }
            // Cleared first so an asker who can't be found, or has no avatar, doesn't keep the
            // previous image.
            avatarItem = null;
            if (needUserInfo) {
                if (question.getUid() != null) {
                    qUid = question.getUid();
                    User userData = BTEngine.singleton().getIdeaMgr().findUserData(qUid);
                    if (userData != null) {
                        userName = userData.getDisplayName();
                        gender = userData.getGender();
                        if (userData.getLevel() != null) {
                            userLevel = userData.getLevel();
                        }
                        mUserBabyBirthday = userData.getBabyBirth();
                        if (userData.getBabyType() != null) {
                            mUserBabyType = userData.getBabyType();
                        }
                        String avatar = userData.getAvatar();
                        if (avatar != null && !TextUtils.isEmpty(avatar)) {
                            avatarItem = new FileItem(itemType, 170, 2, key);
                            if (avatar.contains("http")) {
                                avatarItem.url = avatar;
                            } else {
                                avatarItem.gsonData = avatar;
                            }
                            avatarItem.isAvatar = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Quora version of update(Question); it does not recompute answerNum and leaves needAnswer as
     * it was.
     */
    public void update(QuestionData questionData) {
        this.mQuestionData = questionData;
        if (questionData != null && questionData.getQuestion() != null) {
            com.dw.btime.dto.quora.Question question = questionData.getQuestion();
            logTrackInfo = question.getLogTrackInfo();
            if (question.getTitle() != null) {
                title = question.getTitle();
            } else {
                title = "";
            }
            if (question.getQid() != null) {
                qid = question.getQid();
            } else {
                qid = 0;
            }
            mSecret = question.getSecret();
            mBabyBirthday = question.getBabyBirthday();
            if (question.getBabyType() != null) {
                mBabyType = question.getBabyType();
            }
            if (questionData.getAnswerList() != null && questionData.getAnswerList().size() > 0) {
                AnswerData answerData = questionData.getAnswerList().get(0);
                if (answerData != null) {
                    mAnswerData = answerData;
                    com.dw.btime.dto.quora.Answer answer = mAnswerData.getAnswer();
                    if (this.answerItem != null && answer != null && answer.getAid() != null && answer.getAid().equals(this.answerItem.aid)) {
                        this.answerItem.update(itemType, answerData);
                    } else {
                        this.answerItem = new IdeaAnswerItem(itemType, mAnswerData);
                    }
                    this.answerItem = new IdeaAnswerItem(itemType, mAnswerData);
                    // aid, the local status and the cached JSON follow the answer the list now
                    // holds.
                    aid = this.answerItem.aid;
                    answerLocalStatus = answerData.getLocal() != null ? answerData.getLocal() : 0;
                    mAnswerDataGson = GsonUtil.createGson().toJson(answerData);
                }
            } else {
                // A missing or empty answer list drops the answer item and resets aid to 0.
                aid = 0;
                this.answerItem = null;
            }
            avatarItem = null;
            if (needUserInfo) {
                if (question.getUid() != null) {
                    qUid = question.getUid();
                    UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(qUid);
                    if (userData != null) {
                        userName = userData.getScreenName();
                        String avatar = userData.getAvatar();
                        if (avatar != null && !TextUtils.isEmpty(avatar)) {
                            avatarItem = new FileItem(itemType, 170, 2, key);
                            if (avatar.contains("http")) {
                                avatarItem.url = avatar;
                            } else {
                                avatarItem.gsonData = avatar;
                            }
                            avatarItem.isAvatar = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * With an answer, returns the answer item's file list with the asker's avatar inserted at
     * index 0; the insert changes the list the answer item returned. Without an answer, the base
     * class decides.
     */
    @Override
    public List<FileItem> getAllFileList() {
        if (this.answerItem != null) {
            List<FileItem> list = this.answerItem.getAllFileList();
            if (list != null && this.avatarItem != null) {
                list.add(0, this.avatarItem);
            }
            return list;
        }
        return super.getAllFileList();
    }

    /**
     * Puts the item into the unanswered state: with needAnswer true and no answer item, the holder
     * shows the add-answer button, hides the answer area and clears the answer views. The avatar
     * is dropped too.
     */
    public void removeAnswer() {
        answerItem = null;
        needShowAnswerContent = false;
        aid = 0;
        needAnswer = true;
        mAnswer = null;
        avatarItem = null;
    }
}
