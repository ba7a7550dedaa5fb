/*
 * Presents a fixed, ordered set of picked media Uris, images and videos mixed, as an indexed list
 * of IImage items. The constructor copies the map's keys into a list, and getImageAt turns an
 * index into a Uri and resolves it through getImageForUri. That method queries the provider for
 * one row and builds a SelectedVideo or a SelectedImage depending on the mime type. Built items
 * are cached by index, so any change to the Uri list, as in removeImage, must clear that cache.
 */
package com.dw.babytime.mediapicker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class SelectedMediaList implements IImageList {
    /**
     * getImageForUri reads these columns by position, e.g. 8 is the modification date and 9 the
     * size, so reordering this array breaks those reads.
     */
    private static final String[] projection = new String[] {
        MediaStore.Files.FileColumns._ID,
        MediaStore.MediaColumns.DATA,
        MediaStore.Images.ImageColumns.DATE_TAKEN,
        MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC,
        MediaStore.Images.ImageColumns.ORIENTATION,
        MediaStore.Images.ImageColumns.TITLE,
        MediaStore.Images.ImageColumns.MIME_TYPE,
        MediaStore.Files.FileColumns.MEDIA_TYPE,
        MediaStore.Images.ImageColumns.DATE_MODIFIED,
        MediaStore.Images.ImageColumns.SIZE,
        "resolution",
        "duration"
    };
    /**
     * Keys are list positions, so entries go stale as soon as the Uri list shifts.
     */
    private final LruCache<Integer, IImage>
        imageCache = new LruCache<Integer, IImage>(512);
    private ContentResolver contentResolver;
    private List<Uri> uriList;

    public SelectedMediaList(ContentResolver resolver,
            LinkedHashMap<Uri, Util.PickerData> uris) {
        contentResolver = resolver;
        // LinkedHashMap keys iterate in insertion order, so index i here is the i-th picked Uri;
        // the PickerData values are not kept.
        uriList = new ArrayList<Uri>(uris.size());
        Set<Uri> uriSet = uris.keySet();
        for (Uri uri : uriSet) {
            uriList.add(uri);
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
        return uriList.size();
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    public IImage getImageAt(int index) {
        IImage item = imageCache.get(index);
        if (item == null) {
            item = getImageForUri(uriList.get(index));
            imageCache.put(index, item);
        }
        return item;
    }

    public IImage getImageForUri(Uri uri) {
        long id = -1;
        try {
            // The last path segment must be numeric; a non-numeric one is logged and yields null.
            id = ContentUris.parseId(uri);
        } catch (NumberFormatException ex) {
            Log.i("SelectedMediaList", "fail to get id in: " + uri + ", " + ex.toString());
            return null;
        }

        String authority = uri.getAuthority();
        String scheme = uri.getScheme();
        List<String> segmentList = uri.getPathSegments();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme);
        builder.authority(authority);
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
            cursor = contentResolver.query(baseUri,
                    projection,
                    where,
                    selectionArgs, null);
            if ((null != cursor) && cursor.moveToFirst()) {
                id = cursor.getLong(0);
                String data = cursor.getString(1);
                long dateTaken = cursor.getLong(2);
                // A zero DATE_TAKEN falls back to DATE_MODIFIED, which MediaStore stores in
                // seconds, so it is scaled to milliseconds.
                if (dateTaken == 0) {
                    dateTaken = cursor.getLong(8) * 1000;
                }
                String title = cursor.getString(5);
                String mimetype = cursor.getString(6);
                // A null or empty title falls back to the file path.
                if ((null == title) || (title.length() == 0)) {
                    title = data;
                }
                int size = cursor.getInt(9);

                // The item kind is decided by its mime type
                if (TextUtils.isEmpty(mimetype)) {
                    // An empty mime type yields null, and a type that is neither video/ nor image/
                    // falls through to the final null.
                    return null;
                } else if (mimetype.startsWith("video/")) {
                    String resolution = cursor.getString(10);
                    long duration = cursor.getLong(11);
                    return new SelectedVideo(this, contentResolver,
                            id, uri, data, mimetype, dateTaken,
                            title, resolution, size, duration);
                } else if (mimetype.startsWith("image/")){
                    int orientation = cursor.getInt(4);
                    return new SelectedImage(this, contentResolver,
                            id, uri, data, mimetype, dateTaken,
                            title, orientation, size);
                }
            }
        } catch (Exception e) {
            // Any failure while reading the row is only printed and the method returns null; the
            // finally block still closes the cursor on every path, including the returns above.
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

    public boolean removeImage(IImage image) {
        // The provider delete comes first, and the Uri leaves the local list only if at least one
        // row was deleted. The cache is cleared because removal shifts every later index down by
        // one, so cached items would otherwise sit at the wrong positions.
        if (contentResolver.delete(image.fullSizeImageUri(), null, null) > 0) {
            uriList.remove(image.fullSizeImageUri());
            imageCache.clear();
            return true;
        }
        return false;
    }

    public boolean removeImageAt(int i) {
        // getImageAt may return null, which removeImage does not guard against, so it is not
        // passed on.
        IImage image = getImageAt(i);
        if (image == null) {
            return false;
        }
        return removeImage(image);
    }

    public int getImageIndex(IImage image) {
        // Gives -1 when the item's Uri is not in the list.
        return uriList.indexOf(image.fullSizeImageUri());
    }

    /**
     * No-op: each lookup opens and closes its own cursor, so nothing is held between calls.
     */
    public void close() {
    }

    public void openCursor() {
    }

    public void closeCursor() {
    }

    public void setLimit(boolean firstRun) {
    }
}
