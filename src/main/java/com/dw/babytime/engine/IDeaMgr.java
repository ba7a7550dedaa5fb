/*
 * Holds the client-side data layer for questions, answers, comments and replies. Each request
 * method builds query parameters, sends positive cursor values only, and runs an HTTPS call
 * through the inherited mRPCClient. Its listener copies results into in-memory caches (users,
 * per-puid question lists, question details, answer cursors) and mirrors them into DAO tables or
 * the "Idea_sp" preferences. List entries arrive as IdeaItem or AnswerItem wrappers whose data is
 * JSON, decoded with Gson. Answers written locally are kept in an upload table plus an in-memory
 * list and handed to IdeaAnswerUploader. init must run first.
 */
package com.dw.babytime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.dw.babytime.engine.dao.IdeaQuestionDao;
import com.dw.babytime.engine.dao.IdeaQuestionDetailDao;
import com.dw.babytime.engine.dao.IdeaUploadAnswerDao;
import com.dw.babytime.engine.dao.IdeaUserDao;
import com.dw.babytime.goodidea.IdeaAnswerUploader;
import com.dw.babytime.goodidea.answer.AnswerRequestItem;
import com.dw.babytime.upload.FileUploadRunnable;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.AnswerItem;
import com.dw.btime.dto.idea.AnswerRes;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.CommentInfo;
import com.dw.btime.dto.idea.CommentListRes;
import com.dw.btime.dto.idea.CommentRes;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.IIdea;
import com.dw.btime.dto.idea.IdeaItem;
import com.dw.btime.dto.idea.IdeaItemListRes;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.idea.QuestionRes;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.dto.idea.ReplyListRes;
import com.dw.btime.dto.idea.SearchSameQuestionListRes;
import com.dw.btime.dto.idea.opt.QuestionOptRes;
import com.dw.btime.engine.BaseMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.utils.BTBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IDeaMgr extends BaseMgr {

    /**
     * Preference key for the JSON array of hot waiting questions. saveHotWaitingQuestion writes
     * it, getHotWaitingQuestions reads it, and a refreshing requestHotIdeas removes it before
     * writing a new array.
     */
    public static final String KEY_HOT_WAITING_QUESTION = "key_hot_waiting_question";
    /**
     * Preference key for the boolean flag that setHaveSawOverlay sets to true and ifSawOverlay
     * reads; it stays false until that first call.
     */
    public static final String KET_SEE_OTHER_ANSWER = "key_see_other_answer";
    public static final String KEY_IS_ACTIVE_MOM = "key_is_active_mom";
    /**
     * Page size sent as "count" by the hot list, newest list, both question-detail requests and
     * the comment list request.
     */
    public static final int MAX_REQUEST_COUNT = 20;
    /**
     * Users keyed by uid, filled from the users array of most responses and by the cache helpers
     * near the end of the class. findUserData falls back to IdeaUserDao on a miss; getUserInCache
     * does not.
     */
    private LongSparseArray<User> userCache = new LongSparseArray<>();
    /**
     * Questions decoded from the most recent hot-list page only. getHotIdeasRequestCache hands the
     * list out once and sets this field to null, so a second read returns null until the next
     * response arrives.
     */
    private List<Question> hotIdeasRequestCache;
    /** key=puid */
    private SparseArrayCompat<List<Question>> hotIdeasCache;
    /**
     * Same one-shot page handoff as hotIdeasRequestCache, but for the newest list (scope 1), read
     * through getNewestIdeasRequestCache.
     */
    private List<Question> newestIdeasRequestCache;
    /** key=puid */
    private SparseArrayCompat<List<Question>> newestIdeasCache;

    /**
     * Message name that sendLikeStatusUpdate posts on the engine's message looper; it carries qid,
     * aid and the like status in the message data.
     */
    public static final String LOCAL_LIKE_UPDATE = "local_like_update";
    /**
     * Message name that sendCommentLikeStatusUpdate posts, with cid, aid and a boolean like flag
     * in the message data.
     */
    public static final String LOCAL_COMMENT_LIKE_UPDATE = "local_comment_like_update";
    /**
     * 本地删除回答
     */
    public static final String LOCAL_ANSWER_DELETE = "local_answer_delete";
    /**
     * Set by init. Used for the network check before answer uploads and for the photo copy in
     * uploadImg.
     */
    private Context context;
    /**
     * Created in init and started by startUpload. reuploadAnswer and deleteAnswer(Answer) also
     * remove answers from it.
     */
    private IdeaAnswerUploader answerUploader;
    /**
     * Bundle keys written into the args of afterResponse and into local broadcast messages, so the
     * receiver of a result can tell which question, answer or comment it belongs to.
     */
    public static final String KEY_QID = "key_qid";
    public static final String KEY_AID = "key_aid";
    public static final String KEY_CID = "key_cid";
    public static final String KEY_QUID = "key_quid";
    public static final String KEY_LIKE_STATUS = "key_like_status";
    public static final String KEY_ANSWER_UID = "key_answer_uid";
    public static final int INVALID_COMMENT_NUM = -1;
    /**
     * Handle to the "Idea_sp" preference file, null until init. Only the wait-index and overlay
     * methods check for null; every other preference access assumes init has already run.
     */
    private SharedPreferences prefs;
    /**
     * Question details keyed by qid, mirrored in IdeaQuestionDetailDao. deleteMemoryCache leaves
     * it in place; only clearAll empties it.
     */
    private LongSparseArray<Question> questionCache = new LongSparseArray<>();
    /** hot ideas question header cache */
    private List<Question> hotWaitingQuestions;
    /**
     * Answer request items per qid, created lazily. The add methods skip any item whose aid and
     * qid match one already stored for that qid.
     */
    private LongSparseArray<List<AnswerRequestItem>> answerRequestItems;
    /**
     * These three fields hold the server's paging cursor for a question's answer list. The
     * one-argument requestQuestionDetail sends them, every detail response overwrites them, and
     * all zero means no further page.
     */
    private long answerStartId = 0;
    private long answerStartIndex = 0;
    private long answerListId = 0;
    /**
     * Preference key for the integer that setWaitForYourAnswerIndex stores;
     * getWaitForYourAnswerIndex reads it with 0 as the default.
     */
    public static final String KEY_WAIT_FOR_YOUR_ANSWER_INDEX = "key_wait_for_your_answer_index";
    /**
     * Answer ids per qid whose server-side delete succeeded through deleteAnswer(qid, aid).
     * isAnswerDeleted scans these lists, and only clearAll empties them.
     */
    private LongSparseArray<List<Long>> deletedAnswerIds = new LongSparseArray<>();

    /**
     * Package-private, so instances come from inside the engine package. The string passed up is
     * this manager's name for BaseMgr.
     */
    IDeaMgr() {
        super("IDeaMgr");
    }

    /**
     * Must run before any method that touches prefs, context or answerUploader. Mode 0 opens
     * "Idea_sp" as a private preference file.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;
        prefs = context.getSharedPreferences("Idea_sp", 0);
        answerUploader = new IdeaAnswerUploader(context);
    }

    /**
     * Asks the RPC client to cancel every outstanding request of this manager. Caches and stored
     * data are left as they are.
     */
    @Override
    public void uninit() {
        super.uninit();
        if (mRPCClient != null) {
            mRPCClient.cancelAll();
        }
    }

    /**
     * Empties the user cache, both per-puid list caches and the waiting-question list. Question
     * details, deleted ids, one-shot page caches, answer request items and every database table
     * are kept.
     */
    public void deleteMemoryCache() {
        if (userCache != null) {
            userCache.clear();
        }
        if (hotIdeasCache != null) {
            hotIdeasCache.clear();
        }
        if (newestIdeasCache != null) {
            newestIdeasCache.clear();
        }
        if (hotWaitingQuestions != null) {
            hotWaitingQuestions.clear();
        }
    }

    /**
     * Goes further than deleteMemoryCache: it also drops question details and deleted-answer ids,
     * wipes every key in "Idea_sp", and deletes all rows of the upload-answer table. The question
     * and user tables are not touched here.
     */
    public void clearAll() {
        deleteMemoryCache();
        if (questionCache != null) {
            questionCache.clear();
        }
        if (deletedAnswerIds != null) {
            deletedAnswerIds.clear();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear().apply();
        IdeaUploadAnswerDao.Instance().deleteAll();
    }

    /**
     * A question without a qid is ignored, because the cache is keyed by qid.
     */
    public void saveQuestionToCache(Question question) {
        if (question != null && question.getQid() != null && questionCache != null) {
            questionCache.put(question.getQid(), question);
        }
    }

    /**
     * Looks in memory first, then the detail table, and stores a database hit in the cache so
     * later calls stay in memory. Returns null when neither source has the qid.
     */
    public Question getQuestion(long qid) {
        Question question = null;
        if (questionCache != null) {
            question = questionCache.get(qid);
        }
        if (question == null) {
            question = IdeaQuestionDetailDao.Instance().queryQuestion(qid);
            if (question != null && questionCache != null) {
                questionCache.put(qid, question);
            }
        }
        return question;
    }

    /**
     * When userCache is null this returns null without querying the database.
     */
    public User findUserData(long uid) {
        User user = null;
        if (userCache != null) {
            try {
                user = userCache.get(uid);
            } catch (Exception ignored) {
            }

            //缓存找不到，去数据库找
            if (user == null) {
                // A user loaded from IdeaUserDao here is returned but not put into userCache, so
                // each later miss queries the table again.
                return IdeaUserDao.Instance().queryUser(uid);
            }
        }
        return user;
    }

    /**
     * Callers read the page decoded by the last successful requestHotIdeas. Because the field is
     * cleared, reading twice gives the list and then null.
     */
    public List<Question> getHotIdeasRequestCache() {
        List<Question> list = hotIdeasRequestCache;
        hotIdeasRequestCache = null;
        return list;
    }

    /**
     * Returns the accumulated hot list for a puid, or loads the stored scope-0 rows. The DAO
     * result is cached as it is, even null; a null entry fails the get() check above, so the next
     * call queries the table again.
     */
    public List<Question> getHotIdeas(int puId) {
        if (hotIdeasCache != null && hotIdeasCache.get(puId) != null) {
            return hotIdeasCache.get(puId);
        }
        List<Question> questions = IdeaQuestionDao.Instance().queryQuestionsWithPuidAndScope(puId, 0);
        if (hotIdeasCache == null) {
            hotIdeasCache = new SparseArrayCompat<>();
        }
        hotIdeasCache.put(puId, questions);
        return questions;
    }

    /**
     * Upsert into the user table: an update that touches no row turns into an insert. Exceptions
     * are printed and swallowed, and userCache is not touched.
     */
    public void updateUser(User user) {
        try {
            if (user != null && user.getUid() != null) {
                int upCount = IdeaUserDao.Instance().updateUser(user);
                if (upCount <= 0) {
                    IdeaUserDao.Instance().insertUser(user);
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Memory-only counterpart of updateUser; a user with a null uid is ignored.
     */
    public void updateUserDataCache(User user) {
        if (userCache != null && user != null && user.getUid() != null) {
            userCache.put(user.getUid(), user);
        }
    }

    /**
     * One-shot handoff of the last newest-list page, like getHotIdeasRequestCache.
     */
    public List<Question> getNewestIdeasRequestCache() {
        List<Question> list = newestIdeasRequestCache;
        newestIdeasRequestCache = null;
        return list;
    }

    /**
     * Same lookup as getHotIdeas, but reads stored rows with scope 1.
     */
    public List<Question> getNewestIdeas(int puId) {
        if (newestIdeasCache != null && newestIdeasCache.get(puId) != null) {
            return newestIdeasCache.get(puId);
        }
        List<Question> questions = IdeaQuestionDao.Instance().queryQuestionsWithPuidAndScope(puId, 1);
        if (newestIdeasCache == null) {
            newestIdeasCache = new SparseArrayCompat<>();
        }
        newestIdeasCache.put(puId, questions);
        return questions;
    }

    /**
     * Fetches one page of the hot list (scope 0) for a puid. Results go into caches and tables
     * rather than into the return value, which is the request id from runGetHttps. With refresh
     * set, the puid's cached list, stored rows and waiting questions are rebuilt from this page;
     * otherwise the page is appended to the cached list.
     */
    public int requestHotIdeas(final int puId, int startIndex, long startId, long listId, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        // Scope 0 marks the hot list, matching the scope argument of the IdeaQuestionDao calls in
        // this listener.
        params.put("scope", 0);
        // Cursor values are sent only when positive, so a first page is requested with zeros and
        // the server picks the start.
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        if (puId > 0) {
            params.put("puId", puId);
        }
        params.put("count", MAX_REQUEST_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int id, int code, final Object response) {
                // Only successful responses change state; on a failed code the caches and tables
                // stay as they were.
                if (ErrorCode.isOK(code)) {
                    IdeaItemListRes res = (IdeaItemListRes) response;
                    if (res == null) {
                        return;
                    }

                    // Refresh clears everything held for this puid before the new page lands: the
                    // cache entry, the stored scope-0 rows, the in-memory waiting list and its
                    // preference copy. This also guarantees hotIdeasCache is non-null for the
                    // steps below.
                    if (refresh) {
                        if (hotIdeasCache != null) {
                            hotIdeasCache.remove(puId);
                        } else {
                            hotIdeasCache = new SparseArrayCompat<>();
                        }
                        IdeaQuestionDao.Instance().delete(puId, 0);
                        if (hotWaitingQuestions != null) {
                            hotWaitingQuestions.clear();
                        } else {
                            hotWaitingQuestions = new ArrayList<>(7);
                        }
                        removeHotWaitingQuestionCache();
                    }

                    List<IdeaItem> waitList = res.getWaitAnswerQuestions();
                    // Waiting questions are taken only on refresh and only from a non-empty list,
                    // so paging never alters them.
                    if (refresh && waitList != null && !waitList.isEmpty()) {
                        List<IdeaItem> resultWaitList;
                        // Caps the waiting list at seven entries. With 10 items, subList(0, 7)
                        // keeps indices 0 to 6; with 6 items the whole list is used.
                        if (waitList.size() > 6) {
                            resultWaitList = waitList.subList(0, 7);
                        } else {
                            resultWaitList = waitList;
                        }
                        for (IdeaItem item : resultWaitList) {
                            if (item == null || item.getType() == null) {
                                continue;
                            }
                            // Only entries of the question type are decoded. A null entry, null
                            // type or Gson failure skips that single entry and does not stop the
                            // loop.
                            if (item.getType() == IIdea.IDEA_ITEM_TYPE_QUESTION) {
                                try {
                                    Question question = GsonUtil.createGson().fromJson(item.getData(), Question.class);
                                    if (question != null) {
                                        hotWaitingQuestions.add(question);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        //save waitList to local
                        List<Question> questionList = new ArrayList<>();
                        // The waiting list is copied before saving, so the stored JSON holds
                        // exactly the questions collected above.
                        if (hotWaitingQuestions != null) {
                            questionList.addAll(hotWaitingQuestions);
                        }
                        saveHotWaitingQuestion(questionList);
                    }

                    // A non-empty page replaces the contents of the one-shot page cache with the
                    // questions decoded from it.
                    List<IdeaItem> list = res.getList();
                    if (list != null && !list.isEmpty()) {
                        if (hotIdeasRequestCache == null) {
                            hotIdeasRequestCache = new ArrayList<>();
                        } else {
                            hotIdeasRequestCache.clear();
                        }

                        for (IdeaItem item : list) {
                            if (item == null || item.getType() == null) {
                                continue;
                            }
                            if (item.getType() == IIdea.IDEA_ITEM_TYPE_QUESTION) {
                                try {
                                    Question question = GsonUtil.createGson().fromJson(item.getData(), Question.class);
                                    if (question != null) {
                                        hotIdeasRequestCache.add(question);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        }

                        try {
                            // Only a refreshed first page is written to the scope-0 table, so the
                            // stored rows mirror that page and not later pages. Any exception from
                            // the insert is swallowed.
                            List<Question> deleteQuestionList = new ArrayList<>(hotIdeasRequestCache);
                            if (refresh && !deleteQuestionList.isEmpty()) {
                                IdeaQuestionDao.Instance().insertQuestionList(deleteQuestionList,
                                        puId, 0);
                            }
                        } catch (Exception ex) {

                        }

                    } else {
                        // An empty page still resets the request cache to an empty list, so the
                        // caller reads "no data" rather than stale questions. On refresh the cache
                        // entry and stored rows for this puid are dropped as well.
                        if (hotIdeasRequestCache == null) {
                            hotIdeasRequestCache = new ArrayList<>();
                        } else {
                            hotIdeasRequestCache.clear();
                        }
                        if (refresh) {
                            hotIdeasCache.delete(puId);
                            IdeaQuestionDao.Instance().delete(puId, 0);
                        }
                    }

                    // Appends the page to the puid's accumulated list. For example, a refresh
                    // returning 20 questions creates a new list of 20, and a following load-more
                    // of 20 grows it to 40. The new list is a copy, so later clearing of the page
                    // cache does not shrink it.
                    if (hotIdeasRequestCache != null) {
                        List<Question> questionList = hotIdeasCache.get(puId);
                        if (questionList != null) {
                            questionList.addAll(hotIdeasRequestCache);
                        } else {
                            questionList = new ArrayList<>(hotIdeasRequestCache);
                            hotIdeasCache.put(puId, questionList);
                        }
                    }

                    // Each user with a uid goes into memory and is upserted into the table: update
                    // first, insert when no row changed.
                    List<User> users = res.getUsers();
                    if (users != null && !users.isEmpty()) {
                        for (User user : users) {
                            long uid;
                            if (user != null && user.getUid() != null) {
                                uid = user.getUid();
                                userCache.put(uid, user);

                                int upCount = IdeaUserDao.Instance().updateUser(user);
                                if (upCount <= 0) {
                                    IdeaUserDao.Instance().insertUser(user);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {

            }
        };
        // GET on the question list endpoint; the response is parsed as IdeaItemListRes before the
        // listener runs.
        return mRPCClient.runGetHttps("/idea/question/list", params, IdeaItemListRes.class, listener, null);
    }

    /**
     * Removes only the waiting-question key; other preferences in the file remain.
     */
    private void removeHotWaitingQuestionCache() {
        prefs.edit().remove(KEY_HOT_WAITING_QUESTION).apply();
    }

    /**
     * A null list is ignored. An empty list is still written, as an empty JSON array.
     */
    public void saveHotWaitingQuestion(List<Question> waitList) {
        if (waitList == null) {
            return;
        }
        ArrayList<Question> arrayList = new ArrayList<>(waitList);
        String jsonValue = GsonUtil.createGson().toJson(arrayList);
        prefs.edit().putString(KEY_HOT_WAITING_QUESTION, jsonValue).apply();
    }

    /**
     * Serves the in-memory list when it has entries, otherwise rebuilds it from preferences. A
     * missing or empty string yields a new empty list. If parsing fails the field keeps its
     * previous value, which can be null.
     */
    public List<Question> getHotWaitingQuestions() {
        if (hotWaitingQuestions != null && !hotWaitingQuestions.isEmpty()) {
            return hotWaitingQuestions;
        }
        String listStr = prefs.getString(KEY_HOT_WAITING_QUESTION, null);
        if (TextUtils.isEmpty(listStr)) {
            hotWaitingQuestions = new ArrayList<>(7);
        } else {
            try {
                Type token = new TypeToken<List<Question>>() {
                }.getType();
                hotWaitingQuestions = GsonUtil.createGson().fromJson(listStr, token);
            } catch (Exception ignored) {
            }
        }
        return hotWaitingQuestions;
    }

    /**
     * Newest-list counterpart of requestHotIdeas, sent with scope 1. It has no waiting questions.
     * On refresh it clears the puid's cache entry and stored scope-1 rows, decodes question
     * entries into the one-shot page cache and stores only refreshed pages.
     */
    public int requestNewestIdeas(final int puId, int startIndex, long startId, long listId, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("scope", 1);
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        if (puId > 0) {
            params.put("puId", puId);
        }
        params.put("count", MAX_REQUEST_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            public void onResponse(int id, int code, final Object response) {
                if (ErrorCode.isOK(code)) {
                    IdeaItemListRes res = (IdeaItemListRes) response;
                    if (res == null) {
                        return;
                    }

                    if (refresh) {
                        if (newestIdeasCache != null) {
                            newestIdeasCache.remove(puId);
                        } else {
                            newestIdeasCache = new SparseArrayCompat<>();
                        }
                        IdeaQuestionDao.Instance().delete(puId, 1);
                    }

                    List<IdeaItem> list = res.getList();
                    if (list != null && !list.isEmpty()) {
                        if (newestIdeasRequestCache == null) {
                            newestIdeasRequestCache = new ArrayList<>();
                        } else {
                            newestIdeasRequestCache.clear();
                        }
                        for (IdeaItem item : list) {
                            if (item == null || item.getType() == null) {
                                continue;
                            }
                            if (item.getType() == IIdea.IDEA_ITEM_TYPE_QUESTION) {
                                try {
                                    Question question = GsonUtil.createGson().fromJson(item.getData(), Question.class);
                                    if (question != null) {
                                        newestIdeasRequestCache.add(question);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        // As with the hot list, only a refreshed page is inserted into the scope-1
                        // table.
                        if (refresh && !newestIdeasRequestCache.isEmpty()) {
                            IdeaQuestionDao.Instance().insertQuestionList(newestIdeasRequestCache,
                                    puId, 1);
                        }
                    } else {
                        // An empty page resets the page cache, and here the puid's cache entry and
                        // stored scope-1 rows are dropped whether or not refresh was set.
                        if (newestIdeasRequestCache == null) {
                            newestIdeasRequestCache = new ArrayList<>();
                        } else {
                            newestIdeasRequestCache.clear();
                        }
                        newestIdeasCache.delete(puId);
                        IdeaQuestionDao.Instance().delete(puId, 1);
                    }

                    // Appends this page to the puid's accumulated newest list, creating the list
                    // from a copy when none exists.
                    if (newestIdeasRequestCache != null) {
                        List<Question> questionList = newestIdeasCache.get(puId);
                        if (questionList != null) {
                            questionList.addAll(newestIdeasRequestCache);
                        } else {
                            questionList = new ArrayList<>(newestIdeasRequestCache);
                            newestIdeasCache.put(puId, questionList);
                        }
                    }

                    List<User> users = res.getUsers();
                    if (users != null && !users.isEmpty()) {
                        for (User user : users) {
                            long uid;
                            if (user != null && user.getUid() != null) {
                                uid = user.getUid();
                                userCache.put(uid, user);
                                // Users are upserted here by querying for an existing row first,
                                // instead of checking the update count as the hot list does.
                                User existUser = IdeaUserDao.Instance().queryUser(uid);
                                if (existUser != null) {
                                    IdeaUserDao.Instance().updateUser(user);
                                } else {
                                    IdeaUserDao.Instance().insertUser(user);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {

            }
        };
        return mRPCClient.runGetHttps("/idea/question/list", params, IdeaItemListRes.class, listener, null);
    }

    /**
     * Stores the index in preferences so it survives restarts; nothing is stored before init.
     */
    public void setWaitForYourAnswerIndex(int index) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_WAIT_FOR_YOUR_ANSWER_INDEX, index);
            editor.apply();
        }
    }

    public int getWaitForYourAnswerIndex() {
        return prefs != null ? prefs.getInt(KEY_WAIT_FOR_YOUR_ANSWER_INDEX, 0) : 0;
    }

    /**
     * Appends each item whose aid and qid are not yet in the stored list for this qid, then stores
     * the list. A null items argument still leaves an entry for the qid, possibly an empty list.
     */
    public void addAnswerRequestItem(long qid, List<AnswerRequestItem> items) {
        if (answerRequestItems == null) {
            answerRequestItems = new LongSparseArray<>();
        }
        List<AnswerRequestItem> requestItems = answerRequestItems.get(qid);
        if (requestItems == null) {
            requestItems = new ArrayList<>();
        }
        if (items != null) {
            for (AnswerRequestItem item : items) {
                if (!hasAnswerRequestItem(qid, item)) {
                    requestItems.add(item);
                }
            }
        }
        answerRequestItems.put(qid, requestItems);
    }

    /**
     * Inserts one item at a position. A null item is ignored. An index outside 0..size throws
     * IndexOutOfBoundsException, which is caught and printed; for example index 5 on a list of 3
     * leaves the map unchanged.
     */
    public void addAnswerRequestItem(long qid, int index, AnswerRequestItem item) {
        if (answerRequestItems == null) {
            answerRequestItems = new LongSparseArray<>();
        }
        if (item == null) {
            return;
        }
        List<AnswerRequestItem> requestItems = answerRequestItems.get(qid);
        if (requestItems == null) {
            requestItems = new ArrayList<>();
        }
        if (!hasAnswerRequestItem(qid, item)) {
            try {
                requestItems.add(index, item);
                answerRequestItems.put(qid, requestItems);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Two items count as the same when both aid and qid are equal. Only the list stored in the map
     * is searched.
     */
    private boolean hasAnswerRequestItem(long qid, AnswerRequestItem item) {
        if (item == null) {
            return false;
        }
        if (answerRequestItems == null) {
            return false;
        }
        List<AnswerRequestItem> requestItems = answerRequestItems.get(qid);
        if (requestItems != null) {
            for (int i = 0; i < requestItems.size(); i++) {
                AnswerRequestItem requestItem = requestItems.get(i);
                if (requestItem != null
                        && requestItem.aid == item.aid
                        && requestItem.qid == item.qid
                ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True while any cursor value from the last detail response is positive;
     * clearAnswerListLoadMoreInfo or a response without cursor values makes it false.
     */
    public boolean isAnswerListHasMore() {
        return answerStartId > 0 || answerStartIndex > 0 || answerListId > 0;
    }

    /**
     * May return null when nothing was added for the qid. The map itself is created lazily here.
     */
    public List<AnswerRequestItem> getAnswerRequestItems(long qid) {
        if (answerRequestItems == null) {
            answerRequestItems = new LongSparseArray<>();
        }
        return answerRequestItems.get(qid);
    }

    /**
     * Drops the stored items for one question only; other qids keep theirs.
     */
    public void clearAnswerRequestItems(long qid) {
        if (answerRequestItems != null) {
            answerRequestItems.delete(qid);
        }
    }

    /**
     * Resets the answer cursor. Call it before the first one-argument requestQuestionDetail for a
     * new question, or the old cursor would be sent.
     */
    public void clearAnswerListLoadMoreInfo() {
        answerListId = 0;
        answerStartId = 0;
        answerStartIndex = 0;
    }

    /**
     * Loads a question's detail and a page of its answers with a cursor supplied by the caller.
     * The listener upserts users, stores the question in the detail table and questionCache, and
     * saves the returned cursor for the one-argument overload.
     */
    public int requestQuestionDetail(long qid, long listId, long startId, long startIndex) {
        HashMap<String, Object> params = new HashMap<>();
        if (qid > 0) {
            params.put("qid", qid);
        }
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        params.put("count", MAX_REQUEST_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            public void onResponse(int id, int code, final Object response) {
                if (ErrorCode.isOK(code)) {
                    QuestionRes res = (QuestionRes) response;
                    if (res == null) {
                        return;
                    }
                    List<User> users = res.getUsers();
                    if (users != null) {
                        for (User user : users) {
                            if (user.getUid() != null) {
                                userCache.put(user.getUid(), user);
                                User existUser = IdeaUserDao.Instance().queryUser(user.getUid());
                                if (existUser != null) {
                                    IdeaUserDao.Instance().updateUser(user);
                                } else {
                                    IdeaUserDao.Instance().insertUser(user);
                                }
                            }
                        }
                    }
                    if (res.getQuestion() != null) {
                        Question question = res.getQuestion();
                        if (question.getQid() != null) {
                            Question oldQuestion = IdeaQuestionDetailDao.Instance().queryQuestion(question.getQid());
                            if (oldQuestion != null) {
                                IdeaQuestionDetailDao.Instance().updateQuestion(question);
                            } else {
                                IdeaQuestionDetailDao.Instance().insertQuestion(question);
                            }
                            questionCache.put(question.getQid(), question);
                        }
                    }
                    // Missing cursor values become 0. When the last page has none,
                    // isAnswerListHasMore turns false.
                    answerListId = res.getListId() == null ? 0 : res.getListId();
                    answerStartId = res.getStartId() == null ? 0 : res.getStartId();
                    answerStartIndex = res.getStartIndex() == null ? 0 : res.getStartIndex();

                }
            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {

            }
        };
        return mRPCClient.runGetHttps("/idea/question/detail/get", params, QuestionRes.class, listener, null);
    }

    /**
     * Load-more overload that sends the cursor saved by the previous detail response. Typical
     * order: clearAnswerListLoadMoreInfo, then this method repeatedly while isAnswerListHasMore
     * returns true.
     */
    public int requestQuestionDetail(long qid) {
        HashMap<String, Object> params = new HashMap<>();
        if (qid > 0) {
            params.put("qid", qid);
        }
        // Each cursor value is sent only when positive, so after a reset this requests the first
        // page.
        if (answerStartId > 0) {
            params.put("startId", answerStartId);
        }
        if (answerStartIndex > 0) {
            params.put("startIndex", answerStartIndex);
        }
        if (answerListId > 0) {
            params.put("listId", answerListId);
        }
        params.put("count", MAX_REQUEST_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            public void onResponse(int id, int code, final Object response) {
                if (ErrorCode.isOK(code)) {
                    QuestionRes res = (QuestionRes) response;
                    if (res == null) {
                        return;
                    }
                    List<User> users = res.getUsers();
                    if (users != null) {
                        for (User user : users) {
                            if (user.getUid() != null) {
                                userCache.put(user.getUid(), user);
                                User existUser = IdeaUserDao.Instance().queryUser(user.getUid());
                                if (existUser != null) {
                                    IdeaUserDao.Instance().updateUser(user);
                                } else {
                                    IdeaUserDao.Instance().insertUser(user);
                                }
                            }
                        }
                    }
                    if (res.getQuestion() != null) {
                        Question question = res.getQuestion();
                        if (question.getQid() != null) {
                            Question oldQuestion = IdeaQuestionDetailDao.Instance().queryQuestion(question.getQid());
                            if (oldQuestion != null) {
                                IdeaQuestionDetailDao.Instance().updateQuestion(question);
                            } else {
                                IdeaQuestionDetailDao.Instance().insertQuestion(question);
                            }
                            questionCache.put(question.getQid(), question);
                        }
                    }
                    answerListId = res.getListId() == null ? 0 : res.getListId();
                    answerStartId = res.getStartId() == null ? 0 : res.getStartId();
                    answerStartIndex = res.getStartIndex() == null ? 0 : res.getStartIndex();
                }
            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {

            }
        };
        return mRPCClient.runGetHttps("/idea/question/detail/get", params, QuestionRes.class, listener, null);
    }

    /**
     * Requests one answer of a question from the same detail endpoint, adding aid to the
     * parameters. The question is stored as in requestQuestionDetail. The answer cursor is left
     * unchanged. Users from the question's hot and regular comment lists are cached along with the
     * response users.
     */
    public int requestAnswerDetail(final long qid, final long aid) {
        HashMap<String, Object> params = new HashMap<>();
        if (qid > 0) {
            params.put("qid", qid);
        }
        if (aid > 0) {
            params.put("aid", aid);
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int id, int code, final Object response) {
                if (ErrorCode.isOK(code)) {
                    QuestionRes res = (QuestionRes) response;
                    if (res == null) {
                        return;
                    }
                    List<User> users = res.getUsers();
                    // A null users list becomes an empty one so comment users can be appended
                    // below.
                    if (users == null) {
                        users = new ArrayList<>();
                    }
                    final Question question = res.getQuestion();
                    if (question != null) {
                        if (question.getQid() != null) {
                            Question oldQuestion = IdeaQuestionDetailDao.Instance().queryQuestion(question.getQid());
                            if (oldQuestion != null) {
                                IdeaQuestionDetailDao.Instance().updateQuestion(question);
                            } else {
                                IdeaQuestionDetailDao.Instance().insertQuestion(question);
                            }
                            questionCache.put(question.getQid(), question);
                        }
                        //将评论的user收入到用户表中
                        CommentInfo hotComments = question.getHotCommentList();
                        // Comment authors are merged into the same list so they are cached and
                        // upserted together with the response's own users.
                        if (hotComments != null && hotComments.getUsers() != null) {
                            users.addAll(hotComments.getUsers());
                        }
                        CommentInfo comments = question.getCommentList();
                        if (comments != null && comments.getUsers() != null) {
                            users.addAll(comments.getUsers());
                        }
                    }

                    // Every merged user with a uid goes into memory and into the user table; the
                    // query decides between update and insert.
                    for (User user : users) {
                        long uid;
                        if (user.getUid() != null) {
                            try {
                                uid = user.getUid();
                                userCache.put(uid, user);
                            } catch (Exception ignored) {
                            }

                            User existUser = IdeaUserDao.Instance().queryUser(user.getUid());
                            if (existUser != null) {
                                IdeaUserDao.Instance().updateUser(user);
                            } else {
                                IdeaUserDao.Instance().insertUser(user);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {
                // Puts qid and aid into args for every response, successful or not, so the
                // receiver knows which answer the result belongs to.
                args.putLong(KEY_QID, qid);
                args.putLong(KEY_AID, aid);
            }
        };
        return mRPCClient.runGetHttps("/idea/question/detail/get", params, QuestionRes.class, listener, null);
    }

    /**
     * Posts the question as the request body. The listener does nothing, so no cache or table is
     * updated here.
     */
    public int requestAddQuestion(Question question) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int id, int code, Object response) {

            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {

            }
        };
        // The question object is the POST body; there are no query parameters.
        return mRPCClient.runPostHttps("/idea/question/add", null, question, QuestionRes.class, listener);
    }

    /**
     * Searches for questions similar to the given text. Empty text sends no "key" parameter;
     * otherwise the text is URI-encoded before it is added.
     */
    public int requestSameQuestion(String text) {
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(text)) {
            params.put("key", Utils.paramURIEncode(text));
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object response) {

            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {

            }
        };
        return mRPCClient.runGetHttps("/idea/search/same/question/get", params,
                SearchSameQuestionListRes.class, listener, null);
    }

    /**
     * The caller supplies the listener, so any caching of the new answer is up to the caller.
     */
    public int requestAddAnswer(Answer answer, CloudCommand.OnResponseListener listener) {
        return mRPCClient.runPostHttps("/idea/answer/add", null, answer,
                AnswerRes.class, listener);
    }

    /**
     * Sends a like state for an answer: 1 likes it, 2 marks it dissed, any other value clears both
     * flags. On success the same answer is updated in every local copy of the question:
     * scope-table rows, the detail table and cache, and both per-puid list caches. qid is used
     * only for these local updates and is not sent.
     */
    public int requestLikeAnswer(final long qid, final long aid, @IntRange(from = 0, to = 2) final int status) {
        HashMap<String, Object> params = new HashMap<>();
        if (aid > 0) {
            params.put("aid", aid);
        }
        // status is always sent; aid only when positive.
        params.put("status", status);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object response) {
                if (ErrorCode.isOK(code)) {
                    // Every stored list row for this qid, hot or newest, gets the new like state.
                    List<Question> list = IdeaQuestionDao.Instance().queryQuestions(qid);
                    if (list != null) {
                        for (Question item : list) {
                            Question question = updateLikeState(qid, aid, status, item);
                            if (question != null) {
                                IdeaQuestionDao.Instance().updateQuestions(question);
                            }
                        }
                    }

                    // The detail copy is loaded through the engine's idea manager, which reads the
                    // detail table on a cache miss. It is rewritten to the table and cache only
                    // when the answer was found in it.
                    Question question = BTEngine.singleton().getIdeaMgr().getQuestion(qid);
                    question = updateLikeState(qid, aid, status, question);
                    if (question != null) {
                        IdeaQuestionDetailDao.Instance().updateQuestion(question);
                        questionCache.put(question.getQid(), question);
                    }

                    // Walks every puid list. updateLikeState returns null for questions with
                    // another qid or without the answer, so only matching entries are replaced.
                    if (hotIdeasCache != null && hotIdeasCache.size() > 0) {
                        int size = hotIdeasCache.size();
                        for (int i = 0; i < size; i++) {
                            int key = hotIdeasCache.keyAt(i);
                            List<Question> questionList = hotIdeasCache.get(key);
                            Question newQuestion;
                            for (int j = 0; j < questionList.size(); j++) {
                                newQuestion = questionList.get(j);
                                newQuestion = updateLikeState(qid, aid, status, newQuestion);
                                if (newQuestion != null) {
                                    questionList.set(j, newQuestion);
                                    hotIdeasCache.put(key, questionList);
                                }
                            }
                        }
                    }

                    if (newestIdeasCache != null && newestIdeasCache.size() > 0) {
                        int size = newestIdeasCache.size();
                        for (int i = 0; i < size; i++) {
                            int key = newestIdeasCache.keyAt(i);
                            List<Question> questionList = newestIdeasCache.get(key);
                            Question newQuestion;
                            for (int j = 0; j < questionList.size(); j++) {
                                newQuestion = questionList.get(j);
                                newQuestion = updateLikeState(qid, aid, status, newQuestion);
                                if (newQuestion != null) {
                                    questionList.set(j, newQuestion);
                                    newestIdeasCache.put(key, questionList);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {
                args.putLong(KEY_QID, qid);
                args.putLong(KEY_AID, aid);
                // Receivers get the requested status on success and -1 on failure, so a failed
                // request can be told apart.
                if (ErrorCode.isOK(code)) {
                    args.putInt(KEY_LIKE_STATUS, status);
                } else {
                    args.putInt(KEY_LIKE_STATUS, -1);
                }
            }

            // Finds the answer item whose decoded aid matches and rewrites its like fields.
            // Returns the same question with the changed item, or null when the qid differs or no
            // matching answer exists. Only answer items of type 1 are decoded.
            private Question updateLikeState(long qid, long aid, int status, Question question) {
                if (question == null || question.getQid() == null || question.getQid() != qid) {
                    return null;
                }
                List<AnswerItem> list = question.getAnswerList();
                if (list == null) {
                    return null;
                }
                Answer answer = null;
                int i = 0;
                // The loop leaves i at the match because of the break. If it runs to the end, i
                // equals the size and the answer is discarded below.
                for (; i < list.size(); i++) {
                    AnswerItem answerItem = list.get(i);
                    if (answerItem == null || answerItem.getType() == null) {
                        continue;
                    }
                    if (answerItem.getType() == 1) {
                        try {
                            answer = GsonUtil.createGson().fromJson(answerItem.getData(), Answer.class);
                            if (answer != null && answer.getAid() != null && answer.getAid() == aid) {
                                break;
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
                // no answer with this aid found
                if (i >= list.size()) {
                    answer = null;
                }

                if (!list.isEmpty() && answer != null) {
                    // Liking adds one only when the answer was not already liked. For example
                    // likeNum 5 and liked false gives 6 and liked true, while a repeated like
                    // leaves 5. The dissed flag is cleared either way.
                    if (status == 1) {
                        if (answer.getLiked() == null || !answer.getLiked()) {
                            int likedNum = answer.getLikeNum() != null ? answer.getLikeNum() : 0;
                            answer.setLikeNum(likedNum + 1);
                        }
                        answer.setDissed(false);
                        answer.setLiked(true);
                    } else if (status == 2) {
                        // Dissing removes the earlier like and never goes below zero: liked with 6
                        // gives 5, liked with 0 stays 0. An answer that was not liked keeps its
                        // count.
                        if (answer.getLiked() != null && answer.getLiked()) {
                            int likedNum = answer.getLikeNum() != null ? answer.getLikeNum() : 0;
                            if (likedNum <= 0) {
                                likedNum = 0;
                            } else {
                                likedNum -= 1;
                            }
                            answer.setLikeNum(likedNum);
                        }
                        answer.setDissed(true);
                        answer.setLiked(false);
                    } else {
                        // Clearing the state takes one off only when the answer was liked: liked
                        // with 6 becomes 5, unliked keeps its count.
                        if (answer.getLiked() != null && answer.getLiked()) {
                            int likedNum = answer.getLikeNum() != null ? answer.getLikeNum() : 0;
                            likedNum -= 1;
                            answer.setLikeNum(likedNum);
                        }
                        answer.setDissed(false);
                        answer.setLiked(false);
                    }

                    // The changed answer is serialized into a new type-1 item at the same index.
                    // This replaces an entry in the question's own answer list, so the question
                    // passed in is changed as well as returned.
                    AnswerItem newItem = new AnswerItem();
                    newItem.setType(1);
                    Gson gson = GsonUtil.createGson();
                    newItem.setData(gson.toJson(answer));
                    list.set(i, newItem);
                    question.setAnswerList(list);
                    return question;
                } else {
                    return null;
                }
            }
        };
        return mRPCClient.runPostHttps("/idea/answer/like/update", params, null,
                CommonRes.class, listener);
    }

    /**
     * Requests a page of comments for an answer. aid is always sent, even when 0. Users from a
     * response with code 0 are cached in afterResponse, and aid is echoed into args.
     */
    public int requestCommentList(final long aid, int startIndex, long startId, long listId) {
        HashMap<String, Object> params = new HashMap<>();
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        params.put("aid", aid);
        params.put("count", MAX_REQUEST_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int id, int code, Object response) {

            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {
                // aid goes into args whatever the response code.
                args.putLong(KEY_AID, aid);
                if (code == 0) {
                    CommentListRes res = (CommentListRes) response;
                    if (res != null && res.getUsers() != null) {
                        IDeaMgr.this.cacheUserList(res.getUsers());
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/idea/comment/list", params, CommentListRes.class, listener, null);
    }

    /**
     * For each user with a uid: upsert into the table, then put into memory. Entries that are null
     * or lack a uid are skipped.
     */
    private void cacheUserList(List<User> usersList) {
        if (usersList == null) {
            return;
        }
        for (User user : usersList) {
            if (user == null || user.getUid() == null) {
                continue;
            }

            long uid = user.getUid();
            int updateCount = IdeaUserDao.Instance().updateUser(user);
            if (updateCount <= 0) {
                IdeaUserDao.Instance().insertUser(user);
            }
            if (userCache == null) {
                userCache = new LongSparseArray<>();
            }
            userCache.put(uid, user);
        }
    }

    /**
     * Uploads an image: scales the photo into a temp file, uploads it on a second thread and
     * reports through callback. Returns the request id at once, before any work finishes. If the
     * temp file cannot be created it reports code 100 with id 0 and returns 0. A failed copy
     * reports 106; the upload step reports the server rc, or 107 when no response object arrives.
     */
    public int uploadImg(String filePath, FileUploadListener callback) {
        String fileType = BTFileUtils.getFileType(filePath) == null ? null : BTFileUtils.getFileType(filePath);
        // The file extension is used as the suffix of a temp file prefixed "forum". When the
        // suffix is null, File.createTempFile uses ".tmp".
        File fileDir = null;
        try {
            fileDir = File.createTempFile("forum", fileType);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Without a temp file there is nothing to write into, so the callback is told right away
        // and no thread starts.
        if (fileDir == null) {
            if (callback != null) {
                callback.onFileUpload(100, 0, filePath, null);
            }
            return 0;
        }

        String targetFile = fileDir.getAbsolutePath();

        // The id is generated before the thread starts so the caller can match later callbacks,
        // which all carry finalId.
        int requestId = mRPCClient.generateRequestID();
        final String target = targetFile;
        final int finalId = requestId;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // createTempFile already made an empty file at this path; it is removed so
                // copyPhoto writes a fresh file.
                File targetNewFile = new File(target);
                if (targetNewFile.exists()) {
                    targetNewFile.delete();
                }
                boolean result = false;
                // Target dimensions come from the source image size through Utils helpers; the
                // copy writes the scaled photo to target.
                int[] size = BTBitmapUtils.getImageSize(filePath, false);
                float minSize = Utils.calculateMinWidth(size);
                float width = Utils.getWidth(size, minSize);
                try {
                    result = com.dw.babytime.util.BTBitmapUtils.copyPhoto(context, filePath,
                            target, (int) width, (int) minSize, 85, false, 0, 0, null);
                } catch (OutOfMemoryException ex) {
                    ex.printStackTrace();
                }
                // When the copy fails or runs out of memory, the callback gets 106 and the partial
                // file is removed before returning.
                if (!result) {
                    if (callback != null) {
                        callback.onFileUpload(106, finalId, filePath, null);
                    }
                    if (targetNewFile.exists()) {
                        targetNewFile.delete();
                    }
                    return;
                }

                // Describes the scaled temp file for the uploader: type from the file extension
                // via FarmMgr, path set to the temp file, and farm "forum".
                LocalFileData data = new LocalFileData();
                String fileType = BTFileUtils.getFileType(filePath);
                data.setFileType(FarmMgr.getInstance().getFileTypeByExt(fileType));
                data.setUploadTempPath(target);
                data.setFarm("forum");

                FileUploadRunnable runnable = new FileUploadRunnable(data, target.length(),
                        new com.dw.babytime.upload.FileUploadListener() {
                            @Override
                            public void onFileUploadDone(LocalFileData data, FileDataRes res, String path) {
                                int rc = 107;
                                FileData result = null;
                                if (res != null) {
                                    rc = res.getRc();
                                    result = res.getFileData();
                                    // On success the temp file is renamed to the path at index 1
                                    // of the large-image URLs and registered with FileCacheMgr, so
                                    // the uploaded image can be read from the local file cache.
                                    if (rc == 0 && result != null) {
                                        String[] urls = ImageUrlUtil.getLargeImageUrl(result);
                                        if (urls != null) {
                                            File src = new File(data.getUploadTempPath());
                                            File desc = new File(urls[1]);
                                            src.renameTo(desc);
                                            FileCacheMgr.Instance().addFile(urls[1]);
                                        }
                                    }
                                }
                                if (callback != null) {
                                    callback.onFileUpload(rc, finalId, filePath, result);
                                }

                                // Removes the temp file if it is still present, as after a failed
                                // upload; after a successful rename nothing is left at this path.
                                File tempFile = new File(target);
                                if (tempFile.exists()) {
                                    tempFile.delete();
                                }
                            }

                            @Override
                            public void onFileUploadDone(LocalFileData data, int dataIndex) {

                            }

                            @Override
                            public void onNewActProgress(LocalFileData data, int progress, long size) {

                            }

                            @Override
                            public void onNewProgress(LocalFileData data, int progress, long size) {

                            }
                        }, 0, 0, -1);
                // The upload runs on its own thread, so the scaling thread ends here without
                // waiting for the result.
                new Thread(runnable).start();
            }
        });
        thread.start();
        return requestId;
    }

    /**
     * Posts a new comment. On code 0, users from the response go into memory and the user table;
     * qid and aid are echoed into args.
     */
    public int requestAddComment(Comment comment) {
        // A comment without qid is reported with qid -1.
        final long qid = comment.getQid() != null ? comment.getQid() : -1;
        // getAid is unboxed into a long, so the comment must carry an aid or this line throws
        // NullPointerException.
        final long aid = comment.getAid();
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int id, final int code, Object response) {
                if (code == 0) {
                    CommentRes res = (CommentRes) response;
                    if (res == null) {
                        return;
                    }
                    List<User> userList = res.getUsers();
                    if (userList != null) {
                        for (User user : userList) {
                            if (user.getUid() != null) {
                                userCache.put(user.getUid(), user);
                                int updateCount = IdeaUserDao.Instance().updateUser(user);
                                if (updateCount <= 0) {
                                    IdeaUserDao.Instance().insertUser(user);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {
                args.putLong(KEY_QID, qid);
                args.putLong(KEY_AID, aid);
            }
        };
        return mRPCClient.runPostHttps("/idea/comment/add", null, comment,
                CommentRes.class, listener);
    }

    /**
     * Posts a reply. The listener only copies the answer id, comment id and fromTreasury flag into
     * args so the receiver can place the result; no local state changes.
     */
    public int requestAddReply(Reply reply, final long aid, final long commentId,
                               final boolean fromTreasury) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int id, int code, Object response) {

            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {
                args.putBoolean("from_treasury_comment_detail", fromTreasury);
                args.putLong("community_comment_id", commentId);
                args.putLong(KEY_AID, aid);
            }
        };
        return mRPCClient.runPostHttps("/idea/reply/add", null, reply,
                ReplyListRes.class, listener);
    }

    /**
     * Local broadcast only, with no network call. Receivers read cid, aid and the boolean like
     * flag from the message data.
     */
    public void sendCommentLikeStatusUpdate(long aid, long cid, boolean like) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putLong(KEY_CID, cid);
        b.putLong(KEY_AID, aid);
        b.putBoolean(KEY_LIKE_STATUS, like);
        msg.setData(b);
        BTEngine.singleton().getMessageLooper().sendMessage(
                LOCAL_COMMENT_LIKE_UPDATE, msg);
    }

    /**
     * Sends a comment like change; the boolean maps to status 1 for like and 0 for unlike. The
     * listener copies cid, the flag and aid into args.
     */
    public int requestCommentLike(final long cid, final boolean like, final long aid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        if (like) {
            params.put("status", 1);
        } else {
            params.put("status", 0);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object response) {

            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {
                args.putLong("community_comment_id", cid);
                args.putBoolean("community_comment_like", like);
                args.putLong(KEY_AID, aid);
            }
        };
        return mRPCClient.runPostHttps("/idea/comment/like/update", params, null,
                CommonRes.class, listener);
    }

    /**
     * Requests replies of one comment. On code 0 the response users are cached and upserted. cid
     * is echoed into args for every result.
     */
    public int requestReplyList(final long cid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int id, int code, Object response) {

            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {
                if (code == 0) {
                    CommentRes res = (CommentRes) response;
                    if (res != null && res.getUsers() != null) {
                        IDeaMgr.this.cacheUserList(res.getUsers());
                    }
                }
                args.putLong("community_comment_id", cid);
            }
        };
        return mRPCClient.runGetHttps("/idea/reply/list", params, CommentRes.class, listener, null);
    }

    /**
     * Local broadcast of an answer's like state with no network call; likeStatus uses the values
     * of requestLikeAnswer.
     */
    public void sendLikeStatusUpdate(long qid, long aid, int likeStatus) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putLong(KEY_QID, qid);
        b.putLong(KEY_AID, aid);
        b.putInt(KEY_LIKE_STATUS, likeStatus);
        msg.setData(b);
        BTEngine.singleton().getMessageLooper().sendMessage(
                LOCAL_LIKE_UPDATE, msg);
    }

    /**
     * Deletes a comment by cid. aid and replyNumber are not sent; they are returned in args as
     * KEY_AID and "reply_num".
     */
    public int requestDeleteComment(long aid, long cid, int replyNumber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        final long finalcid = cid;
        final long finalAid = aid;
        final int finalNumber = replyNumber;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object response) {

            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {
                args.putLong("community_comment_id", finalcid);
                args.putLong(KEY_AID, finalAid);
                args.putInt("reply_num", finalNumber);
            }
        };
        return mRPCClient.runPostHttps("/idea/comment/delete", params, null,
                CommonRes.class, listener);
    }

    /**
     * Only rid goes to the server; cid and aid travel in args so the receiver can find the reply's
     * place.
     */
    public int requestDeleteReply(long aid, long cid, long rid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("rid", rid);
        final long finalcid = cid;
        final long finalRid = rid;
        final long finalAid = aid;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object response) {

            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {
                args.putLong("community_comment_id", finalcid);
                args.putLong("community_reply_id", finalRid);
                args.putLong(KEY_AID, finalAid);
            }
        };
        return mRPCClient.runPostHttps("/idea/reply/delete", params, null,
                ReplyListRes.class, listener);
    }

    /**
     * Treats status values 3 and 4 as deleted; any other value, 0 included, is not.
     */
    public static boolean isDeleted(int status) {
        return status == 4 || status == 3;
    }

    /**
     * False for a null comment or null status; otherwise true for any of the three delete statuses
     * of IIdea.Status.
     */
    public static boolean isCommentDeleted(Comment comment) {
        return comment != null && comment.getStatus() != null
                && (comment.getStatus() == IIdea.Status.DELETE
                || comment.getStatus() == IIdea.Status.HOST_DELETED
                || comment.getStatus() == IIdea.Status.USER_DELETE
        );
    }

    public static boolean isReplyDeleted(Reply reply) {
        return reply != null && reply.getStatus() != null
                && (reply.getStatus() == IIdea.Status.DELETE
                || reply.getStatus() == IIdea.Status.HOST_DELETED
                || reply.getStatus() == IIdea.Status.USER_DELETE
        );
    }

    /**
     * Deletes a question through the opt endpoint; the black value is sent as given and qid is
     * echoed into args.
     */
    public int requestOptDeleteQuestion(final long qid, int black) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("qid", qid);
        params.put("black", black);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int id, int code, final Object response) {

            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {
                args.putLong(KEY_QID, qid);
            }
        };
        return mRPCClient.runPostHttps("/idea/opt/question/delete", params, null,
                QuestionOptRes.class, listener);
    }

    /**
     * Opt-side comment delete; black is sent as a boolean. aid and replyNum are not sent but come
     * back in args.
     */
    public int requestOptCommentDelete(final long aid, final long cid, final int replyNum, boolean black) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("black", black);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int id, int code, Object response) {

            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {
                args.putLong("community_comment_id", cid);
                args.putLong(KEY_AID, aid);
                args.putInt("reply_num", replyNum);
            }
        };
        return mRPCClient.runPostHttps("/idea/opt/comment/delete", params, null,
                CommonRes.class, listener);
    }

    public int requestOptReplyDelete(final long aid, final long cid, final long rid, boolean black) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("rid", rid);
        params.put("black", black);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int id, int code, Object response) {

            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {
                args.putLong("community_comment_id", cid);
                args.putLong("community_reply_id", rid);
                args.putLong(KEY_AID, aid);
            }
        };
        return mRPCClient.runPostHttps("/idea/opt/reply/delete", params, null,
                ReplyListRes.class, listener);
    }

    /**
     * Posts only the uid to the black-user endpoint; the listener leaves caches and args
     * unchanged.
     */
    public int requestBlackUser(long uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object response) {

            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {

            }
        };
        return mRPCClient.runPostHttps("/idea/opt/black/user/add", params, null,
                CommonRes.class, listener);
    }

    /**
     * Stores the overlay flag as true; there is no way here to set it back except clearAll. Does
     * nothing before init.
     */
    public void setHaveSawOverlay() {
        if (null == prefs) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KET_SEE_OTHER_ANSWER, true);
        editor.apply();
    }

    /**
     * False before init or until setHaveSawOverlay has run.
     */
    public boolean ifSawOverlay() {
        if (null == prefs) {
            return false;
        }

        return prefs.getBoolean(KET_SEE_OTHER_ANSWER, false);
    }

    /**
     * Files a complaint about the user uid, with the current user as reporter. The source value is
     * 12 for a reply and 11 for a comment.
     */
    public int complainCommentOrReply(long uid, boolean isReply) {
        Complain complain = new Complain();
        complain.setUid(uid);
        complain.setReporter(BTEngine.singleton().getUserMgr().getUID());
        complain.setSource(isReply ? 12 : 11);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object response) {

            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {

            }
        };
        return mRPCClient.runPostHttps("/audit/complain/add",
                null, complain, CommonRes.class, listener);
    }

    /**
     * Callback of uploadImg. The code is 100, 106, 107 or the server rc; id is 0 only when no temp
     * file could be made, and fileData is null unless the server returned one.
     */
    public interface FileUploadListener {
        void onFileUpload(int code, int id, String filePath, FileData fileData);
    }

    /**
     * Any positive local value counts as local. prepareLocalAnswer sets 1 and value 3 counts as
     * failed; zero or less counts as done, which deleteDoneAnswers removes.
     */
    public static boolean isLocal(int local) {
        return local > 0;
    }

    /**
     * Counts rows of the upload-answer table as the DAO defines them; the in-memory list is not
     * consulted.
     */
    public int getLocalAnswerCount() {
        return IdeaUploadAnswerDao.Instance().getLocalAnswerCount();
    }

    /**
     * Queues a new answer. Returns -1 when no row was inserted, otherwise the DAO's result.
     * Without a network connection the answer stays in the table and the in-memory list until
     * startUpload runs.
     */
    public int addIdeaAnswerToUploadTask(Answer answer) {
        int row = IdeaUploadAnswerDao.Instance().insertAnswer(answer);
        if (row <= 0) {
            return -1;
        }
        // Must follow the insert: on first use addUploadingAnswer loads the table, which by then
        // already holds this answer.
        addUploadingAnswer(answer);
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            startUpload();
        }
        return row;
    }

    /**
     * Starts the uploader; before init it is null and nothing happens.
     */
    public void startUpload() {
        if (answerUploader != null) {
            answerUploader.start();
        }
    }

    /** 内存中的本地回答（上传中或上传失败） */
    private List<Answer> uploadingAnswers;

    /**
     * Searches the in-memory upload list by aid, then falls back to the upload table. Returns null
     * if neither has the answer.
     */
    public Answer getAnswerFromUpload(long aid) {
        Answer targetAnswer = null;
        if (uploadingAnswers != null) {
            for (Answer answer : uploadingAnswers) {
                if (answer != null && answer.getAid() != null && answer.getAid() == aid) {
                    targetAnswer = answer;
                    break;
                }
            }
        }
        if (targetAnswer == null) {
            targetAnswer = IdeaUploadAnswerDao.Instance().queryAnswer(aid);
        }
        return targetAnswer;
    }

    /**
     * Same lookup as the one-id overload, but both qid and aid must match.
     */
    public Answer getAnswerFromUpload(long qid, long aid) {
        Answer targetAnswer = null;
        if (uploadingAnswers != null) {
            for (Answer answer : uploadingAnswers) {
                if (answer != null && answer.getAid() != null && answer.getAid() == aid
                        && answer.getQid() != null && answer.getQid() == qid) {
                    targetAnswer = answer;
                    break;
                }
            }
        }
        if (targetAnswer == null) {
            targetAnswer = IdeaUploadAnswerDao.Instance().queryAnswer(qid, aid);
        }
        return targetAnswer;
    }

    /**
     * Puts the answer at the front of the in-memory list, so the newest answer comes first.
     */
    private void addUploadingAnswer(Answer answer) {
        if (answer == null) {
            return;
        }
        // On first use the list is loaded from the table. That load already contains the answer
        // just inserted, so its loaded copy is removed and the caller's instance added once. For
        // example, a table with rows A and B, where B is new, gives [B, A].
        if (uploadingAnswers == null) {
            uploadingAnswers = IdeaUploadAnswerDao.Instance().queryLocalAnswerList();
            if (uploadingAnswers == null) {
                uploadingAnswers = new ArrayList<>();
            }
            removeUploadingAnswer(answer);
        }
        uploadingAnswers.add(0, answer);
    }

    /**
     * Replaces the in-memory entry whose aid equals oldAnswer's aid; an old answer without aid is
     * matched as 0. The table is not updated.
     */
    public void updateAnswer(Answer oldAnswer, Answer newAnswer) {
        if (uploadingAnswers != null && oldAnswer != null && newAnswer != null) {
            long aid = 0;
            if (oldAnswer.getAid() != null) {
                aid = oldAnswer.getAid();
            }
            for (int i = 0; i < uploadingAnswers.size(); i++) {
                Answer answer = uploadingAnswers.get(i);
                if (answer != null && answer.getAid() != null && answer.getAid() == aid) {
                    uploadingAnswers.set(i, newAnswer);
                    break;
                }
            }
        }
    }

    /**
     * Changes the local status of the matching in-memory answer only; the stored row keeps its
     * value.
     */
    public void updateAnswerStatus(long aid, int status) {
        if (uploadingAnswers == null) {
            return;
        }
        for (int i = 0; i < uploadingAnswers.size(); i++) {
            Answer answer = uploadingAnswers.get(i);
            if (answer != null && answer.getAid() != null && answer.getAid() == aid) {
                answer.setLocal(status);
                break;
            }
        }
    }

    /**
     * Collects failed uploads (local value 3), each wrapped in its question with a single type-1
     * answer item. Returns null when there are no local answers at all, and an empty list when
     * none failed or no question row exists. Loads the in-memory list from the table on first use.
     */
    @Nullable
    public List<Question> getFailedAnswer() {
        if (uploadingAnswers == null) {
            uploadingAnswers = IdeaUploadAnswerDao.Instance().queryLocalAnswerList();
        }
        if (uploadingAnswers == null || uploadingAnswers.isEmpty()) {
            return null;
        }
        List<Question> list = new ArrayList<>();
        for (int i = 0; i < uploadingAnswers.size(); i++) {
            Answer answer = uploadingAnswers.get(i);
            if (answer == null || answer.getAid() == null || answer.getQid() == null) {
                continue;
            }
            if (isLocalAndFail(answer)) {
                Question question = IdeaQuestionDao.Instance().queryQuestionWithUpload(answer.getQid());
                if (question != null) {
                    List<AnswerItem> items = new ArrayList<>();
                    AnswerItem answerItem = new AnswerItem();
                    answerItem.setType(1);
                    answerItem.setData(GsonUtil.createGson().toJson(answer));
                    items.add(answerItem);
                    question.setAnswerList(items);
                    list.add(question);
                }
            }
        }

        return list;
    }

    /**
     * True only when local equals 3, the failed state, which is also positive.
     */
    public static boolean isLocalAndFail(Answer answer) {
        return answer != null && answer.getLocal() != null
                && isLocal(answer.getLocal())
                && answer.getLocal() == 3;
    }

    /**
     * True for any non-null local value other than 3, including 0 and other done values;
     * isLocalNotFail also requires a positive value.
     */
    public static boolean isNotFailed(Answer answer) {
        return answer != null && answer.getLocal() != null &&
                answer.getLocal() != 3;
    }

    /**
     * Builds question entries for answers not marked failed, reading the table directly rather
     * than the in-memory list. Rows with local 0 or less that are still stored are included too.
     * Never returns null.
     */
    @NonNull
    public List<Question> getNeedAddIdeas() {
        List<Question> list = new ArrayList<>();
        List<Answer> answers = IdeaUploadAnswerDao.Instance().queryLocalAnswerList();
        if (answers != null && !answers.isEmpty()) {
            for (Answer answer : answers) {
                if (answer == null || answer.getQid() == null || answer.getLocal() == null) {
                    continue;
                }
                if (answer.getLocal() != 3) {
                    Question question = IdeaQuestionDao.Instance().queryQuestionWithUpload(answer.getQid());
                    if (question != null) {
                        List<AnswerItem> items = new ArrayList<>();
                        AnswerItem answerItem = new AnswerItem();
                        answerItem.setType(1);
                        answerItem.setData(GsonUtil.createGson().toJson(answer));
                        items.add(answerItem);
                        question.setAnswerList(items);
                        list.add(question);
                    }
                }
            }
        }
        return list;
    }

    /** prepareLocalAnswer将回答状态修改为上传状态，同时修改本地文件内容的状态 */
    private void prepareLocalAnswer(Answer answer) {
        // A null answer is ignored. The answer is set to the uploading state 1 even when it has no
        // content.
        if (answer == null) {
            return;
        }
        answer.setLocal(1);
        List<ContentData> contentList = answer.getContentDatas();
        if (contentList == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();

        for (ContentData contentData : contentList) {
            // Only local picture contents are reset. Their file data gets zero upload retries and
            // local 1, so the uploader sends them again; other content types keep their state.
            if (contentData != null && isLocal(contentData)) {
                if (contentData.getType() == null || contentData.getType() != IIdea.ContentDataType.PICTURE) {
                    continue;
                }
                LocalFileData fileData = FileDataUtils.createLocalFileData(contentData.getData());
                if (fileData != null) {
                    fileData.setUploadRetries(0);
                    contentData.setLocal(1);
                    contentData.setData(gson.toJson(fileData));
                }
            }
        }
    }

    /**
     * Removes every stored answer whose local value is 0 or less. The in-memory upload list is not
     * changed.
     */
    public void deleteDoneAnswers() {
        List<Answer> answers = IdeaUploadAnswerDao.Instance().queryLocalAnswerList();
        if (answers == null) {
            return;
        }
        for (Answer answer : answers) {
            if (answer != null && answer.getLocal() != null && answer.getLocal() <= 0) {
                IdeaUploadAnswerDao.Instance().delete(answer);
            }
        }
    }

    /**
     * Re-queues an answer, normally one that failed. It is marked uploading and its pictures
     * reset, then the row is updated; returns false, without touching the uploader, if no row
     * changed. Upload restarts only when the network is available.
     */
    public boolean reuploadAnswer(Answer answer) {
        prepareLocalAnswer(answer);
        int rows = IdeaUploadAnswerDao.Instance().updateAnswer(answer);
        if (rows <= 0) {
            return false;
        }

        //不论answerLoader是否正在上传，先删除当前回答
        answerUploader.deleteAnswer(answer);

        //网络可用时开始上传
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            // Without a network the answer stays in the uploading state in the table until
            // startUpload is called.
            startUpload();
        }
        return true;
    }

    /**
     * False for null content or a null local value; otherwise the shared positive-value check.
     */
    public static boolean isLocal(ContentData data) {
        if (data != null && data.getLocal() != null) {
            return isLocal(data.getLocal());
        }
        return false;
    }

    public static boolean isLocal(Answer answer) {
        if (answer != null && answer.getLocal() != null) {
            return isLocal(answer.getLocal());
        }
        return false;
    }

    /**
     * Local and not failed: local values 1, 2 and any positive value except 3.
     */
    public static boolean isLocalNotFail(Answer answer) {
        return answer != null && answer.getLocal() != null
                && isLocal(answer.getLocal())
                && answer.getLocal() != 3;
    }

    /**
     * Returns null for a null answer.
     */
    public static List<ContentData> getContentData(Answer answer) {
        return answer != null ? answer.getContentDatas() : null;
    }

    public static void saveContentData(Answer answer, List<ContentData> contentData) {
        if (answer != null) {
            answer.setContentDatas(contentData);
        }
    }

    /**
     * Linear search of the aid list recorded for this qid; false for a qid with no recorded
     * deletes.
     */
    public boolean isAnswerDeleted(long qid, long aid) {
        if (deletedAnswerIds != null) {
            List<Long> aidList = deletedAnswerIds.get(qid);
            if (aidList != null) {
                for (Long id : aidList) {
                    if (id != null && id == aid) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Deletes an answer on the server; only aid is sent. On code 0 the local upload row for that
     * aid is removed and the aid recorded, so isAnswerDeleted reports it. qid and aid are echoed
     * into args for every result.
     */
    public int deleteAnswer(final long qid, final long aid) {
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("aid", aid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int id, int code, Object response) {
                if (code == 0) {
                    IdeaUploadAnswerDao.Instance().delete(aid);
                    if (deletedAnswerIds != null) {
                        List<Long> aidList = deletedAnswerIds.get(qid);
                        if (aidList == null) {
                            aidList = new ArrayList<>();
                            deletedAnswerIds.put(qid, aidList);
                        }
                        aidList.add(aid);
                    }
                }
            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {
                args.putLong(KEY_AID, aid);
                args.putLong(KEY_QID, qid);
            }
        };
        return mRPCClient.runPostHttps("/idea/answer/delete", params, null,
                CommonRes.class, listener);
    }

    /**
     * Removes an answer that exists only on this device; answers that are not local are ignored.
     * It leaves the in-memory list, the upload table and the uploader. Local picture files are
     * deleted and a "local_answer_delete" message is posted with arg1 0, the qid and the aid.
     */
    public void deleteAnswer(Answer answer) {
        if (answer == null) {
            return;
        }

        if (isLocal(answer)) {
            removeUploadingAnswer(answer);
            IdeaUploadAnswerDao.Instance().delete(answer);
            answerUploader.deleteAnswer(answer);

            List<ContentData> contentList = answer.getContentDatas();
            if (contentList != null && contentList.size() > 0) {
                for (ContentData contentData : contentList) {
                    // Only local picture contents have device files; the file path comes from the
                    // content's JSON data.
                    if (isLocal(contentData)) {
                        if (contentData.getType() != null && contentData.getType() == IIdea.ContentDataType.PICTURE) {
                            LocalFileData data = FileDataUtils.createLocalFileData(contentData.getData());
                            BTFileUtils.deleteFile(data);
                        }
                    }
                }
            }
            // getQid and getAid are unboxed here, so a local answer must carry both ids when it
            // reaches this point.
            Message msg = Message.obtain();
            msg.arg1 = 0;
            Bundle b = msg.getData();
            b.putLong("idea_answer_qid", answer.getQid());
            b.putLong("idea_answer_id", answer.getAid());
            BTEngine.singleton().getMessageLooper().sendMessage("local_answer_delete", msg);
        }
    }

    /**
     * Removes the first in-memory entry with the same qid and aid, compared with Long.equals. Does
     * nothing when either id is missing or the list is empty.
     */
    private void removeUploadingAnswer(Answer answer) {
        if (answer == null || answer.getQid() == null || answer.getAid() == null) {
            return;
        }
        if (uploadingAnswers == null || uploadingAnswers.isEmpty()) {
            return;
        }
        for (int i = 0; i < uploadingAnswers.size(); i++) {
            Answer oldAnswer = uploadingAnswers.get(i);
            if (oldAnswer == null || oldAnswer.getQid() == null || oldAnswer.getAid() == null) {
                continue;
            }
            if (oldAnswer.getQid().equals(answer.getQid()) &&
                    oldAnswer.getAid().equals(answer.getAid())) {
                uploadingAnswers.remove(i);
                break;
            }
        }
    }

    /**
     * Leaves a message group by posting fixed groupType and gid values; the same values are echoed
     * into args as "msg_group_id" and "type".
     */
    public int requestExitActiveMom() {
        HashMap<String, Object> params = new HashMap<>();
        int groupType = 5;
        params.put("groupType", groupType);
        long msgGroupId = 3003;
        params.put("gid", msgGroupId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int code, Object response) {

            }

            @Override
            public void afterResponse(int id, int code, Object response, Bundle args) {
                args.putLong("msg_group_id", msgGroupId);
                args.putLong("type", groupType);
            }
        };
        return mRPCClient.runPostHttps("/msg/group/remove/by/gid", params,
                null, CommonRes.class, listener);
    }

    /**
     * Memory only: unlike findUserData this never reads the user table, so it returns null after
     * deleteMemoryCache.
     */
    public User getUserInCache(long uid) {
        if (userCache != null) {
            return userCache.get(uid);
        }
        return null;
    }

    /**
     * Puts users into memory only, without writing the user table. uid is declared outside the
     * loop, so a user without a uid is stored under the previous user's uid, or 0 if it comes
     * first. For example [uid 7, null uid] stores both under 7, and the second replaces the first.
     */
    public void addUserListToCache(List<User> userList) {
        if (userList == null) {
            return;
        }
        if (userCache == null) {
            userCache = new LongSparseArray<>();
        }
        long uid = 0;
        for (int i = 0; i < userList.size(); i++) {
            User user = userList.get(i);
            if (user != null) {
                if (user.getUid() != null) {
                    uid = user.getUid();
                }
                BTLog.d("CommunityMgr", "addUserListToCache: uid=====>" + uid);
                userCache.put(uid, user);
            }
        }
    }
}
