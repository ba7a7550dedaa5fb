/*
 * Shows an activity's photos and videos full screen in a pager and lets the user page through
 * them, share, favor, save, delete or open the original of the current item. onCreate reads the
 * intent extras, then refreshActivity calls collectItems to choose the items and their starting
 * position, and setMediaItems to build mediaItems and mGsonList, two parallel lists indexed by
 * mSelectedPosition. In album review mode, stopping on the last page asks the server for more
 * activities. The "/acti/get" reply then goes through appendActivities and addActivityItems, which
 * grow both lists in place. Delete, update and new-activity messages rebuild the lists around a
 * neighbouring item, and finishWithResult tells the caller what changed.
 */
package com.dw.babytime.media.largeview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.emoji.SmileyParser;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.media.VideoActionBar;
import com.dw.babytime.timeline.AddShareRecorder;
import com.dw.babytime.timeline.CommentActivity;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTStatusBarUtil;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TextViewEx;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.BTMessageLooper;
import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens to the four show and hide bar animations itself, and receives the action bar's button
 * presses through onVideoAction.
 */
public class EditLargeViewActivity extends BaseLargeViewActivity implements Animation.AnimationListener, VideoActionBar.OnVideoActionBarClickListener {
    /**
     * Fetched once when the object is built; several methods fetch the same manager again from the
     * engine into a local variable.
     */
    private ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
    /**
     * Holds the state the bars should reach, not the state they are in. It is set before an
     * animation starts, and onAnimationEnd and onResume turn it into view visibility. It also
     * decides whether showDescription makes the description visible.
     */
    private boolean barVisible = true;
    private int albumType;
    private TextView titleView;
    private View topBar;

    private boolean dataUpdated;//数据是否已变更

    private long actId; // 当前activity的id
    /**
     * When year and month are both -1, the items come from the local and last-upload list instead
     * of one month's list, and requestMoreActivities does nothing.
     */
    private int year;
    private int month;
    /**
     * Holds one entry per page, in the same order as mGsonList and the pager, so the same
     * mSelectedPosition indexes all three.
     */
    private List<MediaItem> mediaItems;

    /**
     * Used instead of a per-item lookup when albumReview is false: the action bar, sharing and the
     * update reply all work on this single activity.
     */
    private Activity fixedActivity;
    private boolean albumReview;
    private TextViewEx descView;// 描述
    /**
     * The actId of the activity whose description is on screen. onPhotoChanged compares the new
     * page against it so the description is only rebuilt when the page crosses into another
     * activity.
     */
    private long currentActId;
    private boolean allowDelete;
    private boolean allowFavor;
    private boolean isFav;
    private boolean mediaDeleted;

    private AnimationSet showTopAnim;
    private AnimationSet hideTopAnim;
    private AnimationSet showDescAnim;
    private AnimationSet hideDescAnim;
    private Animation descFadeAnimation;

    private CallbackManager callbackManager;
    private View progressView;
    /**
     * The code sets only two values: 0 means idle, which allows a new cloud request, and 3 means a
     * request is in flight, which shows progressView.
     */
    private int loadState;

    /**
     * The id returned by the last requestMoreActivities call; the "/acti/get" receiver ignores
     * replies that carry any other id.
     */
    private int requestId;
    /**
     * Cleared when a drag starts and set again on settling or idle. On the last page, a drag that
     * goes straight from DRAGGING to IDLE triggers a load, while DRAGGING, SETTLING, IDLE does
     * not.
     */
    private boolean dragging;
    private boolean noMoreCloud;
    /**
     * The elapsedRealtime stamp taken by loadMoreFromCloud; appendActivities keeps re-requesting
     * after empty replies only within 10 seconds of it.
     */
    private long lastRequestTime;
    private VideoActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNeedAlphaOut = true;

        Intent intent = getIntent();
        actId = intent.getLongExtra("actId", 0);
        year = intent.getIntExtra("year", 0);
        month = intent.getIntExtra("month", 0);
        albumReview = intent.getBooleanExtra("album_review", false);
        // The default 7 has both low bits set, so both the type 0 and the type 1 filters in
        // collectItems and appendActivities let items through.
        albumType = intent.getIntExtra("album_type", 7);

        // Looked up with the incoming actId before refreshActivity runs, because refreshActivity
        // may replace actId with a fallback activity's id.
        fixedActivity = activityMgr.findActivity(mBid, actId);
        isFav = intent.getBooleanExtra("is_fav", false);

        // The edit overlay comes from a ViewStub, so it has to be inflated before the top bar,
        // description and progress views can be found inside it.
        mEditView = ((ViewStub) findViewById(R.id.vs_edit)).inflate();
        topBar = mEditView.findViewById(R.id.top_bar);
        BTStatusBarUtil.layoutTopbarForOppo(this, topBar);
        titleView = (TextView) topBar.findViewById(R.id.title);
        topBar.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        View btnMore = topBar.findViewById(R.id.btn_more);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDescription();
            }
        });
        // The More button, which toggles the description, is hidden whenever isDescriptionDisabled
        // holds: viewing a local file, picking, or an event.
        if (isDescriptionDisabled()) {
            btnMore.setVisibility(View.GONE);
        } else {
            btnMore.setVisibility(View.VISIBLE);
        }
        View btnComment = topBar.findViewById(R.id.btn_comment);
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openComment();
            }
        });
        // Comments are offered only while reviewing an album outside picker mode, because
        // openComment needs the current item's activity.
        if(!albumReview || mIsPicker) {
            btnComment.setVisibility(View.GONE);
        } else {
            btnComment.setVisibility(View.VISIBLE);
        }

        descView = (TextViewEx) mEditView.findViewById(R.id.acti_des);
        descView.setMovementMethod(ScrollingMovementMethod.getInstance());
        progressView = mEditView.findViewById(R.id.progress);
        // Hides the progress view and leaves loadState at 0, so the first cloud request is
        // allowed.
        setLoadState(0);

        // Played only when toggleDescription hides the description; when it ends, the action bar
        // is rebuilt for the current item.
        descFadeAnimation = AnimationUtils.loadAnimation(this, R.anim.timebar_translate_alpha_fade);
        descFadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshActionBar();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // With recreate true, refreshActivity calls doOnNext instead of notifying the adapter. It
        // also sets mSelectedPosition through collectItems, which is why the counter below is
        // built after it.
        refreshActivity(actId, itemId, isFav, true);

        // The counter is one-based: mSelectedPosition 2 with 10 items gives "3/10".
        String counter = (mSelectedPosition + 1) + "/" + getAdapterCount();
        titleView.setText(counter);
        changeIndicatorState(false);
    }

    @Override
    protected void onScrollStateChanged(int state) {
        // A load is only tried when the pager rests on its last page and the dragging flag is
        // false.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                if (mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1 && !dragging) {
                    loadMoreFromCloud();
                }
                dragging = true;
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                dragging = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                dragging = true;
                break;
        }
    }

    private void loadMoreFromCloud() {
        // noMoreCloud is checked first, then the manager is asked whether the server still holds
        // more activities for this month and album type.
        if (noMoreCloud) {
            return;
        }
        if (!BTEngine.singleton().getActivityMgr().hasMoreActivityOnCloud(mBid, year, month, albumType)) {
            return;
        }
        // This stamp starts the 10-second window in which appendActivities may retry after an
        // empty reply.
        lastRequestTime = SystemClock.elapsedRealtime();
        requestMoreActivities();
    }

    private void requestMoreActivities() {
        // Cloud paging exists only in album review over a month list; the local and last-upload
        // list, where year and month are -1, is never extended.
        if (!albumReview || (year == -1 && month == -1)) {
            return;
        }
        // A request already in flight blocks new ones. State 3, set below, stays until the
        // "/acti/get" reply sets it back to 0.
        if (loadState != 0) {
            return;
        }
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        requestId = activityMgr.requestMoreActivity(mBid, "baby",
                year, month, albumType);
        setLoadState(3);
    }

    private boolean isDescriptionDisabled() {
        // Any one of the three flags turns off the More button and the long-press toggle.
        return mViewLocaFile || mIsPicker || mIsEvent;
    }

    @Override
    protected void onImageViewLongClick() {
        super.onImageViewLongClick();
        // The long press toggles the description only in album review mode, after the base class
        // has handled the press.
        if (!isDescriptionDisabled() && albumReview) {
            toggleDescription();
        }
    }

    //从服务器拉取activity后，追加到列表并刷新界面
    private void appendActivities(List<Activity> activities) {
        // Turns a server page of activities into new pages. If no item passes the filter, it asks
        // again while still within 10 seconds of lastRequestTime and while the server reports
        // more. For example, a request at 0 s with an empty reply at 4 s is repeated, but an empty
        // reply at 11 s stops the chain.
        List<ActivityItem> activityItems = new ArrayList<>();
        Activity activity;
        if (activities != null) {
            int i;
            for (i = 0; i < activities.size(); i++) {
                // Only items whose type passes the albumType bit mask are kept (a null type counts
                // as 0), and each one is stamped with its parent's actid so later lookups by
                // MediaItem.actId resolve back to the owning activity.
                activity = activities.get(i);
                List<ActivityItem> itemList = activity.getItemList();
                if (itemList != null) {
                    int j;
                    for (j = 0; j < itemList.size(); j++) {
                        ActivityItem item = itemList.get(j);
                        if (item != null) {
                            int type = item.getType() == null ? 0 : item.getType();
                            // Here && binds tighter than ||, so this reads as (bit 1 set and type
                            // 0) or (bit 2 set and type 1).
                            if ((albumType & 1) == 1 && type == 0
                                    || (albumType & 2) == 2 && type == 1) {
                                item.setActid(activity.getActid());
                                activityItems.add(item);
                            }
                        }
                    }
                }
            }
        }
        if (activityItems.size() > 0) {
            addActivityItems(activityItems, mBid);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // Loading starts on the last page, so one step forward lands on the first appended
            // item. For example, at index 9 of 10 with 5 appended, the pager moves to index 10 and
            // the title shows "11/15".
            if (mSelectedPosition < getAdapterCount()) {
                mSelectedPosition++;
            }
            mViewPager.setCurrentItem(mSelectedPosition);
            String counter = (mSelectedPosition + 1) + "/" + getAdapterCount();
            titleView.setText(counter);
        } else {
            // The retry window has passed, so the chain stops and the user has to reach the last
            // page again to load more.
            if (SystemClock.elapsedRealtime() - lastRequestTime >= 10 * 1000) {
                return;
            }
            if (!BTEngine.singleton().getActivityMgr().hasMoreActivityOnCloud(mBid, year, month, albumType)) {
                return;
            }
            requestMoreActivities();
        }

    }

    /**
     * Replaces the page data: mediaItems gets a new list, while mGsonList is cleared and refilled
     * in place, so anyone holding the old mGsonList reference sees the new contents. initItems is
     * called only after both lists are full.
     */
    private void setMediaItems(List<ActivityItem> activityItems, long bid) {
        mediaItems = new ArrayList<>();
        if (mGsonList == null) {
            mGsonList = new ArrayList<>();
        }else {
            mGsonList.clear();
        }
        if (activityItems != null) {
            int i;
            for (i = 0; i < activityItems.size(); i++) {
                MediaItem mediaItem = new MediaItem(ActivityMgr.isLocal(activityItems.get(i)), activityItems.get(i), bid);
                mediaItems.add(mediaItem);
                mGsonList.add(activityItems.get(i).getData());

            }
        }
        initItems();
    }

    //拼接项目
    public void addActivityItems(List<ActivityItem> activityItems, long bid) {
        // Appends to the end of the existing lists without clearing them. Each kept item adds a
        // FileItem, a MediaItem and its data string, so mFileItemList, mediaItems and mGsonList
        // grow together. Items that are null or have empty data are skipped entirely.
        if (mediaItems == null) {
            mediaItems = new ArrayList<>();
        }
        if (mGsonList == null) {
            mGsonList = new ArrayList<>();
        }
        // Position numbering continues after the current list length. With 10 data strings already
        // present, the loop's first item gets position 10 and key createKey(10).
        int size = mGsonList.size();
        if (activityItems != null) {
            int i;
            for (i = 0; i < activityItems.size(); i++) {
                if (activityItems.get(i) == null || TextUtils.isEmpty(activityItems.get(i).getData())) {
                    continue;
                }
                int type = activityItems.get(i).getType() != null ? activityItems.get(i).getType() : 0;
                FileItem fileItem = new FileItem(type,
                        i+size,
                        BaseItem.createKey(i+size));
                // Data that contains "http" is treated as a remote URL, and anything else as
                // serialized file data.
                if (activityItems.get(i).getData().contains("http")) {
                    fileItem.url = activityItems.get(i).getData();
                } else {
                    fileItem.gsonData = activityItems.get(i).getData();
                }
                if(mFileItemList == null) {
                    mFileItemList = new ArrayList<>();
                }
                mFileItemList.add(fileItem);

                MediaItem mediaItem = new MediaItem(ActivityMgr.isLocal(activityItems.get(i)), activityItems.get(i), bid);
                mediaItems.add(mediaItem);
                mGsonList.add(activityItems.get(i).getData());
            }
        }

    }

    /**
     * The progress spinner is visible only in state 3; every other state hides it.
     */
    private void setLoadState(int state) {
        loadState = state;
        if (loadState == 3) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }


    private void refreshActionBar() {
        // Resolves the activity that decides the delete and favor buttons. In album review it is
        // the current page's own activity, otherwise it is fixedActivity. When no activity is
        // found, the action bar is left unchanged.
        Activity activity = null;
        if (albumReview) {
            if (mediaItems != null && mSelectedPosition >= 0 && mSelectedPosition < mediaItems.size()) {
                MediaItem mediaItem = mediaItems.get(mSelectedPosition);
                if(mediaItem == null) {
                    return;
                }
                activity = activityMgr.findActivity(mBid, mediaItem.actId);
            }
        } else {
            activity = fixedActivity;
        }
        if (activity == null) return;

        allowDelete = isAllowActivityDel(activity);
        allowFavor = isAllowActivityFavor(activity);
        updateActionBar(allowDelete, allowFavor, null);
    }


    /**
     * INVISIBLE rather than GONE keeps the description's layout space. When text is set, the view
     * is shown only if the bars are meant to be visible, so a hidden bar state is kept.
     */
    private void showDescription(Activity activity) {
        if (activity == null
                || TextUtils.isEmpty(activity.getDes())
                || mIsPicker) {
            descView.setText("");
            descView.setVisibility(View.INVISIBLE);
        } else {
            setDescriptionText(activity);
            if (barVisible) {
                descView.setVisibility(View.VISIBLE);
            } else {
                descView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setDescriptionText(Activity activity) {
        try {
            // Resets any scroll left over from the previous description. If smiley parsing throws,
            // the exception is printed and the view keeps its old text.
            descView.scrollTo(0, 0);
            CharSequence sa = SmileyParser.getInstance().addSmileySpans(this, activity.getDes().trim(), false);
            descView.setText(sa);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the action bar once and updates it on every call. canEdit is fixed when the bar is
     * created, so a later change in the baby's rights shows up only in a new activity. Photos on a
     * mobile network show their file size, which is 0 when unknown. The original button needs both
     * delete rights and an existing original.
     */
    private void updateActionBar(boolean delete, boolean favor, ActiListItem.ItemPhoto itemPhoto) {
        if (actionBar == null) {
            int right = Utils.getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(mBid));
            // Only right values 0 and 1 allow editing in the action bar.
            boolean canEdit = right == 1 || right == 0;
            actionBar = new VideoActionBar(this, mRoot, canEdit);
            // An album type of exactly 2 switches the bar to its video layout once, when it is
            // created.
            if (albumType == 2) {
                actionBar.updateViewByVideo();
            }
            actionBar.setListener(this);
        }
        FileData fileData = FileDataUtils.createFileData(getCurrentFilePath());
        boolean isVideo = isCurrentVideo();
        actionBar.setDeleteTvVisible(delete);
        actionBar.setFavorBtnVisible(favor);

        if (isVideo) {
            actionBar.setEditTvVisible(false);
        } else {
            if (BTNetWorkUtils.isMobileNetwork(this)) {
                long l = 0;
                if (fileData != null && fileData.getSize() != null) {
                    l = fileData.getSize();
                }
                actionBar.showFileSize(true, l);
            } else {
                actionBar.showFileSize(false, 0);
            }
            actionBar.setEditTvVisible(false);
        }
        actionBar.setOriginalTvVisible(delete && hasOriginalFile(fileData) ? true : false, isVideo);
        if (favor) {
            actionBar.setFavorBtnState(isCurrentFavor());
        }
        actionBar.showActionBar();
    }

    private boolean isCurrentFavor() {
        // Checks this.actId together with the current page's item id, so the answer depends on
        // actId having been kept in step by refreshActivity and onPhotoChanged.
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        return activityMgr.isFavor(mBid, actId, getCurrentItemId());
    }

    private void finishWithResult() {
        // Picker mode reports "ok" false. A non-large list hands back mGsonList so the caller sees
        // edited paths. A large list clears the temp manager's gson list instead. All three flags
        // and the current actId are always sent with RESULT_OK.
        Intent intent = new Intent();
        if (mIsPicker) {
            intent.putExtra("ok", false);
        } else if (!mLarge) {
            intent.putStringArrayListExtra("filename", mGsonList);
        } else {
            BTEngine.singleton().getTempMgr().setMediaGsonList(null);
        }
        intent.putExtra("large_list", mLarge);
        intent.putExtra("data_updated", dataUpdated);
        intent.putExtra("media_delete", mediaDeleted);
        intent.putExtra("actId", actId);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Returns the map's value for the key, or the current time in milliseconds when the map is
     * null or lacks the key.
     */
    public static long getSelectingDate(HashMap<String, Long> dateMap, String key) {
        long timeStamp = System.currentTimeMillis();
        if (dateMap != null && dateMap.containsKey(key)) {
            timeStamp = dateMap.get(key);
        }
        return timeStamp;
    }

    //调整到指定activity的指定item
    private void refreshActivity(long actId, long itemId, boolean fav, boolean recreate) {
        // collectItems has to run first, because it is what moves mSelectedPosition onto the
        // requested item. With recreate false, the adapter is only notified, as the delete and
        // update replies need. Afterwards actId and currentActId follow the found activity or its
        // fallback, and the description is redrawn.
        List<ActivityItem> activityItems = collectItems(actId, itemId, fav);
        setMediaItems(activityItems, mBid);
        if (recreate) {
            doOnNext();
        } else {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        Activity activity = activityMgr.findActivity(mBid, actId);
        if (activity == null) {
            List<Activity> activities;
            if(fav) {
                activities = activityMgr.getFavActivityList(mBid);
            } else if (year == -1 && month == -1) {
                activities = activityMgr.getLocalAndLastUploadActivityList(mBid, albumType);
            } else {
                activities = activityMgr.getActivityList(mBid, year, month, albumType);
            }

            // When actId is not found, the description, currentActId and actId fall back to the
            // first activity of the same list that collectItems used.
            if (activities != null && activities.size() > 0) {
                activity = activities.get(0);
                if (activity.getActid() != null) {
                    currentActId = activity.getActid();
                    this.actId = currentActId;
                }
            }
        } else {
            currentActId = actId;
            this.actId = actId;
        }
        showDescription(activity);
    }

    // 搜集项目
    private List<ActivityItem> collectItems(long actId, long itemId, boolean fav) {
        // Chooses the source list the same way refreshActivity does: favorites when fav is set,
        // the local and last-upload list when year and month are both -1, and otherwise the month
        // list filtered by albumType.
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        List<Activity> activities;
        if(fav) {
            activities = activityMgr.getFavActivityList(mBid);
        } else if (year == -1 && month == -1) {
            activities = activityMgr.getLocalAndLastUploadActivityList(mBid, albumType);
        } else {
            activities = activityMgr.getActivityList(mBid, year, month, albumType);
        }

        List<ActivityItem> items = new ArrayList<>();
        if (activities != null) {
            int i;
            Activity activity;
            for (i = 0; i < activities.size(); i++) {
                activity = activities.get(i);
                // In picker mode, local activities and local items are left out, so only server
                // items can be picked.
                if (activity == null
                        || (mIsPicker && ActivityMgr.isLocal(activity))) {
                    continue;
                }
                long id = 0;
                if (activity.getActid() != null) {
                    id = activity.getActid();
                }
                List<ActivityItem> itemList = activity.getItemList();
                if (itemList != null) {
                    int j;
                    for (j = 0; j < itemList.size(); j++) {
                        ActivityItem item = itemList.get(j);
                        long iid = 0;
                        if (item.getItemid() != null) {
                            iid = item.getItemid();
                        }
                        // In favorites mode, each item is checked against the manager's favor
                        // record, and unfavored items are dropped even though they belong to a
                        // favored list.
                        if ((fav && !activityMgr.isFavor(mBid, id, iid))
                                || (mIsPicker && ActivityMgr.isLocal(item))) {
                            continue;
                        }
                        int type = item.getType() == null ? 0 : item.getType();
                        if ((albumType & 1) == 1 && type == 0
                                || (albumType & 2) == 2 && type == 1) {
                            // A positive itemId selects the item with that id. Zero or a negative
                            // value selects by index within the activity: itemId 0 picks the first
                            // item and -2 the third. If nothing matches, mSelectedPosition keeps
                            // its previous value.
                            if (id == actId) { // 定位到指定的item
                                if (itemId > 0) {
                                    if (item.getItemid() != null && item.getItemid() == itemId) {
                                        mSelectedPosition = items.size();
                                    }
                                } else if (j == -itemId) {
                                    mSelectedPosition = items.size();
                                }
                            }
                            // Stamps the parent's id onto the item, or 0 when the activity has
                            // none, so that MediaItem.actId can find the owning activity later.
                            item.setActid(id);
                            items.add(item);
                        }
                    }
                }
            }
        }
        return items;
    }


    @Override
    protected void onPhotoChanged(int position) {
        String counter = (mSelectedPosition + 1) + "/" + getAdapterCount();
        titleView.setText(counter);

        if (mViewLocaFile) {
            return;
        }
        if (mediaItems == null || mediaItems.isEmpty()
                || mediaItems.size() <= position) {
            return;
        }
        MediaItem mediaItem = mediaItems.get(position);
        if (mediaItem == null) {
            return;
        }
        if (currentActId == mediaItem.actId) {
            return;
        }
        currentActId = mediaItem.actId;// 设置新的actId
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        Activity activity = activityMgr.findActivity(mBid, mediaItem.actId);
        showDescription(activity);
        if (activity != null
                && activity.getActid() != null) {
            actId = activity.getActid();
        }
    }

    @Override
    protected void onImageViewClick() {
        // A tap on the image toggles both bars, using barVisible as the current intended state.
        if (barVisible) {
            hideBars();
        } else {
            showBars();
        }
    }

    @Override
    protected void onVideoClick() {
        FileItem item = null;
        try {
            item = mFileItemList.get(mSelectedPosition);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        if(item != null) {
            playVideoItem(item);
        }
    }

    private void playVideoItem(FileItem item) {
        // Plays only a video item whose file data is present; photos and items without data are
        // ignored.
        if (item.isVideo && item.fileData != null) {
            playVideo(actId, mBid, item.local, item.fileData, false, false, true);
        }
    }

    private void hideBars() {
        // barVisible is set first so that onAnimationEnd makes the views INVISIBLE. Clearing
        // animations cancels a show that may still be running, and only views that are currently
        // visible slide out.
        barVisible = false;
        initAnimations();
        topBar.clearAnimation();
        descView.clearAnimation();

        if (isViewVisible(topBar)) {
            topBar.startAnimation(hideTopAnim);
        }

        if (isViewVisible(descView)) {
            descView.startAnimation(hideDescAnim);
        }
    }

    private void showBars() {
        // The description slides in only when it has text, because an empty description would show
        // as a blank panel.
        barVisible = true;
        initAnimations();
        topBar.clearAnimation();
        descView.clearAnimation();

        if (!isViewVisible(topBar)) {
            topBar.startAnimation(showTopAnim);
        }

        if (!isViewVisible(descView)) {
            if (!TextUtils.isEmpty(descView.getText().toString())) {
                descView.startAnimation(showDescAnim);
            }
        }

    }

    /**
     * Builds the four 200 ms animations once. The top bar enters from one of its own heights above
     * and leaves upward, and the description enters from below and leaves downward. Each animation
     * reports to this activity's onAnimationEnd, which sets the final visibility.
     */
    private void initAnimations() {
        if (showTopAnim == null) {
            showTopAnim = new FadeAnimationSet();

            showTopAnim.setInterpolator(new AccelerateInterpolator());
            showTopAnim.addAnimation(new AlphaAnimation(0, 1));
            showTopAnim.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f));
            showTopAnim.setDuration(200);

            showTopAnim.setAnimationListener(this);
        }

        if (showDescAnim == null) {
            showDescAnim = new FadeAnimationSet();

            showDescAnim.setInterpolator(new AccelerateInterpolator());
            showDescAnim.addAnimation(new AlphaAnimation(0, 1));
            showDescAnim.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f));
            showDescAnim.setDuration(200);

            showDescAnim.setAnimationListener(this);
        }

        if (hideTopAnim == null) {
            hideTopAnim = new FadeAnimationSet();

            hideTopAnim.setInterpolator(new AccelerateInterpolator());
            hideTopAnim.addAnimation(new AlphaAnimation(1, 0));
            // The hide animations use SlideTranslateAnimation, so the framework treats them as
            // matrix-only changes.
            hideTopAnim.addAnimation(new SlideTranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f));
            hideTopAnim.setDuration(200);

            hideTopAnim.setAnimationListener(this);
        }

        if (hideDescAnim == null) {
            hideDescAnim = new FadeAnimationSet();

            hideDescAnim.setInterpolator(new AccelerateInterpolator());
            hideDescAnim.addAnimation(new AlphaAnimation(1, 0));
            hideDescAnim.addAnimation(new SlideTranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f));
            hideDescAnim.setDuration(200);

            hideDescAnim.setAnimationListener(this);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (barVisible) {
            topBar.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(descView.getText().toString())) {
                descView.setVisibility(View.VISIBLE);
            } else {
                descView.setVisibility(View.INVISIBLE);
            }
        } else {
            topBar.setVisibility(View.INVISIBLE);
            descView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    private static boolean isViewVisible(View view) {
        // A null view counts as not visible, and INVISIBLE and GONE are treated the same.
        return (view != null && view.getVisibility() == View.VISIBLE);
    }

    private boolean isCurrentVideo() {
        MediaItem item = mediaItems.get(mSelectedPosition);
        // Compares the page's media type with the activity-level video type constant.
        return item != null && item.type == IActivity.ITEM_TYPE_VIDEO;
    }


    private void toggleDescription() {
        // Hiding sets barVisible to false, so showDescription keeps the description hidden and the
        // next image tap calls showBars. The view is made INVISIBLE at once and the fade plays
        // over it. When the description is not visible, this only refreshes the action bar and
        // does not show the description.
        if (descView != null) {
            if(isViewVisible(descView)) {
                barVisible = false;
                descView.clearAnimation();
                descView.startAnimation(descFadeAnimation);
                descView.setVisibility(View.INVISIBLE);
            }else {
                refreshActionBar();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the intended bar state when the screen returns, because animation end
        // callbacks may not have run while it was in the background.
        if (barVisible) {
            topBar.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.INVISIBLE);
            descView.setVisibility(View.INVISIBLE);
        }
    }


    private void openComment() {
        // Opens comments for the current page's activity, marked as coming from an album; nothing
        // happens when the position is out of range.
        if (mediaItems != null && mSelectedPosition >= 0 && mSelectedPosition < mediaItems.size()) {
            MediaItem mediaItem = mediaItems.get(mSelectedPosition);
            if(mediaItem == null) {
                return;
            }

            Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra("bid", mBid);
            intent.putExtra("actId", mediaItem.actId);
            intent.putExtra("from_album", true);
            startActivity(intent);
        }
    }

    /**
     * Applies an edited photo. Element 2 of the parsed extra info is used as the list index. For
     * example, a value of 3 with 5 items replaces entry 3 in both mGsonList and mediaItems. If
     * parsing fails, the index stays -1 and nothing changes.
     */
    protected void editPhoto(String path, String extInfo) {
        if (mGsonList == null) {
            return;
        }
        long[] existInfo = mAddPhotoHelper.parseBCameraExtInfo(extInfo);
        if (existInfo == null) {
            return;
        }
        int index = -1;
        try {
            index = (int)existInfo[2];
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (index >= 0 && index < mGsonList.size()) {
            mGsonList.set(index, path);
            updateMediaItem(path, index);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void updateMediaItem(String filePath, int index) {
        // Ignores empty paths and out-of-range indexes; otherwise it replaces the entry with a
        // MediaItem built only from the file path.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (mediaItems == null) {
            return;
        }
        if (index < 0 || index >= mediaItems.size()) {
            return;
        }

        mediaItems.set(index, new MediaItem(filePath));
    }

    private String getCurrentFilePath() {
        // Returns the current page's gsonData, or null when the list is empty or the position is
        // outside it.
        String gson = null;
        if (mediaItems != null && !mediaItems.isEmpty()) {
            if (mSelectedPosition >= 0 && mSelectedPosition < mediaItems.size()) {
                gson = mediaItems.get(mSelectedPosition).gsonData;
            }
        }
        return gson;
    }

    @Override
    public void onVideoAction(int action) {
        if (isCurrentUploading()) {
            CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
            return;
        }
        MediaItem mediaItem = null;
        boolean isVideo = false;

        Activity activity = null;
        if (albumReview) {
            mediaItem = mediaItems.get(mSelectedPosition);
            if(mediaItem == null) {
                return;
            }
            isVideo = mediaItem.type == IActivity.ITEM_TYPE_VIDEO;
            activity = activityMgr.findActivity(mBid, mediaItem.actId);
        } else {
            isVideo = Utils.getActiItem(fixedActivity.getItemList(), IActivity.ITEM_TYPE_VIDEO) != null;
            activity = fixedActivity;
        }

        if(activity == null) {
            return;
        }

        switch (action) {
            case VideoActionBar.ACTION_FACEBOOK:
                if (callbackManager == null) {
                    callbackManager = CallbackManager.Factory.create();
                }
                // Videos are shared as the activity's link, and photos as the cached image file of
                // the current item.
                if (isVideo) {
                    BTEngine.singleton().getAgencySNS().shareLinkToFacebook(this, Utils.getActiUrl(activity), callbackManager);
                    LogEngine.singleton().logEvent("Click Share Acti Facebook");
                } else {
                    BTEngine.singleton().getAgencySNS().sharePhotoToFacebook(this, getCurrentItem().cachedFile, callbackManager);
                    LogEngine.singleton().logEvent("Click Share Photo Facebook");
                }
                break;
            case VideoActionBar.ACTION_WHATSAPP:
                if (isVideo) {
                    BTEngine.singleton().getAgencySNS().shareLinkToWhatsApp(this, activity, Utils.getActiUrl(activity));
                    LogEngine.singleton().logEvent("Click Share Acti WhatsApp");
                } else {
                    BTEngine.singleton().getAgencySNS().sharePhotoToWhatsApp(this, getCurrentItem().cachedFile);
                    LogEngine.singleton().logEvent("Click Share Photo WhatsApp");
                }
                break;
            case VideoActionBar.ACTION_MESSENGER:
                if (callbackManager == null) {
                    callbackManager = CallbackManager.Factory.create();
                }
                // Messenger shares only videos; for a photo this case does nothing.
                if (isVideo) {
                    BTEngine.singleton().getAgencySNS().shareLinkToMessenger(this, Utils.getActiUrl(activity), callbackManager);
                    LogEngine.singleton().logEvent("Click Share Acti Messenger");
                }
                break;
            case VideoActionBar.ACTION_FAVOR:
                toggleFavor();
                break;
            case VideoActionBar.ACTION_SAVE:
                saveCurrent();
                break;
            case VideoActionBar.ACTION_DELETE:
                showDeleteDialog();
                break;
            case VideoActionBar.ACTION_ORIGINAL_PHOTO:
            case VideoActionBar.ACTION_ORIGINAL_VIDEO:
                // mediaItem is set only in album review, so the original-file actions do nothing
                // otherwise. Missing file data is parsed from gsonData and cached on the item
                // before the request.
                if (mediaItem != null) {
                    if (mediaItem.fileData == null && mediaItems != null && mSelectedPosition >= 0 && mSelectedPosition < mediaItems.size()) {
                        mediaItem.fileData = FileDataUtils.createFileData(mediaItems.get(mSelectedPosition).gsonData);
                    }
                    if (mediaItem.fileData != null) {
                        try {
                            FileData fileData = (FileData) mediaItem.fileData;
                            mAddPhotoHelper.toOriginFile(fileData.getFid(), fileData.getSecret(), 0, 0, isVideo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    private void toggleFavor() {
        // The result arrives on the "/acti/item/like/add" or "/acti/item/like/del" receiver, which
        // shows the tip or error.
        if (isCurrentUploading()) {
            CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
            return;
        }
        if (isCurrentFavor()) {
            removeFavorite();
        } else {
            addFavorite();
        }
    }

    private void addFavorite() {
        // The favor time is the activity's actiTime in milliseconds, or 0 when the activity or its
        // time is missing.
        MediaItem item = mediaItems.get(mSelectedPosition);
        long iid = 0;
        long time = 0;
        if (item != null) {
            iid = item.itemId;
            ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
            Activity activity = activityMgr.findActivity(mBid, actId);
            if (activity != null && activity.getActiTime() != null) {
                time = activity.getActiTime().getTime();
            }
        }
        BTEngine.singleton().getActivityMgr().addFavorFiles(mBid, actId, iid, time);
    }

    private void removeFavorite() {
        BTEngine.singleton().getActivityMgr().deleteFavorFiles(mBid, actId, getCurrentItemId());
    }

    /**
     * Returns 0 when the current page has no item.
     */
    private long getCurrentItemId() {
        MediaItem item = mediaItems.get(mSelectedPosition);
        long iid = 0;
        if (item != null) {
            iid = item.itemId;
        }
        return iid;
    }

    private boolean isCurrentUploading() {
        // An item flagged as local counts as still uploading, which blocks actions, favors and
        // saves.
        MediaItem item = mediaItems.get(mSelectedPosition);
        if (item == null) {
            return false;
        }
        return item.local;
    }

    private void showDeleteDialog() {
        // The prompt text depends on the media type: the call passes 1 for photos and 2 for
        // videos, and any other type gets an empty prompt. mediaDeleted is set only when
        // deleteCurrent actually started a request.
        MediaItem mediaItem = mediaItems.get(mSelectedPosition);
        if(mediaItem == null) {
            return;
        }

        String content = "";
        if (mediaItem.type == IActivity.ITEM_TYPE_PHOTO) {
            content = CommonUI.getDeleteActPrompt(this, mBid, actId, 1);
        } else if (mediaItem.type == IActivity.ITEM_TYPE_VIDEO) {
            content = CommonUI.getDeleteActPrompt(this, mBid, actId, 2);
        }
        BTDialogV2.showCommonDialog(this, getResources().getString(R.string.str_prompt), content,
                R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                       if(deleteCurrent()) {
                           mediaDeleted = true;
                       }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Without a network, it shows CommonUI error 200 and sends nothing. The wait dialog appears
     * only when the request was issued, and the "/acti/del/single" or "/acti/update" reply hides
     * it.
     */
    private boolean deleteCurrent() {
        MediaItem item = mediaItems.get(mSelectedPosition);
        if (item == null) {
            return false;
        }
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showError(this, 200);
            return false;
        }
        if(deleteOrUpdatePhotoActivity((FileData)getCurrentFileData(), mBid, item.actId, mFromMsg)) {
            showWaitDialog();
            return true;
        }
        return false;
    }

    private void saveCurrent() {
        // Chooses saveVideo or savePhoto by the page's type, passing its local flag and the
        // current file data.
        MediaItem item = mediaItems.get(mSelectedPosition);
        if (item == null) {
            return;
        }
        if (item.type == IActivity.ITEM_TYPE_VIDEO) {
            saveVideo(item.local, getCurrentFileData());
        } else {
            savePhoto(item.local, getCurrentFileData());
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/acti/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // A request id of 0 or one different from requestId is ignored, so replies to
                // other requests never append pages here.
                int sreqId = bundle.getInt("requestId", 0);
                if (sreqId == 0) {
                    return;
                }
                if (sreqId != requestId) {
                    return;
                }
                // Returns to idle before the result is checked, so a failed request does not block
                // later loads.
                setLoadState(0);
                if (isMessageOK(msg)) {
                    dataUpdated = true;
                    ActivityListRes res = (ActivityListRes) msg.obj;
                    List<Activity> activities = res.getList();
                    appendActivities(activities);
                }else if(isMessageError(msg)) {
                    CommonUI.showError(EditLargeViewActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/acti/item/like/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A successful favor change sets dataUpdated, so finishWithResult tells the caller
                // to reload.
                if (isMessageOK(msg)) {
                    dataUpdated = true;
                    CommonUI.showTipInfo(EditLargeViewActivity.this, R.string.favorite_add);
                } else if(!TextUtils.isEmpty(getErrorInfo(msg))){
                    CommonUI.showError(EditLargeViewActivity.this, getErrorInfo(msg));
                }else {
                    CommonUI.showError(EditLargeViewActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/acti/item/like/del", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    dataUpdated = true;
                    CommonUI.showTipInfo(EditLargeViewActivity.this, R.string.favorite_remove);
                } else if(!TextUtils.isEmpty(getErrorInfo(msg))){
                    CommonUI.showError(EditLargeViewActivity.this, getErrorInfo(msg));
                }else {
                    CommonUI.showError(EditLargeViewActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // On success in album review, the next item is chosen as the new focus, or the
                // previous one when the deleted page was the last. The lists are then rebuilt
                // around it. For example, deleting index 4 of 5 focuses the old index 3; after the
                // rebuild, the title shows "4/4". An empty list finishes the screen.
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    if (albumReview) {
                        MediaItem item;
                        if (mSelectedPosition >= mediaItems.size() - 1) {
                            item = getPreviousItem();
                        } else {
                            item = getNextItem();
                        }
                        long id = 0;
                        long iid = 0;
                        if (item != null) {
                            id = item.actId;
                            iid = item.itemId;
                        }
                        refreshActivity(id, iid, isFav, false);
                        if (mediaItems.size() > 0) {
                            if (titleView != null) {
                                String counter;
                                // Keeps the counter in range when the selection is left past the
                                // end: a selection of 4 with 4 items still shows "4/4".
                                if (mSelectedPosition >= mediaItems.size()) {
                                    counter = mediaItems.size()
                                            + "/" + mediaItems.size();
                                } else {
                                    counter = (mSelectedPosition + 1)
                                            + "/" + mediaItems.size();
                                }
                                titleView.setText(counter);
                            }
                        } else {
                            finishWithResult();
                        }
                    } else {
                        // Outside album review, the single activity is gone, so the caller is told
                        // through "act_delete" and the screen closes.
                        Intent intent = new Intent();
                        intent.putExtra("act_delete", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                } else {
                    CommonUI.showError(EditLargeViewActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // In album review, it behaves like the delete reply. Otherwise fixedActivity is
                // reloaded from the "actid" extra and only its photo items are kept. The selection
                // is clamped into range: a selection of 3 with 2 photos left becomes 1. If no
                // photos remain, the screen finishes without setting a result.
                hideWaitDialog();
                Bundle b = msg.getData();
                if (isMessageOK(msg)) {
                    if (albumReview) {
                        MediaItem item;
                        if (mSelectedPosition >= mediaItems.size() - 1) {
                            item = getPreviousItem();
                        } else {
                            item = getNextItem();
                        }
                        long id = 0;
                        long iid = 0;
                        if (item != null) {
                            id = item.actId;
                            iid = item.itemId;
                        }
                        refreshActivity(id, iid, isFav, false);
                        if (mediaItems.size() > 0) {
                            if (titleView != null) {
                                String counter;
                                if (mSelectedPosition >= mediaItems.size()) {
                                    counter = mediaItems.size()
                                            + "/" + mediaItems.size();
                                } else {
                                    counter = (mSelectedPosition + 1)
                                            + "/" + mediaItems.size();
                                }
                                titleView.setText(counter);
                            }
                        } else {
                            finishWithResult();
                        }
                    } else {
                        long id = b.getLong("actid", 0);
                        fixedActivity = activityMgr.findActivity(mBid, id);
                        List<ActivityItem> items = null;
                        try {
                            items = fixedActivity.getItemList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This local list hides the mediaItems field, which is why the counter
                        // below names the field through EditLargeViewActivity.this.
                        List<ActivityItem> mediaItems = null;
                        if (items != null) {
                            for (int i = 0; i < items.size(); i++) {
                                ActivityItem activityItem = items.get(i);
                                if (activityItem != null && (activityItem.getType() != null && activityItem.getType() == IActivity.ITEM_TYPE_PHOTO)) {
                                    if (mediaItems == null) {
                                        mediaItems = new ArrayList<>();
                                    }
                                    mediaItems.add(activityItem);
                                }
                            }
                        }

                        if (mediaItems != null) {
                            if (mSelectedPosition >= mediaItems.size()) {
                                mSelectedPosition = mediaItems.size() - 1;
                            }
                            if (mSelectedPosition < 0) {
                                mSelectedPosition = 0;
                            }
                            setMediaItems(mediaItems, mBid);
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            if (titleView != null) {
                                String counter = (mSelectedPosition + 1)
                                        + "/" + EditLargeViewActivity.this.mediaItems.size();
                                titleView.setText(counter);
                            }
                        } else {
                            finish();
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle b = msg.getData();
                // When a local activity receives its server id, "lactid" carries the old id. If it
                // matches the current page, the lists are rebuilt under the new id so the same
                // item stays selected. Any exception is printed and ignored.
                if (isMessageOK(msg) && albumReview) {
                    try {
                        long id;
                        id = b.getLong("actid", 0);
                        long lid = b.getLong("lactid", 0);
                        MediaItem item = mediaItems.get(mSelectedPosition);
                        if (item != null) {
                            if (lid == item.actId) {
                                refreshActivity(id, getCurrentItemId(), isFav, false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Clamps to the list bounds: at position 0 it returns item 0, and past the end it returns the
     * last item.
     */
    private MediaItem getPreviousItem() {
        int mediaLength = mediaItems.size();
        int prePosi = mSelectedPosition - 1;
        if (prePosi >= 0 && prePosi < mediaLength) {
            return mediaItems.get(prePosi);
        } else if (prePosi < 0) {
            return mediaItems.get(0);
        } else if (prePosi >= mediaLength) {
            return mediaItems.get(mediaLength - 1);
        }
        return null;
    }

    /**
     * Clamps the same way: on the last position it returns that last item again.
     */
    private MediaItem getNextItem() {
        int mediaLength = mediaItems.size();
        int nextPosi = mSelectedPosition + 1;
        if (nextPosi >= 0 && nextPosi < mediaLength) {
            return mediaItems.get(nextPosi);
        } else if (nextPosi < 0) {
            return mediaItems.get(0);
        } else if (nextPosi >= mediaLength) {
            return mediaItems.get(mediaLength - 1);
        }
        return null;
    }

    @Override
    protected boolean needInit() {
        return false;
    }

    @Override
    public void onEditPhoto(String filePath, String extInfo) {
        if(mViewLocaFile) {
            editPhoto(filePath, extInfo);
        }
    }

    @Override
    public void onEditVideo(String videoPath, int width, int height, long duration, int degree, String afterEffectId) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 186) {
            if (resultCode != RESULT_OK) {
                return;
            }
            long bid = 0;
            if (data != null)
                bid = data.getLongExtra("bid", 0);
            Intent intent = new Intent(this, AddShareRecorder.class);
            intent.putExtra("from_activity_share", true);
            intent.putExtra("bid", bid);

            boolean isVideo = false;
            Activity activity = null;
            MediaItem mediaItem = null;
            if (albumReview) {
                mediaItem = mediaItems.get(mSelectedPosition);
                if(mediaItem == null) {
                    return;
                }
                isVideo = (mediaItem.type == IActivity.ITEM_TYPE_VIDEO);
                activity = activityMgr.findActivity(mBid, mediaItem.actId);
            } else {
                isVideo = Utils.getActiItem(fixedActivity.getItemList(), IActivity.ITEM_TYPE_VIDEO) != null;
                activity = fixedActivity;
            }

            intent.putExtra("timeline_share_type", isVideo ? 2 : 1);
            // Outside album review, mediaItem is null, so itemId 0 is sent with the whole fixed
            // activity.
            intent.putExtra("itemId", mediaItem != null ? mediaItem.itemId : 0L);
            intent.putExtra("activity_content", activity);
            startActivityForResult(intent, 187);
        } else if (requestCode == 187) {
            if (resultCode != RESULT_OK) {
                return;
            }
            CommonUI.showTipInfo(this, R.string.str_share_succeed);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void alphaSlideOut() {
        finishWithResult();
        overridePendingTransition(0, R.anim.photo_gallery_slide_out);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Reports unchanged bounds and a changing transformation matrix, so the framework treats the
     * slide as a pure transform of the view.
     */
    static class SlideTranslateAnimation extends TranslateAnimation {
        SlideTranslateAnimation(int fromXType, float fromXValue, int toXType,
                                float toXValue, int fromYType, float fromYValue, int toYType,
                                float toYValue) {
            super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        }

        @Override
        public boolean willChangeBounds() {
            return false;
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return true;
        }
    }

    /**
     * Built with shareInterpolator false, so the set does not push its own interpolator onto its
     * children. Like SlideTranslateAnimation, it reports a matrix-only change.
     */
    static class FadeAnimationSet extends AnimationSet {
        FadeAnimationSet() {
            super(false);
        }

        @Override
        public boolean willChangeBounds() {
            return false;
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return true;
        }
    }
}
