/*
 * Holder with one image view and a key string. img is not assigned here, so setImg does nothing
 * until a subclass sets it. setAvatar, setImgWithIndex and isMultImgs are empty or false defaults
 * that a subclass may override.
 */
package com.dw.babytime.views.recyclerview;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

public class BaseRecyclerImgHolder extends BaseRecyclerHolder {
    public ImageView img;
    public String key;
    public BaseRecyclerImgHolder(View itemView) {
        super(itemView);
    }

    public void setImg(Bitmap bitmap) {
        if (img == null) return;
        // A null bitmap shows a solid ColorDrawable, so the row does not keep a recycled picture.
        if (bitmap != null) {
            img.setImageBitmap(bitmap);
        } else {
            img.setImageDrawable(new ColorDrawable(0xffeeeeee));
        }
    }

    public void setAvatar(Bitmap bitmap) {

    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isMultImgs() {
        return false;
    }

    public void setImgWithIndex(Bitmap bitmap,int index){

    }
}
