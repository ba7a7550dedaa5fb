/*
 * Binds one statistics entry to a timeline row: either a pregnancy-style card with date, title and
 * description, or a card with a month or year label, an age title and up to three square
 * thumbnails. onFinishInflate must run before setInfo, because it looks up the child views and
 * computes the shared thumbnail size. setInfo fills the texts, picks how many thumbnails show, and
 * clears each photo slot. The image loader later delivers bitmaps through the ITarget callbacks.
 * loadResult matches the request tag against the stored fileItems list and routes the bitmap to a
 * thumbnail slot by the matched item's index.
 */
package com.dw.babytime.timeline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.babytime.R;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.sp.SettingSp;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.util.language.DateConverter;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;

import java.util.Calendar;
import java.util.List;

public class ActivityStatItemView extends RelativeLayout implements ITarget<Bitmap> {
    private MonitorTextView dayTextView;
    private MonitorTextView monthTextView;
    private MonitorTextView titleTextView;
    private MonitorTextView contentTextView;
    private MonitorTextView careTextView;
    private View photoZone;
    private ActiStatImageView thumbView1;
    private ActiStatImageView thumbView2;
    private ActiStatImageView thumbView3;
    /**
     * Square thumbnail side in pixels, computed once in onFinishInflate and reused for layout
     * params and for the display size requested for each file item.
     */
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Font mode last applied to the text views; onFontChange compares against it so text sizes are
     * only updated when the setting actually changes.
     */
    private boolean largeFont = false;
    /**
     * List taken from getAllFileList in setInfo; loadResult searches it by request tag, so it must
     * be set before any bitmap arrives.
     */
    private List<FileItem> fileItems;

    public ActivityStatItemView(Context context) {
        super(context);
    }

    public ActivityStatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityStatItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dayTextView = findViewById(R.id.day_tv);
        monthTextView = findViewById(R.id.month_tv);
        titleTextView = findViewById(R.id.title_tv);
        contentTextView = findViewById(R.id.content_tv);
        careTextView = findViewById(R.id.tv_care);
        photoZone = findViewById(R.id.photo_zone);
        thumbView1 = findViewById(R.id.iv_thumb1);
        thumbView2 = findViewById(R.id.iv_thumb2);
        thumbView3 = findViewById(R.id.iv_thumb3);
        // Three equal thumbnails share the width left after the margins and two gaps. For example,
        // with a 1080 px screen, a 100 left margin, side margins of 20 and gaps of 10: (1080 - 100
        // - 20 - 40 - 20) / 3 = 300 px. The right margin and the gap are each subtracted twice by
        // this formula.
        int contentLeftMargin = getResources()
                .getDimensionPixelSize(R.dimen.time_line_content_left_margin);
        int itemMarignLeft = getResources()
                .getDimensionPixelSize(R.dimen.timeline_stat_item_margin_left_and_right);
        int itemMarignRight = getResources()
                .getDimensionPixelSize(R.dimen.timeline_stat_item_margin_left_and_right);
        int center = getResources()
                .getDimensionPixelSize(R.dimen.timeline_stat_item_photo_div_width);
        thumbWidth = (ScreenUtils.getScreenWidth(getContext()) -
                contentLeftMargin - itemMarignLeft - itemMarignRight * 2 - center * 2) / 3;
        thumbHeight = thumbWidth;
        // The description text takes the width of two thumbnails, so in the no-photo case it sits
        // beside the single count slot in the third position.
        ViewGroup.LayoutParams layoutParams = contentTextView.getLayoutParams();
        layoutParams.width = thumbWidth * 2;
        contentTextView.setLayoutParams(layoutParams);
        // The first call updates sizes only if large font is already on, because largeFont starts
        // as false.
        onFontChange();
    }

    /**
     * Re-applies text sizes for the title, the content and the three count labels when the
     * large-font setting differs from the cached value. Otherwise it returns without touching the
     * views.
     */
    public void onFontChange() {
        SettingSp setting = BTEngine.singleton().getSpMgr().getSettingSp();
        if (largeFont == setting.isLargeFont()) {
            return;
        }
        largeFont = setting.isLargeFont();
        BTViewUtils.updateTextSizeAfterFontChange(titleTextView);
        BTViewUtils.updateTextSizeAfterFontChange(thumbView1.getNumView());
        BTViewUtils.updateTextSizeAfterFontChange(thumbView2.getNumView());
        BTViewUtils.updateTextSizeAfterFontChange(thumbView3.getNumView());
        BTViewUtils.updateTextSizeAfterFontChange(contentTextView);
    }

    /**
     * Null input leaves the view showing whatever it displayed before. The isYun branch hides the
     * day, content and photo area, and falls back to string resources when yunDate, yuntitle or
     * des are empty.
     */
    public void setInfo(ActiStatItemView.StatItem item) {
        if (item == null) {
            return;
        }
        fileItems = item.getAllFileList();
        final Context context = getContext();
        if (item.isYun) {
            if (!TextUtils.isEmpty(item.yunDate)) {
                monthTextView.setText(item.yunDate);
            } else {
                monthTextView.setText(R.string.str_baby_due_time);
            }
            if (!TextUtils.isEmpty(item.yuntitle)) {
                titleTextView.setText(item.yuntitle);
            } else {
                titleTextView.setText(R.string.str_pgnt_nav2);
            }
            if (!TextUtils.isEmpty(item.des)) {
                careTextView.setText(item.des);
            } else {
                careTextView.setText(R.string.str_pgnt_stat_yun_des);
            }
            careTextView.setVisibility(View.VISIBLE);
            monthTextView.setVisibility(View.VISIBLE);
            dayTextView.setVisibility(View.GONE);
            contentTextView.setVisibility(View.GONE);
            photoZone.setVisibility(View.GONE);
        } else {
            // Non-pregnancy card: the date slot shows either a month (item.month >= 0) or a year
            // (negative month).
            monthTextView.setVisibility(View.VISIBLE);
            dayTextView.setVisibility(View.VISIBLE);
            careTextView.setVisibility(View.GONE);
            photoZone.setVisibility(View.VISIBLE);

            if (item.month >= 0) {
                // item.month is zero-based here, so a value of 0 is passed as 1 to the formatter.
                dayTextView.setText(DateConverter.formatMonth3(item.month + 1));
                monthTextView.setText(DateConverter.getMonthStr(context));
            } else {
                // When no month is given, the year number goes in the day slot and the month label
                // is blanked; both sub-branches set the same values.
                String strYear = Integer.toString(item.year).trim();
                if (TextUtils.isEmpty(strYear) || strYear.length() != 4) {
                    dayTextView.setText(strYear);
                    monthTextView.setText("");
                } else {
                    dayTextView.setText(strYear);
                    monthTextView.setText("");
                }
            }

            // Age title from relative years and months, in this order: both positive, then months
            // only, then years only. Zero or negative values fall through to comparing the birth
            // date against the entry's period.
            if (item.relativeYear > 0 && item.relativeMonth > 0) {
                titleTextView.setText(context.getString(R.string.album_age_year_and_month2,
                        item.relativeYear, item.relativeMonth));
            } else if (item.relativeMonth > 0) {
                titleTextView.setText(context.getResources()
                        .getQuantityString(R.plurals.record_data_format2,
                                item.relativeMonth, item.relativeMonth));
            } else if (item.relativeYear > 0) {
                titleTextView.setText(context.getResources()
                        .getQuantityString(R.plurals.record_data_format3,
                                item.relativeYear, item.relativeYear));
            } else {
                // item.birth must not be null on this path, because Calendar.setTime reads it. If
                // the birth year or month falls after the entry's year or month, the first format
                // is used. For example, birth in March 2021 (MONTH 2) against item year 2021,
                // month 1 gives record_data_format1. An exact year and month match gives format5,
                // and anything else gives format6.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(item.birth);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                if ((item.year > 0 && year > item.year) ||
                        (item.month >= 0 && year == item.year && month > item.month)) {
                    titleTextView.setText(R.string.record_data_format1);
                } else if ((item.year > 0 && year == item.year) &&
                        (item.month >= 0 && month == item.month)) {
                    titleTextView.setText(R.string.record_data_format5);
                } else {
                    titleTextView.setText(R.string.record_data_format6);
                }
            }

            // A null fileItemList counts as zero photos.
            int len = 0;
            if (item.fileItemList != null) {
                len = item.fileItemList.size();
            }
            // No photos: shows the description (or a default), hides the first two slots but keeps
            // their space with INVISIBLE, and uses the third slot only to show item.count.
            if (len <= 0) {
                if (!TextUtils.isEmpty(item.des)) {
                    contentTextView.setText(item.des);
                } else {
                    contentTextView.setText(R.string.str_timelinestatis_des_default);
                }
                contentTextView.setVisibility(View.VISIBLE);
                thumbView1.setVisibility(View.INVISIBLE);
                thumbView2.setVisibility(View.INVISIBLE);
                thumbView3.setVisibility(View.VISIBLE);
                thumbView3.setNum(true, item.count, 0xffeff1f5, 0xffb3bbcf);
                thumbView3.setVideoFlagStyle(false, false);
            } else {
                contentTextView.setVisibility(View.GONE);
                if (len == 1) {
                    thumbView1.setNum(false, 0, 0, 0);
                    thumbView2.setNum(true, item.count, 0xffeff1f5, 0xffb3bbcf);
                    thumbView2.setVideoFlagStyle(false, false);
                    FileItem fileItem = item.fileItemList.get(0);
                    if (fileItem != null) {
                        // A file item keyed key_welcome uses a bundled drawable chosen by
                        // Utils.isPregnancy(item.bid) instead of loading a file. Other items get
                        // their file data and display size prepared, and the slot's bitmap is
                        // cleared so it stays empty until loadResult supplies the loaded image.
                        if ("key_welcome".equals(fileItem.key)) {
                            if (!Utils.isPregnancy(item.bid)) {
                                thumbView1.setImageRes(R.drawable.ic_activity_welcome_1);
                            } else {
                                thumbView1.setImageRes(R.drawable.ic_activity_welcome_pgnt);
                            }
                        } else {
                            // Here the display size is set before prepareFileData and in the other
                            // branches after it; prepareFileData does not read these fields, so
                            // the order has no effect.
                            fileItem.displayWidth = thumbWidth;
                            fileItem.displayHeight = thumbHeight;
                            prepareFileData(fileItem);
                            thumbView1.setImageViewBitmap(null);
                        }
                        thumbView1.setVideoFlagStyle(fileItem.isVideo, true);
                    }
                    thumbView1.setVisibility(View.VISIBLE);
                    thumbView2.setVisibility(View.VISIBLE);
                    thumbView3.setVisibility(View.INVISIBLE);
                } else if (len == 2) {
                    thumbView1.setNum(false, 0, 0, 0);
                    thumbView2.setNum(false, 0, 0, 0);
                    thumbView3.setNum(true, item.count, 0xffeff1f5, 0xffb3bbcf);
                    thumbView3.setVideoFlagStyle(false, false);
                    FileItem fileItem = item.fileItemList.get(0);
                    if (fileItem != null) {
                        if ("key_welcome".equals(fileItem.key)) {
                            if (!Utils.isPregnancy(item.bid)) {
                                thumbView1.setImageRes(R.drawable.ic_activity_welcome_1);
                            } else {
                                thumbView1.setImageRes(R.drawable.ic_activity_welcome_pgnt);
                            }
                        } else {
                            prepareFileData(fileItem);
                            fileItem.displayWidth = thumbWidth;
                            fileItem.displayHeight = thumbHeight;
                            thumbView1.setImageViewBitmap(null);
                        }
                        thumbView1.setVideoFlagStyle(fileItem.isVideo, true);
                    }
                    fileItem = item.fileItemList.get(1);
                    if (fileItem != null) {
                        if ("key_welcome".equals(fileItem.key)) {
                            if (!Utils.isPregnancy(item.bid)) {
                                thumbView2.setImageRes(R.drawable.ic_activity_welcome_1);
                            } else {
                                thumbView2.setImageRes(R.drawable.ic_activity_welcome_pgnt);
                            }
                        } else {
                            prepareFileData(fileItem);
                            fileItem.displayWidth = thumbWidth;
                            fileItem.displayHeight = thumbHeight;
                            thumbView2.setImageViewBitmap(null);
                        }
                        thumbView2.setVideoFlagStyle(fileItem.isVideo, true);
                    }
                    thumbView1.setVisibility(View.VISIBLE);
                    thumbView2.setVisibility(View.VISIBLE);
                    thumbView3.setVisibility(View.VISIBLE);
                } else if (len >= 3) {
                    thumbView1.setNum(false, 0, 0, 0);
                    thumbView2.setNum(false, 0, 0, 0);
                    thumbView3.setNum(true, item.count, 0x4c000000,
                            0xffffffff);
                    FileItem fileItem = item.fileItemList.get(0);
                    if (fileItem != null) {
                        if ("key_welcome".equals(fileItem.key)) {
                            if (!Utils.isPregnancy(item.bid)) {
                                thumbView1.setImageRes(R.drawable.ic_activity_welcome_1);
                            } else {
                                thumbView1.setImageRes(R.drawable.ic_activity_welcome_pgnt);
                            }
                        } else {
                            prepareFileData(fileItem);
                            fileItem.displayWidth = thumbWidth;
                            fileItem.displayHeight = thumbHeight;
                            thumbView1.setImageViewBitmap(null);
                        }
                        thumbView1.setVideoFlagStyle(fileItem.isVideo, true);
                    }
                    fileItem = item.fileItemList.get(1);
                    if (fileItem != null) {
                        if ("key_welcome".equals(fileItem.key)) {
                            if (!Utils.isPregnancy(item.bid)) {
                                thumbView2.setImageRes(R.drawable.ic_activity_welcome_1);
                            } else {
                                thumbView2.setImageRes(R.drawable.ic_activity_welcome_pgnt);
                            }
                        } else {
                            prepareFileData(fileItem);
                            fileItem.displayWidth = thumbWidth;
                            fileItem.displayHeight = thumbHeight;
                            thumbView2.setImageViewBitmap(null);
                        }
                        thumbView2.setVideoFlagStyle(fileItem.isVideo, true);
                    }
                    fileItem = item.fileItemList.get(2);
                    if (fileItem != null) {
                        if ("key_welcome".equals(fileItem.key)) {
                            if (!Utils.isPregnancy(item.bid)) {
                                thumbView3.setImageRes(R.drawable.ic_activity_welcome_1);
                            } else {
                                thumbView3.setImageRes(R.drawable.ic_activity_welcome_pgnt);
                            }
                        } else {
                            prepareFileData(fileItem);
                            fileItem.displayWidth = thumbWidth;
                            fileItem.displayHeight = thumbHeight;
                            thumbView3.setImageViewBitmap(null);
                        }
                        thumbView3.setVideoFlagStyle(fileItem.isVideo, false);
                    }
                    thumbView1.setVisibility(View.VISIBLE);
                    thumbView2.setVisibility(View.VISIBLE);
                    thumbView3.setVisibility(View.VISIBLE);
                }
            }
        }
        // Applied on every bind, including the pregnancy card, so all three slots keep the
        // computed square size.
        setThumbWAndH(thumbView1);
        setThumbWAndH(thumbView2);
        setThumbWAndH(thumbView3);
    }

    /**
     * Index 0, 1 and 2 map to the three slots; any other index is ignored.
     */
    public void setImage(Bitmap bitmap, int index) {
        if (index == 0) {
            thumbView1.setImageViewBitmap(bitmap);
        } else if (index == 1) {
            thumbView2.setImageViewBitmap(bitmap);
        } else if (index == 2) {
            thumbView3.setImageViewBitmap(bitmap);
        }
    }

    /**
     * The cast assumes each thumbnail's parent is a LinearLayout, and a missing params object is
     * replaced with a new one of the thumbnail size.
     */
    private void setThumbWAndH(View thumb) {
        if (thumb != null) {
            LinearLayout.LayoutParams lP = (LinearLayout.LayoutParams) thumb.getLayoutParams();
            if (lP == null) {
                lP = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);
            }
            lP.width = thumbWidth;
            lP.height = thumbHeight;
            thumb.setLayoutParams(lP);
        }
    }

    /**
     * Builds fileData from gsonData once per FileItem, using the local or remote factory according
     * to file.local. A non-null fileData is kept, so a rebind reuses it.
     */
    private void prepareFileData(FileItem file) {
        if (file != null && file.fileData == null) {
            if (file.local) {
                file.fileData = FileDataUtils.createLocalFileData(file.gsonData);
            } else {
                file.fileData = FileDataUtils.createFileData(file.gsonData);
            }
        }
    }

    /**
     * No placeholder handling: the slot keeps the null bitmap set during setInfo.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int tag) {

    }

    @Override
    public void loadError(Drawable errorDrawable, int tag) {
        // Errors are forwarded as a null bitmap, which loadResult ignores, so a failed slot stays
        // cleared.
        loadResult(null, tag);
    }

    @Override
    public void loadResult(Bitmap loadedImage, int tag) {
        // Stops at the first item whose requestTag equals the tag. Items with no matching tag, and
        // null bitmaps, change nothing.
        if (loadedImage != null && fileItems != null) {
            for (FileItem item : fileItems) {
                if (item.requestTag == tag) {// 找到加载的请求,不用继续找了
                    setImage(loadedImage, item.index);
                    break;
                }
            }
        }
    }
}
