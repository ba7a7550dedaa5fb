/*
 * Shows the video preview inside a local timeline row. setInfo sizes the thumbnail to the screen
 * width minus the row padding on both sides, keeping the video's aspect ratio, and shows a tag
 * when the duration is longer than the configured limit. The bitmap itself arrives through the
 * ITarget callbacks, and all of them go through setThumb. Child views are looked up in
 * onFinishInflate, so they are set only when this view is inflated from a layout.
 */
package com.dw.babytime.timeline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.FileDataUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;

public class ActiLocalVideoView extends RelativeLayout implements ITarget<Bitmap> {
    private ImageView thumbView;
    private View clipTagView;
    private View clipedTagView;
    private int rightPadding;
    public ActiLocalVideoView(Context context) {
        super(context);
    }

    public ActiLocalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActiLocalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbView = (ImageView) findViewById(R.id.img_act_local_video_thumb);
        clipTagView = findViewById(R.id.tv_act_local_video_clip_tag);
        clipedTagView = findViewById(R.id.tv_act_local_video_cliped_tag);
        rightPadding = getResources().getDimensionPixelOffset(R.dimen.local_acti_content_right_padding);
    }

    /**
     * Parses fileData from gsonData on first use and stores it on the item, so later binds skip
     * the parsing.
     */
    public void setInfo(FileItem item){
        if(item != null && item.isVideo){
            if (item.fileData == null){
                if (item.local) {
                    item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                } else {
                    item.fileData = FileDataUtils.createFileData(item.gsonData);
                }
            }
            if(item.fileData != null) {
                // Metadata fills the display size only when either dimension is unset. A null
                // width or height from the metadata keeps the old value.
                if (item.displayWidth <= 0 || item.displayHeight <= 0) {
                    if (item.fileData instanceof LocalFileData) {
                        if (((LocalFileData) item.fileData).getWidth() != null) {
                            item.displayWidth = ((LocalFileData) item.fileData).getWidth();
                        }
                        if (((LocalFileData) item.fileData).getHeight() != null) {
                            item.displayHeight = ((LocalFileData) item.fileData).getHeight();
                        }
                    } else if (item.fileData instanceof FileData) {
                        if (((FileData) item.fileData).getWidth() != null) {
                            item.displayWidth = ((FileData) item.fileData).getWidth();
                        }
                        if (((FileData) item.fileData).getHeight() != null) {
                            item.displayHeight = ((FileData) item.fileData).getHeight();
                        }
                    }
                }
                ViewGroup.LayoutParams lp = thumbView.getLayoutParams();
                if (lp != null) {
                    // Example: 1920x1080 gives scale 0.5625; with a 1080 px screen and 32 px
                    // padding, the width is 1016 and the height is 571. A width of 0 falls back to
                    // scale 0.42.
                    float scale = item.displayWidth == 0 ? 0.42f : (float)item.displayHeight / (float)item.displayWidth;
                    lp.width = ScreenUtils.getScreenWidth(getContext()) - rightPadding * 2;
                    lp.height = (int)(lp.width * scale);
                    thumbView.setLayoutParams(lp);
                }
                Integer duration = null;
                if (item.fileData instanceof LocalFileData) {
                    duration = ((LocalFileData) item.fileData).getDuration();
                } else if (item.fileData instanceof FileData) {
                    duration = ((FileData) item.fileData).getDuration();
                }
                // Example: a duration of 65000 is 65.0; if the configured maximum divided by 1000
                // is 60, tag type 1 is shown. A null duration always clears the tags.
                if (duration != null && (float) duration / 1000f > BTEngine.singleton().getSpMgr().getSettingSp().getMaxVideoDuration() / 1000) {
                    setTagVisible(1);
                } else {
                    setTagVisible(0);
                }
            }
        }else{
            // A video file that has no fileData leaves the tags as they were; a null or
            // non-video item clears them.
            setTagVisible(0);
        }
    }

    /**
     * A null bitmap shows a plain color drawable instead of the last thumbnail, so a recycled view
     * does not keep an old frame.
     */
    public void setThumb(Bitmap bitmap){
        if(null != thumbView){
            if(null != bitmap){
                thumbView.setImageBitmap(bitmap);
            }else{
                thumbView.setImageDrawable(new ColorDrawable(0xe0e0e0));
            }

        }
    }

    //0: 不显示 / 1: 超过限制时长 / 2: 已剪辑
    public void setTagVisible(int type){
        switch (type){
            case 0:
                BTViewUtils.setViewGone(clipTagView);
                BTViewUtils.setViewGone(clipedTagView);
                break;
            case 1:
                BTViewUtils.setViewVisible(clipTagView);
                BTViewUtils.setViewGone(clipedTagView);
                break;
            case 2:
                BTViewUtils.setViewGone(clipTagView);
                BTViewUtils.setViewVisible(clipedTagView);
                break;
            default:
                break;
        }
    }

    /**
     * The placeholder and the error callbacks both reset the thumbnail to the plain color
     * drawable.
     */
    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int requestTag) {
        setThumb(null);
    }

    @Override
    public void loadError(Drawable errDrawable, int requestTag) {
        setThumb(null);
    }

    @Override
    public void loadResult(Bitmap bm, int requestTag) {
        setThumb(bm);
    }
}
