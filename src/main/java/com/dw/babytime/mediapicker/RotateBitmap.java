/*
 * Pairs a bitmap with a clockwise rotation and derives the rotated width, height and a drawing
 * matrix from them. Width and height swap when the rotation is an odd multiple of 90. After
 * recycle the bitmap is null and both sizes read 0.
 */
package com.dw.babytime.mediapicker;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap with the rotation (degrees, clockwise) it is to be drawn with.
 */
public class RotateBitmap {
    private Bitmap mBitmap;
    private int mRotation;

    public RotateBitmap(Bitmap bitmap) {
        this(bitmap, 0);
    }

    public RotateBitmap(Bitmap bitmap, int rotation) {
        mBitmap = bitmap;
        // Non-negative input is reduced to 0..359, e.g. 450 becomes 90; setRotation stores its
        // value as given.
        mRotation = rotation % 360;
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    public int getRotation() {
        return mRotation;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** the matrix that turns the bitmap about its centre and moves it back to 0,0 */
    public Matrix getRotateMatrix() {
        Matrix matrix = new Matrix();
        if (mRotation != 0 && mBitmap != null) {
            int cx = mBitmap.getWidth() / 2;
            int cy = mBitmap.getHeight() / 2;
            // Moves the bitmap's centre to the origin, rotates it there, then moves it to the
            // centre of the rotated bounds. For example, 200x100 at 90 degrees ends centred at
            // 50,100 and covers 0..100 by 0..200.
            matrix.preTranslate(-cx, -cy);
            matrix.postRotate(mRotation);
            matrix.postTranslate(getWidth() / 2, getHeight() / 2);
        }
        return matrix;
    }

    public boolean isOrientationChanged() {
        // 270 / 90 = 3 is odd, so 270 swaps too; -90 gives -1 % 2 = -1, which is not 0, so it
        // swaps as well.
        return (mRotation / 90) % 2 != 0;
    }

    public int getHeight() {
        if (mBitmap == null) return 0;
        return isOrientationChanged() ? mBitmap.getWidth() : mBitmap.getHeight();
    }

    public int getWidth() {
        if (mBitmap == null) return 0;
        return isOrientationChanged() ? mBitmap.getHeight() : mBitmap.getWidth();
    }

    public void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
