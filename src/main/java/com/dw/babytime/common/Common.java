/*
 * Shared helpers and small model types for list screens. BabyItem copies a BabyData record into
 * flat fields with null-safe defaults, and update() refreshes an existing item from a newer
 * record. Static helpers load localized strings and arrays from resources on first use and cache
 * them in static fields, which clear() partly resets. Two formatters turn a Date into relative
 * text measured against the current clock. Size helpers derive a display width and height from
 * screen width and padding, and the remaining nested classes are plain item and view-holder
 * containers.
 */
package com.dw.babytime.common;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.module.qbb_fun.FileItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Common {
    public static final float SCALE_LARGE = 2.5f;
    public static final float SCALE_NORMAL = 3.57f;
    public static final float SCALE_SMALL = 6.25f;

    private static String unknownAuthor;

    /**
     * Nulls only the three cached name arrays, so the next toLocalMonth/toLocalAMPM/toLocalWeek
     * call reloads them from the context it is given; year, month, unknownAuthor and
     * unsupportVideoText keep their first loaded value.
     */
    public static void clear() {
        monthNames = null;
        ampmNames = null;
        weekNames = null;
    }

    /**
     * Plain holder of a type code, id and tag, with no behavior of its own.
     */
    public static class Item{
        public Item(int type) {
            this.type = type;
        }

        public int type;
        public long id;
        public String tag;
    }

    public static class BabyItem extends BaseItem {
        /**
         * Every boxed BabyData value is checked for null and replaced with 0, except edcTime and
         * creator, which keep their field defaults (null and 0) when absent. A null data leaves
         * every field at its default.
         */
        public BabyItem(BabyData data, int type, int taskCount, boolean isParent) {
            super(type);
            if(data != null) {
                logTrackInfo = data.getLogTrackInfo();
                if(data.getBabyOrder() != null) {
                    order = data.getBabyOrder();
                }else{
                    order = 0;
                }
                if(data.getBID() != null) {
                    babyId = data.getBID();
                }else{
                    babyId = 0;
                }
                // The key is derived from babyId after the null default has been applied, and the
                // avatar FileItem below is built with it.
                key = BaseItem.createKey(babyId);
                birthday = data.getBirthday();
                secret = data.getSecret();
                gender = data.getGender();
                right = Utils.getBabyRight(data);
                if(data.getHeight() != null){
                    // intValue() drops any fractional part before the value is stored in the float
                    // field, so 72.6 becomes 72.0.
                    height = data.getHeight().intValue();
                }else{
                    height = 0;
                }
                avatar = data.getAvatar();
                // Falls back to the default avatar when the baby has none; if both are empty,
                // avatarItem stays null.
                if(TextUtils.isEmpty(avatar)) {
                    avatar = data.getDefAvatar();
                }
                if(!TextUtils.isEmpty(avatar)) {
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    // A string containing "http" is treated as a URL; anything else is kept as raw
                    // gson data for FileItem to resolve.
                    if(avatar.contains("http")) {
                        avatarItem.url = avatar;
                    } else {
                        avatarItem.gsonData = avatar;
                    }
                }
                nickName = data.getNickName();
                if(data.getRelativesNum() != null) {
                    relativeNum = data.getRelativesNum();
                }else{
                    relativeNum = 0;
                }
                regTime = data.getRegTime();
                if(data.getRelationship() != null) {
                    relationship = data.getRelationship();
                }else{
                    relationship = 0;
                }
                if(data.getActiNum() != null) {
                    actiNum = data.getActiNum();
                }else{
                    actiNum = 0;
                }
                if(data.getWeight() != null) {
                    weight = data.getWeight().intValue();
                }else{
                    weight = 0;
                }
                if (data.getEdcTime() != null) {
                    edcTime = data.getEdcTime();
                }
                if (data.getBabyType() != null) {
                    isPregnancy = data.getBabyType();
                } else {
                    isPregnancy = 0;
                }
                this.taskCount = taskCount;
                this.isParent = isParent;
                if(data.getCreator() != null) {
                    creator = data.getCreator();
                }

                // True when Utils.getRelativeship returns zero or a negative value.
                isRelationshipUnfinished = Utils.getRelativeship(data) <= 0;
            }
        }

        /**
         * Refreshes the same fields as the constructor, but leaves taskCount, isParent and key
         * untouched. A null data changes nothing.
         */
        public void update(BabyData data) {
            if(data != null) {
                logTrackInfo = data.getLogTrackInfo();
                if(data.getBabyOrder() != null) {
                    order = data.getBabyOrder();
                }else{
                    order = 0;
                }
                if(data.getBID() != null) {
                    babyId = data.getBID();
                }else{
                    babyId = 0;
                }
                birthday = data.getBirthday();
                gender = data.getGender();
                if(data.getHeight() != null){
                    height = data.getHeight().intValue();
                }else{
                    height = 0;
                }
                String s = data.getAvatar();
                if(TextUtils.isEmpty(s)) {
                    s = data.getDefAvatar();
                }
                // The avatar item is rebuilt only when the resolved avatar is non-empty and
                // differs from the stored one, so an unchanged avatar keeps its existing FileItem.
                // An empty result clears both avatar and avatarItem, and the new item reuses the
                // key set at construction.
                if (!TextUtils.isEmpty(s) && !TextUtils.equals(avatar, s)) {
                    avatar = s;
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    if(avatar.contains("http")) {
                        avatarItem.url = avatar;
                    } else {
                        avatarItem.gsonData = avatar;
                    }
                } else if (TextUtils.isEmpty(s)) {
                    avatar = s;
                    avatarItem = null;
                }
                nickName = data.getNickName();
                if(data.getRelativesNum() != null) {
                    relativeNum = data.getRelativesNum();
                }else{
                    relativeNum = 0;
                }
                regTime = data.getRegTime();
                if(data.getRelationship() != null) {
                    relationship = data.getRelationship();
                }else{
                    relationship = 0;
                }
                if(data.getActiNum() != null) {
                    actiNum = data.getActiNum();
                }else{
                    actiNum = 0;
                }
                if(data.getWeight() != null) {
                    weight = data.getWeight().intValue();
                }else{
                    weight = 0;
                }
                // As in the constructor, a null edcTime or creator keeps the previous value
                // instead of resetting it.
                if (data.getEdcTime() != null) {
                    edcTime = data.getEdcTime();
                }
                if (data.getBabyType() != null) {
                    isPregnancy = data.getBabyType();
                } else {
                    isPregnancy = 0;
                }

                secret = data.getSecret();
                right = Utils.getBabyRight(data);
                if(data.getCreator() != null) {
                    creator = data.getCreator();
                }
                isRelationshipUnfinished = Utils.getRelativeship(data) <= 0;
            }
        }

        public String logTrackInfo;
        public long babyId;
        public Date birthday;
        public Date regTime;
        public String gender;
        public float height;
        public float weight;
        public String avatar;
        public String qbburl;
        public String secret;
        public int relativeNum;
        public String nickName;
        public int relationship;
        public int actiNum;
        public int applyState;
        public int taskCount;
        public boolean isParent;
        public long creator;
        public int right;
        public int order;
        public boolean isNew;
        public boolean isSelected;
        public boolean isBabySelected;
        public boolean isMultiSelectMode;
        public Date edcTime;
        //宝宝类型，取自 BabyData.getBabyType()
        public int isPregnancy;
        public boolean isRelationshipUnfinished;
    }

    private static String year;
    private static String month;
    /**
     * Loaded once from the first context passed in and then returned from the static cache.
     */
    public static String getYear(Context context) {
        if(year == null) {
            year = context.getString(R.string.year);
        }
        return year;
    }

    public static String getMonth(Context context) {
        if(month == null) {
            month = context.getString(R.string.month);
        }
        return month;
    }

    /**
     * Delegates to getEnglishTimeSpan, so the result is English text apart from the "now" resource
     * string.
     */
    public static CharSequence getTimeSpan(Context context, Date date) {
        return getEnglishTimeSpan(context, date);
    }

    public static String getUnknownAuthor(Context context) {
        if(unknownAuthor == null) {
            unknownAuthor = context.getString(R.string.unknown_author);
        }
        return unknownAuthor;
    }

    private static String[] monthNames;
    private static String[] ampmNames;
    private static String[] weekNames;
    /**
     * An out-of-range position returns the literal "err" instead of throwing.
     */
    public static String toLocalMonth(Context context, int position) {
        if(monthNames == null) {
            monthNames = context.getResources().getStringArray(R.array.month);
        }
        if(position < 0 || position >= monthNames.length) {
            return "err";
        }else{
            return monthNames[position];
        }
    }

    /**
     * There is no range check here, so position must be a valid index into the ampm array or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static String toLocalAMPM(Context context, int position) {
        if(ampmNames == null) {
            ampmNames = context.getResources().getStringArray(R.array.ampm);
        }
        return ampmNames[position];
    }

    public static String toLocalWeek(Context context, int position) {
        if(weekNames == null) {
            weekNames = context.getResources().getStringArray(R.array.week);
        }
        if(position < 0 || position >= weekNames.length) {
            return "err";
        }else{
            return weekNames[position];
        }
    }

    /**
     * Builds relative English text from the gap between date and now. Null gives an empty string,
     * and any exception is logged and also gives an empty string.
     */
    public static CharSequence getEnglishTimeSpan(Context context, Date date) {
        if (date == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        try {
            long span = date.getTime();
            long now = System.currentTimeMillis();
            // A future date is clamped to now, so it falls into the "now" case below.
            if(span > now) {
                span = now;
            }
            if(span + 60000 > now) {
                return context.getString(R.string.str_timeline_time_now);
            }

            long deltaTime = now - span;
            // Checked before the minute and hour cases, so a time matching the day 24 hours back
            // is reported as "yesterday" even when it is less than an hour old.
            if (BTDateUtils.isTheSameDay(span, now - 24 * 60 * 60000)){
                return "yesterday";
            }

            // Under one hour the count is whole minutes, truncated; 150000 ms gives 2 and "2
            // minutes ago", while 90000 ms gives 1 and the singular form.
            if(deltaTime < 60 * 60000){
                if(deltaTime/60000 == 1) {
                    builder.append(deltaTime / 60000);
                    builder.append(" minute ago");
                }else {
                    builder.append(deltaTime / 60000);
                    builder.append(" minutes ago");
                }
                return builder.toString();
            }

            // Under 24 hours the count is whole hours; a gap of 3 h 20 min gives "3 hours ago".
            if(deltaTime < 60 * 60000 * 24){

                if(deltaTime/3600000 == 1) {
                    builder.append(deltaTime / 3600000);
                    builder.append(" hour ago");
                }else {
                    builder.append(deltaTime / 3600000);
                    builder.append(" hours ago");
                }

                return builder.toString();
            }

            // Gaps from 48 hours up to and including 7 days become a day count, so 50 hours gives
            // "2 days ago". Longer gaps are printed as an absolute date with the pattern "MMM.dd,
            // yyyy" in English.
            if(deltaTime >= 60 * 60000 * 48) {
                if(deltaTime <= 60 * 60000 * 24 * 7){
                    if(deltaTime / (60 * 60000 * 24) == 1) {
                        builder.append(deltaTime  / (60 * 60000 * 24));
                        builder.append(" day ago");
                    }else {
                        builder.append(deltaTime  / (60 * 60000 * 24));
                        builder.append(" days ago");
                    }
                    return builder.toString();
                }else{
                    SimpleDateFormat format = new SimpleDateFormat("MMM.dd, yyyy", Locale.ENGLISH);
                    return format.format(date);
                }
            }

            // Reached only for gaps from 24 up to 48 hours that failed the earlier same-day check.
            builder.append("yesterday");
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * 用于显示动态的更新时间
     * @param context
     * @param date
     * @return
     */
    public static CharSequence getDynamicTimeSpan(Context context, Date date) {

        // Unlike getEnglishTimeSpan, every text here comes from string resources, and the date
        // patterns use the device's default locale.
        if (date == null){
            return "";
        }

        try {
            long time = date.getTime();
            long now = System.currentTimeMillis();
            if(time > now) {
                time = now;
            }
            if(time + 60 * 1000 > now) {
                return context.getString(R.string.str_baby_dynamic_in_one_min);
            } else if (time + 60 * 60000 > now){
                // Whole minutes, truncated and passed as the format argument; a gap of 125 seconds
                // gives 2.
                long span = (now - time) / 1000 /60;
                return context.getString(R.string.str_baby_dynamic_in_n_min, span);
            } else if (BTDateUtils.isSameYear(time)){
                if (BTDateUtils.isTheSameDay(time, now)) {
                    SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(R.string.str_baby_dynamic_hour_format));
                    return format.format(new Date(time));
                } else {
                    SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(R.string.str_baby_dynamic_day_format));
                    return format.format(new Date(time));
                }
            } else {
                SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(R.string.str_baby_dynamic_year_format));
                return format.format(new Date(time));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static class HistoryItem extends BaseItem{
        /**
         * This field hides the key field inherited from BaseItem, so code that reads key through a
         * BaseItem reference sees the inherited field, not this one.
         */
        public String key;

        public HistoryItem(int type, String key) {
            super(type);
            this.key = key;
        }
    }

    public static class TitleItem extends BaseItem {
        public TitleItem(int type, String title) {
            super(type);
            this.title = title;
        }

        public String title;
    }

    public static class HistoryHolder{
        public ImageView mDeleteIv;
        public TextView mKeyTv;
    }

    public static class TitleHolder{
        public TextView titleTv;
    }

    public static class RecyclerTitleHolder extends BaseRecyclerHolder{

        public TextView titleTv;

        public RecyclerTitleHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.info_tv);
        }

        /**
         * Null and empty both set an empty string, so a recycled holder never keeps the previous
         * row's text.
         */
        public void setInfo(String info) {
            if (!TextUtils.isEmpty(info)){
                titleTv.setText(info);
            } else {
                titleTv.setText("");
            }
        }
    }

    public static class ClearHolder{
        public TextView titleTv;
    }

    public static class MoreItemHolder {
        public View arrow;
        public View more;
        public View loading;

        public View progressBar;
    }

    /**
     * Width is the screen width minus both paddings, and height keeps the image's aspect ratio.
     * For screen 1080, padding 20 each side, and an 800x600 image: 1040 / 800 * 600 = 780. Without
     * valid dimensions a 3:4 ratio is rounded instead: 1040 * 0.75 + 0.5 = 780.5, giving 780.
     */
    public static int[] getImageDisplaySize(int screenWidth, int leftPadding,
                                            int rightPadding, int width, int height) {
        int[] ret = new int[2];
        ret[0] = screenWidth - leftPadding - rightPadding;
        if(width > 0 && height > 0) {
            ret[1] = (int) ((double) ret[0] / width * height);
        }else{
            ret[1] = (int) (ret[0] * 3.0 / 4 + 0.5);
        }
        return ret;
    }
    
    /**
     * Built once, with a red span over the whole text, then reused from the static field; clear()
     * does not reset it.
     */
    public static CharSequence getUnsupportVideo(Context context) {
        if (unsupportVideoText == null) {
            String tip = context.getString(R.string.unsupport_video);
            StringBuilder builder = new StringBuilder(tip);
            int len = builder.length();
            SpannableString spannableString = new SpannableString(builder.toString());
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            unsupportVideoText = spannableString;
        }
        return unsupportVideoText;
    }
    
    /**
     * Same resource text, without color and without caching.
     */
    public static CharSequence getUnsupportTip(Context context) {
        return context.getString(R.string.unsupport_video);
    }

    /**
     * Height is the width divided by 1.8 and truncated; a width of 1040 gives 577.
     */
    public static int[] getCoverDisplaySize(int screenWidth, int leftPadding, int rightPadding) {
        int[] ret = new int[2];
        ret[0] = screenWidth - leftPadding - rightPadding;
        ret[1] = (int) (ret[0] / 1.8);
        return ret;
    }
    
    private static CharSequence unsupportVideoText;
}
