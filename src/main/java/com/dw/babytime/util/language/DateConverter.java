/*
 * Static, stateless helpers that build English date text. They cover weekday and month names from
 * a Date or a month number, ordinal suffixes for days of the month, and a month/day string whose
 * pattern comes from a string resource. isUseEnglish returns true unconditionally, so
 * getDayOfMonth2 always adds a suffix.
 */
package com.dw.babytime.util.language;

import android.content.Context;

import com.dw.babytime.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateConverter {
    public static String getWeekFormat1(Date date){
        String result = "";
        if(date == null) return result;
        // A new formatter on each call means no SimpleDateFormat, which is not thread-safe, is
        // ever shared.
        final SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        result =  sdf.format(date);
        return result;
    }

    /**
     * Returns the full English name of the given month, taken as a Calendar.MONTH value.
     */
    public static String getMonth(int month){
        String result = "";
        final Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the month so a lenient calendar does not roll over. On the
        // 31st, setting February would otherwise give March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        result = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
        return result;
    }

    public static String getMonthStr(Context context){
        String result = "";
        if(context != null){
            result = context.getString(R.string.str_timeline_month_unit);
        }
        return result;
    }

    /**
     * Takes a 1-based month, e.g. 1 gives "January". Only the upper bound is checked: 0 or less
     * throws, 13 gets the thirteenth, empty entry of getMonths, and 14 or more returns "".
     */
    public static String formatMonth(int month){
        final DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);
        final String[] months = symbols.getMonths();
        if(months != null && month <= months.length){
            return months[month - 1];
        }
        return "";
    }

    /**
     * Same lookup as formatMonth but with short names, e.g. 3 gives "Mar".
     */
    public static String formatMonth2(int month){
        final DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);
        final String[] months = symbols.getShortMonths();
        if(months != null && month <= months.length){
            return months[month - 1];
        }
        return "";
    }
    /**
     * @param month 入参从 1 开始
     */
    public static String formatMonth4(int month){
        // Same lookup and bounds as formatMonth.
        final DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);
        final String[] months = symbols.getMonths();
        if(months != null && month <= months.length){
            return months[month - 1];
        }
        return "";
    }

    public static String formatMonth3(int month){
        final DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);
        // Same lookup and bounds as formatMonth2.
        final String[] months = symbols.getShortMonths();
        if(months != null && month <= months.length){
            return months[month - 1];
        }
        return "";
    }



    public static String getDataFormat1(Date date, Context context){
        String result = "";
        if(date != null&& context != null) {
            final SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.date_format_month_day), Locale.ENGLISH);
            result = sdf.format(date);
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Both the Calendar and the formatter use the default time zone, so the suffix matches
            // the printed day. For example, day 22 appends "nd".
            result += getDayNumberSuffix(calendar.get(Calendar.DAY_OF_MONTH));
        }
        return result;
    }
    public static String getDataFormat2(Date date,  Context context){
        String result = "";
        if(date != null&& context != null) {
            final SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.date_format_month_day), Locale.ENGLISH);
            result = sdf.format(date);
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
        }
        return result;
    }

    public static String getDayNumberSuffix(int day) {
        // 11 to 13 are checked first because they take "th" even though they end in 1 to 3; 21
        // still gives "st".
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Same rule as getDayNumberSuffix with the number in front, e.g. 23 gives "23rd".
     */
    public static String getDayOfMonth(int day){
        String result = "";
        result = String.valueOf(day);
        if(day >= 11 && day <= 13){
            result += "th";
        }else{
            switch (day % 10) {
                case 1:
                    result += "st";
                    break;
                case 2:
                    result += "nd";
                    break;
                case 3:
                    result += "rd";
                    break;
                default:
                    result += "th";
            }
        }
        return result;
    }

    /**
     * Like getDayOfMonth but with a trailing space, e.g. 2 gives "2nd ".
     */
    public static String getDayOfMonth2(int day){
        if(!isUseEnglish()) return String.valueOf(day);
        String result = "";
        result = String.valueOf(day);
        if(day >= 11 && day <= 13){
            result += "th ";
        }else{
            switch (day % 10) {
                case 1:
                    result += "st ";
                    break;
                case 2:
                    result += "nd ";
                    break;
                case 3:
                    result += "rd ";
                    break;
                default:
                    result += "th ";
            }
        }
        return result;
    }

    public static boolean isUseEnglish(){
        return true;
    }
}
