/*
 * Stores Activity objects in one SQLite table. Each row keeps the object as Gson JSON in the data
 * column, plus copies of bid, actid, local, time, a first-time type and media flags so SQL can
 * filter and sort on them. objectToContentValues builds every row written. Queries pass
 * Activity.class to BaseDao's queryList and query. afterDataFromCursor gives a local, non-edit row
 * that lacks an actid a generated id and writes it back. The local column splits rows: local>0 are
 * locally added, while local<=0 is the set that replace and deleteAllCloudActivity treat as the
 * server's; the upload and failure queries pick out -1, -2 and 3. Public methods are synchronized
 * on the single instance from Instance(), and the replace methods run their steps in one
 * transaction.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.activity.Activity;
import com.dw.database.BaseDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActivityDao extends BaseDao{
	public static final String TABLE_NAME = "TbActivity";
	/**
	 * actiTime holds milliseconds (0 when absent), and photo, video and audio hold 0 or 1, as
	 * written by objectToContentValues; id is the row key used by updateById.
	 */
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, "
		+ "bid INTEGER, "
		+ "actid INTEGER, "
		+ "local INTEGER, "
		+ "type INTEGER, "
		+ "actiTime LONG, "
		+ "data TEXT, photo INTEGER, video INTEGER, audio INTEGER)";
	private static ActivityDao instance;

	/**
	 * Creates the instance on first call; the private constructor makes this the only way to
	 * obtain one.
	 */
	public static ActivityDao Instance() {
        if (instance == null)
        	instance = new ActivityDao();
        return instance;
	}
	private ActivityDao() {
		super();
	}
	@Override
	public SQLiteDatabase getDB() {
		// Opens the writable database through the engine's helper. Any exception is printed and
		// null is returned, so callers such as getCountByActTime check for null before use.
		try {
			return BTEngine.singleton().getDatabaseHelper()
					.getWritableDatabase();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public void onCreate(SQLiteDatabase db) {
		createTable(db,TABLE_NAME, TABLE_SCHEMA);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// any version from 1 on is treated as current; only older tables are rebuilt
		if (oldVersion >= 1)
			oldVersion = 2;
		// Example: an oldVersion of 0 stays 0, so the table is dropped and rebuilt empty, losing
		// its rows; versions 1 and up leave the table untouched.
		if(oldVersion != 2){
			dropTable(db,TABLE_NAME);
			onCreate(db);
		}
	}

	@Override
	public void objectToContentValues(Object stat, ContentValues values) {
		// data keeps the whole object as JSON; the other columns are only copies for filtering and
		// ordering, so they must be derived again each time a row is written.
		try {
			values.put("data", GsonUtil.createGson().toJson(stat));
			// A stat that is not an Activity throws here after data was put; the exception is
			// printed and the values stay partly filled.
			values.put("bid", ((Activity)stat).getBID());
			values.put("actid", ((Activity)stat).getActid());
			// A null local becomes 0, which puts the row in the local<=0 set.
			Integer local = ((Activity)stat).getLocal();
			if(local == null)
				local = 0;
			values.put("local", local);
			Date actitime = ((Activity)stat).getActiTime();
			if(actitime == null)
				values.put("actiTime", 0);
			else
				values.put("actiTime", actitime.getTime());
			// type 1 marks first-time records: queryFirstTimeList and the firsttime scope filter
			// on it, and replaceFirstTime resets it.
			if(ActivityMgr.isFirstTime((Activity)stat))
				values.put("type", 1);
			else
				values.put("type", 0);

			// Each media flag is 1 only for Boolean.TRUE; null and false both store 0, so
			// addMediaFilter never matches such rows on that medium.
			if(((Activity)stat).getHasAudio() != null && ((Activity)stat).getHasAudio())
				values.put("audio", 1);
			else
				values.put("audio", 0);
			if(((Activity)stat).getHasVideo() != null && ((Activity)stat).getHasVideo())
				values.put("video", 1);
			else
				values.put("video", 0);
			if(((Activity)stat).getHasPhoto() != null && ((Activity)stat).getHasPhoto())
				values.put("photo", 1);
			else
				values.put("photo", 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void afterDataFromCursor(Cursor cursor, Object obj) {
		// Writing the generated actid back through the row's own id column stores it, so a later
		// read does not generate a different id, and actid-based calls such as deleteAt and update
		// can find the row.
		if(ActivityMgr.isLocal((Activity)obj) && !ActivityMgr.isEdit((Activity)obj) && ((Activity)obj).getActid() == null){
			((Activity)obj).setActid(ActivityMgr.generateActivityId());
			updateById(cursor.getInt(cursor.getColumnIndex("id")), ((Activity)obj));
		}
	}

	@Override
	public void afterInsertObj(Object obj, long rowId) {
	}

	public synchronized int insert(Activity activity){
		return insertObj(TABLE_NAME, activity);
	}

	/**
	 * Does nothing when the activity or its actid is null; otherwise removes every row with that
	 * actid.
	 */
	public synchronized void deleteAt(Activity activity){
		if (activity != null && activity.getActid() != null) {
			delete(TABLE_NAME, "actid=" + activity.getActid(), null);
		}
	}
	
	public synchronized void deleteAllCloudActivity(long bid){
		// Removes all local<=0 rows of one baby and leaves the locally added rows.
		delete(TABLE_NAME, "local<=0 AND bid=" + bid, null);
	}
	
	/**
	 * 查询type=1（第一次）的活动记录
	 * @param bid
	 * @return
	 */
	public synchronized ArrayList<Activity> queryFirstTimeList(long bid, String limit){
		// Covers both local and other rows of the baby; limit is passed to the query as given,
		// newest actiTime first, with actid breaking ties.
		ArrayList<Activity> list = queryList(TABLE_NAME, "type=1 AND bid=" + bid, null, "actiTime desc, actid desc", limit, Activity.class);
		return list;
	}
	
	// media is a bit mask: 1 = photo, 2 = video, 4 = audio; 7 means no filter
	private String addMediaFilter(String where, int media) {
		// Example: media 3 builds "photo=1 OR video=1". Splitting on OR gives two parts, so the
		// filter is bracketed and the result is where + " AND (photo=1 OR video=1)". The brackets
		// matter because AND binds tighter than OR; without them the bid and local conditions
		// would apply to the photo term only.
		String filter = null;
		if(media != 7){
			if((media & 1) == 1){
				filter = "photo=1";
			}
			if((media & 2) == 2){
				if(filter == null)
					filter = "video=1";
				else
					filter += " OR video=1";
			}
			if((media & 4) == 4){
				if(filter == null)
					filter = "audio=1";
				else
					filter += " OR audio=1";
			}
			if(filter != null && filter.split("OR").length > 1)
				filter = "(" + filter + ")";
		}
		// media 0 sets no bits, so filter stays null and where comes back unchanged, the same as
		// 7.
		if(filter != null)
			where += " AND " + filter;
		return where;
	}
	
	
	/**
	 * 查询活动的列表，如果bid<=0，则查询所有活动
	 * @param bid
	 * @param edit
	 * @return
	 */
	public synchronized ArrayList<Activity> queryActivityList(long bid, boolean edit, int media, String limit){
		String where;
		// edit true selects the local<=0 rows and false the local>0 rows; a bid of 0 or less drops
		// the baby condition.
		if(edit){
			if(bid > 0)
				where = "local<=0 AND bid=" + bid;
			else
				where = "local<=0";
		}else{
			if(bid > 0)
				where = "local>0 AND bid=" + bid;
			else
				where = "local>0";
		}
		where = addMediaFilter(where, media);
		ArrayList<Activity> list = queryList(TABLE_NAME, where, null, "actiTime desc, actid desc", limit, Activity.class);
		return list;
	}

	/**
	 * 查询某段时间的活动列表
	 * @param bid
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public synchronized ArrayList<Activity> queryActivityList(long bid, Long startTime, 
			Long endTime, int media, String limit){
		// Both bounds are inclusive milliseconds, and a null bound leaves that side open.
		String where = "local<=0 AND bid=" + bid;
		if(startTime != null)
			where += " AND actiTime>=" + startTime.toString();
		if(endTime != null)
			where += " AND actiTime<=" + endTime.toString();
		where = addMediaFilter(where, media);
		ArrayList<Activity> list = queryList(TABLE_NAME, where, null, "actiTime desc, actid desc", limit, Activity.class);
		return list;
	}

	public synchronized ArrayList<Activity> queryActivityList(HashMap<String, Object> params){
		// Expected keys: scope, bid (a Long), count (an Integer), and optional start, end,
		// hasPhoto, hasVideo and hasAudio. A missing bid or count throws on unboxing, and a wrong
		// type throws ClassCastException.
		String scope = (String)params.get("scope");
		long bid = (Long) params.get("bid");
		int limit = (Integer)params.get("count");

		String where = "local<=0 AND bid=" + bid;

		if("firsttime".equals(scope))
			where += " AND type=1";

		// start and end go into the SQL through toString, so for example a Long 1000 adds
		// "actiTime>=1000".
		Object startObj = params.get("start");
		Object endObj = params.get("end");
		if (startObj != null) {
			where += " AND " + "actiTime>=" + startObj.toString();
		}
		if (endObj != null) {
			where += " AND " + "actiTime<=" + endObj.toString();
		}

		int media = 7;
		Object hasPhoto = params.get("hasPhoto");
		Object hasVideo = params.get("hasVideo");
		Object hasAudio = params.get("hasAudio");
		// Once any media key is present, media starts at 0 and gains one bit per true flag. For
		// example hasPhoto=true and hasAudio=false give 1, which filters on photo=1; all flags
		// false give 0, which addMediaFilter treats as no filter.
		if (hasPhoto != null || hasVideo != null || hasAudio != null) {
			media = 0;
			if (hasPhoto != null && (Boolean) hasPhoto) {
				media = 1;
			}
			if (hasVideo != null && (Boolean) hasVideo) {
				media |= 2;
			}
			if (hasAudio != null && (Boolean) hasAudio) {
				media |= 4;
			}
		}
		where = addMediaFilter(where, media);
		// count becomes the text of the row limit, for example 20 becomes "20".
		ArrayList<Activity> list = queryList(TABLE_NAME, where, null, "actiTime desc, actid desc", Integer.toString(limit), Activity.class);
		return list;
	}

	/**
	 * 查询本地新增和上传不成功的活动
	 * @param bid
	 * @return
	 */
	public synchronized ArrayList<Activity> queryLocalAndLastUploadActivityList(long bid, int media){
		// Selects every row whose local is not 0, whether locally added or marked negative; there
		// is no limit.
		String where = "(local>0 OR local<0) AND bid=" + bid;
		where = addMediaFilter(where, media);
		ArrayList<Activity> list = queryList(TABLE_NAME, where, null, "actiTime desc, actid desc", null, Activity.class);
		return list;
	}
	
	/**
	 * 查询本地新增和本次运行中未上传完成的活动
	 * @param bid
	 * @return
	 */
	public synchronized ArrayList<Activity> queryLocalAndLastRunUploadActivityList(long bid){
		String where = "(local>0 OR local=-1) AND bid=" + bid;	
		ArrayList<Activity> list = queryList(TABLE_NAME, where, null, "actiTime desc, actid desc", null, Activity.class);
		return list;
	}

	/**
	 * 查询操作失败的Activity
	 * @param bid
	 * @return
	 */
	public synchronized ArrayList<Activity> queryFailedActivityList(long bid){
		String where = "local=3 AND bid=" + bid;	
		ArrayList<Activity> list = queryList(TABLE_NAME, where, null, "actiTime desc, actid desc", null, Activity.class);
		return list;
	}

	/**
	 * Fetches only actid values, in display order. Any exception is printed and the ids collected
	 * so far are returned, and an open cursor is closed in finally.
	 */
	private ArrayList<Long> queryActivityIds(String where){
		ArrayList<Long> actids = new ArrayList<Long>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getDB();
			cursor = db.query(TABLE_NAME, new String[]{"actid"}, where,
							null, null, null, "actiTime desc, actid desc");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					actids.add(cursor.getLong(0));
				} while(cursor.moveToNext());
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if(cursor != null)
				cursor.close();
		}
		return actids;
	}
	
	/**
	 * 查询上次上传不成功的活动数据
	 * @param bid
	 * @return
	 */
	public synchronized ArrayList<Long> queryLastUploadActivityIds(long bid){
		String where = "local=-2 AND bid=" + bid;
		return queryActivityIds(where);
	}

	/**
	 * 查询本地创建未上传的活动数据
	 * @param bid
	 * @return
	 */
	public synchronized ArrayList<Long> queryLocalActivityIds(long bid){
		String where = "local>0 AND bid=" + bid;
		return queryActivityIds(where);
	}

	/**
	 * 查询本次运行中未上传完成的活动
	 * @param bid
	 * @return
	 */
	public synchronized ArrayList<Long> queryLastRunUploadActivityIds(long bid){
		String where = "local=-1 AND bid=" + bid;
		return queryActivityIds(where);
	}
	
	/**
	 * 查询未上传成功的活动
	 * @return
	 */
	public synchronized ArrayList<Activity> queryLastUploadActivitys(){
		String where = "local<0";
		return queryList(TABLE_NAME, where, null, "actiTime desc, actid desc", null, Activity.class);
	}
	
	/**
	 * 查询本次运行中未上传完成的活动
	 * @return
	 */
	public synchronized ArrayList<Activity> queryLastRunUploadActivitys(){
		String where = "local=-1";
		return queryList(TABLE_NAME, where, null, "actiTime desc, actid desc", null, Activity.class);
	}
	
	/**
	 * 查询所有本地上传的活动
	 * @return
	 */
	public synchronized ArrayList<Activity> queryLocalActivityList(){
		String where = "local>0";
		return queryList(TABLE_NAME, where, null, "actiTime desc, actid desc", null, Activity.class);
	}

	/**
	 * 查询某个宝宝的本地上传的活动
	 * @return
	 */
	public synchronized List<Activity> queryLocalActivityList(long bid){
		String where = "bid = "+bid+" AND local>0";
		return queryList(TABLE_NAME, where, null, "actiTime desc, actid desc", null, Activity.class);
	}

	/**
	 * 根据活动ID查询活动
	 * @param actid
	 * @return
	 */
	public synchronized Activity queryActivity(long actid){
		return query(TABLE_NAME, "actid = " + actid, null, null, Activity.class);
	}
	
	public synchronized int update(Activity activity){
		// Rows are matched by actid; a null actid yields "actid= null", which matches no row in
		// SQL.
		return update(TABLE_NAME, "actid= " + activity.getActid(), null, activity);
	}
	
	private boolean containsActivity(Activity obj, List<Activity> activitys){
		boolean ret = false;
		// Matching is by actid value; an object with a null actid is never contained, so replace
		// always inserts it.
		if(activitys != null && obj != null && obj.getActid() != null){
			for(Activity act : activitys){
				if(act != null && act.getActid() != null && obj.getActid().longValue() == act.getActid().longValue()){
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	public synchronized int replace(long bid, List<Activity> list, long start, long end, int media){
		int ret = 0;
		SQLiteDatabase db = getDB();
		// If beginTransaction throws, the method returns 0 before anything is deleted.
		try{
			db.beginTransaction();
		}catch (Exception ex){
			ex.printStackTrace();
			return ret;
		}

		try {
			// Local rows are read before the delete, so server copies of activities that are still
			// pending locally are not inserted beside them; the call re-enters the same lock.
			List<Activity> locallist = queryLocalActivityList(bid);
			// A start or end of 0 or less leaves that side open; for example bid 5, start 0, end 0
			// and media 7 delete every local<=0 row of baby 5.
			String where = "bid=" + bid + " AND local<=0";
			if(start > 0)
				where += " AND actiTime>=" + start;
			if(end > 0)
				where += " AND actiTime<=" + end;
			where = addMediaFilter(where, media);
			db.delete(TABLE_NAME, where, null);

			if(list != null){
				Activity act = null;
				for(int i = 0, isize = list.size(); i < isize; i++){
					act = list.get(i);
					// Skips null items and any item whose actid matches a local row.
					if(act != null && !containsActivity(act, locallist)){
						ContentValues values = new ContentValues();
						objectToContentValues(act, values);
						db.insert(TABLE_NAME, null, values);
					}
				}
			}
			// Reached only when no exception occurred; otherwise endTransaction rolls back the
			// delete together with the inserts, and the table stays as before.
			db.setTransactionSuccessful();
		}catch (Exception ex){
			ex.printStackTrace();
		}finally {
			try{
				db.endTransaction();
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * get the activities count of a day.
	 * @param bid
	 * @param activeDay
	 * @return
	 */
	public synchronized int getCountByActTime(long bid, long activeDay){
		SQLiteDatabase db = getDB();
		if (db == null)
			return 0;
		Cursor cursor = null;
		int count = 0;

		// actiTime must equal activeDay exactly, so only rows stored with that precise millisecond
		// value are counted, local and other rows alike.
		String where = "bid=" + bid + " AND " + "actiTime=" + activeDay;

		try {
			// All columns are fetched only so that getCount can be read.
			cursor = db.query(TABLE_NAME, null, where, null, null, null, null);
			if (cursor != null){
				count = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();		
		} finally{
			if(cursor != null)
				cursor.close();
		}
		return count;
	}

	/**
	 * get the local activities count.
	 * @param bid
	 * @return
	 */
	public synchronized int getLocalActivityCount(long bid){
		SQLiteDatabase db = getDB();
		if (db == null)
			return 0;
		Cursor cursor = null;
		int count = 0;

		String where = null;
		String[] selectionArgs = null;
		// A bid above 0 counts that baby's local rows; otherwise local rows of all babies are
		// counted.
		if (bid > 0) {
			where = "bid=? and local>0";
			selectionArgs = new String[] { String.valueOf(bid) };
		} else {
			where = "local>?";
			selectionArgs = new String[] { String.valueOf(0) };
		}

		try {
			cursor = db.query(TABLE_NAME, null, where, selectionArgs, null, null, null);
			if (cursor != null){
				count = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null)
				cursor.close();
		}
		return count;
	}

	public synchronized int replaceFirstTime(long bid, List<Activity> list, long start, long end){
		int ret = 0;
		long time = System.currentTimeMillis();
		SQLiteDatabase db = getDB();
		try{
			db.beginTransaction();
		}catch (Exception ex){
			ex.printStackTrace();
			return ret;
		}

		try {
			String where = "bid=" + bid + " AND local<=0";
			if(start > 0)
				where += " AND actiTime>=" + start;
			if(end > 0)
				where += " AND actiTime<=" + end;
			where += " AND type=1";
			// First clears the first-time flag on the baby's local<=0 rows in range that carry it,
			// so only the listed items can end up flagged.
			ContentValues values = new ContentValues();
			values.put("type", 0);
			db.update(TABLE_NAME, values, where, null);

			if(list != null){
				Activity act = null;
				for(int i = 0, isize = list.size(); i < isize; i++){
					act = list.get(i);
					// Each item is deleted by actid and inserted again, so its type is recomputed
					// from isFirstTime, and a row with the same actid is replaced whatever its
					// local value. An item with a null actid deletes nothing and is simply
					// inserted.
					if(act != null){
						where = "actid= " + act.getActid();
						ContentValues rowValues = new ContentValues();
						objectToContentValues(act, rowValues);
						db.delete(TABLE_NAME, where, null);
						db.insert(TABLE_NAME, null, rowValues);
					}
				}
			}
			// As in replace, any exception skips this line, so endTransaction rolls back the reset
			// and every rewrite.
			db.setTransactionSuccessful();
		}catch (Exception ex){
			ex.printStackTrace();
		}finally {
			try{
				db.endTransaction();
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
		Log.i("test", "repace fitsrtime time:" + (System.currentTimeMillis() - time) + "ms, total=" + ret);
		return ret;
	}

	/**
	 * Same steps as replaceFirstTime but the reset skips rows already flagged first-time, so those
	 * cloud rows in range keep type 1 while the list is written.
	 */
	public synchronized int replaceFavActivity(long bid, List<Activity> list, long start, long end){
		int ret = 0;
		long time = System.currentTimeMillis();
		SQLiteDatabase db = getDB();
		try{
			db.beginTransaction();
		}catch (Exception ex){
			ex.printStackTrace();
			return ret;
		}

		try {
			String where = "bid=" + bid + " AND local<=0";
			if(start > 0)
				where += " AND actiTime>=" + start;
			if(end > 0)
				where += " AND actiTime<=" + end;
			where += " AND type<>1";
			ContentValues values = new ContentValues();
			values.put("type", 0);
			db.update(TABLE_NAME, values, where, null);

			if(list != null){
				Activity act = null;
				for(int i = 0, isize = list.size(); i < isize; i++){
					act = list.get(i);
					// Delete then insert gives each listed item the type that isFirstTime
					// computes, so a listed item can gain or lose the flag.
					if(act != null){
						where = "actid= " + act.getActid();
						ContentValues rowValues = new ContentValues();
						objectToContentValues(act, rowValues);
						db.delete(TABLE_NAME, where, null);
						db.insert(TABLE_NAME, null, rowValues);
					}
				}
			}
			db.setTransactionSuccessful();
		}catch (Exception ex){
			ex.printStackTrace();
		}finally {
			try{
				db.endTransaction();
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
		Log.i("test", "repace fitsrtime time:" + (System.currentTimeMillis() - time) + "ms, total=" + ret);
		return ret;
	}

	/**
	 * Matches on the table's row key rather than actid; afterDataFromCursor uses it for rows whose
	 * actid was just assigned.
	 */
	private synchronized int updateById(int id, Activity activity){
		return update(TABLE_NAME, "id = " + id, null, activity);
	}


	public synchronized void deleteAllInDB(){
		deleteAll(TABLE_NAME);
	}
	
	/**
	 * Removes every row of the baby, local or not.
	 */
	public synchronized int deleteActByBid(long bid){
		return delete(TABLE_NAME, "bid=" + bid, null);
	}
}
