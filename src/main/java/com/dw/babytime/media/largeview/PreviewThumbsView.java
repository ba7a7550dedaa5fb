/*
 * Shows a horizontal strip of media thumbnails next to a large preview. init builds a RecyclerView
 * with a horizontal LinearLayoutManager and queues a LoadTask on BTExecutorService. The task turns
 * either a URL list (mode 1) or a selected-media list into FileItems, then posts back to the main
 * handler to attach or refresh the adapter and scroll to the current entry. In mode 1 the strip
 * holds every URL, highlights currentIndex and masks entries the listener does not report as
 * selected. Otherwise it holds only selected items, in descending dateToken order, and
 * toggleSelect adds or removes them as the selection changes.
 */
package com.dw.babytime.media.largeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dw.babytime.MyApplication;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.mediapicker.SelectedItem;
import com.dw.babytime.upload.BlockFileUploadBaseRunnable;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.views.recyclerview.RecyclerListView;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.imageloader.VideoSplitThumbnailRequest;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.image.BitmapRequest;
import com.dw.core.imageloader.request.video.VideoThumbnailRequest;
import com.dw.core.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PreviewThumbsView extends FrameLayout {
    /**
     * Thumbnail edge in dp; init converts it to pixels in thumbSize, and loadThumb uses the raw
     * number only if thumbSize is still 0.
     */
    public static final int MINI_THUMB_TARGET_SIZE = 52;

    /**
     * Set only by init; the loaders, selectItem and toggleSelect do nothing until it is true.
     */
    private boolean initialized;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ThumbAdapter adapter;
    /**
     * Filled on the executor thread by LoadTask, then read and changed on the main thread by the
     * adapter, selectItem and toggleSelect.
     */
    private List<FileItem> items;
    private ColorDrawable placeholder;
    private OnPreviewListener listener;
    /**
     * In mode 1 an adapter position; in other modes an index handed to listener.getUrlByIndex,
     * whose URL is then matched against items to find the position.
     */
    private int currentIndex;
    /**
     * 1 means the strip mirrors the full URL list; any other value means it shows only selected
     * items.
     */
    private int previewMode;
    private int thumbSize;

    public PreviewThumbsView(@NonNull Context context) {
        this(context, null);
    }

    public PreviewThumbsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewThumbsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called before the view is used, because it creates recyclerView and layoutManager
     * and sets initialized. urlList is read only when mode is 1 and selectedList only otherwise;
     * an empty or null list queues no task, so no adapter exists until toggleSelect adds an item.
     */
    public void init(List<String> urlList, ArrayList<SelectedItem> selectedList, int index, OnPreviewListener onPreviewListener, int mode) {
        // Set before the LoadTask is queued, since addUrls and addSelectedItems return early while
        // it is false.
        initialized = true;
        listener = onPreviewListener;
        previewMode = mode;
        thumbSize = ScreenUtils.dp2px(getContext(), MINI_THUMB_TARGET_SIZE);

        recyclerView = new RecyclerListView(getContext());
        recyclerView.setItemAnimator(null);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);

        currentIndex = index;
        if (previewMode == 1) {
            if (urlList != null && !urlList.isEmpty()) {
                BTExecutorService.execute(new LoadTask(urlList));
            }
        } else {
            if (selectedList != null && !selectedList.isEmpty()) {
                BTExecutorService.execute(new LoadTask(selectedList));
            }
        }
        // bindItem reads this only after refreshAdapter, which the LoadTask posts to the main
        // handler rather than calling directly.
        placeholder = new ColorDrawable(Color.TRANSPARENT);
    }

    /**
     * Only one of the two fields is set, depending on the constructor used; run builds items off
     * the UI thread and then hands the adapter work to the main thread.
     */
    class LoadTask implements Runnable {
        private List<String> urls;
        ArrayList<SelectedItem> selectedItems;

        public LoadTask(List<String> list) {
            urls = list;
        }

        public LoadTask(ArrayList<SelectedItem> sList) {
            selectedItems = sList;
        }

        @Override
        public void run() {
            if (urls != null) {
                addUrls(urls);
            }
            if (selectedItems != null) {
                addSelectedItems(selectedItems);
            }
            // The adapter and RecyclerView are touched only from this posted runnable, keeping
            // view updates on the handler's thread.
            MyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshAdapter();
                }
            });
        }
    }

    /**
     * Reuses the list, clearing it, and skips null entries or ones with an empty dataPath. Each
     * FileItem's position is the index in the source list, so skipped entries leave gaps. Example:
     * dateTokens 5, 9, 7 end up ordered 9, 7, 5.
     */
    private void addSelectedItems(ArrayList<SelectedItem> list) {
        if (!initialized) {
            return;
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        for (int i = 0; i < list.size(); i++) {
            SelectedItem selectedItem = list.get(i);
            if (selectedItem == null || TextUtils.isEmpty(selectedItem.dataPath)) {
                continue;
            }
            FileItem item = createFileItem(selectedItem.dataPath, i);
            if (item != null) {
                item.dateToken = selectedItem.dateToken;
                items.add(item);
            }
        }
        sortItems();
    }

    /**
     * Keeps the list order without sorting, so in mode 1 adapter positions equal URL indexes only
     * when no URL is empty and skipped.
     */
    private void addUrls(List<String> list) {
        if (!initialized) {
            return;
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        if (items != null) {
            items.clear();
        }
        for (int i = 0; i < list.size(); i++) {
            String url = list.get(i);
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            FileItem item = createFileItem(url, i);
            if (items == null) {
                items = new ArrayList<>();
            }
            if (item != null) {
                items.add(item);
            }
        }
    }

    /**
     * A path that is not an existing file, contains "http" and lacks "cloudUrl" gets only url. Any
     * other path is checked by BTFileUtils.getMediaType: videos get isVideo, fitType 3 and url,
     * while other media get the path in both gsonData and url.
     */
    private FileItem createFileItem(String path, int position) {
        FileItem item = new FileItem(0, position, BaseItem.createKey(position));
        boolean isExists = false;
        // File.exists can throw, for example a SecurityException; the error is printed and the
        // path is treated as not existing.
        try {
            isExists = new File(path).exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isExists && path.contains("http") && !path.contains("cloudUrl")) {
            item.url = path;
        } else {
            int mediaType = BTFileUtils.getMediaType(path);
            if (mediaType == BTFileUtils.MediaType.VIDEO) {
                item.isVideo = true;
                item.fitType = 3;
                item.url = path;
            } else {
                item.gsonData = path;
                item.url = path;
            }
        }
        return item;
    }

    /**
     * Sorts by dateToken, highest first. Collections.sort is stable, so items with equal tokens
     * keep their insertion order. Lists of zero or one item are left alone.
     */
    private void sortItems() {
        if (items != null && items.size() > 1) {
            Collections.sort(items, new Comparator<FileItem>() {
                @Override
                public int compare(FileItem o1, FileItem o2) {
                    return compareByDateToken(o1, o2);
                }

                public int compareByDateToken(FileItem a, FileItem b) {
                    if (a.dateToken > b.dateToken) {
                        return -1;
                    } else if (a.dateToken == b.dateToken) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    /**
     * The first call creates and attaches the adapter, and later calls only notify it. Mode 1
     * scrolls straight to currentIndex; other modes resolve the position by URL.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new ThumbAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (previewMode == 1) {
            if (layoutManager != null) {
                layoutManager.scrollToPosition(currentIndex);
            }
        } else {
            scrollToCurrent();
        }
    }

    /**
     * Without a listener there is no way to map currentIndex to a URL, so no scroll happens.
     */
    private void scrollToCurrent() {
        if (listener != null) {
            scrollToUrl(listener.getUrlByIndex(currentIndex));
        }
    }

    /**
     * Scrolls to the first item whose url matches. An empty URL or no match leaves the scroll
     * position unchanged.
     */
    private void scrollToUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            FileItem item = items.get(i);
            if (item == null) continue;
            if (TextUtils.equals(url, item.url)) {
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(i);
                }
                return;
            }
        }
    }

    class ThumbAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ThumbHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createThumbHolder(parent, viewType);
        }

        /**
         * Out-of-range positions yield null, and bindItem then leaves the view untouched.
         */
        private FileItem getItem(int position) {
            if (items != null && position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        public ThumbHolder createThumbHolder(ViewGroup parent, int viewType) {
            PreviewThumbsItemView view = new PreviewThumbsItemView(getContext());
            return new ThumbHolder(view);
        }

        /**
         * Edge padding depends on the position. With 3 items, position 0 gets the first flag, 2
         * gets the second and 1 gets neither; with a single item only the first branch applies.
         */
        public void bindItem(final ThumbHolder holder, final int position) {
            final PreviewThumbsItemView view = holder.getThumbView();
            final FileItem item = getItem(position);
            if (item == null) return;
            if (position == 0) {
                view.addPadding(true, false);
            } else if (position == getItemCount() - 1) {
                view.addPadding(false, true);
            } else {
                view.addPadding(false, false);
            }
            // The placeholder is set before the load so a recycled view does not show its previous
            // thumbnail while the new one loads.
            view.setImage(placeholder);
            loadThumb(item, view);
            // Mode 1 highlights only currentIndex and masks items the listener does not report as
            // selected. Other modes take the highlight from the listener and never mask.
            if (previewMode == 1) {
                view.select(currentIndex == position);
                if (listener != null && listener.onCheckSelected(item.url)) {
                    view.setMaskVisible(false);
                } else {
                    view.setMaskVisible(true);
                }
            } else {
                if (listener != null && listener.onCheckSelected(item.url)) {
                    view.select(true);
                } else {
                    view.select(false);
                }
                view.setMaskVisible(false);
            }
            view.setIsVideo(item.isVideo);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time, not captured at bind, because
                        // notifyItemRemoved shifts later items without rebinding them.
                        // RecyclerView returns NO_POSITION (-1) while the holder is being removed.
                        listener.onThumbClick(holder.getAdapterPosition(), item.url);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * thumbView stays null if the item view is not a PreviewThumbsItemView; createThumbHolder
         * always supplies one.
         */
        class ThumbHolder extends RecyclerView.ViewHolder {

            PreviewThumbsItemView thumbView;

            public ThumbHolder(View itemView) {
                super(itemView);
                if (itemView instanceof PreviewThumbsItemView) {
                    thumbView = (PreviewThumbsItemView) itemView;
                }
            }

            public PreviewThumbsItemView getThumbView() {
                return thumbView;
            }
        }
    }

    /**
     * Mode 1 rebinds only the old and new positions. Other modes rebind everything, since the
     * current item is found by URL, not by position. With no adapter yet, only currentIndex is
     * stored and refreshAdapter applies it later.
     */
    public void selectItem(int index) {
        if (!initialized) {
            return;
        }
        int lastIndex = currentIndex;
        currentIndex = index;
        if (adapter != null) {
            if (previewMode == 1) {
                adapter.notifyItemChanged(lastIndex);
                adapter.notifyItemChanged(currentIndex);
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(currentIndex);
                }
            } else {
                adapter.notifyDataSetChanged();
                scrollToCurrent();
            }
        }

    }

    /**
     * In mode 1 the item set never changes; only the toggled position is rebound so its mask
     * updates. Otherwise a selection inserts a new item and re-sorts, and a deselection removes
     * the first item with a matching URL.
     */
    public void toggleSelect(int position, String url, boolean selected, long dateToken) {
        if (!initialized) {
            return;
        }
        if (previewMode == 1) {
            if (adapter != null) {
                adapter.notifyItemChanged(position);
            }
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (selected) {
            if (items == null) {
                items = new ArrayList<>();
            }
            // The position argument only feeds the FileItem key; after sortItems the item may sit
            // elsewhere in the list.
            FileItem item = createFileItem(url, items.size());
            item.dateToken = dateToken;
            items.add(item);
            sortItems();
            if (adapter == null) {
                adapter = new ThumbAdapter();
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            scrollToUrl(url);
        } else {
            if (items != null) {
                int removedPosition = -1;
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    FileItem item = items.get(i);
                    if (item == null) continue;
                    if (TextUtils.equals(url, item.url)) {
                        items.remove(i);
                        removedPosition = i;
                        break;
                    }
                }
                // Neighbours are rebound so edge padding follows the new first and last items.
                // Example: with size 4, removing index 3 rebinds index 2, the new last, and
                // removing index 0 rebinds the new index 0.
                if (adapter != null && removedPosition >= 0) {
                    adapter.notifyItemRemoved(removedPosition);
                    if (removedPosition > 0) {
                        adapter.notifyItemChanged(removedPosition - 1);
                    }
                    if (removedPosition < size - 1) {
                        adapter.notifyItemChanged(removedPosition);
                    }
                }
            }
        }

    }

    /**
     * The target box is the view height, raised to at least thumbSize. Known dimensions scale the
     * longer side by the aspect ratio. Example: ratio 156 with a 400x200 image gives per 2.0, so
     * H=156 and W=312, while a 200x400 image gives W=156 and H=312. Missing dimensions give
     * 156x156.
     */
    private void loadThumb(FileItem item, final PreviewThumbsItemView view) {
        // Reset to -1 so the view keeps no tag from an earlier bind if this method returns before
        // a new request is made.
        view.setRequestTag(-1);
        int w = item.displayWidth;
        int h = item.displayHeight;
        int targetSizeW, targetSizeH;
        int ratio = getHeight();
        if (thumbSize == 0) {
            thumbSize = MINI_THUMB_TARGET_SIZE;
        }
        if (ratio <= thumbSize) {
            ratio = thumbSize;
        }
        if (w > 0 && h > 0) {
            float per = w * 1.0f / h;
            if (w > h) {
                targetSizeH = ratio;
                targetSizeW = (int) (ratio * per);
            } else {
                targetSizeW = ratio;
                targetSizeH = (int) (ratio / per);
            }
        } else {
            targetSizeW = targetSizeH = ratio;
        }
        // Falls back to gsonData when url is empty; if both are empty, no request is made and the
        // placeholder stays.
        if (TextUtils.isEmpty(item.url)) {
            if (TextUtils.isEmpty(item.gsonData)) {
                return;
            }
            item.url = item.gsonData;
        }
        RequestManager requestManager = SimpleImageLoader.with(this);
        if (item.isVideo) {
            // A null LocalFileData resets startPos to 0; otherwise startPos and endPos are
            // overwritten only when the file data reports a value.
            item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
            LocalFileData fileData = (LocalFileData) item.fileData;
            if (fileData == null) {
                item.startPos = 0;
            } else {
                if (fileData.getVideoStartPos() != null) {
                    item.startPos = fileData.getVideoStartPos();
                }
                if (fileData.getVideoEndPos() != null) {
                    item.endPos = fileData.getVideoEndPos();
                }
            }
            // Videos that need splitting take the frame at startPos; other videos use
            // VideoThumbnailRequest with first().
            if (BlockFileUploadBaseRunnable.needVideoSplitter(fileData)) {
                VideoSplitThumbnailRequest request = new VideoSplitThumbnailRequest(requestManager, item.url);
                request.getFrameAtTime(item.startPos);
                request.setIndependence(true);
                item.requestTag = Request.generateRequestTag();
                view.setRequestTag(item.requestTag);
                request.setRequestTag(item.requestTag);
                request.setWidth(targetSizeW);
                request.setHeight(targetSizeH);
                request.into(view);
            } else {
                VideoThumbnailRequest request;
                request = new VideoThumbnailRequest(requestManager);
                request.setIndependence(true);
                item.requestTag = Request.generateRequestTag();
                view.setRequestTag(item.requestTag);
                request.thumbnail(item.url);
                request.first();
                request.setRequestTag(item.requestTag);
                request.setWidth(targetSizeH);
                request.into(view);
            }
        } else {
            // Each request gets a fresh tag, stored on both the item and the view.
            BitmapRequest request = requestManager.load(item.url);
            item.requestTag = Request.generateRequestTag();
            view.setRequestTag(item.requestTag);
            // Long images use fitOut and others fitIn, both against the same target box.
            if (FileDataUtils.isLongImage(item.url)) {
                request.fitOut(targetSizeW, targetSizeH);
            } else {
                request.fitIn(targetSizeW, targetSizeH);
            }
            request.setRequestTag(item.requestTag);
            request.setIndependence(true).into(view);
        }

    }


    /**
     * onCheckSelected reports whether a URL is selected, onThumbClick receives the clicked adapter
     * position and URL, and getUrlByIndex maps currentIndex to a URL in modes other than 1.
     */
    public interface OnPreviewListener {
        boolean onCheckSelected(String url);

        void onThumbClick(int position, String url);

        String getUrlByIndex(int index);
    }
}
