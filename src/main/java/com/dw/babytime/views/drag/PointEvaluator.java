/*
 * Animates a Point along the straight line from start to end for a ValueAnimator. Each axis moves
 * by fraction times its distance and is then clamped to the range between its start and end
 * values, so an overshooting fraction cannot push the point past either end. Example: start
 * (0,100) and end (50,0) at fraction 0.5 give (25,50). At fraction 1.2 they give x 60 and y -20,
 * which clamp to (50,0).
 */
package com.dw.babytime.views.drag;

import android.animation.TypeEvaluator;
import android.graphics.Point;

public class PointEvaluator implements TypeEvaluator<Point> {

    @Override
    public Point evaluate(float fraction, Point startV, Point endV) {
        float x = startV.x, y = startV.y;
        int endX = endV.x, endY = endV.y;
        // The branches differ only in clamp direction. An axis uses the increasing formula when
        // its end exceeds its start and the decreasing one otherwise; equal values leave that axis
        // at its start.
        if (startV.y < endV.y) {
            if (startV.x < endV.x) {
                x = startV.x + fraction*(endX - startV.x);
                if (x > endX) x = endX;
                if (x < startV.x) x = startV.x;

            } else {
                x = startV.x - fraction*(startV.x - endX);
                if (x > startV.x) x = startV.x;
                if (x < endX) x = endX;
            }

            y = startV.y + fraction*(endY - startV.y);
            if (y > endV.y) y = endV.y;
            if (y < startV.y) y = startV.y;
        } else {
            if (startV.x < endV.x) {
                x = startV.x + fraction*(endX - startV.x);
                if (x > endX) x = endX;
                if (x < startV.x) x = startV.x;
            } else {
                x = startV.x - fraction*(startV.x - endX);
                if (x > startV.x) x = startV.x;
                if (x < endX) x = endX;
            }

            y = startV.y - fraction*(startV.y - endY);
            if (y > startV.y) y = startV.y;
            if (y < endY) y = endY;
        }

        // The int cast truncates toward zero, so 24.9 becomes 24.
        return new Point((int) x, (int) y);
    }
}
