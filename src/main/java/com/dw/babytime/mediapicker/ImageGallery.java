/*
 * Shows device photos and videos in a GridViewSpecial, grouped into date sections, and keeps the
 * picker's selection map in step with taps and drag-selection on the grid. The host wires in a
 * MediaPicker, listeners, an image loader and flags, then calls onStart, which gathers the names
 * of files already in the cloud and calls loadImages to close old cursors, build one image list
 * per date section and hand them to the grid. The grid calls back through GridViewSpecial.Listener
 * with flat indexes that run across all sections; getImage maps such an index to its section.
 * Selection changes go into the map taken from MediaPicker and are reported to OnPickerListener,
 * whose onAdd can refuse an addition. setMediaPicker must run before onStart and before any
 * selection, because its content resolver and map are used without null checks.
 */
package com.dw.babytime.mediapicker;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dw.babytime.R;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.CloudFile;
import com.dw.babytime.engine.dao.CloudFileDao;
import com.dw.babytime.mediapicker.cache.ImageLoader2;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.Utils;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.core.imageloader.OutOfMemoryException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts as the grid's listener, so taps, drags, selection checks and cloud checks from the grid all
 * land in this view.
 */
public class ImageGallery extends LinearLayout implements GridViewSpecial.Listener {

    /**
     * Host callbacks; the value returned by onAdd decides whether a multi-select or drag addition
     * is stored in the selection map, and updateFileSize follows each add or delete made here.
     */
    public interface OnPickerListener {
        boolean onAdd(Uri uri, Util.PickerData pickerData, boolean isVideo);
        void updateFileSize();
        void onDelete(Uri uri);
        void onShowAtCloudTip(boolean isVideo);
        void onLargeView(int index);
        void onCameraImageClick(boolean selected);
        boolean isPhotoSelected();
    }
    /**
     * Read only by getImageList when babyId is positive; loadImages and onStop close it and set it
     * to null, and getImageList then builds it again on demand.
     */
    private IImageList imageList = ImageManager.makeEmptyImageList();
    private GridViewSpecial gridView;
    private ImageLoader2 imageLoader = null;
    private FolderListView.OnListener listener = null;
    private OnPickerListener pickerListener = null;
    /**
     * Copy of the selection taken when a drag starts; during the drag it tells which items were
     * selected before, so items that leave the dragged range can get their earlier state back.
     */
    private LinkedHashMap<Uri, Util.PickerData> pickedBackup;
    private boolean multiSelect = true;
    private BTWaittingDialog waitDialog;
    private int bucketId;
    private String bucketName = null;
    private long babyId;
    private boolean keepPosition = false;
    /**
     * File names from the cloud-file table, filled by onStart; atCloud checks an image's data path
     * against this set.
     */
    private HashSet<String> cloudFileNames = null;
    /**
     * Selection map from MediaPicker, keyed by each item's full-size Uri; insertion order keeps
     * the order of picks.
     */
    private LinkedHashMap<Uri, Util.PickerData> pickerData = null;
    /**
     * Date sections shown by the grid, each holding its own image list; the grid's flat index runs
     * across them in list order.
     */
    private List<MediaDateItem> dateItems;
    /**
     * True while the current drag removes items, false while it adds them.
     */
    private boolean selecting;
    /**
     * Selection limit for isOverMaxNum; zero or below means no limit.
     */
    private int maxPhotos;
    private int selectMode = MediaPicker.SELECT_MODE.MODE_PHOTO;
    private boolean exclusion = false;
    private MediaPicker mediaPicker;
    private boolean layoutComplete;
    private boolean scrollRestored = false;
    /**
     * Scroll offset restored once by onLayoutComplete, and only when canSelected is set.
     */
    private int lastScrollY;
    private boolean canSelected = false;
    private boolean needUploadFlag;
    private boolean needSelectAll;
    private boolean needCameraImage;

    public ImageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The grid is looked up once the layout is inflated; onStart and loadImages use gridView
     * without a null check, so they rely on this lookup having found it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        try {
            gridView = (GridViewSpecial) findViewById(R.id.grid);
            gridView.setListener(this);
            initWaitDialog();
        } catch (Resources.NotFoundException ex) {
            BTLog.e("btime", "Can't find necessary layout elements for ImageGallery");
        }
    }

    private void initWaitDialog() {
        // Shown by loadImages while the media scanner runs and hidden once a load happens with no
        // scan running.
        waitDialog = new BTWaittingDialog(getContext(), true, getResources().getString(R.string.wait_scanning));
    }

    public void setListener(FolderListView.OnListener listener) {
        this.listener = listener;
    }

    public void setOnPickerListener(OnPickerListener listener) {
        this.pickerListener = listener;
    }

    /**
     * Keeps the map returned by getPickerData; every selection edit in this class goes to that
     * map.
     */
    public void setMediaPicker(MediaPicker mediaPicker, int columnNum) {
        this.mediaPicker = mediaPicker;
        pickerData = this.mediaPicker.getPickerData();
    }

    public void setImageLoader(ImageLoader2 imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * The flag is stored even when the grid is missing, because toggleMultiSelected and onSelected
     * read it.
     */
    public void setIsMultiSelect(boolean multi) {
        multiSelect = multi;
        if (gridView != null) {
            gridView.setMultiSelected(multiSelect);
        }

    }
    
    public void setMaxPhotos(int max) {
        maxPhotos = max;
    }

    public void needKeepPosition(boolean keep) {
        if (gridView != null) {
            gridView.setIsLastBucketId(true);
        }
    }

    public void setNeedSelectAll(boolean needSelectAll) {
        this.needSelectAll = needSelectAll;
    }

    public void setNeedUploadFlag(boolean needUploadFlag) {
        this.needUploadFlag = needUploadFlag;
    }

    public void setNeedCameraImage(boolean needCameraImage) {
        this.needCameraImage = needCameraImage;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Besides the grid setting, exclusion makes addSelectedImage skip every video during
     * drag-selection.
     */
    public void setExclusion(boolean exclusion) {
        this.exclusion = exclusion;
        if (gridView != null) {
            gridView.setExclusion(exclusion);
        }
    }

    /**
     * The stored value is applied by onLayoutComplete; it is not read back by getLastScrollY.
     */
    public void setLastScrollY(int lastScrollY) {
        this.lastScrollY = lastScrollY;
    }

    /**
     * Returns the grid's live scroll offset, so a host can save it and later pass it to
     * setLastScrollY; zero when the grid is missing.
     */
    public int getLastScrollY() {
        return gridView != null ? gridView.getScrollY() : 0;
    }

    public void setCanSelected(boolean selected) {
        this.canSelected = selected;
    }

    /**
     * Unmount and eject reload with unmount true; when there are no date sections, that produces
     * an empty list. Scanner start reloads with the wait dialog shown, scanner finish reloads and
     * hides it, and a mount needs no action here.
     */
    void handleMediaIntent(Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
        } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            loadImages(true, false);
        } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
            loadImages(false, true);
        } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            loadImages(false, false);
        } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            loadImages(true, false);
        }
    }

    /**
     * Stops the grid before closing cursors so it no longer reads from them; afterwards
     * getImageList returns null when babyId is not positive, until onStart loads again.
     */
    public void onStop() {
        if (gridView != null) {
            gridView.stop();
        }

        if (dateItems != null) {
            for (int i = 0; i < dateItems.size(); i++) {
                if (dateItems.get(i) != null && dateItems.get(i).getImageList() != null)
                    dateItems.get(i).getImageList().close();
            }
            dateItems.clear();
            dateItems = null;
        }

        if (imageList != null) {
            imageList.close();
            imageList = null;
        }
    }
    
    public void destoryCache() {
        onStop();
    }

    /**
     * Records the bucket and baby used by buildParam and loadImages, rebuilds the cloud-name set,
     * then loads with the wait dialog shown if the media scanner is running right now.
     */
    public void onStart(int bucketId, String noSystemFolder, String bucketName, long babyId, String folderName, boolean isLastBucketId) {
        gridView.requestFocus();
        this.bucketName = bucketName;
        this.bucketId = bucketId;
        this.babyId = babyId;
        this.keepPosition = isLastBucketId;
        cloudFileNames = new HashSet<>();
        List<CloudFile> cloudFiles = null;
        // The folder is matched by its localized display name; any of these four names queries
        // cloud files for all folders with a null argument, any other name queries by
        // noSystemFolder.
        if (getResources().getString(R.string.folder_all_video).equals(folderName) || getResources().getString(R.string.folder_all_photo).equals(folderName)
            || getResources().getString(R.string.folder_all_file).equals(folderName) || getResources().getString(R.string.folder_all_video_media).equals(folderName)) {
            cloudFiles = CloudFileDao.Instance().queryCloudFile(null);
        } else {
            cloudFiles = CloudFileDao.Instance().queryCloudFile(noSystemFolder);
        }

        // Entries without a file name are skipped, so the set holds no null.
        if (cloudFiles != null && cloudFiles.size() > 0) {
            for (CloudFile cloudFile: cloudFiles) {
                if (cloudFile != null && cloudFile.filename != null)
                    cloudFileNames.add(cloudFile.filename);
            }
        }

        loadImages(false, ImageManager.isMediaScannerScanning(mediaPicker.getContentResolver()));
    }

    public void selectChanged() {
        if (gridView != null) {
            gridView.invalidate();
        }
    }

    /**
     * With a positive babyId a separate list that is not limited to one section (section index -1)
     * is built on first use and kept; otherwise the first date section's list is returned, or null
     * when no sections are loaded.
     */
    public IImageList getImageList() {
        if (babyId > 0) {
            if (imageList == null) {
                ImageManager.ImageListParam param = buildParam(true);
                imageList = ImageManager.makeImageList(mediaPicker.getContentResolver(), param);
                imageList.openCursor();
            }
            return imageList;
        }
        return dateItems != null && !dateItems.isEmpty() ? dateItems.get(0).getImageList() : null;
    }

    /**
     * Order matters: the grid is stopped and every old cursor closed before new lists are opened,
     * so the grid never draws from a closed cursor.
     */
    private void loadImages(boolean unmount, boolean scanning) {
        gridView.stop();
        if (dateItems != null) {
            for (int i = 0; i < dateItems.size(); i++) {
                if (dateItems.get(i) != null && dateItems.get(i).getImageList() != null)
                    dateItems.get(i).getImageList().close();
            }
            dateItems.clear();
            dateItems = null;
        }

        if (imageList != null) {
            imageList.close();
            imageList = null;
        }

        // The dialog is only toggled when its state differs from the scanning flag, so repeated
        // loads do not show it twice.
        if (scanning && waitDialog != null && !waitDialog.isShowing()) {
            waitDialog.showWaittingDialog();
        } else if (!scanning && waitDialog != null && waitDialog.isShowing()) {
            waitDialog.hideWaittingDialog();
        }
        // Each moment section gets a list queried with its own position as the section index.
        ArrayList<MediaDateItem> items = BTEngine.singleton().getBabyMgr().getBabyMoment(babyId);
        if (items != null && !items.isEmpty()) {
            // Walks backward because empty sections are removed in place; removing index i leaves
            // indexes below i unchanged. With three sections where section 1 is empty: i=2 kept,
            // i=1 removed leaving two, i=0 kept.
            for (int i = items.size() - 1; i >= 0; i--) {
                MediaDateItem item = items.get(i);
                if (item != null) {
                    ImageManager.ImageListParam imageListParam = ImageManager.getImageListParam(
                            ImageManager.DataLocation.EXTERNAL, bucketId,
                            2, bucketName, babyId, i,
                            needCameraImage);
                    IImageList iImageList = ImageManager.makeImageList(mediaPicker.getContentResolver(), imageListParam);
                    // The removal edits the list returned by getBabyMoment; a section whose list
                    // could not be made stays with a null list and is skipped by the counting
                    // methods.
                    if (iImageList != null && iImageList.getCount() <= 0) {
                        items.remove(i);
                    } else {
                        if (iImageList != null) {
                            iImageList.openCursor();
                        }
                        item.allImageList = iImageList;
                    }
                }
            }
            dateItems = items;
        } else {
            // Without moment sections, one section covers the whole bucket, and an unmounted card
            // gives an empty list parameter.
            MediaDateItem item = new MediaDateItem(0, 0, null);
            ImageManager.ImageListParam imageListParam =  buildParam(!unmount);
            IImageList iImageList = ImageManager.makeImageList(mediaPicker.getContentResolver(), imageListParam);
            iImageList.openCursor();
            item.allImageList = iImageList;

            dateItems = new ArrayList<>();
            dateItems.add(item);
        }

        // With no images the empty view is shown and the method returns before the grid is given
        // lists or started; the camera entry is requested on that view only in video mode. Without
        // a listener the grid is started even when empty.
        if (listener != null) {
            if (hasNoImages()) {
                boolean needCameraImage = (selectMode == MediaPicker.SELECT_MODE.MODE_VIDEO);
                listener.showNoImagesView(needCameraImage);
                return;
            } else {
                listener.hideNoImagesView();
            }
        }
        // These settings must reach the grid before start, which reads them.
        gridView.setNeedSelectAll(needSelectAll);
        gridView.setIsLastBucketId(keepPosition);
        gridView.setImageList(dateItems);
        gridView.setImageLoader(imageLoader);

        gridView.start();
    }

    /**
     * True when there are no sections, or when every section is null, has a null list or has a
     * count of zero.
     */
    private boolean hasNoImages() {
        boolean noImages = true;
        if (dateItems != null) {
            for (int i = 0; i < dateItems.size(); i++) {
                MediaDateItem dateItem = dateItems.get(i);
                if (dateItem != null && dateItem.getImageList() != null) {
                    if (dateItem.getImageList().getCount() > 0) {
                        noImages = false;
                        break;
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            }
        }

        return noImages;
    }

    /**
     * Total of all section counts; valid flat indexes run from 0 up to this value minus one.
     */
    private int getCount() {
        int count = 0;
        if (dateItems != null) {
            for (int i = 0; i < dateItems.size(); i++) {
                MediaDateItem dateItem = dateItems.get(i);
                if (dateItem != null && dateItem.getImageList() != null) {
                    count = count + dateItem.getImageList().getCount();
                }
            }
        }

        return count;
    }

    /**
     * Maps a flat index to a section by summing counts. With counts 3 and 5, index 4: the first
     * section gives 0+3, not above 4, so the sum becomes 3; the second gives 3+5=8 > 4, so
     * position 1 in that section. A negative or too large index yields null.
     */
    private IImage getImage(int index) {
        int sumcount = 0;
        if (dateItems != null) {
            for (int i = 0; i < dateItems.size(); i++) {
                MediaDateItem dateItem = dateItems.get(i);
                if (dateItem != null && dateItem.getImageList() != null) {
                    if ((sumcount + dateItem.getImageList().getCount()) > index) {
                        int position = index - sumcount;
                        if (position >= 0 && (position < dateItem.getImageList().getCount())) {
                            return dateItem.getImageList().getImageAt(index - sumcount);
                        } else {
                            return null;
                        }
                    } else {
                        sumcount = sumcount + dateItem.getImageList().getCount();
                    }
                }

            }
        }

        return null;
    }

    /**
     * The unmounted case gives an empty list parameter; otherwise the query covers the current
     * bucket with -1 as the section index, where loadImages passes a section's position.
     */
    private ImageManager.ImageListParam buildParam(boolean mounted) {
        if (!mounted) {
            return ImageManager.getEmptyImageListParam();
        }

        ImageManager.ImageListParam imageListParam = ImageManager.getImageListParam(ImageManager.DataLocation.EXTERNAL,
                bucketId,
                2, bucketName, babyId, -1, needCameraImage);

        return imageListParam;
    }

    /**
     * Fills the target size without stretching: scales by the dimension that leaves no gap and
     * centers the overflow. Source 200x100 into 100x100: 200*100 > 100*100, so scale 1.0, dx
     * (100-200)*0.5 = -50, and the middle 100 columns are drawn. Returns null when the image or
     * its mini thumbnail is missing; the mini thumbnail is recycled after drawing.
     */
    public static Bitmap makeMiniThumbBitmap(int target_width, int target_height, IImage image) throws OutOfMemoryException {
        if (image != null) {
            Bitmap source = image.miniThumbBitmap();
            if (source != null) {
                int source_width = source.getWidth();
                int source_height = source.getHeight();

                Bitmap bm = Bitmap.createBitmap(target_width, target_height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);
                float scaleX, scaleY, dx, dy;
                Matrix matrix = new Matrix();
                // Compares aspect ratios by cross multiplication, which avoids division; the true
                // branch means the source is wider than the target.
                if (source_width * target_height > target_width * source_height) {
                    scaleX = target_height / (float) source_height;
                    scaleY = target_height / (float) source_height;
                    dx = (target_width - (source_width * scaleX)) * 0.5f;
                    dy = 0;
                } else {
                    scaleX = target_width / (float) source_width;
                    scaleY = target_width / (float) source_width;
                    dx = 0;
                    dy = (target_height - (source_height * scaleY)) * 0.5f;
                }

                matrix.setScale(scaleX, scaleY);
                matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
                Paint paint = new Paint();

                canvas.drawBitmap(source, matrix, paint);
                source.recycle();
                return bm;
            }
        }

        return null;
    }

    /**
     * Handles a single tap. Invalid files show a tip and change nothing; with delete set, an
     * already selected item is removed; otherwise the item goes through the add path for the
     * current select mode.
     */
    public void toggleMultiSelected(IImage image, boolean delete, boolean error) {
        if (image == null) {
            return;
        }

        // Photos must be in a supported format and videos must exist on disk; the format check
        // takes no existence check for photos here.
        if (!ImageManager.isVideo(image) && !Utils.isSupportedImageFormat(image.getDataPath())) {
            CommonUI.showTipInfo(getContext(), R.string.file_error);
            return;
        } else if (ImageManager.isVideo(image) && !BTFileUtils.isFileExist(image.getDataPath())) {
            CommonUI.showTipInfo(getContext(), R.string.file_error);
            return;
        }

        // With delete false an item that is already selected is not removed but sent through the
        // add path again.
        if (delete && pickerData.containsKey(image.fullSizeImageUri())) {
            pickerData.remove(image.fullSizeImageUri());
            if (pickerListener != null) {
                pickerListener.onDelete(image.fullSizeImageUri());
                pickerListener.updateFileSize();
            }
        } else {
            boolean videoSuccess = true;
            boolean video = ImageManager.isVideo(image);
            if (multiSelect) {
                Util.PickerData data = new Util.PickerData();
                data.isVideo = video;
                data.dataUri = image.fullSizeImageUri();
                data.dataPath = image.getDataPath();
                // In multi-select an empty path returns without a tip, unlike single-select below.
                if (TextUtils.isEmpty(data.dataPath)) {
                    return;
                }
                File file = new File(data.dataPath);
                // Files that exist but are under 1024 bytes are treated as broken; a missing file
                // passes this check.
                if (file.exists() && file.length() < 1024) {
                    CommonUI.showTipInfo(getContext(), R.string.file_error);
                    return;
                }
                data.size = image.getSize();
                data.dateToken = image.getDateTaken();
                data.duration = image.getDuration();
                // Width and height are swapped for 90 and 270 degrees so they describe the upright
                // picture: a 4000x3000 frame rotated 90 is stored as 3000 wide, 4000 high.
                if (image.getDegreesRotated() == 90 || image.getDegreesRotated() == 270) {
                    data.width = image.getHeight();
                    data.height = image.getWidth();
                } else {
                    data.width = image.getWidth();
                    data.height = image.getHeight();
                }

                if (pickerListener != null) {
                    // Only an add the host accepts is stored; a refused add still triggers
                    // updateFileSize.
                    videoSuccess = pickerListener.onAdd(image.fullSizeImageUri(), data, video);
                    if (videoSuccess) {
                        pickerData.put(image.fullSizeImageUri(), data);
                    }

                    pickerListener.updateFileSize();
                }
            } else {
                // Single-select hands the data straight to the host and does not store it in the
                // selection map; this data carries no Uri, width or height.
                Util.PickerData data = new Util.PickerData();
                data.size = image.getSize();
                data.isVideo = video;
                data.dataPath = image.getDataPath();
                data.dateToken = image.getDateTaken();
                data.duration = image.getDuration();
                if (TextUtils.isEmpty(data.dataPath)) {
                    CommonUI.showTipInfo(getContext(), R.string.file_error);
                    return;
                }

                File file = new File(data.dataPath);
                if (file.exists() && file.length() < 1024) {
                    CommonUI.showTipInfo(getContext(), R.string.file_error);
                    return;
                }

                if (pickerListener != null) {
                    pickerListener.onAdd(image.fullSizeImageUri(), data, video);
                    pickerListener.updateFileSize();
                }

            }

            // The cloud tip needs an accepted add, a file already in the cloud, multi-select, a
            // picker state other than 3 and no error flag; in single-select videoSuccess stays
            // true.
            if (videoSuccess && atCloud(image) && multiSelect && (mediaPicker != null ? mediaPicker.getState() : 0) != 3) {
                if (pickerListener != null && !error) {
                    pickerListener.onShowAtCloudTip(video);
                }
            }
        }

        // Redraws even when nothing changed, so a pressed or refused item is repainted.
        gridView.invalidate();
    }

    /**
     * Bounds are checked against the total count across sections; delete is passed as true, so
     * tapping a selected item deselects it.
     */
    @Override
    public void onImageClicked(int index) {
        if (index >= 0 && index < getCount()) {
            gridView.setPressedIndex(index);
            toggleMultiSelected(getImage(index), true, false);
        }
    }

    /**
     * No bounds check here: an out-of-range index makes getImage return null, which
     * toggleMultiSelected ignores. The pressed highlight is cleared first.
     */
    @Override
    public void onImageTapped(int index, boolean delete, boolean error) {
        gridView.setPressedIndex(-1);
        toggleMultiSelected(getImage(index), delete, error);
    }

    /**
     * Holds the same fields as the multi-select branch of toggleMultiSelected, including the
     * rotation swap of width and height.
     */
    private Util.PickerData buildPickerData(IImage image, boolean video) {
        Util.PickerData data = new Util.PickerData();
        data.dataUri = image.fullSizeImageUri();
        data.dataPath = image.getDataPath();
        data.size = image.getSize();
        data.dateToken = image.getDateTaken();
        data.duration = image.getDuration();
        data.isVideo = video;

        if (image.getDegreesRotated() == 90 || image.getDegreesRotated() == 270) {
            data.width = image.getHeight();
            data.height = image.getWidth();
        } else {
            data.width = image.getWidth();
            data.height = image.getHeight();
        }

        return data;
    }

    /**
     * Notifies onDelete and updateFileSize even when the item was not in the map.
     */
    private void removeSelected(IImage image) {
        if (image == null) {
            return;
        }

        if (pickerData != null) {
            pickerData.remove(image.fullSizeImageUri());
        }
        if (pickerListener != null) {
            pickerListener.onDelete(image.fullSizeImageUri());
            pickerListener.updateFileSize();
        }
    }

    /**
     * Adds one item during drag-selection. Items with id -1000 and videos under exclusion are
     * skipped silently; file checks match the tap path, with tips only when showError is set.
     */
    private void addSelectedImage(IImage image, boolean showError) {
        if (image == null) {
            return;
        }
        
        if (image.getId() == -1000) {
            return;
        }

        boolean isVideo = ImageManager.isVideo(image);
        if (exclusion && isVideo) {
            return;
        }

        if (!isVideo && !Utils.isSupportedImageFormat(image.getDataPath())) {
            if (showError) {
                CommonUI.showTipInfo(getContext(), R.string.file_error);
            }
            return;
        } else if (isVideo && !BTFileUtils.isFileExist(image.getDataPath())) {
            if (showError) {
                CommonUI.showTipInfo(getContext(), R.string.file_error);
            }
            return;
        }

        if (TextUtils.isEmpty(image.getDataPath())) {
            if (showError) {
                CommonUI.showTipInfo(getContext(), R.string.file_error);
            }
            return;
        }

        File file = new File(image.getDataPath());
        if (file.exists() && file.length() < 1024) {
            if (showError) {
                CommonUI.showTipInfo(getContext(), R.string.file_error);
            }
            return;
        }

        // Items already selected are skipped, so repeated drag callbacks over the same item do not
        // notify the host again. Nothing is added when there is no picker listener.
        if (pickerData != null && !pickerData.containsKey(image.fullSizeImageUri())) {
            Util.PickerData data = buildPickerData(image, isVideo);
            if (pickerListener != null) {
                boolean videoSuccess = pickerListener.onAdd(image.fullSizeImageUri(), data, isVideo);
                if (videoSuccess) {
                    pickerData.put(image.fullSizeImageUri(), data);
                } else {
                    // A refused add, such as one over the host's limit, stops slide selection in
                    // the grid, ending the drag.
                    if (gridView != null) {
                        gridView.stopSlideSelected();
                    }
                }
                pickerListener.updateFileSize();

                // The cloud tip follows the same picker-state rule as taps but is gated by
                // showError instead of an error flag.
                if (videoSuccess && atCloud(image) && (mediaPicker != null ? mediaPicker.getState() : 0) != 3) {
                    if (pickerListener != null && showError) {
                        pickerListener.onShowAtCloudTip(isVideo);
                    }
                }
            }
        }


    }

    /**
     * Drag additions always show file-error tips.
     */
    private void addSelected(IImage image) {
        addSelectedImage(image, true);
    }

    /**
     * Begins a range select operation, keeping a copy of the current selection
     *
     * @param selecting True if the drag removes items from the selection, false if it adds them
     */
    @Override
    public void onSelectStart(boolean selecting) {
        // Without a selection map neither the snapshot nor the drag direction is recorded, and
        // onSelected returns early too.
        if (pickerData == null) return;
        this.selecting = selecting;
        // Every drag, including the first, copies the current selection into the snapshot.
        if (pickedBackup == null) {
            pickedBackup = new LinkedHashMap<>();
        } else {
            pickedBackup.clear();
        }
        pickedBackup.putAll(pickerData);
    }

    /**
     * A non-null result means the Uri was selected when the drag began.
     */
    private Util.PickerData getSelectedData(Uri uri) {
        return pickedBackup != null ? pickedBackup.get(uri) : null;
    }

    @Override
    public boolean isOverMaxNum() {
        // With a limit of 9 and 9 items picked this returns true; a null map or a limit of zero or
        // below never counts as over.
        return maxPhotos > 0 && pickerData != null && pickerData.size() >=  maxPhotos;
    }

    /**
     * Called as the drag end moves: startIndex is the anchor, oldEnd the previous end and newEnd
     * the current end, all flat indexes. Single-select ignores drags.
     */
    @Override
    public void onSelected(int startIndex, int oldEnd, int newEnd,
                           boolean called) {
        if (!multiSelect) return;
        if (pickerData == null) return;

        // Items that leave the dragged range get their state from before the drag back,
        // items that enter it get the drag's action applied
        if (selecting) {
            // The anchor is re-applied on each call; removeSelected notifies the host even when
            // the anchor was not selected.
            removeSelected(getImage(startIndex));
            // Previous end lies before the anchor; the cases below split by where the new end
            // falls.
            if (startIndex > oldEnd) {
                if (oldEnd > newEnd) {
                    for (int i = newEnd; i < oldEnd; i++) {
                        IImage image = getImage(i);
                        if (image != null && image.fullSizeImageUri() != null) {
                            if (getSelectedData(image.fullSizeImageUri()) != null) {
                                addSelected(image);
                            }
                        }
                    }
                } else if (newEnd > startIndex) {
                    for (int i = newEnd; i > startIndex; i--) {
                        IImage image = getImage(i);
                        if (image != null && image.fullSizeImageUri() != null) {
                            // In a removing drag, only items that were selected in the snapshot
                            // are put back.
                            if (getSelectedData(image.fullSizeImageUri()) != null) {
                                addSelected(image);
                            }
                        }
                    }
                    for (int i = oldEnd; i < startIndex; i++) {
                        removeSelected(getImage(i));
                    }
                } else {
                    for (int i = oldEnd; i < newEnd; i++) {
                        removeSelected(getImage(i));
                    }
                }
            } else if (startIndex == oldEnd) {
                if (oldEnd > newEnd) {
                    for (int i = newEnd; i < oldEnd; i++) {
                        IImage image = getImage(i);
                        if (image != null && image.fullSizeImageUri() != null) {
                            if (getSelectedData(image.fullSizeImageUri()) != null) {
                                addSelected(image);
                            }
                        }
                    }
                } else {
                    for (int i = newEnd; i > oldEnd; i--) {
                        IImage image = getImage(i);
                        if (image != null && image.fullSizeImageUri() != null) {
                            if (getSelectedData(image.fullSizeImageUri()) != null) {
                                addSelected(image);
                            }
                        }
                    }
                }
            } else {
                if (oldEnd > newEnd) {
                    if (newEnd > startIndex) {
                        for (int i = oldEnd; i > newEnd; i--) {
                            removeSelected(getImage(i));
                        }
                    } else {
                        for (int i = newEnd; i < startIndex; i++) {
                            IImage image = getImage(i);
                            if (image != null && image.fullSizeImageUri() != null) {
                                if (getSelectedData(image.fullSizeImageUri()) != null) {
                                    addSelected(image);
                                }
                            }
                        }
                        for (int i = startIndex + 1; i <= oldEnd; i++) {
                            removeSelected(getImage(i));
                        }
                    }
                } else {
                    for (int i = newEnd; i > oldEnd; i--) {
                        IImage image = getImage(i);
                        if (image != null && image.fullSizeImageUri() != null) {
                            if (getSelectedData(image.fullSizeImageUri()) != null) {
                                addSelected(image);
                            }
                        }
                    }
                }
            }
        } else {
            // Re-applying the anchor is harmless here, since addSelectedImage skips items already
            // in the map.
            addSelected(getImage(startIndex));
            if (startIndex > oldEnd) {
                if (oldEnd > newEnd) {
                    for (int i = newEnd; i < oldEnd; i++) {
                        IImage image = getImage(i);
                        if (image != null && image.fullSizeImageUri() != null) {
                            // In an adding drag, only items absent from the snapshot are taken out
                            // again, so earlier picks survive the drag.
                            if (getSelectedData(image.fullSizeImageUri()) == null) {
                                removeSelected(image);
                            }
                        }
                    }
                } else if (newEnd > startIndex) {
                    for (int i = newEnd; i > startIndex; i--) {
                        IImage image = getImage(i);
                        if (image != null && image.fullSizeImageUri() != null) {
                            if (getSelectedData(image.fullSizeImageUri()) == null) {
                                removeSelected(image);
                            }
                        }
                    }
                    for (int i = oldEnd; i < startIndex; i++) {
                        addSelected(getImage(i));
                    }
                } else {
                    for (int i = oldEnd; i < newEnd; i++) {
                        addSelected(getImage(i));
                    }
                }
            } else if (startIndex == oldEnd) {
                if (oldEnd > newEnd) {
                    for (int i = newEnd; i < oldEnd; i++) {
                        IImage image = getImage(i);
                        if (image != null && image.fullSizeImageUri() != null) {
                            if (getSelectedData(image.fullSizeImageUri()) == null) {
                                removeSelected(image);
                            }
                        }
                    }
                } else {
                    for (int i = newEnd; i > oldEnd; i--) {
                        IImage image = getImage(i);
                        if (image != null && image.fullSizeImageUri() != null) {
                            if (getSelectedData(image.fullSizeImageUri()) == null) {
                                removeSelected(image);
                            }
                        }
                    }
                }
            } else {
                if (oldEnd > newEnd) {
                    if (newEnd > startIndex) {
                        for (int i = newEnd + 1; i <= oldEnd; i++) {
                            addSelected(getImage(i));
                        }
                    } else {
                        for (int i = newEnd + 1; i < startIndex; i++) {
                            IImage image = getImage(i);
                            if (image != null && image.fullSizeImageUri() != null) {
                                if (getSelectedData(image.fullSizeImageUri()) == null) {
                                    removeSelected(image);
                                }
                            }
                        }
                        for (int i = startIndex + 1; i <= oldEnd; i++) {
                            addSelected(getImage(i));
                        }
                    }
                } else {
                    for (int i = newEnd; i > oldEnd; i--) {
                        IImage image = getImage(i);
                        if (image != null && image.fullSizeImageUri() != null) {
                            if (getSelectedData(image.fullSizeImageUri()) == null) {
                                removeSelected(image);
                            }
                        }
                    }
                }
            }
        }

        // Redraws only when the caller asks; onSelectStop always redraws at the end of a drag.
        if (called) {
            gridView.invalidate();
        }
    }

    @Override
    public void onSelectStop() {
        gridView.invalidate();
    }

    @Override
    public void onLayoutComplete(boolean changed) {
        layoutComplete = true;
        // The saved scroll is applied once, after the first layout, and only when selection is
        // enabled.
        if (canSelected && !scrollRestored) {
            gridView.setScrollY(lastScrollY);
            scrollRestored = true;
        }

    }

    @Override
    public boolean isSelected(IImage image) {
        boolean selected = false;
        if (image == null) {
            return false;
        }

        // Selection is decided purely by the item's full-size Uri being in the map.
        if (pickerData != null && pickerData.containsKey(image.fullSizeImageUri())) {
            selected = true;
        }

        return selected;
    }

    @Override
    public boolean atCloud(IImage image) {
        // False unless upload flags are wanted and the cloud-name set exists; otherwise compares
        // the image's data path with the stored names.
        return image != null && needUploadFlag && cloudFileNames != null ? cloudFileNames.contains(image.getDataPath()) : false;
    }

    @Override
    public void onLargeView(int pos) {
        if (pickerListener != null) {
            pickerListener.onLargeView(pos);
        }
    }

    @Override
    public void onCameraImageClick(boolean color) {
        if (pickerListener != null) {
            pickerListener.onCameraImageClick(color);
        }
    }

    /**
     * Opens the path as a Uri with a MediaPlayer only to read its duration in milliseconds, then
     * releases it; returns 0 when the player cannot be created or creation throws.
     */
    @Override
    public long getDurationFromMP(String path) {
        long dur = 0;
        try {
            MediaPlayer mp = MediaPlayer.create(getContext(), Uri.parse(path));
            if (mp != null){
                dur = mp.getDuration();
                mp.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dur;
    }

    @Override
    public boolean isPhotoSelected() {
        // Without a host listener no photo counts as selected.
        if (pickerListener != null) {
            return pickerListener.isPhotoSelected();
        } else {
            return false;
        }
    }

    /**
     * Passes the slider view to the grid; does nothing before the grid is found.
     */
    public void bindSlider(View slideView) {
        if (gridView != null) {
            gridView.bindSlider(slideView);
        }
    }

    public void recoverSlider() {
        if (gridView != null) {
            gridView.recoverSlider();
        }
    }

    @Override
    public void onScroll(float alpha) {

    }

    /**
     * Drag-selection can be switched off in the grid; the call is dropped when the grid is
     * missing.
     */
    public void setCanSlideSelected(boolean can) {
        if (gridView != null) {
            gridView.setCanSlideSelected(can);
        }
    }
}
