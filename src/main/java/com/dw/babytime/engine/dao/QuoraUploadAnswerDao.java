/*
 * Keeps quora answers as JSON rows with aid, qid and a local flag copied out for filtering.
 * Answers that QuoraMgr.isLocal reports as local are identified by their row id. After an insert,
 * afterInsertObj puts the new row id into the answer's aid, and when a row is read,
 * afterDataFromCursor reloads aid from the id column. updateAnswer and delete(AnswerData)
 * therefore match local answers on id, and all other answers on the aid column.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.QuoraMgr;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.quora.Answer;
import com.dw.btime.dto.quora.AnswerData;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.List;

public class QuoraUploadAnswerDao extends BaseDao {
    public static final String TABLE_NAME = "TbQuoraAnswer";
    /**
     * local holds the answer's local value, where 0 stands in for null, and the local queries
     * treat any value above 0 as local.
     */
    public static final String TABLE_SCHEMA =
            "(id INTEGER primary key autoincrement, " +
            "aid LONG, " +
            "qid LONG," +
            "local INTEGER, " +
            "data TEXT )";

    private static QuoraUploadAnswerDao instance = null;

    public static QuoraUploadAnswerDao Instance() {
        if (instance == null) {
            instance = new QuoraUploadAnswerDao();
        }
        return instance;
    }

    private QuoraUploadAnswerDao(){}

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

    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String encoding = gson.toJson(object);
            values.put("data", encoding);

            // data is written before this cast, so an object of the wrong type still gets its JSON
            // stored, just without aid, qid or local.
            AnswerData data = (AnswerData) object;
            if (data != null && data.getAnswer() != null) {
                Answer answer = data.getAnswer();
                // A null aid, qid or local is stored as 0, so a row with a null local is not
                // counted by the local>0 filters.
                if (answer.getAid() != null) {
                    values.put("aid", answer.getAid());
                } else {
                    values.put("aid", 0);
                }

                if (answer.getQid() != null) {
                    values.put("qid", answer.getQid());
                } else {
                    values.put("qid", 0);
                }

                if (data.getLocal() != null) {
                    values.put("local", data.getLocal());
                } else {
                    values.put("local", 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void afterInsertObj(Object object, long id) {
        AnswerData data = (AnswerData) object;
        // Example: a local answer inserted as row 17 leaves here with aid 17, which later id-based
        // updates and deletes use.
        if (QuoraMgr.isLocal(data)) {
            if (data != null && data.getAnswer() != null) {
                data.getAnswer().setAid(id);
            }
        }
    }

    @Override
    public void afterDataFromCursor(Cursor cursor, Object data) {
        AnswerData answerData = (AnswerData)data;
        if (QuoraMgr.isLocal(answerData)) {
            // The id is read as int and widened to long, and it replaces whatever aid was parsed
            // from the JSON.
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            if (answerData != null && answerData.getAnswer() != null) {
                answerData.getAnswer().setAid((long)id);
            }
        }
    }

    public synchronized int insertAnswer(AnswerData data) {
        return insertObj(TABLE_NAME, data);
    }

    public synchronized int insertList(List<AnswerData> data) {
        return insertList(TABLE_NAME, data);
    }

    public List<AnswerData> queryLocalAnswerList() {
        // Lists every answer whose local column is above 0, across all questions.
        return queryList(TABLE_NAME, "local>0", null, null, null, AnswerData.class);
    }

    public AnswerData queryAnswer(long aid) {
        // Matches only the aid column, so a local answer found by row id may not be found here.
        return query(TABLE_NAME, "aid = " + aid, null, null, AnswerData.class);
    }

    public  AnswerData queryAnswer(long qid, long aid) {
        return query(TABLE_NAME, "qid = " + qid + " and aid = " + aid, null, null, AnswerData.class);
    }

    public List<AnswerData> queryLocalAnswers(long qid) {
        return queryList(TABLE_NAME, "qid = "+ qid + " and local>0", null, null, null, AnswerData.class);
    }

    public List<AnswerData> queryAnswers(long qid) {
        return queryList(TABLE_NAME, "qid = "+ qid, null, null, null, AnswerData.class);
    }

    public synchronized int updateAnswer(AnswerData data) {
        String filter = null;
        // Each branch returns -1 for a null data or answer before it builds a filter; the local
        // branch filters on id, because aid holds the row id.
        if (QuoraMgr.isLocal(data)) {
            if (data == null || data.getAnswer() == null) {
                return -1;
            }
            filter = "id = " + data.getAnswer().getAid();
        } else {
            if (null == data || data.getAnswer() == null) {
                return -1;
            }
            filter = "aid= " + data.getAnswer().getAid();
        }
        return update(TABLE_NAME, filter, null, data);
    }

    /**
     * Returns 0 when there is no aid to match. For a local answer aid holds the row id, so the
     * filter targets the id column.
     */
    public synchronized int delete(AnswerData data) {
        if (data != null && data.getAnswer() != null && data.getAnswer().getAid() != null) {
            if (QuoraMgr.isLocal(data)) {
                return delete(TABLE_NAME, "id=" + data.getAnswer().getAid(), null);
            }
            return delete(TABLE_NAME, "aid=" + data.getAnswer().getAid(), null);
        }
        return 0;
    }

    public synchronized int delete(long aid) {
        // Matches the aid column, not id, so it reaches no local answer whose aid is the row id.
        return delete(TABLE_NAME, "aid=" + aid, null);
    }

    public int deleteAll() {
        return deleteAll(TABLE_NAME);
    }

    /**
     * Counts rows with local above 0, using a bound argument of "0". It returns 0 when getDB gives
     * null or when the query throws.
     */
    public synchronized int getLocalAnswerCount() {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return 0;
        }
        int count = 0;
        int local = 0;
        // Null columns selects every column, and getCount only needs the number of rows.
        String[] columns = null;
        String[] args = new String[]{String.valueOf(local)};
        Cursor cursor = null;
        try {
            String filter = "local>?";
            cursor = db.query(TABLE_NAME, columns, filter, args, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The cursor is closed in finally, on both success and error.
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
