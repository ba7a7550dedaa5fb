/*
 * Shows the international phone-code list as alphabetically grouped rows with a letter side bar
 * and a search header, and returns the picked code to the caller as the "intel_code" extra. On
 * create it renders any cached code list at once and still asks the common manager for a fresh
 * one. The reply arrives through the "/commons/intlphonecode/get" message and rebuilds the rows
 * through setIntelCodeList. Tapping the header opens AreaCodeSearchListActivity with request code
 * 171, and a successful result from it is passed straight back to this screen's caller. Row taps
 * arrive through onContentClick, which the adapter in AreaCodeBaseListActivity wires to every area
 * row.
 */
package com.dw.babytime.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.views.Custom20PxItem;
import com.dw.babytime.views.IntelCodeItem;
import com.dw.babytime.views.IntelCodeSideBar;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.commons.IntlPhoneCode;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AreaChooseActivity extends AreaCodeBaseListActivity implements IntelCodeSideBar.OnTouchingLetterChangedListener {
    /**
     * Set only by a back key-down seen in this activity; onKeyUp finishes only when it is true, so
     * a back key-up whose press did not reach this activity is passed on instead of closing the
     * screen.
     */
    private boolean backKeyDown = false;
    private IntelCodeSideBar sideBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.area_choose_list);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_title_choose_intel_code);
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        sideBar = findViewById(R.id.slider_bar);
        // Letter touches scroll the list through onTouchingLetterChanged, which returns early
        // until both mListView and mAdapter exist.
        sideBar.setOnTouchingLetterChangedListener(this);

        mListView = findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setVerticalScrollBarEnabled(false);

        // Must run after mListView is assigned, since the header is added to it; the header shifts
        // adapter positions in the ListView by the header count, which onTouchingLetterChanged
        // adds back.
        addSearchHeader();

        // The cached list decides the first state: with data it is shown at once and the request
        // only refreshes it; with none, the screen stays in the state set by setState(1, ...)
        // until the message handler calls setState(0, ...) and fills the list.
        List<IntlPhoneCode> intlPhoneCodes = BTEngine.singleton().getCommonMgr().getIntlCodeList();
        if (intlPhoneCodes != null && !intlPhoneCodes.isEmpty()) {
            setState(0, false, false, false);
            setIntelCodeList(intlPhoneCodes);
            BTEngine.singleton().getCommonMgr().requestArea();
        } else {
            setState(1, false, true, false);
            BTEngine.singleton().getCommonMgr().requestArea();
        }

        LogEngine.singleton().logEvent("Page_Select_Area_PV");
    }

    /**
     * Builds the tappable search row and adds it as a list header, so it scrolls with the rows
     * instead of staying fixed above them.
     */
    private void addSearchHeader() {
        View view = LayoutInflater.from(this).inflate(R.layout.area_search_top_view, null);
        View searchLL = view.findViewById(R.id.search_ll);
        searchLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchList = new Intent(AreaChooseActivity.this, AreaCodeSearchListActivity.class);
                // Request code 171 is matched in onActivityResult, which forwards the search
                // screen's result intent to this screen's caller.
                startActivityForResult(searchList, 171);
            }
        });
        MonitorTextView searchIconTV = view.findViewById(R.id.search_icon);
        searchIconTV.setText(R.string.str_search);

        mListView.addHeaderView(view);
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {

        // The back press is consumed here and acted on in onKeyUp, so the activity closes on
        // release rather than on press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            backKeyDown = false;
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 对数据集合按首字母排序
     */
    private void sortIntelCodeItems(List<IntelCodeItem> items) {
        // Null items and items with an empty sortLetters are removed from the caller's own list
        // before sorting, because the comparator reads sortLetters with no null checks.
        if (items == null || items.isEmpty()) return;
        List<IntelCodeItem> findItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            IntelCodeItem item = items.get(i);

            if (item == null || TextUtils.isEmpty(
                    item.sortLetters)) {
                findItems.add(item);
            }
        }
        items.removeAll(findItems);
        // If every item lacked a letter, the list is now empty and is left as is.
        if (items.isEmpty()) {
            return;
        }
        // 根据a-z进行排序源数据
        Collections.sort(items, new Comparator() {

            // The raw Comparator casts both arguments, so the list must hold only IntelCodeItem
            // objects.
            @Override
            public int compare(Object o1, Object o2) {
                return compareItems((IntelCodeItem) o1, (IntelCodeItem) o2);
            }

            // Items with equal sortLetters, including two "#" items, compare as 0; otherwise "#"
            // items sort after all others.
            public int compareItems(IntelCodeItem o1, IntelCodeItem o2) {
                //备注：首字母为#的排到底部
                if (o1.sortLetters.equals(o2.sortLetters)) {
                    return 0;
                } else if (o2.sortLetters.equals("#")) {
                    // Example: o1 "B" and o2 "#" gives -1, so "B" comes first; with the arguments
                    // swapped the next branch gives 1, with the same order.
                    return -1;
                } else if (o1.sortLetters.equals("#")) {
                    return 1;
                } else {
                    // Plain String order by char code, so uppercase letters sort before lowercase
                    // ones, e.g. "Z" before "a".
                    return o1.sortLetters.compareTo(o2.sortLetters);
                }
            }
        });
    }

    /**
     * 1.对数据进行排序
     * 2.设置UI
     */
    private void setIntelCodeList(List<IntlPhoneCode> phoneCodes) {
        // items becomes the adapter list: the sorted area rows followed by one TYPE_DIV divider,
        // or empty when no code survives; areaItems holds only the area rows while they are
        // sorted.
        List<BaseItem> items = new ArrayList<>();
        List<IntelCodeItem> areaItems = new ArrayList<>();
        if (phoneCodes != null) {
            for (int i = 0; i < phoneCodes.size(); i++) {
                IntlPhoneCode phoneCode = phoneCodes.get(i);
                if (phoneCode == null) {
                    continue;
                }
                IntelCodeItem item = new IntelCodeItem(this, TYPE_AREA, phoneCode);

                if (i == 0) {
                    item.first = true;
                } else {
                    item.first = false;
                }
                if (i == phoneCodes.size() - 1) {
                    item.last = true;
                } else {
                    item.last = false;
                }

                areaItems.add(item);
            }

            //按首字母排序
            sortIntelCodeItems(areaItems);
            if (!areaItems.isEmpty()) {
                items.addAll(areaItems);
            }
            // The divider is appended only when there is at least one area row, so an empty result
            // stays empty and brings up the empty view.
            if (!items.isEmpty()) {
                Custom20PxItem item = new Custom20PxItem(TYPE_DIV, false, false);
                items.add(item);
            }
        }
        // mItems is the field the adapter reads, so replacing it and then notifying the adapter,
        // or setting a new one, is what refreshes the rows.
        mItems = items;
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, getResources().getString(R.string.str_area_empty));
        } else {
            setEmptyVisible(false, false, null);
        }

        // The adapter is created once, with first-letter headings turned on; later calls only
        // notify it, since it always reads the current mItems.
        if (mAdapter == null) {
            mAdapter = new AreaAdapter();
            mAdapter.setNeedShowFirstChar(true);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/commons/intlphonecode/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Any reply ends the waiting state; on failure the rows already shown from the
                // cache are kept, and the empty view with retry appears only when there is nothing
                // to show.
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    List<IntlPhoneCode> intlPhoneCodes = BTEngine.singleton().getCommonMgr().getIntlCodeList();
                    setIntelCodeList(intlPhoneCodes);

                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (mListView == null || mAdapter == null) return;
        if (TextUtils.isEmpty(s)) {
            return;
        }
        // The side bar letter's char code serves as the section index; getPositionForSection
        // returns the first area row whose upper-cased first letter matches, or -1, in which case
        // the list does not move.
        int position = mAdapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            // Adapter positions exclude header views, so the header count is added; e.g. the first
            // "C" row at adapter index 5 with one search header is selected at list position 6.
            mListView.setSelection(position + mListView.getHeaderViewsCount());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search keeps this screen open.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 171:
                if (data != null) {
                    // The search screen's intent already carries "intel_code", so it is returned
                    // unchanged and both screens close.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by IntelCodeItemView when a row is tapped, because the adapter registers this
     * activity as each row's click listener.
     */
    @Override
    public void onContentClick(String intelCode) {
        Intent intent = new Intent();
        intent.putExtra("intel_code", intelCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
