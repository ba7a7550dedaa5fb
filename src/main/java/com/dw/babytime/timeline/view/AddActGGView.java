/*
 * Shows a date header (zero-padded day, formatted date, weekday), an age label and a single ad
 * image in one row. onFinishInflate caches the child views and the sizes that setAge uses to
 * decide whether the age text fits beside the image. The image loader's callbacks all go through
 * setAdPic: a loaded bitmap is shown, and a placeholder or error shows a transparent drawable. The
 * request tag is not checked, so any callback replaces the image.
 */
package com.dw.babytime.timeline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.language.DateConverter;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddActGGView extends RelativeLayout implements ITarget<Bitmap> {

    private TextView dateTextView;
    private TextView ageTextView;
    private TextView weekDayTextView;
    private TextView dayTextView;
    private ImageView adImageView;
    /**
     * 20 dp margin counted on both sides of the ad image when checking whether the age text fits.
     */
    int sideMargin;
    int adImageWidth;
    int adImageHeight;

    public AddActGGView(Context context) {
        this(context, null);
    }

    public AddActGGView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddActGGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sideMargin = ScreenUtils.dp2px(getContext(), 20);
        adImageWidth = getResources().getDimensionPixelOffset(R.dimen.add_act_ad_img_width);
        adImageHeight = getResources().getDimensionPixelOffset(R.dimen.add_act_ad_img_height);
        adImageView = (ImageView) findViewById(R.id.img_add_act_ad_pic);
        ageTextView = findViewById(R.id.tv_add_act_ad_age);
        dateTextView = findViewById(R.id.tv_add_act_ad_date);
        weekDayTextView = findViewById(R.id.tv_add_act_ad_week_day);
        dayTextView = findViewById(R.id.tv_add_act_ad_day);
    }

    public void setDate(Date date) {
        if (date == null) {
            // A null date falls back to the current time.
            date = new Date();
        }
        Calendar calendar = BTDateUtils.calendarInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Days below 10 are padded with a leading zero, so the 7th shows "07".
        if (day < 10) {
            dayTextView.setText("0" + day);
        } else {
            dayTextView.setText(String.valueOf(day));
        }
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // Date pattern comes from a string resource and is formatted in the device's default
        // locale.
        SimpleDateFormat format = new SimpleDateFormat(getResources().getString(R.string.str_add_act_date_format), Locale.getDefault());
        dateTextView.setText(format.format(date));
        String weekDay = BTDateUtils.getWeek(getContext().getResources(), date);
        weekDayTextView.setText(DateConverter.getWeekFormat1(date));
    }

    public void setAge(String age) {
        if (!TextUtils.isEmpty(age)) {
            ageTextView.setText(age);
            // Width check: measured age text plus two side margins, the ad image width and 10 px,
            // compared with the screen width. Only when this overflows and the text has the
            // years-months-single-digit-day shape is the day part removed, for example "1岁2个月3天"
            // becomes "1岁2个月". A two-digit day does not match the pattern, so that text is kept
            // unchanged.
            int textWidth = BTViewUtils.measureTextViewWidth(ageTextView);
            if ((textWidth + sideMargin + adImageWidth + sideMargin + 10) > ScreenUtils.getScreenWidth(getContext())) {
                if (age.matches("\\d+岁\\d+个月\\d天")) {
                    age = age.replaceFirst("\\d天", "");
                    ageTextView.setText(age);
                }
            }
        }
    }

    /**
     * A null bitmap shows a transparent drawable instead of leaving the previous image.
     */
    public void setAdPic(Bitmap bitmap) {
        if (bitmap != null) {
            adImageView.setImageBitmap(bitmap);
        } else {
            adImageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setOnAdImageClickListener(View.OnClickListener listener) {
        if (adImageView != null) {
            adImageView.setOnClickListener(listener);
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int tag) {
        loadResult(null, tag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int tag) {
        loadResult(null, tag);
    }

    @Override
    public void loadResult(Bitmap loadedImage, int tag) {
        setAdPic(loadedImage);
    }
}
