/*
 * Turns a message about a reply to a reply in a question-and-answer thread into one flat,
 * display-ready item. It copies ids, secrets, dates, deletion flags and user names from the
 * message's comment, question, answer, replied-to reply and new reply. The constructor and update
 * run the same extraction. update first empties fileItemList and answerPhoto so that pictures are
 * rebuilt rather than appended again. Names and the avatar come from findUserData on the engine
 * singleton's getQuoraMgr(). Text bodies are rebuilt from ContentData lists: the answer's list is
 * read directly, and each reply's list is parsed from a JSON string with Gson.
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
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.dto.msg.MsgIdeaReply2Reply;
import com.dw.btime.module.qbb_fun.FileItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgIdeaReply2ReplyItem extends BaseItem {
    /**
     * Numeric ids stay 0 when the message or the source id is null, because each one is assigned
     * only when the getter returns non-null.
     */
    public long aid;
    public long qid;
    /**
     * Copied as-is and may be null, unlike cSecret, which is normalized to an empty string.
     */
    public String qSecret;
    public long nid;
    public long rid;
    public Date createTime;
    /**
     * Both deletion flags come from IDeaMgr.isReplyDeleted, one for the new reply and one for the
     * reply it answers.
     */
    public boolean isReplyDeleted = false;
    public boolean isReplyToDeleted = false;
    public String replyContent;
    public Date babyBirthday;
    /**
     * Stays 0 unless the reply carries a baby type.
     */
    public int babyType = 0;
    /**
     * Set to -1 when the question has no uid. Only the constructor assigns it; update leaves it as
     * it was.
     */
    public long quid;
    public long replyUid;
    public String replyUserName;
    public long replyUserLevel;
    public int answerStatus;
    public long answerUid;
    /**
     * Starts empty and stays so when the answer has no uid or no user data is found for it.
     */
    public String answerUserName = "";
    public long commentId;
    public String cSecret;
    public long replyToId;
    public long replyToUid;
    public String replyToUserName;
    /**
     * The uidTo of the replied-to reply, that is, the user that earlier reply was addressed to.
     */
    public long replyToReplyToUid;
    public String replyToReplyToUserName;
    public String replyToContent;
    public String questionTitle;
    public String answerContent;
    /**
     * The first PICTURE entry of the answer. The same object is also held in fileItemList.
     */
    public FileItem answerPhoto;
    public String logTrackInfo;

    /**
     * itemType goes to the base class and to every FileItem built here. nid is stored even when
     * the message is null, in which case every other field keeps its default.
     */
    public MsgIdeaReply2ReplyItem(MsgIdeaReply2Reply msgIdeaReply2Reply, int itemType, long nid) {
        super(itemType);
        this.nid = nid;
        if (msgIdeaReply2Reply != null) {
            // The inherited list is created on demand because answer pictures are appended to it
            // below.
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            Comment comment = msgIdeaReply2Reply.getComment();
            if (comment != null) {
                // Both a null and an empty secret become "", so cSecret is never null once a
                // comment is present.
                cSecret = TextUtils.isEmpty(comment.getSecret()) ? "" : comment.getSecret();
                if (comment.getCid() != null) {
                    commentId = comment.getCid();
                }
            }
            Question question = msgIdeaReply2Reply.getQuestion();
            if (question != null) {
                qSecret = question.getSecret();
                questionTitle = question.getTitle();
                if (question.getQid() != null) {
                    qid = question.getQid();
                }
                // -1 marks a question without an owner uid, which keeps it apart from a real id.
                quid = question.getUid() == null ? -1 : question.getUid();
            }
            Answer answer = msgIdeaReply2Reply.getAnswer();
            if (answer != null) {
                Long uid = answer.getUid();
                if (answer.getStatus() != null) {
                    answerStatus = answer.getStatus();
                }
                if (uid != null) {
                    answerUid = uid;
                    // If the user is not in the lookup, answerUserName keeps its previous value.
                    UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                    if (userData != null) {
                        answerUserName = userData.getScreenName();
                    }
                }
                aid = answer.getAid() != null ? answer.getAid() : 0;
                // Walks the answer entries in order. A PICTURE becomes a FileItem, a VIDEO is
                // skipped, and any other non-null type is treated as text. Text pieces are joined
                // by a blank line. Example: [TEXT "a", PICTURE p, TEXT "b"] gives "a\n\nb",
                // fileItemList gains p, and answerPhoto = p.
                if (answer.getContentDatas() != null) {
                    try {
                        FileItem temp;
                        List<ContentData> contentDatas = answer.getContentDatas();
                        StringBuilder sb = new StringBuilder("");
                        int i = 0;
                        // Stays true until the first non-null text is appended, so no separator is
                        // put before the first piece.
                        boolean beginTextData = true;
                        while (contentDatas != null && i < contentDatas.size()) {
                            ContentData contentData = contentDatas.get(i);
                            // Entries with a null type are skipped entirely, neither counted as
                            // text nor as picture.
                            if (contentData.getType() != null) {
                                if (contentData.getType() == IIdea.ContentDataType.PICTURE) {
                                    temp = new FileItem(itemType, 0, 2, this.key);
                                    String fd = contentData.getData();
                                    if (!TextUtils.isEmpty(fd)) {
                                        // A value containing "http" is treated as a URL. Any other
                                        // non-empty value is kept as gsonData. An empty value
                                        // leaves both unset, but the FileItem is still added.
                                        if (fd.contains("http")) {
                                            temp.url = fd;
                                        } else {
                                            temp.gsonData = fd;
                                        }
                                    }
                                    fileItemList.add(temp);
                                    // Only the first picture becomes answerPhoto; later ones are
                                    // only added to fileItemList.
                                    if (answerPhoto == null) {
                                        answerPhoto = temp;
                                    }
                                } else if (contentData.getType() != IIdea.ContentDataType.VIDEO) {
                                    // Text entries with null data are skipped and do not end the
                                    // leading state.
                                    if (!beginTextData) {
                                        if (contentData.getData() != null) {
                                            sb.append("\n\n");
                                            sb.append(contentData.getData());
                                        }
                                    } else {
                                        if (contentData.getData() != null) {
                                            sb.append(contentData.getData());
                                            beginTextData = false;
                                        }
                                    }
                                }
                            }
                            i++;
                        }
                        answerContent = sb.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Describes the earlier reply that the new reply answers.
            Reply replyTo = msgIdeaReply2Reply.getReplyTo();
            if (replyTo != null) {
                isReplyToDeleted = IDeaMgr.isReplyDeleted(replyTo);
                if (replyTo.getRid() != null) {
                    replyToId = replyTo.getRid();
                }
                Long uid = replyTo.getUid();
                // uidTo of the earlier reply, resolved below to replyToReplyToUserName.
                Long uidTo = replyTo.getUidTo();
                if (uid != null) {
                    replyToUid = uid;
                    UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                    if (userData != null) {
                        replyToUserName = userData.getScreenName();
                    }
                }
                if (uidTo != null) {
                    replyToReplyToUid = uidTo;
                    UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(uidTo);
                    if (userData != null) {
                        replyToReplyToUserName = userData.getScreenName();
                    }
                }
                String data = replyTo.getData();
                // The reply body is a JSON array of ContentData. Only TEXT entries are used,
                // joined by a single newline, unlike the blank line used for the answer. Example:
                // [TEXT "hi", PICTURE, TEXT "there"] gives "hi\nthere".
                if (!TextUtils.isEmpty(data)) {
                    try {
                        Gson gson = GsonUtil.createGson();
                        // The anonymous TypeToken subclass keeps the generic List<ContentData>
                        // type so that Gson can build typed elements.
                        List<ContentData> contentDatas = gson.fromJson(data, new TypeToken<List<ContentData>>() {
                        }.getType());
                        StringBuilder sb = new StringBuilder("");
                        int i = 0;
                        boolean beginTextData = true;
                        while (contentDatas != null && i < contentDatas.size()) {
                            ContentData contentData = contentDatas.get(i);
                            if (contentData.getType() != null && contentData.getType() == IIdea.ContentDataType.TEXT) {
                                if (!beginTextData) {
                                    if (contentData.getData() != null) {
                                        sb.append("\n");
                                        sb.append(contentData.getData());
                                    }
                                } else {
                                    if (contentData.getData() != null) {
                                        sb.append(contentData.getData());
                                        beginTextData = false;
                                    }
                                }
                            }
                            i++;
                        }
                        replyToContent = sb.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The new reply that triggered this message. It supplies the time, baby info, body and
            // the avatar shown for the item.
            Reply reply = msgIdeaReply2Reply.getReply();
            if (reply != null) {
                babyBirthday = reply.getBabyBirthday();
                if (reply.getBabyType() != null) {
                    babyType = reply.getBabyType();
                }
                isReplyDeleted = IDeaMgr.isReplyDeleted(reply);
                createTime = reply.getCreateTime();
                if (reply.getRid() != null) {
                    rid = reply.getRid();
                }
                String data = reply.getData();
                // Same text rule as for replyTo: only TEXT entries, newline-separated, and a parse
                // failure leaves replyContent unassigned.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        Gson gson = GsonUtil.createGson();
                        List<ContentData> contentDatas = gson.fromJson(data, new TypeToken<List<ContentData>>() {
                        }.getType());
                        StringBuilder sb = new StringBuilder("");
                        int i = 0;
                        boolean beginTextData = true;
                        while (contentDatas != null && i < contentDatas.size()) {
                            ContentData contentData = contentDatas.get(i);
                            if (contentData.getType() != null && contentData.getType() == IIdea.ContentDataType.TEXT) {
                                if (!beginTextData) {
                                    if (contentData.getData() != null) {
                                        sb.append("\n");
                                        sb.append(contentData.getData());
                                    }
                                } else {
                                    if (contentData.getData() != null) {
                                        sb.append(contentData.getData());
                                        beginTextData = false;
                                    }
                                }
                            }
                            i++;
                        }
                        replyContent = sb.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Long uid = reply.getUid();
                if (uid != null) {
                    replyUid = uid;
                    // Only when user data is found is the name set and an avatar item built.
                    // Otherwise avatarItem is not touched.
                    UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                    if (userData != null) {
                        replyUserName = userData.getScreenName();
                        avatarItem = new FileItem(itemType, 170, 2, this.key);
                        String fd = userData.getAvatar();
                        if (!TextUtils.isEmpty(fd)) {
                            // Same rule as for answer pictures: "http" means URL, anything else
                            // goes to gsonData.
                            if (fd.contains("http")) {
                                avatarItem.url = fd;
                            } else {
                                avatarItem.gsonData = fd;
                            }
                        }
                        // Marks this inherited FileItem as an avatar, which sets it apart from the
                        // answer pictures.
                        avatarItem.isAvatar = true;
                    }
                }
            }
        }
    }

   /**
    * Re-applies a fresher message to an existing item. A null message changes nothing. A field
    * whose source is null keeps its old value, and nid and quid are never changed here.
    */
   public void update(MsgIdeaReply2Reply msgIdeaReply2Reply) {
        if (msgIdeaReply2Reply != null) {
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            } else {
                // Cleared so that re-reading the answer does not add the same pictures twice.
                fileItemList.clear();
            }

            Comment comment = msgIdeaReply2Reply.getComment();
            if (comment != null) {
                cSecret = TextUtils.isEmpty(comment.getSecret()) ? "" : comment.getSecret();
                if (comment.getCid() != null) {
                    commentId = comment.getCid();
                }
            }
            Question question = msgIdeaReply2Reply.getQuestion();
            if (question != null) {
                qSecret = question.getSecret();
                questionTitle = question.getTitle();
                if (question.getQid() != null) {
                    qid = question.getQid();
                }
            }
            Answer answer = msgIdeaReply2Reply.getAnswer();
            // Reset even when the answer is null, so a vanished answer drops its photo.
            // answerContent, by contrast, keeps its old text in that case.
            answerPhoto = null;
            if (answer != null) {
                if (answer.getStatus() != null) {
                    answerStatus = answer.getStatus();
                }
                Long uid = answer.getUid();
                if (uid != null) {
                    answerUid = uid;
                    UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                    if (userData != null) {
                        answerUserName = userData.getScreenName();
                    }
                }
                aid = answer.getAid() != null ? answer.getAid() : 0;
                // Same walk as in the constructor: pictures go to fileItemList and answerPhoto,
                // videos are skipped, other typed entries become blank-line-joined text.
                if (answer.getContentDatas() != null) {
                    try {
                        FileItem temp;
                        List<ContentData> contentDatas = answer.getContentDatas();
                        StringBuilder sb = new StringBuilder("");
                        int i = 0;
                        boolean beginTextData = true;
                        while (contentDatas != null && i < contentDatas.size()) {
                            ContentData contentData = contentDatas.get(i);
                            if (contentData.getType() != null) {
                                if (contentData.getType() == IIdea.ContentDataType.PICTURE) {
                                    temp = new FileItem(itemType, 0, 2, this.key);
                                    String fd = contentData.getData();
                                    if (!TextUtils.isEmpty(fd)) {
                                        if (fd.contains("http")) {
                                            temp.url = fd;
                                        } else {
                                            temp.gsonData = fd;
                                        }
                                    }
                                    fileItemList.add(temp);
                                    if (answerPhoto == null) {
                                        answerPhoto = temp;
                                    }
                                } else if (contentData.getType() != IIdea.ContentDataType.VIDEO) {
                                    if (!beginTextData) {
                                        if (contentData.getData() != null) {
                                            sb.append("\n\n");
                                            sb.append(contentData.getData());
                                        }
                                    } else {
                                        if (contentData.getData() != null) {
                                            sb.append(contentData.getData());
                                            beginTextData = false;
                                        }
                                    }
                                }
                            }
                            i++;
                        }
                        answerContent = sb.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Refreshes the replied-to reply's flag, ids, names and newline-joined text, following
            // the constructor's rules.
            Reply replyTo = msgIdeaReply2Reply.getReplyTo();
            if (replyTo != null) {
                isReplyToDeleted = IDeaMgr.isReplyDeleted(replyTo);
                if (replyTo.getRid() != null) {
                    replyToId = replyTo.getRid();
                }
                Long uid = replyTo.getUid();
                Long uidTo = replyTo.getUidTo();
                if (uid != null) {
                    replyToUid = uid;
                    UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                    if (userData != null) {
                        replyToUserName = userData.getScreenName();
                    }
                }
                if (uidTo != null) {
                    replyToReplyToUid = uidTo;
                    UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(uidTo);
                    if (userData != null) {
                        replyToReplyToUserName = userData.getScreenName();
                    }
                }
                String data = replyTo.getData();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        Gson gson = GsonUtil.createGson();
                        List<ContentData> contentDatas = gson.fromJson(data, new TypeToken<List<ContentData>>() {
                        }.getType());
                        StringBuilder sb = new StringBuilder("");
                        int i = 0;
                        boolean beginTextData = true;
                        while (contentDatas != null && i < contentDatas.size()) {
                            ContentData contentData = contentDatas.get(i);
                            if (contentData.getType() != null && contentData.getType() == IIdea.ContentDataType.TEXT) {
                                if (!beginTextData) {
                                    if (contentData.getData() != null) {
                                        sb.append("\n");
                                        sb.append(contentData.getData());
                                    }
                                } else {
                                    if (contentData.getData() != null) {
                                        sb.append(contentData.getData());
                                        beginTextData = false;
                                    }
                                }
                            }
                            i++;
                        }
                        replyToContent = sb.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Refreshes the new reply's data the same way as the constructor.
            Reply reply = msgIdeaReply2Reply.getReply();
            if (reply != null) {
                babyBirthday = reply.getBabyBirthday();
                if (reply.getBabyType() != null) {
                    babyType = reply.getBabyType();
                }
                isReplyDeleted = IDeaMgr.isReplyDeleted(reply);
                createTime = reply.getCreateTime();
                if (reply.getRid() != null) {
                    rid = reply.getRid();
                }
                String data = reply.getData();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        Gson gson = GsonUtil.createGson();
                        List<ContentData> contentDatas = gson.fromJson(data, new TypeToken<List<ContentData>>() {
                        }.getType());
                        StringBuilder sb = new StringBuilder("");
                        int i = 0;
                        boolean beginTextData = true;
                        while (contentDatas != null && i < contentDatas.size()) {
                            ContentData contentData = contentDatas.get(i);
                            if (contentData.getType() != null && contentData.getType() == IIdea.ContentDataType.TEXT) {
                                if (!beginTextData) {
                                    if (contentData.getData() != null) {
                                        sb.append("\n");
                                        sb.append(contentData.getData());
                                    }
                                } else {
                                    if (contentData.getData() != null) {
                                        sb.append(contentData.getData());
                                        beginTextData = false;
                                    }
                                }
                            }
                            i++;
                        }
                        replyContent = sb.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Long uid = reply.getUid();
                if (uid != null) {
                    replyUid = uid;
                    UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                    if (userData != null) {
                        replyUserName = userData.getScreenName();
                        // A fresh avatar FileItem replaces the previous one whenever user data is
                        // found.
                        avatarItem = new FileItem(itemType, 170, 2, this.key);
                        String fd = userData.getAvatar();
                        if (!TextUtils.isEmpty(fd)) {
                            if (fd.contains("http")) {
                                avatarItem.url = fd;
                            } else {
                                avatarItem.gsonData = fd;
                            }
                        }
                        avatarItem.isAvatar = true;
                    }
                }
            }
        }
    }

    /**
     * Takes the list from the base class and appends the first answer picture, if there is one, at
     * its end.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileItemList = super.getAllFileList();
        if (answerPhoto != null) {
            fileItemList.add(answerPhoto);
        }
        return fileItemList;
    }
}
