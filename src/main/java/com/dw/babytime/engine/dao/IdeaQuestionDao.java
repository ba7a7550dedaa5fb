/*
 * Caches Question objects in table IdeaQuestion, with the JSON in data and qid, uid, puid and
 * scope as columns for selection. puid and scope are not part of Question: each insert method sets
 * the instance fields, and objectToContentValues copies them into the row BaseDao writes. One
 * reserved pair, Integer.MAX_VALUE for both, marks questions saved by insertQuestionWithUpload,
 * and the WithUpload queries and deletes select on it. Updates switch keepTags on so existing rows
 * keep their puid and scope.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.idea.Question;
import com.dw.database.BaseDao;

import java.util.List;

public class IdeaQuestionDao extends BaseDao {
    public static final String TABLE_NAME = "IdeaQuestion";  //问题缓存
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
            "data TEXT," +                  //透传字段
            "puid INTEGER, " +              //父用户ID
            "qid LONG, " +                  //问题id
            "uid LONG, " +                  //用户ID
            "scope INTEGER)";               //作用域
    /**
     * These fields persist after an insert. After insertQuestionWithUpload both stay
     * Integer.MAX_VALUE until the next insert sets them.
     */
    private int scope = 0;    //作用域
    private int puid = 0;    //父用户ID
    private boolean keepTags = false;    //为true时不写入puid和scope
    private static IdeaQuestionDao instance;

    private IdeaQuestionDao(){
    }

    public static IdeaQuestionDao Instance(){
        if(instance == null){
            instance = new IdeaQuestionDao();
        }
        return instance;
    }

    @Override
    public SQLiteDatabase getDB() {
        try {
            return BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
        }catch (SQLiteException ex){
            ex.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            String json = GsonUtil.createGson().toJson(obj);
            Question question = (Question)obj;
            // A null qid or uid is stored as 0, so a query for qid 0 also matches questions
            // without an id.
            long qid = question.getQid() != null ? question.getQid() : 0;
            long uid = question.getUid() != null ? question.getUid() : 0;
            // When keepTags is set, the puid and scope columns are absent from values, so an
            // update leaves the stored ones unchanged.
            if (!keepTags) {
                values.put("puid", puid);
            }
            values.put("qid", qid);
            values.put("uid", uid);
            if (!keepTags) {
                values.put("scope", scope);
            }
            values.put("data", json);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Any version change, up or down, drops the table and recreates it empty.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion!=newVersion){
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    public synchronized int insertQuestionWithUpload(Question question){
        // Both tags become Integer.MAX_VALUE, the reserved pair that queryQuestionWithUpload and
        // deleteQuestionWithUpload select.
        scope = Integer.MAX_VALUE;
        puid = Integer.MAX_VALUE;
        return insertObj(TABLE_NAME, question);
    }

    public Question queryQuestionWithUpload(long qid){
        String selection = "puid=" + Integer.MAX_VALUE + " and scope=" +Integer.MAX_VALUE + " and qid=" + qid;
        return query(TABLE_NAME, selection, null, null, Question.class);
    }

    public synchronized int deleteQuestionWithUpload(long qid){
        String selection = "puid=" + Integer.MAX_VALUE + " and scope=" +Integer.MAX_VALUE + " and qid=" + qid;
        return delete(TABLE_NAME, selection, null);
    }

    /**
     * For example, insertQuestion(q, 5, 2) writes a row with puid 5 and scope 2, which
     * queryQuestion(5, q's qid, 2) then finds.
     */
    public synchronized int insertQuestion(Question question, int puid, int scope){
        this.scope = scope;
        this.puid = puid;
        return insertObj(TABLE_NAME, question);
    }

    public synchronized int insertQuestionList(List<Question> questionList, int puid, int scope){
        this.scope = scope;
        this.puid = puid;
        // Every question in the list is stored under this one puid and scope.
        return insertList(TABLE_NAME, questionList);
    }

    public List<Question> queryQuestionsWithPuid( int puid){
        // Matches rows of every scope under this puid.
        String selection = "puid="+puid;
        return queryList(TABLE_NAME, selection, null, null, null, Question.class);
    }

    public List<Question> queryQuestions(long qid){
        String selection = "qid="+qid;
        // Returns every cached copy of the question across all puid and scope groups, since the
        // same qid can be inserted under several.
        return queryList(TABLE_NAME, selection, null, null, null, Question.class);
    }


    public List<Question> queryQuestionsWithPuidAndScope(int puid, int scope){
        String selection = "puid=" + puid + " AND scope="+scope;
        return queryList(TABLE_NAME, selection, null, null, null, Question.class);
    }

    public Question queryQuestion(int puid, long qid, int scope){
        String selection = "puid=" + puid + " and qid=" + qid + " and scope=" +scope;
        return query(TABLE_NAME, selection, null, null, Question.class);
    }

    public List<Question> queryQuestionByUid(long uid){
        String selection = "uid=" + uid;
        return queryList(TABLE_NAME, selection, null, null, null, Question.class);
    }

    public synchronized int updateQuestions(int puid, Question question){
        if(question == null || question.getQid() == null){
            return -1;
        }
        String selection = "puid=" + puid +" and qid=" + question.getQid();
        // Updates every row for this qid under the given puid, across all scopes, keeping each row's puid and scope.
        return updateKeepingTags(selection, question);
    }

    /**
     * Null question or qid returns -1 before any database work. Otherwise every row with this qid
     * is rewritten regardless of puid or scope, including the upload-marked one; each row keeps
     * its puid and scope.
     */
    public synchronized int updateQuestions(Question question){
        if(question == null || question.getQid() == null){
            return -1;
        }
        String selection = "qid=" + question.getQid();
        return updateKeepingTags(selection, question);
    }

    /** Updates the selected rows without writing the instance's puid and scope into them. */
    private int updateKeepingTags(String selection, Question question) {
        // keepTags is cleared in finally, so a failing update cannot leave later inserts writing
        // rows without puid and scope.
        keepTags = true;
        try {
            return update(TABLE_NAME, selection, null, question);
        } finally {
            keepTags = false;
        }
    }

    public synchronized int delete(int puid, int scope){
        // Removes one puid and scope group; passing Integer.MAX_VALUE for both clears every
        // upload-marked question.
        String selection = "puid=" + puid + " and scope=" +scope;
        return delete(TABLE_NAME, selection, null);
    }

    public synchronized int deleteAll(){
        return deleteAll(TABLE_NAME);
    }

}
