/*
 * Draws a scrollable grid of four-column rows grouped by date and turns touches into picker
 * actions. When any group has a title, each section adds a 40 dp band above its rows. layoutGrid
 * builds a DateGridRenderer from the date items, the cell spec and the counts; the renderer draws
 * the rows, the view tells it which rows are visible after every scroll, and the view draws the
 * pressed, excluded and selection marks on top. Touches go through a GestureDetector: a tap picks,
 * asks for the camera or opens the large view, a drag or fling scrolls within 0 to getMaxScrollY,
 * and a long press followed by moves reports a range selection. start reads the list and loader
 * set beforehand, and the optional slider follows the scroll offset and scrolls the grid when
 * dragged.
 */
package com.dw.babytime.mediapicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.dw.babytime.R;
import com.dw.babytime.mediapicker.cache.ImageLoader2;

import java.util.List;

import unnamed.DateGridRenderer;

/**
 * The picker's grid of thumbnails over the date groups of MediaDateItems (a title row above each
 * titled group). DateGridRenderer loads and draws the rows; this view lays them out, scrolls,
 * marks the picked items and turns taps, long presses and drags into Listener calls: a tap picks
 * (or, in multi-select, a tap on the mark toggles and elsewhere opens the large view), the
 * camera tile asks for the camera, and a long press then drag selects a range.
 */
public class GridViewSpecial extends View {
    /**
     * Static and shared by all instances; each constructor sets it to 14 sp in pixels.
     */
    public static float sTitleTextSize;
    /**
     * Cells per row; each group is rounded up to whole rows.
     */
    private static final int COLUMNS = 4;

    /** layout of a cell: its width, height, spacing, edge padding and the insets of the picture */
    public static class LayoutSpec {
        public int cellWidth;
        public int cellHeight;
        public int cellSpacing;
        public int edgePadding;
        public Rect pictureInsets = new Rect();
    }

    public interface Listener {
        void onImageClicked(int index);

        void onImageTapped(int index, boolean delete, boolean error);

        void onSelectStart(boolean selecting);

        boolean isOverMaxNum();

        void onSelected(int startIndex, int oldEnd, int newEnd, boolean called);

        void onSelectStop();

        void onLayoutComplete(boolean changed);

        boolean isSelected(IImage image);

        boolean atCloud(IImage image);

        void onLargeView(int pos);

        void onCameraImageClick(boolean color);

        long getDurationFromMP(String path);

        boolean isPhotoSelected();

        void onScroll(float alpha);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LayoutSpec spec = new LayoutSpec();
    private final GestureDetector gestureDetector;
    private final OverScroller scroller;
    private final Paint markPaint = new Paint();
    private Listener listener;
    private DateGridRenderer renderer;
    private List<MediaDateItem> dateItems;
    private ImageLoader2 imageLoader;
    private MediaPickerSlider slider;
    private Bitmap selectedMark;
    private Bitmap unselectedMark;
    /**
     * Extra height added once per section before its rows: 40 dp when any group has a title,
     * otherwise 0.
     */
    private int rowSpacing;
    /**
     * Fixed at the last layout and recomputed only when layoutGrid runs again.
     */
    private int totalRows;
    private int totalImages;
    private boolean running;
    private boolean multiSelect;
    private boolean exclusion;
    private boolean needSelectAll;
    /**
     * Set through setIsLastBucketId; when true, a relayout keeps the scroll offset, clamped to the
     * new content, instead of returning to the top.
     */
    private boolean keepPosition;
    private boolean canSlideSelected;
    /**
     * Flat index drawn with the dark overlay; -1 for none.
     */
    private int pressedIndex = -1;
    private boolean sliding;
    /**
     * Flat indexes of the long-pressed cell and of the cell last dragged over; -1 when no range
     * selection is running.
     */
    private int slideStart = -1;
    private int slideEnd = -1;
    /**
     * True from down until up or cancel; the slider reads it through its callback.
     */
    private boolean touching;

    /**
     * Given to the renderer along with the main-looper handler; running it invalidates the view.
     */
    private final Runnable redrawCallback = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public GridViewSpecial(Context context) {
        this(context, null);
    }

    public GridViewSpecial(Context context, AttributeSet attrs) {
        super(context, attrs);
        sTitleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        scroller = new OverScroller(context);
        // Translucent black, alpha 96 of 255, laid over the pressed cell and over excluded videos.
        markPaint.setColor(Color.argb(96, 0, 0, 0));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling so the grid stays under the finger.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (sliding) {
                    return true;
                }
                scrollToClamped(getScrollY() + (int) dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (sliding) {
                    return true;
                }
                // The velocity is negated because a finger moving up (negative vy) must raise the
                // scroll offset. The fling is bounded to 0 through the maximum scroll, and
                // computeScroll advances it each frame.
                scroller.fling(0, getScrollY(), 0, (int) -vy, 0, 0, 0, getMaxScrollY());
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press starts a range selection only when the view allows it; the
                // following moves are handled in onTouchEvent.
                startSlide(e.getX(), e.getY());
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMultiSelected(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setIsLastBucketId(boolean keepPosition) {
        this.keepPosition = keepPosition;
    }

    public void setExclusion(boolean exclusion) {
        this.exclusion = exclusion;
        invalidate();
    }

    public void setNeedSelectAll(boolean needSelectAll) {
        this.needSelectAll = needSelectAll;
    }

    public void setCanSlideSelected(boolean can) {
        this.canSlideSelected = can;
    }

    public void setImageList(List<MediaDateItem> dateItems) {
        this.dateItems = dateItems;
    }

    public void setImageLoader(ImageLoader2 imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setPressedIndex(int index) {
        pressedIndex = index;
        invalidate();
    }

    /**
     * The slider reads touch and fling state from this view and scrolls it to the offset it is
     * dragged to. A null view leaves any earlier slider in place.
     */
    public void bindSlider(View sliderView) {
        if (sliderView == null) {
            return;
        }
        slider = new MediaPickerSlider(sliderView);
        slider.setCallBack(new MediaPickerSlider.SliderCallBack() {
            @Override
            public boolean touching() {
                return touching;
            }

            @Override
            public boolean fling() {
                return !scroller.isFinished();
            }

            @Override
            public void sliding(int range) {
                scrollToClamped(range);
            }
        });
    }

    public void recoverSlider() {
        if (slider != null) {
            slider.recoverSlider();
        }
    }

    /** builds the renderer for the current lists and size and starts loading the visible rows */
    public void start() {
        // running is set even without a width, so onSizeChanged does the first layout once the
        // view has been measured.
        running = true;
        if (getWidth() <= 0) {
            return;
        }
        layoutGrid();
        invalidate();
    }

    public void stop() {
        // Ends any range selection with onSelectStop, releases the renderer so nothing is drawn
        // until the next start, and halts any fling.
        running = false;
        stopSlideSelected();
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        scroller.forceFinished(true);
    }

    public void stopSlideSelected() {
        if (sliding) {
            sliding = false;
            slideStart = -1;
            slideEnd = -1;
            if (listener != null) {
                listener.onSelectStop();
            }
        }
    }

    /**
     * Sums the list counts of all groups and skips null groups or lists; flat indexes run through
     * the groups in this same order.
     */
    private int countImages() {
        int n = 0;
        if (dateItems != null) {
            for (MediaDateItem item : dateItems) {
                if (item != null && item.getImageList() != null) {
                    n += item.getImageList().getCount();
                }
            }
        }
        return n;
    }

    private int countRows() {
        int rows = 0;
        if (dateItems != null) {
            for (MediaDateItem item : dateItems) {
                if (item != null && item.getImageList() != null) {
                    // Rounding up per group means groups never share a row. Example: groups of 5
                    // and 3 give 2 + 1 = 3 rows.
                    rows += (item.getImageList().getCount() + COLUMNS - 1) / COLUMNS;
                }
            }
        }
        return rows;
    }

    private boolean hasTitles() {
        if (dateItems != null) {
            for (MediaDateItem item : dateItems) {
                if (item != null && !TextUtils.isEmpty(item.mTitle)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void layoutGrid() {
        int width = getWidth();
        float density = getResources().getDisplayMetrics().density;
        // Example: at density 3 and width 1080, spacing and edge padding are 6 px each, and every
        // cell is (1080 - 12 - 18) / 4 = 262 px square.
        spec.cellSpacing = (int) (2 * density);
        spec.edgePadding = spec.cellSpacing;
        spec.cellWidth = (width - spec.edgePadding * 2 - spec.cellSpacing * (COLUMNS - 1)) / COLUMNS;
        spec.cellHeight = spec.cellWidth;
        spec.pictureInsets.set(0, 0, 0, 0);
        rowSpacing = hasTitles() ? (int) (40 * density) : 0;
        totalImages = countImages();
        totalRows = countRows();
        if (renderer != null) {
            renderer.release();
        }
        Bitmap cameraTile = BitmapFactory.decodeResource(getResources(), R.drawable.ic_picker_camera_tile);
        renderer = new DateGridRenderer(getContext(), handler, redrawCallback, dateItems, spec, COLUMNS,
                width, 1, rowSpacing, spec.edgePadding,
                getResources().getString(R.string.str_picker_select_all),
                getResources().getString(R.string.str_picker_unselect_all),
                totalImages, totalRows, needSelectAll && multiSelect, cameraTile, imageLoader, false);
        // Clamping keeps an old offset valid when the new content is shorter.
        if (!keepPosition) {
            scrollTo(0, 0);
        } else {
            scrollToClamped(getScrollY());
        }
        // The slider gets the new scroll range and view height so its position maps onto the
        // grid's offset.
        if (slider != null) {
            slider.setMaxGridScrollY(getMaxScrollY());
            slider.setGridViewHeight(getHeight());
        }
        updateVisibleRange();
        if (listener != null) {
            listener.onLayoutComplete(true);
        }
    }

    private int rowPitch() {
        return spec.cellHeight + spec.cellSpacing;
    }

    /**
     * Top of a row in content pixels: one row pitch for each row above it, plus one title band for
     * each section before it as numbered by the renderer. Example: 262 px cells with 6 px spacing,
     * a 120 px band and row 3 in section 1 give 3 * 268 + 120 = 924.
     */
    private int rowTop(int row) {
        int section = renderer != null ? renderer.getRowSection(row) : 0;
        return row * rowPitch() + section * rowSpacing;
    }

    private int contentHeight() {
        if (totalRows <= 0) {
            return 0;
        }
        // A cell's bottom sits one pitch below its row top, so this leaves one spacing below the
        // last cell, matching the spacing above the first.
        return rowTop(totalRows - 1) + rowPitch() + spec.cellSpacing;
    }

    private int getMaxScrollY() {
        // 0 when the content fits, and such a grid cannot scroll.
        return Math.max(0, contentHeight() - getHeight());
    }

    private void scrollToClamped(int y) {
        int max = getMaxScrollY();
        if (y > max) y = max;
        if (y < 0) y = 0;
        scrollTo(0, y);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Every scroll, whether from a drag, fling, slider or layout, refreshes the renderer's
        // visible rows and the slider, then reports 0 to 1 for how far the first row has moved
        // out. Example: with a 268 px pitch, offset 134 gives 0.5 and any offset past 268 gives 1.
        super.onScrollChanged(l, t, oldl, oldt);
        updateVisibleRange();
        if (slider != null) {
            slider.updateSliderWithScrollY(t);
        }
        if (listener != null && rowPitch() > 0) {
            listener.onScroll(Math.min(1f, (float) t / rowPitch()));
        }
    }

    /**
     * Walks down from the first row: start becomes the first row whose bottom is below the top
     * edge, and end becomes one past the last row whose top is above the bottom edge. start stops
     * at the last row even when every row is above the view.
     */
    private void updateVisibleRange() {
        if (renderer == null || totalRows <= 0) {
            return;
        }
        int top = getScrollY();
        int bottom = top + getHeight();
        int start = 0;
        while (start < totalRows - 1 && rowTop(start) + rowPitch() <= top) {
            start++;
        }
        int end = start;
        while (end < totalRows && rowTop(end) < bottom) {
            end++;
        }
        renderer.setVisibleRange(start, end);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Relayouts only after start, so the cell size follows each new width.
        if (running && w > 0) {
            layoutGrid();
        }
    }

    @Override
    public void computeScroll() {
        // Advances only while the OverScroller has a fling running; each new offset is clamped
        // again and another frame is requested.
        if (scroller.computeScrollOffset()) {
            scrollToClamped(scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    /** the flat index of the cell at view point x, y; -1 between cells */
    private int indexAt(float x, float y) {
        // Walks rows from the top, so a point above a row's cells, in a spacing or a title band,
        // returns -1 at once. The column is the x offset past the edge padding divided by the cell
        // pitch, so the gap after a cell still maps to that cell. Example: x 300 with 6 px padding
        // and 268 px pitch gives column 1.
        if (renderer == null) {
            return -1;
        }
        int contentY = (int) y + getScrollY();
        for (int row = 0; row < totalRows; row++) {
            int top = rowTop(row) + spec.cellSpacing;
            if (contentY < top) {
                return -1;
            }
            if (contentY < top + spec.cellHeight) {
                int col = (int) (x - spec.edgePadding) / (spec.cellWidth + spec.cellSpacing);
                if (x < spec.edgePadding || col >= renderer.getItemCount(row)) {
                    return -1;
                }
                // The flat index is the row's first index, taken from the renderer, plus the
                // column.
                return renderer.getRowStartIndex(row) + col;
            }
        }
        return -1;
    }

    /**
     * Finds the group by subtracting each group's count in turn. Example: with groups of 5 and 3,
     * index 6 is item 1 of the second group; an index past the end gives null.
     */
    private IImage imageAt(int index) {
        if (dateItems == null || index < 0) {
            return null;
        }
        int top = 0;
        for (MediaDateItem item : dateItems) {
            if (item == null || item.getImageList() == null) {
                continue;
            }
            int count = item.getImageList().getCount();
            if (index < top + count) {
                return item.getImageList().getImageAt(index - top);
            }
            top += count;
        }
        return null;
    }

    /** the cell's rectangle in content coordinates */
    private void cellRect(int index, Rect out) {
        int row = renderer.findRowForIndex(index);
        int col = index - renderer.getRowStartIndex(row);
        int left = spec.edgePadding + col * (spec.cellWidth + spec.cellSpacing);
        int top = rowTop(row) + spec.cellSpacing;
        out.set(left, top, left + spec.cellWidth, top + spec.cellHeight);
    }

    private void onTap(float x, float y) {
        int index = indexAt(x, y);
        if (index < 0 || listener == null) {
            return;
        }
        IImage image = imageAt(index);
        if (image == null) {
            return;
        }
        // The camera tile is checked before the selection mode, so it asks for the camera in both
        // single and multi-select.
        if (image.getId() == BaseImageList.CAMERA_ITEM_ID) {
            listener.onCameraImageClick(false);
            return;
        }
        if (!multiSelect) {
            listener.onImageTapped(index, false, true);
            return;
        }
        Rect cell = new Rect();
        cellRect(index, cell);
        int contentY = (int) y + getScrollY();
        // The mark area is the top-right third of the cell in each direction. Example: for a 262
        // px cell at left 6 and top 6, the tap needs x at least 268 - 87 = 181 and content y at
        // most 6 + 87 = 93.
        boolean onMark = x >= cell.right - cell.width() / 3 && contentY <= cell.top + cell.height() / 3;
        if (onMark) {
            listener.onImageClicked(index);
        } else {
            listener.onLargeView(index);
        }
    }

    private void startSlide(float x, float y) {
        // A long press on a gap, past the end or on the camera tile starts nothing, because
        // imageAt returns null for -1.
        if (!multiSelect || !canSlideSelected || listener == null) {
            return;
        }
        int index = indexAt(x, y);
        IImage image = imageAt(index);
        if (image == null || image.getId() == BaseImageList.CAMERA_ITEM_ID) {
            return;
        }
        sliding = true;
        slideStart = index;
        slideEnd = index;
        // onSelectStart learns whether the pressed image was already selected, then the first
        // onSelected covers only that cell.
        listener.onSelectStart(listener.isSelected(image));
        listener.onSelected(slideStart, slideEnd, slideEnd, true);
        invalidate();
    }

    private void moveSlide(float x, float y) {
        int index = indexAt(x, y);
        // A new end is reported only when the finger reaches a different cell; gaps keep the last
        // end, and the old end is passed along with the new one.
        if (index < 0 || index == slideEnd) {
            return;
        }
        int oldEnd = slideEnd;
        slideEnd = index;
        listener.onSelected(slideStart, oldEnd, slideEnd, true);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Range selection and touch state are handled first, then the gesture detector always gets
        // the event. Returning true keeps the whole gesture coming to this view.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (sliding) {
                    moveSlide(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // Lifting or cancelling ends any range selection and asks the slider to hide.
                stopSlideSelected();
                if (slider != null) {
                    slider.postHideSlider();
                }
                break;
            default:
                break;
        }
        gestureDetector.onTouchEvent(event);
        // The slider is shown only on moves, and only when the grid can scroll.
        if (slider != null && event.getActionMasked() == MotionEvent.ACTION_MOVE && getMaxScrollY() > 0) {
            slider.showSlider();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer == null) {
            return;
        }
        // Rows are drawn first and the marks after them, so the overlays sit on top of the
        // thumbnails.
        renderer.drawRows(canvas, getWidth(), getHeight(), getScrollY(), listener);
        drawMarks(canvas);
    }

    /**
     * Decodes each mark bitmap once, on first use, and keeps it.
     */
    private Bitmap mark(boolean selected) {
        if (selected) {
            if (selectedMark == null) {
                selectedMark = BitmapFactory.decodeResource(getResources(), R.drawable.ic_selected_file_overlay);
            }
            return selectedMark;
        }
        if (unselectedMark == null) {
            unselectedMark = BitmapFactory.decodeResource(getResources(), R.drawable.ic_unselected_file_overlay);
        }
        return unselectedMark;
    }

    /**
     * Walks flat indexes in order, skips cells wholly above the view and stops at the first cell
     * below it, since indexes run down the content. The pressed cell gets the dark overlay, as do
     * videos in exclusion mode; in multi-select the mark bitmap sits at the cell's top-right
     * corner. The camera tile gets no mark.
     */
    private void drawMarks(Canvas canvas) {
        if (listener == null || totalImages <= 0) {
            return;
        }
        int top = getScrollY();
        int bottom = top + getHeight();
        Rect cell = new Rect();
        for (int index = 0; index < totalImages; index++) {
            cellRect(index, cell);
            if (cell.bottom < top) {
                continue;
            }
            if (cell.top > bottom) {
                break;
            }
            IImage image = imageAt(index);
            if (image == null || image.getId() == BaseImageList.CAMERA_ITEM_ID) {
                continue;
            }
            boolean selected = listener.isSelected(image);
            if (index == pressedIndex || (exclusion && ImageManager.isVideo(image))) {
                canvas.drawRect(cell, markPaint);
            }
            if (multiSelect) {
                Bitmap m = mark(selected);
                if (m != null) {
                    canvas.drawBitmap(m, cell.right - m.getWidth(), cell.top, null);
                }
            }
        }
    }
}
