/*
 * Plain mutable record of public fields with no methods, checks or defaults beyond Java's zero
 * values.
 */
package com.dw.babytime.babylist.view;

public class AlarmItem {
    public String babyName;
    public long bid;
    public String vaccName;
    public long time;
    public long intentType;
    public float days;
    public long oriTime;
    public int type;
    public int requestCode;
    public boolean isBabyClose;
}
