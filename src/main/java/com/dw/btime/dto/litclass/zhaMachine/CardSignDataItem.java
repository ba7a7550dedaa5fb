package com.dw.btime.dto.litclass.zhaMachine;

import java.io.Serializable;

/**
 * A student card sign-in record; the app reads none of its fields.
 */
public class CardSignDataItem implements Serializable {
}
