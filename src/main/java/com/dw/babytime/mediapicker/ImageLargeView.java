/*
 * Shows a horizontally swipeable, zoomable run of images from an IImageList, drawing the current
 * page plus any neighbour that a partial swipe exposes. Touches pass through
 * ComplexGestureDetector to GestureHandler, which turns them into drag, dragEnd, multi-touch and
 * double-tap calls; these either move the current slot's user matrix or shift scrollX between
 * pages. Releasing a page drag starts a FloatScroller animation that onDraw steps each frame, and
 * when it ends onDraw switches currentPosition, reloads through setImage and notifies the
 * Listener. Decoded bitmaps arrive through an ImageLoader callback into a SlotCache of at most
 * three ImageSlot objects, which also play GIFs with Movie. Nothing is loaded or drawn until start
 * creates the slot cache and loader, and stop frees both.
 */
package com.dw.babytime.mediapicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dw.babytime.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import unnamed.ImageLoader;
import unnamed.ImageLoaderCallback;
import unnamed.LoadQueue;

public class ImageLargeView extends View {
    /**
     * Horizontal gap in pixels between pages; every page-offset formula uses getWidth() + pageGap
     * as the page stride.
     */
    private static final int SPACE_BETWEEN_IMAGES = 0;
    /**
     * Returned to the loader as its load order; the cache holds three slots, matching these three
     * values.
     */
    private static final int[] SCROLL_DIRECTIONS = {
            0, 1, -1
    };
    private static final int DRAG_STATE_NONE = 0;
    private static final int DRAG_STATE_ZOOM = 1;
    private static final int DRAG_STATE_PAN = 2;
    private static final int DRAG_STATE_ZOOM_PAN = 3;
    /**
     * While animating, drag and multi-touch input are refused until onDraw sees the scroller
     * finish and resets the state to none.
     */
    private static final int DRAG_STATE_ANIMATING = 5;
    /**
     * Maximum number of ImageSlot objects kept in SlotCache before the farthest one is reused.
     */
    private static final int RECYCLE_SLOT_MODULE = 3;
    // 拖动和缩放相关的状态变量
    private int dragState = DRAG_STATE_NONE;
    private int pageGap;
    /**
     * Direction of a page swipe, stored with the PAN value for forward (towards the next image)
     * and the ZOOM value for backward; it is not a drag state.
     */
    private int dragDirection = DRAG_STATE_PAN;
    private int screenWidth;
    private Bitmap overlayBitmap;
    private ComplexGestureDetector gestureDetector;
    private final LoadQueue loadQueue = new LoadQueue();
    private int touchSlop;
    /**
     * Scratch buffer shared by every slot's getValue, so matrix reads allocate nothing.
     */
    private final float[] matrixValues = new float[9];
    private boolean needCameraImage;
    private ImageLoader loader;
    private int imageCount;
    private Paint backgroundPaint;
    private SlotCache slots;
    /**
     * Extreme scrollX reached in the current swipe direction; moving back more than touchSlop from
     * it flips dragDirection.
     */
    private float dragOrigin;
    private int currentPosition = 0;
    /**
     * Target page of the running scroll animation, or -1 when the animation only snaps back to the
     * current page.
     */
    private int pendingPosition = -1;
    /**
     * Horizontal page offset in pixels: positive shows part of the next page, negative part of the
     * previous one.
     */
    private float scrollX = 0;
    private float pendingOffset = 0;
    private IImageList imageList = ImageManager.makeEmptyImageList();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    private Listener listener;
    private FloatScroller scroller;
    /**
     * Shared by slots to request a redraw, e.g. to keep a GIF animating frame after frame.
     */
    private final Runnable invalidator = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public ImageLargeView(Context context) {
        this(context, null);
    }

    public ImageLargeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageLargeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        initPaint();
        pageGap = SPACE_BETWEEN_IMAGES;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Drawn centred over pages whose image is a VideoObject.
        overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_video_overlay);
        GestureHandler gesture = new GestureHandler();
        gestureDetector = new ComplexGestureDetector(context, gesture);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the view receiving the rest of the gesture, so move and up events
        // reach the detector.
        return true;// We'll handle all events
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each frame advances the page animation; postInvalidate keeps frames coming until the
        // scroller reports it is done.
        if (scroller != null) {
            boolean more = scroller.computeScrollOffset();
            if (more) {
                scrollX = scroller.getCurrX();
                postInvalidate();
            } else {
                scroller = null;
                // The animation ended at a full page offset, so resetting scrollX to 0 while
                // currentPosition moves by one leaves the picture in the same place on screen.
                scrollX = 0;
                if (pendingPosition != -1) {
                    if (slots != null) {
                        // The page being left stops its GIF and loses its user zoom, so it shows
                        // unzoomed if the user swipes back.
                        slots.stopAnimation(currentPosition);
                        ImageSlot currentSlot = slots.getSlot(currentPosition);
                        if (currentSlot != null) {
                            currentSlot.resetUserMatrix();
                        }
                    }
                    currentPosition = pendingPosition;
                    pendingPosition = -1;
                    // Reloading around the new position lets the loader fill or refresh the
                    // neighbours of the new page.
                    setImage(currentPosition);
                    if (slots != null) {
                        slots.startAnimation(currentPosition);
                    }
                    if (listener != null) {
                        listener.onImageChanged(currentPosition);
                    }
                }
                // Ends DRAG_STATE_ANIMATING so gestures are accepted again; this also runs after a
                // snap-back with no page change.
                dragState = DRAG_STATE_NONE;
            }

        }
        // The whole canvas is filled black first, so areas not covered by a page stay black.
        canvas.drawPaint(backgroundPaint);
        if (slots != null) {
            // draw main image
            slots.drawVisible(canvas);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setImageList(IImageList list) {
        this.imageList = list;
        // The count is cached here and used for bounds checks; it is not refreshed if the list
        // changes later.
        this.imageCount = this.imageList.getCount();
    }

    public void setNeedCameraImage(boolean need) {
        this.needCameraImage = need;
    }

    public void setScreenWidth(int width) {
        this.screenWidth = width;
    }

    /**
     * A fresh SlotCache drops any slot objects from an earlier start; the loader is created once
     * and reused until stop.
     */
    public void start(int position) {
        slots = new SlotCache();
        if (loader == null) {
            loader = new ImageLoader(getContext().getContentResolver());
        }

        setImage(position);
    }

    public void start(Uri imageUri) {
        slots = new SlotCache();
        if (loader == null) {
            loader = new ImageLoader(getContext().getContentResolver());
        }

        // If the Uri is not in the list, or its index is negative, the view opens at position 0.
        IImage currentImage = imageList.getImageForUri(imageUri);
        int position = 0;
        if (currentImage != null) {
            position = imageList.getImageIndex(currentImage);
        }
        if (position < 0) {
            position = 0;
        }
        setImage(position);
    }

    public int getImageCount() {
        return imageCount;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public IImage getCurrentImage() {
        if (currentPosition >= 0 && currentPosition < imageCount) {
            return imageList.getImageAt(currentPosition);
        } else {
            return null;
        }
    }

    public void stop() {
        // Clearing imageCount makes drag refuse input, and clearing slots makes onDraw paint only
        // the background.
        imageList = null;
        imageCount = 0;
        if (loader != null) {
            loader.cancel();
            loader.release();
            loader = null;
        }
        if (slots != null) {
            slots.releaseAll();
            slots = null;
        }
        invalidate();
    }

    private void initPaint() {

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.BLACK);
    }

    private void setImage(int position) {
        // The callback reads the slots field each time it is called, so results that arrive after
        // stop find it null.
        currentPosition = position;
        ImageLoaderCallback callback = new ImageLoaderCallback() {

            // return true if the slot for this position has no bitmap yet
            @Override
            public boolean needsBitmap(int offset, int index) {
                ImageSlot slot = slots.getSlot(offset + index);
                return (slot == null || slot.getBitmap() == null);
            }

            // Reload is wanted when there is no slot or no bitmap for the position, or when the
            // slot's current flag is set.
            @Override
            public boolean needsReload(int offset, int index) {
                ImageSlot slot = slots.getSlot(offset + index);
                if (slot != null) {
                    if (slot.getBitmap() == null) {
                        return true;
                    }
                    return slot.isCurrent();
                }
                return true;
            }

            @Override
            public int getTargetWidth(int imageType, int index) {
                // Every load is sized to the width given by setScreenWidth; it stays 0 if that was
                // never called.
                return screenWidth;
            }

            @Override
            public int[] getLoadOrder() {
                return SCROLL_DIRECTIONS;
            }

            @Override
            public void onBitmapLoaded(int offset, int index, RotateBitmap bitmap, boolean current, int targetWidth, int targetHeight) {
                if (slots == null) {
                    // After stop there is no cache to own the bitmap, so it is recycled at once.
                    bitmap.recycle();
                } else {
                    slots.putBitmap(offset + index, bitmap, current, targetWidth, targetHeight);
                    invalidate();
                }
            }

            @Override
            public void onLoadFinished() {

            }
        };
        if (loader != null) {
            loader.load(position, callback, imageList, loadQueue);
        }
    }

    private int getVisibleStartPos() {
        // Finds the page under the left edge of the view. Example: width 1080, gap 0, current 2,
        // scrollX 300 gives (2160+300)/1080 = 2; scrollX -300 gives 1860/1080 = 1. The result is
        // clamped to the list range.
        int pos = ((getWidth() + pageGap) * currentPosition + (int) scrollX) / (getWidth() + pageGap);
        if (pos > imageCount - 1) {
            pos = imageCount - 1;
        }
        if (pos < 0) {
            pos = 0;
        }
        return pos;
    }

    private int getVisibleEndPos() {
        // Finds the page under the right edge: with width 1080, current 2 and scrollX 300,
        // (3240+300)/1080 = 3, so pages 2 and 3 are both drawn.
        int pos = ((getWidth() + pageGap) * (currentPosition + 1) + (int) (scrollX)) / (getWidth() + pageGap);
        if (pos > imageCount - 1) {
            pos = imageCount - 1;
        }
        if (pos < 0) {
            pos = 0;
        }
        return pos;
    }

    /**
     * dx and dy are scroll distances from the detector, where positive dx means the finger moved
     * left. The method returns false when the list is empty or an animation or pinch is active.
     */
    public boolean drag(float dx, float dy) {
        if (imageCount <= 0) {
            return false;
        }
        if (dragState != DRAG_STATE_NONE && dragState != DRAG_STATE_PAN && dragState != DRAG_STATE_ZOOM) {
            return false;
        }
        if (slots != null) {
            ImageSlot slot = slots.getSlot(currentPosition);
            // While the current image is zoomed in, a drag pans the image instead of the pages;
            // the sign is flipped because the distance points against the finger motion.
            if (slot != null && slot.getCurrentScale() > 1.0f) {
                dragState = DRAG_STATE_ZOOM;
                slot.pan(-dx, -dy);
                slot.constrainBounds(true, true);
                invalidate();
                return true;
            }
        }
        if (dragState == DRAG_STATE_NONE) {
            // The first move sets the swipe direction from the sign of dx: positive is forward,
            // anything else is backward.
            if (dx > 0) {
                dragDirection = DRAG_STATE_PAN;
            } else {
                dragDirection = DRAG_STATE_ZOOM;
            }
            dragState = DRAG_STATE_PAN;
            dragOrigin = 0;
            scrollX = dx;
        } else {
            scrollX += dx;
            // The direction flips only after moving back beyond touchSlop from the extreme point.
            // Example: touchSlop 16, forward, scrollX peaked at 200, now 180: 200 - 180 = 20 > 16,
            // so the swipe becomes backward.
            if (dragDirection == DRAG_STATE_PAN) {
                if (dx > 0) {
                    dragOrigin = scrollX;
                } else if (dragOrigin - scrollX > touchSlop) {
                    dragDirection = DRAG_STATE_ZOOM;
                    dragOrigin = scrollX;
                }
            } else {
                if (dx < 0) {
                    dragOrigin = scrollX;
                } else if (scrollX - dragOrigin > touchSlop) {
                    dragDirection = DRAG_STATE_PAN;
                    dragOrigin = scrollX;
                }
            }
        }
        invalidate();
        return true;
    }

    /**
     * The settle decision depends only on dragDirection and the sign of scrollX; the velocity
     * arguments and the fling flag are not read.
     */
    public void dragEnd(float vx, float vy, boolean flngSucceded) {
        if (dragState != DRAG_STATE_PAN) {
            // Ending a pan of a zoomed image just returns to idle; no page animation runs.
            if (dragState == DRAG_STATE_ZOOM) {
                dragState = DRAG_STATE_NONE;
            }
            return;
        }
        boolean atEdge = false;
        if (dragDirection == DRAG_STATE_PAN) {
            if (currentPosition < imageCount - 1 && scrollX > 0) {
                atEdge = true;
                // Animates to a full page forward. Example: width 1080, scrollX 300 gives a
                // distance of 780, ending at 1080.
                startScrollAnimation(scrollX, 0, getWidth() + pageGap - scrollX, 0);
                pendingPosition = currentPosition + 1;
            }
        } else {
            int minPosition = 0;
            // With the camera entry enabled, position 0 cannot be reached by swiping back.
            if (needCameraImage) {
                minPosition = 1;
            }
            if (currentPosition > minPosition && scrollX < 0) {
                atEdge = true;
                // Animates to a full page back. Example: width 1080, scrollX -300 gives -(1080 -
                // 300) = -780, ending at -1080.
                startScrollAnimation(scrollX, 0, -(getWidth() + pageGap + scrollX), 0);
                pendingPosition = currentPosition - 1;
            }
        }
        if (!atEdge) {
            // No page change is allowed, so scrollX animates back to 0 and pendingPosition stays
            // -1.
            startScrollAnimation(scrollX, 0, -scrollX, 0);
        }
    }

    private void startScrollAnimation(float fromX, float fromY, float dx, float dy) {
        // Setting the animating state before the scroller starts blocks drag and multi-touch until
        // onDraw finishes the animation.
        dragState = DRAG_STATE_ANIMATING;
        if (scroller == null) {
            scroller = new FloatScroller(getContext());
        }
        scroller.startScroll(fromX, fromY, dx, dy, 300);
        invalidate();
    }

    public boolean multiTouchBegin(Point p1, Point p2) {
        if (dragState == DRAG_STATE_ANIMATING) {
            return false;
        }
        dragState = DRAG_STATE_ZOOM_PAN;
        return true;

    }

    public boolean multiTouchMove(Point p1, Point p2, double scaleFactor, double rotationAngle, float currentSpan,
                                  float previousSpan) {
        if (dragState == DRAG_STATE_ANIMATING) {
            return false;
        }
        if (dragState != DRAG_STATE_ZOOM_PAN) {
            dragState = DRAG_STATE_ZOOM_PAN;
        }

        // The midpoint of the two fingers is computed, but clampZoom zooms around the view centre.
        float px = (p1.x + p2.x) / 2.0f;
        float py = (p1.y + p2.y) / 2.0f;
        if (slots != null) {
            ImageSlot slot = slots.getSlot(currentPosition);
            if (slot != null) {
                slot.clampZoom((float) scaleFactor, px, py);
                invalidate();
            }
        }
        return true;
    }

    public void multiTouchEnd(Point p1, Point p2) {
        if (dragState != DRAG_STATE_ZOOM_PAN)
            return;
        dragState = DRAG_STATE_NONE;

    }

    private void toggleZoom(float centerX, float centerY) {
        if (slots == null) {
            return;
        }
        ImageSlot slot = slots.getSlot(currentPosition);
        if (slot == null) {
            return;
        }
        // Double tap toggles: a zoomed image returns to scale 1 around the view centre; otherwise
        // it zooms to the slot's maximum, centred on the tapped point.
        if (slot.getCurrentScale() > 1.0f) {
            slot.scaleTo(1.0f);
        } else {
            slot.zoomAt(slot.getMaxScale(), centerX, centerY);
        }
        invalidate();
    }

    class GestureHandler extends ComplexGestureDetector.SimpleOnGestureListener {

        private GestureHandler() {
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps are ignored during a drag, pinch or animation.
            if (dragState == DRAG_STATE_NONE) {
                toggleZoom(e.getX(), e.getY());
                return true;
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A cancelled gesture is not reported as a tap to the listener.
            if ((MotionEvent.ACTION_CANCEL) != e.getAction()) {
                if (listener != null) {
                    listener.onSingleTap();
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float v, float v1) {
            // Flings are not handled here; page settling happens in onScrollEnd.
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            return drag(dx, dy);
        }

        @Override
        public boolean onScrollStart(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return drag(distanceX, distanceY);
        }

        @Override
        public void onScrollEnd(MotionEvent e1, MotionEvent e2, float vx, float vy, boolean scrollSucceeded) {
            dragEnd(vx, vy, scrollSucceeded);
        }

        @Override
        public boolean onMultiTouchMove(ComplexGestureDetector detector) {
            Point p1 = detector.getCurrentPoint0();
            Point p2 = detector.getCurrentPoint1();
            return multiTouchMove(p1, p2, detector.getScaleFactor(), detector.getRotateAngle(), detector.getCurrentSpan(), detector.getPreviousSpan());
        }

        @Override
        public boolean onMultiTouchBegin(ComplexGestureDetector detector) {
            Point p1 = detector.getCurrentPoint0();
            Point p2 = detector.getCurrentPoint1();
            return multiTouchBegin(p1, p2);
        }

        @Override
        public void onMultiTouchEnd(ComplexGestureDetector detector) {
            Point p1 = detector.getCurrentPoint0();
            Point p2 = detector.getCurrentPoint1();
            multiTouchEnd(p1, p2);
        }
    }

    @SuppressLint("UseSparseArrays")
    class SlotCache {

        private final HashMap<Integer, ImageSlot> slots = new HashMap<Integer, ImageSlot>();

        public void putBitmap(int postion, RotateBitmap rotateBitmap, boolean current, int targetWidth, int targetHeight) {
            // Positions outside the current list range trip the assertion.
            Util.Assert(postion >= 0 && postion < imageCount);
            ImageSlot slot = slots.get(postion);
            if (slot == null) {
                // A new position takes a fresh slot while the cache has room, otherwise the
                // farthest slot, wiped by recycle before it is reassigned.
                slot = evictSlot();
                slot.recycle();
                slot.setPosition(postion);
                slots.put(postion, slot);
            }
            slot.setBitmap(rotateBitmap, current, targetWidth, targetHeight);
        }

        public ImageSlot getSlot(int postion) {
            return slots.get(postion);
        }

        // Reuses the slot farthest from the current position once the cache is full.
        private ImageSlot evictSlot() {
            // When full, the cache holds at least two positions other than the current one, so a
            // slot is always chosen. Example: current 5, cached {4, 5, 6}: both neighbours are at
            // distance 1, and the strict comparison keeps whichever the map iterates first.
            if (slots.size() < RECYCLE_SLOT_MODULE) {
                return new ImageSlot();
            }
            int postion = -1;
            int maxiumnDistance = -1;
            for (int pos : slots.keySet()) {
                int distance;
                if (pos > currentPosition) {
                    distance = pos - currentPosition;
                } else if (pos < currentPosition) {
                    distance = currentPosition - pos;
                } else {
                    continue;
                }
                if (distance > maxiumnDistance) {
                    postion = pos;
                    maxiumnDistance = distance;
                }
            }
            return slots.remove(postion);
        }

        public void stopAnimation(int postion) {
            ImageSlot slot = slots.get(postion);
            if (slot == null) {
                return;
            }
            slot.stopMovie();

        }

        public void startAnimation(int postion) {
            ImageSlot slot = slots.get(postion);
            if (slot == null) {
                return;
            }
            slot.loadGif();
        }

        public void releaseAll() {
            for (ImageSlot slot : slots.values()) {
                slot.release();
            }
            slots.clear();
        }

        public void drawVisible(Canvas canvas) {
            int start = getVisibleStartPos();
            int end = getVisibleEndPos();
            int pageWidth = getWidth() + pageGap;
            for (int i = start; i <= end; i++) {
                ImageSlot slot = slots.get(i);
                if (slot != null) {
                    // Each page is placed at its distance from the current page in whole page
                    // widths; drawFrame then subtracts scrollX. Example: page 3 with current 2,
                    // width 1080 and scrollX 300 is drawn at x 780.
                    int offset = (i - currentPosition) * pageWidth;
                    slot.draw(canvas, offset);
                }
            }
        }

    }

    class ImageSlot {
        private RotateBitmap bitmap = null;
        private boolean current = false;
        private Matrix baseMatrix = new Matrix();
        private Matrix userMatrix = new Matrix();
        private float minScale = 1.0f;
        private float maxScale = 2.0f;
        private float fitScale = 2.0f;
        private int targetWidth = 0;
        private int targetHeight = 0;
        private int position = -1;
        private Bitmap frameBitmap = null;
        private Movie movie = null;
        private long movieStartTime = 0;

        public ImageSlot() {
        }

        public void setBitmap(RotateBitmap bitmap, boolean current, int targetWidth, int targetHeight) {
            this.current = current;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;

            // A slot at the current page whose current flag is false starts its GIF here; loadGif
            // returns early if a movie already exists.
            if (!this.current && this.position == currentPosition) {
                loadGif();
            }

            // When one bitmap replaces another, the user zoom and pan are kept and only the base
            // matrix is recomputed; a first bitmap or a null starts with an identity user matrix.
            if (this.bitmap != null && bitmap != null) {
                onBitmapChanged(bitmap);
                this.bitmap.recycle();

                this.bitmap = bitmap;
                updateMatrix();
            } else {
                this.bitmap = bitmap;
                userMatrix.reset();
                updateMatrix();
            }
        }

        public float getMaxScale() {
            // This is the user-matrix multiplier that reaches the largest allowed scale, not an
            // absolute bitmap scale.
            return fitScale;
        }

        public RotateBitmap getBitmap() {
            return bitmap;
        }

        public boolean isCurrent() {
            return current;
        }

        // onBitmapChanged will not clear the movie resource, so stopMovie
        // is needed when the picture is not current one.
        public void stopMovie() {
            if (movie != null) {
                movie = null;
            }
            movieStartTime = 0;
        }

        public void loadGif() {
            // Returning early avoids decoding the file again while a movie is already loaded.
            if (movie != null) {
                return;
            }
            IImage currentImage = imageList.getImageAt(position);
            final String type = currentImage.getMimeType();
            // Only items with the GIF MIME type are decoded as movies; all others keep the still
            // bitmap.
            if (!"image/gif".equals(type)) {
                return;
            }
            final String filePath = currentImage.getDataPath();

            loadMovie(filePath);
            // A redraw is requested only if this position is currently visible.
            if (this.isOnScreen()) {
                invalidator.run();
            }
        }

        public void setPosition(int pos) {
            this.position = pos;
        }

        public void resetUserMatrix() {
            userMatrix.reset();
        }

        private void onBitmapChanged(RotateBitmap bitmap) {

        }

        public void updateMatrix() {
            // The base matrix rotates the bitmap, fits it in the view without exceeding maxScale,
            // then centres it. Example: view 1080x1920, bitmap 540x960, target width 1080:
            // maxScale 4, scale min(2, 2) = 2, offsets 0, fitScale 4 / 2 = 2.
            baseMatrix.reset();

            if (bitmap == null) {
                return;
            }

            baseMatrix.postConcat(bitmap.getRotateMatrix());

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            if (targetWidth > 0 && targetHeight > 0) {
                // With a known target size the largest scale is twice the target width per bitmap
                // pixel; without one, the defaults 2 and 1 apply.
                maxScale = targetWidth * 2.0f / bitmapWidth;
                minScale = targetWidth * 1.0f / bitmapWidth;
            } else {
                maxScale = 2.0f;
                minScale = 1.0f;
            }

            float scaleX = ImageLargeView.this.getWidth() / (float) bitmapWidth;
            float scaleY = ImageLargeView.this.getHeight() / (float) bitmapHeight;
            float scale = scaleX > scaleY ? scaleY : scaleX;

            // minScale never exceeds the fit scale, so a fitted image is never below the minimum.
            if (minScale >= scale) {
                minScale = scale;
            }

            if (scale > maxScale) {
                scale = maxScale;
            }
            baseMatrix.postScale(scale, scale);

            float tx = ImageLargeView.this.getWidth() / 2f - bitmapWidth * scale / 2f;
            float ty = ImageLargeView.this.getHeight() / 2f - bitmapHeight * scale / 2f;

            baseMatrix.postTranslate(tx, ty);
            // Because zoom is applied on top of the base scale, dividing maxScale by the base
            // scale gives the user-matrix limit.
            fitScale = maxScale / scale;

        }

        /**
         * Returns the slot to its initial state so evictSlot can reuse it for another position.
         */
        public void recycle() {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            if (frameBitmap != null) {
                frameBitmap.recycle();
                frameBitmap = null;
            }

            current = false;
            baseMatrix.reset();
            userMatrix.reset();
            minScale = 1.0f;
            maxScale = 2.0f;
            fitScale = 2.0f;
            targetWidth = 0;
            targetHeight = 0;
            position = -1;
            movie = null;
            movieStartTime = 0;
        }

        private float getValue(Matrix matrix, int whichValue) {
            matrix.getValues(matrixValues);
            return matrixValues[whichValue];
        }

        private float getScale(Matrix matrix) {
            // Reading only MSCALE_X works as a scale because the user matrix only gets uniform
            // scaling and translation.
            return getValue(matrix, Matrix.MSCALE_X);
        }

        public float getCurrentScale() {
            return getScale(userMatrix);
        }

        // Centers the image when it is smaller than the view, otherwise keeps its edges on screen.
        public void constrainBounds(boolean horizontal, boolean vertical) {
            if (bitmap == null) {
                return;
            }
            // The bitmap bounds are mapped through base then user matrix to get the on-screen
            // rectangle.
            Matrix m = new Matrix(baseMatrix);
            m.postConcat(userMatrix);
            RectF rect = new RectF(0, 0, bitmap.getBitmap().getWidth(), bitmap.getBitmap().getHeight());
            m.mapRect(rect);
            float height = rect.height();
            float width = rect.width();
            float deltaX = 0;
            float deltaY = 0;
            if (vertical) {
                float viewHeight = ImageLargeView.this.getHeight();
                // A smaller image is centred; a larger one has any gap at an edge closed. Example:
                // view 1920, image 1000 tall with top 100: deltaY = 460 - 100 = 360.
                if (height < viewHeight) {
                    deltaY = (viewHeight - height) / 2 - rect.top;
                } else if (rect.top > 0) {
                    deltaY = -rect.top;
                } else if (rect.bottom < viewHeight) {
                    deltaY = ImageLargeView.this.getHeight() - rect.bottom;
                }
            }
            if (horizontal) {
                float viewWidth = ImageLargeView.this.getWidth();
                if (width < viewWidth) {
                    deltaX = (viewWidth - width) / 2 - rect.left;
                } else if (rect.left > 0) {
                    deltaX = -rect.left;
                } else if (rect.right < viewWidth) {
                    deltaX = viewWidth - rect.right;
                }
            }
            translate(deltaX, deltaY);
        }

        private void translate(float dx, float dy) {
            userMatrix.postTranslate(dx, dy);
        }

        public void pan(float dx, float dy) {
            translate(dx, dy);
        }

        private void zoomTo(float scale, float centerX, float centerY) {
            // The target is capped at fitScale; deltaScale converts it to the factor for
            // postScale. Example: current 1, target 2 gives postScale(2).
            if (scale > fitScale) {
                scale = fitScale;
            }
            float deltaScale = scale / getCurrentScale();
            userMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
            // Zooming out can pull an edge inside the view, so bounds are corrected after every
            // zoom.
            constrainBounds(true, true);
        }

        public void scaleTo(float scale) {
            zoomTo(scale, ImageLargeView.this.getWidth() / 2f, ImageLargeView.this.getHeight() / 2f);
        }

        // Moves the given point to the view center, then zooms around the center.
        public void zoomAt(float scale, float x, float y) {
            float centerX = ImageLargeView.this.getWidth() / 2f;
            float centerY = ImageLargeView.this.getHeight() / 2f;
            // The pan is applied before scaling, so the chosen point ends up under the view centre
            // at the new scale.
            pan(centerX - x, centerY - y);
            zoomTo(scale, centerX, centerY);
        }

        public void clampZoom(float scaleFactor, float px, float py) {
            // The pinch factor is tried on a copy to find the resulting scale, which is clamped to
            // [1, fitScale]. Example: current 1.5, factor 1.2 gives 1.8; factor 1.5 gives 2.25,
            // capped at fitScale 2.
            Matrix m = new Matrix(userMatrix);
            m.postScale(scaleFactor, scaleFactor);
            float centerX = ImageLargeView.this.getWidth() / 2f;
            float centerY = ImageLargeView.this.getHeight() / 2f;
            if (getScale(m) > fitScale) {
                // Zooming at the view centre means the pan step inside zoomAt moves by zero.
                zoomAt(fitScale, centerX, centerY);
            } else if (getScale(m) < 1.0f) {
                zoomAt(1.0f, centerX, centerY);
            } else {
                zoomAt(getScale(m), centerX, centerY);
            }
        }

        public void release() {
            recycle();
        }

        private boolean isOnScreen() {
            int startPos = getVisibleStartPos();
            int endPos = getVisibleEndPos();
            if (position >= startPos && position <= endPos) {
                return true;
            }
            return false;
        }

        private void loadMovie(String filePath) {
            if (movie != null) {
                return;
            }

            File temp = new File(filePath);
            // A missing file leaves movie null, so the still bitmap keeps being drawn.
            if (!temp.exists()) {
                return;
            }
            BufferedInputStream inStream = null;
            FileInputStream in = null;
            try {
                in = new FileInputStream(filePath);
                inStream = new BufferedInputStream(in);
                // Marking with the file length as read limit keeps a reset valid anywhere within
                // the file while Movie decodes the stream.
                int max = (int) new File(filePath).length();
                inStream.mark(max);
                movie = Movie.decodeStream(inStream);
                movieStartTime = 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the buffered stream closes the file stream it wraps; the file stream is
                // closed directly only if wrapping failed.
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return;
        }

        private void drawOverlay(Canvas canvas) {
            if (overlayBitmap == null) {
                return;
            }
            int overlayWidth = overlayBitmap.getWidth();
            int overlayHeigth = overlayBitmap.getHeight();
            srcRect.set(0, 0, overlayWidth, overlayHeigth);
            // The overlay is centred in the view with its natural size. Example: view 1080 wide,
            // overlay 100 wide gives left 490.
            int left = (ImageLargeView.this.getWidth() - overlayWidth) / 2;
            int top = (ImageLargeView.this.getHeight() - overlayHeigth) / 2;
            dstRect.set(left, top, left + overlayWidth, top + overlayHeigth);
            canvas.drawBitmap(overlayBitmap, srcRect, dstRect, null);
        }

        private void drawFrame(Canvas canvas, Bitmap frameBitmap, int offset) {
            if (frameBitmap != null) {
                // Frames use the same base and user matrices as the still bitmap, shifted by the
                // page offset minus scrollX.
                Matrix m = new Matrix(baseMatrix);
                m.postConcat(userMatrix);
                m.postTranslate(-scrollX + offset, 0);
                canvas.drawBitmap(frameBitmap, m, bitmapPaint);
            }

            IImage currentImage = imageList.getImageAt(position);
            if (currentImage == null) {
                return;
            }
            if (currentImage instanceof VideoObject) {
                canvas.save();
                // The canvas is shifted so the centred overlay moves with its page during a swipe.
                canvas.translate(-scrollX + offset, 0);
                drawOverlay(canvas);
                canvas.restore();
            }
        }

        public void draw(Canvas canvas, int offset) {
            // Without a movie that has positive dimensions, the still bitmap is drawn.
            if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
                drawFrame(canvas, bitmap.getBitmap(), offset);
                return;
            }

            // The frame buffer is created once per movie, at the movie's size; running out of
            // memory leaves it null.
            if (frameBitmap == null) {
                try {
                    frameBitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

            if (frameBitmap == null) {
                // no frame buffer for the movie, fall back to the still bitmap
                drawFrame(canvas, bitmap.getBitmap(), offset);
                return;
            }

            long now = SystemClock.uptimeMillis();
            // The first drawn frame sets the start time, so playback begins when the page is first
            // drawn.
            if (movieStartTime == 0) {
                movieStartTime = now;
            }
            int dur = movie.duration();
            // A zero duration is treated as one second, which also keeps the modulo below from
            // dividing by zero.
            if (dur == 0) {
                dur = 1000;
            }
            // Elapsed time wraps around the duration to loop. Example: started at 10000 ms, now
            // 12500 ms, duration 1000 gives frame time 500.
            int relTime = (int) ((now - movieStartTime) % dur);
            Canvas c = new Canvas(frameBitmap);
            movie.setTime(relTime);
            movie.draw(c, 0, 0);

            drawFrame(canvas, frameBitmap, offset);
            // Requesting another redraw while visible keeps the GIF playing; off-screen pages stop
            // requesting frames.
            if (isOnScreen()) {
                invalidator.run();
            }

        }

    }

    /**
     * onImageChanged fires after a swipe animation lands on a new page; onSingleTap fires for taps
     * that are not cancelled.
     */
    public interface Listener {
        void onSingleTap();

        void onImageChanged(int position);
    }
}
