package unnamed;

import com.dw.babytime.mediapicker.RotateBitmap;

/**
 * What ImageLoader asks of the view it loads for. Positions are given as (offset, index): offset
 * is the position the load started from and index the step from it taken from getLoadOrder, so
 * the image is offset + index. The questions are asked on the loader's worker thread; the
 * results come on the main thread.
 */
public interface ImageLoaderCallback {
    int TYPE_CURRENT = 0;
    int TYPE_NEIGHBOUR = 1;

    /** Whether the image at offset + index has no bitmap yet. */
    boolean needsBitmap(int offset, int index);

    /** Whether the image at offset + index should be decoded again as a neighbour. */
    boolean needsReload(int offset, int index);

    /** The width to decode the image at index for; imageType is TYPE_CURRENT or TYPE_NEIGHBOUR. */
    int getTargetWidth(int imageType, int index);

    /** The steps from the start position to load, in order, e.g. {0, 1, -1}. */
    int[] getLoadOrder();

    /**
     * bitmap keeps its rotation. targetWidth and targetHeight are the size to show it at, in the
     * rotated orientation. This isn't called for an outdated load.
     */
    void onBitmapLoaded(int offset, int index, RotateBitmap bitmap, boolean current, int targetWidth, int targetHeight);

    /**
     * Called only for a load still current when its steps run out.
     */
    void onLoadFinished();
}
