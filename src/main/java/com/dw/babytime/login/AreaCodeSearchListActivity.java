/*
 * Filters the cached international phone-code list as the user types and shows matching rows
 * without letter headings; tapping a row returns its code as the "intel_code" extra to
 * AreaChooseActivity. Every text change goes through the TextWatcher, which adds smiley spans,
 * toggles the clear button and calls searchAreaCodes, and the search button calls the same method.
 * searchAreaCodes keeps the last trimmed query in query and skips work when the text has not
 * changed, then rebuilds mItems and refreshes the shared AreaAdapter. Touching the list, pressing
 * the back arrow and picking a row each hide the keyboard first.
 */
package com.dw.babytime.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.emoji.MonitorEditText;
import com.dw.babytime.emoji.SmileyParser;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.RegexUtils;
import com.dw.babytime.views.IntelCodeItem;
import com.dw.btime.dto.commons.IntlPhoneCode;
import com.dw.core.utils.KeyBoardUtils;

import java.util.ArrayList;
import java.util.List;

public class AreaCodeSearchListActivity extends AreaCodeBaseListActivity {
    private MonitorEditText keyEditText;
    /**
     * Removed from keyEditText and set to null in onDestroy.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(keyEditText != null){
                SmileyParser.getInstance().addSmileySpans(AreaCodeSearchListActivity.this, keyEditText.getText());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every edit, including the clear button's setText(""), which then empties
            // the list through the blank-query branch of searchAreaCodes.
            setCleanVisible(!TextUtils.isEmpty(editable));
            searchAreaCodes();
        }
    };
    private ImageView cleanButton;
    private String query;
    private ImageView topImage;
    private TextView searchTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.area_code_search_list);

        topImage = findViewById(R.id.top_iv);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        // The empty view starts hidden; searchAreaCodes decides later whether it shows.
        setEmptyVisible(false, false, null);

        cleanButton = findViewById(R.id.btn_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空询问框的内容
                if(keyEditText != null){
                    keyEditText.setText("");
                }
            }
        });

        mListView = findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Hides the keyboard as soon as the user touches or drags the list; returning
                    // false keeps normal scrolling and row clicks working.
                    hideKeyboard(keyEditText);
                }
                return false;
            }
        });

        searchTextView = findViewById(R.id.search_tv);
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAreaCodes();
            }
        });

        keyEditText = findViewById(R.id.key_et);
        keyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is what a hardware Enter key sends; it and IME_ACTION_NONE only close
                // the keyboard, since typing already runs the search.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NONE) {
                    hideKeyboard(keyEditText);
                    return true;
                }
                return false;
            }
        });
        // Added only after cleanButton and mListView are assigned, since each change shows or
        // hides the button and may set the adapter on the list.
        keyEditText.addTextChangedListener(textWatcher);
        keyEditText.requestFocus();

        setState(0, false, false, false);

        ImageView imageView = findViewById(R.id.back_iv);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndFinish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (keyEditText != null) {
            keyEditText.removeTextChangedListener(textWatcher);
            textWatcher = null;
        }
    }

    private void searchAreaCodes() {
        List<IntlPhoneCode> phoneCodes = BTEngine.singleton().getCommonMgr().getIntlCodeList();
        // Without cached codes there is nothing to filter, so the empty message shows whatever the
        // query, and mItems is left untouched.
        if (phoneCodes == null || phoneCodes.isEmpty()) {
            setEmptyVisible(true, false,
                    getResources().getString(R.string.str_area_search_empty));
            return;
        }

        String text = keyEditText.getText().toString();
        // query holds trimmed text, so this skip fires only when the raw text has no surrounding
        // spaces and equals the last search; e.g. after "ab", typing "ab " differs, searches again
        // and stores "ab" once more.
        if (TextUtils.equals(text, query)) {
            return;
        }

        try {
            // Keeps the cursor at the end of the text; a failure here is only logged, so the
            // search still runs.
            keyEditText.setSelection(text.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        query = text.trim();
        List<BaseItem> items = new ArrayList<>();
        if (!TextUtils.isEmpty(query)) {
            for (IntlPhoneCode phoneCode : phoneCodes) {
                // Rows without a country name or a code are never shown.
                if (phoneCode == null || TextUtils.isEmpty(phoneCode.getCountry())
                        || TextUtils.isEmpty(phoneCode.getCode())) {
                    continue;
                }

                boolean filterByCountry;
                // Case-insensitive substring match on the country name, e.g. query "ger" matches
                // "Germany".
                filterByCountry = phoneCode.getCountry().toLowerCase().contains(
                        query.toLowerCase());

                // When the query holds any Chinese character, a row also matches if every
                // space-separated word occurs in the country name, and canAdd records whether that
                // word test passed; codes are not searched in this branch.
                if (RegexUtils.CHINESE.matcher(query).find()) {
                    boolean filterByPY = containsAllQueryWords(phoneCode.getCountry());
                    //满足国家名称或分词匹配条件
                    if (filterByCountry || filterByPY) {
                        IntelCodeItem item = new IntelCodeItem(this, TYPE_AREA, phoneCode);
                        item.canAdd = filterByPY;
                        items.add(item);
                    }
                } else {
                    //不含中文时也按编码匹配
                    if (!filterByCountry) {
                        // Without Chinese text the code is searched as well, e.g. query "44"
                        // matches any row whose code contains "44".
                        filterByCountry = phoneCode.getCode().toLowerCase().contains(
                                query.toLowerCase());
                    }
                    if (filterByCountry) {
                        items.add(new IntelCodeItem(this, TYPE_AREA, phoneCode));
                    }
                }
            }
            // first and last mark the ends of the filtered list and are set after filtering, so
            // they follow the shown order.
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == TYPE_AREA) {
                    IntelCodeItem areaInfo = (IntelCodeItem) item;
                    if (i == 0) {
                        areaInfo.first = true;
                    } else {
                        areaInfo.first = false;
                    }
                    if (i == items.size() - 1) {
                        areaInfo.last = true;
                    } else {
                        areaInfo.last = false;
                    }
                }
            }
            mItems = items;
            if (mItems.isEmpty()) {
                setEmptyVisible(true, false,
                        getResources().getString(R.string.str_area_search_empty));
                // topImage is visible only while there are results.
                setViewVisible(topImage, false);
            } else {
                setViewVisible(topImage, true);
                setEmptyVisible(false, false, null);
            }
        } else {
            // A blank query clears the list and hides both topImage and the empty view.
            mItems = items;
            setViewVisible(topImage, false);
            setEmptyVisible(false, false,
                    getResources().getString(R.string.str_area_search_empty));
        }

        // The adapter is created on the first search, with letter headings off.
        if (mAdapter == null) {
            mAdapter = new AreaAdapter();
            mAdapter.setNeedShowFirstChar(false);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 置view显隐
     */
    private void setViewVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        int visibility = view.getVisibility();
        if (visible) {
            // Hiding uses INVISIBLE, which keeps the view's space in the layout, whereas
            // setCleanVisible uses GONE.
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 查询词含空格时，校验拆分后的每个词是否都包含在国家名称中
     */
    private boolean containsAllQueryWords(String country) {
        boolean canAdd = false;
        // Only a query with a space is tested word by word; a query without one returns false,
        // leaving the plain substring match to decide.
        if (query.contains(" ")) {
            String[] strs = query.split(" ");
            for (String str : strs) {
                // Leading or repeated spaces give empty pieces from split, which are skipped.
                if (TextUtils.isEmpty(str)) {
                    continue;
                }
                // A single missing word rejects the row; e.g. words "a" and "b" accept a country
                // name containing both, in any order, and reject one holding only "a".
                if (!TextUtils.isEmpty(country)
                        && !country.toLowerCase().contains(str.toLowerCase())) {
                    return false;
                }
            }
            return true;
        }
        return canAdd;
    }

    private void hideKeyboardAndFinish() {
        hideKeyboard(keyEditText);
        finish();
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    /**
     * 置按钮的显隐
     */
    private void setCleanVisible(boolean visible) {
        if (cleanButton != null) {
            int visibility = cleanButton.getVisibility();
            if (visible) {
                if (visibility == View.INVISIBLE || visibility == View.GONE) {
                    cleanButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (visibility == View.VISIBLE) {
                    cleanButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean canRetry, String showText) {
        BTViewUtils.setEmptyViewVisibleWithoutIcon(mEmpty, this, visible, canRetry, showText);
    }

    /**
     * The result goes to AreaChooseActivity, which hands the same intent on to its own caller.
     */
    @Override
    public void onContentClick(String intelCode) {
        hideKeyboard(keyEditText);
        Intent intent = new Intent();
        intent.putExtra("intel_code", intelCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
