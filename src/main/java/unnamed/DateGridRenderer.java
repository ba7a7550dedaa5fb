/*
 * Draws a grid of media thumbnails grouped into titled date sections onto a Canvas, and loads each
 * row's bitmaps in the background while keeping at most 25 rows cached. The constructor builds
 * per-row tables: a section number and a cell count for each row. Those tables turn flat image
 * indices into rows, place rows below their section headers and size the placeholders.
 * setVisibleRange and clearCellLoaded call loadRows, which fills visible rows first and then
 * nearby rows; each RowCache marks its cells as loading and posts finished bitmaps through the
 * handler to onCellLoaded. onCellLoaded lowers the shared pendingLoads count, calls loadedCallback
 * for visible rows and calls loadRows again, so loading goes on in a chain capped by pendingLoads.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.mediapicker.GridViewSpecial;
import com.dw.babytime.mediapicker.IImage;
import com.dw.babytime.mediapicker.IImageList;
import com.dw.babytime.mediapicker.ImageManager;
import com.dw.babytime.mediapicker.MediaDateItem;
import com.dw.babytime.mediapicker.Util;
import com.dw.babytime.mediapicker.cache.ImageLoader2;

import java.util.HashMap;
import java.util.List;

public class DateGridRenderer {
    /**
     * loadRows returns at once while this many cells are still pending.
     */
    private static final int MAX_REQUESTS = 3;
    /**
     * loadRow reports true once pendingLoads reaches this, which ends the current loadRows pass.
     */
    private static final int MAX_IMAGES = 6;
    /**
     * Cap on RowCache instances; loadRows also uses it to size how many off-screen rows it
     * prefetches.
     */
    private static final int MAX_ROW_CACHE = 25;

    private final List<MediaDateItem> dateItems;
    private final int totalRows;
    private final int rowPitch;
    private final GridViewSpecial.LayoutSpec layoutParams;

    private final Handler handler;
    /**
     * Visible rows run from visibleStart inclusive to visibleEnd exclusive.
     */
    private int visibleStart = 0;
    private int visibleEnd = 0;
    private final int totalImages;
    private final int columnPitch;
    private final int columns;
    private final Bitmap emptyBitmap;
    private final ImageLoader2 imageLoader;
    private final Runnable loadedCallback;
    /**
     * Passed to loadCells: while set, a cell whose bitmap the loader cannot return at once is not
     * marked as loading, so a later loadRows pass tries it again.
     */
    public volatile boolean fastScrolling;
    private Bitmap blankBitmap;
    private Bitmap missingPictureBitmap;
    private Bitmap missingVideoBitmap;
    Paint bgPaint;
    Paint textPaint;
    private int sectionCount;
    private int rowSpacing;
    private int labelX;
    private String leftLabel;
    private String rightLabel;
    private String toggleLabel;
    private boolean showLeftLabel;
    private boolean showToggleLabel;
    /**
     * Static, so each new renderer overwrites the widths measured by the one before it.
     */
    public static int leftLabelWidth;
    public static int rightLabelWidth;
    public static int toggleLabelWidth;
    private Context context;
    /**
     * Row index to 1-based section number, built from titled items; a row missing from the map
     * counts as section 0.
     */
    private HashMap<Integer, Integer> rowSection;
    private HashMap<Integer, Integer> rowItemCount;
    /**
     * Holds the previous gridTop inside drawRows; drawRows sets it back to 0 on exit, so each call
     * really compares gridTop with 0.
     */
    private int lastOffset;
    private int orientation = 0;
    private final HashMap<Integer, RowCache> rowCache;

    /**
     * Number of cells marked loading across all rows: loadRow adds what loadCells starts, while
     * onCellLoaded and cancelPendingLoads take it back off.
     */
    int pendingLoads;

    public DateGridRenderer(Context context, Handler handler, Runnable loadedCallback,
                            List<MediaDateItem> dateItems, GridViewSpecial.LayoutSpec layoutParams,
                            int columns, int rowPitch, int orientation, int rowSpacing, int labelX,
                            String leftLabel, String rightLabel, int totalImages,
                            int totalRows, boolean showLeftLabel, Bitmap emptyBitmap
            , ImageLoader2 imageLoader
            , boolean showToggleLabel) {

        this.context = context;
        this.handler = handler;
        this.showToggleLabel = showToggleLabel;
        this.loadedCallback = loadedCallback;
        this.dateItems = dateItems;
        sectionCount = countTitledDates(dateItems);
        this.rowSpacing = rowSpacing;
        this.labelX = labelX;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.imageLoader = imageLoader;
        this.layoutParams = layoutParams;
        this.columns = columns;
        this.emptyBitmap = emptyBitmap;
        this.totalImages = totalImages;
        this.totalRows = totalRows;
        this.showLeftLabel = showLeftLabel;

        this.rowCache = new HashMap<Integer, RowCache>();
        this.pendingLoads = 0;
        this.orientation = orientation;
        // In orientation 0, rowPitch is used as given and columnPitch comes from cell width;
        // otherwise the roles swap, and the rowPitch argument becomes the column pitch.
        if (this.orientation == 0) {
            this.columnPitch = this.layoutParams.cellWidth + this.layoutParams.cellSpacing;
            this.rowPitch = rowPitch;
        } else {
            this.columnPitch = rowPitch;
            this.rowPitch = this.layoutParams.cellHeight + this.layoutParams.cellSpacing;
        }

        toggleLabel = context.getResources().getString(R.string.str_old_baby_toggle_up);

        // Must run after dateItems, columns, labels and layoutParams are set, because it measures
        // the labels and builds the row tables from them.
        initPaints();
    }

    /**
     * Walks the items and adds up their image counts until the one holding the flat index.
     * Example: counts 4 and 3, index 5 → top reaches 4 → sectionIndex 1 in the second list. Null
     * items and lists are skipped, and an index past the end gives null.
     */
    private IImage imageAt(int index) {
        if (dateItems == null) {
            return null;
        }

        int top = 0;
        for (int i = 0; i < dateItems.size(); ++i) {

            MediaDateItem item = dateItems.get(i);
            if (item == null || item.getImageList() == null) {
                continue;
            }
            if (top + item.getImageList().getCount() > index) {

                int sectionIndex = index - top;

                if (sectionIndex >= 0 && sectionIndex < item.getImageList().getCount()) {
                    return item.getImageList().getImageAt(sectionIndex);
                } else {
                    return null;
                }
            } else {
                top += item.getImageList().getCount();
            }
        }
        return null;
    }

    /**
     * Counts items with a non-empty title; null and untitled items do not count.
     */
    private int countTitledDates(List<MediaDateItem> dateItems) {
        if (dateItems == null) {
            return 0;
        }

        int n = 0;
        for (int i = 0; i < dateItems.size(); i++) {
            MediaDateItem item = dateItems.get(i);
            if (item != null && !TextUtils.isEmpty(item.mTitle)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Tells whether this renderer still matches new layout values. rowPitch is checked against the
     * field it was stored in by the constructor: rowPitch in orientation 0, columnPitch otherwise.
     */
    public boolean isSameLayout(GridViewSpecial.LayoutSpec layoutParams, int columns,
                                int rowPitch, int orientation) {
        if (this.columns != columns) {
            return false;
        }
        if (this.orientation != orientation) {
            return false;
        }

        if (this.orientation == 0) {
            if (this.rowPitch != rowPitch) {
                return false;
            }
        } else if (this.columnPitch != rowPitch) {
            return false;
        }

        return layoutParams.cellHeight == this.layoutParams.cellHeight
                && layoutParams.cellWidth == this.layoutParams.cellWidth
                && layoutParams.cellSpacing == this.layoutParams.cellSpacing
                && layoutParams.edgePadding == this.layoutParams.edgePadding
                && layoutParams.pictureInsets.equals(this.layoutParams.pictureInsets);
    }

    /**
     * Loading is rescheduled only when the range really changes.
     */
    public void setVisibleRange(int start, int end) {

        if (start != visibleStart || end != visibleEnd) {
            visibleStart = start;
            visibleEnd = end;
            scheduleLoad();
        }
    }

    private void scheduleLoad() {
        loadRows();
    }

    /**
     * Loads visible rows first, then prefetches outward, taking the row below before the row above
     * at each distance. Example: 5 visible rows → m = (25 − 5) / 2 = 10 rows on each side.
     */
    public void loadRows() {

        if (pendingLoads >= MAX_REQUESTS) {
            return;
        }

        int row;
        for (row = visibleStart; row < visibleEnd; ++row) {

            if (loadRow(row)) {
                return;
            }
        }

        int m = (MAX_ROW_CACHE - (visibleEnd - visibleStart)) / 2;

        for (int i = 1; i <= m; ++i) {
            int aboveBelow = visibleEnd - 1 + i;
            int aboveTop = visibleStart - i;

            // Stops once both directions have run past the grid.
            if ((aboveBelow < totalRows) || (aboveTop >= 0)) {

                if ((aboveBelow < totalRows)
                        && loadRow(aboveBelow)) {
                    return;
                }

                if ((aboveTop >= 0) && loadRow(aboveTop)) {
                    return;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Returns true when the pending total has reached MAX_IMAGES, so the caller stops starting
     * more rows.
     */
    private boolean loadRow(int row) {

        pendingLoads += loadRowBitmaps(row);
        return pendingLoads >= MAX_IMAGES;
    }

    /**
     * Gets or creates the cache for this row. If no cache can be obtained it returns 0 and the row
     * keeps being drawn as placeholders.
     */
    private int loadRowBitmaps(int row) {
        Util.Assert(row >= 0 && row < totalRows);
        RowCache rc = rowCache.get(row);
        if (rc == null) {
            rc = obtainRowCache();

            if (rc == null) {
                return 0;
            }

            rc.setRow(row);
            // A fresh or reused cache starts with no cells counted as loaded.
            rc.reset();
            rowCache.put(row, rc);
        }
        return rc.loadCells(fastScrolling);
    }

    /**
     * Below the cap this allocates a new cache and gives null if memory runs out. At the cap it
     * takes the idle cached row farthest outside the visible range. Example: visible 10..15, row
     * 20 → distance 6, row 3 → distance 7, so row 3 is taken.
     */
    private RowCache obtainRowCache() {
        if (rowCache.size() < MAX_ROW_CACHE) {
            RowCache rc = null;
            try {
                rc = new RowCache();
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
            }
            return rc;
        } else {

            // reuse the idle cached row farthest from the visible range
            int maxDistance = -1;
            int bestRemoval = -1;
            for (int row : rowCache.keySet()) {
                RowCache rc = rowCache.get(row);
                int distance;

                if (rc.hasPendingLoads()) {
                    continue;
                }

                if (row >= visibleEnd) {
                    distance = row - visibleEnd + 1;
                } else if (row < visibleStart) {
                    distance = visibleStart - row;
                } else {
                    continue;
                }

                if (distance > maxDistance) {
                    bestRemoval = row;
                    maxDistance = distance;
                }
            }

            // If every cached row is busy or visible, bestRemoval stays −1, remove finds nothing
            // and null is returned.
            RowCache rc = rowCache.remove(bestRemoval);

            if (rc != null) {
                // Puts the reused cache back to blank bitmaps and base positions before the new
                // row uses it.
                rc.layoutCells();
            }
            return rc;
        }
    }

    /**
     * Clears the loaded bit of one image so the next loadRows pass fetches it again. Example: rows
     * of 4, index 9 → row 2, start 8, col 1 → bit 2.
     */
    public void clearCellLoaded(int imageIndex) {

        int row = findRowForIndex(imageIndex);
        int col = imageIndex - getRowStartIndex(row);

        RowCache rc = rowCache.get(row);
        if (rc == null) {
            return;
        }

        int cellBit = 1 << col;
        if ((rc.loadedMask & cellBit) != 0) {
            rc.loadedMask &= ~cellBit;
        }
        scheduleLoad();
    }

    /**
     * Cancels in-flight cells first so pendingLoads is reduced, then drops the caches, recycles
     * the bitmaps and drops the tables. After this, getRowSection and getItemCount return 0.
     */
    public void release() {

        if (rowCache != null) {
            for (RowCache rc : rowCache.values()) {
                if (rc != null) {
                    rc.cancelLoads();
                }
            }
            rowCache.clear();
        }

        if (blankBitmap != null)
            blankBitmap.recycle();
        if (missingPictureBitmap != null)
            missingPictureBitmap.recycle();
        if (missingVideoBitmap != null)
            missingVideoBitmap.recycle();

        if (rowSection != null) {
            rowSection.clear();
            rowSection = null;
        }

        if (rowItemCount != null) {
            rowItemCount.clear();
            rowItemCount = null;
        }
    }


    /**
     * Vertical drawing. dr is how many headers lie above gridTop; rowTop is moved by that much
     * header space and then turned into the first row to draw. Each row's top is row × rowPitch
     * plus rowSpacing for every header up to its section.
     */
    public void drawRows(Canvas canvas, int left, int screenHeight,
                         int gridTop, GridViewSpecial.Listener listener) {

        int rp = rowPitch;
        int dr = measureHeaderSpan(gridTop);

        int rowTop = gridTop;
        if (rowTop - lastOffset >= 0) {
            lastOffset = rowTop;
            rowTop -= dr * rowSpacing;
        } else {
            lastOffset = rowTop;
            rowTop += dr * rowSpacing;
        }

        int splitLocation = rowTop;
        if (splitLocation < 0) {
            // Makes the division round toward negative infinity: with rp 100, −1 becomes −100 and
            // gives row −1 rather than 0.
            splitLocation -= rp - 1;
        }
        rowTop = splitLocation / rp;
        if (rowTop < 0)
            rowTop = 0;
        for (int row = rowTop; ; row++) {
            int itemTop = row * rp + getRowSection(row) * rowSpacing;
            // The bottom edge is extended by the same header space, so rows pushed down by headers
            // are still drawn.
            if (itemTop >= screenHeight + gridTop + dr * rowSpacing) {
                break;
            }
            // cd is above 0 only on the first row of a new section; row −1 has section 0, so row 0
            // gets a header when it belongs to section 1.
            int cd = getRowSection(row) - getRowSection(row - 1);
            RowCache cache = rowCache.get(row);
            if (cache != null) {
                cache.drawCells(canvas, 0, itemTop);
            } else {
                drawPlaceholders(canvas, 0, itemTop, row);
            }

            // first row of a new date section gets a header
            if (cd > 0) {
                String title = getTitleForRow(row);
                if (!TextUtils.isEmpty(title)) {
                    int oy = 0;

                    // The header baseline sits half a spacing into the gap above the row: for row
                    // 0 it is measured from the top, otherwise from the headers before this
                    // section plus the full cell rows above it.
                    if (row <= 0) {
                        oy = rowSpacing / 2 + layoutParams.edgePadding + layoutParams.pictureInsets.top;
                    } else {
                        oy = getRowSection(row - 1) * rowSpacing + row * (layoutParams.cellHeight + layoutParams.cellSpacing) + rowSpacing / 2 + layoutParams.edgePadding + layoutParams.pictureInsets.top;
                    }
                    drawHeader(canvas, labelX, oy, left, title, isRowSelected(listener, row), isToggleUpTitle(title));
                }

            }
        }
        lastOffset = 0;
    }

    /**
     * Finds the first titled item whose title matches and returns its toggleUp flag, so with
     * duplicate titles the first item decides.
     */
    private boolean isToggleUpTitle(String title) {
        if (dateItems == null) {
            return false;
        }
        for (int i = 0; i < dateItems.size(); i++) {
            MediaDateItem item = dateItems.get(i);
            if (item != null && !TextUtils.isEmpty(item.mTitle)
                    && TextUtils.equals(title, item.mTitle)) {
                return item.toggleUp;
            }
        }
        return false;
    }

    public int getRowSection(int row) {
        if (rowSection != null && rowSection.containsKey(row)) {
            return rowSection.get(row);
        }
        return 0;
    }

    /**
     * Gives the largest section number among the rows above offset, which is the number of headers
     * in that space. When that header space is itself worth i whole rows, it counts again over i
     * fewer rows. Example: rowPitch 100, rowSpacing 50, offset 1000 → 10 rows; if the max is 4, i
     * = 2 and rows 0..7 are checked again.
     */
    public int measureHeaderSpan(int offset) {
        int rp = rowPitch;
        int splitLocation = offset;
        if (splitLocation < 0) {
            splitLocation -= rp - 1;
        }
        int rows = splitLocation / rp;
        if (rows <= 0) {
            return getRowSection(0);
        }
        int aBefore = 0;
        for (int i = 0; i < rows; i++) {
            int d = getRowSection(i);
            if (d > aBefore) {
                aBefore = d;
            }
        }
        int i = rowSpacing * aBefore / rowPitch;
        if (i > 0) {
            aBefore = 0;
            for (int j = 0; j < rows - i; j++) {
                int d = getRowSection(j);
                if (d > aBefore) {
                    aBefore = d;
                }
            }

        }
        return aBefore;
    }

    /**
     * Gives every row of each titled item with a list one shared section number, counting from 1.
     * Rows per item are ceil(count / columns), e.g. 7 images in 3 columns → 3 rows. An item with
     * no images still takes a number but gets no rows.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> buildRowSections() {
        HashMap<Integer, Integer> rowSection = new HashMap<Integer, Integer>();
        if (dateItems == null) {
            return rowSection;
        }

        int date = 0;
        int row = 0;
        for (int i = 0; i < dateItems.size(); i++) {
            if (dateItems.get(i) == null) {
                continue;
            }

            if (TextUtils.isEmpty(dateItems.get(i).mTitle)) {
                continue;
            }

            if (dateItems.get(i).getImageList() == null) {
                continue;
            }

            date++;
            int rowCount = row + (dateItems.get(i).getImageList().getCount() + columns - 1) / columns;

            for (int j = row; j < rowCount; j++) {
                rowSection.put(j, date);
            }
            row = rowCount;
        }
        return rowSection;
    }

    /**
     * Unlike buildRowSections, this keeps untitled items. Each item starts on a new row and its
     * last row holds the rest, e.g. 7 images in 3 columns → 3, 3, 1.
     */
    private HashMap<Integer, Integer> buildRowItemCounts() {
        HashMap<Integer, Integer> rowItemCount = new HashMap<Integer, Integer>();
        if (dateItems == null) {
            return rowItemCount;
        }

        int row = 0;
        for (int i = 0; i < dateItems.size(); i++) {
            if (dateItems.get(i) == null || dateItems.get(i).getImageList() == null) {
                continue;
            }
            int rowCount = row + (dateItems.get(i).getImageList().getCount() + columns - 1) / columns;
            int startIdx = 0;

            for (int j = row; j < rowCount; j++) {
                int count = Math.min(columns, dateItems.get(i).getImageList().getCount() - startIdx);
                rowItemCount.put(j, count);
                startIdx += columns;
            }
            row = rowCount;
        }
        return rowItemCount;
    }

    /**
     * Adds up the rows of titled items and returns the title of the first item whose last row is
     * at or past the given row.
     */
    private String getTitleForRow(int row) {
        if (dateItems != null) {

            int rowCount = 0;
            for (int i = 0; i < dateItems.size(); i++) {
                if (dateItems.get(i) == null) {
                    continue;
                }

                if (TextUtils.isEmpty(dateItems.get(i).mTitle)) {
                    continue;
                }

                if (dateItems.get(i).getImageList() == null) {
                    continue;
                }

                rowCount += (dateItems.get(i).getImageList().getCount() + columns - 1) / columns;

                int sr = rowCount - 1;

                if (sr >= row) {
                    return dateItems.get(i).mTitle;
                }
            }
        }
        return null;
    }

    /**
     * Finds the row's section the same way getTitleForRow does and gives true only when the
     * listener reports every image in it as selected. A null listener, null items or a row past
     * the end all give true.
     */
    private boolean isRowSelected(GridViewSpecial.Listener listener, int row) {
        if (dateItems == null) {
            return true;
        }

        int rowCount = 0;
        for (int i = 0; i < dateItems.size(); i++) {
            MediaDateItem item = dateItems.get(i);
            if (item == null) {
                continue;
            }

            if (TextUtils.isEmpty(item.mTitle)) {
                continue;
            }

            IImageList imageList = item.getImageList();
            if (imageList == null) {
                continue;
            }
            rowCount += (imageList.getCount() + columns - 1) / columns;
            int sr = rowCount - 1;
            if (sr >= row) {
                for (int j = 0; j < imageList.getCount(); j++) {
                    if (listener == null || listener.isSelected(imageList.getImageAt(j))) {
                        continue;
                    } else {
                        return false;
                    }
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Horizontal drawing: each column index is used as the RowCache key and drawn at its own x,
     * with the same floor division as drawRows and no header offsets.
     */
    public void drawColumns(Canvas canvas, int screenWidth,
                            int top, int gridLeft) {

        int cp = columnPitch;
        int splitLocation = gridLeft;
        if (splitLocation < 0) {
            splitLocation -= cp - 1;
        }
        int column = splitLocation / cp;
        for (; ; column++) {
            int itemLeft = column * cp;
            if (itemLeft >= gridLeft + screenWidth) {
                break;
            }
            RowCache cache = rowCache.get(column);
            if (cache != null) {
                cache.drawCells(canvas, itemLeft, 0);
            } else {
                drawPlaceholders(canvas, itemLeft, 0, column);
            }
        }
    }

    public int getItemCount(int row) {
        if (rowItemCount != null && rowItemCount.containsKey(row)) {
            return rowItemCount.get(row);
        }
        return 0;
    }

    /**
     * Adds up the per-row counts until the total passes the index. Example: counts 3, 3, 1 and
     * index 6 → totals 3, 6, 7 → row 2. It gives 0 if no row is found.
     */
    public int findRowForIndex(int targetIndex) {
        int count = 0;
        for (int i = 0; i < totalRows; i++) {
            if (rowItemCount != null)
                count += rowItemCount.get(i);
            if (count > targetIndex) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Flat index of the row's first cell: the sum of the counts of all rows before it.
     */
    public int getRowStartIndex(int targetRow) {
        if (rowItemCount == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < targetRow; i++) {
            count += rowItemCount.get(i);
        }
        return count;
    }

    /**
     * The title is drawn at labelX. The other labels are drawn right-aligned, labelX in from the
     * screenWidth argument: rightLabel if the section is fully selected, otherwise leftLabel, and
     * the toggle label only when the section is not toggled up.
     */
    private void drawHeader(Canvas canvas, int left, int top, int screenWidth,
                            String title, boolean isSelected, boolean isToggleUp) {
        // textPaint is shared and is recoloured below, so the title colour is set again on each
        // call.
        textPaint.setColor(Color.BLACK);
        final float textbaseline = top;
        canvas.drawText(title, left, textbaseline, textPaint);

        if (showLeftLabel) {
            textPaint.setColor(-11414929);
            int posTmp = 0;
            if (isSelected) {
                posTmp = screenWidth - labelX - rightLabelWidth;
                canvas.drawText(rightLabel, posTmp, textbaseline, textPaint);
            } else {
                posTmp = screenWidth - labelX - leftLabelWidth;
                canvas.drawText(leftLabel, posTmp, textbaseline, textPaint);
            }
        }

        if (showToggleLabel) {
            textPaint.setColor(-11414929);
            int posTmp = 0;
            if (!isToggleUp) {
                posTmp = screenWidth - labelX - toggleLabelWidth;
                canvas.drawText(toggleLabel, posTmp, textbaseline, textPaint);
            }
        }
    }

    private void drawPlaceholders(Canvas canvas, int left, int top, int row) {
        // initPaints leaves bgPaint at alpha 0, so this fill draws nothing visible.
        canvas.drawRect(left, top, left + columnPitch, top + rowPitch,
                bgPaint);

        // Holds the row's cell count, not a row index; that many blank cells are drawn, stepped
        // along the same axis that layoutCells uses.
        int startRow = getItemCount(row);
        int x = left;
        int y = top;
        if (orientation == 0) {
            x += layoutParams.cellSpacing;
            y += layoutParams.edgePadding;
        } else {
            x += layoutParams.edgePadding;
            y += layoutParams.cellSpacing;
        }
        for (int col = 0; col < startRow; col++) {
            canvas.drawBitmap(blankBitmap, x, y, null);
            if (orientation == 0) {
                y = y + layoutParams.cellHeight + layoutParams.cellSpacing;
            } else {
                x = x + layoutParams.cellWidth + layoutParams.cellSpacing;
            }
        }
    }

    /**
     * Sets up paints and label widths, then makes blankBitmap: transparent, with an opaque
     * background rectangle inside the picture insets.
     */
    private void initPaints() {

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(-2763564);
        bgPaint.setAlpha(0);

        textPaint = new Paint();
        textPaint.setColor(Color.DKGRAY);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(GridViewSpecial.sTitleTextSize);

        leftLabelWidth = (int) textPaint.measureText(leftLabel);
        rightLabelWidth = (int) textPaint.measureText(rightLabel);
        toggleLabelWidth = (int) textPaint.measureText(toggleLabel);

        try {
            blankBitmap = Bitmap.createBitmap(layoutParams.cellWidth, layoutParams.cellHeight,
                    Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            blankBitmap = null;
        }

        Canvas canvas = null;

        // If the bitmap could not be made, drawing goes to a Canvas without one, so the steps
        // below still run and blankBitmap stays null.
        if (blankBitmap == null) {
            canvas = new Canvas();
        } else {
            canvas = new Canvas(blankBitmap);
        }

        canvas.drawPaint(bgPaint);
        bgPaint.setAlpha(255);
        canvas.drawRect(
                new Rect(
                        layoutParams.pictureInsets.left,
                        layoutParams.pictureInsets.top,
                        layoutParams.cellWidth - layoutParams.pictureInsets.right,
                        layoutParams.cellHeight - layoutParams.pictureInsets.bottom),
                bgPaint);

        // Alpha goes back to 0 so later placeholder fills stay transparent.
        bgPaint.setAlpha(0);

        rowSection = buildRowSections();

        rowItemCount = buildRowItemCounts();
    }

    /**
     * Decodes the missing-picture or missing-video icon once and keeps it; on failure it returns
     * null and drawCells leaves the cell empty.
     */
    private Bitmap getMissingBitmap(boolean picture) {
        try {
            if (picture) {
                if (missingPictureBitmap == null) {
                    missingPictureBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_missing_thumbnail_picture);
                }
                return missingPictureBitmap;
            } else {
                if (missingVideoBitmap == null) {
                    missingVideoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_missing_thumbnail_video);
                }
                return missingVideoBitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
        return null;
    }

    /**
     * Holds one row's cells. Bit i of loadedMask and loadingMask refers to cell i, so cell indices
     * must stay below 32. A cell never has both bits set.
     */
    class RowCache {
        /**
         * −1 until setRow; loadCells asserts it has been set.
         */
        private int rowIndex = -1;
        private Bitmap[] bitmaps;
        private int[] cellX;
        private int[] cellY;
        private boolean[] isVideo;
        private boolean[] hasImage;
        private int loadedMask;
        private int loadingMask;
        private int cellCount;
        private long[] imageIds;

        public RowCache() {
            bitmaps = new Bitmap[columns];
            cellX = new int[columns];
            cellY = new int[columns];
            isVideo = new boolean[columns];
            hasImage = new boolean[columns];
            imageIds = new long[columns];
            cellCount = columns;
            layoutCells();
        }

        public void setRow(int row) {
            rowIndex = row;
        }

        public void reset() {
            loadedMask = 0;
        }

        public void cancelLoads() {
            cancelPendingLoads();
        }

        /**
         * Sets every bitmap to the blank one and works out cell offsets. In orientation 0 cells go
         * down by cellSpacing + cellHeight, e.g. spacing 4, height 100, padding 8 → cell 2 at y
         * 216; otherwise they go across by cellSpacing + cellWidth.
         */
        public void layoutCells() {
            if (bitmaps != null) {
                int len = bitmaps.length;
                for (int i = 0; i < len; i++) {
                    bitmaps[i] = blankBitmap;
                }
            }

            int left = layoutParams.cellSpacing;
            int top = layoutParams.edgePadding;
            for (int i = 0; i < columns; i++) {

                int x = left;
                int y = top;

                if (orientation == 0) {
                    y = (left + layoutParams.cellHeight) * i + top;
                } else {
                    x = (left + layoutParams.cellWidth) * i + top;
                    y = left;
                }

                cellX[i] = x;
                cellY[i] = y;
                isVideo[i] = false;
                // hasImage true makes drawCells put blankBitmap in place of a null bitmap until a
                // load reports one.
                hasImage[i] = true;
                imageIds[i] = -1000;
            }

            // Nothing is drawn until loadCells sets the real cell count.
            cellCount = 0;
        }

        private boolean isRowVisible() {
            return (rowIndex >= visibleStart)
                    && (rowIndex < visibleEnd);
        }

        /**
         * Marks every cell that is neither loaded nor loading as loading and returns how many it
         * marked. Example: 3 cells, loaded 001, loading 010 → needLoadMask 100, only cell 2.
         */
        public int loadCells(boolean fastVersion) {
            Util.Assert(rowIndex != -1);
            int cellCount = getItemCount(rowIndex);

            // cells of this row that are neither loaded nor loading
            int needLoadMask = (loadedMask | loadingMask);
            needLoadMask = (~needLoadMask) & ((1 << cellCount) - 1);

            if (needLoadMask == 0) {
                return 0;
            }

            int index = getRowStartIndex(rowIndex);
            this.cellCount = cellCount;
            int loadCount = 0;
            for (int i = 0; i < cellCount; i++) {
                int mask = (1 << i);
                if ((needLoadMask & mask) == 0) {
                    continue;
                }
                final IImage image = imageAt(index + i);
                if (image == null) {

                    continue;
                }
                isVideo[i] = ImageManager.isVideo(image);
                imageIds[i] = image.getId();
                // Images with this id get emptyBitmap posted to them and never go to the loader.
                if (image.getId() == -1000) {
                    loadCount++;
                    loadingMask |= mask;

                    final int cellIndex = i;
                    handler.post(new Runnable() {
                        public void run() {
                            onCellLoaded(image, emptyBitmap, cellIndex);
                        }
                    });
                    continue;
                }
                final int cellIndex = i;
                ImageLoader2.LoadingCallback cb = new ImageLoader2.LoadingCallback() {

                    public void loaded(final Bitmap bitmap) {
                        handler.post(new Runnable() {
                            public void run() {
                                onCellLoaded(image, bitmap, cellIndex);
                            }
                        });
                    }
                };
                // The callback is posted through the handler, so onCellLoaded runs on the
                // handler's thread.
                Bitmap bitmap = imageLoader.getBitmap(image, cb, fastVersion);

                // A bitmap returned at once is also posted rather than stored here, so the bits
                // and pendingLoads change in a single place.
                if (bitmap != null) {
                    loadCount++;
                    loadingMask |= mask;

                    final int cellIndexTemp = i;
                    final Bitmap bitmapTemp = bitmap;
                    handler.post(new Runnable() {
                        public void run() {
                            onCellLoaded(image, bitmapTemp, cellIndexTemp);
                        }
                    });
                } else if (!fastVersion) {
                    loadCount++;
                    loadingMask |= mask;
                }
            }
            return loadCount;
        }

        /**
         * Drops results for cells no longer marked loading, either cancelled or skipped in fast
         * mode. Otherwise it stores the bitmap, moves the bit from loading to loaded, lowers
         * pendingLoads and calls loadRows, since an earlier pass may have stopped at a cap.
         */
        private void onCellLoaded(IImage image, Bitmap b, int cell) {

            int mask = 1 << cell;
            if ((loadingMask & mask) == 0) {

                return;
            }

            bitmaps[cell] = b;
            // A null result marks the cell as having no image, so drawCells shows the missing icon
            // instead of blankBitmap.
            hasImage[cell] = (b != null);
            Util.Assert((loadedMask & mask) == 0);
            Util.Assert((loadingMask & mask) != 0);

            loadingMask &= ~mask;
            loadedMask |= mask;

            pendingLoads--;

            if (isRowVisible()) {
                loadedCallback.run();
            }

            loadRows();
            return;
        }


        /**
         * Each bitmap is centre-cropped to the cell's aspect ratio and scaled into the area inside
         * the picture insets. Example: bitmap 200×100, cell 100×100 → extraW 50 → source (50, 0,
         * 150, 100).
         */
        public void drawCells(Canvas canvas, int x, int y) {
            for (int i = 0; i < cellCount; ++i) {
                Bitmap b = bitmaps[i];

                Rect src = new Rect();
                Rect dst = new Rect();

                int cellWidth = layoutParams.cellWidth - layoutParams.pictureInsets.left - layoutParams.pictureInsets.right;
                int cellHeight = layoutParams.cellHeight - layoutParams.pictureInsets.top - layoutParams.pictureInsets.bottom;
                if (b == null && hasImage[i]) {
                    b = blankBitmap;
                }

                if (b != null) {
                    int w = b.getWidth();
                    int h = b.getHeight();

                    // crop the source to the cell's aspect ratio, centered
                    float extraW = 0, extraH = 0;
                    if (w * cellHeight > cellWidth * h) {
                        float f = (float) cellHeight / (float) h;
                        float newW = cellWidth / f;
                        extraW = 0.5f * (w - newW);
                    } else {
                        float f = (float) cellWidth / (float) w;
                        float newH = cellHeight / f;
                        extraH = 0.5f * (h - newH);
                    }

                    int l = (int) (extraW + 0.5f), r = w - l;
                    int t = (int) (extraH + 0.5f), b2 = h - t;
                    src.set(l, t, r, b2);
                    int dx1 = x + cellX[i];
                    int dy1 = y + cellY[i];
                    int dx2 = dx1 + cellWidth;
                    int dy2 = dy1 + cellHeight;
                    dst.set(dx1, dy1, dx2, dy2);

                    canvas.drawBitmap(b, src, dst, null);
                } else {

                    // The missing icon is drawn at its own size, moved toward the middle of the
                    // cell.
                    b = getMissingBitmap(!isVideo[i]);

                    if (b != null) {

                        int w = b.getWidth();
                        int h = b.getHeight();
                        src.set(0, 0, w, h);
                        int dx1 = x + cellX[i];
                        int dy1 = y + cellY[i];
                        dx1 += (cellWidth - w) / 2;
                        dy1 += (cellWidth - h) / 2;
                        int dx2 = dx1 + w;
                        int dy2 = dy1 + h;
                        dst.set(dx1, dy1, dx2, dy2);

                        canvas.drawBitmap(b, src, dst, null);
                    }
                }
            }
        }


        /**
         * RowCache eviction in obtainRowCache skips rows for which this is true.
         */
        public boolean hasPendingLoads() {
            return loadingMask != 0;
        }

        /**
         * Clears each loading bit and lowers pendingLoads to match, so callbacks already posted
         * are ignored by onCellLoaded's guard.
         */
        private void cancelPendingLoads() {
            for (int i = 0; i < columns; i++) {
                int mask = 1 << i;
                if ((loadingMask & mask) != 0) {
                    loadingMask &= ~mask;
                    pendingLoads--;
                }
            }

        }
    }
}
