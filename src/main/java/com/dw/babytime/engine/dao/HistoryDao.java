/*
 * Keeps browsing history in table TbHistory, one row per entry with an integer type, a string key,
 * a write time and the whole HistoryObj as Gson JSON. Each write method first stores its type in
 * historyType and then hands HistoryObj values to BaseDao. BaseDao calls back into
 * objectToContentValues, which stamps that type and the current time on each row, so the field
 * must be set before the BaseDao call. Reads select by type, order by time descending and mostly
 * reduce the rows to their keys.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览历史
 */
public class HistoryDao extends BaseDao {
    public static final String TABLE_NAME = "TbHistory";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, type INTEGER, time Long, key TEXT, data TEXT )";
    private static HistoryDao instance;
    /**
     * Type of the write in progress, read by objectToContentValues and toHistoryObj; it keeps the
     * last written type between calls.
     */
    private int historyType;

    public static HistoryDao Instance(){
        if(instance == null){
            instance = new HistoryDao();
        }
        return instance;
    }

    private HistoryDao() {
    }

    @Override
    public SQLiteDatabase getDB() {
        try {
            return BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
        }catch (SQLiteException ex){
            ex.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * oldVersion below 2 is treated as 2, so only an oldVersion above 2 drops and recreates
     * TbHistory. For example, 1 keeps the rows and 3 clears them.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = oldVersion;
        if (version < 2){
            version = 2;
        }
        if (version != 2) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        // The type column comes from historyType, not historyObj.type, and time is taken at
        // conversion, so every insert or update marks the row as just written.
        HistoryObj historyObj = (HistoryObj)obj;
        String key = historyObj != null ? historyObj.key : "";
        Gson gson = GsonUtil.createGson();
        String json = gson.toJson(obj);
        values.put("data", json);
        values.put("key", key);
        values.put("type", historyType);
        values.put("time", System.currentTimeMillis());
    }

    //插入一条数据
    public synchronized int insert(String key, int type) {
        return insert(key, type, null);
    }

    /**
     * adIds, when given, are stored only inside the JSON; they have no column of their own.
     */
    public synchronized int insert(String key, int type, List<AdTrackApi> adIds) {
        historyType = type;
        return insertObj(TABLE_NAME, toHistoryObjWithAds(key, adIds));
    }

    //更新
    public synchronized int update(String key, int type) {
        historyType = type;
        // Matching rows are rewritten with a fresh time, which moves that key to the front of the
        // time-ordered queries. The key is bound as an argument, and String.valueOf turns a null
        // key into the text "null".
        String selection = "type=" + type + " AND key=?";
        return update(TABLE_NAME, selection, new String[]{String.valueOf(key)}, toHistoryObj(key));
    }

    //没有key值，如有重复，则更新
    public synchronized int updateWithoutKey(String key, int type) {
        return updateWithoutKey(key, type, null);
    }

    public synchronized int updateWithoutKey(String key, int type, List<AdTrackApi> adIds) {
        historyType = type;
        // With no key in the selection, every row of this type is replaced by the new key and ads,
        // so the type behaves as a single slot.
        String selection = "type=" + type;
        return update(TABLE_NAME, selection, null, toHistoryObjWithAds(key, adIds));
    }

    //查询浏览历史
    public synchronized List<String> queryList(int count, int type) {
        String selection = "type=" + type;
        // count is passed as text in the argument that queryAllList leaves null. The keys keep
        // time order, newest first, minus rows with a null object or an empty key.
        List<HistoryObj> list =  queryList(TABLE_NAME, selection, null, "time desc", count + "", HistoryObj.class);
        return toKeyList(list);
    }

    public synchronized List<String> queryAllList(int type) {
        String selection = "type=" + type;
        List<HistoryObj> list =  queryList(TABLE_NAME, selection, null, "time desc", null, HistoryObj.class);
        return toKeyList(list);
    }

    public synchronized List<HistoryObj> queryList(int type) {
        String selection = "type=" + type;
        return queryList(TABLE_NAME, selection, null, "time desc", null, HistoryObj.class);
    }

    //多个插入
    public synchronized int insertList(List<String> list, int type){
        // Empty or null strings are dropped before the insert, so fewer rows than list entries can
        // be written.
        historyType = type;
        return insertList(TABLE_NAME, toHistoryObjList(list));
    }

    //清空某种类型的历史
    public synchronized int delete(int type) {
        String selection = "type=" + type;
        return delete(TABLE_NAME, selection, null);
    }

    //根据key删除一条历史
    public synchronized int delete(int type, String key) {
        String selection = "type=" + type + " AND key=?";
        return delete(TABLE_NAME, selection, new String[]{String.valueOf(key)});
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized HistoryObj query(int type) {
        String selection = "type=" + type;
        // Returns one HistoryObj for the type, asking BaseDao for time-descending order.
        return query(TABLE_NAME, selection, null, "time desc", HistoryObj.class);
    }

    private HistoryObj toHistoryObj(String key) {
        // highlight is 0 and url is null for every object built here.
        return new HistoryObj(key, historyType, 0, null);
    }

    private HistoryObj toHistoryObjWithAds(String key, List<AdTrackApi> adIds) {
        return new HistoryObj(key, historyType, 0, null, adIds);
    }

    private List<HistoryObj> toHistoryObjList(List<String> list) {
        List<HistoryObj> result = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (String s : list) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }

                result.add(toHistoryObj(s));
            }
        }
        return result;
    }

    /**
     * Skips null objects and empty keys, so the returned list can be shorter than the rows read.
     */
    private List<String> toKeyList(List<HistoryObj> list) {
        List<String> result = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (HistoryObj historyObj : list) {
                if (historyObj == null || TextUtils.isEmpty(getKey(historyObj))) {
                    continue;
                }

                result.add(getKey(historyObj));
            }
        }
        return result;
    }

    private String getKey(HistoryObj obj) {
        return obj != null ? obj.key : null;
    }

    @Keep
    public static class HistoryObj {
        public String key;
        public int type;
        public int highlight;
        public String url;
        public List<AdTrackApi> adTrackApiList;

        public HistoryObj(String key, int type, int highlight, String url) {
            this(key, type, highlight, url, null);
        }

        public HistoryObj(String key, int type, int highlight, String url, List<AdTrackApi> adTrackApiList) {
            this.key = key;
            this.type = type;
            this.highlight = highlight;
            this.url = url;
            this.adTrackApiList = adTrackApiList;
        }
    }
}
