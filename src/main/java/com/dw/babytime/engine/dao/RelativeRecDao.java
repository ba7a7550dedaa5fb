/*
 * Caches RelativeRecommend objects in TbRelativeRec as JSON, with bid, recuid and status copied
 * into columns for filtering. queryRecommandList reads entries by bid with status 0, and
 * queryRecommand reads one by its bid and recuid pair. updateRecommand rewrites by the same pair,
 * and deleteAdded purges every status 1 entry. id autoincrements, so inserting the same
 * recommendation twice gives two rows.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.baby.RelativeRecommend;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.List;

public class RelativeRecDao extends BaseDao {
    private static RelativeRecDao instance;

    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, recuid LONG, bid LONG, status INTEGER, data TEXT )";
    public static final String TABLE_NAME = "TbRelativeRec";

    public static RelativeRecDao Instance() {
        if (instance == null)
            instance = new RelativeRecDao();
        return instance;
    }

    private RelativeRecDao() {
    }

    /**
     * A null bid, recuid or status is written as 0. A null status therefore lands the entry in
     * queryRecommandList, which selects status 0.
     */
    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            values.put("data", gson.toJson(obj));
            RelativeRecommend relativeRec = (RelativeRecommend) obj;
            if (relativeRec.getBid() != null) {
                values.put("bid", relativeRec.getBid());
            } else {
                values.put("bid", 0);
            }
            if (relativeRec.getRecUid() != null) {
                values.put("recuid", relativeRec.getRecUid());
            } else {
                values.put("recuid", 0);
            }
            if (relativeRec.getStatus() != null) {
                values.put("status", relativeRec.getStatus());
            } else {
                values.put("status", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
     * Any change of version drops the table and recreates it empty, discarding every cached entry.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    public synchronized List<RelativeRecommend> queryRecommandList(long bid) {
        return queryList(TABLE_NAME, "bid= " + bid + " AND status=0", null, null, null, RelativeRecommend.class);
    }

    public synchronized RelativeRecommend queryRecommand(long bid, long recuid) {
        return query(TABLE_NAME, "bid= " + bid + " AND recuid=" + recuid, null, null, RelativeRecommend.class);
    }

    /**
     * Matches on the bid and recuid pair, the same pair queryRecommand reads by.
     */
    public synchronized int updateRecommand(long bid, long recuid, RelativeRecommend rec) {
        return update(TABLE_NAME, "bid= " + bid + " AND recuid=" + recuid, null, rec);
    }

    /**
     * Removes status 1 entries across all bid values, not just one.
     */
    public synchronized int deleteAdded() {
        return delete(TABLE_NAME, "status=1", null);
    }

    public int deleteAstItems(long bid) {
        return delete(TABLE_NAME, "bid= " + bid, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insertList(List<RelativeRecommend> recList) {
        return insertList(TABLE_NAME, recList);
    }

}
