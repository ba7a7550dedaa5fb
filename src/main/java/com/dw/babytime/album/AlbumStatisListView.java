/*
 * Shows a baby's album as a list of summary rows (all photos, all videos, favourites, last
 * upload), then year headers and month rows, plus a trailing load-more row when the cloud has
 * more. Rows come from ActivityMgr's cached media statistics. BabyAlbumStatisHelper turns them
 * into BaseItem and CellItem rows, either replacing all rows in setList or adding a page in
 * appendList. Network refresh and load-more calls store their request ids, and the receiver
 * registered in setActivity matches each response to the pending id before applying it. The host
 * must call setActivity and set the baby id, media type and last-upload flag before onStart,
 * because the header, adapter and helper read them. Taps on rows become onBrowserTo or
 * onLastUploadRecorder callbacks.
 */
package com.dw.babytime.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.album.help.BabyAlbumStatisHelper;
import com.dw.babytime.album.help.CellItem;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.Common;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.util.language.DateConverter;
import com.dw.babytime.views.BTListBaseView;
import com.dw.babytime.views.RefreshableView;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.dto.activity.ActivityStatisListRes;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 照片统计列表界面
 */
public class AlbumStatisListView extends BTListBaseView {

    /**
     * Row types; each value is also returned as the adapter's view type, so they must stay within
     * 0..6 to match getViewTypeCount of 7.
     */
    public static final int TYPE_MORE = 0;          //更多Item
    public static final int TYPE_TOTAL_PHOTO = 1;   //所有图片统计
    public static final int TYPE_TOTAL_VIDEO = 2;   //所有视频统计
    public static final int TYPE_TOTAL_FAV = 3;     //所喜欢统计
    public static final int TYPE_TOTAL_LAST_UPLOAD = 4;   //所有上传记录
    public static final int TYPE_YEAR = 5;          //年
    public static final int TYPE_MONTH = 6;         //月

    /**
     * Baby whose statistics are shown; changed through setBabyId, which also clears rows and
     * cancels pending requests.
     */
    private long babyId;
    private LayoutInflater inflater;
    private AlbumActivity activity;
    private BabyAlbumStatisHelper helper;
    private AlbumStatisAdapter adapter;
    private Date birthday;
    private BabyData baby;
    /**
     * Used as bit flags when requests are built: bit 1 asks for photos and bit 2 for videos, so 3
     * asks for both.
     */
    private int mediaType; //1图片 2视频
    private OnShowProgressListener progressListener;
    private OnShowEmptyViewListener emptyViewListener;
    private OnBrowserToListener browserToListener;
    /**
     * Handed to the helper on each initHelper call, so it takes effect on the next row rebuild.
     */
    private boolean showLastUpload;
    /**
     * Restored with setSelection after every setList when above 0, and also handed to the helper.
     */
    private int lastSelectPos;
    private boolean isSelectMode = false;
    private boolean isMultiSelect = false;
    /**
     * Selected counts keyed by file id, rebuilt by updateSelectPhotoNum and written into rows
     * while in select mode.
     */
    private LongSparseArray<Long> selectPhotoNums;
    private View headView;
    /**
     * One shared load-more row: setList and appendList add this same instance at the end when more
     * data exists, and appendList removes it before adding a page.
     */
    private BaseItem moreItem = new BaseItem(TYPE_MORE);
    /**
     * Ids of the pending refresh and load-more requests, 0 when none; the message receiver applies
     * a response only when its id equals one of them.
     */
    private int refreshRequestId = 0;
    private int loadMoreRequestId = 0;
    private boolean isFromChooseAvatar = false;

    /**
     * When false, the next setList calls updateHeadView, which removes the header that setActivity
     * added.
     */
    private boolean needHeadView = true;

    public AlbumStatisListView(Context context) {
        super(context);
        initInflater(context);
    }

    public AlbumStatisListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflater(context);
    }

    public AlbumStatisListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInflater(context);
    }

    /**
     * The inflater is shared by the header, the more row and the year rows.
     */
    private void initInflater(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setIsFromChooseAvatar(boolean isFromChooseAvatar) {
        this.isFromChooseAvatar = isFromChooseAvatar;
    }

    /**
     * Tells the base list which item type is the load-more row.
     */
    @Override
    public int getBTItemMoreType() {
        return TYPE_MORE;
    }

    /**
     * The header is added as non-selectable with no data object. setActivity adds it before
     * setList creates the adapter, which matters because older Android versions require
     * addHeaderView before setAdapter.
     */
    private void addHeadView() {
        headView = inflater.inflate(R.layout.album_list_head_from_mamiyin, null);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mListView.addHeaderView(headView, null, false);
    }

    /**
     * Only the removal branch acts: when the header is unwanted and still attached it is removed,
     * and any exception from removeHeaderView is caught and printed.
     */
    private void updateHeadView() {
        if (needHeadView) {
            if (mListView != null && mListView.getHeaderViewsCount() > 0) {
                if (headView != null) {

                }
            }
        } else {
            if (mListView != null && mListView.getHeaderViewsCount() > 0) {
                if (headView != null) {
                    try {
                        mListView.removeHeaderView(headView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void setNeedHeadView(boolean needHeadView) {
        this.needHeadView = needHeadView;
    }

    /**
     * Binds the refresh bar and list from the inflated layout, so the layout must contain
     * update_bar and album_list_view; every later method uses these fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mUpdateBar = (RefreshableView) this.findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) this.findViewById(R.id.album_list_view);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Header rows shift positions: with one header, list position 3 maps to adapter index
            // 2, and a tap on the header maps to -1, which getItem turns into null.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long itemId) {
                if (adapter == null || mListView == null) {
                    return;
                }
                int headerCount = mListView.getHeaderViewsCount();
                BaseItem item = (BaseItem) adapter.getItem(pos - headerCount);
                if (item == null) {
                    return;
                }
                // Type starts as the view's media type. The total photo and total video rows
                // override it with 1 or 2, while year rows, the more row and any other type end
                // the handler without a callback.
                int type = mediaType;
                int year = 0;
                int month = 0;
                String from = "baby";
                if (item.itemType == TYPE_TOTAL_LAST_UPLOAD) {
                    if (browserToListener != null) {
                        browserToListener.onLastUploadRecorder();
                    }
                    return;
                } else if (item.itemType == TYPE_TOTAL_FAV) {
                    CellItem cellItem = ((CellItem) item);
                    year = cellItem.year;
                    month = cellItem.month;
                    from = "babyLiked";
                } else if (item.itemType == TYPE_TOTAL_PHOTO) {
                    type = 1;
                    from = "baby";
                } else if (item.itemType == TYPE_TOTAL_VIDEO) {
                    type = 2;
                    from = "baby";
                } else if (item.itemType == TYPE_MONTH) {
                    CellItem cellItem = ((CellItem) item);
                    year = cellItem.year;
                    month = cellItem.month;
                } else {
                    return;
                }
                // The item is cast to CellItem here for every type that gets this far, so total
                // and month rows must be CellItem instances.
                if (browserToListener!=null)
                browserToListener.onBrowserTo(year, month, type, ((CellItem) item).updateTime, from);
            }
        });
    }

    public void setLastSelectPos(int lastSelectPos) {
        this.lastSelectPos = lastSelectPos;
    }

    /**
     * Starts the next page only when the list is idle (state 0). State 3 lasts until the response
     * resets it to 0 in the receiver from setActivity, and the stored id lets that response be
     * recognised.
     */
    @Override
    public void onBTMore() {
        if (mState == 0) {
            // With mediaType 3 both flags are true; with 2 only video is requested.
            boolean isIncludePhoto = ((mediaType & 1) == 1);
            boolean isIncludeVideo = ((mediaType & 2) == 2);
            loadMoreRequestId = BTEngine.singleton().getActivityMgr().requestMoreMediaStatis(babyId, isIncludePhoto, isIncludeVideo, false);
            setState(3, false, false, true);
        }
    }

    @Override
    public String getBTCacheDirName() {
        return null;
    }

    /**
     * Refreshes from the network only when no other request is running; pullRefresh selects state
     * 1, otherwise state 2 with the given animation flag.
     */
    public void onRefresh(boolean anim, boolean pullRefresh) {
        if (mState == 0) {
            boolean isIncludePhoto = ((mediaType & 1) == 1);
            boolean isIncludeVideo = ((mediaType & 2) == 2);
            refreshRequestId = BTEngine.singleton().getActivityMgr().refreshMediaStatis(babyId, isIncludePhoto, isIncludeVideo, false);
            setState(pullRefresh ? 1 : 2, anim, false, true);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * Refresh bar callback: always an animated refresh that is not a pull refresh.
     */
    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        onRefresh(true, false);
    }

    /**
     * Rebuilds rows from the manager's cached statistics only, with no network request.
     */
    public void updateAllList() {
        boolean isIncludePhoto = ((mediaType & 1) == 1);
        boolean isIncludeVideo = ((mediaType & 2) == 2);
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        List<ActivityStatis> list = mgr.getMediaStatisList(babyId, isIncludePhoto, isIncludeVideo);
        setList(list, null, mgr.hasMoreMediaStatisOnCloud(babyId));
    }

    public void toTop() {
        BTViewUtils.moveListViewToTop(mListView);
    }

    public void setProgress(View progress) {
        mProgress = progress;
    }

    /**
     * Must run before any data arrives: it adds the header and registers the receiver for
     * statistic responses. The activity is later used as the adapter's context and for
     * getCurrentView in setList.
     */
    public void setActivity(AlbumActivity activity) {
        this.activity = activity;
        addHeadView();
        this.activity.registerMessageReceiver("/acti/album/statis/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Responses without a request id are ignored. Any other id first returns the list
                // to idle, then is matched against the pending refresh and load-more ids.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) return;
                setState(0, false, false, true);
                if (requestId == refreshRequestId) {
                    refreshRequestId = 0;
                    // A successful refresh replaces all rows with the response list and the
                    // manager's current has-more flag.
                    if (BaseActivity.isMessageOK(msg)) {
                        ActivityStatisListRes res = (ActivityStatisListRes) msg.obj;
                        List<ActivityStatis> litActivityList = res.getList();
                        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
                        setList(litActivityList, null, mgr.hasMoreMediaStatisOnCloud(babyId));
                    } else {
                        // On failure, rows already shown stay as they are. Only an empty list gets
                        // the empty view: netEmpty is true when babies exist and arg1 is not 1005,
                        // and false otherwise.
                        if (mItems == null || mItems.size() == 0) {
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

                } else if (loadMoreRequestId == requestId) {
                    // Clearing the id first means a second response with the same id is not
                    // appended again. The page is appended only when the message carries a result
                    // object.
                    loadMoreRequestId = 0;
                    if (msg.obj != null) {
                        ActivityStatisListRes res = (ActivityStatisListRes) msg.obj;
                        List<ActivityStatis> litActivityList = res.getList();
                        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
                        appendList(litActivityList, null, mgr.hasMoreMediaStatisOnCloud(babyId));
                    }
                }
            }
        });
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void showLastUpload(boolean showLastUpload) {
        this.showLastUpload = showLastUpload;
    }

    public void setBabyId(long babyId) {
        // Switching babies drops the current rows and cancels any pending refresh or load-more,
        // so a late response for the old baby is not applied.
        if (this.babyId != babyId) {
            mItems = null;
            if (mState != 0) {
                setState(0, false, false, true);
                //cancel
                BTEngine.singleton().getActivityMgr().cancelRequest(refreshRequestId);
                refreshRequestId = 0;
                BTEngine.singleton().getActivityMgr().cancelRequest(loadMoreRequestId);
                loadMoreRequestId = 0;
            }
            this.babyId = babyId;
            // The baby's birthday feeds formatAge for month rows, and baby feeds the pregnancy
            // checks there.
            baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            if (baby != null) {
                this.birthday = baby.getBirthday();
            }
        }
    }

    public void setOnShowProgressListener(OnShowProgressListener listener) {
        this.progressListener = listener;
    }

    public void setOnShowEmptyViewListener(OnShowEmptyViewListener listener) {
        this.emptyViewListener = listener;
    }

    public void setOnBrowserToListener(OnBrowserToListener listener) {
        this.browserToListener = listener;
    }

    /**
     * Creates the helper once and re-initialises it on every call with the current baby,
     * last-upload flag, selection position and media type, so setList and appendList always build
     * rows from the latest settings.
     */
    public void initHelper() {
        if (helper == null) {
            helper = new BabyAlbumStatisHelper();
        }
        helper.init(babyId, showLastUpload, lastSelectPos, mediaType, getContext());
    }

    interface OnShowProgressListener {
        void showProgress(boolean show);
    }

    /**
     * show is true when there are no rows. netEmpty is true only after a failed refresh with no
     * rows, with babies present and arg1 other than 1005.
     */
    interface OnShowEmptyViewListener {
        void showEmptyView(boolean show, boolean netEmpty);
    }

    /**
     * onBrowserTo gets year and month 0 for total rows and a type taken from mediaType, or 1 or 2
     * for the photo and video totals, plus the cell's updateTime and a source tag.
     * onLastUploadRecorder is used for the last-upload row.
     */
    interface OnBrowserToListener {
        void onBrowserTo(int year, int month, int type, long updateTime, String from);

        void onLastUploadRecorder();
    }

    /**
     * Called when the screen starts or returns. With no rows it shows cached statistics and
     * refreshes in the background if needed, or requests them when there is no cache. With rows it
     * applies counts changed elsewhere: year and month of -1 target the last-upload row, and a
     * positive year and month target that month row.
     */
    public void onStart(int year, int month, int photoNum, int videoNum) {
        if (activity == null) return;
        boolean isIncludePhoto = ((mediaType & 1) == 1);
        boolean isIncludeVideo = ((mediaType & 2) == 2);
        if (mItems == null || mItems.size() <= 0) {
            ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
            List<ActivityStatis> list = mgr.getMediaStatisList(babyId, isIncludePhoto, isIncludeVideo);
            if (list != null && !list.isEmpty()) {
                setState(0, false, false, true);
                setList(list, null, mgr.hasMoreMediaStatisOnCloud(babyId));
                // Cached rows are shown at once; a background refresh follows only when the
                // manager marks the cache as stale.
                if (mgr.needRefreshMediaStatis(babyId)) {
                    onRefresh(false, false);
                }
            } else {
                // With nothing cached, the list waits in state 1 for the refresh response.
                refreshRequestId = mgr.refreshMediaStatis(babyId, isIncludePhoto, isIncludeVideo, false);
                setState(1, false, true, true);
            }
        } else {

            // The last-upload row is expected first in the list. It is removed when both counts
            // are 0 or lower, or updated when either count differs.
            if (year == -1 && month == -1) {
                BaseItem baseItem = mItems.get(0);
                if (baseItem.itemType == TYPE_TOTAL_LAST_UPLOAD) {
                    CellItem cellItem = (CellItem) baseItem;
                    if (photoNum <= 0 && videoNum <= 0) {
                        mItems.remove(0);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (cellItem.photoNum != photoNum || cellItem.videoNum != videoNum) {
                        cellItem.photoNum = photoNum;
                        cellItem.videoNum = videoNum;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (year > 0 && month > 0 && photoNum >= 0 && videoNum >= 0) {
                for (BaseItem baseItem : mItems) {
                    if (baseItem.itemType != TYPE_MONTH) continue;
                    CellItem cellItem = (CellItem) baseItem;
                    if (cellItem.year == year && cellItem.month == month) {
                        if (cellItem.photoNum == photoNum && cellItem.videoNum == videoNum) {
                            return;
                        }
                        cellItem.photoNum = photoNum;
                        cellItem.videoNum = videoNum;
                        // The cached statistic for the same month is updated too, so a later
                        // rebuild from the cache shows the new counts.
                        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
                        List<ActivityStatis> list = mgr.getMediaStatisList(babyId, isIncludePhoto, isIncludeVideo);
                        if (list != null) {
                            for (ActivityStatis statis : list) {
                                if (statis == null || statis.getDate() == null) continue;
                                // Dates hold year*100+month: for year Y and month 7 the value
                                // Y*100+7 divided by 100 gives Y, and subtracting Y*100 leaves 7.
                                int date = statis.getDate();
                                int y = date / 100;
                                if (y == year) {
                                    int m = date - y * 100;
                                    if (m == month) {
                                        statis.setPhotoNum(photoNum);
                                        statis.setVideoNum(videoNum);
                                        mgr.updateMediaStatis(statis);
                                        break;
                                    }
                                }
                            }
                        }
                        // A month left with no photos and no videos is removed. Its year header
                        // goes with it when that header sits just before it and the next row is
                        // another year header, the more row or the end of the list.
                        if (photoNum <= 0 && videoNum <= 0) {
                            int position = mItems.indexOf(baseItem);
                            List<BaseItem> toDels = new ArrayList<BaseItem>();
                            if (position > 0) {
                                BaseItem previous = mItems.get(position - 1);
                                if (previous.itemType == TYPE_YEAR) {
                                    BaseItem next = null;
                                    if (position < mItems.size() - 1) {
                                        next = mItems.get(position + 1);
                                    }
                                    if (next == null || next.itemType == TYPE_YEAR || next.itemType == TYPE_MORE) {
                                        toDels.add(previous);
                                    }
                                }
                            }
                            toDels.add(baseItem);
                            mItems.removeAll(toDels);
                            // Recomputes isLast. Each month is visited before the row after it, so
                            // a month directly followed by a year header ends true and every other
                            // month ends false. Exceptions here are caught and printed, and the
                            // adapter is still notified.
                            try {
                                if (!mItems.isEmpty()) {
                                    for (int i = 0; i < mItems.size(); i++) {
                                        BaseItem item = mItems.get(i);
                                        if (item == null) {
                                            continue;
                                        }
                                        if (item.itemType == TYPE_YEAR) {
                                            BaseItem p = mItems.get(i - 1);
                                            if (p != null && p.itemType == TYPE_MONTH) {
                                                ((CellItem) p).isLast = true;
                                            }
                                        } else if (item.itemType == TYPE_MONTH) {
                                            ((CellItem) item).isLast = false;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            return;
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Replaces all rows. makeupList receives the new statistics together with the current rows,
     * the shared more row is appended when the cloud has more, and select counts are reapplied in
     * select mode. The adapter is created on first use.
     */
    private void setList(List<ActivityStatis> list, List<com.dw.btime.dto.litclass.ActivityStatis> tempList, boolean hasMore) {
        initHelper();
        List<BaseItem> nl = helper.makeupList(list, mItems);
        if (hasMore) {
            nl.add(moreItem);
        }
        mItems = nl;
        if (isSelectMode && helper != null && mItems != null) {
            helper.updateSelectPhotoNum(mItems, selectPhotoNums);
        }
        // The first call creates the adapter with the activity as context, so setActivity must
        // already have run.
        if (adapter == null) {
            adapter = new AlbumStatisAdapter(activity);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        updateHeadView();

        // The empty view follows the rebuilt rows: shown when there are none, hidden otherwise,
        // with netEmpty false in both cases.
        if ((mItems == null || mItems.isEmpty())) {
            if (emptyViewListener != null) {
                emptyViewListener.showEmptyView(true, false);
            }
        } else {
            if (emptyViewListener != null) {
                emptyViewListener.showEmptyView(false, false);
            }
        }
        if (mListView != null && lastSelectPos > 0) {
            mListView.setSelection(lastSelectPos);
        }
        // The view hides itself when the activity reports current view 2; activity must be
        // non-null here.
        if (activity.getCurrentView() == 2) {
            setVisibility(GONE);
        }
    }

    /**
     * Adds one page of statistics after the existing rows without rebuilding them.
     */
    private void appendList(List<ActivityStatis> list, List<com.dw.btime.dto.litclass.ActivityStatis> tempList, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            // Scanning from the end removes only the last more row, so the new rows land after the
            // real data.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        // Year of the last month row, or 0 when there is none, passed to setupList with the page.
        int lastYear = 0;
        for (int i = mItems.size() - 1; i >= 0; i--) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == TYPE_MONTH) {
                lastYear = ((CellItem) item).year;
                break;
            }
        }

        initHelper();
        helper.setupList(list, mItems, lastYear);
        if (hasMore) {
            mItems.add(moreItem);
        }
        if (isSelectMode && helper != null && mItems != null) {
            helper.updateSelectPhotoNum(mItems, selectPhotoNums);
        }
        if (adapter == null) {
            adapter = new AlbumStatisAdapter(activity);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps only the counts of the given files. Each file's id is looked up in allSelectPhotoNums
     * and copied when present, so an empty file set yields an empty map. Rows refresh at once only
     * when adapter, helper and rows all exist; otherwise setList or appendList applies the map
     * later, in select mode.
     */
    public void updateSelectPhotoNum(LinkedHashSet<String> files, LongSparseArray<Long> allSelectPhotoNums) {
        if (allSelectPhotoNums == null || files == null) return;
        selectPhotoNums = new LongSparseArray<>();
        for (String file : files) {
            long id = FileDataUtils.getFileId(file);
            Long selectNum = allSelectPhotoNums.get(id);
            if (selectNum != null) {
                selectPhotoNums.put(id, selectNum);
            }
        }

        if (adapter != null && helper != null && mItems != null) {
            helper.updateSelectPhotoNum(mItems, selectPhotoNums);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads mItems of the enclosing view live, so every change to mItems must be followed by
     * notifyDataSetChanged.
     */
    class AlbumStatisAdapter extends BaseAdapter {
        private Context context;

        public AlbumStatisAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing, which onItemClick relies on
            // for header taps.
            return (mItems != null && position >= 0 && position < mItems.size()) ? mItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled view always matches its row's type because getItemViewType returns itemType.
         * New views are built by type: the more layout with a holder, the year layout,
         * TotalItemView for the four total rows and MonthItemView for everything else.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            BaseItem item = (BaseItem) getItem(position);
            if (view == null) {
                if (item.itemType == TYPE_MORE) {
                    view = inflater.inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    holder.more = view.findViewById(R.id.more_item_tv);
                    holder.loading = view.findViewById(R.id.more_item_loading);
                    view.setTag(holder);
                } else if (item.itemType == TYPE_YEAR) {
                    view = inflater.inflate(R.layout.album_statis_year_item, parent, false);
                } else if (item.itemType == TYPE_TOTAL_VIDEO || item.itemType == TYPE_TOTAL_PHOTO || item.itemType == TYPE_TOTAL_FAV || item.itemType == TYPE_TOTAL_LAST_UPLOAD) {
                    view = new TotalItemView(context);
                } else {
                    view = new MonthItemView(context);
                }
            }

            if (item.itemType == TYPE_MORE) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                // mIsGetMore from the base class switches the more row between spinner plus
                // loading text and the plain more text.
                if (mIsGetMore) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.loading.setVisibility(View.VISIBLE);
                    holder.more.setVisibility(View.GONE);
                } else {
                    holder.more.setVisibility(View.VISIBLE);
                    holder.loading.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                }
            } else if (item.itemType == TYPE_YEAR) {
                // The year layout's root must be a TextView; otherwise the year text is never set.
                if (view instanceof TextView) {
                    ((TextView) view).setText(String.format(getResources().getString(R.string.album_year_item), ((CellItem) item).year));
                }
            } else if (item.itemType == TYPE_TOTAL_VIDEO || item.itemType == TYPE_TOTAL_PHOTO || item.itemType == TYPE_TOTAL_FAV || item.itemType == TYPE_TOTAL_LAST_UPLOAD) {
                try {
                    if (view instanceof TotalItemView) {
                        ((TotalItemView) view).bindItem((CellItem) item);
                        // The thumbnail is cleared before loading so a recycled row does not show
                        // the previous row's image. The row view is the loader target and gets the
                        // result through its ITarget methods. Any exception while binding is
                        // caught and printed.
                        FileItem fileItem = ((CellItem) item).avatarItem;
                        ((TotalItemView) view).setThumbnail(null);
                        BTImageLoader.loadImage(getContext(), fileItem, ((TotalItemView) view));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.itemType == TYPE_MONTH) {
                try {
                    if (view instanceof MonthItemView) {
                        ((MonthItemView) view).bindItem((CellItem) item);
                        FileItem fileItem = ((CellItem) item).avatarItem;
                        ((MonthItemView) view).setThumbnail(null);
                        BTImageLoader.loadImage(getContext(), fileItem, ((MonthItemView) view));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 7;
        }

        /**
         * Returns itemType directly, so the row at the position must not be null.
         */
        @Override
        public int getItemViewType(int position) {
            return ((BaseItem) getItem(position)).itemType;
        }
    }

    /**
     * Month row showing a thumbnail, the month name, counts, the baby's age in that month and, in
     * select modes, the selected count. As an ITarget it shows the loaded bitmap, or the flat
     * placeholder colour while loading or after an error.
     */
    class MonthItemView extends LinearLayout implements ITarget {
        private ImageView thumbnail;
        private ImageView videoTag;
        private ImageView mask;
        private TextView monthText;
        private TextView statisText;
        private TextView birthdayText;
        private TextView selectNumText;

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int retCode) {
            setThumbnail(null);
        }

        @Override
        public void loadResult(Object result, int retCode) {
            onImageLoaded((Bitmap) result, retCode);
        }

        @Override
        public void loadError(Drawable errorDrawable, int retCode) {
            setThumbnail(null);
        }

        public void onImageLoaded(Bitmap bitmap, int retCode) {
            setThumbnail(bitmap);
        }

        MonthItemView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.album_statis_month_item, this, true);
            thumbnail = (ImageView) findViewById(R.id.thumbnail);
            videoTag = (ImageView) findViewById(R.id.iv_video_tag);
            mask = (ImageView) findViewById(R.id.iv_mask);
            monthText = (TextView) findViewById(R.id.month);
            selectNumText = (TextView) findViewById(R.id.tv_select_num);
            statisText = (TextView) findViewById(R.id.statis);
            birthdayText = (TextView) findViewById(R.id.birthday);
        }

        /**
         * Null cells are ignored. A video avatar shows the video tag and mask. In select modes the
         * select label shows only for a positive count and is hidden otherwise.
         */
        void bindItem(CellItem cellItem) {
            if (cellItem != null) {
                if (cellItem.avatarItem != null && cellItem.avatarItem.isVideo) {
                    videoTag.setVisibility(VISIBLE);
                    mask.setVisibility(VISIBLE);
                } else {
                    videoTag.setVisibility(GONE);
                    mask.setVisibility(GONE);
                }
                monthText.setText(DateConverter.formatMonth3(cellItem.month));
                String text = getPhotoVideoText(getContext(), cellItem.photoNum, cellItem.videoNum);
                statisText.setText(text);
                birthdayText.setText(formatAge(birthday, cellItem.year, cellItem.month));
                birthdayText.setVisibility(View.VISIBLE);
                if (isSelectMode || isMultiSelect) {
                    if (cellItem.selectPhotoNum > 0) {
                        selectNumText.setVisibility(VISIBLE);
                        selectNumText.setText(String.format(getResources().getQuantityString(R.plurals.album_select_photo_num, cellItem.selectPhotoNum, cellItem.selectPhotoNum)));
                    } else {
                        selectNumText.setVisibility(GONE);
                    }
                }
            }
        }

        /**
         * Null shows a flat ColorDrawable instead of an image; used for the placeholder, errors
         * and the reset before each load.
         */
        void setThumbnail(Bitmap bitmap) {
            if (bitmap != null) {
                thumbnail.setImageBitmap(bitmap);
            } else {
                thumbnail.setImageDrawable(new ColorDrawable(-2039584));
            }
        }

        /**
         * month is 1-based while Calendar.MONTH is 0-based, hence the extra -1. Example: a
         * birthday in March (MONTH 2) of year Y and a row for year Y+1 month 1 give apartMonth
         * 1-2-1 = -2, which becomes 10 while apartYear drops from 1 to 0, so the months text for
         * 10 is used. A null birthday gives an empty string.
         */
        private String formatAge(Date birthday, int year, int month) {
            if (birthday == null) {
                return "";
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(birthday);
            int apartMonth = month - calendar.get(Calendar.MONTH) - 1;
            int apartYear = year - calendar.get(Calendar.YEAR);
            if (apartMonth < 0) {
                apartMonth += 12;
                apartYear--;
            }
            boolean isPregnancy = false;
            if (baby != null && Utils.isPregnancy(baby)) {
                isPregnancy = true;
            }
            // Checks run in order. Pregnancy comes first; a month before birth shows the pregnancy
            // text when the baby has an expected date, else the before-birth text. Then 0 years
            // and 0 months, whole years, whole months, and finally years with months.
            if (isPregnancy) {
                return getResources().getString(R.string.str_baby_pregnancy);
            } else if (apartYear < 0) {
                if (baby != null && null != baby.getEdcTime()) {
                    return getResources().getString(R.string.str_baby_pregnancy);
                }
                return getResources().getString(R.string.album_age_birth_ago);
            } else if (apartYear == 0 && apartMonth == 0) {
                return getResources().getString(R.string.album_age_unfull_moon);
            } else if (apartMonth == 0) {
                return getResources().getQuantityString(R.plurals.album_age_year1, apartYear, apartYear);
            } else if (apartYear == 0) {
                return getResources().getQuantityString(R.plurals.album_age_month, apartMonth, apartMonth);
            } else if (apartYear > 0 && apartMonth > 0) {
                return getResources().getString(R.string.album_age_year_and_month2, apartYear, apartMonth);
            }
            return "";
        }
    }

    /**
     * When both counts are positive, the photo and video texts are joined; only videos use the
     * video-only text. Every other case, including both 0, uses the photo-only plural with
     * photoNum.
     */
    private static String getPhotoVideoText(Context context, int photoNum, int videoNum) {
        String text = "";
        if (photoNum > 0 && videoNum > 0) {
            String photoText = context.getResources().getQuantityString(R.plurals.album_photo_video_photo_num, photoNum, photoNum);
            String videoText = context.getResources().getQuantityString(R.plurals.album_photo_video_video_num, videoNum, videoNum);
            text = photoText + videoText;
        } else if (videoNum > 0) {
            text = context.getResources().getQuantityString(R.plurals.album_only_video_num, videoNum, videoNum);
        } else {
            text = context.getResources().getQuantityString(R.plurals.album_only_photo_num, photoNum, photoNum);
        }
        return text;
    }

    /**
     * Summary row for the four total types, with the same image-target behaviour as MonthItemView.
     */
    class TotalItemView extends LinearLayout implements ITarget {

        private ImageView thumbnail;
        private ImageView videoTag;
        private ImageView mask;
        private TextView titleText;
        private TextView statisText;

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int retCode) {
            setThumbnail(null);
        }

        @Override
        public void loadResult(Object result, int retCode) {
            onImageLoaded((Bitmap) result, retCode);
        }

        @Override
        public void loadError(Drawable errorDrawable, int retCode) {
            setThumbnail(null);
        }

        public void onImageLoaded(Bitmap bitmap, int retCode) {
            setThumbnail(bitmap);
        }

        TotalItemView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.album_statis_total_item, this, true);
            thumbnail = (ImageView) findViewById(R.id.thumbnail);
            videoTag = (ImageView) findViewById(R.id.iv_video_tag);
            mask = (ImageView) findViewById(R.id.iv_mask);
            titleText = (TextView) findViewById(R.id.album_title);
            statisText = (TextView) findViewById(R.id.tv_statis);
        }

        /**
         * The title follows the item type. The count line shows only when at least one count is
         * positive.
         */
        void bindItem(CellItem cellItem) {
            if (cellItem != null) {
                if (cellItem.itemType == TYPE_TOTAL_FAV) {
                    titleText.setText(R.string.favorites);
                } else if (cellItem.itemType == TYPE_TOTAL_PHOTO) {
                    titleText.setText(R.string.album_all_photo);
                } else if (cellItem.itemType == TYPE_TOTAL_VIDEO) {
                    titleText.setText(R.string.album_all_video);
                } else if (cellItem.itemType == TYPE_TOTAL_LAST_UPLOAD) {
                    titleText.setText(R.string.album_last_upload_content);
                }
                String text = getPhotoVideoText(getContext(), cellItem.photoNum, cellItem.videoNum);
                if (cellItem.photoNum > 0 || cellItem.videoNum > 0) {
                    BTViewUtils.setViewVisible(statisText);
                    BTViewUtils.setTextView(statisText, text);
                } else {
                    BTViewUtils.setViewGone(statisText);
                }
                if (cellItem.avatarItem != null && cellItem.avatarItem.isVideo) {
                    videoTag.setVisibility(VISIBLE);
                    mask.setVisibility(VISIBLE);
                } else {
                    videoTag.setVisibility(GONE);
                    mask.setVisibility(GONE);
                }
            }
        }

        void setThumbnail(Bitmap bitmap) {
            if (bitmap != null) {
                thumbnail.setImageBitmap(bitmap);
            } else {
                thumbnail.setImageDrawable(new ColorDrawable(-2039584));
            }
        }
    }

    /**
     * First visible ListView position, which counts the header row; 0 before the list is bound.
     */
    public int getListFirstVisibleItem() {
        if (mListView != null) {
            return mListView.getFirstVisiblePosition();
        }
        return 0;
    }
}
