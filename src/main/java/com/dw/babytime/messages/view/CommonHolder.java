/*
 * Holds the views of one simple list row and also acts as the image-loader target for its
 * thumbnail. Placeholder, error and a null result all clear thumb to a fully transparent colour. A
 * real bitmap replaces it. thumb must be assigned before any load callback arrives.
 */
package com.dw.babytime.messages.view;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.core.imageloader.request.target.ITarget;

public class CommonHolder implements ITarget<Bitmap>{
    public ImageView thumb;
    public TextView titleTv;
    public ImageView div;
    public Object tag;
    @Override
    public void loadPlaceholder(Drawable placeholder, int position) {
        loadResult(null, position);
    }

    @Override
    public void loadError(Drawable errorDrawable, int position) {
        loadResult(null, position);
    }

    @Override
    public void loadResult(Bitmap resourceImages, int position) {
        if(resourceImages != null) {
            thumb.setImageBitmap(resourceImages);
        } else {
            thumb.setImageDrawable(new ColorDrawable(0));
        }
    }
}
