/*
 * Caches quora QuestionData as JSON rows. It copies qid and uid out of the question, and puid and
 * scope out of the instance fields, so that rows can be filtered by those columns. Every insert
 * method sets puid and scope first. A puid and a scope both equal to Integer.MAX_VALUE mark
 * questions held for upload, which are found by matching a task id against qid. Both update
 * methods raise keepGroup for the length of the update, so a rewritten row keeps its stored puid
 * and scope.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.quora.Question;
import com.dw.btime.dto.quora.QuestionData;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.List;

public class QuoraQuestionDao extends BaseDao {
    public static final String TABLE_NAME = "QuoraQuestion";
    /**
     * The puid and scope columns hold the group a question was inserted under, and qid and uid
     * hold copies taken from the question for filtering.
     */
    public static final String TABLE_SCHEMA =
            "(id INTEGER primary key autoincrement, " +
            "data TEXT," +
            "puid INTEGER, " +
            "qid LONG, " +
            "uid LONG, " +
            "scope INTEGER)";

    private static QuoraQuestionDao instance = null;

    public static QuoraQuestionDao Instance() {
        if (instance == null) {
            instance = new QuoraQuestionDao();
        }
        return instance;
    }

    private QuoraQuestionDao(){}

    @Override
    public SQLiteDatabase getDB() {
        try {
            BTEngine engine = BTEngine.singleton();
            return engine.getDatabaseHelper().getWritableDatabase();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int old, int newInt) {
        if (old != newInt) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * puid and scope are written into every inserted row by objectToContentValues, so each insert method
     * sets them first; keeping them as fields is why those methods are synchronized.
     */
    private int puid = 0;
    private int scope = 0;
    /**
     * Set only while an updateQuestions call runs. It tells objectToContentValues to leave out
     * puid and scope, so the update does not overwrite the row's group with the current field
     * values.
     */
    private boolean keepGroup = false;

    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(object);

            // Any object that is not a QuestionData makes this cast throw; the catch then prints
            // it and leaves values empty.
            QuestionData data = (QuestionData) object;
            if (data != null) {
                Question question = data.getQuestion();
                // With a null question nothing is put, not even data, so that row gets no JSON at
                // all.
                if (null != question) {
                    // A null qid or uid is stored as 0, and a query for 0 would then match it.
                    long qid = 0L;
                    long uid = 0L;
                    if (null != question.getQid()) {
                        qid = question.getQid();
                    }

                    if (null != question.getUid()) {
                        uid = question.getUid();
                    }

                    values.put("qid", qid);
                    values.put("uid", uid);
                    if (!keepGroup) {
                        values.put("puid", puid);
                        values.put("scope", scope);
                    }
                    values.put("data", json);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized int insertQuestionWithUpload(QuestionData QuestionData) {
        // Worked example: the row gets puid=2147483647 and scope=2147483647. A later
        // queryQuestionWithUpload(42) builds "puid=2147483647 and scope=2147483647 and qid=42", so
        // the question's own qid has to equal the task id.
        this.scope = Integer.MAX_VALUE;
        this.puid = Integer.MAX_VALUE;
        return insertObj(TABLE_NAME, QuestionData);
    }

    public QuestionData queryQuestionWithUpload(long taskId) {
        String filter = "puid=" + Integer.MAX_VALUE + " and " + "scope=" + Integer.MAX_VALUE + " and " +
                "qid=" + taskId;
        return query(TABLE_NAME, filter, null, null, QuestionData.class);
    }

    public synchronized int deleteQuestionWithUpload(long taskId) {
        // Uses the same upload marker filter as queryQuestionWithUpload, so it removes only
        // pending-upload rows with that qid.
        String filter = "puid=" + Integer.MAX_VALUE + " and " + "scope=" + Integer.MAX_VALUE + " and " +
                "qid=" + taskId;
        return delete(TABLE_NAME, filter, null);
    }

    /**
     * The puid and scope arguments land in the fields that objectToContentValues reads, and they
     * stay there until the next insert changes them.
     */
    public synchronized int insertQuestion(QuestionData QuestionData, int puid, int scope) {
        this.scope = scope;
        this.puid = puid;
        return insertObj(TABLE_NAME, QuestionData);
    }

    public synchronized int insertQuestionList(List<QuestionData> questionDataList, int puid, int scope) {
        this.scope = scope;
        this.puid = puid;
        return insertList(TABLE_NAME, questionDataList);
    }

    public List<QuestionData> queryQuestionsWithPuid(int puid) {
        return queryList(TABLE_NAME, "puid=" + puid, null, null, null, QuestionData.class);
    }

    public List<QuestionData> queryQuestions(long qid) {
        return queryList(TABLE_NAME, "qid=" + qid, null, null, null, QuestionData.class);
    }

    public List<QuestionData> queryQuestionsWithPuidAndScope(int puid, int scope) {
        return queryList(TABLE_NAME, "puid=" + puid + " AND scope=" + scope, null, null, null, QuestionData.class);
    }

    public QuestionData queryQuestion(int puid, long qid, int scope) {
        return query(TABLE_NAME, "puid=" + puid + " and qid=" + qid + " and scope=" + scope, null, null, QuestionData.class);
    }

    public List<QuestionData> queryQuestionByUid(long uid) {
        return queryList(TABLE_NAME, "uid=" + uid, null, null, null, QuestionData.class);
    }

    /**
     * Writes the QuestionData (the form the rows hold), and returns -1 when data, question or
     * qid is null.
     */
    public synchronized int updateQuestions(int puid, QuestionData data) {
        // Matching on both puid and qid limits the update to the copy of the question inside one
        // group.
        int ret = -1;
        if (null != data) {
            Question q = data.getQuestion();
            if (q != null && q.getQid() != null) {
                keepGroup = true;
                try {
                    ret = update(TABLE_NAME, "puid=" + puid + " and qid=" + q.getQid(), null, data);
                } finally {
                    keepGroup = false;
                }
            }
        }
        return ret;
    }
    public synchronized int updateQuestions(QuestionData data) {
        int ret = -1;
        if (null != data) {
            Question q = data.getQuestion();
            if (q != null && q.getQid() != null) {
                keepGroup = true;
                try {
                    // Matches qid alone, so every copy of the question in every group is rewritten
                    // with this data.
                    ret = update(TABLE_NAME, "qid=" + q.getQid(), null, data);
                } finally {
                    keepGroup = false;
                }
            }
        }
        return ret;
    }

    public synchronized int delete(int puid, int scope) {
        // Clears one group. Passing Integer.MAX_VALUE for both arguments would clear all
        // pending-upload rows.
        return delete(TABLE_NAME, "puid=" + puid + " and scope=" + scope, null);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }
}
