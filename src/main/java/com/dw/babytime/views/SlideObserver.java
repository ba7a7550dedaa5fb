package com.dw.babytime.views;

/**
 * Links the large photo view with the thumbnail view it was opened from: when the shown photo
 * changes, the registered thumbnails record where that photo's thumbnail is, so the view can
 * shrink back onto it.
 */
public class SlideObserver {

    public interface OnSlideObserver {
        void notifyObservable(int position);
    }

    /**
     * A single slot: setting it replaces the previous observer, and while it is null notifications
     * are dropped.
     */
    public static OnSlideObserver observer;

    public static void notifyChanged(int position) {
        OnSlideObserver o = observer;
        if (o != null) {
            o.notifyObservable(position);
        }
    }
}
