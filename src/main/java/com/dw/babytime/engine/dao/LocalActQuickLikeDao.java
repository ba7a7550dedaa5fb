/*
 * Keeps quick likes on activities in TbLocalQuickLike. Each row holds Gson JSON of an
 * ActiListItem.QuickLikeEx wrapper, with the like id (kid), activity id and owner copied into
 * columns for selection. objectToContentValues fills those columns from the wrapped QuickLike on
 * every write. Rows are updated by activity and owner, read by activity, by activity and owner, or
 * all at once. Deletes match at three levels of precision. Reads carry no order clause, and the
 * unwrapping queries drop wrappers whose QuickLike is null.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LocalActQuickLikeDao extends BaseDao {
    private static LocalActQuickLikeDao instance;
    public static LocalActQuickLikeDao Instance() {
        if (instance == null) {
            instance = new LocalActQuickLikeDao();
        }
        return instance;
    }

    private LocalActQuickLikeDao() {
    }

    /**
     * Failure to open the writable database is printed and yields null instead of an exception.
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

    public static final String TABLE_NAME = "TbLocalQuickLike";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement"
            + ", kid Long"
            + ", actid Long"
            + ", owner Long"
            + ", data TEXT )";

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * An oldVersion of 1 or more is treated as 2, which keeps the table. Only versions below 1
     * cause a drop and recreate.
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
            // The data column is set before this cast, so a non-QuickLikeEx argument still leaves
            // the JSON in values while the ClassCastException is printed.
            ActiListItem.QuickLikeEx ce = (ActiListItem.QuickLikeEx)data;
            QuickLike c = ce.getQuickLike();
            // Null id, activity id and owner are each stored as 0, so rows still compare in the
            // numeric where clauses used by the queries and deletes.
            if (c.getId() != null) {
                values.put("kid", c.getId());
            } else {
                values.put("kid", 0);
            }
            if (c.getActid() != null) {
                values.put("actid", c.getActid());
            } else {
                values.put("actid", 0);
            }
            if (c.getOwner() != null) {
                values.put("owner", c.getOwner());
            } else {
                values.put("owner", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public synchronized int insertQuick(ActiListItem.QuickLikeEx ce) {
        return insertObj(TABLE_NAME, ce);
    }
    
    /**
     * The match uses activity and owner only, so every row of that owner on that activity is
     * rewritten; kid is not part of the selection.
     */
    public synchronized int updateQuick(ActiListItem.QuickLikeEx ce) {
    	String where = "";
    	if(ce != null) {
    		QuickLike c = ce.getQuickLike();
    		if(c != null) {
        	    where = "actid=" + c.getActid() +
        			    " AND owner=" + c.getOwner();
    		}
    	}
        return update(TABLE_NAME, where, null, ce);
    }
    
    public synchronized int insertQuickLikes(List<ActiListItem.QuickLikeEx> ces) {
        return insertList(TABLE_NAME, ces);    
    }
    
    /**
     * Returns null rather than an empty list when nothing usable is stored for the activity.
     * Entries whose wrapper has no QuickLike are skipped.
     */
    public synchronized List<QuickLike> queryQuicks(long actid) {
    	List<ActiListItem.QuickLikeEx> ces = queryList(TABLE_NAME, "actid=" + actid, null, null, null, ActiListItem.QuickLikeEx.class);
    	List<QuickLike> quickLikes = null;
    	if(ces != null) {
    		for(int i=0; i<ces.size(); i++) {
    			ActiListItem.QuickLikeEx ce = ces.get(i);
    			if(ce != null && ce.getQuickLike() != null) {
    				if(quickLikes == null)
    					quickLikes = new ArrayList<QuickLike>();
    				quickLikes.add(ce.getQuickLike());
    			}
    		}
    	}
    	return quickLikes;
    }
    
    /**
     * Gives back the QuickLike of the row the base query returns for this activity and owner, or
     * null when no row matches or its wrapper is empty.
     */
    public synchronized QuickLike queryQuick(long actid, long owner) {
    	ActiListItem.QuickLikeEx ce = query(TABLE_NAME, "actid=" + actid + " AND owner=" + owner, null, null, ActiListItem.QuickLikeEx.class);
    	if(ce != null && ce.getQuickLike() != null) {
    		return ce.getQuickLike();
    	}
    	return null;
    }
    
    public synchronized List<ActiListItem.QuickLikeEx> queryQuickLikeExs(long actid) {
        List<ActiListItem.QuickLikeEx> ces = queryList(TABLE_NAME, "actid=" + actid, null, null, null, ActiListItem.QuickLikeEx.class);
        return ces;
    }
    
    public synchronized List<ActiListItem.QuickLikeEx> queryAllQuickLikes() {
    	List<ActiListItem.QuickLikeEx> ces = queryList(TABLE_NAME, null, null, null, null, ActiListItem.QuickLikeEx.class);
    	return ces;
    }
    
    public synchronized int deleteQuickLike(long actid, long kid) {
    	return delete(TABLE_NAME, "actid=" + actid + " AND kid=" + kid, null);
    }
    
    public synchronized int deleteQuickLike(long actid) {
    	return delete(TABLE_NAME, "actid=" + actid, null);
    }

    /**
     * Narrowest delete: activity, like id and owner must all match. The two-argument form ignores
     * owner, and the one-argument form clears the whole activity.
     */
    public synchronized int deleteQuickLike(long actid, long kid, long owner) {
        return delete(TABLE_NAME, "actid=" + actid + " AND kid=" + kid + " AND owner=" + owner, null);
    }
    
    public synchronized void deleteAll() {
    	deleteAll(TABLE_NAME);
    }

    /**
     * Same unwrapping as queryQuicks(long) but over every activity, with no ordering, and null
     * when nothing is stored.
     */
    public synchronized List<QuickLike> queryQuicks() {
    	List<ActiListItem.QuickLikeEx> ces = queryList(TABLE_NAME, null, null, null, null, ActiListItem.QuickLikeEx.class);
    	List<QuickLike> quickLikes = null;
    	if(ces != null) {
    		for(int i=0; i<ces.size(); i++) {
    			ActiListItem.QuickLikeEx ce = ces.get(i);
    			if(ce != null && ce.getQuickLike() != null) {
    				if(quickLikes == null)
    					quickLikes = new ArrayList<QuickLike>();
    				quickLikes.add(ce.getQuickLike());
    			}
    		}
    	}
    	return quickLikes;
    }
}
