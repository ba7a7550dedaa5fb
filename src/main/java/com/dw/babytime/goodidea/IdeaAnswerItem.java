/*
 * Builds a list-item model for one answer from either of two answer types, the quora AnswerData
 * wrapper or the idea Answer, and flattens each into shared display fields. Each constructor
 * copies ids, counters and baby data and looks up the author in the matching engine manager for
 * name and avatar. It then walks the content blocks, turning pictures into FileItems in
 * fileItemList and joining text blocks into content. The update methods repeat that conversion on
 * an existing item, after first emptying fileItemList and answerPhoto so old and new pictures
 * never mix. updateAnswerLikeStatus changes the like count and flag locally.
 */
package com.dw.babytime.goodidea;

import android.text.TextUtils;

import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.IDeaMgr;
import com.dw.babytime.engine.QuoraMgr;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.commons.UserData;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.IIdea;
import com.dw.btime.dto.quora.AnswerData;
import com.dw.btime.dto.quora.IQuora;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IdeaAnswerItem extends BaseItem {
    public AnswerData mAnswerData; // 问答回答
    /**
     * Set only by the constructor and update that take an idea Answer; mAnswerData is set only by
     * the AnswerData paths.
     */
    public Answer mAnswer;
    /**
     * Filled only from the quora answer's secret; the idea paths leave it unchanged.
     */
    public String mAsecret;
    public Date mCreateTime;
    public String logTrackInfo;
    /**
     * Filled only on the idea Answer paths; the quora paths never touch it.
     */
    public List<AdTrackApi> adTrackApiList;
    public Date mAnswerBabyBirthday; // 回答跟随宝宝信息
    public int mAnswerBabyType; // 回答跟随宝宝信息
    /**
     * 0 when the answer carries no uid; the author fields below are then not looked up.
     */
    public long uid;
    /**
     * Author level, set only on the idea paths and only when the user record has a level.
     */
    public long userLevel;
    public Date mAnswerUserBabyBirthday; // 回答跟随用户宝宝信息
    public int mAnswerUserBabyType; // 回答跟随用户宝宝信息
    public String gender;
    public String screenName;
    /**
     * Assigned only by the constructors; the update methods compare against it to decide whether
     * avatarItem must be rebuilt.
     */
    public String avatar;
    /**
     * 0 when the constructors get no aid; the update methods keep the previous aid instead.
     */
    public long aid;
    /**
     * Counters and the like flag keep their previous values (0 and false for a new item) when the
     * answer leaves the field null.
     */
    public int commentNum;
    public int zanNum;
    public boolean isLiked = false;
    /**
     * Text blocks joined by blank lines; stays null on a new item whose source or inner answer is
     * null.
     */
    public String content;
    /**
     * The first picture block of the answer, which is also the first picture added to
     * fileItemList; null when the answer has no picture.
     */
    public FileItem answerPhoto;

    /**
     * Converts a quora AnswerData. If the wrapper or its answer is null, only mAnswerData is
     * stored and the other fields keep their defaults.
     */
    public IdeaAnswerItem(int itemType, AnswerData answerData) {
        super(itemType);
        mAnswerData = answerData;
        if (answerData != null) {
            com.dw.btime.dto.quora.Answer answer = answerData.getAnswer();
            if (answer != null) {
            	mAsecret = answer.getSecret();
                mCreateTime = answer.getCreateTime();
                logTrackInfo = answer.getLogTrackInfo();
                // The boxed fields are unboxed only after a null check, which avoids a
                // NullPointerException; aid falls back to 0.
                if (answer.getAid() != null) {
                    aid = answer.getAid();
                } else {
                    aid = 0;
                }
                if (answer.getCommentNum() != null) {
                    commentNum = answer.getCommentNum();
                }
                if (answer.getLikeNum() != null) {
                    zanNum = answer.getLikeNum();
                }
                if (answer.getLiked() != null) {
                    isLiked = answer.getLiked();
                }

                // key is set from aid before any FileItem is built, because every avatar and
                // picture item below is created with it.
                key = createKey(aid);
                mAnswerBabyBirthday = answer.getBabyBirthday();
                if (answer.getBabyType() != null) {
                    mAnswerBabyType = answer.getBabyType();
                }

                // Name and avatar come from the quora manager's user lookup by uid. If no user is
                // found, screenName, avatar and avatarItem are left unset here.
                if (answer.getUid() != null) {
                    uid = answer.getUid();
                    UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                    if (userData != null) {
                        if (!TextUtils.isEmpty(userData.getScreenName())) {
                            screenName = userData.getScreenName();
                        } else {
                            screenName = "";
                        }
                        if (!TextUtils.isEmpty(userData.getAvatar())) {
                            avatar = userData.getAvatar();
                            FileItem fileItem = new FileItem(itemType, 0, key);
                            // An avatar string containing "http" is stored as a URL; any other
                            // value is kept as gsonData.
                            if (userData.getAvatar().contains("http")) {
                                fileItem.url = userData.getAvatar();
                            } else {
                                fileItem.gsonData = userData.getAvatar();
                            }
                            avatarItem = fileItem;
                        }
                    }
                } else {
                    uid = 0;
                }

                // Content blocks are read in order: each picture block adds a FileItem, text
                // blocks are appended to content, and blocks with a null type are skipped.
                if (answer.getAnswerDataList() != null) {
                    List<com.dw.btime.dto.quora.ContentData> contentDatas = answer.getAnswerDataList();
                    if (contentDatas != null && contentDatas.size() > 0) {
                        StringBuilder rContent = new StringBuilder("");
                        boolean start = true;
                        for (int i = 0; i < contentDatas.size(); i++) {
                            com.dw.btime.dto.quora.ContentData data = contentDatas.get(i);
                            if (data.getType() != null) {
                                if (data.getType() == IQuora.ContentDataType.PICTURE) {
                                    // A picture block with empty data still gets an item, with
                                    // neither url nor gsonData set.
                                    FileItem fileItem = new FileItem(itemType, 0, 2, key);
                                    String url = data.getData();
                                    if (!TextUtils.isEmpty(url)) {
                                        if (url.contains("http")) {
                                            fileItem.url = url;
                                        } else {
                                            fileItem.gsonData = url;
                                        }
                                    }
                                    // The list is created on the first picture when it is still
                                    // null.
                                    if (fileItemList == null) {
                                        fileItemList = new ArrayList<>();
                                    }
                                    // local is set only when the block has a local flag, through
                                    // QuoraMgr.isLocal.
                                    if (data.getLocal() != null) {
                                        fileItem.local = QuoraMgr.isLocal(data.getLocal());
                                    }
                                    fileItemList.add(fileItem);

                                    if (answerPhoto == null) {
                                        answerPhoto = fileItem;
                                    }
                                } else if (data.getType() == IQuora.ContentDataType.TEXT) {
                                    if (data.getData() != null) {
                                     	// start keeps the separator off the front: blocks "a",
                                     	// picture, "b" give "a\n\nb". A null text is skipped and
                                     	// leaves start unchanged, but an empty string clears it,
                                     	// so blocks "" then "b" give "\n\nb".
                                     	if (!start) {
                                     		rContent.append("\n\n");
                                 			rContent.append(data.getData());
                                        } else {
                                        	rContent.append(data.getData());
                                     		start = false;
                                        }
                                    }
                                }
                            }
                        }
                        // Answers with only pictures give an empty string rather than null.
                        this.content = rContent.toString();
                    } else {
                        this.content = "";
                    }
                } else {
                    this.content = "";
                }
            }
        }
    }

    /**
     * Converts an idea Answer in the same way, using its own accessors (getCmntNum,
     * getContentDatas), the IIdea enums and the ad track list. If answer is null, only mAnswer is
     * stored.
     */
    public IdeaAnswerItem(int itemType, Answer answer) {
        super(itemType);
        mAnswer = answer;
        if (answer != null) {
            mCreateTime = answer.getCreateTime();
            logTrackInfo = answer.getLogTrackInfo();
            adTrackApiList = answer.getTrackApiList();
            if (answer.getAid() != null) {
                aid = answer.getAid();
            } else {
                aid = 0;
            }
            if (answer.getCmntNum() != null) {
                commentNum = answer.getCmntNum();
            }
            if (answer.getLikeNum() != null) {
                zanNum = answer.getLikeNum();
            }
            if (answer.getLiked() != null) {
                isLiked = answer.getLiked();
            }

            // As in the first constructor, key is set from aid before the avatar and picture items
            // that use it.
            key = createKey(aid);
            mAnswerBabyBirthday = answer.getBabyBirthday();
            if (answer.getBabyType() != null) {
                mAnswerBabyType = answer.getBabyType();
            }

            // The idea manager's user record adds level, the author's own baby birthday and type,
            // and gender, on top of name and avatar; the name comes from getDisplayName.
            if (answer.getUid() != null) {
                uid = answer.getUid();
                User userData = BTEngine.singleton().getIdeaMgr().findUserData(uid);
                if (userData != null) {
                    if (userData.getLevel() != null) {
                        userLevel = userData.getLevel();
                    }
                    mAnswerUserBabyBirthday = userData.getBabyBirth();
                    if (userData.getBabyType() != null) {
                        mAnswerUserBabyType = userData.getBabyType();
                    }
                    gender = userData.getGender();
                    // An empty or null display name is stored as "".
                    if (!TextUtils.isEmpty(userData.getDisplayName())) {
                        screenName = userData.getDisplayName();
                    } else {
                        screenName = "";
                    }
                    if (!TextUtils.isEmpty(userData.getAvatar())) {
                        avatar = userData.getAvatar();
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        if (userData.getAvatar().contains("http")) {
                            fileItem.url = userData.getAvatar();
                        } else {
                            fileItem.gsonData = userData.getAvatar();
                        }
                        avatarItem = fileItem;
                    }
                }
            } else {
                uid = 0;
            }

            if (answer.getContentDatas() != null) {
                List<ContentData> contentDatas = answer.getContentDatas();
                if (contentDatas != null && contentDatas.size() > 0) {
                    StringBuilder rContent = new StringBuilder("");
                    boolean start = true;
                    for (int i = 0; i < contentDatas.size(); i++) {
                        ContentData data = contentDatas.get(i);
                        if (data.getType() != null) {
                            // Picture and text blocks are handled as in the quora constructor, but
                            // use IIdea types and IDeaMgr.isLocal.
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
                                if (fileItemList == null) {
                                    fileItemList = new ArrayList<>();
                                }
                                if (data.getLocal() != null) {
                                    fileItem.local = IDeaMgr.isLocal(data.getLocal());
                                }
                                fileItemList.add(fileItem);

                                if (answerPhoto == null) {
                                    answerPhoto = fileItem;
                                }
                            } else if (data.getType() == IIdea.ContentDataType.TEXT) {
                                if (data.getData() != null) {
                                	if (!start) {
                                		rContent.append("\n\n");
                             			rContent.append(data.getData());
                                    } else {
                                    	rContent.append(data.getData());
                                 		start = false;
                                    }
                                }
                            }
                        }
                    }
                    this.content = rContent.toString();
                } else {
                    this.content = "";
                }
            } else {
                this.content = "";
            }
        }
    }

    /**
     * Rebuilds the item in place from a new AnswerData. fileItemList is always non-null and empty
     * after the first step, and answerPhoto is reset, so pictures are collected again. If
     * answerData or its answer is null, the item keeps its old text and counters but has no
     * pictures.
     */
    public void update(int itemType, AnswerData answerData) {
        mAnswerData = answerData;
        if (fileItemList != null) {
            fileItemList.clear();
        } else {
            fileItemList = new ArrayList<>();
        }
        answerPhoto = null;
        if (answerData != null) {
            com.dw.btime.dto.quora.Answer answer = answerData.getAnswer();
            if (answer != null) {
            	mAsecret = answer.getSecret();
                mCreateTime = answer.getCreateTime();
                logTrackInfo = answer.getLogTrackInfo();
                // Unlike the constructor, a null aid keeps the previous aid, so key stays as it
                // was.
                if (answer.getAid() != null) {
                    aid = answer.getAid();
                }
                if (answer.getCommentNum() != null) {
                    commentNum = answer.getCommentNum();
                }
                if (answer.getLikeNum() != null) {
                    zanNum = answer.getLikeNum();
                }
                if (answer.getLiked() != null) {
                    isLiked = answer.getLiked();
                }
                mAnswerBabyBirthday = answer.getBabyBirthday();
                if (answer.getBabyType() != null) {
                    mAnswerBabyType = answer.getBabyType();
                }

                // key is recomputed after aid so that the avatar and picture items below share it.
                key = createKey(aid);

                if (answer.getUid() != null) {
                    uid = answer.getUid();
                    UserData userData = BTEngine.singleton().getQuoraMgr().findUserData(uid);
                    if (userData != null) {
                        if (!TextUtils.isEmpty(userData.getScreenName())) {
                            screenName = userData.getScreenName();
                        } else {
                            screenName = "";
                        }
                        // avatarItem is rebuilt only when the lookup gives a non-empty avatar that
                        // differs from the avatar field; otherwise the existing avatarItem is
                        // kept.
                        if (!TextUtils.isEmpty(userData.getAvatar()) && !TextUtils.equals(userData.getAvatar(), avatar)) {
                            FileItem fileItem = new FileItem(itemType, 0, key);
                            if (userData.getAvatar().contains("http")) {
                                fileItem.url = userData.getAvatar();
                            } else {
                                fileItem.gsonData = userData.getAvatar();
                            }
                            avatarItem = fileItem;
                        }
                    } else {
                        screenName = "";
                        avatarItem = null;
                    }
                } else {
                    uid = 0;
                }

                // Content is rebuilt as in the constructor, except that pictures go into the list
                // emptied at the top.
                if (answer.getAnswerDataList() != null) {
                    List<com.dw.btime.dto.quora.ContentData> contentDatas = answer.getAnswerDataList();
                    if (contentDatas != null && contentDatas.size() > 0) {
                        StringBuilder rContent = new StringBuilder("");
                        boolean start = true;
                        for (int i = 0; i < contentDatas.size(); i++) {
                            com.dw.btime.dto.quora.ContentData data = contentDatas.get(i);
                            if (data.getType() != null) {
                                if (data.getType() == IQuora.ContentDataType.PICTURE) {
                                    FileItem fileItem = new FileItem(itemType, 0, 2, key);
                                    String url = data.getData();
                                    if (!TextUtils.isEmpty(url)) {
                                        if (url.contains("http")) {
                                            fileItem.url = url;
                                        } else {
                                            fileItem.gsonData = url;
                                        }
                                    }
                                    if (data.getLocal() != null) {
                                        fileItem.local = QuoraMgr.isLocal(data.getLocal());
                                    }
                                    // No null check is needed here, since the list was created or
                                    // cleared at the top.
                                    fileItemList.add(fileItem);

                                    if (answerPhoto == null) {
                                        answerPhoto = fileItem;
                                    }
                                } else if (data.getType() == IQuora.ContentDataType.TEXT) {
                                    if (data.getData() != null) {
                                    	if (!start) {
                                    		rContent.append("\n\n");
                                 			rContent.append(data.getData());
                                        } else {
                                        	rContent.append(data.getData());
                                     		start = false;
                                        }
                                    }
                                }
                            }
                        }
                        this.content = rContent.toString();
                    } else {
                        this.content = "";
                    }
                } else {
                    this.content = "";
                }
            }
        }
    }

    /**
     * The idea counterpart of the update above, with the same clearing and null handling; it also
     * refreshes adTrackApiList.
     */
    public void update(int itemType, Answer answer) {
        mAnswer = answer;
        if (fileItemList != null) {
            fileItemList.clear();
        } else {
            fileItemList = new ArrayList<>();
        }
        answerPhoto = null;
        if (answer != null) {
            mCreateTime = answer.getCreateTime();
            logTrackInfo = answer.getLogTrackInfo();
            adTrackApiList = answer.getTrackApiList();

            if (answer.getAid() != null) {
                aid = answer.getAid();
            }
            if (answer.getCmntNum() != null) {
                commentNum = answer.getCmntNum();
            }
            if (answer.getLikeNum() != null) {
                zanNum = answer.getLikeNum();
            }
            if (answer.getLiked() != null) {
                isLiked = answer.getLiked();
            }
            mAnswerBabyBirthday = answer.getBabyBirthday();
            if (answer.getBabyType() != null) {
                mAnswerBabyType = answer.getBabyType();
            }
            key = createKey(aid);
            if (answer.getUid() != null) {
                uid = answer.getUid();
                // When the lookup finds a record, level, the author's baby data and gender are
                // refreshed; otherwise they keep their old values while name and avatar item are
                // cleared.
                User userData = BTEngine.singleton().getIdeaMgr().findUserData(uid);
                if (userData != null) {
                    if (userData.getLevel() != null) {
                        userLevel = userData.getLevel();
                    }
                    mAnswerUserBabyBirthday = userData.getBabyBirth();
                    if (userData.getBabyType() != null) {
                        mAnswerUserBabyType = userData.getBabyType();
                    }
                    gender = userData.getGender();
                    if (!TextUtils.isEmpty(userData.getDisplayName())) {
                        screenName = userData.getDisplayName();
                    } else {
                        screenName = "";
                    }
                    // avatarItem follows the same rebuild-only-on-change rule as in the quora
                    // update.
                    if (!TextUtils.isEmpty(userData.getAvatar()) && !TextUtils.equals(userData.getAvatar(), avatar)) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        if (userData.getAvatar().contains("http")) {
                            fileItem.url = userData.getAvatar();
                        } else {
                            fileItem.gsonData = userData.getAvatar();
                        }
                        avatarItem = fileItem;
                    }
                } else {
                    screenName = "";
                    avatarItem = null;
                }
            } else {
                uid = 0;
            }

            if (answer.getContentDatas() != null) {
                List<ContentData> contentDatas = answer.getContentDatas();
                if (contentDatas != null && contentDatas.size() > 0) {
                    StringBuilder rContent = new StringBuilder("");
                    boolean start = true;
                    for (int i = 0; i < contentDatas.size(); i++) {
                        ContentData data = contentDatas.get(i);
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
                                if (data.getLocal() != null) {
                                    fileItem.local = IDeaMgr.isLocal(data.getLocal());
                                }
                                fileItemList.add(fileItem);

                                if (answerPhoto == null) {
                                    answerPhoto = fileItem;
                                }
                            } else if (data.getType() == IIdea.ContentDataType.TEXT) {
                                if (data.getData() != null) {
                                	if (!start) {
                                		rContent.append("\n\n");
                             			rContent.append(data.getData());
                                    } else {
                                    	rContent.append(data.getData());
                                 		start = false;
                                    }
                                }
                            }
                        }
                    }
                    this.content = rContent.toString();
                } else {
                    this.content = "";
                }
            } else {
                this.content = "";
            }
        }
    }

    /**
     * Applies a like (1) or unlike (0) locally; any other value does nothing. Repeating the
     * current state is ignored, so the count never moves twice for the same state. For example,
     * liked with zanNum 5 and status 0 gives 4 and not liked; not liked with zanNum 0 or less and
     * status 1 gives 1.
     */
    public void updateAnswerLikeStatus(int newLikeStatus) {
        if (newLikeStatus == 0) {
            if (!isLiked) {
                return;
            }
            // Unliking never takes the count below 0.
            zanNum = (zanNum <= 0) ? 0 : zanNum - 1;
            isLiked = false;
        } else if (newLikeStatus == 1) {
            if (isLiked) {
                return;
            }
            zanNum = (zanNum <= 0) ? 1 : zanNum + 1;
            isLiked = true;
        }
    }
}
