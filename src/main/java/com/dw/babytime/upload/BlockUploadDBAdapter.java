/*
 * Keeps one process-wide handle to the block upload database, named block_upload.db at schema
 * version 4. Table creation and upgrades are left to TableBlockUpload. Instance(Context) must run
 * first to create and open it.
 */
package com.dw.babytime.upload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class BlockUploadDBAdapter {

    private static BlockUploadDBAdapter instance;

    private static SQLiteDatabase database;

    private Context context;

    private static BlockUploadDBHelper dbHelper;

    /**
     * Returns null until Instance(Context) has been called.
     */
    public static BlockUploadDBAdapter Instance() {
        return instance;
    }

    public static BlockUploadDBAdapter Instance(Context context) {
        if (instance == null) {
            instance = new BlockUploadDBAdapter(context);
            instance.create();
        }
        return instance;
    }

    public BlockUploadDBAdapter(Context context) {
        this.context = context;
    }

    public void create() {

        dbHelper = new BlockUploadDBHelper(this.context);

        try {
            // On failure the exception is only printed, so getDatabase then returns null.
            database = dbHelper.getWritableDatabase();
        } catch(SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes and clears the shared database and helper, but keeps the instance, so a later
     * Instance(Context) returns it unopened unless create is called again.
     */
    public void destroy(){

        if (database != null){
            database.close();
            database = null;
        }
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    SQLiteDatabase getDatabase() {
        return database;
    }

    static class BlockUploadDBHelper extends SQLiteOpenHelper {

        BlockUploadDBHelper(Context context) {
            super(context, "block_upload.db", null, 4);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            TableBlockUpload.Instance().onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            TableBlockUpload.Instance().onUpgrade(db, oldVersion, newVersion);
        }
    }


}
