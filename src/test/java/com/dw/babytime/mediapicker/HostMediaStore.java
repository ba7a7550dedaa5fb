/*
 * A ContentProvider registered for the "media" authority that backs media queries with one
 * in-memory SQLite table. A test places a file with storageFile, then calls scan, which builds the
 * row values and hands them to insert. insert derives name, title, size, dates, media type and
 * bucket from the file on disk, then notifies observers of the URI. query narrows the shared table
 * by the URI's path: an images or video path adds a media_type filter, and a numeric last segment
 * adds an _id filter. install must run before the app queries, and scan must run after the file is
 * written.
 */
package com.dw.babytime.mediapicker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The host's part: the device's media store ("media" authority), which Robolectric lacks. Like Android's
 * MediaProvider it keeps one files table, shows its images and videos under images/media and video/media,
 * and fills the columns a scan would (bucket, title, size, type) from the file on storage.
 */
public class HostMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the store for the "media" authority. */
    public static HostMediaStore install() {
        // Robolectric creates the provider, calls onCreate and registers it under the authority,
        // so the table exists before any call.
        return Robolectric.setupContentProvider(HostMediaStore.class, "media");
    }

    /** A file under the device's external storage (the folder is made). */
    public static File storageFile(String folder, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // mkdirs returns false when the folder already exists, which is fine here because only the
        // folder's existence matters.
        dir.mkdirs();
        return new File(dir, name);
    }

    /** What the media scanner does for a new file: its row in the store. */
    public Uri scan(File file, String mime, int width, int height, long durationMs, long takenMs) {
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("mime_type", mime);
        v.put("width", width);
        v.put("height", height);
        v.put("duration", durationMs);
        v.put("datetaken", takenMs);
        // The MIME prefix picks the video or images URI, and insert then turns that URI into media
        // type 3 or 1.
        boolean video = mime.startsWith("video/");
        return insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so rows last only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " _display_name TEXT, date_modified INTEGER, date_added INTEGER, media_type INTEGER,"
                + " mime_type TEXT, width INTEGER, height INTEGER, datetaken INTEGER, mini_thumb_magic INTEGER,"
                + " duration INTEGER, resolution TEXT, orientation INTEGER DEFAULT 0, _size INTEGER,"
                + " bucket_id TEXT, bucket_display_name TEXT)");
        return true;
    }

    /** images 1, videos 3, any 0 (files) */
    private static int mediaType(Uri uri) {
        String path = uri.getPath();
        // Images are checked before video, and any other path, such as the files URI, gives 0,
        // meaning no type filter.
        return path.contains("/images/") ? 1 : path.contains("/video/") ? 3 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Since && binds tighter than ||, this returns null for a null path, for a path containing
        // neither "/media" nor "/file", or for any media_scanner path.
        if (uri.getPath() == null || !uri.getPath().contains("/media") && !uri.getPath().contains("/file")
                || uri.getPath().contains("media_scanner")) {
            return null;
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("files");
        qb.setDistinct("true".equals(uri.getQueryParameter("distinct")));
        int type = mediaType(uri);
        if (type != 0) {
            qb.appendWhere("media_type = " + type);
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            // " AND " is added only after a type clause. For example, video/media/5 gives
            // "media_type = 3 AND _id = 5", while files/5 gives "_id = 5".
            qb.appendWhere((type != 0 ? " AND " : "") + "_id = " + last);
        }
        return qb.query(db, projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Works on a copy, so the caller's values are left as they were.
        ContentValues v = new ContentValues(values);
        File file = new File(v.getAsString("_data"));
        File parent = file.getParentFile();
        String name = file.getName();
        v.put("_display_name", name);
        if (!v.containsKey("title")) {
            // A caller-given title is kept. Otherwise the name's last extension is dropped:
            // "walk.mp4" gives "walk", and a name with no dot is kept whole.
            v.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        }
        v.put("_size", file.length());
        v.put("date_modified", file.lastModified() / 1000);
        v.put("date_added", System.currentTimeMillis() / 1000);
        // The URI's type wins. For the files URI, mime_type must be present: a video/ prefix gives
        // 3, and anything else gives 1.
        v.put("media_type", mediaType(uri) != 0 ? mediaType(uri)
                : v.getAsString("mime_type").startsWith("video/") ? 3 : 1);
        // Every file in one folder shares a bucket, since the id is the hash of the parent's
        // lower-cased absolute path and the display name is the folder name.
        v.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase().hashCode()));
        v.put("bucket_display_name", parent.getName());
        long id = db.insert("files", null, v);
        Uri row = ContentUris.withAppendedId(uri, id);
        // Observers registered on the collection URI are told of the new row.
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The URI is ignored, so the selection applies to the whole files table, images and videos
        // alike.
        return db.delete("files", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
