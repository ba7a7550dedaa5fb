/*
 * Presents a fixed, ordered set of picked image Uris as an IImageList, in the key order of the
 * LinkedHashMap given to the constructor. Each image is built on demand by querying the media
 * store for its Uri and is cached by position. The cursor, limit and bucket methods do nothing
 * because no cursor is held. Removing an image deletes it through the content provider and then
 * drops it from the list.
 */
package com.dw.babytime.mediapicker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SelectedImageList implements IImageList {
    protected ContentResolver mContentResolver;
    protected List<Uri> mImageUriList;
    /**
     * Keyed by list position, holding up to 512 entries; cleared whenever positions shift.
     */
    private final LruCache<Integer, IImage> imageCache
            = new LruCache<Integer, IImage>(512);

    public SelectedImageList(ContentResolver cr, LinkedHashMap<Uri, Util.PickerData> selectedImageList) {
        mContentResolver = cr;
        mImageUriList = new ArrayList<Uri>(selectedImageList.size());
        // Only the keys are kept; the PickerData values are not used here.
        for (Uri uri : selectedImageList.keySet()) {
            mImageUriList.add(uri);
        }
        imageCache.clear();
    }

    @Override
    public HashMap<String, String> getBucketIds() {
        return new HashMap<String, String>();
    }

    @Override
    public void setLimit(boolean limit) {
        // do nothing
    }

    @Override
    public void openCursor() {
        // do nothing
    }

    @Override
    public void closeCursor() {
        // do nothing
    }

    @Override
    public int getCount() {
        return mImageUriList.size();
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public IImage getImageAt(int i) {
        IImage ret = null;
        // On a cache miss the media store is queried, and the result is stored under position i.
        ret = imageCache.get(i);
        if (ret == null) {
            ret = getImageForUri(mImageUriList.get(i));
            imageCache.put(i, ret);
        }

        return ret;
    }

    /**
     * Column order matters: getImageForUri reads values by these indexes.
     */
    static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media._ID,                    // 0
            MediaStore.Images.Media.DATA,                   // 1
            MediaStore.Images.Media.DATE_TAKEN,             // 2
            MediaStore.Images.Media.MINI_THUMB_MAGIC,       // 3
            MediaStore.Images.Media.ORIENTATION,            // 4
            MediaStore.Images.Media.TITLE,                  // 5
            MediaStore.Images.Media.MIME_TYPE,              // 6
            MediaStore.Images.Media.DATE_MODIFIED,          // 7
            MediaStore.Images.Media.SIZE                    // 8
    };

    @Override
    public IImage getImageForUri(Uri uri) {
        long id;
        try {
            // The id is the Uri's last path segment; a non-numeric segment yields null.
            id = ContentUris.parseId(uri);
        } catch (NumberFormatException e) {
            Log.i("SelectedImageList", "fail to get id in: " + uri + ", " + e.toString());
            return null;
        }
        Cursor c = null;
        String authority = uri.getAuthority();
        String scheme = uri.getScheme();
        List<String> pathSegments = uri.getPathSegments();
        Uri.Builder b = new Uri.Builder();
        b.scheme(scheme);
        b.authority(authority);
        for (int i = 0; i < pathSegments.size() - 1; i++) {
            b.appendPath(pathSegments.get(i));
        }
        Uri productUri = b.build();
        String[] selectionArgs = new String[]{Long.toString(id)};
        try {
            c = MediaStore.Images.Media.query(mContentResolver, productUri, PROJECTION,
                    MediaStore.Images.Media._ID + " = ?", selectionArgs, null);

            if (c != null && c.moveToFirst()) {
                id = c.getLong(0);
                String path = c.getString(1);
                long datetaken = c.getLong(2);
                // DATE_MODIFIED is in seconds, so multiplying by 1000 gives milliseconds like
                // DATE_TAKEN.
                if (datetaken == 0) {
                    // If there's no timestamp, look up the file date
                    // Date modified is seconds since Jan 1, 1970
                    datetaken = c.getLong(7) * 1000L;
                }

                c.getLong(3);
                // Rotation is relative to the media.
                int orientation = c.getInt(4);

                String title = c.getString(5);
                String mimeType = c.getString(6);

                // An empty or null title falls back to the file path.
                if (title == null || title.length() == 0) {
                    title = path;
                }
                int size = c.getInt(8);

                // Keeps the caller's Uri rather than the collection Uri, so equality with other
                // images uses the original.
                return new SelectedImage(this, mContentResolver,
                        id,
                        uri,
                        path,
                        mimeType,
                        datetaken,
                        title,
                        orientation,
                        size
                );
            }
        } catch (Exception ex) {
            // Query errors are printed, and null is returned.
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        return null;
    }

    @Override
    public boolean removeImage(IImage image) {
        Uri u = image.fullSizeImageUri();
        // The list and cache change only if the provider reports at least one deleted row.
        int result = mContentResolver.delete(u, null, null);
        if (result > 0) {
            mImageUriList.remove(image.fullSizeImageUri());
            // Every later position shifts down by one, so the whole position cache is dropped.
            imageCache.clear();
            return true;
        }
        return false;
    }

    @Override
    public boolean removeImageAt(int i) {
        IImage image = getImageAt(i);
        return (image != null) && removeImage(image);
    }

    @Override
    public int getImageIndex(IImage image) {
        Uri uri = image.fullSizeImageUri();
        // -1 when the Uri is not in the list.
        int index = mImageUriList.indexOf(uri);
        return index;
    }

    @Override
    public void close() {
        // do nothing
    }
}
