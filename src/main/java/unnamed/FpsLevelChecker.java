package unnamed;

/**
 * Grades how long one main-thread message ran, in milliseconds, against the 16 ms of a 60 fps
 * frame: low fits in one frame, normal drops a few, alarm drops many and danger freezes the
 * screen. Danger costs are alarm costs as well.
 */
public class FpsLevelChecker {
    public static final long FRAME_MS = 16;
    public static final long ALARM_MS = 100;
    public static final long DANGER_MS = 700;

    public static boolean isLow(long cost) {
        return cost <= FRAME_MS;
    }

    public static boolean isNormal(long cost) {
        // Both ends are exclusive, so 16 counts as low and 100 as alarm, and no cost gets two of
        // these grades.
        return cost > FRAME_MS && cost < ALARM_MS;
    }

    public static boolean isAlarm(long cost) {
        return cost >= ALARM_MS;
    }

    public static boolean isDanger(long cost) {
        return cost >= DANGER_MS;
    }
}
