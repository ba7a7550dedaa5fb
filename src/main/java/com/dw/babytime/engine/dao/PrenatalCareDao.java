/*
 * Caches PrenatalCareData records in TbPrenatalCare, with the record as JSON and pid, bid, status,
 * examDate and local copied to columns. PregnantMgr.isLocal splits records into two kinds: server
 * records keep their id in the pid column, while local ones use the table's row id as their id.
 * afterInsertObj assigns that row id after an insert and afterDataFromCursor restores it on each
 * read, and updateCareData and deleteCareData choose the id or pid column with the same test.
 * Lists come back by examDate ascending, and all public methods are synchronized on the shared
 * instance.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.PregnantMgr;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.database.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class PrenatalCareDao extends BaseDao {
    public static final String TABLE_NAME = "TbPrenatalCare";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, pid LONG, bid LONG, status INTEGER, examDate LONG, local INTEGER, data TEXT )";
    private static PrenatalCareDao instance;

    public static PrenatalCareDao Instance() {
        if (instance == null) {
            instance = new PrenatalCareDao();
        }
        return instance;
    }

    private PrenatalCareDao() {
    }

    @Override
    public SQLiteDatabase getDB() {
        try {
            return BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any version change drops and recreates the table, including the rows marked local.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Missing values are stored as 0, except status, which becomes -1 so a record without a status
     * never matches status 0. examDate is stored as getTime() milliseconds, so the ascending sort
     * follows time.
     */
    @Override
    public void objectToContentValues(Object obj, ContentValues cv) {
        try {
            String data = GsonUtil.createGson().toJson(obj);
            cv.put("data", data);
            PrenatalCareData careData = (PrenatalCareData) obj;
            if (careData.getId() != null) {
                cv.put("pid", careData.getId());
            } else {
                cv.put("pid", 0);
            }
            if (careData.getBid() != null) {
                cv.put("bid", careData.getBid());
            } else {
                cv.put("bid", 0);
            }
            if (careData.getStatus() != null) {
                cv.put("status", careData.getStatus());
            } else {
                cv.put("status", -1);
            }
            if (careData.getLocal() != null) {
                cv.put("local", careData.getLocal());
            } else {
                cv.put("local", 0);
            }
            if (careData.getExamDate() != null) {
                cv.put("examDate", careData.getExamDate().getTime());
            } else {
                cv.put("examDate", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the new row id after an insert; for a local record it becomes the record's id. For
     * example, a local record inserted as row 7 gets id 7 and later matches "id=7" in updates and
     * deletes, while server records keep their own id.
     */
    @Override
    public void afterInsertObj(Object obj, long newId) {
        PrenatalCareData item = (PrenatalCareData) obj;
        if (PregnantMgr.isLocal(item)) {
            //Get local id.
            item.setId(newId);
        }
    }

    /**
     * Reads the row id back into each local record, because the id is assigned only after the data
     * JSON was built.
     */
    @Override
    public void afterDataFromCursor(Cursor cursor, Object obj) {
        PrenatalCareData item = (PrenatalCareData) obj;
        if (PregnantMgr.isLocal(item)) {
            //Get local id.
            item.setId((long) cursor.getInt(cursor.getColumnIndex("id")));
        }
    }

    /**
     * Inserts the whole list and returns the count from insertList.
     */
    public synchronized int insertCareDatas(List<PrenatalCareData> objList) {
        return insertList(TABLE_NAME, objList);
    }

    public synchronized int insertCareData(PrenatalCareData data) {
        return insertObj(TABLE_NAME, data);
    }

    public synchronized List<PrenatalCareData> queryCareDatas(long bid) {
        return queryList(TABLE_NAME, "bid=" + bid, null, "examDate asc", null, PrenatalCareData.class);
    }

    /**
     * Local records of every bid, earliest exam first.
     */
    public synchronized ArrayList<PrenatalCareData> queryLocalCareDatas() {
        return (ArrayList<PrenatalCareData>) queryList(TABLE_NAME, "local>0", null, "examDate asc", null, PrenatalCareData.class);
    }

    /**
     * Matches on the row id, which local records use as their id.
     */
    public synchronized PrenatalCareData queryLocalCareData(long bid, long id) {
        return query(TABLE_NAME, "id=" + id + " AND bid=" + bid + " AND local>0", null, null, PrenatalCareData.class);
    }

    /**
     * For example, a local record with id 7 and bid 3 updates where "id=7 AND bid=3", while a
     * server record with id 7 updates where "pid=7 AND bid=3".
     */
    public synchronized int updateCareData(PrenatalCareData data) {
        String where;
        if (PregnantMgr.isLocal(data)) {
            where = "id=" + data.getId() + " AND bid=" + data.getBid();
        } else {
            where = "pid=" + data.getId() + " AND bid=" + data.getBid();
        }
        return update(TABLE_NAME, where, null, data);
    }

    /**
     * Uses the same local test as updateCareData, so a record is deleted by the column it was
     * stored under.
     */
    public synchronized int deleteCareData(PrenatalCareData data) {
        String where;
        if (PregnantMgr.isLocal(data)) {
            where = "id=" + data.getId() + " AND bid=" + data.getBid();
        } else {
            where = "pid=" + data.getId() + " AND bid=" + data.getBid();
        }
        return delete(TABLE_NAME, where, null);
    }

    /**
     * Counts local records for one bid, or for all bids when bid is 0 or negative; returns 0 when
     * the database cannot be opened or the query fails.
     */
    public synchronized int getLocalCareDataCount(long bid) {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return 0;
        }
        String selection = null;
        String[] args = null;
        if (bid > 0) {
            args = new String[]{String.valueOf(bid)};
            selection = "bid=? and local>0";
        } else {
            // With no positive bid the only condition is local>0, with "0" passed as the bound
            // argument.
            args = new String[]{String.valueOf(0)};
            selection = "local>?";
        }
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, selection, args, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Removes every record of the bid, local or not.
     */
    public synchronized int deleteCareDatas(long bid) {
        return delete(TABLE_NAME, "bid=" + bid, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
