/*
 * Keeps comments on activities in TbLocalComment. Each row holds Gson JSON of an
 * ActiListItem.CommentEx wrapper, with the comment id, activity id and creation time copied into
 * columns. objectToContentValues reads those keys from the wrapped Comment on every write. Reads
 * select by activity id or take every row, always sorted by creation time ascending. Some queries
 * return the wrappers as stored; others unwrap them into plain Comment lists and skip entries with
 * no comment.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.activity.Comment;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalActCommentDao extends BaseDao {
    private static LocalActCommentDao instance;
    public static LocalActCommentDao Instance() {
        if (instance == null) {
            instance = new LocalActCommentDao();
        }
        return instance;
    }

    private LocalActCommentDao() {
    }

    /**
     * On any error opening the writable database, the exception is printed and null is returned.
     */
    @Override
    public SQLiteDatabase getDB() {
        SQLiteDatabase db = null;
        try {
            db = BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    public static final String TABLE_NAME = "TbLocalComment";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement"
            + ", cid Long"
            + ", actid Long"
            + ", createtime Long"
            + ", data TEXT )";

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * An oldVersion of 1 or higher is bumped to 2 and the table survives. Only a value below 1
     * drops and recreates it.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion >= 1) oldVersion = 2;
        if(oldVersion != 2) {
            dropTable(db, TABLE_NAME);
    	    onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object data, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String strData = gson.toJson(data);
            values.put("data", strData);
            // The data column is already set before this cast. A non-CommentEx argument throws
            // ClassCastException, which the catch prints, leaving values with only the JSON.
            ActiListItem.CommentEx ce = (ActiListItem.CommentEx)data;
            Comment c = ce.getComment();
            // Missing ids and a missing creation time are stored as 0, so rows still compare in
            // the numeric where clauses. A comment with no creation time sorts first in the
            // ascending order.
            if (c.getId() != null) {
                values.put("cid", c.getId());
            } else {
                values.put("cid", 0);
            }
            if (c.getActid() != null) {
                values.put("actid", c.getActid());
            } else {
                values.put("actid", 0);
            }
            Date createTime = c.getCreateTime();
            if (createTime == null) {
                values.put("createtime", 0);
            } else {
                values.put("createtime", createTime.getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public synchronized int insertComment(ActiListItem.CommentEx ce) {
        return insertObj(TABLE_NAME, ce);
    }
    
    public synchronized int insertComments(List<ActiListItem.CommentEx> ces) {
        return insertList(TABLE_NAME, ces);    
    }
    
    /**
     * Returns null, not an empty list, when no row for the activity holds a comment. For example,
     * two rows where one wrapper has a null comment give a one-element list.
     */
    public synchronized List<Comment> queryComments(long actid) {
    	String order = "createtime asc";
    	List<ActiListItem.CommentEx> ces = queryList(TABLE_NAME, "actid=" + actid, null, order, null, ActiListItem.CommentEx.class);
    	List<Comment> comments = null;
    	if(ces != null) {
    		for(int i=0; i<ces.size(); i++) {
    			ActiListItem.CommentEx ce = ces.get(i);
    			if(ce != null && ce.getComment() != null) {
    			    if(comments == null)
    			    	comments = new ArrayList<Comment>();
    			    comments.add(ce.getComment());
    			}
    		}
    	}
    	return comments;
    }
    /**
     * Returns the wrappers as stored, unlike queryComments, so callers see entries whose comment
     * is null.
     */
    public synchronized List<ActiListItem.CommentEx> queryCommentExs(long actid) {
        String order = "createtime asc";
        List<ActiListItem.CommentEx> ces = queryList(TABLE_NAME, "actid=" + actid, null, order, null, ActiListItem.CommentEx.class);
        return ces;
    }
    
    public synchronized List<ActiListItem.CommentEx> queryAllComments() {
    	String order = "createtime asc";
    	List<ActiListItem.CommentEx> ces = queryList(TABLE_NAME, null, null, order, null, ActiListItem.CommentEx.class);
    	return ces;
    }
    
    /**
     * Deletes only the comment with this id within the given activity; the one-argument overload
     * below removes every comment of the activity.
     */
    public synchronized int deleteComment(long actid, long cid) {
    	return delete(TABLE_NAME, "actid=" + actid + " AND cid=" + cid, null);
    }
    
    public synchronized int deleteComment(long actid) {
    	return delete(TABLE_NAME, "actid=" + actid, null);
    }
    
    public synchronized void deleteAll() {
    	deleteAll(TABLE_NAME);
    }
    
    /**
     * Same unwrapping as queryComments but across all activities, so comments of different
     * activities are mixed in one time-ordered list, or null if none remain.
     */
    public synchronized List<Comment> queryList() {
    	String order = "createtime asc";
    	List<ActiListItem.CommentEx> ces = queryList(TABLE_NAME, null, null, order, null, ActiListItem.CommentEx.class);
    	List<Comment> comments = null;
    	if(ces != null) {
    		for(int i=0; i<ces.size(); i++) {
    			ActiListItem.CommentEx ce = ces.get(i);
    			if(ce != null && ce.getComment() != null) {
    			    if(comments == null)
    			    	comments = new ArrayList<Comment>();
    				comments.add(ce.getComment());
    			}
    		}
    	}
    	return comments;
    }
}
