package unnamed;

/**
 * A point with float coordinates.
 */
public class FloatPoint {
    /**
     * Public and mutable: holders of the same instance see each other's changes.
     */
    public float x;
    public float y;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
