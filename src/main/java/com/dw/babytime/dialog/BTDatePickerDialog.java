/*
 * Shows a dialog with year, month and optional day wheels and reports the chosen date to a
 * listener. The constructor turns the optional min and max timestamps into bounds and builds one
 * item list per wheel case: all years, all months, the months left in the min or max year, the
 * days left in the min or max month, and 28 to 31 day lists. setDate fills the wheels with the
 * lists that fit the date being shown. Each wheel selection then goes through onSelected, which
 * updates year, month or day and re-fits the lower wheels. The confirm button passes the stored
 * values to the listener, with the month turned back to zero-based.
 */
package com.dw.babytime.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.dialog.BTWheelView.WHEELORDER;
import com.dw.babytime.dialog.BTWheelView.WheelItem;
import com.dw.babytime.util.BTViewUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The layout is inflated with no parent, because the root view is passed to create() rather than
 * attached to a container.
 */
@SuppressLint("InflateParams")
public class BTDatePickerDialog extends BTWheelBaseDialog {
    /*===============================================
	 *           Inner Class
	 *================================================*/
    public static interface OnBTDateSetListener {
        /**
         * month is zero-based here, as in Calendar.MONTH, because onClick passes month-1. With
         * unknown days allowed, day can be UNKNOW_DAY instead of a day of the month.
         */
        void onBTDateSet(int year, int month, int day);
    }

    public static final int INVALID_DATE = -100;
    /**
     * Stored in day when the unknown item is picked. Day clamping skips this value, so it is never
     * cut down to the last real day of a month.
     */
    public static final int UNKNOW_DAY = 9999;

    //Views
    private BTWheelView yearWheel;
    /**
     * The three wheels are told apart by their WHEELORDER value, not by which field holds them.
     */
    private BTWheelView monthWheel;
    private BTWheelView dayWheel;

    /**
     * Full year range, one item per year titled with its decimal number, e.g. 1900 to 2100 gives
     * 201 items. Year lookups match on title, not on id.
     */
    private ArrayList<WheelItem> yearItems;
    private ArrayList<WheelItem> monthItems;
    /**
     * Months allowed in the min year and the max year, titled by month name with the 1-based month
     * as id. When both bounds fall in the same year, the two fields point to one shared list.
     */
    private ArrayList<WheelItem> minYearMonthItems;
    private ArrayList<WheelItem> maxYearMonthItems;
    /**
     * Days allowed in the min month of the min year and the max month of the max year. With
     * allowUnknown, index 0 of each holds the unknown item and the numeric days start at index 1.
     */
    private ArrayList<WheelItem> minYearMonthDayItems;
    private ArrayList<WheelItem> maxYearMonthDayItems;
    /**
     * Fixed-length day lists picked by currentDayItems() for months that are not clamped by a
     * bound. With allowUnknown, each begins with the unknown item.
     */
    private ArrayList<WheelItem> day28Items;
    private ArrayList<WheelItem> day29Items;
    private ArrayList<WheelItem> day30Items;
    private ArrayList<WheelItem> day31Items;

    /**
     * Current selection. month is 1-based here, unlike the value handed to the listener, and day
     * may hold UNKNOW_DAY.
     */
    private int year;
    private int month;
    private int day;
    private int minYear = 1900;
    private int maxYear = 2100;
    /**
     * A value of 0 means the matching bound was not given, so no clamped month or day list is
     * built for it.
     */
    private int minMonth = 0;
    private int maxMonth = 0;
    private int minDay = 0;
    private int maxDay = 0;

    private boolean allowUnknown = false;
    private boolean showUnit = false;
    private String unknownText;

    private String[] monthNames;
    private int blockTitleStrId;

    private OnBTDateSetListener dateSetListener;

    /**
     * Shorter constructors chain down to the full one, with allowUnknown, showUnit and showDay
     * defaulting to false, false and true.
     */
    public BTDatePickerDialog(Context context, boolean cancelable, long minDate, long maxDate) {
        this(context, cancelable, minDate, maxDate, false);
    }

    public BTDatePickerDialog(Context context, boolean cancelable, long minDate, long maxDate, boolean allowUnknown) {
        this(context, cancelable, minDate, maxDate, allowUnknown, false);
    }

    /********************************************************************
     *  Constructor
     ********************************************************************/
    public BTDatePickerDialog(Context context, boolean cancelable, long minDate, long maxDate, boolean allowUnknown, boolean showUnit) {
    	this(context, cancelable, minDate, maxDate, allowUnknown, showUnit, true);
    }
    
    /**
     * Order matters: unknownText must be loaded before buildItems() adds it to the day lists, and
     * the bounds must be set before buildItems() reads them. The wheels stay empty until setDate()
     * is called.
     */
    public BTDatePickerDialog(Context context, boolean cancelable, long minDate, long maxDate, boolean allowUnknown, boolean showUnit, boolean showDay) {
    	super(context);
        this.allowUnknown = allowUnknown;
        this.showUnit = showUnit;
        
        unknownText = context.getResources().getString(R.string.str_mile_stone_date_unknow);
        setMinDate(minDate);
        setMaxDate(maxDate);
        create(cancelable, inflateView(showDay));
        
        buildItems();
    }
    
    /**
     * Only a positive timestamp changes the bounds, so 0 or a negative value keeps minYear at 1900
     * and minMonth and minDay at 0. The month is stored 1-based.
     */
    private void setMinDate(long minDate) {
        if (minDate > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(minDate);
            minYear = cal.get(Calendar.YEAR);
            minMonth = cal.get(Calendar.MONTH) + 1;
            minDay = cal.get(Calendar.DAY_OF_MONTH);
        }
    }
    
    /**
     * Same as setMinDate for the upper end. The default maxYear of 2100 holds when no positive
     * maxDate is given.
     */
    private void setMaxDate(long maxDate) {
        if (maxDate > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(maxDate);
            maxYear = cal.get(Calendar.YEAR);
            maxMonth = cal.get(Calendar.MONTH) + 1;
            maxDay = cal.get(Calendar.DAY_OF_MONTH);
        }
    }
    
    /**
     * mTitleTv, mConfirmTv and mCancelTv are the base dialog's fields, so its code works on these
     * views. The dialog handles both button clicks itself in onClick.
     */
    private View inflateView(boolean showDay) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.bt_date_picker_dialog, null);

        mTitleTv = (TextView) v.findViewById(R.id.title_tv);
        yearWheel = (BTWheelView) v.findViewById(R.id.year);
        monthWheel = (BTWheelView) v.findViewById(R.id.month);
        dayWheel = (BTWheelView) v.findViewById(R.id.day);

        mConfirmTv = (TextView)v.findViewById(R.id.confirm_tv);
        mCancelTv = (TextView)v.findViewById(R.id.cancel_tv);
        mConfirmTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);

        // Hiding the day wheel doesn't change how day is tracked: it still gets set and clamped,
        // and it is still sent to the listener.
        if (!showDay) {
        	BTViewUtils.setViewGone(dayWheel);
        }
        
        configureWheels(showDay);
        return v;
    }

    @Override
    protected void resetWheel(){
        if(yearWheel != null){
            yearWheel.resetWheel();
        }
        if(monthWheel != null){
            monthWheel.resetWheel();
        }
        if(dayWheel != null){
            dayWheel.resetWheel();
        }

    }

    private void configureWheels(boolean showDay) {
        // Each wheel is told the width of the dialog window, taken as 75% of the screen, e.g. 810
        // pixels on a 1080-pixel-wide screen. The wheel count is 2 when the day wheel is hidden.
        int winWidth = (int)(mScreenWidth * 0.75f);

        yearWheel.setOnBTWheelViewSelectedListener(this);
        // The orders FIRST, SECOND and THIRD must match the Wheelskey cases in onSelected(), which
        // route a selection to year, month or day.
        yearWheel.setWheelOrder(WHEELORDER.FIRST);
        yearWheel.setWheelCount(showDay ? 3 : 2);
        yearWheel.setWheelTextSize(16);
        yearWheel.setHalfOffset(1);
        yearWheel.setParentViewWidth(winWidth);
        yearWheel.setShowUnit(showUnit);

        monthWheel.setOnBTWheelViewSelectedListener(this);
        monthWheel.setWheelOrder(WHEELORDER.SECOND);
        monthWheel.setWheelCount(showDay ? 3 : 2);
        monthWheel.setWheelTextSize(16);
        monthWheel.setHalfOffset(1);
        monthWheel.setParentViewWidth(winWidth);
        monthWheel.setShowUnit(showUnit);

        dayWheel.setOnBTWheelViewSelectedListener(this);
        dayWheel.setWheelOrder(WHEELORDER.THIRD);
        dayWheel.setWheelCount(showDay ? 3 : 2);
        dayWheel.setWheelTextSize(16);
        dayWheel.setHalfOffset(1);
        dayWheel.setParentViewWidth(winWidth);
        dayWheel.setShowUnit(showUnit);
    }

    public void setOnBTDateSetListener(OnBTDateSetListener listener) {
        dateSetListener = listener;
    }

    /**
     * Any value of zero or less makes the dialog show today instead. The date is then sorted into
     * one of four cases: both bounds in the same year, the min year, the max year, or an unbounded
     * year. Each case loads the matching lists. For example, with bounds 2020-03-15 and
     * 2022-06-10, setDate(2020, 3, 20) goes to refreshWithMinMonth(false), which loads days 15 to
     * 31 and selects 20 at index 5, or index 6 when the unknown item is first.
     */
    public void setDate(int year, int month, int day) {
        if (year > 0 && month > 0 && day > 0) {
            this.year = year;
            this.month = month;
            this.day = day;
        } else {
            resetToToday();
        }

        // These locals shadow the fields of the same name, so the bounds are read through
        // this.maxYear and this.minYear below.
        boolean maxYear = this.year == this.maxYear;
        boolean minYear = this.year == this.minYear;
        
        if (this.maxYear == this.minYear) {
            // The argument picks the day list: 0 for the min month, 2 for the max month, and 1 for
            // the full list of the current month.
            if (minMonth > 0 && this.month == minMonth) {
                refreshSameYear(0);
            } else if (maxMonth > 0 && this.month == maxMonth) {
                refreshSameYear(2);
            } else {
            	refreshSameYear(1);
            }
        } else if (minYear) {
        	if(minMonth > 0 && this.month == minMonth){
        		refreshWithMinMonth(false);
        	}
        	else {
        		refreshWithMinMonth(true);
        	}
        } else if (maxYear) {
        	if (maxMonth > 0 && this.month == maxMonth) {
                refreshWithMaxMonth(false);
            } else {
            	refreshWithMaxMonth(true);
            }
        } else {
            refreshDefault();
        }
    }

    /**
     * Used when the year is neither bound, so all twelve months and the full day list for the
     * current month apply.
     */
    private void refreshDefault() {
        yearWheel.setData(yearItems);
        yearWheel.setselection(findYearIndex(), true, false);
        monthWheel.setData(monthItems);
        monthWheel.setselection(findMonthIndex(1), true, false);
        dayWheel.setData(currentDayItems());
        dayWheel.setselection(findDayIndex(1), true, false);

        updateTitle();
    }

    /**
     * If no max month was set, the full month list stands in, so findMonthIndex(2) below searches
     * that same list. currentDays is false only when the month is the max month, so days get cut
     * at maxDay.
     */
    private void refreshWithMaxMonth(boolean currentDays) {
        yearWheel.setData(yearItems);
        yearWheel.setselection(findYearIndex(), true, false);
        if (maxYearMonthItems == null) {
            maxYearMonthItems = monthItems;
        }

        monthWheel.setData(maxYearMonthItems);
        monthWheel.setselection(findMonthIndex(2), true, false);
        
        if (currentDays) {
            dayWheel.setData(currentDayItems());
            dayWheel.setselection(findDayIndex(1), true, false);
        }
        else {
            dayWheel.setData(maxYearMonthDayItems);
            dayWheel.setselection(findDayIndex(2), true, false);
        }
        
        updateTitle();
    }

    /**
     * Mirror of refreshWithMaxMonth for the min year. Days start at minDay only when the month
     * equals minMonth.
     */
    private void refreshWithMinMonth(boolean currentDays) {
        yearWheel.setData(yearItems);
        yearWheel.setselection(findYearIndex(), true, false);
        if (minYearMonthItems == null) {
            minYearMonthItems = monthItems;
        }

        monthWheel.setData(minYearMonthItems);
        monthWheel.setselection(findMonthIndex(0), true, false);
        
        if (currentDays) {
            dayWheel.setData(currentDayItems());
            dayWheel.setselection(findDayIndex(1), true, false);
        }
        else {
            dayWheel.setData(minYearMonthDayItems);
            dayWheel.setselection(findDayIndex(0), true, false);
        }
        
        updateTitle();
    }

    /**
     * minYearMonthItems and maxYearMonthItems share one list in this case, so the month wheel
     * reads the same months whichever field is used.
     */
    private void refreshSameYear(int maxDayIndex) {
        yearWheel.setData(yearItems);
        yearWheel.setselection(findYearIndex(), true, false);

        monthWheel.setData(minYearMonthItems);
        monthWheel.setselection(findMonthIndex(0), true, false);

        if (maxDayIndex == 1) {
            dayWheel.setData(currentDayItems());
            dayWheel.setselection(findDayIndex(1), true, false);
        }
        else if (maxDayIndex == 0){
            dayWheel.setData(minYearMonthDayItems);
            dayWheel.setselection(findDayIndex(0), true, false);
        }
        else {
            dayWheel.setData(maxYearMonthDayItems);
            dayWheel.setselection(findDayIndex(2), true, false);
        }

        updateTitle();
    }

    /**
     * month is turned to 1-based to match the stored convention.
     */
    private void resetToToday() {
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Matches on the decimal title. A year outside the list falls back to index 0, the min year.
     */
    private int findYearIndex() {
        if (yearItems != null) {
            for (int i = 0; i < yearItems.size(); i++) {
                WheelItem item = yearItems.get(i);
                if (item != null && TextUtils.equals(String.valueOf(year), item.title)) {
                    return i;
                }
            }
        }

        return 0;
    }	

    /**
     * maxIndex picks the list the month wheel is showing, using the same 0, 1, 2 codes as the day
     * lookups. Months match on id, and a month not found gives index 0.
     */
    private int findMonthIndex(int maxIndex) {
        ArrayList<WheelItem> items = null;
        if (maxIndex == 0) {
            items = minYearMonthItems;
        } else if (maxIndex == 1) {
            items = monthItems;
        } else {
            items = maxYearMonthItems;
        }

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                WheelItem item = items.get(i);
                if (item != null && month == item.id) {
                    return i;
                }
            }
        }

        return 0;
    }
    
    /**
     * An unknown day returns index 0, because that is where each day list puts the unknown item
     * when allowUnknown is set. Other days match on the decimal title, with 0 as the fallback.
     */
    private int findDayIndex(int maxIndex) {
        ArrayList<WheelItem> items = null;
        if (maxIndex == 0) {
            items = minYearMonthDayItems;
        } else if (maxIndex == 1) {
            items = currentDayItems();
        } else {
            items = maxYearMonthDayItems;
        }

        if(allowUnknown && day == UNKNOW_DAY){
            return 0;
        }

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                WheelItem item = items.get(i);
                if (item != null && TextUtils.equals(String.valueOf(day), item.title)) {
                    return i;
                }
            }
        }

        return 0;
    }
    
    @Override
    public void onClick(View view) {
    	// A click that arrives while a wheel is still moving is dropped and the dialog stays open,
    	// so the stored values aren't reported before the last selection comes in.
    	if (isWheelScrolling()) {
    		return;
    	}
    	
        if (mDialog != null) {
            mDialog.dismiss();
        }

        // Only the confirm button reports a date. The cancel button just dismisses. The month goes
        // out zero-based.
        if (mConfirmTv.equals(view)) {
            if(dateSetListener != null){
                dateSetListener.onBTDateSet(year, month-1, day);
            }
        }
    }
    
    private boolean isWheelScrolling() {
        // Returns false if any wheel is null, even when another wheel is still moving.
        return (yearWheel != null && monthWheel != null
                && dayWheel != null 
                && (!yearWheel.isFinished() 
                || !monthWheel.isFinished()
                || !dayWheel.isFinished()));
    }
    
    @Override
    public void onSelected(int selectIndex, int Wheelskey) {
        switch (Wheelskey) {
            case WHEELORDER.FIRST:
                onYearSelected(selectIndex);
                adjustMonthItems();
                adjustDay();
                break;
            case WHEELORDER.SECOND:
                onMonthSelected(selectIndex);
                adjustDay();
                break;
            case WHEELORDER.THIRD:
                onDaySelected(selectIndex);
                break;
        }
        
        updateTitle();
    }

    /**
     * Picks the month list for the new year and clamps month into it. For example, if the max
     * month is 6 and month is 9 when the max year is selected, month becomes 6. If a bound list is
     * missing or empty, type falls back to 1 and the wheel keeps its current data.
     */
    private void adjustMonthItems() {
        if (monthWheel == null) {
            return;
        }

        int type = 0;
        boolean adjusted = false;
        if (year == maxYear) {
            type = 2;
            if (maxYearMonthItems == null || maxYearMonthItems.isEmpty()) {
                type = 1;
            }
            else {
                WheelItem last = maxYearMonthItems.get(maxYearMonthItems.size() - 1);
                if (last != null && month > last.id) {
                    adjusted = true;
                    month = last.id;
                }

                if (!adjusted) {
                    WheelItem first = maxYearMonthItems.get(0);
                    if (first != null && month < first.id) {
                        adjusted = true;
                        month = first.id;
                    }
                }

                monthWheel.setData(maxYearMonthItems);
            }
        } else if (year == minYear) {
            type = 0;
            if (minYearMonthItems == null || minYearMonthItems.isEmpty()) {
                type = 1;
            }
            else {
                WheelItem first = minYearMonthItems.get(0);
                if (first != null && month < first.id) {
                    adjusted = true;
                    month = first.id;
                }

                if (!adjusted) {
                    WheelItem last = minYearMonthItems.get(minYearMonthItems.size() - 1);
                    if (last != null && month > last.id) {
                        adjusted = true;
                        month = last.id;
                    }
                }

                monthWheel.setData(minYearMonthItems);
            }
        }
        else {
            type = 1;
            monthWheel.setData(monthItems);
        }

        // This is the one-argument form of setselection, unlike the three-argument calls in the
        // refresh methods.
        monthWheel.setselection(findMonthIndex(type));
    }

    private void onYearSelected(int selectIndex) {
        if (yearItems != null && selectIndex >= 0 && selectIndex < yearItems.size()) {
            WheelItem item = yearItems.get(selectIndex);
            if (item != null && !TextUtils.isEmpty(item.title)) {
                // Titles in yearItems are decimal years, so they parse straight back into year.
                year = Integer.valueOf(item.title);
            }
        }
    }

    /**
     * The index is only valid against the list the wheel is showing, so the list is picked by
     * year, the same way adjustMonthItems chose it.
     */
    private void onMonthSelected(int selectIndex) {
        if (year == minYear) {
            if (minYearMonthItems != null && selectIndex >= 0
                    && selectIndex < minYearMonthItems.size()) {
                WheelItem item = minYearMonthItems.get(selectIndex);
                if (item != null) {
                    month = item.id;
                }
            }
        } else if (year == maxYear) {
            if (maxYearMonthItems != null && selectIndex >= 0
                    && selectIndex < maxYearMonthItems.size()) {
                WheelItem item = maxYearMonthItems.get(selectIndex);
                if (item != null) {
                    month = item.id;
                }
            }
        } else {
            if (monthItems != null && selectIndex >= 0 && selectIndex < monthItems.size()) {
                WheelItem item = monthItems.get(selectIndex);
                if (item != null) {
                    month = item.id;
                }
            }
        }
    }

    /**
     * The min check comes first, so when both bounds share a year and month, the min list is used,
     * which matches what adjustDay loads in that case. A title equal to unknownText becomes
     * UNKNOW_DAY, and any other title is parsed as a decimal day.
     */
    private void onDaySelected(int selectIndex) {
        if (year == minYear && month == minMonth) {
            if (minYearMonthDayItems != null && selectIndex >= 0
                    && selectIndex < minYearMonthDayItems.size()) {
                WheelItem item = minYearMonthDayItems.get(selectIndex);
                if (item != null && !TextUtils.isEmpty(item.title)) {
                    if(item.title.equals(unknownText)){
                        day = UNKNOW_DAY;
                    }
                    else {
                        day = Integer.valueOf(item.title);
                    }
                }
            }
        } else if (year == maxYear && month == maxMonth) {
            if (maxYearMonthDayItems != null && selectIndex >= 0
                    && selectIndex < maxYearMonthDayItems.size()) {
                WheelItem item = maxYearMonthDayItems.get(selectIndex);
                if (item != null && !TextUtils.isEmpty(item.title)) {
                    if(item.title.equals(unknownText)){
                        day = UNKNOW_DAY;
                    }
                    else {
                        day = Integer.valueOf(item.title);
                    }
                }
            }
        } else {
            ArrayList<WheelItem> items = currentDayItems();
            if (items != null && selectIndex >=0 && selectIndex < items.size()) {
                WheelItem item = items.get(selectIndex);
                if (item != null && !TextUtils.isEmpty(item.title)) {
                    if(item.title.equals(unknownText)){
                        day = UNKNOW_DAY;
                    }
                    else {
                        day = Integer.valueOf(item.title);
                    }
                }
            }
        }
    }
    
    /**
     * Clamps day to the list for the current year and month, then reloads the day wheel. For
     * example, moving day 31 to February 2021 sets it to 28. With a max day of 10, day 25 becomes
     * 10. The max branch leaves out the case where the same year and month are also the min,
     * because the min branch covers it.
     */
    private void adjustDay() {
        if (dayWheel == null) {
            return;
        }

        int type = 0;
        if (year == maxYear && month == maxMonth && !(year == minYear && month == minMonth)) {
            type = 2;
            if (maxYearMonthDayItems == null || maxYearMonthDayItems.isEmpty()) {
                type = 1;
            }
            else {
                boolean adjusted = false;
                WheelItem last = maxYearMonthDayItems.get(maxYearMonthDayItems.size() - 1);
                if (last != null && !TextUtils.isEmpty(last.title)) {
                    // The day != UNKNOW_DAY test keeps the sentinel from being read as a large day
                    // and cut to the last day.
                    if (!last.title.equals(unknownText) && day != UNKNOW_DAY && day > Integer.valueOf(last.title)) {
                        adjusted = true;
                        day = Integer.valueOf(last.title);
                    }
                }

                if (!adjusted) {
                    WheelItem first = null;
                    // With allowUnknown, index 0 is the unknown item, so the first real day is at
                    // index 1.
                    if (!allowUnknown) {
                        first = maxYearMonthDayItems.get(0);
                    }
                    else if(maxYearMonthDayItems.size() > 1) {
                        first = maxYearMonthDayItems.get(1);
                    }

                    if (first != null && !TextUtils.isEmpty(first.title)) {
                        if (!first.title.equals(unknownText) && day < Integer.valueOf(first.title)) {
                            // A day below the first allowed day becomes unknown when that is
                            // allowed, and otherwise becomes the first allowed day.
                            if (allowUnknown) {
                                day = UNKNOW_DAY;
                            }
                            else {
                                day = Integer.valueOf(first.title);
                            }
                        }
                    }
                }

                dayWheel.setData(maxYearMonthDayItems);
            }
        } else {
            // Min bound: the lower limit is checked first, e.g. with minDay 15, day 3 becomes 15,
            // or UNKNOW_DAY when unknown is allowed. Only if no lower clamp happened is the upper
            // end checked.
            if (year == minYear && month == minMonth) {
                type = 0;
                if (minYearMonthDayItems == null || minYearMonthDayItems.isEmpty()) {
                    type = 1;
                }
                else {
                    boolean adjusted = false;
                    WheelItem first = null;
                    if (!allowUnknown) {
                        first = minYearMonthDayItems.get(0);
                    }
                    else if(minYearMonthDayItems.size() > 1) {
                        first = minYearMonthDayItems.get(1);
                    }

                    if (first != null && !TextUtils.isEmpty(first.title)) {
                        if (!first.title.equals(unknownText) && day < Integer.valueOf(first.title)) {
                            adjusted = true;
                            if (allowUnknown) {
                                day = UNKNOW_DAY;
                            }
                            else {
                                day = Integer.valueOf(first.title);
                            }
                        }
                    }

                    if (!adjusted) {
                        WheelItem last = minYearMonthDayItems.get(minYearMonthDayItems.size() - 1);
                        if (last != null && !TextUtils.isEmpty(last.title)) {
                            if (!last.title.equals(unknownText) && day != UNKNOW_DAY && day > Integer.valueOf(last.title)) {
                                day = Integer.valueOf(last.title);
                            }
                        }
                    }

                    dayWheel.setData(minYearMonthDayItems);
                }
            }
            else {
                // Unbounded month: only the upper end can be exceeded, e.g. day 31 in a 30-day
                // month becomes 30. type is 1 even if no list exists for the month.
                ArrayList<WheelItem> currentItems = currentDayItems();
                if (currentItems != null && currentItems.size() > 0) {
                    WheelItem last = currentItems.get(currentItems.size() - 1);
                    if (last != null && !TextUtils.isEmpty(last.title)) {
                        if (!last.title.equals(unknownText) && day != UNKNOW_DAY && day > Integer.valueOf(last.title)) {
                            day = Integer.valueOf(last.title);
                        }
                    }

                    dayWheel.setData(currentDayItems());
                }
                type = 1;
            }
        }
        
        dayWheel.setselection(findDayIndex(type));
    }

    /**
     * Lists are only added to, so each one is filled once per dialog, and the constructor makes
     * that single call. For example, bounds 2020-03-15 and 2022-06-10 give min-year months March
     * to December, max-year months January to June, and max-month days 1 to 10.
     */
    private void buildItems() {
        if (yearItems == null) {
            yearItems = new ArrayList<WheelItem>();
        }
        for (int y = minYear; y <= maxYear; y++) {
            WheelItem item = new WheelItem(String.valueOf(y));
            yearItems.add(item);
        }

        if (monthItems == null) {
            monthItems = new ArrayList<WheelItem>();
        }
        for (int m = 1; m <= 12; m++) {
            WheelItem item = new WheelItem(getMonthName(m-1), m);
            monthItems.add(item);
        }

        // When both bounds fall in one year, a single month list from minMonth to maxMonth serves
        // both ends. It is only built if both months are set and the range isn't reversed.
        if (minYear == maxYear) {
            if (minMonth > 0 && maxMonth > 0 && maxMonth >= minMonth) {
                if (minYearMonthItems == null) {
                    minYearMonthItems = new ArrayList<WheelItem>();
                }
                for (int m = minMonth; m <= maxMonth; m++) {
                    WheelItem item = new WheelItem(getMonthName(m-1), m);
                    minYearMonthItems.add(item);
                }

                maxYearMonthItems = minYearMonthItems;
            }
        }
        else {
            if (minMonth > 0) {
                if (minYearMonthItems == null) {
                    minYearMonthItems = new ArrayList<WheelItem>();
                }
                for (int m = minMonth; m <= 12; m++) {
                    WheelItem item = new WheelItem(getMonthName(m-1), m);
                    minYearMonthItems.add(item);
                }
            }

            if (maxMonth > 0) {
                if (maxYearMonthItems == null) {
                    maxYearMonthItems = new ArrayList<WheelItem>();
                }
                for (int m = 1; m <= maxMonth; m++) {
                    WheelItem item = new WheelItem(getMonthName(m-1), m);
                    maxYearMonthItems.add(item);
                }
            }
        }
       
        buildDayItems();
        
        // The max-month day list always runs from 1 to maxDay, with the unknown item put in front
        // afterwards so that it sits at index 0.
        if (maxDay > 0) {
            if (maxYearMonthDayItems == null) {
                maxYearMonthDayItems = new ArrayList<WheelItem>();
            }
            for (int d = 1; d <= maxDay; d++) {
                WheelItem item = new WheelItem(String.valueOf(d));
                maxYearMonthDayItems.add(item);
            }
            if(allowUnknown) {
                WheelItem item = new WheelItem(unknownText);
                maxYearMonthDayItems.add(0, item);
            }
        }
        if (day28Items == null) {
            day28Items = new ArrayList<WheelItem>();
        }
        for (int i = 1; i <= 28; i++) {
            WheelItem item = new WheelItem(String.valueOf(i));
            day28Items.add(item);
        }
        if(allowUnknown){
            WheelItem item = new WheelItem(unknownText);
            day28Items.add(0,item);
        }
        if (day29Items == null) {
            day29Items = new ArrayList<WheelItem>();
        }
        for (int i = 1; i <= 29; i++) {
            WheelItem item = new WheelItem(String.valueOf(i));
            day29Items.add(item);
        }
        if(allowUnknown){
            WheelItem item = new WheelItem(unknownText);
            day29Items.add(0,item);
        }
        if (day30Items == null) {
            day30Items = new ArrayList<WheelItem>();
        }
        for (int i = 1; i <= 30; i++) {
            WheelItem item = new WheelItem(String.valueOf(i));
            day30Items.add(item);
        }
        if(allowUnknown){
            WheelItem item = new WheelItem(unknownText);
            day30Items.add(0, item);
        }
        if (day31Items == null) {
            day31Items = new ArrayList<WheelItem>();
        }
        for (int i = 1; i <= 31; i++) {
            WheelItem item = new WheelItem(String.valueOf(i));
            day31Items.add(item);
        }
        if(allowUnknown){
            WheelItem item = new WheelItem(unknownText);
            day31Items.add(0, item);
        }
    }
    
    /**
     * Builds the min-month day list from minDay to the last day of minMonth in minYear. For
     * February the usual leap-year rule applies: 2000 gives 29 days and 1900 gives 28. With
     * minMonth 0, days stays 0 and the loop adds nothing.
     */
    private void buildDayItems() {
        int days = 0;
        switch (minMonth) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12: {
                days = 31;
                break;
            }

            case 4:
            case 6:
            case 9:
            case 11: {
                days = 30;
                break;
            }

            case 2: {
                days = ((minYear % 4 == 0 && minYear % 100 != 0) || minYear % 400 == 0) ? 29 : 28;
                break;
            }

            default:
                break;
        }

        if (minDay > 0) {
            if (minYearMonthDayItems == null) {
                minYearMonthDayItems = new ArrayList<WheelItem>();
            }
            for (int d = minDay; d <= days; d++) {
                WheelItem item = new WheelItem(String.valueOf(d));
                minYearMonthDayItems.add(item);
            }
            if(allowUnknown){
                WheelItem item = new WheelItem(unknownText);
                minYearMonthDayItems.add(0,item);
            }
        }
    }
    
    /**
     * Picks the fixed day list by the current month and, for February, by whether the year is a
     * leap year. A month outside 1 to 12 returns null, and callers null-check for that.
     */
    private ArrayList<WheelItem> currentDayItems(){
        ArrayList<WheelItem> items = null;
        switch(month){
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                items = day31Items;
                break;

            case 4:
            case 6:
            case 9:
            case 11:
                items = day30Items;
                break;

            case 2:
                items = ((year % 4 ==0 && year % 100 != 0)||year % 400 == 0) ? day29Items : day28Items ;
                break;

            default:
                break;
        }

        return items;
    }
    
    /**
     * The month-name array loads on first use. An index outside the array returns the index itself
     * as digits instead of a name.
     */
    private String getMonthName(int index) {
        if (monthNames == null || monthNames.length == 0) {
            monthNames = mContext.getResources().getStringArray(R.array.date_picker_month);
        } 
        
        if (index >= 0 && index < monthNames.length) {
            return monthNames[index];
        }
        else {
            return String.valueOf(index);
        }
    }

    /**
     * A positive id sets a fixed title. It is applied now if the title view exists, and
     * updateTitle() then keeps it in place of the date.
     */
    public void setBlockTitleStrId(int id) {
        blockTitleStrId = id;
    	if (mTitleTv != null && blockTitleStrId > 0) {
    		mTitleTv.setText(blockTitleStrId);
        }
    }
    
    /**
     * Title priority: the fixed title, then the generic title when units are shown, then year and
     * month alone for an unknown day, and otherwise year, month name and day.
     */
    private void updateTitle() {
    	if (mTitleTv == null) {
    		return;
    	}
    	
        if(blockTitleStrId > 0) {
            mTitleTv.setText(blockTitleStrId);
            return;
        }
        if (showUnit) {
        	mTitleTv.setText(R.string.str_bt_date_picker_title);
        	return;
        }
        
        if(allowUnknown && day == UNKNOW_DAY){
            mTitleTv.setText(mContext.getResources().getString(R.string.str_bt_data_pick_dialog_format1,
                    year,
                    month));
        }
        else {
            Calendar cal = Calendar.getInstance();
            cal.set(year, month-1, day);
            
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            String dayStr = null;
            switch (dayOfWeek) {
            case Calendar.MONDAY:
                dayStr = mContext.getResources().getString(R.string.str_pgnt_one);
                break;
            case Calendar.TUESDAY:
                dayStr = mContext.getResources().getString(R.string.str_pgnt_two);
                break;
            case Calendar.WEDNESDAY:
                dayStr = mContext.getResources().getString(R.string.str_pgnt_three);
                break;
            case Calendar.THURSDAY:
                dayStr = mContext.getResources().getString(R.string.str_pgnt_four);
                break;
            case Calendar.FRIDAY:
                dayStr = mContext.getResources().getString(R.string.str_pgnt_five);
                break;
            case Calendar.SATURDAY:
                dayStr = mContext.getResources().getString(R.string.str_pgnt_six);
                break;
            case Calendar.SUNDAY:
                dayStr = mContext.getResources().getString(R.string.str_pgnt_seven);
                break;
            }
            mTitleTv.setText(mContext.getResources().getString(R.string.str_bt_data_pick_dialog_format,
                    year,
                    getMonthName(month-1),
                    day));
        }
    }
    
    /**
     * Empties and drops every item list and the listener. Some fields may point to the same list,
     * such as the min and max month lists in the same-year case or the full month list used as a
     * fallback. Clearing a list a second time has no effect.
     */
    public void destory() {
        if (yearItems != null) {
        	yearItems.clear();
        	yearItems = null;
        }
        if (monthItems != null) {
        	monthItems.clear();
        	monthItems = null;
        }
        if (day28Items != null) {
        	day28Items.clear();
        	day28Items = null;
        }
        if (day29Items!= null) {
        	day29Items.clear();
        	day29Items = null;
        }
        if (day30Items!= null) {
        	day30Items.clear();
        	day30Items = null;
        }
        if(day31Items != null) {
        	day31Items.clear();
        	day31Items = null;
        }
        if (minYearMonthItems != null) {
            minYearMonthItems.clear();
            minYearMonthItems = null;
        }
        if (maxYearMonthItems != null) {
            maxYearMonthItems.clear();
            maxYearMonthItems = null;
        }
        if (minYearMonthDayItems != null) {
            minYearMonthDayItems.clear();
            minYearMonthDayItems = null;
        }
        if (maxYearMonthDayItems != null) {
            maxYearMonthDayItems.clear();
            maxYearMonthDayItems = null;
        }

        dateSetListener = null;
    }


}
