package com.dw.btime.dto.litclass;

import java.io.Serializable;

/**
 * Statistics of a class's activities; the app reads none of its fields.
 */
public class ActivityStatis implements Serializable {
}
