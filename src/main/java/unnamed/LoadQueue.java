package unnamed;

import java.util.ArrayDeque;

/**
 * The loads ImageLoader still has to do: the start position and the steps from it, taken one at
 * a time. Filling it again drops what was left of the previous load.
 */
public class LoadQueue {
    private final ArrayDeque<Integer> steps = new ArrayDeque<>();
    private int position;
    /**
     * Raised by every reset and clear. A load whose number is no longer current gets no more
     * steps.
     */
    private int generation;

    /**
     * Replaces the pending steps; returns the new load's generation.
     */
    public synchronized int reset(int position, int[] order) {
        steps.clear();
        this.position = position;
        // A null order leaves the load empty, so it finishes at once.
        if (order != null) {
            for (int step : order) {
                steps.add(step);
            }
        }
        return ++generation;
    }

    /**
     * The next step of the load of this generation; null when it is done or was replaced.
     */
    public synchronized Integer poll(int forGeneration) {
        if (forGeneration != generation) {
            return null;
        }
        return steps.poll();
    }

    public synchronized int getPosition() {
        return position;
    }

    public synchronized boolean isCurrent(int forGeneration) {
        return forGeneration == generation;
    }

    /** Drops all pending steps and outdates the load in progress. */
    public synchronized void clear() {
        steps.clear();
        generation++;
    }
}
