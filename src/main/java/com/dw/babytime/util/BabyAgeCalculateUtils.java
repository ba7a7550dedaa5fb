package com.dw.babytime.util;

import android.content.Context;

import com.dw.babytime.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Age texts for the baby list and timeline: a born baby's age and a pregnancy's week, optionally
 * followed by the number of moments (records), and whether today is a day to highlight.
 */
public class BabyAgeCalculateUtils {

    /**
     * Age of a born baby on the given day.
     */
    public static String getBornBabyAge(Context context, Date now, Date birthday, boolean strict) {
        if (context == null || birthday == null) {
            return "";
        }
        return BTDateUtils.getBabyAge(context, birthday, now == null ? new Date() : now, strict);
    }

    /**
     * Pregnancy week and day on the given day, counted back from the due date.
     */
    public static String getPregnancyAge(Context context, Date now, Date edcTime, boolean isDays) {
        if (context == null || edcTime == null) {
            // Unlike getBornBabyAge this gives null, not "", for missing input; withMoments turns
            // null into "".
            return null;
        }
        return BTDateUtils.getDueDateString(context, edcTime, now == null ? new Date() : now, isDays, false);
    }

    /**
     * The age followed by the number of moments when showMoments is set and there are any. The
     * text is the same for parents and other relatives.
     */
    public static String getBornBabyAgeWithMoments(Context context, Date now, Date birthday, boolean strict,
                                                   int momentCount, boolean isParent, boolean showMoments) {
        return withMoments(context, getBornBabyAge(context, now, birthday, strict), momentCount, showMoments);
    }

    public static String getPregnancyAgeWithMoments(Context context, Date now, Date edcTime, boolean isDays,
                                                    int momentCount, boolean showMoments) {
        return withMoments(context, getPregnancyAge(context, now, edcTime, isDays), momentCount, showMoments);
    }

    private static String withMoments(Context context, String age, int momentCount, boolean showMoments) {
        if (age == null) {
            age = "";
        }
        if (context == null || !showMoments || momentCount <= 0) {
            return age;
        }
        // The plural form follows momentCount, and the format receives the age first, then the
        // count.
        return context.getResources().getQuantityString(R.plurals.str_age_with_moments, momentCount, age, momentCount);
    }

    /**
     * Today is the baby's month-day (the birth day of the month) after the birth.
     */
    public static boolean showHighLightWithBorn(Date now, Date birthday) {
        // The birthday itself and any earlier day never highlight.
        if (now == null || birthday == null || !now.after(birthday)) {
            return false;
        }
        Calendar today = Calendar.getInstance();
        today.setTime(now);
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // The birth month itself gives no highlight, so the first one falls a month after birth.
        if (today.get(Calendar.YEAR) == birth.get(Calendar.YEAR) && today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)) {
            return false;
        }
        // Clamped to the month's length: born on the 31st, the highlight falls on the 30th in
        // April and on the 28th or 29th in February.
        int birthDay = Math.min(birth.get(Calendar.DAY_OF_MONTH), today.getActualMaximum(Calendar.DAY_OF_MONTH));
        return today.get(Calendar.DAY_OF_MONTH) == birthDay;
    }

    /**
     * Today starts a new pregnancy week (the gestational day is a whole number of weeks).
     */
    public static boolean showHighLightWithPregnancy(Date now, Date edcTime) {
        if (now == null || edcTime == null) {
            return false;
        }
        int[] week = BTDateUtils.getPgntWeek(edcTime, now);
        // Needs at least {week, day}; week 0 never highlights, even on day 0.
        return week != null && week.length > 1 && week[0] > 0 && week[1] == 0;
    }
}
