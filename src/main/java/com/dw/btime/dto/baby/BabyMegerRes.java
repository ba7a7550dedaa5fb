package com.dw.btime.dto.baby;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response to merging two babies.
 */
public class BabyMegerRes extends CommonRes {
}
