/*
 * Exercises BaseDao's generic insert, query, update and delete through a small NoteDao on a
 * Robolectric SQLite database. NoteDao creates its table when constructed and writes each Note as
 * a noteId column plus its Gson JSON. Queries given Note.class rebuild Notes from that JSON. The
 * test inserts three notes, checks the stored JSON and the ordered read-back, then updates,
 * deletes one and deletes the rest, checking the row count each call returns.
 */
package com.dw.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseDaoTest {

    static class Note {
        long noteId;
        String text;
        Date time;

        Note(long noteId, String text, Date time) {
            this.noteId = noteId;
            this.text = text;
            this.time = time;
        }
    }

    /** A table the way the app's DAOs keep theirs: a key column and the row's JSON. */
    static class NoteDao extends BaseDao {
        static final String TABLE = "TbNote";
        private final SQLiteDatabase db;

        NoteDao(SQLiteDatabase db) {
            this.db = db;
            // The table exists as soon as the DAO does. id is a separate autoincrement key, so
            // noteId is only an ordinary column that queries filter and sort on.
            createTable(db, TABLE, "(id INTEGER primary key autoincrement, noteId INTEGER, data TEXT)");
        }

        @Override
        public SQLiteDatabase getDB() {
            return db;
        }

        @Override
        protected void objectToContentValues(Object object, ContentValues values) {
            Note note = (Note) object;
            values.put("noteId", note.noteId);
            // The JSON goes in BaseDao's DATA_COLUMN, from which the query methods rebuild an
            // object of the class they are given.
            values.put(DATA_COLUMN, GsonUtil.getGson().toJson(note));
        }
    }

    private NoteDao dao;

    @Before
    public void setUp() {
        // onCreate and onUpgrade do nothing, because NoteDao creates its own table on the database
        // it is handed.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "notes.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        dao = new NoteDao(helper.getWritableDatabase());
    }

    @Test
    public void storesReadsUpdatesAndDeletesRowsAsJson() {
        assertEquals(1, dao.insertObj(NoteDao.TABLE, new Note(1, "first", new Date(1000))));
        List<Note> more = Arrays.asList(new Note(2, "second", new Date(2000)), new Note(3, "third", new Date(3000)));
        assertEquals(2, dao.insertList(NoteDao.TABLE, more));

        // the row holds the object's JSON, dates as epoch milliseconds
        Cursor c = dao.getDB().query(NoteDao.TABLE, new String[]{"data"}, "noteId=1", null, null, null, null);
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(0), c.getString(0).contains("\"time\":1000"));
        c.close();

        // Ordered by noteId, so index 1 is note 2.
        ArrayList<Note> all = dao.queryList(NoteDao.TABLE, null, null, "noteId", null, Note.class);
        assertEquals(3, all.size());
        assertEquals("second", all.get(1).text);
        assertEquals(2000, all.get(1).time.getTime());

        // Returns 1, the number of rows whose noteId matched 2 and were rewritten with the new
        // Note's values.
        assertEquals(1, dao.update(NoteDao.TABLE, "noteId=?", new String[]{"2"}, new Note(2, "changed", new Date(2500))));
        Note changed = dao.query(NoteDao.TABLE, "noteId=?", new String[]{"2"}, null, Note.class);
        assertEquals("changed", changed.text);
        assertEquals(2500, changed.time.getTime());

        assertEquals(1, dao.delete(NoteDao.TABLE, "noteId=?", new String[]{"1"}));
        assertEquals(2, dao.queryList(NoteDao.TABLE, null, null, null, null, Note.class).size());
        // Returns the two rows left after note 1 was deleted.
        assertEquals(2, dao.deleteAll(NoteDao.TABLE));
        assertTrue(dao.queryList(NoteDao.TABLE, null, null, null, null, Note.class).isEmpty());
    }
}
