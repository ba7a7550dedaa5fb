/*
 * Emoji panel that inserts smiley text into a bound EditText. Its height is the larger of a stored
 * keyboard height and a default dimension. computeLayoutSizes derives grid size and spacing from
 * that height, and populateExpressionGrids builds one GridView per 31 smileys inside a
 * ScrollLayout, paged with an Indicator. A tap on a cell goes to onExpressionSelected, which
 * either deletes text before the cursor or inserts a smiley, then redraws the whole text with
 * smiley spans and restores the cursor. bindEt must be called before any tap, and
 * updateExpressionBar stores a new keyboard height and rebuilds the grids.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.dw.babytime.R;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.emoji.SmileyParser;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.Utils;
import com.dw.core.utils.ScreenUtils;

public class ExpressionBar extends RelativeLayout {

    private EditText editText;
    private SmileyParser smileyParser;
    private Indicator indicator;
    private ScrollLayout scrollLayout;

    private int defaultHeight;
    private int bottomHeight;
    private int indicatorHeight;
    private int verticalSpacing;
    private int horizontalSpacing;
    private int gridWidth;
    private int gridHeight;
    private int gridPadding;
    private int itemSize;
    private int expressionHeight;

    public ExpressionBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDimens();
    }

    public ExpressionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimens();
    }

    /**
     * The dimensions are read first because computeLayoutSizes depends on defaultHeight,
     * indicatorHeight, bottomHeight, gridPadding and itemSize.
     */
    private void initDimens() {
        defaultHeight = getResources().getDimensionPixelSize(R.dimen.expression_bar_default_height);
        bottomHeight = getResources().getDimensionPixelSize(R.dimen.expression_bar_bottom_height);
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.indicator_height);
        gridPadding = getResources().getDimensionPixelSize(R.dimen.expression_bar_gridview_padding);
        itemSize = getResources().getDimensionPixelSize(R.dimen.expression_bar_gridview_item_size);
        computeLayoutSizes();

    }

    /**
     * smileyParser is null only after a detach, so re-attaching rebuilds the grids that
     * onDetachedFromWindow removed; on the first attach onFinishInflate has already built them.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (smileyParser == null && scrollLayout != null) {
            initSmileyParser();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Adapters are detached so the detached panel no longer holds them; the bound EditText is
        // kept for a later attach.
        removeGridViews();
        smileyParser = null;
    }

    /**
     * Clears each child's adapter before removing all children; the cast needs every child of
     * scrollLayout to be a GridView, and any exception is printed and ignored.
     */
    private void removeGridViews() {
        try {
            if (scrollLayout != null) {
                int childCount = scrollLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = scrollLayout.getChildAt(i);
                    if (childAt != null) {
                        ((GridView) childAt).setAdapter(null);
                    }
                }
                scrollLayout.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.indicator = (Indicator) findViewById(R.id.exp_indicator);
        this.scrollLayout = (ScrollLayout) findViewById(R.id.sv_expression);
        initSmileyParser();
        // Layout params exist only once the view has a parent; when they exist, the panel height
        // is forced to expressionHeight.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = expressionHeight;
            setLayoutParams(layoutParams);
        }
    }

    /**
     * Example: a stored keyboard height of 800 px with defaultHeight 600 gives expressionHeight
     * 800; with indicatorHeight 20 and bottomHeight 100 the grid is 800 - 40 - 100 = 660 px tall.
     */
    private void computeLayoutSizes() {
        int preKeyBoardHeight = BTEngine.singleton().getSpMgr().getCommonSp().getKeyBoardHeight();
        expressionHeight = preKeyBoardHeight < defaultHeight ? defaultHeight : preKeyBoardHeight;
        this.gridHeight = expressionHeight - indicatorHeight * 2 - bottomHeight;
        this.gridWidth = ScreenUtils.getScreenWidth(getContext()) - gridPadding * 2;
        // grid of 8 columns by 4 rows
        this.horizontalSpacing = (this.gridWidth - itemSize * 8) / 7 / 2;
        this.verticalSpacing = (this.gridHeight - itemSize * 4) / 5 / 2;
    }

    private void initSmileyParser() {
        smileyParser = SmileyParser.getInstance();
        populateExpressionGrids();
    }

    private void populateExpressionGrids() {
        removeGridViews();
        // Rounds up so a partial last page still gets a grid: 70 smileys give ceil(70 / 31) = 3
        // pages.
        int count = (int) Math.ceil((double) SmileyParser.DEFAULT_SMILEY_RES_IDS_V2.length / 31.0);
        GridView gridView;
        for (int i = 0; i < count; i++) {
            gridView = (GridView) LayoutInflater.from(getContext()).inflate(R.layout.expression_grid, scrollLayout, false);
            gridView.setColumnWidth(itemSize);
            gridView.setHorizontalSpacing(horizontalSpacing);
            gridView.setVerticalSpacing(verticalSpacing);
            gridView.setPadding(gridPadding, verticalSpacing, gridPadding, verticalSpacing);
            gridView.setAdapter(new ExpressionAdapter(getContext(), SmileyParser.DEFAULT_SMILEY_RES_IDS_V2, i));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // This i is the cell position within the tapped page, not the loop counter it
                    // shadows.
                    onExpressionSelected(i);
                }
            });
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(gridWidth, gridHeight);
            scrollLayout.addView(gridView, layoutParams);
        }

        // The same count drives both the ScrollLayout paging and the indicator dots.
        scrollLayout.setPageCount(count);

        int indicatorLeftMarginRes = getResources().getDimensionPixelSize(R.dimen.indicator_left_margin);
        indicator.setPageCount(count, R.drawable.expression_indicator_focused, R.drawable.expression_indicator_unfocused, indicatorLeftMarginRes);

        scrollLayout.setPageSelectListener(new ScrollLayout.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int page) {
                indicator.setCurrentPage(page, R.drawable.expression_indicator_focused, R.drawable.expression_indicator_unfocused);
            }
        });
    }

    /**
     * The position is relative to the current page; together with getCurScreen it identifies
     * either the delete cell or a smiley index.
     */
    private void onExpressionSelected(int position) {
        if (editText == null) {
            throw new NullPointerException("do you have bind desEt?");
        }
        String input = "", newTxt = "";
        int cursor = -1;
        int curScreen = scrollLayout.getCurScreen();
        // Delete branch: removes the character or smiley code just before the cursor.
        if (SmileyParser.isDelete(position, curScreen, scrollLayout.getPageCount())) {
            input = editText.getText().toString();
            if (TextUtils.isEmpty(input))
                return;
            cursor = editText.getSelectionStart();
            // A cursor at the very start leaves nothing to delete.
            if (cursor == 0)
                return;
            // With the cursor after the first character, that character is dropped by keeping the
            // rest of the string.
            if (cursor == 1) {
                input = input.substring(cursor, input.length());
                cursor--;
            } else if (cursor > 1) {
                // A positive count from Utils.checkExpression is taken as the number of characters
                // to remove before the cursor, so a whole smiley code goes in one tap; otherwise a
                // single character is removed.
                int count = Utils.checkExpression(cursor, input);
                if (count <= 0) {
                    Editable editableText = editText.getEditableText();
                    // --cursor is evaluated first, so this deletes the one character before the
                    // old cursor and leaves cursor at the new caret position.
                    input = editableText.delete(--cursor, cursor + 1).toString();
                } else {
                    Editable editableText = editText.getEditableText();
                    cursor -= count;
                    input = editableText.delete(cursor, cursor + count).toString();
                }
            }
        } else {
            // Insert branch: the smiley text for the tapped cell is placed at the cursor.
            cursor = editText.getSelectionStart();
            int index = toResourceIndex(curScreen, position);
            String resourceText = smileyParser.getText(index).toString();
            int expressionLength = resourceText != null && !TextUtils.isEmpty(resourceText) ?
                    resourceText.length() : 0;
            int selectionStart = cursor;
            // Refuses the insertion when the cursor position plus the smiley text length reaches
            // 1000, and shows a tip instead.
            if (selectionStart + expressionLength >= 1000) {
                CommonUI.showTipInfo(getContext(), R.string.str_addnew_text_count_beyond_max);
                return;
            }
            input = editText.getText().toString();
            // A negative cursor, or one at the end of the text, appends; otherwise the text is
            // split at the cursor and the smiley is placed between the two parts.
            if (cursor < 0 || cursor == input.length()) {
                input += resourceText;
            } else {
                String start = input.substring(0, cursor);
                String end = input.substring(cursor, input.length());
                input = start + resourceText + end;
            }
            if (TextUtils.isEmpty(input))
                return;
            // Moves the caret past the inserted text, e.g. a cursor at 5 with a 4-character code
            // ends at 9.
            cursor += resourceText.length();
        }
        newTxt = input;
        // The whole text is turned into smiley spans again after every change, and setText
        // replaces the EditText content with the result.
        CharSequence charSequence = smileyParser.addSmileySpans(getContext(), newTxt, false);
        if (charSequence != null && !TextUtils.isEmpty(charSequence.toString())) {
            try {
                editText.setText(charSequence);
                editText.requestFocus();
                if (cursor >= 0) {
                    editText.setSelection(cursor);
                } else {
                    editText.setSelection(0);
                }
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An empty or null span result clears the EditText.
            editText.setText("");
        }
    }

    public void bindEt(EditText editText) {
        this.editText = editText;
    }

    /**
     * Heights below defaultHeight, or equal to the current height, are ignored; otherwise the
     * height is stored, sizes are recomputed and every page is rebuilt to fit.
     */
    public void updateExpressionBar(int height) {
        if (height >= defaultHeight && height != expressionHeight) {
            BTEngine.singleton().getSpMgr().getCommonSp().setKeyBoardHeight(height);
            computeLayoutSizes();
            populateExpressionGrids();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = expressionHeight;
                setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Applies the same height rule as computeLayoutSizes to the stored value, without changing
     * this view.
     */
    public int getLockHeight() {
        int preKeyBoardHeight = BTEngine.singleton().getSpMgr().getCommonSp().getKeyBoardHeight();
        return preKeyBoardHeight < defaultHeight ? defaultHeight : preKeyBoardHeight;
    }

    /**
     * Example: page 1, position 4 gives smiley index 35; the delete cell is handled before this is
     * reached.
     */
    private int toResourceIndex(int page, int position) {
        return page * 31 + position;
    }
}
