/*
 * Builds styled text for this view by collecting color, clickable and image spans on one cached
 * SpannableString, then putting it on screen with setup. Each add method creates the cache on
 * first use from the current text, or uses a string given to setSpannableString, and marks the
 * requested range; nothing is shown until setup calls setText, optionally after smiley spans are
 * added. Taps on clickable spans reach one of three listener fields, chosen by the
 * addClickableSpan overload that made the span. resetSpannableString drops the cache so the next
 * add starts again from the displayed text.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dw.babytime.R;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.emoji.SmileyParser;

public class BTClickSpanTextView extends MonitorTextView {

    static final String TAG = "BTClickSpanTextView";

    public BTClickSpanTextView(Context context) {
        super(context);
    }

    public BTClickSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BTClickSpanTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only one image span is kept at a time; addImageSpan removes the previous one from the cached
     * string before adding its replacement.
     */
    private ImageSpan imageSpan;
    /**
     * Cached text that all add methods write into; null means the next add copies getText() into a
     * new SpannableString.
     */
    private SpannableString spannableString = null;
    /**
     * Listener fields are read when a span is clicked, not when it is created, so setting a
     * listener after adding spans still takes effect.
     */
    private  OnClickableSpanListener clickableSpanListener;
    private  OnNewClickableSpanListener newClickableSpanListener;
    private  OnSpanClickListener spanClickListener;

    public void setOnClickableSpanListener(OnClickableSpanListener clickableSpanListener) {
        this.clickableSpanListener = clickableSpanListener;
    }
    public void setOnNewClickableSpanListener(OnNewClickableSpanListener newClickableSpanListener) {
        this.newClickableSpanListener = newClickableSpanListener;
    }


    public void setOnSpanClickListener(OnSpanClickListener spanClickListener) {
        this.spanClickListener = spanClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        final MovementMethod movementMethod = getMovementMethod();
        if (movementMethod != null)
            handled = movementMethod.onTouchEvent(this, (Spannable) getText(), event);

        // A consumed event, such as a quick tap on a span accepted by BTMovementMethod, skips the
        // default TextView handling.
        if (handled) return true;
        return super.onTouchEvent(event);
    }

    /**
     * index and last are the span's start and end offsets in the cached string, and strt is the
     * flags value passed to setSpan.
     */
    public void addForegroundColorSpan(int forgroudColor,int index,int last,int strt){
        spannableString = getSpannableString();

        spannableString.setSpan(new ForegroundColorSpan(forgroudColor),index, last, strt);
    }

    public void addBackgroundColorSpan(int bgColor,int index,int last,int strt){
        spannableString = getSpannableString();

        spannableString.setSpan(new BackgroundColorSpan(bgColor),index, last, strt);
    }

    /**
     * spanId is captured by the click callback, so each span reports its own id to
     * clickableSpanListener.
     */
    public void addClickableSpan(int color,int index,int last,int strt,final long spanId){

        spannableString = getSpannableString();

        BTClickableSpan clickSpan = new BTClickableSpan(color, new BTClickableSpan.OnBTClickListener() {
            @Override
            public void onClick() {
                if(clickableSpanListener != null){
                    clickableSpanListener.onSpanClick(spanId);
                }
            }
        });

        spannableString.setSpan(clickSpan,index, last, strt);
    }

    /**
     * Spans made here report the whole view to spanClickListener rather than any per-span value.
     */
    public void addClickableSpan(int color,int index,int last,int strt){

        spannableString = getSpannableString();

        BTClickableSpan clickSpan = new BTClickableSpan(color, new BTClickableSpan.OnBTClickListener() {
            @Override
            public void onClick() {
                if(spanClickListener != null){
                    spanClickListener.onSpanClick(BTClickSpanTextView.this);
                }
            }
        });

        spannableString.setSpan(clickSpan,index, last, strt);
    }

    /**
     * data is captured per span and handed back unchanged to newClickableSpanListener on click.
     */
    public void addClickableSpan(int color,int index,int last,int strt,final Object data){

        spannableString = getSpannableString();

        BTClickableSpan clickSpan = new BTClickableSpan(color, new BTClickableSpan.OnBTClickListener() {
            @Override
            public void onClick() {
                if(newClickableSpanListener != null){
                    newClickableSpanListener.onSpanClick(data);
                }
            }
        });

        spannableString.setSpan(clickSpan,index, last, strt);
    }

    public void addImageSpan(int id,int startSpanIndex, int startSpanLast, int startSpanStrt) {

        spannableString = getSpannableString();

        Drawable realDrawable = getResources().getDrawable(id);
        // The drawable is given its intrinsic size as bounds, since an ImageSpan draws the
        // drawable within its bounds.
        realDrawable.setBounds(0, 0, realDrawable.getIntrinsicWidth(), realDrawable.getIntrinsicHeight());
        if(imageSpan != null){
            spannableString.removeSpan(imageSpan);
        }

        imageSpan = new VerticalImageSpan(realDrawable);
        spannableString.setSpan(imageSpan, startSpanIndex, startSpanLast, startSpanStrt);
    }

    private SpannableString getSpannableString(){

        if(spannableString == null ){
            spannableString = new SpannableString(getText());
        }

        return spannableString;
    }

    /**
     * Replaces the cache with plain text, discarding any spans added so far, so it belongs before
     * the add calls.
     */
    public void setSpannableString(String text){
        spannableString = new SpannableString(text);
    }

    /**
     * With smiley true, SmileyParser adds emoji spans to the cached string, sized by the community
     * reply width dimension, before it is displayed.
     */
    public void setup(boolean smiley) {
        if (smiley) {
            Spannable span = SmileyParser.getInstance().addSmileySpans(
                getContext(), spannableString, false,
                getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width));
            setText(span);
        } else {
            setText(spannableString);
        }
    }

    /**
     * After this, the next add copies getText(), which after setup is the styled text already
     * shown.
     */
    public void resetSpannableString(){
        if(spannableString != null){
            spannableString = null;
        }
    }

    public interface OnClickableSpanListener {
        public void onSpanClick(long spanId);
    }

    public interface OnNewClickableSpanListener {
        public void onSpanClick(Object data);
    }

    public interface OnSpanClickListener {
        public void onSpanClick(View span);
    }

}
