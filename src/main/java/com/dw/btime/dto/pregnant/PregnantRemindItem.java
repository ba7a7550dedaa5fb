package com.dw.btime.dto.pregnant;

import java.io.Serializable;

/**
 * A reminder during pregnancy; the app reads none of its fields.
 */
public class PregnantRemindItem implements Serializable {
}
