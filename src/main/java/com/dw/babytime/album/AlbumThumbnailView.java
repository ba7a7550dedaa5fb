/*
 * Shows one album grid thumbnail built from an inflated layout: a checkable image, an upload
 * status badge, a selected badge, a disabled cover and a duration label used for videos. The child
 * views are looked up once inflation finishes, and the setters then toggle their visibility or
 * content. As an image-loader target it accepts bitmaps only for the request whose tag matches
 * requestTag, and it clears the image on placeholder or error.
 */
package com.dw.babytime.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class AlbumThumbnailView extends RelativeLayout implements ITarget<Bitmap> {
    private CheckImageView thumbnailView;
    private ImageView uploadFlagView;
    private ImageView selectedFlagView;
    private ImageView disableCoverView;
    private long actId;
    private long itemId;
    private boolean fromCommunity = false;
    /**
     * Tag of the load request this view currently expects; loadResult ignores any result carrying
     * a different tag, so it must be updated for each new request.
     */
    public int requestTag;

    private TextView titleView;

    public AlbumThumbnailView(Context context) {
        super(context);
    }

    public AlbumThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The child ids must exist in the inflated layout; methods that use thumbnailView,
        // titleView or uploadFlagView without a null check rely on this having run first.
        thumbnailView = (CheckImageView) findViewById(R.id.thumbnail);
        uploadFlagView = (ImageView) findViewById(R.id.upload_flag);
        selectedFlagView = (ImageView) findViewById(R.id.selected_flag);
        titleView = (TextView) findViewById(R.id.title);
        // The duration label starts hidden and is shown only by setIsVideoThumbnail(true).
        titleView.setVisibility(View.GONE);
        disableCoverView = (ImageView) findViewById(R.id.disable_cover);
    }

    public void setFromCommunity(boolean fromCommunity) {
        this.fromCommunity = fromCommunity;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Outside community mode only this view's own enabled state changes, and the image and
        // cover are left as they are.
        if (fromCommunity) {
            thumbnailView.setEnabled(enabled);
            setViewShown(disableCoverView, !enabled);
        }
    }

    /**
     * Changes visibility only when needed: shown turns GONE or INVISIBLE into VISIBLE, and hidden
     * turns VISIBLE into GONE. A null view is ignored.
     */
    private void setViewShown(View view, boolean shown) {
        if (view == null)
            return;

        int visibility = view.getVisibility();
        if (shown) {
            if (visibility == View.GONE || visibility == View.INVISIBLE)
                view.setVisibility(View.VISIBLE);
        } else {
            if (visibility == View.VISIBLE)
                view.setVisibility(View.GONE);
        }
    }

    public void setCheckable(boolean checkable) {
        thumbnailView.setCheckable(checkable);
    }

    public void setChecked(boolean isChecked) {
        thumbnailView.setChecked(isChecked);
    }

    public boolean isChecked() {
        return thumbnailView.isChecked();
    }

    public void setIsSelected(boolean isSelected) {
        if (selectedFlagView != null) {
            if (isSelected) {
                selectedFlagView.setVisibility(View.VISIBLE);
            } else {
                selectedFlagView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selection is kept only as the badge's visibility, so this reflects the last setIsSelected
     * call and is false when the badge view is absent.
     */
    public boolean isAlreadySelected() {
        if (selectedFlagView != null) {
            return selectedFlagView.getVisibility() == View.VISIBLE;
        } else {
            return false;
        }
    }

    public void setOnCheckedChangeListener(CheckImageView.OnCheckedChangeListener listener) {
        thumbnailView.setOnCheckedChangeListener(listener);
    }

    public void setActId(long actId) {
        this.actId = actId;
    }

    public long getActId() {
        return actId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setImageBitmap(Bitmap bitmap) {
        if (null != thumbnailView)
            thumbnailView.setImageBitmap(bitmap);
    }

    public void setImageDrawable(Drawable drawable) {
        if (null != thumbnailView)
            thumbnailView.setImageDrawable(drawable);
    }

    public void setIsVideoThumbnail(boolean isVideoThumbnail) {
        if (isVideoThumbnail) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * @param duration 以毫秒为单位
     */
    public void setVideoDuration(long duration) {
        // Zero or negative durations clear the label instead of showing a time.
        if (duration <= 0) {
            titleView.setText("");
        } else {
            // Rounds milliseconds to the nearest second: 61499 ms becomes (61499 + 500) / 1000 =
            // 61 s, shown as 01:01, and 1499 ms becomes 1 s, shown as 00:01.
            duration = (duration + 500) / 1000;
            titleView.setText(formatDuration(duration));
        }
    }

    public void setUploadStatus(int uploadStatus) {
        // Each listed status code selects a badge icon, and any other code hides the badge.
        if (uploadStatus == 1
                || uploadStatus == 6) {
            uploadFlagView.setVisibility(View.VISIBLE);
            uploadFlagView.setImageResource(R.drawable.ic_timeline_upload_waiting);
        } else if (uploadStatus == 3) {
            uploadFlagView.setVisibility(View.VISIBLE);
            uploadFlagView.setImageResource(R.drawable.ic_upload_pro_failed);
        } else if (uploadStatus == 2) {
            uploadFlagView.setVisibility(View.VISIBLE);
            uploadFlagView.setImageResource(R.drawable.ic_upload_pro_uploading);
        } else if (uploadStatus == 5) {
            uploadFlagView.setVisibility(View.VISIBLE);
            // For status 5 the icon depends on network availability at the moment of this call and
            // is not refreshed later.
            if (BTNetWorkUtils.networkIsAvailable(getContext()))
                uploadFlagView.setImageResource(R.drawable.ic_upload_pro_uploading);
            else
                uploadFlagView.setImageResource(R.drawable.ic_timeline_upload_waiting);
        } else {
            uploadFlagView.setVisibility(View.GONE);
        }
    }

    /**
     * Formats whole seconds as zero-padded two-digit minutes and seconds: 75 becomes 01:15 and 7
     * becomes 00:07.
     */
    private String formatDuration(long duration) {
        String sec = null;
        String min;

        if (duration < 10) {
            min = "00";
            sec = "0" + duration;
        } else if (duration >= 10 && duration < 60) {
            min = "00";
            sec = "" + duration;
        } else if (duration >= 60) {
            long minutePart = duration / 60;
            long secondPart = duration % 60;
            if (minutePart < 10) {
                min = "0" + minutePart;
            } else if (minutePart >= 10 && minutePart < 60) {
                min = "" + minutePart;
            } else {
                min = null;
            }

            if (secondPart < 10) {
                sec = "0" + secondPart;
            } else if (secondPart >= 10 && secondPart < 60) {
                sec = "" + secondPart;
            }
        } else {
            min = null;
        }

        return min + ":" + sec;
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        // The placeholder drawable is not shown; the bitmap is cleared through loadResult, so the
        // tag check applies here too.
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        // The error drawable is likewise ignored, and the image is cleared.
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap resource, int requestTag) {
        // A result whose tag differs from the current one is dropped, so an earlier request that
        // finishes late cannot overwrite the image.
        if (requestTag == this.requestTag) {
            setImageBitmap(resource);
        }
    }
}
