package com.dw.btime.dto.litclass;

import java.io.Serializable;

/**
 * Common part of the class options (class type, teacher job, teacher subject); the app reads none of its fields.
 */
public class LitClassOptionData implements Serializable {
}
