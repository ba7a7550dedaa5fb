/*
 * Screen that lists a baby's relatives in a two-column grid, with mom and dad slots first and, for
 * a baby owner, a full-width invite row at the end. onCreate checks the baby, sets up the title
 * bar and grid, and asks BabyMgr to refresh the relative list. The "/baby/relative/list/get"
 * message handler and onActivityResult both call refreshRelativeItems, which reads the cached
 * list, orders it and builds the adapter on first use or refreshes it afterwards. Clicks open
 * RelativeInfo for a card or InviteFamilyActivity for invites. Leaving the screen by any path
 * reports RESULT_OK.
 */
package com.dw.babytime.timeline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.babylist.view.RelaListItem;
import com.dw.babytime.base.BTListBaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.Common;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.BabyMgr;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.sp.ActivitySp;
import com.dw.babytime.timeline.view.FamilyItemView;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.RefreshableView;
import com.dw.babytime.views.TitleBar;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.babytime.views.recyclerview.OnItemClickListener;
import com.dw.babytime.views.recyclerview.RecyclerListView;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.Relative;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FamilyRelationshipList extends BTListBaseActivity {
  private TitleBar titleBar;
  private RecyclerListView recyclerList;
  private BTEngine engine;
  private BabyMgr baseMgr;
  private long babyId = 0;
  /**
   * Rebuilt on each refreshRelativeItems call and always non-null afterwards. When no dad relative
   * is found, it wraps a null relative so an empty slot can still be shown.
   */
  private RelaListItem.RelaListRelItem dadItem;
  private RelaListItem.RelaListRelItem momItem;
  private BabyData baby;
  private View rightToolView;
  private FamilyAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mDestroy = false;
    Intent intent = getIntent();
    // A missing "bid" extra gives 0. That id is then looked up, and if no baby is found the screen
    // closes.
    babyId = intent.getLongExtra("bid", 0);
    engine = BTEngine.singleton();
    baseMgr = engine.getBabyMgr();
    baby = baseMgr.getBaby(babyId);
    if (baby == null) {
      CommonUI.showTipInfo(this, R.string.err_baby_not_existed);
      finish();
      // Returning here is required: the layout has not been set, so the view lookups below would
      // fail.
      return;
    }
    setContentView(R.layout.activity_family_list);
    titleBar = (TitleBar) findViewById(R.id.title_bar);
    titleBar.setTitle(R.string.str_title_bar_title_relationship);
    titleBar.setLeftTool(1);
    titleBar.setOnBackListener(new TitleBar.OnBackListener() {
      @Override
      public void onBack(View v) {
        finishWithResultOk();
      }
    });

    titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
      @Override
      public void onDoubleClickTitle(View v) {
      }
    });
    // Only a baby right of 1 gets the top invite icon and its listener. The same right check gates
    // the invite row and the isRightAll flags in refreshRelativeItems.
    if (Utils.getBabyRight(baby) == 1) {
      rightToolView = titleBar.setRightTool(9);
      if (null != rightToolView && rightToolView instanceof ImageView) {
        ((ImageView) rightToolView).setImageResource(R.drawable.ic_family_top_invite);
      }
      titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {

        @Override
        public void onMore(View v) {
          LogEngine.singleton().logEvent("Click Invite Add Icon");
          openInviteActivity(true, false);
        }
      });
      ActivitySp activitySp = BTEngine.singleton().getSpMgr().getActivitySp();
      // Records that this list has been entered, writing only when the flag is not already set.
      if (!activitySp.isRelativeListEntered()) {
        activitySp.setRelativeListEntered(true);
      }
    }
    mProgress = findViewById(R.id.progress);
    mEmpty = findViewById(R.id.empty);
    mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
    mUpdateBar.setRefreshListener(this);
    TextView tv = (TextView) mEmpty.findViewById(R.id.tv_empty_prompt);
    tv.setText(R.string.str_relationshiplist_empty);

    recyclerList = (RecyclerListView) findViewById(R.id.list);
    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // Items whose itemType is 1, the same value as FamilyAdapter.TYPE_FAMILY_BOTTOM, take both
        // columns so the invite row spans the grid. Every other item takes one of the two spans.
        // Before the adapter exists every position gets span 1.
        if (adapter != null) {
          BaseItem item = (BaseItem) adapter.getItem(position);
          if (item != null && item.itemType == 1) {
            return 2;
          }
        }
        return 1;
      }

    });
    recyclerList.setLayoutManager(gridLayoutManager);
    recyclerList.setItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(BaseRecyclerHolder holder, int position) {
        // Only itemType 0 items, the relative cards, open a detail screen. The invite row ignores
        // item clicks.
        if (null != adapter && null != adapter.getItem(position)
            && ((BaseItem) adapter.getItem(position)).itemType == 0) {
          openRelativeInfo(position);
        }

      }
    });
    // The list is shown once the refresh message arrives. Until then no adapter is set.
    baseMgr.refreshRelativeList(babyId, false);
    if (mEmpty != null) {
      BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
    }
  }

  @Override
  public void onDoRefresh(RefreshableView view) {
    // A pull to refresh only starts a request from state 0. It then moves to state 2, and the list
    // message handler returns it to state 0.
    if (mState == 0) {
      baseMgr.refreshRelativeList(babyId, false);
      setState(2, true, false, true);
    }
  }

  private boolean openRelativeInfo(int pos) {
    BaseItem baseItem = (BaseItem) adapter.getItem(pos);
    // Returns false for anything other than a relative card, or for a card with no relative, such
    // as an empty mom or dad slot. In those cases nothing is opened.
    if (baseItem == null || baseItem.itemType != 0) {
      return false;
    }
    RelaListItem.RelaListRelItem item = (RelaListItem.RelaListRelItem) baseItem;
    Relative relative = item.relative;
    if (relative != null) {
      Intent intent = new Intent(this, RelativeInfo.class);
      intent.putExtra("bid", babyId);
      intent.putExtra("uid", relative.getUID());
      // Request code 46 makes onActivityResult rebuild the list and title bar when RelativeInfo
      // returns RESULT_OK.
      startActivityForResult(intent, 46);
      return true;
    }
    return false;
  }

  /**
   * isAddRelative true opens a plain add-relative invite. false invites a parent: it adds the
   * pregnancy or new-baby flag and "is_invite_dad" taken from isDad. Without baby right 1, a tip
   * is shown instead.
   */
  private void openInviteActivity(boolean isAddRelative, boolean isDad) {
    if (Utils.getBabyRight(baby) == 1) {
      Intent intent = new Intent(this, InviteFamilyActivity.class);
      intent.putExtra("bid", babyId);
      if (!isAddRelative) {
        if (Utils.isPregnancy(baby)) {
          intent.putExtra("is_from_pgnt_main", true);
        } else {
          intent.putExtra("is_new_baby", true);
        }
        if (isDad) {
          intent.putExtra("is_invite_dad", true);
        } else {
          intent.putExtra("is_invite_dad", false);
        }
      }

      startActivity(intent);
    } else {
      CommonUI.showTipInfo(this, R.string.str_add_relationship_invit_error);
    }
  }

  private void showEmptyView() {
    setEmptyViewVisible(true);
  }

  /**
   * The visibility is only changed when it differs from the target, so repeated calls do not reset
   * the view.
   */
  private void setEmptyViewVisible(boolean visible) {
    if (mEmpty != null) {
      if (visible) {
        if (mEmpty.getVisibility() == View.GONE
                || mEmpty.getVisibility() == View.INVISIBLE) {
          mEmpty.setVisibility(View.VISIBLE);
        }
      } else {
        if (mEmpty.getVisibility() == View.VISIBLE) {
          mEmpty.setVisibility(View.GONE);
        }
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode != RESULT_OK) {
      return;
    }
    // A successful return from request 20 or 46 may change the baby's right, so the baby is
    // reloaded and the title bar's invite icon is set up or removed before the list is rebuilt.
    if (requestCode == 20 || requestCode == 46) { //更新UI
      dadItem = null;
      momItem = null;
      baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
      if (titleBar != null) {
        if (Utils.getBabyRight(baby) == 1) {
          rightToolView = titleBar.setRightTool(9);
          if (null != rightToolView && rightToolView instanceof ImageView) {
            ((ImageView) rightToolView).setImageResource(R.drawable.ic_family_top_invite);
          }
          titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
            @Override
            public void onMore(View v) {
              LogEngine.singleton().logEvent("Click Invite Add Icon");
              openInviteActivity(true, false);
            }
          });
        } else {
          titleBar.setRightTool(-1);
          titleBar.setOnInviteListener(null);
        }
      }
      refreshRelativeItems();
    }
  }


  @Override
  public int getBTItemMoreType() {
    return 0;
  }

  @Override
  public void onBTMore() {

  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // The back key ends the screen through finishWithResultOk, so the caller sees RESULT_OK just
    // as with the title bar back button.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finishWithResultOk();
      return true;
    } else {
      return false;
    }
  }

  private void finishWithResultOk() {
    setResult(RESULT_OK);
    finish();
  }

  @Override
  public void showWaitDialog() {
    showBTWaittingDialog(true);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mDestroy = true;
    // The cleanup runs on a new thread so the BabyMgr call does not block onDestroy.
    deleteAddedRelativeRecAsync();
  }

  private void deleteAddedRelativeRecAsync() {
    Thread thread = new Thread() {
      @Override
      public void run() {
        engine.getBabyMgr().deleteAddedRelativeRec();
      }
    };
    thread.start();
  }

  @Override
  public void onRegisterMessageReceiver() {
    registerMessageReceiver("/baby/relative/list/get",
        new BTMessageLooper.OnMessageListener() {
          @Override
          public void onMessage(Message msg) {
            // Returns to state 0 so later pull-to-refresh requests are accepted, then rebuilds the
            // list from the manager's updated data.
            setState(0, false, false, true);
            refreshRelativeItems();
          }
        });
  }

  @Override
  public String getBTCacheDirName() {
    return FileConfig.getFilesCachePath();
  }

  /**
   * 将拥有全部权限的亲人放到最前面
   */
  private List<Relative> prioritizeRelatives(List<Relative> relatives) {
    // Returns null for a null or empty input. Null entries are dropped. Relatives with right 1 are
    // inserted at index 0, so they end up first but in reverse order: [A(1), B, C(1)] becomes [C,
    // A, B].
    List<Relative> prioritizedRelatives = null;
    if (relatives != null && relatives.size() > 0) {
      prioritizedRelatives = new ArrayList<Relative>();
      for (int i = 0; i < relatives.size(); i++) {
        Relative relative = relatives.get(i);
        if (relative == null) {
          continue;
        }
        //拥有全部权限的亲人放到其他亲人之前
        if (Utils.getRelativeRight(relative) == 1) {
          prioritizedRelatives.add(0, relative);
        } else {
          prioritizedRelatives.add(relative);
        }
      }
    }
    return prioritizedRelatives;
  }

  /**
   * 把宝贝所属关系List分成拥有者（爸妈们）和普通关系，并做排序，然后合并
   */
  private List<Relative> splitAndSortRelatives(List<Relative> relatives) {
    // Relatives with a null right are dropped. Those whose right is 1 come first and the rest
    // follow, each group sorted by visit count.
    if (relatives == null) {
      return null;
    }
    List<Relative> targetRelatives = null;
    List<Relative> firstRelatives = new ArrayList<>();
    List<Relative> secondRelatives = new ArrayList<>();
    targetRelatives = new ArrayList<>();
    for (Relative relative : relatives) {
      if (relative != null && relative.getRight() != null) {
        if (relative.getRight().intValue() == 1) {
          firstRelatives.add(relative);
        } else {
          secondRelatives.add(relative);
        }
      }
    }
    sortByVisitNum(firstRelatives);
    sortByVisitNum(secondRelatives);
    targetRelatives.addAll(firstRelatives);
    targetRelatives.addAll(secondRelatives);
    return targetRelatives;
  }

  private void sortByVisitNum(List<Relative> targets) {
    if (targets == null) {
      return;
    }
    // Sorts by visit count, highest first, with a null count treated as 0. For counts 3, null and
    // 7 the order is 7, 3, null. Collections.sort is stable, so equal counts keep their earlier
    // order.
    Collections.sort(targets, new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        return compareVisitNum((Relative) o1, (Relative) o2);
      }

      public int compareVisitNum(Relative relative1, Relative relative2) {
        int num1 = 0;
        if (relative1 != null && relative1.getVisitNum() != null) {
          num1 = relative1.getVisitNum();
        }
        int num2 = 0;
        if (relative2 != null && relative2.getVisitNum() != null) {
          num2 = relative2.getVisitNum();
        }
        if (num1 > num2) {
          return -1;
        } else if (num1 == num2) {
          return 0;
        } else {
          return 1;
        }
      }
    });
  }

  @SuppressLint("SimpleDateFormat")
  private void refreshRelativeItems() {
    // The final item order is mom, dad, the current user, the other relatives (right 1 first, each
    // group by visits), and then the invite row when the baby right is 1.
    List<Relative> relatives = baseMgr.getRelativeList(babyId);
    List<BaseItem> items = new ArrayList<BaseItem>();
    relatives = prioritizeRelatives(relatives);
    ArrayList<Relative> otherRelatives = new ArrayList<Relative>();
    Relative dadRelative = null;
    Relative momRelative = null;
    boolean dadSearch = false;
    boolean momSearch = false;
    if (relatives != null && relatives.size() > 0) {
      Relative myselfRelative = null;
      for (int i = 0; i < relatives.size(); i++) {
        Relative relative = relatives.get(i);
        // Only the first relative with relation code 1 fills the dad slot, and only the first with
        // code 0 fills the mom slot. A later relative with the same code is handled like any
        // other. A relative matching the current user's UID is taken out and put at the top of the
        // others, unless it already filled a parent slot.
        if (relative == null || relative.getRelationship() == null) {
          continue;
        }
        if (!dadSearch && Utils.getRelaCode(relative.getRelationship()) == 1) {
          dadSearch = true;
          dadRelative = relative;
        } else if (!momSearch && Utils.getRelaCode(relative.getRelationship()) == 0) {
          momSearch = true;
          momRelative = relative;
        } else if (relative != null && relative.getUID() != null && relative.getUID().longValue() == engine.getUserMgr().getUID()) {
          myselfRelative = relative;
        } else {
          otherRelatives.add(relative);
        }
      }

      // prioritizeRelatives has already run, but this regrouping by right and visits sets the
      // final order. Its earlier ordering only survives among equal visit counts.
      List<Relative> sortedList = splitAndSortRelatives(otherRelatives);
      otherRelatives.clear();
      otherRelatives.addAll(sortedList);
      //add自己relative到第一个位置
      if (myselfRelative != null) {
        otherRelatives.add(0, myselfRelative);
      }

      for (int i = 0; i < otherRelatives.size(); i++) {
        Relative relative = otherRelatives.get(i);
        if (relative == null) {
          continue;
        }
        RelaListItem.RelaListRelItem item = new RelaListItem.RelaListRelItem(0, relative);
        items.add(item);
      }
    }
    if (dadSearch) {
      dadItem = new RelaListItem.RelaListRelItem(0, dadRelative);
    } else {
      dadItem = new RelaListItem.RelaListRelItem(0, null);
    }
    dadItem.isDad = true;
    if (Utils.getBabyRight(baby) == 1) {
      dadItem.isRightAll = true;
    }
    if (momSearch) {
      momItem = new RelaListItem.RelaListRelItem(0, momRelative);
    } else {
      momItem = new RelaListItem.RelaListRelItem(0, null);
    }
    momItem.isMom = true;
    if (Utils.getBabyRight(baby) == 1) {
      momItem.isRightAll = true;
    }
    // Dad is inserted at index 0 first and mom after it, so mom ends up in the first cell and dad
    // in the second.
    items.add(0, dadItem);
    items.add(0, momItem);
    // 添加底部邀请项
    if (Utils.getBabyRight(baby) == 1) {
      items.add(new Common.TitleItem(FamilyAdapter.TYPE_FAMILY_BOTTOM, ""));
    }
    mItems = items;
    // The first call creates the adapter, attaches both invite listeners and sets it on the list.
    // Later calls only swap the items and notify, so the listeners stay attached.
    if (adapter == null) {
      adapter = new FamilyAdapter(recyclerList);
      adapter.setItems(mItems);
      adapter.setBottomInviteClickListener(new FamilyAdapter.OnBottomInviteClickListener() {
        @Override
        public void onBottomClickInvite() {
          LogEngine.singleton().logEvent("Click Invite Members");
          openInviteActivity(true, false);
        }
      });
      adapter.setItemInviteClickListener(new FamilyItemView.OnItemInviteClickListener() {
        @Override
        public void onClickItemInvite(RelaListItem.RelaListRelItem item) {
          // Only the mom and dad cards trigger a parent invite, passing isDad so the invite screen
          // knows which parent.
          if (item.isDad || item.isMom) {
            LogEngine.singleton().logEvent("Click Invite Parents");
            openInviteActivity(false, item.isDad);
          }
        }
      });
      recyclerList.setAdapter(adapter);
    } else {
      adapter.setItems(mItems);
      adapter.notifyDataSetChanged();
    }

    if ((mItems == null || mItems.size() <= 0) && !dadSearch && !momSearch) {
      // 显示无数据的引导
      showEmptyView();
    } else {
      setEmptyViewVisible(false);
    }
  }
}
