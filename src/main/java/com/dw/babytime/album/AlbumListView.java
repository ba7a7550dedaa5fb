/*
 * Shows a baby's activities as a pull-to-refresh list of date rows, each row holding a grid of
 * photo and video thumbnails. onStart reads the cached activity list from ActivityMgr for the
 * chosen year, month, type and source and renders it through setItems, BabyAlbumHelper,
 * AlbumAdapter and DateGroupView.bindItem, which starts each thumbnail load. Network refreshes and
 * further pages are requested by id, and their replies come back through the "/acti/get" receiver
 * that setActivity registers; only the reply whose id matches requestId is applied. The items
 * list, loadState, requestId and mediaCount are shared by all these paths. setActivity must be
 * called before onStart, and onFinishInflate must have run before any rows are set.
 */
package com.dw.babytime.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dw.babytime.R;
import com.dw.babytime.album.help.AlbumListItem;
import com.dw.babytime.album.help.BabyAlbumHelper;
import com.dw.babytime.album.help.Cell;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.Common;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.upload.BlockFileUploadBaseRunnable;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.DateUtils;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.language.DateConverter;
import com.dw.babytime.views.RefreshableView;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.imageloader.CustomOriginalCacheInterceptor;
import com.dw.btime.module.qbb_fun.imageloader.VideoSplitThumbnailRequest;
import com.dw.btime.module.qbb_fun.utils.BTBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.image.BitmapRequest;
import com.dw.core.imageloader.request.video.VideoThumbnailRequest;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Listens to its own ListView's scrolling to load the next page when the end is reached, and to
 * its own pull gesture to refresh from the server.
 */
public class AlbumListView extends RefreshableView
        implements AbsListView.OnScrollListener, RefreshableView.RefreshListener {

    public static final int TYPE_ALBUM = 1;

    public static final int MAX_CELL_NUM = 16;

    public static final int MIN_CELL_NUM = 4;

    /**
     * 86,400,000 ms; bindItem compares a row's time span against multiples of it to pick one of
     * three date-title formats.
     */
    public static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    private LinkedHashSet<Long> lastSelectedFiles;

    private AlbumActivity activity;
    private ListView listView;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private BabyAlbumHelper albumHelper;
    private AlbumAdapter adapter;
    private AlbumStatisListView.OnShowProgressListener progressListener;
    /**
     * Row of type 0 kept as the last item whenever more pages exist; setItems strips it before
     * appending new rows and adds it back, and onScroll loads more only when it is the last row.
     */
    private Common.Item loadingItem = new Common.Item(0);
    /**
     * Rows read by the adapter; null until the first setItems, and set back to null by onStop and
     * by full rebuilds so that the next setItems starts a new list instead of appending.
     */
    private List<Common.Item> items = null;
    private int loadState;
    private boolean loadingMore;

    /**
     * Id returned by ActivityMgr for the request in flight; 0 means none, and replies with any
     * other id are dropped.
     */
    private int requestId = 0;
    private boolean scrolling = false;

    /**
     * Set when a shown activity changes while paused; onResume then rebuilds the list once.
     */
    private boolean needUpdate = false;
    private boolean paused = false;
    private boolean stopped = true;
    /**
     * Media counted since the last reset, compared with minLoadMediaNum to decide whether to chain
     * another page request.
     */
    private int mediaCount = 0;
    private int minLoadMediaNum = 0;
    /**
     * year and month both -1 select the local-and-last-uploaded list, which has no server refresh
     * or paging.
     */
    private int year = 0;
    private int month = 0;
    private AlbumStatisListView.OnShowEmptyViewListener emptyViewListener;

    private long babyId;

    private int type = 0;
    /**
     * The value "babyLiked" switches the reads to the favourites list and its own refresh time.
     */
    private String babySource = "baby";

    private OnAlbumUpdateListener albumUpdateListener;
    private boolean showLocalMedia;
    /**
     * Stays -1 until the last page is in place; setItems then fills both counts from countMedia.
     */
    private int photoCount = -1;
    private int videoCount = -1;
    /**
     * true while the counts are unknown; getPhotoNum and getVideoNum return the counts only once
     * setItems has cleared it, and -1 otherwise.
     */
    private boolean countsValid = true;
    private OnClickThumbnailListener clickThumbnailListener;
    private boolean selectable;
    private OnSelectedListener selectedListener;
    /**
     * List position restored by setItems on restore calls; getListFirstVisibleItem gives a value
     * in the same header-inclusive positions.
     */
    private int lastSelectPos = 0;
    private boolean fromCommunity = false;

    private View headView;
    private boolean showHeadView = true;

    private LayoutInflater inflater;

    /**
     * 10dp converted to pixels and rounded by adding 0.5 before truncating, e.g. density 2.75
     * gives 27.5 + 0.5 = 28.
     */
    private int horizontalPadding;
    private int verticalPadding;


    /**
     * The ListView is not available yet; it is looked up in onFinishInflate.
     */
    public AlbumListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setRefreshListener(this);

        horizontalPadding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, getResources().getDisplayMetrics()) + 0.5);
        verticalPadding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, getResources().getDisplayMetrics()) + 0.5);
    }

    /**
     * Adds the header before any adapter is set, as setItems only creates the adapter later;
     * passing false makes the header row unselectable.
     */
    private void initViews() {

        headView = inflater.inflate(R.layout.album_list_head_from_mamiyin, null);
        headView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        listView.addHeaderView(headView, null, false);

    }

    /**
     * Runs after every setItems, so setNeedHeadView(false) takes effect at the next render rather
     * than at once.
     */
    private void removeHeadViewIfNeeded() {
        if (!showHeadView) {
            if (listView != null && listView.getHeaderViewsCount() > 0 && headView != null) {
                listView.removeHeaderView(headView);
            }
        }
    }

    public void setNeedHeadView(boolean isNeed) {
        showHeadView = isNeed;
    }

    /**
     * Wraps this view in the image loader's PauseOnScrollListener as the listener it forwards to;
     * that is the route by which onScroll and onScrollStateChanged here get called.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (ListView) findViewById(R.id.gallery_list);
        initViews();
        listView.setScrollingCacheEnabled(false);
        PauseOnScrollListener listener = new PauseOnScrollListener(SimpleImageLoader.with(this), true, this);

        listView.setOnScrollListener(listener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                scrolling = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                scrolling = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrolling = true;
                break;
            default:
                break;
        }
    }

    /**
     * Fires when the last adapter row is on screen, e.g. first 3 + 5 visible == 8 total; it loads
     * more only when idle and the last row is the loading item.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (firstVisibleItem + visibleItemCount == totalItemCount) {

            if (loadState == 0) {
                List<Common.Item> items = this.items;
                if (items != null && items.size() > 0) {
                    if (items.get(items.size() - 1).type == 0) {
                        // Reset so the reply's threshold check counts only the media of this new
                        // batch.
                        mediaCount = 0;
                        loadMore();
                    }
                }
            }
        }
    }


    public void setLastSelectPos(int lastSelectPos) {
        this.lastSelectPos = lastSelectPos;
    }

    public void setLastSelectedFiles(LinkedHashSet<Long> lastSelectedFiles) {
        this.lastSelectedFiles = lastSelectedFiles;
    }

    public void setIsFromCommunity(boolean fromCommunity) {
        this.fromCommunity = fromCommunity;
    }

    public int getVideoNum() {
        // The counts are only returned after the last page is shown; before that the caller gets
        // -1.
        if (!countsValid) {
            return videoCount;
        }
        return -1;
    }

    public int getPhotoNum() {
        if (!countsValid) {
            return photoCount;
        }
        return -1;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getType() {
        return type;
    }

    public void toTop() {
        BTViewUtils.moveListViewToTop(listView);
    }


    public void setShowLocalMedia(boolean showLocalMedia) {
        this.showLocalMedia = showLocalMedia;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Registers the four message receivers this view depends on, so it must be called before
     * onStart.
     */
    public void setActivity(AlbumActivity activity) {
        this.activity = activity;
        activity.registerMessageReceiver("/acti/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies arriving after onStop are dropped.
                if (stopped)
                    return;
                Bundle bundle = msg.getData();
                int id = bundle.getInt("requestId", 0);

                if (id == 0)
                    return;

                // Only the reply to the latest request is applied; clearing requestId makes any
                // duplicate reply with the same id fall through.
                if (id == requestId) {
                    requestId = 0;
                    if (BaseActivity.isMessageOK(msg)) {
                        if (albumUpdateListener != null)
                            albumUpdateListener.onAlbumUpdate();
                        boolean refresh = bundle.getBoolean("refresh", false);
                        int count = bundle.getInt("count", 0);
                        List<Activity> data = ((ActivityListRes) msg.obj).getList();
                        // A full page implies more may exist, e.g. count 20 with 20 results gives
                        // true, with 12 gives false.
                        boolean hasMoreData = (data.size() >= count);
                        // Back to idle before setItems, so the footer shows the "more" state and
                        // pull refresh ends.
                        setLoadState(0, false);
                        // For a refresh outside favourites mode the whole cached month is reread
                        // from ActivityMgr instead of using only the reply page, and items is
                        // cleared so the list is rebuilt rather than appended to.
                        if (refresh) {
                            stopImageLoading();
                            List<Activity> allData = data;
                            if (!"babyLiked".equals(babySource)) {
                                allData = BTEngine.singleton().getActivityMgr()
                                        .getActivityList(babyId,
                                                year, month, type);
                            }

                            initHelper();
                            mediaCount += albumHelper.getMediaNum(allData);
                            items = null;
                            setItems(allData, null, hasMoreData, false);
                        } else {
                            initHelper();
                            mediaCount += albumHelper.getMediaNum(data);
                            setItems(data, null, hasMoreData, false);
                        }
                        // Chains another page while too few media have come in, e.g.
                        // minLoadMediaNum 8 and a batch adding 5 with more data leads to loadMore.
                        if (mediaCount <= minLoadMediaNum && hasMoreData) {
                            loadMore();
                        }
                    } else {
                        setLoadState(0, false);
                        // The empty view is shown only when nothing is on screen; error code 1005
                        // and having no babies pass false as the second flag, other errors pass
                        // true.
                        if (BaseActivity.isMessageError(msg) && (items == null || items.size() == 0)) {
                            List<BabyData> babyList = BTEngine.singleton().getBabyMgr().getBabyList();
                            if (babyList != null && babyList.size() > 0) {
                                if (msg.arg1 == 1005) {
                                    if (emptyViewListener != null) {
                                        emptyViewListener.showEmptyView(true, false);
                                    }
                                } else {
                                    if (emptyViewListener != null) {
                                        emptyViewListener.showEmptyView(true, true);
                                    }
                                }
                            } else {
                                if (emptyViewListener != null) {
                                    emptyViewListener.showEmptyView(true, false);
                                }
                            }
                        }
                    }
                }
            }
        });
        // Creation and update of a local activity share one handler that rebuilds the list when a
        // shown cell belongs to it.
        activity.registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                onLocalActivityMessage(msg);
            }
        });
        activity.registerMessageReceiver("/acti/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        onLocalActivityMessage(msg);
                    }
                });
        // Updates the upload status of every cell of the given activity in place, without a
        // rebuild.
        activity.registerMessageReceiver("MSG.ACTIVITY.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (items == null)
                    return;
                Bundle bundle = msg.getData();
                long actid = bundle.getLong("actid", 0);
                int status = bundle.getInt("status", 0);

                for (Common.Item item : items) {
                    boolean changed = false;
                    if (item != null && item.type == 1) {
                        List<Cell> cells = ((AlbumListItem) item).cells;

                        // cells of one activity are adjacent, so stop after the matching run
                        for (Cell cell : cells) {
                            if (cell != null && cell.actId == actid) {
                                cell.status = status;
                                changed = true;
                                continue;
                            }
                            if (changed) {
                                break;
                            }
                        }

                        // Notifies once per row that had a matching cell.
                        if (changed && adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setThumbnailSize(int w, int h) {
        thumbnailWidth = w;
        thumbnailHeight = h;
    }

    public void setMinLoadMediaNum(int min) {
        minLoadMediaNum = min;
    }

    public void setBabyId(long id) {
        this.babyId = id;
    }

    public void setOnShowProgressListener(AlbumStatisListView.OnShowProgressListener l) {
        this.progressListener = l;
    }

    public void setOnShowEmptyViewListener(
            AlbumStatisListView.OnShowEmptyViewListener l) {
        emptyViewListener = l;
    }

    public void setOnAlbumUpdateListener(OnAlbumUpdateListener l) {
        albumUpdateListener = l;
    }

    public void setOnClickThumbnailListener(OnClickThumbnailListener l) {
        clickThumbnailListener = l;
    }

    public void setOnSelectedListener(OnSelectedListener l) {
        selectedListener = l;
    }

    public void initHelper() {
        // Created lazily, but set up again on every call, since showLocalMedia, type and
        // babySource may have changed since the previous call.
        if (albumHelper == null) {
            albumHelper = new BabyAlbumHelper();
        }
        albumHelper.setup(showLocalMedia, type, babySource);
    }

    public void onStart(int year, int month, int type, long refresh,
                        String babySource) {
        // Without an activity nothing starts; onDestroy sets it to null.
        if (activity == null)
            return;
        stopped = false;
        this.year = year;
        this.month = month;
        this.type = type;
        this.babySource = babySource;
        // The counts are unknown again until the last page of the new selection is set.
        photoCount = -1;
        videoCount = -1;
        countsValid = true;
        boolean needRefreshActivity = false;
        boolean hasMore = false;
        List<Activity> data = null;
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        // The local list is shown as is, with pull refresh disabled and no request sent.
        if (this.year == -1 && this.month == -1) {
            data = mgr.getLocalAndLastUploadActivityList(babyId, this.type);
            setItems(data, null, hasMore, true);
            setLoadState(0, false);
            setRefreshEnabled(false);
            return;
        } else {
            setRefreshEnabled(true);
        }

        if ("babyLiked".equals(this.babySource)) {
            data = mgr.getFavActivityList(babyId);
        } else {
            data = mgr.getActivityList(babyId, this.year, this.month, this.type);
        }

        // Nothing cached: hide the list, show external progress (state 1) and fetch the first page
        // from the server.
        if (data == null || data.isEmpty()) {
            mediaCount = 0;
            requestId = mgr.refreshActivityList(babyId, babySource, this.year, this.month, this.type);
            setLoadState(1, false);
            return;
        }

        long refreshTime;
        if ("babyLiked".equals(this.babySource)) {
            refreshTime = mgr.getFavRefreshTime(babyId, this.year, this.month, this.type);
            needRefreshActivity = mgr.needRefreshFav(babyId, this.year, this.month,
                    this.type);
        } else {
            refreshTime = mgr.getActivityRefreshTime(babyId, this.year, this.month,
                    this.type);
            needRefreshActivity = mgr.needRefreshActivity(babyId, this.year,
                    this.month, this.type);
        }

        // refresh is a time from the caller; when it is newer than the stored refresh time, a
        // refresh is forced.
        if (refresh > refreshTime) {
            needRefreshActivity = true;
        }

        boolean needLoadMore = false;
        initHelper();
        // Adds to whatever mediaCount already holds; the count is reset only on the empty-cache
        // path, in refreshList and before each load-more.
        mediaCount += albumHelper.getMediaNum(data);
        // The cache is shown in both branches; this only chooses between topping it up with more
        // pages and replacing it from the server.
        if ((mediaCount <= 0) || needRefreshActivity) {
            needLoadMore = true;
        }
        if (!needLoadMore) {
            setLoadState(0, false);
            hasMore = mgr.hasMoreActivityOnCloud(babyId, this.year, this.month,
                    this.type);
            setItems(data, null, hasMore, true);
            if (mediaCount <= minLoadMediaNum && hasMore) {
                loadMore();
            }
        } else {
            setLoadState(0, false);
            hasMore = mgr.hasMoreActivityOnCloud(babyId, this.year, this.month,
                    this.type);
            setItems(data, null, hasMore, true);
            // fromUser false makes setLoadState start the refresh indicator itself, as no pull
            // gesture has shown it.
            refreshList(false);
        }

    }

    public void onStop() {
        // Dropping the adapter and items makes the next setItems build a new adapter and a new
        // list; stopped makes pending replies be ignored.
        stopped = true;
        listView.setAdapter(null);
        stopImageLoading();
        items = null;
        adapter = null;
    }

    public void onDestroy() {
        listView.setAdapter(null);
        stopImageLoading();
        // With activity null, a later onStart returns at once.
        activity = null;
    }

    public void onResume() {
        paused = false;
        // Applies a rebuild deferred by onLocalActivityMessage while paused.
        if (needUpdate) {
            updateAllList();
            needUpdate = false;
        }
    }

    public void onPause() {
        paused = true;
    }

    public void updateAllList() {
        // Rebuilds from the cache alone; only favourites mode also asks the server, and
        // refreshList sends nothing unless loadState is idle.
        List<Activity> data = null;
        boolean hasMore = false;
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        if (year == -1 && month == -1) {
            data = mgr.getLocalAndLastUploadActivityList(babyId, type);
        } else {
            if ("babyLiked".equals(babySource)) {
                data = mgr.getFavActivityList(babyId);
            } else {
                data = mgr.getActivityList(babyId, year, month, type);
            }
            hasMore = mgr.hasMoreActivityOnCloud(babyId, year, month, type);
        }
        stopImageLoading();
        items = null;
        setItems(data, null, hasMore, false);
        if ("babyLiked".equals(babySource)) {
            refreshList(false);
        }
    }

    private void onLocalActivityMessage(Message msg) {
        // Only successful messages with a non-zero local activity id are handled.
        if (items == null || !BaseActivity.isMessageOK(msg))
            return;
        long actId = msg.getData().getLong("lactid", 0);
        if (actId == 0)
            return;
        // The loop keeps walking the old list, since updateAllList gives items a new list rather
        // than changing the one being iterated.
        for (Common.Item item : items) {
            if (item == null || item.type != 1) {
                continue;
            }
            AlbumListItem albumListItem = (AlbumListItem) item;
            List<Cell> cells = albumListItem.cells;
            for (Cell cell : cells) {
                if (cell != null && cell.actId == actId) {
                    // While paused, the rebuild is left for onResume.
                    if (paused) {
                        needUpdate = true;
                        continue;
                    }
                    updateAllList();
                }
            }
        }
    }

    private void loadFileData(Cell cell) {
        // Parses gsonData once into LocalFileData or FileData, depending on isLocal, and keeps it
        // on the cell; it stays null if parsing gives nothing, and callers check for that.
        if (cell.fileData == null) {
            if (cell.isLocal) {
                cell.fileData = FileDataUtils.createLocalFileData(cell.gsonData);
            } else {
                cell.fileData = FileDataUtils.createFileData(cell.gsonData);
            }
        }
    }

    // Starts an asynchronous load into the view; the returned bitmap is always null.
    private Bitmap loadThumbnail(Cell cell, AlbumThumbnailView thumbnailView) {
        // Works out the target size and source path, records them on the cell, then issues one of
        // four loader requests: split-video frame, plain video frame, local bitmap, or remote
        // bitmap.
        String url = null;
        String localImagePath = null;
        String type = null;
        String url2 = null;
        if (cell.fileData == null) {
            loadFileData(cell);
            if (cell.fileData == null) {
                return null;
            }
        }
        int loadingWidth = 0;
        int targetWidth, targetHeight;
        if (cell.isLocal) {
            localImagePath = ((LocalFileData) cell.fileData).getExistFilePath();
            targetWidth = thumbnailWidth;
            targetHeight = thumbnailHeight;
        } else {
            FileData fileData = ((FileData) cell.fileData);
            long fid = fileData.getFid() != null ? fileData.getFid() : 0;
            long pid = fileData.getFid() != null ? fileData.getFid() : 0;
            int height = fileData.getHeight() != null ? fileData.getHeight()
                    : 0;
            int width = fileData.getWidth() != null ? fileData.getWidth() : 0;
            // When the server reports a size larger than the thumbnail on either axis,
            // BTBitmapUtils.getFitOutSize derives the target from that size; otherwise the
            // thumbnail size is used.
            if (width > 0 && height > 0
                    && (thumbnailWidth < width || thumbnailHeight < height)) {
                int[] fitOutSizes = BTBitmapUtils.getFitOutSize(width, height,
                        thumbnailWidth, thumbnailHeight);
                targetWidth = fitOutSizes[0];
                targetHeight = fitOutSizes[1];
            } else {
                targetWidth = thumbnailWidth;
                targetHeight = thumbnailHeight;
            }
            // The result array holds the URL at 0, the local cache path at 1 and a kind at 2; when
            // the kind is "larger", index 4 holds a second URL and index 5 the loading width as a
            // string.
            String[] imgUrls = ImageUrlUtil.getFitinImageUrl(fileData,
                    thumbnailWidth, thumbnailHeight, true);
            if (imgUrls != null) {
                url = imgUrls[0];
                localImagePath = imgUrls[1];
                type = imgUrls[2];
                if ("larger".equals(type)) {
                    url2 = imgUrls[4];
                    String finalWidth = imgUrls[5];
                    loadingWidth = Integer.parseInt(finalWidth);
                }

            }
        }

        // Without a path nothing is requested and the cell's loadState is left as it was.
        if (localImagePath == null) {
            return null;
        }

        cell.cachedFile = localImagePath;
        cell.url = url;

        RequestManager manager = SimpleImageLoader.with(activity);
        // Each bind gets a new tag, stored on both the cell and the view, and set on the request
        // below.
        cell.requestTag = Request.generateRequestTag();
        thumbnailView.requestTag = cell.requestTag;

        if (cell.isLocal) {
            if (cell.type == 1) {
                LocalFileData localFileData = (LocalFileData) cell.fileData;
                // Start and end positions are copied only when present, so a cell keeps its
                // earlier values otherwise.
                if (localFileData.getVideoStartPos() != null) {
                    cell.startPos = localFileData.getVideoStartPos();
                }

                if (localFileData.getVideoEndPos() != null) {
                    cell.endPos = localFileData.getVideoEndPos();
                }

                boolean needVideoSplitter = BlockFileUploadBaseRunnable
                        .needVideoSplitter(localFileData);
                // needVideoSplitter picks a split-aware request that grabs the frame at startPos
                // and scales it to the target size.
                if (needVideoSplitter) {
                    VideoSplitThumbnailRequest request = new VideoSplitThumbnailRequest(manager, cell.cachedFile)
                            .getFrameAtTime(cell.startPos)
                            .outWH(targetWidth, targetHeight);

                    request.setRequestTag(cell.requestTag);
                    request.into(thumbnailView);
                } else {
                    VideoThumbnailRequest request = new VideoThumbnailRequest(manager)
                            .thumbnail(cell.cachedFile)
                            .frameAtTime(cell.startPos);

                    request.setRequestTag(cell.requestTag);
                    request.into(thumbnailView);
                }
            } else {
                BitmapRequest request = manager.load(cell.cachedFile)
                        .fitIn(targetWidth, targetHeight);
                request.setRequestTag(cell.requestTag);
                request.into(thumbnailView);
            }
        } else {
            BitmapRequest request = manager.load(cell.url)
                    .fitIn(targetWidth, targetHeight);

            request.setRequestTag(cell.requestTag);
            request.setSize(loadingWidth);

            String pathCopy = cell.cachedFile;

            // Interceptors are built from url2, null unless the kind was "larger", and from the
            // cached path.
            request.addCacheInterceptor(new CustomOriginalCacheInterceptor(url2))
                    .addCacheInterceptor(new CustomOriginalCacheInterceptor(pathCopy));

            request.into(thumbnailView);
        }

        // 2 records that a request has been issued for this cell.
        cell.loadState = 2;
        return null;
    }

    private void stopImageLoading() {
        // Cancels every request bound to this view's loader, both on refresh and on stop.
        RequestManager loader = SimpleImageLoader.with(this);
        loader.stopAll();
    }

    private void loadMore() {
        // Only one request runs at a time; a load-more during a refresh or another load-more is
        // ignored.
        if (loadState == 0) {
            requestId = BTEngine.singleton().getActivityMgr()
                    .requestMoreActivity(babyId, babySource, year, month, type);
            setLoadState(3, false);
        }
    }

    private void refreshList(boolean fromUser) {
        if (loadState == 0) {
            // A refresh replaces the whole list, so the counts and media total start again.
            photoCount = -1;
            videoCount = -1;
            countsValid = true;
            mediaCount = 0;
            ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
            this.requestId = mgr.refreshActivityList(babyId, babySource, year, month, type);
            setLoadState(2, fromUser);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // fromUser true, because the pull gesture already shows the refresh indicator.
        refreshList(true);
    }

    // 0: idle, 1: first load, 2: pull refresh, 3: loading more
    private void setLoadState(int state, boolean fromUser) {
        // Any state other than 1, 2 or 3 takes the idle branch, which undoes all the others: view
        // visible, progress hidden, footer reset, pull refresh enabled and finished.
        loadState = state;
        if (state == 1) {
            if (progressListener != null) {
                progressListener.showProgress(true);
            }
            // During a first load the whole list is hidden while the external progress shows.
            setVisibility(View.GONE);
        } else if (state == 3) {
            setIsGetMore(true);
        } else if (state == 2) {
            if (!fromUser) {
                startRefresh(false);
            }
        } else {
            setVisibility(View.VISIBLE);
            if (progressListener != null) {
                progressListener.showProgress(false);
            }
            setIsGetMore(false);
            setRefreshEnabled(true);
            finishRefresh();
        }
    }

    private void setIsGetMore(boolean isGetMore) {
        // Updates the footer row only if it is on screen: the last child before any footer views,
        // e.g. 7 children and 0 footers gives child 6. An off-screen footer picks up loadingMore
        // in getView.
        loadingMore = isGetMore;
        if (loadingMore) {
            int count = listView.getFooterViewsCount();
            int position = listView.getChildCount();
            if (position > count) {
                View view = listView.getChildAt(position - count - 1);
                Object tag = view.getTag();
                if (tag instanceof Common.MoreItemHolder) {
                    Common.MoreItemHolder holder = (Common.MoreItemHolder) tag;
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.loading.setVisibility(View.VISIBLE);
                    holder.more.setVisibility(View.GONE);
                }
            }
        } else {
            int count = listView.getFooterViewsCount();
            int position = listView.getChildCount();
            if (position > count) {
                View view = listView.getChildAt(position - count - 1);
                if (view.getTag() instanceof Common.MoreItemHolder) {
                    Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                    holder.loading.setVisibility(View.GONE);
                    holder.more.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Linear scan that skips null entries and compares each unboxed id with actId; null or empty
     * lists give false.
     */
    public static boolean isLikedActiItem(List<Long> likedList, long actId) {
        if (likedList == null || likedList.isEmpty()) {
            return false;
        }

        for (int i = 0; i < likedList.size(); i++) {
            if (likedList.get(i) == null) {
                continue;
            }
            if (likedList.get(i) == actId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts cells of type 1 as videos and all others as photos across the date rows; it relies on
     * items being non-null, which setItems ensures before calling it.
     */
    private void countMedia() {
        int photoNum = 0;
        int videoNum = 0;
        for (Common.Item item : items) {
            if (item == null || item.type != 1) {
                continue;
            }
            AlbumListItem albumListItem = (AlbumListItem) item;
            List<Cell> cells = albumListItem.cells;
            for (Cell cell : cells) {
                if (cell.type == 1) {
                    videoNum++;
                } else {
                    photoNum++;
                }
            }
        }
        photoCount = photoNum;
        videoCount = videoNum;
    }

    private void setItems(List<Activity> activities, List<com.dw.btime.dto.litclass.Activity> litActivities,
                          boolean hasMore, boolean isRestore) {
        // Appends to the current list; callers that want a full rebuild set items to null first.
        List<Common.Item> setItems = items;
        if (setItems == null) {
            setItems = new ArrayList<>();
            items = setItems;
        } else {
            // The trailing loading row is removed so the new rows go before it, and it is added
            // back below only if there is more.
            if ((setItems.size() > 0)
                    && (setItems.get(setItems.size() - 1).type == 0)) {
                setItems.remove(setItems.size() - 1);
            }
        }

        initHelper();
        albumHelper.setupList(activities, setItems);


        if (hasMore) {
            items.add(loadingItem);
        } else {
            // No more pages means the list is complete, so the counts become final and readable
            // through the getters.
            countMedia();
            countsValid = false;
        }
        // The adapter is created once per start; later calls only notify it.
        if (adapter == null) {
            adapter = new AlbumAdapter(activity);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        removeHeadViewIfNeeded();

        List<Common.Item> showItems = items;
        if (showItems == null || showItems.isEmpty()) {
            // The empty view is toggled only while started, so a late reply after onStop does not
            // show it.
            if (!stopped) {
                if (emptyViewListener != null) {
                    emptyViewListener.showEmptyView(true, false);
                }
            }
        } else {
            if (!stopped) {
                if (emptyViewListener != null) {
                    emptyViewListener.showEmptyView(false, false);
                }
            }
        }
        if (isRestore) {
            // Restores the position only on restore calls from onStart, and only when one was
            // saved.
            if (listView != null && lastSelectPos > 0) {
                listView.setSelection(lastSelectPos);
            }
        }
    }

    private void onThumbnailClick(long actId, long itemId) {
        if (clickThumbnailListener != null) {
            // Passes the current selection along with the ids, so the listener can open the same
            // list.
            clickThumbnailListener.onClickThumbnail(actId, itemId, year, month,
                    type, babySource);
        }
    }

    public int getListFirstVisibleItem() {
        if (listView != null) {
            // The position counts the header row, matching what setSelection expects in setItems.
            return listView.getFirstVisiblePosition();
        } else {
            return 0;
        }
    }

    private boolean isCellSelected(String data) {
        return false;
    }

    /**
     * One date row, a title over a PhotoLayout of thumbnails; the adapter reuses it for other rows
     * through bindItem.
     */
    class DateGroupView extends LinearLayout {
        private Context context;
        private PhotoLayout photoLayout;
        private TextView dateText;

        DateGroupView(Context context) {
            super(context);
            this.context = context;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.album_list_item, this, true);
            photoLayout = (PhotoLayout) findViewById(R.id.medias);
            dateText = (TextView) findViewById(R.id.title);
        }

        void bindItem(AlbumListItem item, int position) {
            // The title format depends on the span: beyond the days left in the start month it
            // shows both months, beyond one day it shows a day range in the start month, and
            // otherwise one date. E.g. a start on day 28 of a 31-day month sets the first limit at
            // 4 days, so a 5-day span gets the two-month title.
            Calendar calendar = DateUtils.calendarInstance();
            calendar.setTimeInMillis(item.startTime);
            int startYear = calendar.get(Calendar.YEAR);
            int startMonth = calendar.get(Calendar.MONTH) + 1;
            int startDay = calendar.get(Calendar.DATE);
            int endDay_ = calendar.getActualMaximum(Calendar.DATE);

            calendar.setTimeInMillis(item.endTime);
            int endMonth = calendar.get(Calendar.MONTH) + 1;
            int endDay = calendar.get(Calendar.DATE);

            String text;
            long itemTime = item.endTime - item.startTime;
            if (itemTime > MILLIS_PER_DAY * Math.max((endDay_ - startDay + 1), 1)) {
                calendar.setTimeInMillis(item.endTime);
                text = getResources()
                        .getString(
                                R.string.str_baby_album_date_title2,
                                DateConverter.formatMonth4(startMonth),
                                startDay,
                                startYear,
                                DateConverter.formatMonth4(endMonth),
                                endDay,
                                startYear);
            } else if (itemTime > MILLIS_PER_DAY) {
                calendar.setTimeInMillis(item.endTime);
                text = getResources()
                        .getString(
                                R.string.str_baby_album_date_title1,
                                DateConverter.formatMonth4(startMonth),
                                startDay,
                                startYear,
                                DateConverter.formatMonth4(startMonth),
                                endDay,
                                startYear);
            } else {
                text = getResources().getString(
                        R.string.str_baby_album_date_title0,
                        DateConverter.formatMonth4(startMonth),
                        startDay,
                        startYear
                );
            }
            dateText.setText(text);

            // Only the first row gets top padding above its title.
            if (position == 0) {
                dateText.setPadding(horizontalPadding, verticalPadding, 0, 0);
            } else {
                dateText.setPadding(horizontalPadding, 0, 0, 0);
            }


            PhotoLayout layout = photoLayout;
            List<Cell> cells = item.cells;

            // Reused rows may hold more or fewer thumbnails than this row's cells; extras are
            // removed and missing ones are inflated with their index as layout position.
            int oldCount = layout.getChildCount();
            int newCount = cells.size();

            if (oldCount > newCount) {
                layout.removeViews(newCount, oldCount - newCount);
            } else {
                for (int i = oldCount; i < newCount; i++) {
                    AlbumThumbnailView thumbnailView = (AlbumThumbnailView) inflater.inflate(
                            R.layout.album_thumbnail, layout, false);
                    PhotoLayout.LayoutParams params = new PhotoLayout.LayoutParams(
                            i);
                    layout.addView(thumbnailView, params);
                    // The click reads the ids from the view at click time, so it stays right after
                    // the view is rebound to other cells.
                    thumbnailView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v instanceof AlbumThumbnailView) {
                                AlbumThumbnailView thumbnailView = (AlbumThumbnailView) v;
                                onThumbnailClick(thumbnailView.getActId(),
                                        thumbnailView.getItemId());
                            }
                        }
                    });
                }
            }

            for (int i = 0, count = cells.size(); i < count; i++) {
                Cell cell = cells.get(i);
                AlbumThumbnailView thumbnailView = (AlbumThumbnailView) layout
                        .getChildAt(i);
                thumbnailView.setFromCommunity(fromCommunity);
                thumbnailView.setActId(cell.actId);
                thumbnailView.setItemId(cell.itemId);
                thumbnailView.setUploadStatus(cell.status);
                thumbnailView.setCheckable(selectable);
                thumbnailView.setIsSelected(isCellSelected(cell.gsonData));
                // The selection listener is called for every cell, so setOnSelectedListener must
                // be called before any row is bound.
                boolean calledSelected = selectedListener.isSelected(cell.gsonData);

                if (selectable) {
                    final String gsonData = cell.gsonData;
                    final long actTime = cell.actTime;
                    boolean alreadySelected = thumbnailView.isAlreadySelected();
                    long cellActId = cell.actId;
                    // Shows a toast when an already-selected file is checked again, reverts the
                    // check when the listener refuses it, and in community mode rebinds all rows
                    // so the enabled states follow, unless the check hit the photo limit.
                    thumbnailView.setOnCheckedChangeListener(new CheckImageView.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CheckImageView v, boolean isChecked) {
                            if (alreadySelected && isChecked) {
                                CommonUI.showCustomThemeMessage(context, R.string.file_already_selected, Toast.LENGTH_SHORT);
                            }
                            boolean photoLimited = selectedListener.photoLimited();


                            if (!selectedListener.onSelected(cellActId, gsonData, actTime, isChecked)) {
                                v.setChecked(!isChecked);
                            }

                            if (fromCommunity && (!photoLimited || !isChecked)) {
                                notifyDataSetChanged();
                            }
                        }
                    });
                    thumbnailView.setChecked(calledSelected);
                } else {
                    thumbnailView.setOnCheckedChangeListener(null);
                }
                if (cell.type == 1) {
                    if (cell.fileData == null) {
                        loadFileData(cell);
                    }
                    long duration = 0;
                    if (cell.fileData != null) {
                        if (cell.isLocal) {
                            LocalFileData localFileData = (LocalFileData) cell.fileData;
                            duration = localFileData.getDuration() != null ? localFileData.getDuration() : 0;
                        } else {
                            FileData fileData = (FileData) cell.fileData;
                            duration = fileData.getDuration() != null ? fileData.getDuration() : 0;
                        }
                    }

                    // In community mode videos are not checkable, and the listener decides whether
                    // they are enabled.
                    if (fromCommunity) {
                        thumbnailView.setOnCheckedChangeListener(null);
                        thumbnailView.setEnabled(selectedListener.enableVideo());
                        thumbnailView.setCheckable(!fromCommunity);
                    }

                    thumbnailView.setVideoDuration(duration);
                    thumbnailView.setIsVideoThumbnail(true);
                } else {

                    if (fromCommunity) {
                        // A photo that is not selected is disabled once the photo limit is
                        // reached, e.g. unselected with the limit hit gives false; selected photos
                        // stay enabled so they can be unchecked.
                        boolean enabled = (!calledSelected) && selectedListener.photoLimited() ?
                                false : true;
                        thumbnailView.setEnabled(enabled);
                        if (!enabled) {
                            thumbnailView.setOnCheckedChangeListener(null);
                        }
                    }

                    thumbnailView.setIsVideoThumbnail(false);
                }
                // Shows a gray placeholder first, so a reused view does not show the previous
                // cell's picture while the new load runs.
                setThumbnail(thumbnailView, null);
                loadThumbnail(cell, thumbnailView);
            }
        }

        void setThumbnail(AlbumThumbnailView view, Bitmap bitmap) {
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageDrawable(new ColorDrawable(0xfff0f0f0));
            }
        }
    }

    /**
     * Serves two row kinds from items: type 0 is the "more" footer and type 1 a date row.
     */
    class AlbumAdapter extends BaseAdapter {

        private Context context;

        AlbumAdapter(Context context) {
            this.context = context;
            // A new adapter starts with the footer in its "more" state.
            AlbumListView.this.loadingMore = false;
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (items != null) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Item types must be 0 or 1, the only values getViewTypeCount allows.
         */
        @Override
        public int getItemViewType(int position) {
            Common.Item item = (Common.Item) getItem(position);
            return item.type;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            View view = convertView;
            Common.Item item = (Common.Item) getItem(position);
            // ListView only hands back a view of the same type, so a non-null convertView already
            // fits this item's kind.
            if (view == null) {
                if (item.type == 0) {
                    view = inflater.inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view
                            .findViewById(R.id.more_item_progress);
                    holder.more = view.findViewById(R.id.more_item_tv);
                    holder.loading = view.findViewById(R.id.more_item_loading);
                    view.setTag(holder);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the footer loads the next page, counting the media of this
                            // batch from zero.
                            mediaCount = 0;
                            loadMore();
                        }
                    });
                } else {
                    view = new DateGroupView(context);
                }
            }
            if (item.type == 0) {
                Common.MoreItemHolder moreViewHolder = (Common.MoreItemHolder) view.getTag();
                // The footer's look is set from loadingMore on each bind, so recycled footers
                // match the current state.
                if (loadingMore) {
                    moreViewHolder.progressBar.setVisibility(View.VISIBLE);
                    moreViewHolder.loading.setVisibility(View.VISIBLE);
                    moreViewHolder.more.setVisibility(View.GONE);
                } else {
                    moreViewHolder.more.setVisibility(View.VISIBLE);
                    moreViewHolder.loading.setVisibility(View.GONE);
                    moreViewHolder.progressBar.setVisibility(View.GONE);
                }
            } else {
                DateGroupView dateGroupView = (DateGroupView) view;
                AlbumListItem albumListItem = (AlbumListItem) item;
                dateGroupView.bindItem(albumListItem, position);
            }
            return view;
        }
    }

    public interface OnAlbumUpdateListener {
        public void onAlbumUpdate();
    }

    public interface OnClickThumbnailListener {
        public void onClickThumbnail(long actId, long itemId, int year,
                                     int month, int type, String babySource);
    }

    /**
     * isSelected gives a cell's initial check state, onSelected returns false to refuse a change,
     * photoLimited reports whether the photo limit is reached, and enableVideo decides whether
     * videos are enabled in community mode.
     */
    public interface OnSelectedListener {
        public boolean isSelected(String gsonData);

        public boolean onSelected(long actId, String gsonData, long actTime, boolean selected);

        public boolean photoLimited();

        public boolean enableVideo();
    }

}
