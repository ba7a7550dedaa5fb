/*
 * Feeds a ViewPager from two parallel lists, fragments and tab titles. A missing fragment is
 * replaced by a blank Fragment, and a missing or null title by "". Because getItemPosition returns
 * POSITION_NONE, the pager rebuilds every page whenever notifyDataSetChanged is called.
 */
package com.dw.babytime.goodidea;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dw.babytime.base.BaseListFragment;

import java.util.List;

public class QuoraPersonFragmentPager extends FragmentPagerAdapter {
    private List<BaseListFragment> fragments;
    private List<String> titles;

    public QuoraPersonFragmentPager(FragmentManager fm, List<BaseListFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Only an index inside the list is read, so positions past its end fall through to the
        // blank Fragment.
        Fragment fragment = null;
        if (fragments != null && fragments.size() > position) {
            fragment = fragments.get(position);
        }
        if (fragment == null) {
            fragment = new Fragment();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count comes from the fragment list alone; a shorter title list just yields ""
        // for the extra tabs.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles != null && position >= 0 && position < titles.size()) {
            String title = titles.get(position);
            return title == null ? "" : title;
        }
        return "";
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
