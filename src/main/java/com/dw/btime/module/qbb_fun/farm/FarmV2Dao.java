/*
 * Keeps the farm list in an SQLite table, one row per FarmData holding its id and its Gson JSON. A
 * lazily created singleton opens the database through DatabaseHelper with the module's context.
 * The insert, query and delete methods are synchronized on the instance and pass TABLE_NAME to the
 * BaseDao helpers, so they do not interleave with each other.
 */
package com.dw.btime.module.qbb_fun.farm;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.file.FarmData;
import com.dw.btime.module.qbb_fun.DatabaseHelper;
import com.dw.btime.module.qbb_fun.QbbFunModule;
import com.dw.database.BaseDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The farm table of btime_fun.db: each FarmData as Gson JSON, keyed by farmId.
 */
public class FarmV2Dao extends BaseDao {
    public static final String TABLE_NAME = "TbFarmV2";
    public static final String TABLE_SCHEMA =
            "(id INTEGER primary key autoincrement, farmId INTEGER, data TEXT )";

    private static FarmV2Dao instance;
    private DatabaseHelper databaseHelper;

    public static synchronized FarmV2Dao Instance() {
        if (instance == null) {
            instance = new FarmV2Dao();
        }
        return instance;
    }

    private FarmV2Dao() {
    }

    /**
     * Null when the module has no context yet or the database can't be opened.
     */
    @Override
    public SQLiteDatabase getDB() {
        try {
            // The helper is created under the instance lock so concurrent first calls build one
            // DatabaseHelper. The database is opened outside that block.
            synchronized (this) {
                if (databaseHelper == null) {
                    Context context = QbbFunModule.getContext();
                    // A null context leaves the helper unset, so a later call retries once the
                    // module has a context.
                    if (context == null) {
                        return null;
                    }
                    databaseHelper = new DatabaseHelper(context);
                }
            }
            return databaseHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any version change rebuilds the table; the farms are fetched again from the server.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object data, ContentValues values) {
        FarmData farmData = (FarmData) data;
        // A farm without an id is stored with farmId 0; a farm with id 7 gives farmId 7.
        values.put("farmId", farmData.getId() == null ? 0 : farmData.getId());
        // The whole object goes into the data column, which is what queryList reads back as
        // FarmData.
        values.put(DATA_COLUMN, GsonUtil.createGson().toJson(data));
    }

    public synchronized int insertList(List<FarmData> farmDatas) {
        return insertList(TABLE_NAME, farmDatas);
    }

    public synchronized ArrayList<FarmData> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, FarmData.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
