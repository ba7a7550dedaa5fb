package com.dw.babytime.album;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dw.babytime.R;

/**
 * A {@link ViewGroup} which arranges child in matrix and allows to expand
 * elements on demand. {@link PhotoLayout} also lets you choose the desired
 * column count to place your children.
 * <p/>
 * The arrangement strategy is very simple: {@link PhotoLayout} is filled from
 * left to right and from top to bottom with the {@link #columnCount} first
 * views. Once the first line is full, the same process is repeated. In
 * addition, a {@link PhotoLayout} is able to handle neighbor horizontal and
 * vertical spacing.
 */
public class PhotoLayout extends ViewGroup {
    /**
     * Used only in single-photo mode, to clamp the cell height.
     */
    private int maxSinglePhotoHeight;

    private int minSinglePhotoHeight;

    public static class LayoutParams extends MarginLayoutParams {
        /**
         * The index of the child.
         */
        public int index;

        /**
         * Filled by setup() during onMeasure and read in onLayout, relative to this layout.
         */
        int offsetX;
        int offsetY;

        /**
         * Set in addView and cleared once the first measure has assigned the id.
         */
        boolean needsIdAssignment;

        /**
         * The index fixes the cell: column index % columnCount, row index / columnCount. The other
         * constructors leave the index at 0.
         */
        public LayoutParams(int index) {
            super(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            this.index = index;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public void setup(int column, int row,
                          int itemWidth, int itemHeight,
                          int cellWidth, int cellHeight,
                          int paddingLeft, int paddingTop,
                          int spacing) {

            // Example for offsetX: cellWidth 100, itemWidth 80, column 1, paddingLeft 10, spacing
            // 2 and leftMargin 0 give 10 + 102 + 10 = 122, which centres the item in its cell.
            width = itemWidth - leftMargin - rightMargin;
            height = itemHeight - topMargin - bottomMargin;

            offsetX = (paddingLeft +
                    column * (cellWidth + spacing)) +
                    (cellWidth - itemWidth) / 2 +
                    leftMargin; // Horizontal gravity CENTER
            offsetY = (paddingTop +
                    row * (cellHeight + spacing)) +
                    (cellHeight - itemHeight) / 2 +
                    topMargin; // Vertical gravity CENTER
        }
    }

    /**
     * <p/>
     * The desired number of columns that will be used to layout the children.
     * The default value is 4 columns.
     */
    private int columnCount;
    private int rowCount;

    /**
     * <p/>
     * The CELL width that will be used to layout the children. This width
     * corresponds to the real width of the cells. Children can be smaller than
     * this value but not larger.
     */
    private int cellWidth;
    private int cellHeight;

    private int oriPhotoWidth = 0;
    private int oriPhotoHeight = 0;

    private int itemWidth;
    private int itemHeight;

    private int expandLimit = -1;

    private int paddingStart;
    private int paddingEnd;
    private int paddingTop;
    private int paddingBottom;

    private int spacing;

    private boolean singlePhoto;

    public PhotoLayout(Context context) {
        this(context, null);
    }

    public PhotoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PhotoLayout, defStyle, 0);

        // Indices are positions in R.styleable.PhotoLayout, so reordering its attributes changes
        // which value each read gets. An item size of -1 means the item takes its size from the
        // cell.
        itemWidth = a.getDimensionPixelSize(8, -1);
        itemHeight = a.getDimensionPixelSize(7, -1);
        columnCount = a.getInt(6, 4);

        paddingStart = a.getDimensionPixelSize(3, 0);
        paddingEnd = a.getDimensionPixelSize(4, 0);
        paddingTop = a.getDimensionPixelSize(5, 0);
        paddingBottom = a.getDimensionPixelSize(2, 0);

        spacing = a.getDimensionPixelSize(9, 2);
        singlePhoto = a.getBoolean(10, false);
        maxSinglePhotoHeight = a.getDimensionPixelSize(0, 480);
        minSinglePhotoHeight = a.getDimensionPixelSize(1, 100);
        if (singlePhoto) {
            // Single-photo mode always uses one column, whatever the column attribute says.
            columnCount = 1;
        }
        a.recycle();
    }

    public void setOriPhotoHeight(int oriPhotoHeight) {
        this.oriPhotoHeight = oriPhotoHeight;
    }

    public void setOriPhotoWidth(int oriPhotoWidth) {
        this.oriPhotoWidth = oriPhotoWidth;
    }

    public boolean isSinglePhoto() {
        return singlePhoto;
    }

    /**
     * Collapsing stores item as the limit, so only the first item children are measured and laid
     * out, and later ones are made GONE. Expanding clears the limit. A limit of 0
     * or less means no limit.
     */
    public void expand(boolean exp, int item) {
        final int count = getChildCount();

        if (exp) {
            int start = expandLimit > 0 ? expandLimit : item;
            start = start < 0 ? 0 : start;
            for (int i = start; i < count; ++i) {
                final View child = getChildAt(i);
                child.setVisibility(View.VISIBLE);
            }
            expandLimit = -1;
        } else {
            for (int i = item; i < count; ++i) {
                final View child = getChildAt(i);
                child.setVisibility(View.GONE);
            }
            expandLimit = item;
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!checkLayoutParams(params)) {
            params = generateLayoutParams(params);
        }
        ((LayoutParams) params).needsIdAssignment = true;

        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The width must be bounded. The height is computed from the rows, so an UNSPECIFIED
        // height is accepted.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("PhotoLayout cannot have UNSPECIFIED dimensions");
        }

        final int paddingStart = this.paddingStart;
        final int paddingEnd = this.paddingEnd;
        final int paddingTop = this.paddingTop;
        final int paddingBottom = this.paddingBottom;

        final int spacing = this.spacing;

        // Example: widthSize 330, paddings 5 and 5, 4 columns, spacing 2 give 314, so cellWidth is
        // 78 and 2 px are dropped by integer division.
        final int width = widthSize - paddingStart
                - paddingEnd - (columnCount - 1) * spacing;

        cellWidth = width / columnCount;

        if (singlePhoto) {
            // Unknown photo sizes fall back to a square cell. These writes stay in the fields, so
            // later measures keep the fallback until the setters are called again.
            if (oriPhotoWidth <= 0) {
                oriPhotoWidth = cellWidth;
            }

            if (oriPhotoHeight <= 0) {
                oriPhotoHeight = oriPhotoWidth;
            }

            // Keeps the aspect ratio: a 400x300 photo in a 200 cell gives 150. A 300x900 photo in
            // a 300 cell gives 900, which is over 480, so the item becomes 160x480. Below the
            // minimum, the cell grows but the item keeps its height and is centred.
            cellHeight = oriPhotoHeight * cellWidth / oriPhotoWidth;

            if (cellHeight <= maxSinglePhotoHeight) {
                itemWidth = cellWidth;
                itemHeight = cellHeight;
                if (cellHeight < minSinglePhotoHeight) {
                    cellHeight = minSinglePhotoHeight;
                }
            } else {
                cellHeight = maxSinglePhotoHeight;
                itemWidth = oriPhotoWidth * cellHeight / oriPhotoHeight;
                itemHeight = cellHeight;
            }

        } else {
            // Grid cells are square. An item size from attributes is kept only if it fits the
            // cell; otherwise the item fills the cell.
            cellHeight = cellWidth;

            if (cellHeight < itemWidth || itemWidth <= 0) {
                itemWidth = cellWidth;
            }
            if (cellHeight < itemHeight || itemHeight <= 0) {
                itemHeight = cellHeight;
            }
        }

        final int count = getChildCount();


        final int itemWidth = this.itemWidth;
        final int itemHeight = this.itemHeight;

        final int expandLimit = this.expandLimit;

        // Rows round up: 7 visible children in 4 columns give 2 rows.
        final int visibleCount = expandLimit > 0 ? Math.min(expandLimit, count) : count;
        rowCount = visibleCount / columnCount;
        if (visibleCount % columnCount != 0) {
            ++rowCount;
        }

        for (int i = 0; i < visibleCount; ++i) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // Position comes from params.index, not from the child order i.
            params.setup(params.index % columnCount, params.index / columnCount, itemWidth,
                    itemHeight, cellWidth, cellHeight, paddingStart, paddingTop, spacing);

            if (params.needsIdAssignment) {
                // The id combines the index's low 16 bits with fixed high bits, so children with
                // equal indices get the same id.
                child.setId(0x7ff10000 | ((params.index) & 0xFFFF));
                params.needsIdAssignment = false;
            }

            child.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
        }

        // Example: 2 rows, cellHeight 78, spacing 2 and no padding give 158.
        int actualHeight = paddingBottom + paddingTop;
        if (rowCount > 0) {
            actualHeight += (rowCount * cellHeight) + ((rowCount - 1) * spacing);
        } else {
            actualHeight += 0;
        }

        setMeasuredDimension(widthSize, actualHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        final int expandLimit = this.expandLimit;
        // Must match visibleCount in onMeasure, because only those children received offsets and a
        // measure.
        final int visibleCount = expandLimit > 0 ? Math.min(expandLimit, count) : count;

        for (int i = 0; i < visibleCount; ++i) {
            final View child = getChildAt(i);
            // GONE children are not laid out, but their cells still count toward rowCount and
            // height.
            if (child.getVisibility() == GONE) {
                continue;
            }

            final LayoutParams params = (LayoutParams) child.getLayoutParams();

            final int left = params.offsetX;
            final int top = params.offsetY;

            final int right = left + params.width;
            final int bottom = top + params.height;

            child.layout(left, top, right, bottom);
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

}
