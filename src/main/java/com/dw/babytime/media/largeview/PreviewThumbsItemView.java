/*
 * Thumbnail cell for a preview strip: it inflates a layout holding an image and three overlay
 * views (selection stroke, grey mask, video marker) and fixes its own height from a dimension
 * resource. As an image-loader ITarget it drops any callback whose phId differs from the tag set
 * by setRequestTag, so a result for an earlier request never overwrites the current image. Errors
 * and results that are neither a Bitmap nor a GifDrawable show a solid ColorDrawable.
 */
package com.dw.babytime.media.largeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.babytime.R;
import com.dw.babytime.util.BTViewUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 预览图片列表
 */
public class PreviewThumbsItemView extends FrameLayout implements ITarget {

    private ImageView imageView;
    private View maskStroke;
    private View maskGrey;
    private View maskVideo;
    private int paddingPx;

    /**
     * Id of the load this cell currently expects; callbacks carrying another id are dropped.
     */
    private int requestTag;

    public PreviewThumbsItemView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {

        LayoutInflater.from(context).inflate(R.layout.item_preview_thumbs, this, true);
        int thumbsSize = getResources().getDimensionPixelSize(R.dimen.preview_thumbs_size);
        // Width wraps the content, and height is fixed to preview_thumbs_size.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, thumbsSize);
        setLayoutParams(params);

        imageView = (ImageView) findViewById(R.id.iv_preview_thumbs);
        maskStroke = findViewById(R.id.v_preview_mask_stroke);
        maskGrey = findViewById(R.id.v_preview_mask_grey);
        maskVideo = findViewById(R.id.v_preview_mask_video);
        // Converted once from 7 dp, for use by addPadding.
        paddingPx = ScreenUtils.dp2px(getContext(), 7f);
    }

    /**
     * Sets 7 dp on the left when start is true and on the right when end is true; false clears
     * that side, and the top and bottom are always 0.
     */
    public void addPadding(boolean start, boolean end) {
        setPadding(start ? paddingPx : 0, 0, end ? paddingPx : 0, 0);
    }

    /**
     * The stroke overlay is shown only for the selected cell.
     */
    public void select(boolean selected) {
        if (selected) {
            maskStroke.setVisibility(VISIBLE);
        } else {
            maskStroke.setVisibility(GONE);
        }
    }

    public void setMaskVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(maskGrey);
        } else {
            BTViewUtils.setViewGone(maskGrey);
        }
    }

    public void setIsVideo(boolean isVideo) {
        maskVideo.setVisibility(isVideo ? VISIBLE : GONE);
    }

    /**
     * Sets the image directly without touching requestTag, so a later matching loader callback can
     * still replace it.
     */
    public void setImage(@Nullable Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setImage(@NonNull Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setRequestTag(int tag) {
        requestTag = tag;
    }

    /**
     * Placeholders are ignored, so the previous image stays until a result or an error arrives.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int phId) {

    }

    @Override
    public void loadError(Drawable errorPlaceholder, int phId) {
        // Stale error for an earlier request; leave the current image alone.
        if (phId!= requestTag) {
            return;
        }
        imageView.setImageDrawable(new ColorDrawable(0xffeeeeee));
    }

    @Override
    public void loadResult(Object result, int phId) {
        if (phId != requestTag) {
            return;
        }
        // Bitmaps and GIF drawables are shown as they are; any other result type falls back to the
        // same solid colour used for errors.
        if (result instanceof Bitmap) {
            imageView.setImageBitmap((Bitmap)result);
        } else if (result instanceof GifDrawable) {
            imageView.setImageDrawable((GifDrawable) result);
        } else {
            imageView.setImageDrawable(new ColorDrawable(0xffeeeeee));
        }
    }
}
