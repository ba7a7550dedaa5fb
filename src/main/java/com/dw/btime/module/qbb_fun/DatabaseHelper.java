/*
 * Opens the SQLite file btime_fun.db and passes both schema creation and upgrades to the FarmV2Dao
 * singleton, so that DAO owns the tables.
 */
package com.dw.btime.module.qbb_fun;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.btime.module.qbb_fun.farm.FarmV2Dao;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, with the stored
     * version and this one.
     */
    public static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, "btime_fun.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        FarmV2Dao.Instance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        FarmV2Dao.Instance().onUpgrade(db, oldVersion, newVersion);
    }
}
