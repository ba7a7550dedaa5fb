/*
 * Hour and minute picker built on two wheels of zero-padded labels, 00 to 23 and 00 to 59. The
 * constructor inflates and configures the wheels, calls the base create, then fills the lists. The
 * wheels receive data and a selection only in setTime, so setTime must run before show. Wheel
 * callbacks update the chosen values and the title, and confirm reports them to the listener.
 * Clicks are ignored while either wheel is still scrolling.
 */
package com.dw.babytime.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dw.babytime.R;

import java.util.ArrayList;

/**
 * 选择时间的弹框
 *
 */
@SuppressLint("InflateParams")
public class BTTimePickerDialog extends BTWheelBaseDialog{

    //wheel
    private BTWheelView hourWheel;
    private BTWheelView minuteWheel;

    //data
    private ArrayList<BTWheelView.WheelItem> hourItems;
    private ArrayList<BTWheelView.WheelItem> minuteItems;
    /**
     * The int fields are what the listener receives. The text fields feed the title and stay null
     * until setTime or a wheel selection sets them.
     */
    private int hour;
    private int minute;
    private String hourText;
    private String minuteText;
    private OnBTTimeSelectedListener timeListener;

    /**
     * 构造器
     * @param context
     *         上下文
     * @param isNight
     *         是否夜间模式UI
     */
    public BTTimePickerDialog(Context context, boolean isNight) {
        super(context);
        View view = createView();
        create(isNight, view);
        // The lists are filled here but only handed to the wheels in refreshWheels.
        fillItems();
    }

    private View createView(){
        View layout = LayoutInflater.from(mContext).inflate(R.layout.bt_time_picker_dialog, null);
        mTitleTv = (TextView) layout.findViewById(R.id.title_tv);
        hourWheel = (BTWheelView) layout.findViewById(R.id.hour);
        minuteWheel = (BTWheelView) layout.findViewById(R.id.min);
        mConfirmTv = (TextView) layout.findViewById(R.id.confirm_tv);
        mCancelTv = (TextView) layout.findViewById(R.id.cancel_tv);
        mConfirmTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        setupWheels();
        return layout;
    }

    public void setOnBTTimeSelectedListener(OnBTTimeSelectedListener listener){
        timeListener = listener;
    }

    private void setupWheels(){
        // Each wheel is told its parent width is 75% of the screen, for example 810 px on a 1080
        // px screen.
        int wheelViewWidth = (int)(mScreenWidth * 0.75F);
        hourWheel.setOnBTWheelViewSelectedListener(this);
        // The order passed here is returned in onSelected: FIRST for hour, SECOND for minute.
        hourWheel.setWheelOrder(BTWheelView.WHEELORDER.FIRST);
        hourWheel.setWheelCount(3);
        hourWheel.setWheelTextSize(16);
        hourWheel.setHalfOffset(1);
        hourWheel.setParentViewWidth(wheelViewWidth);
        minuteWheel.setOnBTWheelViewSelectedListener(this);
        minuteWheel.setWheelOrder(BTWheelView.WHEELORDER.SECOND);
        minuteWheel.setWheelCount(3);
        minuteWheel.setWheelTextSize(16);
        minuteWheel.setHalfOffset(1);
        minuteWheel.setParentViewWidth(wheelViewWidth);
    }

    private void fillItems(){
        // Items are appended without clearing, so this is meant to run once; the constructor is
        // its only caller.
        if (hourItems == null){
            hourItems = new ArrayList<>();
        }
        for (int hour = 0; hour < 24; hour++){
            BTWheelView.WheelItem item;
            // Single digits are zero-padded, so 7 becomes "07". The item at index i therefore
            // always holds the value i.
            if (hour < 10){
                item = new BTWheelView.WheelItem("0" + hour);
            } else {
                item = new BTWheelView.WheelItem(String.valueOf(hour));
            }
            hourItems.add(item);
        }
        if (minuteItems == null){
            minuteItems = new ArrayList<>();
        }
        for (int min = 0; min < 60; min++){
            BTWheelView.WheelItem item;
            if (min < 10){
                item = new BTWheelView.WheelItem("0" + min);
            } else {
                item = new BTWheelView.WheelItem(String.valueOf(min));
            }
            minuteItems.add(item);
        }
    }

    /**
     * 刷新数据
     */
    public void setTime(int hour, int minute){
        // A negative argument leaves that field unchanged, so setTime(-1, 30) only moves the
        // minute. The wheels are refreshed either way.
        if (hour >= 0){
            this.hour = hour;
            if (this.hour < 10){
                hourText = "0" + this.hour;
            } else {
                hourText = String.valueOf(this.hour);
            }
        }
        if (minute >= 0){
            this.minute = minute;
            if (this.minute < 10){
                minuteText = "0" + this.minute;
            } else {
                minuteText = String.valueOf(this.minute);
            }
        }
        refreshWheels();
    }

    private void refreshWheels(){
        hourWheel.setData(hourItems);
        hourWheel.setselection(findHourIndex(), true, false);
        minuteWheel.setData(minuteItems);
        minuteWheel.setselection(findMinuteIndex(), true, false);
        updateTitle();
    }

    /**
     * Parses each title back to a number and returns the matching index, which equals the hour for
     * 0 to 23. A value with no matching title yields index 0.
     */
    private int findHourIndex(){
        if (hourItems != null) {
            for (int i = 0; i < hourItems.size(); i++) {
                BTWheelView.WheelItem item = hourItems.get(i);
                if (item == null || TextUtils.isEmpty(item.title)) {
                    continue;
                }
                if (Integer.valueOf(hour).equals(Integer.valueOf(item.title))) {
                    return i;
                }
            }
        }
        return 0;
    }

    private int findMinuteIndex(){
        if (minuteItems != null) {
            for (int i = 0; i < minuteItems.size(); i++) {
                BTWheelView.WheelItem item = minuteItems.get(i);
                if (item == null || TextUtils.isEmpty(item.title)) {
                    continue;
                }
                if (Integer.valueOf(minute).equals(Integer.valueOf(item.title))) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    protected void resetWheel() {
        if (hourWheel != null){
            hourWheel.resetWheel();
        }
        if (minuteWheel != null){
            minuteWheel.resetWheel();
        }
    }

    @Override
    public void onClick(View v) {
        // A click during a scroll is dropped entirely and the dialog stays open, so the listener
        // only ever sees settled values.
        if (isWheelScrolling()) {
            return;
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }

        // Cancel only dismisses; the listener is called only from the confirm button.
        if (mConfirmTv.equals(v)) {
            if (timeListener != null){
                timeListener.onTimeSeted(hour, minute);
            }
        }
    }

    /**
     * 是否滚动
     */
    private boolean isWheelScrolling() {
        // If either wheel is missing, this reports not scrolling.
        if (hourWheel != null && minuteWheel != null){
            if(!hourWheel.isFinished() || !minuteWheel.isFinished()){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSelected(int selectedIndex, int order) {
        switch (order) {
            case BTWheelView.WHEELORDER.FIRST:
                onHourSelected(selectedIndex);
                break;
            case BTWheelView.WHEELORDER.SECOND:
                onMinuteSelected(selectedIndex);
                break;
            default:
                break;
        }
        // The title is refreshed after every callback, even one with an unknown order.
        updateTitle();
    }

    private void onHourSelected(int selectedIndex){
        // An out-of-range index or an empty title keeps the previous hour.
        if (hourItems != null && selectedIndex >= 0 && selectedIndex < hourItems.size()){
            BTWheelView.WheelItem item = hourItems.get(selectedIndex);
            if (item != null && !TextUtils.isEmpty(item.title)) {
                hour = Integer.valueOf(item.title);
                hourText = item.title;
            }
        }
    }

    private void onMinuteSelected(int selectedIndex){
        if (minuteItems != null && selectedIndex >= 0 && selectedIndex < minuteItems.size()){
            BTWheelView.WheelItem item = minuteItems.get(selectedIndex);
            if (item != null && !TextUtils.isEmpty(item.title)) {
                minute = Integer.valueOf(item.title);
                minuteText = item.title;
            }
        }
    }
    private void updateTitle(){
        if (mTitleTv == null){
            return;
        }
        // The format string receives the two padded texts, for example "09" and "05".
        mTitleTv.setText(mContext.getString(R.string.str_bt_dialog_time_format, hourText, minuteText));
    }
    /**
     * Releases both wheels and nulls the lists, so setTime after this would hand the wheels null
     * data.
     */
    public void destory(){
        if (hourWheel != null){
            hourWheel.destory();
        }
        if (minuteWheel != null){
            minuteWheel.destory();
        }
        if (hourItems != null){
            hourItems.clear();
            hourItems = null;
        }
        if (minuteItems != null){
            minuteItems.clear();
            minuteItems = null;
        }
    }
    //interface
    public interface OnBTTimeSelectedListener{
        /**
         * Called only on confirm, with the last settled hour and minute as ints.
         */
        void onTimeSeted(int hour, int minute);
    }
}
