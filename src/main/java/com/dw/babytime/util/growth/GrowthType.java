/*
 * Lists six chart kinds: height, weight and head, each in a B and a G form.
 */
package com.dw.babytime.util.growth;

/**
 * 类型：周表的男女 、值
 */
public enum GrowthType {
    GHEIGHT_B,
    GWEIGHT_B,
    GHEAD_B,
    GHEIGHT_G,
    GWEIGHT_G,
    GHEAD_G
}
