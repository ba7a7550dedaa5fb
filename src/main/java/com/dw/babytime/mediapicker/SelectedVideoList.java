/*
 * Exposes a fixed, ordered set of picked video Uris as an indexed IImage list and builds a
 * SelectedVideo for each entry on demand. getImageAt maps an index to a Uri and checks an
 * index-keyed cache. On a miss it calls getImageForUri, which queries the provider for that single
 * row. Every row found becomes a SelectedVideo, whatever its mime type. Removing an entry deletes
 * it from the provider and clears the cache, since positions shift.
 */
package com.dw.babytime.mediapicker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class SelectedVideoList implements IImageList {
    private final LruCache<Integer, IImage>
        imageCache = new LruCache<Integer, IImage>(512);

    /**
     * getImageForUri reads these by position: 6 is the modification date, 7 the size, 8 the
     * resolution and 9 the duration, so reordering breaks those reads.
     */
    static final String[] projection = new String[] {
        Images.Media._ID,
        Images.Media.DATA,
        Images.Media.DATE_TAKEN,
        Images.Media.MINI_THUMB_MAGIC,
        Images.Media.TITLE,
        Images.Media.MIME_TYPE,
        Images.Media.DATE_MODIFIED,
        Images.Media.SIZE,
        "resolution",
        MediaStore.Video.Media.DURATION,
    };

    protected ContentResolver mContentResolver;
    protected List<Uri> mVideoUriList;

    public SelectedVideoList(ContentResolver cr,
            LinkedHashMap<Uri, Util.PickerData> videos) {
        mContentResolver = cr;
        // Keys are copied in the map's insertion order, so index order matches pick order; the
        // PickerData values are dropped.
        mVideoUriList = new ArrayList<Uri>(videos.size());
        Set<Uri> videoSet = videos.keySet();
        for (Uri video : videoSet) {
            mVideoUriList.add(video);
        }
        imageCache.clear();
    }

    /**
     * Returns a fresh empty map on every call.
     */
    public HashMap<String, String> getBucketIds() {
        final HashMap<String, String> map = new HashMap<String, String>();
        return map;
    }

    public int getCount() {
        return mVideoUriList.size();
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    public IImage getImageAt(int index) {
        IImage item = imageCache.get(index);
        if (item == null) {
            item = getImageForUri(mVideoUriList.get(index));
            imageCache.put(index, item);
        }
        return item;
    }

    public IImage getImageForUri(Uri uri) {
        long id = -1;
        try {
            // A Uri whose last segment is not numeric is logged and yields null.
            id = ContentUris.parseId(uri);
        } catch (NumberFormatException ex) {
            Log.i("SelectedImageList", "fail to get id in: " + uri + ", " + ex.toString());
            return null;
        }

        String authority = uri.getAuthority();
        String scheme = uri.getScheme();
        List<String> segmentList = uri.getPathSegments();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme);
        builder.authority(authority);
        // Drops the id segment to get the collection Uri, e.g. .../video/media/7 becomes
        // .../video/media, which is then filtered by _ID = 7.
        for (int i = 0; i < segmentList.size() - 1; i++) {
            builder.appendPath(segmentList.get(i));
        }
        Uri baseUri = builder.build();

        String where = MediaStore.Images.Media._ID + " = ?";
        String[] selectionArgs = new String[] {
                Long.toString(id)
        };

        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(baseUri,
                    projection,
                    where,
                    selectionArgs, null);
            if ((null != cursor) && cursor.moveToFirst()) {
                id = cursor.getLong(0);
                String data = cursor.getString(1);
                long dateTaken = cursor.getLong(2);
                // DATE_MODIFIED is in seconds, so it is scaled to milliseconds to match
                // DATE_TAKEN.
                if (dateTaken == 0) {
                    dateTaken = cursor.getLong(6) * 1000;
                }
                cursor.getLong(3);
                String resolution = cursor.getString(8);
                String title = cursor.getString(4);
                String mimetype = cursor.getString(5);
                // A null or empty title falls back to the file path.
                if ((null == title) || (title.length() == 0)) {
                    title = data;
                }
                long duration = cursor.getLong(9);
                int size = cursor.getInt(7);
                return new SelectedVideo(this, mContentResolver, id, uri, data, mimetype, dateTaken,
                        title, resolution, size, duration);
            }
        } catch (Exception e) {
            // Failures are printed and the method returns null, while the finally block closes the
            // cursor on every path.
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return null;
    }

    public boolean removeImage(IImage image) {
        // The local Uri is dropped only after the provider reports at least one deleted row. The
        // cache is then cleared because later indices shift down by one.
        if (mContentResolver.delete(image.fullSizeImageUri(), null, null) > 0) {
            mVideoUriList.remove(image.fullSizeImageUri());
            imageCache.clear();
            return true;
        }
        return false;
    }

    public boolean removeImageAt(int i) {
        IImage image = getImageAt(i);
        // Short-circuits so that an unresolvable entry reports false without attempting a delete.
        return (image != null) && removeImage(image);
    }

    public int getImageIndex(IImage image) {
        // Gives -1 when the Uri is not in the list.
        return mVideoUriList.indexOf(image.fullSizeImageUri());
    }

    /**
     * No-op: no cursor is held between lookups.
     */
    public void close() {
    }

    public void setLimit(boolean firstRun) {
    }

    public void openCursor() {
    }

    public void closeCursor() {
    }
}
