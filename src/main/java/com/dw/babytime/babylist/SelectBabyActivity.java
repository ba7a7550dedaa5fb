/*
 * Presents the baby picker, filtering babies by the caller's permission rules, with an optional
 * multi-select mode and a confirmation before cancel. Options arrive as intent extras, which
 * onCreate reads before the base class builds the list, because the base onCreate calls the
 * overridden updateBabyList that depends on them. A single pick is returned as a bid by the
 * inherited onBidSelected, while multi-select returns a JSON list of bids from the Save button.
 * Back key, title-bar cancel and the prompt dialog all end in cancelAndFinish, and results from
 * screens started later are passed back through onActivityResult.
 */
package com.dw.babytime.babylist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.Common;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.IBaby;
import com.dw.core.utils.ScreenUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SelectBabyActivity extends SelectBabyBaseActivity{
    // 通过 RIGHT 过滤数据
    public static final String EXTRA_BABY_FILTER_RIGHT = "extra_baby_filter_right";
    // 默认 按权限或长辈关系过滤
    public static final int RIGHT_ALL_OR_OLDER = 0;
    // 只显示有关系的宝宝
    public static final int RIGHT_HAS_RELATIONSHIP = 1;
    // 只显示写作权限的宝宝
    public static final int RIGHT_ALL_OR_WRITE = 2;
    // 只显示有写权限并且有指定关系的Baby,且不能加分享类型Baby，除自己以外
    public static final int RIGHT_ALL_OR_WRITE_WITH_SAME_RELATION_SHOP = 3;
    /**
     * Relationship value that filter mode 3 must match; values of zero or below (the default read
     * is -1) turn the relationship check off.
     */
    public static final String EXTRA_BABY_FILTER_RELATION_SHIP = "EXTRA_BABY_FILTER_RELATION_SHIP";
    /**
     * Baby id that filter mode 3 leaves out of the list; -1 when the extra is absent.
     */
    public static final String EXTRA_BABY_FILTER_BID = "extra_baby_filter_bid";
    public static final String EXTRA_NEED_CANCEL_PROMPT = "extra_need_cancel_prompt";
    public static final int REQUEST_SYNC_BABY_ZOOM = 1;
    private int filterRelationship;
    private long filterBid;

    private int filterRight;
    /**
     * Taken from the "count" extra; a positive value is what makes the cancel prompt appear, and
     * it is formatted into the prompt's message.
     */
    private int babyCount = 0;
    public static final int REQUEST_BOOK_MAKE = 239;
    // 是否需要显示 取消操作的提示
    private boolean needCancelPrompt = false;
    /**
     * Set only when this activity sees the back key go down, so a key-up is acted on only when its
     * press started here.
     */
    private boolean backKeyPressed = false;

    public static final String EXTRA_ROUTER = "extra_router";
    private int router;
    /*事件进入 到爱宝故事界面*/
    public static final int ROUTER_TO_EVENT_BBSTORY = 1;
    /*事件进入 到爱宝书界面*/
    public static final int ROUTER_TO_EVENT_BBBOOK = 2;

    /**
     * With multi-select on, the bid list extra carries the preselected ids in as a JSON array of
     * longs and carries the chosen ids back out.
     */
    public static final String EXTRA_MULTI_SELECT_MODE = "extra_multi_select_mode";
    public static final String EXTRA_MULTI_SELECT_BID_LIST = "extra_multi_select_bid_list";

    private TextView emptyPromptView;
    /**
     * True when the story route picked the only baby automatically; then even a canceled result
     * from request 220 closes this screen.
     */
    private boolean autoSelected;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All extras are read before super.onCreate, because the base onCreate calls
        // updateBabyList, which reads filterRight, filterRelationship and filterBid, and list
        // clicks read isMultiSelectMode.
        filterRight = getIntent().getIntExtra(EXTRA_BABY_FILTER_RIGHT, RIGHT_ALL_OR_OLDER);
        babyCount = getIntent().getIntExtra("count", 0);
        needCancelPrompt = getIntent().getBooleanExtra(EXTRA_NEED_CANCEL_PROMPT, false);
        router = getIntent().getIntExtra(EXTRA_ROUTER, 0);
        isMultiSelectMode = getIntent().getBooleanExtra(EXTRA_MULTI_SELECT_MODE, false);
        filterRelationship = getIntent().getIntExtra(EXTRA_BABY_FILTER_RELATION_SHIP, -1);
        filterBid = getIntent().getLongExtra(EXTRA_BABY_FILTER_BID, -1L);
        String strMultiSelectBids = getIntent().getStringExtra(EXTRA_MULTI_SELECT_BID_LIST);
        if (isMultiSelectMode && !TextUtils.isEmpty(strMultiSelectBids)) {
            // A malformed JSON string is ignored, leaving the preselection list as it was.
            try {
                Gson gson = GsonUtil.createGson();
                mMultiSelectBidList = gson.fromJson(strMultiSelectBids, new TypeToken<List<Long>>() {}.getType());
            } catch (Exception e) {
            }
        }
        super.onCreate(savedInstanceState);
        TitleBar titleBar = findViewById(R.id.title_bar);
        TextView tvRight = ((TextView)titleBar.setRightTool(5));


        // Multi-select puts a Save action and a plain cancel in the title bar; the single-select
        // cancel instead checks whether to prompt.
        if (isMultiSelectMode) {
            titleBar.setTitle(getString(R.string.str_sync));
            tvRight = ((TextView)titleBar.setRightTool(2));
            BTViewUtils.setTitleBarRightBg(tvRight);
            tvRight.setText(getString(R.string.str_sync_save));
            titleBar.setOnNextListener(new TitleBar.OnNextListener() {
                @Override
                public void onNext(View v) {
                    Intent intent = new Intent();
                    // A null or empty selection sends RESULT_OK with no bid list extra, so callers
                    // must read a missing extra as no babies selected.
                    if (mMultiSelectBidList != null && mMultiSelectBidList.size() > 0) {
                        Gson gson = GsonUtil.createGson();
                        intent.putExtra(EXTRA_MULTI_SELECT_BID_LIST, gson.toJson(mMultiSelectBidList));
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            TextView tvLeft = ((TextView)titleBar.setLeftTool(5));
            BTViewUtils.setTitleBarLeftBg(tvLeft);
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {

                @Override
                public void onCancel(View v) {
                    cancelAndFinish();
                }
            });
            // Adds 10dp of top spacing with clipToPadding off, so the first row starts lower but
            // rows can still scroll into the padding.
            if (mListView != null) {
                int padding = ScreenUtils.dp2px(SelectBabyActivity.this, 10);
                mListView.setPadding(0, padding, 0, 0);
                mListView.setClipToPadding(false);
            }
        } else {
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {

                @Override
                public void onCancel(View v) {
                    if (needCancelPrompt) {
                        if (babyCount > 0) {
                            showCancelPrompt();
                        } else {
                            cancelAndFinish();
                        }
                    } else {
                        cancelAndFinish();
                    }
                }
            });
        }

        /*解决标题双击滚动回顶部*/
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        // On the story route, a list holding exactly one baby row is selected at once without user
        // input; if the cast fails, bid 0 is selected.
        if (router == ROUTER_TO_EVENT_BBSTORY && mItems != null && mItems.size()== 1) {
            BaseItem babyItem = mItems.get(0);
            if (babyItem.itemType == TYPE_BABY) {
                autoSelected = true;
                long babyId = 0L;
                try {
                    babyId = ((Common.BabyItem) babyItem).babyId;
                } catch (Exception e) {
                }
                onBidSelected(babyId);
            }
        }
    }

    @Override
    protected void initEmptyViewStub() {
        super.initEmptyViewStub();
        // Views are looked up only when not yet bound, so repeated calls keep the existing
        // references.
        if(mEmpty == null) {
            mEmpty = findViewById(R.id.empty);
        }
        if (emptyPromptView == null) {
            emptyPromptView = (TextView)findViewById(R.id.tv_empty_prompt);
        }
    }

    @Override
    protected void displayEmpty(boolean mFromShare) {
        // The empty state hides the loading indicator and the text-only empty view, leaving only
        // the main empty view shown.
        setLoadingVisible(false);
        setEmptyVisible(true, false, mFromShare);
        setTextEmptyVisible(false);
    }

    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancelAndFinish();
    }

    /**
     * The message is formatted with babyCount; confirming cancels and finishes, while the negative
     * button only closes the dialog.
     */
    private void showCancelPrompt() {
        String describe = getResources().getString(R.string.str_mall_customize_photo_cancel_prompt, babyCount);
        BTDialogV2.showCommonDialog(this, getResources().getString(R.string.str_prompt), describe,
                 R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_confirm),
                getResources().getString(R.string.str_cancel),
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        cancelAndFinish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-down only records the press and consumes it; the action runs on key-up, where the
        // cancel prompt is honoured, whereas onBackPressed cancels without one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same rule as the single-select title-bar cancel: prompt only when requested and
        // babyCount is positive, otherwise cancel directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            if (needCancelPrompt) {
                if (babyCount > 0) {
                    showCancelPrompt();
                } else {
                    cancelAndFinish();
                }
            } else {
                cancelAndFinish();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void updateBabyList(List<BabyData> mBabyList, boolean showAll, boolean mFromShare) {
        // Builds a fresh filtered list; a null input passes an empty list to the base class, and
        // filterRight values other than 1, 2 and 3 fall to the last branch.
        List<BabyData> filterList = new ArrayList<>();
        if (mBabyList != null) {
            if (filterRight == RIGHT_ALL_OR_WRITE) {
                for (BabyData babyData : mBabyList) {
                    if(Utils.getBabyRight(babyData) == IBaby.RELATIVE_RIGHT_ALL
                            || Utils.getBabyRight(babyData) == IBaby.RELATIVE_RIGHT_WRITE) {
                        filterList.add(babyData);
                    }
                }
            } else if(filterRight == RIGHT_HAS_RELATIONSHIP) {
                for (BabyData babyData : mBabyList) {
                    if(Utils.getRelativeship(babyData) > 0) {
                        filterList.add(babyData);
                    }
                }
            } else if(filterRight == RIGHT_ALL_OR_WRITE_WITH_SAME_RELATION_SHOP) {
                for (BabyData babyData : mBabyList) {
                    // Mode 3 keeps a baby only if its right is ALL or WRITE, it is not the
                    // filterBid baby, it is not the pregnant type, and its relationship equals
                    // filterRelationship; with filterRelationship -1, any relationship passes.
                    boolean rightFit = (Utils.getBabyRight(babyData) == IBaby.RELATIVE_RIGHT_ALL
                            || Utils.getBabyRight(babyData) == IBaby.RELATIVE_RIGHT_WRITE);
                    boolean isSelf = babyData != null && babyData.getBID() != null && babyData.getBID() == filterBid;
                    int babyType = 0;
                    if (babyData != null && babyData.getBabyType() != null) {
                        babyType = babyData.getBabyType();
                    }
                    // 关系值不大于 0 时不按关系过滤
                    if (!isSelf && babyType != IBaby.BABY_TYPE_PREGNANT && rightFit
                            && (filterRelationship <= 0 || filterRelationship== Utils.getRelativeship(babyData))) {
                        filterList.add(babyData);
                    }
                }
            } else {
                // The default mode keeps babies with full rights, or those whose relationship
                // Utils.isOlder accepts.
                for (BabyData babyData : mBabyList) {
                    if(Utils.getBabyRight(babyData) == IBaby.RELATIVE_RIGHT_ALL
                            || Utils.isOlder(Utils.getRelativeship(babyData))) {
                        filterList.add(babyData);
                    }
                }
            }
        }
        super.updateBabyList(filterList, showAll, mFromShare);
    }

    @Override
    protected void onBidSelected(long bid) {
        super.onBidSelected(bid);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-canceled result from request 220 is passed straight back to this screen's caller,
        // data included.
        if(requestCode == 220) {
            if (resultCode != RESULT_CANCELED) {
                setResult(resultCode, data);
                finish();
            } else if (autoSelected) {
                setResult(resultCode, data);
                finish();
            }
        } else if(requestCode == REQUEST_BOOK_MAKE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public static Intent buildIntent(Context context, @IntRange(from = 0, to = 3) final int right, int babyCount,
                                     final boolean needCancelPrompt) {
        // This shorter form uses route 0, which matches neither router constant, so no automatic
        // selection happens.
        return buildIntent(context, right, babyCount, needCancelPrompt, 0, null);
    }
    
    public static Intent buildIntent(Context context, @IntRange(from = 0, to = 3) final int right, int babyCount,
                                     final boolean needCancelPrompt, int route, Intent action) {
        Intent intent = new Intent(context, SelectBabyActivity.class);
        intent.putExtra(EXTRA_BABY_FILTER_RIGHT, right);
        intent.putExtra("count", babyCount);
        intent.putExtra(EXTRA_NEED_CANCEL_PROMPT, needCancelPrompt);
        intent.putExtra(EXTRA_ROUTER, route);
        // The given intent's extras are merged in; this is how callers add the relationship, bid
        // or multi-select extras that have no parameter here.
        if (action != null) {
            intent.putExtras(action);
        }
        return intent;
    }
}
