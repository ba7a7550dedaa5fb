/*
 * Supplies the list adapter shared by the two code-picking screens: it draws area rows and divider
 * rows from the activity's mItems. When first-letter display is on, it puts a letter heading on
 * the first row of each letter group. Subclasses fill mItems, create one AreaAdapter and override
 * onContentClick, which the adapter wires to every area row it binds. The SectionIndexer methods
 * work on char codes of sortLetters rather than on indexes into getSections.
 */
package com.dw.babytime.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.dw.babytime.R;
import com.dw.babytime.base.BTListBaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.views.Custom20PxItem;
import com.dw.babytime.views.Custom20pxDiv;
import com.dw.babytime.views.IntelCodeItem;
import com.dw.babytime.views.IntelCodeItemView;

public class AreaCodeBaseListActivity extends BTListBaseActivity implements IntelCodeItemView.OnContentClickListener {
    /**
     * These type values double as ListView view types, so they must stay within 0 to
     * getViewTypeCount() - 1.
     */
    protected static final int TYPE_AREA = 0;
    protected static final int TYPE_DIV = 1;
    /**
     * Created by subclasses when they first have data, not by this class.
     */
    protected AreaAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getBTCacheDirName() {
        return null;
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {

    }

    @Override
    public void onContentClick(String intelCode) {

    }

    public class AreaAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * Off by default; AreaChooseActivity turns it on and the search screen leaves it off.
         */
        private boolean showFirstChar = false;

        protected AreaAdapter() {
        }

        public void setNeedShowFirstChar(boolean show) {
            showFirstChar = show;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems == null || position < 0 || position >= mItems.size() ? null : mItems.get(position);
        }

        @Override
        public int getViewTypeCount() {
            // One view type each for TYPE_AREA and TYPE_DIV rows; ListView hands back only
            // convertViews of the same type, which keeps the casts in getView valid.
            return 2;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            return super.getDropDownView(position, view, parent);
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem baseItem = (BaseItem) getItem(position);
            return baseItem.itemType;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A position outside mItems yields a null item and no view.
            BaseItem baseItem = (BaseItem) getItem(position);
            if (baseItem == null)
                return null;
            View view = null;
            // A fresh view is inflated for the item's type; a recycled convertView is reused as is
            // and fully rebound below.
            if (convertView == null) {
                if (baseItem.itemType == TYPE_AREA) {
                    view = LayoutInflater.from(AreaCodeBaseListActivity.this)
                            .inflate(R.layout.intel_code_item_view, parent, false);
                } else if (baseItem.itemType == TYPE_DIV) {
                    view = LayoutInflater.from(AreaCodeBaseListActivity.this)
                            .inflate(R.layout.custom_20px_div, parent, false);
                }
            } else {
                view = convertView;
            }
            if (baseItem.itemType == TYPE_AREA) {
                IntelCodeItem item = (IntelCodeItem) baseItem;
                IntelCodeItemView itemView = (IntelCodeItemView) view;
                itemView.setInfo(item);
                // Setting the listener on every bind makes recycled rows report taps to this
                // activity, whose onContentClick subclasses override.
                itemView.setOnContentClickListener(AreaCodeBaseListActivity.this);

                if (showFirstChar) {
                    int section = getSectionForPosition(position);
                    // A row gets the letter heading only when it is the first row of its letter.
                    // Example: rows "A", "A", "B" at 0, 1, 2: row 1 maps to section 'A', whose
                    // first row is 0, so it shows the divider line instead; row 2 maps to 'B',
                    // found at 2, and shows "B".
                    if (position == getPositionForSection(section)) {
                        itemView.setLetterVisible(true, item.sortLetters);
                        itemView.setLineVisible(false);
                    } else {
                        itemView.setLetterVisible(false, null);
                        itemView.setLineVisible(true);
                    }
                } else {
                    itemView.setLetterVisible(false, null);
                }
            } else if (baseItem.itemType == TYPE_DIV) {
                Custom20PxItem info = (Custom20PxItem) baseItem;
                Custom20pxDiv div = (Custom20pxDiv) view;
                div.setInfo(info);
            }
            return view;
        }

        @Override
        public Object[] getSections() {
            return new Object[0];
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Scans mItems from the start on every call, so binding a row with headings on costs
            // time linear in the list size. sectionIndex is compared as a char code with the
            // upper-cased first letter of each area row; the first match wins and -1 means no row
            // has that letter.
            for (int i = 0; i < getCount(); i++) {
                BaseItem baseItem = (BaseItem) mItems.get(i);
                if (baseItem.itemType == TYPE_AREA) {
                    IntelCodeItem item = (IntelCodeItem) baseItem;
                    if (!TextUtils.isEmpty(
                            item.sortLetters) && item.sortLetters.toUpperCase().charAt(0) == sectionIndex) {
                        return i;
                    }
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the first char of sortLetters without upper-casing, or -1 for divider rows
            // and rows without letters.
            BaseItem baseItem = (BaseItem) mItems.get(position);
            if (baseItem.itemType == TYPE_AREA) {
                IntelCodeItem item = (IntelCodeItem) baseItem;
                if (!TextUtils.isEmpty(
                        item.sortLetters)) {
                    return item.sortLetters.charAt(0);
                }
            }
            return -1;
        }
    }
}
