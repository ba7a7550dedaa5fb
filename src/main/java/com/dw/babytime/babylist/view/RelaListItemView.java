/*
 * Renders one row of a baby's relatives list in three modes that share one inflated layout.
 * setInfo shows a relative with a navigation arrow, setSelectInfo shows a relative with a check
 * image, and setAstInfo shows a recommended relative with an invite button. Each mode first sets
 * the visibility of the arrow, check image and add button and resizes the avatar, so the same view
 * can switch modes between calls. When the image loader reports back through the ITarget
 * callbacks, the stored relative decides the gender default shown if no bitmap arrives. The add
 * button reports the position last given to setPosition to the listener from
 * setOnAddClickListener.
 */
package com.dw.babytime.babylist.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.DateUtils;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.baby.Relative;
import com.dw.core.imageloader.request.target.ITarget;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class RelaListItemView extends RelativeLayout implements ITarget<Bitmap> {
    /**
     * Relative from the last setInfo or setSelectInfo call; loadResult reads it to choose the
     * default avatar gender, and setAstInfo leaves it unchanged.
     */
    private Relative relative;
    /**
     * Set only by setSelectImage and read only by setSelectInfo.
     */
    private int[] selectImages;

    /**
     * Callback for the add button, given the row position set through setPosition.
     */
    public interface OnAddClickListener{
        void onAdd(int position);
    }

    private ImageView mBottomDivider;
    private ImageView mTopDivider;
    private ImageView mHeadIcon;
    private ImageView mHeadMask;
    private TextView mTitleView;
    private TextView mVisitView;
    private ImageView mIconGuardian;
    private ImageView mArrow;
    private ImageView mSelectTv;
    private Button mBtnAdd;

    private View mViewAvatar;
    /**
     * Row index handed to the add listener; it stays 0 until setPosition is called.
     */
    private int position;
    private OnAddClickListener addClickListener;

    /**
     * Index 0 colors the relationship part of a two-part title and also gives the plain title
     * color; index 1 colors the name part. buildTitleSpan reads only indexes 0 and 1.
     */
    private ForegroundColorSpan[] mTitleColorSpans = new ForegroundColorSpan[3];

    public RelaListItemView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children are added to this view and the lookups
        // below search them.
        View view = mInflater.inflate(R.layout.relationship_item,this, true);
        mBottomDivider = (ImageView) view.findViewById(R.id.item_bottom_divider);
        mTopDivider = (ImageView) view.findViewById(R.id.item_top_divider);

        mHeadIcon = (ImageView) view.findViewById(R.id.head_icon);
        mHeadMask = (ImageView) view.findViewById(R.id.head_mask);

        mTitleView = (TextView) view.findViewById(R.id.tv_title_name);
        mVisitView = (TextView) view.findViewById(R.id.tv_count_visite);

        mIconGuardian = (ImageView) view.findViewById(R.id.ic_guardian);
        mArrow = (ImageView) view.findViewById(R.id.arrow);
        mSelectTv = (ImageView) view.findViewById(R.id.iv_select);
        mBtnAdd = (Button) view.findViewById(R.id.btn_add);
        // The click is dropped while no listener is set.
        mBtnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addClickListener != null){
                    addClickListener.onAdd(position);
                }
            }
        });
        mViewAvatar = view.findViewById(R.id.view_avatar);
        mTitleColorSpans[0] = new ForegroundColorSpan(getResources().getColor(R.color.textColor_babylist_item_name));
        mTitleColorSpans[1] = new ForegroundColorSpan(getResources().getColor(R.color.color_666666));
    }

    /**
     * Changes visibility only when it differs from the requested state; hiding uses GONE, and a
     * divider that is already INVISIBLE stays INVISIBLE when asked to hide.
     */
    public void setTopDividerVisible(boolean visible) {
        if (mTopDivider != null) {
            if (visible) {
                if (mTopDivider.getVisibility() == View.INVISIBLE || mTopDivider.getVisibility() == View.GONE) {
                    mTopDivider.setVisibility(View.VISIBLE);
                }
            } else {
                if (mTopDivider.getVisibility() == View.VISIBLE) {
                    mTopDivider.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sets only the left padding of the bottom divider and resets the top, right and bottom
     * padding to 0.
     */
    public void setBottomPadding(int paddingLeft) {
        if (mBottomDivider != null) {
            mBottomDivider.setPadding(paddingLeft, 0, 0, 0);
        }
    }

    /**
     * Reuses the avatar container's current params, cast to RelativeLayout.LayoutParams, and
     * creates new ones only when none are set; width, height and left margin are then overwritten
     * in both cases before being applied.
     */
    private void applyHeadLayout(int width, int height, int leftMargin) {
        if (mViewAvatar != null) {
            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) mViewAvatar.getLayoutParams();
            if (l == null) {
                l = new RelativeLayout.LayoutParams(width, height);
                l.leftMargin = leftMargin;
            }
            l.width = width;
            l.height = height;
            l.leftMargin = leftMargin;
            mViewAvatar.setLayoutParams(l);
        }
    }

    @SuppressLint("SimpleDateFormat")
    public void setInfo(RelaListItem.RelaListRelItem item) {
        // Navigation mode: arrow shown, check image and add button hidden, avatar sized with a
        // 17dp left margin.
        mArrow.setVisibility(View.VISIBLE);
        mSelectTv.setVisibility(View.GONE);
        mBtnAdd.setVisibility(View.GONE);
        mHeadMask.setImageResource(R.drawable.bg_baby_avatar_mask);
        applyHeadLayout(getResources().getDimensionPixelSize(R.dimen.relative_item_head_width),
                getResources().getDimensionPixelSize(R.dimen.relative_item_head_height),
                (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getResources().getDisplayMetrics()));
        relative = item.relative;
        if(item.relative != null){
            String title = item.relative.getTitle();
            String relationshipName = "";
            // Relationship name source: a known code is mapped through
            // Utils.getTitleByRelationship, a custom code uses rsName when it is non-empty, and a
            // null relationship leaves the name empty.
            if(item.relative.getRelationship() != null){
                // 1000: custom relationship, named by rsName
                if(item.relative.getRelationship() != IBaby.RELATIONSHIP_CODE_OTHER) {
                    relationshipName = Utils.getTitleByRelationship(item.relative.getRelationship());
                } else if(!TextUtils.isEmpty(item.relative.getRsName())){
                    relationshipName = item.relative.getRsName();
                }
            }
            // A relationship name that is non-empty and differs from the title gives a two-color
            // span of relationship then title; otherwise the trimmed title, or "", is shown in the
            // first span color. For example name "Mom" with title "Anna" yields "Mom  Anna", while
            // name "Anna" with title "Anna" yields just "Anna".
            if(!TextUtils.isEmpty(relationshipName) && !relationshipName.equals(title)){
                mTitleView.setText(buildTitleSpan(relationshipName.trim(), !TextUtils.isEmpty(title) ? title.trim() : title));
            }else{
                if(!TextUtils.isEmpty(title)){
                    mTitleView.setText(title.trim());
                } else {
                    mTitleView.setText("");
                }
                mTitleView.setTextColor(mTitleColorSpans[0].getForegroundColor());
            }
            long id = 0;
            int visitNum = 0;
            if(item.relative.getVisitNum() != null){
                visitNum = item.relative.getVisitNum();
            }
            // The row is the signed-in user when its UID equals the user manager's UID, and a null
            // UID never matches; such a row gets a marker drawable at the end of the title.
            boolean isMe = item.relative.getUID() != null && item.relative.getUID().longValue() == BTEngine.singleton().getUserMgr().getUID();
            if(isMe){
                mTitleView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_relative_me,0);
            }else{
                mTitleView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }
            if(item.relative.getID() != null){
                id = item.relative.getID();
            }
            // Visit text needs both a non-zero ID and a positive visit count; otherwise the
            // not-arrived invitation text is shown.
            if(id != 0 && visitNum > 0){
                String visitText = "";
                String timeText = "";
                Date timeDate = null;
                // For the user's own row the current time is used instead of the stored visit
                // time.
                if(isMe){
                    timeDate = new Date();
                } else {
                    timeDate  = item.relative.getVisitTime();
                }
                if(timeDate != null){
                    SimpleDateFormat mDateFormat = null;
                    // The date pattern comes from resources: one pattern when
                    // DateUtils.isDifferentYear reports a different year, another for the current
                    // year.
                    boolean isDifferentYear = DateUtils.isDifferentYear(timeDate);
                    if(isDifferentYear){
                        mDateFormat = new SimpleDateFormat(getResources().
                                getString(R.string.data_format_last_year));
                    } else{
                        mDateFormat = new SimpleDateFormat(getResources().
                                getString(R.string.data_format_cur_year));
                    }
                    timeText = getResources().getString(R.string.str_relationshiplist_visite_time, mDateFormat.format(timeDate));
                    visitText = getResources().getString(R.string.str_add_relationship_visitnum, visitNum);
                }else{
                    visitText = getResources().getString(R.string.str_add_relationship_visitnum, visitNum);
                }
                // With a date the result is the count text, two spaces, then the time text;
                // without one it is the count text alone.
                if(!TextUtils.isEmpty(timeText)){
                    visitText += "  " + timeText;
                }
                mVisitView.setText(visitText);
            }else{
                mVisitView.setText(R.string.invite_parent_not_arrival);
            }
            // The guardian icon is shown only when Utils.getRelativeRight reports
            // RELATIVE_RIGHT_ALL for this relative.
            if(Utils.getRelativeRight(item.relative) == IBaby.RELATIVE_RIGHT_ALL){
                mIconGuardian.setVisibility(View.VISIBLE);
            }else{
                mIconGuardian.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selection mode: the same title, visit and guardian logic as setInfo, but with the arrow and
     * add button hidden and the check image shown. The avatar uses transfer or list dimensions
     * with a 10dp margin depending on item.transfer, and the check drawable follows
     * item.isSelected.
     */
    @SuppressLint("SimpleDateFormat")
    public void setSelectInfo(RelaListItem.RelaListRelItem item) {
        mArrow.setVisibility(View.GONE);
        mSelectTv.setVisibility(View.VISIBLE);
        mBtnAdd.setVisibility(View.GONE);
        mHeadMask.setImageResource(R.drawable.bg_baby_avatar_mask);
        if(item.transfer){
            applyHeadLayout(getResources().getDimensionPixelSize(R.dimen.relative_list_transfer_head_width),
                    getResources().getDimensionPixelSize(R.dimen.relative_list_transfer_head_height),
                    (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        }else{
            applyHeadLayout(getResources().getDimensionPixelSize(R.dimen.relative_list_item_head_width),
                    getResources().getDimensionPixelSize(R.dimen.relative_list_item_head_height),
                    (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        }

        relative = item.relative;
        if(item.relative != null){
            String title = item.relative.getTitle();
            String relationshipName = "";
            if(item.relative.getRelationship() != null){
                // 1000: custom relationship, named by rsName
                if(item.relative.getRelationship() != IBaby.RELATIONSHIP_CODE_OTHER) {
                    relationshipName = Utils.getTitleByRelationship(item.relative.getRelationship());
                } else if(!TextUtils.isEmpty(item.relative.getRsName())){
                    relationshipName = item.relative.getRsName();
                }
            }
            if(!TextUtils.isEmpty(relationshipName) && !relationshipName.equals(title)){
                mTitleView.setText(buildTitleSpan(relationshipName.trim(), !TextUtils.isEmpty(title) ? title.trim() : title));
            }else{
                if(!TextUtils.isEmpty(title)){
                    mTitleView.setText(title.trim());
                } else {
                    mTitleView.setText("");
                }
                mTitleView.setTextColor(mTitleColorSpans[0].getForegroundColor());
            }
            long id = 0;
            int visitNum = 0;
            if(item.relative.getVisitNum() != null){
                visitNum = item.relative.getVisitNum();
            }
            boolean isMe = item.relative.getUID() != null && item.relative.getUID().longValue() == BTEngine.singleton().getUserMgr().getUID();
            if(isMe){
                mTitleView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_relative_me,0);
            }else{
                mTitleView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }
            if(item.relative.getID() != null){
                id = item.relative.getID();
            }
            if(id != 0 && visitNum > 0){
                String visitText = "";
                String timeText = "";
                Date timeDate = null;
                if(isMe){
                    timeDate = new Date();
                } else {
                    timeDate  = item.relative.getVisitTime();
                }
                if(timeDate != null){
                    SimpleDateFormat mDateFormat = null;
                    boolean isDifferentYear = DateUtils.isDifferentYear(timeDate);
                    if(isDifferentYear){
                        mDateFormat = new SimpleDateFormat(getResources().
                                getString(R.string.data_format_last_year));
                    } else{
                        mDateFormat = new SimpleDateFormat(getResources().
                                getString(R.string.data_format_cur_year));
                    }
                    timeText = getResources().getString(R.string.str_relationshiplist_visite_time, mDateFormat.format(timeDate));
                    visitText = getResources().getString(R.string.str_add_relationship_visitnum, visitNum);
                }else{
                    visitText = getResources().getString(R.string.str_add_relationship_visitnum, visitNum);
                }
                if(!TextUtils.isEmpty(timeText)){
                    visitText += "  " + timeText;
                }
                mVisitView.setText(visitText);
            }else{
                mVisitView.setText(R.string.invite_parent_not_arrival);
            }
            if(Utils.getRelativeRight(item.relative) == IBaby.RELATIVE_RIGHT_ALL){
                mIconGuardian.setVisibility(View.VISIBLE);
            }else{
                mIconGuardian.setVisibility(View.GONE);
            }
            // Custom drawables apply only when setSelectImage supplied exactly two; otherwise the
            // built-in selected and unselected check drawables are used.
            if(selectImages == null || selectImages.length != 2) {
                if(item.isSelected) {
                    mSelectTv.setImageResource(R.drawable.ic_addnew_privacy_check_sel);
                } else {
                    mSelectTv.setImageResource(R.drawable.ic_addnew_privacy_check_nor);
                }
            } else {
                if(item.isSelected) {
                    mSelectTv.setImageResource(selectImages[0]);
                } else {
                    mSelectTv.setImageResource(selectImages[1]);
                }
            }
        }
    }

    /**
     * Overrides the check drawables for later setSelectInfo calls, img1 when selected and img2
     * when not; the row already shown is not redrawn.
     */
    public void setSelectImage(@DrawableRes int img1, @DrawableRes int img2){
        selectImages = new int[2];
        selectImages[0] = img1;
        selectImages[1] = img2;
    }

    /**
     * Same visibility rules as setTopDividerVisible, applied to the check image.
     */
    public void setSelectTvVisible(boolean visible) {
        if (mSelectTv != null) {
            if (visible) {
                if (mSelectTv.getVisibility() == View.INVISIBLE || mSelectTv.getVisibility() == View.GONE) {
                    mSelectTv.setVisibility(View.VISIBLE);
                }
            } else {
                if (mSelectTv.getVisibility() == View.VISIBLE) {
                    mSelectTv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Recommendation mode: arrow, check image and guardian icon hidden, add button shown, avatar
     * in list dimensions with a 10dp margin. The stored relative is not updated, so a later image
     * callback picks the default avatar from whatever relative an earlier setInfo or setSelectInfo
     * left.
     */
    public void setAstInfo(RelativeRecItem item){
        mArrow.setVisibility(View.GONE);
        mBtnAdd.setVisibility(View.VISIBLE);
        mSelectTv.setVisibility(View.GONE);
        mIconGuardian.setVisibility(View.GONE);
        mHeadMask.setImageResource(R.drawable.bg_baby_avatar_mask);
        applyHeadLayout(getResources().getDimensionPixelSize(R.dimen.relative_list_item_head_width),
                getResources().getDimensionPixelSize(R.dimen.relative_list_item_head_height),
                (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        if(item != null){
            String relation = buildRelationText(item);
            // With a screen name, it becomes the title and the relation text goes underneath;
            // without one the relation text moves into the title and the second line is cleared.
            if(!TextUtils.isEmpty(item.screenName)){
                mTitleView.setText(item.screenName);
                if(!TextUtils.isEmpty(relation)){
                    mVisitView.setText(relation);
                }else{
                    mVisitView.setText("");
                }
            }else{
                if(!TextUtils.isEmpty(relation)){
                    mTitleView.setText(relation);
                }else{
                    mTitleView.setText("");
                }
                mVisitView.setText("");
            }
            // Status 1 shows the added text and 2 the already-invited text, both with the button
            // disabled and its background and padding removed; any other value shows an enabled
            // invite button with background and vertical padding. Every branch sets color,
            // background, padding, text and enabled state, so nothing carries over from a previous
            // binding.
            if(item.status == 1){
                mBtnAdd.setTextColor(0xFF888888);
                mBtnAdd.setBackgroundResource(0);
                mBtnAdd.setPadding(0,0,0,0);
                mBtnAdd.setText(R.string.str_relaive_assist_added);
                mBtnAdd.setEnabled(false);
            }else if(item.status == 2){
                mBtnAdd.setTextColor(0xFF888888);
                mBtnAdd.setBackgroundResource(0);
                mBtnAdd.setPadding(0,0,0,0);
                mBtnAdd.setText(R.string.str_already_invite);
                mBtnAdd.setEnabled(false);
            }else{
                mBtnAdd.setTextColor(0xFFFAB564);
                mBtnAdd.setBackgroundResource(R.drawable.bg_relative_rec_add);
                mBtnAdd.setPadding(0, getResources().getDimensionPixelSize(R.dimen.btn_green_padding_top), 0,
                        getResources().getDimensionPixelSize(R.dimen.btn_green_padding_top));
                mBtnAdd.setText(R.string.str_invite);
                mBtnAdd.setEnabled(true);
            }
        }
    }

    /**
     * Formats the recommender's nickname with the relationship title and returns "" when either is
     * empty. A missing relative or relationship passes -1 to Utils.getTitleByRelationship.
     */
    private String buildRelationText(RelativeRecItem item){
        int relationship = -1;
        if(item.relative != null && item.relative.getRelationship() != null){
            relationship = item.relative.getRelationship();
        }
        String relationText = Utils.getTitleByRelationship(relationship);
        // When Utils.getRelaCode gives 8, the mapped title is replaced by the str_qin string.
        if(Utils.getRelaCode(relationship) == 8){
            relationText = getResources().getString(R.string.str_qin);
        }
        if(!TextUtils.isEmpty(relationText) && !TextUtils.isEmpty(item.recNickName)){
            return getResources().getString(R.string.str_relaive_assist_guanxi, item.recNickName, relationText);
        }
        return "";
    }

    /**
     * A null bitmap falls back to the male or female default drawable chosen by isMan.
     */
    public void setHeadIcon(Bitmap bitmap, boolean isMan){
        if(bitmap != null){
            mHeadIcon.setImageBitmap(bitmap);
        }else{
            if(isMan){
                mHeadIcon.setImageResource(R.drawable.ic_relative_default_m);
            }else{
                mHeadIcon.setImageResource(R.drawable.ic_relative_default_f);
            }
        }
    }

    /**
     * Builds "nick  name" with two color spans: span 0 covers the nickname and its two trailing
     * spaces, span 1 covers the name. A nickname over 10 characters is cut to 10 plus "...". For
     * example "Mom" and "Anna" give "Mom  Anna" with span 0 over 0 to 5 and span 1 over 5 to 9; an
     * empty nick leaves span 0 empty and span 1 starting at 0.
     */
    private CharSequence buildTitleSpan(String nick, String name){
        int[] colorStarts = new int[2];
        int[] colorEnds = new int[2];
        if(!TextUtils.isEmpty(nick)){
            if(nick.length() > 10){
                nick = nick.substring(0,10);
                nick += "...";
            }
        }
        StringBuilder sb = null;
        if(TextUtils.isEmpty(nick)){
            sb = new StringBuilder("");
        }else{
            sb = new StringBuilder(nick + "  ");
        }
        colorStarts[0] = 0;
        colorEnds[0] = sb.length();
        colorStarts[1] = sb.length();
        // A null name appends nothing.
        sb.append(name != null ? name : "");
        colorEnds[1] = sb.length();
        SpannableString ss = new SpannableString(sb.toString());
        for(int i=0;i<2;i++){
            // INCLUSIVE_INCLUSIVE lets text inserted at either edge of a span take that span's
            // color.
            ss.setSpan(mTitleColorSpans[i], colorStarts[i], colorEnds[i], Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return ss;
    }

    public void setPosition(int position){
        this.position = position;
    }

    public void setOnAddClickListener(OnAddClickListener listener){
        this.addClickListener = listener;
    }

    /**
     * Placeholder and error both go through loadResult with no bitmap, so the gender default
     * avatar is shown.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int requestId) {
        loadResult(null, requestId);
    }

    @Override
    public void loadError(Drawable drawable, int requestId) {
        loadResult(null, requestId);
    }

    /**
     * The gender for the default comes from Utils.isMan applied to the stored relative.
     */
    @Override
    public void loadResult(Bitmap bitmap, int requestId) {
        setHeadIcon(bitmap, Utils.isMan(relative));
    }
}
