/*
 * Shows photo thumbnails in a four-column grid, with an optional add tile, and lets a long press
 * lift a thumbnail into a floating window that follows the finger while an ItemTouchHelper
 * callback reorders the list. setFiles rebuilds the AutoFixedItem list through refreshItems or
 * refreshItemsWithFiles, ThumbAdapter binds each item and starts its load, and loaded bitmaps
 * return as BitmapTask runnables that set the image on the child view at that index. In view mode
 * 0, with 13 or more files and not toggled, only 12 tiles appear and the last one carries an
 * overflow count; tapping it sets toggled and rebuilds the full list. The drag state is shared by
 * onLongPress, onTouchEvent, onDrag, onUnSelected and animateBackToPosition. This state is
 * dragView, dragLayoutParams, touchOffsetX/Y and downX/downY.
 */
package com.dw.babytime.views.drag;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.imageloader.IndexITarget;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.Request;
import com.dw.core.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewActDragRecyclerView extends RecyclerView implements com.dw.babytime.views.drag.OnDragListener,
        OnThumbClickListener {
    /**
     * File count at which view mode 0 collapses the grid. With 15 files, 12 tiles are shown, and
     * the 12th shows 15 - 12 + 1 = 4.
     */
    public static final int MIN_MUN = 13;
    private final int INVALIDPOINT = -1;
    /**
     * An add tile is appended only while the file count is below this value. At the default 0 the
     * add tile appears only when the list would otherwise be empty.
     */
    private int maxPhoto = 0;       //最多显示的图片数量

    private View dragView = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams dragLayoutParams = null;
    private boolean isDragging = false;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Read from the styled attribute at index 2. Mode 0 enables collapsing, the overflow counter
     * and sizing of the mask overlay.
     */
    private int viewMode = 0;
    /**
     * When true, all files are shown instead of the collapsed 12. updateToggleState and
     * expandThumbs set it to true, and only setToggled can set it back to false.
     */
    private boolean toggled  = false;
    int viewLeftInWindow;
    int viewTopInWindow;

    public NewActDragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Replaces the incoming height spec with AT_MOST 16777215, the largest size the
        // measured-size mask keeps. The grid therefore measures tall enough for all its rows
        // instead of being bounded by its parent, and the enclosing scroll view does the
        // scrolling.
        int expendSize = MeasureSpec.makeMeasureSpec(
                (1 << 24) - 1, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expendSize);
    }

    /**
     * Passes every event to gestureDetector so long presses reach LongPressListener. It returns
     * false so that RecyclerView and the ItemTouchHelper still receive the gesture.
     */
    private RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            gestureDetector.onTouchEvent(e);
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            gestureDetector.onTouchEvent(e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };
    private GridLayoutManager gridLayoutManager;
    private OnExchangeListener exchangeListener;
    private List<BaseItem> items;
    private GestureDetectorCompat gestureDetector;
    private OnThumbClickListener thumbClickListener;
    private int itemSpacing;
    private ThumbAdapter adapter;
    private int screenWidth;
    private int screenHeight;
    public NewActDragRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }
    /**
     * Styled attribute indexes 0, 1 and 2 are read as side padding, item spacing and view mode.
     * The thumb size is the screen width minus two side paddings and three gaps, split four ways.
     * For example, with a 1080 screen, 30 padding and 10 spacing: (1080 - 60 - 30) / 4 = 247, and
     * the thumb is square. The DragItemTouchCallback calls back into this view through canNotDrag,
     * onDrag and onUnSelected.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.NewActDragRecyclerView, defStyleAttr, 0);
        this.viewMode = a.getInt(2, 0);
        itemSpacing = a.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_sub_padding));
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        int sidePadding = a.getDimensionPixelSize(0, getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_padding));
        thumbWidth = (screenWidth - sidePadding * 2 - itemSpacing*3) / 4;
        thumbHeight = thumbWidth;
        addIconRes = R.drawable.ic_new_activity_add;
        gridLayoutManager = new GridLayoutManager(context, 4);
        gridLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        setLayoutManager(gridLayoutManager);
        initGestureDetector();
        addOnItemTouchListener(touchListener);
        DragItemTouchCallback callback = new DragItemTouchCallback(this);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(this);
        touchCallback = callback;
        // With no item animator, the moves and full refreshes below take effect without default
        // item animations.
        setItemAnimator(null);
        // The TypedArray is recycled only after every attribute has been read.
        a.recycle();

    }

    private void initGestureDetector() {
        // Keeps an existing detector, so a repeated call does not replace it.
        if (gestureDetector != null) return;
        gestureDetector = new GestureDetectorCompat(getContext(), new LongPressListener());
    }

    public void setExchangeListener(OnExchangeListener exchangeListener) {
        this.exchangeListener = exchangeListener;
    }

    /**
     * 添加自动滚动支持
     */
    private DragScrollView scrollView;
    /**
     * This view is scrolled by autoScroll during a drag, and its interception and focus are
     * toggled by requestDisallowIntercept. Leaving it null disables both.
     */
    public void setScrollView(DragScrollView scrollView) {
        this.scrollView = scrollView;
    }

    private int addIconRes;

    private DragItemTouchCallback touchCallback;


    /**
     * 设置最多有多少张图片可以添加
     * @param max
     */
    public void setMaxPhoto(int max) {
        maxPhoto = max;
    }


    private int dragPosition;

    public void setListener(OnThumbClickListener listener) {
        this.thumbClickListener = listener;
    }

    /**
     * Returns a new array holding the thumb width and height computed in init.
     */
    public int[] getSize(){
        return new int[]{thumbWidth, thumbHeight};
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    public void setFiles(List<String> itemList) {
        refreshItems(itemList);
    }


    /**
     * The timestamp is not used. Lists that carry FileItems go through refreshItemsWithFiles, and
     * plain path lists go through refreshItems.
     */
    public void setFiles(List<FileItem> fileItems, List<String> files, long timestamp) {
        refreshItemsWithFiles(files, fileItems);
    }

    public void setFiles(List<String> filepaths, long timestamp) {
        refreshItems(filepaths);
    }

    public void setFiles(List<FileItem> fileItems, List<String> filepaths) {
        refreshItemsWithFiles(filepaths, fileItems);
    }

    /**
     * Called from bindDragHolder with the adapter position. Local items are decoded from disk on a
     * background executor. Other items are fetched by URL through the image loader.
     */
    private void loadItem(AutoFixedItem item, int index){
        if (item == null) return;
        if (item.islocal) {
            loadThumbAsync(item.filename, index);
        } else {
            loadRemoteThumb(item, index);
        }

    }

    /**
     * Returns null only for an empty name. Otherwise it always returns an item, which stays blank
     * (no filename or URL) when fileItems is null or nothing matches. Each FileItem's fileData is
     * built once from gsonData and cached on the FileItem. A local FileItem matches by its
     * existing file path, and a remote one matches by index 1 of the ImageUrlUtil result.
     */
    private AutoFixedItem findFileItem(String filename, List<FileItem> fileItems) {
        if (TextUtils.isEmpty(filename)) return null;
        AutoFixedItem item = new AutoFixedItem(0);
        if (fileItems == null) return item;

        FileItem fileItem;
        for (int j = 0; j < fileItems.size(); j++) {
            fileItem = fileItems.get(j);
            if (fileItem == null) continue;
            if (fileItem.fileData == null) {
                if (fileItem.local) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                } else {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }
            if (fileItem.fileData == null) continue;

            String path = null;
            String url = null;
            String existFile = null;
            long fid = 0;
            int fileSize = 0;
            if(fileItem.local) {
                if (fileItem.fileData instanceof LocalFileData) {
                    path = ((LocalFileData) fileItem.fileData).getExistFilePath();
                }
            } else if (fileItem.fileData instanceof FileData) {
                FileData fileData = (FileData) fileItem.fileData;
                if(fileData.getFid() != null)
                    fid = fileData.getFid();
                String[] items = ImageUrlUtil.getFitinImageUrl(fileData, thumbWidth, thumbHeight, true);
                if (items != null) {
                    url = items[0];
                    path = items[1];
                    // For the "larger" marker, indexes 4 and 5 give an existing file and its size.
                    // A size that is not numeric makes parseInt throw out of this method.
                    if ("larger".equals(items[2])) {//大图
                        existFile = items[4];
                        fileSize = Integer.parseInt(items[5]);
                    }
                }
            }
            if (path == null || !path.equals(filename)) {
                continue;
            }
            item.filename = filename;
            item.islocal = false;
            item.url = url;
            item.existFile = existFile;
            item.fid = fid;
            item.fileSize = fileSize;
            return item;
        }
        return item;
    }

    /**
     * If the string cannot be turned into FileData, it is treated as a local path. Otherwise the
     * item's filename becomes the path from ImageUrlUtil, and its URL, fid and size come from the
     * same result.
     */
    private AutoFixedItem createItemFromPath(String filename) {
        if (TextUtils.isEmpty(filename)) return null;

        AutoFixedItem item = new AutoFixedItem(0);
        FileData fileData = FileDataUtils.createFileData(filename);
        if (fileData == null) {
            item.islocal = true;
            item.filename = filename;
        } else {
            long fid = 0;
            if(fileData.getFid() != null)
                fid = fileData.getFid();
            String url = null; //如果为本地图片，则为空
            String existFile = null;
            String filepath = null;
            int fileSize = 0;
            String[] items = ImageUrlUtil.getFitinImageUrl(fileData, thumbWidth, thumbHeight, true);
            if (items != null) {
                url = items[0];
                filepath = items[1];
                if ("larger".equals(items[2])) {//大图
                    existFile = items[4];
                    fileSize = Integer.parseInt(items[5]);
                }
            }
            item.filename = filepath;
            item.islocal = false;
            item.url = url;
            item.existFile = existFile;
            item.fid = fid;
            item.fileSize = fileSize;
        }
        return item;
    }


    /**
     *判断是否需要重置toggled
     * @param fileCount
     */
    private void updateToggleState(int fileCount) {
        // Expands a grid that was collapsed once the list drops below the threshold. For example,
        // going from 14 files to 10 sets toggled, so growing past 13 again shows everything. This
        // must run before files is replaced, because it reads the previous list.
        if (viewMode == 0 && files != null && files.size()
                >= MIN_MUN && fileCount < MIN_MUN) {
            toggled = true;
        }
    }

    /**
     * The value -1 means no collapse. A positive value is the number drawn on the last tile of the
     * collapsed grid.
     */
    private int extraPhotoCount = -1;
    //几张定宽图片
    private void refreshItemsWithFiles(List<String> filenames, List<FileItem> fileItems) {
        List<BaseItem> items = new ArrayList<>();
        if (filenames != null) {
            updateToggleState(filenames.size());
            extraPhotoCount = -1;
            files = filenames;
            this.fileItems = fileItems;
            int count = filenames.size();
            // Shows only the first 12 files, and the 12th tile's count covers itself plus the
            // hidden ones.
            if (viewMode == 0 && !toggled && count >= MIN_MUN) {
                count = MIN_MUN - 1;
                extraPhotoCount = files.size() - count + 1;
            }
            for (int i = 0; i < count; i++) {
                String filename = filenames.get(i);
                AutoFixedItem item;
                // A path that exists on disk becomes a local item directly. Anything else is
                // looked up among the FileItems.
                if(isLocalFile(filename)) {
                    item = new AutoFixedItem(0);
                    item.islocal = true;
                    item.filename = filename;
                } else {
                    item = findFileItem(filename, fileItems);
                }
                if (item != null) {
                    // Marks the last file tile. In the collapsed grid this is the counter tile
                    // that isLastCounter and bindDragHolder look for.
                    item.last = (i == count-1);
                    items.add(item);
                }
            }
            // A collapsed grid in mode 0 gets no add tile, so it holds exactly MIN_MUN - 1 items.
            // isLastCounter depends on that count.
            if (filenames.size() < maxPhoto){
                if (viewMode == 0) {
                    if (filenames.size() < MIN_MUN) {
                        items.add(new AutoFixedItem(1));
                    } else if (toggled){
                        items.add(new AutoFixedItem(1));
                    }
                } else {
                    items.add(new AutoFixedItem(1));
                }
            }
        }
        // Guarantees at least one tile, so a null or empty list still shows the add tile.
        if (items.isEmpty()) {
            items.add(new AutoFixedItem(1));
        }
        this.items = items;
        if (touchCallback != null) {
            // Dragging is pointless with fewer than two tiles, so it is enabled only from two
            // upward.
            touchCallback.setEnable(this.items.size() < 2 ? false : true);
        }
        // The adapter is created on the first refresh. Later refreshes reuse it.
        if (adapter == null) {
            adapter = new ThumbAdapter();
            setAdapter(adapter);
        } else {
            // The whole data set is reported as changed, so a shorter or longer list is picked up
            // along with the new contents.
            adapter.notifyDataSetChanged();
        }

    }

    //几张定宽图片
    private List<String> files;
    private List<FileItem> fileItems;
    /**
     * Works like refreshItemsWithFiles, but each path is classified by createItemFromPath. The
     * fileItems field is left untouched.
     */
    private void refreshItems(List<String> filenames) {
        List<BaseItem> items = new ArrayList<>();
        if (filenames != null) {
            updateToggleState(filenames.size());
            extraPhotoCount = -1;
            files = filenames;
            int count = filenames.size();
            if (viewMode == 0 && !toggled && count >= MIN_MUN) {
                count = MIN_MUN - 1;
                extraPhotoCount = files.size() - count + 1;
            }
            for (int i = 0; i < count; i++) {
                String filename = filenames.get(i);
                AutoFixedItem item = createItemFromPath(filename);
                if (item != null) {
                    item.last = (i == count-1);
                    items.add(item);
                }
            }
            if (filenames.size() < maxPhoto){
                if (viewMode == 0) {
                    if (filenames.size() < MIN_MUN) {
                        items.add(new AutoFixedItem(1));
                    } else if (toggled){
                        items.add(new AutoFixedItem(1));
                    }
                } else {
                    items.add(new AutoFixedItem(1));
                }
            }
        }
        if (items.isEmpty()) {
            items.add(new AutoFixedItem(1));
        }
        this.items = items;
        if (touchCallback != null) {
            touchCallback.setEnable(this.items.size() < 2 ? false : true);
        }
        if (adapter == null) {
            adapter = new ThumbAdapter();
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Tracks runnables posted to this view so onDetachedFromWindow can cancel them. The list is
     * synchronized because postBitmap runs on executor threads as well as on the main handler.
     */
    private List<BitmapTask> pendingBitmapTasks;
    private boolean isLocalFile(String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            File f = new File(filepath);
            if (f.exists()) return true;
        }
        return false;
    }

    /**
     * Decodes the thumb on BTExecutorService at thumb size. A null result posts nothing, and an
     * OutOfMemoryError is caught, so the tile keeps its placeholder.
     */
    private void loadThumbAsync(final String filename, final int index) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(filename, thumbWidth, thumbHeight, true);
                    if (bitmap != null) {
                        postBitmap(bitmap, index);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing when the item has no URL. The IndexITarget carries the adapter index, and both
     * success and error go through onBitmapLoaded. An error passes a null bitmap, which clears the
     * tile image. Delivery is delayed 100 ms on the application handler and then queued on this
     * view by postBitmap.
     */
    private void loadRemoteThumb(final AutoFixedItem item, final int index) {
        if (item == null) return;
        if (!TextUtils.isEmpty(item.url)) {
            IndexITarget iTarget = new IndexITarget(index) {
                @Override
                public void loadPlaceholder(Drawable placeholderDrawable, int fileType, int id) {

                }

                @Override
                public void loadResult(Object result, int fileType, int index) {
                    onBitmapLoaded((Bitmap) result, fileType, index);
                }

                @Override
                public void loadError(Drawable errorDrawable, int fileType, int index) {
                    onBitmapLoaded(null, fileType, index);
                }

                public void onBitmapLoaded(final Bitmap bitmap, int fileType, final int index) {
                    MyApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            postBitmap(bitmap, index);
                        }
                    }, 100);
                }
            } ;
            // An existing cached file that is a valid image is loaded with its recorded size. In
            // every other case a request at thumb size is made.
            if (!TextUtils.isEmpty(item.existFile)) {
                File file = new File(item.existFile);
                if (file.exists() && BTBitmapUtils.isValidImage(item.existFile)) {
                    BTImageLoader.loadImage(getContext(), item.url, item.existFile, item.filename, 1,
                            item.fileSize, item.fileSize, item.fileSize, iTarget, Request.generateRequestTag());
                } else {
                    BTImageLoader.loadImage(getContext(), item.url, item.filename, 1, thumbWidth, thumbHeight, iTarget, Request.generateRequestTag());
                }
            } else {
                BTImageLoader.loadImage(getContext(), item.url, item.filename, 1, thumbWidth,
                        thumbHeight, iTarget, Request.generateRequestTag());
            }
        }
    }

    /**
     * Posting to this view's queue makes setBitmapToChild run on the UI thread, even when called
     * from the decode thread.
     */
    private void postBitmap(Bitmap bitmap, int index) {
        BitmapTask task = new BitmapTask(index, bitmap);
        if(pendingBitmapTasks == null){
            pendingBitmapTasks = Collections.synchronizedList(new ArrayList<BitmapTask>());
        }
        pendingBitmapTasks.add(task);
        post(task);
    }

    /**
     * The index is used as a child index of the laid-out views. An index outside the current child
     * range is dropped. The view is tagged with the filename of the item at that adapter position.
     */
    private void setBitmapToChild(Bitmap bitmap, int index) {
        int childCount = getChildCount();
        if (index < 0 || index >= childCount) return;

        View view = getChildAt(index);
        AutoFixedItem item = null;
        if (adapter != null && adapter.getItemAt(index) != null) {
            item = (AutoFixedItem) adapter.getItemAt(index);
        }
        if (view != null) {
            DragHolder holder = (DragHolder) getChildViewHolder(view);
            holder.setImage(bitmap);
            if (item != null) {
                view.setTag(item.filename);
            }
        }
    }

    /**
     * Cancels queued bitmap tasks and the pending hide, and drops the click listener. Clicks
     * forward nothing after this until setListener is called again.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pendingBitmapTasks != null) {
            Runnable task;
            for (int i = 0; i < pendingBitmapTasks.size(); i++) {
                task = pendingBitmapTasks.get(i);
                if (task != null) {
                    removeCallbacks(task);
                }
            }
        }
        thumbClickListener = null;

        if (hideTask != null) {
            MyApplication.mHandler.removeCallbacks(hideTask);
        }
    }

    private HideViewTask hideTask;

    /**
     * Hides the source tile 300 ms after a long press, so only the floating copy is visible. It
     * clears hideTask so the next long press builds a task for its own tile.
     */
    class HideViewTask implements Runnable {
        private View view;

        public HideViewTask(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
            hideTask = null;
        }
    }


    /**
     * Applies one loaded bitmap, then removes itself from the pending list so detach does not try
     * to cancel it.
     */
    class BitmapTask implements Runnable {
        private int index;
        private Bitmap bitmap;

        BitmapTask(int index, Bitmap bitmap){
            this.index= index;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            setBitmapToChild(bitmap, index);
            if(pendingBitmapTasks != null){
                pendingBitmapTasks.remove(this);
            }
        }
    }

    class ThumbAdapter extends RecyclerView.Adapter{
        private ThumbAdapter() {
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindDragHolder((DragHolder) holder, position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createDragHolder(parent, viewType);
        }

        /**
         * Returns null for a missing list or a position outside it.
         */
        private BaseItem getItemAt(int position){
            BaseItem item = null;
            if(items != null && position >= 0 && position < items.size()) {
                item = items.get(position);
            }
            return item;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = getItemAt(position);
            if(item != null) {
                return item.itemType;
            }
            return 0;
        }

        /**
         * Add tiles center the icon on a light gray background, and photo tiles center-crop. Both
         * start with a flat color placeholder and are sized to the computed thumb. The mask is
         * sized only in mode 0, where the counter overlay is used.
         */
        public DragHolder createDragHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.drag_item_view, parent, false);
            DragHolder holder = new DragHolder(view);
            holder.setListener(NewActDragRecyclerView.this);
            if (viewType == 1) {
                holder.thumb.setScaleType(ImageView.ScaleType.CENTER);
                holder.thumb.setBackgroundColor(0xFFF2F2F2);
            } else {
                holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            holder.thumb.setImageDrawable(new ColorDrawable(0xFFF0F0F0));
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.thumb.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(thumbWidth, thumbHeight);
            } else {
                params.width = thumbWidth;
                params.height = thumbHeight;
            }
            holder.thumb.setLayoutParams(params);
            if (viewMode == 0) {
                FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) holder.mask.getLayoutParams();
                if (fp == null) {
                    fp = new FrameLayout.LayoutParams(thumbWidth, thumbHeight);
                } else {
                    fp.width = thumbWidth;
                    fp.height = thumbHeight;
                }
                holder.mask.setLayoutParams(fp);
            }
            return holder;
        }

        public void bindDragHolder(DragHolder holder, int position) {
            BaseItem item = getItemAt(position);
            if (item == null) return;

            if (holder.itemView != null) {
                // The column is position % 4. Column 3 gets no right padding, and every tile keeps
                // the bottom gap. For example, position 7 is column 3 and gets only bottom
                // padding.
                int pos = position % 4;
                if (pos == 3) {
                    holder.itemView.setPadding(0, 0, 0, itemSpacing);
                } else {
                    holder.itemView.setPadding(0, 0, itemSpacing, itemSpacing);
                }
            }
            if(item.itemType == 1) {
                holder.setImage(addIconRes);
            } else if(item.itemType == 0) {
                AutoFixedItem autoItem = (AutoFixedItem) item;
                loadItem(autoItem, position);
                // These are the same conditions as isLastCounter. The overlay and count appear
                // only on the last tile of a collapsed grid, and they are hidden on any rebound
                // holder otherwise.
                if (viewMode == 0 && getItemCount() == MIN_MUN - 1 && autoItem.last
                        && !toggled && extraPhotoCount > 0) {
                    BTViewUtils.setViewVisible(holder.photoNumView);
                    BTViewUtils.setViewVisible(holder.mask);
                    if (extraPhotoCount > 0) {
                        holder.photoNumTv.setText(String.valueOf(extraPhotoCount));
                        BTViewUtils.setViewVisible(holder.photoNumTv);
                    } else {
                        BTViewUtils.setViewGone(holder.photoNumTv);
                    }
                } else {
                    BTViewUtils.setViewGone(holder.photoNumView);
                    BTViewUtils.setViewGone(holder.mask);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }



    private long lastUnselectTime;

    @Override
    public boolean canNotDrag(ViewHolder vh) {
        boolean cannot = vh.getItemViewType() == 1;
        if (!cannot) {
            cannot = isLastCounter(vh.getAdapterPosition());
        }
        return cannot;
    }

    @Override
    public void onDrag(int fromPosition, int toPosition) {
        if (items == null || fromPosition < 0 || fromPosition >= items.size() || toPosition < 0 || toPosition >= items.size()) {
            return;
        }
        if (items.get(toPosition).itemType == 1 || isLastCounter(toPosition)) {
            return;
        }
        View view = gridLayoutManager.findViewByPosition(toPosition);
        if (view != null) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            downX = location[0];
            downY = location[1];
        }
        //位置交换
        items.add(toPosition, items.remove(fromPosition));
        //通知
        if (adapter != null) {
            adapter.notifyItemMoved(fromPosition, toPosition);
        }
        if (exchangeListener != null) {
            exchangeListener.onExchange(fromPosition, toPosition);
        }
    }

    @Override
    public void onSelected(ViewHolder vh) {
    }

    @Override
    public void onUnSelected(ViewHolder vh) {
        if (isDragging) {
            lastUnselectTime = System.currentTimeMillis();
            if (vh != null && vh.itemView != null) {
                if (vh.itemView.getVisibility() == View.VISIBLE) {
                    vh.itemView.setVisibility(View.INVISIBLE);
                }
                animateBackToPosition(vh);
            }
        }
    }

    @Override
    public void onAdd() {
        if (thumbClickListener != null) {
            thumbClickListener.onAdd();
        }
    }

    @Override
    public void onThumbSpread() {
    }

    @Override
    public boolean onAddTouch() {
        return false;
    }

    @Override
    public void onThumbClick(int pos) {
        if (isDragging) return;
        boolean shouldCkick = expandThumbs(pos);
        if (shouldCkick) {
            if (thumbClickListener != null) {
                thumbClickListener.onThumbSpread();
            }
        } else if (thumbClickListener != null) {
            thumbClickListener.onThumbClick(pos);
        }
    }

    /**
     * Rebuilds from the last source: the path list alone when no FileItems were kept, or the paths
     * with FileItems otherwise.
     */
    private boolean expandThumbs(int pos) {
        boolean shouldClick = false;
        if(isLastCounter(pos)) {
            toggled = true;
            if(this.fileItems == null) {
                refreshItems(this.files);
            } else {
                refreshItemsWithFiles(this.files, this.fileItems);
            }
            shouldClick = true;
        }
        return shouldClick;
    }

    /**
     * 是否为固定宽高，且数量足够展开时，最后一个摘要位置
     * @return
     */
    private boolean isLastCounter(int pos) {
        if (viewMode == 0 && adapter != null
                && adapter.getItemCount() == MIN_MUN - 1
                && !toggled && extraPhotoCount > 0) {
            BaseItem item = adapter.getItemAt(pos);
            if (item != null && item.itemType == 0) {
                AutoFixedItem autoItem = (AutoFixedItem) item;
                return autoItem.last;
            }
        }
        return false;
    }

    @Override
    public boolean onThumbLongClick() {
        if (thumbClickListener != null) {
            return thumbClickListener.onThumbLongClick();
        }
        return false;
    }

    private int touchOffsetX = 0;
    private int touchOffsetY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragView != null && dragPosition != INVALIDPOINT) {
            try {
                int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        windowX = (int) ev.getX();
                        windowY = (int) ev.getY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (isDragging) {
                            updateDragWindow((int) ev.getRawX(), (int) ev.getRawY());
                            autoScroll(ev);
                            if (exchangeListener != null) {
                                exchangeListener.onDragging();
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        requestDisallowIntercept(false);
                        break;

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onTouchEvent(ev);
    }

    private int lastScrollY;

    /**
     * 设置自动滚动
     *
     * @param ev
     */
    private void autoScroll(MotionEvent ev) {
        if (ev != null && scrollView != null) {

            int moveY = (int) ev.getY();
            int height = getHeight();
            int[] location = new int[2];
            getLocationInWindow(location);
            //此处的100是一个缓冲区域
            int listBottomY = location[1] + height + 100;
            int moveViewRealY = location[1] + moveY + 100;
            //如果移动后的realY大于整个屏幕的高度，并且手指移动后的位置大于recyclerview的底框的高度，那么就往下滚动
            if (listBottomY > screenHeight && moveViewRealY > screenHeight) {
                if (lastScrollY > 0) {
                    int offset = moveY - lastScrollY;
                    if (offset > 0) {
                        scrollView.scrollBy(0, offset);
                    }
                }
            }
            lastScrollY = moveY;
        }
    }

    class LongPressListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(final MotionEvent e) {
            if (isDragging) return;
            if(System.currentTimeMillis() - lastUnselectTime < 800) {
                return;
            }

            requestFocus();
            windowX = (int) e.getX();
            windowY = (int) e.getY();
            View targetView = findChildViewUnder(e.getX(), e.getY());
            if (targetView == null) return;
            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            downX = location[0];
            downY = location[1];
            DragHolder holder = (DragHolder) getChildViewHolder(targetView);
            if (holder == null) return;
            if (holder.getItemViewType() == 1) return;
            int pos = gridLayoutManager.getPosition(targetView);
            if (isLastCounter(pos)) return;
            int x = (int) e.getX();
            int y = (int) e.getY();
            dragPosition = pos;
            if (dragPosition == INVALIDPOINT) return;
            if (hideTask == null) {
                hideTask = new HideViewTask(targetView);
            }
            // Removing before reposting keeps at most one hide pending.
            MyApplication.mHandler.removeCallbacks(hideTask);
            MyApplication.mHandler.postDelayed(hideTask, 300);

            // The finger's offset inside the tile. For example, a touch at x 300 on a tile whose
            // left edge is 250 gives 50, so the copy's corner sits 50 px left of the finger.
            touchOffsetX = windowX - targetView.getLeft();
            touchOffsetY = windowY - targetView.getTop();
            viewLeftInWindow = (int) (e.getRawX() - x);
            viewTopInWindow = (int) (e.getRawY() - y);
            targetView.destroyDrawingCache();
            targetView.setDrawingCacheEnabled(true);
            Bitmap bm = Bitmap.createBitmap(targetView.getDrawingCache());
            startDragInWindow(bm, (int) e.getRawX(), (int) e.getRawY());
            requestDisallowIntercept(true);
        }
    }


    public int windowX, windowY, downX, downY;

    /**
     * 从窗体上移除dragView
     */
    private void removeDragView() {
        if (dragView != null && windowManager != null) {

            try {
                windowManager.removeView(dragView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dragView = null;
            isDragging = false;
        }
    }

    /**
     * 通知parent或者parent的parent以及focus的打开或者关闭
     *
     * @param isDisallowIntercept true则parent不拦截事件
     */
    private void requestDisallowIntercept(boolean isDisallowIntercept) {
        if (scrollView != null) {
            scrollView.requestDisallowInterceptTouchEvent(isDisallowIntercept);
            scrollView.setAllGetFocus(!isDisallowIntercept);
        }

        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(isDisallowIntercept);
            if (parent.getParent() != null) {
                parent.getParent().requestDisallowInterceptTouchEvent(isDisallowIntercept);
            }
        }
    }

    /**
     * Any earlier floating copy is removed first. The copy is 1.1 times the tile bitmap, so 247 px
     * becomes 271. It is not touchable or focusable, so touches keep reaching this list.
     */
    public void startDragInWindow(Bitmap bitmap, int x, int y) {
        removeDragView();
        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragLayoutParams.x = x - touchOffsetX;
        dragLayoutParams.y = y - touchOffsetY;
        //缩放1.1
        dragLayoutParams.width = (int) (1.1f * bitmap.getWidth());
        dragLayoutParams.height = (int) (1.1f * bitmap.getHeight());
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.windowAnimations = 0;

        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bitmap);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(imageView, dragLayoutParams);
        dragView = imageView;
        isDragging = true;
    }

    /**
     * Offsets the window by the touch offset so the copy keeps its grip point under the finger. It
     * does nothing once the copy is gone.
     */
    private void updateDragWindow(int x, int y) {
        if (dragView != null && windowManager != null) {
            dragLayoutParams.alpha = 1.0f;// 透明度
            dragLayoutParams.x = x - touchOffsetX;
            dragLayoutParams.y = y - touchOffsetY;
            windowManager.updateViewLayout(dragView, dragLayoutParams);
        }
    }

    /**
     * Requires a prior startDragInWindow, because it reads dragLayoutParams. It moves the copy
     * linearly over 200 ms from its current spot to downX/downY. The update adds the touch offset
     * back because updateDragWindow subtracts it. On end or cancel the tile is shown again, and
     * the copy is removed on the tile's next frame.
     */
    private void animateBackToPosition(final ViewHolder viewHolder) {
        final ValueAnimator animator = ValueAnimator.ofObject(new PointEvaluator(),  new Point(
                dragLayoutParams.x, dragLayoutParams.y), new Point(downX, downY));
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point point = (Point) animator.getAnimatedValue();
                updateDragWindow(point.x + touchOffsetX, point.y + touchOffsetY);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (viewHolder != null && viewHolder.itemView != null) {
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDragView();
                        }
                    });
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (viewHolder != null && viewHolder.itemView != null) {
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDragView();
                        }
                    });
                }
            }

        });
        animator.start();
    }
}
