/*
 * Client-side state for the question, answer, comment and reply endpoints. Each request method
 * builds query parameters, sends them through the inherited mRPCClient and returns its request id.
 * Its listener's onResponse writes returned users, questions and paging data into in-memory maps
 * and into the DAO tables, and afterResponse adds ids to the Bundle that receivers read. Read
 * methods such as getHotIdeas, getQuestionData and findUserData check memory first, then query the
 * DAO and keep what they load. Answers written on the device follow a separate path: they are
 * stored in QuoraUploadAnswerDao, mirrored in the uploadAnswers list and sent by the
 * QuoraAnswerUploader. init must run before the preference, image and upload methods, because it
 * sets context, preferences and the uploader.
 */
package com.dw.babytime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.dw.babytime.engine.dao.IdeaUploadAnswerDao;
import com.dw.babytime.engine.dao.QuoraQuestionDao;
import com.dw.babytime.engine.dao.QuoraQuestionDetailDao;
import com.dw.babytime.engine.dao.QuoraUploadAnswerDao;
import com.dw.babytime.engine.dao.QuoraUserDao;
import com.dw.babytime.goodidea.answer.AnswerRequestItem;
import com.dw.babytime.goodidea.question.QuoraAnswerUploader;
import com.dw.babytime.upload.FileUploadRunnable;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.Page;
import com.dw.btime.dto.commons.UserData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.quora.Answer;
import com.dw.btime.dto.quora.AnswerData;
import com.dw.btime.dto.quora.AnswerRes;
import com.dw.btime.dto.quora.Comment;
import com.dw.btime.dto.quora.CommentData;
import com.dw.btime.dto.quora.CommentDataRes;
import com.dw.btime.dto.quora.CommentRes;
import com.dw.btime.dto.quora.ContentData;
import com.dw.btime.dto.quora.IQuora;
import com.dw.btime.dto.quora.Question;
import com.dw.btime.dto.quora.QuestionData;
import com.dw.btime.dto.quora.QuestionDataRes;
import com.dw.btime.dto.quora.QuestionListRes;
import com.dw.btime.dto.quora.QuestionRes;
import com.dw.btime.dto.quora.QuoraData;
import com.dw.btime.dto.quora.QuoraDataRes;
import com.dw.btime.dto.quora.Reply;
import com.dw.btime.dto.quora.ReplyDataRes;
import com.dw.btime.engine.BTInitExecutor;
import com.dw.btime.engine.BaseMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuoraMgr extends BaseMgr {
    /**
     * Callback for uploadImg. rc carries the server's rc when a response arrives; on local paths
     * it carries fixed codes: 100 with id 0 when no temp file can be created, 106 when the image
     * copy fails, and 107 when the upload returns no response. filePath is the source path the
     * caller gave, not the temp file.
     */
    public interface FileUploadListener{
        void onFileUpload(int rc, int id, String filePath, FileData fileData);
    }
    /**
     * Bundle and preference keys: afterResponse puts KEY_QID, KEY_AID and KEY_LIKE_STATUS into
     * result Bundles, and the two local-message methods use KEY_CID and KEY_LIKE_STATUS as well.
     */
    public static final String KEY_UID = "key_uid";
    public static final String KEY_QID = "key_qid";
    public static final String KEY_AID = "key_aid";
    public static final String KET_SEE_OTHER_ANSWER = "key_see_other_answer";
    public static final String KEY_IS_ACTIVE_MOM = "key_is_active_mom";
    public static final String KEY_ANSWER_UID = "key_answer_uid";
    public static final String KEY_LIKE_STATUS = "key_like_status";
    /**
     * Message names posted on the engine's message looper by sendLikeStatusUpdate,
     * sendCommentLikeStatusUpdate and deleteAnswer(AnswerData).
     */
    public static final String LOCAL_LIKE_UPDATE = "local_like_update";
    public static final String KEY_WAIT_FOR_YOUR_ANSWER_INDEX = "key_wait_for_your_answer_index";
    public static final String KEY_HOT_WAITING_QUESTION = "key_hot_waiting_question";

    public static final String KEY_QUID = "key_quid";
    public static final String KEY_CID = "key_cid";
    public static final String KEY_CSECRET = "key_csecret";
    public static final String LOCAL_COMMENT_LIKE_UPDATE = "local_comment_like_update";
    public static final String LOCAL_ANSWER_DELETE = "local_answer_delete";

    public static final int INVALID_COMMENT_NUM = -1;

    /**
     * Page sizes sent as the count parameter: 20 for the detail, comment and personal lists, and
     * 24 for the home list in requestHotIdeas.
     */
    public static final int MAX_REQUEST_COUNT = 20;
    public static final int MAX_HOME_REQUEST_COUNT = 24;
    /**
     * 5 * 60 * 1000 = 300000 milliseconds, the same unit that lastRequestTabInfoTime holds from
     * SystemClock.elapsedRealtime.
     */
    public static final long FIVE_MINUTES = 5 * 60 * 1000;
    /**
     * 记录上一次向服务器成功请求首页列表的时间
     */
    private long lastRequestTabInfoTime = 0;
    /**
     * Cleared by requestHotIdeas after a successful first-page load. Within this class only
     * setCanRequestTabInfo sets it back to true, so callers decide when the home list may be
     * fetched again.
     */
    private boolean canRequestTabInfo = true;

    /**
     * Items from the most recent successful home response, for a one-time pickup through
     * getHotIdeasRequestCache, which nulls the field after returning it.
     */
    private List<QuestionData> hotIdeasRequestCache;
    private List<QuestionData> newestIdeasRequestCache;

    /**
     * Users keyed by uid, filled from QuoraUserDao by initUserCache and from request responses.
     * findUserData reads here before it queries the table.
     */
    private LongSparseArray<UserData> userDataCache = new LongSparseArray<UserData>();

    private Context context;

    /**
     * Question lists per puid. Hot lists correspond to scope 0 rows and newest lists to scope 1
     * rows in QuoraQuestionDao, and a list is loaded from the table the first time it is read.
     */
    private SparseArrayCompat<List<QuestionData>> hotIdeasCache;
    private SparseArrayCompat<List<QuestionData>> newestIdeasCache;
    /**
     * Lists of AnswerRequestItem per key. The add methods skip an item whose aid and qid match an
     * entry already in the stored list. The map is created lazily by the add and get methods.
     */
    private LongSparseArray<List<AnswerRequestItem>> answerRequestItems;
    private SharedPreferences preferences;
    private QuoraAnswerUploader answerUploader;
    /**
     * In-memory list of answers stored on the device, newest first. It stays null until
     * addIdeaAnswerToUploadTask or getFailedAnswer loads it from QuoraUploadAnswerDao.
     */
    private List<AnswerData> uploadAnswers;
    private LongSparseArray<QuestionData> questionDataCache = new LongSparseArray<>();
    /**
     * Answer-list paging cursor taken from the last question-detail response. 0 means absent:
     * requestQuestionDetail(long) sends only the positive values, and isAnswerListHasMore is true
     * while any of them is positive.
     */
    private long answerListStartId = 0;
    private long answerListStartIndex = 0;
    private long answerListId = 0;

    /**
     * Ids of answers deleted on the server during this session, grouped by qid. deleteAnswer(long,
     * long, String) fills it, isAnswerDeleted reads it and clearAll empties it.
     */
    private LongSparseArray<List<Long>> deletedAnswerIds = new LongSparseArray<>();

    /**
     * Package-private, so only code in com.dw.babytime.engine can create it. The name passed to
     * BaseMgr identifies this manager.
     */
    QuoraMgr() {
        super("QuoraMgr");
    }

    @Override
    public void init(Context context) {
        // BaseMgr is initialised first, then the context is stored for the network checks and
        // image copies used later.
        super.init(context);
        this.context = context;
        // All preference reads and writes in this class go to the private Quora_sp file opened
        // here.
        preferences = context.getSharedPreferences("Quora_sp", Context.MODE_PRIVATE);
        answerUploader = new QuoraAnswerUploader(context);
        // The user table is read on BTInitExecutor rather than on the caller's thread. Until that
        // runs, userDataCache holds only what other calls have already put into it.
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                initUserCache();
            }
        });
    }

    @Override
    public void uninit() {
        // Pending requests are cancelled after BaseMgr's own teardown, and only if the client
        // exists.
        super.uninit();
        if (mRPCClient != null) mRPCClient.cancelAll();
    }

    /**
     * Clears memory only: users and both per-puid question lists. Tables, questionDataCache and
     * preferences stay, so later reads reload from the DAO.
     */
    public void deleteMemoryCache() {
        if(userDataCache!=null) {
            userDataCache.clear();
        }
        if(hotIdeasCache!=null) {
            hotIdeasCache.clear();
        }
        if(newestIdeasCache!=null) {
            newestIdeasCache.clear();
        }
    }

    /**
     * Goes further than deleteMemoryCache. It also clears question details and deleted-answer ids
     * in memory, every key in Quora_sp, and all rows of IdeaUploadAnswerDao. preferences is
     * dereferenced without a check, so init must have run.
     */
    public void clearAll() {
        deleteMemoryCache();
        if (questionDataCache != null) {
            questionDataCache.clear();
        }
        if (deletedAnswerIds != null) {
            deletedAnswerIds.clear();
        }
        preferences.edit().clear().apply();
        IdeaUploadAnswerDao.Instance().deleteAll();
    }

    /**
     * Stores the entry under its question's qid and replaces any entry already there. Input
     * without a question or a qid is ignored.
     */
    public void saveQuestionToCache(QuestionData questionData) {
        if (questionData == null || questionData.getQuestion() == null || questionData.getQuestion().getQid() == null)
            return;
        if (questionDataCache != null)
            questionDataCache.put(questionData.getQuestion().getQid(), questionData);
    }

    /**
     * Checks memory first. An entry whose question is null counts as a miss, so the detail table
     * is queried and a found row is cached under qid. Returns null when neither memory nor the
     * table has the question.
     */
    public QuestionData getQuestionData(long qid) {
        QuestionData questionData = null;
        if (questionDataCache != null) questionData = questionDataCache.get(qid);
        if (questionData == null || questionData.getQuestion() == null) {
            questionData = QuoraQuestionDetailDao.Instance().queryQuestion(qid);
            if (questionData != null && questionDataCache != null) {
                questionDataCache.put(qid, questionData);
            }
        }
        return questionData;
    }

    /**
     * Empties the user map and refills it from every row that QuoraUserDao.queryUsers returns.
     * updateUserDataCacheList skips null rows, and a null or empty result leaves the map empty.
     */
    public void initUserCache() {
        if (userDataCache == null) {
            userDataCache = new LongSparseArray<UserData>();
        }
        userDataCache.clear();
        List<UserData> databaseUsers = QuoraUserDao.Instance().queryUsers();
        updateUserDataCacheList(databaseUsers);
    }

    /**
     * Checks memory, then the table. A user found only in the table is put into memory through
     * updateUserDataCache. If userDataCache is null, the method returns null without a query.
     */
    public UserData findUserData(long uid) {
        UserData user = null;
        if (userDataCache != null) {
            // An exception from the map lookup leaves user null, so the table lookup still runs.
            try{
                user = userDataCache.get(uid);
            }catch (Exception e){
            }

            if (user != null) {
                return user;
            }
            user = QuoraUserDao.Instance().queryUser(uid);
            updateUserDataCache(user);
        }
        return user;
    }

    /**
     * One-time handoff: returns the items from the last home response and nulls the field, so each
     * response is picked up by at most one caller. Returns null when nothing new has arrived.
     */
    public List<QuestionData> getHotIdeasRequestCache() {
        List<QuestionData> cache = hotIdeasRequestCache;
        hotIdeasRequestCache = null;
        return cache;
    }

    /**
     * Returns the cached list for puid. Otherwise it loads the scope 0 rows from QuoraQuestionDao
     * and stores that result. A null result is stored as well, and because get then returns null,
     * the next call queries again.
     */
    public List<QuestionData> getHotIdeas(int puid) {
        if (hotIdeasCache != null && hotIdeasCache.get(puid) != null) {
            return hotIdeasCache.get(puid);
        } else {
            List<QuestionData> newList = QuoraQuestionDao.Instance().queryQuestionsWithPuidAndScope(puid, 0);
            if(hotIdeasCache==null) hotIdeasCache = new SparseArrayCompat<List<QuestionData>>();
            hotIdeasCache.put(puid, newList);
            return newList;
        }
    }

    /**
     * Update or insert: tries an update and inserts when the update reports 0 or fewer rows. Users
     * without a uid are skipped, DAO exceptions are printed and swallowed, and userDataCache is
     * not touched.
     */
    public void updateUser(UserData userData) {
        try {
            if (userData != null && userData.getUid() != null) {
                int result = QuoraUserDao.Instance().updateUser(userData);
                if (result <= 0) {
                    QuoraUserDao.Instance().insertUser(userData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Memory only. Users with a null uid are dropped, and an entry already held for the same uid
     * is replaced.
     */
    public void updateUserDataCache(UserData userData) {
        if (null == userData) {
            return;
        }
        if (userDataCache == null) {
            userDataCache = new LongSparseArray<UserData>();
        }
        if (userData.getUid() != null) {
            userDataCache.put(userData.getUid(), userData);
        }
    }

    /**
     * Adds each non-null entry to memory in list order, so when a uid appears twice the later
     * entry wins.
     */
    public void updateUserDataCacheList(List<UserData> userDataList) {
        if (userDataList == null || userDataList.isEmpty()) return;
        for (int i = 0; i < userDataList.size(); i++) {
            UserData data = userDataList.get(i);
            if (data != null) {
                updateUserDataCache(data);
            }
        }
    }

    /**
     * The same one-time handoff as getHotIdeasRequestCache, but for newestIdeasRequestCache.
     */
    public List<QuestionData> getNewestIdeasRequestCache() {
        List<QuestionData> cache = newestIdeasRequestCache;
        newestIdeasRequestCache = null;
        return cache;
    }

    /**
     * The same as getHotIdeas, but for newestIdeasCache and the scope 1 rows.
     */
    public List<QuestionData> getNewestIdeas(int puid) {
        if (newestIdeasCache != null && newestIdeasCache.get(puid) != null) {
            return newestIdeasCache.get(puid);
        } else {
            List<QuestionData> newList = QuoraQuestionDao.Instance().queryQuestionsWithPuidAndScope(puid, 1);
            if(newestIdeasCache==null) newestIdeasCache = new SparseArrayCompat<List<QuestionData>>();
            newestIdeasCache.put(puid, newList);
            return newList;
        }
    }

    /**
     * Elapsed-realtime milliseconds of the last successful first-page home request, or 0 before
     * one. Compare it with SystemClock.elapsedRealtime, not with wall-clock time.
     */
    public long getLastRequestTabInfoTime() {
        return lastRequestTabInfoTime;
    }

    public void setLastRequestTabInfoTime(long lastRequestTabInfoTime) {
        this.lastRequestTabInfoTime = lastRequestTabInfoTime;
    }

    public boolean canRequestTabInfo() {
        return canRequestTabInfo;
    }

    public void setCanRequestTabInfo(boolean canRequestTabInfo) {
        this.canRequestTabInfo = canRequestTabInfo;
    }

    /**
     * Fetches one page of the home list: count 24, plus a start parameter when startId is not
     * empty. On success the page becomes hotIdeasRequestCache and is added to the puid's list in
     * memory. With refresh, the old memory list and the stored scope 0 rows are removed first, and
     * the page is written to the table. Returned users are cached and written to the table.
     */
    public int requestHotIdeas(final int puid, final String startId, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(startId))
            params.put("start", startId);
        params.put("count", MAX_HOME_REQUEST_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object obj) {
                if (ErrorCode.isOK(code)) {
                    QuoraDataRes quoraRes = (QuoraDataRes) obj;
                    if (quoraRes != null) {
                        // Refresh removes the memory list and the stored rows before the new items
                        // are handled, so the page replaces them instead of being appended.
                        if(refresh) {
                            if(hotIdeasCache != null) hotIdeasCache.remove(puid);
                            QuoraQuestionDao.Instance().delete(puid, 0);
                        }
                        if (hotIdeasCache == null) hotIdeasCache = new SparseArrayCompat<List<QuestionData>>();
                        QuoraData quoraData = quoraRes.getQuoraData();
                        if (quoraData != null) {
                            List<QuestionData> dataList = quoraData.getDataList();
                            if (dataList != null && !dataList.isEmpty()) {
                                // The handoff list is reused and cleared, so it holds only this
                                // response's non-null items.
                                if (hotIdeasRequestCache == null) {
                                    hotIdeasRequestCache = new ArrayList<QuestionData>();
                                } else {
                                    hotIdeasRequestCache.clear();
                                }
                                for (QuestionData data : dataList) {
                                    if (data != null) {
                                        hotIdeasRequestCache.add(data);
                                    }
                                }
                                try {
                                    // Only a refresh writes the page to the table as scope 0 rows
                                    // for this puid; pages loaded with a startId exist only in
                                    // memory. Exceptions from the insert are swallowed.
                                    List<QuestionData> data = new ArrayList<QuestionData>(hotIdeasRequestCache);
                                    if(refresh && !data.isEmpty()){
                                        QuoraQuestionDao.Instance().insertQuestionList(data,puid,0);
                                    }
                                }catch (Exception e){
                                }
                            }else{
                                // An empty or missing page still leaves an empty handoff list, so
                                // getHotIdeasRequestCache returns an empty list rather than null.
                                // With refresh, the puid's memory list and stored rows are
                                // removed.
                                if (hotIdeasRequestCache == null) {
                                    hotIdeasRequestCache = new ArrayList<QuestionData>();
                                } else {
                                    hotIdeasRequestCache.clear();
                                }
                                if (refresh) {
                                    hotIdeasCache.delete(puid);
                                    QuoraQuestionDao.Instance().delete(puid,0);
                                }
                            }
                            // Appends to the puid's memory list, or creates it from this page when
                            // none exists. For example, a refresh that returns 24 items leaves 24
                            // entries, and a following page with a startId and 24 items brings the
                            // list to 48.
                            if (hotIdeasRequestCache != null) {
                                List<QuestionData> cache = hotIdeasCache.get(puid);
                                if (cache != null) {
                                    cache.addAll(hotIdeasRequestCache);
                                } else {
                                    cache = new ArrayList<QuestionData>(hotIdeasRequestCache);
                                    hotIdeasCache.put(puid, cache);
                                }
                            }

                            // Each user with a uid replaces its memory entry and is updated in the
                            // table, or inserted when the update reports no rows.
                            List<UserData> userDataList = quoraData.getUserDataList();
                            if (userDataList != null && !userDataList.isEmpty()) {
                                for (UserData item : userDataList) {
                                    if (item != null && item.getUid() != null) {
                                        userDataCache.put(item.getUid(), item);
                                        int count = QuoraUserDao.Instance().updateUser(item);
                                        if (count <= 0) {
                                            QuoraUserDao.Instance().insertUser(item);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int code, Object obj, Bundle data) {
                // Only a first-page request (empty startId) with code 0 records the time and
                // clears canRequestTabInfo. Load-more pages leave both values as they were.
                if (code == 0 && TextUtils.isEmpty(startId)) {
                    lastRequestTabInfoTime = SystemClock.elapsedRealtime();
                    canRequestTabInfo = false;
                }
            }
        };

        // Returns the request id, which matches the id the listener methods receive.
        return mRPCClient.runGetHttps("/quora/home/list", params, QuoraDataRes.class, listener, null);
    }

    /**
     * Written with apply, so the write to disk happens in the background. Nothing is stored before
     * init has set preferences.
     */
    public void setWaitForYourAnswerIndex(int waitForYourAnswerIndex) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(KEY_WAIT_FOR_YOUR_ANSWER_INDEX, waitForYourAnswerIndex);
            editor.apply();
        }
    }

    /**
     * Returns 0 when the key is unset or before init.
     */
    public int getWaitForYourAnswerIndex() {
        if (preferences != null) {
            return preferences.getInt(KEY_WAIT_FOR_YOUR_ANSWER_INDEX, 0);
        }
        return 0;
    }

    /**
     * Appends each item that does not match an entry already stored for uid on aid and qid. A null
     * item passes that check and is added. The list is put into the map even when items is null,
     * which leaves an empty list under uid.
     */
    public void addAnswerRequestItem(long uid, List<AnswerRequestItem> items) {
        if (answerRequestItems == null) {
            answerRequestItems = new LongSparseArray<List<AnswerRequestItem>>();
        }
        List<AnswerRequestItem> requestItems = answerRequestItems.get(uid);
        if (requestItems == null) {
            requestItems = new ArrayList<AnswerRequestItem>();
        }
        if (items != null) {
            for (AnswerRequestItem i : items) {
                if (!containsAnswerRequestItem(uid, i)) requestItems.add(i);
            }
        }
        answerRequestItems.put(uid, requestItems);
    }

    /**
     * add item by index;
     */
    public void addAnswerRequestItem(long uid, int index, AnswerRequestItem item) {
        if (answerRequestItems == null) {
            answerRequestItems = new LongSparseArray<List<AnswerRequestItem>>();
        }
        if (item == null) {
            return;
        }
        List<AnswerRequestItem> requestItems = answerRequestItems.get(uid);
        if (requestItems == null) {
            requestItems = new ArrayList<AnswerRequestItem>();
        }
        if (!containsAnswerRequestItem(uid, item)) {
            try {
                requestItems.add(index, item);
                answerRequestItems.put(uid, requestItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear scan of uid's stored list, comparing the aid and qid fields. A null candidate or a
     * missing list gives false.
     */
    private boolean containsAnswerRequestItem(long uid, AnswerRequestItem newItem) {
        if (newItem == null) {
            return false;
        }
        if (answerRequestItems == null) return false;
        AnswerRequestItem item;
        List<AnswerRequestItem> items = answerRequestItems.get(uid);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                if (item != null && item.aid == newItem.aid && item.qid == newItem.qid) return true;
            }
        }
        return false;
    }

    /**
     * True while the last detail response left any positive cursor value.
     * clearAnswerListLoadMoreInfo makes it false.
     */
    public boolean isAnswerListHasMore() {
        return answerListStartId > 0 || answerListStartIndex > 0 || answerListId > 0;
    }

    /**
     * Returns the stored list itself, or null when the key has none, so changes a caller makes to
     * it change the stored list. The key is the same one the add methods and
     * clearAnswerRequestItems call uid.
     */
    public List<AnswerRequestItem> getAnswerRequestItems(long questionID) {
        if (answerRequestItems == null) {
            answerRequestItems = new LongSparseArray<List<AnswerRequestItem>>();
        }
        return answerRequestItems.get(questionID);
    }

    public void clearAnswerRequestItems(long uid) {
        if (answerRequestItems != null) {
            answerRequestItems.delete(uid);
        }
    }

    /**
     * Resets the cursor, so the next requestQuestionDetail(long) sends no paging parameters and
     * isAnswerListHasMore returns false.
     */
    public void clearAnswerListLoadMoreInfo() {
        answerListId = 0;
        answerListStartId = 0;
        answerListStartIndex = 0;
    }

    /**
     * Fetches a question with up to 20 answers, starting after startId when it is positive. On
     * success, users are cached and written to the table, the question is updated or inserted in
     * the detail table and cached by qid, and the paging cursor is replaced from the response's
     * Page.
     */
    public int requestQuestionDetail(final long qid, String qsecret, final long startId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (qid > 0) {
            params.put("qid", qid);
        }
        if (!TextUtils.isEmpty(qsecret)) {
            params.put("qsecret", qsecret);
        }
        if (startId > 0) {
            params.put("startId", startId);
        }

        params.put("count", MAX_REQUEST_COUNT);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object obj) {
                if (ErrorCode.isOK(code)) {
                    QuestionDataRes quoraRes = (QuestionDataRes) obj;
                    if (quoraRes != null) {
                        if (quoraRes.getQuestionData() != null) {
                            QuestionData quoraData = quoraRes.getQuestionData();
                            List<UserData> userDataList = quoraData.getUserDataList();
                            if (userDataList != null) {
                                for (UserData userData : userDataList) {
                                    if (userData.getUid() != null) {
                                        userDataCache.put(userData.getUid(), userData);
                                        long queryUid = userData.getUid();
                                        // Whether to update or insert is decided by first querying
                                        // the table for the uid.
                                        if(QuoraUserDao.Instance().queryUser(queryUid) != null) {
                                            QuoraUserDao.Instance().updateUser(userData);
                                        }else{
                                            QuoraUserDao.Instance().insertUser(userData);
                                        }
                                    }
                                }
                            }
                            if(quoraData.getQuestion() != null) {
                                Question question = quoraData.getQuestion();
                                if (question.getQid() != null) {
                                    if (QuoraQuestionDetailDao.Instance().queryQuestion(question.getQid()) != null) {
                                        QuoraQuestionDetailDao.Instance().updateQuestion(quoraData);
                                    } else {
                                        QuoraQuestionDetailDao.Instance().insertQuestion(quoraData);
                                    }
                                    questionDataCache.put(question.getQid(), quoraData);
                                }
                            }

                            // Overwrites the shared cursor. Whichever detail request completes
                            // last decides what requestQuestionDetail(long) sends next, and a null
                            // Page field becomes 0.
                            if (quoraRes.getPage() != null) {
                                Page page = quoraRes.getPage();
                                answerListId = page.getListId() == null ? 0 : page.getListId();
                                answerListStartId = page.getStartId() == null ? 0 : page.getStartId();
                                answerListStartIndex = page.getStartIndex() == null ? 0 : page.getStartIndex();
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {
            }
        };
        return mRPCClient.runGetHttps("/quora/question/detail/get", params, QuestionDataRes.class, listener, null);
    }

    /**
     * Load-more variant that sends the stored cursor instead of a caller value, each part only
     * when positive. For example, after a page with listId 7, startId 0 and startIndex 40, the
     * next call sends listId=7 and startIndex=40. Users are written to the table here but not put
     * into userDataCache.
     */
    public int requestQuestionDetail(final long qid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (qid > 0) {
            params.put("qid", qid);
        }
        if (answerListStartId > 0) {
            params.put("startId", answerListStartId);
        }
        if (answerListStartIndex > 0) {
            params.put("startIndex", answerListStartIndex);
        }
        if (answerListId > 0) {
            params.put("listId", answerListId);
        }
        params.put("count", MAX_REQUEST_COUNT);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object obj) {
                if (ErrorCode.isOK(code)) {
                    QuestionDataRes quoraRes = (QuestionDataRes) obj;
                    if (quoraRes != null) {
                        if (quoraRes.getQuestionData() != null) {
                            QuestionData quoraData = quoraRes.getQuestionData();
                            List<UserData> userDataList = quoraData.getUserDataList();
                            if (userDataList != null) {
                                for (UserData userData : userDataList) {
                                    if (userData.getUid() != null) {
                                        long queryUid = userData.getUid();
                                        if(QuoraUserDao.Instance().queryUser(queryUid) != null) {
                                            QuoraUserDao.Instance().updateUser(userData);
                                        }else{
                                            QuoraUserDao.Instance().insertUser(userData);
                                        }
                                    }
                                }
                            }
                            if(quoraData.getQuestion() != null) {
                                Question question = quoraData.getQuestion();
                                if (question.getQid() != null) {
                                    if (QuoraQuestionDetailDao.Instance().queryQuestion(question.getQid()) != null) {
                                        QuoraQuestionDetailDao.Instance().updateQuestion(quoraData);
                                    } else {
                                        QuoraQuestionDetailDao.Instance().insertQuestion(quoraData);
                                    }
                                    questionDataCache.put(question.getQid(), quoraData);
                                }
                            }

                            if (quoraRes.getPage() != null) {
                                Page page = quoraRes.getPage();
                                answerListId = page.getListId() == null ? 0 : page.getListId();
                                answerListStartId = page.getStartId() == null ? 0 : page.getStartId();
                                answerListStartIndex = page.getStartIndex() == null ? 0 : page.getStartIndex();
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {
            }
        };
        return mRPCClient.runGetHttps("/quora/question/detail/get", params, QuestionDataRes.class, listener, null);
    }

    /**
     * Calls the same detail endpoint, adding aid when it is positive. It stores the question as
     * requestQuestionDetail does but leaves the paging cursor unchanged. Users of the question and
     * of each comment on the first answer are gathered, then each is cached and written to the
     * table.
     */
    public int requestAnswerDetail(final long qid, String qsecret, final long aid, final long startId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (qid > 0) {
            params.put("qid", qid);
        }
        if (!TextUtils.isEmpty(qsecret)) {
            params.put("qsecret", qsecret);
        }
        if (aid > 0) params.put("aid", aid);
        if (startId > 0) {
            params.put("startId", startId);
        }
        params.put("count", MAX_REQUEST_COUNT);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object obj) {
                if (ErrorCode.isOK(code)) {
                    QuestionDataRes quoraRes = (QuestionDataRes) obj;
                    if (quoraRes != null) {
                        if (quoraRes.getQuestionData() != null) {
                            QuestionData quoraData = quoraRes.getQuestionData();
                            List<UserData> userDataList = quoraData.getUserDataList();
                            // When the response has a user list, the addAll below adds the comment
                            // users to that same list inside the response object.
                            if (userDataList == null) userDataList = new ArrayList<UserData>();
                            Question question = quoraData.getQuestion();
                            if (question != null) {
                                if (question.getQid() != null) {
                                    if (QuoraQuestionDetailDao.Instance().queryQuestion(question.getQid()) != null) {
                                        QuoraQuestionDetailDao.Instance().updateQuestion(quoraData);
                                    } else {
                                        QuoraQuestionDetailDao.Instance().insertQuestion(quoraData);
                                    }
                                    questionDataCache.put(question.getQid(), quoraData);
                                }

                                if (quoraData.getAnswerList() != null) {
                                    List<AnswerData> answerDataList = quoraData.getAnswerList();
                                    if (answerDataList != null && !answerDataList.isEmpty()) {
                                        // Only the first answer in the list is scanned for comment
                                        // users.
                                        AnswerData answerData = answerDataList.get(0);
                                        if (answerData != null) {
                                            if (answerData.getCommentList() != null && !answerData.getCommentList().isEmpty()) {
                                                List<CommentData> commentList = answerData.getCommentList();
                                                CommentData commentData;
                                                for (int i = 0; i < commentList.size(); i++) {
                                                    commentData = commentList.get(i);
                                                    if (commentData != null && commentData.getUserDataList() != null) {
                                                        userDataList.addAll(commentData.getUserDataList());
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                            UserData userData;
                            for (int i = 0; i < userDataList.size(); i++) {
                                userData = userDataList.get(i);
                                if (userData.getUid() != null) {
                                    try {
                                        userDataCache.put(userData.getUid(), userData);
                                    } catch (Exception e) {
                                    }
                                    long queryUid = userData.getUid();
                                    if(QuoraUserDao.Instance().queryUser(queryUid) != null) {
                                        QuoraUserDao.Instance().updateUser(userData);
                                    }else{
                                        QuoraUserDao.Instance().insertUser(userData);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {
                // qid and aid are put into the Bundle whatever the result code, so receivers can
                // match the result to the answer.
                bundle.putLong(KEY_QID, qid);
                bundle.putLong(KEY_AID, aid);
            }
        };
        return mRPCClient.runGetHttps("/quora/question/detail/get", params, QuestionDataRes.class, listener, null);
    }

    /**
     * Posts the question as the request body with no query parameters. The listener does nothing,
     * so no cache or table here changes on success.
     */
    public int requestAddQuestion(final Question question) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object obj) {
            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {
            }
        };
        return mRPCClient.runPostHttps("/quora/question/add", null, question, QuestionRes.class, listener);
    }

    /**
     * Sends the answer's qid and the question's secret, read from QuoraQuestionDao, as qid and
     * qsecret, with the answer as the body. An answer without a qid sends qid 0 and an empty
     * qsecret. A null answerData or answer sends no parameters and a null body. The caller's
     * listener handles the response.
     */
    public int requestAddAnswer(final AnswerData answerData, CloudCommand.OnResponseListener onResponseLis) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        Answer answer = null;
        if (answerData != null && answerData.getAnswer() != null) {
            answer = answerData.getAnswer();
            // add qid and secret
            long qid = 0;
            String secret = "";
            if (answer.getQid() != null) {
                qid = answer.getQid();
                QuestionData questionData = QuoraQuestionDao.Instance().queryQuestionWithUpload(qid);
                if (questionData != null && questionData.getQuestion() != null) {
                    secret = questionData.getQuestion().getSecret();
                }
            }
            params.put("qid", qid);
            params.put("qsecret", secret);
        }
        return mRPCClient.runPostHttps("/quora/answer/add", params, answer, AnswerRes.class, onResponseLis);
    }

    /**
     * Posts the like status for an answer. On success the change is applied to every stored copy
     * of the question: the list rows from queryQuestions(qid), the detail entry, and the lists in
     * both per-puid caches. afterResponse reports the status on success and -1 otherwise.
     */
    public int requestLikeAnswer(final long qid, final long aid, @IntRange(from = 0, to = 2) final int status, String asecret) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (aid > 0) params.put("aid", aid);
        if (!TextUtils.isEmpty(asecret)) params.put("asecret", asecret);
        params.put("status", status);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object obj) {
                if (ErrorCode.isOK(code)) {
                    // Each stored list row for qid is written back only when applyLikeStatus found
                    // the answer in it.
                    List<QuestionData> dataList = QuoraQuestionDao.Instance().queryQuestions(qid);
                    QuestionData qd;
                    if (dataList != null) {
                        for (QuestionData i : dataList) {
                            qd = applyLikeStatus(qid, aid, status, i);
                            if (qd != null) {
                                QuoraQuestionDao.Instance().updateQuestions(qd);
                            }
                        }
                    }

                    // getQuestionData loads from the detail table on a memory miss, so the detail
                    // row is updated even when the question was not in memory.
                    QuestionData cache = BTEngine.singleton().getQuoraMgr().getQuestionData(qid);
                    qd = applyLikeStatus(qid, aid, status, cache);
                    if (qd != null && qd.getQuestion() != null) {
                        QuoraQuestionDetailDao.Instance().updateQuestion(qd);
                        questionDataCache.put(qd.getQuestion().getQid(), qd);
                    }

                    int dataSize;
                    // applyLikeStatus changes the QuestionData in place and returns the same
                    // object, so the set and put calls write back what the list already holds.
                    if (hotIdeasCache != null && hotIdeasCache.size() > 0) {
                        dataSize = hotIdeasCache.size();
                        for (int i = 0; i < dataSize; i++) {
                            int key = hotIdeasCache.keyAt(i);
                            List<QuestionData> dl = hotIdeasCache.get(key);
                            for (int m = 0; m < dl.size(); m++) {
                                QuestionData v = dl.get(m);
                                QuestionData q = applyLikeStatus(qid, aid, status, v);
                                if (q != null) {
                                    dl.set(m, q);
                                    hotIdeasCache.put(key, dl);
                                }
                            }
                        }
                    }
                    if (newestIdeasCache != null && newestIdeasCache.size() > 0) {
                        dataSize = newestIdeasCache.size();
                        for (int i = 0; i < dataSize; i++) {
                            int key = newestIdeasCache.keyAt(i);
                            List<QuestionData> dl = newestIdeasCache.get(key);
                            for (int m = 0; m < dl.size(); m++) {
                                QuestionData v = dl.get(m);
                                QuestionData q = applyLikeStatus(qid, aid, status, v);
                                if (q != null) {
                                    dl.set(m, q);
                                    newestIdeasCache.put(key, dl);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int code, Object obj, Bundle data) {
                data.putLong(KEY_QID, qid);
                data.putLong(KEY_AID, aid);
                if (ErrorCode.isOK(code)) {
                    data.putInt(KEY_LIKE_STATUS, status);
                } else {
                    data.putInt(KEY_LIKE_STATUS, -1);
                }
            }

            // Finds the answer with aid in qd's answer list and changes liked and likeNum. Status
            // 1 adds one only if not already liked; status 2 subtracts one, not below 0, only if
            // liked; any other status subtracts one if liked. For example, likeNum 5 and liked
            // false with status 1 gives 6 and true, and a second status 1 keeps 6. Returns qd, or
            // null when qd is for another qid or has no matching answer.
            private QuestionData applyLikeStatus(final long qid, final long aid, final int status, QuestionData qd) {
                if (qd == null || qd.getQuestion() == null || qd.getQuestion().getQid() == null
                        || qd.getQuestion().getQid() != qid) {
                    return null;
                }
                List<AnswerData> answerDataList = qd.getAnswerList();
                if (answerDataList != null) {
                    AnswerData adf = null;
                    int i;
                    for (i = 0; i < answerDataList.size(); i++) {
                        adf = answerDataList.get(i);
                        if (adf != null && adf.getAnswer() != null) {
                            Answer answer = adf.getAnswer();
                            if (answer == null) continue;
                            // getAid() returns a Long that is unboxed for the comparison with the
                            // long aid, so values are compared.
                            if (answer.getAid() != null && answer.getAid() == aid) {
                                if (status == 1) {
                                    if (answer.getLiked() == null || !answer.getLiked()) {
                                        answer.setLikeNum(answer.getLikeNum() == null ? 1 : answer.getLikeNum() + 1);
                                    }
                                    answer.setLiked(true);
                                } else if (status == 2) {
                                    if (answer.getLiked() != null && answer.getLiked()) {
                                        answer.setLikeNum(answer.getLikeNum() == null ? 0 : answer.getLikeNum() <= 0 ? 0 : answer.getLikeNum() - 1);
                                    }
                                    answer.setLiked(false);
                                } else {
                                    if (answer.getLiked() != null && answer.getLiked()) {
                                        answer.setLikeNum((answer.getLikeNum() == null ? 0 : answer.getLikeNum()) - 1);
                                    }
                                    answer.setLiked(false);
                                }
                                adf.setAnswer(answer);
                                break;
                            }
                        }
                    }
                    // no matching answer found
                    if (i >= answerDataList.size()) {
                        adf = null;
                    }
                    if (!answerDataList.isEmpty() && adf != null) {
                        answerDataList.set(i, adf);
                    } else {
                        return null;
                    }
                    qd.setAnswerList(answerDataList);
                    return qd;
                }
                return null;
            }

        };
        return mRPCClient.runPostHttps("/quora/answer/like/update", params, null, CommonRes.class, listener);
    }

    /**
     * Fetches a page of comments for aid. The work happens in afterResponse, which always adds aid
     * to the Bundle and, on code 0, writes the comment users to the table through
     * saveUserDataList.
     */
    public int requestCommentList(final long aid, String asecret, final long startId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(asecret)) {
            params.put("asecret", asecret);
        }
        if (startId > 0) {
            params.put("startId", startId);
        }
        params.put("aid", aid);
        params.put("count", MAX_REQUEST_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object obj) {

            }

            @Override
            public void afterResponse(int i, int code, Object obj, Bundle bundle) {
                bundle.putLong(KEY_AID, aid);
                if (code == 0) {
                    CommentDataRes commentDataRes = (CommentDataRes) obj;
                    if (commentDataRes != null && commentDataRes.getCommentData() != null) {
                        CommentData commentData = commentDataRes.getCommentData();
                        if (commentData.getUserDataList() != null) {
                            saveUserDataList(commentData.getUserDataList());
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/quora/comment/list", params, CommentDataRes.class, listener, null);
    }

    /**
     * Updates each user with a uid in QuoraUserDao, or inserts it when the update reports no rows.
     * Users are written to the table only; findUserData still finds them through its table
     * fallback.
     */
    private void saveUserDataList(List<UserData> userDataList) {
        if (userDataList == null) return;
        UserData data;
        for (int i = 0; i < userDataList.size(); i++) {
            data = userDataList.get(i);
            if (data != null && data.getUid() != null) {
                long id = data.getUid();
                int count = QuoraUserDao.Instance().updateUser(data);
                if (count <= 0) {
                    QuoraUserDao.Instance().insertUser(data);
                }
                if (userDataCache == null) {
                    userDataCache = new LongSparseArray<>();
                }
            }
        }
    }

    /**
     * Copies the image into a temp file on a new thread and uploads it, reporting through
     * listener. Returns 0 when no temp file can be created, after the listener is called with 100.
     * Otherwise it returns a request id generated before the work starts, and the same id is
     * passed to the listener so callers can match results.
     */
    public int uploadImg(final String path, final FileUploadListener listener) {
        String ext = BTFileUtils.getFileType(path);
        File out = null;
        try {
            // createTempFile only reserves a unique path; the worker deletes that file before
            // copying into the same path.
            out = File.createTempFile("forum", ext);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(out == null){
            if(listener != null){
                listener.onFileUpload(100,0,path,null);
            }
            return 0;
        }
        final String filePath = out.getAbsolutePath();
        final int requestId = mRPCClient.generateRequestID();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File objFile = new File(filePath);
                if(objFile.exists()) objFile.delete();
                // Target dimensions are derived from the source image's size by the Utils helpers
                // and passed to copyPhoto.
                int[] dstS = BTBitmapUtils.getImageSize(path, false);
                float dstW = Utils.calculateMinWidth(dstS);
                float dstH = Utils.getWidth(dstS, dstW);
                boolean res = false;
                try {
                    res = BTBitmapUtils.copyPhoto(context, path, filePath, (int) dstH, (int) dstW, 85, false, 0, 0, null);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }

                // A failed copy, including one that ended in OutOfMemoryException, reports 106 and
                // removes any partial file.
                if(!res){
                    if(listener != null) listener.onFileUpload(106, requestId, path, null);
                    if(objFile.exists()){
                        objFile.delete();
                    }
                    return;
                }

                LocalFileData fileData = new LocalFileData();
                String ext = BTFileUtils.getFileType(path);
                fileData.setFileType(FarmMgr.getInstance().getFileTypeByExt(ext));
                fileData.setUploadTempPath(filePath);
                fileData.setFarm("forum");

                FileUploadRunnable fileUpload = new FileUploadRunnable(fileData, filePath.length(), new com.dw.babytime.upload.FileUploadListener() {
                    @Override
                    public void onFileUploadDone(LocalFileData fileData, FileDataRes headFileDataRes, String requestUrl) {
                        FileData uploadedFileData = null;
                        // 107 is reported unless a response object arrives; then the server's rc
                        // is passed on, together with its FileData.
                        int rc = 107;
                        if (headFileDataRes != null) {
                            rc = headFileDataRes.getRc();
                            uploadedFileData = headFileDataRes.getFileData();
                            if (rc == 0 && uploadedFileData != null) {
                                // On success the temp file is moved to the path in urls[1] from
                                // getLargeImageUrl, and that path is registered with FileCacheMgr.
                                String[] urls = ImageUrlUtil.getLargeImageUrl(uploadedFileData);
                                if (urls != null) {
                                    File dstFile = new File(fileData.getUploadTempPath());
                                    File destFile = new File(urls[1]);
                                    dstFile.renameTo(destFile);
                                    FileCacheMgr.Instance().addFile(urls[1]);
                                }
                            }
                        }
                        if(listener != null) listener.onFileUpload(rc,requestId,path,uploadedFileData);
                        // After a successful rename the temp path no longer exists. In every other
                        // case the temp file is removed here.
                        File file = new File(filePath);
                        if(file.exists()) file.delete();
                    }

                    @Override
                    public void onNewProgress(LocalFileData fileData, int lastProgress, long totalBytes) {

                    }

                    @Override
                    public void onNewActProgress(LocalFileData fileData, int lastProgress, long totalActBytes) {
                    }

                    @Override
                    public void onFileUploadDone(LocalFileData fileData,int oldFileType) {

                    }
                }, 0, 0, -1);
                // The upload runs on its own thread, started from the worker thread.
                Thread tread = new Thread(fileUpload);
                tread.start();
            }
        }).start();

        return requestId;
    }

    /**
     * Posts the comment with aid and asecret as parameters. getAid() is unboxed, so comment and
     * its aid must be non-null, while a missing qid becomes -1 in the Bundle. On code 0 the
     * commenter's user record is cached and written to the table.
     */
    public int requestAddComment(String asecret, final Comment comment) {
        final long qid = comment.getQid() == null ? -1 : comment.getQid();
        final long aid = comment.getAid();
        HashMap<String, Object> params = new HashMap<>();
        if (aid > 0) params.put("aid", aid);
        if (!TextUtils.isEmpty(asecret)) params.put("asecret", asecret);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object obj) {
                if (code == 0) {
                    CommentRes commentRes = (CommentRes) obj;
                    if (commentRes != null && commentRes.getUserData() != null) {
                        UserData userData = commentRes.getUserData();
                        if (userData != null && userData.getUid() != null) {
                            userDataCache.put(userData.getUid(), userData);
                            int count = QuoraUserDao.Instance().updateUser(userData);
                            if (count <= 0) {
                                QuoraUserDao.Instance().insertUser(userData);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int code, Object obj, Bundle data) {
                data.putLong(KEY_QID, qid);
                data.putLong(KEY_AID, aid);
            }
        };

        return mRPCClient.runPostHttps("/quora/comment/add", params, comment, CommentRes.class, listener);
    }

    /**
     * Posts the reply with cid and csecret as parameters. The listener only copies fromTreasury,
     * commentId, answerId and csecret into the result Bundle.
     */
    public int requestAddReply(Reply reply, final long answerId, final long commentId, final String csecret, final boolean fromTreasury) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (commentId > 0) params.put("cid", commentId);
        if (!TextUtils.isEmpty(csecret)) params.put("csecret", csecret);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle data) {
                data.putBoolean("from_treasury_comment_detail", fromTreasury);
                data.putLong("community_comment_id", commentId);
                data.putLong(KEY_AID, answerId);
                data.putString(KEY_CSECRET, csecret);
            }
        };
        return mRPCClient.runPostHttps("/quora/reply/add", params, reply, ReplyDataRes.class, listener);
    }

    /**
     * Local notification with no network call: posts aid, cid and the new like flag under
     * LOCAL_COMMENT_LIKE_UPDATE on the engine's message looper.
     */
    public void sendCommentLikeStatusUpdate(final long aid, final long cid, boolean status) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putLong(KEY_CID, cid);
        data.putLong(KEY_AID, aid);
        data.putBoolean(KEY_LIKE_STATUS, status);
        message.setData(data);
        BTEngine.singleton().getMessageLooper().sendMessage(LOCAL_COMMENT_LIKE_UPDATE, message);
    }

    /**
     * like is sent as status 1 and unlike as 0. cid is always sent, even when it is 0.
     */
    public int requestCommentLike(final long cid, final String csecret, final boolean like, final long aid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cid", cid);
        if (!TextUtils.isEmpty(csecret)) params.put("csecret", csecret);
        if (like) {
            params.put("status", 1);
        } else {
            params.put("status", 0);
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object obj) {
            }

            @Override
            public void afterResponse(int id, int code, Object obj, Bundle data) {
                data.putLong("community_comment_id", cid);
                data.putBoolean("community_comment_like", like);
                data.putLong(KEY_AID, aid);
            }
        };

        return mRPCClient.runPostHttps("/quora/comment/like/update", params, null, CommonRes.class, listener);
    }

    /**
     * cid and csecret are sent only when set. On code 0 the users in the reply list are written to
     * the table, and cid is added to the Bundle whatever the result.
     */
    public int requestReplyList(final long cid, String csecret) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (cid > 0) params.put("cid", cid);
        if (!TextUtils.isEmpty(csecret)) {
            params.put("csecret", csecret);
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object obj) {

            }

            @Override
            public void afterResponse(int i, int code, Object obj, Bundle bundle) {
                if (code == 0) {
                    ReplyDataRes replyRes = (ReplyDataRes) obj;
                    if (replyRes != null && replyRes.getUserDataList() != null) {
                        saveUserDataList(replyRes.getUserDataList());
                    }
                }
                bundle.putLong("community_comment_id", cid);
            }
        };
        return mRPCClient.runGetHttps("/quora/reply/list", params, ReplyDataRes.class, listener, null);
    }

    /**
     * The same as sendCommentLikeStatusUpdate but for an answer, carrying the int status that
     * requestLikeAnswer uses.
     */
    public void sendLikeStatusUpdate(final long qid, final long aid, int likeStatus) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putLong(KEY_QID, qid);
        data.putLong(KEY_AID, aid);
        data.putInt(KEY_LIKE_STATUS, likeStatus);
        message.setData(data);
        BTEngine.singleton().getMessageLooper().sendMessage(LOCAL_LIKE_UPDATE, message);
    }

    /**
     * replyNum is not sent to the server; it only goes into the result Bundle as reply_num, next
     * to the comment and answer ids.
     */
    public int requestDeleteComment(final long aid, final long cid, String csecret, final int replyNum) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (aid > 0) params.put("aid", aid);
        if (cid > 0) params.put("cid", cid);
        if (!TextUtils.isEmpty(csecret)) {
            params.put("csecret", csecret);
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object obj) {
            }

            @Override
            public void afterResponse(int id, int code, Object obj, Bundle data) {
                data.putLong("community_comment_id", cid);
                data.putLong(KEY_AID, aid);
                data.putInt("reply_num", replyNum);
            }
        };
        return mRPCClient.runPostHttps("/quora/comment/delete", params, null, CommonRes.class, listener);
    }

    /**
     * aid is not sent to the server; it only goes into the Bundle with the comment and reply ids.
     */
    public int requestDeleteReply(final long aid, final long cid, final long rid, String rsecret) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (cid > 0) params.put("cid", cid);
        if (rid > 0) params.put("rid", rid);
        if (!TextUtils.isEmpty(rsecret)) {
            params.put("rsecret", rsecret);
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object obj) {
            }

            @Override
            public void afterResponse(int id, int code, Object obj, Bundle data) {
                data.putLong("community_comment_id", cid);
                data.putLong("community_reply_id", rid);
                data.putLong(KEY_AID, aid);
            }
        };

        return mRPCClient.runPostHttps("/quora/reply/delete", params, null, ReplyDataRes.class, listener);
    }

    public int getLocalAnswerCount() {
        return QuoraUploadAnswerDao.Instance().getLocalAnswerCount();
    }

    /**
     * Loads uploadAnswers from the table before inserting, so the new answer joins the full list.
     * An insert id of 0 or less returns -1 and leaves memory unchanged. On success the answer is
     * put at the front of uploadAnswers, and the uploader starts only when a network is available.
     */
    public int addIdeaAnswerToUploadTask(AnswerData answerData) {
        if (uploadAnswers == null) {
            uploadAnswers = QuoraUploadAnswerDao.Instance().queryLocalAnswerList();
        }
        int id = QuoraUploadAnswerDao.Instance().insertAnswer(answerData);
        if (id <= 0) return -1;
        addUploadAnswer(answerData);
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            startUpload();
        }
        return id;
    }

    /**
     * Does nothing when the uploader is null, which is the case before init.
     */
    public void startUpload() {
        if (answerUploader != null) {
            answerUploader.start();
        }
    }

    /**
     * Checks memory first, matching on aid only, and queries the table when uploadAnswers is null
     * or has no match.
     */
    public AnswerData getAnswerFromUpload(long aid) {
        AnswerData answer = null;
        if (uploadAnswers != null) {
            for (AnswerData a : uploadAnswers) {
                if (a == null || a.getAnswer() == null || a.getAnswer().getAid() == null) continue;
                if (a.getAnswer().getAid() == aid) {
                    answer = a;
                    break;
                }
            }
        }
        if (answer == null)
            answer = QuoraUploadAnswerDao.Instance().queryAnswer(aid);
        return answer;
    }

    /**
     * Like the aid-only lookup, but an entry matches only when both aid and qid are equal, and the
     * table query also takes both ids.
     */
    public AnswerData getAnswerFromUpload(long qid, long aid) {
        AnswerData answer = null;
        if (uploadAnswers != null) {
            for (AnswerData a : uploadAnswers) {
                if (a == null || a.getAnswer() == null || a.getAnswer().getAid() == null) continue;
                if (a.getAnswer().getAid() == aid && a.getAnswer().getQid() != null && a.getAnswer().getQid() == qid) {
                    answer = a;
                    break;
                }
            }
        }
        if (answer == null)
            answer = QuoraUploadAnswerDao.Instance().queryAnswer(qid, aid);
        return answer;
    }

    private void addUploadAnswer(AnswerData answerData) {
        if (answerData == null) return;
        if (uploadAnswers == null) uploadAnswers = new ArrayList<>();
        // Index 0 keeps the newest answer first.
        uploadAnswers.add(0, answerData);
    }

    /**
     * Replaces the first in-memory entry whose aid equals oldAnswer's aid with newAnswer; the
     * table is not changed. If oldAnswer has no aid, the search uses 0 and matches only entries
     * whose aid is 0.
     */
    public void updateAnswer(AnswerData oldAnswer, AnswerData newAnswer) {
        if (uploadAnswers == null || oldAnswer == null || newAnswer == null
                || oldAnswer.getAnswer() == null || newAnswer.getAnswer() == null)
            return;
        Answer answer = oldAnswer.getAnswer();
        Answer newA = newAnswer.getAnswer();
        long aid = 0;
        if (answer.getAid() != null) {
            aid = answer.getAid();
        }
        Answer ans;
        AnswerData a;
        for (int i = 0; i < uploadAnswers.size(); i++) {
            a = uploadAnswers.get(i);
            if (a == null || a.getAnswer() == null) continue;
            ans = a.getAnswer();
            if (ans.getAid() == null || ans.getAid() != aid) continue;
            uploadAnswers.set(i, newAnswer);
            break;
        }
    }

    /**
     * Sets the local state on the first in-memory entry with this aid. Memory only, and nothing
     * happens before uploadAnswers is loaded.
     */
    public void updateAnswerStatus(long aid, int localStatus) {
        if (uploadAnswers == null) return;
        AnswerData answerData;
        Answer answer;
        for (int i = 0; i < uploadAnswers.size(); i++) {
            answerData = uploadAnswers.get(i);
            if (answerData == null || answerData.getAnswer() == null) continue;
            answer = answerData.getAnswer();
            if (answer.getAid() == null || answer.getAid() != aid) continue;
            answerData.setLocal(localStatus);
            break;
        }
    }

    /**
     * Collects answers whose local state is 3, as tested by isLocalAndFail, and wraps each in its
     * question from queryQuestionWithUpload, with that single answer as the answer list. Returns
     * null when there are no local answers and an empty list when none match. Answers whose
     * question is not found are skipped.
     */
    @Nullable
    public List<QuestionData> getFailedAnswer() {
        if (uploadAnswers == null) {
            uploadAnswers = QuoraUploadAnswerDao.Instance().queryLocalAnswerList();
        }
        if (uploadAnswers == null || uploadAnswers.isEmpty()) return null;
        List<QuestionData> questions = new ArrayList<>();
        for (int i = 0; i < uploadAnswers.size(); i++) {
            AnswerData a = uploadAnswers.get(i);
            if (a == null || a.getAnswer() == null) continue;
            if (a.getAnswer().getAid() == null || a.getAnswer().getQid() == null) continue;
            if (isLocalAndFail(a)) {
                QuestionData question = QuoraQuestionDao.Instance().queryQuestionWithUpload(a.getAnswer().getQid());
                if (question != null) {
                    ArrayList<AnswerData> answerDataList = new ArrayList<>();
                    answerDataList.add(a);
                    question.setAnswerList(answerDataList);
                    questions.add(question);
                }
            }
        }
        return questions;
    }

    /**
     * Returns the answer's own content list, or null; saveContentData sets a list back on the same
     * answer.
     */
    public static List<ContentData> getContentData(AnswerData answerData) {
        List<ContentData> contentDatas = null;
        if (answerData != null) {
            Answer answer = answerData.getAnswer();
            if (answer != null) {
                contentDatas = answer.getAnswerDataList();
            }
        }
        return contentDatas;
    }

    public static void saveContentData(AnswerData answerData, List<ContentData> list) {
        if (answerData != null) {
            Answer answer = answerData.getAnswer();
            if (answer != null) {
                answer.setAnswerDataList(list);
            }
        }
    }

    /**
     * Counts the stored answers into four slots: [0] for a null or -1 state, [1] for 3 or 6, [2]
     * for 1, and [3] for 2. State 5 goes to [2] when a network is available and to [1] otherwise,
     * and other values such as 0 or 4 are not counted. For example, states 1, 3, 5 and -1 with a
     * network give [1, 1, 2, 0].
     */
    public int[] getAnswerLocalState() {
        int[] status = new int[4];
        List<AnswerData> localAnswers = QuoraUploadAnswerDao.Instance().queryLocalAnswerList();
        if (localAnswers == null) return status;
        int noneCount = 0, doneCount = 0, uploadingCount = 0, errorCount = 0;
        for (int i = 0; i < localAnswers.size(); i++) {
            AnswerData a = localAnswers.get(i);
            if (a == null) continue;
            if (a.getLocal() == null || a.getLocal() == -1) {
                noneCount++;
            } else if (a.getLocal() == 3
                    || a.getLocal() == 6) {
                doneCount++;
            } else if (a.getLocal() == 1) {
                uploadingCount++;
            } else if (a.getLocal() == 5) {
                if (BTNetWorkUtils.networkIsAvailable(context)) {
                    uploadingCount++;
                } else {
                    doneCount++;
                }
            } else if (a.getLocal() == 2) {
                errorCount++;
            }
        }
        status[0] = noneCount;
        status[1] = doneCount;
        status[2] = uploadingCount;
        status[3] = errorCount;
        return status;
    }

    /**
     * Any positive state counts as local; null data or a null state is not local.
     */
    public static boolean isLocal(ContentData contentData) {
        if (contentData != null && contentData.getLocal() != null) {
            return isLocal(contentData.getLocal());
        }
        return false;
    }

    public static boolean isLocal(int state) {
        return state > 0;
    }

    public static boolean isLocal(AnswerData answer) {
        if (answer != null && answer.getLocal() != null) {
            return isLocal(answer.getLocal());
        }
        return false;
    }

    /**
     * Positive and not 3.
     */
    public static boolean isLocalNotFail(AnswerData answer) {
        if (answer != null && answer.getLocal() != null) {
            return isLocal(answer.getLocal())
                    && answer.getLocal() != 3;
        }
        return false;
    }

    /**
     * Unlike isLocalNotFail, 0 and negative states return true; a null state returns false.
     */
    public static boolean isNotFailed(AnswerData answer) {
        if (answer != null && answer.getLocal() != null) {
            return answer.getLocal() != 3;
        }
        return false;
    }

    /**
     * Positive and equal to 3, which is true exactly when the state is 3.
     */
    public static boolean isLocalAndFail(AnswerData answer) {
        if (answer != null && answer.getLocal() != null) {
            return isLocal(answer.getLocal())
                    && answer.getLocal() == 3;
        }
        return false;
    }

    /**
     * Prepares an answer for another upload. It sets state 1 on the answer and on each local
     * picture entry, then rebuilds that entry's LocalFileData from its data, resets retries to 0
     * and stores it back as JSON. Entries that are not pictures, have no type or have a
     * non-positive state keep their values, and a picture whose data yields no LocalFileData is
     * left unchanged.
     */
    private void prepareLocalAnswer(AnswerData answer) {
        if (answer == null || answer.getAnswer() == null) return;
        answer.setLocal(1);
        List<ContentData> diaryDataList = answer.getAnswer().getAnswerDataList();
        if (diaryDataList != null) {
            Gson gson = GsonUtil.createGson();
            for (ContentData data : diaryDataList) {
                if (data == null) continue;
                if (!isLocal(data)) continue;
                if (data.getType() == null) continue;
                if (data.getType() == IQuora.ContentDataType.PICTURE) {
                    LocalFileData localFileData = FileDataUtils.createLocalFileData(data.getData());
                    if (localFileData != null) {
                        localFileData.setUploadRetries(0);
                        data.setLocal(1);
                        data.setData(gson.toJson(localFileData));
                    }
                }
            }
        }
    }

    /**
     * Deletes table rows whose local state is 0 or negative; rows with a null or positive state
     * remain. uploadAnswers is not updated.
     */
    public void deleteDoneAnswers() {
        List<AnswerData> answers = QuoraUploadAnswerDao.Instance().queryLocalAnswerList();
        if (answers != null) {
            for (AnswerData a : answers) {
                if (a == null || a.getLocal() == null) continue;
                if (a.getLocal() > 0) continue;
                QuoraUploadAnswerDao.Instance().delete(a);
            }
        }
    }

    /**
     * Resets the answer and writes it to the table, returning false when no row was updated.
     * Otherwise it calls answerUploader.deleteAnswer for it and restarts the upload when a network
     * is present.
     */
    public boolean reuploadAnswer(AnswerData answer) {
        prepareLocalAnswer(answer);
        int count = QuoraUploadAnswerDao.Instance().updateAnswer(answer);
        if(count <= 0){
            return false;
        }
        answerUploader.deleteAnswer(answer);
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            startUpload();
        }
        return true;
    }

    public boolean isAnswerDeleted(long qid, long aid) {
        if (deletedAnswerIds != null) {
            List<Long> answerIds = deletedAnswerIds.get(qid);
            if (answerIds != null) {
                for (Long id : answerIds) {
                    if (id == null) continue;
                    // id is unboxed for the comparison with the long aid, so values are compared.
                    if (id == aid) return true;
                }
            }
        }
        return false;
    }

    /**
     * Deletes an answer on the server. On code 0 the local row with this aid is removed, and aid
     * is recorded under qid so isAnswerDeleted reports it. qid and aid go into the Bundle whatever
     * the result.
     */
    public int deleteAnswer(final long qid, final long aid, final String asecret) {
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("qid", qid);
        params.put("aid", aid);
        params.put("asecret", asecret);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
                if (code == 0) {
                    QuoraUploadAnswerDao.Instance().delete(aid);
                    if (deletedAnswerIds != null) {
                        List<Long> answerIds = deletedAnswerIds.get(qid);
                        if (answerIds == null) {
                            answerIds = new ArrayList<>();
                            deletedAnswerIds.put(qid, answerIds);
                        }
                        answerIds.add(aid);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle data) {
                data.putLong(KEY_AID, aid);
                data.putLong(KEY_QID, qid);
            }
        };
        return mRPCClient.runPostHttps("/quora/answer/delete", params, null, CommonRes.class, listener);
    }

    /**
     * Removal on the device only, for answers with a positive state: the answer leaves memory, the
     * table and the uploader, the files of its local picture entries are deleted, and
     * LOCAL_ANSWER_DELETE is posted with qid and aid. Other answers are left alone. qid and aid
     * are unboxed for the Bundle, so both must be set.
     */
    public void deleteAnswer(final AnswerData answerData) {
        if (answerData == null || answerData.getAnswer() == null) return;
        if (isLocal(answerData)) {
            removeUploadAnswer(answerData);
            QuoraUploadAnswerDao.Instance().delete(answerData);
            answerUploader.deleteAnswer(answerData);
            List<ContentData> contentDatas = answerData.getAnswer().getAnswerDataList();
            if (contentDatas != null && contentDatas.size() > 0) {
                for (ContentData contentData : contentDatas) {
                    if (!isLocal(contentData)) continue;
                    if (contentData.getType() == null) continue;
                    if (contentData.getType() == IQuora.ContentDataType.PICTURE) {
                        LocalFileData localFileData = FileDataUtils.createLocalFileData(contentData.getData());
                        BTFileUtils.deleteFile(localFileData);
                    }
                }
            }
            Message message = Message.obtain();
            message.arg1 = 0;
            Bundle data = message.getData();
            data.putLong("idea_answer_qid", answerData.getAnswer().getQid());
            data.putLong("idea_answer_id", answerData.getAnswer().getAid());
            BTEngine.singleton().getMessageLooper().sendMessage(LOCAL_ANSWER_DELETE, message);
        }
    }

    /**
     * Removes the first in-memory entry whose qid and aid both equal the answer's, comparing the
     * boxed ids with equals. Answers missing either id are ignored.
     */
    private void removeUploadAnswer(AnswerData answer) {
        if (answer == null || answer.getAnswer() == null
                || answer.getAnswer().getQid() == null || answer.getAnswer().getAid() == null)
            return;
        if (uploadAnswers == null || uploadAnswers.isEmpty()) return;
        boolean contain = false;
        AnswerData answerData;
        for (int i = 0; i < uploadAnswers.size(); i++) {
            answerData = uploadAnswers.get(i);
            if (answerData != null && answerData.getAnswer() != null && answerData.getAnswer().getQid() != null
                    && answerData.getAnswer().getAid() != null) {
                contain = answerData.getAnswer().getQid().equals(answer.getAnswer().getQid())
                        && answerData.getAnswer().getAid().equals(answer.getAnswer().getAid());
            } else {
                continue;
            }
            if (contain) {
                uploadAnswers.remove(i);
                return;
            }
        }

    }

    /**
     * The response is not cached here. afterResponse marks the result as a refresh when startId is
     * 0 and adds uid to the Bundle.
     */
    public int requestPersonInfoList(final long uid, final long startId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (uid > 0) {
            params.put("uid", uid);
        }
        if (startId > 0) {
            params.put("startId", startId);
        }
        params.put("count", MAX_REQUEST_COUNT);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle data) {
                data.putBoolean("refresh", startId == 0);
                data.putLong(KEY_UID, uid);
            }
        };
        return mRPCClient.runGetHttps("/quora/personal/home", params, QuoraDataRes.class, listener, null);
    }

    /**
     * startIndex is sent only when positive, and a start of 0 is reported as a refresh in the
     * Bundle.
     */
    public int requestPersonQuestionList(final int startIndex) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if(startIndex > 0){
            params.put("startIndex", startIndex);
        }
        params.put("count", MAX_REQUEST_COUNT);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle data) {
                data.putBoolean("refresh", startIndex == 0);
            }
        };
        return mRPCClient.runGetHttps("/quora/my/question/list", params, QuestionListRes.class, listener, null);
    }
}
