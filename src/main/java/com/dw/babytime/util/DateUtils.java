package com.dw.babytime.util;

import android.content.Context;

import com.dw.babytime.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Calendar helpers: day/week/year comparisons, day starts and month bounds in milliseconds,
 * time-zone shifts and the names of fixed-date festivals. BTDateUtils builds on it.
 */
public class DateUtils {

    /**
     * A fixed 24 hours. A day crossing a daylight-saving switch has 23 or 25.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static Calendar calendarInstance() {
        return Calendar.getInstance();
    }

    /**
     * The given date's day with the time of day replaced by hour:minute:second.millisecond.
     */
    public static long getCustomTimeInMillis(Date date, int hour, int minute, int second, int millisecond) {
        Calendar calendar = calendarInstance();
        // A null date means today.
        if (date != null) {
            calendar.setTime(date);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTimeInMillis();
    }

    /**
     * The given year, month (0-based, as Calendar) and day at hour:minute:second.millisecond.
     */
    public static long getCustomTimeInMillis(Date date, int year, int month, int day, int hour,
                                             int minute, int second, int millisecond) {
        Calendar calendar = calendarInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        calendar.set(year, month, day, hour, minute, second);
        // Calendar.set with year to second leaves milliseconds as they were, so they are set
        // separately.
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTimeInMillis();
    }

    public static boolean isTheSameDay(long time1, long time2) {
        Calendar c1 = calendarInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = calendarInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isYesterday(long time) {
        long todayStart = getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        // Yesterday is the 24 hours before today's midnight: [todayStart - 24h, todayStart).
        return time < todayStart && time >= todayStart - DAY_MILLIS;
    }

    /**
     * Before 6 in the morning.
     */
    public static boolean isEarlyMorning(long time) {
        Calendar calendar = calendarInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY) < 6;
    }

    public static boolean isTheSameWeek(long time1, long time2) {
        Calendar c1 = calendarInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = calendarInstance();
        c2.setTimeInMillis(time2);
        // Both calendars use the same first weekday. The 7-day check rejects equal week numbers
        // from different years, and a late-December day can carry week 1.
        c2.setFirstDayOfWeek(c1.getFirstDayOfWeek());
        return c1.get(Calendar.WEEK_OF_YEAR) == c2.get(Calendar.WEEK_OF_YEAR)
                && Math.abs(time1 - time2) < 7 * DAY_MILLIS;
    }

    public static boolean isSameYear(long time) {
        Calendar c1 = calendarInstance();
        c1.setTimeInMillis(time);
        Calendar c2 = calendarInstance();
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    public static boolean isSameYearAndMonth(long time1, long time2) {
        Calendar c1 = calendarInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = calendarInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }

    /**
     * True when the date is not in the current year.
     */
    public static boolean isDifferentYear(Date date) {
        return date != null && !isSameYear(date.getTime());
    }

    /**
     * Whole days from the start day to the day of toDate; 0 when either is missing.
     */
    public static int calculateDay(Date startDate, Date toDate) {
        if (startDate == null || toDate == null) {
            return 0;
        }
        long start = getCustomTimeInMillis(startDate, 0, 0, 0, 0);
        long end = getCustomTimeInMillis(toDate, 0, 0, 0, 0);
        // Rounding absorbs daylight-saving days: 47 hours / 24 = 1.96 rounds to 2 days.
        return (int) Math.round((end - start) / (double) DAY_MILLIS);
    }

    /**
     * First millisecond of the month (month 1-12); null when no month is given (0 or less).
     */
    public static Long getMonthStartTimeForLong(int year, int month) {
        if (year <= 0 || month <= 0) {
            return null;
        }
        Calendar calendar = calendarInstance();
        // clear() zeroes the milliseconds and other fields, which would otherwise keep the current
        // time's values.
        calendar.clear();
        calendar.set(year, month - 1, 1, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Last millisecond of the month (month 1-12); null when no month is given (0 or less).
     */
    public static Long getMonthEndTimeForLong(int year, int month) {
        if (year <= 0 || month <= 0) {
            return null;
        }
        Calendar calendar = calendarInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1, 0, 0, 0);
        // Adding one month rolls the year, so month 12 gives 1 January of the next year, and one
        // millisecond less is the month's last.
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /**
     * A wall-clock time read as UTC, moved to the same wall-clock time in the local zone.
     */
    public static long transferUTC2GMC(long time) {
        // With a +8h offset, 10:00 UTC minus 8h is 02:00 UTC, which reads 10:00 locally.
        return time - TimeZone.getDefault().getOffset(time);
    }

    /**
     * The inverse of transferUTC2GMC.
     */
    public static long transferGMC2UTC(long time) {
        // Both directions take the offset at their own input, so near a daylight-saving switch a
        // round trip can be off by an hour.
        return time + TimeZone.getDefault().getOffset(time);
    }

    /**
     * Name of the fixed-date festival on that day (month 1-12), or null.
     */
    public static String getSolarFestival(Context context, int year, int month, int day) {
        if (context == null) {
            return null;
        }
        int resId = 0;
        // Months here are 1-12, not Calendar's 0-11.
        if (month == 1 && day == 1) {
            resId = R.string.str_festival_new_year_uifw;
        } else if (month == 2 && day == 14) {
            resId = R.string.str_festival_valentine_uifw;
        } else if (month == 6 && day == 1) {
            resId = R.string.str_festival_children_uifw;
        } else if (month == 10 && day == 31) {
            resId = R.string.str_festival_halloween_uifw;
        } else if (month == 12 && day == 25) {
            resId = R.string.str_festival_christmas_uifw;
        }
        return resId == 0 ? null : context.getString(resId);
    }
}
