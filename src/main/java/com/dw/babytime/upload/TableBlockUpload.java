/*
 * Keeps a per-block upload record for source files in one SQLite table and turns rows into
 * FileBlock objects and back. Every data method takes a BlockUploadDBAdapter, gets its database on
 * each call, and returns 0, false or an empty list when the adapter or database is null. Rows are
 * written through putBlockValues and read through cursorToFileBlock, so the two must name the same
 * columns that onCreate defines. Reads and deletes select by src path, while state updates select
 * by fileid plus block_index. The size and count summaries are built on getFileBlocks. The
 * synchronized methods lock on the single shared instance.
 */
package com.dw.babytime.upload;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.dw.babytime.util.BTLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TableBlockUpload {

    /**
     * Public area code with no reader in this class.
     */
    public static final String DefaultArea = "HD1";

    public static class DefaultHost {
        /**
         * Host string used as the column default when onUpgrade migrates from version 3.
         */
        public static String getDetaultHost() {
            return "api.upload.example";
        }
    }

    /**
     * One row of the table. state holds one of the STATE_ constants, size is a byte count,
     * indexPath names a file on disk, and haveLastBlocks treats last == 1 as the marker it looks
     * for.
     */
    public static class FileBlock {
        public String srcPath;
        public String indexPath;
        public String secret;
        public long fileId;
        public int index;
        public int state;
        public long size;
        public int last;
        public String host;

        @Override
        public String toString() {
            return "srcPath : " + srcPath + ", indexPath : " + indexPath
                    + ", secret : " + secret + ", fileId : " + fileId
                    + ", index : " + index + ", state : " + state + ", size : "
                    + size + ", last : " + last + ", host : " + host;
        }
    }

    /**
     * Table name read by every statement here, including the CREATE and DROP in onCreate and
     * onUpgrade.
     */
    protected String mTableName = "block_upload";
    private static TableBlockUpload instance;

    /**
     * Lazily creates the one instance on first call, and the private constructor keeps callers
     * from making others.
     */
    public static TableBlockUpload Instance() {
        if (instance == null) {
            instance = new TableBlockUpload();
        }
        return instance;
    }

    private TableBlockUpload() {

    }

    public void onCreate(SQLiteDatabase db) {
        // The column names here must match the keys used in putBlockValues and the names looked up
        // in cursorToFileBlock.
        String blockTable = "CREATE TABLE " + mTableName
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "src TEXT,"
                + "fileid LONG," +
                "secret TEXT," + "block_index INTEGER," + "path TEXT,"
                + "state INTEGER," + "size LONG," + "host TEXT,"
                + "last INTEGER" + ");";
        db.execSQL(blockTable);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // newV tracks the schema version the migration reached, and the check at the end compares
        // it with 4 to decide whether the table is kept.
        int newV = oldVersion;
        // Each branch runs its ALTER statements in one transaction, so an SQLException rolls back
        // every column added in that branch; it is logged and newV keeps its old value.
        if (oldVersion == 1) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE " + mTableName
                        + " ADD COLUMN size INTEGER NOT NULL" + " DEFAULT 0;");
                db.execSQL("ALTER TABLE " + mTableName
                        + " ADD COLUMN last INTEGER NOT NULL" + " DEFAULT 0;");
                db.execSQL("ALTER TABLE " + mTableName
                        + " ADD COLUMN host TEXT NOT NULL" + " DEFAULT NULL;");
                // Version 1 and version 2 both end at 3 even when their ALTERs succeed, so the
                // check below still rebuilds the table for them.
                newV = 3;
                db.setTransactionSuccessful();
            } catch (SQLException se) {
                Log.e("TableBlockUpload", se.getMessage(), se);
            } finally {
                db.endTransaction();
            }
        } else if (oldVersion == 2) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE " + mTableName
                        + " ADD COLUMN last INTEGER NOT NULL" + " DEFAULT 0;");
                db.execSQL("ALTER TABLE " + mTableName
                        + " ADD COLUMN host TEXT NOT NULL" + " DEFAULT NULL;");
                db.setTransactionSuccessful();
                newV = 3;
            } catch (SQLException se) {
                Log.e("TableBlockUpload", se.getMessage(), se);
            } finally {
                db.endTransaction();
            }
        } else if (oldVersion == 3) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE " + mTableName
                        + " ADD COLUMN host TEXT NOT NULL" + " DEFAULT "
                        + "'" + DefaultHost.getDetaultHost() + "'" + ";");
                db.setTransactionSuccessful();
                // Only this branch raises newV to 4, and only when its ALTER succeeds.
                newV = 4;
            } catch (SQLException se) {
                Log.e("TableBlockUpload", se.getMessage(), se);
            } finally {
                db.endTransaction();
            }
        }
        // Tables from version 1 or 2, a failed version-3 migration, or any other version below 4
        // are dropped and recreated, which discards stored blocks. An oldVersion of 4 or more
        // skips both the branches and this step.
        if (newV < 4) {
            db.execSQL("DROP TABLE IF EXISTS " + mTableName);
            onCreate(db);
        }
    }

    /**
     * Stored in the state column and compared against STATE_DONE by the summary methods.
     */
    public static final int STATE_WAITING = 0; // 待上传
    public static final int STATE_DONE = 1; // 已上传
    public static final int STATE_FAILED = 2; // 上传失败

    private void putBlockValues(FileBlock block, ContentValues values) {
        values.put("src", block.srcPath);
        values.put("fileid", block.fileId);
        values.put("secret", block.secret);
        values.put("path", block.indexPath);
        values.put("block_index", block.index);
        values.put("state", block.state);
        values.put("size", block.size);
        values.put("last", block.last);
        values.put("host", block.host);
    }

    private FileBlock cursorToFileBlock(Cursor cursor) {
        FileBlock block = new FileBlock();

        // Columns are found by name, so the result does not depend on column order or on columns
        // that migrations appended.
        block.srcPath = cursor.getString(cursor.getColumnIndex("src"));
        block.fileId = cursor.getLong(cursor.getColumnIndex("fileid"));
        block.secret = cursor.getString(cursor.getColumnIndex("secret"));
        block.indexPath = cursor.getString(cursor.getColumnIndex("path"));
        block.index = cursor.getInt(cursor.getColumnIndex("block_index"));
        block.state = cursor.getInt(cursor.getColumnIndex("state"));
        block.size = cursor.getInt(cursor.getColumnIndex("size"));
        block.last = cursor.getInt(cursor.getColumnIndex("last"));
        block.host = cursor.getString(cursor.getColumnIndex("host"));
        // 日志中不输出 secret
        BTLog.d("TableBlockUpload", "cursorToFileBlock: srcPath : " + block.srcPath
                + ", indexPath : " + block.indexPath + ", fileId : " + block.fileId
                + ", index : " + block.index + ", state : " + block.state + ", size : "
                + block.size + ", last : " + block.last + ", host : " + block.host);
        return block;
    }

    /**
     * Inserts all blocks in one transaction, so the batch is stored as a whole or not at all. It
     * returns the number of rows inserted, or 0 on null input or when opening the transaction
     * fails.
     */
    public synchronized int insert(BlockUploadDBAdapter
                                           mSQLDBHelper,
                                   List<FileBlock> mFileBlocks) {
        if (null == mSQLDBHelper || null == mFileBlocks) {
            return 0;
        }
        int len = mFileBlocks.size();
        SQLiteDatabase db = mSQLDBHelper.getDatabase();
        if (null == db || len < 0) {
            return 0;
        }
        // All ContentValues are built before the transaction opens, so the transaction holds only
        // the inserts.
        ContentValues[] values = new ContentValues[len];
        for (int i = 0; i < len; i++) {
            ContentValues blockValues = new ContentValues();
            putBlockValues(mFileBlocks.get(i), blockValues);
            values[i] = blockValues;
        }
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        int valid = 0;
        try {
            for (ContentValues value : values) {
                long res = db.insert(mTableName, null, value);
                // db.insert returns -1 on failure. Returning here skips setTransactionSuccessful,
                // and the finally block's endTransaction then rolls back the rows inserted before
                // it.
                if (res < 0) {
                    // 任一块插入失败则不提交事务
                    return 0;
                }
                valid++;
            }
            // Reached only when every insert succeeded, so endTransaction commits.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction can throw as well; it is caught so the method still returns.
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return valid;
    }

    /**
     * 插入block
     */
    public synchronized int insert(BlockUploadDBAdapter mSQLDBHelper,
                                   FileBlock value) {
        if (null == mSQLDBHelper || null == value) {
            return 0;
        }
        SQLiteDatabase db = mSQLDBHelper.getDatabase();
        if (null == db) {
            return 0;
        }

        ContentValues blockValues = new ContentValues();
        putBlockValues(value, blockValues);

        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        int success = 0;
        try {
            // The result is the new row id narrowed to int, or -1 when the insert fails. It stays
            // 0 if an exception is thrown, and in that case endTransaction rolls back.
            success = (int) db.insert(mTableName, null, blockValues);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    public synchronized ArrayList<FileBlock>
    getFileBlocks(BlockUploadDBAdapter mSQLDBHelper, String srcPath) {
        // Empty list rather than null for an empty path, a missing adapter or database, a query
        // error, or no matching rows.
        ArrayList<FileBlock> result = new ArrayList<>();
        if (null == mSQLDBHelper || TextUtils.isEmpty(srcPath)) {
            return result;
        }
        SQLiteDatabase db = mSQLDBHelper.getDatabase();
        if (null == db) {
            return result;
        }
        String selection = "src=?";
        String[] selectionArgs = new String[]{
                srcPath
        };
        // Blocks come back in block_index order, so list position follows block order.
        String sortOrder = "block_index ASC";
        Cursor c = null;
        try {
            c = db.query(mTableName, null, selection, selectionArgs, null,
                    null, sortOrder);
            if (c != null && c.moveToFirst()) {
                do {
                    FileBlock block;
                    block = cursorToFileBlock(c);
                    result.add(block);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * True when at least one row exists for srcPath, whatever its state.
     */
    public synchronized boolean haveBlocks(
            BlockUploadDBAdapter mSQLDBHelper, String srcPath) {
        if (null == mSQLDBHelper) {
            return false;
        }
        SQLiteDatabase db = mSQLDBHelper.getDatabase();
        if (null == db) {
            return false;
        }
        String selection = "src=?";
        String[] selectionArgs = new String[]{
                srcPath
        };
        Cursor c = null;
        int amount = 0;
        try {
            c = db.query(mTableName, null, selection, selectionArgs, null,
                    null, null);
            if (c != null) {
                amount = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Any error leaves amount at 0, so a failed query reads as "no blocks".
        return amount > 0 ? true : false;
    }

    public synchronized boolean haveLastBlocks(
            BlockUploadDBAdapter mSQLDBHelper, String srcPath) {
        if (null == mSQLDBHelper) {
            return false;
        }
        SQLiteDatabase db = mSQLDBHelper.getDatabase();
        if (null == db) {
            return false;
        }
        // last is matched as the string "1", so only rows whose last column equals 1 count.
        String selection = "src=? and last=?";
        String[] selectionArgs = new String[]{
                srcPath,
                "1"
        };
        Cursor c = null;
        int amount = 0;
        try {
            c = db.query(mTableName, null, selection, selectionArgs, null,
                    null, null);
            if (c != null) {
                amount = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return amount > 0 ? true : false;
    }

    /**
     * 删除某一个文件的所有块
     */
    public synchronized void delete(BlockUploadDBAdapter mSQLDBHelper,
                                    String srcPath) {
        if (null == mSQLDBHelper) {
            return;
        }
        SQLiteDatabase db = mSQLDBHelper.getDatabase();
        if (null == db) {
            return;
        }
        String selection = "src=?";
        String[] selectionArgs = new String[]{
                srcPath
        };
        try {
            db.delete(mTableName, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据fileId和索引更新block的上传状态
     *
     * @param state 状态：STATE_WAITING、STATE_DONE 或 STATE_FAILED
     */
    public synchronized boolean updateBlockState(BlockUploadDBAdapter mSQLDBHelper,
                                                 long fileId, int index, int state) {
        if (null == mSQLDBHelper) {
            return false;
        }
        SQLiteDatabase db = mSQLDBHelper.getDatabase();
        if (null == db) {
            return false;
        }

        // fileid and block_index together pick the block. Other blocks of the same file share
        // fileid and differ only in index.
        String[] args = new String[]{
                Long.toString(fileId),
                Integer.toString(index)
        };
        ContentValues values = new ContentValues();
        values.put("state", state);
        try {
            int count = db.update(mTableName, values,
                    "fileid=? and block_index=?", args);
            // Succeeds only when exactly one row changed. With no match it reports false, and with
            // duplicate rows for the same fileId and index all of them are updated but the result
            // is still false.
            if (count != 1) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 获取已经上传的文件大小
     */
    public long getuploadedSize(BlockUploadDBAdapter mSQLDBHelper,
                                String srcPath) {
        if (null == mSQLDBHelper || TextUtils.isEmpty(srcPath)) {
            return 0;
        }
        ArrayList<FileBlock> blocks = getFileBlocks(mSQLDBHelper,
                srcPath);
        if (null == blocks) {
            return 0;
        }

        long uploaded = 0;
        for (int i = 0; i < blocks.size(); i++) {
            FileBlock block = blocks.get(i);
            // Only STATE_DONE blocks count. A stored size of 0 or less falls back to the length of
            // the block file at indexPath. For example, done blocks with sizes 4096 and 0 (file of
            // 1000 bytes) plus a failed block of 4096 give 5096.
            if (block.state == STATE_DONE) {
                if (block.size <= 0) {
                    uploaded += new File(block.indexPath).length();
                } else {
                    uploaded += block.size;
                }
            }
        }

        return uploaded;
    }

    /**
     * Counts blocks in STATE_DONE for srcPath. It returns 0 for an empty path, a missing adapter,
     * or any read that getFileBlocks turns into an empty list.
     */
    public int getuploadedBlocks(BlockUploadDBAdapter mSQLDBHelper,
                                 String srcPath) {
        if (null == mSQLDBHelper || TextUtils.isEmpty(srcPath)) {
            return 0;
        }
        ArrayList<FileBlock> blocks = getFileBlocks(mSQLDBHelper,
                srcPath);
        if (null == blocks) {
            return 0;
        }
        int uploaded = 0;
        for (int i = 0; i < blocks.size(); i++) {
            FileBlock block = blocks.get(i);
            if (block.state == STATE_DONE) {
                uploaded++;
            }
        }

        return uploaded;
    }
}
