/*
 * Base for SQLite data-access classes. Subclasses supply the database through getDB() and map
 * objects to columns in objectToContentValues, while this class runs schema statements, inserts,
 * updates, deletes and queries. Query rows become objects by parsing the JSON in the "data" column
 * with GsonUtil's shared Gson, after which the afterDataFromCursor hook runs. A successful single
 * insert calls afterInsertObj with the new row id. The insert, update, delete and query methods
 * are synchronized on the instance and catch and print exceptions, mostly reporting failure as 0,
 * null or an empty list.
 */
package com.dw.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>功能:数据层操作基类，提供相关的方法调用，子类需实现相关的转换
 */
public abstract class BaseDao {

  /**
   * Holds each row's JSON form. Reads parse only this column, and inserts fill it from the whole
   * object when asked to.
   */
  protected static final String DATA_COLUMN = "data";

  /**
   * @param name 表名
   * @param args 表的相关的列
   */
  protected void createTable(SQLiteDatabase db, String name, String args) {
    // name and args are concatenated into the SQL as given, so args must carry its own
    // parentheses, e.g. "(id INTEGER, data TEXT)".
    db.execSQL("CREATE TABLE " + name + " " + args);
  }

  /**
   * @param name 表名
   */
  protected void dropTable(SQLiteDatabase db, String name) {
    db.execSQL("DROP TABLE IF EXISTS " + name);
  }

  /**
   * 创建索引表的调用
   */
  protected void createIndex(SQLiteDatabase db, String tableName, String indexName,
      String[] strings) {
    if (strings == null || strings.length <= 0) return;

    StringBuilder builder = null;

    for (int i = 0; i < strings.length; i++) {
      String str = strings[i];
      if (TextUtils.isEmpty(str)) {
        continue;
      }

      if (builder == null) {
        builder = new StringBuilder();
      }

      // The separator is written only between non-empty entries, so empty entries anywhere leave
      // no stray ", " in the SQL.
      if (builder.length() > 0) {
        builder.append(", ");
      }
      builder.append(str);
    }

    // builder stays null when every entry is null or empty, e.g. {"", null}, and then no index is
    // created.
    if (builder == null || TextUtils.isEmpty(builder)) {
      return;
    }
    // For tableName "t", indexName "i" and {"a", "", "b"} this runs CREATE INDEX IF NOT EXISTS i
    // ON t(a, b).
    db.execSQL(
        "CREATE INDEX IF NOT EXISTS " + indexName + " ON " + tableName + "(" + builder.toString()
            + ")");
  }

  /**
   * 删除索引表的调用 删除索引表
   */
  protected void dropIndex(SQLiteDatabase db, String indexName) {
    db.execSQL("DROP INDEX IF EXISTS " + indexName);
  }

  /**
   * 查询结果解析
   *
   * @param cursor 查询数据库结果
   * @param typeOfT 数据类型
   * @return 结果列表
   */
  protected <T> ArrayList<T> covertListResult(Cursor cursor, Class<T> typeOfT) {
    ArrayList<T> list = new ArrayList<>();
    Gson gson = GsonUtil.getGson();
    if (cursor != null && cursor.moveToFirst()) {
      do {
        int index = cursor.getColumnIndex(DATA_COLUMN);

        String json = cursor.getString(index);
        // A null data value skips the row. In a do-while, continue still evaluates moveToNext, so
        // the loop advances rather than repeating the same row.
        if (json == null) continue;
        // A row whose JSON fails to parse is printed and left out, so the list can be shorter than
        // the cursor.
        try {
          T value = gson.fromJson(json, typeOfT);
          list.add(value);
          // The hook runs while the cursor is still on the row just parsed, so an override can
          // read that row's other columns.
          afterDataFromCursor(cursor, value);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      } while (cursor.moveToNext());
    }
    return list;
  }

  protected <T> T covertResult(Cursor cursor, Class<T> typeOfT) {
    Gson gson = GsonUtil.getGson();
    T value = null;
    // Only the first row is read, and any further rows from the query are ignored.
    if (cursor != null && cursor.moveToFirst()) {
      int index = cursor.getColumnIndex(DATA_COLUMN);
      String json = cursor.getString(index);
      if (json != null) {
        try {
          value = gson.fromJson(json, typeOfT);
          afterDataFromCursor(cursor, value);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    return value;
  }

  protected abstract void objectToContentValues(Object object, ContentValues values);

  protected void afterDataFromCursor(Cursor cursor, Object obj) {
  }

  protected void afterInsertObj(Object object, long id) {
  }

  protected synchronized int insertObj(String tableName, Object obj) {
    return insertObj(tableName, obj, false);
  }

  /**
   * 插入表数据操作
   *
   * @return 如果插入数据成功，则返回１；如果插入失败，则返回０
   */
  protected synchronized int insertObj(String tableName, Object obj, boolean updateDataColumn) {
    if (obj == null) return 0;

    int result = 0;
    ContentValues values = new ContentValues();
    objectToContentValues(obj, values);

    // ContentValues.get returns null both when the subclass left out the data column and when it
    // stored null there. In either case the whole object is serialized into it.
    if (updateDataColumn && values.get(DATA_COLUMN) == null) {
      Gson gson = GsonUtil.getGson();
      try {
        values.put(DATA_COLUMN, gson.toJson(obj));
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    SQLiteDatabase db = getDB();
    try {
      long row = db.insert(tableName, null, values);
      // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as success
      // and reaches afterInsertObj.
      if (row > 0) {
        afterInsertObj(obj, row);
        result = 1;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return result;
  }

  protected synchronized <T> int insertList(String tableName, List<T> list) {
    return insertList(tableName, list, false);
  }

  /**
   * 批量插入
   */
  protected synchronized <T> int insertList(String tableName, List<T> list,
      boolean updateDataColumn) {
    if (list == null) return 0;

    int count = list.size();
    ContentValues[] valuesArray = new ContentValues[count];
    Gson gson = GsonUtil.getGson();
    for (int i = 0; i < count; i++) {
      T object = list.get(i);
      // A null element leaves its slot in valuesArray empty, which later aborts the whole batch.
      if (object == null) continue;
      ContentValues values = new ContentValues();
      objectToContentValues(object, values);

      if (updateDataColumn && values.get(DATA_COLUMN) == null) {

        try {
          values.put(DATA_COLUMN, gson.toJson(object));
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }

      valuesArray[i] = values;
    }

    SQLiteDatabase db = getDB();
    int successCount = 0;

    try {
      // All inserts share one transaction, so the batch is committed only if
      // setTransactionSuccessful is reached.
      db.beginTransaction();
    } catch (Exception ex) {
      ex.printStackTrace();
      return 0;
    }
    try {
      for (int i = 0, length = valuesArray.length; i < length; i++) {
        // Returning here skips setTransactionSuccessful. The finally block still ends the
        // transaction, which rolls back every row inserted so far.
        if (valuesArray[i] == null) return 0;
        long result = db.insert(tableName, null, valuesArray[i]);
        if (result < 0) return 0;
        successCount++;
      }
      db.setTransactionSuccessful();
    } catch (Exception ex) {
      ex.printStackTrace();
      return successCount;
    } finally {
      try {
        db.endTransaction();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return successCount;
  }

  /**
   * 数据库删除操作类；此函数是删除数据库数据接口
   *
   * @param tableName 表名
   * @param where where条件
   * @param whereArgs 对应条件的值
   * @return 操作成功返回１，操作失败返回０
   */
  protected synchronized int delete(String tableName, String where, String[] whereArgs) {
    int result = 0;
    SQLiteDatabase db = getDB();
    try {
      // Only 0 or 1 comes back, not the number of rows removed; deleteAll reports the count
      // instead.
      if (db.delete(tableName, where, whereArgs) > 0) {
        result = 1;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return result;
  }

  /**
   * 删除表中所有的数据
   *
   * @param tableName 表名
   * @return 删除的行数；操作失败返回０
   */
  protected synchronized int deleteAll(String tableName) {
    SQLiteDatabase db = getDB();
    try {
      return db.delete(tableName, null, null);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return 0;
  }

  /**
   * 查询数据的操作
   *
   * @param tableName 表名
   * @param selection where 条件
   * @param selectionArgs where条件的值
   * @param orderBy 根据什么排序
   * @param limit 限制数据大小
   * @param typeOfT 结果实体
   */
  protected synchronized <T> ArrayList<T> queryList(String tableName, String selection,
      String[] selectionArgs, String orderBy, String limit,
      Class<T> typeOfT) {
    ArrayList<T> list = new ArrayList<>();
    Cursor cursor = null;
    SQLiteDatabase db = getDB();
    try {
      // A null column list selects every column, so afterDataFromCursor overrides can read columns
      // besides data.
      cursor = db.query(tableName, null, selection, selectionArgs, null, null, orderBy, limit);
      list = covertListResult(cursor, typeOfT);
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return list;
  }

  /**
   * 查询数据的操作
   *
   * @param tableName 表名
   * @param selection where 条件
   * @param selectionArgs where条件的值
   * @param orderBy 根据什么排序
   * @return 返回结果实体
   */
  protected synchronized <T> T query(String tableName, String selection, String[] selectionArgs,
      String orderBy, Class<T> typeOfT) {
    T dbObj = null;
    Cursor cursor = null;
    SQLiteDatabase db = getDB();
    try {
      // No limit is passed, and covertResult takes the first row in orderBy order.
      cursor = db.query(tableName, null, selection, selectionArgs, null, null, orderBy);
      dbObj = covertResult(cursor, typeOfT);
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return dbObj;
  }

  /**
   * @param obj 更新的数据实体类
   * @return 如果更新成功，则返回受影响的行数；如果更新失败，则返回０
   */
  protected synchronized int update(String tableName, String where, String[] whereArgs,
      Object obj) {
    int result = 0;
    if (obj == null) return result;
    ContentValues values = new ContentValues();
    // Only what objectToContentValues puts is written. Unlike insertObj, the data column is never
    // filled in automatically.
    objectToContentValues(obj, values);
    SQLiteDatabase db = getDB();
    try {
      result = db.update(tableName, values, where, whereArgs);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return result;
  }

  /**
   * 返回对应的数据库操作对象或数据库工具类
   */
  public abstract SQLiteDatabase getDB();
}
