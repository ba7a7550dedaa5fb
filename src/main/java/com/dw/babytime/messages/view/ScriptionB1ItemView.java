/*
 * Binds one subscription article row. setInfo fills or hides the title and summary from a
 * ScriptionItem. The thumbnail arrives through an image-loader target whose result callback hands
 * the bitmap to setThumb. The child views are found in onFinishInflate, so the row must be
 * inflated from a layout holding thumb, title_tv and content_tv before setInfo is called.
 */
package com.dw.babytime.messages.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.babytime.R;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

/**
 * Subscription article row with a large picture above its title and summary.
 */
public class ScriptionB1ItemView extends LinearLayout {
    private ImageView thumbView;
    private MonitorTextView titleTv;
    private MonitorTextView contentTv;

    public ScriptionB1ItemView(Context context) {
        super(context);
    }

    public ScriptionB1ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups happen here and not in the constructors, because the children exist only
        // once inflation has finished.
        thumbView = (ImageView) findViewById(R.id.thumb);
        titleTv = (MonitorTextView) findViewById(R.id.title_tv);
        contentTv = (MonitorTextView) findViewById(R.id.content_tv);
    }

    /**
     * An empty title or summary hides its line.
     */
    public void setInfo(ScriptionItem item) {
        if (item == null) {
            // A null item leaves the texts already shown in place.
            return;
        }
        if (TextUtils.isEmpty(item.title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setBTText(item.title);
            // The line is made visible again because an earlier empty title may have hidden it.
            titleTv.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(item.content)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setBTTextSmall(item.content);
            contentTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null bitmap shows a light grey fill so the picture keeps its size.
     */
    public void setThumb(Bitmap bitmap) {
        if (thumbView == null) {
            // Before inflation there is no image view, so a load result that arrives then is
            // dropped.
            return;
        }
        if (bitmap == null) {
            // The grey fill is opaque.
            thumbView.setImageDrawable(new ColorDrawable(0xffeeeeee));
        } else {
            thumbView.setImageBitmap(bitmap);
        }
    }

    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }

    /**
     * Created along with the view, and getThumb returns this same target on every call, so every
     * load for this row goes through it; the status argument is not used.
     */
    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap data, int status) {
            setThumb(data);
        }
    };
}
