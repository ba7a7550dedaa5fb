/*
 * Wraps a list of PregnantWeight entries and has no setter; the getter hands back the stored list
 * itself, which may be null.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response holding weight records.
 */
public class PregnantWeightListRes extends CommonRes {
    private List<PregnantWeight> weights;

    public List<PregnantWeight> getWeights() {
        return weights;
    }
}
