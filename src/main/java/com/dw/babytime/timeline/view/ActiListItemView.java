/*
 * Renders one timeline entry: a date header, a description that can be expanded or collapsed,
 * photo or video thumbnails, growth or pregnancy weight figures, a first-time badge, a location
 * line, quick-like rows, comments, and an upload-status zone. The constructor inflates the layout,
 * caches child views and wires click handlers. Those handlers read actId and position at click
 * time and forward them to listeners set from outside. setInfo can be called again on the same
 * view with another ActiListItem, so each section resets its own visibility and styling rather
 * than relying on earlier state. The view is also the image-load target for thumbnails and matches
 * each result to a file by requestTag, while an inner target feeds only the first-time icon.
 * Static color-span arrays are created lazily and shared by every instance and by the static text
 * builders.
 */
package com.dw.babytime.timeline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.common.Common;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.GrowthMgr;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.util.language.DateConverter;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.StorageUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements ITarget so it can be passed directly as the load target for thumbnail bitmaps;
 * results arrive in loadResult and are routed to ActiImageView slots.
 */
public class ActiListItemView extends LinearLayout implements ITarget<Bitmap> {
    /**
     * Month threshold for choosing the welcome icon in setInfo. An age of 0 years and 1 to 8
     * months gets one icon. An age of more than 8 months, or of at least a year, gets another.
     */
    public static final int EIGHT_MONTH = 8;

    private OnPhotoClickListener photoClickListener;
    private OnCommentClickListener commentClickListener;
    private OnReuploadListener reuploadListener;
    private OnShowOperListener showOperListener;
    private OnUploadPhotoClickListener uploadPhotoClickListener;
    private ViewStub                 uploadZoneStub;
    private ImageView                divider;
    private Space                    bottomSpace;
    private View                     calendarZone;
    private TextView                 infoText;
    private ImageView                dateDotIcon;
    private TextView                 monthText;
    private TextView                 monthUnitText;
    private TextView                 dayText;
    private TextView                 dayUnitText;
    private View                     photoZone;
    private ActiImageView            actiImage;
    private ImageView                playButton;
    private View                     firstTimeZone;
    private ImageView                firstTimeIcon;
    private TextView                 firstTimeDesText;
    private ImageView                firstTimeIconBg;
    private ImageView                praiseIcon;
    private TextView                 ownerText;
    private MonitorTextView          praiseText;
    private EllipsizingTextView      descriptionText;
    private View                     actiContent;
    private MonitorTextView          uploadPhotoText;
    private TextView                 viewAllText;
    private TextView                 locationText;
    private TextView                 uploadStateText;
    private AnimationDrawable        uploadAnimation;
    private ImageView                uploadProIcon;
    private ImageView                uploadDoneIcon;
    private TextView                 reuploadText;
    private TextView                 deleteText;
    private View                     ownZone;
    private View                     likeCommentZone;
    private View                     quickLikeZone;
    private View                     cuteView;
    private View                     loveView;
    private View                     embView;
    private View                     risusView;
    private View                     saySomethingView;
    private LinearLayout             commentZone;
    private TextView                 cuteText;
    private TextView                 loveText;
    private TextView                 embText;
    private TextView                 risusText;
    private View uploadZone;
    private ImageView                cuteIcon;
    private ImageView                loveIcon;
    private ImageView                embIcon;
    private ImageView                risusIcon;
    /**
     * Reset by each setInfo call and read by every click handler when the click happens, so
     * callbacks always report the item bound most recently.
     */
    private long                     actId = 0;
    private View commentZoneView;
    private ImageView commentLeftIcon;
    /**
     * Last value passed to setProgress. setInfo shows max(uploadProgress, 1), so an upload that
     * has just started reads 1% rather than 0%.
     */
    private int uploadProgress = 0;

    private Drawable                 locationDrawable;
    private int position;
    private ActiListItem actiItem;
    /**
     * Separate target used only for the first-time icon, so its results bypass the requestTag
     * matching against the file list in loadResult. A placeholder is ignored because setInfo has
     * already set the default icon before loading. An error puts the default icon back.
     */
    private ITarget<Bitmap> thumbTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap item, int requestTag) {
            setFtBitmap(item, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestTag) {

        }

        @Override
        public void loadError(Drawable error, int requestTag) {
            if (firstTimeIcon != null){
                firstTimeIcon.setImageResource(com.dw.babytime.R.drawable.ic_ft_default);
            }
        }

        public void setFtBitmap(Bitmap bitmap, int requestTag){
            if (firstTimeIcon != null){
                firstTimeIcon.setImageBitmap(bitmap);
            }
        }
    };

    private View heightWeightZone;
    private LinearLayout growthLayout;
    private RelativeLayout heightZone;
    private MonitorTextView heightText;
    private MonitorTextView heightChangeText;
    private MonitorTextView heightChangeCmText;
    private RelativeLayout weightZone;
    private MonitorTextView weightText;
    private MonitorTextView weightChangeText;
    private MonitorTextView weightChangeCmText;

    private MonitorTextView weightChangeKgText;
    private RelativeLayout headCircZone;
    private MonitorTextView headCircText;
    private MonitorTextView headCircChangeText;
    private MonitorTextView headCircChangeCmText;
    private RelativeLayout prePgntZone;
    private MonitorTextView prePgntHeightText;
    private MonitorTextView prePgntWeightText;
    private RelativeLayout pgntZone;
    private MonitorTextView pgntWeightText;
    private MonitorTextView pgntRecentWeightText;
    private MonitorTextView pgntRecentWeightKgText;

    private MonitorTextView pgntTotalWeightText;
    private MonitorTextView pgntTotalWeightKgText;
    /**
     * The five hwSpans alternate between two colors: indices 0, 2 and 4 use one color, and 1 and 3
     * use the other. getHWText and getHCText depend on this order because segment i is colored
     * with span i.
     */
    private static ForegroundColorSpan []hwSpans;
    private static ForegroundColorSpan []commentOwnerSpans;
    private static ForegroundColorSpan []likeSpans;

    /**
     * Fills each array only if it is still null, so the colors are read once from the first
     * Context passed in and are then reused by every instance for the life of the process. Both
     * static builders call this before indexing the arrays, which lets them run before any view
     * has been constructed.
     */
    private static void ensureSpans(Context context) {
        if (commentOwnerSpans == null) {
            commentOwnerSpans = new ForegroundColorSpan[2];
            commentOwnerSpans[0] = new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_comment_owner));
            commentOwnerSpans[1] = new ForegroundColorSpan(context.getResources().getColor(R.color.textColor_babylist_item_name));
        }
        if (hwSpans == null){
            hwSpans = new ForegroundColorSpan[5];
            hwSpans[0] = new ForegroundColorSpan(context.getResources().getColor(R.color.textColor_babylist_item_name));
            hwSpans[1] = new ForegroundColorSpan(context.getResources().getColor(R.color.growthgraph_line_scolor));
            hwSpans[2] = new ForegroundColorSpan(context.getResources().getColor(R.color.textColor_babylist_item_name));
            hwSpans[3] = new ForegroundColorSpan(context.getResources().getColor(R.color.growthgraph_line_scolor));
            hwSpans[4] = new ForegroundColorSpan(context.getResources().getColor(R.color.textColor_babylist_item_name));
        }
    }

    /**
     * These spans use fixed ARGB values rather than resources, so no Context is needed. The first
     * color is the same value setInfo gives the description text.
     */
    private static void ensureLikeSpans() {
        if (likeSpans == null) {
            likeSpans = new ForegroundColorSpan[2];
            likeSpans[0] = new ForegroundColorSpan(0xFF323232);
            likeSpans[1] = new ForegroundColorSpan(0xFF666666);
        }
    }

    /**
     * Inflating with attachToRoot true returns this view itself, so root.findViewById and
     * findViewById search the same tree.
     */
    public ActiListItemView(Context context) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.timeline_item, this, true);

        uploadZoneStub = (ViewStub) root.findViewById(R.id.vs_upload_zone);
        divider = (ImageView) root.findViewById(R.id.iv_divider);
        bottomSpace = (Space) root.findViewById(R.id.view_bottom);
        calendarZone = root.findViewById(R.id.calendar);
        dateDotIcon = (ImageView) calendarZone.findViewById(R.id.iv_date_dot);
        monthText = (TextView) calendarZone.findViewById(R.id.tv_month);
        monthUnitText = (TextView) calendarZone.findViewById(R.id.tv_month_unit);
        dayText = (TextView) calendarZone.findViewById(R.id.tv_day);
        dayUnitText = (TextView) calendarZone.findViewById(R.id.tv_day_unit);
        infoText = (TextView) calendarZone.findViewById(R.id.tv_info);
        photoZone = findViewById(R.id.photo_zone);
        actiImage = (ActiImageView) photoZone.findViewById(R.id.acti_image);
        playButton = (ImageView) photoZone.findViewById(R.id.btn_play);

        firstTimeZone = root.findViewById(R.id.first_time_zone);
        firstTimeDesText = (TextView) root.findViewById(R.id.tv_first_time_des);
        firstTimeIcon = (ImageView) root.findViewById(R.id.ft_icon);
        firstTimeIconBg = (ImageView) root.findViewById(R.id.ft_icon_bg);
        praiseText = (MonitorTextView) root.findViewById(R.id.praise_tv);
        descriptionText = (EllipsizingTextView) root.findViewById(R.id.act_description);
        // When the collapsed text is cut off, the full-text label appears. When the text is not
        // cut off, the label stays visible only if it currently reads pick_up. That is the state
        // after the user expanded the text (max lines unlimited), and the collapse option must
        // stay reachable.
        descriptionText.addEllipsizeListener(new EllipsizingTextView.EllipsizeListener() {
            @Override
            public void ellipsizeStateChanged(boolean ellipsized) {
                if (ellipsized){
                    viewAllText.setText(R.string.str_baby_dynamic_full_text);
                    viewAllText.setVisibility(View.VISIBLE);
                }else{
                    if (!viewAllText.getText().toString().equalsIgnoreCase(getContext().getString(R.string.pick_up))){
                        viewAllText.setVisibility(View.GONE);
                    }else{
                        viewAllText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        actiContent = root.findViewById(R.id.acti_content);
        uploadPhotoText = (MonitorTextView) root.findViewById(R.id.upload_photo);
        ownZone = root.findViewById(R.id.own_zone);
        ownerText = (TextView) root.findViewById(R.id.act_owner);
        praiseIcon = (ImageView) root.findViewById(R.id.act_praise);
        locationText = (TextView) root.findViewById(R.id.act_location);
        likeCommentZone = findViewById(R.id.act_like_comment_zone);
        saySomethingView = likeCommentZone.findViewById(R.id.view_say_something);

        sayText = (TextView) saySomethingView.findViewById(R.id.tv_say);
        commentZone = (LinearLayout) likeCommentZone.findViewById(R.id.act_comment_zone);
        commentZoneView = findViewById(R.id.comment_zone_view);
        commentLeftIcon = (ImageView) findViewById(R.id.comment_left_iv);
        quickLikeZone = likeCommentZone.findViewById(R.id.act_quick_like_zone);
        cuteView = quickLikeZone.findViewById(R.id.view_cute);
        cuteText = (TextView) cuteView.findViewById(R.id.tv_cute);
        cuteIcon = (ImageView) cuteView.findViewById(R.id.iv_cute);

        loveView = quickLikeZone.findViewById(R.id.view_love);
        loveText = (TextView) loveView.findViewById(R.id.tv_love);
        loveIcon = (ImageView) loveView.findViewById(R.id.iv_love);

        embView = quickLikeZone.findViewById(R.id.view_emb);
        embText = (TextView) embView.findViewById(R.id.tv_emb);
        embIcon = (ImageView) embView.findViewById(R.id.iv_emb);

        risusView = quickLikeZone.findViewById(R.id.view_risus);
        risusText = (TextView) risusView.findViewById(R.id.tv_risus);
        risusIcon = (ImageView) risusView.findViewById(R.id.iv_risus);

        // Only flips the stored preference and sends a broadcast. This view does not redraw its
        // own header here; the header changes only when it is bound again.
        calendarZone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //处理show days和calendar切换
                boolean isActShowDays = BTEngine.singleton().getSpMgr().getActivitySp().isActShowDays();
                BTEngine.singleton().getSpMgr().getActivitySp().setIsActShowDays(!isActShowDays);
                BTEngine.singleton().getBroadcastMgr().sendChangeActivityTimeMode();
            }
        });

        // Loaded once per view. setInfo sets its bounds before each use because
        // setCompoundDrawables draws with the drawable's existing bounds.
        locationDrawable = context.getResources().getDrawable(R.drawable.ic_activity_location);

        // Spans are prepared here so that getCommentText and getHWText find the arrays filled even
        // on their first call.
        ensureSpans(getContext());

        // The thumbnail index reported by ActiImageView is passed on together with the current
        // actId.
        actiImage.setListener(new ActiImageView.OnThumbClickListener() {
            @Override
            public void onThumbClick(int index) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(actId, index);
                }
            }
        });
        playButton.setOnClickListener(BTViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null){
                    photoClickListener.onPlayVideo(actId);
                }
            }
        }));
        // Opens the operation menu for this row. The praise button in the inflated upload zone
        // (initUploadZone) fires the same callback.
        praiseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showOperListener != null) {
                    showOperListener.onShow(position, actId);
                }
            }
        });
        viewAllText = (TextView) (findViewById(R.id.act_view_all));
        // The current state is decided by comparing the label text with the full-text string.
        // Expanding lifts the line limit; collapsing returns to 5 lines, the same limit setInfo
        // uses. The state is written back to actiItem.isDesExpand so a later setInfo for the same
        // item restores it.
        viewAllText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewAllText.getText().toString().equalsIgnoreCase(getContext().getString(R.string.str_baby_dynamic_full_text))){
                    viewAllText.setText(R.string.pick_up);
                    descriptionText.setMaxLines(Integer.MAX_VALUE);
                    if (actiItem != null){
                        actiItem.isDesExpand = true;
                    }
                }else{
                    viewAllText.setText(R.string.str_baby_dynamic_full_text);
                    descriptionText.setMaxLines(5);
                    if (actiItem != null){
                        actiItem.isDesExpand = false;
                    }
                }
            }
        });
        // Uses the same listener that addCommentViews hands to each comment row. No particular
        // comment is involved here, so cid is 0 and moreClick is false.
        saySomethingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentClickListener != null){
                    commentClickListener.onCommentClick(actId, 0, false);
                }
            }
        });

        heightWeightZone = root.findViewById(R.id.height_weight);
        growthLayout = (LinearLayout) findViewById(R.id.act_growth_ll);
        heightZone = (RelativeLayout) findViewById(R.id.act_growth_height_rl);
        heightText = (MonitorTextView) findViewById(R.id.act_growth_height_tv);
        heightChangeText = (MonitorTextView) findViewById(R.id.act_growth_change_height_tv);
        heightChangeCmText = (MonitorTextView) findViewById(R.id.act_growth_height_change_cm_tv);

        weightZone = (RelativeLayout) findViewById(R.id.act_growth_weight_rl);
        weightText = (MonitorTextView) findViewById(R.id.act_growth_weight_tv);
        weightChangeText = (MonitorTextView) findViewById(R.id.act_growth_change_weight_tv);
        weightChangeCmText = (MonitorTextView) findViewById(R.id.act_growth_change_weight_cm_tv);
        weightChangeKgText = (MonitorTextView) findViewById(R.id.act_growth_change_weight_kg_tv);

        headCircZone = (RelativeLayout) findViewById(R.id.act_growth_head_circ_rl);
        headCircText = (MonitorTextView) findViewById(R.id.act_growth_head_circ_tv);
        headCircChangeText = (MonitorTextView) findViewById(R.id.act_growth_change_head_circ_tv);
        headCircChangeCmText = (MonitorTextView) findViewById(R.id.act_growth_change_head_circ_cm_tv);

        prePgntZone = (RelativeLayout) findViewById(R.id.act_pre_pgnt_rl);
        prePgntHeightText = (MonitorTextView) findViewById(R.id.act_pre_pgnt_height_tv);
        prePgntWeightText = (MonitorTextView) findViewById(R.id.act_pre_pgnt_weight_tv);

        pgntZone = (RelativeLayout) findViewById(R.id.act_pgnt_rl);
        pgntWeightText = (MonitorTextView) findViewById(R.id.act_pgnt_weight_tv);
        pgntRecentWeightText = (MonitorTextView) findViewById(R.id.act_pgnt_change_recent_weight_tv);
        pgntRecentWeightKgText = (MonitorTextView) findViewById(R.id.act_pgnt_change_recent_weight_kg_tv);

        pgntTotalWeightText = (MonitorTextView) findViewById(R.id.act_pgnt_change_total_weight_tv);
        pgntTotalWeightKgText = (MonitorTextView) findViewById(R.id.act_pgnt_change_total_weight_kg_tv);
    }

    /**
     * Listeners are read when a click happens, so setting one after setInfo still takes effect;
     * null silences the callback.
     */
    public void setOnReuploadListener(OnReuploadListener listener) {
        this.reuploadListener = listener;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.photoClickListener = listener;
    }

    public void setOnShowOperListener(OnShowOperListener listener) {
        this.showOperListener = listener;
    }

    /**
     * Unlike the other listeners, this one is also copied into each comment row and the "more" row
     * when addCommentViews builds them. Rows built before this setter is called keep the earlier
     * value until the next setInfo.
     */
    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.commentClickListener = listener;
    }

    public void setOnUploadPhotoClickListener(OnUploadPhotoClickListener listener) {
        this.uploadPhotoClickListener = listener;
    }

    /**
     * Binds every section from info. Width, height, spacing and padding go to the thumbnail grid.
     * Position 0 changes the header background and the divider. An uploadSource of 2 shows the
     * style-1 upload zone with progress. An uploadSource of 0 with a positive actState shows the
     * style-2 text-only zone. archived hides praise, likes and comments. fromSyncAct enables the
     * upload-photo prompt on welcome entries.
     */
    public void setInfo(ActiListItem info, int width, int height, int spacing, int padding, int position, int uploadSource, boolean archived, boolean fromSyncAct) {
        final Context context = getContext();
        actiItem = info;
        actId = info.actId;
        this.position = position;
        // The welcome branch below may attach a click listener, and that makes actiContent
        // clickable. Turning clickability off at the start of every bind stops that listener from
        // firing for an entry that is not a welcome entry.
        actiContent.setClickable(false);
        // The prompt and the text color are changed only by the welcome branch, so both are
        // returned to their defaults first.
        BTViewUtils.setViewGone(uploadPhotoText);
        descriptionText.setTextColor(0xFF323232);
        // A days value of 0 hides the date header altogether; any other value shows it.
        if (info.days != 0) {
            calendarZone.setVisibility(View.VISIBLE);
            // Compares the entry's date with today. Same year, month and day shows "today". Same
            // year and month with a day one lower shows "yesterday". Anything else shows month and
            // day. For example, an entry from the last day of the previous month, viewed on the
            // 1st, fails the same-month test and gets the full date instead of "yesterday".
            final Calendar calendar = BTDateUtils.calendarInstance();
            calendar.setTime(info.time);
            int day = calendar.get(Calendar.DATE);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);

            // 0 for the single today or yesterday label, 1 for the month and day layout. It is
            // used only to pick the bottom margin of infoText below.
            int type = 0;
            calendar.setTime(new Date());
            int todayDay = calendar.get(Calendar.DATE);
            int todayMonth = calendar.get(Calendar.MONTH);
            int todayYear = calendar.get(Calendar.YEAR);

            if(todayMonth == month && year == todayYear){
                if(day == todayDay){
                    monthUnitText.setText(R.string.str_today);
                    monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP,19);
                    BTViewUtils.setViewVisible(monthUnitText);
                    BTViewUtils.setViewGone(monthText);
                    BTViewUtils.setViewGone(dayText);
                    BTViewUtils.setViewGone(dayUnitText);
                }else if(todayDay -1 == day){
                    monthUnitText.setText(R.string.str_yestoday);
                    monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP,19);
                    BTViewUtils.setViewVisible(monthUnitText);
                    BTViewUtils.setViewGone(monthText);
                    BTViewUtils.setViewGone(dayText);
                    BTViewUtils.setViewGone(dayUnitText);
                }else{
                    type = 1;
                    // Calendar.MONTH is zero-based, so 1 is added before formatting; January (0)
                    // is formatted as 1.
                    monthText.setText(DateConverter.formatMonth3(month + 1));
                    monthUnitText.setText(R.string.str_timeline_month_unit);
                    monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
                    dayText.setText(DateConverter.getDayOfMonth2(day));
                    BTViewUtils.setViewVisible(monthUnitText);
                    BTViewUtils.setViewVisible(monthText);
                    BTViewUtils.setViewVisible(dayText);
                    BTViewUtils.setViewVisible(dayUnitText);
                }
            }else{
                type = 1;
                monthText.setText(DateConverter.formatMonth3(month + 1));
                monthUnitText.setText(R.string.str_timeline_month_unit);
                monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
                dayText.setText(DateConverter.getDayOfMonth2(day));
                BTViewUtils.setViewVisible(monthUnitText);
                BTViewUtils.setViewVisible(monthText);
                BTViewUtils.setViewVisible(dayText);
                BTViewUtils.setViewVisible(dayUnitText);
            }

            int iconResId = R.drawable.ic_timeline_date_circle;
            dateDotIcon.setImageResource(iconResId);
            // Only the first row paints the header with the bg color; later rows leave it
            // transparent.
            if(position == 0){
                calendarZone.setBackgroundColor(getResources().getColor(R.color.bg));
            }else{
                calendarZone.setBackgroundColor(Color.TRANSPARENT);
            }

            LinearLayout.LayoutParams itemParam = (LinearLayout.LayoutParams) infoText.getLayoutParams();
            if (itemParam == null) {
                itemParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            // For the month and day layout the margin is 1dp, truncated to pixels, plus one pixel.
            // For example, at a density of 2.75 it is 2 + 1 = 3 px. The today and yesterday layout
            // uses 0.
            int marginBottom = 0;
            if(type != 0){
                marginBottom = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())) + 1;
            }
            itemParam.bottomMargin = marginBottom;
            infoText.setLayoutParams(itemParam);

            BTViewUtils.setViewVisible(infoText);
            // yunDate takes priority. When it is empty the festival text is shown instead, and
            // that may be empty as well.
            if (!TextUtils.isEmpty(info.yunDate)) {
                infoText.setText(info.yunDate);
            } else {
                infoText.setText(info.festival);
            }
        } else {
            BTViewUtils.setViewGone(calendarZone);
        }

        // Divider height is 15dp for the first row, 25dp when a date header is shown, and 18dp
        // otherwise. Every row except the first is indented by the content left margin. The cast
        // requires the divider's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams dividerParam = (RelativeLayout.LayoutParams) divider.getLayoutParams();
        int dividerHeight = 0;
        if(position == 0){
            dividerHeight = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));
        }else {
            if(info.days != 0){
                dividerHeight = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));
            }else {
                dividerHeight = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics()));
            }
        }

        if (dividerParam == null) {
            dividerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dividerHeight);
        }
        int leftMargin = 0;
        if(position != 0){
            leftMargin = getResources().getDimensionPixelSize(R.dimen.time_line_content_left_margin);
        }
        dividerParam.leftMargin = leftMargin;
        dividerParam.height = dividerHeight;
        divider.setLayoutParams(dividerParam);

        // right is compared with 2 in the welcome branch. There it selects which icon appears and
        // whether the upload prompt may appear.
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(info.bid);
        int right = Utils.getBabyRight(baby);

        final int bottomPadding = getResources().getDimensionPixelSize(R.dimen.acti_content_bottom_padding);
        final int textPhotoDis = getResources().getDimensionPixelSize(R.dimen.text_photo_distance);
        // For unsupported entries a fixed tip replaces the description. Compound drawables and
        // padding are cleared so welcome styling from an earlier bind does not remain.
        if (info.isUnSupportActivity) {
            descriptionText.setText(Common.getUnsupportTip(getContext()));
            BTViewUtils.setViewVisible(descriptionText);
            final Drawable drawableLeft = null;
            descriptionText.setCompoundDrawablePadding(textPhotoDis);
            descriptionText.setPadding(0, 0, 0, 0);
            descriptionText.setCompoundDrawables(drawableLeft, null, null, null);
        } else if (!TextUtils.isEmpty(info.des)) {

            // Welcome entries (actiType 4) put the icon above the text, even though the variable
            // is named drawableLeft. The order of tests matters. Pregnancy entries are checked
            // first; for those, when right is not 2 and fromSyncAct is set, the upload prompt is
            // added. Next comes right == 2. Only after both is the icon chosen from the baby's age
            // at the entry's time.
            if (info.actiType == 4) {
                Drawable drawableLeft = null;
                boolean needSetPadding = false;
                boolean isBaseWelcomActi = Utils.isPregnancy(info.bid) || info.isPgntWelcome;
                if (isBaseWelcomActi){
                    drawableLeft =getContext().getResources().getDrawable(R.drawable.ic_activity_welcome_pgnt);
                    if(right != 2 && fromSyncAct){
                        uploadPhotoText.setVisibility(VISIBLE);
                        actiContent.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (uploadPhotoClickListener != null){
                                    uploadPhotoClickListener.onUploadPhotoClick(v);
                                }
                            }
                        });
                        uploadPhotoText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (uploadPhotoClickListener != null){
                                    uploadPhotoClickListener.onUploadPhotoClick(v);
                                }
                            }
                        });
                    }
                }else if(right == 2) {
                    drawableLeft =getContext().getResources().getDrawable(R.drawable.ic_activity_welcome_1);
                }else if (info != null && info.time != null && info.bid > 0L) {
                    baby = BTEngine.singleton().getBabyMgr().getBaby(info.bid);
                    if (baby != null) {
                        // The list holds years, months and days, read from indexes 0, 1 and 2. For
                        // example, [0, 0, 20] selects welcome_3, [0, 3, 10] selects welcome_4, and
                        // [0, 9, 0] or [1, 2, 0] selects welcome_1. A null result leaves both the
                        // icon and the prompt off.
                        ArrayList<Integer> differ = BTDateUtils.calendarInterval(info.time, baby.getBirthday());
                        if (differ != null) {
                            if (fromSyncAct){
                                uploadPhotoText.setVisibility(VISIBLE);
                                actiContent.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (uploadPhotoClickListener != null){
                                            uploadPhotoClickListener.onUploadPhotoClick(v);
                                        }
                                    }
                                });
                                uploadPhotoText.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (uploadPhotoClickListener != null){
                                            uploadPhotoClickListener.onUploadPhotoClick(v);
                                        }
                                    }
                                });
                            }
                            int year = differ.get(0);
                            int month = differ.get(1);
                            int day = differ.get(2);
                            if(year == 0 && month == 0){
                                drawableLeft =getContext().getResources().getDrawable(R.drawable.ic_activity_welcome_3);
                                needSetPadding = true;
                            }else if(year == 0 && month > 0 && month <= EIGHT_MONTH){
                                drawableLeft =getContext().getResources().getDrawable(R.drawable.ic_activity_welcome_4);
                                needSetPadding = true;
                            }else if(year > 0 || month > EIGHT_MONTH){
                                drawableLeft =getContext().getResources().getDrawable(R.drawable.ic_activity_welcome_1);
                                needSetPadding = false;
                            }
                        }
                    }
                }

                // setCompoundDrawables draws with the drawable's own bounds, so bounds are set to
                // its minimum size first; without bounds the icon would not show.
                if(drawableLeft != null){
                    drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                }
                descriptionText.setTextColor(getResources().getColor(R.color.textColor_timeline_welcome));
                descriptionText.setCompoundDrawables(null, drawableLeft, null, null);
                // Both branches of the padding test set the same drawable padding and the same
                // horizontal and bottom padding.
                int dp35 = getResources().getDimensionPixelSize(R.dimen.timeline_activity_welcome_horizontal_padding);
                if(needSetPadding){
                    descriptionText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.timeline_activity_welcome_drawable_padding));
                    descriptionText.setPadding(dp35, 0, dp35, bottomPadding);
                }else{
                    descriptionText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.timeline_activity_welcome_drawable_padding));
                    descriptionText.setPadding(dp35, 0, dp35, bottomPadding);
                }

            } else if (info.actiType == 5) {
                // actiType 5 always shows the same icon above the text and uses the standard
                // text-to-photo spacing with no padding.
                Drawable drawableLeft =getContext().getResources().getDrawable(R.drawable.ic_activity_welcome_2);
                if(drawableLeft != null){
                    drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                }
                descriptionText.setCompoundDrawables(null, drawableLeft, null, null);

                descriptionText.setCompoundDrawablePadding(textPhotoDis);
                descriptionText.setPadding(0, 0, 0, 0);
            } else {
                // Plain entries clear any top icon and padding that a welcome entry left on this
                // view.
                descriptionText.setCompoundDrawablePadding(textPhotoDis);
                descriptionText.setCompoundDrawables(null, null, null, null);
                descriptionText.setPadding(0, 0, 0, 0);
            }
            // Any Exception or StackOverflowError raised while setting the text or line limit is
            // logged, and the rest of the bind goes on.
            try {
                BTViewUtils.setViewVisible(descriptionText);
                descriptionText.setText(info.des, TextView.BufferType.NORMAL);
                // The saved expand state is restored, and the label is set to match it so the
                // toggle handler reads the right state. Whether the label is visible is then
                // decided by the ellipsize listener.
                if (info.isDesExpand){
                    descriptionText.setMaxLines(Integer.MAX_VALUE);
                    viewAllText.setText(R.string.pick_up);
                }else{
                    descriptionText.setMaxLines(5);
                    viewAllText.setText(R.string.str_baby_dynamic_full_text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (StackOverflowError e){
                e.printStackTrace();
            }
        } else {
            // With no description, the full-text label is hidden as well, because there is nothing
            // to expand.
            BTViewUtils.setViewGone(descriptionText);
            BTViewUtils.setViewGone(viewAllText);
        }

        // The first initUploadZone call inflates the stub and sets uploadZoneStub to null; the
        // check that follows confirms the inflation happened. The first style inflated for this
        // view remains in use, and later calls only make the existing zone visible again.
        if (uploadSource == 2) {
            BTViewUtils.setViewGone(ownZone);
            initUploadZone(1);
            if(uploadZoneStub == null && uploadZone != null){
                BTViewUtils.setViewVisible(uploadZone);
                // The texts shown are: 1 waiting, 2 uploading with a percentage, 3 or 6 failed, 5
                // uploading or failed depending on network availability, and any other value
                // succeeded. Each branch sets every control's visibility and starts or stops the
                // animation, so no state is carried over from an earlier bind.
                if (info.actState == 1) {
                    BTViewUtils.setViewVisible(deleteText);
                    BTViewUtils.setViewGone(uploadProIcon);
                    if(uploadAnimation != null){
                        uploadAnimation.stop();
                    }
                    BTViewUtils.setViewGone(uploadDoneIcon);
                    uploadStateText.setText(R.string.upload_waiting);
                    uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_gray));
                    BTViewUtils.setViewGone(reuploadText);
                } else if (info.actState == 2) {
                    BTViewUtils.setViewVisible(deleteText);
                    BTViewUtils.setViewVisible(uploadProIcon);
                    if(uploadAnimation != null){
                        uploadAnimation.start();
                    }
                    uploadDoneIcon.setVisibility(GONE);
                    uploadStateText.setText(getResources().getString(R.string.uploading) + "  " + Math.max(uploadProgress, 1) + "%");
                    uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_gray));
                    BTViewUtils.setViewGone(reuploadText);
                } else if (info.actState == 3 || info.actState == 6) {
                    BTViewUtils.setViewVisible(deleteText);
                    BTViewUtils.setViewVisible(reuploadText);
                    BTViewUtils.setViewGone(uploadProIcon);
                    if(uploadAnimation != null){
                        uploadAnimation.stop();
                    }
                    BTViewUtils.setViewGone(uploadDoneIcon);
                    BTViewUtils.setViewVisible(uploadStateText);
                    uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_failed));
                    // Free space is compared in whole megabytes using integer division. actiType 0
                    // shows the no-memory text at 1 MB or less, actiType 1 at 10 MB or less. For
                    // example, 8 MB free gives the no-memory text for type 1 and the plain failure
                    // text for type 0; 1.9 MB counts as 1.
                    long storeSpace = StorageUtils.getSDAvailableStore();
                    if(info.actiType == 0){
                        if(storeSpace / (1024 * 1024) <= 1){
                            uploadStateText.setText(R.string.upload_failed_no_memory);
                        }else{
                            uploadStateText.setText(R.string.upload_failed);
                        }
                    }else if(info.actiType == 1){
                        if(storeSpace / (1024 * 1024) <= 10){
                            uploadStateText.setText(R.string.upload_failed_no_memory);
                        }else{
                            uploadStateText.setText(R.string.upload_failed);
                        }
                    }else{
                        uploadStateText.setText(R.string.upload_failed);
                    }

                } else if (info.actState == 5) {
                    BTViewUtils.setViewVisible(deleteText);
                    if (BTNetWorkUtils.networkIsAvailable(getContext())) {
                        BTViewUtils.setViewVisible(uploadProIcon);
                        if(uploadAnimation != null){
                            uploadAnimation.start();
                        }
                        BTViewUtils.setViewGone(uploadDoneIcon);
                        uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_gray));
                        uploadStateText.setText(getResources().getString(R.string.uploading) + "  " + Math.max(1, uploadProgress) + "%");
                    } else {
                        BTViewUtils.setViewVisible(reuploadText);
                        BTViewUtils.setViewGone(uploadProIcon);
                        if(uploadAnimation != null){
                            uploadAnimation.stop();
                        }
                        BTViewUtils.setViewGone(uploadDoneIcon);
                        uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_failed));
                        uploadStateText.setText(R.string.upload_failed);
                    }
                } else {
                    BTViewUtils.setViewGone(reuploadText);
                    BTViewUtils.setViewGone(deleteText);
                    BTViewUtils.setViewGone(uploadProIcon);
                    if(uploadAnimation != null){
                        uploadAnimation.stop();
                    }
                    BTViewUtils.setViewVisible(uploadDoneIcon);
                    uploadDoneIcon.setImageResource(R.drawable.ic_upload_uploading_3);
                    uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_gray));
                    uploadStateText.setText(R.string.uploading_succeed);
                }
            }

        } else if(uploadSource == 0 && info.actState > 0){
            BTViewUtils.setViewGone(ownZone);
            initUploadZone(2);
            if(uploadZoneStub == null && uploadZone != null){
                updateUploadState(info, 2);
            }
        }else {
            // No upload zone: the owner line is shown. Praise is hidden for archived entries and
            // for welcome types 4 and 5, and those types also hide the owner text. If building the
            // owner string fails, the failure is logged and the view keeps its earlier text.
            BTViewUtils.setViewVisible(ownZone);
            BTViewUtils.setViewGone(uploadZone);
            if (archived || info.actiType == 4 || info.actiType == 5) {
                BTViewUtils.setViewGone(praiseIcon);
            } else {
                BTViewUtils.setViewVisible(praiseIcon);
            }
            try {
                ownerText.setText(ActiListItem.getActOwnerString(context, info.ownerName, info.createTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(info.actiType == 4 || info.actiType == 5){
                BTViewUtils.setViewGone(ownerText);
            }else {
                BTViewUtils.setViewVisible(ownerText);
            }
        }

        // actiType 3 shows growth figures. actiType 8 shows pregnancy weight: type 1 is the
        // pre-pregnancy record, and any other non-null type goes to setPgntRecord. If
        // pregnantWeight or its type is null, this step leaves the zone's visibility as it was.
        if(info.actiType ==3){
            setGrowthRecord(info);
        }else if(info.actiType == 8){
            if(info.pregnantWeight != null && info.pregnantWeight.getType() != null){
                if(info.pregnantWeight.getType() == 1){
                    setPrePgntRecord(info);
                }else{
                    setPgntRecord(info);
                }
            }
        } else {

            BTViewUtils.setViewGone(heightWeightZone);
        }

        // The location row appears when either the address or the name is present.
        if(info.locationData != null && (!TextUtils.isEmpty(info.locationData.getAddress()) || !TextUtils.isEmpty(info.locationData.getName())) ){
            BTViewUtils.setViewVisible(locationText);
            String address = info.locationData.getAddress();
            String name = info.locationData.getName();
            // The shared drawable gets fresh bounds before each use, because setCompoundDrawables
            // uses its current bounds.
            final Drawable drawableLeft = locationDrawable;
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            // When a name exists it is shown without the icon. The address alone is shown with
            // the icon.
            if(!TextUtils.isEmpty(name)){
                locationText.setText(name);
                locationText.setCompoundDrawables(null, null, null, null);
            }else{
                locationText.setText(address);
                locationText.setCompoundDrawables(drawableLeft, null, null, null);
            }
        }else{
            locationText.setCompoundDrawables(null, null, null, null);
            BTViewUtils.setViewGone(locationText);
        }

        // Archived entries always hide likes and comments, whatever the item contains.
        boolean hasQuickLike = hasQuickLike(info);
        if(archived){
            hasQuickLike = false;
        }
        boolean hasComment = hasComment(info);
        if(archived){
            hasComment = false;
        }

        // The style-1 upload zone also drops the like and comment zone. The bottom spacer then
        // stands in for it, except on welcome types, which show neither.
        if (uploadSource == 2 || (!hasComment && !hasQuickLike)) {
            BTViewUtils.setViewGone(likeCommentZone);
            commentZone.removeAllViews();
            if(info.actiType == 4 || info.actiType == 5){
                BTViewUtils.setViewGone(bottomSpace);
            }else{
                BTViewUtils.setViewVisible(bottomSpace);
            }
        } else {
            BTViewUtils.setViewGone(bottomSpace);
            BTViewUtils.setViewVisible(likeCommentZone);

            // The four slots are filled in the order each like type first appears, whatever the
            // slot's view is named. For example, likes [LOVE a, CUTE b, LOVE c] give types [LOVE,
            // CUTE]: slot 1 shows LOVE with a and c, and slot 2 shows CUTE with b. Slots 3 and 4
            // ask for type 0 and are hidden unless some like has type 0.
            if(hasQuickLike){
                BTViewUtils.setViewVisible(quickLikeZone);
                List<ActiListItem.QuickLikeItem> likeList = info.likeList;
                List<Integer> likeTypeList = getQuickLikeType(likeList);
                if(likeTypeList != null){
                    int likeTypeSize = likeTypeList.size();
                    int likeType1 = 0;
                    if(likeTypeSize > 0){
                        likeType1 = likeTypeList.get(0);
                    }
                    List<ActiListItem.QuickLikeItem> likeList1 = getQuickLikesByType(info.likeList, likeType1);
                    setQuickLike1(context, cuteView, cuteIcon, cuteText, likeType1, likeList1);

                    int likeType2 = 0;
                    if(1 < likeTypeSize){
                        likeType2 = likeTypeList.get(1);
                    }
                    List<ActiListItem.QuickLikeItem> likeList2 = getQuickLikesByType(info.likeList, likeType2);
                    setQuickLike1(context, loveView, loveIcon, loveText, likeType2, likeList2);

                    int likeType3 = 0;
                    if(2 < likeTypeSize){
                        likeType3 = likeTypeList.get(2);
                    }
                    List<ActiListItem.QuickLikeItem> likeList3 = getQuickLikesByType(info.likeList, likeType3);
                    setQuickLike1(context, embView, embIcon, embText, likeType3, likeList3);

                    int likeType4 = 0;
                    if(3 < likeTypeSize){
                        likeType4 = likeTypeList.get(3);
                    }
                    List<ActiListItem.QuickLikeItem> likeList4 = getQuickLikesByType(info.likeList, likeType4);
                    setQuickLike1(context, risusView, risusIcon, risusText, likeType4, likeList4);
                }
            }else{
                BTViewUtils.setViewGone(quickLikeZone);
            }
            // Welcome types never show comments or the say-something row, even when they have
            // likes.
            if(info.actiType == 5 || info.actiType == 4){
                BTViewUtils.setViewGone(commentZoneView);
                BTViewUtils.setViewGone(saySomethingView);
                commentZone.removeAllViews();
            }else{
                if(hasComment){
                    BTViewUtils.setViewVisible(commentZoneView);
                }else{
                    BTViewUtils.setViewGone(commentZoneView);
                }
                LinearLayout.LayoutParams commentP = (LinearLayout.LayoutParams) commentZoneView.getLayoutParams();
                if(commentP == null){
                    commentP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }
                // Comments with no likes above them sit flush at the top (0). Otherwise a 7dp gap
                // separates them from the like rows.
                commentP.topMargin = (hasComment && !hasQuickLike) ? 0 : (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics()));
                commentZoneView.setLayoutParams(commentP);

                LinearLayout.LayoutParams diliverP = (LinearLayout.LayoutParams) commentLeftIcon.getLayoutParams();
                if(diliverP == null){
                    diliverP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                // The left icon is lowered 6dp when like rows are present and 3dp when they are
                // not, which keeps it level with the first visible line.
                diliverP.topMargin = hasQuickLike ?(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics())): (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
                commentLeftIcon.setLayoutParams(diliverP);

                // Called even when there are no comments, so the comment list is cleared of rows
                // from an earlier bind.
                addCommentViews(info.commentList, info.praiseNum, hasQuickLike);

                if(hasQuickLike || hasComment){
                    saySomethingView.setVisibility(VISIBLE);
                }else {
                    saySomethingView.setVisibility(GONE);
                }

                LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) saySomethingView.getLayoutParams();
                if (itemParams == null) {
                    itemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }
                // The say-something row sits 10dp below comments, or 14dp below when there are
                // only likes.
                itemParams.topMargin =  hasComment ? (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())):
                        (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics()));
                saySomethingView.setLayoutParams(itemParams);
            }
        }

        // setUpFtItem prepares info.avatarItem before the load. The default icon is set first, so
        // a slow or failed load still shows it. The background is tinted with the item's color, or
        // with 0xFFA0AAC3 when the color is missing or cannot be parsed.
        if(info.firstTimeData != null){
            setUpFtItem(info);
            BTViewUtils.setViewVisible(firstTimeZone);
            if(!TextUtils.isEmpty(info.firstTimeData.getDes())){
                firstTimeDesText.setText(info.firstTimeData.getDes());
            }else{
                firstTimeDesText.setText("");
            }

            firstTimeIcon.setImageResource(com.dw.babytime.R.drawable.ic_ft_default);
            int firstColor = 0xFFA0AAC3;
            if(!TextUtils.isEmpty(info.firstTimeData.getNormalColor())){
                try{
                    firstColor = Color.parseColor(info.firstTimeData.getNormalColor());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            Drawable stateDrawable_bg = getResources().getDrawable(R.drawable.ft_list_sub_item_bg);
            // With PorterDuff SRC the filter color is drawn in place of the drawable's own pixels.
            stateDrawable_bg.setColorFilter(firstColor, PorterDuff.Mode.SRC);
            firstTimeIconBg.setImageDrawable(stateDrawable_bg);
            // Loads through thumbTarget, not through this view, so the result reaches
            // firstTimeIcon and not the thumbnail grid.
            BTImageLoader.loadImage(ActiListItemView.this, info.avatarItem, thumbTarget);
        }else{
            BTViewUtils.setViewGone(firstTimeZone);
        }

        // Video entries (actiType 1) show at most one thumbnail, the first file. Every other type
        // shows one thumbnail for each file. The play button appears only for video entries that
        // have no audio.
        int thumbNum = 0;
        if(info.actiType == 1){
            FileItem thumbItem = null;
            if (info.fileItemList != null && !info.fileItemList.isEmpty()) {
                thumbItem = info.fileItemList.get(0);
            }
            if(thumbItem != null){
                thumbNum = 1;
            }else{
                thumbNum = 0;
            }
        }else{
            if(info.fileItemList != null){
                thumbNum = info.fileItemList.size();
            }
        }

        actiImage.setThumbNum(thumbNum);
        if(thumbNum <= 0){
            BTViewUtils.setViewGone(photoZone);
        }else{
            BTViewUtils.setViewVisible(photoZone);
            actiImage.setImageViewState(info.fileItemList, width, height, spacing, padding);
            if(info.actiType == 1 && info.audioData == null){
                BTViewUtils.setViewVisible(playButton);
            }else{
                BTViewUtils.setViewGone(playButton);
            }
        }

        // The description's top margin is the small value when there are no thumbnails and no
        // audio, and the large value otherwise. Welcome entries (actiType 4) always use 0.
        int contentUpLocal = getResources().getDimensionPixelSize(R.dimen.acti_content_top_padding);
        int contentUpLocalLarge = getResources().getDimensionPixelSize(R.dimen.acti_content_top_padding_large);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) descriptionText.getLayoutParams();
        if(params == null){
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        if(thumbNum <= 0 && info.audioData == null){
            params.topMargin = contentUpLocal;
        }else{
            params.topMargin = contentUpLocalLarge;
        }

        if(info.actiType == 4){//welcome类型不需要对齐
            params.topMargin = 0;
        }
        descriptionText.setLayoutParams(params);

    }

    /**
     * Both placeholder and error pass null on to loadResult, which clears the matching thumbnail
     * slot.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable error, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * Only the first file whose requestTag matches is updated. A video file always fills slot 0;
     * any other file fills its own index. A result whose tag matches no file of the item bound now
     * is dropped.
     */
    @Override
    public void loadResult(Bitmap item, int requestTag) {
        if (actiItem == null || actiItem.getAllFileList() == null) {
            return;
        }

        for(FileItem fileItem : actiItem.getAllFileList()){
            if(fileItem.requestTag == requestTag){
                if(fileItem.isVideo){
                    setImage(item, 0);
                }else{
                    setImage(item, fileItem.index);
                }
                break;
            }
        }

    }

    /**
     * Drives the style-2 zone through text only: it sets the state text and the delete and
     * reupload buttons, and leaves the progress and done icons alone. It acts only when
     * uploadSource is 2 and info is non-null.
     */
    private void updateUploadState(ActiListItem info, int uploadSource) {
        if (uploadSource == 2 && info != null) {
            if (info.actState == 1) {
                BTViewUtils.setViewVisible(uploadStateText);
                BTViewUtils.setViewGone(deleteText);
                BTViewUtils.setViewGone(reuploadText);
                uploadStateText.setText(R.string.upload_wait);
            } else if (info.actState == 2) {
                BTViewUtils.setViewVisible(uploadStateText);
                BTViewUtils.setViewGone(deleteText);
                BTViewUtils.setViewGone(reuploadText);
                uploadStateText.setText(R.string.uploading_to_wait);
            } else if (info.actState == 3 || info.actState == 6) {
                BTViewUtils.setViewVisible(deleteText);
                BTViewUtils.setViewVisible(reuploadText);
                BTViewUtils.setViewVisible(uploadStateText);
                uploadStateText.setText(R.string.upload_failed);
            } else if (info.actState == 5) {
                // actState 5 shows delete in both cases; reupload appears only when no network is
                // available.
                BTViewUtils.setViewVisible(deleteText);
                if (BTNetWorkUtils.networkIsAvailable(getContext())) {
                    uploadStateText.setText(R.string.upload_wait);
                } else {
                    BTViewUtils.setViewVisible(reuploadText);
                    uploadStateText.setText(R.string.upload_failed);
                }
            } else {
                BTViewUtils.setViewVisible(uploadStateText);
                BTViewUtils.setViewGone(deleteText);
                BTViewUtils.setViewGone(reuploadText);
                uploadStateText.setText(R.string.upload_wait);
            }
        }
    }

    /**
     * Joins the segments and colors each with the span at the same index. The segment count is 3,
     * or 5 when weightChangeStr or headCircStr is set. An unused segment gets an empty range.
     */
    public static CharSequence getHWText(Context context, String heightStr, String heightChangeStr, String weightStr,
                                                           String weightChangeStr, String headCircStr) {
        int []starts;
        int []ends;
        if (TextUtils.isEmpty(weightChangeStr) && TextUtils.isEmpty(headCircStr)){
            starts = new int[3];
            ends = new int[3];
        }else{
            starts = new int[5];
            ends = new int[5];
        }

        // heightStr must not be null, because StringBuilder(null) throws. Later null arguments are
        // appended as the text "null". For example, "170cm", "+2" and "60kg" give the ranges
        // [0,5), [5,7) and [7,11).
        final StringBuilder spannedText = new StringBuilder(heightStr);
        starts[0] = 0;
        ends[0] = spannedText.length();
        starts[1] = spannedText.length();
        spannedText.append(heightChangeStr);
        ends[1] = spannedText.length();
        starts[2] = spannedText.length();
        spannedText.append(weightStr);
        ends[2] = spannedText.length();

        // If only headCircStr is given, slot 3 keeps the range 0 to 0, so the head segment still
        // uses span index 4.
        if (!TextUtils.isEmpty(weightChangeStr)){
            starts[3] = spannedText.length();
            spannedText.append(weightChangeStr);
            ends[3] = spannedText.length();
        }

        if (!TextUtils.isEmpty(headCircStr)){
            starts[4] = spannedText.length();
            spannedText.append(headCircStr);
            ends[4] = spannedText.length();
        }

        ensureSpans(context);
        final SpannableString spanned = new SpannableString(spannedText.toString());
        for (int i = 0; i < starts.length; i++) {
            spanned.setSpan(hwSpans[i], starts[i], ends[i], Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spanned;
    }

    /**
     * Always three segments, colored with hwSpans 0 to 2, so the middle (change) segment gets the
     * second color.
     */
    public static CharSequence getHCText(Context context, String heightStr, String heightChangeStr, String headCircStr) {
        int []starts = new int[3];
        int []ends = new int[3];

        final StringBuilder spannedText = new StringBuilder(heightStr);
        starts[0] = 0;
        ends[0] = spannedText.length();
        starts[1] = spannedText.length();
        spannedText.append(heightChangeStr);
        ends[1] = spannedText.length();
        starts[2] = spannedText.length();
        spannedText.append(headCircStr);
        ends[2] = spannedText.length();

        ensureSpans(context);
        final SpannableString spanned = new SpannableString(spannedText.toString());
        for (int i = 0; i < starts.length; i++) {
            spanned.setSpan(hwSpans[i], starts[i], ends[i], Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spanned;
    }

    /**
     * Joins owner names with ", ", skipping null items and empty names. For example, [A, null, "",
     * B] gives "A, B". A null or empty list gives "".
     */
    public static String getLikeOwnerString(Context context, List<ActiListItem.QuickLikeItem> likes) {
        String likeOwner = "";
        if(likes != null && !likes.isEmpty()){
            for (int i = 0; i < likes.size(); i++){
                ActiListItem.QuickLikeItem quickLikeItem = likes.get(i);
                if(quickLikeItem != null && !TextUtils.isEmpty(quickLikeItem.ownerName)){
                    if(!TextUtils.isEmpty(likeOwner)){
                        likeOwner += ", " + quickLikeItem.ownerName;
                    }else {
                        likeOwner = quickLikeItem.ownerName;
                    }
                }
            }
        }
        return likeOwner;
    }

    /**
     * Null-safe: false for a null item, a null list or an empty list.
     */
    public static boolean hasQuickLike(ActiListItem actiListItem) {
        return actiListItem != null && actiListItem.likeList != null && !actiListItem.likeList.isEmpty();
    }

    public static boolean hasComment(ActiListItem actiListItem) {
        return actiListItem != null && actiListItem.commentList != null && !actiListItem.commentList.isEmpty();
    }

    /**
     * The older quick-like renderer. It uses icons without the 1 suffix and getCommentText with a
     * trailing space after the owners. An unknown likeType leaves iconRes at 0 and the type text
     * empty. Errors while building the row are logged, and the row stays visible.
     */
    public static void setQuickLike(Context context, View quickLikeView, ImageView cute, TextView cuteText, int likeType, List<ActiListItem.QuickLikeItem> likes) {
        if(quickLikeView != null && cute != null && cuteText != null){
            if(likes != null && !likes.isEmpty()){
                BTViewUtils.setViewVisible(quickLikeView);
                BTViewUtils.setViewVisible(cute);
                BTViewUtils.setViewVisible(cuteText);
                try{
                    int iconRes = 0;
                    String likeTypeText = "";
                    if(likeType == IActivity.QUICKLIKE_ITEM_CUTE){
                        iconRes = R.drawable.ic_quicklike_bud;
                        likeTypeText = context.getResources().getString(R.string.str_quicklike_cute);
                    }else if(likeType == IActivity.QUICKLIKE_ITEM_LOVE){
                        iconRes = R.drawable.ic_quicklike_like;
                        likeTypeText = context.getResources().getString(R.string.str_quicklike_love);
                    }else if(likeType == IActivity.QUICKLIKE_ITEM_AMAZING){
                        likeTypeText = context.getResources().getString(R.string.str_quicklike_amaze);
                        iconRes = R.drawable.ic_quicklike_lol;
                    }else if(likeType == IActivity.QUICKLIKE_ITEM_EMBARRASS){
                        likeTypeText = context.getResources().getString(R.string.str_quicklike_emb);
                        iconRes = R.drawable.ic_quicklike_lol;
                    }else if(likeType == IActivity.QUICKLIKE_ITEM_RISUS){
                        iconRes = R.drawable.ic_quicklike_happy;
                        likeTypeText = context.getResources().getString(R.string.str_quicklike_risus);
                    }
                    cute.setImageResource(iconRes);
                    cuteText.setText(getCommentText(context, getLikeOwnerString(context, likes), likeTypeText , true));

                }catch (Exception e){
                    e.printStackTrace();
                }

            }else{
                BTViewUtils.setViewGone(quickLikeView);
                BTViewUtils.setViewGone(cute);
                BTViewUtils.setViewGone(cuteText);
            }
        }

    }

    /**
     * The renderer setInfo uses for all four slots. AMAZING and EMBARRASS share one icon but have
     * different labels. A null or empty likes list hides the slot's container, icon and text
     * together.
     */
    public static void setQuickLike1(Context context, View quickLikeView, ImageView cute, TextView cuteText, int likeType, List<ActiListItem.QuickLikeItem> likes) {
        if(quickLikeView != null && cute != null && cuteText != null){
            if(likes != null && !likes.isEmpty()){
                BTViewUtils.setViewVisible(quickLikeView);
                BTViewUtils.setViewVisible(cute);
                BTViewUtils.setViewVisible(cuteText);
                try{
                    int iconRes = 0;
                    String likeTypeText = "";
                    if(likeType == IActivity.QUICKLIKE_ITEM_CUTE){
                        iconRes = R.drawable.ic_quicklike_bud1;
                        likeTypeText = context.getResources().getString(R.string.str_quicklike_cute);
                    }else if(likeType == IActivity.QUICKLIKE_ITEM_LOVE){
                        iconRes = R.drawable.ic_quicklike_like1;
                        likeTypeText = context.getResources().getString(R.string.str_quicklike_love);
                    }else if(likeType == IActivity.QUICKLIKE_ITEM_AMAZING){
                        likeTypeText = context.getResources().getString(R.string.str_quicklike_amaze);
                        iconRes = R.drawable.ic_quicklike_lol1;
                    }else if(likeType == IActivity.QUICKLIKE_ITEM_EMBARRASS){
                        likeTypeText = context.getResources().getString(R.string.str_quicklike_emb);
                        iconRes = R.drawable.ic_quicklike_lol1;
                    }else if(likeType == IActivity.QUICKLIKE_ITEM_RISUS){
                        iconRes = R.drawable.ic_quicklike_happy1;
                        likeTypeText = context.getResources().getString(R.string.str_quicklike_risus);
                    }
                    cute.setImageResource(iconRes);
                    cuteText.setText(buildLikeText(getLikeOwnerString(context, likes), likeTypeText));

                }catch (Exception e){
                    e.printStackTrace();
                }

            }else{
                BTViewUtils.setViewGone(quickLikeView);
                BTViewUtils.setViewGone(cute);
                BTViewUtils.setViewGone(cuteText);
            }
        }

    }

    /**
     * Keeps the list order and returns null, not an empty list, when nothing matches;
     * setQuickLike1 treats that null as "hide this slot". Null items are skipped.
     */
    public static List<ActiListItem.QuickLikeItem> getQuickLikesByType(List<ActiListItem.QuickLikeItem> likeList, int likeType){
        List<ActiListItem.QuickLikeItem> quickLikeList = null;
        if(likeList != null){
            for(int i = 0 ; i < likeList.size(); i++){
                ActiListItem.QuickLikeItem quickLikeItem = likeList.get(i);
                if(quickLikeItem != null){
                    if(quickLikeItem.likeType == likeType){
                        if(quickLikeList == null){
                            quickLikeList = new ArrayList<>();
                        }
                        quickLikeList.add(quickLikeItem);
                    }
                }
            }
        }
        return quickLikeList;
    }

    /**
     * Returns the distinct like types in the order they first appear, capped at four to match the
     * four slots, and stops scanning once four are found. Never returns null; a null input gives
     * an empty list.
     */
    public static ArrayList<Integer> getQuickLikeType(List<ActiListItem.QuickLikeItem> likeList){
        ArrayList<Integer> list = new ArrayList<>();
        if(likeList != null){
            for(int i = 0 ; i < likeList.size(); i++){
                ActiListItem.QuickLikeItem quickLikeItem = likeList.get(i);
                if(quickLikeItem != null){
                    if(!containsLikeType(list, quickLikeItem.likeType)){
                        list.add(quickLikeItem.likeType);
                    }
                    if(list.size() >= 4){
                        return list;
                    }
                }
            }
        }
        return list;
    }

    /**
     * A linear scan is enough because the list holds at most four types.
     */
    private static boolean containsLikeType(ArrayList<Integer> list, int type) {
        if(list != null){
            for(int i = 0; i < list.size(); i++){
                int aType = list.get(i);
                if(aType == type){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the comment rows from scratch every time. The first six positions are shown,
     * skipping nulls, isAfterMore items and commentType 1; skipped positions still use up one of
     * the six. If the list is longer than six, a "more" row follows, and then every isAfterMore
     * comment from anywhere in the list is appended after it.
     */
    private void addCommentViews(List<ActiListItem.ActCommentItem> list, int praiseNum, boolean hasQuickLike) {
        if(commentZone != null){
            commentZone.removeAllViews();
            boolean hasMore = false;
            if(list == null || list.isEmpty()){
                return;
            }
            if(list.size() > 6){
                hasMore = true;
            }
            for (int i = 0; i < list.size(); i++){
                ActiListItem.ActCommentItem actCommentItem = list.get(i);
                if(i < 6 && actCommentItem != null && !actCommentItem.isAfterMore && actCommentItem.commentType != 1){
                    ActivityCommentItemView commentView = (ActivityCommentItemView) LayoutInflater.from(getContext()).inflate(R.layout.activity_comment_item_view, commentZone, false);
                    commentView.setOnCommentClickListener(commentClickListener);
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
                    // The very first row drops its top padding when no like rows sit above it, so
                    // the text lines up with the left icon. Every other row gets 3dp on all sides.
                    if(hasQuickLike || i > 0){
                        commentView.setPadding(padding, padding, padding, padding);
                    }else{
                        commentView.setPadding(padding, 0, padding, padding);
                    }
                    commentView.setInfo(actCommentItem);
                    commentView.changeLargeTextSize();

                    try{
                        commentZone.addView(commentView);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            if(hasMore){
                // The more row receives praiseNum and actId, and it uses the same comment listener
                // as the rows.
                ActivityCommentMoreItemView moreView = (ActivityCommentMoreItemView) LayoutInflater.from(getContext()).inflate(R.layout.activity_comment_more_item_view, commentZone, false);
                moreView.setOnCommentClickListener(commentClickListener);
                moreView.setInfo(praiseNum, actId);
                moreView.changeLargeTextSize();

                try{
                    commentZone.addView(moreView);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < list.size(); i++) {
                ActiListItem.ActCommentItem actCommentItem = list.get(i);
                if(actCommentItem != null && actCommentItem.isAfterMore && actCommentItem.commentType != 1){
                    // Rows after the more row are added with the padding their layout defines and
                    // are not set to 3dp.
                    ActivityCommentItemView commentView = (ActivityCommentItemView) LayoutInflater.from(getContext()).inflate(R.layout.activity_comment_item_view, commentZone, false);
                    commentView.setOnCommentClickListener(commentClickListener);
                    commentView.setInfo(actCommentItem);
                    commentView.changeLargeTextSize();
                    try{
                        commentZone.addView(commentView);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static boolean hasAudio(ActiListItem actiListItem) {
        return actiListItem != null && actiListItem.audioData != null;
    }

    /**
     * setImage is the single entry point through which loadResult fills a thumbnail slot; it does
     * nothing if the grid is absent.
     */
    public void setImage(Bitmap image, int index) {
        if (actiImage != null) {
            actiImage.setImage(image, index);
        }
    }

    /**
     * Screen coordinates of the praise icon. It returns [0, 0] if the icon is missing or has not
     * yet been placed on screen.
     */
    public int[] getPraiseLocation() {
        int []location = new int[2];
        if (praiseIcon != null) {
            praiseIcon.getLocationOnScreen(location);
        }
        return location;
    }

    /**
     * Uses the drawable's intrinsic height, not the view's measured height, and returns 0 when
     * there is no drawable.
     */
    public int getPraiseHeight() {
        int h = 0;
        if (praiseIcon != null && praiseIcon.getDrawable() != null) {
            h = praiseIcon.getDrawable().getIntrinsicHeight();
        }
        return h;
    }

    public int getPosition() {
        return position;
    }

    public long getActId() {
        return actId;
    }

    /**
     * An enlarged touch area around the praise icon: 25dp beyond the left, top and bottom edges
     * and 20dp beyond the right. For example, an icon at (100, 400) measuring 40 by 40 px at
     * density 2 gives left 50, top 350, right 180 and bottom 490.
     */
    public Rect getPraiseRect(){
        Rect rect = new Rect();
        if(praiseIcon != null){
            int []location = new int[2];
            praiseIcon.getLocationOnScreen(location);
            int extraSize = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));
            int extraRight = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
            rect.top = location[1] - extraSize;
            rect.left = location[0] - extraSize;
            rect.bottom = location[1] + praiseIcon.getMeasuredHeight() + extraSize;
            rect.right = location[0] + praiseIcon.getMeasuredWidth() + extraRight;
        }

        return rect;
    }

    /**
     * With needBlank the space belongs to the owner segment. For example, "Ann" and "cute" give
     * "Ann cute", with [0,4) in owner color and [4,8) in the second color.
     */
    public static CharSequence getCommentText(Context context, String owner, CharSequence content, boolean needBlank) {
        int []starts = new int[2];
        int []ends = new int[2];
        String ownerStr;
        if(needBlank){
            ownerStr = owner + " ";
        }else{
            ownerStr = owner;
        }
        final SpannableStringBuilder commentText = new SpannableStringBuilder(ownerStr);
        starts[0] = 0;
        ends[0] = commentText.length();
        starts[1] = commentText.length();
        commentText.append(content);
        ends[1] = commentText.length();
        ensureSpans(context);
        for (int i = 0; i < starts.length; i++) {
            commentText.setSpan(commentOwnerSpans[i], starts[i], ends[i], Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return commentText;
    }

    private TextView sayText;

    /**
     * Unlike getCommentText, the space belongs to the content segment. For example, "A, B" and
     * "love" give "A, B love", with [0,4) and [4,9). No Context is needed, because likeSpans use
     * fixed colors.
     */
    private static CharSequence buildLikeText(String owner, CharSequence content) {
        int []starts = new int[2];
        int []ends = new int[2];
        String ownerStr;
        ownerStr = owner;
        final SpannableStringBuilder commentText = new SpannableStringBuilder(ownerStr);
        starts[0] = 0;
        ends[0] = commentText.length();
        starts[1] = commentText.length();
        commentText.append(" ").append(content);
        ends[1] = commentText.length();
        ensureLikeSpans();
        for (int i = 0; i < starts.length; i++) {
            commentText.setSpan(likeSpans[i], starts[i], ends[i], Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return commentText;
    }

    /**
     * Can be called only after setInfo has inflated the upload zone, because uploadStateText is
     * assigned only there. The value is also kept for the next bind, which shows at least 1%.
     */
    public void setProgress(int progress){
        uploadProgress = progress;
        if(reuploadText != null){
            reuploadText.setVisibility(GONE);
        }
        uploadStateText.setText(getResources().getString(R.string.uploading) + "  " + progress + "%");
        uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_gray));
    }

    /**
     * Only comment rows are matched by cid; the more row and any other children are passed over.
     */
    private View findCommentView(long cid) {
        if(commentZone != null){
            int childNum = commentZone.getChildCount();
            for (int i = 0; i < childNum; i++){
                View view = commentZone.getChildAt(i);
                if(view != null && view instanceof ActivityCommentItemView){
                    if(((ActivityCommentItemView) view).getCid() == cid){
                        return view;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Recomputes the owner line from the stored item so that its time text can be refreshed
     * without a full rebind. It does nothing before the first setInfo.
     */
    public void updateTime() {
        if(ownerText == null){
            return;
        }
        if(actiItem != null){
            ownerText.setText(ActiListItem.getActOwnerString(getContext(), actiItem.ownerName, actiItem.createTime));
        }
    }

    /**
     * Fired by the reupload and delete buttons of the inflated upload zone.
     */
    public interface OnReuploadListener{
        void onReupload(long actId);
        void onDelete(long actId);
    }

    public interface OnCommentClickListener {
        void onCommentClick(long actId, long cid, boolean moreClick);
        void onLongCommentClick(long actId, long cid);
    }

    public interface OnShowOperListener {
        void onShow(int position, long actId);
    }

    public interface OnSecretTipClickListener{
        void onSecretTipClick(long actId);
    }

    public interface OnUploadPhotoClickListener{
        void onUploadPhotoClick(View view);
    }

    /**
     * Decided from the bound item alone. It does not look at archived or at the entry's type, both
     * of which setInfo also uses to hide the row.
     */
    private View getCommentSayView() {
        if(hasComment(actiItem) || hasQuickLike(actiItem)){
            return saySomethingView;
        }
        return null;
    }

    /**
     * Tries three anchors in turn: the bottom of the comment row with this cid, then the top of
     * the say-something row, then the bottom of this whole view. Each is converted from screen
     * space by subtracting the status bar height. For example, a row at y 900 with height 60 and a
     * 72 px status bar gives 888.
     */
    public int getScrollToY(long cid) {
        View view = findCommentView(cid);
        if(view != null){
            int []location = new int[2];
            view.getLocationOnScreen(location);
            int y = location[1];
            y += view.getMeasuredHeight();
            int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
            int scrollY = y - statusBarHeight;
            return scrollY;
        }
        view = getCommentSayView();
        if(view != null){
            int []location = new int[2];
            view.getLocationOnScreen(location);
            int y = location[1];
            int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
            int scrollY = y - statusBarHeight;
            return scrollY;
        }
        int []location = new int[2];
        this.getLocationOnScreen(location);
        int y = location[1];
        y += this.getMeasuredHeight();
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
        int scrollY = y - statusBarHeight;
        return scrollY;

    }

    /**
     * A ViewStub can be inflated only once, so the layout is chosen before inflate and the stub is
     * set to null afterwards. Later calls only show the existing zone. The progress icon's
     * drawable is cast to AnimationDrawable, which the layout must provide.
     */
    private void initUploadZone(int style){
        if(uploadZoneStub != null){
            if(style == 1){
                uploadZoneStub.setLayoutResource(R.layout.layout_actitemview_uploadzone_style_1);
            }else{
                uploadZoneStub.setLayoutResource(R.layout.layout_actitemview_uploadzone_style_2);
            }

            View view = uploadZoneStub.inflate();
            uploadZoneStub = null;
            if(view != null){
                uploadZone = view.findViewById(R.id.upload_zone);
                uploadDoneIcon = (ImageView) view.findViewById(R.id.iv_upload_done);
                uploadProIcon = (ImageView) view.findViewById(R.id.upload_pro);
                if(uploadProIcon != null){
                    uploadAnimation = (AnimationDrawable) uploadProIcon.getDrawable();
                }

                uploadStateText = (TextView) view.findViewById(R.id.tv_upload_state);
                deleteText = (TextView) view.findViewById(R.id.tv_delete);
                reuploadText = (TextView) view.findViewById(R.id.tv_reupload);

                View uploadPraise = view.findViewById(R.id.img_upload_act_praise);
                if(uploadPraise != null){
                    uploadPraise.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (showOperListener != null) {
                                showOperListener.onShow(position, actId);
                            }
                        }
                    });
                }

                if(reuploadText != null){
                    reuploadText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(reuploadListener != null){
                                reuploadListener.onReupload(actId);
                            }
                        }
                    });
                }

                if(deleteText != null){
                    deleteText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(reuploadListener != null){
                                reuploadListener.onDelete(actId);
                            }
                        }
                    });
                }
            }
        }else{
            BTViewUtils.setViewVisible(uploadZone);
        }
    }

    /**
     * Creates avatarItem once and reuses it on later binds. Icon data that contains "http" is
     * stored as a URL; any other data is stored as gsonData. Display size comes from dimens.
     * Without small-icon data the item is left unchanged.
     */
    private void setUpFtItem(ActiListItem item){
        if(item != null && item.firstTimeData != null && !TextUtils.isEmpty(item.firstTimeData.getSmallIconData())){
            if(item.avatarItem == null){
                item.avatarItem = new FileItem(item.itemType, 0, 1, item.key);
            }
            if(item.firstTimeData.getSmallIconData().contains("http")){
                item.avatarItem.url = item.firstTimeData.getSmallIconData();
            }else{
                item.avatarItem.gsonData = item.firstTimeData.getSmallIconData();
            }
            item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.timeline_ft_list_item_width);
            item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.timeline_ft_list_item_height);
        }
    }

    /**
     * Missing values count as 0, and a value of 0 or less hides its row. A change text of "--"
     * hides its unit label. The weight row sets its second unit label to INVISIBLE rather than
     * GONE, so that label keeps its space. Errors are logged and stop the remaining rows from
     * updating.
     */
    private void setGrowthRecord(ActiListItem info){
        if(info == null){
            return;
        }
        BTViewUtils.setViewVisible(heightWeightZone);
        BTViewUtils.setViewVisible(growthLayout);
        BTViewUtils.setViewGone(prePgntZone);
        BTViewUtils.setViewGone(pgntZone);
        if (info.growthData != null){
            try{
                float height = 0;
                if(info.growthData.getHeight() != null){
                    height = info.growthData.getHeight();
                }
                float weight = 0;
                if(info.growthData.getWeight() != null){
                    weight = info.growthData.getWeight();
                }
                float head = 0;
                if(info.growthData.getHead() != null){
                    head = info.growthData.getHead();
                }
                float heightDiffer = info.heightDiffer;
                float weightDiffer = info.weightDiffer;
                float hwidthDiffer = info.hwDiffer;
                if(height <= 0){
                    BTViewUtils.setViewGone(heightZone);
                }else{
                    BTViewUtils.setViewVisible(heightZone);
                    heightText.setText(GrowthMgr.getHeightStr(getContext(), height));
                    heightChangeText.setText(GrowthMgr.getHeightChangeStr(getContext(), info.heightDiffType, heightDiffer));
                    if("--".equals(heightChangeText.getText().toString().trim())){
                        BTViewUtils.setViewGone(heightChangeCmText);
                    }else{
                        BTViewUtils.setViewVisible(heightChangeCmText);
                    }
                }

                if(weight <= 0){
                    BTViewUtils.setViewGone(weightZone);
                }else{
                    BTViewUtils.setViewVisible(weightZone);
                    weightText.setText(GrowthMgr.getBabyWeightStr(getContext(), weight));
                    weightChangeText.setText(GrowthMgr.getBabyWeightChangeStr(getContext(), info.weightDiffType, weightDiffer));
                    if("--".equals(weightChangeText.getText().toString().trim())){
                        BTViewUtils.setViewGone(weightChangeKgText);
                        BTViewUtils.setViewGone(weightChangeCmText);
                    }else{
                        BTViewUtils.setViewVisible(weightChangeKgText);
                        BTViewUtils.setViewInVisible(weightChangeCmText);
                    }
                }

                if(head <= 0){
                    BTViewUtils.setViewGone(headCircZone);
                }else{
                    BTViewUtils.setViewVisible(headCircZone);
                    headCircText.setText(GrowthMgr.getHeightStr(getContext(), head));
                    headCircChangeText.setText(GrowthMgr.getHeightChangeStr(getContext(), info.hwidthDiffType, hwidthDiffer));
                    if("--".equals(headCircChangeText.getText().toString().trim())){
                        BTViewUtils.setViewGone(headCircChangeCmText);
                    }else{
                        BTViewUtils.setViewVisible(headCircChangeCmText);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Height and weight are cut to whole numbers by intValue, so 165.8 becomes 165. The texts are
     * set only when both values are positive; otherwise they are not touched.
     */
    private void setPrePgntRecord(ActiListItem info){
        if(info == null){
            return;
        }
        BTViewUtils.setViewVisible(heightWeightZone);
        BTViewUtils.setViewGone(growthLayout);
        BTViewUtils.setViewVisible(prePgntZone);
        BTViewUtils.setViewGone(pgntZone);
        if (info.pregnantWeight != null && info.pregnantWeight.getType() != null && info.pregnantWeight.getType() == 1){
            PregnantWeight weightData = info.pregnantWeight;
            float height = 0;
            if(weightData.getHeight() != null){
                height = weightData.getHeight().intValue();
            }
            float weight = 0;
            if(weightData.getWeight() != null){
                weight = weightData.getWeight().intValue();
            }
            if(height > 0 && weight > 0){

                prePgntHeightText.setText(GrowthMgr.getHeightStr(getContext(), height));
                prePgntWeightText.setText(GrowthMgr.getWeightStr(getContext(), weight));

            }
        }

    }

    /**
     * The texts are filled only for type 0. setInfo sends every type other than 1 here, so for any
     * other type the zone is shown but its texts are not updated. Weight is cut to a whole number,
     * and a "--" change hides the matching kg label.
     */
    private void setPgntRecord(ActiListItem info){
        if(info == null){
            return;
        }
        BTViewUtils.setViewVisible(heightWeightZone);
        BTViewUtils.setViewGone(growthLayout);
        BTViewUtils.setViewGone(prePgntZone);
        BTViewUtils.setViewVisible(pgntZone);
        if (info.pregnantWeight != null && info.pregnantWeight.getType() != null && info.pregnantWeight.getType() == 0){
            PregnantWeight weightData = info.pregnantWeight;
            float weight = 0;
            if(weightData.getWeight() != null){
                weight = weightData.getWeight().intValue();
            }

            pgntWeightText.setText(GrowthMgr.getWeightStr(getContext(), weight));
            pgntRecentWeightText.setText(GrowthMgr.getWeightChangeStr(getContext(), info.weightDiffType, info.weightDiffer));
            pgntTotalWeightText.setText(GrowthMgr.getWeightChangeStr(getContext(), info.pgntTotalWeightDiffType, info.pgntTotalWeightDiffer));
            if("--".equals(pgntRecentWeightText.getText().toString().trim())){
                BTViewUtils.setViewGone(pgntRecentWeightKgText);
            }else{
                BTViewUtils.setViewVisible(pgntRecentWeightKgText);
            }
            if("--".equals(pgntTotalWeightText.getText().toString().trim())){
                BTViewUtils.setViewGone(pgntTotalWeightKgText);
            }else{
                BTViewUtils.setViewVisible(pgntTotalWeightKgText);
            }
        }

    }
}
