/*
 * An item list over a media store query. The cursor is opened lazily, and every cursor read
 * happens under the lock on this, because the cursor's position is shared. A list position becomes
 * a cursor row by taking off the camera placeholder's slot, and the items built at each row are
 * kept in an LRU cache of 512 keyed by row. Deleting an item closes the cursor and empties the
 * cache, so the next access queries again. Subclasses supply the cursor, the item built from a
 * row, the id read from a row and the bucket ids.
 */
package com.dw.babytime.mediapicker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;

/**
 * An IImageList over a media store query: the cursor is opened on first use (or openCursor) and
 * the items at its rows are built by the subclass and kept in a small cache. A list made with the
 * camera tile starts with a placeholder item (id -1000) ahead of the rows.
 */
public abstract class BaseImageList implements IImageList {
    public static final int CAMERA_ITEM_ID = -1000;
    private static final int CACHE_CAPACITY = 512;
    /**
     * Keys are cursor rows, not list positions, so the camera slot is not counted.
     */
    private final LruCache<Integer, BaseImage> mCache = new LruCache<Integer, BaseImage>(CACHE_CAPACITY);

    protected ContentResolver mContentResolver;
    protected int mSort;
    protected Uri mBaseUri;
    protected Cursor mCursor;
    protected String mBucketId;
    protected List<MediaDateItem> mTimes;
    protected int mTimeIndex;
    protected boolean mLimit;
    protected boolean mIsAsc;
    private boolean mCameraItem;

    public BaseImageList(ContentResolver resolver, Uri uri, int sort, String bucketId,
                         List<MediaDateItem> times, int timeIndex, boolean limit) {
        this(resolver, uri, sort, bucketId, times, timeIndex, limit, false);
    }

    public BaseImageList(ContentResolver resolver, Uri uri, int sort, String bucketId,
                         List<MediaDateItem> times, int timeIndex, boolean limit, boolean isAsc) {
        mContentResolver = resolver;
        mBaseUri = uri;
        mSort = sort;
        mBucketId = bucketId;
        mTimes = times;
        mTimeIndex = timeIndex;
        mLimit = limit;
        mIsAsc = isAsc;
    }

    void setCameraItem(boolean cameraItem) {
        mCameraItem = cameraItem;
    }

    protected abstract Cursor createCursor(boolean bMainThread);

    protected abstract BaseImage loadImageFromCursor(Cursor cursor);

    protected abstract long getImageId(Cursor cursor);

    @Override
    public abstract HashMap<String, String> getBucketIds();

    protected Uri contentUri(long id) {
        return ContentUris.withAppendedId(mBaseUri, id);
    }

    protected String sortOrder() {
        // Example: descending gives "datetaken DESC, _id DESC"; _id orders items that share a
        // date.
        String ascending = (mIsAsc || mSort == ImageManager.SORT_ASCENDING) ? " ASC" : " DESC";
        return "datetaken" + ascending + ", _id" + ascending;
    }

    /** "(datetaken >= ? AND datetaken < ?)" once per date range, joined with OR */
    protected String getWhereClauseString(int count) {
        // Example: count 2 gives two groups joined by " OR ", which needs 4 arguments; count 0
        // gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(" OR ");
            }
            sb.append("(datetaken >= ? AND datetaken < ?)");
        }
        return sb.toString();
    }

    /** end of the date range that starts at startTime; a day when the range has no end */
    protected long getEndTime(long startTime) {
        if (mTimes != null) {
            for (MediaDateItem item : mTimes) {
                // Only a range with an end after its start is used; otherwise one day is added.
                if (item != null && item.mStartTime == startTime && item.mEndTime > startTime) {
                    return item.mEndTime;
                }
            }
        }
        // 86,400,000 ms.
        return startTime + 24L * 60 * 60 * 1000;
    }

    @Override
    public void setLimit(boolean limit) {
        mLimit = limit;
    }

    @Override
    public void openCursor() {
        if (mCursor == null) {
            mCursor = createCursor(false);
            // The cache is emptied because the rows of a new cursor may differ.
            mCache.clear();
        }
    }

    @Override
    public void closeCursor() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    private Cursor getCursor() {
        // Locked so two threads cannot both open a cursor.
        synchronized (this) {
            openCursor();
            return mCursor;
        }
    }

    private int offset() {
        return mCameraItem ? 1 : 0;
    }

    @Override
    public int getCount() {
        Cursor cursor = getCursor();
        int count = offset();
        if (cursor != null) {
            synchronized (this) {
                // Example: 10 rows plus the camera item give 11; with a null cursor only the
                // camera slot is counted.
                count += cursor.getCount();
            }
        }
        return count;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public IImage getImageAt(int i) {
        if (mCameraItem && i == 0) {
            // A new placeholder is built on each call and never cached.
            return new Image(this, mContentResolver, CAMERA_ITEM_ID, -1, Uri.EMPTY, null, null, 0, null, 0, 0);
        }
        // Example: with the camera item, position 5 is row 4.
        int row = i - offset();
        BaseImage result = mCache.get(row);
        if (result == null) {
            Cursor cursor = getCursor();
            if (cursor == null) return null;
            synchronized (this) {
                // A row out of range gives null, which is not cached.
                result = cursor.moveToPosition(row) ? loadImageFromCursor(cursor) : null;
                if (result != null) {
                    mCache.put(row, result);
                }
            }
        }
        return result;
    }

    @Override
    public IImage getImageForUri(Uri uri) {
        long matchId;
        try {
            matchId = ContentUris.parseId(uri);
        } catch (NumberFormatException ex) {
            // A URI whose last segment is not a number has no item.
            return null;
        }
        Cursor cursor = getCursor();
        if (cursor == null) return null;
        synchronized (this) {
            // Scans from before the first row; i counts rows, so the cache key matches the one
            // getImageAt uses.
            cursor.moveToPosition(-1);
            int i = 0;
            while (cursor.moveToNext()) {
                if (getImageId(cursor) == matchId) {
                    BaseImage image = mCache.get(i);
                    if (image == null) {
                        image = loadImageFromCursor(cursor);
                        if (image != null) mCache.put(i, image);
                    }
                    return image;
                }
                ++i;
            }
        }
        return null;
    }

    @Override
    public boolean removeImage(IImage image) {
        if (image == null || image.fullSizeImageUri() == null) return false;
        // Deleted with no selection; only when a row went is the cursor dropped.
        if (mContentResolver.delete(image.fullSizeImageUri(), null, null) > 0) {
            invalidateCursor();
            return true;
        }
        return false;
    }

    @Override
    public boolean removeImageAt(int i) {
        return removeImage(getImageAt(i));
    }

    private void invalidateCursor() {
        closeCursor();
        mCache.clear();
    }

    @Override
    public int getImageIndex(IImage image) {
        if (image == null) return -1;
        // The placeholder is found by its id, not by scanning.
        if (image.getId() == CAMERA_ITEM_ID) return mCameraItem ? 0 : -1;
        Cursor cursor = getCursor();
        if (cursor == null) return -1;
        synchronized (this) {
            cursor.moveToPosition(-1);
            int i = 0;
            while (cursor.moveToNext()) {
                if (getImageId(cursor) == image.getId()) {
                    // The offset turns the row back into a list position.
                    return i + offset();
                }
                ++i;
            }
        }
        return -1;
    }

    @Override
    public void close() {
        // Later calls open a new cursor through getCursor.
        invalidateCursor();
    }
}
