/*
 * Holds one growth reading: a value with its time, an optional recordTime (0 from the two-argument
 * constructor) and a red flag; toString prints only the value and time.
 */
package com.dw.babytime.util.growth;

public class GrowthPoint {
    public float value;
    public long  time;
    public long recordTime;
    public boolean red;
    public GrowthPoint(float v, long t) {
        value = v;
        time = t;
        recordTime = 0;
    }
    public GrowthPoint(float v, long t, long recordTime) {
        value = v;
        time = t;
        this.recordTime = recordTime;
    }
    public String toString() {
        return value+", "+time;
    }
}
