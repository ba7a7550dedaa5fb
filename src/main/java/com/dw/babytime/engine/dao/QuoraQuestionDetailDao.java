/*
 * Keeps one JSON row per quora question detail, with qid and uid copied out of the embedded
 * Question so single questions and a user's questions can be looked up. Unlike the question list
 * table it has no puid or scope columns, so rows belong to no group. Updates and lookups match on
 * qid.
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

public class QuoraQuestionDetailDao extends BaseDao {
    public static final String TABLE_NAME = "QuoraQuestionDetail";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT, qid LONG, uid LONG)";

    /**
     * Lazily created by Instance, and shared by all callers.
     */
    private static QuoraQuestionDetailDao instance = null;

    public static QuoraQuestionDetailDao Instance() {
        if (instance == null) {
            instance = new QuoraQuestionDetailDao();
        }
        return instance;
    }

    private QuoraQuestionDetailDao(){}

    @Override
    public SQLiteDatabase getDB() {
        // When the database cannot be opened, the error is printed and null is returned.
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
        // A change of version drops and recreates the table, so cached details are lost.
        if (old != newInt) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(object);

            // Any object of another type throws here; the catch prints it, and values stays empty.
            QuestionData data = (QuestionData) object;
            // When data or question is null, no columns are put, not even data.
            if (data != null && data.getQuestion() != null) {
                Question question = data.getQuestion();
                // A null qid or uid is stored as 0.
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
                values.put("data", json);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized int insertQuestion(QuestionData QuestionData) {
        return insertObj(TABLE_NAME, QuestionData);
    }

    public synchronized int insertQuestionList(List<QuestionData> questionDataList) {
        return insertList(TABLE_NAME, questionDataList);
    }

    public QuestionData queryQuestion(long qid) {
        // Only qid is filtered, so this returns one row even when several rows share that qid.
        return query(TABLE_NAME, "qid=" + qid, null, null, QuestionData.class);
    }

    public List<QuestionData> queryQuestionByUid(long uid) {
        return queryList(TABLE_NAME, "uid=" + uid, null, null, null, QuestionData.class);
    }

    public synchronized int updateQuestion(QuestionData data) {
        int ret = -1;
        // Returns -1 and writes nothing when data, question or qid is null; otherwise it rewrites
        // the rows with that qid.
        if (null != data && data.getQuestion() != null && data.getQuestion().getQid() != null) {
            ret = update(TABLE_NAME, "qid=" + data.getQuestion().getQid(), null, data);
        }
        return ret;
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }
}
