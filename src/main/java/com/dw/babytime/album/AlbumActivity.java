/*
 * Runs a baby's media album on one screen that switches between a summary list
 * (AlbumStatisListView) and a thumbnail grid for one period or type (AlbumListView); currentView
 * records which one is showing. Intent extras choose one of three modes: a browser with import, a
 * media picker, or an avatar chooser. The picker keeps its selection in selectedFiles,
 * selectedFileIds and mSelectedDate and returns filenames; the avatar chooser saves one image to
 * MediaStore and returns its uri. A thumbnail tap rebuilds the item list from ActivityMgr and
 * opens a large-view screen. AddPhotoHelper callbacks fill the shared pre-upload list and then
 * start the editor or the video clipper. onActivityResult sends each returned request code back
 * into these flows.
 */
package com.dw.babytime.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.babylist.SelectBabyActivity;
import com.dw.babytime.base.BTUrlBaseActivity;
import com.dw.babytime.common.AddPhotoHelper;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.media.clipper.MainActivity;
import com.dw.babytime.media.clipper.VideoClipper;
import com.dw.babytime.media.largeview.BaseLargeViewActivity;
import com.dw.babytime.media.largeview.EditLargeViewActivity;
import com.dw.babytime.media.largeview.PickerLargeViewActivity;
import com.dw.babytime.mediapicker.MediaPicker;
import com.dw.babytime.timeline.ActiListContainerActivity;
import com.dw.babytime.timeline.AddBabyRecorder;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.Utils;
import com.dw.babytime.util.language.DateConverter;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.ScreenUtils;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Listens to both album views for taps, selection, browsing, progress and empty state, and to
 * AddPhotoHelper for imported or captured media. Most flows here end either in
 * startActivityForResult, with the answer handled in onActivityResult, or in setResult followed by
 * finish.
 */
public class AlbumActivity extends BTUrlBaseActivity implements
		AlbumListView.OnAlbumUpdateListener, AlbumListView.OnClickThumbnailListener, AlbumListView.OnSelectedListener,
		AlbumStatisListView.OnBrowserToListener, AlbumStatisListView.OnShowEmptyViewListener,
		AlbumStatisListView.OnShowProgressListener,
		AddPhotoHelper.OnHelperResultListener, AddPhotoHelper.OnMediaSelectedListener {
	/**
	 * Values of currentView. VIEW_LIST goes with the summary list being visible (see backToList),
	 * and VIEW_ALBUM goes with the thumbnail grid being visible (see onBrowserTo).
	 */
	public static final int VIEW_LIST = 1;
	public static final int VIEW_ALBUM = 2;
	private View downloadPromptView;
	private int displayWidth;
	private int displayHeight;

	public static final int RESULT_VIDEO = 0xEEAA;
	/**
	 * Bit mask that onClickThumbnail tests on each item. Bit 1 lets photo items through and bit 2
	 * lets video items through, so 7 lets both through. onBrowserTo sets it from the browsed type,
	 * and backToList resets it to 7.
	 */
	private int mediaFilter = 7;
	/**
	 * Comes from the "bid" extra. It is replaced on restore in picker mode and when the baby
	 * chooser returns a different nonzero id.
	 */
	private long babyId;
	/**
	 * Starts as VIEW_LIST and is changed only by onBrowserTo and backToList, or restored from
	 * saved state. Back handling, the title and the left tool all branch on it.
	 */
	private int currentView = VIEW_LIST;
	/**
	 * year, month and type hold the period and type last browsed in the grid, and they are saved
	 * across recreation. onClickThumbnail reads year and month to choose which activity list to
	 * walk; year and month both -1 select the local and last-upload list.
	 */
	private int year;
	private int month;
	private int type;
	private ImageView moreIcon;
	private View progressView;
	private TextView previewText;
	private TextView selectedOkText;
	/**
	 * Once set to true, goBack finishes with RESULT_OK instead of RESULT_CANCELED. It survives
	 * recreation under the "updated" key.
	 */
	private boolean dataUpdated = false;
	private boolean onlyOneBid = false;
	private boolean multiSelect = true;
	private boolean fromCommunity = true;
	private boolean fromTimeline = false;
	private boolean mediaPicker = false;
	/**
	 * When true, onSelected refuses a new item once selectedFiles already holds maxPhotos entries.
	 */
	private boolean needCheckMax = false;
	private boolean fromPersonInfo = false;
	private boolean fromChooseAvatar = false;
	private AlbumListView albumListView;
	private AlbumStatisListView albumStatisListView;
	/**
	 * Stays 0 unless the picker passes "max_photos". A value of 0 or less makes updatePickerState
	 * show only the count.
	 */
	private int maxPhotos = 0;
	private int minPhotos = 0;
	private int mediaType;
	private int lastSelectPosStatis;
	private int lastSelectPos;
	/**
	 * The selected data strings, kept in the order they were picked; finishWithSelection returns
	 * them in that order. Each entry has a matching file id in selectedFileIds.
	 */
	private LinkedHashSet<String> selectedFiles = new LinkedHashSet<String>();
	/**
	 * File ids from FileDataUtils.getFileId for each selected string. They let isSelected and
	 * removeSelected match a file whose data string differs from the one stored in selectedFiles.
	 */
	private LinkedHashSet<Long> selectedFileIds = new LinkedHashSet<Long>();
	/**
	 * Maps a selected file id to its date. BaseLargeViewActivity converts it to a string list for
	 * both the result and the saved state.
	 */
	public LongSparseArray<Long> mSelectedDate=new LongSparseArray<Long>();
	private LinkedHashSet<Long> lastSelectedIds = null;
	private TitleBar titleBar;
	private String titleText;
	private TextView emptyPromptView;
	private ConnectivityReceiver connectivityReceiver;
	private AddPhotoHelper photoHelper;
	private View listLayout;
	private View emptyView;
	private Button guideButton;
	private View pickerBar;
	/**
	 * Maps a file id to the time of the activity that holds it. onClickThumbnail rebuilds it on
	 * every tap, and the large-view result (request 10) uses it to fill dates for newly selected
	 * ids. It becomes null after onDestroy.
	 */
	private LongSparseArray<Long> fileDates = new LongSparseArray<Long>();
	private LongSparseArray<Long> extraDates = new LongSparseArray<Long>();
	/**
	 * Set from the "media_delete" extra of the large-view result. backToList then refreshes the
	 * summary once and clears the flag.
	 */
	private boolean mediaDeleted = false;// 删除图片
	/**
	 * Data strings of every item in the list handed to the large view. The list is reused and
	 * cleared on each thumbnail tap.
	 */
	private ArrayList<String> itemPaths = null;
	private boolean pregnancy = false;
	/**
	 * Records whether the item last opened in the large view was a video. It is saved across
	 * recreation and reset when request 10 returns.
	 */
	private boolean largeViewIsVideo = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper is created before anything else because the import buttons, the dialog and
		// onActivityResult all call it.
		photoHelper = new AddPhotoHelper();
		photoHelper.initHelper(this, false, this);
		photoHelper.setMediaSelectedListener(this);
		Intent intent = getIntent();
		// Defaults to 0. In community mode a value of 0 or less makes the end of onCreate open the
		// baby chooser.
		babyId = intent.getLongExtra("bid", 0);
		onlyOneBid = intent.getBooleanExtra("only_one_bid", false);
		mediaPicker = intent.getBooleanExtra("media_picker", false);
		fromTimeline = intent.getBooleanExtra("from_timeline", false);
		fromChooseAvatar = intent.getBooleanExtra("from_choose_avatar", false);
		fromPersonInfo = intent.getBooleanExtra("from_person_info", false);
		// The display size, with the screen size as fallback, is used only to size the single
		// image loaded in avatar-chooser mode.
		displayWidth = intent.getIntExtra("display_width",
				ScreenUtils.getScreenWidth(this));
		displayHeight = intent.getIntExtra("display_height",
				ScreenUtils.getScreenHeight(this));
		if (Utils.isPregnancy(babyId)) {
			pregnancy = true;
		} else {
			pregnancy = false;
		}
		// Registered here and unregistered in onDestroy; these two calls are kept as a pair.
		registerConnectivityReceiver();
		int screenWidth = ScreenUtils.getScreenWidth(this);
		int screenHeight = ScreenUtils.getScreenHeight(this);
		// Swaps the values so that screenWidth is always the short side, which keeps the grid
		// sizing the same in either orientation.
		if (screenWidth > screenHeight) {
			int t = screenHeight;
			screenHeight = screenWidth;
			screenWidth = t;
		}
		// Falls back to 4 columns when the resource value is 0 or less, so the division below
		// cannot divide by zero.
		int columnCount = getResources().getInteger(R.integer.album_thumbnial_column);
		if (columnCount <= 0) {
			columnCount = 4;
		}
		// Example on a 1080x1920 screen with 4 columns: 1080/4 = 270, which is capped to 240.
		// minLoadNum is then 1920/240*4 = 32 thumbnails, using integer division.
		int thumbnailSize = screenWidth / columnCount;
		if (thumbnailSize > 240) {
			thumbnailSize = 240;
		}
		int minLoadNum = screenHeight / thumbnailSize * columnCount;
		setContentView(R.layout.album);
		downloadPromptView = findViewById(R.id.download_prompt);
		MonitorTextView textView=(MonitorTextView)findViewById(R.id.tv_favorite_state);
		textView.setBTText(getResources().getString(R.string.downloading));

		listLayout = findViewById(R.id.list_layout);

		emptyView = (View) findViewById(R.id.empty);
		BTViewUtils.setOnTouchListenerReturnTrue(emptyView);

		// Only a picker reads the selection limits from the intent. Otherwise community mode is
		// forced off, and mediaType is 1 for the avatar chooser and 7 in every other case.
		if (mediaPicker) {
			mediaType = intent.getIntExtra("media_type", 7);
			multiSelect = intent.getBooleanExtra("multi_sel", true);
			maxPhotos = intent.getIntExtra("max_photos", 0);
			minPhotos = intent.getIntExtra("min_photos", 1);
			fromCommunity = intent.getBooleanExtra("from_community", false);
			needCheckMax = intent.getBooleanExtra("need_check_max", false);
		} else {
			fromCommunity = false;
			if (fromChooseAvatar) {
				mediaType = 1;
			} else {
				mediaType = 7;
			}
		}
		// The empty-view button starts a gallery import capped at 30 items and records in
		// LocalGalleryRecord that the gallery was entered for this baby and whether it is a
		// pregnancy. The button stays hidden until showEmptyView decides to show it.
		guideButton = (Button) emptyView.findViewById(R.id.tv_guide);
		guideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogEngine.singleton().logEvent("Click Album Add");
				if (photoHelper != null) {
					photoHelper.importMediaFromGallery(30,
							babyId, true, true, true);
					LocalGalleryRecord.enter = true;
					LocalGalleryRecord.id = babyId;
					if(!Utils.isPregnancy(babyId)){
						LocalGalleryRecord.type = LocalGalleryRecord.TYPE_BABY;
					} else {
						LocalGalleryRecord.type = LocalGalleryRecord.TYPE_PREGNANT;
					}
				}
			}
		});
		BTViewUtils.setViewGone(guideButton);

		// Restores the browse state. The selection is restored only in picker mode. If
		// selected_files is missing, both sets are recreated together so they stay in step, and
		// mSelectedDate is rebuilt from the ids and the saved date strings.
		if (savedInstanceState != null) {
			month = savedInstanceState.getInt("month", 0);
			year = savedInstanceState.getInt("year", 0);
			type = savedInstanceState.getInt("type", 7);
			largeViewIsVideo = savedInstanceState.getBoolean(
					"toLargeViewIsVideo", false);
			currentView = savedInstanceState.getInt("current_view", VIEW_LIST);
			if (mediaPicker) {
				babyId = savedInstanceState.getLong("bid", babyId);
				selectedFiles = (LinkedHashSet<String>) savedInstanceState
						.getSerializable("selected_files");
				selectedFileIds = (LinkedHashSet<Long>) savedInstanceState.getSerializable("selected_files_ids");
				ArrayList<String> selectedDateList= savedInstanceState.getStringArrayList("selected_dates");
				if (selectedFiles == null) {
					selectedFiles = new LinkedHashSet<String>();
					selectedFileIds = new LinkedHashSet<Long>();
				}
				mSelectedDate= BaseLargeViewActivity.initSelectingDate(selectedFileIds,selectedDateList);
			}
		} else {
			month = 0;
			year = 0;
			type = 7;
		}
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		// A double tap on the title scrolls whichever view is visible back to its top.
		titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
			@Override
			public void onDoubleClickTitle(View v) {
				if (currentView == VIEW_ALBUM) {
					if (albumListView != null) {
						albumListView.toTop();
					}
				} else {
					if (albumStatisListView != null) {
						albumStatisListView.toTop();
					}
				}
			}
		});
		moreIcon = null;
		// A picker gets right tool 5, whose cancel simply finishes. Other modes get a back tool,
		// and outside avatar mode a read-only relative gets no right tool. Everyone else gets the
		// more icon, which opens the import dialog only for all or write rights.
		if (mediaPicker) {
			titleBar.setRightTool(5);
			titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
				@Override
				public void onCancel(View v) {
					finish();
				}
			});
		} else {
			titleBar.setLeftTool(1);
			titleBar.setOnBackListener(new TitleBar.OnBackListener() {
				@Override
				public void onBack(View v) {
					goBack();
				}
			});
			if (!fromChooseAvatar) {
				// babyRight is captured once as a final value for the more listener, so a rights
				// change made while this screen is open is not seen.
				final int babyRight = Utils.getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(babyId));
				if (babyRight == IBaby.RELATIVE_RIGHT_READ_ONLY) {
					titleBar.setRightTool(0);
				} else {
					moreIcon = (ImageView)titleBar.setRightTool(9);
					titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
						@Override
						public void onMore(View v) {
							if (babyRight == IBaby.RELATIVE_RIGHT_ALL
									|| babyRight == IBaby.RELATIVE_RIGHT_WRITE) {
								showImportDialog(false);
							}
						}
					});
				}
			}
		}
		progressView = (View) findViewById(R.id.progress);
		progressView.setVisibility(View.GONE);
		// The grid shows local media only outside picker mode and allows selection only inside it.
		// This activity is the listener for updates, empty state, progress, taps and selection.
		albumListView = (AlbumListView) findViewById(R.id.gallery);
		albumListView.setShowLocalMedia(!mediaPicker);
		albumListView.setSelectable(mediaPicker);
		albumListView.setLastSelectPos(lastSelectPos);
		albumListView.setIsFromCommunity(fromCommunity);
		albumListView.setLastSelectedFiles(lastSelectedIds);
		albumListView.setThumbnailSize(thumbnailSize, thumbnailSize);
		albumListView.setMinLoadMediaNum(minLoadNum);
		albumListView.setBabyId(babyId);
		albumListView.setOnAlbumUpdateListener(this);
		albumListView.setOnShowEmptyViewListener(this);
		albumListView.setOnShowProgressListener(this);
		albumListView.setOnClickThumbnailListener(this);
		albumListView.setOnSelectedListener(this);
		albumListView.initHelper();
		albumListView.setActivity(this);
		albumStatisListView = (AlbumStatisListView) findViewById(R.id.album_list);
		albumStatisListView.setIsFromChooseAvatar(fromChooseAvatar);
		albumStatisListView.setProgress(progressView);
		albumStatisListView.setLastSelectPos(lastSelectPosStatis);
		albumStatisListView.setMediaType(mediaType);
		// The last-upload entry shows only when browsing: it is hidden in the avatar chooser and
		// in the picker.
		if (fromChooseAvatar) {
			albumStatisListView.showLastUpload(false);
		} else {
			albumStatisListView.showLastUpload(!mediaPicker);
		}
		albumStatisListView.setBabyId(babyId);
		albumStatisListView.setOnShowEmptyViewListener(this);
		albumStatisListView.setOnShowProgressListener(this);
		albumStatisListView.setOnBrowserToListener(this);
		albumStatisListView.initHelper();
		albumStatisListView.setActivity(this);
		updateEmptyView(false, false);
		// The first screen follows currentView, which is VIEW_LIST unless state was restored. The
		// grid restarts with the restored year, month and type, rc 0 and source "baby". The
		// summary starts with 0, 0, -1, -1.
		if (currentView == VIEW_ALBUM) {
			albumStatisListView.setVisibility(View.GONE);
			albumListView.setVisibility(View.VISIBLE);
			albumListView.setNeedHeadView(false);
			albumListView.onStart(year, month, type,
					0, "baby");
		} else {
			albumStatisListView.setVisibility(View.VISIBLE);
			albumListView.setVisibility(View.GONE);
			albumStatisListView.setNeedHeadView(false);
			albumStatisListView.onStart(0, 0, -1, -1);
		}
		if (savedInstanceState != null) {
			albumListView.setNeedHeadView(false);
			albumStatisListView.setNeedHeadView(false);
		}

		// The picker bar's OK button returns the selection and its preview button shows only the
		// selected files. The bar is visible only for multi-select pickers.
		pickerBar = (View) findViewById(R.id.picker_bar);
		selectedOkText = (TextView) pickerBar.findViewById(R.id.selected_photo_ok);
		selectedOkText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithSelection();
			}
		});
		previewText = (TextView) pickerBar.findViewById(R.id.selected_photo_preview);
		previewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPreview();
			}
		});
		if (mediaPicker && multiSelect) {
			pickerBar.setVisibility(View.VISIBLE);
			updatePickerState();
		} else {
			pickerBar.setVisibility(View.GONE);
		}
		
		// Called after currentView is settled, because the title text depends on which view is
		// showing.
		updateTitle(year, month, type, false);
		
		updateLeftTool();
		// A community picker without a baby opens the chooser at once; cancelling that chooser
		// finishes this screen (request 70).
		if (fromCommunity && babyId <= 0) {
			openSelectBaby();
		}
	}

	/**
	 * Set only when this activity saw the Back key go down, so that a Back key-up without a
	 * matching key-down here is ignored.
	 */
	private boolean backKeyDown = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backKeyDown = true;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is acted on when the key is released. In the list view it leaves through goBack; in
		// the grid it returns to the list.
		if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
			backKeyDown = false;
			if (currentView == VIEW_LIST) {
				if (mediaPicker) {
					// In picker mode Back leaves the list view whether or not anything is selected.
					goBack();
				} else {
					goBack();
				}
			} else {
				backToList();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public int getCurrentView() {
		return currentView;
	}

	public boolean isPicker() {
		return mediaPicker;
	}

	/**
	 * Item 0 of the import dialog imports from the gallery (cap 30) and records the
	 * LocalGalleryRecord entry. Item 1 takes a photo or video (cap 20). Results come back through
	 * the AddPhotoHelper callbacks.
	 */
	private void showImportDialog(boolean show) {
		String[] dates = getResources().getStringArray(
				R.array.import_media_6);
		BTDialogV2.showListDialog(AlbumActivity.this, null, dates, true,
				new BTDialogV2.OnDlgListItemClickListener() {
					@Override
					public void onListItemClick(int which) {
						if (which == 0) {
							if (photoHelper != null) {
								photoHelper.importMediaFromGallery(
										30, babyId, true, true,
										true);
								LocalGalleryRecord.enter = true;
								LocalGalleryRecord.id = babyId;
								if(!Utils.isPregnancy(babyId)){
									LocalGalleryRecord.type = LocalGalleryRecord.TYPE_BABY;
								} else {
									LocalGalleryRecord.type = LocalGalleryRecord.TYPE_PREGNANT;
								}
							}
						} else if (which == 1) {
							if (photoHelper != null) {
								photoHelper
										.takePhotoAndVideo(20, true, true,
												true);
							}
						}
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (photoHelper != null) {
			photoHelper.unInitHelper();
		}
		unregisterConnectivityReceiver();
		if (albumListView != null) {
			albumListView.onDestroy();
		}
		if (albumStatisListView != null) {
			albumStatisListView.onDestroy();
		}
		if (itemPaths != null) {
			itemPaths.clear();
			itemPaths = null;
		}
		if (fileDates != null) {
			fileDates.clear();
			fileDates = null;
		}
		if(extraDates!=null){
			extraDates.clear();
			extraDates=null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (currentView == VIEW_LIST) {
			if (albumListView != null) {
				albumListView.onResume();
			}
		} else {
			if (albumStatisListView != null) {
				albumStatisListView.onResume();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (currentView == VIEW_LIST) {
			if (albumListView != null) {
				albumListView.onPause();
			}
		} else {
			if (albumStatisListView != null) {
				albumStatisListView.onPause();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("updated", dataUpdated);
		outState.putInt("current_view", currentView);
		outState.putLong("bid", babyId);
		outState.putInt("month", month);
		outState.putInt("year", year);
		outState.putInt("type", type);
		outState.putSerializable("selected_files", selectedFiles);
		outState.putSerializable("selected_files_ids", selectedFileIds);
		outState.putStringArrayList("selected_dates",BaseLargeViewActivity.covert2LinkedList(selectedFileIds, mSelectedDate));
		outState.putBoolean("toLargeViewIsVideo", largeViewIsVideo);
		if (photoHelper != null) {
			photoHelper.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (photoHelper != null) {
			photoHelper.onRestoreInstanceState(savedInstanceState);
		}
		dataUpdated = savedInstanceState.getBoolean("updated", false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result from the video clipper. For RESULT_TO_TIMELINE_LOCAL, one pre-upload activity
		// with a video item goes to AddBabyRecorder along with its trim data as request 21.
		// Several activities go to the list editor as request 127, passing on the clipped ids.
		if (requestCode == MainActivity.REQUEST_RESUME_ACTION) {
			if (resultCode == MainActivity.RESULT_TO_TIMELINE_LOCAL) {
				if (fromTimeline) {
					ArrayList<Activity> activityList = BTEngine.singleton()
							.getActivityMgr().getPreUploadActis();
					if (activityList != null && !activityList.isEmpty()) {
						if (activityList.size() == 1) {
							Activity aty = activityList.get(0);
							if (aty != null) {
								ActivityItem item = Utils.getActiItem(
										aty.getItemList(),
										IActivity.ITEM_TYPE_VIDEO);
								if (item != null) {
									LocalFileData localFileData = FileDataUtils
											.createLocalFileData(item.getData());
									if (localFileData != null) {
										Intent i = new Intent(this,
												AddBabyRecorder.class);
										i.putExtra("bid", babyId);
										i.putExtra("filename",
												localFileData.getSrcFilePath());
										i.putExtra("ori_filename",
												localFileData.getSrcFilePath());
										i.putExtra("uri", Uri.parse(localFileData.getSrcFilePath()));
										i.putExtra("width",
												localFileData.getWidth());
										i.putExtra("height",
												localFileData.getHeight());
										i.putExtra("video_mode",
												localFileData.getVideoMode());
										i.putExtra("video_start_pos",
												localFileData.getVideoStartPos());
										i.putExtra("video_end_pos",
												localFileData.getVideoEndPos());
										i.putExtra(
												"video_left_trim",
												localFileData
														.getVideoTrimLeft());
										i.putExtra(
												"video_right_trim",
												localFileData
														.getVideoTrimRight());
										i.putExtra("scroll_pos",
												localFileData.getVideoTrimScroll());
										i.putExtra("filedate", aty
												.getActiTime().getTime());
										i.putExtra("action_type", 1);
										startActivityForResult(
												i,
												21);
										return;
									}
								}
							}
						} else {
							Intent i = ActiListContainerActivity.buildActiIntent(this, ActiListContainerActivity.ROUTER_TIMELINE_LOCAL);
							i.putExtra("bid", babyId);
							if (data != null) {
								i.putExtra("video_cliped_ids",data.getSerializableExtra("video_cliped_ids"));
							}
							startActivityForResult(i,
									127);
							return;
						}
					}
				}
			} else if (resultCode == MainActivity.RESULT_TO_MEDIA_PICKER) {
				// 返回选择页面
				if (fromTimeline) {
					// 重新选择视频
					ArrayList<String> extras = new ArrayList<String>();
					ArrayList<Activity> activityList = BTEngine.singleton().getActivityMgr().getPreUploadActis();
					if (activityList != null) {
						for (Activity act : activityList) {
							ActivityItem item = Utils.getActiItem(act.getItemList(), IActivity.ITEM_TYPE_VIDEO);
							if (item !=  null) {
								LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
								if (localFileData != null) {
									extras.add(localFileData.getSrcFilePath());
								}
							}
						}
					}
					if (photoHelper != null) {
						if (MediaPicker.mLastSelectMode == 3) {
							photoHelper.selectMediaFromGallery(
									Math.max(MediaPicker.mLastMaxPhotos, 20),
									babyId, true, true, true, false, MediaPicker.mLastSelectedFiles);
						} else {
							photoHelper.selectVideoFromGallery(babyId,
									true, true, true, extras, true);
						}
						LocalGalleryRecord.enter = true;
						LocalGalleryRecord.id = babyId;
						LocalGalleryRecord.type = LocalGalleryRecord.TYPE_BABY;
					}
				}
			} 
		} else if (requestCode == 65535) {
			if (resultCode == RESULT_OK) {
				setResult(255);
				finish();
			}
			return;
		}
		if (photoHelper != null) {
			photoHelper.onResult(requestCode, resultCode, data);
		}
		// Both RESULT_OK, with its data, and result 2748 are passed unchanged to the caller before
		// this screen finishes.
		if (requestCode == 220) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			} else if (resultCode == 2748) {
				setResult(2748);
				finish();
			}
		} else if (requestCode == 10) {
			if (resultCode == RESULT_OK && data != null) {
				if (mediaPicker) {
					ArrayList<String> selectedFiles = null;
					if (data.getBooleanExtra("multi_sel", false)) {
						selectedFiles = data.getStringArrayListExtra("filename");
					} else {
						String f = data.getStringExtra("filename");
						if (!TextUtils.isEmpty(f)) {
							selectedFiles = new ArrayList<String>();
							selectedFiles.add(f);
						}
					}
					if (selectedFiles != null) {
						this.selectedFiles = new LinkedHashSet<String>(selectedFiles);
						selectedFileIds = new LinkedHashSet<Long>();
						for (String file : selectedFiles) {
							selectedFileIds.add(FileDataUtils.getFileId(file));
						}
					}
					if (this.selectedFiles == null) {
						this.selectedFiles = new LinkedHashSet<String>();
						selectedFileIds = new LinkedHashSet<Long>();
					} 
					
					// Copies dates for the returned ids from fileDates. Example: a return of ids
					// 11 and 12 with fileDates holding only 11→t puts 11→t into mSelectedDate,
					// while id 12 keeps any date it already had there.
					if (!selectedFileIds.isEmpty()) {
						Object[] old=selectedFileIds.toArray();
						for(int i=0;i<old.length;i++){
							// A null id becomes -1, and the check below skips it.
							long id=old[i]==null?-1:(long)((Long)old[i]);
							if(id>-1){
								Long d=fileDates.get(id);
								if(d!=null){
									try {
										mSelectedDate.put(id, d);
									}catch (Exception e){
									}
								}
							}
						}
					}
					albumListView.notifyDataSetChanged();
					updatePickerState();
					if (data.getBooleanExtra("ok", false)) {
						finishWithSelection();
					}
				}
				// A data change marks dataUpdated and reloads the grid if it is showing. A
				// deletion alone also reloads the grid, and the summary catches up in backToList
				// through mediaDeleted.
				boolean upd = data.getBooleanExtra("data_updated", false);
				mediaDeleted = data.getBooleanExtra("media_delete", false);
				if (upd) {
					dataUpdated = true;
					if (currentView == VIEW_ALBUM) {
						albumListView.updateAllList();
					}
				} else if (mediaDeleted && currentView == VIEW_ALBUM) {
					albumListView.updateAllList();
				}

			}
			largeViewIsVideo = false;
		} else if (requestCode == 38) {
			if (resultCode == RESULT_OK) {
				dataUpdated = true;
			}
		} else if (requestCode == 70) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					long bid = data.getLongExtra("bid", 0);
					if (bid != 0) {
						if (babyId != bid) {
							babyId = bid;
							albumListView.setBabyId(babyId);
							albumStatisListView.setBabyId(babyId);
							albumStatisListView.onStart(0, 0, -1, -1);
						}
					}
				}
			} else if (resultCode == RESULT_CANCELED) {
				setResult(RESULT_CANCELED);
				finish();
			}
		} else if (requestCode == 127
				|| requestCode == 21) {
			if (resultCode == RESULT_OK) {
				dataUpdated = true;
				if (currentView == VIEW_LIST) {
					albumStatisListView.updateAllList();
				}
			}
		}
	}

	/**
	 * In the list view this finishes with RESULT_OK if anything changed and RESULT_CANCELED
	 * otherwise; in the grid it only returns to the list.
	 */
	private void goBack(){
		if (currentView == VIEW_LIST) {
			if (dataUpdated) {
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		} else {
			backToList();
		}
	}
	
	/**
	 * The grid's year, month and photo and video counts are read before it is stopped, then handed
	 * to the summary's onStart. The filter resets to 7 and the title goes back to the album title.
	 */
	private void backToList() {
		int year = albumListView.getYear();
		int month = albumListView.getMonth();
		mediaFilter = 7;
		showEmptyView(false, false);
		currentView = VIEW_LIST;
		albumStatisListView.setVisibility(View.VISIBLE);
		albumStatisListView.onStart(year, month, albumListView.getPhotoNum(),
				albumListView.getVideoNum());
		albumListView.setVisibility(View.GONE);
		albumListView.onStop();
		if (moreIcon != null) {
			moreIcon.setVisibility(View.VISIBLE);
		}
		updateTitle(0, 0, 0, false);
		updateLeftTool();
		if (mediaDeleted) {
			albumStatisListView.onRefresh(false, false);
		}
		mediaDeleted = false;
	}

	/**
	 * The retry click refreshes the summary. Without a network error, the prompt text and icon are
	 * customised only for timeline entry with all or write rights. A network error always shows
	 * the no-network prompt on white.
	 */
	private void updateEmptyView(boolean show, boolean networkError) {
		BTViewUtils.setClickableEmptyViewVisible(emptyView, this, show,
				networkError, null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (albumStatisListView != null) {
							albumStatisListView.onRefresh(false, true);
						}
					}
				});
		if (!networkError){
			if(fromTimeline) {
				int babyRight = Utils.getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(babyId));
				if (babyRight == IBaby.RELATIVE_RIGHT_ALL
						|| babyRight == IBaby.RELATIVE_RIGHT_WRITE) {
					// The prompt view is looked up the first time it is needed and then kept.
					if (emptyPromptView == null) {
						emptyPromptView = (TextView) emptyView
								.findViewById(R.id.tv_empty_prompt);
					}
					if (pregnancy) {
						emptyPromptView.setText(getResources().getString(
								R.string.str_album_empty));
						emptyPromptView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_album_pgnt_empty,0,0);
					} else {
						emptyPromptView.setText(getResources().getString(
								R.string.str_album_empty));
						emptyPromptView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_album_empty,0,0);
					}
					emptyPromptView.setTextColor(getResources().getColor(R.color.color_sign_646464));
					emptyPromptView.setBackgroundColor(-1);
					emptyView.setBackgroundColor(-1);
				}
			}
		}else {
			if (emptyPromptView == null) {
				emptyPromptView = (TextView) emptyView
						.findViewById(R.id.tv_empty_prompt);
			}
			emptyPromptView.setText(getResources().getString(
					R.string.str_net_not_avaliable));
			emptyPromptView.setTextColor(getResources().getColor(R.color.textcolor_empty_network_exception));
			emptyPromptView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_empty_no_net,0,0);
			emptyPromptView.setBackgroundColor(getResources().getColor(R.color.white));
			emptyView.setBackgroundColor(getResources().getColor(R.color.white));
		}
		if (emptyPromptView != null) {
			emptyPromptView.setLineSpacing(0.0f, 1.2f);
		}
	}

	@Override
	public void onSelectPhotoList(ArrayList<String> filenames, long[] fileDates, int[] widths, int[] heights, boolean shortFormat, int qualityType) {
		if (filenames == null || filenames.size() <= 0) {
			return;
		}
		ArrayList<Activity> actis = AddPhotoHelper.createActivities(babyId,
				filenames, fileDates, widths, heights, shortFormat, qualityType);
		if (actis != null) {
			if (actis.size() == 1) {
				Intent i = new Intent(this, AddBabyRecorder.class);
				i.putExtra("bid", babyId);
				i.putExtra("selected_quality_type", qualityType);
				i.putStringArrayListExtra("filename", filenames);
				i.putExtra("filedate", fileDates);
				startActivityForResult(i, 21);
			} else {
				Intent i = ActiListContainerActivity.buildActiIntent(this, ActiListContainerActivity.ROUTER_TIMELINE_LOCAL);
				i.putExtra("selected_quality_type", qualityType);
				i.putExtra("bid", babyId);
				startActivityForResult(i,
						127);
			}
		}
	}
	
	@Override
	public void onSelectVideoList(ArrayList<String> uriPaths, long[] fileDates, int[] widths, int[] heights, long[] durations) {
		if (uriPaths == null || uriPaths.isEmpty()) {
			return;
		}
		if (fromTimeline) {
			List<VideoClipper> clipperList = null;
			ArrayList<Activity> actis = AddPhotoHelper.createVideoActivities(
					babyId, uriPaths, fileDates, widths, heights, durations);
			if (actis != null && !actis.isEmpty()) {
				boolean goToEditor = true;
				if (durations != null) {
					try {
						long maxDuration = BTEngine.singleton().getSpMgr().getSettingSp().getMaxVideoDuration();
						// Each video longer than the maximum duration setting becomes a clipper
						// entry with zero positions and trim bars at -1. Any such video sends the
						// whole batch to the clipper instead of the editor.
						for (int i = 0; i < durations.length; i++) {
							long duration = durations[i];
							if (duration > maxDuration) {
								if (clipperList == null) {
									clipperList = new ArrayList<VideoClipper>();
								}
								VideoClipper clipper = new VideoClipper();
								clipper.setActd(actis.get(i).getActid());
								clipper.setCreate_time(fileDates[i]);
								clipper.setDuration((int) duration);
								clipper.setWidth(widths[i]);
								clipper.setHeight(heights[i]);
								clipper.setInput_file(uriPaths.get(i));
								//裁剪信息
								clipper.setStart_pos(0);
								clipper.setEnd_pos(0);
								clipper.setLeft_trim_bar_left(-1);
								clipper.setRight_trim_bar_left(-1);
								clipper.setScrollx(0);
								clipper.setMax_dration(BTEngine.singleton().getSpMgr().getSettingSp().getMaxVideoDuration());
								clipperList.add(clipper);
								goToEditor = false;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Orders newest first: lhs comes later when its time is earlier. Example: 10:00
				// and 11:00 sort as 11:00, then 10:00. Pairs with a null activity compare equal.
				Collections.sort(actis, new Comparator<Activity>() {

					@Override
					public int compare(Activity lhs, Activity rhs) {
						if (lhs != null && rhs != null) {
							if (lhs.getActiTime().before(rhs.getActiTime())) {
								return 1;
							} else if (lhs.getActiTime().after(rhs.getActiTime())) {
								return -1;
							}
						}
						return 0;
					}
				});
				// Replaces the contents of the pre-upload list held by ActivityMgr. The editor,
				// the clipper and the clipper-result branch of onActivityResult read that list.
				ArrayList<Activity> list = BTEngine.singleton().getActivityMgr().getPreUploadActis();
				list.clear();
				list.addAll(actis);
				if (goToEditor) {
					Intent intent = ActiListContainerActivity.buildActiIntent(this, ActiListContainerActivity.ROUTER_TIMELINE_LOCAL);
					intent.putExtra("bid", babyId);
					startActivityForResult(intent, 127);
				} else {
					startActivityForResult(
							MainActivity.buildIntent(this, clipperList, 0, false, true),
							MainActivity.REQUEST_RESUME_ACTION);
				}
			}
		}
	}

	@Override
	public void onSelectPhoto(String uriPath, long f, boolean shortFormat) {
		if (TextUtils.isEmpty(uriPath)) {
			return;
		}
		ArrayList<String> fileNames = new ArrayList<>(1);
		fileNames.add(uriPath);
		long[] date={f};
		Intent i = new Intent(this, AddBabyRecorder.class);
		i.putExtra("bid", babyId);
		i.putStringArrayListExtra("filename", fileNames);
		i.putExtra("filedate", date);
		startActivityForResult(i, 21);
	}

	@Override
	public void onCaptureVideo(String filename, Uri uri, int width, int height,
							   long f, int startPos, int endPos, int duration,int videoMode, int leftTrim,
							   int rightTrim, int scrollPos) {
		if (TextUtils.isEmpty(filename)) {
			return;
		}
		Intent i = new Intent(this, AddBabyRecorder.class);
		i.putExtra("bid", babyId);
		i.putExtra("filename", filename);
		i.putExtra("ori_filename", filename);
		i.putExtra("uri", uri);
		i.putExtra("width", width);
		i.putExtra("height", height);
		i.putExtra("filedate", f);
		i.putExtra("action_type", 1);
		i.putExtra("video_mode", videoMode);
		i.putExtra("video_start_pos", startPos);
		i.putExtra("video_end_pos", endPos);
		i.putExtra("video_left_trim", leftTrim);
		i.putExtra("video_right_trim", rightTrim);
		i.putExtra("scroll_pos", scrollPos);
		startActivityForResult(i, 21);
	}

	@Override
	public void onAlbumUpdate() {
		dataUpdated = true;
	}

	/**
	 * In the grid, checks run in this order: favorites first, then year and month both -1 (last
	 * upload), then year 300012 or a 0/0 period (all photos when type is 1, all videos otherwise),
	 * and finally a formatted month and year. titleText keeps the title without the network tip so
	 * that the receiver can put it back.
	 */
	private void updateTitle(int year, int month, int type, boolean favor) {
		boolean hasAvaliableNetwork = BTNetWorkUtils.networkIsAvailable(this);
		String t;
		if (currentView == VIEW_ALBUM) {
			if (favor) {
				t = getResources().getString(R.string.favorites);
				titleText = t;
			} else if (year == -1
					&& month == -1) {
				t = getResources().getString(R.string.album_last_upload_content);
				titleText = t;
			} else if (year == 300012
					|| (year == 0 && month == 0)) {
				if (type == 1) {
					t = getResources().getString(R.string.album_all_photo);
					titleText = t;
				} else {
					t = getResources().getString(R.string.album_all_video);
					titleText = t;
				}
			} else {
				t = new StringBuilder()
						.append(getString(R.string.album_month, DateConverter.formatMonth3(month)))
						.append(getString(R.string.album_year, year))
						.toString();
				titleText = t;
			}
		} else {
			if (pregnancy) {
				t = getResources().getString(R.string.str_pgnt_album);
				titleText = t;
			} else {
				t = getResources().getString(R.string.str_baby_album);
				titleText = t;
			}
		}
		// 增加提示
		if (!hasAvaliableNetwork) {
			t = getResources().getString(R.string.str_net_work_error_tip,
					titleText);
		}
		titleBar.setTitle(t);
	}
	
	/**
	 * Only picker and person-info modes swap the left tool. In the grid it is a back button; in
	 * the list it is tool 12, which opens the baby chooser. Other modes keep the back tool set in
	 * onCreate.
	 */
	private void updateLeftTool() {
		if (mediaPicker || fromPersonInfo) {
			if (currentView == VIEW_ALBUM) {
				titleBar.setLeftTool(1);
				titleBar.setOnBackListener(new TitleBar.OnBackListener() {
					@Override
					public void onBack(View v) {
						goBack();
					}
				});
				
			} else {
				titleBar.setLeftTool(12);
				titleBar.setOnBabyListListener(new TitleBar.OnBabyListListener() {
					@Override
					public void onBabyList(View v) {
						openSelectBaby();
					}
				});
			}
		}
	}
	
	/**
	 * Passes the current selection count to the chooser, whose answer is handled as request 70.
	 */
	private void openSelectBaby() {
		Intent i;
		if (fromCommunity) {
			i = SelectBabyActivity.buildIntent(this,
					SelectBabyActivity.RIGHT_ALL_OR_OLDER,
					selectedFiles == null ? 0 : selectedFiles.size(),
					false);
		} else {
			i = SelectBabyActivity.buildIntent(this,
					SelectBabyActivity.RIGHT_ALL_OR_OLDER,
					selectedFiles == null ? 0 : selectedFiles.size(),
					false);
		}
		startActivityForResult(i, 70);
	}
	
	@Override
	public void onBrowserTo(int year, int month, int type, long rc, String source) {
		currentView = VIEW_ALBUM;
		this.year = year;
		this.month = month;
		this.type = type;
		mediaFilter = type;
		albumStatisListView.setVisibility(View.GONE);
		albumStatisListView.onStop();
		albumListView.setVisibility(View.VISIBLE);
		albumListView.setNeedHeadView(false);
		albumListView.onStart(year, month, type, rc, source);
		if (moreIcon != null) {
			moreIcon.setVisibility(View.GONE);
		}
		updateTitle(year, month, type, "babyLiked".equals(source));
		updateLeftTool();
	}

	@Override
	public void onLastUploadRecorder() {
		// Type 3 sets both the photo bit and the video bit, and year and month -1 select the local
		// and last-upload list.
		onBrowserTo(-1, -1, 3, 0, "baby");
	}

	@Override
	public void showProgress(boolean show) {
		progressView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showEmptyView(boolean show, boolean networkError) {
		updateEmptyView(show, networkError);
		if (networkError) {
			BTViewUtils.setViewGone(guideButton);
		} else {
			int babyRight = Utils.getBabyRight(BTEngine.singleton().getBabyMgr()
					.getBaby(babyId));
			if (fromTimeline && (babyRight == IBaby.RELATIVE_RIGHT_ALL
					|| babyRight == IBaby.RELATIVE_RIGHT_WRITE)) {
				BTViewUtils.setViewVisible(guideButton);
				if (guideButton != null){
					guideButton.setText(getResources().getString(R.string.start_to_import));
				}
			} else {
				BTViewUtils.setViewGone(guideButton);
			}
		}
	}

	@Override
	public void onClickThumbnail(long actid, long itemid, int year, int month, int type, String source) {
		Intent i = null;
		if (mediaPicker) {
			i = new Intent(this,
					PickerLargeViewActivity.class);
		} else {
			if (fromChooseAvatar) {
				String imagePath = findItemPath(actid, itemid, "babyLiked".equals(source), year, month, type);
				if (!TextUtils.isEmpty(imagePath)) {
					FileData fileData = FileDataUtils.createFileData(imagePath);
					boolean isGif;
					if (fileData != null) {
						isGif = FileDataUtils.isGIF(fileData);
					} else {
						LocalFileData localFileData = FileDataUtils.createLocalFileData(imagePath);
						isGif = FileDataUtils.isGIF(localFileData);
					}
					if (isGif) {
						CommonUI.showTipInfo(this, R.string.file_invalid, 0);
					} else {
						loadSelectedImage(imagePath);
					}
				}
				return;
			} else {
				i = new Intent(this,
						EditLargeViewActivity.class);
			}
			i.putExtra("from_timeline", true);
			i.putExtra("bid", babyId);
			i.putExtra("actId", actid);
			i.putExtra("itemId", itemid);
			i.putExtra("year", year);
			i.putExtra("month", month);
		}
		i.putExtra("album_type", type);
		i.putExtra("album_review", true);// 大图查看
		int favor = 0;
		if ("babyLiked".equals(source)) {
			favor = 1;
			i.putExtra("is_fav", true);
		} else {
			i.putExtra("is_fav", false);
		}
		if(itemPaths == null) {
			itemPaths = new ArrayList<String>();
		} else {
			itemPaths.clear();
		}
		int selection = 0;
		boolean isVideo = false;
		String selectFileUrl = null;
		ArrayList<String> images = null;
		ArrayList<String> videos = null;
		if(fromCommunity){
			images = new ArrayList<String>();
			videos = new ArrayList<String>();
		}
		if(fileDates != null){
			fileDates.clear();
		}
		if(extraDates!=null){
			extraDates.clear();
		}
		ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
		List<Activity> acts = null;
		// Picks the same source list as findItemPath, but uses this.year and this.month from
		// onBrowserTo rather than the year and month passed in.
		if (favor != 0) {
			acts = activityMgr.getFavActivityList(babyId);
		} else if (this.year != -1 ||
				this.month != -1) {
			acts = activityMgr.getActivityList(babyId, this.year, this.month, type);
		} else {
			acts = activityMgr.getLocalAndLastUploadActivityList(babyId, type);
		}
		if (acts != null) {
			for (Activity act : acts) {
				if (act == null) {
					continue;
				}
				// A picker skips local activities and local items, so it can pick only uploaded
				// media.
				if (mediaPicker && ActivityMgr.isLocal(act)) {
					continue;
				}
				long actId = act.getActid() != null ? act.getActid() : 0;
				// The current time stands in when an activity has no time, so that every listed
				// file still gets a date in fileDates.
				long createTime = System.currentTimeMillis();
				if (act.getActiTime() != null) {
					createTime = act.getActiTime().getTime();
				}
				List<ActivityItem> items = act.getItemList();
				if (items != null) {
					for (int j = 0; j < items.size(); ++j) {
						ActivityItem item = items.get(j);
						long id = item.getItemid() != null ? item.getItemid() : 0;
						if (favor != 0) {
							if (!activityMgr.isFavor(babyId, actId, id)) {
								continue;
							}
						}
						if (mediaPicker && ActivityMgr.isLocal(item)) {
							continue;
						}
						// The query uses the type passed in, but each item is filtered by
						// mediaFilter. An item passes when its type is photo and bit 1 is set, or
						// its type is video and bit 2 is set.
						int dt=item.getType() == null ? 0 : item.getType();
						int photoType = (mediaFilter & 1) == 1
								&& dt == IActivity.ITEM_TYPE_PHOTO ? dt : -1;
						int videoType = (mediaFilter & 2) == 2
								&& dt == IActivity.ITEM_TYPE_VIDEO ? dt : -1;
						
						if (photoType != -1
								|| videoType != -1) {
							// selection is the size of itemPaths just before the add, which makes
							// it the tapped item's index in that list. An itemid of 0 or less
							// encodes a position: for example, itemid -2 matches j == 2, the third
							// item of the tapped activity.
							if (actId == actid) {
								if (itemid > 0) {
									if (item.getItemid() != null
											&& item.getItemid() == itemid) {
										selectFileUrl = item.getData();
										isVideo = (videoType != -1);
										selection = itemPaths.size();
									}
								} else {
									if (j == -itemid) {
										selectFileUrl = item.getData();
										isVideo = (videoType != -1);
										selection = itemPaths.size();
									}
								}
							}
							if(fromCommunity){
								if (videoType != -1){
									videos.add(item.getData());
								}else if(photoType != -1){
									images.add(item.getData());
								}
							}
							itemPaths.add(item.getData());
							// Only ids above -1 are recorded, mapped to the time of the activity
							// that holds the file.
							long tempFileDate = FileDataUtils.getFileId(item.getData());
							if (tempFileDate > -1) {
								fileDates.put(tempFileDate, createTime);
							}
						}
					}
				}
			}
		}
		// In community mode only one kind is shown: the videos list if the tapped item is a video,
		// otherwise the images list. The position is recomputed within that list and falls back to
		// 0 when the item is not found.
		if (fromCommunity) {
			if (isVideo) {
				i.putExtra("view_video_only", true);
				if (!TextUtils.isEmpty(selectFileUrl)) {
					selection = videos.indexOf(selectFileUrl);
					if (selection < 0) {
						selection = 0;
					}
				}
				i.putExtra("gson_list", videos);
			} else {
				if (!TextUtils.isEmpty(selectFileUrl)) {
					selection = images.indexOf(selectFileUrl);
					if (selection < 0) {
						selection = 0;
					}
				}
				i.putExtra("view_video_only", false);
				i.putExtra("gson_list", images);
			}
		} else {
			boolean largeList = false;
			// More than 500 paths are handed over through TempMgr instead of as an intent extra,
			// and large_list tells the large view where to read them.
			if (itemPaths.size() > 500) {
				BTEngine.singleton().getTempMgr().setMediaGsonList(itemPaths);
				largeList = true;
			}
			if (!largeList) {
				i.putExtra("gson_list", itemPaths);
			}
			i.putExtra("large_list", largeList);
		}
		i.putExtra("position", selection);
		largeViewIsVideo = isVideo;
		// Passes the picker's limits and current selection so the large view can add and remove
		// items. Its answer arrives as request 10.
		if (mediaPicker) {
			// 选项
			i.putExtra("multi_sel", multiSelect);
			i.putExtra("max_photos", maxPhotos);
			i.putExtra("selected_file", new ArrayList<String>(selectedFiles));
			i.putExtra("need_check_max", needCheckMax);
		}
		try {
			startActivityForResult(i, 10);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onSelected(long actId, String fileId, long f, boolean select) {
		long fid=FileDataUtils.getFileId(fileId);
		if (select) {
			if (multiSelect) {
				// An id that is already selected is left as it is and true is returned, without
				// refreshing the bar.
				if (selectedFileIds.contains(fid)) {
				} else {
					if (needCheckMax) {
						if (maxPhotos <= selectedFiles.size()) {
							CommonUI.showTipInfo(
									this,
									getResources().getQuantityString(R.plurals.select_photo_up_to, maxPhotos, maxPhotos));
							return false;
						} else {
							// The id and date are added only when the string is new, which keeps
							// the two sets and the date map in step.
							if(selectedFiles.add(fileId)){
								selectedFileIds.add(fid);
								BaseLargeViewActivity.addSelectingDate(mSelectedDate,fid,f);
							}
						}
						updatePickerState();
					} else {
						if(selectedFiles.add(fileId)){
							selectedFileIds.add(fid);
							BaseLargeViewActivity.addSelectingDate(mSelectedDate,fid,f);
						}
						updatePickerState();
					}
				}
				return true;
			} else {
				ArrayList<String> fileIds = new ArrayList<>(1);
				fileIds.add(fileId);
				Intent i = new Intent();
				i.putStringArrayListExtra("filename", fileIds);
				setResult(RESULT_OK, i);
				finish();
				return true;
			}
		} else if (removeSelected(fileId,fid)) {
			BaseLargeViewActivity.removeSelectingDate(mSelectedDate,fid);
		}
		updatePickerState();
		return true;
	}

	@Override
	public boolean isSelected(String fileId) {
		if(selectedFiles==null){
			return false;
		}
		if (selectedFiles.contains(fileId)) {
			return true;
		}
		if (selectedFileIds == null) {
			return false;
		}
		long fid=FileDataUtils.getFileId(fileId);
		if (selectedFileIds.contains(fid)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean enableVideo() {
		if (fromCommunity) {
			if (9 == maxPhotos) {
				if (selectedFiles.isEmpty()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}
	/**是否大于最大数**/
	@Override
	public boolean photoLimited() {
		// With maxPhotos 0 this is true even when nothing is selected, since 0 >= 0.
		return selectedFiles.size() >= maxPhotos;
	}

	private void updatePickerState() {
		// There are three labels: count only when there is no maximum, count of maximum once
		// something is selected, and otherwise the single-video OK text. The preview text is
		// greyed out while nothing is selected.
		int count = selectedFiles.size();
		if (maxPhotos <= 0) {
			selectedOkText.setText(getString(R.string.select_photo_format_1, count));
		} else if (count > 0) {
			selectedOkText.setText(getString(R.string.select_photo_format, count, maxPhotos));
		} else {
			selectedOkText.setText(getString(R.string.select_single_video_ok));
		}
		if (count > 0) {
			previewText.setTextColor(getResources().getColor(R.color.color_mall_title_bar_text));
		} else {
			previewText.setTextColor(getResources().getColor(R.color.mall_add_card_dis));
		}
	}

	private void finishWithSelection() {
		// An empty selection still returns RESULT_OK, with an intent that has no extras. The date
		// list follows the order of selectedFileIds.
		Intent intent = new Intent();
		if (selectedFiles.size() > 0) {
			intent.putStringArrayListExtra("filename", new ArrayList<String>(selectedFiles));
			intent.putStringArrayListExtra("filedate",BaseLargeViewActivity.covert2LinkedList(selectedFileIds,mSelectedDate));
		}
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void finish() {
		// Every exit path, including those after setResult, goes through here and plays the
		// left-to-right exit animation.
		super.finish();
		this.overridePendingTransition(0, R.anim.left_to_right);
	}

	private void openPreview() {
		// Previews only the selected files and does nothing when none are selected. Request 10
		// makes the answer reuse the large-view result path.
		if (selectedFiles.size() <= 0) {
			return;
		}
		Intent i = new Intent(this,
				PickerLargeViewActivity.class);
		i.putExtra("album_review", true);
		i.putExtra("media_picker", mediaPicker);
		i.putExtra("multi_sel", multiSelect);
		i.putExtra("max_photos", maxPhotos);
		i.putExtra("view_selected_file", true);
		i.putExtra("selected_file", new ArrayList<String>(selectedFiles));
		i.putExtra("gson_list", new ArrayList<String>(selectedFiles));
		i.putExtra("from_im", false);
		startActivityForResult(i, 10);
	}

	/**
	 * The id is removed first. If the exact string is not in the set, the first string whose file
	 * id equals fid is removed instead. Example: stored "x1" and passed "x2" with the same id, so
	 * "x1" is removed and true is returned.
	 */
	private boolean removeSelected(String file,Long fid) {
		if(TextUtils.isEmpty(file)){
			return false;
		}
		if (selectedFiles == null || selectedFileIds==null) {
			return false;
		}
		if(fid==null){
			fid=FileDataUtils.getFileId(file);
		}
		selectedFileIds.remove(fid);
		if (selectedFiles.remove(file)) {
			return true;
		} else {
			Object[] obs = selectedFiles.toArray();
			for (Object o : obs) {
				if (o instanceof String) {
					long id=FileDataUtils.getFileId((String) o);
					if(id== fid){
						selectedFiles.remove(o);
						return true;
					}
				}
			}
		}
		return false;
	}

	private void registerConnectivityReceiver() {
		connectivityReceiver = new ConnectivityReceiver();
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, intentFilter);
	}

	private void unregisterConnectivityReceiver() {
		unregisterReceiver(connectivityReceiver);
	}

	/**
	 * Rewrites the title on every connectivity change from titleText, adding the network tip while
	 * offline, so it depends on updateTitle having set titleText.
	 */
	class ConnectivityReceiver extends BroadcastReceiver {
		private ConnectivityReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null
					&& action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (titleBar != null) {
					boolean isValid = BTNetWorkUtils.networkIsAvailable(AlbumActivity.this);
					if (isValid) {
						titleBar.setTitle(titleText);
					} else {
						titleBar.setTitle(getResources().getString(R.string.str_net_work_error_tip,titleText));
					}
				}
			}
		}
	}

	/**
	 * Walks the same list and filters as onClickThumbnail, but uses the year, month and type
	 * passed in, with type as both the query and the filter. Returns the first matching item's
	 * data, or null.
	 */
	private String findItemPath(long actId, long itemId, boolean favor, int year, int month, int type) {
		ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
		List<Activity> acts = null;
		if (favor) {
			acts = activityMgr.getFavActivityList(babyId);
		} else if (year != -1 ||
				month != -1) {
			acts = activityMgr.getActivityList(babyId, year, month, type);
		} else {
			acts = activityMgr.getLocalAndLastUploadActivityList(babyId, type);
		}
		if (acts != null) {
			for (Activity act : acts) {
				if (act == null) {
					continue;
				}
				if (mediaPicker && ActivityMgr.isLocal(act)) {
					continue;
				}
				long curActId = act.getActid() != null ? act.getActid() : 0;
				List<ActivityItem> items = act.getItemList();
				if (items != null) {
					for (int j = 0; j < items.size(); ++j) {
						ActivityItem item = items.get(j);
						if(item == null) {
							continue;
						}
						long curItemId = item.getItemid() != null ? item.getItemid() : 0;
						if (favor) {
							if (!activityMgr.isFavor(babyId, curActId, curItemId)) {
								continue;
							}
						}
						if (mediaPicker && ActivityMgr.isLocal(item)) {
							continue;
						}
						int dt=item.getType() == null ? 0 : item.getType();
						int photoType = (type & 1) == 1
								&& dt == IActivity.ITEM_TYPE_PHOTO ? dt : -1;
						int videoType = (type & 2) == 2
								&& dt == IActivity.ITEM_TYPE_VIDEO ? dt : -1;
						if (photoType != -1
								|| videoType != -1) {
							if (curActId == actId) {
								if (itemId > 0) {
									if (item.getItemid() != null
											&& item.getItemid() == itemId) {
										return item.getData();
									}
								} else {
									if (j == -itemId) {
										return item.getData();
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * A string that contains "http" but not "cloudUrl" is treated as a plain URL; anything else is
	 * parsed as FileData, falling back to LocalFileData. A local file's data is replaced by its
	 * existing file path. The prompt shows before loading begins.
	 */
	private void loadSelectedImage(final String originUrl){
		if(TextUtils.isEmpty(originUrl)){
			return;
		}
		FileItem item = new FileItem(0,0,null);
		if(originUrl.contains("http") && !originUrl.contains("cloudUrl")){
			item.url = originUrl;
		}else {
			item.gsonData = originUrl;
		}
		if(TextUtils.isEmpty(item.url) || !TextUtils.isEmpty(item.gsonData)) {
			item.fileData = FileDataUtils.createFileData(item.gsonData);
			item.local = false;
			if (item.fileData == null) {
				item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
				if (item.fileData != null) {
					item.gsonData = ((LocalFileData) item.fileData).getExistFilePath();
				}
				item.local = true;
			}
			if (item.fileData == null) {
				item.local = true;
				item.isVideo = false;
			}
			if (item.fileData != null) {
				int h = 0;
				int w = 0;
				boolean cloud = false;
				boolean longImg = false;
				if (item.local) {
					LocalFileData localFileData = (LocalFileData) item.fileData;
					cloud = !TextUtils.isEmpty(localFileData.getCloudUrl());
					if (localFileData.getHeight() != null) {
						h = localFileData.getHeight();
					}
					if (localFileData.getWidth() != null) {
						w = localFileData.getWidth();
					}
					longImg = FileDataUtils.isLongImage(localFileData);
				} else {
					FileData fileData = (FileData) item.fileData;
					if (fileData.getHeight() != null) {
						h = fileData.getHeight();
					}
					if (fileData.getWidth() != null) {
						w = fileData.getWidth();
					}
					longImg = FileDataUtils.isLongImage(fileData);
				}
				// Cloud-backed local files use the full display size, long images keep their own
				// size, and all others are fitted to the display by computeFitSize.
				if (cloud) {
					item.displayWidth = displayWidth;
					item.displayHeight = displayHeight;
				} else if (longImg) {
					item.displayWidth = w;
					item.displayHeight = h;
				} else {
					int[] displaySize = computeFitSize(displayWidth, displayHeight, w, h);
					item.displayWidth = displaySize[0];
					item.displayHeight = displaySize[1];
				}
			} else {
				item.displayWidth = displayWidth;
				item.displayHeight = displayHeight;
			}
		}
		setDownloadPromptVisible(true);
		loadFileItem(item);

	}

	/**
	 * Chooses the source and cache path. A local item loads from its own path; a remote FileData
	 * uses ImageUrlUtil's URL and cache, switching to the entries at index 4 and 5 when index 2 is
	 * "larger". A plain URL is cached under its MD5 name with ".jpg". Without a cache path nothing
	 * loads.
	 */
	private void loadFileItem(final FileItem item) {
		if (item == null) {
			return;
		}
		int width = item.displayWidth;
		int height = item.displayHeight;
		String url = null;
		String cachedFile = null;
		String loadUrl = null;
		int loadUrlSize = 0;
		if (TextUtils.isEmpty(item.url) || !TextUtils.isEmpty(item.gsonData)) {
			if (item.local) {
				cachedFile = item.gsonData;
			} else if (item.fileData != null) {
				FileData fileData = (FileData) item.fileData;
				long fid = (fileData.getFid() != null ? fileData.getFid() : 0);
				boolean needCompress = !FileDataUtils.isGIF(fileData);
				String []picUrl = ImageUrlUtil.getFitinImageUrl(fileData, width, height, needCompress);
				if (picUrl != null) {
					url = picUrl[0];
					cachedFile = picUrl[1];
					if ("larger".equals(picUrl[2])) {
						loadUrl = picUrl[4];
						loadUrlSize = Integer.parseInt(picUrl[5]);
					}
				}
			}
		} else {
			String tempDataPath = FileConfig.getFilesCachePath();
			File fileDir = new File(tempDataPath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			url = item.url;
			String fileName;
            try {
				MD5Digest digest = new MD5Digest();
	             fileName = digest.md5crypt(item.url);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				fileName = null;
			}
            if (TextUtils.isEmpty(fileName)) {
                return;
            }
			String dst = tempDataPath + File.separator + fileName;
			cachedFile = dst + ".jpg";
		}
		if (TextUtils.isEmpty(cachedFile)) {
			return;
		}
		item.cachedFile = cachedFile;
		item.url = url;
		final String temp = item.cachedFile;
		final ITarget target = new ITarget() {
			@Override
			public void loadResult(Object result, int stateCode) {
				onBitmapLoaded((Bitmap) result, stateCode);
			}

			@Override
			public void loadError(Drawable errorDrawable, int stateCode) {
				// loadState becomes 3 on error, 2 on success and 1 while loading; the download
				// prompt is hidden in both end cases.
				item.loadState = 3;
				setDownloadPromptVisible(false);
			}

			public void onBitmapLoaded(Bitmap bitmap, int stateCode) {
				item.loadState = 2;
				setDownloadPromptVisible(false);
				saveBitmapAndReturn(bitmap);
			}

			@Override
			public void loadPlaceholder(Drawable placeholder, int stateCode) {
			}
		};

		item.loadState = 1;
		// A local item marked as a video is not loaded, and the prompt stays visible.
		if (item.local) {
			if (!item.isVideo) {
				BTImageLoader.loadImage(
						this, temp, temp, 1, width, height,
						target,
                        Request.generateRequestTag()
				);
			}
		} else {
			BTImageLoader.loadImage(
			        this, url, loadUrl, cachedFile, 1, width, height, loadUrlSize,
			        target,
                    Request.generateRequestTag()
            );
		}
	}

	/**
	 * Scales by the larger ratio so the result fits inside the display. Example: display 1080x1920
	 * with image 2160x1440 gives ratios 2.0 and 0.75, so 1080x720. A smaller image is scaled up:
	 * 540x960 gives 1080x1920.
	 */
	private int[] computeFitSize(int maxWidth, int maxHeight,int width,int height) {
		float widthLecy = width / (float) maxWidth;
		float heightLecy = height / (float) maxHeight;
		int[] displaySize = new int[2];
		try {
			float max = Math.max(widthLecy, heightLecy);
			displaySize[0] = (int) (width / max);
			displaySize[1] = (int) (height / max);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return displaySize;
	}

	/**
	 * Shows or hides the prompt only when its visibility actually changes, fading it in or out.
	 * Hiding uses INVISIBLE, so the layout keeps its space.
	 */
	public void setDownloadPromptVisible(boolean visible) {
		if (downloadPromptView != null) {
			if (visible) {
				if (downloadPromptView.getVisibility() == View.INVISIBLE
						|| downloadPromptView.getVisibility() == View.GONE) {
					downloadPromptView.setVisibility(View.VISIBLE);
					downloadPromptView.startAnimation(AnimationUtils
							.loadAnimation(AlbumActivity.this,
									android.R.anim.fade_in));
				}
			} else {
				if (downloadPromptView.getVisibility() == View.VISIBLE) {
					downloadPromptView.setVisibility(View.INVISIBLE);
					downloadPromptView.startAnimation(AnimationUtils
							.loadAnimation(AlbumActivity.this,
									android.R.anim.fade_out));
				}
			}
		}
	}

	/**
	 * Inserts the bitmap into MediaStore and returns its uri string with RESULT_OK. If the insert
	 * returns null, the screen stays open.
	 */
	private void saveBitmapAndReturn(Bitmap bitmap){
		if (bitmap == null) {
			return;
		}
		String imgUrl= MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
		if(imgUrl!=null){
			Uri uri=Uri.parse(imgUrl);
			Intent intent = new Intent();
			intent.putExtra("uri", uri.toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Works like onSelectVideoList but is not limited to timeline entry. Durations are read from
	 * each activity's video item, not from the arrays, and activities without a video or a
	 * duration are skipped. A missing activity time falls back to the current time.
	 */
	private void handleMediaList(ArrayList<String> mediaPaths, long[] date, int[] widths,
							 int[] heights, long[] durations, boolean multiImport, int selectType) {
		if (mediaPaths == null || mediaPaths.isEmpty()) {
			return;
		}
		List<VideoClipper> clipperList = null;
		ArrayList<Activity> actis = AddPhotoHelper.createMediaActivities(
				babyId, mediaPaths, date, widths, heights, durations, multiImport, selectType);
		boolean goToEditor = true;
		if (actis != null && !actis.isEmpty()) {
		    long maxDuration = BTEngine.singleton().getSpMgr().getSettingSp().getMaxVideoDuration();
			for (Activity act : actis) {
				if (act == null || act.getItemList() == null) {
					continue;
				}
                ActivityItem item = Utils.getActiItem(act.getItemList(), IActivity.ITEM_TYPE_VIDEO);
				if (item == null) {
					continue;
				}
				LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
				if (localFileData == null || localFileData.getDuration() == null) {
					continue;
				}
                long duration = localFileData.getDuration();
				if (duration > maxDuration) {
					if (clipperList == null) {
						clipperList = new ArrayList<VideoClipper>();
					}
					VideoClipper clipper = new VideoClipper();
					clipper.setActd(act.getActid());
					clipper.setCreate_time(act.getActiTime() == null ? System.currentTimeMillis() :
								act.getActiTime().getTime());
					clipper.setDuration(localFileData.getDuration());
					clipper.setWidth(localFileData.getWidth());
					clipper.setHeight(localFileData.getHeight());
					clipper.setInput_file(localFileData.getSrcFilePath());
					clipper.setStart_pos(0);
					clipper.setEnd_pos(0);
					clipper.setLeft_trim_bar_left(-1);
					clipper.setRight_trim_bar_left(-1);
					clipper.setScrollx(0);
					clipper.setMax_dration(BTEngine.singleton()
							.getSpMgr().getSettingSp().getMaxVideoDuration());
					clipperList.add(clipper);
					goToEditor = false;
				}
			}
			// Same newest-first order as onSelectVideoList before the pre-upload list is replaced.
			Collections.sort(actis, new Comparator<Activity>() {
	
				@Override
				public int compare(Activity lhs, Activity rhs) {
					if (lhs != null && rhs != null) {
						if (lhs.getActiTime().before(rhs.getActiTime())) {
							return 1;
						} else if (lhs.getActiTime().after(rhs.getActiTime())) {
							return -1;
						}
					}
					return 0;
				}
			});
			ArrayList<Activity> list = BTEngine.singleton().getActivityMgr().getPreUploadActis();
			list.clear();
			list.addAll(actis);
			if (goToEditor) {
				Intent intent = ActiListContainerActivity.buildActiIntent(this, ActiListContainerActivity.ROUTER_TIMELINE_LOCAL);
				intent.putExtra("bid", babyId);
				startActivityForResult(intent, 127);
			} else {
				startActivityForResult(
						MainActivity.buildIntent(this, clipperList, 0, false, true),
						MainActivity.REQUEST_RESUME_ACTION);
			}
		}
	}

	@Override
	public void onSelectMediaList(ArrayList<String> mediaPaths, long[] date, int[] widths,
								  int[] heights, long[] durations, boolean multiImport, int selectType) {
		handleMediaList(mediaPaths, date, widths, heights, durations, multiImport, selectType);
	}

	@Override
	public void onEditPhoto(String originalPath, String editedPath) {

	}

	@Override
	public void onEditVideo(String originalPath, int mode, int captureType, long fileDate,
							int videoMode, String editedPath) {

	}

	@Override
	public void onSelectCloudPhotos(List<String> imgPaths, ArrayList<String> picPaths) {

	}

	@Override
	public void onSelectCloudVideo(String videoPath) {

	}
}
