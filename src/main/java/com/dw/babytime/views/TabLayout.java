/*
 * Builds a horizontal row of TextView tabs of equal width, kept in tabViews in the same order as
 * their positions. selected is the highlighted index (-1 for none), and it sets both the text
 * colours and the underline drawn in onDraw. setTabs and setupWithViewPager each clear and rebuild
 * the tabs. In pager mode a click turns the pager and the page-change callback moves the
 * highlight; otherwise a click selects the tab directly.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equally wide text tabs with a line under the selected one. Tabs come from setTabs or
 * from a ViewPager's page titles; a tap selects the tab and tells the listener (or turns the
 * pager's page).
 */
public class TabLayout extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        void onTabReselected(int position);
    }

    private static final int COLOR_SELECTED = Color.parseColor("#FF333333");
    private static final int COLOR_NORMAL = Color.parseColor("#FF999999");

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<TextView> tabViews = new ArrayList<>();
    /**
     * -1 means no tab is highlighted, which also means no underline is drawn.
     */
    private int selected = -1;
    private OnTabSelectedListener listener;
    private ViewPager viewPager;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Needed so that LinearLayout calls onDraw for the underline.
        setWillNotDraw(false);
        indicatorPaint.setColor(COLOR_SELECTED);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setTabs(ArrayList<String> titles) {
        removeAllViews();
        tabViews.clear();
        // The selection is reset before rebuilding; a null list leaves an empty row, and otherwise
        // the first tab is selected.
        selected = -1;
        if (titles == null) {
            return;
        }
        for (int i = 0; i < titles.size(); i++) {
            addTab(titles.get(i), i);
        }
        if (!tabViews.isEmpty()) {
            selectTab(0);
        }
    }

    private void addTab(CharSequence title, final int index) {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setText(title);
        tab.setTextColor(COLOR_NORMAL);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether this is a reselection is decided before the click changes the selection.
                // In pager mode the highlight moves when the pager reports the page change. The
                // listener is called in both modes.
                boolean reselected = index == selected;
                if (viewPager != null) {
                    viewPager.setCurrentItem(index);
                } else {
                    selectTab(index);
                }
                if (listener != null) {
                    if (reselected) {
                        listener.onTabReselected(index);
                    } else {
                        listener.onTabSelected(index);
                    }
                }
            }
        });
        // Zero width with weight 1 gives every tab an equal share of the row.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        tabViews.add(tab);
    }

    /**
     * Marks the tab as selected without telling the listener.
     */
    public void selectTab(int position) {
        // Positions out of range are ignored, and with no tabs that means every position.
        if (position < 0 || position >= tabViews.size()) {
            return;
        }
        selected = position;
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
        invalidate();
    }

    /**
     * Builds the tabs from the pager's page titles and keeps tab and page in step.
     */
    public void setupWithViewPager(ViewPager pager) {
        // Passing null leaves pager mode off and the row empty.
        this.viewPager = pager;
        removeAllViews();
        tabViews.clear();
        selected = -1;
        if (pager == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                addTab(adapter.getPageTitle(i), i);
            }
        }
        // Swipes on the pager move the highlight through this callback.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(pager.getCurrentItem());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected < 0 || selected >= tabViews.size()) {
            return;
        }
        View tab = tabViews.get(selected);
        // The underline is 2 dp tall along the bottom edge and covers the middle half of the tab;
        // a 200 px tab gets a line from left + 50 to right - 50.
        float height = 2 * getResources().getDisplayMetrics().density;
        float inset = tab.getWidth() / 4f;
        canvas.drawRect(tab.getLeft() + inset, getHeight() - height, tab.getRight() - inset, getHeight(), indicatorPaint);
    }
}
