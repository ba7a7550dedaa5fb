/*
 * Caches detailed Question objects in table IdeaQuestionDetail, storing the Gson JSON in data and
 * copying qid and uid into columns so rows can be selected or updated by question or by user.
 * Inserts and updates run through BaseDao, which calls objectToContentValues for each row, and
 * reads are turned back into Question objects by BaseDao.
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

/**
 * 灵感详情缓存
 */
public class IdeaQuestionDetailDao extends BaseDao {
    public static final String TABLE_NAME = "IdeaQuestionDetail"; //问题详情
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
            "data TEXT, " +                 //透传字段
            "qid LONG, " +                  //问题id
            "uid LONG)";                    //用户id

    private static IdeaQuestionDetailDao instance;

    private IdeaQuestionDetailDao(){
    }

    public static IdeaQuestionDetailDao Instance(){
        if(instance == null){
            instance = new IdeaQuestionDetailDao();
        }
        return instance;
    }

    @Override
    public SQLiteDatabase getDB() {
        // Returns the engine's writable database, or null after printing the exception when it
        // cannot be opened.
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
            // A null qid or uid is stored as 0.
            long qid = question.getQid()!=null?question.getQid():0;
            long uid = question.getUid()!=null?question.getUid():0;
            values.put("qid", qid);
            values.put("uid", uid);
            values.put("data", json);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any change of version drops and recreates the table, discarding the cached details.
        if(oldVersion!=newVersion){
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    public synchronized int insertQuestion(Question question){
        return insertObj(TABLE_NAME, question);
    }

    public synchronized int insertQuestionList(List<Question> questionList){
        return insertList(TABLE_NAME, questionList);
    }

    public Question queryQuestion(long qid ){
        String selection = "qid=" + qid;
        // Asks BaseDao for a single Question. If the same qid was inserted more than once, no
        // ordering is given to choose among the rows.
        return query(TABLE_NAME, selection, null, null, Question.class);
    }

    public List<Question> queryQuestionByUid(long uid){
        String selection = "uid=" + uid;
        return queryList(TABLE_NAME, selection, null, null, null, Question.class);
    }

    public synchronized int updateQuestion(Question question){
        // Returns -1 before touching the database when there is no qid to select by; otherwise
        // every row with this qid is rewritten.
        if(question == null || question.getQid() == null){
            return -1;
        }
        String selection = "qid=" + question.getQid();
        return update(TABLE_NAME, selection, null, question);
    }

    public synchronized int deleteAll(){
        return deleteAll(TABLE_NAME);
    }

}
