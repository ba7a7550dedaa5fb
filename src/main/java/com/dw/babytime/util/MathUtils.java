package com.dw.babytime.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {
    /**
     * 四舍五入，保留几位小数
     *
     * @param v     double值
     * @param scale 保留几位小数
     */
    public static double getRoundHalfUp(int scale, double v) {
        // The double's exact binary value is rounded, so 2.675 at scale 2 gives 2.67, not 2.68.
        BigDecimal b = new BigDecimal(v);
        return b.setScale(scale,
                RoundingMode.HALF_UP).doubleValue();
    }

    /** value kept within min..max */
    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }
}
