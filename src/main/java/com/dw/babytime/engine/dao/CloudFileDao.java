/*
 * Keeps a SQLite table of uploaded files, one row per file holding its path, an activity id, a
 * file id and a pid. The pid is computed by hashing the lowercased parent directory of the path.
 * objectToContentValues maps a CloudFile onto these columns, and queryCloudFile finds rows again
 * by hashing a directory path the same way. The other methods delete or rewrite rows by activity
 * id, file id or exact path, several of them opening the database through getDB.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.CloudFile;
import com.dw.babytime.util.BTFileUtils;
import com.dw.database.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class CloudFileDao extends BaseDao {
    public static final String TABLE_NAME = "TbUploadedFile";
    /**
     * Column pid holds getPathId of the file's parent directory, so all files in one directory
     * share a pid and can be fetched with one equality test.
     */
    public static final String TABLE_SCHEMA =
            "(id INTEGER primary key autoincrement," +
                    "  pid INTEGER," +
                    " actid INTEGER," +
                    " fid INTEGER," +
                    " path TEXT"+
                    " )";

    private static CloudFileDao instance;
    /**
     * Lazily creates the single instance on the first call; the private constructor stops other
     * code from making more.
     */
    public static CloudFileDao Instance() {
        if (instance == null) {
            instance = new CloudFileDao();
        }
        return instance;
    }

    private CloudFileDao() {
    }

    @Override
    public SQLiteDatabase getDB() {
        SQLiteDatabase database = null;
        try {
            database = BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
        } catch (SQLiteException ex){
            ex.printStackTrace();
            database = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            database = null;
        }
        return database;
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Only an oldVersion below 1 reaches the drop and recreate. For example, oldVersion 1 is
     * mapped to 2, which equals the current version, so the table and its rows are kept.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int ver = oldVersion;
        // Any version from 1 on already has the current schema
        if (ver >= 1) {
            ver = 2;
        }
        if(ver !=2)
        {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object data,
                                         ContentValues values) {
        try {
            CloudFile cloudFile = (CloudFile)data;
            values.put("pid", getPathIdByFilename(cloudFile.filename));
            values.put("actid", cloudFile.actId);
            values.put("fid", cloudFile.fileId);
            values.put("path", cloudFile.filename);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lowercases before hashing, so paths that differ only in letter case get the same id: "/Pics"
     * and "/pics" both hash "/pics".
     */
    public static int getPathId(String path){
        return path.toLowerCase().hashCode();
    }

    public static int getPathIdByFilename(String filename)
    {
        String parent = BTFileUtils.getParentFilePath(filename);
        return getPathId(parent);
    }

    /**
     * A null or empty path gives no selection, so every row comes back. Otherwise path should be a
     * directory, because it is compared with pids built from the parents of stored filenames.
     * Failures are printed and yield an empty list, and the cursor is closed either way.
     */
    public synchronized ArrayList<CloudFile> queryCloudFile(String path){
        String query = null;
        if(!TextUtils.isEmpty(path)) {
            int pid = getPathId(path);
            query = "pid=" + Integer.toString(pid);
        }
        ArrayList<CloudFile> cloudFiles = new ArrayList<CloudFile>();
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, query, null, null, null, null);
            cloudFiles = cursorToCloudFiles(cursor);
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cloudFiles;

    }

    public synchronized void deleteByActId(long actId){
        String where = "actid=" + Long.toString(actId);
        delete(TABLE_NAME, where, null);
    }

    /**
     * Matches path through a bound argument against the full stored filename, so unlike the pid
     * lookup this comparison is case-sensitive.
     */
    public synchronized void deleteByActId(long actId, String path){
        String filed = "actid=" + Long.toString(actId) ;
        filed += " AND path=?";
        SQLiteDatabase db = getDB();
        try{
            db.delete(TABLE_NAME, filed, new String[]{path});
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public synchronized void deleteByFileId(long fileId){
        String where = "fid=" + Long.toString(fileId);
        delete(TABLE_NAME, where, null);
    }

    public synchronized void deleteAll(){
        deleteAll(TABLE_NAME);
    }

    /**
     * Moves every row of one activity id to another and returns the number of rows changed, or 0
     * if the update threw.
     */
    public synchronized int updateActId(long oldActId, long newActId){
        String where = "actid=" + Long.toString(oldActId);
        ContentValues values = new ContentValues();
        values.put("actid", newActId);
        int count = 0;
        SQLiteDatabase db = getDB();
        try{
            count = db.update(TABLE_NAME, values, where, null);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * Sets fid only on rows with this activity id and this exact path; returns the changed row
     * count, or 0 on failure.
     */
    public synchronized int updateFileId(long actId, String filePath, long fileId){
        String where = "actid=" + Long.toString(actId);
        where += " AND path=?";
        ContentValues values = new ContentValues();
        values.put("fid", fileId);
        int count = 0;
        SQLiteDatabase db = getDB();
        try{
            count = db.update(TABLE_NAME, values, where, new String[]{filePath});
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return count;
    }

    public synchronized int insert(List<CloudFile> cloudFiles){
        return insertList(TABLE_NAME, cloudFiles);
    }

    /**
     * Reads path, actid and fid from each row in cursor order, and pid is not read back; a null or
     * empty cursor gives an empty list.
     */
    private ArrayList<CloudFile> cursorToCloudFiles(Cursor cursor) {
        ArrayList<CloudFile> cloudFiles = new ArrayList<CloudFile>();
        if(cursor == null) {
            return cloudFiles;
        }
        if (cursor.moveToFirst()) {
            do {
                CloudFile cloudFile = new CloudFile();
                String path = cursor.getString(cursor.getColumnIndex("path"));
                cloudFile.filename = path;
                cloudFile.actId = cursor.getLong(cursor.getColumnIndex("actid"));
                cloudFile.fileId = cursor.getLong(cursor.getColumnIndex("fid"));
                cloudFiles.add(cloudFile);
            } while (cursor.moveToNext());
        }
        return cloudFiles;
    }

}
