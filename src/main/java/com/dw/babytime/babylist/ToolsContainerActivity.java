/*
 * Hosts a baby list fragment and a growth page fragment in one container, switching from the list
 * to the growth page when a baby is picked. needBabyList decides the flow. With a list, back and
 * finish from the growth page return to the list. Without one, the growth page opens directly for
 * the given bid, and finishing closes the activity. Fragments are tagged so that after recreation
 * restoreFragments finds them instead of adding duplicates, and finish and addBackLog pass the
 * elapsed back duration to whichever fragment is current.
 */
package com.dw.babytime.babylist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.base.BaseFragment;

public class ToolsContainerActivity extends BaseActivity implements OnBabySelectListener {

    private BaseFragment growthFragment;
    private BaseFragment selectFragment;
    private boolean needBabyList = false;
    private long babyId = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_container);
        Intent intent = getIntent();
        if (intent != null) {
            int router = intent.getIntExtra("router", -1);
            needBabyList = intent.getBooleanExtra("need_babyList", true);
            babyId = intent.getLongExtra("bid", 0L);
            // Only router 1, as set by buildIntentToGrowthPage, builds a fragment; other values
            // leave the container empty.
            if (router == 1) {
                restoreFragments();
                if (selectFragment == null && growthFragment == null) {
                    showFirstFragment();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are forwarded, and only request 34 reaches the growth fragment.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 34:
                if (growthFragment != null) {
                    growthFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With a list underneath, the growth fragment gets first chance at back; if it does not
        // consume it, the default handling ends in finish, which returns to the list.
        if (growthFragment != null && growthFragment.isVisible()) {
            if (!needBabyList) {
                super.onBackPressed();
            } else {
                if (!growthFragment.onBackPressed()) {
                    super.onBackPressed();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBabySelected(long babyId, int productType, boolean showVip) {
        try {
            // showVip true means there is no list flow, so needBabyList is cleared and the growth
            // page appears without a transition animation.
            needBabyList = !showVip;
            // Only product type 0 opens a page; other types change nothing but needBabyList.
            if (productType == 0) {
                growthFragment = GrowthPageFragment.newInstance(babyId);
                // 是否显示过渡动画
                showFragment(growthFragment, GrowthPageFragment.class.getName(), !showVip);
                if (selectFragment != null) {
                    // The list fragment is not removed, so its onStop is called directly while the
                    // growth page covers it.
                    selectFragment.onStop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // In the list flow, finishing from a visible growth page removes that page and resumes the
        // list instead of closing the activity, and resets the back timer for the next page.
        if (needBabyList) {
            if (growthFragment != null && growthFragment.isVisible()) {
                hideFragment(growthFragment);
                growthFragment.addBackLog(getBackDuration());
                if (selectFragment != null) {
                    selectFragment.onResume();
                }
                resetBackTime();
                return;
            }

            // Otherwise the list's back duration is logged before the activity really closes.
            if (selectFragment != null) {
                selectFragment.addBackLog(getBackDuration());
            }
        }
        super.finish();
    }

    @Override
    public void addBackLog() {
        long duration = getBackDuration();
        if (!needBabyList && growthFragment != null) {
            growthFragment.addBackLog(duration);
            return;
        }
        if (needBabyList && selectFragment != null) {
            selectFragment.addBackLog(duration);
        }
    }

    private void showFragment(BaseFragment baseFragment, String tag, boolean needChangeAnim) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A fragment that is already added is just shown; otherwise it is added under the given
        // tag, which must match the tags restoreFragments looks up.
        if (baseFragment.isAdded()) {
            if (needChangeAnim) {
                ft.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
            }
            ft.show(baseFragment);
            ft.commit();
        } else {
            if (needChangeAnim) {
                ft.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
            }
            ft.add(R.id.fragment_container, baseFragment, tag);
            ft.commit();
        }
    }

    private void hideFragment(BaseFragment baseFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
        // The growth fragment is removed rather than hidden, so the next pick creates a new
        // instance.
        ft.remove(baseFragment).commit();
    }

    private void restoreFragments() {
        FragmentManager fm = getSupportFragmentManager();
        // The list fragment's tag is its simple class name and the growth page's is its full name,
        // matching what showFragment was given.
        selectFragment = (BaseFragment) fm.findFragmentByTag(DefaultSelectBabyListFragment.class.getSimpleName());
        // A restored list fragment must have its listener set again to report picks to this
        // activity.
        if (selectFragment instanceof DefaultSelectBabyListFragment) {
            ((DefaultSelectBabyListFragment) selectFragment).setOnBabySelectListener(this);
        }
        growthFragment = (BaseFragment) fm.findFragmentByTag(GrowthPageFragment.class.getName());
    }

    private void showFirstFragment() {
        if (needBabyList) {
            DefaultSelectBabyListFragment defaultSelectBabyListFragment = DefaultSelectBabyListFragment.newInstance(0);
            defaultSelectBabyListFragment.setOnBabySelectListener(this);
            showFragment(defaultSelectBabyListFragment, DefaultSelectBabyListFragment.class.getSimpleName(), false);
            selectFragment = defaultSelectBabyListFragment;
        } else {
            // Without a list, the given bid is opened as product type 0 with showVip true, which
            // also clears needBabyList.
            onBabySelected(babyId, 0, true);
        }
    }

    public static Intent buildIntentToGrowthPage(Context from, long babyId, boolean needBabyList) {
        Intent intent = new Intent(from, ToolsContainerActivity.class);
        intent.putExtra("router", 1);
        intent.putExtra("need_babyList", needBabyList);
        intent.putExtra("bid", babyId);
        return intent;
    }
}
