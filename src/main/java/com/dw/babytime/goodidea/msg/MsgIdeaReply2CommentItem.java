/*
 * Turns one reply-to-comment message into a list item by flattening its question, answer, comment
 * and reply into public fields. The constructor and update run the same steps. They look up author
 * screen names through the quora manager, join text pieces into display strings, and turn pictures
 * into FileItems. Pictures go into the inherited fileItemList, which is emptied before each pass,
 * and the reply author gets an avatarItem. getAllFileList adds the answer and comment photos to
 * whatever list the base class returns.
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
import com.dw.btime.dto.msg.MsgIdeaReply2Comment;
import com.dw.btime.module.qbb_fun.FileItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every field is public and written only by the constructor and update; numeric ids keep their
 * default 0 when the matching DTO value is null, except quid.
 */
public class MsgIdeaReply2CommentItem extends BaseItem {
    /**
     * Comes only from the constructor argument; update never changes it.
     */
    public long                nid;
    public long qid;
    public String questionTitle;
    public String qSecret;
    /**
     * Set to -1 when the question has no uid; stays 0 only when the message carries no question at
     * all.
     */
    public long quid;
    /**
     * Written only while still 0, so the first non-null answer id seen by the constructor or
     * update sticks and later data cannot replace it.
     */
    public long aid;
    public String answerContent;
    /**
     * First picture of the answer content; the same object is also appended to fileItemList.
     */
    public FileItem answerPhoto;
    public long answerUid;
    public int answerStatus;
    public String answerUserName;
    public long commentId;
    public String cSecret;
    public String commentContent;
    public long commentUid;
    public String commentUserName;
    /**
     * Built from the first picture entry of the comment's JSON data; later pictures are ignored.
     */
    public FileItem commentPhoto;
    public boolean isCommentDeleted;
    public long rid;
    public Date createTime;
    public String replyContent;
    public long replyUid;
    public String replyUserName;
    public boolean isReplyDeleted;
    /**
     * Starts at -1 and is not assigned anywhere in this class.
     */
    public long replyUserLevel = -1;
    public Date babyBirthday;
    /**
     * Stays 0 unless the reply carries a baby type.
     */
    public int babyType = 0;
    public String logTrackInfo;

    public MsgIdeaReply2CommentItem(MsgIdeaReply2Comment msgIdeaReply2Comment, int parentType, long nid) {
        super(parentType);
        // Set before the null check, so even a null message leaves answerUserName as an empty
        // string rather than null.
        answerUserName = "";
        this.nid = nid;

        if(msgIdeaReply2Comment == null)
            return;
        // fileItemList comes from BaseItem; it must exist and be empty before the answer and
        // comment pictures are appended below.
        if (fileItemList == null) {
            fileItemList = new ArrayList<FileItem>();
        } else {
            fileItemList.clear();
        }

        Question question = msgIdeaReply2Comment.getQuestion();
        if (question != null) {
            questionTitle = question.getTitle();
            qSecret = question.getSecret();
            if(question.getQid()!=null) qid = question.getQid();
            // -1 marks a question with no uid.
            quid = question.getUid() != null ? question.getUid() : -1l;
        }
        Answer answer = msgIdeaReply2Comment.getAnswer();
        if (answer != null) {
            Long uid = answer.getUid();
            if (answer.getStatus() != null) {
                answerStatus = answer.getStatus();
            }
            if (uid != null) {
                answerUid = uid;
                // Screen name comes from the quora manager's user lookup by uid; if no user data
                // is found, answerUserName keeps its empty-string value.
                UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                if (userData != null) {
                    answerUserName = userData.getScreenName();
                }
            }

            // In the constructor aid is still 0 here, so this always takes the answer's id, or 0
            // when it is null.
            if (this.aid == 0)
                this.aid = answer.getAid() != null ? answer.getAid() : 0l;

            String content = "";
            try {
                if (answer.getContentDatas() != null) {
                    List<ContentData> contentDatas = answer.getContentDatas();
                    content = "";
                    boolean isFirstContent = true;
                    // Walks the entries in order: pictures become FileItems, videos are dropped,
                    // and any other typed entry counts as text joined by a blank line; e.g. text
                    // "a", picture, text "b" gives "a\n\nb" plus one FileItem.
                    for (int j = 0; contentDatas != null && j < contentDatas.size(); j++) {
                        ContentData contentData = contentDatas.get(j);
                        if (contentData.getType() == null)
                            continue;
                        else if (contentData.getType() == IIdea.ContentDataType.PICTURE) {
                            // Data containing "http" is stored as url and anything else as
                            // gsonData; an empty data string leaves both unset but the item is
                            // still added.
                            FileItem cfi = new FileItem(parentType, 0, 2, key);
                            String url = contentData.getData();
                            if (!TextUtils.isEmpty(url)) {
                                if (url.contains("http")) {
                                    cfi.url = url;
                                } else {
                                    cfi.gsonData = url;
                                }
                            }
                            fileItemList.add(cfi);
                            // Only the first picture becomes answerPhoto; later ones live only in
                            // fileItemList.
                            if (answerPhoto == null) answerPhoto = cfi;
                        } else if (contentData.getType() == IIdea.ContentDataType.VIDEO) {
                            // type 2 is not shown in the text
                        } else {

                            // isFirstContent flips only after a non-null piece is written, so
                            // entries with null data never produce a leading separator.
                            if (isFirstContent == false) {
                                if (contentData.getData() != null) {
                                    content += "\n\n";
                                    content += contentData.getData();
                                }
                            } else {
                                if (contentData.getData() != null) {
                                    content += contentData.getData();
                                    isFirstContent = false;
                                }
                            }

                        }
                    }
                    // Assigned only when the answer has a content list; an exception inside the
                    // loop leaves the earlier value in place.
                    answerContent = content;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Comment comment = msgIdeaReply2Comment.getComment();
        if (comment != null) {
            // A null or empty secret is normalized to an empty string.
            cSecret = TextUtils.isEmpty(comment.getSecret()) ? "" : comment.getSecret();
            isCommentDeleted = IDeaMgr.isCommentDeleted(comment);
            if(comment.getCid()!=null) commentId=comment.getCid();
            Long uid = comment.getUid();
            if (uid != null) {
                commentUid = uid;
                UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                if (userData != null) {
                    commentUserName = userData.getScreenName();
                }
            }
            if (!TextUtils.isEmpty(comment.getData())) {
                try {
                    final String commentData = comment.getData();
                    Gson gson = GsonUtil.createGson();
                    // Comment data is a JSON array of ContentData; the TypeToken supplies the
                    // generic List type Gson needs to build the entries.
                    Type type = new TypeToken<List<ContentData>>() {
                    }.getType();
                    final List<ContentData> contentDatas = gson.fromJson(commentData, type);
                    if (contentDatas != null) {
                        String content = "";
                        int imgCount = 0;
                        for (ContentData contentData : contentDatas) {
                            // Null entries, entries without a type and entries with empty data are
                            // skipped outright.
                            if (contentData == null || contentData.getType() == null || TextUtils.isEmpty(contentData.getData()))
                                continue;
                            int contentType = contentData.getType();
                            if(contentType == IIdea.ContentDataType.TEXT) {
                                // Text pieces are concatenated with no separator; e.g. "hi",
                                // picture A, " there", picture B gives "hi there" with
                                // commentPhoto built from A.
                                content += contentData.getData();
                            }else if(contentType == IIdea.ContentDataType.PICTURE && imgCount <= 0){
                                commentPhoto = new FileItem(parentType, 0, key);
                                commentPhoto.fitType = 2;
                                if (contentData.getData().contains("http")) {
                                    commentPhoto.url = contentData.getData();
                                } else {
                                    commentPhoto.gsonData = contentData.getData();
                                }
                                fileItemList.add(commentPhoto);
                                imgCount++;
                            }
                        }
                        // If parsing throws, the catch below leaves commentContent at its previous
                        // value.
                        commentContent = content;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Reply reply = msgIdeaReply2Comment.getReply();
        if (reply != null) {
            babyBirthday = reply.getBabyBirthday();
            if (reply.getBabyType() != null) {
                babyType = reply.getBabyType();
            }

            isReplyDeleted = IDeaMgr.isReplyDeleted(reply);
            createTime = reply.getCreateTime();
            if(reply.getRid()!=null) rid = reply.getRid();
            if (!TextUtils.isEmpty(reply.getData())) {
                List<ContentData> contentDatas = null;
                try {
                    final String questionData = reply.getData();
                    Gson gson = GsonUtil.createGson();
                    Type type = new TypeToken<List<ContentData>>() {
                    }.getType();
                    // Reply data is parsed the same way as comment data, but only text entries are
                    // kept.
                    contentDatas = gson.fromJson(questionData, type);

                    String content = "";
                    boolean isFirstContent = true;
                    // Text pieces are joined with a single newline; e.g. "x", an entry with null
                    // data, "y" gives "x\ny". A null entry throws inside the try, so replyContent
                    // keeps its earlier value.
                    for (int j = 0; contentDatas != null && j < contentDatas.size(); j++) {
                        ContentData contentData = contentDatas.get(j);
                        if (contentData.getType() != null && contentData.getType() == IIdea.ContentDataType.TEXT) {
                            if (isFirstContent == false) {
                                if (contentData.getData() != null) {
                                    content += "\n";
                                    content += contentData.getData();
                                }
                            } else {
                                if (contentData.getData() != null) {
                                    content += contentData.getData();
                                    isFirstContent = false;
                                }
                            }

                        }
                    }
                    replyContent = content;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            Long uid = reply.getUid();
            if (uid != null) {
                replyUid = uid;
                // The avatar is built only when user data is found; otherwise avatarItem is left
                // as it was.
                UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                if (userData != null) {
                    replyUserName = userData.getScreenName();

                    avatarItem = new FileItem(parentType, 170, 2, key);
                    // Same url-or-gsonData split as the pictures; an empty avatar string leaves
                    // both unset while isAvatar is still marked true.
                    if (!TextUtils.isEmpty(userData.getAvatar())) {
                        if (userData.getAvatar().contains("http")) {
                            avatarItem.url = userData.getAvatar();
                        } else {
                            avatarItem.gsonData = userData.getAvatar();
                        }
                    }
                    avatarItem.isAvatar = true;
                }
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        // Adds the two photos to the list returned by the base class and returns that same list
        // instance.
        List<FileItem> list = super.getAllFileList();
        if (answerPhoto != null) list.add(answerPhoto);
        if (commentPhoto != null) list.add(commentPhoto);
        return list;
    }

    /**
     * Re-reads a new message into this existing item with the constructor's steps. FileItems are
     * built with itemType instead of parentType, and answerPhoto is reset first. nid and quid are
     * not touched, and answerUserName is not reset, so a missing user keeps the old name.
     */
    public void update(MsgIdeaReply2Comment msgIdeaReply2Comment) {
        if (msgIdeaReply2Comment == null)
            return;

        // Emptied so pictures from the previous message do not stay alongside the new ones.
        if (fileItemList != null) {
            fileItemList.clear();
        } else {
            fileItemList = new ArrayList<>();
        }

        Question question = msgIdeaReply2Comment.getQuestion();
        if (question != null) {
            qSecret = question.getSecret();
            questionTitle = question.getTitle();
            if (question.getQid() != null) qid = question.getQid();
        }
        Answer answer = msgIdeaReply2Comment.getAnswer();
        // Cleared before the answer is read so the first picture of the new content becomes
        // answerPhoto, and it stays null when the new message has no answer.
        answerPhoto = null;
        if (answer != null) {
            Long uid = answer.getUid();
            if (answer.getStatus() != null) {
                answerStatus = answer.getStatus();
            }
            if (uid != null) {
                answerUid = uid;
                UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                if (userData != null) {
                    answerUserName = userData.getScreenName();
                }
            }

            // Unlike the constructor, aid may already be set here, and then the answer's id is
            // ignored.
            if (this.aid == 0)
                this.aid = answer.getAid() != null ? answer.getAid() : 0l;

            String content = "";
            try {
                if (answer.getContentDatas() != null) {
                    List<ContentData> contentDatas = answer.getContentDatas();
                    content = "";
                    boolean isFirstContent = true;
                    for (int j = 0; contentDatas != null && j < contentDatas.size(); j++) {
                        ContentData contentData = contentDatas.get(j);
                        if (contentData.getType() == null)
                            continue;
                        else if (contentData.getType() == IIdea.ContentDataType.PICTURE) {
                            // itemType is used here where the constructor passes parentType.
                            FileItem cfi = new FileItem(itemType, 0, 2, key);

                            String url = contentData.getData();
                            if (!TextUtils.isEmpty(url)) {
                                if (url.contains("http")) {
                                    cfi.url = url;
                                } else {
                                    cfi.gsonData = url;
                                }
                            }
                            fileItemList.add(cfi);
                            if (answerPhoto == null) answerPhoto = cfi;
                        } else if (contentData.getType() == IIdea.ContentDataType.VIDEO) {
                            // type 2 is not shown in the text
                        } else {

                            if (isFirstContent == false) {
                                if (contentData.getData() != null) {
                                    content += "\n\n";
                                    content += contentData.getData();
                                }
                            } else {
                                if (contentData.getData() != null) {
                                    content += contentData.getData();
                                    isFirstContent = false;
                                }
                            }

                        }
                    }
                    answerContent = content;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Comment comment = msgIdeaReply2Comment.getComment();
        if (comment != null) {
            cSecret = TextUtils.isEmpty(comment.getSecret()) ? "" : comment.getSecret();
            isCommentDeleted = IDeaMgr.isCommentDeleted(comment);
            if (comment.getCid() != null) commentId = comment.getCid();
            Long uid = comment.getUid();
            if (uid != null) {
                commentUid = uid;
                UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                if (userData != null) {
                    commentUserName = userData.getScreenName();
                }
            }
            if (!TextUtils.isEmpty(comment.getData())) {
                try {
                    final String commentData = comment.getData();
                    Gson gson = GsonUtil.createGson();
                    Type type = new TypeToken<List<ContentData>>() {
                    }.getType();
                    final List<ContentData> contentDatas = gson.fromJson(commentData, type);
                    if (contentDatas != null) {
                        String content = "";
                        int imgCount = 0;
                        for (ContentData contentData : contentDatas) {
                            if (contentData == null || contentData.getType() == null || TextUtils.isEmpty(contentData.getData()))
                                continue;
                            int contentType = contentData.getType();
                            if(contentType == IIdea.ContentDataType.TEXT) {
                                content += contentData.getData();
                            }else if(contentType == IIdea.ContentDataType.PICTURE && imgCount <= 0){
                                // Built with itemType and the three-argument FileItem form, as in
                                // the constructor's comment branch.
                                commentPhoto = new FileItem(itemType, 0, key);
                                commentPhoto.fitType = 2;
                                if (contentData.getData().contains("http")) {
                                    commentPhoto.url = contentData.getData();
                                } else {
                                    commentPhoto.gsonData = contentData.getData();
                                }

                                fileItemList.add(commentPhoto);
                                imgCount++;
                            }
                        }
                        commentContent = content;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Reply reply = msgIdeaReply2Comment.getReply();
        if (reply != null) {
            babyBirthday = reply.getBabyBirthday();
            if (reply.getBabyType() != null) {
                babyType = reply.getBabyType();
            }

            isReplyDeleted = IDeaMgr.isReplyDeleted(reply);
            createTime = reply.getCreateTime();
            // rid keeps its earlier value when the new reply has no id.
            if (reply.getRid() != null) rid = reply.getRid();
            if (!TextUtils.isEmpty(reply.getData())) {
                List<ContentData> contentDatas = null;
                try {
                    final String questionData = reply.getData();
                    Gson gson = GsonUtil.createGson();
                    Type type = new TypeToken<List<ContentData>>() {
                    }.getType();
                    contentDatas = gson.fromJson(questionData, type);

                    String content = "";
                    boolean isFirstContent = true;
                    for (int j = 0; contentDatas != null && j < contentDatas.size(); j++) {
                        ContentData contentData = contentDatas.get(j);
                        if (contentData.getType() != null && contentData.getType() == IIdea.ContentDataType.TEXT) {
                            if (isFirstContent == false) {
                                if (contentData.getData() != null) {
                                    content += "\n";
                                    content += contentData.getData();
                                }
                            } else {
                                if (contentData.getData() != null) {
                                    content += contentData.getData();
                                    isFirstContent = false;
                                }
                            }

                        }
                    }
                    replyContent = content;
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

                    // Replaces any earlier avatarItem whenever user data for the reply author is
                    // found.
                    avatarItem = new FileItem(itemType, 170, 2, key);
                    if (!TextUtils.isEmpty(userData.getAvatar())) {
                        if (userData.getAvatar().contains("http")) {
                            avatarItem.url = userData.getAvatar();
                        } else {
                            avatarItem.gsonData = userData.getAvatar();
                        }
                    }
                    avatarItem.isAvatar = true;
                }
            }
        }
    }
}
