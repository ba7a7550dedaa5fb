/*
 * Grid cell holder for the drag grid. It finds the thumbnail, mask and photo-count views once,
 * then routes taps and long presses to a single OnThumbClickListener. Taps are split by the IType
 * view type, so the add cell and thumbnail cells reach different callbacks. The listener can be
 * set or replaced at any time, because both handlers read the field when an event fires, not when
 * they are created.
 */
package com.dw.babytime.views.drag;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;

public class DragHolder extends RecyclerView.ViewHolder {
    public ImageView thumb;
    public ImageView mask;
    public View photoNumView;
    public TextView photoNumTv;
    private OnThumbClickListener thumbClickListener;

    public DragHolder(View itemView) {
        super(itemView);
        thumb = itemView.findViewById(R.id.thumb);
        mask = itemView.findViewById(R.id.mask);
        photoNumView = itemView.findViewById(R.id.photo_num);
        photoNumTv = itemView.findViewById(R.id.thumb_num);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setListener runs, taps are dropped.
                if (thumbClickListener == null) return;
                // Any view type other than TYPE_ADD or TYPE_SRC is ignored on tap. The position is
                // read at tap time, so it follows moves made since binding.
                if (getItemViewType() == IType.TYPE_ADD) {
                    thumbClickListener.onAdd();
                } else if (getItemViewType() == IType.TYPE_SRC) {
                    thumbClickListener.onThumbClick(getAdapterPosition());
                }

            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener the long press is left unconsumed; otherwise the listener's
                // return value decides whether it is consumed.
                if (thumbClickListener == null) return false;
                return thumbClickListener.onThumbLongClick();
            }
        });
    }

    public void setImage(Bitmap bitmap) {
        if (thumb == null) return;
        // A null bitmap shows a solid ColorDrawable placeholder, so a recycled cell does not keep
        // the previous picture.
        if (bitmap == null) {
            thumb.setImageDrawable(new ColorDrawable(0xfff0f0f0));
        } else {
            thumb.setImageBitmap(bitmap);
        }
    }

    public void setImage(int res) {
        if (thumb == null) return;
        // A resource id of zero or below is ignored, and the view keeps whatever image it already
        // shows.
        if (res > 0) {
            thumb.setImageResource(res);
        }
    }

    public void setListener(OnThumbClickListener clickListener) {
        this.thumbClickListener = clickListener;
    }

}
