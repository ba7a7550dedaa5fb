/*
 * Caches MCellItem objects in TbParentAstCellItem, keyed by a bid and each item's type, with the
 * item serialized as JSON. The bid is not read from the item: insertCellItems and updateCellItem
 * store it in the bid field, and objectToContentValues copies that field into each row, so the
 * field must be set before any write. A lookup by bid returns all cell items for it, and a bid
 * plus a type picks one. The synchronized public methods on the shared instance keep the bid field
 * unchanged for the length of each write.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.commons.cell.MCellItem;
import com.dw.database.BaseDao;

import java.util.List;

public class ParentAstCellItemDao extends BaseDao {
    public static final String TABLE_NAME = "TbParentAstCellItem";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, bid LONG, type INTEGER, data TEXT )";

    /**
     * Bid applied to the rows written next; only the write methods set it.
     */
    private long bid;
    private static ParentAstCellItemDao instance = null;

    private ParentAstCellItemDao() {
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

    public static ParentAstCellItemDao Instance() {
        if (instance == null) {
            instance = new ParentAstCellItemDao();
        }
        return instance;
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any version change drops and recreates this table, which discards all cached items.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * A null type is stored as 0, so such an item is found by queryCellItem(bid, 0).
     */
    @Override
    public void objectToContentValues(Object obj, ContentValues cv) {
        try {
            String data = GsonUtil.createGson().toJson(obj);
            cv.put("data", data);
            cv.put("bid", bid);
            MCellItem cellItem = (MCellItem) obj;
            if (cellItem.getType() != null) {
                cv.put("type", cellItem.getType().intValue());
            } else {
                cv.put("type", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bid is stored first so that every item in the list is written with it.
     */
    public synchronized int insertCellItems(long bid, List<MCellItem> items) {
        this.bid = bid;
        return insertList(TABLE_NAME, items);
    }

    public synchronized List<MCellItem> queryCellItems(long bid) {
        return (List<MCellItem>) queryList(TABLE_NAME, "bid=" + bid, null, null, null, MCellItem.class);
    }

    /**
     * Returns the single match that query picks for the bid and type pair.
     */
    public synchronized MCellItem queryCellItem(long bid, int type) {
        return (MCellItem) query(TABLE_NAME, "bid=" + bid + " AND type=" + type, null, null, MCellItem.class);
    }

    /**
     * objectToContentValues writes the bid field, so the field is set to the bid argument before
     * the update. A null type puts the text "null" into the where
     * clause.
     */
    public synchronized int updateCellItem(long bid, MCellItem cellItem) {
        this.bid = bid;
        return update(TABLE_NAME, "bid=" + bid + " AND type=" + cellItem.getType(), null, cellItem);
    }

    /**
     * Removes every cell item of the bid, not just one.
     */
    public synchronized int deleteCellItem(long bid) {
        return delete(TABLE_NAME, "bid=" + bid, null);
    }
    public synchronized void deleteAll(){
        deleteAll(TABLE_NAME);
    }
}
