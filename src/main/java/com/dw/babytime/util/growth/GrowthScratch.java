package com.dw.babytime.util.growth;

/**
 * 成长周表类型:单位
 */
public enum GrowthScratch {
    GFINE,//细
    GROUGH//粗
}
