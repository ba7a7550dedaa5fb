package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records what the main thread does while one of its messages runs: between startRecord and
 * stopRecord, a background thread takes a stack sample of the main thread every SAMPLE_INTERVAL
 * ms, keyed by SystemClock.elapsedRealtime. getRecordInfo describes a span of time: the frames a
 * 60 fps screen dropped in it and the samples taken in it. The last MAX_SAMPLES samples are kept
 * for all recorders together.
 */
public class FpsRecorder {
    public static final long SAMPLE_INTERVAL = 50;
    private static final int MAX_SAMPLES = 100;
    private static final long FRAME_MS = 16;

    /**
     * Shared by every recorder and locked on itself. Insertion order is time order, so the first
     * key is the oldest sample. A second sample in the same millisecond replaces the first and
     * keeps its place.
     */
    private static final LinkedHashMap<Long, String> SAMPLES = new LinkedHashMap<>();
    private static HandlerThread samplerThread;

    private final Handler samplerHandler;
    private volatile boolean recording;

    private final Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            // removeCallbacks can't reach a run already under way. This flag ends the chain when
            // stopRecord lands after this run was queued.
            if (!recording) {
                return;
            }
            addSample(SystemClock.elapsedRealtime(), dumpMainStack());
            samplerHandler.postDelayed(this, SAMPLE_INTERVAL);
        }
    };

    public FpsRecorder() {
        samplerHandler = new Handler(getSamplerLooper());
    }

    /**
     * One sampler thread serves all recorders and is never quit. It is synchronized so two
     * recorders can't start two threads.
     */
    private static synchronized Looper getSamplerLooper() {
        if (samplerThread == null) {
            samplerThread = new HandlerThread("fps-recorder");
            samplerThread.start();
        }
        return samplerThread.getLooper();
    }

    /**
     * The first sample is taken SAMPLE_INTERVAL ms after the start, so short messages cost no
     * sampling.
     */
    public void startRecord() {
        recording = true;
        // Drops a pending sample so a restart still runs a single chain of samples.
        samplerHandler.removeCallbacks(sampleTask);
        samplerHandler.postDelayed(sampleTask, SAMPLE_INTERVAL);
    }

    public void stopRecord() {
        recording = false;
        samplerHandler.removeCallbacks(sampleTask);
    }

    private static String dumpMainStack() {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
            sb.append(element.toString()).append('\n');
        }
        return sb.toString();
    }

    static void addSample(long time, String stack) {
        synchronized (SAMPLES) {
            SAMPLES.put(time, stack);
            Iterator<Long> it = SAMPLES.keySet().iterator();
            // Evicts from the front, the oldest, until at most MAX_SAMPLES remain.
            while (SAMPLES.size() > MAX_SAMPLES && it.hasNext()) {
                it.next();
                it.remove();
            }
        }
    }

    /**
     * The dropped frames of the span from startTime to endTime (elapsedRealtime ms), then each
     * stack sample taken within it, oldest first.
     */
    public static String getRecordInfo(long startTime, long endTime) {
        // A reversed span counts as zero. A span of 250 ms gives 250 / 16 = 15 dropped frames.
        long cost = Math.max(endTime - startTime, 0);
        StringBuilder sb = new StringBuilder();
        sb.append("dropped frames = ").append(cost / FRAME_MS);
        List<Map.Entry<Long, String>> inSpan = new ArrayList<>();
        synchronized (SAMPLES) {
            for (Map.Entry<Long, String> entry : SAMPLES.entrySet()) {
                if (entry.getKey() >= startTime && entry.getKey() <= endTime) {
                    inSpan.add(entry);
                }
            }
        }
        // Built outside the lock so the sampler isn't held up while the text is assembled.
        for (Map.Entry<Long, String> entry : inSpan) {
            // Each sample is labelled by its offset from startTime, e.g. +50ms.
            sb.append("\n+").append(entry.getKey() - startTime).append("ms:\n").append(entry.getValue());
        }
        return sb.toString();
    }
}
