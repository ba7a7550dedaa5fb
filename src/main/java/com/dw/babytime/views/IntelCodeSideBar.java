/*
 * A vertical A-Z index strip. onDraw spaces the 26 letters evenly below a top band of
 * height_area_head_view and highlights the touched one. dispatchTouchEvent maps the finger's y
 * position to a letter. While the finger is down, each change of letter goes to the listener, is
 * shown in the optional tip TextView, and is stored in currentIndex for the highlight. Lifting the
 * finger resets currentIndex to -1 and hides the tip. Both methods subtract the same band height,
 * which keeps the drawn letters aligned with their touch zones.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dw.babytime.R;

public class IntelCodeSideBar extends View {
    // 触摸事件
    private OnTouchingLetterChangedListener touchingLetterListener;
    // 触摸状态-1表示没触摸 其他表示触摸
    private int currentIndex = -1;
    // 26个字母A-Z
    public static String[] A_Z = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    // 画笔
    private Paint paint = new Paint();
    // 提示
    private TextView tipView;

    public IntelCodeSideBar(Context context) {
        super(context);
    }

    public IntelCodeSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntelCodeSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextView(TextView textView) {
        tipView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs on every draw and sets a fully transparent background.
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        int defaultHight = getResources().getDimensionPixelSize(R.dimen.height_area_head_view);
        int height = getHeight() - defaultHight; // 获取对应高度
        int width = getWidth(); // 获取对应宽度
        // Integer division: 546 px of usable height over 26 letters gives 21 px each, and the
        // leftover pixels fall at the bottom.
        int singleHeight = height / A_Z.length; // 获取每一个字母的高度
        for (int i = 0; i < A_Z.length; i++) {
            paint.setColor(Color.parseColor("#333333"));
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_area_slider_bar));
            // 选中的状态
            if (i == currentIndex) {
                paint.setColor(Color.parseColor("#ffc028"));
                paint.setFakeBoldText(true);

            }
            // x坐标等于中间-字符串宽度的一半.

            float xPos = width / 2 - paint.measureText(A_Z[i]) / 2;
            // drawText takes the baseline, so letter i sits at the bottom of its slot. With a slot
            // of 21 and a band of 40, i=0 gives y 61.
            float yPos = singleHeight * i + singleHeight + defaultHight;
            canvas.drawText(A_Z[i], xPos, yPos, paint);
            // Resetting clears the colour and bold setting, so only the selected letter is
            // highlighted. The loop reapplies the defaults at its top.
            paint.reset();// 重置画笔
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        final int oldIndex = currentIndex;
        int defaultHight = getResources().getDimensionPixelSize(R.dimen.height_area_head_view);
        // With a band of 40 and a height of 560, y 300 gives (260/520)*26 = 13, which is "N". Just
        // inside the band, y 30 gives -0.5, and the int cast truncates that to 0, "A". Touches
        // higher in the band give negative indexes.
        final int index = (int) (((y - defaultHight) / (getHeight() - defaultHight)) * A_Z.length);// 点击y坐标所占总高度的比例*A_Z数组的长度 就等于点击A_Z中的个数.

        if (action != MotionEvent.ACTION_UP) {
            // Reports only when the letter changes, so moving within one slot does nothing.
            // Out-of-range indexes are ignored and the old highlight stays.
            if (oldIndex != index) {
                if (index >= 0 && index < A_Z.length) {
                    if (touchingLetterListener != null) {
                        touchingLetterListener.onTouchingLetterChanged(A_Z[index]);
                    }

                    if (tipView != null) {
                        tipView.setText(A_Z[index]);
                        tipView.setVisibility(VISIBLE);
                    }
                    currentIndex = index;
                    invalidate();
                }
            }
        } else {
            // 手指放开，触摸结束
            currentIndex = -1;// 重置状态
            invalidate();
            if (tipView != null) {
                tipView.setVisibility(INVISIBLE);
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this strip.
        return true;
    }


    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        touchingLetterListener = listener;
    }

    public interface OnTouchingLetterChangedListener {

        public void onTouchingLetterChanged(final String s);
    }
}
