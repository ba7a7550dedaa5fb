/*
 * Shows a vertical list of fixed-height text rows in a ScrollView. halfOffset blank rows are added
 * at the top and at the bottom, so the first and last real items can still reach the middle slot.
 * setData builds the rows, and onScrollChanged colours whichever row sits in the middle slot. When
 * a touch is released, a polling Runnable waits for scrolling to stop, snaps to the nearest row
 * and reports the real index (selectedIndex minus halfOffset) together with wheelOrder.
 * setHalfOffset, setWheelCount, setParentViewWidth, setWheelTextSize, setShowUnit and
 * setWheelOrder only affect rows built by a later setData call.
 */
package com.dw.babytime.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dw.babytime.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件
 */
@SuppressLint("ClickableViewAccessibility")
public class BTWheelView extends ScrollView{

    public final static float WIDTH_SCALE = 0.75F;

    /**
     * With showUnit set, FIRST, SECOND and THIRD append the year, month and day unit strings.
     * FORTH and any other value append nothing.
     */
    public static class WHEELORDER{
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD  = 3;
        public static final int FORTH = 4;
    }

    /**
     * Only title is read in this class. id, superId and level are carried for callers.
     */
    public static class WheelItem{
        public String title;
        public int id;
        public int superId;
        public int level;

        public WheelItem(String title){
            this.title = title;
        }

        public WheelItem(String title, int id){
            this.title = title;
            this.id = id;
        }
    }

    public interface OnBTWheelViewSelectedListener{
        void onSelected(int position, int wheelOrder);
    }

    private OnBTWheelViewSelectedListener selectedListener;
    private LinearLayout wheelLayout;
    private List<WheelItem> items;
    /**
     * One shared instance is used for every padding row. Its empty title gives a row with no text
     * and no click listener.
     */
    private WheelItem emptyItem = new WheelItem("");
    private Context context;
    private int itemHeight;
    private Paint paint;
    private int visibleCount;
    /**
     * Number of blank rows on each side. The visible height is 2 * halfOffset + 1 rows, so 1 gives
     * 3 rows.
     */
    private int halfOffset  = 1;   //与visibleCount关联
    private int wheelOrder;
    private int parentWidth;
    /**
     * Divides parentWidth, so 810 px shared by 3 wheels gives each wheel 270 px.
     */
    private int wheelCount = 1;
    private int textSize = 16;
    /**
     * Index into the padded list, not into the caller's list.
     */
    private int selectedIndex;
    /**
     * Scroll position from the previous poll. Two equal readings mean scrolling has stopped.
     */
    private int scrollSnapshot;//滚动位置快照

    private boolean showUnit;
    private int normalTextColor;
    private int selectedTextColor;
    private String yearUnit;
    private String monthUnit;
    private String dayUnit;


    public BTWheelView(Context context) {
        super(context);
        init(context);
    }

    public BTWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BTWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("NewApi")
    private void init(Context context) {
        this.context = context;
        // This dimen sets the row height, which is also the snap step. The underline width reads
        // the same dimen.
        itemHeight = getResources().getDimensionPixelSize(R.dimen.wheel_item_selected_width);
        normalTextColor = getResources().getColor(R.color.bt_wheel_text_nor);
        selectedTextColor = getResources().getColor(R.color.bt_wheel_text_sel);
        yearUnit = context.getResources().getString(R.string.str_bt_wheel_year_unit);
        monthUnit = context.getResources().getString(R.string.str_bt_wheel_month_unit);
        dayUnit = context.getResources().getString(R.string.str_bt_wheel_day_unit);

        /**
         * API 9 及以上关闭 overscroll 效果
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Turns off the overscroll glow and bounce at both ends.
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        //去除滚动条
        setScrollbarFadingEnabled(false);
        setVerticalScrollBarEnabled(false);

        //初始化布局容器
        wheelLayout = new LinearLayout(this.context);
        wheelLayout.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes a single child, so every row goes into this vertical layout.
        addView(wheelLayout);

        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.bt_dialog_confirm_color));
        // The stroke width of the underline under the middle slot comes from this dimen.
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.wheel_item_selected_height));
        setupDrawable();
    }

    public void setOnBTWheelViewSelectedListener(OnBTWheelViewSelectedListener listener){
        selectedListener = listener;
    }

    public void setShowUnit(boolean show){
        showUnit = show;
    }

    public void setWheelOrder(int order){
        wheelOrder = order;
    }

    public void setHalfOffset(int half) {
        halfOffset = half;
    }

    public void setWheelCount(int count){
        this.wheelCount = count;
    }

    public void setWheelTextSize(int size){
        this.textSize = size;
    }

    public void setParentViewWidth(int width){
        parentWidth = width;
    }

    //设置数据源
    public void setData(List<WheelItem> mList)
    {
        // Null or empty input is treated as an empty list, so only padding rows are built. With
        // halfOffset 1 that gives two blank rows.
        if(mList == null || mList.isEmpty()){
            mList = new ArrayList<>();
        }
        //头部尾部插入空行
        List<WheelItem> newList = new ArrayList<>();
        newList.addAll(mList);
        // For example, items [A, B, C] with halfOffset 1 become ["", A, B, C, ""], and
        // selectedIndex 1 points at A.
        int offset = halfOffset;
        for(int i =0; i< offset;i++){
            // Each pass adds one blank row at the head and one at the tail.
            newList.add(0, emptyItem);
            newList.add(emptyItem);
        }
        // The selection moves to the first real item, but nothing scrolls, highlights or notifies
        // here.
        selectedIndex = offset;
        items = newList;
        populateItems();
    }



    private void populateItems(){
        if(items == null || items.isEmpty() || wheelLayout == null) return;
        wheelLayout.removeAllViews();
        // Must be set before createItemView, which uses it for the view heights.
        visibleCount = halfOffset * 2 + 1;
        for (int i = 0; i < items.size();i++){
            WheelItem item = items.get(i);
            if(item == null) continue;
            TextView itemView = createItemView(item.title, i);
            if(itemView != null){
                wheelLayout.addView(itemView);
            }
        }
    }

    private TextView createItemView(String title, int position){
        TextView textView = new TextView(context);
        int width = getResources().getDimensionPixelSize(R.dimen.wheel_item_text_max_width);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, itemHeight);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(layoutParams);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        setItemText(textView, title);
        // Only rows with text respond to clicks, so padding rows cannot be selected by tapping.
        if(!TextUtils.isEmpty(title)){
            textView.setOnClickListener(new ItemClickListener(position));
        }
        textView.setGravity(Gravity.CENTER);
        // The container and this view get their size again for every row. The height is itemHeight
        // * visibleCount, for example 48 px * 3 = 144 px. The width is parentWidth / wheelCount,
        // so it is 0 unless setParentViewWidth was called first.
        wheelLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,itemHeight * visibleCount));
        setLayoutParams(new LinearLayout.LayoutParams(parentWidth/wheelCount, itemHeight * visibleCount));
        return textView;
    }

    private void setItemText(TextView textView, String title){
        if(textView == null) return;
        if(TextUtils.isEmpty(title)){
            return;
        }
        if(showUnit){
            if(wheelOrder == WHEELORDER.FIRST){
                title = title + yearUnit;
            }else if(wheelOrder == WHEELORDER.SECOND){
                title = title + monthUnit;
            }else if(wheelOrder == WHEELORDER.THIRD){
                title = title + dayUnit;
            }
        }
        textView.setText(title);
    }

    class ItemClickListener implements OnClickListener{
        private int position;
        ItemClickListener(int position){
            this.position = position;
        }
        public void onClick(View v) {
            // A tap on padded row p scrolls smoothly to real index p - halfOffset and notifies the
            // listener.
            setselection(position - halfOffset, false, true);
        }
    }

    /**
     * t is the vertical scroll offset. After n whole rows have scrolled, padded row n + halfOffset
     * sits in the middle slot, and it becomes the next row once more than half a row has passed.
     * With itemHeight 48 and halfOffset 1, t = 70 gives n 1 and remainder 22, so row 2 is
     * highlighted. t = 80 gives remainder 32, so row 3 is highlighted.
     */
    private void highlightByScroll(int t){
        if(wheelLayout != null && wheelLayout.getChildCount() > 0){
            // This already equals the remainder-zero case, so only the more-than-half branch
            // changes i.
            int i = t / itemHeight + halfOffset;
            int m = t % itemHeight;
            int n = t / itemHeight;
            if(m == 0){
                i = n + halfOffset;
            }else if(m > itemHeight / 2){
                i = n + halfOffset + 1;
            }
            int count = wheelLayout.getChildCount();
            for(int index = 0; index < count; index++){
                TextView textView = (TextView) wheelLayout.getChildAt(index);
                // A null child ends the whole colouring pass.
                if(textView == null) return;
                if(i == index){
                    textView.setTextColor(selectedTextColor);
                }else {
                    textView.setTextColor(normalTextColor);
                }
            }
        }
    }

    /**
     * 配置选中的item
     */
    private void highlightSelected(){
        if(wheelLayout != null && wheelLayout.getChildCount() > 0){
            int count = wheelLayout.getChildCount();
            for(int i = 0; i < count; i++){
                TextView textView = (TextView) wheelLayout.getChildAt(i);
                if(textView == null) return;
                if(selectedIndex == i){
                    textView.setTextColor(selectedTextColor);
                }else {
                    textView.setTextColor(normalTextColor);
                }
            }
        }
    }

    /**
     * 绘制选中项下方的分隔线
     */
    private void setupDrawable(){
        // Draws a line under the middle slot at y = (halfOffset + 1) * itemHeight, for example 2 *
        // 48 = 96 px, centred horizontally with the dimen width.
        Drawable drawable = new Drawable() {
            @Override
            public void draw(@NonNull Canvas canvas) {
                int width = getResources().getDimensionPixelSize(R.dimen.wheel_item_selected_width);
                int startX = (BTWheelView.this.getWidth() - width) / 2;
                canvas.drawLine(startX, (halfOffset + 1) * itemHeight, startX + width, (halfOffset + 1) * itemHeight, paint);
            }

            @Override
            public void setAlpha(int i) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return 0;
            }
        };
        setBackgroundDrawable(drawable);
    }


    private void notifySelected(){
        if(selectedListener != null){
            // Reports the index in the caller's list, not in the padded list.
            selectedListener.onSelected(selectedIndex - halfOffset, wheelOrder);
        }
    }

    /**
     * position is the index in the caller's list. Scrolling to position * itemHeight brings padded
     * row position + halfOffset into the middle slot. The work runs 20 ms later. With highlight
     * true the rows are only recoloured, with no callback. With highlight false the listener is
     * notified, and any row colouring comes from onScrollChanged.
     */
    public void setselection(final int position, final boolean highlight, final boolean smooth){
        selectedIndex = halfOffset + position;
        postDelayed(new Runnable() {
            public void run() {
                if(smooth){
                    smoothScrollTo(0, position * itemHeight);
                }else {
                    scrollTo(0, position * itemHeight);
                }
                if(highlight){
                    highlightSelected();
                }else {
                    notifySelected();
                }
            }
        },20);
    }

    /**
     * Jumps without animation and highlights, and never notifies the listener.
     */
    public void setselection(final int position) {
        selectedIndex = halfOffset + position;
        postDelayed(new Runnable() {
            public void run() {
                scrollTo(0, position * itemHeight);
                highlightSelected();
            }
        }, 20);
    }

    /**
     * 重置滚轮
     */
    public void resetWheel(){
        // The scroll to the top is posted, while the polling is removed and the scroller is
        // stopped right away, so the later scroll does not lead to a snap or a callback.
        // selectedIndex is not changed.
        post(new Runnable() {
            public void run() {
                scrollTo(0, 0);
            }
        });
        removeCallbacks(scrollChecker);
        stopScroller();
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scrolls that do not change the vertical offset do not recolour the rows.
        if(oldt == t){
            return;
        }
        highlightByScroll(t);
    }

    public void computeScroll() {
        super.computeScroll();
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Polling starts only on ACTION_UP. Other actions, including ACTION_CANCEL, do not start
        // it.
        if(ev.getAction() == MotionEvent.ACTION_UP){
            startScrollerTask();
        }
        return super.onTouchEvent(ev);
    }

    public void fling(int velocityY) {
        // Halving the velocity makes flings travel a shorter distance.
        super.fling(velocityY / 2);
    }


    public void startScrollerTask(){
        scrollSnapshot = getScrollY();
        postDelayed(scrollChecker, 50);
    }

    /**
     * With itemHeight 48 and halfOffset 1: stopping at 100 gives remainder 4 and n 2, so it snaps
     * up to 96 and selectedIndex becomes 3 (real index 2). Stopping at 120 has remainder 24, which
     * is not more than 24, so it also snaps to 96. Stopping at 130 snaps down to 144, and
     * selectedIndex becomes 4.
     */
    private Runnable scrollChecker = new Runnable() {
        public void run() {
            int newY = getScrollY();
            if (scrollSnapshot == newY) {//停止了
                final int remainder = scrollSnapshot % itemHeight;
                final int n = scrollSnapshot / itemHeight;
                if (remainder == 0) {
                    // Stopping exactly on the row that is already selected gives no callback, so
                    // the same selection is not reported twice.
                    if(n + halfOffset == selectedIndex){
                        return;
                    }
                    selectedIndex = n + halfOffset;
                    notifySelected();
                } else {
                    if (remainder > itemHeight / 2) {
                        // The listener is notified as soon as the smooth scroll starts, not when
                        // it finishes.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                smoothScrollTo(0, scrollSnapshot - remainder + itemHeight);
                                selectedIndex = n + halfOffset + 1;
                                notifySelected();
                            }
                        });
                    } else {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                smoothScrollTo(0, scrollSnapshot - remainder);
                                selectedIndex = n + halfOffset;
                                notifySelected();
                            }
                        });
                    }
                }
            }else {
                // Still moving, so the position is read again and checked after another 50 ms
                // until two readings match.
                scrollSnapshot = getScrollY();
                postDelayed(scrollChecker, 50);
            }
        }
    };

    /**
     * Clears only the padded copy made in setData, so the caller's list is untouched. After this,
     * wheelLayout is null and populateItems returns early, so the view cannot be filled again.
     */
    public void destory(){
        if(items != null){
            items.clear();
            items = null;
        }
        if(wheelLayout != null){
            wheelLayout.removeAllViews();
            wheelLayout = null;
        }
        removeCallbacks(scrollChecker);
    }

    @SuppressLint("NewApi")
    private void stopScroller(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            OverScroller overScroller = getScroller();
            if (overScroller != null) {
                overScroller.forceFinished(true);
                overScroller.abortAnimation();
            }
        }
    }

    /**
     * Reports true when the scroller cannot be read.
     */
    public boolean isFinished(){
        OverScroller scroller = getScroller();
        if (scroller != null){
            return scroller.isFinished();
        }
        return true;
    }

    /**
     * Reads ScrollView's private field mScroller by reflection. Any failure is printed and gives
     * null, which callers treat as having no scroller.
     */
    private OverScroller getScroller(){
        OverScroller overScroller = null;
        try {
            Field field = ScrollView.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            overScroller = (OverScroller)field.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return overScroller;
    }


}
