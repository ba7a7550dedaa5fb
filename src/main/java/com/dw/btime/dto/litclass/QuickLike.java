package com.dw.btime.dto.litclass;

import java.io.Serializable;

/**
 * A quick like on a class activity; the app reads none of its fields.
 */
public class QuickLike implements Serializable {
}
