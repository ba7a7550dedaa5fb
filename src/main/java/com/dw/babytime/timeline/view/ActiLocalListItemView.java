/*
 * Builds one timeline row for a locally stored activity: setInfo fills a date label, a
 * description, an optional location line, an optional "first time" badge, and either a photo grid
 * or a single video preview, all from one ActiListItem. The row is itself the image-loader target
 * for grid thumbnails. It keeps the item's file list and sends each loaded bitmap to the grid slot
 * whose FileItem has the same request tag. A separate inner target receives only the badge icon.
 * Thumbnail and video clicks report the actId stored by the most recent setInfo through
 * OnPhotoClickListener.
 */
package com.dw.babytime.timeline.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.sp.SettingSp;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.activity.LocationData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.request.target.ITarget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActiLocalListItemView extends LinearLayout
    implements ITarget<Bitmap>{
    private View topView;
    private View bottomView;
    private TextView dateView;
    private ActiImageView photoView;
    private ActiLocalVideoView videoView;
    /**
     * Read by both click listeners when the click happens, so a recycled row reports the activity
     * it currently shows, not the one it showed when the listeners were attached.
     */
    private long actId = 0;
    private TextView descView;
    private TextView locationView;
    private Drawable locationDrawable;
    /**
     * Starts false, so the first onFontChange from the constructor rescales text only when the
     * large-font setting is already on.
     */
    private boolean largeFont = false;
    private OnPhotoClickListener photoClickListener;
    /**
     * File list that the grid callbacks search by request tag; it stays null until setInfo runs,
     * and the callbacks do nothing until then.
     */
    private List<FileItem> fileItems;

    private View firstTimeZone;
    private TextView firstTimeDesView;
    private ImageView ftIcon;
    private ImageView ftIconBg;
    private int position;
    public ActiLocalListItemView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.timeline_local_item, this, true);
        topView = view.findViewById(R.id.iv_top);
        bottomView = view.findViewById(R.id.iv_bottom);
        dateView = (TextView) view.findViewById(R.id.tv_date);
        photoView = (ActiImageView)view.findViewById(R.id.act_photo);
        videoView = (ActiLocalVideoView)view.findViewById(R.id.act_video);

        firstTimeZone = view.findViewById(R.id.first_time_zone);
        firstTimeDesView = (TextView) view.findViewById(R.id.tv_first_time_des);
        ftIcon = (ImageView)view.findViewById(R.id.ft_icon);
        ftIconBg = (ImageView)view.findViewById(R.id.ft_icon_bg);

        descView = (TextView)view.findViewById(R.id.act_description);
        locationView = (TextView)view.findViewById(R.id.act_location);
        locationDrawable = context.getResources().getDrawable(R.drawable.ic_activity_location);
        // The thumb index from the grid is passed on as-is, together with the current actId.
        photoView.setListener(new ActiImageView.OnThumbClickListener() {
            @Override
            public void onThumbClick(int position) {
                if (photoClickListener != null) {
                    photoClickListener.onLocalPhotoClick(actId, position);
                }
            }
        });
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null){
                    photoClickListener.onLocalVideoClick(actId);
                }
            }
        });
        // Applies the stored font setting to the freshly inflated text views.
        onFontChange();
    }
    public void onFontChange() {
        SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
        // Skips the update when the setting hasn't changed, so text sizes are not adjusted again
        // on repeated calls.
        if (largeFont == settingSp.isLargeFont()) return;
        largeFont = settingSp.isLargeFont();

        BTViewUtils.updateTextSizeAfterFontChange(descView);
        BTViewUtils.updateTextSizeAfterFontChange(firstTimeDesView);
        BTViewUtils.updateTextSizeAfterFontChange(locationView);
        BTViewUtils.updateTextSizeAfterFontChange(dateView);
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener){
        photoClickListener = listener;
    }

    /**
     * photoWidth, photoHeightMin, photoHeightMax and bottom reach the grid only in photo mode.
     * position 0 shows the top view, and showBottom controls the bottom view.
     */
    @SuppressLint("SimpleDateFormat")
    public void setInfo(ActiListItem info, int photoWidth, int photoHeightMin,
                        int photoHeightMax, int bottom, int position, boolean showBottom){
        fileItems = info.getAllFileList();

        if(0 == position){
            topView.setVisibility(View.VISIBLE);
        }else{
            topView.setVisibility(View.GONE);
        }
        if (showBottom) {
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }
        Context context = this.getContext();
        actId = info.actId;
        this.position = position;
        Calendar calendar = BTDateUtils.calendarInstance();
        calendar.setTime(info.time);
        int infoYear  = calendar.get(Calendar.YEAR);
        int infoDay = calendar.get(Calendar.DAY_OF_MONTH);
        int infoMouth = calendar.get(Calendar.MONTH);
        calendar.setTime(new Date());
        int today = calendar.get(Calendar.YEAR);
        int toDay = calendar.get(Calendar.DAY_OF_MONTH);
        int toMonth = calendar.get(Calendar.MONTH);
        // Example: if today is the 15th, an item from the 15th shows "today" and one from the 14th
        // of the same month shows "yesterday". An item from the last day of the previous month
        // falls to the full-date branch.
        if(infoYear == today && toMonth == infoMouth){
            //同一个月的显示文字，今天，昨天或者完整日期
            if(infoDay == toDay){
                dateView.setText(R.string.str_today);
            }else if(toDay - 1 == infoDay){
                dateView.setText(R.string.str_yestoday);
            }else{
                SimpleDateFormat formatter = new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_1));
                dateView.setText(formatter.format(info.time));
            }
        }else{
            //不同月份显示完整日期
            SimpleDateFormat formatter = new SimpleDateFormat(context.getResources()
                    .getString(R.string.data_format_1));
            dateView.setText(formatter.format(info.time));
        }

        Utils.getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(info.bid));
        // A real description uses the normal text color. An empty one shows a hint, chosen by
        // actiType, in the hint color.
        if (!TextUtils.isEmpty(info.des)) {
            try {
               descView.setText(info.des);
               descView.setTextColor(
                    getResources().getColor(R.color.textColor_babylist_item_name));
           } catch (Exception e) {
               e.printStackTrace();
           } catch (StackOverflowError e) {
               e.printStackTrace();
           }
        } else {
            try {
                if (info.actiType == 1) {
                    descView.setText(R.string.str_local_timeline_edit_video);
                } else {
                    descView.setText(R.string.str_local_timeline_edit);
                }
                descView.setTextColor(
                        getResources().getColor(R.color.textColor_timeline_des_hint));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //locationData
        LocationData locationData = info.locationData;
        // The row shows when either the address or the name is present. A name is shown without
        // the icon; with an address and no name, the view shows the address with the icon.
        if (locationData != null && (!TextUtils.isEmpty(info.locationData.getAddress())
                || !TextUtils.isEmpty(info.locationData.getName()))) {
            locationView.setVisibility(View.VISIBLE);
            info.locationData.getAddress();
            String locationName = info.locationData.getName();
            Drawable locationIcon = locationDrawable;
            // setCompoundDrawables draws a drawable within its own bounds, so the shared icon gets
            // its natural size here; without bounds it would not be drawn.
            locationIcon.setBounds(0, 0, locationIcon.getMinimumWidth(),
                    locationIcon.getMinimumHeight());
            if (!TextUtils.isEmpty(locationName)) {
                locationView.setText(locationName);
                locationView.setCompoundDrawables(null, null, null, null);
            } else {
                locationView.setText(info.locationData.getAddress());
                locationView.setCompoundDrawables(locationIcon,
                        null, null, null);
            }
        } else {
            // Clearing the icon as well as hiding the row keeps a recycled row from showing a
            // stale icon later.
            locationView.setCompoundDrawables(null, null, null, null);
            locationView.setVisibility(View.GONE);
        }

        if (info.firstTimeData != null) {
            // Fills info.avatarItem before the load below uses it.
            setUpFtItem(info);
            BTViewUtils.setViewVisible(firstTimeZone);
            if (!TextUtils.isEmpty(info.firstTimeData.getDes())) {
                firstTimeDesView.setText(info.firstTimeData.getDes());
            } else {
                firstTimeDesView.setText("");
            }
            //set icon
            ftIcon.setImageResource(R.drawable.ic_ft_default);
            // Fallback tint, kept when normalColor is empty or Color.parseColor throws on a
            // malformed value.
            int color = 0xffa0aac3;
            if (!TextUtils.isEmpty(info.firstTimeData.getNormalColor())) {
                try {
                    color = Color.parseColor(info.firstTimeData.getNormalColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Drawable drawable = getResources().getDrawable(R.drawable.ft_list_sub_item_bg);
            // Colors the badge background with the tint before it is placed under the icon.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC);
            ftIconBg.setImageDrawable(drawable);
            // Loads into imageTarget rather than this row, so the badge bitmap never goes through
            // the grid's request-tag lookup.
            BTImageLoader.loadImage(this, info.avatarItem, imageTarget);
        } else {
            firstTimeZone.setVisibility(GONE);
        }

        // actiType 1 is a video activity: only the first file is previewed, and a null fileItem is
        // passed on when the list is empty.
        if(info.actiType == 1){
            FileItem fileItem = null;
            if (info.fileItemList != null && !info.fileItemList.isEmpty()) {
                fileItem = info.fileItemList.get(0);
            }
            BTViewUtils.setViewGone(photoView);
            BTViewUtils.setViewVisible(videoView);
            if(videoView != null){
                videoView.setInfo(fileItem);
                videoView.setTagVisible(info.clipedShowType);
            }
        }else{
            BTViewUtils.setViewGone(videoView);
            int num = info.fileItemList.size();
            // The thumb count is set before the visibility choice, so a count of 0 is also applied
            // to the hidden grid.
            photoView.setThumbNum(num);
            if(num > 0){
                BTViewUtils.setViewVisible(photoView);
                photoView.setImageViewState(info.fileItemList, photoWidth, photoHeightMin, photoHeightMax, bottom);
            }else{
                BTViewUtils.setViewGone(photoView);
            }
        }
    }

    /**
     * position is the grid slot index (FileItem.index). A null bitmap is passed on to the grid for
     * that slot.
     */
    public void setImage(Bitmap bitmap, int position){
        if(null != photoView){
            photoView.setImage(bitmap, position);
        }
    }


    public void setVideoThumb(Bitmap bitmap){
        if(null != videoView){
            videoView.setThumb(bitmap);
        }
    }

    /**
     * Goes through loadResult with a null bitmap, which returns at once, so placeholders leave the
     * grid unchanged.
     */
    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * Clears only the first slot whose FileItem has the matching request tag. Tags with no match
     * are ignored.
     */
    @Override
    public void loadError(Drawable errDrawable, int requestTag) {
        if (fileItems == null) return;
        for (FileItem item : fileItems) {
            if (item.requestTag == requestTag) {
                setImage(null, item.index);
                break;
            }
        }
    }

    @Override
    public void loadResult(Bitmap bm, int requestTag) {
        if (bm == null || fileItems == null) {
            return;
        }
        for (FileItem item : fileItems) {
            if (item.requestTag == requestTag) {
                setImage(bm, item.index);
                break;
            }
        }
    }

    public interface OnPhotoClickListener{
        public void onLocalPhotoClick(long actId, int i);
        public void onLocalVideoClick(long actId);
    }

    public ActiLocalVideoView getVideoView() {
        return videoView;
    }

    public int getPosition() {
        return position;
    }

    public long getActId() {
        return actId;
    }

    /**
     * Target for the first-time badge icon only. Placeholders are ignored, and an error puts the
     * default icon back.
     */
    private ITarget<Bitmap> imageTarget = new ITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap bitmap, int requestTag) {
            showBitmap(bitmap, requestTag);
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestTag) {
            if (ftIcon != null) {
                ftIcon.setImageResource(R.drawable.ic_ft_default);
            }
        }

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int requestTag) {

        }

        private void showBitmap(Bitmap bitmap, int requestTag) {
            if (ftIcon != null) {
                ftIcon.setImageBitmap(bitmap);
            }
        }
    };
    /**
     * Returns early when there is no icon data, which leaves the default icon set in setInfo. The
     * FileItem is created once and stored on info, so later binds reuse and update it. Icon data
     * containing "http" is treated as a URL; any other value is stored as gsonData. The display
     * size comes from the dimension resources.
     */
    private void setUpFtItem(ActiListItem info) {
        if (info == null || info.firstTimeData == null || TextUtils.isEmpty(info.firstTimeData.getSmallIconData())) {
            return;
        }
        if (info.avatarItem == null) {
            info.avatarItem = new FileItem(info.itemType, 0, 1, info.key);
        }
        if (info.firstTimeData.getSmallIconData().contains("http")) {
            info.avatarItem.url = info.firstTimeData.getSmallIconData();
        } else {
            info.avatarItem.gsonData = info.firstTimeData.getSmallIconData();
        }
        info.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.timeline_ft_list_item_width);
        info.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.timeline_ft_list_item_height);

    }
}
