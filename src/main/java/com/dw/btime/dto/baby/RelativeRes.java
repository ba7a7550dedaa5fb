/*
 * Wraps one Relative on top of the result fields inherited from CommonRes; read-only.
 */
package com.dw.btime.dto.baby;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response holding one relative.
 */
public class RelativeRes extends CommonRes {
    private Relative relative;

    public Relative getRelative() {
        return relative;
    }
}
