package com.dw.btime.dto.litclass;

import java.io.Serializable;

/**
 * A teacher of a class; the app reads none of its fields.
 */
public class Teacher implements Serializable {
}
