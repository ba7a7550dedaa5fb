/*
 * Shows a thumbnail tile with an optional count badge and an optional video flag. The badge text
 * has two lines: the number in 24sp and a singular or plural label in 12sp. buildStatText builds
 * it from spans created once per view. setNum and setVideoFlagStyle change visibility only when it
 * differs from the requested state, and they also update colors or background when the element is
 * shown.
 */
package com.dw.babytime.timeline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;

public class ActiStatImageView extends RelativeLayout{
    private ImageView thumbView;
    private TextView numView;
    private TextView videoFlagView;
    /**
     * Index 0 sizes the number and index 1 sizes the label. The same span objects are applied to
     * each new SpannableString.
     */
    private AbsoluteSizeSpan[] sizeSpans = new AbsoluteSizeSpan[2];

    public ActiStatImageView(Context context) {
        super(context);
        initSpans();
    }

    public ActiStatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSpans();
    }

    public ActiStatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSpans();
    }

    /**
     * Converts sp to pixels with the current display metrics. For example, at a density of 3 and
     * normal font scale, the sizes are 72 px and 36 px.
     */
    private void initSpans(){
        sizeSpans[0] = new AbsoluteSizeSpan((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
        sizeSpans[1] = new AbsoluteSizeSpan((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbView = (ImageView) findViewById(R.id.iv_thumb);
        videoFlagView = (TextView) findViewById(R.id.video_flag);
        numView = (TextView)findViewById(R.id.tv_num);
    }

    public TextView getNumView() {
        return numView;
    }

    /**
     * A null bitmap shows a light opaque grey fill in place of the thumbnail.
     */
    public void setImageViewBitmap(Bitmap bmp){
        if(null != thumbView){
            if(null != bmp){
                thumbView.setImageBitmap(bmp);
            }else{
                thumbView.setImageDrawable(new ColorDrawable(0xffeeeeee));
            }
        }
    }
    public void setImageRes(int res){
        if(null != thumbView){
            thumbView.setImageResource(res);
        }
    }

    /**
     * When shown, the text and colors are updated on every call, even if the badge was already
     * visible.
     */
    public void setNum(boolean show, int num, int bgColor, int textColor){
        if(null != numView){
            if(show){
                if(View.INVISIBLE == numView.getVisibility() || View.GONE == numView.getVisibility()){
                    numView.setVisibility(View.VISIBLE);
                }
                numView.setTextColor(textColor);
                numView.setBackgroundColor(bgColor);
                numView.setText(buildStatText(num));
            }else{
                if(View.VISIBLE == numView.getVisibility()){
                    numView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * backgroundMask chooses between the mask drawable and a transparent background.
     */
    public void setVideoFlagStyle(boolean show, boolean backgroundMask){
        if(null != videoFlagView){
            if(show){
                if((View.INVISIBLE == videoFlagView.getVisibility() || View.GONE == videoFlagView.getVisibility())){
                    videoFlagView.setVisibility(View.VISIBLE);
                }
                if(backgroundMask){
                    videoFlagView.setBackgroundResource(R.drawable.activity_stat_video_flag_mask);
                }else{
                    videoFlagView.setBackgroundColor(Color.TRANSPARENT);
                }
            }else{
                if(View.VISIBLE == videoFlagView.getVisibility()){
                    videoFlagView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Example: num 5 gives "5\n" plus the plural label. The span [0,2) covers "5\n" and the second
     * span runs from 2 to the end. Only a num of exactly 1 uses the singular string.
     */
    private CharSequence buildStatText(int num){
        int[] start = new int[2];
        int[] end = new int[2];
        StringBuilder sb = new StringBuilder(String.valueOf(num) + "\n");
        start[0] = 0;
        end[0] = sb.length();
        start[1] = sb.length();
        if(1 == num){
            sb.append(getResources().getString(R.string.str_activity_stat_info));
        }else{
            sb.append(getResources().getString(R.string.str_activity_stat_infos));
        }
        end[1] = sb.length();
        SpannableString spanText = new SpannableString(sb.toString());

        for(int i= 0; i < 2; i++){
            spanText.setSpan(sizeSpans[i], start[i], end[i], Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spanText;
    }

}
