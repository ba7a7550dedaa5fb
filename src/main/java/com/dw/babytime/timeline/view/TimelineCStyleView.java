/*
 * Shows a card with a thumbnail, title, description, tag and close button. The caller sets each
 * part through setters, and a tap on the close button is forwarded to the listener.
 */
package com.dw.babytime.timeline.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.util.BTViewUtils;

public class TimelineCStyleView extends RelativeLayout {
    /**
     * Public so callers can load the image directly. It stays null until inflation finishes.
     */
    public ImageView thumb;
    private ImageView closeIv;
    private TextView titleTv;
    private TextView desTv;
    private TextView tagTv;

    public TimelineCStyleView(Context context) {
        super(context);
    }

    public TimelineCStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineCStyleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are looked up once the layout has been inflated, so these fields stay null
        // before that and every setter checks for null.
        thumb = (ImageView) findViewById(R.id.thumb);
        closeIv = (ImageView) findViewById(R.id.close_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        desTv = (TextView) findViewById(R.id.des_tv);
        tagTv = (TextView) findViewById(R.id.tag_tv);

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(closeListener != null){
                    closeListener.onCloseClick();
                }
            }
        });
    }

    /**
     * May be null. In that case a close tap does nothing.
     */
    private OnCloseClickListener closeListener;
    public void setOnCloseListener(OnCloseClickListener listener){
        this.closeListener = listener;
    }

    /**
     * Style 10 hides the description and lets the title use two lines. Style 11 shows the
     * description and limits the title to one line. Any other value leaves both unchanged.
     */
    public void setStyle(int style){
        if(style == 10){
            BTViewUtils.setViewGone(desTv);
            if(titleTv != null){
                titleTv.setMaxLines(2);
            }
        }else if(style == 11){
            BTViewUtils.setViewVisible(desTv);
            if(titleTv != null){
                titleTv.setMaxLines(1);
            }
        }
    }

    public void setTitle(String title){
        if(titleTv != null){
            if(!TextUtils.isEmpty(title)){
                titleTv.setText(title);
            }else{
                titleTv.setText("");
            }
        }
    }

    public void setDes(CharSequence des){
        if(desTv != null){
            if(!TextUtils.isEmpty(des)){
                desTv.setText(des);
            }else{
                desTv.setText("");
            }
        }
    }

    /**
     * An empty tag makes the tag INVISIBLE, so it keeps its space. It is never set to GONE.
     */
    public void setTag(String tag){
        if(tagTv != null){
            if(!TextUtils.isEmpty(tag)){
                tagTv.setText(tag);
                BTViewUtils.setViewVisible(tagTv);
            }else{
                BTViewUtils.setViewInVisible(tagTv);
                tagTv.setText("");
            }
        }
    }

    /**
     * Unlike the tag, a hidden close button is GONE and takes no space.
     */
    public void setCloseIv(boolean show){
        if(show){
            BTViewUtils.setViewVisible(closeIv);
        }else{
            BTViewUtils.setViewGone(closeIv);
        }
    }

    public interface OnCloseClickListener{
        void onCloseClick();
    }
}
