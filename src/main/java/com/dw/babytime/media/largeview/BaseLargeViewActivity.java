/*
 * Shows a full-screen, swipeable viewer for images and videos. The launching intent supplies the
 * pages as JSON strings, file paths or http links. onCreate copies the extras into fields and
 * turns each non-empty entry into a FileItem, on a background thread when there are 1000 or more.
 * It then attaches PhotoAdapter to the pager. Each page is a PhotoView that first shows a cached
 * thumbnail and then requests the full media; the result comes back through its loadResult
 * callback, matched by the item's requestTag. Page changes update the dots or the "n/total" text,
 * and a tap, the back key or dragging a page away closes the activity.
 */
package com.dw.babytime.media.largeview;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.AddPhotoHelper;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.dialog.IListDialogConst;
import com.dw.babytime.dialog.ListDialogConfig;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.upload.BlockFileUploadBaseRunnable;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.views.ExtendedViewPager;
import com.dw.babytime.views.Indicator;
import com.dw.babytime.views.SlideObserver;
import com.dw.babytime.views.SlideOutHelper;
import com.dw.babytime.views.SlideOutLayout;
import com.dw.babytime.views.SmoothScrollGifImageView;
import com.dw.babytime.views.ZoomImageView;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.imageloader.CustomOriginalCacheInterceptor;
import com.dw.btime.module.qbb_fun.imageloader.VideoSplitThumbnailRequest;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.image.BitmapRequest;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.video.VideoThumbnailRequest;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.MD5Digest;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class BaseLargeViewActivity extends BaseActivity implements AddPhotoHelper.OnHelperResultListener, SlideOutLayout.OnSlideOutListener {
    public static final int LARGE_LIST = 500;  //查看大量图片时，传递的imagelist长度阈值

    protected long itemId;
	protected PhotoAdapter mAdapter;
    protected ExtendedViewPager mViewPager;
	protected View mCurrentView;
	protected int mState;
	protected AddPhotoHelper mAddPhotoHelper;
	protected Indicator mIndicator;
	protected TextView mThumbNumTv;

	protected View mRoot;
    protected View mEditView;
    protected View mDeleteView;
    protected View mPickerView;
	protected int mMinPhotos = 0;
	protected int mMaxPhotos = 0;
	protected boolean mViewLocaFile = false;
	protected boolean mIsEvent = false;
    protected boolean mIsPicker = false;
    protected int mSelectedPosition = 0;
    /**
     * Set from the "large_list" extra. When true, onCreate replaces any gson list from the intent
     * with the one held by the engine's temp manager.
     */
    protected boolean mLarge = false;
    protected long mBid = 0;
    protected boolean mFromTimeLine = false;
    protected boolean mFromCommunity = false;
    protected boolean mFromMsg = false;
    protected boolean mFromWeb = false;
    protected boolean mIsFromIM = false;
    /**
     * When set, changeIndicatorState uses the numeric page text instead of dots whatever the page
     * count, and hides both when the indicator is turned off.
     */
    protected boolean onlyNum = false;

    /**
     * Source entries for the pages. initItems skips empty entries, so a page position can differ
     * from the index in this list; getRawIndex converts between the two.
     */
    protected ArrayList<String> mGsonList = null;
    /**
     * Optional cached file paths. They are matched to mGsonList by source index, not by page
     * position, in both initItems and onImageViewLongClick.
     */
    protected ArrayList<String> mCacheFiles;
    /**
     * The page model. PhotoAdapter's count is its size. It stays null until initItems meets at
     * least one non-empty entry, so the adapter reports 0 pages before that.
     */
    protected List<FileItem> mFileItemList;
    /**
     * Per-page thumbnail width, height and fit type, indexed by page position. instantiateItem
     * reads them only when the item already has a cached file; otherwise 0, 0 and fit type 2 are
     * used.
     */
    private ArrayList<Integer> mWidthList, mHeightList, mFitTypeList;
    protected int mScreenWidth, mScreenHeight;
    private float mRadio;
    /**
     * From the "can_save" extra, default false. While false, a long press on an image opens no
     * save dialog.
     */
    private boolean mCanSave;
    private int mIndicatorLeftMargin;
    /**
     * Forwarded by putCustomExtras. When true, a "key_slide_out_from_video" message closes this
     * screen.
     */
    protected boolean mNeedAlphaOut = false;
    /**
     * Set when onCreate chose background initialization. In that case the adapter is attached only
     * after mInitDoneRunnable runs on the main thread.
     */
    protected boolean isAsyncInit = false;

    /**
     * Reads the extras and builds the pager. A missing intent finishes the activity before
     * super.onCreate runs. The indicator and page-number setup at the end reads getAdapterCount.
     * That count is still 0 when item building went to a background thread, so for lists of 1000
     * or more entries both the dots and the number start hidden.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if(intent == null) {
            finish();
            return;
        }

        //需要在 super.onCreate 之前实例化
        mAddPhotoHelper = new AddPhotoHelper();
        mAddPhotoHelper.initHelper(this, false, this);

        onlyNum = intent.getBooleanExtra("only_num", false);
        mIsFromIM = intent.getBooleanExtra("from_im", false);
        mRadio = getIntent().getFloatExtra("radio", 0f);

        enableHardwareAcceleration();

        super.onCreate(savedInstanceState);
        // Replaces the default opening transition with the gallery fade-in.
        overridePendingTransition(R.anim.photo_gallery_fade_in, R.anim.photo_gallery_fade_out2);
        mBid = getIntent().getLongExtra("bid", 0);
        mFromTimeLine = intent.getBooleanExtra("from_timeline", false);
        mFromCommunity = intent.getBooleanExtra("from_community", false);
        mFromMsg = intent.getBooleanExtra("frommsg", false);
        mFromWeb = intent.getBooleanExtra("images_from_webView", false);
        mCacheFiles = intent.getStringArrayListExtra("filename");
        mGsonList = intent.getStringArrayListExtra("gson_list");
        mLarge = intent.getBooleanExtra("large_list", false);
        // The list held by the temp manager replaces whatever "gson_list" supplied, even a null
        // one.
        if(mLarge) {
            mGsonList = BTEngine.singleton().getTempMgr().getMediaGsonList();
        }
        mWidthList = intent.getIntegerArrayListExtra("width");
        mHeightList = intent.getIntegerArrayListExtra("height");
        mFitTypeList = intent.getIntegerArrayListExtra("fit_type");
        mSelectedPosition = intent.getIntExtra("position", 0);
        itemId = intent.getLongExtra("itemId", 0);
        mCanSave = intent.getBooleanExtra("can_save", false);

        final Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Screen size in pixels. setInfo uses it as the bound for computeDisplaySize and as the
        // display size for cloud links and for items with no parsed data.
        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();
        //视图的底部对齐，左边缘与翻页图标相差的距离
        mIndicatorLeftMargin = getResources().getDimensionPixelSize(R.dimen.indicator_left_margin);

        setContentView(R.layout.photo_large_view);
        mRoot = findViewById(R.id.root);

		mViewPager = findViewById(R.id.viewpager);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.viewpage_margin));
		mAdapter = new PhotoAdapter(this);

        // needInit lets a subclass skip item building here. With a null gson list nothing is built
        // and the adapter is not attached in onCreate. Example: 999 entries are built and attached
        // at once; 1000 entries take the asynchronous path behind a wait dialog.
        if(needInit() && mGsonList != null) {
            if(mGsonList.size() < 1000) {
                initItems();
                doOnNext();
            } else {
                // 数据量大时异步初始化
                isAsyncInit = true;
                initItemsAsync();
            }
        }

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
                onScrollStateChanged(state);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// mCurrentView is the view last passed to setPrimaryItem, so the zoom of that page is
			// reset when another page is selected. The catch covers a view that is not a
			// PhotoView, where the cast would fail.
			public void onPageSelected(int arg0) {
				if (mCurrentView != null) {
					try {
						PhotoView view = (PhotoView) mCurrentView;
						view.resetZoom();
					} catch (Exception e) {
						
					}
				}
                // mSelectedPosition is updated first because the long-press save and
                // getCurrentFileData read it instead of the pager.
                mSelectedPosition = arg0;
				setCurrentPageIndicator(arg0);
                setThumbNum(arg0);
                onPhotoChanged(arg0);
                SlideObserver.notifyChanged(arg0);
			}
		});

        mIndicator = findViewById(R.id.indicator);
        mThumbNumTv = findViewById(R.id.thumb_num);

        // 默认初始化是显示小圆点，当页数>9时逻辑反转
        changeIndicatorState(true);

        // Sets the dot count before marking the selected dot, then writes the "n/total" text for
        // the starting position.
        setIndicatorNum();
        setCurrentPageIndicator(mSelectedPosition);
        setThumbNum(mSelectedPosition);
	}

    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("from_im", mIsFromIM);
        intent.putExtra("need_alpha_out", mNeedAlphaOut);
    }

    @Override
    public void updateAlpha(int alpha) {
        if(mRoot == null)
            return;
        Drawable bgDrawable = mRoot.getBackground();
        if(bgDrawable == null) {
            return;
        }

        Drawable mutable = bgDrawable.mutate();
        mutable.setAlpha(alpha);
    }

    private void enableHardwareAcceleration() {
        // Sets the window hardware-acceleration flag before super.onCreate and setContentView. Any
        // failure is only logged, and the viewer goes on without the flag.
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds mFileItemList from mGsonList, skipping empty entries. Each item keeps its source
     * index in its key. Example: ["a", "", "b"] gives two pages keyed createKey(0) and
     * createKey(2), so page 1 shows source index 2 and takes its cached file from index 2.
     */
    protected void initItems() {
        if(mGsonList == null || mGsonList.isEmpty()) {
            return;
        }
        if(mFileItemList != null) {
            // An existing list is cleared and refilled in place rather than replaced.
            mFileItemList.clear();
        }
        for(int i = 0; i < mGsonList.size(); i++) {
            String gson = mGsonList.get(i);
            if(TextUtils.isEmpty(gson)) {
                continue;
            }
            // The key is built from the source index. instantiateItem later sets it as the page
            // view's tag, and loadImageDone looks pages up by that tag.
            FileItem it = new FileItem(0, i, BaseItem.createKey(i));
            boolean isFile = false;
            try {
                // The File check sits in a try because the entry may be JSON or a link rather than
                // a path.
                File tmpFile = new File(gson);
                isFile = tmpFile.exists();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(!isFile && gson.contains("http") && !gson.contains("cloudUrl")) {
                //传进来的是图片链接
                it.url = gson;
            } else {
                it.gsonData = gson;
            }
            FileItem item = it;
            // The cached path is taken by source index i, not by page position.
            String cachedFile = getCachedFile(i);
            if (!TextUtils.isEmpty(cachedFile)) {
                item.cachedFile = cachedFile;
            }
            if(mFileItemList == null) {
                mFileItemList = new ArrayList<>();
            }
            mFileItemList.add(item);
        }
    }

    /**
     * Shows the wait dialog and runs initItems on the executor. The adapter is not attached yet,
     * so the list can change off the main thread without the pager reading it. Completion is
     * posted to the main handler unless the activity is finishing or onDestroy has cleared the
     * pager.
     */
    private void initItemsAsync() {
        showBTWaittingDialog();
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                initItems();
                if(!isFinishing() && mViewPager != null) {
                    MyApplication.mHandler.post(mInitDoneRunnable);
                }
            }
        });
    }

    /**
     * Runs on the main thread once background building ends. It hides the wait dialog, notifies
     * the adapter, and then attaches it through doOnNext so the pager sees the full count.
     */
    private Runnable mInitDoneRunnable = new Runnable() {
        @Override
        public void run() {
            hideBTWaittingDialog();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            doOnNext();
        }
    };

    /**
     * Attaches the adapter and jumps to mSelectedPosition without animation. It must run after the
     * items exist, because setAdapter reads getCount at once.
     */
    protected void doOnNext() {
        if(mViewPager != null) {
            mViewPager.setAdapter(mAdapter);
            mViewPager.setCurrentItem(mSelectedPosition, false);
        }
    }

    private String getCachedFile(int position) {
        // Returns null for a missing list and for a negative or out-of-range position, so callers
        // need no bounds checks.
        if(mCacheFiles == null || mCacheFiles.isEmpty()) {
            return null;
        }
        if(position >= 0 && position < mCacheFiles.size()) {
            return mCacheFiles.get(position);
        }
        return null;
    }

    /**
     * visible 是否显示了小圆点
     *
     * @param visible
     */
    protected void changeIndicatorState(boolean visible) {
        // Chooses which page marker shows. With visible true: onlyNum shows the number only; 2 to
        // 9 pages show dots; more than 9 pages show the number; 0 or 1 page shows neither.
        // Example: 12 pages give "n/12" text and no dots. With visible false both markers are
        // hidden, and the onlyNum branch does the same.
        if (visible) {
            if(onlyNum) {
                setIndicatorVisible(false);
                setThumbNumVisible(true);
            } else if (getAdapterCount() > 1 && getAdapterCount() <= 9) {
                setIndicatorVisible(visible);
                setThumbNumVisible(!visible);
            } else if (getAdapterCount() > 9) {
                setIndicatorVisible(!visible);
                setThumbNumVisible(visible);
            } else {
                setIndicatorVisible(!visible);
                setThumbNumVisible(!visible);
            }
        } else {
            if(onlyNum) {
                setIndicatorVisible(false);
                setThumbNumVisible(false);
            } else {
                setIndicatorVisible(visible);
                setThumbNumVisible(visible);
            }
        }
    }

    /**
     * Changes visibility only when the state differs. Hiding uses GONE, and INVISIBLE counts as
     * hidden when showing.
     */
    private void setIndicatorVisible(boolean visible) {
        if (mIndicator != null) {
            if (visible) {
                if (mIndicator.getVisibility() == View.INVISIBLE || mIndicator.getVisibility() == View.GONE) {
                    mIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                if (mIndicator.getVisibility() == View.VISIBLE) {
                    mIndicator.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same rule as setIndicatorVisible, applied to the page-number text.
     */
    private void setThumbNumVisible(boolean visible) {
        if (mThumbNumTv != null) {
            if (visible) {
                if (mThumbNumTv.getVisibility() == View.INVISIBLE || mThumbNumTv.getVisibility() == View.GONE) {
                    mThumbNumTv.setVisibility(View.VISIBLE);
                }
            } else {
                if (mThumbNumTv.getVisibility() == View.VISIBLE) {
                    mThumbNumTv.setVisibility(View.GONE);
                }
            }
        }
    }

    /** 设置缩略图页数
     *
     * @param position 当前位置
     */
    protected void setThumbNum(int position) {
        // Text appears only for more than 9 pages or onlyNum. The position is 0-based and shown
        // 1-based: position 4 of 12 pages formats with 5 and 12. A negative position leaves the
        // text as it was; in all other cases the text is cleared.
        if(mThumbNumTv != null) {
            if (getAdapterCount() > 9 || onlyNum) {

                if (position < 0) {
                    return;
                }

                mThumbNumTv.setText(getResources().getString(R.string.str_photo_num,
                        position + 1, getAdapterCount()));
            } else {
                mThumbNumTv.setText("");
            }
        }
    }

    protected void setIndicatorNum() {
        // Dots are sized for 2 to 9 pages, or for any count when onlyNum is set, even though
        // changeIndicatorState keeps them hidden in that case. Example: 5 pages create 5 dots; 1
        // page or 10 pages create none.
        if(mIndicator != null && (getAdapterCount() > 1 && getAdapterCount() <= 9 || onlyNum)) {
            mIndicator.setPageCount(getAdapterCount(),
                    R.drawable.indicator_photo_view_dot_focused, R.drawable.indicator_photo_view_dot_unfocused, mIndicatorLeftMargin);
        }
    }

    /**
     * Hook called after each page selection with the new position. It is empty here.
     */
    protected void onPhotoChanged(int newPositon) {}

    /**
     * Hook forwarded from the pager's scroll-state changes. It is empty here.
     */
    protected void onScrollStateChanged(int state){

    }

	/**
	 * Finishes with the gallery fade-out in place of the default closing transition.
	 */
	protected void back() {
		finish();
        overridePendingTransition(0, R.anim.photo_gallery_fade_out);
	}

	protected int getCurrentPageIndex() {
		if (mViewPager != null) {
			return mViewPager.getCurrentItem();
		}
		return 0;
	}

    /**
     * Marks the dot at the given position as focused and the others as unfocused.
     */
    protected void setCurrentPageIndicator(int position) {
        if(mIndicator != null) {
            mIndicator.setCurrentPage(position, R.drawable.indicator_photo_view_dot_focused,
                    R.drawable.indicator_photo_view_dot_unfocused);
        }
    }

	/**
	 * Returns 0 before the adapter exists and after onDestroy clears it.
	 */
	protected int getAdapterCount() {
		if (mAdapter != null) {
			return mAdapter.getCount();
		}
		return 0;
	}

    /**
     * Clears the static SlideObserver observer and releases the photo helper. It then detaches the
     * adapter so the pages are removed. Nulling mViewPager makes loadImageDone and the
     * background-init completion check return early.
     */
    public void onDestroy() {
		super.onDestroy();
        SlideObserver.observer = null;
        if(mAddPhotoHelper != null) {
            mAddPhotoHelper.unInitHelper();
        }
        if(mViewPager != null) {
            mViewPager.setAdapter(null);
            mViewPager = null;
        }
        mAdapter = null;
	}

    /**
     * Works out the load URL and cache path, stores both on the item, and starts an asynchronous
     * request into the view under a fresh requestTag. The returned bitmap is always null; the
     * image arrives through the view's loadResult. Plain links are cached under the files cache
     * directory as the MD5 of the URL plus ".jpg". Remote FileData uses the fit-in URL array.
     * Local items use the path for both the URL and the cache path.
     */
    protected Bitmap loadImage(FileItem it, PhotoView view) {
        Bitmap d = null;
        String cached = null, url = null, urlOrigin = null;
        int size = 0;
        int newWidth = it.displayWidth;
        int newHeight = it.displayHeight;
        // JSON text found in url is moved to gsonData, so it follows the remote or local branch
        // instead of being fetched as a link.
        if (!TextUtils.isEmpty(it.url) && it.url.trim().startsWith("{")) {
            it.gsonData = it.url;
            it.url = null;
        }
        if (!TextUtils.isEmpty(it.url) && TextUtils.isEmpty(it.gsonData)) {
            // Creates the cache directory before the cache path inside it is built.
            File dir = new File(FileConfig.getFilesCachePath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            url = it.url;
            String md5 = null;
            try {
                MD5Digest md5Digest = new MD5Digest();
                md5 = md5Digest.md5crypt(it.url);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // If the MD5 cannot be computed, no cache path exists and no request starts.
            if (TextUtils.isEmpty(md5)) {
                return d;
            }
            cached = FileConfig.getFilesCachePath() + File.separator + md5 + ".jpg";
        } else {
            if(!it.local) {
                if(it.fileData != null) {
                    FileData fileData = (FileData) it.fileData;
                    // The fit-in result array holds: [0] the URL, [1] the cache path, [2] a
                    // marker. When the marker is "larger", [4] holds the original-size URL and [5]
                    // its size. For a GIF the last argument is false.
                    String[] fitinUrl = ImageUrlUtil.getFitinImageUrl(fileData, newWidth, newHeight, !FileDataUtils.isGIF(fileData));
                    if(fitinUrl != null) {
                        url = fitinUrl[0];
                        cached = fitinUrl[1];
                        if("larger".equals(fitinUrl[2])) {
                            urlOrigin = fitinUrl[4];
                            size = Integer.parseInt(fitinUrl[5]);
                        }
                    }
                }
            } else {
                //本地文件显示
                url = it.gsonData;
                cached = it.gsonData;
            }
        }
        // Without a cache path nothing is requested, and the page keeps its thumbnail and progress
        // bar.
        if (TextUtils.isEmpty(cached)) {
            return d;
        }
        it.cachedFile = cached;
        it.url = url;
        final String urlV = url;
        final String originUrlV = urlOrigin;
        final int sizeV = size;
        cached = it.cachedFile;
        RequestManager requestManager = SimpleImageLoader.with(this);
        // Local videos copy their trim start and end from the LocalFileData. When the splitter is
        // needed, the thumbnail is the frame at startPos; otherwise a plain video thumbnail is
        // requested.
        if(it.local) {
            //本地视频
            if(it.isVideo) {
                LocalFileData data = (LocalFileData)it.fileData;
                if(data.getVideoStartPos() != null) {
                    it.startPos = data.getVideoStartPos();
                }
                if(data.getVideoEndPos() != null) {
                    it.endPos = data.getVideoEndPos();
                }
                if(BlockFileUploadBaseRunnable.needVideoSplitter(data)) {
                    //切割视频
                    VideoSplitThumbnailRequest request = new VideoSplitThumbnailRequest(requestManager, it.url);
                    request.getFrameAtTime(it.startPos);
                    request.setIndependence(true);
                    // A new tag is made before each request. loadResult ignores any result whose
                    // tag is not the item's latest, so a result from an older request cannot
                    // overwrite a newer one.
                    it.requestTag = Request.generateRequestTag();
                    request.setRequestTag(it.requestTag);
                    request.setWidth(it.displayWidth);
                    request.setHeight(it.displayHeight);
                    request.into(view);
                } else {
                    VideoThumbnailRequest request = new VideoThumbnailRequest(requestManager);
                    request.setIndependence(true);
                    request.thumbnail(it.url);
                    it.requestTag = Request.generateRequestTag();
                    request.setRequestTag(it.requestTag);
                    request.setWidth(it.displayWidth);
                    request.setHeight(it.displayHeight);
                    request.into(view);
                }
            } else {
                //本地图片
                if(FileDataUtils.isGIF(it)) {
                    it.requestTag = Request.generateRequestTag();
                    BTImageLoader.loadGif(this, it.url, cached, view, it.requestTag);
                } else {
                    BitmapRequest request = requestManager.load(it.url);
                    it.requestTag = Request.generateRequestTag();
                    request.fitIn(it.displayWidth, it.displayHeight);
                    request.setRequestTag(it.requestTag);
                    request.setIndependence(true).into(view);
                }
            }
        } else {
            //网络
            if(FileDataUtils.isGIF(urlV)) {
                it.requestTag = Request.generateRequestTag();
                BTImageLoader.loadGif(this, urlV, cached, view, it.requestTag);
            } else {
                BitmapRequest request = requestManager.load(urlV);
                it.requestTag = Request.generateRequestTag();
                request.setRequestTag(it.requestTag);
                request.setSize(sizeV);
                request.setWidth(it.displayWidth);
                request.setHeight(it.displayHeight);
                // Registers interceptors for the original-size URL (null unless the fit-in marker
                // was "larger") and for the fit-in cache path.
                request.addCacheInterceptor(new CustomOriginalCacheInterceptor(originUrlV))
                        .addCacheInterceptor(new CustomOriginalCacheInterceptor(cached))
                        .setIndependence(true).into(view);
            }
        }

        return d;
    }

    /**
     * Looks up the item for a page position. It returns null without loading when the list is
     * absent or the position is at or past its end.
     */
    protected Bitmap loadImage(final int position, final PhotoView view) {
        if(mFileItemList == null) {
            return null;
        }

        if(mFileItemList.size() <= 0 || position >= mFileItemList.size()) {
            return null;
        }

        final FileItem it = mFileItemList.get(position);

        if (it == null) {
            return null;
        }

        return loadImage(it, view);
    }

	// 加载完成，将图片显示到 tag 与 key 相同的 view
	protected void loadImageDone(String key, int position, Bitmap bitmap, String cachedFile) {
        if(mViewPager == null) {
            return;
        }
        // Only the pager's current children are searched. A page already destroyed, or one whose
        // tag differs, receives nothing, and the first match stops the search.
        for(int i = 0; i < mViewPager.getChildCount(); i++) {
            View v = mViewPager.getChildAt(i);
            if(v != null && v instanceof PhotoView && v.getTag() != null && ((String)v.getTag()).equals(key)) {
                ((PhotoView)v).setImage(bitmap, cachedFile);
                return;
            }
        }
	}

	/**
	 * Tracks a back key-down seen by this activity. A back key-up without a matching down is
	 * passed to super instead of closing the viewer.
	 */
	private boolean mBackKeyDown;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mBackKeyDown = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mBackKeyDown) {
				mBackKeyDown = false;
				back();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog id 256 is the wait dialog used by showWaitDialog and hideWaitDialog, and it
		// cannot be cancelled by the user.
		if (id == 256) {
			dialog.setCancelable(false);
		}
	}

	@Override
	public void hideWaitDialog() {
		try {
			// dismissDialog throws IllegalArgumentException when id 256 was never shown; that case
			// is only logged.
			dismissDialog(256);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showWaitDialog() {
		try {
			showDialog(256);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * AddPhotoHelper result callbacks. They are empty here so a subclass can override only the
	 * ones it needs.
	 */
	public void onSelectPhoto(String filePath, long len, boolean rotate) {
	}
	public void onSelectPhotoList(ArrayList<String> list, long[] dataList, int[] result, int[] widths,
                                  boolean qizi, int type) {
    }
	public void onSelectVideoList(ArrayList<String> videoList, long[] rawList,
                                  int[] result, int[] widths, long[] mp4List) {
    }
	public void onSelectCloudVideo(String localPath) {
	}
	public void onCaptureVideo(String shotPath, Uri uri, int destWidth, int destHeight, long destSize,
                               int width, int height, int compress, int vbr, int fps, int duration, int rotation) {
	}
	public void onEditVideo(String outputPath, int width, int height,
                            long duration, int type, String props) {
	}
	public void onEditPhoto(final String cacheKey, final String psImagePath) {
	}
	public void onSelectCloudPhotos(List<String> photoList, ArrayList<String> croppedPhotoList){

    }

    /**
     * Hook for a tap on the video flag. It is empty here.
     */
    protected void onVideoClick(){

    }

    /**
     * Saving uses the gson and cache lists at the source index of the selected page, counting only
     * non-empty entries. When a list is shorter, the exception is caught and nothing is shown.
     */
    protected void onImageViewLongClick() {
        if (mCanSave) {
            try {
                int index = getRawIndex(mSelectedPosition);
                if(mCacheFiles != null) {
                   showSaveDialog(mGsonList.get(index), mCacheFiles.get(index), true);
                } else {
                    showSaveDialog(mGsonList.get(index), null, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a page position back to its source index by counting only non-empty entries, the same
     * skip initItems applies. Example: ["a", "", "b", "c"] with position 1 returns 2. A position
     * past the last page returns -1.
     */
    private int getRawIndex(int position) {
        int count = -1;
        for (int i = 0; i < mGsonList.size(); i++) {
            if (!TextUtils.isEmpty(mGsonList.get(i)) && ++count == position) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A tap on any image view closes the viewer.
     */
    protected void onImageViewClick() {
        back();
    }

    /**
     * Returns the selected page's FileData. Any exception, such as an out-of-range position or a
     * fileData that is not a FileData, is logged and null is returned.
     */
    protected Object getCurrentFileData(){
        FileData fileData = null;
        try {
            fileData = (FileData) mFileItemList.get(mSelectedPosition).fileData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileData;
    }
    /**
     * 保存图片
     *
     */
    private void showSaveDialog(String gson, String cache, boolean saveExt) {
        // Builds a two-row Save/Cancel list dialog. An empty gson entry shows nothing. saveExt
        // picks the "save photo" label instead of "download".
        if(TextUtils.isEmpty(gson)) {
            return;
        }
        String saveText = getResources().getString(saveExt ? R.string.str_community_save_photo : R.string.download);
        String cancelText = getResources().getString(R.string.str_cancel);
        String[] types = null;
        types = new String[2];
        types[0] = saveText;
        types[1] = cancelText;

        //移动网络下 显示文件大小
        if (saveExt && BTNetWorkUtils.isMobileNetwork(this)) {
            FileData fileData = FileDataUtils.createFileData(gson);
            if(fileData != null
                    && fileData.getSize() != null) {
                String sizeStr = BTFileUtils.calSize(this, fileData.getSize());
                if(!TextUtils.isEmpty(sizeStr)) {
                    saveText = getResources().getString(R.string.str_community_save_photo)
                            + getResources().getString(R.string.str_file_size_save_suffix, sizeStr);
                    types[0] = saveText;
                }
            }
        }

        // The type ids and the labels are parallel arrays. Index 0 is save and index 1 is cancel,
        // matching types.
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_operation))
                .withTypes(new int[]{IListDialogConst.S_TYPE_SAVE, IListDialogConst.S_TYPE_CANCEL})
                .withValues(types)
                .build();
        BTDialogV2.OnDlgListItemClickListenerV2 listener =
                new BTDialogV2.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        // Link entries save the cache path passed in, which is null when no cache
                        // list exists. For web images they save the selected item's cachedFile
                        // instead, which loadImage set to the MD5 path. Other entries are parsed
                        // as FileData first, then as LocalFileData with local set to true.
                        if (type == IListDialogConst.S_TYPE_SAVE) { // save
                            if(gson.contains("http")) {
                                if (!mFromWeb) {
                                    savePhoto(cache);
                                } else {
                                    if (mFileItemList != null && mSelectedPosition >= 0 && mSelectedPosition < mFileItemList.size()) {
                                        FileItem fBean = mFileItemList.get(mSelectedPosition);
                                        if (fBean != null) {
                                            savePhoto(fBean.cachedFile);
                                        }
                                    }
                                }
                            } else {
                                boolean local = false;
                                Object data = FileDataUtils.createFileData(gson);
                                if(data == null) {
                                    data = FileDataUtils.createLocalFileData(gson);
                                    local = true;
                                }
                                savePhoto(local, data);
                            }
                        }
                    }
                };
        BTDialogV2.showListDialogV2(this, config, listener);
    }
	
	/**
	 * Pairs ids in set order with dates parsed from the strings at the same index. Example: ids
	 * {7, 9, 4} with dates ["100", "x"] give {7: 100}. 9 is skipped because "x" fails to parse
	 * (the error is logged), and 4 has no date. A null id is stored under -1.
	 */
	public static LongSparseArray<Long> initSelectingDate(LinkedHashSet<Long> list, ArrayList<String> dateList) {
		LongSparseArray<Long> map = new LongSparseArray<Long>();
		if (list != null && dateList != null) {
			Object[] array = list.toArray();
			long rawId;
			for (int i = 0; i < array.length; i++) {
				Long key = (Long) array[i];
				rawId = key == null ? -1 : key.longValue();
				if (i >= 0 && i < dateList.size()) {
					try {
						map.put(rawId, Long.valueOf(dateList.get(i)));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
		return map;
	}
	
	/**
	 * Works the other way from initSelectingDate. For each id in set order it writes the date from
	 * the map, or the current time when the id has none. Example: {7, 4} with map {7: 100} gives
	 * ["100", now]. A null or empty set returns null, since the list is created lazily.
	 */
	public static ArrayList<String> covert2LinkedList(LinkedHashSet<Long> list, LongSparseArray<Long> map) {
		ArrayList<String> dateList = null;
		if (list != null) {
			Object[] array = list.toArray();
			long rawId;
			for(int i = 0; i < array.length; i++) {
                Long lKey = (Long)array[i];
                rawId = lKey == null ? -1 : lKey.longValue();
                if(dateList == null) {
                    dateList = new ArrayList<>();
                }
                Long date = map.get(rawId);
                if(date == null) {
                    date = System.currentTimeMillis();
                }
                try {
                    dateList.add(String.valueOf(date));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
		}
		
		return dateList;
	}
	
	/**
	 * Stores the date under key, replacing any earlier entry.
	 */
	public static void addSelectingDate(LongSparseArray<Long> map, long key, long date){
		if (map == null) {
			map = new LongSparseArray<Long>();
		}
		map.put(key, date);
	}

	/**
	 * Removes the key's date; a null map is ignored.
	 */
	public static void removeSelectingDate(LongSparseArray<Long> map, long key){
		if(map != null) {
			map.remove(key);
		}
	}

    /**
     * Lets the helper save its own state alongside the activity's.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mAddPhotoHelper != null) {
            mAddPhotoHelper.onSaveInstanceState(outState);
        }
    }

    /**
     * Restores the helper state saved in onSaveInstanceState.
     */
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        if(mAddPhotoHelper != null) {
            mAddPhotoHelper.onRestoreInstanceState(state);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mAddPhotoHelper != null) {
            mAddPhotoHelper.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("key_slide_out_from_video", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if(mNeedAlphaOut) {
                    MyApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alphaSlideOut();
                        }
                    }, 50);
                }
            }
        });
    }

    @Override
    public void slideOut() {
        animateSlideOut();
    }

    /**
     * Animates the dragged page toward the touch point stored in SlideOutHelper. Both coordinates
     * must be above 0, and a drag must have set mDragView; otherwise the activity closes at once.
     * The indicator and background are hidden first. After the animation ends or is cancelled, the
     * coordinates are reset to -1, so a later close without a new touch takes the plain path.
     */
    private void animateSlideOut() {
        float toX = SlideOutHelper.touchX;
        float toY = SlideOutHelper.touchY;
        if(mDragView != null && toX > 0 && toY > 0) {
            Animator.AnimatorListener l = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    alphaSlideOut();
                    SlideOutHelper.touchX = -1f;
                    SlideOutHelper.touchY = -1f;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    alphaSlideOut();
                    SlideOutHelper.touchX = -1f;
                    SlideOutHelper.touchY = -1f;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            };
            if(mIndicator != null) {
                mIndicator.setVisibility(View.GONE);
            }
            updateAlpha(0);
            SlideOutHelper.animSlideOut(mDragView, l);
        } else {
            alphaSlideOut();
        }
    }

    /**
     * Finishes with the slide-out transition in place of the default one.
     */
    protected void alphaSlideOut() {
        finish();
        overridePendingTransition(0, R.anim.photo_gallery_slide_out);
    }

    /**
     * Uses the pager's current item rather than mSelectedPosition.
     */
    protected FileItem getCurrentItem() {
        if(mFileItemList != null && !mFileItemList.isEmpty()) {
            int currentPos = getCurrentPageIndex();
            return mFileItemList.get(currentPos);
        }
        return null;
    }

    /**
     * Hook letting a subclass stop onCreate from building items; it returns true here.
     */
    protected boolean needInit() {
        return true;
    }

    /**
     * Page view last reported by a drag; animateSlideOut uses it as the animation target.
     */
    private View mDragView;
    /**
     * One pager page. It holds a normal and a long zoom view, three GIF views (normal, long,
     * software-layer), a progress bar and a video flag. setImage and setGifPath keep only one
     * image view visible. It implements ITarget so loader results arrive in loadResult.
     */
    public class PhotoView extends SlideOutLayout implements ITarget {

        private ZoomImageView mImageView;
        private GifImageView mGifImageView, mGifNoHardImageView;
        private SmoothScrollGifImageView mGifLongImageView;
        private ZoomImageView mLongImageView;
        private ProgressBar mProgressBar;
        private ImageView mVideoFlag;
        /**
         * Remembers whether the video flag should come back when a drag is recovered.
         */
        private boolean mVideoFlagVisible = false;

        /**
         * Set by setInfo. loadResult reads its requestTag and cachedFile, so setInfo must run
         * before any load into this view, as instantiateItem does.
         */
        private FileItem mItem;

        public PhotoView(Context context) {
            super(context);
            // Enables drag-to-dismiss and makes the activity the slide-out listener.
            setCanSlide(true);
            setListener(BaseLargeViewActivity.this);
            // While a page is dragged, the edit, delete and picker controls and the video flag are
            // hidden and a long GIF is paused. onRecover restores them, and shows the flag only if
            // it was shown before.
            setDragListener(new OnDragListener() {
                @Override
                public void onDrag(View view) {
                    mDragView = view;

                    if(mVideoFlag != null) {
                        mVideoFlag.setVisibility(GONE);
                    }
                    if(mEditView != null) {
                        mEditView.setVisibility(GONE);
                    }
                    if(mDeleteView != null) {
                        mDeleteView.setVisibility(View.GONE);
                    }
                    if(mPickerView != null) {
                        mPickerView.setVisibility(View.GONE);
                    }
                    if(mGifLongImageView != null) {
                        mGifLongImageView.pauseGif();
                    }
                }

                @Override
                public void onRecover() {
                    if(mVideoFlag != null && mVideoFlagVisible) {
                        mVideoFlag.setVisibility(VISIBLE);
                    }
                    if(mEditView != null) {
                        mEditView.setVisibility(VISIBLE);
                    }
                    if(mDeleteView != null) {
                        mDeleteView.setVisibility(View.VISIBLE);
                    }
                    if(mPickerView != null) {
                        mPickerView.setVisibility(View.VISIBLE);
                    }
                    if(mGifLongImageView != null) {
                        mGifLongImageView.resumeGif();
                    }
                }
            });
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot true, so the returned view is this layout, and the click
            // listener set on it covers the whole page.
            View view = inf.inflate(R.layout.photo_gallery_item, this, true);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageViewClick();
                }
            });

            mImageView = (ZoomImageView) view.findViewById(R.id.image);
            mLongImageView = (ZoomImageView) view.findViewById(R.id.long_image);
            mLongImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            mVideoFlag = view.findViewById(R.id.iv_video_flag);
            mVideoFlag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onVideoClick();
                }
            });

            mImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageViewClick();
                }
            });

            // slide is the SlideOutLayout drag state. While it is set, the long press is not
            // consumed and no save dialog opens. Each image view below repeats this rule.
            mImageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(!slide) {
                        onImageViewLongClick();
                    }
                    return !slide;
                }
            });

            mLongImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageViewClick();
                }
            });

            mLongImageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(!slide) {
                        onImageViewLongClick();
                    }
                    return !slide;
                }
            });

            mGifImageView = (GifImageView) view.findViewById(R.id.gif);
            mGifImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageViewClick();
                }
            });

            mGifImageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(!slide) {
                        onImageViewLongClick();
                    }
                    return !slide;
                }
            });

            mGifNoHardImageView = (GifImageView) view.findViewById(R.id.gif_no_hard);
            mGifNoHardImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mGifNoHardImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageViewClick();
                }
            });

            mGifNoHardImageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(!slide) {
                        onImageViewLongClick();
                    }
                    return !slide;
                }
            });

            mGifLongImageView = (SmoothScrollGifImageView) view.findViewById(R.id.gif_long);
            mGifLongImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageViewClick();
                }
            });
            mGifLongImageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(!slide) {
                        onImageViewLongClick();
                    }
                    return !slide;
                }
            });
        }

        /**
         * Fills in the item's parsed data, local flag, video flag and display size. Plain links
         * (url set, gsonData empty) skip this step because the loader sizes them. Parsing tries
         * FileData first, then LocalFileData, whose existing path replaces gsonData. If both fail,
         * the item is treated as a local non-video.
         */
        public void setInfo(FileItem it) {
            if(it == null) {
                return;
            }

            mItem = it;

            //纯网络链接由加载框架直接加载，不需要计算显示尺寸
            if(TextUtils.isEmpty(it.url) || !TextUtils.isEmpty(it.gsonData)) {
                if(it.fileData == null) {
                    it.fileData = FileDataUtils.createFileData(it.gsonData);
                    // A missing FileData or file type is passed as type 0.
                    it.isVideo = FileDataUtils.isVideo(((FileData)it.fileData) == null ? 0 :
                            (((FileData)it.fileData).getFileType() == null ? 0 : ((FileData)it.fileData).getFileType()));
                    it.local = false;
                    if(it.fileData == null) {
                        it.fileData = FileDataUtils.createLocalFileData(it.gsonData);
                        if(it.fileData != null) {
                            // The existing file path replaces the JSON, so loadImage's local
                            // branch uses it as both the URL and the cache path.
                            it.gsonData = ((LocalFileData)it.fileData).getExistFilePath();
                            it.isVideo = FileDataUtils.isVideo(((LocalFileData)it.fileData));
                        }
                        it.local = true;
                    }
                    if(it.fileData == null) {
                        it.local = true;
                        it.isVideo = false;
                    }
                }
                boolean isUrl = false, isLong = false;
                int h = 0, w = 0;
                if(it.fileData != null) {
                    if(it.local) {
                        LocalFileData fData = (LocalFileData)it.fileData;
                        isUrl = !TextUtils.isEmpty(fData.getCloudUrl());
                        h = fData.getHeight() != null ? fData.getHeight() : 0;
                        w = fData.getWidth() != null ? fData.getWidth() : 0;
                        isLong = FileDataUtils.isLongImage(fData);
                    } else {
                        FileData fData = (FileData)it.fileData;
                        h = fData.getHeight() != null ? fData.getHeight() : 0;
                        w = fData.getWidth() != null ? fData.getWidth() : 0;
                        isLong = FileDataUtils.isLongImage(fData);
                    }
                    // A local item with a cloud URL gets the screen size. A long image keeps its
                    // original size. Any other image is scaled by computeDisplaySize to fit the
                    // screen.
                    if(isUrl) {
                        it.displayWidth = mScreenWidth;
                        it.displayHeight = mScreenHeight;
                    } else if(isLong) {
                        it.displayWidth = w;
                        it.displayHeight = h;
                    } else {
                        int[] size = computeDisplaySize(mScreenWidth, mScreenHeight,
                                w, h);
                        it.displayWidth = size[0];
                        it.displayHeight = size[1];
                    }
                } else {
                    // Without parsed data, the size is read from the gsonData file. A
                    // width-to-height ratio above 2.5 keeps the file's size, with the screen size
                    // as the fallback for non-positive values; otherwise the screen size is used.
                    int[] size = BTBitmapUtils.getImageSize(it.gsonData, false);
                    if (BTBitmapUtils.getRadio(size) > 2.5f) {
                        it.displayWidth = size[0];
                        it.displayHeight = size[1];
                        if (it.displayWidth <= 0) {
                            it.displayWidth = mScreenWidth;
                        }
                        if (it.displayHeight <= 0) {
                            it.displayHeight = mScreenHeight;
                        }
                    } else {
                        it.displayWidth = mScreenWidth;
                        it.displayHeight = mScreenHeight;
                    }
                }
            }

            // Videos show no progress bar and cannot be zoomed; images show the progress bar until
            // a result arrives.
            if(it.isVideo) {
                setProgressbarVisible(false);
                setCanZoom(false);
            } else {
                setProgressbarVisible(true);
                setCanZoom(true);
            }
        }

        private void setCanZoom(boolean can) {
            if(mImageView != null) {
                mImageView.setCanZoom(can);
            }
            if(mLongImageView != null) {
                mLongImageView.setCanZoom(can);
            }
        }

        // origin: screen_w, screen_h; orignal w, h
        private int[] computeDisplaySize(int sw, int sh, int w, int h) {
            // Scales to fit by dividing both sides by the larger of the width and height ratios.
            // Example: screen 1080x1920 and image 4000x3000 give r≈3.70 and 1080x810. Small images
            // are enlarged: 540x960 gives r=0.5 and 1080x1920. Float division does not throw; a
            // 0x0 image gives NaN, which the int cast turns into 0.
            int[] result = new int[2];
            float wR = (float) w / sw, hR = (float) h / sh;
            try {
                float r = Math.max(wR, hR);
                result[0] = (int) (w / r);
                result[1] = (int) (h / r);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        public void setImage(Bitmap bitmap, String filePath) {
            //宽高比大于 2.5 时按长图显示
            boolean isLong = (BTBitmapUtils.getRadio(BTBitmapUtils.getImageSize(filePath, false)) > 2.5f);
            if (FileDataUtils.isGIF(filePath)) {
                BTViewUtils.setViewGone(mImageView);
                BTViewUtils.setViewGone(mLongImageView);
                setGifPath(filePath, isLong);
            } else {
                BTViewUtils.setViewGone(mGifImageView);
                BTViewUtils.setViewGone(mGifLongImageView);
                BTViewUtils.setViewGone(mGifNoHardImageView);
                setImage(bitmap, isLong);
            }
        }

        public void setVideoFlagVisible(boolean show){
            // Stores the flag so onRecover can restore it after a drag.
            mVideoFlagVisible = show;
            if(mVideoFlag != null){
                mVideoFlag.setVisibility(show ? VISIBLE : GONE);
            }
        }

        /**
         * Shows the long or normal zoom view and hides the other. A null bitmap leaves the current
         * content, such as the thumbnail, in place, but the progress bar is still hidden.
         */
        public void setImage(Bitmap bitmap, boolean longImage) {
            if(longImage) {
                if(mLongImageView != null){
                    BTViewUtils.setViewVisible(mLongImageView);
                    BTViewUtils.setViewGone(mImageView);
                    if(bitmap != null){
                        mLongImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        mLongImageView.setImageBitmap(bitmap);
                        mLongImageView.setImageCustomBitmap(bitmap);
                    }
                }
            } else {
                if(mImageView != null) {
                    BTViewUtils.setViewVisible(mImageView);
                    BTViewUtils.setViewGone(mLongImageView);
                    if(bitmap != null) {
                        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        mImageView.setImageBitmap(bitmap);
                    }
                }
            }
            setProgressbarVisible(false);
        }

        /**
         * Long GIFs use the smooth-scroll view on Lollipop and later, and the software-layer view
         * on older releases. Other GIFs use the normal GIF view. A loop count of -1 is replaced by
         * 1. A decode failure shows black, and running out of memory leaves the view unchanged.
         * The progress bar is hidden in every case.
         */
        public void setGifPath(String filePath, boolean isLong) {
            if (isLong) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mGifLongImageView != null) {
                        BTViewUtils.setViewGone(mGifImageView);
                        BTViewUtils.setViewGone(mGifNoHardImageView);
                        BTViewUtils.setViewVisible(mGifLongImageView);
                        try {
                            GifDrawable gifDrawableDrawable = new GifDrawable(filePath);
                            if (gifDrawableDrawable.getLoopCount() == -1) {
                                gifDrawableDrawable.setLoopCount(1);
                            }
                            mGifLongImageView.setImageDrawable(gifDrawableDrawable);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mGifLongImageView.setImageDrawable(new ColorDrawable(Color.BLACK));
                        } catch (OutOfMemoryError e1) {
                            // 内存不足时不显示 gif
                        }
                    }
                } else {
                    if (mGifNoHardImageView != null) {
                        BTViewUtils.setViewGone(mGifImageView);
                        BTViewUtils.setViewGone(mGifLongImageView);
                        BTViewUtils.setViewVisible(mGifNoHardImageView);
                        try {
                            GifDrawable gifDrawableDrawable = new GifDrawable(filePath);
                            if (gifDrawableDrawable.getLoopCount() == -1) {
                                gifDrawableDrawable.setLoopCount(1);
                            }
                            mGifNoHardImageView.setImageDrawable(gifDrawableDrawable);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mGifNoHardImageView.setImageDrawable(new ColorDrawable(Color.BLACK));
                        } catch (OutOfMemoryError e1) {
                            // 内存不足时不显示 gif
                        }
                    }
                }
            } else {
                if (mGifImageView != null) {
                    BTViewUtils.setViewGone(mGifLongImageView);
                    BTViewUtils.setViewGone(mGifNoHardImageView);
                    BTViewUtils.setViewVisible(mGifImageView);
                    try {
                        GifDrawable gifDrawableDrawable = new GifDrawable(filePath);
                        if (gifDrawableDrawable.getLoopCount() == -1) {
                            gifDrawableDrawable.setLoopCount(1);
                        }
                        mGifImageView.setImageDrawable(gifDrawableDrawable);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mGifImageView.setImageDrawable(new ColorDrawable(Color.BLACK));
                    } catch (OutOfMemoryError e1) {
                        // 内存不足时不显示 gif
                    }
                }
            }
            setProgressbarVisible(false);
        }

        public void setThumb(Bitmap bitmap) {
            // Shows a cached thumbnail with CENTER_INSIDE as a placeholder. The progress bar is
            // left as setInfo set it.
            if (mImageView == null || bitmap == null)
					return;
            mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mImageView.setImageBitmap(bitmap);
            BTViewUtils.setViewVisible(mImageView);
		}
		
		public ImageView getImageView(){
			return mImageView;
		}

        /**
         * Resets both zoom views, since either may be the visible one.
         */
        public void resetZoom() {
            if(mImageView != null) {
                mImageView.resetZoom();
            }
            if(mLongImageView != null) {
                mLongImageView.resetZoom();
            }
        }

        private void setProgressbarVisible(boolean visible) {
            // Changes visibility only when the state differs, as setIndicatorVisible does.
            if(mProgressBar != null) {
                if (visible) {
                    if (mProgressBar.getVisibility() == View.INVISIBLE || mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mProgressBar.getVisibility() == View.VISIBLE) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Placeholders are ignored.
         */
        @Override
        public void loadPlaceholder(Drawable drawable, int requestTag) {
        }

        @Override
        public void loadResult(Object result, int requestTag) {
            // Results whose tag is not the item's latest are dropped. A result that is not a
            // Bitmap, such as a GIF, is shown from the cached file path through setImage with a
            // null bitmap.
            if(mItem.requestTag == requestTag) {
                if(result instanceof Bitmap) {
                    setImage((Bitmap)result, mItem.cachedFile);
                } else {
                    setImage(null, mItem.cachedFile);
                }
            }
        }

        /**
         * Errors change nothing, so the progress bar stays as setInfo left it.
         */
        @Override
        public void loadError(Drawable errorDrawable, int requestTag) {
        }
    }

	/**
	 * Pages are built new for each position from mFileItemList. Because getItemPosition returns
	 * POSITION_NONE, notifyDataSetChanged rebuilds every page.
	 */
	public class PhotoAdapter extends PagerAdapter {

		private Context mContext;

		PhotoAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
            return mFileItemList == null ? 0 : mFileItemList.size();
		}

		/**
		 * Builds a page: sets its info and video flag, tags it with the item key, shows a cached
		 * thumbnail if one is found, and then starts the full load. A position out of range, or a
		 * null item, returns null and adds nothing; destroyItem ignores null.
		 */
		public Object instantiateItem(View collection, int position) {
            FileItem item;
            View v = null;
            if(position >= 0 && position < getCount()) {
                item = mFileItemList.get(position);
                if(item == null) {
                    return null;
                }
                v = new PhotoView(mContext);

                ((PhotoView)v).setInfo(item);
                ((PhotoView)v).setVideoFlagVisible(item.isVideo);

                // The tag is the key loadImageDone searches for.
                v.setTag(item.key);
                int w = 0, h = 0;
                int fitType = 2;
                if(!TextUtils.isEmpty(item.cachedFile)) {
                    if(mWidthList != null && position < mWidthList.size()) {
                        w = mWidthList.get(position);
                    }
                    if(mHeightList != null && position < mHeightList.size()) {
                        h = mHeightList.get(position);
                    }
                    if(mFitTypeList != null && position < mFitTypeList.size()) {
                        fitType = mFitTypeList.get(position);
                    }
                }
                // Looks up the cached file at the given size and fit type. If nothing is cached
                // there, it tries the cache of a smaller fit-in URL derived from the gson data; an
                // error is only logged.
                Bitmap cacheBitmap = BTImageLoader.getCacheBitmap(SimpleImageLoader.with(BaseLargeViewActivity.this), item.cachedFile, w, h, 0, fitType);
                if(cacheBitmap == null) {
                    String cachedSmall = "";
                    try {
                        String[] fileOri = ImageUrlUtil.getFitInImageUrl(FileDataUtils.createFileData(item.gsonData), w, h, true, false);
                        if(fileOri != null) {
                            cachedSmall = fileOri[0];
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cacheBitmap = BTImageLoader.getCacheBitmap(SimpleImageLoader.with(BaseLargeViewActivity.this),
                            cachedSmall, w, h, 0, fitType);
                }
                ((PhotoView)v).setThumb(cacheBitmap);
                loadImage(position, (PhotoView)v);
            }

			if (v != null) {
				ViewPager pager = (ViewPager) collection;
				// The page is added at child index 0.
				pager.addView(v, 0);
			}

			return v;
		}

		public void setPrimaryItem(View container, int position, Object object) {
			// Records the primary page so onPageSelected can reset its zoom when another page is
			// chosen.
			mCurrentView = (View) object;
		}

		public void destroyItem(View collection, int position, Object view) {
			if (view == null) {
				return;
			}
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every page as changed, so the pager rebuilds all pages after
			// notifyDataSetChanged.
			return POSITION_NONE;
		}

		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is the view itself, so identity is the
			// match.
			return view == object;
		}
	}
}
