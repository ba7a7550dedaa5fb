/*
 * Stores Answer objects in table TbIdeaAnswer, with the JSON in data and aid, qid and local as
 * columns. Answers that IDeaMgr.isLocal accepts use the SQLite row id as their aid. afterInsertObj
 * sets it from the new row id, and afterDataFromCursor sets it again from the id column on every
 * read, so updateAnswer and delete(Answer) match such answers on id instead of aid. The local
 * column lets queries and getLocalAnswerCount pick out rows whose local value is above 0.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.IDeaMgr;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.idea.Answer;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.List;

public class IdeaUploadAnswerDao extends BaseDao {
    public static final String TABLE_NAME = "TbIdeaAnswer";  //上传答案库
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +    //自增id
            "aid LONG, " +                                  //答案id
            "qid LONG," +                                   //问题id
            "local INTEGER, " +                             //本地是否有图文
            "data TEXT )";                                  //答案
    private static IdeaUploadAnswerDao instance;

    private IdeaUploadAnswerDao(){
    }

    public static IdeaUploadAnswerDao Instance(){
        if(instance == null){
            instance = new IdeaUploadAnswerDao();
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

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion!=newVersion){
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(obj);
            values.put("data", json);

            Answer answer = (Answer)obj;
            // A null aid, qid or local is stored as 0, so these columns never hold NULL.
            if(answer.getAid() != null)
                values.put("aid", answer.getAid());
            else
                values.put("aid", 0);
            if(answer.getQid() != null)
                values.put("qid", answer.getQid());
            else
                values.put("qid", 0);
            if(answer.getLocal() != null){
                values.put("local", answer.getLocal());
            }else {
                values.put("local", 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void afterInsertObj(Object obj, long rowID) {
        Answer answer = (Answer)obj;
        if(IDeaMgr.isLocal(answer)){
            answer.setAid(rowID);
        }
    }

    @Override
    public void afterDataFromCursor(Cursor cursor, Object obj) {
        Answer answer = (Answer)obj;
        if(IDeaMgr.isLocal(answer)){
            String value = "id";
            int column = cursor.getColumnIndex(value);
            long aid = cursor.getInt(column);
            answer.setAid(aid);
        }
    }

    public synchronized int insertAnswer(Answer answer){
        return insertObj(TABLE_NAME, answer);
    }

    public synchronized int insertList(List<Answer> answerList){
        return insertList(TABLE_NAME, answerList);
    }

    public List<Answer> queryLocalAnswerList(){
        // Returns rows whose local value is above 0, across every question.
        String selection = "local>0";
        return queryList(TABLE_NAME, selection, null, null, null, Answer.class);
    }

    public Answer queryAnswer(long aid ){
        String selection ="aid = " + aid;
        return query(TABLE_NAME, selection, null, null, Answer.class);
    }

    public Answer queryAnswer(long qid, long aid ){
        String selection ="qid = " + qid + " and aid = " + aid;
        return query(TABLE_NAME, selection, null, null, Answer.class);
    }

    public List<Answer> queryLocalAnswers(long qid){
        String selection =  "qid = " + qid + " and local>0";
        return queryList(TABLE_NAME, selection, null, null , null, Answer.class);
    }

    public List<Answer> queryAnswers(long qid){
        String selection =  "qid = " + qid;
        return queryList(TABLE_NAME, selection, null, null, null, Answer.class);
    }

    public synchronized int updateAnswer(Answer answer){
        // For a local answer whose aid is row id 12, the selection is "id = 12"; any other answer
        // is matched on the aid column.
        String key = IDeaMgr.isLocal(answer)? "id":"aid";
        String selection = key + " = " + answer.getAid();
        return update(TABLE_NAME, selection, null, answer);
    }

    public synchronized int delete(Answer answer){
        // A null answer or aid deletes nothing and returns 0. A local answer's aid holds its row
        // id, so it is matched by id as in updateAnswer.
        if(answer == null || answer.getAid() == null){
            return 0;
        }
        String key = IDeaMgr.isLocal(answer)? "id":"aid";
        String selection = key + "=" + answer.getAid();
        return delete(TABLE_NAME, selection, null);
    }

    public synchronized int delete(long aid){
        // Matches only the aid column, so it does not reach a local answer by its row id.
        String selection = "aid=" + aid;
        return delete(TABLE_NAME, selection, null);
    }

    public int deleteAll(){
        return deleteAll(TABLE_NAME);
    }

    /**
     * Returns 0 when the database is unavailable or the query throws; otherwise it returns the
     * number of rows whose local value is above 0.
     */
    public synchronized int getLocalAnswerCount() {
        int count = 0;
        SQLiteDatabase db = getDB();
        if (db == null)
            return 0;
        String selection = "local>?";
        final String[] selectionArgs = {String.valueOf(0)};
        Cursor cursor = null;
        try{
            cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return count;
    }
}
