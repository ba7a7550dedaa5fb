/*
 * Snaps a horizontal RecyclerView so the item picked as current lines up with the list's padded
 * start edge, and caps a fling at roughly one screen width of items. SnapHelper calls findSnapView
 * to choose the target when scrolling settles and calculateDistanceToFinalSnap for the offset. On
 * a fling it calls findTargetSnapPosition, and createSnapScroller supplies the animator that
 * recomputes the offset once the target is laid out. The RecyclerView captured in
 * attachToRecyclerView and the lazily built horizontal OrientationHelper are shared by these
 * methods, so attachment has to happen first.
 */
package com.dw.babytime.goodidea.hot;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.DisplayMetrics;
import android.view.View;

public class GallerySnapHelper extends SnapHelper {

    /**
     * Built on first use and then cached, so it stays bound to the first layout manager it was
     * created for.
     */
    private OrientationHelper horizontalHelper;
    private RecyclerView recyclerView;

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView)
            throws IllegalStateException {
        // Stored before the superclass attaches, because the snap scroller later needs this view's
        // context and layout manager.
        this.recyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public int[] calculateDistanceToFinalSnap
            (@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        // Example: a target whose decorated start is 120 with a left padding of 16 gives out[0] =
        // 104, a 104 px scroll toward the end.
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        // only horizontal snapping is supported
        out[1] = 0;
        return out;
    }

    /**
     * Positive when the view begins after the padded start, and negative when it has scrolled
     * partly past it.
     */
    private int distanceToStart(View targetView, OrientationHelper helper) {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    @Nullable
    @Override
    public LinearSmoothScroller createSnapScroller(RecyclerView.LayoutManager layoutManager) {
        // Without a scroll-vector provider no scroller is made, and SnapHelper then declines to
        // snap the fling.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }
        return new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                // Recomputed once the target view exists, so the final scroll lands exactly on its
                // start rather than on an estimate.
                int[] snapDistances = calculateDistanceToFinalSnap(recyclerView.getLayoutManager(), targetView);
                final int dx = snapDistances[0];
                final int dy = snapDistances[1];
                // Time is based on the larger axis distance; when it comes out 0 the action is
                // left as it was.
                final int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
            }

            @Override
            public float calculateSpeedPerPixel
                    (DisplayMetrics displayMetrics) {
                // Means 40 ms per inch. At 160 dpi that is 0.25 ms per pixel, so a 400 px snap
                // gives 100 ms of linear scrolling, which the deceleration step stretches to about
                // 298 ms.
                return 40f / displayMetrics.densityDpi;
            }
        };
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }
        // Each missing piece of state (no provider, no items, no snap view, an unbound view)
        // returns NO_POSITION, which lets the plain fling run instead.
        final int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }
        final View currentView = findSnapView(layoutManager);
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }
        final int currentPosition = layoutManager.getPosition(currentView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider = (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
        // The vector toward the last item reveals layout direction; a negative x means positions
        // grow leftward, so the jump's sign is flipped below.
        PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
        if (vectorForEnd == null) {
            return RecyclerView.NO_POSITION;
        }
        int hDeltaJump;
        // Caps the jump at the number of whole current-size items that fit across the layout.
        // Example: width 1080 and item width 300 give 3, so one fling moves at most 3 positions.
        int itemMaxMove = layoutManager.getWidth() / getHorizontalHelper(layoutManager).getDecoratedMeasurement(currentView);
        if (layoutManager.canScrollHorizontally()) {
            hDeltaJump = estimateNextPositionDiffForFling(layoutManager,
                    getHorizontalHelper(layoutManager), velocityX, 0);
            if (hDeltaJump > itemMaxMove) {
                hDeltaJump = itemMaxMove;
            } else if (hDeltaJump < -itemMaxMove) {
                hDeltaJump = -itemMaxMove;
            }
            if (vectorForEnd.x < 0) {
                hDeltaJump = -hDeltaJump;
            }
        } else {
            hDeltaJump = 0;
        }
        // A fling too weak to cover one whole average item estimates 0 and gets no target
        // position.
        if (hDeltaJump == 0) {
            return RecyclerView.NO_POSITION;
        }
        int deltaJump = hDeltaJump;
        // Clamped into 0 to itemCount - 1; e.g. current position 1 with a jump of -3 gives 0.
        int targetPos = currentPosition + deltaJump;
        if (targetPos < 0) {
            targetPos = 0;
        }
        if (targetPos >= itemCount) {
            targetPos = itemCount - 1;
        }
        return targetPos;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
    }

    private View findCenterView(RecyclerView.LayoutManager layoutManager,
                                OrientationHelper helper) {
        // Picks the first visible item, or the next position when less than half of that item is
        // still on screen. Layout managers other than LinearLayoutManager get null, so they never
        // settle-snap.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            int firstPostion = llm.findFirstVisibleItemPosition();
            if (firstPostion == RecyclerView.NO_POSITION) {
                return null;
            }
            int lastPosition = llm.findLastCompletelyVisibleItemPosition();
            // Once the last item is fully visible no snap view is reported, so the list can rest
            // at its end instead of being pulled back to align an earlier item.
            if (lastPosition == layoutManager.getItemCount() - 1) {
                return null;
            }
            View child = layoutManager.findViewByPosition(firstPostion);
            // Example: with item width 300, an end edge at 160 keeps this item, while an end at
            // 140 moves on to the next position.
            if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2
                    && helper.getDecoratedEnd(child) > 0) {
                return child;
            } else {
                firstPostion++;
                // The next position may not be laid out, in which case findViewByPosition yields
                // null.
                return layoutManager.findViewByPosition(firstPostion);
            }
        } else {
            return null;
        }

    }

    private int estimateNextPositionDiffForFling(RecyclerView.LayoutManager layoutManager,
                                                 OrientationHelper helper, int velocityX, int velocityY) {
        // SnapHelper's scroller turns the velocity into a projected distance, which is then
        // divided by the average child width to count items.
        int[] distances = calculateScrollDistance(velocityX, velocityY);
        float distancePerChild = computeAverageChildSize(layoutManager, helper);
        if (distancePerChild <= 0) {
            return 0;
        }
        // Rounds toward zero both ways: 950 px over 300 px items gives 3, and -950 gives -3.
        int distance =
                distances[0] > 0 ? (int) Math.floor(distances[0] / distancePerChild) : (int) Math
                        .ceil(distances[0] / distancePerChild);
        return distance;
    }

    /**
     * Average size is the span from the lowest-positioned to the highest-positioned child's edges,
     * divided by the number of positions between them inclusive. Example: positions 2 to 4
     * spanning 0 to 900 px give 300. It falls back to 1 when there are no children, no bound
     * children, or a zero span.
     */
    private float computeAverageChildSize(RecyclerView.LayoutManager layoutManager,
                                          OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return 1f;
        }
        View minPosView = null;
        View maxPosView = null;
        int minPos = Integer.MAX_VALUE;
        int maxPos = Integer.MIN_VALUE;
        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            int pos = layoutManager.getPosition(child);
            if (pos == RecyclerView.NO_POSITION) {
                continue;
            }
            if (pos < minPos) {
                minPos = pos;
                minPosView = child;
            }
            if (pos > maxPos) {
                maxPos = pos;
                maxPosView = child;
            }
        }
        if (minPosView == null || maxPosView == null) {
            return 1f;
        }
        int start = Math.min(helper.getDecoratedStart(minPosView),
                helper.getDecoratedStart(maxPosView));
        int end = Math.max(helper.getDecoratedEnd(minPosView),
                helper.getDecoratedEnd(maxPosView));
        int distance = end - start;
        if (distance == 0) {
            return 1f;
        } else {
            return 1f * distance / ((maxPos - minPos) + 1);
        }
    }

    @NonNull
    private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }
}
