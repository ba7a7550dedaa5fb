package com.dw.btime.dto.baby;

import java.io.Serializable;

/**
 * Result of binding a relative; the app reads none of its fields.
 */
public class BindRelativeResult implements Serializable {
}
