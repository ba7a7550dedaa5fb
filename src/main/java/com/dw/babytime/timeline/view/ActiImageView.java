/*
 * Shows up to nine image thumbnails in a three-row grid, sizes and hides them according to how
 * many images there are, and reports taps as list positions. Callers give the image count to
 * setThumbNum, lay the grid out with setImageViewState, then fill bitmaps with setImage by list
 * index. The stored count decides how list positions map to the nine slots: four images use slots
 * 0, 1, 3 and 4 as a two-by-two block, and any other count maps position n to slot n. This is why
 * setThumbNum has to run before setImage, onClick or notifyObservable. A tap makes this view the
 * static SlideObserver.observer, and a later notifyObservable call writes the screen centre of the
 * matching thumbnail into SlideOutHelper's static touch coordinates.
 */
package com.dw.babytime.timeline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.views.SlideObserver;
import com.dw.babytime.views.SlideOutHelper;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.List;

/**
 * Grid of nine ImageView slots, thumb0 to thumb8, three per row, with a count overlay next to the
 * ninth slot.
 */
public class ActiImageView extends LinearLayout implements View.OnClickListener, SlideObserver.OnSlideObserver {
    private LinearLayout firstRow;
    private LinearLayout secondRow;
    private LinearLayout thirdRow;
    private ImageView thumb0;
    private ImageView thumb1;
    private ImageView thumb2;
    private ImageView thumb3;
    private ImageView thumb4;
    private ImageView thumb5;
    private ImageView thumb6;
    private ImageView thumb7;
    private ImageView thumb8;
    private View photoNumView;
    private TextView thumbNumText;
    /**
     * Receives the list position of a tapped thumbnail; null means taps are only recorded for
     * SlideObserver.
     */
    private OnThumbClickListener listener;
    /**
     * Last value passed to setThumbNum. It is 0 until then, and 0 selects the one-to-one slot
     * mapping.
     */
    private int thumbCount;

    public ActiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActiImageView(Context context) {
        super(context);
    }

    public void setListener(OnThumbClickListener listener) {
        this.listener = listener;
    }

    /**
     * Child views exist only after inflation, so every thumbnail reference is null until this runs
     * and layout methods must not be called earlier.
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        firstRow = (LinearLayout) findViewById(R.id.row1);
        secondRow = (LinearLayout) findViewById(R.id.row2);
        thirdRow = (LinearLayout) findViewById(R.id.row3);
        // Each slot shares this view as its click handler, and onClick tells them apart by
        // identity.
        thumb0 = (ImageView) findViewById(R.id.iv_thumb_0);
        thumb0.setOnClickListener(this);
        thumb1 = (ImageView) findViewById(R.id.iv_thumb_1);
        thumb1.setOnClickListener(this);
        thumb2 = (ImageView) findViewById(R.id.iv_thumb_2);
        thumb2.setOnClickListener(this);
        thumb3 = (ImageView) findViewById(R.id.iv_thumb_3);
        thumb3.setOnClickListener(this);
        thumb4 = (ImageView) findViewById(R.id.iv_thumb_4);
        thumb4.setOnClickListener(this);
        thumb5 = (ImageView) findViewById(R.id.iv_thumb_5);
        thumb5.setOnClickListener(this);
        thumb6 = (ImageView) findViewById(R.id.iv_thumb_6);
        thumb6.setOnClickListener(this);
        thumb7 = (ImageView) findViewById(R.id.iv_thumb_7);
        thumb7.setOnClickListener(this);
        thumb8 = (ImageView) findViewById(R.id.iv_thumb_8);
        thumb8.setOnClickListener(this);
        thumbNumText = (TextView) findViewById(R.id.thumb_num);
        photoNumView = findViewById(R.id.view_photo_num);
        // Starts every slot on the loading background, because setImageViewState resets it only
        // for the one-, two- and four-image layouts.
        thumb0.setBackgroundResource(R.drawable.bg_loading_no_border);
        thumb1.setBackgroundResource(R.drawable.bg_loading_no_border);
        thumb2.setBackgroundResource(R.drawable.bg_loading_no_border);
        thumb3.setBackgroundResource(R.drawable.bg_loading_no_border);
        thumb4.setBackgroundResource(R.drawable.bg_loading_no_border);
        thumb4.setBackgroundResource(R.drawable.bg_loading_no_border);
        thumb5.setBackgroundResource(R.drawable.bg_loading_no_border);
        thumb6.setBackgroundResource(R.drawable.bg_loading_no_border);
        thumb7.setBackgroundResource(R.drawable.bg_loading_no_border);
        thumb8.setBackgroundResource(R.drawable.bg_loading_no_border);

    }

    /**
     * Besides updating the overlay text, this stores the count that drives slot mapping in
     * onClick, setImage and getSlotIndex.
     */
    public void setThumbNum(int num) {
        thumbCount = num;
        // The text view is null before inflation; the count is still stored so the mapping works
        // once views exist.
        if (thumbNumText != null) {
            // Only counts above nine show the overlay, with the count minus eight: 12 images show
            // "4". Counts up to nine clear and hide both the text and its background view.
            if (num > 9) {
                thumbNumText.setText(String.valueOf(num - 8));
                thumbNumText.setVisibility(VISIBLE);
                photoNumView.setVisibility(VISIBLE);
            } else {
                thumbNumText.setText("");
                thumbNumText.setVisibility(GONE);
                photoNumView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A view that matches none of the slots below falls through with position 0.
        int pos = 0;
        // With four images the second row starts at thumb3, so thumb3 and thumb4 report positions
        // 2 and 3 instead of their slot numbers.
        if (thumbCount == 4) {
            if (v.equals(thumb0)) {
                pos = 0;
            } else if (v.equals(thumb1)) {
                pos = 1;
            } else if (v.equals(thumb3)) {
                pos = 2;
            } else if (v.equals(thumb4)) {
                pos = 3;
            }
        } else {
            if (v.equals(thumb0)) {
                pos = 0;
            } else if (v.equals(thumb1)) {
                pos = 1;
            } else if (v.equals(thumb2)) {
                pos = 2;
            } else if (v.equals(thumb3)) {
                pos = 3;
            } else if (v.equals(thumb4)) {
                pos = 4;
            } else if (v.equals(thumb5)) {
                pos = 5;
            } else if (v.equals(thumb6)) {
                pos = 6;
            } else if (v.equals(thumb7)) {
                pos = 7;
            } else if (v.equals(thumb8)) {
                pos = 8;
            }
        }
        // The listener runs before this view registers as the observer, so a listener that calls
        // notifyObservable straight away reaches the previous observer.
        if (listener != null) {
            listener.onThumbClick(pos);
        }

        // Records this grid as the static target that later receives notifyObservable with the
        // tapped position.
        SlideObserver.observer = this;
    }

    /**
     * 根据图片数量设置缩略图的布局与显示状态，并记录每个FileItem的展示尺寸
     */
    public void setImageViewState(List<FileItem> srcList, int width, int height, int padding,
                                  int photoNumLeft) {
        // A null list changes nothing. An empty list gives a count of 0, matches no branch below
        // and also changes nothing.
        if(srcList == null)
            return;
        // Lists longer than nine are laid out as nine; the extra images appear only through the
        // number set by setThumbNum.
        int count = Math.min(srcList.size(), 9);

        // A single image keeps its own aspect ratio instead of using a square cell.
        if (count == 1) {
            FileItem item = (!srcList.isEmpty()) ? srcList.get(0) : null;
            if (item == null) {
                return;
            }
            // fileData must be built first, because getItemSize reads it and returns zeros when it
            // is missing.
            ensureFileData(item);
            int[] sourceSize = getItemSize(item);
            int[] displaySize = computeDisplaySize(width, height, padding, sourceSize[0], sourceSize[1]);
            // Caps portrait images to a square. With maxW 900, an 800x1200 image gives height 1350
            // (ratio 1.5), so it becomes 900x900; a 1600x900 image keeps 900x506.
            if (displaySize[0] > 0 && (float)displaySize[1] / displaySize[0] > 1) {
                displaySize[1] = displaySize[0];
            }
            // The computed size is written back to the item so later code can use the same
            // dimensions.
            item.displayWidth = displaySize[0];
            item.displayHeight = displaySize[1];
            LayoutParams thumb0LayoutParams = (LayoutParams) thumb0.getLayoutParams();
            // Reuses the existing params object when there is one, so any margins it carries are
            // kept and only the size changes.
            if (thumb0LayoutParams == null) {
                thumb0LayoutParams = new LayoutParams(item.displayWidth, item.displayHeight);
            } else {
                thumb0LayoutParams.width = item.displayWidth;
                thumb0LayoutParams.height = item.displayHeight;
            }

            thumb0.setLayoutParams(thumb0LayoutParams);

            firstRow.setVisibility(VISIBLE);
            secondRow.setVisibility(GONE);
            thirdRow.setVisibility(GONE);
            thumb0.setVisibility(VISIBLE);
            thumb1.setVisibility(GONE);
            thumb2.setVisibility(GONE);
            thumb0.setBackgroundResource(R.drawable.bg_loading_no_border);

            return;
        }

        // Two and four images use half-width cells, so four of them form a two-by-two block.
        if (count == 2 || count == 4) {
            // With width 1080, height 120, padding 60 and photoNumLeft 10, each cell is
            // (1080-120-60-10)/2 = 445 pixels square.
            int realWidth = computeHalfSize(width, height, padding, photoNumLeft);
            LayoutParams screenLayoutParams = new LayoutParams(realWidth, realWidth);
            LayoutParams thumbLayoutParams = new LayoutParams(realWidth, realWidth);
            // Every item in the list gets the cell size, including any past the ninth.
            for (int index = 0; index < srcList.size(); ++index) {
                FileItem resultItem = srcList.get(index);
                if (resultItem != null) {
                    resultItem.displayWidth = realWidth;
                    resultItem.displayHeight = realWidth;
                }
            }
            // Only the second cell in a row gets the gap; the first cell in each row uses the
            // params without a margin.
            thumbLayoutParams.leftMargin = photoNumLeft;

            if (count == 2) {
                thumb0.setLayoutParams(screenLayoutParams);
                thumb1.setLayoutParams(thumbLayoutParams);

                firstRow.setVisibility(VISIBLE);
                secondRow.setVisibility(GONE);
                thirdRow.setVisibility(GONE);
                thumb0.setVisibility(VISIBLE);
                thumb1.setVisibility(VISIBLE);
                thumb2.setVisibility(GONE);
                thumb0.setBackgroundResource(R.drawable.bg_loading_no_border);
                thumb1.setBackgroundResource(R.drawable.bg_loading_no_border);

            } else {
                // The second row for four images is thumb3 and thumb4, matching the mapping in
                // onClick, setImage and getSlotIndex.
                thumb0.setLayoutParams(screenLayoutParams);
                thumb1.setLayoutParams(thumbLayoutParams);
                thumb3.setLayoutParams(screenLayoutParams);
                thumb4.setLayoutParams(thumbLayoutParams);

                firstRow.setVisibility(VISIBLE);
                secondRow.setVisibility(VISIBLE);
                thirdRow.setVisibility(GONE);
                thumb0.setVisibility(VISIBLE);
                thumb1.setVisibility(VISIBLE);
                thumb2.setVisibility(GONE);
                thumb3.setVisibility(VISIBLE);
                thumb4.setVisibility(VISIBLE);
                thumb5.setVisibility(GONE);
                thumb0.setBackgroundResource(R.drawable.bg_loading_no_border);
                thumb1.setBackgroundResource(R.drawable.bg_loading_no_border);
                thumb3.setBackgroundResource(R.drawable.bg_loading_no_border);
                thumb4.setBackgroundResource(R.drawable.bg_loading_no_border);
            }
            return;
        }

        // Three and five to nine images use third-width cells.
        if (count >= 3) {
            // The gap is passed doubled because each row has two gaps between three cells: with
            // width 1080, height 120, padding 60 and gap 10, (1080-120-60-20)/3 = 293 after
            // integer division.
            int realWidth = computeThirdSize(width, height, padding, photoNumLeft * 2);
            LayoutParams screenLayoutParams = new LayoutParams(realWidth, realWidth);
            LayoutParams thumbLayoutParams = new LayoutParams(realWidth, realWidth);
            // The ninth slot and the count overlay take FrameLayout params, unlike the
            // LinearLayout params used for the other slots, and both get the same size and left
            // margin.
            FrameLayout.LayoutParams otherLayoutParams = new FrameLayout.LayoutParams(realWidth, realWidth);
            thumbLayoutParams.leftMargin = photoNumLeft;
            otherLayoutParams.leftMargin = photoNumLeft;
            for (int index = 0; index < srcList.size(); ++index) {
                FileItem resultItem = srcList.get(index);
                if (resultItem != null) {
                    resultItem.displayWidth = realWidth;
                    resultItem.displayHeight = realWidth;
                }
            }

            if (count == 3) {
                thumb0.setLayoutParams(screenLayoutParams);
                thumb1.setLayoutParams(thumbLayoutParams);
                thumb2.setLayoutParams(thumbLayoutParams);

                // Hiding a whole row also hides its slots, so the branches below set visibility
                // only for slots in the rows they show.
                firstRow.setVisibility(VISIBLE);
                secondRow.setVisibility(GONE);
                thirdRow.setVisibility(GONE);
                thumb0.setVisibility(VISIBLE);
                thumb1.setVisibility(VISIBLE);
                thumb2.setVisibility(VISIBLE);
            } else if (count == 4) {
                thumb0.setLayoutParams(screenLayoutParams);
                thumb1.setLayoutParams(thumbLayoutParams);
                thumb2.setLayoutParams(thumbLayoutParams);
                thumb3.setLayoutParams(screenLayoutParams);

                firstRow.setVisibility(VISIBLE);
                secondRow.setVisibility(VISIBLE);
                thirdRow.setVisibility(GONE);
                thumb0.setVisibility(VISIBLE);
                thumb1.setVisibility(VISIBLE);
                thumb2.setVisibility(VISIBLE);
                thumb3.setVisibility(VISIBLE);
                thumb4.setVisibility(GONE);
                thumb5.setVisibility(GONE);
            } else if (count == 5) {
                thumb0.setLayoutParams(screenLayoutParams);
                thumb1.setLayoutParams(thumbLayoutParams);
                thumb2.setLayoutParams(thumbLayoutParams);
                thumb3.setLayoutParams(screenLayoutParams);
                thumb4.setLayoutParams(thumbLayoutParams);

                firstRow.setVisibility(VISIBLE);
                secondRow.setVisibility(VISIBLE);
                thirdRow.setVisibility(GONE);
                thumb0.setVisibility(VISIBLE);
                thumb1.setVisibility(VISIBLE);
                thumb2.setVisibility(VISIBLE);
                thumb3.setVisibility(VISIBLE);
                thumb4.setVisibility(VISIBLE);
                thumb5.setVisibility(GONE);
            } else if (count == 6) {
                thumb0.setLayoutParams(screenLayoutParams);
                thumb1.setLayoutParams(thumbLayoutParams);
                thumb2.setLayoutParams(thumbLayoutParams);
                thumb3.setLayoutParams(screenLayoutParams);
                thumb4.setLayoutParams(thumbLayoutParams);
                thumb5.setLayoutParams(thumbLayoutParams);

                firstRow.setVisibility(VISIBLE);
                secondRow.setVisibility(VISIBLE);
                thirdRow.setVisibility(GONE);
                thumb0.setVisibility(VISIBLE);
                thumb1.setVisibility(VISIBLE);
                thumb2.setVisibility(VISIBLE);
                thumb3.setVisibility(VISIBLE);
                thumb4.setVisibility(VISIBLE);
                thumb5.setVisibility(VISIBLE);
            } else if (count == 7) {
                thumb0.setLayoutParams(screenLayoutParams);
                thumb1.setLayoutParams(thumbLayoutParams);
                thumb2.setLayoutParams(thumbLayoutParams);
                thumb3.setLayoutParams(screenLayoutParams);
                thumb4.setLayoutParams(thumbLayoutParams);
                thumb5.setLayoutParams(thumbLayoutParams);
                thumb6.setLayoutParams(screenLayoutParams);

                firstRow.setVisibility(VISIBLE);
                secondRow.setVisibility(VISIBLE);
                thirdRow.setVisibility(VISIBLE);
                thumb0.setVisibility(VISIBLE);
                thumb1.setVisibility(VISIBLE);
                thumb2.setVisibility(VISIBLE);
                thumb3.setVisibility(VISIBLE);
                thumb4.setVisibility(VISIBLE);
                thumb5.setVisibility(VISIBLE);
                thumb6.setVisibility(VISIBLE);
                thumb7.setVisibility(GONE);
                thumb8.setVisibility(GONE);
            } else if (count == 8) {
                thumb0.setLayoutParams(screenLayoutParams);
                thumb1.setLayoutParams(thumbLayoutParams);
                thumb2.setLayoutParams(thumbLayoutParams);
                thumb3.setLayoutParams(screenLayoutParams);
                thumb4.setLayoutParams(thumbLayoutParams);
                thumb5.setLayoutParams(thumbLayoutParams);
                thumb6.setLayoutParams(screenLayoutParams);
                thumb7.setLayoutParams(thumbLayoutParams);

                firstRow.setVisibility(VISIBLE);
                secondRow.setVisibility(VISIBLE);
                thirdRow.setVisibility(VISIBLE);
                thumb0.setVisibility(VISIBLE);
                thumb1.setVisibility(VISIBLE);
                thumb2.setVisibility(VISIBLE);
                thumb3.setVisibility(VISIBLE);
                thumb4.setVisibility(VISIBLE);
                thumb5.setVisibility(VISIBLE);
                thumb6.setVisibility(VISIBLE);
                thumb7.setVisibility(VISIBLE);
                thumb8.setVisibility(GONE);
            } else if (count >= 9) {
                thumb0.setLayoutParams(screenLayoutParams);
                thumb1.setLayoutParams(thumbLayoutParams);
                thumb2.setLayoutParams(thumbLayoutParams);
                thumb3.setLayoutParams(screenLayoutParams);
                thumb4.setLayoutParams(thumbLayoutParams);
                thumb5.setLayoutParams(thumbLayoutParams);
                thumb6.setLayoutParams(screenLayoutParams);
                thumb7.setLayoutParams(thumbLayoutParams);
                thumb8.setLayoutParams(otherLayoutParams);

                firstRow.setVisibility(VISIBLE);
                secondRow.setVisibility(VISIBLE);
                thirdRow.setVisibility(VISIBLE);
                thumb0.setVisibility(VISIBLE);
                thumb1.setVisibility(VISIBLE);
                thumb2.setVisibility(VISIBLE);
                thumb3.setVisibility(VISIBLE);
                thumb4.setVisibility(VISIBLE);
                thumb5.setVisibility(VISIBLE);
                thumb6.setVisibility(VISIBLE);
                thumb7.setVisibility(VISIBLE);
                thumb8.setVisibility(VISIBLE);
                // The overlay takes the ninth slot's size and margin, so it covers the same area
                // as that thumbnail.
                photoNumView.setLayoutParams(otherLayoutParams);
            }
        }
    }

    /**
     * index is a list position, not a slot. Positions outside the range for the current layout
     * give no view and are ignored.
     */
    public void setImage(Bitmap bm, int index) {
        ImageView imgView = null;
        if (thumbCount == 4) {
            if (index == 0) {
                imgView = thumb0;
            } else if (index == 1) {
                imgView = thumb1;
            } else if (index == 2) {
                imgView = thumb3;
            } else if (index == 3) {
                imgView = thumb4;
            }
        } else {
            if (index == 0) {
                imgView = thumb0;
            } else if (index == 1) {
                imgView = thumb1;
            } else if (index == 2) {
                imgView = thumb2;
            } else if (index == 3) {
                imgView = thumb3;
            } else if (index == 4) {
                imgView = thumb4;
            } else if (index == 5) {
                imgView = thumb5;
            } else if (index == 6) {
                imgView = thumb6;
            } else if (index == 7) {
                imgView = thumb7;
            } else if (index == 8) {
                imgView = thumb8;
            }
        }
        setThumbImage(imgView, bm);
    }

    /**
     * A null bitmap shows a flat colour drawable instead of keeping the previous image.
     */
    private static void setThumbImage(ImageView iv, Bitmap bm) {
        if (iv == null) return;
        if (bm != null) {
            iv.setImageBitmap(bm);
        } else {
            iv.setImageDrawable(new ColorDrawable(0xfff0f0f0));
        }
    }

    /**
     * Builds fileData from gsonData once and keeps it, so later calls with the same item skip
     * parsing.
     */
    private void ensureFileData(FileItem item) {
        if (item == null || item.fileData != null)
            return;
        // The local flag picks the builder, and getItemSize casts fileData by the same flag, so
        // both must agree.
        if (item.local) {
            item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
        } else {
            item.fileData = FileDataUtils.createFileData(item.gsonData);
        }
    }

    /**
     * Returns {width, height}. Either value stays 0 when the item or its data is missing or the
     * field is null.
     */
    private int[] getItemSize(FileItem item) {
        int[] size = new int[2];
        if (item != null && item.fileData != null) {
            if (item.local) {
                LocalFileData data = (LocalFileData) item.fileData;
                if (data.getHeight() != null) {
                    size[1] = data.getHeight();
                }
                if (data.getWidth() != null) {
                    size[0] = data.getWidth();
                }
            } else {
                FileData data = (FileData) item.fileData;
                if (data.getHeight() != null) {
                    size[1] = data.getHeight();
                }
                if (data.getWidth() != null) {
                    size[0] = data.getWidth();
                }
            }
        }
        return size;
    }

    /**
     * Width is width minus height minus padding. Height follows the item's aspect ratio, or
     * defaults to three quarters of the width, rounded, when either source dimension is 0.
     */
    private int[] computeDisplaySize(int width, int height, int padding,
                                     int itemWidth, int itemHeight) {
        final int maxW = (width - height - padding);
        final int maxH = (int) (maxW * 3.0 / 4.0 + 0.5);
        int outW = maxW, outH = maxH;
        if (itemWidth > 0 && itemHeight > 0) {
            // Uses floating-point division so small source sizes are not truncated: maxW 900 and a
            // 1600x900 item give 900/1600*900 = 506.25, stored as 506.
            outH = (int) ((double) maxW / itemWidth * itemHeight);
        }
        return new int[]{outW, outH};
    }

    /**
     * photoNumLeft here is the single gap between the two cells in a row.
     */
    private int computeHalfSize(int width, int height, int padding, int photoNumLeft) {
        return (width - height - padding - photoNumLeft) / 2;
    }

    /**
     * Callers pass the total gap for a row of three, which is two gaps.
     */
    private int computeThirdSize(int width, int height, int padding, int photoNumLeft) {
        return (width - height - padding - photoNumLeft) / 3;
    }

    public interface OnThumbClickListener {
        void onThumbClick(int position);
    }

    /**
     * Turns a list position into a slot number using the same mapping as setImage. Positions
     * outside the layout's range, including negative ones, fall back to slot 8.
     */
    private int getSlotIndex(int position) {
        int pos = 0;
        if (thumbCount == 4) {
            if (position == 0) {
                pos = 0;
            } else if (position == 1) {
                pos = 1;
            } else if (position == 2) {
                pos = 3;
            } else if (position == 3) {
                pos = 4;
            } else
                pos = 8;
        } else {
            if (position == 0) {
                pos = 0;
            } else if (position == 1) {
                pos = 1;
            } else if (position == 2) {
                pos = 2;
            } else if (position == 3) {
                pos = 3;
            } else if (position == 4) {
                pos = 4;
            } else if (position == 5) {
                pos = 5;
            } else if (position == 6) {
                pos = 6;
            } else if (position == 7) {
                pos = 7;
            } else if (position == 8) {
                pos = 8;
            } else
                pos = 8;
        }

        return pos;
    }

    @Override
    public void notifyObservable(int position) {
        switch (getSlotIndex(position)) {
        case 0:
            recordTouchPosition(thumb0);
            break;
        case 1:
            recordTouchPosition(thumb1);
            break;
        case 2:
            recordTouchPosition(thumb2);
            break;
        case 3:
            recordTouchPosition(thumb3);
            break;
        case 4:
            recordTouchPosition(thumb4);
            break;
        case 5:
            recordTouchPosition(thumb5);
            break;
        case 6:
            recordTouchPosition(thumb6);
            break;
        case 7:
            recordTouchPosition(thumb7);
            break;
        case 8:
            recordTouchPosition(thumb8);
            break;
        }
    }

    /**
     * Stores the centre of the view in screen coordinates: a 300x300 view at (100, 400) gives
     * touchX 250 and touchY 550. A view that has not been laid out has width and height 0, so its
     * top-left corner is stored.
     */
    private void recordTouchPosition(View view) {
        if (view != null) {
            int width = view.getWidth();
            int height = view.getHeight();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            SlideOutHelper.touchX = location[0] + width / 2;
            SlideOutHelper.touchY = location[1] + height / 2;
        }
    }
}
