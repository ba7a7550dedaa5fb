/*
 * Wraps an ImageView in a WeakReference so that a pending request does not keep the view alive,
 * and keys requests by the view's id, its hashCode and the index.
 */
package com.dw.core.imageloader.request.target;

import android.widget.ImageView;

import com.dw.core.imageloader.request.RequestManager;

import java.lang.ref.WeakReference;

/**
 * 通过弱引用持有ImageView的Target
 */
public class ImageViewTarget extends BaseTarget<ImageView> {

    private WeakReference<ImageView> imageView;

    /**
     * 创建ImageView接收的Target
     */
    public ImageViewTarget(RequestManager requestManager, ImageView imageView) {
        super(requestManager);
        this.imageView = new WeakReference<>(imageView);
    }

    /**
     * 设置ImageView
     */
    public void setImageView(ImageView imageView) {
        this.imageView = new WeakReference<>(imageView);
    }

    @Override
    public ImageView getTarget() {
        // The reference field is null after unInit, and its referent may already be collected;
        // either case yields null.
        if (imageView != null) {
            return imageView.get();
        }
        return null;
    }

    /**
     * 由ImageView的id和hashCode生成key，使一个ImageView只对应一条Request
     */

    @Override
    public String getKey() {
        if (imageView == null || imageView.get() == null) {
            return String.valueOf(getIndex());
        } else {
            String key = String.valueOf(getIndex());
            try {
                // Each get() reads the weak reference again, so if the view is collected between
                // calls the NullPointerException is caught and the index-only key stands. For
                // example, id 2131, hashCode 998 and index 0 give "2131 998_0".
                key = this.imageView.get().getId() + " " + this.imageView.get().hashCode() + "_" + getIndex();
            }catch (Exception e){
                e.printStackTrace();
            }

            return key;
        }
    }

    @Override
    public void unInit() {
        super.unInit();
        imageView = null;
    }


}
