/*
 * Caches a scroll offset per web page URL in TbWebviewScroll. A WebScroll holds the URL's
 * String.hashCode, scrollY and a timestamp. It is stored whole as JSON in data, with the hash and
 * time copied into the urlCode and time columns. Lookups and updates match on urlCode alone, so
 * URLs with equal hash codes share entries. deleteByTime prunes rows whose time falls outside
 * bounds computed for the current date.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.DateUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.Date;

public class WebViewScrollCacheDao extends BaseDao {
    public static final String TABLE_NAME = "TbWebviewScroll";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, time LONG, urlCode INTEGER, data TEXT " + ")";

    private static WebViewScrollCacheDao instance;
    public static WebViewScrollCacheDao Instance() {
        if(instance == null) {
            instance = new WebViewScrollCacheDao();
        }
        return instance;
    }

    private  WebViewScrollCacheDao() {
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

    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            WebScroll webScroll = (WebScroll) object;
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(object);
            values.put("data", json);
            values.put("urlCode", webScroll.urlHashCode);
            values.put("time", webScroll.time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate(SQLiteDatabase database) {
        createTable(database, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any version change drops and recreates the table, discarding every cached offset.
        if(oldVersion != newVersion) {
            dropTable(database, TABLE_NAME);
            onCreate(database);
        }
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(WebScroll webScroll) {
        return insertObj(TABLE_NAME, webScroll);
    }

    public synchronized int update(WebScroll webScroll) {
        // Matches by urlCode only, so every row with that hash is rewritten with this offset and
        // time.
        String selection = "urlCode=" + webScroll.urlHashCode;
        return update(TABLE_NAME, selection, null, webScroll);
    }

    public synchronized int deleteByTime() {
        // Both bounds come from DateUtils.getCustomTimeInMillis on the current date, with
        // (0,0,0,0) and (23,59,59,999). A row survives only if its time lies between them,
        // inclusive.
        String selection = "time<" + DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0)
                + " OR time>" + DateUtils.getCustomTimeInMillis(new Date(), 23, 59, 59, 999);
        return delete(TABLE_NAME, selection, null);
    }

    public synchronized WebScroll query(String url) {
        // url must be non-null because hashCode is called on it, and it is hashed the same way
        // WebScroll stores urlHashCode.
        String whereClause = "urlCode=" + url.hashCode();
        return query(TABLE_NAME, whereClause, null, null, WebScroll.class);
    }

    public static class WebScroll {
        public int urlHashCode;
        public int scrollY;
        public long time;

        public WebScroll(String url, int scrollY, long time) {
            // For a null or empty url, urlHashCode keeps its int default of 0.
            if(!TextUtils.isEmpty(url)) {
                this.urlHashCode = url.hashCode();
            }
            this.scrollY = scrollY;
            this.time = time;
        }
    }
}
