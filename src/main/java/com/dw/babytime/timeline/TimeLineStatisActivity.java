/*
 * Shows a list of per-month activity statistics for one baby and one year/month passed in the
 * intent, and returns to the caller the activity ids picked in screens opened from its rows. On
 * create it shows the manager's cached statistics straight away or, if there are none, asks the
 * manager for a refresh. The reply comes back as a "/acti/statis/get" message, and only the reply
 * matching the stored request id rebuilds the rows. Tapping a row opens the activity list for that
 * month. The ids that screen returns are merged into one list, which is handed back when the user
 * leaves by the back button or the title bar.
 */
package com.dw.babytime.timeline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.babytime.R;
import com.dw.babytime.base.BTListBaseActivity;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.timeline.view.ActiStatItemView;
import com.dw.babytime.timeline.view.ActivityStatItemView;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.RefreshableView;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("InflateParams")
public class TimeLineStatisActivity extends BTListBaseActivity {
    private ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();

    private TimeLineStatisActivity.StatItemAdapter statAdapter;
    private BabyData baby = null;
    /**
     * Id of the latest statistics request; replies carrying any other id are ignored by the
     * message handler.
     */
    private int refreshRequestId = 0;
    /**
     * Set while the activity is paused so that a failed refresh does not pop an error over another
     * screen.
     */
    private boolean paused = false;
    private int year;
    private int month;
    /**
     * Ids gathered from child screens, kept without duplicates and returned as the result when
     * leaving; stays null until a child returns RESULT_OK.
     */
    private ArrayList<String> selectedActIds = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        long bid = intent.getLongExtra("bid", 0);
        baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
        // A missing baby ends the screen before any layout is set, so none of the view fields are
        // used afterwards.
        if (baby == null) {
            CommonUI.showTipInfo(this, R.string.err_baby_not_existed);
            finish();
            return;
        }
        year = intent.getIntExtra("year", 0);
        month = intent.getIntExtra("month", 0);
        // Only the year is checked; the month is passed on to the manager as it arrives, including
        // the default 0.
        if (year <= 0) {
            CommonUI.showTipInfo(this, R.string.err_invalid_param);
            finish();
            return;
        }
        setContentView(R.layout.timeline_statis);
        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mEmpty = findViewById(R.id.empty);
        setEmptyVisible(false, false, null);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);

        titleBar.setTitle(getResources().getString(R.string.str_timelinestatis_title, year));


        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishWithSelectedIds();
            }
        });

        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mListView = (ListView) findViewById(R.id.list);
        View footer = LayoutInflater.from(this).inflate(
                R.layout.timeline_footer, null);
        // The footer is added as not selectable, and a tap on it resolves to an index past the end
        // of the adapter.
        mListView.addFooterView(footer, null, false);
        List<ActivityStatis> list = activityMgr.getStatisList(baby.getBID(), year, month);
        if (list == null || list.isEmpty()) {
            // Nothing is cached, so a request is started and state 1 is shown until the message
            // handler fills the list.
            refreshRequestId = activityMgr.refreshStatis(baby.getBID(), year, month);
            setState(1, false, false, true);
        } else {
            // Cached rows are shown at once; a background refresh starts only when the manager
            // reports the data as stale.
            setState(0, false, false, true);
            updateStatisItems();
            if(activityMgr.needRefreshActivityStatis(baby.getBID(), year, month)){
                refreshStatisData(false);
            }
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting the header count maps the list position to an adapter index; the
                // footer maps to index size, for which getItem returns null and the tap is
                // ignored.
                int headerCount = mListView.getHeaderViewsCount();
                ActiStatItemView.StatItem item = (ActiStatItemView.StatItem)statAdapter.getItem(position - headerCount);
                if(item != null){
                    Intent actIntent = ActiListContainerActivity.buildActiIntent(TimeLineStatisActivity.this, 5);
                    actIntent.putExtra("bid", baby.getBID());
                    actIntent.putExtra("year", item.year);
                    // The row month has one added before it is sent, so the next screen gets the
                    // month one higher than the stored value.
                    actIntent.putExtra("month", item.month + 1);
                    // Request code 36 is the one onActivityResult checks to collect returned ids.
                    startActivityForResult(actIntent, 36);
                }

            }
        });
        registerMessageReceiver("/acti/statis/get", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // A message with no request id cannot be matched to a request here.
                if (requestId == 0) {
                    return;
                }
                if (requestId == refreshRequestId) {
                    // Any matching reply, success or error, puts the state back to 0, and
                    // refreshStatisData only starts a new request in that state.
                    setState(0, false, false, true);
                    if (BaseActivity.isMessageOK(msg)) {
                        updateStatisItems();
                    } else if (BaseActivity.isMessageError(msg)) {
                        if (!paused) {
                            CommonUI.showError(TimeLineStatisActivity.this, msg.arg1);
                        }
                        // On error, rows already on screen are kept; the empty view only appears
                        // when there is nothing to show.
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK){
            return;
        }
        if(requestCode == 36 && data != null){
            // The ids are merged while skipping duplicates, e.g. stored [a, b] plus returned [b,
            // c] gives [a, b, c].
            List<String> aids = data.getStringArrayListExtra("actIds");
            if(selectedActIds == null){
                selectedActIds = new ArrayList<>();
            }
            if(aids != null){
                for(int i=0 ; i < aids.size() ; i++){
                    if(!selectedActIds.contains(aids.get(i))){
                        selectedActIds.add(aids.get(i));
                    }
                }
            }

        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled when the key is released, so the result is set before finishing; false
        // is still returned to the caller.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finishWithSelectedIds();
        }
        return false;
    }

    private void finishWithSelectedIds(){
        // The result is set only when at least one id was collected; otherwise the activity
        // finishes without setting a result.
        if(selectedActIds != null  && selectedActIds.size() > 0) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("actIds", selectedActIds);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // File loading is resumed only while the list is not scrolling.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Rebuilds every row from the manager's cache and installs a new adapter; it is called both
     * for the cached data and after a successful reply.
     */
    private void updateStatisItems() {
        List<ActivityStatis> list = activityMgr.getStatisList(baby.getBID(), year, month);
        List<BaseItem> items = new ArrayList<>();
        if (list != null) {
            Date birth = baby.getBirthday();
            // A missing birthday falls back to the epoch, so relative ages are then counted from
            // that date.
            if(birth == null)
                birth = new Date(0);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(birth);
            int birthYear = calendar.get(Calendar.YEAR);
            int birthMonth = calendar.get(Calendar.MONTH);
            for (int i = 0; i < list.size(); i++) {
                ActivityStatis statis = list.get(i);
                ActiStatItemView.StatItem item  = new ActiStatItemView.StatItem(this, statis, 0);
                if(statis.getDate() != null) {
                    int[] ym = Utils.getDateSegment(statis.getDate());
                    item.year = ym[0];
                    item.month = ym[1];
                    // Age at the row's month: born March 2020 (month 2) and row January 2022
                    // (month 0) gives m = -2, y = 2, which the borrow below turns into 1 year 10
                    // months.
                    int m = item.month - birthMonth, y = item.year - birthYear;
                    // A row in a year before the birth year gets -1/-1.
                    if(y < 0){
                        item.relativeYear = -1;
                        item.relativeMonth = -1;
                    } else {
                        if(m < 0){
                            // Borrowing a year: m is between -11 and -1 here, so adding 12 gives
                            // 1..11.
                            m += 12;
                            m = m % 12;
                            y = y - 1;
                        }
                        // Only reached after a borrow in the birth year itself, i.e. a row month
                        // before the birth month; such rows are shown as age 0/0.
                        if(y < 0){
                            item.relativeYear = 0;
                            item.relativeMonth = 0;
                        } else {
                            item.relativeYear = y;
                            item.relativeMonth = m;
                        }
                    }

                }else{
                    // A row without a date gets year 0, month -1 and relative age -1/-1.
                    item.year = 0;
                    item.month = -1;
                    item.relativeYear = -1;
                    item.relativeMonth = -1;
                }
                if(statis.getCount() != null){
                    item.count = statis.getCount();
                }else {
                    item.count = 0;
                }
                item.dateType = 1;
                items.add(item);
            }
        }
        mItems = items;
        stopFileLoad();
        statAdapter = new TimeLineStatisActivity.StatItemAdapter(this);
        mListView.setAdapter(statAdapter);
        if (mItems != null && !mItems.isEmpty()) {
            setEmptyVisible(false, false, null);
        } else {
            // The second argument is true only when no network is available, so an empty list is
            // shown together with the network state.
            setEmptyVisible(true, !BTNetWorkUtils.networkIsAvailable(this), null);
        }
    }

    private void refreshStatisData(boolean manual) {
        // Runs only in state 0, which blocks a second request while one is pending; a
        // pull-to-refresh during loading does nothing.
        if (mState == 0) {
            refreshRequestId = activityMgr.refreshStatis(baby.getBID(), year, month);
            // The manual flag tells setState whether the refresh came from the user's pull
            // gesture.
            setState(2, manual, false, true);
        }

    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        refreshStatisData(true);
    }

    @Override
    public String getBTCacheDirName() {
        return FileConfig.getSnsFilePath();
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() { }

    /**
     * Reads the activity's mItems directly rather than holding its own copy, so replacing mItems
     * also needs a new or notified adapter.
     */
    class StatItemAdapter extends BaseAdapter {
        private Context context;

        StatItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            if (TimeLineStatisActivity.this.mItems == null) {
                return 0;
            }
            return TimeLineStatisActivity.this.mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions, such as the footer's, return null instead of throwing.
            if (TimeLineStatisActivity.this.mItems == null || position < 0
                    || position >= TimeLineStatisActivity.this.mItems.size()) {
                return null;
            }
            return TimeLineStatisActivity.this.mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertview, ViewGroup parent) {
            ActiStatItemView.StatItem itemInfo = (ActiStatItemView.StatItem) getItem(position);
            View itemView = convertview;
            if(itemView == null){
                // A recycled row view is reused; a new one is inflated only when none is given.
                itemView = LayoutInflater.from(context).inflate(R.layout.activity_stat_item_view, parent, false);
            }
            try {
                if (itemView instanceof ActivityStatItemView) {
                    // The baby's birthday is copied into the item on every bind, so the row always
                    // sees the current value.
                    itemInfo.birth = baby.getBirthday();
                    ((ActivityStatItemView) itemView).setInfo(itemInfo);
                    ((ActivityStatItemView) itemView).onFontChange();
                    if(itemInfo.fileItemList != null && !itemInfo.fileItemList.isEmpty()){
                        for (int i = 0; i< itemInfo.fileItemList.size(); i++){
                            FileItem fileItem = itemInfo.fileItemList.get(i);
                            if(fileItem == null){
                                continue;
                            }
                            // Items keyed "key_welcome" are skipped; every other file gets its
                            // position as its index, and that image slot is cleared before the
                            // loader fills it.
                            if(!"key_welcome".equals(fileItem.key)) {
                                fileItem.index = i;
                                ((ActivityStatItemView)itemView).setImage(null, i);
                            }
                        }

                    }
                    // Starts loading all of the row's files, with the row view as the target.
                    BTImageLoader.loadImages(TimeLineStatisActivity.this, itemInfo.getAllFileList(), (ActivityStatItemView)itemView);
                }
            }catch (Exception e){
                // A failure while binding one row is printed and the view is still returned, so
                // the list keeps drawing.
                e.printStackTrace();
            }

            return itemView;
        }
    }

}
