/*
 * setRelativeInfos can be called more than once. The first call creates the avatar row and inserts
 * it right after the tv_msg child, or at the end if that isn't a direct child. Each call clears
 * the row and refills it. Each avatar first shows a gender default. When there is an avatar item,
 * BTImageLoader loads the image, and its result, placeholder or error callback swaps in the
 * picture or restores the default.
 */
package com.dw.babytime.timeline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.babytime.R;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

/**
 * Root of the new-baby "copy relatives" dialog (layout dialog_new_baby_copy_relative). Besides the
 * message and buttons of the layout it shows a row with the avatars of the relatives that can be
 * copied, right under the message.
 */
public class NewBabyCopyRelativeDialogView extends LinearLayout {
    /**
     * Caps the row: only the first 5 non-null relatives get an avatar.
     */
    private static final int MAX_AVATARS = 5;

    /**
     * Created lazily on the first setRelativeInfos and reused after that.
     */
    private LinearLayout avatarRow;

    public NewBabyCopyRelativeDialogView(Context context) {
        super(context);
    }

    public NewBabyCopyRelativeDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewBabyCopyRelativeDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRelativeInfos(List<RelativeInfo> relatives) {
        if (avatarRow == null) {
            avatarRow = new LinearLayout(getContext());
            avatarRow.setOrientation(HORIZONTAL);
            avatarRow.setGravity(Gravity.CENTER);
            LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rowParams.topMargin = dp(12);
            // If tv_msg isn't found or isn't a direct child, indexOfChild gives -1 and the row is
            // appended last.
            int index = indexOfChild(findViewById(R.id.tv_msg));
            addView(avatarRow, index >= 0 ? index + 1 : getChildCount(), rowParams);
        }
        // Cleared before the null check, so passing null empties the row.
        avatarRow.removeAllViews();
        if (relatives == null) {
            return;
        }
        // A gender equal to this string gets the male default; anything else, null included, gets
        // the female one.
        String male = getResources().getString(R.string.str_babyinfo_copy_relative_code_male);
        int size = dp(40);
        int count = 0;
        for (RelativeInfo info : relatives) {
            if (info == null) {
                continue;
            }
            // Post-increment: for the sixth non-null relative count is already 5, so the loop
            // stops. Null entries are skipped before counting and take no slot.
            if (count++ >= MAX_AVATARS) {
                break;
            }
            final ImageView avatar = new ImageView(getContext());
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = dp(4);
            params.rightMargin = dp(4);
            avatarRow.addView(avatar, params);
            // Final so the anonymous load target can restore the same default.
            final int defaultRes = male.equals(info.getGender())
                    ? R.drawable.ic_relative_default_m : R.drawable.ic_relative_default_f;
            avatar.setImageResource(defaultRes);
            // When the item has no avatarItem, nothing is loaded and the default stays.
            CopyRelativeItem item = new CopyRelativeItem(info);
            if (item.avatarItem != null) {
                // Sizes the load request to the 40 dp square the avatar is shown in.
                item.avatarItem.displayWidth = size;
                item.avatarItem.displayHeight = size;
                BTImageLoader.loadImage(getContext(), item.avatarItem, new ITarget<Bitmap>() {
                    @Override
                    public void loadResult(Bitmap bitmap, int retCode) {
                        if (bitmap != null) {
                            avatar.setImageBitmap(bitmap);
                        } else {
                            avatar.setImageResource(defaultRes);
                        }
                    }

                    @Override
                    public void loadPlaceholder(Drawable drawable, int retCode) {
                        avatar.setImageResource(defaultRes);
                    }

                    @Override
                    public void loadError(Drawable drawable, int retCode) {
                        avatar.setImageResource(defaultRes);
                    }
                });
            }
        }
    }

    /**
     * Density-scaled pixels, truncated toward zero.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
