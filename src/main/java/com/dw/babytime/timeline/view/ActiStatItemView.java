/*
 * Renders one timeline statistics card with a period label, a title relating that period to the
 * baby's age or birth, an entry count, and either a text summary or up to three photo or video
 * thumbnails. The nested StatItem is built from an ActivityStatis by walking its activities: it
 * collects at most three media FileItems in list order and builds a fallback summary from growth
 * or pregnancy-weight data or an activity description. setInfo binds a StatItem to the inflated
 * views and prepares and sizes each FileItem. Thumbnail bitmaps are not loaded here; they arrive
 * later through setImage by slot index 0 to 2, which matches the order of fileItemList. The
 * large-font state is cached, so text sizes are rescaled only when that setting flips.
 */
package com.dw.babytime.timeline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.Common;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.GrowthMgr;
import com.dw.babytime.sp.SettingSp;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.module.qbb_fun.FileItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActiStatItemView extends LinearLayout {
    private TextView titleView;
    private TextView countView;
    private TextView textZoneView;
    private View photoZoneView;

    private View photoView1;
    private View photoView2;
    private View photoView3;
    private ImageView thumbView1;
    private TextView videoFlagView1;
    private ImageView thumbView2;
    private TextView videoFlagView2;
    private ImageView thumbView3;
    private TextView videoFlagView3;

    private View calendarView;
    private TextView dateView;

    /**
     * Pixel size of one thumbnail. It is read once from the dimension resources and copied onto
     * each FileItem's displayWidth and displayHeight in setInfo.
     */
    private int thumbWidth;
    private int thumbHeight;

    /**
     * Holds the font state that was last applied. It starts false, so a view created with large
     * font off skips rescaling, while one created with it on rescales once from the constructor.
     */
    private boolean lastLargeFont = false;

    public ActiStatItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // lookups below search this view's own tree.
        View view = inflater.inflate(R.layout.timeline_stat_item, this, true);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        countView = (TextView) view.findViewById(R.id.tv_count);
        textZoneView = (TextView) view.findViewById(R.id.text_zone);
        photoZoneView = view.findViewById(R.id.photo_zone);
        photoView1 = photoZoneView.findViewById(R.id.stat_photo_1);
        photoView2 = photoZoneView.findViewById(R.id.stat_photo_2);
        photoView3 = photoZoneView.findViewById(R.id.stat_photo_3);
        thumbView1 = photoView1.findViewById(R.id.iv_thumb_1);
        videoFlagView1 = photoView1.findViewById(R.id.video_flag_1);
        thumbView2 = photoView2.findViewById(R.id.iv_thumb_2);
        videoFlagView2 = photoView2.findViewById(R.id.video_flag_2);
        thumbView3 = photoView3.findViewById(R.id.iv_thumb_3);
        videoFlagView3 = photoView3.findViewById(R.id.video_flag_3);
        calendarView = view.findViewById(R.id.calendar);
        dateView = calendarView.findViewById(R.id.stat_date);
        thumbWidth = getResources().getDimensionPixelSize(R.dimen.time_line_stat_item_thumb_width);
        thumbHeight = getResources().getDimensionPixelSize(R.dimen.time_line_stat_item_thumb_height);

        // Called here so that a view created while large font is enabled starts with rescaled
        // text.
        onFontChange();
    }

    public void onFontChange() {
        SettingSp mSettingSp = BTEngine.singleton().getSpMgr().getSettingSp();
        // Returns early when the setting matches what was last applied, so repeated calls do not
        // scale the same text twice.
        if (lastLargeFont == mSettingSp.isLargeFont()) {
            return;
        }
        lastLargeFont = mSettingSp.isLargeFont();
        BTViewUtils.updateTextSizeAfterFontChange(titleView);
        BTViewUtils.updateTextSizeAfterFontChange(countView);
        BTViewUtils.updateTextSizeAfterFontChange(dateView);
        BTViewUtils.updateTextSizeAfterFontChange(textZoneView);
    }

    public void setInfo(String title, final StatItem info, final int ownerId, final Date birth) {
        Context context = getContext();
        String temp;
        // Pregnancy cards show a date, a title and a description, each falling back to a fixed
        // string when empty, and they always hide the photo zone.
        if (info.isYun) {
            if (!TextUtils.isEmpty(info.yunDate)) {
                dateView.setText(info.yunDate);
            } else {
                dateView.setText(R.string.str_baby_due_time);
            }

            if (!TextUtils.isEmpty(info.yuntitle)) {
                titleView.setText(info.yuntitle);
            } else {
                titleView.setText(R.string.str_pgnt_nav2);
            }

            if (!TextUtils.isEmpty(info.des)) {
                textZoneView.setText(info.des);
            } else {
                textZoneView.setText(R.string.str_pgnt_stat_yun_des);
            }

            // The count is cleared rather than hidden, so the count view stays visible with no
            // text.
            countView.setText("");

            titleView.setVisibility(VISIBLE);
            dateView.setVisibility(VISIBLE);
            textZoneView.setVisibility(VISIBLE);
            countView.setVisibility(VISIBLE);
            photoZoneView.setVisibility(GONE);

        } else {
            // month is zero-based like Calendar.MONTH, which it is compared with below, so month 4
            // displays as 5 followed by the localized month suffix. A negative month means the
            // card covers a whole year.
            if (info.month >= 0) {
                temp = (info.month + 1) + Common.getMonth(context);
                dateView.setText(temp);
            } else {
                // For a four-digit year only the last two digits are shown, so 2019 becomes 19
                // plus the year suffix. Any other length is shown in full.
                String str = Integer.toString(info.year).trim();
                if (!TextUtils.isEmpty(str) && str.length() == 4) {
                    dateView.setText(str.substring(2, 4) + Common.getYear(context));
                } else {
                    dateView.setText(str + Common.getYear(context));
                }
            }

            // The title is chosen in this order: years and months together, then months alone,
            // then years alone, each using a plural-aware string. For example, relativeYear 1 and
            // relativeMonth 3 use record_data_format4 with 1 and 3.
            if (info.relativeYear > 0 && info.relativeMonth > 0) {
                temp = context.getString(R.string.record_data_format4, info.relativeYear,
                        info.relativeMonth);
                titleView.setText(temp);
            } else if (info.relativeMonth > 0) {
                temp = context.getResources().getQuantityString(R.plurals.record_data_format2,
                        info.relativeMonth, info.relativeMonth);
                titleView.setText(temp);
            } else if (info.relativeYear > 0) {
                temp = context.getResources().getQuantityString(R.plurals.record_data_format3,
                        info.relativeYear, info.relativeYear);
                titleView.setText(temp);
            } else {
                // With no relative age, the period is compared with the birth year and month.
                // birth must be non-null here, because Calendar.setTime needs a date.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(birth);
                int birthYear = calendar.get(Calendar.YEAR);
                int birthMonth = calendar.get(Calendar.MONTH);

                // A period before the birth, meaning an earlier year or an earlier month of the
                // birth year, gets format1. The birth month itself gets format5, and anything else
                // gets format6. For example, a birth in March 2020 with year 2020 and month 1
                // (February) takes the first branch.
                if ((info.year > 0 && birthYear > info.year) ||
                        (info.month >= 0 && birthYear == info.year && birthMonth > info.month)) {
                    titleView.setText(R.string.record_data_format1);
                } else if (info.year > 0 &&
                        birthYear == info.year && info.month >= 0 && birthMonth == info.month) {
                    titleView.setText(R.string.record_data_format5);
                } else {
                    titleView.setText(R.string.record_data_format6);
                }
            }
            // The plural form is chosen by count, so 1 and 5 can produce differently worded
            // strings.
            countView.setText(getResources().getQuantityString(R.plurals.stat_info, info.count, info.count));

            if (info.fileItemList == null || info.fileItemList.isEmpty()) {
                photoZoneView.setVisibility(GONE);
                textZoneView.setVisibility(VISIBLE);
                // StatItem fills des only when it collected no media, so this shows the
                // measurement or description summary. Setting empty text clears anything left from
                // an earlier bind.
                if (!TextUtils.isEmpty(info.des)) {
                    textZoneView.setText(info.des);
                } else {
                    textZoneView.setText("");
                }
            } else {
                photoZoneView.setVisibility(VISIBLE);
                textZoneView.setVisibility(GONE);

                int count = info.fileItemList.size();
                // Slots are revealed left to right by count. StatItem stops collecting at three,
                // which matches the three slots.
                if (count == 1) {
                    photoView1.setVisibility(VISIBLE);
                    photoView2.setVisibility(GONE);
                    photoView3.setVisibility(GONE);
                } else if (count == 2) {
                    photoView1.setVisibility(VISIBLE);
                    photoView2.setVisibility(VISIBLE);
                    photoView3.setVisibility(GONE);
                } else if (count == 3) {
                    photoView1.setVisibility(VISIBLE);
                    photoView2.setVisibility(VISIBLE);
                    photoView3.setVisibility(VISIBLE);
                }
                for (int i = 0; i < count; i++) {
                    FileItem fileItem = info.fileItemList.get(i);
                    // A null entry still uses up its index, so later items go to the slot matching
                    // their list position.
                    if (fileItem == null) {
                        continue;
                    }

                    // Parses the item's data into fileData before the display size is attached.
                    prepareFileData(fileItem);
                    fileItem.displayWidth = thumbWidth;
                    fileItem.displayHeight = thumbHeight;

                    TextView videoFlag = null;
                    ImageView thumb = null;
                    if (i == 0) {
                        videoFlag = videoFlagView1;
                        thumb = thumbView1;
                    } else if (i == 1) {
                        videoFlag = videoFlagView2;
                        thumb = thumbView2;
                    } else if (i == 2) {
                        videoFlag = videoFlagView3;
                        thumb = thumbView3;
                    }
                    // An index beyond 2 leaves both views null, and bindVideoFlag then returns
                    // immediately.
                    bindVideoFlag(videoFlag, thumb, fileItem.isVideo);
                }
            }
        }
    }

    /**
     * Shows the video badge only for videos, then gives a visible thumbnail the loading background
     * until setImage supplies a bitmap.
     */
    private void bindVideoFlag(TextView flagView, ImageView thumbView, boolean isVideo) {
        if (flagView == null) {
            return;
        }

        flagView.setVisibility(isVideo ? VISIBLE : GONE);

        if (thumbView == null) {
            return;
        }
        // getVisibility reports only the ImageView's own flag, not that of its slot container.
        if (thumbView.getVisibility() != VISIBLE) {
            return;
        }
        thumbView.setBackgroundResource(R.drawable.bg_loading_no_border);
    }

    /**
     * A null bitmap draws a fixed opaque colour instead, which also replaces any bitmap left from
     * an earlier bind.
     */
    private static void setThumbBitmap(ImageView imageView, Bitmap bitmap) {
        if (imageView == null) {
            return;
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(new ColorDrawable(0xfff0f0f0));
        }
    }

    /**
     * Index 0 to 2 follows the order of StatItem.fileItemList. Any other index leaves view null,
     * which setThumbBitmap ignores.
     */
    public void setImage(Bitmap bitmap, int index) {
        ImageView view = null;
        if (index == 0) {
            view = thumbView1;
        } else if (index == 1) {
            view = thumbView2;
        } else if (index == 2) {
            view = thumbView3;
        }

        setThumbBitmap(view, bitmap);
    }


    /**
     * Builds fileData at most once per FileItem, because it skips items that already have it.
     * Local items use the local-file builder and others the remote one; both are fed gsonData.
     */
    private void prepareFileData(FileItem fileItem) {
        if (fileItem != null && fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
    }
    
    /**
     * Timeline list item for one statistics period. It holds date parts, relative age, entry count
     * and pregnancy fields, plus either up to three media FileItems or a text summary in des. Of
     * these, this class assigns only sid, bid, des and fileItemList, all in the constructor.
     */
    public static class StatItem extends BaseItem {
        /**
         * Key given to welcome entries instead of the item's own key, so every welcome slot shares
         * one key.
         */
        public static final String KEY_WELCOME = "key_welcome";
        public long sid;
        public long cid;
        public long bid;
        public int year;
        public int month;
        public int dateType;
        public int relativeYear;
        public int relativeMonth;
        public int count;
        public String des;
        public boolean lineInvisible;
        public Date birth;
        public boolean isYun;
        public String yunDate;
        public String yuntitle;
        
        public StatItem(Context context, ActivityStatis statis, int id) {
            super(id);
            // A null statis skips all of the work below, so fileItemList is not assigned here and
            // des stays unset.
            if (statis != null) {
                int date = 0;
                if (statis.getDate() != null) {
                    date = statis.getDate();
                }

                bid = 0;
                if (statis.getBid() != null) {
                    bid = statis.getBid();
                }

                // sid is the plain sum of date and bid; for example, date 100 and bid 7 give 107.
                // It also seeds the key carried by every non-welcome FileItem.
                sid = date + bid;
                key = createKey(sid);
                String content = "";
                fileItemList = new ArrayList<>();
                List<Activity> activityList = statis.getActList();
                int index = 0;
                // Media without an item id receive synthetic ids counting down from -100 (-100,
                // -101, and so on), which stay negative and distinct within this item.
                long aid = -100;
                if (activityList != null && !activityList.isEmpty()) {
                    for (int i = 0; i < activityList.size(); i++) {
                        // index counts the slots filled so far. Because the inner loop already
                        // stops at three, later activities can still supply summary text but never
                        // more media.
                        if (index > 3) {
                            break;
                        }
                        Activity activity = activityList.get(i);
                        if (activity == null) {
                            continue;
                        }
                        // Summary text is built only until some activity produces it. Within that
                        // activity every item is still scanned, and a later item with a height
                        // starts the string over.
                        if (TextUtils.isEmpty(content)) {
                            List<ActivityItem> actItemList = activity.getItemList();
                            if (actItemList != null) {
                                GrowthData actGrowth = null;
                                PregnantWeight actPgntWeight = null;
                                for (int j = 0; j < actItemList.size(); j++) {
                                    ActivityItem actItem = actItemList.get(j);
                                    if (actItem == null) {
                                        continue;
                                    }
                                    Gson gson = GsonUtil.createGson();
                                    int type = 0;
                                    if (actItem.getType() != null) {
                                        type = actItem.getType();
                                    }

                                    // Growth text lists height, then weight joined by spaceLine,
                                    // then head circumference. Head goes on a new line when both
                                    // height and weight are present and joins with spaceLine
                                    // otherwise. Zero or missing values are skipped, so data with
                                    // none of the three adds nothing.
                                    if (type == IActivity.ITEM_TYPE_GROWTH) {
                                        String space = context.getResources().getString(R.string.growth_height_weight_space_1);
                                        String spaceLine = context.getResources().getString(R.string.growth_height_weight_space);
                                        String json = actItem.getData();
                                        if (json != null) {
                                            // A parse failure is only logged and does not stop the
                                            // scan of the remaining items.
                                            try {
                                                actGrowth = gson.fromJson(json, GrowthData.class);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (actGrowth != null) {
                                                float height = 0f;
                                                float weight = 0f;
                                                float head = 0f;
                                                if (actGrowth.getHeight() != null) {
                                                    height = actGrowth.getHeight();
                                                }
                                                if (actGrowth.getWeight() != null) {
                                                    weight = actGrowth.getWeight();
                                                }
                                                if (actGrowth.getHead() != null) {
                                                    head = actGrowth.getHead();
                                                }

                                                if (height > 0) {
                                                    content = context.getResources().getString(R.string.str_babyinfo_height) + space
                                                            + GrowthMgr.height2String(height) + space
                                                            + context.getResources().getString(R.string.growth_height_unit);
                                                }
                                                if (weight > 0) {
                                                    if (!TextUtils.isEmpty(content)) {
                                                        content += spaceLine;
                                                    }
                                                    content += context.getResources().getString(R.string.str_babyinfo_weight) + space
                                                            + GrowthMgr.weight2String(weight) + space + context.getResources().getString(R.string.growth_weight_unit);
                                                }
                                                if (head > 0) {
                                                    if (height > 0 && weight > 0) {
                                                        content += "\n";
                                                    } else if (!TextUtils.isEmpty(content)) {
                                                        content += spaceLine;
                                                    }
                                                    content += context.getResources().getString(R.string.str_babyinfo_hwidth) + space
                                                            + GrowthMgr.height2String(head) + space
                                                            + context.getResources().getString(R.string.growth_height_unit);
                                                }
                                            }
                                        }
                                    } else if (type == IActivity.ITEM_TYPE_PREWEIGHT) {
                                        // Pregnancy weight uses the same height and weight format
                                        // as growth data, without head circumference.
                                        String space = context.getResources().getString(R.string.growth_height_weight_space_1);
                                        String spaceLine = context.getResources().getString(R.string.growth_height_weight_space);
                                        String json = actItem.getData();
                                        if (json != null) {
                                            try {
                                                actPgntWeight = gson.fromJson(json, PregnantWeight.class);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (actPgntWeight != null) {
                                                float height = 0f;
                                                float weight = 0f;
                                                if (actPgntWeight.getHeight() != null) {
                                                    height = actPgntWeight.getHeight();
                                                }
                                                if (actPgntWeight.getWeight() != null) {
                                                    weight = actPgntWeight.getWeight();
                                                }

                                                if (height > 0) {
                                                    content = context.getResources().getString(R.string.str_babyinfo_height) + space
                                                            + GrowthMgr.height2String(height) + space
                                                            + context.getResources().getString(R.string.growth_height_unit);
                                                }
                                                if (weight > 0) {
                                                    if (!TextUtils.isEmpty(content)) {
                                                        content += spaceLine;
                                                    }
                                                    content += context.getResources().getString(R.string.str_babyinfo_weight) + space
                                                            + GrowthMgr.weight2String(weight) + space + context.getResources().getString(R.string.growth_weight_unit);
                                                }
                                            }
                                        }

                                    }
                                }
                            }

                        }

                        // The activity's description is the fallback when no measurement text was
                        // produced.
                        if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(activity.getDes())) {
                            content = activity.getDes();
                        }
                        List<ActivityItem> itemList = activity.getItemList();
                        if (itemList == null || itemList.isEmpty()) {
                            continue;
                        }
                        // Only video, photo and welcome items fill slots, in list order, until
                        // three are collected across all activities.
                        for (int j = 0; j < itemList.size() && index < 3; j++) {
                            ActivityItem item = itemList.get(j);
                            if (item == null || item.getType() == null) {
                                continue;
                            }
                            if (item.getType() == IActivity.ITEM_TYPE_VIDEO) {//video
                                // Video and photo items with empty data are skipped and do not use
                                // up a slot.
                                if (TextUtils.isEmpty(item.getData())) {
                                    continue;
                                }
                                FileItem fileItem = new FileItem(itemType, index, key);
                                fileItem.isVideo = true;
                                fileItem.local = ActivityMgr.isLocal(item);
                                // Data containing http is kept as a URL. Anything else is stored
                                // as JSON for prepareFileData to parse when the card is bound.
                                if (item.getData().contains("http")) {
                                    fileItem.url = item.getData();
                                } else {
                                    fileItem.gsonData = item.getData();
                                }
                                // A missing item id takes the next synthetic negative id.
                                if (item.getItemid() != null) {
                                    fileItem.id = item.getItemid();
                                } else {
                                    fileItem.id = aid;
                                    aid--;
                                }
                                fileItemList.add(fileItem);
                                index++;
                            } else if (item.getType() == IActivity.ITEM_TYPE_PHOTO) {
                                if (TextUtils.isEmpty(item.getData())) {
                                    continue;
                                }
                                FileItem fileItem = new FileItem(itemType, index, key);
                                fileItem.local = ActivityMgr.isLocal(item);
                                if (item.getData().contains("http")) {
                                    fileItem.url = item.getData();
                                } else {
                                    fileItem.gsonData = item.getData();
                                }
                                if (item.getItemid() != null) {
                                    fileItem.id = item.getItemid();
                                } else {
                                    fileItem.id = aid;
                                    aid--;
                                }
                                fileItem.isVideo = false;
                                fileItemList.add(fileItem);
                                index++;
                            } else if (item.getType() == IActivity.ITEM_TYPE_WELCOME) {
                                // A welcome entry gets no data, id or local flag and uses
                                // KEY_WELCOME instead of this item's key, but it still takes a
                                // slot.
                                FileItem fileItem = new FileItem(itemType, index, KEY_WELCOME);
                                fileItemList.add(fileItem);
                                index++;
                            }
                        }
                    }
                }

                // The summary is kept only when no slot was filled, so any media, including a
                // welcome entry, hides the text.
                if (index <= 0) {
                    this.des = content;
                }
            }
        }
    }
}
