/*
 * Shows a grid of photo thumbnails followed, when room is left, by an "add" tile, and reports taps
 * to listeners. Callers pass paths, file records or community image items to updateImg or one of
 * the updateList overloads. Each input becomes an AutoFixedItem, marked local or remote, and the
 * new list replaces mItems, which ThumbAdapter reads. The adapter recycles ThumbItemView cells and
 * loads each thumbnail either from a local path or through the image loader. The view tag holds
 * the item's filename; it decides whether a recycled cell keeps its old image and is what the
 * delete callback receives.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.community.CommunityFixedThumbView;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses set mItemWidth, mItemHeight, mResourceAdd and mMaxPhotoCount, and override
 * isSupportDel to turn on per-thumbnail delete buttons.
 */
public class AutoFixedThumbBaseView extends GridView {
    /**
     * Item types double as adapter view types, so they must stay 0 and 1 to match
     * getViewTypeCount's 2.
     */
    protected static final int TYPE_ADD = 1;
    protected static final int TYPE_SRC = 0;
    protected ThumbAdapter mAdapter;
    protected Context mContext;
    protected OnThumbDelListener mDelListener;
    protected OnThumbClickListener mListener;
    protected List<BaseItem> mItems;
    protected int mScreenWidth;
    protected int mItemWidth;
    protected int mItemHeight;
    /**
     * With the default of 0, an "add" tile appears only when no thumbnail item could be built.
     */
    protected int mMaxPhotoCount = 0;
    /**
     * Drawable resource shown in the "add" tile; bind uses it directly, so it must be set before
     * the first update.
     */
    protected int mResourceAdd;

    public AutoFixedThumbBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the grid take as much height as it needs so every row is shown
        int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setDrawingCacheEnabled(false);
        // Taps are routed by item type: the "add" tile calls onAdd and a thumbnail calls
        // onThumbClick with its grid position, which counts only thumbnails because the "add" tile
        // is always last.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null == mAdapter || position < 0 || position >= mAdapter.getCount()) {
                    return;
                }
                BaseItem baseItem = (BaseItem) mAdapter.getItem(position);
                if (baseItem == null) {
                    return;
                }
                if (baseItem.itemType == TYPE_ADD) {
                    if (mListener != null) {
                        mListener.onAdd();
                    }
                } else if (baseItem.itemType == TYPE_SRC) {
                    if (mListener != null) {
                        mListener.onThumbClick(position);
                    }
                }
            }
        });
    }

    /**
     * Same as updateImg; the whole list is rebuilt on each call.
     */
    public void setItems(List<CommunityFixedThumbView.CommunityImgItem> items) {
        updateImg(items);
    }

    public void setMaxPhotoCount(int count) {
        this.mMaxPhotoCount = count;
    }

    /**
     * Strings that name an existing file on disk become local items; any other string is matched
     * against mediaFileList to find its remote data.
     */
    protected void updateList(List<String> files, List<FileItem> mediaFileList) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                String file = files.get(i);
                AutoFixedItem item;
                if (isExistingLocalFile(file)) {
                    item = new AutoFixedItem(TYPE_SRC);
                    item.islocal = true;
                    item.filename = file;
                } else {
                    // May return an item with no filename or URL when nothing in mediaFileList
                    // matches, and it still takes a grid cell.
                    item = findItemInFiles(file, mediaFileList);
                }
                if (item != null) {
                    items.add(item);
                }
            }
            // Compares the number of inputs, not the number of items kept, with the limit; for
            // example, max 9 and 3 paths give 3 thumbnails plus one "add" tile, 4 cells.
            if (files.size() < mMaxPhotoCount) {
                items.add(new AutoFixedItem(TYPE_ADD));
            }
        }
        // Null or empty input, or input where nothing could be built, still leaves one "add" tile
        // so the user can start adding.
        if (items.isEmpty()) {
            items.add(new AutoFixedItem(TYPE_ADD));
        }
        mItems = items;
        // The adapter reads mItems live, so after the first call only a change notification is
        // needed to redraw.
        if (mAdapter == null) {
            mAdapter = new ThumbAdapter();
            this.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each string is parsed by makeAutoFixedItem as remote file data, falling back to a local
     * path; empty strings are dropped.
     */
    protected void updateList(List<String> files) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                String file = files.get(i);
                AutoFixedItem item = makeAutoFixedItem(file);
                if (item != null) {
                    items.add(item);
                }
            }
            if (files.size() < mMaxPhotoCount) {
                items.add(new AutoFixedItem(TYPE_ADD));
            }
        }
        if (items.isEmpty()) {
            items.add(new AutoFixedItem(TYPE_ADD));
        }
        mItems = items;
        if (mAdapter == null) {
            mAdapter = new ThumbAdapter();
            this.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private boolean isExistingLocalFile(String file) {
        if (!TextUtils.isEmpty(file)) {
            File f = new File(file);
            if (f.exists()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Local files are decoded at the cell size.
     */
    private void loadLocalImage(String file, ImageView thumb) {
        BTImageLoader.loadImage(getContext(), file, file, 2, mItemWidth, mItemHeight, thumb);
    }

    /**
     * Items without a URL are left unloaded, so the cell keeps whatever bind set.
     */
    private void loadItemImage(AutoFixedItem item, ImageView thumb) {
        if (item == null) {
            return;
        }
        String url = item.url;

        if (!TextUtils.isEmpty(url)) {
            String existFile = item.existFile;
            if (!TextUtils.isEmpty(existFile)) {
                File file = new File(existFile);
                if (file.exists()) {
                    // A cached larger copy that exists and decodes is used, and fileSize is passed
                    // as both requested dimensions.
                    if (BTBitmapUtils.isValidImage(existFile)) {
                        BTImageLoader.loadImage(getContext(), url, existFile, item.filename,
                                1, item.fileSize, item.fileSize, thumb);
                        return;
                    }
                }
                // Otherwise the image is requested from the URL at the cell size, whether the
                // cached copy is missing, invalid or was never given.
                BTImageLoader.loadImage(getContext(), url, item.filename, 1,
                        mItemWidth, mItemHeight, thumb);
            } else {
                BTImageLoader.loadImage(getContext(), url, item.filename, 1,
                        mItemWidth, mItemHeight, thumb);
            }
        }
    }

    public void setListener(OnThumbClickListener listener) {
        this.mListener = listener;
    }

    public void setOnThumbDelListener(OnThumbDelListener listener) {
        this.mDelListener = listener;
    }

    /**
     * Clears only the click listener; the delete listener stays set.
     */
    public void unInit() {
        mListener = null;
    }

    private void loadThumb(AutoFixedItem item, ImageView thumb) {
        if (item == null) {
            return;
        }
        if (item.islocal) {
            loadLocalImage(item.filename, thumb);
        } else {
            loadItemImage(item, thumb);
        }
    }

    /**
     * Scans mediaFileList for the first entry whose filename equals file and copies its URL data
     * into a new remote item.
     */
    private AutoFixedItem findItemInFiles(String file, List<FileItem> mediaFileList) {
        if (TextUtils.isEmpty(file)) {
            return null;
        }
        AutoFixedItem outItem = new AutoFixedItem(TYPE_SRC);
        if (mediaFileList != null) {
            for (int i = 0; i < mediaFileList.size(); i++) {
                FileItem item = mediaFileList.get(i);
                if (item == null) {
                    continue;
                }

                String filename = null;

                // Builds the entry's file data from its JSON the first time and stores it on the
                // FileItem, so the caller's list is changed and later lookups reuse it.
                if (item.fileData == null) {
                    if (item.local) {
                        item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                    } else {
                        item.fileData = FileDataUtils.createFileData(item.gsonData);
                    }
                }

                if (item.fileData == null) {
                    continue;
                }

                String url = null;
                String existFile = null;
                long fid = 0;
                int fileSize = 0;
                // Local entries are compared by their existing file path; remote entries by the
                // filename returned with the fit-in URL.
                if (item.local) {
                    if (item.fileData instanceof LocalFileData) {
                        LocalFileData lfd = (LocalFileData) item.fileData;
                        filename = lfd.getExistFilePath();
                    }
                } else {
                    if (item.fileData instanceof FileData) {
                        FileData fd = (FileData) item.fileData;
                        fid = fd.getFid() == null ? 0 : fd.getFid();

                        String imageUrls[] = ImageUrlUtil.getFitinImageUrl(fd, mItemWidth,
                                mItemHeight, true);
                        if (imageUrls != null) {
                            url = imageUrls[0];
                            filename = imageUrls[1];

                            // From the URL array, index 0 is the URL and index 1 the filename;
                            // only when index 2 is "larger" are index 4, the cached path, and
                            // index 5, the size, read, and a non-numeric size throws
                            // NumberFormatException.
                            if ("larger".equals(imageUrls[2])) {
                                existFile = imageUrls[4];
                                fileSize = Integer.valueOf(imageUrls[5]);
                            }
                        }
                    }
                }
                // Entries whose data is not of the expected class leave filename null and are
                // skipped.
                if (filename == null || !filename.equals(file)) {
                    continue;
                }
                outItem.filename = file;
                outItem.islocal = false;
                outItem.url = url;
                outItem.existFile = existFile;
                outItem.fid = fid;
                outItem.fileSize = fileSize;
                return outItem;
            }
        }
        // Reached when no entry matches: the item is returned with only its type set.
        return outItem;
    }


    /**
     * Treats the string as serialized file data; if it parses, the item is remote with URL data
     * sized to the cell, else the string is kept as a local path.
     */
    protected AutoFixedItem makeAutoFixedItem(String file) {
        if (TextUtils.isEmpty(file)) {
            return null;
        }
        AutoFixedItem outItem = new AutoFixedItem(TYPE_SRC);
        FileData fd = FileDataUtils.createFileData(file);
        // No existence check here, so a local path that is gone still yields a thumbnail item.
        if (fd == null) {
            outItem.islocal = true;
            outItem.filename = file;
            return outItem;
        }
        long fid = fd.getFid() == null ? 0 : fd.getFid();
        String imageUrls[] = ImageUrlUtil.getFitinImageUrl(fd, mItemWidth, mItemHeight, true);
        String realFile = null;
        String url = null;
        String existFile = null;
        int fileSize = 0;
        if (imageUrls != null) {
            url = imageUrls[0];
            realFile = imageUrls[1];

            if ("larger".equals(imageUrls[2])) {
                existFile = imageUrls[4];
                fileSize = Integer.valueOf(imageUrls[5]);
            }
        }

        outItem.filename = realFile;
        outItem.islocal = false;
        outItem.url = url;
        outItem.existFile = existFile;
        outItem.fid = fid;
        outItem.fileSize = fileSize;
        return outItem;
    }

    /**
     * Builds a remote item from already parsed file data; the URL array is read the same way as in
     * makeAutoFixedItem.
     */
    private AutoFixedItem makeItemFromData(FileData fd) {
        if (fd == null) {
            return null;
        }
        AutoFixedItem outItem = new AutoFixedItem(TYPE_SRC);
        String url = null;
        String existFile = null;
        long fid = 0;
        int fileSize = 0;
        fid = fd.getFid() == null ? 0 : fd.getFid();
        String imageUrls[] = ImageUrlUtil.getFitinImageUrl(fd, mItemWidth, mItemHeight, true);
        String realFile = null;
        if (imageUrls != null) {
            url = imageUrls[0];
            realFile = imageUrls[1];
            if ("larger".equals(imageUrls[2])) {
                existFile = imageUrls[4];
                fileSize = Integer.valueOf(imageUrls[5]);
            }
        }

        outItem.filename = realFile;
        outItem.islocal = false;
        outItem.url = url;
        outItem.existFile = existFile;
        outItem.fid = fid;
        outItem.fileSize = fileSize;
        return outItem;
    }

    /**
     * Cloud items that have a URL but no parsed data are rebuilt from their path; other cloud
     * items use their fileData, and a null fileData drops the item. Non-cloud items always go
     * through makeAutoFixedItem.
     */
    protected void updateImg(List<CommunityFixedThumbView.CommunityImgItem> files) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                CommunityFixedThumbView.CommunityImgItem file = files.get(i);
                if (null == file) {
                    continue;
                }
                AutoFixedItem item;
                if (file.isCloud) {
                    if (!TextUtils.isEmpty(file.url) && null == file.fileData) {
                        item = makeAutoFixedItem(file.path);
                    } else {
                        item = makeItemFromData(file.fileData);
                    }
                } else {
                    item = makeAutoFixedItem(file.path);
                }
                if (item != null) {
                    items.add(item);
                }
            }
            if (files.size() < mMaxPhotoCount) {
                items.add(new AutoFixedItem(TYPE_ADD));
            }
        }
        if (items.isEmpty()) {
            items.add(new AutoFixedItem(TYPE_ADD));
        }
        mItems = items;
        if (mAdapter == null) {
            mAdapter = new ThumbAdapter();
            this.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Serves mItems to the grid; getItemId is always 0, so positions, not ids, identify items.
     */
    class ThumbAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            ThumbItemView view = null;
            // Both types build the same cell class; the grid recycles views only within a view
            // type, so a reused "add" cell is never given to a thumbnail.
            if (convertView == null) {

                if (item.itemType == TYPE_SRC) {
                    view = new ThumbItemView(mContext, mItemWidth, mItemHeight);
                } else if (item.itemType == TYPE_ADD) {
                    view = new ThumbItemView(mContext, mItemWidth, mItemHeight);
                }
            } else {
                view = (ThumbItemView) convertView;
            }
            // bind runs before setTag, so it compares the new filename with the recycled cell's
            // previous tag: the same file keeps its current image, a different one is cleared to a
            // grey placeholder before loading.
            if (item.itemType == TYPE_ADD) {
                view.bind(null, true);
            } else if (item.itemType == TYPE_SRC) {
                AutoFixedItem af = (AutoFixedItem) item;
                view.bind(af, false);
                if (af != null) {
                    // The tag carries the filename that bind and the delete button read later.
                    view.setTag(af.filename);
                }
                loadThumb(af, view.thumbView);
                // The "add" branch leaves the close button to bind, which hides it.
                view.setCloseVisible(isSupportDel());
            }
            return view;
        }
    }

    /**
     * Grid cell built from an inflated layout with a thumbnail image and a close button.
     */
    class ThumbItemView extends RelativeLayout {
        private ImageView thumbView;
        private ImageView closeView;

        public ThumbItemView(Context context, int width, int height) {
            super(context);
            View v = LayoutInflater.from(context).inflate(R.layout.mall_good_comment_image_list_item, this, true);
            thumbView = (ImageView) v.findViewById(R.id.iv_content);

            // Fixes the thumbnail to the requested cell size, aligned to the bottom of the cell.
            RelativeLayout.LayoutParams params = new LayoutParams(width, height);
            params.addRule(ALIGN_PARENT_BOTTOM);
            thumbView.setLayoutParams(params);
            closeView = (ImageView) v.findViewById(R.id.iv_close);
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDelListener != null) {
                        // The tag set by getView is the item's filename, and that is what onDel
                        // receives, despite the parameter name.
                        String url = (String) ThumbItemView.this.getTag();
                        mDelListener.onDel(url);
                    }
                }
            });

            // When deletion is supported the whole cell takes its size from dimension resources,
            // giving room for the close button beside the thumbnail.
            if (isSupportDel()) {
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) v.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new AbsListView.LayoutParams(getResources().getDimensionPixelSize(R.dimen.mall_comment_thumb_view_width), getResources().getDimensionPixelSize(R.dimen.mall_comment_thumb_view_height));
                } else {
                    layoutParams.width = getResources().getDimensionPixelSize(R.dimen.mall_comment_thumb_view_width);
                    layoutParams.height = getResources().getDimensionPixelSize(R.dimen.mall_comment_thumb_view_height);
                }
                v.setLayoutParams(layoutParams);
            }
        }

        /**
         * For the "add" tile, the style depends on isSupportDel: with deletion the close button
         * stays INVISIBLE so it keeps its space; without deletion it is GONE.
         */
        public void bind(AutoFixedItem item, boolean isAdd) {
            if (isAdd) {
                if (isSupportDel()) {
                    thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
                    thumbView.setBackgroundColor(Color.parseColor("#00ffffff"));
                    closeView.setVisibility(View.INVISIBLE);
                } else {
                    thumbView.setScaleType(ImageView.ScaleType.CENTER);
                    thumbView.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    closeView.setVisibility(View.GONE);
                }
                thumbView.setImageResource(mResourceAdd);
            } else {
                thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String tag = (String) getTag();
                // Clears stale images only when the filename changed or is missing, so rebinding
                // the same file does not flash the placeholder.
                if (item == null || TextUtils.isEmpty(item.filename) || !item.filename.equals(tag)) {
                    thumbView.setImageDrawable(new ColorDrawable(0xFFf0f0f0));
                }
            }
        }

        public void setCloseVisible(boolean visible) {
            if (closeView != null) {
                closeView.setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Read each time a cell is built or bound, so an override should return a fixed value.
     */
    protected boolean isSupportDel() {
        return false;
    }

    public interface OnThumbDelListener {
        void onDel(String url);
    }

    public interface OnThumbClickListener {
        void onAdd();

        boolean onAddTouch();

        void onThumbClick(int index);
    }

    /**
     * A thumbnail entry: islocal selects loading from filename on disk or from url, with existFile
     * and fileSize describing an optional larger cached copy.
     */
    public static class AutoFixedItem extends BaseItem {
        public String filename;
        public boolean islocal;
        public int loadState;
        public Object loadTag;
        public String url;
        public int requestTag;
        public long fid;
        public String existFile;
        public int fileSize;

        AutoFixedItem(int type) {
            super(type);
        }

    }

}
