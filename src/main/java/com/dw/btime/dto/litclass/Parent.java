package com.dw.btime.dto.litclass;

import java.io.Serializable;

/**
 * A parent in a class; the app reads none of its fields.
 */
public class Parent implements Serializable {
}
