/*
 * Runs a full-screen picker that lets the user choose local photos, videos or both, one or many,
 * and returns the chosen paths to the caller. A folder list and an image gallery share the screen,
 * and currentState switches between them. Taps in the gallery flow back through the
 * OnPickerListener callbacks into selectedData, an insertion-ordered map from content Uri to
 * PickerData that is the single source of the current selection. Previews open
 * PickerLargeViewActivity with request code 10, and its result rebuilds selectedData on a
 * background thread before the activity finishes with result extras. Static fields carry the last
 * selection and the picked data between separate picker launches.
 */
package com.dw.babytime.mediapicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.album.LocalGalleryRecord;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.dialog.OnQualityPhotoChangedListener;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.media.camera.CameraCompatActivity;
import com.dw.babytime.media.largeview.PickerLargeViewActivity;
import com.dw.babytime.mediapicker.Util.PickerData;
import com.dw.babytime.mediapicker.cache.ImageLoader2;
import com.dw.babytime.sp.ActivitySp;
import com.dw.babytime.timeline.view.PhotoConfigView;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTStatusBarUtil;
import com.dw.babytime.util.BTVideoUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.engine.BTExecutorService;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MediaPicker extends BaseActivity implements Animation.AnimationListener,
		FolderListView.OnListener, ImageGallery.OnPickerListener {
	/**
	 * These mLast fields are static, so they outlive this activity and hold the mode, limit,
	 * exclusion flag and file list of the most recent picker, set in onCreate and when a result is
	 * returned.
	 */
	public static int mLastSelectMode;
	public static ArrayList<String> mLastSelectedFiles;
	public static int mLastMaxPhotos;
	public static boolean mLastExclusionStatus = false;
	/**
	 * Filled by the large viewer when it hands back lists too big for an intent; onActivityResult
	 * copies them when "large_list" is true and then clears and nulls them so a later result
	 * cannot reuse them.
	 */
	public static ArrayList<String> resultSelectedFiles;
	public static ArrayList<Integer> resultSelectedIndexes;
	/**
	 * Number of folders the folder list holds, refreshed in onBrowserTo and onFolderCountChanged;
	 * with one folder or none, back from the gallery finishes the picker instead of showing the
	 * folder list.
	 */
	private int folderCount = 0;
	public static final int STATE_IN_FOLDER = 1;
	public static final int STATE_IN_GALLERY = 2;
	public static final int STATE_IN_LARGE_VIEW = 3;
	public static final int SELECT_MEDIA_FROM_CAPTURE = 200;
	private int folderThumbWidth;
	private int folderThumbHeight;
	private int screenWidth;
	/**
	 * One of the STATE_ constants; the receiver, observer, onStart, onStop and back handling all
	 * pick the folder list or the gallery by this value.
	 */
	private int currentState = STATE_IN_FOLDER;
	private String currentPath = null;
	private String bucketId = null;
	private String folderName = null;
	private String lastFolderName = null;
	private String lastBucketId = null;
	private int inclusionType;
	private FolderListView folderListView;
	private ImageGallery imageGallery;
	private View progressView;
	private ImageLoader2 imageLoader;
	private boolean needThumbBar;
	private View pickerBar;
	private TextView selectedOkText;
	private TextView previewText;
	private TextView atCloudText;
	private long selectBid;
	private BroadcastReceiver mediaReceiver;
	private ContentObserver mediaObserver;
	/**
	 * Insertion order matters: getSelectedPaths, buildSelectedItems and the result arrays all list
	 * items in the order the user picked them.
	 */
	private LinkedHashMap<Uri, Util.PickerData> selectedData = null;
	/**
	 * Snapshot of selections that are not in the list handed to the large viewer; the viewer's
	 * returned indexes only cover that list, so restoreSelectionFromIndexes appends these to keep
	 * them.
	 */
	private LinkedHashMap<Uri, Util.PickerData> pendingSelectedData = null;
	/**
	 * Static map from file path to PickerData, rebuilt whenever a selection is returned; a later
	 * picker opened with the "selected_file" extra looks paths up here to restore its selection.
	 */
	private static ConcurrentHashMap<String, Util.PickerData> pickedDataCache = new ConcurrentHashMap();
	private TitleBar titleBar;
	private boolean multiSelect = true;
	private boolean autoImport = false;
	private int maxPhotos = 0;
	private boolean uploadFlag = true;
	private boolean needCameraImage = false;
	private boolean canChangeType = false;
	private long babyId;
	/**
	 * Set when the large viewer is launched; onStop then skips unregistering, and the next onStart
	 * skips re-registering and reloading, so the receiver and observer stay registered across the
	 * viewer visit.
	 */
	private boolean returningFromLargeView = false;
	private boolean launchCamera = false;
	private boolean fromTimelineOrCloud = false;
	private boolean singlePreview = false;
	private PhotoConfigView photoConfigView;
	private TextView qualityText;
	private View bottomMask;
	/**
	 * initialQualityType keeps the quality passed by the caller, while qualityType follows the
	 * user's changes; a difference between them triggers the quality-changed tip and confirmation
	 * dialog. Both stay -1 when no quality was given.
	 */
	private int initialQualityType = -1;
	private int qualityType = -1;
	private boolean skipNextStart = false;
	private boolean qualityShown = false;
	/**
	 * Request code checked before all others in onActivityResult; on RESULT_OK the picker finishes
	 * at once with result code 255 and no data.
	 */
	private static final int PHOTO_FOR_FACE_ADD_CODE = 65535;
	private IImageList currentImageList;
	private ArrayList<IImage> images;

	public static class ENTRANCE {
		public static final int ENTRANCE_CLICK_PREVIEW = 1;
		public static final int ENTRANCE_CLICK_THUMB = 2;
	}

	public static class SELECT_MODE {
		public static final int MODE_PHOTO = 1;
		public static final int MODE_VIDEO = 2;
		public static final int MODE_MEDIA = 3;
	}

	private int selectMode = SELECT_MODE.MODE_PHOTO;
	private boolean exclusion = false;
	private ArrayList<String> selectedFiles;
	private static final int MSG_WHAT_CLOUD = 1;
	private static final int CLOUD_DELAY = 1200;
	/**
	 * Main-thread handler that hides the at-cloud tip once MSG_WHAT_CLOUD fires, CLOUD_DELAY
	 * milliseconds after onShowAtCloudTip posts it; it is also the Handler the media
	 * ContentObserver reports on.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_CLOUD: {
				boolean video = false;
				try {
					// obj carries the videoOnly flag from onShowAtCloudTip; if the cast fails the
					// tip is hidden as if it were a photo tip.
					video = (Boolean) msg.obj;
				} catch (Exception e) {
					e.printStackTrace();
				}
				showAtCloudText(false, video);
				break;
			}
			default:
				break;
			}
		}

	};
	private View noImagesView = null;

	/**
	 * Builds all views and listeners first, then reads the launch extras, restores saved state and
	 * the previous selection, wires both child views, and ends by opening the root folder of the
	 * current mode in the gallery.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		screenWidth = ScreenUtils.getScreenWidth(this);

		setContentView(R.layout.picker);

		photoConfigView = findViewById(R.id.photo_quality_pop);
		// Picking a quality option updates the label; for an original-quality type
		// updateQualityTitle appends the total size of the selection, otherwise only the title is
		// shown.
		photoConfigView
				.setListener(new PhotoConfigView.PhotoConfigClickListener() {
					@Override
					public void onConfigClick(int type) {
						qualityType = type;
						if (Utils.isOriQualityType(qualityType)) {
							updateQualityTitle();
						} else {
							qualityText
									.setText(Utils.getPhotoQualityTitle(qualityType));
						}
						setBottomMaskVisible(false);
					}
				});
		progressView = findViewById(R.id.progress);
		// The loading overlay swallows touches so the list underneath cannot be tapped while work
		// is in progress.
		BTViewUtils.setOnTouchListenerReturnTrue(progressView);
		displayLoading(false);

		titleBar = findViewById(R.id.title_bar);
		BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
		titleBar.setBackgroundColor(Color.WHITE);
		View right = titleBar.setRightTool(5);
		if (right instanceof TextView) {
			((TextView) right).setTextColor(Color.parseColor("#999999"));
		}
		titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {

			@Override
			public void onCancel(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		qualityText = findViewById(R.id.quality_tv);
		qualityText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup opens only when quality choice is enabled for this launch; otherwise
				// the label ignores taps.
				if (qualityShown)
					toggleQualityPopup(true);
			}
		});
		bottomMask = findViewById(R.id.bottom_mask);
		bottomMask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (qualityShown)
					toggleQualityPopup(false);
			}
		});
		updateTitleBarNavigation();

		Intent intent = getIntent();
		// All launch options come from intent extras; a missing "max_photos" gives 0, which the
		// limit checks in onAdd treat as no limit.
		needThumbBar = intent.getBooleanExtra("need_thumb_bar", false);
		exclusion = intent.getBooleanExtra("is_exclusion", false);
		boolean quality = intent.getBooleanExtra("quality_chooice_show", false);
		initialQualityType = intent.getIntExtra("selected_quality_type", -1);
		autoImport = intent.getBooleanExtra("auto_import", false);
		multiSelect = intent.getBooleanExtra("multi_sel", true);
		maxPhotos = intent.getIntExtra("max_photos", 0);
		selectMode = intent.getIntExtra("select_mode", SELECT_MODE.MODE_PHOTO);
		uploadFlag = intent.getBooleanExtra("upload_flag", true);
		// The camera entry is offered only when the caller allows it and the device runs Jelly
		// Bean or later.
		needCameraImage = intent.getBooleanExtra("need_camera_image", true)
				&& (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
		canChangeType = intent.getBooleanExtra("can_change_type", false);
		babyId = intent.getLongExtra("bid", 0);
		launchCamera = intent.getBooleanExtra("launch_camera", false);
		fromTimelineOrCloud = intent.getBooleanExtra(
				"extra_from_timeline_or_cloudalbum", false);
		singlePreview = intent.getBooleanExtra("extra_single_preview", false);
		selectedFiles = intent.getStringArrayListExtra("selected_file");
		// Quality choice needs three things: Utils.canPhotoQualityShow, a mode other than video,
		// and the "quality_chooice_show" extra; video-only picking never shows it.
		qualityShown = (Utils.canPhotoQualityShow() && selectMode != SELECT_MODE.MODE_VIDEO)
				&& quality;

		if (selectMode == SELECT_MODE.MODE_VIDEO) {
			titleBar.setTitle(R.string.select_record);
		} else if (selectMode == SELECT_MODE.MODE_PHOTO) {
			titleBar.setTitle(R.string.select_photo);
		} else {
			titleBar.setTitle(R.string.folder_all_file);
		}
		qualityType = initialQualityType;
		updateQualityTextVisibility();

		folderThumbWidth = getResources().getDimensionPixelSize(
				R.dimen.picker_folder_thumbnail_w);
		folderThumbHeight = getResources().getDimensionPixelSize(
				R.dimen.picker_folder_thumbnail_h);

		// After recreation the folder, bucket and path that were open are restored, so onStart can
		// reload the gallery with the same arguments.
		if (savedInstanceState != null) {
			currentState = savedInstanceState.getInt("state", STATE_IN_FOLDER);
			inclusionType = savedInstanceState.getInt("inclusion", 0);
			currentPath = savedInstanceState.getString("path");
			bucketId = savedInstanceState.getString("bucket_id");
			lastBucketId = savedInstanceState.getString("last_bucket_id");
			lastFolderName = savedInstanceState.getString("last_name");
			folderName = savedInstanceState.getString("mName");
			selectBid = savedInstanceState.getLong("select_bid", 0);
		}

		imageLoader = new ImageLoader2(screenWidth,
				com.dw.core.utils.StorageUtils.getIndividualCacheDirectory(
						this, ".gthumb"));
		selectedData = new LinkedHashMap<>();
		// Rebuilds the previous selection by looking each passed path up in pickedDataCache; a
		// path with no cached entry is dropped, so only files returned by an earlier picker can be
		// preselected.
		if (selectedFiles != null && !selectedFiles.isEmpty()) {
			for (String f : selectedFiles) {
				if (pickedDataCache != null) {
					Util.PickerData data = pickedDataCache.get(f);
					if (data != null) {
						selectedData.put(data.dataUri, data);
					}
				}
			}
			// The list is cleared and released once its entries are in selectedData, which is the
			// only selection store from here on.
			selectedFiles.clear();
			selectedFiles = null;
		}
		pickerBar = findViewById(R.id.picker_bar);
		selectedOkText = pickerBar.findViewById(R.id.selected_photo_ok);
		selectedOkText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onConfirmSelected();
			}
		});
		previewText = pickerBar.findViewById(R.id.selected_photo_preview);
		previewText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Preview opens a viewer suited to the mode: in video mode the selected videos
				// through openGalleryLargeView, otherwise a list built only from the selected
				// photos or selected media.
				if (selectMode == SELECT_MODE.MODE_VIDEO) {
					openGalleryLargeView(true, 0, false);
				} else if (selectMode == SELECT_MODE.MODE_PHOTO) {
					openSelectedImageViewer();
				} else {
					openSelectedMediaViewer();
				}
			}
		});
		// bottomMask now refers to the view found inside pickerBar; setBottomMaskVisible and
		// toggleQualityPopup act on whichever view this field holds last.
		bottomMask = pickerBar.findViewById(R.id.bottom_mask);
		bottomMask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleQualityPopup(false);
			}
		});

		folderListView = findViewById(R.id.folder_list);
		folderListView.setNeedCameraImage(needCameraImage);
		folderListView.setListener(this);
		folderListView.setMediaPicker(this);
		folderListView.setImageLoader(imageLoader);
		folderListView.setBid(babyId);
		folderListView.setThumbnailSize(folderThumbWidth, folderThumbHeight);
		folderListView.setSelectMode(selectMode);

		imageGallery = findViewById(R.id.gallery);
		if (needThumbBar)
			imageGallery
					.bindSlider(findViewById(R.id.media_picker_slider));
		imageGallery.setCanSlideSelected(needThumbBar);
		imageGallery.setNeedCameraImage(needCameraImage);
		imageGallery.setListener(this);
		imageGallery.setOnPickerListener(this);
		imageGallery.setMediaPicker(this, screenWidth);
		imageGallery.setImageLoader(imageLoader);
		// A select-all control is offered only for multi-select with a limit above 20; a limit of
		// 0 also hides it.
		imageGallery.setNeedSelectAll(multiSelect && maxPhotos > 20);
		imageGallery.setIsMultiSelect(multiSelect);
		imageGallery.setMaxPhotos(maxPhotos);
		imageGallery.setNeedUploadFlag(uploadFlag);
		imageGallery.setSelectMode(selectMode);
		imageGallery.setExclusion(exclusion);
		atCloudText = findViewById(R.id.tv_at_cloud);
		if (multiSelect) {
			updateSelectedText(false);
			pickerBar.setVisibility(View.VISIBLE);
		} else {
			pickerBar.setVisibility(View.GONE);
		}

		// Uses the restored state; browseToRoot below then switches to the gallery anyway.
		if (currentState == STATE_IN_FOLDER) {
			folderListView.setVisibility(View.VISIBLE);
			imageGallery.setVisibility(View.GONE);
		} else {
			folderListView.setVisibility(View.GONE);
			imageGallery.setVisibility(View.VISIBLE);
		}
		// Mount, unmount, eject and scanner broadcasts go to whichever view is showing; in the
		// large-view state they are ignored.
		mediaReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (currentState == STATE_IN_FOLDER)
					folderListView.onMediaBroadcast(intent);
				else if (currentState == STATE_IN_GALLERY)
					imageGallery.handleMediaIntent(intent);
			}
		};

		// Changes to the external image store only refresh the folder list, passing whether the
		// media scanner is still running.
		mediaObserver = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				if (currentState == STATE_IN_FOLDER) {
					folderListView.updateMediaState(false, ImageManager.isMediaScannerScanning(
							getContentResolver()));
				}
			}
		};

		ImageManager.ensureOSXCompatibleFolder();
		// Opens the camera straight away when asked; a cancelled capture finishes the picker, see
		// onActivityResult.
		if (launchCamera) {
			onCameraImageClick(selectMode == SELECT_MODE.MODE_VIDEO);
		}
		// Always opens the root "all" folder, so the picker starts in the gallery state rather
		// than on the folder list.
		browseToRoot();

		updateQualityTitle();

		// Records this launch's options in the static fields so they can be read after the
		// activity is gone.
		mLastSelectMode = selectMode;
		mLastMaxPhotos = maxPhotos;
		mLastExclusionStatus = exclusion;
	}

	/**
	 * In media mode the quality label is shown only while at least one photo is selected, since
	 * quality applies to photos; in photo mode it is always shown when quality choice is enabled.
	 */
	private void updateQualityTextVisibility() {
		if (qualityShown) {
			if (selectMode == SELECT_MODE.MODE_MEDIA) {
				if (hasPhotoSelected()) {
					qualityText.setVisibility(View.VISIBLE);
					qualityText
							.setText(Utils.getPhotoQualityTitle(qualityType));
				} else {
					qualityText.setVisibility(View.GONE);
				}
			} else {
				qualityText.setVisibility(View.VISIBLE);
				qualityText.setText(Utils.getPhotoQualityTitle(qualityType));
			}
		} else {
			qualityText.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true as soon as one non-null entry is not a video; null entries are skipped, and an
	 * empty or null map gives false.
	 */
	private boolean hasPhotoSelected() {
		if (selectedData == null || selectedData.size() <= 0)
			return false;
		Collection<PickerData> values = selectedData.values();
		if (values.isEmpty()) {
			return false;
		}
		for (PickerData data : values) {
			if (data != null) {
				if (!data.isVideo) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean hasVideoSelected() {
		if (selectedData == null || selectedData.size() <= 0)
			return false;
		Collection<PickerData> values = selectedData.values();
		if (values.isEmpty()) {
			return false;
		}
		for (PickerData data : values) {
			if (data != null) {
				if (data.isVideo) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Counts only video entries, used by onAdd to cap videos at 3 in media mode.
	 */
	private int countSelectedVideos() {
		int count = 0;
		if (selectedData == null || selectedData.size() <= 0)
			return count;
		Collection<PickerData> values = selectedData.values();
		if (values.isEmpty()) {
			return count;
		}
		for (PickerData data : values) {
			if (data != null) {
				if (data.isVideo) {
					++count;
				}
			}
		}
		return count;
	}

	/**
	 * Opening reads the quality options from the settings store and marks the current qualityType;
	 * the mask is shown or hidden with the popup so a tap outside closes it.
	 */
	private void toggleQualityPopup(boolean show) {
		if (photoConfigView != null) {
			if (show) {
				if (!photoConfigView.isShowing()) {
					List<ClientPhotoConfigData> photoConfigDatas = BTEngine
							.singleton().getSpMgr().getSettingSp()
							.getPhotoConfigDatas();
					photoConfigView.show(photoConfigDatas,
							5, true,
							qualityType);
				}
			} else {
				if (photoConfigView.isShowing()) {
					photoConfigView.hide();
				}
			}
			setBottomMaskVisible(show);
		}
	}

	private void setBottomMaskVisible(boolean visible) {
		if (visible)
			BTViewUtils.setViewVisible(bottomMask);
		else
			BTViewUtils.setViewGone(bottomMask);
	}

	/**
	 * Starts the folder list loading, then jumps into the gallery on the root path with no bucket,
	 * an inclusion value chosen by mode, and the matching "all" title.
	 */
	private void browseToRoot() {
		folderListView.onStart();
		if (selectMode == SELECT_MODE.MODE_VIDEO) {
			onBrowserTo(
					4,
					null,
					"/",
					getResources().getString(R.string.folder_all_video),
					0, false);
		} else if (selectMode == SELECT_MODE.MODE_PHOTO) {
			onBrowserTo(
					1,
					null,
					"/",
					getResources().getString(R.string.folder_all_photo),
					0, false);
		} else {
			onBrowserTo(
					8,
					null,
					"/",
					getResources().getString(R.string.folder_all_file),
					0, false);
		}
	}

	public int getState() {
		return currentState;
	}

	/**
	 * Re-registers media listening each time the activity becomes visible and reloads the visible
	 * view with the stored folder arguments, unless coming back from the large viewer, where only
	 * the gallery's checked state is refreshed.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (returningFromLargeView) {
			returningFromLargeView = false;
			if (currentState == STATE_IN_GALLERY)
				imageGallery.selectChanged();
			return;
		}
		if (skipNextStart) {
			skipNextStart = false;
		} else {
			if (currentState == STATE_IN_FOLDER)
				folderListView.onStart();
			else
				imageGallery.onStart(inclusionType, currentPath, bucketId,
						selectBid, folderName,
						isLastFolder(bucketId, folderName));
		}
		// Media broadcasts carry a file Uri, so the filter needs the "file" scheme or none of
		// these actions would match.
		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_MEDIA_MOUNTED);
		f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		f.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		f.addAction(Intent.ACTION_MEDIA_EJECT);
		f.addDataScheme("file");
		registerReceiver(mediaReceiver, f);

		getContentResolver().registerContentObserver(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
	}

	/**
	 * Skips everything while the large viewer is on top, matching the early return in onStart;
	 * otherwise it stops the visible view and removes both listeners registered in onStart.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (returningFromLargeView)
			return;
		if (currentState == STATE_IN_FOLDER)
			folderListView.onStop();
		else
			imageGallery.onStop();
		unregisterReceiver(mediaReceiver);

		getContentResolver().unregisterContentObserver(mediaObserver);
	}

	/**
	 * Detaches the folder list, empties both selection maps, frees the gallery cache and image
	 * loader, and clears the gallery-record flag so saveLocalGalleryRecord stops writing after
	 * this picker is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != folderListView) {
			folderListView.setMediaPicker(null);
			folderListView.destroy();
		}

		if (selectedData != null) {
			selectedData.clear();
		}

		if (pendingSelectedData != null) {
			pendingSelectedData.clear();
		}

		if (imageGallery != null) {
			imageGallery.destoryCache();
		}

		if (imageLoader != null) {
			imageLoader.release();
			imageLoader = null;
		}

		if (mediaObserver != null) {
			getContentResolver().unregisterContentObserver(mediaObserver);
			mediaObserver = null;
		}

		LocalGalleryRecord.enter = false;
	}

	/**
	 * Handles three sources: the face-add request, the large viewer under code 10, and the camera
	 * under SELECT_MEDIA_FROM_CAPTURE.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO_FOR_FACE_ADD_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(255);
				finish();
			}
			return;
		}

		// Any cancelled result ends here; if the picker was opened only to launch the camera,
		// cancelling the camera closes the picker too.
		if (resultCode != Activity.RESULT_OK) {
			if (launchCamera) {
				finish();
			}
			return;
		}
		// Result of the large viewer. "ok" says whether the user confirmed; even without it the
		// viewer's selection indexes are applied so changes made there are kept.
		if (requestCode == 10) {
			String filename = null;
			boolean ok = false;
			boolean multiSelected = true;
			boolean bLarge = false;
			ArrayList<String> copyFileNames = null;
			ArrayList<Integer> indexes = null;
			int mediaType = -1;
			if (data != null) {
				filename = data.getStringExtra("filename");
				ok = data.getBooleanExtra("ok", false);
				multiSelected = data.getBooleanExtra("multi_sel", true);
				bLarge = data.getBooleanExtra("large_list", false);
				qualityType = data.getIntExtra("selected_quality_type",
						qualityType);
				// Ensures the static index list exists before the large-list branch copies it.
				if (MediaPicker.resultSelectedIndexes == null) {
					MediaPicker.resultSelectedIndexes = new ArrayList<Integer>();
				}
				// With "large_list" set, indexes and names are read from the static fields instead
				// of the intent, then those fields are cleared.
				if (bLarge) {
					indexes = new ArrayList<>(resultSelectedIndexes);
					if (MediaPicker.resultSelectedIndexes != null) {
						MediaPicker.resultSelectedIndexes.clear();
						MediaPicker.resultSelectedIndexes = null;
					}
				} else {
					indexes = data.getIntegerArrayListExtra("index_list");
				}
				if (bLarge) {
					copyFileNames = new ArrayList<>(
							MediaPicker.resultSelectedFiles);
					if (MediaPicker.resultSelectedFiles != null) {
						MediaPicker.resultSelectedFiles.clear();
						MediaPicker.resultSelectedFiles = null;
					}
				} else {
					copyFileNames = data.getStringArrayListExtra("filename");
				}

				mediaType = data.getIntExtra("media_type", 1);
			}
			// Only media types 1, 3 and 4 are handled; any other value returns without touching
			// the selection.
			if (mediaType == 1 || mediaType == 4
					|| mediaType == 3) {
			} else {
				return;
			}
			try {
				// The matching of paths against the image list runs on a background thread behind
				// a wait dialog; copyCurrentImages must run first because
				// restoreSelectionFromIndexes and the lookups read the images snapshot it fills.
				if (multiSelected) {
					showBTWaittingDialog(false);
					int finalMediaType = mediaType;
					final boolean finalOk = ok;
					final ArrayList<String> finalCopyFileNames = copyFileNames;
					final ArrayList<Integer> finalIndexes = indexes;
					BTExecutorService.execute(new Runnable() {
						@Override
						public void run() {
							copyCurrentImages();
							collectSelectionInfoAndFinish(finalMediaType, finalCopyFileNames, finalIndexes, finalOk);
						}
					});
				} else {
					// Single-element array so the background thread can hand the found date to the
					// UI runnable.
					final long[] date = new long[1];
					showBTWaittingDialog(false);
					final boolean finalOk = ok;
					final String finalFileName = filename;
					final ArrayList<Integer> finalIndexes = indexes;
					final int finalMediaType = mediaType;
					BTExecutorService.execute(new Runnable() {
						@Override
						public void run() {
							// For a single confirmed file, looks up its date taken by exact path
							// match in the snapshot; no match leaves -1.
							if (finalOk && !TextUtils.isEmpty(finalFileName)) {
								copyCurrentImages();
								long time = -1;
								if (images != null && !images.isEmpty()) {
									for (int i = 0; i < images.size(); ++i) {
										if (i < images.size()) {
											IImage image = images.get(i);
											if (image != null) {
												String path = image.getDataPath();
												if (!TextUtils.isEmpty(path) && path.equals(finalFileName)) {
													time = image.getDateTaken();
													break;
												}
											}
										}
									}
								}
								date[0] = time;
							}
							// Applies the viewer's indexes even when not confirmed, then refreshes
							// the bar, gallery and quality label on the UI thread before finishing
							// only if confirmed.
							restoreSelectionFromIndexes(finalIndexes);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateSelectedText(false);
									if (imageGallery != null)
										imageGallery.selectChanged();
									updateQualityTextVisibility();
									updateQualityTitle();
									hideBTWaittingDialog(false);
									if (finalOk) {
										finishWithResult(false, finalMediaType, null, null, null, null, null, date[0], finalFileName);
									}
								}
							});
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == SELECT_MEDIA_FROM_CAPTURE && data != null) {
			data.putExtra("selected_quality_type", qualityType);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Runs on a background thread. For each returned path it finds the matching image in the
	 * snapshot and fills date, size and, for videos, duration at the same index, then rebuilds
	 * selectedData and finishes on the UI thread. Without "ok" or names, all arrays stay null and
	 * only the selection is updated.
	 */
	private void collectSelectionInfoAndFinish(int finalMediaType, ArrayList<String> copyFileNames, ArrayList<Integer> indexes, boolean finalOk) {
		final int[] widthArray;
		final int[] heightArray;
		final long[] durationArray;
		final long[] filedate;
		if (finalOk && copyFileNames != null && !copyFileNames.isEmpty()) {
			widthArray = new int[copyFileNames.size()];
			heightArray = new int[copyFileNames.size()];
			durationArray = new long[copyFileNames.size()];
			filedate = new long[copyFileNames.size()];
			for (int i = 0; i < copyFileNames.size(); i++) {
				String path = copyFileNames.get(i);
				if (!TextUtils.isEmpty(path)) {
					if (images == null || images.isEmpty()) {
						continue;
					}
					for (int j = 0; j < images.size(); ++j) {
						IImage image = images.get(j);
						if (image != null) {
							String imagePath = image.getDataPath();
							if (!TextUtils.isEmpty(imagePath) && imagePath.equals(path)) {
								filedate[i] = image.getDateTaken();
								int width = 0;
								int height = 0;
								// A stored rotation of 90 or 270 swaps width and height so the
								// arrays hold the size as displayed.
								if (image.getDegreesRotated() == 90
										|| image.getDegreesRotated() == 270) {
									width = image.getHeight();
									height = image.getWidth();
								} else {
									width = image.getWidth();
									height = image.getHeight();
								}
								widthArray[i] = width;
								heightArray[i] = height;
								// Only videos need the real frame size and duration
								if (finalMediaType != 3
										&& (selectMode != SELECT_MODE.MODE_MEDIA || BTFileUtils.getMediaType(imagePath) != BTFileUtils.MediaType.VIDEO)) {
									break;
								}

								// Video frame size is read from the file and rotated the same way;
								// for example wh of {1920, 1080} with a rotation of 90 stores
								// width 1080 and height 1920. If the read fails, the image's own
								// size is kept.
								int[] wh = BTVideoUtils.getVideoWidthAndHeight(imagePath);
								if (wh != null && wh.length > 1) {
									int degree = BTVideoUtils.getVideoRotation(imagePath);
									if (degree == 90 || degree == 270) {
										width = wh[1];
										height = wh[0];
									} else {
										width = wh[0];
										height = wh[1];
									}
									widthArray[i] = width;
									heightArray[i] = height;
								}
								// Duration is filled only on this video path; other entries keep
								// 0.
								durationArray[i] = image.getDuration();
								break;
							}
						}
					}
				}
			}
		} else {
			widthArray = null;
			heightArray = null;
			durationArray = null;
			filedate = null;
		}
		// Runs after the arrays are built because it clears and refills selectedData from the
		// images snapshot.
		restoreSelectionFromIndexes(indexes);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideBTWaittingDialog(false);
				updateSelectedText(false);
				if (imageGallery != null)
					imageGallery.selectChanged();
				updateQualityTextVisibility();
				updateQualityTitle();
				if (finalOk) {
					finishWithResult(true, finalMediaType, widthArray, heightArray, filedate, durationArray, copyFileNames, 0, null);
				}
			}
		});
	}

	/**
	 * Builds the result after the large viewer confirms. When finalMediaType is not 3, the type is
	 * derived from the file paths: both kinds give 4, videos only give 3, images only give 1, and
	 * the quality type is added only when an image is present.
	 */
	private void finishWithResult(boolean multiSelected, int finalMediaType, int[] widthArray, int[] heightArray, long[] dateArray, long[] durationArray, ArrayList<String> copyFileNames, long date, String filename) {
		saveLocalGalleryRecord();
		final Intent intent = new Intent();
		intent.putExtra("auto_import", autoImport);
		intent.putExtra("multi_sel", multiSelected);
		intent.putExtra("width", widthArray);
		intent.putExtra("height", heightArray);
		if (finalMediaType == 3) {
			intent.putExtra("media_type", 3);
			intent.putExtra("duration", durationArray);
			Set<Uri> uris = selectedData.keySet();
			// The cache is replaced, not merged, so it holds only this selection, keyed by path
			// for the next picker launch.
			pickedDataCache = new ConcurrentHashMap<>();
			for (Uri uri : uris) {
				PickerData data = selectedData.get(uri);
				pickedDataCache.put(data.dataPath, data);
			}
		} else {
			// With quality choice enabled but never set, the default quality type is returned
			// instead of -1.
			if (qualityShown && qualityType < 0) {
				qualityType = Utils.getDefaultPhotoQualityType();
			}
			boolean isVideo = containsVideo(copyFileNames);
			boolean isImage = containsImage(copyFileNames);
			if (isVideo && isImage) {
				intent.putExtra("media_type", 4);
				intent.putExtra("duration", durationArray);
			} else if (isVideo) {
				Set<Uri> uris = selectedData.keySet();
				pickedDataCache = new ConcurrentHashMap<>();
				for (Uri uri : uris) {
					PickerData data = selectedData.get(uri);
					pickedDataCache.put(data.dataPath, data);
				}
				intent.putExtra("media_type", 3);
				intent.putExtra("duration", durationArray);
			} else if (isImage) {
				intent.putExtra("media_type", 1);
			}
			if (isImage) {
				intent.putExtra("selected_quality_type", qualityType);
			}
		}
		// Multi-select returns name and date arrays; single select returns one name and one date
		// as scalars under the same keys.
		if (multiSelected) {
			intent.putStringArrayListExtra("filename", copyFileNames);
			mLastSelectedFiles = copyFileNames;
			intent.putExtra("filedate", dateArray);
		} else {
			intent.putExtra("filename", filename);
			intent.putExtra("filedate", date);
		}
		BTViewUtils.setViewGone(pickerBar);
		setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(0, R.anim.largeview_fade_out);
	}

	/**
	 * False for a null or empty list; otherwise true if any path is classed as video by
	 * BTFileUtils. containsImage below works the same way for images.
	 */
	private boolean containsVideo(List<String> copyFileNames) {
		if (!(copyFileNames == null || copyFileNames.isEmpty())) {
			for (String path : copyFileNames) {
				if (BTFileUtils.getMediaType(path) == BTFileUtils.MediaType.VIDEO) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	private boolean containsImage(List<String> copyFileNames) {
		if (!(copyFileNames == null || copyFileNames.isEmpty())) {
			for (String path : copyFileNames) {
				if (BTFileUtils.getMediaType(path) == BTFileUtils.MediaType.IMAGE) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Saves the folder arguments that onCreate reads back under the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("state", currentState);
		outState.putInt("inclusion", inclusionType);
		outState.putString("path", currentPath);
		outState.putString("bucket_id", bucketId);
		outState.putString("last_bucket_id", lastBucketId);
		outState.putString("last_name", lastFolderName);
		outState.putString("mName", folderName);
		outState.putLong("select_bid", selectBid);
	}

	/**
	 * Shows the empty view with video or photo text and icon; its shoot button opens the matching
	 * camera.
	 */
	@Override
	public void showNoImagesView(final boolean video) {
		if (noImagesView == null) {
			noImagesView = findViewById(R.id.no_images);
		}
		noImagesView.setVisibility(View.VISIBLE);
		final ImageView cameraImage = noImagesView
				.findViewById(R.id.no_pictures_image);
		cameraImage.setImageResource(video ? R.drawable.ic_no_videos :
				R.drawable.ic_no_images);
		final TextView noTextView = noImagesView
				.findViewById(R.id.no_pictures_text);
		noTextView.setText(video ? R.string.no_videos
				: R.string.no_images);
		final Button noStartShotBtn = findViewById(R.id.btn_start_shot);
		noStartShotBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCameraImageClick(video);
			}
		});
	}

	@Override
	public void hideNoImagesView() {
		if (noImagesView != null) {
			noImagesView.setVisibility(View.GONE);
		}
	}

	private void updateTitle(String title) {
		if (titleBar != null && !TextUtils.isEmpty(title)) {
			titleBar.setTitle(title);
		}
	}

	/**
	 * Switches to the gallery for the given folder. The order matters: isLastFolder and
	 * setCanSelected compare against the previous folder, so lastBucketId and lastFolderName are
	 * updated only afterwards.
	 */
	@Override
	public void onBrowserTo(int inclusion, String bucketId, String path,
			String name, long bid, boolean hide) {
		this.inclusionType = inclusion;
		this.currentPath = path;
		this.bucketId = bucketId;
		this.folderName = name;
		this.selectBid = bid;
		updateTitle(this.folderName);
		// Remembers how many folders exist so back can decide whether there is a folder list to
		// return to.
		folderCount = folderListView.getCount();
		currentState = STATE_IN_GALLERY;
		folderListView.setVisibility(View.GONE);
		if (hide)
			folderListView.onStop();
		imageGallery.setVisibility(View.VISIBLE);
		imageGallery.onStart(inclusionType, currentPath, this.bucketId,
				bid, this.folderName,
				isLastFolder(bucketId, name));
		// Selection is enabled on open only when the same folder name is reopened.
		imageGallery.setCanSelected(TextUtils.equals(this.folderName,
				lastFolderName));
		lastBucketId = bucketId;
		lastFolderName = this.folderName;
		updateTitleBarNavigation();
	}

	/**
	 * Compares with the previously opened folder: by bucket id when one is given, by name when
	 * neither call has a bucket id, and true when both ids and both names are empty. For example
	 * ("", "Camera") after ("", "Camera") is true, but ("", "Camera") after ("12", "Camera") is
	 * false.
	 */
	private boolean isLastFolder(String bucketId, String bucketName) {
		if (!TextUtils.isEmpty(bucketId)) {
			return bucketId.equals(lastBucketId);
		} else if (TextUtils.isEmpty(lastBucketId)) {
			if (!TextUtils.isEmpty(bucketName)) {
				return bucketName.equals(lastFolderName);
			} else if (TextUtils.isEmpty(lastFolderName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called before an item enters the selection. In single select the item is returned at once
	 * and the picker finishes. In multi-select it returns false to refuse the add, or true to let
	 * it go ahead.
	 */
	@Override
	public boolean onAdd(Uri uri, PickerData value, boolean video) {
		if (!multiSelect) {
			Intent data = new Intent();
			data.putExtra("auto_import", autoImport);
			data.putExtra("multi_sel", multiSelect);
			data.putExtra("filename", value.dataPath);
			data.putExtra("filedate", value.dateToken);
			data.putExtra("media_type", video ? 3 : 1);
			setResult(Activity.RESULT_OK, data);
			finish();
			return true;
		} else {
			// A limit of 0 means unlimited. For example, with maxPhotos 9 and 9 already selected
			// the tenth is refused; in media mode a fourth video is refused even below the overall
			// limit.
			if (maxPhotos > 0) {
				if (selectMode == SELECT_MODE.MODE_MEDIA) {
					if (video && countSelectedVideos() >= 3) {
						CommonUI.showTipInfo(this, getResources().getQuantityString(R.plurals.can_only_select_num_videos, 3, 3));
						return false;
					}
					if (maxPhotos > 0) {
						if (selectedData.size() >= maxPhotos) {
							CommonUI.showTipInfo(this, getResources().getQuantityString(R.plurals.select_photo_up_to, maxPhotos, maxPhotos));
							return false;
						}
					}
				} else {
					if (selectedData.size() >= maxPhotos) {
						CommonUI.showTipInfo(
								this,
								selectMode == SELECT_MODE.MODE_VIDEO ? getResources().getQuantityString(R.plurals.can_only_select_num_videos, maxPhotos, maxPhotos) : getResources().getQuantityString(R.plurals.max_select_photo_num_tip, maxPhotos, maxPhotos));
						return false;
					}
				}
			}
			// The new item is not in selectedData yet, so the label counts one extra.
			updateSelectedText(true);
			return true;
		}
	}

	@Override
	public void onDelete(Uri uri) {
		updateSelectedText(false);
	}

	/**
	 * In media mode the label's visibility depends on whether a photo is selected, so it is
	 * rechecked before the size title is refreshed.
	 */
	@Override
	public void updateFileSize() {
		if (selectMode == SELECT_MODE.MODE_MEDIA)
			updateQualityTextVisibility();
		updateQualityTitle();
	}

	@Override
	public boolean isPhotoSelected() {
		return hasPhotoSelected();
	}

	/**
	 * Opens the large viewer on a tapped item. Videos go through openGalleryLargeView; for images
	 * the whole folder's paths, the selection and the quality state are passed so the viewer can
	 * change the selection and return it under request code 10.
	 */
	@Override
	public void onLargeView(int position) {
		boolean bBaby = false;
		if (folderName != null) {
			bBaby = getString(R.string.folder_baby).equals(folderName);
		}
		IImageList list = imageGallery.getImageList();
		if (list == null || list.isEmpty()) {
			return;
		}
		imageGallery.needKeepPosition(true);
		IImage image = list.getImageAt(position);
		// The early return keeps currentImageList and pendingSelectedData from being set here for
		// videos; openGalleryLargeView sets them itself.
		if (image != null && image instanceof VideoObject) {
			openGalleryLargeView(false, position, bBaby);
			returningFromLargeView = true;
			return;
		}
		// Kept so copyCurrentImages can resolve the viewer's returned indexes against this same
		// list.
		currentImageList = list;
		ArrayList<String> gsonList = collectImagePaths(list);
		ArrayList<String> selectedList = getSelectedPaths();
		boolean large_list = false;
		boolean large_selected_list = false;
		// Lists too large for the intent are handed over through the temp manager
		if (gsonList != null && gsonList.size() > 500) {
			BTEngine.singleton().getTempMgr().setMediaGsonList(gsonList);
			large_list = true;
		}
		if (selectedList != null && selectedList.size() > 500) {
			BTEngine.singleton().getTempMgr().setSelectedFileList(selectedList);
			large_selected_list = true;
		}
		Intent it = new Intent(MediaPicker.this, PickerLargeViewActivity.class);
		if (!large_list)
			it.putStringArrayListExtra("gson_list", gsonList);
		if (!large_selected_list)
			it.putStringArrayListExtra("selected_file", selectedList);
		// When the quality was changed from the caller's value, the viewer is told the new title
		// so it can show a tip.
		if (this.qualityShown && initialQualityType >= 0
				&& initialQualityType != this.qualityType) {
			it.putExtra("need_show_quality_changed_tip_title",
					Utils.getPhotoQualityTitle(this.qualityType));
		}
		it.putExtra("quality_chooice_show", qualityShown);
		it.putExtra("selected_quality_type", this.qualityType);
		it.putExtra("need_thumb_bar", needThumbBar);
		it.putExtra("is_exclusion", exclusion);
		it.putExtra("select_mode", selectMode);
		it.putExtra("large_list", large_list);
		it.putExtra("large_selected_list", large_selected_list);
		it.putExtra("multi_sel", multiSelect);
		it.putExtra("max_photos", maxPhotos);
		it.putExtra("auto_import", autoImport);
		it.putExtra("large_view_entrance", ENTRANCE.ENTRANCE_CLICK_THUMB);
		if (needThumbBar) {
			it.putExtra("selected_items", buildSelectedItems());
			long[] dates = getDateTakenArray(list);
			if (dates != null) {
				if (dates.length > 500) {
					BTEngine.singleton().getTempMgr().setMediaDateToken(dates);
				} else {
					it.putExtra("selected_date_tokens", dates);
				}
			}
		}
		// The gallery's position counts one more item than the viewer's list when needCameraImage
		// is set outside the baby folder, so a tap at 5 opens the viewer at 4.
		it.putExtra("position", needCameraImage && !bBaby ? position - 1
				: position);
		try {
			startActivityForResult(it, 10);
		} catch (Exception e) {
		}
		updateSelectedText(false);
		// Set after launching so the onStop that follows keeps the listeners registered.
		returningFromLargeView = true;
	}

	/**
	 * Copies only path and date of each non-null selected entry, in selection order, for the
	 * viewer's thumbnail bar.
	 */
	private ArrayList<SelectedItem> buildSelectedItems() {
		ArrayList<SelectedItem> items = new ArrayList<>(selectedData.size());
		if (selectedData != null && !selectedData.isEmpty()) {
			Collection<PickerData> values = selectedData.values();
			if (values.isEmpty()) {
				return items;
			}
			for (PickerData data : values) {
				if (data != null) {
					SelectedItem item = new SelectedItem();
					item.dataPath = data.dataPath;
					item.dateToken = data.dateToken;
					items.add(item);
				}
			}
		}
		return items;
	}

	/**
	 * Dates are aligned with list positions; a null image leaves 0 at its slot.
	 */
	private long[] getDateTakenArray(IImageList list) {
		long[] dates = null;
		if (list != null && !list.isEmpty()) {
			dates = new long[list.getCount()];
			for (int i = 0; i < list.getCount(); ++i) {
				IImage image = list.getImageAt(i);
				if (image != null)
					dates[i] = image.getDateTaken();
			}
		}
		return dates;
	}

	/**
	 * Snapshots the non-null images that have a path from currentImageList into images, reusing
	 * the list if present; with no current list the old snapshot is kept.
	 */
	private void copyCurrentImages() {
		if (currentImageList == null || currentImageList.isEmpty()) {
			return;
		}
		if (images != null) {
			images.clear();
		} else {
			images = new ArrayList();
		}
		for (int i = 0; i < currentImageList.getCount(); ++i) {
			IImage image = currentImageList.getImageAt(i);
			if (image != null && !TextUtils.isEmpty(image.getDataPath())) {
				try {
					images.add(image);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Besides returning the list's paths, refills pendingSelectedData with the selected items not
	 * in the list. For example, with A, B and C selected and a list holding A and B, pending ends
	 * as {C}.
	 */
	private ArrayList<String> collectImagePaths(IImageList list) {
		ArrayList<String> gsonList = null;
		try {
			if (pendingSelectedData == null)
				pendingSelectedData = new LinkedHashMap<>();
			else
				pendingSelectedData.clear();
			if (selectedData != null)
				pendingSelectedData.putAll(selectedData);
			if (list != null && !list.isEmpty()) {
				gsonList = new ArrayList<>();
				for (int i = 0; i < list.getCount(); ++i) {
					IImage image = list.getImageAt(i);
					if (image != null) {
						if (!TextUtils.isEmpty(image.getDataPath())) {
							gsonList.add(image.getDataPath());
						}
						if (image.fullSizeImageUri() != null) {
							pendingSelectedData.remove(image
									.fullSizeImageUri());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gsonList;
	}

	@Override
	public void onCameraImageClick(boolean video) {
		if (video) {
			launchVideoCapture();
		} else {
			launchPhotoCapture();
		}
	}

	/**
	 * With selected true, previews only the selected videos from position 0; otherwise previews
	 * the gallery's folder at the tapped position, adjusted for the camera entry. The viewer
	 * returns under request code 10 like onLargeView.
	 */
	private void openGalleryLargeView(boolean selected, int position,
			boolean bBaby) {
		imageGallery.needKeepPosition(true);
		long[] dates = null;
		ArrayList<String> selectedList = getSelectedPaths();
		ArrayList<String> gsonList = null;
		if (!selected) {
			IImageList list = imageGallery.getImageList();
			if (list == null || list.isEmpty()) {
				return;
			}
			currentImageList = list;
			dates = getDateTakenArray(list);
			gsonList = collectImagePaths(list);
			if (needCameraImage && !bBaby) {
				position = position - 1;
			}
		} else {
			// Rebuilds the list from the selection so returned indexes match the preview order;
			// pendingSelectedData is not refreshed on this path.
			currentImageList = new SelectedVideoList(getContentResolver(),
					selectedData);
			position = 0;
			gsonList = selectedList;
		}
		boolean large_list = false;
		boolean large_selected_list = false;
		if (gsonList != null && gsonList.size() > 500) {
			BTEngine.singleton().getTempMgr().setMediaGsonList(gsonList);
			large_list = true;
		}
		if (selectedList != null && selectedList.size() > 500) {
			BTEngine.singleton().getTempMgr().setSelectedFileList(selectedList);
			large_selected_list = true;
		}
		Intent it = new Intent(MediaPicker.this, PickerLargeViewActivity.class);
		it.putExtra("quality_chooice_show", qualityShown);
		it.putExtra("selected_quality_type", qualityType);
		it.putExtra("need_thumb_bar", needThumbBar);
		it.putExtra("is_exclusion", exclusion);
		it.putExtra("album_review", true);
		it.putExtra("media_picker", true);
		it.putExtra("select_mode", selectMode);
		it.putExtra("multi_sel", multiSelect);
		it.putExtra("max_photos", maxPhotos);
		if (!large_selected_list)
			it.putStringArrayListExtra("selected_file", selectedList);
		it.putExtra("large_selected_list", large_selected_list);
		it.putExtra("large_view_entrance",
				selected ? ENTRANCE.ENTRANCE_CLICK_PREVIEW : ENTRANCE.ENTRANCE_CLICK_THUMB);
		if (!large_list)
			it.putExtra("gson_list", gsonList);
		if (needThumbBar) {
			it.putExtra("selected_items", buildSelectedItems());
			if (dates != null) {
				if (dates.length > 500) {
					BTEngine.singleton().getTempMgr().setMediaDateToken(dates);
				} else {
					it.putExtra("selected_date_tokens", dates);
				}
			}
		}
		it.putExtra("large_list", large_list);
		it.putExtra("from_im", false);
		it.putExtra("position", position);
		startActivityForResult(it, 10);
	}

	/**
	 * Previews only the selected items from position 0; the same list serves as both the browsed
	 * list and the selection, so both large flags switch together above 500 entries.
	 */
	private void openSelectedMediaViewer() {
		if (selectedData == null || selectedData.size() <= 0)
			return;
		currentImageList = new SelectedMediaList(getContentResolver(),
				selectedData);
		imageGallery.needKeepPosition(true);
		ArrayList<String> selectedList = getSelectedPaths();
		boolean large_list = false;
		if (selectedList != null && selectedList.size() > 500) {
			BTEngine.singleton().getTempMgr().setMediaGsonList(selectedList);
			large_list = true;
		}
		boolean large_selected_list = false;
		if (selectedList != null && selectedList.size() > 500) {
			BTEngine.singleton().getTempMgr().setSelectedFileList(selectedList);
			large_selected_list = true;
		}
		Intent it = new Intent(MediaPicker.this, PickerLargeViewActivity.class);
		if (!large_list)
			it.putStringArrayListExtra("gson_list", selectedList);
		if (!large_selected_list)
			it.putStringArrayListExtra("selected_file", selectedList);
		it.putExtra("large_selected_list", large_selected_list);
		it.putExtra("large_list", large_list);
		it.putExtra("quality_chooice_show", qualityShown);
		it.putExtra("selected_quality_type", qualityType);
		it.putExtra("need_thumb_bar", needThumbBar);
		it.putExtra("select_mode", selectMode);
		it.putExtra("is_exclusion", exclusion);
		it.putExtra("multi_sel", multiSelect);
		it.putExtra("large_view_entrance", ENTRANCE.ENTRANCE_CLICK_PREVIEW);
		it.putExtra("max_photos", maxPhotos);
		it.putExtra("position", 0);
		startActivityForResult(it, 10);
		updateSelectedText(false);
	}

	/**
	 * Same as openSelectedMediaViewer but the preview list holds only selected images.
	 */
	private void openSelectedImageViewer() {
		if (selectedData == null || selectedData.size() <= 0)
			return;
		currentImageList = new SelectedImageList(getContentResolver(),
				selectedData);
		imageGallery.needKeepPosition(true);
		ArrayList<String> selectedList = getSelectedPaths();
		boolean large_list = false;
		if (selectedList != null && selectedList.size() > 500) {
			BTEngine.singleton().getTempMgr().setMediaGsonList(selectedList);
			large_list = true;
		}
		boolean large_selected_list = false;
		if (selectedList != null && selectedList.size() > 500) {
			BTEngine.singleton().getTempMgr().setSelectedFileList(selectedList);
			large_selected_list = true;
		}
		Intent it = new Intent(MediaPicker.this, PickerLargeViewActivity.class);
		if (!large_list)
			it.putStringArrayListExtra("gson_list", selectedList);
		if (!large_selected_list)
			it.putStringArrayListExtra("selected_file", selectedList);
		it.putExtra("large_selected_list", large_selected_list);
		it.putExtra("large_list", large_list);
		it.putExtra("quality_chooice_show", qualityShown);
		it.putExtra("selected_quality_type", qualityType);
		it.putExtra("select_mode", selectMode);
		it.putExtra("need_thumb_bar", needThumbBar);
		it.putExtra("is_exclusion", exclusion);
		it.putExtra("multi_sel", multiSelect);
		it.putExtra("max_photos", maxPhotos);
		it.putExtra("large_view_entrance", ENTRANCE.ENTRANCE_CLICK_PREVIEW);
		it.putExtra("position", 0);
		startActivityForResult(it, 10);
		updateSelectedText(false);
	}

	/**
	 * Back is always consumed here and routed through handleBackPressed; other keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPressed();
			return true;
		} else
			return false;
	}

	/**
	 * Back first closes the quality popup; then from the folder list it cancels the picker; from
	 * the gallery it cancels when there is at most one folder, else returns to the folder list.
	 */
	private void handleBackPressed() {
		if (photoConfigView != null && photoConfigView.isShowing()) {
			photoConfigView.hide();
			setBottomMaskVisible(false);
			return;
		} else if (currentState == STATE_IN_FOLDER) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else {
			if (folderCount <= 1) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			} else {
				showFolderList();
			}
		}
	}

	/**
	 * Stops the gallery and starts the folder list, restoring the mode's title and hiding the back
	 * arrow.
	 */
	private void showFolderList() {
		currentState = STATE_IN_FOLDER;
		folderListView.setVisibility(View.VISIBLE);
		folderListView.onStart();
		imageGallery.setVisibility(View.GONE);
		imageGallery.onStop();
		updateTitle(selectMode == SELECT_MODE.MODE_VIDEO ? getResources()
				.getString(R.string.select_record)
				: selectMode == SELECT_MODE.MODE_PHOTO ? getResources()
						.getString(R.string.select_photo)
						: getResources().getString(R.string.folder_all_file));
		updateTitleBarNavigation();

		imageGallery.recoverSlider();
	}

	/**
	 * The back arrow appears only in the gallery state and runs the same path as the hardware back
	 * key.
	 */
	private void updateTitleBarNavigation() {
		if (titleBar != null) {
			if (currentState == STATE_IN_FOLDER) {
				titleBar.setLeftTool(-1);
			} else {
				titleBar.setLeftTool(1);
				titleBar.setOnBackListener(new TitleBar.OnBackListener() {
					@Override
					public void onBack(View v) {
						handleBackPressed();
					}
				});
			}
		}
	}

	/**
	 * When addingOne is true, the label counts one more item than is currently selected, for an add still
	 * in progress.
	 */
	public void updateSelectedText(boolean addingOne) {
		int selectedCount = selectedData == null ? 0 : selectedData.size();
		if (addingOne)
			selectedCount++;
		// With a limit, the label shows count and limit, except in media mode without exclusion
		// where only the count appears; without a limit, only the count. With nothing selected it
		// shows a plain confirm text.
		if (selectedCount > 0) {
			if (maxPhotos > 0) {
				if (selectMode == SELECT_MODE.MODE_MEDIA) {
					if (exclusion) {
						selectedOkText
								.setText(getString(
										R.string.select_photo_format,
										selectedCount, maxPhotos));
					} else {
						selectedOkText
								.setText(getString(
										R.string.select_photo_format_1,
										selectedCount));
					}
				} else {
					selectedOkText.setText(getString(
							R.string.select_photo_format, selectedCount,
							maxPhotos));
				}
			} else {
				selectedOkText.setText(getString(
						R.string.select_photo_format_1, selectedCount));
			}
			// The preview text color switches between two fixed colors depending on whether
			// anything is selected.
			previewText.setTextColor(0xFF323232);
		} else {
			selectedOkText.setText(getString(R.string.select_single_video_ok));
			previewText.setTextColor(0xFFC6C6C6);
		}
	}

	/**
	 * Only original-quality types show a size; it sums the sizes of the selected entries that the
	 * list exposes as SelectedImage and appends it to the quality title.
	 */
	private void updateQualityTitle() {
		if ((qualityText != null) && (selectedData != null)
				&& (qualityShown == true)) {
			String qualityTitle = Utils.getPhotoQualityTitle(qualityType);
			boolean isOri = Utils.isOriQualityType(qualityType);
			if (selectedData.size() > 0) {
				if (isOri) {
					IImageList list = null;
					if (selectMode == SELECT_MODE.MODE_MEDIA) {
						list = new SelectedMediaList(getContentResolver(),
								selectedData);
					} else if (selectMode == SELECT_MODE.MODE_VIDEO) {
						list = new SelectedVideoList(getContentResolver(),
								selectedData);
					} else {
						list = new SelectedImageList(getContentResolver(),
								selectedData);
					}
					float totalSize = 0;
					if (!list.isEmpty()) {
						for (int i = 0; i < list.getCount(); ++i) {
							IImage image = list.getImageAt(i);
							if (image != null) {
								if (image instanceof SelectedImage) {
									totalSize += image.getSize();
								}
							}
						}
					}
					// Size in MB, rounded to one decimal
					totalSize = (int) ((totalSize / 1024.0f / 1024.0f + 0.05f) * 10.0f) / 10.0f;
					// For example 3,250,000 bytes becomes 3.1; anything under about 52,429 bytes
					// rounds to 0, and then only the title is shown.
					if (totalSize <= 0) {
						qualityText.setText(qualityTitle);
					} else {
						String ori = getResources().getString(
								R.string.original_photo_format,
								String.valueOf(totalSize));
						qualityText.setText(new StringBuilder(qualityTitle)
								.append(ori).toString());
					}
				} else {
					qualityText.setText(qualityTitle);
				}
			} else {
				qualityText.setText(qualityTitle);
			}
		}
	}

	/**
	 * Returns the live map, not a copy, so the gallery and folder list change the selection
	 * directly through it.
	 */
	public LinkedHashMap<Uri, Util.PickerData> getPickerData() {
		return selectedData;
	}

	/**
	 * Drops selected entries whose file no longer exists on disk, through the values iterator so
	 * the map shrinks in place.
	 */
	private void removeMissingFiles() {
		if (selectedData != null) {
			Collection<PickerData> values = selectedData.values();
			if (values.isEmpty()) {
				return;
			}
			try {
				for (Iterator<PickerData> iterator = values.iterator();
					 iterator.hasNext(); ) {
					PickerData value = iterator.next();
					if (value != null) {
						File f = new File(value.dataPath);
						if (!f.exists()) {
							iterator.remove();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Confirms the current selection without the large viewer. On a background thread it prunes
	 * missing files, builds the result arrays and refreshes pickedDataCache, then finishes on the
	 * main thread.
	 */
	private void prepareAndReturnSelection() {
		showBTWaittingDialog(false);
		BTExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					removeMissingFiles();
					final ArrayList<String> copyFileName = new ArrayList<>(
							selectedData.size());
					final long[] filedate = new long[selectedData.size()];
					final int[] widthArray = new int[selectedData.size()];
					final int[] heightArray = new int[selectedData.size()];
					final long[] durationArray = new long[selectedData.size()];
					// The cache is replaced with just this selection, keyed by path, for the next
					// launch.
					pickedDataCache = new ConcurrentHashMap<>();
					Collection<PickerData> datas = selectedData.values();
					if (!datas.isEmpty()) {
						List<PickerData> values = new ArrayList(datas);
						// j counts only non-null entries so the arrays stay packed; any slots left
						// over stay 0.
						int j = 0;
						for (int i = 0; i < values.size(); i++) {
							PickerData data = values.get(i);
							if (data != null) {
								copyFileName.add(data.dataPath);
								pickedDataCache.put(data.dataPath, data);
								filedate[j] = data.dateToken;
								int width = data.width;
								int height = data.height;
								// Videos take their frame size from the file, swapped for a
								// rotation of 90 or 270, instead of the stored width and height.
								boolean needObliqueWH = selectMode == SELECT_MODE.MODE_VIDEO || (selectMode == SELECT_MODE.MODE_MEDIA && BTFileUtils.getMediaType(data.dataPath) == BTFileUtils.MediaType.VIDEO);
								if (needObliqueWH) {
									int[] wh = BTVideoUtils.getVideoWidthAndHeight(data.dataPath);
									if (wh != null && wh.length > 1) {
										int degree = BTVideoUtils.getVideoRotation(data.dataPath);
										if (degree == 90 || degree == 270) {
											width = wh[1];
											height = wh[0];
										} else {
											width = wh[0];
											height = wh[1];
										}
									}
								}
								widthArray[j] = width;
								heightArray[j] = height;
								durationArray[j] = data.duration;
								++j;
							}
						}
					}
					// Posted to the app's main handler because finishing and hiding the dialog
					// must run on the UI thread.
					MyApplication.mHandler.post(new Runnable() {
						@Override
						public void run() {
							hideBTWaittingDialog(false);
							finishWithSelection(copyFileName, filedate,
									widthArray, heightArray, durationArray);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * In video mode the type is 3 with durations; in photo mode 1 with the quality type; in media
	 * mode it follows what is selected, 4 for both kinds, and the quality type is added only if a
	 * photo is present.
	 */
	private void finishWithSelection(final ArrayList<String> copyFileName,
			final long[] filedate, final int[] widthArray,
			final int[] heightArray, final long[] durationArray) {
		Intent data = new Intent();
		data.putExtra("auto_import", autoImport);
		data.putExtra("multi_sel", multiSelect);
		data.putExtra("filedate", filedate);
		data.putExtra("width", widthArray);
		data.putExtra("height", heightArray);
		if (qualityShown && qualityType < 0) {
			qualityType = Utils.getDefaultPhotoQualityType();
		}
		data.putStringArrayListExtra("filename", copyFileName);
		// Stored statically as the last returned selection.
		mLastSelectedFiles = copyFileName;
		if (selectMode == SELECT_MODE.MODE_VIDEO) {
			data.putExtra("media_type", 3);
			data.putExtra("duration", durationArray);
		} else if (selectMode == SELECT_MODE.MODE_PHOTO) {
			data.putExtra("media_type", 1);
			data.putExtra("selected_quality_type", qualityType);
		} else {
			// Media mode derives the type from the PickerData flags rather than from file paths.
			boolean _video = hasVideoSelected();
			boolean _image = hasPhotoSelected();
			if (_video && _image) {
				data.putExtra("media_type", 4);
				data.putExtra("duration", durationArray);
			} else if (_video) {
				data.putExtra("media_type", 3);
				data.putExtra("duration", durationArray);
			} else if (_image) {
				data.putExtra("media_type", 1);
			}
			if (_image) {
				data.putExtra("selected_quality_type", qualityType);
			}
		}
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * With a selection, a changed quality first asks for confirmation through a dialog whose
	 * confirm runs the same return path; with no selection, a tip for the mode is shown and the
	 * picker stays open.
	 */
	private void onConfirmSelected() {
		if (selectedData != null && selectedData.size() > 0) {
			if (qualityShown && initialQualityType >= 0
					&& initialQualityType != qualityType) {
				OnQualityPhotoChangedListener listener = new OnQualityPhotoChangedListener() {
					@Override
					public void onChangedConfirm() {
						prepareAndReturnSelection();
						saveLocalGalleryRecord();
					}
				};
				String tip = getResources().getString(
						R.string.str_quality_photo_change_tip,
						Utils.getPhotoQualityTitle(qualityType));
				BTDialogV2.showPhotoQualityChangedDlg(this, tip, listener);
				return;
			} else {
				prepareAndReturnSelection();
			}
		} else {
			if (selectMode == SELECT_MODE.MODE_VIDEO) {
				CommonUI.showTipInfo(this,
						R.string.import_media_select_video_null);
			} else if (selectMode == SELECT_MODE.MODE_PHOTO) {
				CommonUI.showTipInfo(this,
						R.string.import_media_select_photo_null);
			} else {
				CommonUI.showTipInfo(this,
						R.string.import_media_select_media_null);
			}
		}
		// Reached on both non-dialog branches; the dialog branch saves the record from its confirm
		// callback instead.
		saveLocalGalleryRecord();
	}

	/**
	 * Writes the gallery position only when LocalGalleryRecord.enter is set: folder scroll,
	 * gallery scroll, and the open folder's arguments. The folder name is empty while the folder
	 * list is showing.
	 */
	private void saveLocalGalleryRecord() {
		if (LocalGalleryRecord.enter) {
			ActivitySp activitySp = BTEngine.singleton().getSpMgr()
					.getActivitySp();
			int firstVisiblePos = folderListView != null ? folderListView
					.getFirstVisiblePosition() : 0;
			int lastScroll = imageGallery != null ? imageGallery
					.getLastScrollY() : 0;
			String folderName = currentState != STATE_IN_FOLDER ? lastFolderName
					: "";
			activitySp.updateLocalGalleryRecord(LocalGalleryRecord.id,
					LocalGalleryRecord.type, lastScroll, folderName,
					firstVisiblePos, inclusionType, bucketId,
					currentPath, selectBid, selectMode);
		}
	}

	/**
	 * Checks storage before opening the camera: a missing card or low free space shows a prompt
	 * and stops; a missing camera app shows a tip.
	 */
	private void launchPhotoCapture() {
		if (!StorageUtils.isSDCardValid()) {
			CommonUI.showTipInfo(this, getString(R.string.insert_sdcard));
			return;
		}
		if (isLowSDAvailableStore()) {
			showLowSDStorePrompt();
			return;
		}
		try {
			openCameraActivity(false);
		} catch (ActivityNotFoundException e) {
			CommonUI.showTipInfo(this, getString(R.string.no_app));
		}
	}

	private void launchVideoCapture() {
		if (!StorageUtils.isSDCardValid()) {
			CommonUI.showTipInfo(this, getString(R.string.insert_sdcard));
			return;
		}
		if (isLowSDAvailableStore()) {
			showLowSDStorePrompt();
			return;
		}
		// The video folder is created before recording so the camera has somewhere to write.
		final File storageDir = new File(FileConfig.getVideoPath());
		if (!storageDir.exists())
			storageDir.mkdirs();

		openCameraActivity(true);
	}

	/**
	 * The camera's limit is capped at 20: for example maxPhotos 50 gives 20 and 9 gives 9. In
	 * single select it stays 1 unless the picker came from the timeline or cloud album.
	 */
	private void openCameraActivity(boolean isVideo) {
		int maxImageCount = 1;
		if (multiSelect) {
			maxImageCount = maxPhotos > 20 ? 20 : maxPhotos;
		} else {
			if (fromTimelineOrCloud) {
				maxImageCount = maxPhotos > 20 ? 20 : maxPhotos;
			}
		}
		CameraCompatActivity.startCameraActivity(this, SELECT_MEDIA_FROM_CAPTURE, maxImageCount, multiSelect, isVideo ? 1 : 0, canChangeType,
				Utils.getMaxVideoDuration(),
				Utils.getMaxVideoRecodeBitrate(), fromTimelineOrCloud, singlePreview, false, Utils.isPregnancy(babyId));
	}

	/**
	 * f true fades the tip in if hidden, false fades it out if visible. The text is picked by
	 * mode, and only in media mode by the video flag.
	 */
	private void showAtCloudText(boolean f, boolean video) {
		if (atCloudText != null) {
			if (selectMode == SELECT_MODE.MODE_VIDEO) {
				atCloudText.setText(R.string.video_at_cloud);
			} else if (selectMode == SELECT_MODE.MODE_PHOTO) {
				atCloudText.setText(R.string.file_at_cloud);
			} else {
				if (video) {
					atCloudText.setText(R.string.video_at_cloud);
				} else {
					atCloudText.setText(R.string.file_at_cloud);
				}
			}
			if (f) {
				if (atCloudText.getVisibility() == View.INVISIBLE
						|| atCloudText.getVisibility() == View.GONE) {
					atCloudText.startAnimation(AnimationUtils.loadAnimation(
							this, android.R.anim.fade_in));
					atCloudText.setVisibility(View.VISIBLE);
				}
			} else if (atCloudText.getVisibility() == View.VISIBLE) {
				atCloudText.startAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.fade_out));
				atCloudText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Removing the pending message first restarts the hide delay, so repeated calls keep the tip
	 * up until CLOUD_DELAY after the last call.
	 */
	@Override
	public void onShowAtCloudTip(boolean videoOnly) {
		showAtCloudText(true, videoOnly);
		if (handler != null) {
			handler.removeMessages(MSG_WHAT_CLOUD);
			Message message = handler.obtainMessage(MSG_WHAT_CLOUD);
			message.obj = videoOnly;
			handler.sendMessageDelayed(message, CLOUD_DELAY);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Kept so handleBackPressed knows whether a folder list is worth returning to.
	 */
	@Override
	public void onFolderCountChanged(int count) {
		folderCount = count;
	}

	/**
	 * Returns null for no selection, otherwise the non-null paths in selection order.
	 */
	private ArrayList<String> getSelectedPaths() {
		if (selectedData == null || selectedData.isEmpty()) {
			return null;
		}
		ArrayList<String> list = new ArrayList<>(selectedData.size());
		Collection<PickerData> datas = selectedData.values();
		if (datas.isEmpty()) {
			return list;
		}
		for (PickerData data : datas) {
			if (data != null)
				list.add(data.dataPath);
		}
		return list;
	}

	/**
	 * Rebuilds selectedData from the viewer's indexes into the images snapshot, then appends
	 * pendingSelectedData. Without a snapshot it returns early and leaves the current selection as
	 * it was.
	 */
	private void restoreSelectionFromIndexes(
			ArrayList<Integer> selectedIndexes) {
		if (images == null || images.isEmpty()) {
			return;
		}
		try {
			// The map is cleared rather than replaced, so holders of the reference from
			// getPickerData see the rebuilt selection.
			if (selectedData == null)
				selectedData = new LinkedHashMap();
			else
				selectedData.clear();
			if (selectedIndexes != null) {
				IImage image = null;
				for (Integer index : selectedIndexes) {
					if (index == null) {
						continue;
					}
					// Indexes are positions in the images snapshot taken from the list the viewer
					// showed.
					if (index >= 0 && index < images.size())
						image = images.get(index);
					if (image != null && image.fullSizeImageUri() != null) {
						PickerData value = new PickerData();
						value.isVideo = ImageManager.isVideo(image);
						value.dataPath = image.getDataPath();
						value.dateToken = image.getDateTaken();
						value.height = image.getHeight();
						value.width = image.getWidth();
						value.size = image.getSize();
						value.dataUri = image.fullSizeImageUri();
						value.duration = image.getDuration();
						selectedData.put(image.fullSizeImageUri(), value);
					}
				}
			}
			// Keep selections that lie outside the previewed list
			if (pendingSelectedData != null) {
				selectedData.putAll(pendingSelectedData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * aniFlag is passed through to BTViewUtils.displayLoading with the progress overlay.
	 */
	public void displayLoading(boolean aniFlag) {
		BTViewUtils.displayLoading(progressView, aniFlag);
	}

}
