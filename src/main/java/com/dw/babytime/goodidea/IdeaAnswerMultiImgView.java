/*
 * Shows the images of one answer. A single item goes in a square single container. Two or three
 * items go in a row of equal square cells, with a count badge when the list holds more than three.
 * setInfo should run first: it resets thumbnails to a grey placeholder, records photoCount and the
 * list position, and picks the layout. setThumb then fills bitmaps by index using the same
 * photoCount. Taps report the position and a thumbnail index to MultImgListener and register this
 * view as the static SlideObserver observer, so notifyObservable can later write the tapped
 * thumbnail's screen centre into SlideOutHelper's static touch coordinates.
 */
package com.dw.babytime.goodidea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.views.SlideObserver;
import com.dw.babytime.views.SlideOutHelper;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.List;

public class IdeaAnswerMultiImgView extends LinearLayout implements View.OnClickListener, SlideObserver.OnSlideObserver {
    /**
     * Divisor for displayWidth and displayHeight on small screens, truncated by the int cast; for
     * example 336 / 1.34 = 250.7, stored as 250.
     */
    public static final float DEFAULT_SCALE = 1.34f;
    private MultImgListener listener;
    private ImageView singleThumb;
    private FrameLayout singleContainer;
    private TextView longImageTv;
    private ImageView thumb1, thumb2, thumb3;
    private FrameLayout gifLayout1, gifLayout2, gifLayout3;
    private TextView gifTv1, gifTv2, gifTv3;
    private ImageView videoFlag;
    private View thumbLayout1;
    /**
     * List position from the last setInfo call, passed back as the first argument of
     * clickImgToGallery.
     */
    private int position;
    /**
     * min(3, files.size()) from the last setInfo call; setThumb, updateGifVisibility and
     * getThumbView use it to pick views. It is 0 until setInfo runs, so setThumb and
     * updateGifVisibility do nothing and getThumbView returns thumb1.
     */
    private int photoCount;
    /**
     * True when the screen is under 800 px wide; bindItemSize then scales display sizes down by
     * DEFAULT_SCALE.
     */
    private boolean smallScreen = false;
    /**
     * Shared grey placeholder that resetThumbViews puts into every thumbnail before new bitmaps
     * arrive.
     */
    private ColorDrawable placeholderDrawable = new ColorDrawable(0xffeeeeee);
    private LinearLayout photoNumLayout;
    private TextView thumbNumTv;

    /**
     * Side of one square grid cell in pixels, fixed at construction from the screen width.
     */
    private int itemWidth;
    private int doubleItemWidth;

    public IdeaAnswerMultiImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // itemWidth = (screenWidth - 2 * padding - 2 * margin) / 3 with integer division. With a
        // 1080 px screen, 30 px padding and 6 px margin: 1080 - 60 - 12 = 1008, and 1008 / 3 =
        // 336.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int marginCount = 2;
        if (screenWidth < 800) {
            smallScreen = true;
        }
        itemWidth = screenWidth - getResources().getDimensionPixelSize(R.dimen.idea_answer_mult_imageview_padding) * 2
                - getResources().getDimensionPixelSize(R.dimen.community_post_imageview_margin) * marginCount;
        itemWidth /= 3;
        doubleItemWidth = itemWidth * 2;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        singleThumb = findViewById(R.id.single_thumb);
        singleContainer = findViewById(R.id.single_ll);
        videoFlag = findViewById(R.id.video_flag);
        photoNumLayout = findViewById(R.id.view_photo_num);
        // The field is a TextView, but the cast requires the inflated view to be a MonitorTextView
        // or it throws ClassCastException.
        thumbNumTv = (MonitorTextView) findViewById(R.id.thumb_num);
        longImageTv = findViewById(R.id.long_tv);
        thumb1 = findViewById(R.id.thumb1);
        thumb2 = findViewById(R.id.thumb2);
        thumb3 = findViewById(R.id.thumb3);
        gifLayout1 = findViewById(R.id.ll_gif1);
        gifLayout2 = findViewById(R.id.ll_gif2);
        gifLayout3 = findViewById(R.id.ll_gif3);
        gifTv1 = findViewById(R.id.gif_tv1);
        gifTv2 = findViewById(R.id.gif_tv2);
        gifTv3 = findViewById(R.id.gif_tv3);
        thumbLayout1 = findViewById(R.id.ll_thumb1);

        // Only the first two cells get a right margin, so a row is three cells plus two margins,
        // which is the width the constructor divided by three.
        applyGifLayout(gifLayout1, true);
        applyGifLayout(gifLayout2, true);
        applyGifLayout(gifLayout3, false);

        // These five views route taps to onClick; the gif layouts themselves get no listener.
        singleThumb.setOnClickListener(this);
        thumb1.setOnClickListener(this);
        thumb2.setOnClickListener(this);
        thumb3.setOnClickListener(this);
        photoNumLayout.setOnClickListener(this);
    }

    public void setListener(MultImgListener listener) {
        this.listener = listener;
    }

    /**
     * Makes a cell an itemWidth square, creating LinearLayout params if the cell has none; a null
     * layout is skipped.
     */
    private void applyGifLayout(FrameLayout layout, boolean addMargin) {
        if (layout == null) return;
        int margin = getResources().getDimensionPixelSize(R.dimen.community_post_imageview_margin);
        LinearLayout.LayoutParams piclp = (LinearLayout.LayoutParams) layout.getLayoutParams();
        if (piclp == null) {
            piclp = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        } else {
            piclp.width = itemWidth;
            piclp.height = itemWidth;
        }
        if (addMargin) {
            piclp.rightMargin = margin;
        } else {
            piclp.rightMargin = 0;
        }
        layout.setLayoutParams(piclp);
    }

    /**
     * Existing params are rewritten only when width and height both differ from the current ones.
     * Otherwise setLayoutParams is not called.
     */
    private void applySingleLayout(int width, int height) {
        if (singleContainer == null) return;
        LinearLayout.LayoutParams piclp = (LinearLayout.LayoutParams) singleContainer.getLayoutParams();
        boolean change = false;
        if (piclp == null) {
            piclp = new LinearLayout.LayoutParams(width, height);
            change = true;
        } else if (piclp.width != width && piclp.height != height) {
            change = true;
            piclp.width = width;
            piclp.height = height;
        }
        if (change) {
            singleContainer.setLayoutParams(piclp);
        }
    }

    /**
     * Sets an item's displayWidth and displayHeight. For a single item it also sets the video flag
     * or the long/GIF label, and sizes the single container.
     */
    private void bindItemSize(FileItem it, boolean isSingle) {
        if (it == null) return;
        if (isSingle) {
            // The video flag takes precedence over the labels, and the long-image check comes
            // before the GIF check, so a long GIF shows the long-image label.
            if (it.isVideo) {
                BTViewUtils.setViewVisible(videoFlag);
                BTViewUtils.setViewGone(longImageTv);
            } else {
                BTViewUtils.setViewGone(videoFlag);
                if (FileDataUtils.isLongImage(it)) {
                    longImageTv.setText(R.string.str_community_long_image);
                    BTViewUtils.setViewVisible(longImageTv);
                } else if (FileDataUtils.isGIF(it)) {
                    longImageTv.setText(R.string.str_community_gif_image);
                    BTViewUtils.setViewVisible(longImageTv);
                } else {
                    BTViewUtils.setViewGone(longImageTv);
                }
            }
        }
        int width = itemWidth;
        int height = itemWidth;
        if (isSingle) {
            // fileData is parsed from gsonData only once and cached on the item: local items
            // become LocalFileData, remote ones FileData, and later calls reuse it.
            if (it.fileData != null || !TextUtils.isEmpty(it.gsonData)) {
                if (it.fileData == null) {
                    if (it.local) {
                        it.fileData = FileDataUtils.createLocalFileData(it.gsonData);
                    } else {
                        it.fileData = FileDataUtils.createFileData(it.gsonData);
                    }
                }
                if (it.fileData != null) {
                    if (it.local) {
                        if (it.fileData instanceof LocalFileData) {
                            LocalFileData localFileData = (LocalFileData) it.fileData;
                            if (localFileData.getHeight() != null) {
                                height = localFileData.getHeight();
                            }
                            if (localFileData.getWidth() != null) {
                                width = localFileData.getWidth();
                            }
                        }
                    } else {
                        if (it.fileData instanceof FileData) {
                            FileData fileData = (FileData) it.fileData;
                            if (fileData.getHeight() != null) {
                                height = fileData.getHeight();
                            }
                            if (fileData.getWidth() != null) {
                                width = fileData.getWidth();
                            }
                        }
                    }
                }
            }
            // The single image is always laid out as a square of one item width.
            width = itemWidth;
            height = itemWidth;
            applySingleLayout(width, height);
        }

        // Grid items always get itemWidth here. On a small screen a 336 px cell is stored as 250 x
        // 250.
        it.displayHeight = smallScreen ? (int) (height / DEFAULT_SCALE) : height;
        it.displayWidth = smallScreen ? (int) (width / DEFAULT_SCALE) : width;


    }

    /**
     * Sizes and GIF-labels every file, including those past the third; updateGifVisibility ignores
     * indices without a cell.
     */
    private void setItemPhotos(List<FileItem> files) {
        if (files == null) return;
        FileItem it;
        for (int i = 0; i < files.size(); i++) {
            it = files.get(i);
            bindItemSize(it, false);
            updateGifVisibility(it, i);
        }

        // Badge number is files.size() - 2; for example, 5 files show "3".
        if (files.size() > 3) {
            photoNumLayout.setVisibility(VISIBLE);
            int photoNum = files.size() - 3 + 1;
            thumbNumTv.setText(String.valueOf(photoNum));
        }

    }

    /**
     * Shows or hides the GIF label of the cell at itemIndex; only photoCount 2 or 3 and indices
     * inside those cells have an effect.
     */
    private void updateGifVisibility(FileItem it, int itemIndex) {
        if (it == null) return;
        switch (photoCount) {
            case 2 : {
                switch (itemIndex) {
                    case 0:
                        if (FileDataUtils.isGIF(it)) {
                            BTViewUtils.setViewVisible(gifTv1);
                        } else {
                            BTViewUtils.setViewGone(gifTv1);
                        }
                        break;
                    case 1:
                        if (FileDataUtils.isGIF(it)) {
                            BTViewUtils.setViewVisible(gifTv2);
                        } else {
                            BTViewUtils.setViewGone(gifTv2);
                        }
                        break;
                }
                break;
            }
            case 3 : {
                switch (itemIndex) {
                    case 0:
                        if (FileDataUtils.isGIF(it)) {
                            BTViewUtils.setViewVisible(gifTv1);
                        } else {
                            BTViewUtils.setViewGone(gifTv1);
                        }
                        break;
                    case 1:
                        if (FileDataUtils.isGIF(it)) {
                            BTViewUtils.setViewVisible(gifTv2);
                        } else {
                            BTViewUtils.setViewGone(gifTv2);
                        }
                        break;
                    case 2:
                        if (FileDataUtils.isGIF(it)) {
                            BTViewUtils.setViewVisible(gifTv3);
                        } else {
                            BTViewUtils.setViewGone(gifTv3);
                        }
                        break;
                }
                break;

            }
        }

    }

    /**
     * Toggles enabled, focusable and clickable on the six grid views; singleThumb and
     * photoNumLayout keep their state.
     */
    public void setItemClickable(boolean clickable) {
        setItemViewState(gifLayout1, clickable);
        setItemViewState(gifLayout2, clickable);
        setItemViewState(gifLayout3, clickable);
        setItemViewState(thumb1, clickable);
        setItemViewState(thumb2, clickable);
        setItemViewState(thumb3, clickable);
    }

    private void setItemViewState(View v, boolean clickable) {
        if (v != null) {
            v.setEnabled(clickable);
            v.setFocusable(clickable);
            v.setClickable(clickable);
        }
    }

    /**
     * A null list returns before the reset, so the previous content stays. An empty list resets
     * thumbnails and sets photoCount to 0, but changes neither container's visibility.
     */
    public void setInfo(List<FileItem> files, int position) {
        if (files == null) return;
        this.position = position;
        resetThumbViews();
        // Only three cells exist, so longer lists are capped and the remainder is shown through
        // the badge in setItemPhotos.
        int nums = Math.min(3, files.size());

        photoCount = nums;
        switch (nums) {
            case 1: {
                FileItem it = files.get(0);
                bindItemSize(it, true);
                BTViewUtils.setViewVisible(singleContainer);
                BTViewUtils.setViewGone(thumbLayout1);
                break;
            }

            case 2:
            case 3:
                BTViewUtils.setViewGone(singleContainer);
                BTViewUtils.setViewVisible(thumbLayout1);
                setThumbState(nums);
                setItemPhotos(files);
                break;
        }
    }

    /**
     * Two items hide the third cell; three show all cells.
     */
    private void setThumbState(int num) {
        switch (num) {
            case 2: {
                BTViewUtils.setViewVisible(gifLayout1);
                BTViewUtils.setViewVisible(gifLayout2);
                BTViewUtils.setViewGone(gifLayout3);
                break;
            }
            case 3: {
                BTViewUtils.setViewVisible(gifLayout1);
                BTViewUtils.setViewVisible(gifLayout2);
                BTViewUtils.setViewVisible(gifLayout3);
                break;
            }
        }
    }

    /**
     * Clears bitmaps, GIF labels and the badge from the previous setInfo call, so stale images do
     * not show before setThumb delivers new ones.
     */
    private void resetThumbViews() {
        setToNull(singleThumb);
        setToNull(thumb1);
        setToNull(thumb2);
        setToNull(thumb3);
        setToGone(gifTv1);
        setToGone(gifTv2);
        setToGone(gifTv3);
        if (photoNumLayout != null) photoNumLayout.setVisibility(GONE);
    }

    private void setToGone(TextView gifTv) {
        if (gifTv == null) return;
        BTViewUtils.setViewGone(gifTv);
    }

    private void setToNull(ImageView v) {
        if (v == null) return;
        v.setImageDrawable(placeholderDrawable);
    }

    /**
     * Maps itemIndex onto the cell chosen by photoCount. With one photo the index is ignored; with
     * photoCount 0 or an index beyond the cells nothing changes.
     */
    public void setThumb(int itemIndex, Bitmap bitmap) {
        switch (photoCount) {
            case 1: {
                setThumbBitmap(singleThumb, bitmap);
                break;
            }
            case 2: {
                switch (itemIndex) {
                    case 0:
                        setThumbBitmap(thumb1, bitmap);
                        break;
                    case 1:
                        setThumbBitmap(thumb2, bitmap);
                        break;
                }
                break;
            }
            case 3: {
                switch (itemIndex) {
                    case 0:
                        setThumbBitmap(thumb1, bitmap);
                        break;
                    case 1:
                        setThumbBitmap(thumb2, bitmap);
                        break;
                    case 2:
                        setThumbBitmap(thumb3, bitmap);
                        break;
                }
                break;
            }
        }
    }

    /**
     * A null bitmap shows the same grey as the placeholder, as a new ColorDrawable.
     */
    private void setThumbBitmap(ImageView thumb, Bitmap bitmap) {
        if (thumb == null) return;
        if (bitmap == null) {
            thumb.setImageDrawable(new ColorDrawable(0xffeeeeee));
        } else {
            thumb.setImageBitmap(bitmap);
        }
    }

    /**
     * singleThumb and thumb1 both report index 0, and the badge reports 2, the same as the third
     * cell.
     */
    @Override
    public void onClick(View view) {
        if (listener == null) return;
        if (view.equals(singleThumb)) {
            listener.clickImgToGallery(position,0);
        } else if (view.equals(thumb1)) {
            listener.clickImgToGallery(position,0);
        } else if (view.equals(thumb2)) {
            listener.clickImgToGallery(position,1);
        } else if (view.equals(thumb3)) {
            listener.clickImgToGallery(position,2);
        } else if (view.equals(photoNumLayout)) {
            listener.clickImgToGallery(position,2);
        }

        // Runs only when a listener is set; the field is static, so the last tapped view receives
        // later notifyObservable calls.
        SlideObserver.observer = this;
    }

    /**
     * The grid row gets padding, while the single container gets margins through its existing
     * LinearLayout params.
     */
    public void setContainerPadding(int left, int top, int right, int bottom) {
        if (thumbLayout1 != null) {
            thumbLayout1.setPadding(left, top, right, bottom);
        }
        if (singleContainer != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) singleContainer.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            singleContainer.setLayoutParams(params);
        }
    }

    /**
     * The first argument carries the position given to setInfo and the second the tapped thumbnail
     * index from 0 to 2.
     */
    public interface MultImgListener {
        void clickImgToGallery(int index,int position);
    }

    /**
     * Sets only a right margin of width on the first two cells, clearing their other margins and
     * replacing the margin set by applyGifLayout.
     */
    public void setPictureDivideWidthAndHeight(int width, int height) {
        if (gifLayout1 != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gifLayout1.getLayoutParams();
            lp.setMargins(0, 0, width, 0);
            gifLayout1.setLayoutParams(lp);
        }
        if (gifLayout2 != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gifLayout2.getLayoutParams();
            lp.setMargins(0, 0, width, 0);
            gifLayout2.setLayoutParams(lp);
        }
    }

    /**
     * thumb1 is the fallback, covering index 0 and any photoCount or index with no matching case.
     */
    private View getThumbView(int index) {
        View v = thumb1;
        switch (photoCount) {
            case 1: {
                v = singleThumb;
                break;
            }
            case 2: {
                switch (index) {
                    case 0:
                        break;
                    case 1:
                        v = thumb2;
                        break;
                }
                break;
            }
            case 3: {
                switch (index) {
                    case 0:
                        break;
                    case 1:
                        v = thumb2;
                        break;
                    case 2:
                        v = thumb3;
                        break;
                }
                break;
            }
        }
        return v;
    }

    /**
     * Looks up the thumbnail for index under the current photoCount and stores its screen centre.
     */
    @Override
    public void notifyObservable(int index) {
        final View v = getThumbView(index);
        recordSlideTouch(v);
    }

    private void recordSlideTouch(View v) {
        if (v != null) {
            int vWidth = v.getWidth();
            int vHeight = v.getHeight();
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // Centre in screen coordinates. A 336 x 336 view at (40, 600) gives touchX 208 and
            // touchY 768; an unmeasured view of size 0 gives its corner.
            SlideOutHelper.touchX = location[0] + vWidth / 2;
            SlideOutHelper.touchY = location[1] + vHeight / 2;
        }
    }
}
