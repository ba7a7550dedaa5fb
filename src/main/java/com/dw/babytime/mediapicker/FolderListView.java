/*
 * Shows the media picker's folder list. A worker thread queries the media store for the "all"
 * folder, an "all media" folder, the camera folder, the baby folder and one folder per remaining
 * bucket, chosen by selectMode. It posts each FolderEntry it finds to the handler, where addFolder
 * appends it to the shared folders list and refreshes FolderAdapter. The host calls setMediaPicker
 * before onStart. onStart clears the list and starts the worker, while stopLoading cancels and
 * joins the worker and closes every image list opened through makeFolderImageList. Thumbnails and
 * item counts are fetched lazily for visible rows, and their callbacks come back through the
 * handler and are matched to rows by index. When needCameraImage is set, each non-baby folder is
 * treated as having one extra leading entry, which is skipped for covers, paths and counts.
 */
package com.dw.babytime.mediapicker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.mediapicker.cache.ImageLoader2;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FolderListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Bucket id that loadBucketFolders skips, because loadCameraFolders already lists that bucket.
     */
    private static final String cameraBucketId = ImageManager.CAMERA_IMAGE_BUCKET_ID;//摄影照片文件夹ID
    /**
     * The loaders pick the photo, video or file array of each kind by selectMode, but size their
     * loop from the photo array's length, so the arrays of one kind must stay the same length. The
     * type values 1, 4 and 8 match those loadBucketFolders picks for photo, video and other modes.
     */
    private static final FolderSpec[] photoCameraSpecs = new FolderSpec[]{//摄影照片文件夹
            new FolderSpec(2, 1, ImageManager.CAMERA_IMAGE_BUCKET_ID, R.string.folder_camera),
    };

    private static final FolderSpec[] photoAllSpecs = new FolderSpec[]{//全部照片文件夹
            new FolderSpec(0, 1, null, R.string.folder_all_photo),
    };
    private static final FolderSpec[] photoBabySpecs = new FolderSpec[]{//宝宝照片文件夹
            new FolderSpec(0, 1, null, R.string.folder_baby),
    };
    private static final FolderSpec[] videoCameraSpecs = new FolderSpec[]{//摄影视频文件夹
            new FolderSpec(3, 4, ImageManager.CAMERA_IMAGE_BUCKET_ID, R.string.folder_camera),
    };
    private static final FolderSpec[] videoAllSpecs = new FolderSpec[]{//全部视频文件夹
            new FolderSpec(1, 4, null, R.string.folder_all_video),
    };
    private static final FolderSpec[] mediaAllSpecs = new FolderSpec[]{//全部媒体文件夹
            new FolderSpec(7, 16, null, R.string.folder_all_video_media),
    };
    private static final FolderSpec[] videoBabySpecs = new FolderSpec[]{//宝宝视频文件夹
            new FolderSpec(1, 4, null, R.string.folder_baby),
    };

    private static final FolderSpec[] fileCameraSpecs = new FolderSpec[]{//摄影文件夹
            new FolderSpec(4, 8, ImageManager.CAMERA_IMAGE_BUCKET_ID, R.string.folder_camera),
    };
    private static final FolderSpec[] fileAllSpecs = new FolderSpec[]{//全部文件文件夹
            new FolderSpec(6, 8, null, R.string.folder_all_file),
    };
    private static final FolderSpec[] fileBabySpecs = new FolderSpec[]{//宝宝文件文件夹
            new FolderSpec(6, 8, null, R.string.folder_baby),
    };

    /**
     * Bound to the looper of the thread that constructs the view. The worker sends every list
     * change and every UI update through it.
     */
    Handler handler = new Handler();
    FolderAdapter adapter;
    private OnListener listener = null;//回调实现

    private MediaPicker mediaPicker = null;
    private ImageLoader2 imageLoader;
    private FolderImageLoader folderImageLoader;

    /**
     * True while the list is flung or touch-scrolled. getView then asks only the memory cache for
     * thumbnails and skips count requests.
     */
    private boolean scrolling = false;
    private int thumbnailWidth;
    private int thumbnailHeight;

    private long babyId;
    private int selectMode = MediaPicker.SELECT_MODE.MODE_PHOTO;//选择模式：1 图片，2 视频，3 媒体，其他为文件
    /**
     * Row to scroll to once, after loading, when more than one folder exists. It defaults to 0.
     */
    private int lastSelection;//最后选择的文件夹
    /**
     * Makes the restore in updateEmptyState happen only once for the life of this view.
     */
    private boolean selectionRestored = false;

    private int folderPadding;
    private boolean needCameraImage;

    /**
     * The last media state applied by updateMediaState. onStart resets both flags to false.
     */
    boolean scanning;
    boolean mediaUnavailable;

    /**
     * The worker never touches this list directly. It hands entries over by posting addFolder to
     * the handler.
     */
    private ArrayList<FolderEntry> folders = new ArrayList<FolderEntry>();

    Thread worker;
    /**
     * Checked by the worker after each query step. It is volatile so that the write in stopLoading
     * is seen by the worker thread.
     */
    volatile boolean cancelled = false;
    private static final int UPDATE_THUMBNAIL = 0;
    /**
     * States of FolderEntry.thumbState. INACTIVE means not requested, WORKING means a request is
     * in flight, LOADED means a bitmap is held, and UNAVAILABLE means the loader returned no
     * bitmap.
     */
    private static final int INACTIVE = 0;
    private static final int WORKING = 1;
    private static final int LOADED = 2;
    private static final int UNAVAILABLE = 3;

    /**
     * Every list opened through makeFolderImageList. closeImageLists closes them all together when
     * loading stops.
     */
    ArrayList<IImageList> imageLists = new ArrayList<IImageList>();

    public interface OnListener {
        /**
         * 选中文件夹，打开文件夹内的图片
         *
         * @param type
         * @param bucketId
         * @param title
         * @param forward
         */
        public void onBrowserTo(int type, String bucketId, String parentPath, String title, long babyId, boolean forward);

        /**
         * 显示无图片提示语
         *
         * @param video
         */
        public void showNoImagesView(boolean video);

        /**
         * 隐藏无图片提示语
         */
        public void hideNoImagesView();

        /**
         * 当文件夹数目改变时，可以判断title的显示
         *
         * @param count
         */
        public void onFolderCountChanged(int count);
    }

    /**
     * Clicking an item opens its folder. The transparent selector hides the pressed highlight.
     */
    public FolderListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(Color.WHITE);

        setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openFolder(position);
            }
        });

        setOnScrollListener(this);

        // The transparent divider is folderPadding tall. Together with the same padding that
        // getView adds above the first row and below the last, this gives even spacing.
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        folderPadding = getResources().getDimensionPixelSize(R.dimen.picker_folder_padding);
        setDividerHeight(folderPadding);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * 当步入文件夹以及文件夹为空的提示状态
     *
     * @param listener
     */
    public void setListener(OnListener listener) {
        this.listener = listener;
    }

    public void setBid(long bid) {
        this.babyId = bid;
    }

    public void setMediaPicker(MediaPicker mediaPicker) {
        this.mediaPicker = mediaPicker;
        if (this.mediaPicker != null) {
            folderImageLoader = new FolderImageLoader(this.mediaPicker.getContentResolver());
        }
    }


    public void setImageLoader(ImageLoader2 loader) {
        this.imageLoader = loader;
    }

    public void setThumbnailSize(int width, int height) {
        this.thumbnailWidth = width;
        this.thumbnailHeight = height;
    }

    /**
     * The worker reads this when choosing specs and types, so it must be set before onStart.
     */
    public void setSelectMode(int mode) {
        this.selectMode = mode;
    }

    /**
     * 探索文件夹时，添加一个摄像头文件夹
     *
     * @param set 是否
     */
    public void setNeedCameraImage(boolean set) {
        // Passed into every image list query. It also raises the emptiness threshold and shifts
        // the cover, the path and the count for non-baby folders, so it must be set before loading
        // starts.
        this.needCameraImage = set;
    }


    private void showNoImages(boolean videos) {
        if (listener != null) {
            listener.showNoImagesView(videos);
        }
    }

    private void hideNoImages() {
        if (listener != null) {
            listener.hideNoImagesView();
        }
    }

    /**
     * 根据存储卡及媒体扫描状态重新装入文件夹
     *
     * @param unavailable 存储卡不可用
     * @param isScanning  正在扫描媒体
     */
    void updateMediaState(boolean unavailable, boolean isScanning) {
        // An unchanged state is a no-op, so repeated broadcasts do not restart loading.
        if (unavailable == mediaUnavailable && isScanning == scanning) {
            return;
        }

        // The running worker is stopped and the list cleared before the new state is recorded and
        // loading restarts.
        stopLoading();

        mediaUnavailable = unavailable;
        scanning = isScanning;

        // While storage is unavailable the list stays empty and the empty hint is shown. The video
        // variant of the hint is used only in MODE_VIDEO.
        if (mediaUnavailable) {
            showNoImages(selectMode == MediaPicker.SELECT_MODE.MODE_VIDEO);
        } else {
            hideNoImages();
            startLoading();
        }
    }

    void onMediaBroadcast(Intent intent) {
        String action = intent.getAction();
        // MEDIA_MOUNTED takes no action here. Unmount and eject both mark the media unavailable,
        // while scanner start and finish toggle scanning.
        if (!action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                updateMediaState(true, false);
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
                updateMediaState(false, true);
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                updateMediaState(false, false);
            } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                updateMediaState(true, false);
            }
        }
    }


    /**
     * Resolves the folder's directory from its first real image and passes it to onBrowserTo with
     * the folder's type, bucket id and name. The position indexes folders directly.
     */
    private void openFolder(int position) {
        if (listener == null) {
            return;
        }

        String parentPath = null;
        FolderEntry foldEntry = folders.get(position);
        if (foldEntry == null) {
            return;
        }

        IImageList images = foldEntry.images;
        // The cursor is opened only for this lookup and then closed. Any failure is printed and
        // leaves parentPath null, and the listener is still called.
        if (images != null) {
            try {
                images.openCursor();
                if (images.getCount() > 0) {
                    // With needCameraImage, non-baby folders skip their leading entry and read the
                    // path of index 1. The baby folder, matched by display name, always uses index
                    // 0.
                    if (!needCameraImage || getResources().getString(R.string.folder_baby).equals(foldEntry.name)) {
                        parentPath = BTFileUtils.getParentFilePath(images.getImageAt(0).getDataPath());
                    } else {
                        parentPath = BTFileUtils.getParentFilePath(images.getImageAt(1).getDataPath());
                    }
                }
                images.closeCursor();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only the baby folder passes babyId. Every other folder passes 0.
        if (getResources().getString(R.string.folder_baby).equals(foldEntry.name)) {
            listener.onBrowserTo(foldEntry.type, foldEntry.bucketId, parentPath, foldEntry.name, babyId, true);
        } else {
            listener.onBrowserTo(foldEntry.type, foldEntry.bucketId, parentPath, foldEntry.name, 0, true);
        }
    }


    public void setLastSelection(int position) {
        lastSelection = position;
    }

    /**
     * Estimates the scroll offset, assuming every row is as tall as the first visible one. For
     * example, first visible position 3, row height 200 and top -50 give 50 + 3 * 200 = 650. It
     * returns 0 when there are no children.
     */
    public int getListScrollY() {
        View v = getChildAt(0);
        if (v == null) return 0;
        int firstPos = getFirstVisiblePosition();
        return -v.getTop() + (firstPos * v.getHeight());
    }


    /**
     * Stops and joins the worker, then detaches the adapter. addFolder checks adapter, so any
     * folder posts still queued afterwards are dropped.
     */
    public void onStop() {

        stopLoading();

        adapter = null;
        setAdapter(null);
    }

    /**
     * Does nothing beyond clearing folders unless a non-null picker was set. Because both media
     * flags are reset here, a following updateMediaState(false, false) is ignored.
     */
    public void onStart() {
        if (folders != null) {
            folders.clear();
        }

        if (this.mediaPicker != null) {
            adapter = new FolderAdapter(this.mediaPicker.getLayoutInflater());
            setAdapter(adapter);

            mediaUnavailable = false;
            scanning = false;

            startLoading();
        }
    }

    /**
     * folderImageLoader exists only after setMediaPicker was given a non-null picker.
     */
    public void destroy() {
        folderImageLoader.destroy();
    }

    private void startLoading() {
        // Cleared before the thread starts, so the new worker's checks do not see the previous
        // stop.
        cancelled = false;
        worker = new Thread("MediaPicker Worker") {
            @Override
            public void run() {
                loadFolders();
            }
        };

        // Registers the thread with BitmapManager, so decoding on it is allowed and stopLoading
        // can cancel it.
        BitmapManager.instance().allowThreadDecoding(worker);
        worker.start();
    }

    private void stopLoading() {
        // Pending folder thumbnail and count requests are dropped first. The rest runs only if a
        // worker exists and mediaPicker is set.
        folderImageLoader.stop();
        folderImageLoader.clearQueue();
        if (worker != null && this.mediaPicker != null) {
            BitmapManager.instance().cancelThreadDecoding(worker, this.mediaPicker.getContentResolver());
            // Decodes are cancelled and the flag is set before the join, so the worker returns at
            // its next check instead of finishing every query.
            cancelled = true;

            try {
                // Blocks the calling thread until loadFolders returns.
                worker.join();
            } catch (InterruptedException ex) {
                BTLog.e("btime", "join interrupted");
            }

            worker = null;

            // Runnables passed to handler.post are queued as messages whose what value is 0.
            // Removing code 0 therefore also discards addFolder, count and thumbnail posts that
            // are still waiting.
            handler.removeMessages(UPDATE_THUMBNAIL);
            if (folders == null) {
                folders = new ArrayList<FolderEntry>();
            } else {
                folders.clear();
            }

            if (adapter != null) {
                adapter.refresh();
            }

            // Closes every list collected by makeFolderImageList, including those held by the
            // entries just cleared.
            closeImageLists();
        }
    }

    /**
     * The order of steps sets the folder order: all, then all media in MODE_MEDIA, camera, baby,
     * then one folder per other bucket. A set cancelled flag ends the run after any step, and the
     * storage check runs only if every step completed.
     */
    private void loadFolders() {
        final ArrayList<FolderEntry> tmp_folders = new ArrayList<FolderEntry>();
        checkMediaScanner();

        if (cancelled) {
            return;
        }

        loadAllFolders(tmp_folders);

        if (cancelled) {
            return;
        }

        if (selectMode == MediaPicker.SELECT_MODE.MODE_MEDIA) {
            loadMediaAllFolders(tmp_folders);
            if (cancelled) {
                return;
            }

        }

        loadCameraFolders(tmp_folders);


        if (cancelled) {
            return;
        }

        // The baby folder is added only for a positive babyId that is not a pregnancy and that has
        // a baby moment record in the engine.
        if (babyId > 0 && !Utils.isPregnancy(babyId) && BTEngine.singleton().getBabyMgr().getBabyMoment(babyId) != null) {
            loadBabyFolders(tmp_folders);

            if (cancelled) {
                return;
            }
        }

        loadBucketFolders(tmp_folders);

        if (cancelled) {
            return;
        }

        checkStorage();
    }

    private void checkMediaScanner() {
        if (this.mediaPicker == null) {
            return;
        }

        ImageManager.isMediaScannerScanning(this.mediaPicker.getContentResolver());

        handler.post(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Builds the camera folder: one list per camera spec for the current mode, restricted to the
     * camera bucket id.
     */
    private void loadCameraFolders(final ArrayList<FolderEntry> tmp_folders) {
        int N = photoCameraSpecs.length;
        IImageList[] images = new IImageList[N];

        for (int i = 0; i < images.length; i++) {
            final FolderEntry folder;
            FolderSpec spec;

            if (selectMode == MediaPicker.SELECT_MODE.MODE_VIDEO) {
                spec = videoCameraSpecs[i];
            } else if (selectMode == MediaPicker.SELECT_MODE.MODE_PHOTO) {
                spec = photoCameraSpecs[i];
            } else {
                spec = fileCameraSpecs[i];
            }

            // A missing picker clears the collected list and ends this step.
            if (this.mediaPicker == null) {
                if (tmp_folders != null) {
                    tmp_folders.clear();
                }
                return;
            }
            images[i] = makeFolderImageList(spec.type, spec.bucket, this.mediaPicker.getContentResolver(), 0, -1, needCameraImage);

            if (cancelled) {
                return;
            }

            // With needCameraImage a list needs more than one entry to be shown, because its first
            // entry is not counted. Otherwise any non-empty list qualifies.
            if (needCameraImage) {
                if (images[i].getCount() <= 1) {
                    continue;
                }
            } else {
                if (images[i].isEmpty()) {
                    continue;
                }
            }

            // Skips a spec whose count equals the previous spec's count. With one spec per array
            // this never triggers.
            if (i >= 1 && images[i].getCount() == images[i - 1].getCount()) {
                continue;
            }

            folder = new FolderEntry(spec.type, spec.bucket,
                    getResources().getString(spec.nameRes), images[i]);

            tmp_folders.add(folder);

            // Handed to the handler's thread. The worker itself never touches folders.
            handler.post(new Runnable() {
                public void run() {
                    addFolder(folder);
                }
            });
        }
    }

    /**
     * Follows the same pattern as loadCameraFolders but passes no bucket id, so the list spans
     * every bucket of the mode's type. In MODE_MEDIA, selectMode matches neither video nor photo,
     * so the file spec is used.
     */
    private void loadAllFolders(final ArrayList<FolderEntry> tmp_folders) {
        int N = photoAllSpecs.length;
        IImageList[] images = new IImageList[N];

        for (int i = 0; i < images.length; i++) {
            final FolderEntry folder;
            FolderSpec spec;

            if (selectMode == MediaPicker.SELECT_MODE.MODE_VIDEO) {
                spec = videoAllSpecs[i];
            } else if (selectMode == MediaPicker.SELECT_MODE.MODE_PHOTO) {
                spec = photoAllSpecs[i];
            } else {
                spec = fileAllSpecs[i];
            }


            if (this.mediaPicker == null) {
                if (tmp_folders != null) {
                    tmp_folders.clear();
                }
                return;
            }

            images[i] = makeFolderImageList(spec.type, spec.bucket, this.mediaPicker.getContentResolver(), 0, -1, needCameraImage);

            if (cancelled) {
                return;
            }

            if (needCameraImage) {
                if (images[i].getCount() <= 1) {
                    continue;
                }
            } else {
                if (images[i].isEmpty()) {
                    continue;
                }
            }

            if (i >= 1 && images[i].getCount() == images[i - 1].getCount()) {
                continue;
            }

            folder = new FolderEntry(spec.type, spec.bucket,
                    getResources().getString(spec.nameRes), images[i]);

            tmp_folders.add(folder);

            handler.post(new Runnable() {
                public void run() {
                    addFolder(folder);
                }
            });
        }
    }

    /**
     * Runs only in MODE_MEDIA and adds an all-media folder after the all-files one, using the same
     * count filters.
     */
    private void loadMediaAllFolders(ArrayList<FolderEntry> tmp_folders) {

        int N = mediaAllSpecs.length;
        IImageList[] images = new IImageList[N];

        for (int i = 0; i < images.length; i++) {
            final FolderEntry folder;
            FolderSpec spec = mediaAllSpecs[i];

            if (this.mediaPicker == null) {
                if (tmp_folders != null) {
                    tmp_folders.clear();
                }
                return;
            }

            images[i] = makeFolderImageList(spec.type, spec.bucket, this.mediaPicker.getContentResolver(), 0, -1, needCameraImage);

            if (cancelled) {
                return;
            }

            if (needCameraImage) {
                if (images[i].getCount() <= 1) {
                    continue;
                }
            } else {
                if (images[i].isEmpty()) {
                    continue;
                }
            }

            if (i >= 1 && images[i].getCount() == images[i - 1].getCount()) {
                continue;
            }

            folder = new FolderEntry(spec.type, spec.bucket,
                    getResources().getString(spec.nameRes), images[i]);

            tmp_folders.add(folder);

            handler.post(new Runnable() {
                public void run() {
                    addFolder(folder);
                }
            });
        }
    }


    /**
     * Runs through the handler for each folder found, and is ignored once onStop has cleared
     * adapter. The first folder hides the empty hint, and the listener receives the list's new
     * count.
     */
    private void addFolder(FolderEntry folder) {

        if (adapter != null) {

            if (adapter.getCount() == 0) {
                hideNoImages();
            }

            if (folders != null) {
                folders.add(folder);

                if (listener != null) {
                    // Uses the ListView's own count, which includes any header views.
                    listener.onFolderCountChanged(getCount());
                }
            }

            adapter.refresh();
        }
    }

    /**
     * Maps selectMode to the same type values used by the video, photo and file specs.
     */
    private void loadBucketFolders(final ArrayList<FolderEntry> tmp_folders) {
        int type;

        if (MediaPicker.SELECT_MODE.MODE_VIDEO == selectMode) {
            type = 4;
        } else if (MediaPicker.SELECT_MODE.MODE_PHOTO == selectMode) {
            type = 1;
        } else {
            type = 8;
        }


        IImageList images;
        if (!mediaUnavailable && this.mediaPicker != null) {
            // One query collects the id-to-name map of all buckets. That list is closed here,
            // since it is not tracked in imageLists.
            images = ImageManager.makeImageList(this.mediaPicker.getContentResolver(),
                    ImageManager.DataLocation.EXTERNAL, type, 2, null, 0, -1, needCameraImage);
        } else {
            images = ImageManager.makeEmptyImageList();
        }

        if (cancelled) {
            images.close();
            return;
        }

        // HashMap iteration order is unspecified, so bucket folders appear in no fixed order.
        HashMap<String, String> buckets = images.getBucketIds();
        images.close();

        if (cancelled) {
            return;
        }

        Iterator<Map.Entry<String, String>> iterator = buckets.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            final String bucketId = entry.getKey();

            // Null ids and the camera bucket are skipped. The camera bucket is already covered by
            // loadCameraFolders.
            if (bucketId == null || bucketId.equals(cameraBucketId)) {
                continue;
            }

            if (this.mediaPicker == null) {
                continue;
            }

            // There is no emptiness filter here: every remaining bucket becomes a folder.
            images = makeFolderImageList(type, bucketId, this.mediaPicker.getContentResolver(), 0, -1, needCameraImage);

            if (cancelled) {
                return;
            }

            final FolderEntry folder = new FolderEntry(type, bucketId, entry.getValue(), images);

            tmp_folders.add(folder);

            handler.post(new Runnable() {
                public void run() {
                    addFolder(folder);
                }
            });
        }

        // Posted after all of this step's addFolder posts, so the handler runs it only after they
        // have been applied.
        handler.post(new Runnable() {
            public void run() {
                updateEmptyState();
            }
        });
    }

    /**
     * Builds the baby folder from lists filtered by babyId and shows it when non-empty.
     * needCameraImage does not raise the threshold here.
     */
    private void loadBabyFolders(final ArrayList<FolderEntry> tmp_folders) {
        int N = photoBabySpecs.length;
        IImageList[] images = new IImageList[N];

        for (int i = 0; i < images.length; i++) {
            final FolderEntry folder;
            FolderSpec spec;

            if (selectMode == MediaPicker.SELECT_MODE.MODE_VIDEO) {
                spec = videoBabySpecs[i];
            } else if (selectMode == MediaPicker.SELECT_MODE.MODE_PHOTO) {
                spec = photoBabySpecs[i];
            } else {
                spec = fileBabySpecs[i];
            }

            if (this.mediaPicker == null) {
                if (tmp_folders != null) {
                    tmp_folders.clear();
                }
                return;
            }

            images[i] = makeFolderImageList(spec.type, spec.bucket, this.mediaPicker.getContentResolver(), babyId, -1, needCameraImage);

            if (cancelled) {
                return;
            }

            if (images[i].isEmpty()) {
                continue;
            }

            if (i >= 1 && images[i].getCount() == images[i - 1].getCount()) {
                continue;
            }

            folder = new FolderEntry(spec.type, spec.bucket,
                    getResources().getString(spec.nameRes), images[i]);

            tmp_folders.add(folder);

            handler.post(new Runnable() {
                public void run() {
                    addFolder(folder);
                }
            });
        }
    }

    /**
     * Decides the final view unless a scan is in progress. No folders shows the empty hint,
     * exactly one folder is opened directly, and otherwise lastSelection is restored once.
     */
    private void updateEmptyState() {
        if (scanning) {
            return;
        }

        int cnt = folders.size();
        if (cnt == 0) {
            showNoImages(selectMode == MediaPicker.SELECT_MODE.MODE_VIDEO);
        } else if (cnt == 1) {
            openFolder(0);
        } else if (!selectionRestored && lastSelection >= 0) {
            selectionRestored = true;
            setSelection(lastSelection);
        }
    }

    /**
     * Posts a tip when external storage has less than 2 * 1024 * 1024 = 2,097,152 bytes free. For
     * example, 400 free blocks of 4096 bytes give 1,638,400 bytes, which triggers the tip.
     */
    private void checkStorage() {
        if (ImageManager.hasStorage()) {
            String path = Environment.getExternalStorageDirectory().toString();
            StatFs stat = new StatFs(path);
            long blockSize;
            long blocks;
            // The long getters are used from API 18 on, because older releases have only the int
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blocks = stat.getAvailableBlocksLong();
                blockSize = stat.getBlockSizeLong();
            } else {
                blocks = stat.getAvailableBlocks();
                blockSize = stat.getBlockSize();
            }
            long spaceLeft = blocks * blockSize;
            if (spaceLeft < 2 * 1024 * 1024) {
                handler.post(new Runnable() {
                    public void run() {
                        showLowStorageTip();
                    }
                });
            }
        }
    }

    private void showLowStorageTip() {
        CommonUI.showTipInfo(getContext(), R.string.not_enough_space);
    }

    /**
     * Every list built here is recorded in imageLists so that stopLoading can close it.
     */
    private IImageList makeFolderImageList(
            int type, String bucketId, ContentResolver cr, long bid, int groupBy, boolean needCameraImage) {
        IImageList images = ImageManager.makeImageList(cr,
                ImageManager.DataLocation.EXTERNAL, type, 2,
                bucketId, bid, groupBy, needCameraImage);
        imageLists.add(images);
        return images;
    }

    private void closeImageLists() {
        for (IImageList il : imageLists) {
            if (il == null) continue;
            il.close();
        }
        // Emptied after closing, so a later stop does not close the same lists again.
        imageLists.clear();
    }

    /**
     * Fling and touch scroll set scrolling. Going idle loads thumbnails and counts for the rows
     * now on screen.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING:
                scrolling = true;
                break;

            case OnScrollListener.SCROLL_STATE_IDLE:
                scrolling = false;
                loadVisibleThumbnails();
                break;

            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrolling = true;
                break;
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    private void loadVisibleThumbnails() {
        // Removing header rows maps the top visible row to a folders index, so child view i -
        // first belongs to folder i. Any exception, such as an index past the end of the list,
        // silently skips that row.
        int hCount = getHeaderViewsCount();
        int first = getFirstVisiblePosition() - hCount;
        int count = getChildCount();

        for (int i = first, e = first + count; i < e; i++) {
            try {
                FolderEntry folder = folders.get(i);
                // A request already in flight is left to its callback.
                if (folder.thumbState == WORKING) continue;

                boolean bureal = needCameraImage && !getResources().getString(R.string.folder_baby).equals(folder.name);

                // Asks for a full load, not a memory-only one. A bitmap returned at once is bound
                // immediately; otherwise onThumbnailLoaded binds it later.
                Bitmap b = loadThumbnail(i, false);

                if (b != null) {
                    folder.thumbState = LOADED;
                    folder.thumbnail = b;

                    View view = getChildAt(i - first);
                    FolderViewHolder holder = (FolderViewHolder) view.getTag();
                    holder.bind(folder, bureal);
                }

                // 获取媒体个数
                loadFolderCount(i);

            } catch (Exception ex) {

            }
        }
    }

    /**
     * Asks folderImageLoader for the folder's count. The callback re-posts to the handler, so
     * onFolderCountLoaded runs on the handler's thread.
     */
    private void loadFolderCount(int i) {
        if (i < 0 || i >= folders.size()) {
            return;
        }

        FolderEntry folder = folders.get(i);
        if (folder == null) {
            return;
        }


        final int index = i;
        FolderImageLoader.LoadedCallback2 callback = new FolderImageLoader.LoadedCallback2() {
            public void run(final int count) {
                handler.post(new Runnable() {
                    public void run() {
                        onFolderCountLoaded(index, count);
                    }
                });
            }
        };

        boolean bureal = needCameraImage && !getResources().getString(R.string.folder_baby).equals(folder.name);

        folderImageLoader.getCount(folder.images, callback, index, bureal);
    }

    /**
     * Returns a bitmap only when the loader has one ready. null means the index is out of range,
     * the thumbnail is already loaded or in flight, there is no image, or the load is still
     * pending.
     */
    private Bitmap loadThumbnail(int i, boolean onlyFromMemory) {

        if (i < 0 || i >= folders.size()) {
            return null;
        }

        FolderEntry folder = folders.get(i);
        if (folder == null) {
            return null;
        }

        if (folder.thumbState == LOADED || folder.thumbState == WORKING) {
            return null;
        }

        final int index = i;
        ImageLoader2.LoadingCallback entries = new ImageLoader2.LoadingCallback() {
            public void loaded(final Bitmap b) {
                handler.post(new Runnable() {
                    public void run() {
                        onThumbnailLoaded(index, b);
                    }
                });
            }
        };


        IImage img = null;
        boolean bureal = needCameraImage && !getResources().getString(R.string.folder_baby).equals(folder.name);
        try {
            // With needCameraImage, non-baby folders use their second entry as the cover. A
            // failure here leaves img null, and the method returns without changing the state.
            img = folder.images.getImageAt(bureal ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (img == null) {
            return null;
        }

        // Marked WORKING before the request, so rows bound in the meantime do not start a second
        // request.
        folder.thumbState = WORKING;
        Bitmap b = imageLoader.getBitmap(img, entries, onlyFromMemory);
        if (b != null) {
            folder.thumbState = LOADED;
        } else {
            // A memory-only miss goes back to INACTIVE, so the row is retried when scrolling
            // stops. A full miss stays WORKING until the callback arrives.
            folder.thumbState = onlyFromMemory ? INACTIVE : WORKING;
        }
        return b;
    }

    /**
     * Stores the count even for off-screen rows, so a later getView shows it. Only a visible row's
     * label is updated.
     */
    private void onFolderCountLoaded(int index, int count) {
        if (index < 0 || index >= folders.size()) {
            return;
        }

        FolderEntry folder = folders.get(index);
        if (folder == null) {
            return;
        }

        folder.count = count;


        int hCount = getHeaderViewsCount();
        int first = getFirstVisiblePosition() - hCount;
        int q = getChildCount();
        if ((index < first) || (index >= first + (q))) {
            return;
        }

        boolean bureal = needCameraImage && !getResources().getString(R.string.folder_baby).equals(folder.name);

        View view = getChildAt(index - first);
        FolderViewHolder holder = (FolderViewHolder) view.getTag();
        holder.bindCount(count, bureal);
    }

    /**
     * Ignores results for folders that are no longer WORKING. An off-screen row drops the bitmap
     * and returns to INACTIVE so it reloads when shown, and a null bitmap marks the folder
     * UNAVAILABLE.
     */
    private void onThumbnailLoaded(int index, Bitmap bitmap) {
        if (index < 0 || index >= folders.size()) {
            return;
        }

        FolderEntry folder = folders.get(index);
        if (folder == null) {
            return;
        }

        if (folder.thumbState != WORKING) {
            return;
        }

        int hCount = getHeaderViewsCount();
        int first = getFirstVisiblePosition() - hCount;
        int q = getChildCount();
        if ((index < first) || (index >= first + (q))) {
            folder.thumbnail = null;
            folder.thumbState = INACTIVE;
            return;
        }

        if (bitmap != null) {
            folder.thumbnail = bitmap;
            folder.thumbState = LOADED;
        } else {
            folder.thumbnail = null;
            folder.thumbState = UNAVAILABLE;
        }

        boolean bureal = needCameraImage && !getResources().getString(R.string.folder_baby).equals(folder.name);

        View view = getChildAt(index - first);
        FolderViewHolder holder = (FolderViewHolder) view.getTag();
        holder.bind(folder, bureal);
    }

    /**
     * Holds one row's views. getView creates it and stores it as the row's tag.
     */
    static class FolderViewHolder {
        MediaPickerItem thumbnail;
        TextView title;
        TextView count;

        private FolderViewHolder() {
        }

        /**
         * A count of -1 (not loaded) shows blank text. With bureal the leading entry is
         * subtracted, so 5 becomes 4 and 0 becomes -1, which also shows blank. A missing thumbnail
         * shows a flat placeholder colour.
         */
        public void bind(FolderEntry folder, boolean bureal) {
            int cnt = folder.count;
            if (bureal)
                cnt--;
            if (cnt >= 0)
                this.count.setText(String.valueOf(cnt));
            else
                this.count.setText("");

            this.title.setText(folder.name);

            if (folder.thumbnail != null) {
                this.thumbnail.setImageBitmap(folder.thumbnail);
            } else {
                thumbnail.setImageDrawable(new ColorDrawable(0xfff0f0f0));
            }
        }

        /**
         * Applies the same count rules as bind, without touching the title or the thumbnail.
         */
        public void bindCount(int cnt, boolean bureal) {
            if (bureal)
                cnt--;
            if (cnt >= 0)
                this.count.setText(String.valueOf(cnt));
            else
                this.count.setText("");
        }
    }

    /**
     * Reads straight from folders. getItem returns null, so callers index folders by position
     * instead.
     */
    class FolderAdapter extends BaseAdapter {

        LayoutInflater inflater;

        FolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        public int getCount() {
            return folders == null ? 0 : folders.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int i, View convertView, ViewGroup parent) {
            View v;
            FolderViewHolder holder;
            // A recycled row already carries its holder in its tag, so the views are looked up
            // only once per inflated row.
            if (convertView == null) {

                v = inflater.inflate(R.layout.picker_folder_item, parent, false);
                holder = new FolderViewHolder();
                holder.title = (TextView) v.findViewById(R.id.tv_title);
                holder.thumbnail = (MediaPickerItem) v.findViewById(R.id.thumbnail);
                holder.count = (TextView) v.findViewById(R.id.tv_count);
                v.setTag(holder);
            } else {
                v = convertView;
            }
            // Top padding on the first row and bottom padding on the last complete the divider
            // spacing. A single row gets only the top padding.
            int paddingTop = 0, paddingBottom = 0;
            if (i == 0) {
                paddingTop = folderPadding;
            } else if (i == getCount() - 1) {
                paddingBottom = folderPadding;
            }
            v.setPadding(0, paddingTop, 0, paddingBottom);

            FolderEntry folder = folders.get(i);
            holder = (FolderViewHolder) v.getTag();

            //Load thumbnails
            if (folder.thumbState != LOADED) {
                // While scrolling, only the memory cache is consulted.
                Bitmap b = loadThumbnail(i, scrolling);
                if (b != null) {
                    folder.thumbnail = b;
                    folder.thumbState = LOADED;
                }
            }

            // 获取媒体个数
            if (!scrolling && folder.count <= 0) {
                loadFolderCount(i);
            }

            boolean bureal = needCameraImage && !getResources().getString(R.string.folder_baby).equals(folder.name);
            holder.bind(folder, bureal);
            return v;
        }
    }

    /**
     * Fixed description of one folder: its media type, an optional bucket id and the string
     * resource for its name.
     */
    static final class FolderSpec {

        int id;
        int type;
        String bucket;
        int nameRes;

        FolderSpec(int id, int type, String bucket, int nameRes) {

            this.id = id;
            this.type = type;
            this.bucket = bucket;
            this.nameRes = nameRes;
        }
    }


    /**
     * One listed folder: its query parameters and image list, plus a thumbnail state, a bitmap and
     * an item count that the load callbacks update.
     */
    static class FolderEntry {
        public final String bucketId;
        public final int type;
        public final String name;
        public final IImageList images;
        public int thumbState;

        public int count;

        public Bitmap thumbnail;

        public FolderEntry(int type, String bucketId, String name, IImageList images) {
            this.type = type;
            this.bucketId = bucketId;
            this.name = name;
            this.images = images;
            // -1 marks the count as not yet loaded, and bind shows it as blank.
            count = -1;
            thumbnail = null;
            thumbState = INACTIVE;
        }
    }
}
