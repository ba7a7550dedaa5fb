/*
 * Turns timestamps into localized display strings and does the pregnancy and baby-age arithmetic
 * behind them. Relative-time formatters sort the distance from now into buckets (moment, minutes,
 * hours, days, older). The pregnancy methods count a 280-day term that ends on the expected due
 * date (EDC): the gestational day is 280 minus the whole days from the reference day to the EDC.
 * The age methods compute a year/month/day difference by hand, borrowing from the previous month.
 * Every member is static and keeps no state; each text comes from Android resources, so a Context
 * or Resources must be supplied. Calendars are created with Calendar.getInstance(), so day
 * boundaries follow the device's default time zone.
 */
package com.dw.babytime.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.dw.babytime.R;
import com.dw.babytime.common.Common;
import com.dw.babytime.engine.BTEngine;
import com.dw.btime.dto.baby.BabyData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Several helpers used below (getCustomTimeInMillis, isTheSameDay, isYesterday, isEarlyMorning,
 * isTheSameWeek, calendarInstance and a calculateDay taking a Date) are not declared here and are
 * inherited from DateUtils. Day differences are always taken after both dates pass through
 * getCustomTimeInMillis with the same four zero arguments, so the two ends are treated alike
 * before dividing by a day's milliseconds.
 */
public class BTDateUtils extends DateUtils{
    /**
     * Durations in milliseconds, built up from ONE_MIN = 60,000; for example ONE_DAY = 86,400,000
     * and ONE_MONTH is a flat 30 days.
     */
    public static final long  ONE_MIN           = 1 * 60 * 1000;
    public static final long ONE_HOUR          = 60 * ONE_MIN;
    public static final long SIX_HOUR          = 60 * ONE_MIN * 6;
    public static final long ONE_DAY           = ONE_HOUR * 24;
    public static final long TWO_DAY           = ONE_DAY * 2;
    public static final long THREE_HOUR        = ONE_HOUR * 3;
    public static final long FOUR_HOUR         = ONE_HOUR * 4;
    public static final long TWO_HOUR          = ONE_HOUR * 2;
    public static final long FIVE_MIN          = ONE_MIN * 5;
    public static final long ONE_MONTH         = ONE_DAY * 30;
    /**
     * Week count written as the gestational week when getPgntWeek finds the reference day 294 or
     * more days into the term.
     */
    public static final int  PGNT_WEEKS_NUMBER = 42;
    /**
     * Full term in days (280) counted back from the EDC; most pregnancy maths here subtracts the
     * days-until-EDC from this value.
     */
    public static final int DUE_DATE_DAY          = 40 * 7;
    public static final int DUE_DATE_WEEK          = 40;
    /**
     * Day thresholds compared against the gestational day: 196 for 28 weeks and 259 for 37 weeks.
     */
    public static final int _28WEEKS    = 28 * 7;
    public static final int _37WEEKS    = 37 * 7;
    /**
     * Alias of DUE_DATE_DAY (280), used where the code computes gestational day as FORTY_WEEKS
     * minus the days left to the EDC.
     */
    public static final int FORTY_WEEKS = DUE_DATE_DAY;


    /**
     * Null-tolerant entry point that returns "" for a missing date and otherwise formats it with
     * the upload wording (isUpload = true).
     */
    public static String getTimeSpan2(@NonNull Context context, Date time) {
        if (time == null) {
            return "";
        }
        long timeStamp = time.getTime();
        return getTimeSpan2(context, timeStamp, true);
    }

    /**
     * Picks a relative label from the elapsed span between now and timeStamp. Under a minute gives
     * a "just now" string, under an hour whole minutes, under a day whole hours, under seven days
     * whole days, and anything older a formatted date. isUpload only changes which "just now"
     * string is used.
     */
    public static String getTimeSpan2(@NonNull Context context, long timeStamp, boolean isUpload) {
        Date now = new Date();
        long span = now.getTime() - timeStamp;
        // A timestamp in the future (negative span) falls through to the same "just now" text as a
        // span under a minute, so clock skew never yields a negative count.
        if (span < 0) {
            if (isUpload) {
                return context.getString(R.string.str_timeline_time_now_upload);
            } else {
                return context.getString(R.string.str_new_time_moment);
            }
        } else if (span < ONE_MIN) {
            if (isUpload) {
                return context.getResources().getString(R.string.str_timeline_time_now_upload);
            } else {
                return context.getString(R.string.str_new_time_moment);
            }
        } else if (span < ONE_HOUR) {
            // Integer division truncates, e.g. a span of 125,000 ms gives 2 minutes; the count
            // also selects the plural form.
            int value = (int) ((span / 60) / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_minute, value, value);
        } else if (span < ONE_DAY) {
            int value = (int) (((span / 60) / 60) / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_hour, value, value);
        } else if (span < 7 * ONE_DAY) {
            // The chained divisions equal span / 86,400,000 truncated, so 2.5 days (216,000,000
            // ms) shows as 2 days.
            int value = (int) (((span / 24) / 60) / 60 / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_day, value, value);
        } else {
            Date d = new Date(timeStamp);
            // The year is left out when the timestamp falls in the current calendar year;
            // otherwise the full yyyy-MM-dd form is used.
            if (d.getYear() == now.getYear()) {
                return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(d);
            } else {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(d);
            }
        }
    }

    /**
     * Same buckets as getTimeSpan2 without the upload wording; spans of seven days or more show
     * only the date, without a time of day.
     */
    public static String getTimeSpan3(@NonNull Context context, long timeStamp) {
        Date now = new Date();
        long span = now.getTime() - timeStamp;
        if (span < 0) {
            return context.getString(R.string.str_new_time_moment);
        } else if (span < ONE_MIN) {
            return context.getString(R.string.str_new_time_moment);
        } else if (span < ONE_HOUR) {
            int value = (int) ((span / 60) / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_minute, value, value);
        } else if (span < ONE_DAY) {
            int value = (int) (((span / 60) / 60) / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_hour, value, value);
        } else if (span < 7 * ONE_DAY) {
            int value = (int) (((span / 24) / 60) / 60 / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_day, value, value);
        } else {
            Date d = new Date(timeStamp);
            if (d.getYear() == now.getYear()) {
                return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(d);
            } else {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(d);
            }
        }
    }

    /**
     * Same buckets as getTimeSpan3, but anything seven days or older yields an empty string, so
     * callers must handle "".
     */
    public static String getTimeSpan4(@NonNull Context context, long timeStamp) {
        Date now = new Date();
        long span = now.getTime() - timeStamp;
        if (span < 0) {
            return context.getString(R.string.str_new_time_moment);
        } else if (span < ONE_MIN) {
            return context.getString(R.string.str_new_time_moment);
        } else if (span < ONE_HOUR) {
            int value = (int) ((span / 60) / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_minute, value, value);
        } else if (span < ONE_DAY) {
            int value = (int) (((span / 60) / 60) / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_hour, value, value);
        } else if (span < 7 * ONE_DAY) {
            int value = (int) (((span / 24) / 60) / 60 / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_day, value, value);
        } else {
            // Spans of a week or more produce no text at all.
            return "";
        }
    }

    /**
     * 计算预产期的天数
     *
     * @param babyId
     * @param toDate
     * @return
     */
    public static int calculateDay(long babyId, Date toDate) {
        // Looks the baby up through the engine singleton's baby manager; when no record is
        // returned the result is 0, the same as for a missing EDC.
        BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if (babyData != null) {
            return calculateBorn(babyData.getEdcTime(), toDate);
        }
        return 0;
    }

    /**
     * Returns the gestational day of toDate for this baby's EDC, or 0 when babyData is null.
     */
    public static int calculateDay(BabyData babyData, Date toDate) {
        if (babyData != null) {
            return calculateBorn(babyData.getEdcTime(), toDate);
        }
        return 0;
    }

    /**
     * Returns 280 minus the whole days from nowDate to the EDC, i.e. the gestational day on
     * nowDate; 0 when either date is null. Example: an EDC 10 days after nowDate gives 280 − 10 =
     * 270, and an EDC 5 days before nowDate gives 285.
     */
    public static int calculateBorn(Date edcDate, Date nowDate) {
        if (edcDate == null || nowDate == null) {
            return 0;
        }
        long nowTimeInMillis = getCustomTimeInMillis(nowDate, 0, 0, 0, 0);
        long edcTimeimeInMillis = getCustomTimeInMillis(edcDate, 0, 0, 0, 0);

        // Integer division truncates toward zero, so a difference of 10.9 days counts as 10.
        int days = (int) ((edcTimeimeInMillis - nowTimeInMillis) / 1000 / 3600 / 24);
        return FORTY_WEEKS - days;
    }

    /**
     * Builds the list of day timestamps for a pregnancy calendar around the EDC: daysBefore
     * entries ending on the EDC, followed by daysAfter entries after it. With addDays = 0 this is
     * 280 entries from EDC − 279 days up to the EDC, then 14 more, 294 in total. A non-positive
     * edcDate yields an empty list.
     */
    public static List<Long> calculatePregDates(long edcDate, int addDays) {
        List<Long> dateList = new ArrayList<>();
        if (edcDate > 0) {
            long edcTime = BTDateUtils.getCustomTimeInMillis(new Date(edcDate), 0, 0, 0, 0);
            long DAY_IN_MILLS = 24 * 3600 * 1000;
            int daysAfter = 0;
            int daysBefore = 280;
            // A positive addDays lengthens the run before the EDC (addDays = 5 gives 285 entries
            // ending on the EDC); a negative one sets the count after it (addDays = −20 gives 20
            // days after).
            if (addDays != 0) {
                if (addDays > 0) {
                    daysBefore = 280 + addDays;
                } else {
                    daysAfter = -addDays;
                }
            }
            // The days after the EDC never fall below 14, so addDays = −10 still yields 14
            // trailing days.
            if (daysAfter <= 14) {
                daysAfter = 14;
            }

            // Counting i down from daysBefore − 1 keeps the list in ascending time order, oldest
            // day first, with the EDC itself at index daysBefore − 1.
            for (int i = daysBefore - 1; i >= 0; --i) {
                long time = edcTime - DAY_IN_MILLS * i;
                dateList.add(time);
            }
            for (int i = 1; i <= daysAfter; ++i) {
                long time = edcTime + DAY_IN_MILLS * i;
                dateList.add(time);
            }
        }
        return dateList;
    }

    /**
     * Returns the signed calendar-day count from nowDate to the day of d1 (positive when d1 is
     * later), worked out from year and day-of-year rather than by dividing milliseconds.
     */
    public static int calculatePregDate(long d1, Date nowDate) {
        long d2 = BTDateUtils.getCustomTimeInMillis(new Date(d1), 0, 0, 0, 0);
        long nd2 = BTDateUtils.getCustomTimeInMillis(nowDate, 0, 0, 0, 0);
        int sd1year = 0;
        int sd1dayOfyear = 0;
        int yearLenght = 0;

        int sd2year = 0;
        int sd2dayOfyear = 0;
        int sd2yearLenght = 0;

        Calendar d1DataCalendar = Calendar.getInstance();
        d1DataCalendar.setTimeInMillis(d2);
        sd1year = d1DataCalendar.get(Calendar.YEAR);
        sd1dayOfyear = d1DataCalendar.get(Calendar.DAY_OF_YEAR);
        yearLenght = d1DataCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);


        Calendar d2DataCalendar = Calendar.getInstance();
        d2DataCalendar.setTimeInMillis(nd2);
        sd2year = d2DataCalendar.get(Calendar.YEAR);
        sd2dayOfyear = d2DataCalendar.get(Calendar.DAY_OF_YEAR);
        sd2yearLenght = d2DataCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);

        // Same year: plain day-of-year difference. Earlier year: the rest of d1's year plus now's
        // day-of-year, negated; e.g. d1 = 30 Dec (day 364 of 365) and now = 2 Jan gives −(365 −
        // 364 + 2) = −3. Later year: d1's day-of-year plus what is left of now's year.
        if (sd1year == sd2year) {
            return sd1dayOfyear - sd2dayOfyear;
        } else if (sd1year < sd2year) {
            return -(yearLenght - sd1dayOfyear + sd2dayOfyear);
        } else {
            return sd1dayOfyear + sd2yearLenght - sd2dayOfyear;
        }
    }

    /**
     * Gives the position of nowDate in the list from calculatePregDates when beforeDay equals the
     * positive addDays used to build it. That list starts at EDC − (beforeDay + 279) days, so
     * today sits at beforeDay + 279 − diff = beforeDay + (280 − diff) − 1. Example: EDC 30 days
     * ahead, beforeDay 0 → 0 + 250 − 1 = 249.
     */
    public static int calculatePregIndex(long edc, Date nowDate, int beforeDay) {
        int nowIndex = 280 - calculatePregDate(edc, nowDate);
        return beforeDay + nowIndex - 1;
    }

    /**
     * Measures how far the EDC lies outside the 280-day window that ends on the EDC and contains
     * today. The result is the negative day count when the EDC has passed, numDays − 280 + 1 when
     * it is more than 280 days ahead, and 0 otherwise.
     */
    public static int getDateOffset(long edcTime) {
        long pgntTime = BTDateUtils.getCustomTimeInMillis(new Date(edcTime), 0, 0, 0, 0);
        long todayTime = BTDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);

        int offset = 0;
        long numDays = (pgntTime - todayTime) / (1000 * 60 * 60 * 24);
        // Examples: EDC 3 days ago → −3; EDC 285 days ahead → 6; EDC 100 days ahead → 0.
        if (numDays < 0) {
            offset = (int) numDays;
        } else if (numDays > 280) {
            offset = (int) (numDays - 280) + 1;
        }

        return offset;
    }

    /**
     * Keeps only the positive part of getDateOffset: the extra leading days needed when the EDC is
     * more than 280 days away. With EDC 285 days ahead this is 6, and a calendarPregDates list
     * built with addDays 6 starts on today (calculatePregIndex gives 6 + (280 − 285) − 1 = 0).
     */
    public static int getBeforeDays(long edcTime) {

        int offset = getDateOffset(edcTime);

        if (offset < 0) {
            offset = 0;
        }

        return offset;
    }

    /**
     * 是否怀孕42周
     **/
    private static boolean isPregnant42WeeksAt(long edcTime) {
        // Here index + 1 − beforeDays reduces to 280 − (days until EDC), i.e. today's gestational
        // day, so the beforeDays term cancels out.
        int index = calculatePregIndex(edcTime, new Date(), getBeforeDays(edcTime));
        int day = index + 1 - getBeforeDays(edcTime);
        // 294 days means the EDC lies at least 14 days in the past.
        if (day >= (42 * 7)) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for a missing baby or missing EDC instead of treating it as overdue.
     */
    public static boolean isPregnant42Weeks(BabyData babyData) {
        if (babyData == null || babyData.getEdcTime() == null) {
            return false;
        }
        return isPregnant42WeeksAt(babyData.getEdcTime().getTime());
    }

    /**
     * 是否怀孕37周
     **/
    private static boolean isPregnant37WeeksAt(long edcTime) {
        int index = calculatePregIndex(edcTime, new Date(), getBeforeDays(edcTime));
        int day = index + 1 - getBeforeDays(edcTime);
        // At least 259 days, i.e. the EDC is no more than 21 days ahead; the 37- and 28-week
        // checks repeat the 42-week arithmetic with a different threshold.
        if (day >= (_37WEEKS)) {
            return true;
        }
        return false;
    }

    public static boolean isPregnant37Weeks(BabyData babyData) {
        if (babyData == null || babyData.getEdcTime() == null) {
            return false;
        }
        return isPregnant37WeeksAt(babyData.getEdcTime().getTime());
    }

    /**
     * 28周
     **/
    private static boolean isPregnant28WeeksAt(long edcTime) {
        int index = calculatePregIndex(edcTime, new Date(), getBeforeDays(edcTime));
        int day = index + 1 - getBeforeDays(edcTime);
        // At least 196 days, i.e. the EDC is no more than 84 days ahead.
        if (day >= (_28WEEKS)) {
            return true;
        }
        return false;
    }

    public static boolean isPregnant28Weeks(BabyData babyData) {
        if (babyData == null || babyData.getEdcTime() == null) {
            return false;
        }
        return isPregnant28WeeksAt(babyData.getEdcTime().getTime());
    }

    /**
     * Checks whether the baby was at least 12 whole months old on its registration time, not on
     * today's date. A null record counts as true.
     */
    public static boolean overOneYearsOld(BabyData mBabyData) {
        if (mBabyData==null)
            return true;

        long dateTime = BTDateUtils.getCustomTimeInMillis(mBabyData.getBirthday(), 0, 0, 0, 0);
        Calendar date1 = Calendar.getInstance();
        date1.setTimeInMillis(dateTime);

        // The comparison date is getRegTime(), even though the variables are named birthday and
        // today.
        long todayTime = BTDateUtils.getCustomTimeInMillis(mBabyData.getRegTime(), 0, 0, 0, 0);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(todayTime);

        int day = today.get(Calendar.DAY_OF_MONTH) - date1.get(Calendar.DAY_OF_MONTH);
        int month = today.get(Calendar.MONTH) - date1.get(Calendar.MONTH);
        int year = today.get(Calendar.YEAR) - date1.get(Calendar.YEAR);
        // When the day-of-month has not been reached the month is not complete: birthday 15 Mar
        // 2020 and regTime 14 Mar 2021 give 12 − 1 = 11 months (false), while 15 Mar 2021 gives 12
        // (true).
        month = day < 0 ? month-1 : month;
        int ageOfMonth=12*year+month;
        if (ageOfMonth >= 12)
            return true;
        return false;
    }


    /**
     * 获取时间显示的string
     *
     * @param context
     * @param timeStamp
     * @return
     */
    public static String getTimeSpan(Context context, long timeStamp) {
        // Formats a timestamp for display in four tiers tried in order: same day shows only the
        // time, yesterday shows the "yesterday" label plus time, same week shows the weekday plus
        // time, and older shows a full date plus time. In 12-hour mode the AM/PM label is put
        // before the time in this variant.
        long currentTime = System.currentTimeMillis();
        String ds = new String();
        // The order of checks matters: a timestamp from yesterday that is also in the current week
        // gets the "yesterday" wording, because that branch is tested first.
        if (isTheSameDay(timeStamp, currentTime)) {  //当天显示 12:00
            if (DateFormat.is24HourFormat(context)) {
                ds = new SimpleDateFormat(context.getResources().getString(R.string.data_format_10), Locale.getDefault()).format(new Date(timeStamp));
            } else {
                Calendar calendar  =   Calendar.getInstance();   //  得到日历
                calendar.setTimeInMillis(timeStamp);
                // Calendar.AM_PM picks the localized prefix; data_format_14 is then used for the
                // clock time itself.
                int flag = calendar.get(Calendar.AM_PM);
                if (flag == Calendar.AM) {
                    ds = context.getResources().getString(R.string.str_time_am) + new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault())
                            .format(new Date(timeStamp));
                } else {
                    ds = context.getResources().getString(R.string.str_time_pm) + new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault())
                            .format(new Date(timeStamp));
                }


            }
        } else if (isYesterday(timeStamp)) {   //昨日
            ds = context.getResources().getString(R.string.str_yestoday);
            // An early-morning time from yesterday always uses the data_format_10 pattern after
            // the early-morning label, whatever the device's 24-hour setting is.
            if (isEarlyMorning(timeStamp)) {
                ds = ds + " " + context.getResources().getString(R.string.str_early_morning);
                ds = ds + new SimpleDateFormat(context.getResources().getString(R.string.data_format_10), Locale.getDefault()).format(new Date(timeStamp));
            } else {
                if (DateFormat.is24HourFormat(context)) {
                    ds = ds + new SimpleDateFormat(context.getResources().getString(R.string.data_format_10), Locale.getDefault()).format(new Date(timeStamp));
                } else {
                    Calendar calendar  =   Calendar.getInstance();   //  得到日历
                    calendar.setTimeInMillis(timeStamp);
                    int tempFlag = calendar.get(Calendar.AM_PM);
                    if (tempFlag == Calendar.AM) {

                        ds = ds + " " + context.getResources().getString(R.string.str_time_am)
                                + new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault())
                                .format(new Date(timeStamp));

                    } else {
                        ds = ds + " "  + context.getResources().getString(R.string.str_time_pm)
                                + new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault())
                                .format(new Date(timeStamp));


                    }
                }
            }
        } else if (isTheSameWeek(timeStamp, currentTime)) {   //本周
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeStamp);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting 1 passes 0 to 6 to
            // Common.toLocalWeek.
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            ds = Common.toLocalWeek(context, week-1);

            if (DateFormat.is24HourFormat(context)) {
                ds = ds + new SimpleDateFormat(context.getResources().getString(R.string.data_format_10), Locale.getDefault()).format(new Date(timeStamp));
            } else {
                int tempFlag = calendar.get(Calendar.AM_PM);
                if (tempFlag == Calendar.AM) {

                    ds = ds + " " +  context.getResources().getString(R.string.str_time_am)
                            + new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault())
                            .format(new Date(timeStamp));

                } else {
                    ds = ds + " " +  context.getResources().getString(R.string.str_time_pm)
                            + new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault())
                            .format(new Date(timeStamp));
                }
            }
        } else {

            // Older than this week: data_format_16 in 24-hour mode, otherwise data_format_1
            // followed by the AM/PM label and data_format_14.
            if (DateFormat.is24HourFormat(context)) {
                ds = new SimpleDateFormat(context.getResources().getString(R.string.data_format_16), Locale.getDefault()).format(new Date(timeStamp));
            } else {
                Calendar calendar  =   Calendar.getInstance();   //  得到日历
                calendar.setTimeInMillis(timeStamp);

                ds = new SimpleDateFormat(context.getResources().getString(R.string.data_format_1), Locale.getDefault()).format(new Date(timeStamp));
                int tempFlag = calendar.get(Calendar.AM_PM);

                if (tempFlag == Calendar.AM) {

                    ds = ds + " " + context.getResources().getString(R.string.str_time_am) + new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault())
                            .format(new Date(timeStamp));

                } else {

                    ds = ds + " " + context.getResources().getString(R.string.str_time_pm)
                            + new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault())
                            .format(new Date(timeStamp));
                }
            }
        }
        return ds;
    }
    /**
     * Follows the same four tiers as getTimeSpan, but in 12-hour mode the AM/PM label is appended
     * after the time instead of being put before it, and the 24-hour "yesterday" case puts a space
     * before the time.
     */
    public static String getEnglishTimeSpan(Context context, long timeStamp) {
        long currentTime = System.currentTimeMillis();
        String ds = new String();
        if (isTheSameDay(timeStamp, currentTime)) {  //当天显示 12:00
            if (DateFormat.is24HourFormat(context)) {
                ds = new SimpleDateFormat(context.getResources().getString(R.string.data_format_10), Locale.getDefault()).format(new Date(timeStamp));
            } else {
                Calendar calendar  =   Calendar.getInstance();   //  得到日历
                calendar.setTimeInMillis(timeStamp);
                int flag = calendar.get(Calendar.AM_PM);
                if (flag == Calendar.AM) {
                    // The time comes first and the AM/PM string is concatenated without a
                    // separator, so any space must come from the resource text.
                    ds = new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault())
                            .format(new Date(timeStamp))+context.getResources().getString(R.string.str_time_am);
                } else {
                    ds = new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault())
                            .format(new Date(timeStamp))+context.getResources().getString(R.string.str_time_pm);

                }


            }
        } else if (isYesterday(timeStamp)) {   //昨日
            ds = context.getResources().getString(R.string.str_yestoday);
            if (isEarlyMorning(timeStamp)) {
                ds = ds + " " + context.getResources().getString(R.string.str_early_morning);
                ds = ds + new SimpleDateFormat(context.getResources().getString(R.string.data_format_10), Locale.getDefault()).format(new Date(timeStamp));
            } else {
                if (DateFormat.is24HourFormat(context)) {
                    // Unlike getTimeSpan, a space separates the "yesterday" label from a 24-hour
                    // time here; the same-week 24-hour branch below still concatenates without
                    // one.
                    ds = ds + " " +new SimpleDateFormat(context.getResources().getString(R.string.data_format_10), Locale.getDefault()).format(new Date(timeStamp));
                } else {
                    Calendar calendar  =   Calendar.getInstance();   //  得到日历
                    calendar.setTimeInMillis(timeStamp);
                    int tempFlag = calendar.get(Calendar.AM_PM);
                    if (tempFlag == Calendar.AM) {
                        ds = ds + " " + new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault())
                                .format(new Date(timeStamp))+context.getResources().getString(R.string.str_time_am);

                    } else {
                        ds = ds + " " +new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault())
                                .format(new Date(timeStamp))+context.getResources().getString(R.string.str_time_pm);


                    }
                }
            }
        } else if (isTheSameWeek(timeStamp, currentTime)) {   //本周
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeStamp);
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            ds = Common.toLocalWeek(context, week-1);

            if (DateFormat.is24HourFormat(context)) {
                ds = ds + new SimpleDateFormat(context.getResources().getString(R.string.data_format_10), Locale.getDefault()).format(new Date(timeStamp));
            } else {
                int tempFlag = calendar.get(Calendar.AM_PM);
                if (tempFlag == Calendar.AM) {
                    ds = ds + " " +new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault()).format(new Date(timeStamp))+context.getResources().getString(R.string.str_time_am);


                } else {

                    ds = ds + " " +new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault()).format(new Date(timeStamp))+context.getResources().getString(R.string.str_time_pm);
                }
            }
        } else {

            if (DateFormat.is24HourFormat(context)) {
                ds = new SimpleDateFormat(context.getResources().getString(R.string.data_format_16), Locale.getDefault()).format(new Date(timeStamp));
            } else {
                Calendar calendar  =   Calendar.getInstance();   //  得到日历
                calendar.setTimeInMillis(timeStamp);

                ds = new SimpleDateFormat(context.getResources().getString(R.string.data_format_1), Locale.getDefault()).format(new Date(timeStamp));
                int tempFlag = calendar.get(Calendar.AM_PM);

                if (tempFlag == Calendar.AM) {
                    ds = ds + " " + new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault())
                            .format(new Date(timeStamp))+context.getResources().getString(R.string.str_time_am);

                } else {
                    ds = ds + " " + new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault())
                            .format(new Date(timeStamp))+context.getResources().getString(R.string.str_time_pm);


                }
            }
        }
        return ds;
    }


    /**
     * 获取community recommend的用户的日历上的关键时期数字
     *
     * @param context
     * @param date
     * @param nowDate
     * @return
     */
    public static String getCommunityRecommUserDateString(Context context, Date date, Date nowDate, boolean isDays, boolean onlyDays) {
        // Takes date as the EDC and describes nowDate (today when null) by gestational week. EDC
        // 280 or more days away, or more than 14 days past, gives the generic due-time text. EDC
        // up to 14 days past is formatted by formatDueDateWeeks. Otherwise weeks/days of pregnancy
        // are written with the community string resources, with an optional remaining-days text.
        String calendarDate = "";

        if (date == null) {
            return calendarDate;
        }

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        Calendar currentDate = Calendar.getInstance();
        if (nowDate == null) {
            currentDate.setTime(new Date());
        } else {
            currentDate.setTime(nowDate);
        }


        int day;
        // Whole days from the reference day to the EDC; positive while the EDC is still ahead.
        if (nowDate == null) {
            day = (int) ((BTDateUtils.getCustomTimeInMillis(date, 0, 0, 0, 0) - BTDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0)) / 1000 / 60 / 60 / 24);
        } else {
            day = (int) ((BTDateUtils.getCustomTimeInMillis(date, 0, 0, 0, 0) - BTDateUtils.getCustomTimeInMillis(nowDate, 0, 0, 0, 0)) / 1000 / 60 / 60 / 24);
        }

        // day ≥ 280 means the reference day is on or before the first day of the 280-day term.
        if (day >= FORTY_WEEKS) {
            return context.getResources().getString(R.string.str_baby_due_time);
        } else if (day < 0) {
            // Between 1 and 14 days past the EDC the overdue weeks are still written out; beyond
            // that only the generic text is returned.
            if (day < -14) {
                return context.getResources().getString(R.string.str_baby_due_time);
            } else {
                return formatDueDateWeeks(context, day);
            }
        } else {
            // dayAll is the gestational day, 1 to 280 in this branch. Example: EDC 100 days ahead
            // → 180 → 25 weeks 5 days; 7 days ahead → 273 → 39 weeks, using the weeks-only string.
            int dayAll = FORTY_WEEKS - day;
            String strDays = null;
            if (isDays) {
                strDays = context.getResources().getQuantityString(R.plurals.str_community_baby_due_time_type_3, day, day);
            }
            // With onlyDays the remaining-days text is the whole answer; it is null when isDays is
            // false.
            if(onlyDays)
                return strDays;
            int week = dayAll / 7;
            int days = dayAll % 7;
            // Since dayAll is at least 1 here, exactly one of the three branches below applies,
            // and a positive strDays is appended after a space.
            if (week > 0 && days > 0) {
                if (!TextUtils.isEmpty(strDays)) {
                    calendarDate = context.getResources().getString(R.string.str_community_baby_due_time_type_2, week, days) + " " + strDays;
                } else {
                    calendarDate = context.getResources().getString(R.string.str_community_baby_due_time_type_2, week, days);
                }
            } else if (week > 0) {
                if (!TextUtils.isEmpty(strDays)) {
                    calendarDate = context.getResources().getString(R.string.str_community_baby_due_time_type_1, week) + " "
                            + strDays;
                } else {
                    calendarDate = context.getResources().getString(R.string.str_community_baby_due_time_type_1, week);
                }
            } else if (days > 0) {
                if (!TextUtils.isEmpty(strDays)) {
                    calendarDate = context.getResources().getString(R.string.str_community_baby_due_time_type_4, days) + " "
                            + strDays;
                } else {
                    calendarDate = context.getResources().getString(R.string.str_community_baby_due_time_type_4, days);
                }
            }
        }

        return calendarDate;
    }

    /**
     * 获取pgnt的日历上的关键时期数字,传来的参数是edc的时间
     *
     * @param context
     * @param date
     * @return
     */
    public static String getDueDateString(Context context, Date date, Date nowDate, boolean isDays, boolean onlyDays) {
        // Same rules and thresholds as getCommunityRecommUserDateString, using the
        // str_baby_due_time_type_* resources throughout instead of the community variants.
        String calendarDate = "";
        if (date == null) {
            return calendarDate;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        Calendar currentDate = Calendar.getInstance();
        if (nowDate == null) {
            currentDate.setTime(new Date());
        } else {
            currentDate.setTime(nowDate);
        }


        int day;
        if (nowDate == null) {
            day = (int) ((BTDateUtils.getCustomTimeInMillis(date, 0, 0, 0, 0) - BTDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0)) / 1000 / 60 / 60 / 24);
        } else {
            day = (int) ((BTDateUtils.getCustomTimeInMillis(date, 0, 0, 0, 0) - BTDateUtils.getCustomTimeInMillis(nowDate, 0, 0, 0, 0)) / 1000 / 60 / 60 / 24);
        }

        // 280 or more days ahead, or more than 14 days overdue, returns the generic due-time
        // string.
        if (day >= FORTY_WEEKS) {
            return context.getResources().getString(R.string.str_baby_due_time);
        } else if (day < 0) {
            if (day < -14) {
                return context.getResources().getString(R.string.str_baby_due_time);
            } else {
                return formatDueDateWeeks(context, day);
            }
        } else {
            int dayAll = FORTY_WEEKS - day;
            String strDays = null;
            if (isDays) {
                strDays = context.getResources().getQuantityString(R.plurals.str_baby_due_time_type_3, day, day);
            }

            if(onlyDays)
                return strDays;

            int week = dayAll / 7;
            int days = dayAll % 7;
            if (week > 0 && days > 0) {
                if (!TextUtils.isEmpty(strDays)) {
                    calendarDate = context.getResources().getString(R.string.str_baby_due_time_type_2, week, days) + " " + strDays;
                } else {
                    calendarDate = context.getResources().getString(R.string.str_baby_due_time_type_2, week, days);
                }
            } else if (week > 0) {
                if (!TextUtils.isEmpty(strDays)) {
                    calendarDate = context.getResources().getString(R.string.str_baby_due_time_type_1, week) + " "
                            + strDays;
                } else {
                    calendarDate = context.getResources().getString(R.string.str_baby_due_time_type_1, week);
                }
            } else if (days > 0) {
                if (!TextUtils.isEmpty(strDays)) {
                    calendarDate = context.getResources().getString(R.string.str_baby_due_time_type_4, days) + " "
                            + strDays;
                } else {
                    calendarDate = context.getResources().getString(R.string.str_baby_due_time_type_4, days);
                }
            }
        }

        return calendarDate;
    }

    /**
     * Writes the gestational age for a day count relative to the EDC as weeks and/or days. Callers
     * here pass day from −14 to −1, so dayAll is 281 to 294 and week is 40 to 42; e.g. day −3 →
     * 283 → 40 weeks 3 days, and day −7 → 287 → 41 weeks exactly.
     */
    private static String formatDueDateWeeks(Context context, int day) {
        String calendarDate = "";
        int dayAll = FORTY_WEEKS - day;

        int week = dayAll / 7;
        int days = dayAll % 7;
        // The days-only form is used when fewer than 7 days make up dayAll.
        if (week > 0) {
            if (days == 0) {
                calendarDate = context.getResources().getString(R.string.str_baby_due_time_type_1, week);
            } else {
                calendarDate = context.getResources().getString(R.string.str_baby_due_time_type_2, week, days);
            }
        } else {
            calendarDate = context.getResources().getString(R.string.str_baby_due_time_type_4, days);
        }
        return calendarDate;
    }


    /**
     * 获取pgnt的日历上的关键时期数字,传来的参数是edc的时间
     *
     * @param context
     * @param date
     * @return
     */
    public static String getDueDate(Context context, Date date) {
        // Gestational age for today from the EDC, or "" when date is null. Days 1 to 293 are shown
        // as weeks and days; 0 or less, or 294 or more, give the generic due-time text.
        String calendarDate = "";

        if (date != null) {
            // Example: EDC 40 days ahead → 280 − 40 = 240 → 34 weeks 2 days.
            int day = FORTY_WEEKS - (int) ((BTDateUtils.getCustomTimeInMillis(date, 0, 0, 0, 0) - BTDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0)) / 1000 / 60 / 60 / 24);
            int week = day / 7;
            int days = day % 7;
            // The upper bound 42 × 7 = 294 is the same cut-off getPgntWeek uses before capping at
            // 42 weeks.
            if (day > 0 && day < 42 * 7) {
                if (week > 0) {
                    if (days == 0) {
                        calendarDate = context.getResources().getString(R.string.str_baby_due_time_type_1, week);
                    } else {
                        calendarDate = context.getResources().getString(R.string.str_baby_due_time_type_2, week, days);
                    }
                } else {
                    calendarDate = context.getResources().getString(R.string.str_baby_due_time_type_4, days);
                }
            } else {
                if (day <= 0) {
                    calendarDate = context.getResources().getString(R.string.str_baby_due_time);
                } else {
                    calendarDate = context.getResources().getString(R.string.str_baby_due_time);
                }
            }
        }

        return calendarDate;
    }


    /**
     * Describes the distance between today and date (the EDC): past dates get the after-pregnancy
     * prefix with the number of days since, today gets the plain pregnancy text, future dates get
     * the day-length prefix with the days remaining.
     */
    public static String getPreDate(Context context, Date date) {
        String preDate = "";

        long todayTime = BTDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        long pgntTime = BTDateUtils.getCustomTimeInMillis(date, 0, 0, 0, 0);
        // Whole days from today to date; negated below so the plural lookup always receives a
        // positive count.
        int day = (int) ((pgntTime - todayTime) / 1000 / 60 / 60 / 24);

        if (day < 0) {
            preDate = context.getResources().getString(R.string.str_pgnt_after_preg)
                    + context.getResources().getQuantityString(R.plurals.str_pgnt_format3, -day, -day);//endedpregnancy
        } else if (day == 0) {
            preDate = context.getResources().getString(R.string.str_pgnt_preg);//pregnancy
        } else {
            preDate = context.getResources().getString(R.string.str_pgnt_preg_day_lenght) + context.getResources().getQuantityString(R.plurals.str_pgnt_format3, day, day);//pregnancy
        }

        return preDate;
    }


    /**
     * Same three cases as getPreDate, but each case is a single plural resource that carries its
     * own wording instead of a prefix plus a count.
     */
    public static String getTimeLineHeadPreDate(Context context, Date date) {
        String preDate = "";

        long todayTime = BTDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        long pgntTime = BTDateUtils.getCustomTimeInMillis(date, 0, 0, 0, 0);
        int day = (int) ((pgntTime - todayTime) / 1000 / 60 / 60 / 24);

        if (day < 0) {
            preDate = context.getResources().getQuantityString(R.plurals.str_time_line_head_pgnt_after_preg, -day, -day);//EDD
        } else if (day == 0) {
            preDate = context.getResources().getString(R.string.str_pgnt_preg);//pregnancy
        } else {
            preDate = context.getResources().getQuantityString(R.plurals.str_time_line_head_pgnt_preg_day_lenght, day, day);//pregnancy
        }

        return preDate;
    }

    /**
     * Writes the baby's age today from its birthday. A future birthday is handed to
     * getDueDateString as an EDC. Under 100 days the age is a day count; otherwise a
     * year/month/day difference is built with borrowing and written as total months (first year of
     * life and age one) or years with months or days (two and over).
     */
    public static String getBabyAge(Context context, Date birthday) {
        long dateTime = BTDateUtils.getCustomTimeInMillis(birthday, 0, 0, 0, 0);
        Calendar date1 = Calendar.getInstance();
        date1.setTimeInMillis(dateTime);

        long todayTime = BTDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(todayTime);

        // Both sides come from getCustomTimeInMillis, so a birthday later today is not treated as
        // future; only a later day is.
        if (date1.getTimeInMillis() > today.getTimeInMillis()) {
            //未到预产期
            return getDueDateString(context, birthday, null, false, false);
        }

        int d = today.get(Calendar.DATE) - date1.get(Calendar.DATE);
        int m = today.get(Calendar.MONTH) - date1.get(Calendar.MONTH);
        int y = today.get(Calendar.YEAR) - date1.get(Calendar.YEAR);

        // Resolves to the inherited calculateDay taking a Date, since neither overload here
        // accepts one; its result is compared with 100 and shown as a day count.
        int days = calculateDay(birthday, new Date());


        if (days < 100) { //小于一百天统一描述"days"
            return context.getResources().getQuantityString(R.plurals.str_timelinestatis_days, days, days);
        }

        // Borrow a month when today's day-of-month is below the birth day. Birth 20 Jan, today 5
        // Mar: d = −15, m = 1, today moves to 5 Feb, 28 > 20 so d = 28 − 20 + 5 = 13. Birth 31
        // Jan, today 5 Mar: February's maximum 28 is not above 31, so d = 5.
        if (d < 0) {
            m = m - 1;
            today.add(Calendar.MONTH, -1);// 那个间隔月

            if (today.getActualMaximum(Calendar.DATE) > date1.get(Calendar.DATE)) {
                d = today.getActualMaximum(Calendar.DATE) - date1.get(Calendar.DATE) + today.get(Calendar.DATE);
            } else {
                d = today.get(Calendar.DATE);
            }
        }
        // Borrow a year when the month difference is negative: birth 10 Nov 2022, today 15 Feb
        // 2024 → m = −9 → 3, y = 1, shown as 15 months 5 days.
        if (m < 0) {
            m = (m + 12) % 12;
            y = y - 1;
        }
        // A one-year-old is written in total months (12 to 23). From two years on, months win over
        // days, and days are shown only when the month remainder is zero.
        if (y > 0) {  //1年以上显示 年 月 日
            if (y < 2) {    //1岁: 显示月数和天数
                if (d > 0) {
                    return context.getResources().getString(R.string.str_parent_task_birth5, y * 12 + m, d);
                } else {
                    return context.getResources().getString(R.string.str_babylist_item_info_3, y * 12 + m);
                }
            } else {      //2年以上: 显示年 月 日
                if (m > 0) {
                    return context.getResources().getString(R.string.str_babylist_item_info_9, y, m);
                } else {
                    if (d > 0) {
                        return context.getResources().getString(R.string.str_babylist_item_info_7, y, d);
                    } else {
                        return context.getResources().getString(R.string.str_timelinestatis_full_year, y);
                    }
                }
            }
        } else {    //1年以下显示 月 日
            if (m > 0 && d > 0) {
                return context.getResources().getString(R.string.str_parent_task_birth5, m, d);
            } else if (m > 0 && d == 0) {
                return context.getResources().getString(R.string.str_babylist_item_info_3, m);
            } else {
                return "";
            }
        }
    }

    /**
     * Shortcut for the full overload with showDays true.
     */
    public static String getBabyAge(Context context, Date birthday, Date nowDate, boolean strict) {
        return getBabyAge(context, birthday, nowDate, strict, true);
    }

    /**
     * Same age arithmetic as the two-argument getBabyAge, measured at nowDate instead of today.
     * strict swaps the months-and-days format, and showDays decides whether a trailing day count
     * appears in the two-plus-years and under-a-year cases.
     */
    public static String getBabyAge(Context context, Date birthday, Date nowDate, boolean strict, boolean showDays) {
        long dateTime = BTDateUtils.getCustomTimeInMillis(birthday, 0, 0, 0, 0);
        Calendar date1 = Calendar.getInstance();
        date1.setTimeInMillis(dateTime);

        long todayTime = BTDateUtils.getCustomTimeInMillis(nowDate, 0, 0, 0, 0);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(todayTime);

        // A birthday after nowDate is passed on with a null nowDate, so that due-date text is
        // computed against today rather than nowDate.
        if (date1.getTimeInMillis() > today.getTimeInMillis()) {
            //未到预产期
            return getDueDateString(context, birthday, null, false, false);
        }

        int d = today.get(Calendar.DATE) - date1.get(Calendar.DATE);
        int m = today.get(Calendar.MONTH) - date1.get(Calendar.MONTH);
        int y = today.get(Calendar.YEAR) - date1.get(Calendar.YEAR);

        int days = calculateDay(birthday, nowDate);


        if (days < 100) { //小于一百天统一描述"days"
            return context.getResources().getQuantityString(R.plurals.str_timelinestatis_days, days, days);
        }

        if (d < 0) {
            m = m - 1;
            today.add(Calendar.MONTH, -1);// 那个间隔月

            if (today.getActualMaximum(Calendar.DATE) > date1.get(Calendar.DATE)) {
                d = today.getActualMaximum(Calendar.DATE) - date1.get(Calendar.DATE) + today.get(Calendar.DATE);
            } else {
                d = today.get(Calendar.DATE);
            }
        }
        if (m < 0) {
            m = (m + 12) % 12;
            y = y - 1;
        }
        // Format used for months-and-days when strict is true; otherwise str_babylist_item_info_1
        // is used.
        int strictFormat = R.string.str_parent_task_birth5;

        if (y > 0) {  //1年以上显示 年 月 日
            if (y < 2) {    //1岁: 显示月数和天数
                if (d > 0) {
                    return context.getResources().getString(strict ? strictFormat : R.string.str_babylist_item_info_1, y * 12 + m, d);
                } else {
                    return context.getResources().getString(R.string.str_babylist_item_info_3, y * 12 + m);
                }
            } else {      //2年以上: 显示年 月 日
                if (m > 0) {
                    if (d > 0) {
                        return context.getResources().getString(R.string.str_babylist_item_info_10, y, m, d);
                    } else {
                        return context.getResources().getString(R.string.str_babylist_item_info_9, y, m);
                    }

                } else {
                    // An exact number of years uses the full-year text when strict and
                    // str_babylist_item_info_6 otherwise.
                    int format = strict ? R.string.str_timelinestatis_full_year : R.string.str_babylist_item_info_6;
                    if (d > 0) {
                        // With showDays false, leftover days are dropped and only the years are
                        // shown.
                        if (showDays) {
                            return context.getResources().getString(R.string.str_babylist_item_info_7, y, d);
                        } else {
                            return context.getResources().getString(R.string.str_babylist_item_info_6, y);
                        }
                    } else {
                        return context.getResources().getString(format, y);
                    }
                }
            }
        } else {    //1年以下显示 月 日
            if (m > 0 && d > 0) {
                if (showDays) {
                    return context.getResources().getString(strict ? strictFormat : R.string.str_babylist_item_info_1, m, d);
                } else {
                    return context.getResources().getString(R.string.str_babylist_item_info_3, m);
                }
            } else if (m > 0 && d == 0) {
                return context.getResources().getString(R.string.str_babylist_item_info_3, m);
            } else {
                return "";
            }
        }
    }

    /**
     * True only when the EDC's day is strictly after today's; an EDC of today returns false.
     */
    public static boolean isDueDate(Date edc){
        if (edc == null)
            return false;
        return (BTDateUtils.getCustomTimeInMillis(edc, 0, 0, 0, 0) > BTDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0));
    }


    /**
     * 计算两个日期之间时间间隔
     *
     * @param c1
     * @param c2
     * @return
     */
    private static ArrayList<Integer> calendarIntervalList(Calendar c1, Calendar c2) {
        // Returns [years, months, days] from c2 up to c1, or null if either is null. When c1 is
        // not after c2 every part is forced to 0, so the result is [0, 0, 0].
        if (c1 == null || c2 == null)
            return null;
        Long firstdate = c2.getTimeInMillis();
        Long lastdate = c1.getTimeInMillis();
        int d = c1.get(Calendar.DATE) - c2.get(Calendar.DATE);
        int m = c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH);
        int y = c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR);

        // Because y, m and d become 0, neither borrow step below fires for this case.
        if (lastdate <= firstdate) {
            y = 0;
            m = 0;
            d = 0;
        }

        // The borrow steps c1 back one month in place, so the caller's Calendar passed as c1 is
        // changed after a negative day difference.
        if (d < 0) {
            m = m - 1;
            c1.add(Calendar.MONTH, -1);// 那个间隔月

            if (c1.getActualMaximum(Calendar.DATE) > c2.get(Calendar.DATE)) {
                d = c1.getActualMaximum(Calendar.DATE) - c2.get(Calendar.DATE) + c1.get(Calendar.DATE);
            } else {
                d = c1.get(Calendar.DATE);
            }
        }
        if (m < 0) {
            m = (m + 12) % 12;
            y = y - 1;
        }
        ArrayList<Integer> dateList = new ArrayList<Integer>();
        dateList.add(y);
        dateList.add(m);
        dateList.add(d);

        return dateList;
    }

    /**
     * Same computation as calendarIntervalList but returned as int[]{y, m, d}; it too moves c1
     * back one month in place when borrowing.
     */
    public static int[] calendarIntervalArray(Calendar c1, Calendar c2) {
        if (c1 == null || c2 == null)
            return null;
        Long firstdate = c2.getTimeInMillis();
        Long lastdate = c1.getTimeInMillis();
        int d = c1.get(Calendar.DATE) - c2.get(Calendar.DATE);
        int m = c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH);
        int y = c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR);

        if (lastdate <= firstdate) {
            y = 0;
            m = 0;
            d = 0;
        }

        if (d < 0) {
            m = m - 1;
            c1.add(Calendar.MONTH, -1);// 那个间隔月

            if (c1.getActualMaximum(Calendar.DATE) > c2.get(Calendar.DATE)) {
                d = c1.getActualMaximum(Calendar.DATE) - c2.get(Calendar.DATE) + c1.get(Calendar.DATE);
            } else {
                d = c1.get(Calendar.DATE);
            }
        }
        if (m < 0) {
            m = (m + 12) % 12;
            y = y - 1;
        }

        return new int[] {y, m, d };
    }

    /**
     * Returns null if either date is null. The birthday is passed as the later calendar c1 and
     * infoDate as the earlier c2, so the result is the interval from infoDate up to the birthday:
     * infoDate 10 Jan and birthday 25 Mar give [0, 2, 15], and a birthday not after infoDate gives
     * [0, 0, 0].
     */
    public static ArrayList<Integer> calendarInterval(Date babyBirthday, Date infoDate) {
        if (babyBirthday == null || infoDate == null)
            return null;
        Calendar firstDate = Calendar.getInstance();
        firstDate.setTime(infoDate);

        Calendar lastDate = Calendar.getInstance();
        lastDate.setTime(babyBirthday);
        // Both Calendars are created locally, so the in-place month adjustment in
        // calendarIntervalList does not reach the caller's Date objects.
        return calendarIntervalList(lastDate, firstDate);
    }

    /**
     * 计算的一种宝宝年龄的显示方式
     *
     * @param context
     * @param edcTime
     * @param type
     * @return
     */
    public static String getBabyAgeInChatList(Context context, Date edcTime, int type) {
        // A null date gives "". Type 1 treats the date as an EDC and returns the due-date text;
        // any other type treats it as a birthday and computes a year/month/day age against today
        // with the same borrowing as getBabyAge, then writes a compact form.
        if (edcTime == null) {
            return "";
        }

        // Only type 1 is special-cased; every other value takes the age path.
        if (type == 1) {
            return getDueDateString(context, edcTime, null, false, false);
        }
        long dateTime = BTDateUtils.getCustomTimeInMillis(edcTime, 0, 0, 0, 0);
        Calendar date1 = Calendar.getInstance();
        date1.setTimeInMillis(dateTime);

        long todayTime = BTDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(todayTime);


        int d = today.get(Calendar.DATE) - date1.get(Calendar.DATE);
        int m = today.get(Calendar.MONTH) - date1.get(Calendar.MONTH);
        int y = today.get(Calendar.YEAR) - date1.get(Calendar.YEAR);

        // Same month borrow as getBabyAge: birth 31 Jan, today 5 Mar gives 1 month 5 days.
        if (d < 0) {
            m = m - 1;
            today.add(Calendar.MONTH, -1);// 那个间隔月

            if (today.getActualMaximum(Calendar.DATE) > date1.get(Calendar.DATE)) {
                d = today.getActualMaximum(Calendar.DATE) - date1.get(Calendar.DATE) + today.get(Calendar.DATE);
            } else {
                d = today.get(Calendar.DATE);
            }
        }
        if (m < 0) {
            m = (m + 12) % 12;
            y = y - 1;
        }

        // Two years or more show only years, using the age_4 form once the month remainder reaches
        // 6; age one shows the year plus any months; under a year shows months, or days when no
        // full month has passed.
        if (y > 1) {
            if (m >= 6) {
                return context.getResources().getString(R.string.str_forum_topic_chat_baby_age_4, y);
            } else {
                return context.getResources().getString(R.string.str_forum_topic_chat_baby_age_3, y);
            }
        } else if (y > 0) {
            if (m > 0) {
                String s1 = context.getResources().getString(R.string.str_forum_topic_chat_baby_age_3, y);

                String s2 = context.getResources().getString(R.string.str_forum_topic_chat_baby_age_2, m);

                return s1 + s2;
            } else {
                return context.getResources().getString(R.string.str_forum_topic_chat_baby_age_3, y);
            }
        } else {
            if (m > 0) {
                String s2 = context.getResources().getString(R.string.str_forum_topic_chat_baby_age_2, m);

                return s2;
            } else {
                // Days are shown as d + 1, so a baby born today shows 1 and one born 3 days ago
                // shows 4.
                return context.getResources().getString(R.string.str_forum_topic_chat_baby_age_1, d + 1);
            }
        }
    }

    /**
     * 活动列表 date的显示格式
     *
     * @param context
     * @param date
     * @return
     */
    public static String[] getActTimeSpan(Context context, long date) {
        // Returns two strings for an activity list date: index 0 is the two-digit day of month,
        // index 1 the month number formatted by a resource.
        String[] timeSpans = new String[2];
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        String dayString = "";
        // Days 1 to 9 are padded with a leading zero, e.g. 5 becomes "05".
        if (day > 9) {
            dayString = String.valueOf(day);
        } else {
            dayString = "0" + day;
        }
        timeSpans[0] = dayString;

        // Calendar.MONTH is zero-based, so 1 is added before formatting (January → 1).
        timeSpans[1] = context.getResources().getString(R.string.str_actTime_format_month, month + 1);
        return timeSpans;
    }


    /**
     * Maps the date's day of week to its localized name, returning "" when date or rs is null.
     * Sunday maps to the str_pgnt_seven resource and Monday through Saturday to one through six.
     */
    public static String getWeek(Resources rs, Date date) {
        String dateRet = "";
        if (date == null || rs == null)
            return dateRet;

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int dayofWeek = c.get(Calendar.DAY_OF_WEEK);
        switch (dayofWeek) {
            case Calendar.SUNDAY:
                dateRet = rs.getString(R.string.str_pgnt_seven);//星期天
                break;
            case Calendar.MONDAY:
                dateRet = rs.getString(R.string.str_pgnt_one);
                break;
            case Calendar.TUESDAY:
                dateRet = rs.getString(R.string.str_pgnt_two);
                break;
            case Calendar.WEDNESDAY:
                dateRet = rs.getString(R.string.str_pgnt_three);
                break;
            case Calendar.THURSDAY:
                dateRet = rs.getString(R.string.str_pgnt_four);
                break;
            case Calendar.FRIDAY:
                dateRet = rs.getString(R.string.str_pgnt_five);
                break;
            case Calendar.SATURDAY:
                dateRet = rs.getString(R.string.str_pgnt_six);
                break;
        }
        return dateRet;
    }

    /**
     * Splits a gestational day count into weeks and days: fewer than 7 days show days only, exact
     * weeks show weeks only, otherwise both; e.g. 45 → 6 weeks 3 days, 14 → 2 weeks.
     */
    public static String getYunDay(@NonNull Context context, int gestationalDay) {
        int week = gestationalDay / 7;
        int day = gestationalDay % 7;
        if (week == 0) {
            return context.getResources().getString(R.string.str_pgnt_format9, day);
        } else if (day == 0) {
            return context.getResources().getString(R.string.str_pgnt_formate17, week);
        } else {
            return context.getResources().getString(R.string.str_pgnt_format16, week, day);
        }
    }

    /**
     * Calendar year of the date in the calendar from calendarInstance(), or 0 for null.
     */
    public static int getYear(Date date){
        if (date == null)
            return 0;
        Calendar calendar = calendarInstance();
        calendar.setTime(date);
        return  calendar.get(Calendar.YEAR);
    }

    public static int getMonth(Date date){
        if (date == null)
            return 0;
        Calendar calendar = calendarInstance();
        calendar.setTime(date);
        // Calendar.MONTH counts from 0, so the result runs 1 to 12, with 0 still meaning a null
        // date.
        return  calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Start of the day that contains timeInMillis, in the default time zone of
     * Calendar.getInstance().
     */
    public static long getCurrentStartTime(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        // HOUR_OF_DAY is the 24-hour field, so the time is cleared to midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Last millisecond of the day that contains timeInMillis, in the default time zone.
     */
    public static long getCurrentEndTime(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        // The 24-hour field is set to its maximum, so the time ends at 23:59:59.999.
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
        return calendar.getTimeInMillis();
    }

    /**
     * 获取时间线上记录详情中时间区域的数据
     *
     * @param context
     * @param createTime  创建时间
     * @param birthdat    宝宝出生日期或者备孕期结束日期
     * @param categoryKey
     * @return
     */
    public static String getRecordTimeBabyAge(Context context, Date createTime, Date birthdat, int categoryKey) {

        // The date pattern comes from resources but is always formatted with Locale.US, regardless
        // of the device locale.
        SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(R.string.growth_record_data_format), Locale.US);
        StringBuffer returnStr = new StringBuffer();
        if (createTime != null) {
            returnStr.append(format.format(createTime));
            returnStr.append("  ");
        }

        if (createTime != null && birthdat != null) {
            String babyAge;
            // categoryKey 1 always uses the due-date text against createTime; otherwise the
            // due-date text is used only while the stored birth date is after createTime, and a
            // strict age at createTime is shown once it is not.
            if (categoryKey == 1) {
                babyAge = getDueDateString(context, birthdat, createTime, false, false);
            } else {
                if (birthdat.getTime() > createTime.getTime()) {
                    babyAge = getDueDateString(context, birthdat, createTime, false, false);
                } else {
                    babyAge = getBabyAge(context, birthdat, createTime, true);
                    // Strips the literal "Baby " from the age text so only the age remains after
                    // the date.
                    babyAge = babyAge.replace("Baby ", "");
                }
            }
            returnStr.append(babyAge);
        } else {
            returnStr.append("");
        }
        return returnStr.toString();
    }


    /**
     * 获取记录日期的时间string
     *
     * @param context
     * @param createTime 显示时间
     */
    public static String getRecordDateFormatStr(Context context, Date createTime) {
        // Formats createTime with the growth-record pattern and Locale.US, the same formatter
        // getRecordTimeBabyAge puts first in its result.
        SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(R.string.growth_record_data_format), Locale.US);
        return format.format(createTime);
    }


    /**
     * 计算孕周和天数
     *
     * @param edcTime
     * @return
     */
    public static int[] getPgntWeek(Date edcTime, Date nowDate) {
        // Returns {week, day} of pregnancy at nowDate for the given EDC, or {0, 0} when the EDC is
        // null.
        if (edcTime != null) {
            int[] pgntWeekInfo = new int[2];

            // Gestational day at nowDate: 280 minus the whole days left to the EDC; EDC 100 days
            // after nowDate gives 180 → {25, 5}.
            int dayInter = FORTY_WEEKS - (int) ((BTDateUtils.getCustomTimeInMillis(edcTime, 0, 0, 0, 0) -
                    BTDateUtils.getCustomTimeInMillis(nowDate, 0, 0, 0, 0)) / 1000 / 60 / 60 / 24);

            int week = dayInter / 7;
            int day = dayInter % 7;

            // Day 1 to 293 gives real weeks and days; 0 or less (term not started) gives {0, 0};
            // 294 or more is capped at {42, 0} via PGNT_WEEKS_NUMBER.
            if ((dayInter > 0 && dayInter < 294)) {
                pgntWeekInfo[0] = week > 0 ? week : 0;
                pgntWeekInfo[1] = day;
            } else if (dayInter <= 0) {
                pgntWeekInfo[0] = 0;
                pgntWeekInfo[1] = 0;
            } else {
                pgntWeekInfo[0] = PGNT_WEEKS_NUMBER;
                pgntWeekInfo[1] = 0;
            }
            return pgntWeekInfo;
        } else {
            return new int[]{0, 0};
        }
    }

}
