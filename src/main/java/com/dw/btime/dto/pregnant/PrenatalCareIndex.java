package com.dw.btime.dto.pregnant;

import java.io.Serializable;

/**
 * An index entry of prenatal examinations, cached as JSON; the app reads none of its fields.
 */
public class PrenatalCareIndex implements Serializable {
}
